package com.speekinfo;

/**
 * Stand-in for the native conference SDK's speaker entry: a user already speaking through inserted
 * speech when the local user joins, with the password of that user's audio
 * (ConfManager.getAlreadySpeakUser()).
 */
public class PreSpeak {
	public int mUserId;
	public long mPassword;

	public PreSpeak() {
	}

	public PreSpeak(int userId, long password) {
		mUserId = userId;
		mPassword = password;
	}
}
