/*
 * An ImageView whose setLocation sets its frame so its bottom-left corner sits at (x, y) and its
 * current width and height are kept.
 */
package com.welrobex.meeting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ExplosionView extends ImageView {
	public ExplosionView(Context context) {
		super(context);
	}

	public ExplosionView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public ExplosionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLocation(int x, int y) {
		setFrame(x, y - getHeight(), x + getWidth(), y);
	}
}
