package com.welrobex.meeting.sdk;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Stand-in for the native conference SDK's audio/video engine: it records what the app tells it
 * (capture handle, login, mic, speaker, loudspeaker, the users whose audio and video it receives and
 * into which render handle, bit rates, automatic bit rate) so that a test can read it. Video grades,
 * FEC and the audio library act on real streams only and do nothing here. It answers Login with
 * STATE_MEDIA_CONNECT the way the media server does. Events are Messages (what 0, never the app's
 * own FADE_OUT/CLICK_DOUBLE timers) whose Bundle holds "event" = the MediaManagerState ordinal and "param1",
 * sent to every added Handler; raise(...) lets a run send the others.
 */
public class MediaManager {

	public enum MediaManagerState {
		STATE_MEDIA_CONNECT,
		STATE_MEDIA_SIZE_CHANGE,
		STATE_MEDIA_SWITCH_ENCODE,
		STATE_MEDIA_STARTSEND_VIDEO,
		STATE_MEDIA_STOPSEND_VIDEO
	}

	private static MediaManager mLast = null;

	/** The engine the app created last. */
	public static MediaManager getLast() {
		return mLast;
	}

	private final List<Handler> mHandlers = new CopyOnWriteArrayList<Handler>();
	private long mCaptureHandle = 0;
	private boolean mLoggedIn = false;
	private boolean mMicOn = true;
	private boolean mSpeakerOn = true;
	private boolean mLoudspeakerOn = false;
	// user id -> audio password
	private final Map<Integer, Integer> mRecvAudio = new LinkedHashMap<Integer, Integer>();
	// stream id -> render handle
	private final Map<Integer, Long> mRecvVideo = new LinkedHashMap<Integer, Long>();
	private int mSystemBitRate = 0;
	private int mCurrentBitRate = 0;
	private int mVideoBitRateAuto = 0;

	public MediaManager(int usePcAudioLib) {
		mLast = this;
	}

	public void addHandler(Handler handler) {
		if (!mHandlers.contains(handler)) {
			mHandlers.add(handler);
		}
	}

	public void removeHandler(Handler handler) {
		mHandlers.remove(handler);
	}

	/** captureHandle is the capture device's handle, 0 without local video. */
	public void Open(Context context, long captureHandle) {
		mCaptureHandle = captureHandle;
	}

	/** Connects to the meeting's media server: STATE_MEDIA_CONNECT, param1 1 when the meeting handle is valid. */
	public void Login(long confHandle) {
		mLoggedIn = confHandle != 0;
		raise(MediaManagerState.STATE_MEDIA_CONNECT, mLoggedIn ? 1 : 0);
	}

	/** Leaving the media server ends every stream received. */
	public void Logout() {
		mLoggedIn = false;
		mRecvAudio.clear();
		mRecvVideo.clear();
	}

	public void Close() {
		mCaptureHandle = 0;
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	public void EnableMic(boolean on) {
		mMicOn = on;
	}

	public void EnableSpeaker(boolean on) {
		mSpeakerOn = on;
	}

	public void SetLoudspeakerStatus(boolean on) {
		mLoudspeakerOn = on;
	}

	public void StartRecvAudio(int userId, int password) {
		mRecvAudio.put(userId, password);
	}

	public void StopRecvAudio(int userId) {
		mRecvAudio.remove(userId);
	}

	public void StartRecvVideo(long renderHandle, int userId, int password) {
		mRecvVideo.put(userId, renderHandle);
	}

	public void StopRecvVideo(int userId) {
		mRecvVideo.remove(userId);
	}

	public void SendRecvVideoGrade(int userId, int grade1, int grade2) {
	}

	public void setSystemBitRate(int bitRate) {
		mSystemBitRate = bitRate;
	}

	public void setCurrentBitRate(int bitRate) {
		mCurrentBitRate = bitRate;
	}

	public void EnableVideoFEC(boolean on) {
	}

	public void OpenVideoFEC(int fecRate) {
	}

	public void CloseVideoFEC() {
	}

	public void EnableVideoBitRateAuto(int auto) {
		mVideoBitRateAuto = auto;
	}

	public void SwitchAudioLib(int usePcAudioLib) {
	}

	/** Any event with its param1, as the media server sends it. */
	public void raise(MediaManagerState state, int param1) {
		for (Handler handler : mHandlers) {
			Bundle data = new Bundle();
			data.putInt("event", state.ordinal());
			data.putInt("param1", param1);
			Message msg = handler.obtainMessage(0);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	/* ---------- what the app told the engine ---------- */

	public long getCaptureHandle() {
		return mCaptureHandle;
	}

	public boolean isLoggedIn() {
		return mLoggedIn;
	}

	public boolean isMicOn() {
		return mMicOn;
	}

	public boolean isSpeakerOn() {
		return mSpeakerOn;
	}

	public boolean isLoudspeakerOn() {
		return mLoudspeakerOn;
	}

	/** user id -> audio password of every user whose audio is received */
	public Map<Integer, Integer> getRecvAudio() {
		return mRecvAudio;
	}

	/** stream id -> render handle of every video received */
	public Map<Integer, Long> getRecvVideo() {
		return mRecvVideo;
	}

	public int getSystemBitRate() {
		return mSystemBitRate;
	}

	public int getCurrentBitRate() {
		return mCurrentBitRate;
	}

	public int getVideoBitRateAuto() {
		return mVideoBitRateAuto;
	}
}
