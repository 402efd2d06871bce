/*
 * A multiple-choice list of the participants in UserID order. Tapping one opens or closes that
 * user's video through MainActivity. The check marks are always reloaded from
 * MainActivity.openVideoInfo rather than taken from the taps.
 */
package com.welrobex.meeting;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gdunicom.wstemeeting.R;
import com.ralritia.UserList;
import com.welrobex.meeting.sdk.UserInfo;

/**
 * 视频管理
 * Lists the participants, checked when their video is open. Choosing one opens or closes its
 * video the way a video broadcast does.
 */
public class VideoManagerDialog extends BaseDialog {
	private MainActivity mActivity;
	private ListView mListView;
	/**
	 * A snapshot taken at construction that list positions index into, so users who join later
	 * appear only in a newly created dialog.
	 */
	private UserInfo[] mUsers;

	public VideoManagerDialog(Context context) {
		super(context);
		mActivity = (MainActivity) context;
		setContentView(R.layout.dialog_video_manager);

		mUsers = UserList.getUserList(mActivity.confManager.GetUsers());
		String[] names = new String[mUsers.length];
		for (int i = 0; i < mUsers.length; i++) {
			names[i] = mUsers[i].UserName;
			// Marks the local user's own row.
			if (mUsers[i].UserID == mActivity.localUserID)
				names[i] += "(我)";
		}
		mListView = (ListView) findViewById(R.id.lv_video_users);
		// In this mode ListView toggles a row's check mark itself on every tap, and updateChecked
		// then overrides it.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_multiple_choice, names));
		// onUserClick is a field initializer, so it is already set when the constructor body runs.
		mListView.setOnItemClickListener(onUserClick);
		// Shows the current state before any tap.
		updateChecked();

		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private AdapterView.OnItemClickListener onUserClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			UserInfo user = mUsers[position];
			int userId = user.UserID;
			// Chooses by the activity's record of open videos, not by the row's check mark.
			if (mActivity.openVideoInfo.contains(userId)) {
				// Closing goes info first, then video; opening below goes video first, then info.
				mActivity.CloseRemoteVideoInfo(userId);
				mActivity.CloseRemoteVideo(userId);
			} else {
				// 本地视频不需要密码
				int pwd = (userId == mActivity.localUserID) ? 0 : user.MediaPassword;
				mActivity.OpenRemoteVideo(userId, pwd);
				mActivity.OpenRemoteVideoInfo(userId, pwd);
			}
			// 打开可能不成功(如主讲模式)，按实际状态显示
			updateChecked();
		}
	};

	private void updateChecked() {
		for (int i = 0; i < mUsers.length; i++) {
			// Every row is refreshed, not only the tapped one.
			mListView.setItemChecked(i, mActivity.openVideoInfo.contains(mUsers[i].UserID));
		}
	}
}
