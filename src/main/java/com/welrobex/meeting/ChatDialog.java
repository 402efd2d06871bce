/*
 * A chat dialog that keeps received messages in a list shown through an ArrayAdapter and sends
 * typed text through ConfManager. It also shows the sorted online participants when Update is
 * called. Messages arrive only through OnChat, so the owner must forward chat events to it and
 * call Update whenever the users change.
 */
package com.welrobex.meeting;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gdunicom.wstemeeting.R;
import com.ralritia.UserList;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 会议聊天
 * Keeps the meeting's conversation while closed. A message typed here is sent to the meeting,
 * which delivers it back to everyone (this user included) as STATE_CHAT, shown by OnChat.
 */
public class ChatDialog extends BaseDialog {
	private ConfManager confManager = ConfManager.shareInstance();
	/**
	 * Backs the adapter directly and is never cleared, so messages stay for as long as this dialog
	 * object lives, whether shown or not.
	 */
	private List<String> mMessages = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private TextView mUsers;
	private EditText mInput;

	public ChatDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_chat);
		mUsers = (TextView) findViewById(R.id.tv_chat_users);
		ListView list = (ListView) findViewById(R.id.lv_chat);
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, mMessages);
		list.setAdapter(mAdapter);
		mInput = (EditText) findViewById(R.id.et_chat);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String msg = mInput.getText().toString();
				// 空消息不发送
				if (msg.trim().length() == 0)
					return;
				// Sent as typed, surrounding spaces included. It is not added to the list here;
				// the meeting's echo through OnChat adds it.
				confManager.SendChat(msg);
				// Cleared only after a send, so rejected blank input stays in the box.
				mInput.setText("");
			}
		});
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 收到聊天消息
	 */
	public void OnChat(String title, String message) {
		// Stamped with this device's time of arrival, not the sender's time.
		String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
		mMessages.add(title + "  " + time + "\n" + message);
		// Needed because mMessages is changed directly rather than through the adapter.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 刷新在线人员
	 */
	public void Update() {
		// A sorted copy, so names appear in UserID order.
		UserInfo[] users = UserList.getUserList(confManager.GetUsers());
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < users.length; i++) {
			if (i > 0)
				names.append("、");
			names.append(users[i].UserName);
		}
		// For example, two users A and B give 在线(2人): A、B.
		mUsers.setText("在线(" + users.length + "人): " + names);
	}
}
