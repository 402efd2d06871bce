/*
 * A TextView that draws its own text once startScroll is called and shifts it a little every
 * frame. It redraws continuously until stopScroll hands drawing back to TextView.
 */
package com.welrobex.meeting;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚动字幕(会议公告)
 * While scrolling, the text starts at the left edge, moves left by the speed (pixels per
 * frame) and, once it has left on the left, enters again from the right edge.
 */
public class AutoScrollTextView extends TextView {
	/**
	 * Changed through setSpeed and applied once per onDraw, so the actual speed depends on the
	 * frame rate.
	 */
	private float mSpeed = 1.0f; // 每帧移动的像素
	private float mStep = 0;     // 已移动的距离
	private boolean isScrolling = false;

	public AutoScrollTextView(Context context) {
		super(context);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSpeed(float speed) {
		mSpeed = speed;
	}

	public void startScroll() {
		// Resetting puts the text back at the left edge.
		mStep = 0;
		isScrolling = true;
		invalidate();
	}

	public void stopScroll() {
		isScrolling = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isScrolling) {
			super.onDraw(canvas);
			return;
		}
		String text = getText().toString();
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		float textWidth = paint.measureText(text);
		// 垂直居中
		float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
		// Drawn at the negated offset, so a growing mStep moves the text left.
		canvas.drawText(text, -mStep, y, paint);

		mStep += mSpeed;
		// Example: a view 300 wide, text 500 wide, speed 1. Once mStep passes 500 it becomes -300,
		// so the text is drawn at x=300, just past the right edge.
		if (mStep > textWidth) {
			mStep = -getWidth();
		}
		// Requests the next frame; this self-scheduling loop ends only when isScrolling is false
		// and the super path is taken.
		invalidate();
	}
}
