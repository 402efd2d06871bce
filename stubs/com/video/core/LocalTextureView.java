package com.video.core;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Stand-in for the video library's local preview view: the camera preview is drawn into its
 * surface. Without a GPU (Robolectric) a TextureView never gets a surface, so this view makes its
 * own SurfaceTexture once it is attached to a window and reports it to its SurfaceTextureListener
 * (onSurfaceTextureAvailable, which is what starts the capture and DoLogin()); on detach it reports
 * it destroyed. getSurfaceTexture() returns that surface.
 */
public class LocalTextureView extends TextureView {

	private SurfaceTexture mSurface = null;

	public LocalTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mSurface == null) {
			mSurface = new SurfaceTexture(0);
			SurfaceTextureListener listener = getSurfaceTextureListener();
			if (listener != null) {
				listener.onSurfaceTextureAvailable(mSurface, getWidth(), getHeight());
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mSurface != null) {
			SurfaceTexture surface = mSurface;
			SurfaceTextureListener listener = getSurfaceTextureListener();
			// As in TextureView: the surface is released unless the listener keeps it.
			if (listener == null || listener.onSurfaceTextureDestroyed(surface)) {
				surface.release();
			}
			mSurface = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public SurfaceTexture getSurfaceTexture() {
		return mSurface;
	}
}
