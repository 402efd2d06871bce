package com.welrobex.meeting.sdk;

/**
 * Stand-in for the native conference SDK's screen-share receiver: it records its login (meeting
 * handle and the render handle the shared screen is drawn into), the share it receives
 * (StartRecv(user, password)), StopRecv and Close, so that a test can read them.
 */
public class MediaShareManager {

	private static MediaShareManager mLast = null;

	/** The receiver the app created last. */
	public static MediaShareManager getLast() {
		return mLast;
	}

	private boolean mLoggedIn = false;
	private long mConfHandle = 0;
	private long mRenderHandle = 0;
	private int mRecvUser = 0;
	private int mRecvPassword = 0;
	private boolean mClosed = false;

	public MediaShareManager() {
		mLast = this;
	}

	public void Login(long confHandle, long renderHandle) {
		mConfHandle = confHandle;
		mRenderHandle = renderHandle;
		mLoggedIn = confHandle != 0;
		mClosed = false;
	}

	public void StartRecv(short userId, int password) {
		mRecvUser = userId;
		mRecvPassword = password;
	}

	public void StopRecv() {
		mRecvUser = 0;
		mRecvPassword = 0;
	}

	public void Close() {
		StopRecv();
		mLoggedIn = false;
		mClosed = true;
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	public boolean isLoggedIn() {
		return mLoggedIn;
	}

	public long getConfHandle() {
		return mConfHandle;
	}

	public long getRenderHandle() {
		return mRenderHandle;
	}

	/** The user whose screen is received, 0 when none. */
	public int getRecvUser() {
		return mRecvUser;
	}

	public int getRecvPassword() {
		return mRecvPassword;
	}

	public boolean isClosed() {
		return mClosed;
	}
}
