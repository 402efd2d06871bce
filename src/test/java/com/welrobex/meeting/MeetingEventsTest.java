/*
 * Exercises the activity's reactions to conference events from start-up on. Video windows are
 * added, dragged, double-tapped into full screen and removed, and the layout modes are switched.
 * Also covered: the data view with documents, screen and media sharing, users leaving, the meeting
 * ending, audio routing, clapping, remote settings and the call volume. Each test builds a meeting
 * with meeting(), launches the app, raises events on ConfManager or MediaManager and idles the
 * looper. It then reads MainActivity fields such as dragViewsMap and openVideoInfo. layout() turns
 * every video view's RelativeLayout parameters into one string, so a whole arrangement is compared
 * in a single assertion.
 */
package com.welrobex.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gdunicom.wstemeeting.R;
import com.video.core.VideoCaptureDevice;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.ConfManager.ConfManagerState;
import com.welrobex.meeting.sdk.DocShareManager;
import com.welrobex.meeting.sdk.MediaManager;
import com.welrobex.meeting.sdk.MediaManager.MediaManagerState;
import com.welrobex.meeting.sdk.MediaShareManager;
import com.welrobex.meeting.sdk.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Meeting events, video views and layouts, from the app's start. The app's own classes are
 * instrumented so that their double-tap timing (System.currentTimeMillis) follows the looper clock.
 * Screen 1024x600: the video area is 1024x504 under a 48 px top bar, 1024x600 in full screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi", instrumentedPackages = "com.welrobex.meeting")
public class MeetingEventsTest {

	/** AppStart's meeting (张三 8, 李四 16, 王五 24) and three more users. */
	static ConfManager meeting() {
		ConfManager conf = AppStart.joinMeeting();
		// The new ids continue 8 apart after AppStart's users, because each user's streams take id
		// + 0..7.
		conf.userJoin(new UserInfo(32, "赵六", 104));
		conf.userJoin(new UserInfo(40, "钱七", 105));
		conf.userJoin(new UserInfo(48, "孙八", 106));
		return conf;
	}

