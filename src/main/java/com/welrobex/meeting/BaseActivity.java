/*
 * Base activity that gives subclasses a short toast and a blocking notice dialog.
 */
package com.welrobex.meeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

/**
 * 界面基类
 * Common notices for the app's activities.
 */
public class BaseActivity extends Activity {

	/**
	 * 错误提示
	 */
	public void showError(String msg) {
		// The application context keeps the toast independent of this activity's lifetime.
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 模态错误提示，点击确定后关闭
	 */
	public void showModelError(String msg) {
		// Not cancelable, so neither back nor an outside tap closes it; the null listener still
		// dismisses it when the button is pressed.
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定", null)
				.show();
	}
}
