/*
 * Returns a copy of the participants the SDK reports, sorted by ascending UserID, for the lists
 * that show them.
 */
package com.ralritia;

import com.welrobex.meeting.sdk.UserInfo;

import java.util.Arrays;
import java.util.Comparator;

/**
 * 与会人员列表
 * The participants to show, ordered by user id so that the order stays the same as users join
 * and leave. The SDK's array is left as it is.
 */
public class UserList {

	public static UserInfo[] getUserList(UserInfo[] users) {
		UserInfo[] list = users.clone();
		Arrays.sort(list, new Comparator<UserInfo>() {
			@Override
			public int compare(UserInfo a, UserInfo b) {
				// Compares explicitly instead of subtracting, so ids far apart cannot overflow
				// into the wrong sign.
				return a.UserID < b.UserID ? -1 : (a.UserID == b.UserID ? 0 : 1);
			}
		});
		return list;
	}
}
