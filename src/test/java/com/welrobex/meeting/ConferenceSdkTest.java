/*
 * Checks how the app drives the media side after start-up: the login and the reported capture
 * device, who is heard, and the speak request. It also covers the mute buttons, camera switching,
 * and the video bit rate set from the stored quality and media events. Cameras and stored
 * preferences are set before AppStart.joinMeeting() and launch(), because the app reads them while
 * starting. The tests then click toolbar buttons or raise MediaManager events and idle the looper.
 * Assertions read the latest MediaManager and VideoCaptureDevice.
 */
package com.welrobex.meeting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Camera;
import android.view.View;
import android.widget.CheckBox;

import com.gdunicom.wstemeeting.R;
import com.video.core.VideoCaptureDevice;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.MediaManager;
import com.welrobex.meeting.sdk.MediaManager.MediaManagerState;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class ConferenceSdkTest {

	/** Cameras 0 (back) .. count-1 (front). */
	private static void cameras(int count) {
		// Camera 0 faces back and every other camera faces front, so with two cameras index 1 is
		// the front one, which the app opens first.
		for (int i = 0; i < count; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = i == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			ShadowCamera.addCameraInfo(i, info);
		}
	}

	private static void storeQuality(int grade) {
		// commit() writes the grade at once, so it is stored before the app starts and reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("VideoConfig", Context.MODE_PRIVATE)
				.edit().putInt("Quality", grade).commit();
	}

	private static void raise(MediaManagerState state, int param1) {
		// The 10 ms idle delivers what the event posted to the main thread.
		MediaManager.getLast().raise(state, param1);
		AppStart.idle(10);
	}

	private static CheckBox click(MainActivity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		AppStart.idle(10);
		return (CheckBox) view;
	}

	@Test
	public void mediaConnectReportsTheDeviceAndHearsTheSpeakersOfTheOwnGroup() {
		cameras(1);
		ConfManager conf = AppStart.joinMeeting();
		// User 24 becomes a speaker but sits in private-chat group 5, which this client is not in,
		// so only speaker 16 is heard.
		conf.getUser(24).UserSpeek = 2;
		conf.getUser(24).dwPrivateChatGroupID = 5;
		AppStart.launch();

		MediaManager media = MediaManager.getLast();
		assertTrue(media.isLoggedIn());
		assertEquals(VideoCaptureDevice.getLast().GetHandle(), media.getCaptureHandle());
		assertTrue(conf.getDeviceVideo());
		// With one camera, the device is reported with video and with parameters that are all 1.
		assertArrayEquals(new int[] { 1, 1, 1, 1 }, conf.getDeviceParams());
		// The received-audio map goes from user id to the number given to that user's UserInfo,
		// 102 for user 16.
		assertEquals(Collections.singletonMap(16, 102), media.getRecvAudio());
	}

	@Test
	public void requestToSpeakWaitsForTheChairAndCancels() {
		AppStart.joinMeeting();
		MainActivity activity = AppStart.launch();

		// Outside free mode a click only requests to speak: the button stays checked, shows its
		// cancel-request text, and this user's UserSpeek is 1 until the chair decides.
		CheckBox mic = click(activity, R.id.btnBarMic);
		assertEquals("取消申请", mic.getText().toString());
		assertTrue(mic.isChecked());
		assertEquals(1, ConfManager.shareInstance().getUser(8).UserSpeek);

		click(activity, R.id.btnBarMic);
		assertEquals("我要发言", mic.getText().toString());
		assertFalse(mic.isChecked());
		assertEquals("你已经放弃申请发言.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void requestToSpeakInFreeModeIsGrantedAtOnce() {
		// In free mode the same click grants speech at once, so the second click gives speech up
		// instead of cancelling a request.
		AppStart.joinMeeting().setFreeMode(true);
		MainActivity activity = AppStart.launch();

		CheckBox mic = click(activity, R.id.btnBarMic);
		assertEquals("取消发言", mic.getText().toString());
		assertEquals("你已经获得发言权.", ShadowToast.getTextOfLatestToast());

		click(activity, R.id.btnBarMic);
		assertEquals("我要发言", mic.getText().toString());
		assertEquals("你已经放弃发言权.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void muteMicAndSpeaker() {
		AppStart.joinMeeting();
		MainActivity activity = AppStart.launch();
		MediaManager media = MediaManager.getLast();

		// Each mute button toggles, so a second round turns mic and speaker back on.
		click(activity, R.id.btnMuteMic);
		click(activity, R.id.btnMuteSpk);
		assertFalse(media.isMicOn());
		assertFalse(media.isSpeakerOn());

		click(activity, R.id.btnMuteMic);
		click(activity, R.id.btnMuteSpk);
		assertTrue(media.isMicOn());
		assertTrue(media.isSpeakerOn());
	}

	@Test
	public void switchCameraTurnsToTheOtherFacing() {
		cameras(2);
		AppStart.joinMeeting();
		MainActivity activity = AppStart.launch();
		VideoCaptureDevice camera = VideoCaptureDevice.getLast();
		View button = activity.findViewById(R.id.btnSwitchCamera);
		// The app first opens camera 1, the front one.
		assertEquals(1, camera.getOpenIndex());

		// A switch opens the back camera with capture and encoding still running and stores
		// frontVideo false. It also disables the button until 1 s of looper time has passed.
		button.performClick();
		assertEquals(0, camera.getOpenIndex());
		assertTrue(camera.isCapturing() && camera.isEncoding());
		assertFalse(activity.getSharedPreferences("VideoConfig", Context.MODE_PRIVATE).getBoolean("frontVideo", true));
		assertFalse(button.isEnabled());
		AppStart.idle(1000);
		assertTrue(button.isEnabled());

		button.performClick();
		assertEquals(1, camera.getOpenIndex());
	}

	@Test
	public void switchCameraWithOneCameraDoesNothing() {
		cameras(1);
		AppStart.joinMeeting();
		MainActivity activity = AppStart.launch();
		View button = activity.findViewById(R.id.btnSwitchCamera);

		// With a single camera the switch keeps index 0 and stores no facing.
		button.performClick();
		assertEquals(0, VideoCaptureDevice.getLast().getOpenIndex());
		assertFalse(activity.getSharedPreferences("VideoConfig", Context.MODE_PRIVATE).contains("frontVideo"));
	}

	@Test
	public void storedQualitySetsTheBitRateAndMediaEventsSwitchIt() {
		cameras(1);
		// Stored grade 4 gives 512000 bit/s and a conference grade of 5.
		storeQuality(4);
		AppStart.joinMeeting();
		AppStart.launch();
		VideoCaptureDevice camera = VideoCaptureDevice.getLast();
		assertEquals(512000, camera.getBitRate());
		assertEquals(512000, MediaManager.getLast().getSystemBitRate());
		assertEquals(5, ConfManager.shareInstance().getBitRateGrade());

		// A switch-encode event sets the rate it carries, and at 300000 the encode width becomes
		// 320.
		raise(MediaManagerState.STATE_MEDIA_SWITCH_ENCODE, 300000);
		assertEquals(300000, camera.getBitRate());
		assertEquals(320, camera.getEncodeWidth());

		// A size change of 1 then lowers the rate to 64000.
		raise(MediaManagerState.STATE_MEDIA_SIZE_CHANGE, 1);
		assertEquals(64000, camera.getBitRate());
	}

	@Test
	public void windowSizeRateIsCappedByQualityThenByTheRemoteNeed() {
		cameras(1);
		storeQuality(5);
		AppStart.joinMeeting();
		AppStart.launch();
		VideoCaptureDevice camera = VideoCaptureDevice.getLast();

		// With stored quality 5, size change 4 gives 384000 and 7 gives 768000, which also
		// switches the camera to hardware encoding.
		raise(MediaManagerState.STATE_MEDIA_SIZE_CHANGE, 4);
		assertEquals(384000, camera.getBitRate());
		raise(MediaManagerState.STATE_MEDIA_SIZE_CHANGE, 7);
		assertEquals(768000, camera.getBitRate());
		assertTrue(camera.isHardware());

		// After a switch-encode to 512000, size 2 still gives its 256000 while size 6 gives
		// 512000, the switched rate.
		raise(MediaManagerState.STATE_MEDIA_SWITCH_ENCODE, 512000);
		raise(MediaManagerState.STATE_MEDIA_SIZE_CHANGE, 2);
		assertEquals(256000, camera.getBitRate());
		raise(MediaManagerState.STATE_MEDIA_SIZE_CHANGE, 6);
		assertEquals(512000, camera.getBitRate());
	}
}
