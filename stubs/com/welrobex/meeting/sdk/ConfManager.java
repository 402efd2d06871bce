package com.welrobex.meeting.sdk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.speekinfo.PreSpeak;

/**
 * Stand-in for the native conference SDK's meeting manager: it holds the joined meeting in memory
 * (meeting info, users, local user, chair and free mode, bulletin, running screen share, the last
 * layout the presenter sent) and answers the app's requests from that state the way the conference
 * server calls back. Every event is a Message (what 0) whose Bundle holds "event" = the
 * ConfManagerState ordinal and "param1".."param4" ("title"/"message" for STATE_CHAT), sent to every
 * added Handler, so it is handled on that handler's looper.
 * What other participants do is raised by the host (a test or a run) through join(...), userJoin,
 * userLeave, chatFrom, setLampData, videoBroadcast, screenShare, userSpeak, userLeading, insertSpeak,
 * syncLayout and the generic raise(...).
 */
public class ConfManager {

	public enum ConfManagerState {
		STATE_SERVER_DISCONNECT,
		STATE_DISMISS_CONF,
		STATE_USER_KICKOUT,
		STATE_USER_ADD,
		STATE_USER_DEL,
		STATE_CONF_MODE,
		STATE_CONF_PRIVATEDATA,
		STATE_CHAT,
		STATE_CONF_AUDIOSTATUS,
		STATE_USER_LEADINGSTATUS,
		STATE_INSERT_SPEEK,
		STATE_VIDEO_BROADCAST,
		STATE_SCREEN_SHARE,
		STATE_JOIN_PRIVATE_CHAT,
		STATE_EXIT_PRIVATE_CHAT,
		STATE_USER_PRIVATEDATA,
		STATE_REMOTE_INFO,
		STATE_REMOTE_VIDEO_AUDIO_SET,
		STATE_CONF_CLAPPING,
		STATE_SUBCOMMAND_SYNCWNDLAYOUT
	}

	private static ConfManager mInstance = null;
	private static long sNextHandle = 0;

	public static synchronized ConfManager shareInstance() {
		if (mInstance == null) {
			mInstance = new ConfManager();
		}
		return mInstance;
	}

	public ConfInfo mConfInfo = new ConfInfo();
	// Last layout sent by the presenter: view key shown full screen (0 none), 1 = double full
	// screen, layout mode (4 doc, 2 video, 8 media share)
	public volatile int param2Send;
	public volatile int param3Send;
	public volatile int param4Send;

	private final List<Handler> mHandlers = new CopyOnWriteArrayList<Handler>();
	private final ArrayList<UserInfo> mUsers = new ArrayList<UserInfo>();
	private final HashSet<Integer> mInsertSpeakers = new HashSet<Integer>();
	private boolean mJoined = false;
	private long mHandle = 0;
	private int mUserId = 0;
	private boolean mChair = false;
	private boolean mFreeMode = false;
	private String mLampData = "";
	private int mScreenShareUser = 0;
	private int mScreenSharePassword = 0;

	// What the app told the server
	private byte mBitRateGrade = 0;
	private boolean mDeviceVideo = false;
	private int[] mDeviceParams = new int[4];

	private ConfManager() {
	}

	/* ---------- called by the app ---------- */

	public long GetHandle() {
		return mHandle;
	}

	public void addHandler(Handler handler) {
		if (!mHandlers.contains(handler)) {
			mHandlers.add(handler);
		}
	}

	public void removeHandler(Handler handler) {
		mHandlers.remove(handler);
	}

	public int GetUserId() {
		return mUserId;
	}

	public UserInfo[] GetUsers() {
		return mUsers.toArray(new UserInfo[mUsers.size()]);
	}

	public int GetUserCount() {
		return mUsers.size();
	}

	public boolean isChair() {
		return mChair;
	}

	public boolean isFreeMode() {
		return mFreeMode;
	}

	public String GetLampData() {
		return mLampData;
	}

	public int GetScreenShareUser() {
		return mScreenShareUser;
	}

	public int GetScreenSharePassword() {
		return mScreenSharePassword;
	}

	public boolean isSpeaker(int userId) {
		UserInfo user = getUser(userId);
		return user != null && user.UserSpeek == 2;
	}

	public boolean isInsertSpeaker(int userId) {
		return mInsertSpeakers.contains(userId);
	}

