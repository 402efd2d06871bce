/*
 * A red rounded badge that starts hidden. Its constructor swaps the target out of its parent for a
 * FrameLayout that holds the target at full size and the badge at the top right. increment keeps
 * the count only in the badge's own text.
 */
package com.welrobex.meeting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标
 * A small count drawn over the top-right corner of a target view. The target is wrapped in a
 * FrameLayout that takes its place (same index, same layout params) in its parent.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		// Sizes given in dp are scaled by density; for example, 4dp becomes 8px at density 2.
		int pad = (int) (4 * density);

		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(8 * density);
		setBackground(bg);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setGravity(Gravity.CENTER);
		setPadding(pad, 0, pad, 0);
		setMinWidth((int) (16 * density));
		// Hidden until show is called; increment alone does not make it visible.
		setVisibility(View.GONE);

		// 用FrameLayout包住目标控件，角标叠在其右上角
		ViewGroup parent = (ViewGroup) target.getParent();
		// The target must already have a ViewGroup parent. Its index and layout params are read
		// before it is removed, so the wrapper can take exactly its place.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		// The wrapper receives the target's own layout params, so the parent lays it out as it did
		// the target.
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the target, so it is drawn on top.
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * 计数增加offset，返回新的计数；文字不是数字时从0算起
	 */
	public int increment(int offset) {
		// Empty text or any non-number counts as 0, so increment(1) on a new badge shows 1. A
		// negative offset can take the count below 0.
		int count;
		try {
			count = Integer.parseInt(getText().toString());
		} catch (NumberFormatException e) {
			count = 0;
		}
		count += offset;
		setText(String.valueOf(count));
		return count;
	}
}
