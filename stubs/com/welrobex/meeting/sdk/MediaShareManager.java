package com.welrobex.meeting.sdk;

/**
 * Stand-in for the native conference SDK's screen-share receiver: it records its login (meeting
 * and the render handle the shared screen is drawn into) and the user whose share it receives
 * (StartRecv, StopRecv, Close), so that a test can read them.
 */
public class MediaShareManager {

	private static MediaShareManager mLast = null;

	/** The receiver the app created last. */
	public static MediaShareManager getLast() {
		return mLast;
	}

	private boolean mLoggedIn = false;
	private long mRenderHandle = 0;
	private int mRecvUser = 0;

	public MediaShareManager() {
		mLast = this;
	}

	public void Login(long confHandle, long renderHandle) {
		mRenderHandle = renderHandle;
		mLoggedIn = confHandle != 0;
	}

	public void StartRecv(short userId, int password) {
		mRecvUser = userId;
	}

	public void StopRecv() {
		mRecvUser = 0;
	}

	public void Close() {
		StopRecv();
		mLoggedIn = false;
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	public boolean isLoggedIn() {
		return mLoggedIn;
	}

	public long getRenderHandle() {
		return mRenderHandle;
	}

	/** The user whose screen is received, 0 when none. */
	public int getRecvUser() {
		return mRecvUser;
	}
}
