package com.video.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.welrobex.meeting.sdk.MediaManager;

/**
 * Stand-in for the video library's remote video view: the media engine decodes a user's video into
 * it through its render handle (a distinct number per view). setStartVideo asks the engine to
 * receive that user's video into this view.
 */
public class RemoteTextureView extends TextureView {

	private static long sNextHandle = 0;

	private final long mRenderHandle;

	public RemoteTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRenderHandle = ++sNextHandle;
	}

	public long getRenderHandle() {
		return mRenderHandle;
	}

	public void setStartVideo(MediaManager mediaManager, int userId, int password) {
		mediaManager.StartRecvVideo(getRenderHandle(), userId, password);
	}
}