	/** The other users already speaking in (inserted speech); speakers come with the media connect. */
	public PreSpeak[] getAlreadySpeakUser() {
		ArrayList<PreSpeak> list = new ArrayList<PreSpeak>();
		for (UserInfo user : mUsers) {
			if (user.UserID != mUserId && mInsertSpeakers.contains(user.UserID)) {
				list.add(new PreSpeak(user.UserID, user.MediaPassword));
			}
		}
		return list.toArray(new PreSpeak[list.size()]);
	}

	/** Apply for (or give up) speaking: granted at once in free mode, otherwise waiting for the chair. */
	public void RequestSpeek(boolean speak) {
		UserInfo me = getUser(mUserId);
		if (me == null) {
			return;
		}
		int status = 0;
		if (speak) {
			status = (mFreeMode || me.UserSpeek == 2) ? 2 : 1;
		}
		userSpeak(mUserId, status);
	}

	/** Apply for (or give up) presenter rights: 2 when nobody else presents, else 1 (waiting). */
	public void RequestLeading(boolean apply) {
		int status = 0;
		if (apply) {
			status = 2;
			for (UserInfo user : mUsers) {
				if (user.UserID != mUserId && user.LeadingStatus == 2) {
					status = 1;
				}
			}
		}
		userLeading(mUserId, status);
	}

	/** Chat to the meeting: the server delivers it to everyone, the sender included. */
	public void SendChat(String message) {
		chatFrom(mUserId, message);
	}

	/** The presenter's layout, kept by the server for the users that join later. */
	public synchronized void RequestTransmitData(int winMode, int displayMode, short[] userIds, int size, int isFullMode, int fullVideoId) {
		param2Send = fullVideoId;
		param3Send = isFullMode;
		param4Send = displayMode;
	}

	public void setBitRateGrade(byte grade) {
		mBitRateGrade = grade;
	}

	public void setNetStatus(byte netStatus) {
	}

	public void UpdateDeviceInfo(boolean audio, boolean video, int p1, int p2, int p3, int p4) {
		mDeviceVideo = video;
		mDeviceParams = new int[] { p1, p2, p3, p4 };
	}

	public void LogoutConf() {
		mHandlers.clear();
		mJoined = false;
		mHandle = 0;
	}

	/* ---------- the host's part: set the meeting up, raise what the others do ---------- */

	/**
	 * Joins the local user to a fresh meeting (users must include the local user), before the app
	 * starts: nothing is listening yet, the app adds its handler once logged in.
	 */
	public void join(int confId, String confName, int maxUser, int localUserId, UserInfo... users) {
		mHandlers.clear();
		mConfInfo = new ConfInfo(confId, confName, maxUser);
		mUserId = localUserId;
		mUsers.clear();
		for (UserInfo user : users) {
			mUsers.add(user);
		}
		mInsertSpeakers.clear();
		mChair = false;
		mFreeMode = false;
		mLampData = "";
		mScreenShareUser = 0;
		mScreenSharePassword = 0;
		param2Send = 0;
		param3Send = 0;
		param4Send = 0;
		mJoined = true;
		mHandle = ++sNextHandle;
	}

	public boolean isJoined() {
		return mJoined;
	}

	public UserInfo getUser(int userId) {
		for (UserInfo user : mUsers) {
			if (user.UserID == userId) {
				return user;
			}
		}
		return null;
	}

	public void setChair(boolean chair) {
		mChair = chair;
	}

	/** Free mode on/off, then STATE_CONF_MODE. */
	public void setFreeMode(boolean freeMode) {
		mFreeMode = freeMode;
		raise(ConfManagerState.STATE_CONF_MODE, 0, 0, 0, 0);
	}

	/** New bulletin text, then STATE_CONF_PRIVATEDATA. */
	public void setLampData(String text) {
		mLampData = text;
		raise(ConfManagerState.STATE_CONF_PRIVATEDATA, 0, 0, 0, 0);
	}

	/** A user joins, then STATE_USER_ADD. */
	public void userJoin(UserInfo user) {
		mUsers.add(user);
		raise(ConfManagerState.STATE_USER_ADD, user.UserID, 0, 0, 0);
	}

	/** A user leaves (with their screen share and inserted speech), then STATE_USER_DEL. */
	public void userLeave(int userId) {
		UserInfo user = getUser(userId);
		if (user != null) {
			mUsers.remove(user);
		}
		mInsertSpeakers.remove(userId);
		if (mScreenShareUser == userId) {
			mScreenShareUser = 0;
			mScreenSharePassword = 0;
		}
		raise(ConfManagerState.STATE_USER_DEL, userId, 0, 0, 0);
	}

