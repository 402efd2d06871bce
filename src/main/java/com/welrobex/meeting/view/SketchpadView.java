/*
 * Draws meeting annotations over a document page. DeawView, called from other threads, paints each
 * received shape into an off-screen bitmap that setCanvasSize sizes from the page. onDraw lays
 * that bitmap over the picture using the image matrix plus a scale from page pixels to picture
 * pixels. One lock covers the bitmap, its canvas and the pen's continuation state, which the
 * drawing thread and the UI thread share. setCanvasSize must run for each page before DeawView
 * draws anything, while clear erases the layer without resizing it.
 */
package com.welrobex.meeting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 文档画板: shows the page picture through the image matrix and, over it, a layer with the
 * annotations in page coordinates (pixels of the original page picture, the size given to
 * setCanvasSize), moved and scaled with the same matrix.
 *
 * types of an annotation:
 *   TYPE_PEN 1 画笔, one segment (start to stop) of a stroke continued on the shared Path;
 *   TYPE_LINE 2 直线; TYPE_RECT 3 矩形; TYPE_ELLIPSE 4 椭圆 (in the box start-stop);
 *   TYPE_TEXT 5 文字 textName, the box start-stop (top left at start, its height the text height).
 *   Other values are not drawn.
 * moveType (only the pen uses it):
 *   MOVE_DOWN 0 a stroke begins, MOVE_MOVE 1 it goes on, MOVE_UP 2 its last segment.
 *   A segment that does not start where the last one stopped also begins a new stroke.
 *
 * DeawView is called off the UI thread: it draws into the layer under a lock and posts a redraw.
 */
public class SketchpadView extends ImageView {

	public static final int TYPE_PEN = 1;
	public static final int TYPE_LINE = 2;
	public static final int TYPE_RECT = 3;
	public static final int TYPE_ELLIPSE = 4;
	public static final int TYPE_TEXT = 5;

	public static final int MOVE_DOWN = 0;
	public static final int MOVE_MOVE = 1;
	public static final int MOVE_UP = 2;

	// 画布位图最长边, 大图按比例缩小保存
	private static final int MAX_LAYER_SIDE = 2048;
	private static final float STROKE_WIDTH = 4f;
	private static final float TEXT_SIZE = 32f;

	/**
	 * Guards the layer, its canvas, the page width, the scale and the pen's continuation fields.
	 * DeawView changes them on its caller's thread while onDraw reads them on the UI thread.
	 */
	private final Object mLock = new Object();
	private Bitmap mLayer;
	private Canvas mLayerCanvas;
	// 页面宽度 (页面坐标)
	private int mPageWidth;
	// 位图像素 / 页面像素
	private float mLayerScale = 1.0f;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLayerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	// 画笔上一段的终点, 下一段从这里接着画
	private Path mLastPath;
	/**
	 * Together with mLastY, the stop point of the pen's last segment, which is compared with the
	 * next segment's start.
	 */
	private int mLastX;
	private int mLastY;

