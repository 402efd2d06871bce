package com.welrobex.meeting.sdk;

/**
 * Stand-in for the native conference SDK's meeting description (the type of ConfManager.mConfInfo):
 * the meeting's id, name and the most users it admits.
 */
public class ConfInfo {
	public int ConfID;
	public String ConfName;
	public int MaxUser;

	public ConfInfo() {
	}

	public ConfInfo(int confId, String confName, int maxUser) {
		ConfID = confId;
		ConfName = confName;
		MaxUser = maxUser;
	}
}
