/*
 * Base for the app's dialogs; it removes the window title.
 */
package com.welrobex.meeting;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 对话框基类
 * The app's dialogs draw their own title bar, so the window has none.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context);
		// Must come before setContentView, which subclass constructors call only after this super
		// constructor returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