	public SketchpadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(STROKE_WIDTH);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mTextPaint.setColor(Color.RED);
		mTextPaint.setTextSize(TEXT_SIZE);
	}

	/**
	 * Sizes the annotation layer to the page (w x h page pixels) and empties it; matrix maps page
	 * coordinates onto the layer.
	 */
	public void setCanvasSize(int w, int h, Matrix matrix) {
		synchronized (mLock) {
			if (mLayer != null) {
				// Freed inside the lock, so onDraw never draws a recycled bitmap.
				mLayer.recycle();
			}
			mPageWidth = w;
			// Only ever shrinks. A 4096x3072 page gives 2048/4096 = 0.5 and a 2048x1536 layer,
			// while a 1000x800 page keeps a scale of 1.
			mLayerScale = Math.min(1.0f, (float) MAX_LAYER_SIDE / Math.max(w, h));
			// At least 1x1, because Bitmap.createBitmap rejects a zero side.
			mLayer = Bitmap.createBitmap(Math.max(1, Math.round(w * mLayerScale)),
					Math.max(1, Math.round(h * mLayerScale)), Bitmap.Config.ARGB_8888);
			mLayerCanvas = new Canvas(mLayer);
			mLayerCanvas.scale(mLayerScale, mLayerScale);
			// Scale, then concat: a page point is mapped by matrix and then multiplied by
			// mLayerScale, so annotations are drawn in page coordinates.
			mLayerCanvas.concat(matrix);
			// Keeps a stroke from the previous page from continuing on the new layer.
			mLastPath = null;
		}
		postInvalidate();
	}

	/** Draws one received annotation (see the class comment for types and moveType). */
	public void DeawView(String textName, int types, int startX, int startY, int stopX, int stopY,
			int moveType, Path path) {
		synchronized (mLock) {
			// 画布还没有按页面设置大小
			if (mLayerCanvas == null) {
				// Annotations that arrive before the first setCanvasSize are dropped, not queued.
				return;
			}
			switch (types) {
			case TYPE_PEN:
				drawPen(startX, startY, stopX, stopY, moveType, path);
				break;
			case TYPE_LINE:
				mLayerCanvas.drawLine(startX, startY, stopX, stopY, mPaint);
				break;
			case TYPE_RECT:
				mLayerCanvas.drawRect(box(startX, startY, stopX, stopY), mPaint);
				break;
			case TYPE_ELLIPSE:
				mLayerCanvas.drawOval(box(startX, startY, stopX, stopY), mPaint);
				break;
			case TYPE_TEXT:
				drawText(textName, startX, startY, stopX, stopY);
				break;
			default:
				// Unknown types draw nothing and request no redraw.
				return;
			}
		}
		// Uses postInvalidate rather than invalidate because this may run off the UI thread.
		postInvalidate();
	}

	/** Empties the annotation layer. */
	public void clear() {
		synchronized (mLock) {
			if (mLayer != null) {
				mLayer.eraseColor(Color.TRANSPARENT);
			}
			mLastPath = null;
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		synchronized (mLock) {
			if (mLayer == null) {
				return;
			}
			// 页面坐标 -> 图片 (压缩后的) 坐标 -> 视图, 与图片用同一矩阵
			float scale = (float) d.getIntrinsicWidth() / mPageWidth / mLayerScale;
			int count = canvas.save();
			// ImageView draws its picture inside the padding, so the layer is shifted the same way
			// before the image matrix is applied.
			canvas.translate(getPaddingLeft(), getPaddingTop());
			canvas.concat(getImageMatrix());
			canvas.scale(scale, scale);
			canvas.drawBitmap(mLayer, 0, 0, mLayerPaint);
			canvas.restoreToCount(count);
		}
	}

	private void drawPen(int startX, int startY, int stopX, int stopY, int moveType, Path path) {
		// 新的一笔, 或者接不上上一段时, 从起点重新开始
		if (moveType == MOVE_DOWN || path != mLastPath || startX != mLastX || startY != mLastY) {
			// The caller's Path object is reused across segments. A segment continues only if it
			// is the same object and starts at mLastX, mLastY.
			path.reset();
			path.moveTo(startX, startY);
		}
		path.lineTo(stopX, stopY);
		// The whole path so far is drawn again for each segment, over what is already on the
		// layer.
		mLayerCanvas.drawPath(path, mPaint);
		if (moveType == MOVE_UP) {
			// The finished stroke is emptied so its Path can start the next one cleanly.
			path.reset();
			mLastPath = null;
		} else {
			mLastPath = path;
			mLastX = stopX;
			mLastY = stopY;
		}
	}

	private void drawText(String textName, int startX, int startY, int stopX, int stopY) {
		if (textName == null) {
			return;
		}
		String[] lines = textName.split("\n");
		int height = Math.abs(stopY - startY);
		// One line per "\n": a box 90 high with 3 lines gives size 30, and a zero-height box uses
		// TEXT_SIZE. The size stays set on mTextPaint for later text.
		mTextPaint.setTextSize(height > 0 ? (float) height / lines.length : TEXT_SIZE);
		float x = Math.min(startX, stopX);
		// ascent is negative, so the first baseline sits one ascent below the box top, which puts
		// the text's top at the top edge.
		float y = Math.min(startY, stopY) - mTextPaint.ascent();
		for (String line : lines) {
			mLayerCanvas.drawText(line, x, y, mTextPaint);
			// Lines are spaced by the text size, so n lines fill roughly the box height.
			y += mTextPaint.getTextSize();
		}
	}

	/**
	 * Accepts corners in any order: (30,50) to (10,20) gives left 10, top 20, right 30, bottom 50.
	 */
	private static RectF box(int startX, int startY, int stopX, int stopY) {
		return new RectF(Math.min(startX, stopX), Math.min(startY, stopY), Math.max(startX, stopX),
				Math.max(startY, stopY));
	}
}
