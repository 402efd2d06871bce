/*
 * Computes image-matrix values that let the view zoom and pan a page without leaving gaps. The
 * constructor fixes the view area and the page size and derives the fit scale. getInitScale gives
 * the first matrix, getTranslate(dx, dy, matrix) trims each drag, and getScaleByUpEvent or
 * getTranslate(matrix) settles the page after a gesture. For a new view size, setScreenInfo must
 * run before getTranslateForFullScreen, and getIsFull reports only what the last docIsFull found.
 */
package com.ralritia;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * 文档页的缩放和平移计算.
 * The page picture (bmpW x bmpH, as decoded) is shown in a view area of screenW x screenH whose
 * top left corner is (left, top); a matrix is the view's image matrix (one scale for both axes, no
 * rotation) and float[9] values are in Matrix.getValues order.
 * A page smaller than the view is centred; a larger one may not leave a gap at any edge.
 */
public class MatrixControl {

	// 最大放大倍数 (相对适配比例)
	private static final float MAX_ZOOM = 4.0f;
	// 判断是否超出视图时允许的误差 (像素)
	private static final float EPS = 1.0f;

	private float left;
	private float top;
	private float screenW;
	private float screenH;
	private float bmpW;
	private float bmpH;
	// 适配视图的比例
	private float initScale;
	// setScreenInfo 之前的适配比例
	private float oldInitScale;
	/**
	 * Written only by docIsFull; false until docIsFull first runs.
	 */
	private boolean isFull = false;

	public MatrixControl(int left, int top, int screenW, int screenH, int bmpW, int bmpH) {
		this.left = left;
		this.top = top;
		this.screenW = screenW;
		this.screenH = screenH;
		this.bmpW = bmpW;
		this.bmpH = bmpH;
		initScale = fitScale();
		oldInitScale = initScale;
	}

	// 整页放进视图的比例
	private float fitScale() {
		// Example: a 1080x1600 view and a 2160x2400 page give min(0.5, 0.667) = 0.5, so the width
		// fits and 400 px of height are left over.
		return Math.min(screenW / bmpW, screenH / bmpH);
	}

	/** The matrix values that show the whole page in the view: fit scale, centred. */
	public float[] getInitScale() {
		return getValues(initScale);
	}

	public float getBmpWidth() {
		return bmpW;
	}

	public float getBmpHeight() {
		return bmpH;
	}

	/**
	 * The page's offsets at a scale: centred horizontally; centred vertically when it fits,
	 * otherwise at the top.
	 */
	public PointF getTranslate(float scale) {
		float w = bmpW * scale;
		float h = bmpH * scale;
		float x = left + (screenW - w) / 2;
		float y = top;
		if (screenH >= h) {
			// Example: scale 0.5 on that page gives 1080x1200, so x = left and y = top + 200.
			y = top + (screenH - h) / 2;
		}
		return new PointF(x, y);
	}

	/** The move that brings a page dragged (or zoomed) out of bounds back into them. */
	public PointF getTranslate(Matrix matrix) {
		float[] v = new float[9];
		matrix.getValues(v);
		float w = bmpW * v[Matrix.MSCALE_X];
		float h = bmpH * v[Matrix.MSCALE_Y];
		return new PointF(backInto(v[Matrix.MTRANS_X], w, left, screenW),
				backInto(v[Matrix.MTRANS_Y], h, top, screenH));
	}

	/** The part of a drag (dx, dy) that keeps the page in bounds; a side that fits does not move. */
	public PointF getTranslate(float dx, float dy, Matrix matrix) {
		float[] v = new float[9];
		matrix.getValues(v);
		float w = bmpW * v[Matrix.MSCALE_X];
		float h = bmpH * v[Matrix.MSCALE_Y];
		return new PointF(limit(dx, v[Matrix.MTRANS_X], w, left, screenW),
				limit(dy, v[Matrix.MTRANS_Y], h, top, screenH));
	}