	/** The video views in map order, as "key:WxH@left,top". */
	static String layout(MainActivity a) {
		StringBuilder s = new StringBuilder();
		// The string follows dragViewsMap's iteration order, so views that swap places show up as
		// reordered keys.
		for (Map.Entry<Integer, View> e : a.dragViewsMap.entrySet()) {
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) e.getValue().getLayoutParams();
			s.append(' ').append(e.getKey()).append(':').append(p.width).append('x').append(p.height)
					.append('@').append(p.leftMargin).append(',').append(p.topMargin);
		}
		// trim drops the space that was added before the first entry.
		return s.toString().trim();
	}

	static void video(ConfManager conf, boolean on, int... ids) {
		for (int id : ids) {
			// Channel 0 of each user, whose view is keyed by the user id itself.
			conf.videoBroadcast(id, 0, on);
		}
		AppStart.idle(10);
	}

	static void touch(MainActivity a, int action, int x, int y) {
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		AppStart.idle(10);
	}

	static void doubleTap(MainActivity a, int x, int y) {
		// 600 ms of looper time keep this tap apart from any earlier one; the second tap, 100 ms
		// later, completes the double tap.
		for (int wait : new int[] { 600, 100 }) {
			AppStart.idle(wait);
			touch(a, MotionEvent.ACTION_DOWN, x, y);
			touch(a, MotionEvent.ACTION_UP, x, y);
		}
	}

	/** The screen-share view (the video views hold views of the same id). */
	static View screenView(MainActivity a) {
		// The share view is found among mTextureView's siblings by id; the first child with that
		// id is taken, not the same-id view inside a video view.
		ViewGroup root = (ViewGroup) a.mTextureView.getParent();
		for (int i = 0;; i++) {
			if (root.getChildAt(i).getId() == R.id.remoteTextureView) {
				return root.getChildAt(i);
			}
		}
	}

	@Test
	public void broadcastVideoIsShownDraggedDoubleTappedAndRemoved() {
		ConfManager conf = meeting();
		MainActivity a = AppStart.launch();
		video(conf, true, 16, 24);
		View li = a.dragViewsMap.get(16);
		assertEquals("李四", ((TextView) li.findViewById(R.id.tv_userName)).getText().toString());
		assertTrue(MediaManager.getLast().getRecvVideo().containsKey(16));
		// Two views side by side at 512x384, top 60 to centre them in the 504 px video area: (504
		// - 384) / 2 = 60.
		assertEquals("16:512x384@0,60 24:512x384@512,60", layout(a));

		// Dragging the left view from x 100 past the middle to x 600 swaps the two, as the
		// reversed keys show.
		touch(a, MotionEvent.ACTION_DOWN, 100, 150);
		touch(a, MotionEvent.ACTION_MOVE, 350, 150);
		touch(a, MotionEvent.ACTION_MOVE, 600, 150);
		touch(a, MotionEvent.ACTION_UP, 600, 150);
		assertEquals("24:512x384@0,60 16:512x384@512,60", layout(a));

		doubleTap(a, 100, 150);
		// A double tap on the left view, now 24, shows it alone at 800x600, centred at (1024 -
		// 800) / 2 = 112. It also hides the top bar and gives 16 zero size.
		assertEquals("24:800x600@112,0 16:0x0@0,0", layout(a));
		assertEquals(View.GONE, a.topBar.getVisibility());
		// A second double tap restores the two-view layout.
		doubleTap(a, 50, 150);
		assertEquals("24:512x384@0,60 16:512x384@512,60", layout(a));

		video(conf, false, 16);
		assertNull(li.getParent());
		assertFalse(MediaManager.getLast().getRecvVideo().containsKey(16));
		// The remaining view takes 672x504, the full video-area height at 4:3, centred at (1024 -
		// 672) / 2 = 176.
		assertEquals("24:672x504@176,0", layout(a));
	}

	@Test
	public void localPreviewJoinsTheSixAndP2PLayouts() {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Camera 0 has a default CameraInfo and camera 1 faces front.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, front);
		ConfManager conf = meeting();
		MainActivity a = AppStart.launch();
		// The local preview is the video view keyed by this client's id, 8.
		assertEquals(View.VISIBLE, a.dragViewsMap.get(8).getVisibility());
		assertEquals("张三", ((TextView) a.findViewById(R.id.tv_LocalUserName)).getText().toString());
		video(conf, true, 16);
		assertEquals("8:512x384@0,60 16:512x384@512,60", layout(a));

		a.findViewById(R.id.radioSix).performClick();
		// The six-view layout puts the first view at 672x504 and a 336x252 column on its right,
		// starting at 7 + 672 = 679, with cells at top 0 and 252.
		assertEquals("8:672x504@7,0 16:336x252@679,0 1:336x252@679,252", layout(a));
		video(conf, true, 24, 32);
		// Views beyond the available cells get zero size, so 32 is left out.
		assertEquals("8:672x504@7,0 16:336x252@679,0 24:336x252@679,252 32:0x0@0,0", layout(a));
		a.findViewById(R.id.radioP2P).performClick();
		// P2P shows the first view at the single size and 16 as a 224x168 inset in its
		// bottom-right corner: 624 + 224 = 176 + 672 and 336 + 168 = 504.
		assertEquals("8:672x504@176,0 16:224x168@624,336 24:0x0@0,0 32:0x0@0,0", layout(a));
		a.findViewById(R.id.btn_right).performClick();
		// In full screen the main view grows to 800x600 at 112 and the inset to 266x200, still in
		// its corner: 646 + 266 = 112 + 800 and 400 + 200 = 600.
		assertEquals("8:800x600@112,0 16:266x200@646,400 24:0x0@0,0 32:0x0@0,0", layout(a));
	}

	@Test
	public void autoLayoutPlacesOneToFiveVideosAndTheFullScreenGrids() {
		ConfManager conf = meeting();
		MainActivity a = AppStart.launch();
		// Expected layouts after one to five videos; views 16 to 48 are added one per step, 8
		// apart.
		String[] grids = { "16:672x504@176,0", "16:512x384@0,60 24:512x384@512,60",
				"16:336x252@176,0 24:336x252@512,0 32:336x252@176,252 3:336x252@512,252",
				"16:336x252@176,0 24:336x252@512,0 32:336x252@176,252 40:336x252@512,252",
				"16:336x252@7,0 24:336x252@343,0 32:336x252@679,0 40:336x252@7,252 48:336x252@343,252 5:336x252@679,252" };
		for (int i = 0; i < grids.length; i++) {
			video(conf, true, 16 + 8 * i);
			assertEquals(grids[i], layout(a));
		}
		a.findViewById(R.id.btn_right).performClick();
		// Full screen spreads six cells over 1024x600: 1024 / 3 = 341 wide, 341 * 3 / 4 = 255 high
		// after truncation, and (600 - 2 * 255) / 2 = 45 at the top.
		assertEquals("16:341x255@0,45 24:341x255@341,45 32:341x255@682,45 40:341x255@0,300 48:341x255@341,300 5:341x255@682,300", layout(a));
		video(conf, false, 48, 40);
		// Removing 48 and 40 leaves three views, which use the four-cell full-screen grid of
		// 400x300 cells centred at 112.
		assertEquals("16:400x300@112,0 24:400x300@512,0 32:400x300@112,300 3:400x300@512,300", layout(a));
	}

	@Test
	public void broadcastMaskOpensEachChannelAtLogin() {
		ConfManager conf = meeting();
		// Each user's mask selects channels: 0x03 opens channels 0 and 1 of user 24 (keys 24 and
		// 25), and 0x80 is channel 7 of user 16, received as 16 + 7 = 23. User 32's 0x100 opens no
		// view.
		conf.getUser(24).VideoBroadcast = 0x03;
		conf.getUser(16).VideoBroadcast = 0x80;
		conf.getUser(32).VideoBroadcast = 0x100;
		MainActivity a = AppStart.launch();
		assertEquals(new HashSet<Integer>(Arrays.asList(24, 25)), a.openVideoInfo);
		assertTrue(MediaManager.getLast().getRecvVideo().containsKey(23));
		// getMask is expected to return 2 for 0x34 and -1 for 0x100, the mask that opened nothing
		// for user 32.
		assertEquals(2, a.getMask((short) 0x34));
		assertEquals(-1, a.getMask((short) 0x100));
	}

	@Test
	public void dataViewShowsDocumentScreenShareAndMediaShare() throws Exception {
		ConfManager conf = meeting();
		MainActivity a = AppStart.launch();
		View doc = a.findViewById(R.id.doc_layout), media = a.findViewById(R.id.remoteTextureViewMedia);
		RadioButton screenRadio = a.findViewById(R.id.radioScreenShare), mediaRadio = a.findViewById(R.id.radioMediaShare);
		// The data tab starts with the document area invisible, since no document is open yet.
		a.batBarData.performClick();
		assertTrue(a.batBarData.isChecked());
		assertEquals(View.INVISIBLE, doc.getVisibility());

		// Screen share from user 24 shows the share view, selects its radio and makes the share
		// manager receive from 24.
		conf.screenShare(24, 555, true);
		AppStart.idle(10);
		assertEquals(View.VISIBLE, screenView(a).getVisibility());
		assertTrue(screenRadio.isChecked());
		assertEquals(24, MediaShareManager.getLast().getRecvUser());
		conf.screenShare(24, 555, false);
		AppStart.idle(10);
		assertEquals(View.GONE, screenView(a).getVisibility());
		// After the share ends its radio is disabled.
		assertFalse(screenRadio.isEnabled());

		// Channel 7 carries media sharing: it shows the media view and receives stream 16 + 7 =
		// 23.
		conf.videoBroadcast(16, 7, true);
		AppStart.idle(10);
		assertEquals(View.VISIBLE, media.getVisibility());
		assertTrue(mediaRadio.isChecked());
		assertTrue(MediaManager.getLast().getRecvVideo().containsKey(23));
		conf.videoBroadcast(16, 7, false);
		AppStart.idle(10);
		assertEquals(View.GONE, media.getVisibility());

		byte[] id = AppStart.addDocument("议程", new byte[16], 1, 400, 300);
		DocShareManager.getInstance().NewCreateDoc(1, "议程", 2, 1, 1, 0, id, "127.0.0.1", 400, 300);
		AppStart.idle(10);
		// Switching to the video tab and back makes the data tab show the document area, now that
		// a document has been created.
		a.batBarVideo.performClick();
		a.batBarData.performClick();
		assertEquals(View.VISIBLE, doc.getVisibility());
		// A screen share hides the document area, and the end of the share shows it again.
		conf.screenShare(24, 555, true);
		AppStart.idle(10);
		assertEquals(View.INVISIBLE, doc.getVisibility());
		conf.screenShare(24, 555, false);
		AppStart.idle(10);
		assertEquals(View.VISIBLE, doc.getVisibility());
		a.Exit();
	}

	@Test
	public void leavingUserTakesTheirVideosAndScreenShare() {
		ConfManager conf = meeting();
		MainActivity a = AppStart.launch();
		// User 56 joins with channels 0 and 1 and a screen share, making seven online.
		conf.userJoin(new UserInfo(56, "周九", 107));
		conf.videoBroadcast(56, 0, true);
		conf.videoBroadcast(56, 1, true);
		conf.screenShare(56, 9, true);
		AppStart.idle(10);
		// The title's count is the users online over the meeting's 16.
		assertEquals("项目周例会 (在线:7/16人)", a.titleView.getText().toString());
		assertEquals(new HashSet<Integer>(Arrays.asList(56, 57)), a.openVideoInfo);
		// Leaving removes both of the user's channels and their views, hides the share view and
		// clears the share manager's receiver to 0.
		conf.userLeave(56);
		AppStart.idle(10);
		assertEquals("项目周例会 (在线:6/16人)", a.titleView.getText().toString());
		assertTrue(a.openVideoInfo.isEmpty() && a.dragViewsMap.isEmpty());
		assertEquals(View.GONE, screenView(a).getVisibility());
		assertEquals(0, MediaShareManager.getLast().getRecvUser());
	}

	@Test
	public void kickOutDisconnectAndDismissEndTheMeeting() {
		// Each state gets a new meeting and activity, because the previous round finished its
		// activity.
		for (ConfManagerState state : new ConfManagerState[] { ConfManagerState.STATE_USER_KICKOUT,
				ConfManagerState.STATE_SERVER_DISCONNECT, ConfManagerState.STATE_DISMISS_CONF }) {
			ConfManager conf = meeting();
			MainActivity a = AppStart.launch();
			// The user argument 8 is this client.
			conf.raise(state, 8, 0, 0, 0);
			AppStart.idle(10);
			assertTrue(a.isFinishing());
			assertFalse(conf.isJoined() || MediaManager.getLast().isLoggedIn());
			if (state == ConfManagerState.STATE_USER_KICKOUT) {
				assertEquals("你已经被管理员请出会议室！", ShadowToast.getTextOfLatestToast());
			}
		}
	}

	@Test
	public void audioFollowsSpeakersPrivateChatsAndInsertedSpeech() {
		ConfManager conf = meeting();
		// User 24 inserts 40's speech before launch, so at login this client hears speaker 16 and
		// the inserted 40.
		conf.insertSpeak(24, 40, true);
		AppStart.launch();
		Map<Integer, Integer> audio = MediaManager.getLast().getRecvAudio();
		assertEquals(new HashSet<Integer>(Arrays.asList(16, 40)), audio.keySet());
		// Speak state 2 makes user 24 heard; 0 stops it.
		conf.userSpeak(24, 2);
		AppStart.idle(10);
		assertTrue(audio.containsKey(24));
		conf.userSpeak(24, 0);
		AppStart.idle(10);
		assertFalse(audio.containsKey(24));

		// 张三 and 王五 move into private-chat group 5: of the speakers only 王五 is heard
		conf.raise(ConfManagerState.STATE_USER_PRIVATEDATA, 8, 5, 0, 0);
		conf.raise(ConfManagerState.STATE_USER_PRIVATEDATA, 24, 5, 0, 0);
		conf.userSpeak(24, 2);
		AppStart.idle(10);
		assertEquals(new HashSet<Integer>(Arrays.asList(24, 40)), audio.keySet());

		// A private chat with user 32 makes 32 heard, while an insert of 48 by 16 is not heard
		// during the chat.
		conf.raise(ConfManagerState.STATE_JOIN_PRIVATE_CHAT, 32, 0, 0, 0);
		conf.insertSpeak(16, 48, true);
		AppStart.idle(10);
		assertTrue(audio.containsKey(32) && !audio.containsKey(48));
		// Once this client leaves group 5, the same insert makes 48 heard, and ending it removes
		// 48 again.
		conf.raise(ConfManagerState.STATE_EXIT_PRIVATE_CHAT, 8, 5, 0, 0);
		conf.insertSpeak(16, 48, true);
		AppStart.idle(10);
		assertTrue(audio.containsKey(48));
		conf.insertSpeak(16, 48, false);
		AppStart.idle(10);
		assertFalse(audio.containsKey(48));

		// 钱七 (inserted) shares media and ends it: the end of his inserted speech stops his audio
		conf.videoBroadcast(40, 7, true);
		conf.videoBroadcast(40, 7, false);
		AppStart.idle(10);
		assertTrue(audio.containsKey(40));
		conf.insertSpeak(24, 40, false);
		AppStart.idle(10);
		assertFalse(audio.containsKey(40));
	}

	@Test
	public void clappingPlaysOneAtATime() {
		ConfManager conf = meeting();
		MainActivity a = AppStart.launch();
		Uri clapping = Uri.parse("android.resource://" + a.getPackageName() + "/" + R.raw.clapping);
		// The clapping sound is given a duration of 1000 ms, so its player finishes after a second
		// of looper time.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, clapping), new ShadowMediaPlayer.MediaInfo(1000, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every MediaPlayer the app creates is collected, so the player count shows how many claps
		// were played.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		conf.raise(ConfManagerState.STATE_CONF_CLAPPING, 16, 0, 0, 0);
		AppStart.idle(500);
		assertTrue(players.get(0).isPlaying());
		// A clap raised while the first one plays creates no player, even after 1000 ms more; the
		// clap raised after that starts a second player.
		conf.raise(ConfManagerState.STATE_CONF_CLAPPING, 24, 0, 0, 0);
		AppStart.idle(1000);
		assertEquals(1, players.size());
		conf.raise(ConfManagerState.STATE_CONF_CLAPPING, 24, 0, 0, 0);
		AppStart.idle(10);
		assertEquals(2, players.size());
	}

	@Test
	public void bulletinRemoteSettingsAndVideoSending() {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ConfManager conf = meeting();
		MainActivity a = AppStart.launch();
		conf.setLampData("下午三点继续");
		AppStart.idle(10);
		assertEquals("下午三点继续", ((TextView) a.findViewById(R.id.autoTxt)).getText().toString());
		// The chat dialog's user header starts with the count of six online users.
		assertTrue(((TextView) a.chatDialg.findViewById(R.id.tv_chat_users)).getText().toString().startsWith("在线(6人)"));

		VideoCaptureDevice camera = VideoCaptureDevice.getLast();
		// After user 16's remote setting with 9 and 2 and the remote-info event, the preferences
		// hold quality 6 and net status 2. The grade is 7, the camera encodes at 1024000, and
		// automatic bit rate is 0 in both the preferences and MediaManager.
		conf.raise(ConfManagerState.STATE_REMOTE_VIDEO_AUDIO_SET, 16, 9, 2, 0);
		conf.raise(ConfManagerState.STATE_REMOTE_INFO, 16, 0, 0, 0);
		AppStart.idle(10);
		SharedPreferences prefs = a.getSharedPreferences("VideoConfig", Context.MODE_PRIVATE);
		assertEquals(6, prefs.getInt("Quality", -1));
		assertEquals(2, prefs.getInt("netStatus", -1));
		assertEquals(7, conf.getBitRateGrade());
		assertTrue(camera.isEncoding() && camera.getBitRate() == 1024000);
		assertEquals(0, prefs.getInt("VideoBitRateAuto", -1));
		assertEquals(0, MediaManager.getLast().getVideoBitRateAuto());

		MediaManager media = MediaManager.getLast();
		// Two starts and one stop leave video sending, and only the second stop ends it.
		media.raise(MediaManagerState.STATE_MEDIA_STARTSEND_VIDEO, 0);
		media.raise(MediaManagerState.STATE_MEDIA_STARTSEND_VIDEO, 0);
		media.raise(MediaManagerState.STATE_MEDIA_STOPSEND_VIDEO, 0);
		AppStart.idle(10);
		assertTrue(camera.isSendVideo());
		media.raise(MediaManagerState.STATE_MEDIA_STOPSEND_VIDEO, 0);
		AppStart.idle(10);
		assertFalse(camera.isSendVideo());

		// the preview's surface goes, which closes the camera; a later stop changes nothing
		View preview = a.findViewById(R.id.localTextureView);
		assertTrue(camera.isCapturing());
		((ViewGroup) preview.getParent()).removeView(preview);
		assertFalse(camera.isCapturing());
		media.raise(MediaManagerState.STATE_MEDIA_STOPSEND_VIDEO, 0);
		AppStart.idle(10);
		assertFalse(a.isFinishing());
	}

	@Test
	public void presenterLayoutSwitchesViewsAndFullScreen() {
		ConfManager conf = meeting();
		MainActivity a = AppStart.launch();
		video(conf, true, 16, 24);
		// A presenter layout ending in 4 selects the data tab and hides mTextureView; one naming
		// user 24 with 2 returns to video, full screen on 24.
		conf.syncLayout(0, 0, 4);
		AppStart.idle(10);
		assertTrue(a.batBarData.isChecked());
		assertEquals(View.GONE, a.mTextureView.getVisibility());
		conf.syncLayout(24, 0, 2);
		AppStart.idle(10);
		assertTrue(a.batBarVideo.isChecked() && a.mIsFullScreen);
		assertEquals("16:0x0@0,0 24:800x600@112,0", layout(a));
		// A middle argument of 1 keeps both views at 512x384 but centres them in the full 600 px
		// height: (600 - 384) / 2 = 108.
		conf.syncLayout(0, 1, 2);
		AppStart.idle(10);
		assertEquals("16:512x384@0,108 24:512x384@512,108", layout(a));
		conf.syncLayout(0, 0, 2);
		AppStart.idle(10);
		assertEquals("16:512x384@0,60 24:512x384@512,60", layout(a));
		assertEquals(View.VISIBLE, a.topBar.getVisibility());
		conf.videoBroadcast(16, 7, true);
		// With a media share running, layout 8 opens the data tab and shows the media view.
		conf.syncLayout(0, 0, 8);
		AppStart.idle(10);
		assertTrue(a.batBarData.isChecked());
		assertEquals(View.VISIBLE, a.findViewById(R.id.remoteTextureViewMedia).getVisibility());
	}

	@Test
	public void leavingTheScreenEndsTheMeetingAndKeepsTheCallVolume() {
		ConfManager conf = meeting();
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// The music stream is 3 before start and the stored call volume is 7; on start the app
		// sets the stream to the stored 7.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("VideoConfig", Context.MODE_PRIVATE);
		prefs.edit().putInt("callVol", 7).commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		AppStart.idle(500);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		// Pausing and stopping finishes the activity and leaves the meeting. The stream's current
		// 9 is stored as the call volume, and the stream goes back to the 3 it had before start.
		controller.pause().stop();
		assertTrue(controller.get().isFinishing());
		assertFalse(conf.isJoined());
		assertEquals(9, prefs.getInt("callVol", -1));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
