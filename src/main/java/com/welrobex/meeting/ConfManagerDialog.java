/*
 * A meeting-management dialog opened from MainActivity. It shows the local presenter status and
 * toggles the request. It also edits the stream quality and the media switches; each change is
 * saved to the "VideoConfig" preferences first and then applied through a MainActivity method. The
 * status shown is only what getSpeakerMan last received: a tap sends a request, and the label
 * changes only when the answer is passed back.
 */
package com.welrobex.meeting;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.gdunicom.wstemeeting.R;
import com.welrobex.meeting.sdk.ConfManager;

/**
 * 会议管理
 * Applies for or gives up presenter rights (the meeting answers STATE_USER_LEADINGSTATUS, and
 * MainActivity.getSpeakerMan passes the new status to getSpeakerMan(int)), and sets the media
 * options kept in the "VideoConfig" preferences.
 */
public class ConfManagerDialog extends BaseDialog {
	// 画质等级0~6对应的码率
	private static final String[] QUALITY_NAMES = { "极低(64K)", "低(128K)", "较低(256K)",
			"中(384K)", "较高(512K)", "高(768K)", "超高(1M)" };

	private MainActivity mActivity;
	private SharedPreferences mSharedPreferences;
	private TextView mSpeakerStatus;
	private Button mBtnSpeaker;
	/**
	 * Mirrors the last value given to getSpeakerMan and decides whether a tap applies for
	 * presenter rights or gives them up.
	 */
	private int mLeadingStatus; // 2 主讲, 1 申请中, 0 无

	public ConfManagerDialog(Context context) {
		super(context);
		// The context must be a MainActivity, since every setting is applied through it; any other
		// context fails the cast here.
		mActivity = (MainActivity) context;
		mSharedPreferences = context.getSharedPreferences("VideoConfig", Context.MODE_PRIVATE);
		setContentView(R.layout.dialog_conf_manager);

		mSpeakerStatus = (TextView) findViewById(R.id.tv_speaker_status);
		mBtnSpeaker = (Button) findViewById(R.id.btn_speaker);
		// A status of 0 sends true, which applies. A status of 1 or 2 sends false, which gives up
		// a pending request or the presenter rights. The label is not changed here.
		mBtnSpeaker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 没有权限时申请，申请中或已是主讲时放弃
				ConfManager.shareInstance().RequestLeading(mLeadingStatus == 0);
			}
		});
		// The starting status comes from the activity: presenter is checked first, then a pending
		// request, otherwise none.
		if (mActivity.getSpeakMan()) {
			getSpeakerMan(2);
		} else if (mActivity.getIsFirst()) {
			getSpeakerMan(1);
		} else {
			getSpeakerMan(0);
		}

		Spinner quality = (Spinner) findViewById(R.id.sp_quality);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, QUALITY_NAMES);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		quality.setAdapter(adapter);
		// The stored index selects the item, or 1 (低 128K) when nothing is stored.
		quality.setSelection(mSharedPreferences.getInt("Quality", 1));
		quality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 首次布局也会回调当前选项，未改变时不处理
				if (position == mSharedPreferences.getInt("Quality", 1))
					return;
				// Saved before being applied, so a later dialog starts from the new value; commit
				// writes synchronously.
				mSharedPreferences.edit().putInt("Quality", position).commit();
				// The position, 0 to 6, is passed as the quality level.
				mActivity.switchEncode(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// These switches are stored as 1 or 0, read as on when above 0, and default to on;
		// visualEffect alone is stored as a boolean.
		initOption(R.id.cb_net_status, mSharedPreferences.getInt("netStatus", 1) > 0);
		initOption(R.id.cb_bitrate_auto, mSharedPreferences.getInt("VideoBitRateAuto", 1) > 0);
		initOption(R.id.cb_visual_effect, mSharedPreferences.getBoolean("visualEffect", true));
		initOption(R.id.cb_webrtc_effect, mSharedPreferences.getInt("webrtcEffect", 1) > 0);

		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * onOptionChanged is a field initializer, which Java runs before the constructor body, so it
	 * is already set when the constructor calls this.
	 */
	private void initOption(int viewId, boolean checked) {
		CheckBox cb = (CheckBox) findViewById(viewId);
		cb.setChecked(checked);
		// Attached after setChecked, so showing the stored state saves and applies nothing.
		cb.setOnCheckedChangeListener(onOptionChanged);
	}

	// 保存并应用媒体选项
	private CompoundButton.OnCheckedChangeListener onOptionChanged = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// This int form is both stored and passed to MainActivity for every switch except
			// visualEffect.
			int value = isChecked ? 1 : 0;
			SharedPreferences.Editor edit = mSharedPreferences.edit();
			// Each switch is saved before its MainActivity method is called; an id not listed here
			// changes nothing.
			switch (buttonView.getId()) {
			case R.id.cb_net_status:
				edit.putInt("netStatus", value).commit();
				mActivity.setVideoFec(value);
				break;
			case R.id.cb_bitrate_auto:
				edit.putInt("VideoBitRateAuto", value).commit();
				mActivity.setDownVideo(value);
				break;
			case R.id.cb_visual_effect:
				edit.putBoolean("visualEffect", isChecked).commit();
				mActivity.setVisualEffect(isChecked);
				break;
			case R.id.cb_webrtc_effect:
				edit.putInt("webrtcEffect", value).commit();
				mActivity.switchPcAudioLib(value);
				break;
			}
		}
	};

	/**
	 * 显示本地用户的主讲状态
	 * @param status 2 主讲, 1 申请中, 0 无
	 */
	public void getSpeakerMan(int status) {
		// Stored first, so the next button tap acts on the status now displayed; values other than
		// 1 and 2 display the same as 0.
		mLeadingStatus = status;
		if (status == 2) {
			mSpeakerStatus.setText("您已获得主讲权限");
			mBtnSpeaker.setText("放弃主讲");
		} else if (status == 1) {
			mSpeakerStatus.setText("正在申请主讲权限，请等待");
			mBtnSpeaker.setText("取消申请");
		} else {
			mSpeakerStatus.setText("您没有主讲权限");
			mBtnSpeaker.setText("申请主讲");
		}
	}
}