	/**
	 * The values a pinch settles to: the scale kept between the fit scale and MAX_ZOOM times it
	 * (changed about the screen centre), then moved back into bounds.
	 */
	public float[] getScaleByUpEvent(Matrix matrix) {
		Matrix m = new Matrix(matrix);
		float[] v = new float[9];
		m.getValues(v);
		float scale = v[Matrix.MSCALE_X];
		// Example: with a fit scale of 0.5 the scale is held between 0.5 and 2.0, so a pinch to
		// 3.0 settles at 2.0 and one to 0.3 settles at 0.5.
		float newScale = Math.max(initScale, Math.min(scale, initScale * MAX_ZOOM));
		if (newScale != scale) {
			PointF mid = getScreenMidPoint();
			m.postScale(newScale / scale, newScale / scale, mid.x, mid.y);
			m.getValues(v);
			// Set exactly, because the product of the old scale and the ratio can come out
			// slightly different after postScale.
			v[Matrix.MSCALE_X] = newScale;
			v[Matrix.MSCALE_Y] = newScale;
		}
		float w = bmpW * newScale;
		float h = bmpH * newScale;
		// backInto returns a correction, so it is added to the offset rather than replacing it.
		v[Matrix.MTRANS_X] += backInto(v[Matrix.MTRANS_X], w, left, screenW);
		v[Matrix.MTRANS_Y] += backInto(v[Matrix.MTRANS_Y], h, top, screenH);
		return v;
	}

	public PointF getScreenMidPoint() {
		return new PointF(left + screenW / 2, top + screenH / 2);
	}

	/**
	 * 文档是否放大到超出视图: true when the page at this matrix is wider or taller than the view,
	 * so a drag pans it; a page at its fit scale gives false (a long swipe on it turns the page).
	 * Also keeps, for getIsFull(), whether the page's whole width is in the view.
	 */
	public boolean docIsFull(Matrix matrix) {
		float[] v = new float[9];
		matrix.getValues(v);
		float w = bmpW * v[Matrix.MSCALE_X];
		float h = bmpH * v[Matrix.MSCALE_Y];
		// EPS absorbs rounding, so a page at exactly the fit scale is not counted as wider or
		// taller than the view.
		isFull = w <= screenW + EPS;
		return w > screenW + EPS || h > screenH + EPS;
	}

	/**
	 * From the last docIsFull(): the page's whole width is in the view (it is only taller), so a
	 * horizontal swipe cannot pan it and may turn the page.
	 */
	public boolean getIsFull() {
		return isFull;
	}

	/**
	 * The values for the view size given by setScreenInfo: a page that was at the old fit scale
	 * is refitted, a zoomed one keeps its scale (at least the new fit); offsets as getTranslate.
	 * Values with scale 0 (no matrix yet) come back unchanged.
	 */
	public float[] getTranslateForFullScreen(float[] values) {
		float scale = values[Matrix.MSCALE_X];
		if (scale == 0.0f) {
			return values;
		}
		// The 0.1% margin keeps a fitted page whose stored scale drifted slightly above the old
		// fit scale counted as fitted.
		if (scale <= oldInitScale * 1.001f) {
			scale = initScale;
		} else {
			scale = Math.max(initScale, Math.min(scale, initScale * MAX_ZOOM));
		}
		return getValues(scale);
	}

	/** A new view size (full screen); the fit scale follows it. */
	public void setScreenInfo(int screenW, int screenH) {
		oldInitScale = initScale;
		this.screenW = screenW;
		this.screenH = screenH;
		initScale = fitScale();
	}

	private float[] getValues(float scale) {
		PointF pf = getTranslate(scale);
		// Matrix.getValues order: scale X, skew X, translate X, skew Y, scale Y, translate Y, then
		// the perspective row 0, 0, 1.
		return new float[] { scale, 0, pf.x, 0, scale, pf.y, 0, 0, 1 };
	}

	// 小于视图时回到居中, 大于视图时不留空边
	private float backInto(float pos, float size, float start, float length) {
		if (size <= length) {
			// Example: with view start 0 and length 1080, a page of size 800 at pos 50 returns 0 +
			// 140 - 50 = 90, which centres it.
			return start + (length - size) / 2 - pos;
		}
		if (pos > start) {
			return start - pos;
		}
		if (pos + size < start + length) {
			return start + length - (pos + size);
		}
		return 0;
	}

	// 拖动量中不超出边界的部分
	private float limit(float d, float pos, float size, float start, float length) {
		if (size <= length) {
			return 0;
		}
		if (d > 0) {
			// Only the room left before the page's start edge reaches the view's start is allowed;
			// e.g. d 50 at pos -30 with start 0 gives 30, and a page already past that edge gives
			// 0.
			return Math.max(0, Math.min(d, start - pos));
		}
		if (d < 0) {
			return Math.min(0, Math.max(d, start + length - (pos + size)));
		}
		return 0;
	}
}