	/** A chat message from a user, STATE_CHAT titled with the user's name. */
	public void chatFrom(int userId, String message) {
		UserInfo user = getUser(userId);
		Bundle data = event(ConfManagerState.STATE_CHAT, userId, 0, 0, 0);
		data.putString("title", user != null ? user.UserName : "");
		data.putString("message", message);
		send(data);
	}

	/** A user's speak status changes (0 none, 1 applying, 2 speaking), then STATE_CONF_AUDIOSTATUS. */
	public void userSpeak(int userId, int status) {
		UserInfo user = getUser(userId);
		if (user == null) {
			return;
		}
		int old = user.UserSpeek;
		user.UserSpeek = status;
		raise(ConfManagerState.STATE_CONF_AUDIOSTATUS, userId, status, old, user.MediaPassword);
	}

	/** A user's presenter status changes (0 none, 1 waiting, 2 presenter), then STATE_USER_LEADINGSTATUS. */
	public void userLeading(int userId, int status) {
		UserInfo user = getUser(userId);
		if (user == null) {
			return;
		}
		int old = user.LeadingStatus;
		user.LeadingStatus = status;
		raise(ConfManagerState.STATE_USER_LEADINGSTATUS, userId, status, old, 0);
	}

	/** Stream userId + channel (7 = media share) on/off, then STATE_VIDEO_BROADCAST. */
	public void videoBroadcast(int userId, int channel, boolean on) {
		UserInfo user = getUser(userId);
		if (user == null) {
			return;
		}
		if (on) {
			user.VideoBroadcast = (short) (user.VideoBroadcast | (1 << channel));
		} else {
			user.VideoBroadcast = (short) (user.VideoBroadcast & ~(1 << channel));
		}
		raise(ConfManagerState.STATE_VIDEO_BROADCAST, userId + channel, 0, user.MediaPassword, on ? 1 : 0);
	}

	/** A user starts/stops sharing the screen, then STATE_SCREEN_SHARE. */
	public void screenShare(int userId, int password, boolean on) {
		if (on) {
			mScreenShareUser = userId;
			mScreenSharePassword = password;
		} else if (mScreenShareUser == userId) {
			mScreenShareUser = 0;
			mScreenSharePassword = 0;
		}
		raise(ConfManagerState.STATE_SCREEN_SHARE, userId, password, on ? 1 : 0, 0);
	}

	/** userId lets speakUserId speak in (or stops it), then STATE_INSERT_SPEEK. */
	public void insertSpeak(int userId, int speakUserId, boolean on) {
		if (on) {
			mInsertSpeakers.add(speakUserId);
		} else {
			mInsertSpeakers.remove(speakUserId);
		}
		raise(ConfManagerState.STATE_INSERT_SPEEK, userId, speakUserId, on ? 1 : 0, 0);
	}

	/** The presenter's layout reaches this user, then STATE_SUBCOMMAND_SYNCWNDLAYOUT. */
	public void syncLayout(int fullVideoId, int isFullMode, int displayMode) {
		param2Send = fullVideoId;
		param3Send = isFullMode;
		param4Send = displayMode;
		raise(ConfManagerState.STATE_SUBCOMMAND_SYNCWNDLAYOUT, 0, fullVideoId, isFullMode, displayMode);
	}

	/** Any event, as the server sends it. */
	public void raise(ConfManagerState state, int param1, int param2, int param3, int param4) {
		send(event(state, param1, param2, param3, param4));
	}

	/* ---------- what the app told the server ---------- */

	public byte getBitRateGrade() {
		return mBitRateGrade;
	}

	public boolean getDeviceVideo() {
		return mDeviceVideo;
	}

	/** The four int arguments of the last UpdateDeviceInfo. */
	public int[] getDeviceParams() {
		return mDeviceParams;
	}

	private Bundle event(ConfManagerState state, int param1, int param2, int param3, int param4) {
		Bundle data = new Bundle();
		data.putInt("event", state.ordinal());
		data.putInt("param1", param1);
		data.putInt("param2", param2);
		data.putInt("param3", param3);
		data.putInt("param4", param4);
		return data;
	}

	private void send(Bundle data) {
		for (Handler handler : mHandlers) {
			Message msg = handler.obtainMessage(0);
			msg.setData(new Bundle(data));
			handler.sendMessage(msg);
		}
	}
}
