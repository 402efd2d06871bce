/*
 * Broadcast receiver that switches the loudspeaker through MediaManager when a wired headset is
 * plugged in or unplugged.
 */
package com.welrobex.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrobex.meeting.sdk.MediaManager;

/**
 * 耳机插拔监听
 * Registered for Intent.ACTION_HEADSET_PLUG: a wired headset plugged in turns the loudspeaker
 * off, unplugged turns it on. The sticky state delivered at registration is skipped, since the
 * login already chose from AudioManager.isWiredHeadsetOn().
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {
	private MediaManager mMediaManager;

	public HeadsetPlugReceiver(MediaManager mediaManager) {
		mMediaManager = mediaManager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Skipped because it replays the state at registration rather than reporting a change.
		if (isInitialStickyBroadcast())
			return;
		// state: 0 拔出, 1 插入
		boolean plugged = intent.getIntExtra("state", 0) == 1;
		// Plugged in turns the loudspeaker off; a missing "state" extra reads as 0, which turns
		// the loudspeaker on.
		mMediaManager.SetLoudspeakerStatus(!plugged);
	}
}
