package com.welrobex.meeting.sdk;

/**
 * Stand-in for the native conference SDK's participant record: one user of the joined meeting as
 * the server reports it. ConfManager.GetUsers() hands out these objects themselves, so what the
 * app writes into them (the private-chat groups) stays in the meeting's state.
 */
public class UserInfo {
	public int UserID;
	public String UserName;
	/** 0 none, 1 applying, 2 speaking */
	public int UserSpeek;
	/** 0 none, 1 waiting, 2 presenter */
	public int LeadingStatus;
	/** audio and video password of the user's streams */
	public int MediaPassword;
	/** bit j set: the user broadcasts the video stream UserID + j (bit 7 is the media share) */
	public short VideoBroadcast;
	public int dwPrivateChatGroupID;
	public int dwOldPrivateChatGroupID;

	public UserInfo() {
	}

	public UserInfo(int userId, String userName, int mediaPassword) {
		UserID = userId;
		UserName = userName;
		MediaPassword = mediaPassword;
	}
}
