/*
 * A two-button confirmation dialog whose buttons report to an optional DialogCallback.
 */
package com.welrobex.meeting;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gdunicom.wstemeeting.R;

/**
 * 确认对话框
 * The left button submits, the right one cancels; both close the dialog first.
 */
public class ConfirmDialog extends BaseDialog {
	private TextView mText;
	private Button mLeftBtn, mRightBtn;
	/**
	 * May stay null, in which case the buttons only close the dialog.
	 */
	private DialogCallback mCallback;

	public interface DialogCallback {
		void submit();

		void cancel();
	}

	public ConfirmDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_confirm);
		mText = (TextView) findViewById(R.id.tv_text);
		mLeftBtn = (Button) findViewById(R.id.btn_left);
		mRightBtn = (Button) findViewById(R.id.btn_right);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissed before the callback runs, so the callback may open another dialog over
				// a closing one.
				dismiss();
				if (mCallback != null)
					mCallback.submit();
			}
		});
		mRightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (mCallback != null)
					mCallback.cancel();
			}
		});
	}

	public void setText(String text) {
		mText.setText(text);
	}

	/**
	 * Takes a string resource id, not text.
	 */
	public void setLeftBtn(int resId) {
		mLeftBtn.setText(resId);
	}

	/**
	 * Like setLeftBtn, this takes a string resource id, here for the cancel button.
	 */
	public void setRigthBtn(int resId) {
		mRightBtn.setText(resId);
	}

	public void setCallback(DialogCallback callback) {
		mCallback = callback;
	}
}
