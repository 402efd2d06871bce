package com.video.core;

import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;

/**
 * Stand-in for the video library's camera and encoder: it counts the cameras the system has
 * (Camera.getNumberOfCameras()), opens one of them by index, and records capture, encoding (width,
 * bit rate, hardware) and the send flag, so that a test can read them. Its handle (GetHandle) is
 * what the media engine sends video from.
 */
public class VideoCaptureDevice {

	private static long sNextHandle = 0;
	private static VideoCaptureDevice mLast = null;

	/** The device the app created last. */
	public static VideoCaptureDevice getLast() {
		return mLast;
	}

	private final long mHandle;
	private int mOpenIndex = -1;
	private boolean mCapturing = false;
	private boolean mEncoding = false;
	private int mEncodeWidth = 0;
	private int mBitRate = 0;
	private boolean mHardware = false;
	private boolean mSendVideo = false;

	public VideoCaptureDevice(SharedPreferences preferences, Handler handler) {
		mHandle = ++sNextHandle;
		mLast = this;
	}

	public long GetHandle() {
		return mHandle;
	}

	public int NumberOfDevices() {
		return Camera.getNumberOfCameras();
	}

	public boolean Open(int index) {
		if (index < 0 || index >= NumberOfDevices()) {
			return false;
		}
		mOpenIndex = index;
		return true;
	}

	/** 0 when the preview starts, negative when no camera is open. */
	public int StartCapture(int width, int height, SurfaceTexture preview) {
		if (mOpenIndex < 0) {
			return -1;
		}
		mCapturing = true;
		return 0;
	}

	public void StopCapture() {
		mCapturing = false;
	}

	public void startEncode(int width, int height, int bitRate, int frameRate, int frameInterval, boolean useHardware) {
		mEncoding = true;
		mEncodeWidth = width;
		mBitRate = bitRate;
		mHardware = useHardware;
	}

	public void stopEncode() {
		mEncoding = false;
	}

	public void Close() {
		mCapturing = false;
		mOpenIndex = -1;
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	public void setSendVideoFlag(boolean send) {
		mSendVideo = send;
	}

	public void setDocShareFlag(boolean docShare) {
	}

	/* ---------- what the app told the device ---------- */

	/** Index of the open camera, -1 when closed. */
	public int getOpenIndex() {
		return mOpenIndex;
	}

	public boolean isCapturing() {
		return mCapturing;
	}

	public boolean isEncoding() {
		return mEncoding;
	}

	public int getEncodeWidth() {
		return mEncodeWidth;
	}

	public int getBitRate() {
		return mBitRate;
	}

	public boolean isHardware() {
		return mHardware;
	}

	public boolean isSendVideo() {
		return mSendVideo;
	}
}
