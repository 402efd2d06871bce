/*
 * Drives the meeting screen under Robolectric on a 1024x600 landscape display. Every test joins a
 * meeting through AppStart before launching MainActivity. It then acts through clicks, touches,
 * key events, broadcasts and the conf callbacks, and checks views, dialogs, preferences and the
 * media and document managers. After each action, AppStart.idle advances the looper clock, so
 * posted work such as the toolbar's hide timer runs before the asserts; the helpers below share
 * that pattern.
 */
package com.welrobex.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gdunicom.wstemeeting.R;
import com.ralritia.DocUtils;
import com.video.core.VideoCaptureDevice;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.DocShareManager;
import com.welrobex.meeting.sdk.MediaManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
// MainActivity's double tap reads System.currentTimeMillis: instrumented, it follows the looper clock
@Config(qualifiers = "w1024dp-h600dp-land-mdpi", instrumentedPackages = "com.welrobex.meeting.MainActivity")
public class MeetingScreenTest {
	/**
	 * The meeting joined for the current test; tests push incoming chat and presenter changes
	 * through it and read its join state and users.
	 */
	private ConfManager conf;

	@Before
	public void joinMeeting() {
		// Runs before each test and before AppStart.launch, so the activity always starts inside a
		// joined meeting.
		conf = AppStart.joinMeeting();
	}

	private static void tap(MainActivity activity) {
		// A single ACTION_UP at (500, 300), sent straight to the activity rather than through the
		// window; its event times are 0, so any timing between taps comes from the clock the
		// activity reads, not from the event.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500, 300, 0));
	}

	private static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	/**
	 * Clicks the view with this id inside owner, lets 10 ms of posted work run, and returns the
	 * most recently created dialog, which is an older one when the click opens none.
	 */
	private static Dialog click(View owner, int id) {
		owner.findViewById(id).performClick();
		AppStart.idle(10);
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Reads every adapter row of the chat list in order; the cast requires the adapter to hold
	 * Strings.
	 */
	private static List<String> chat(Dialog chat) {
		ListView list = chat.findViewById(R.id.lv_chat);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add((String) list.getAdapter().getItem(i));
		}
		return items;
	}

	/**
	 * Types the message and presses send, then idles so the list update runs before the caller
	 * reads it.
	 */
	private static void send(Dialog chat, String message) {
		((EditText) chat.findViewById(R.id.et_chat)).setText(message);
		chat.findViewById(R.id.btn_send).performClick();
		AppStart.idle(10);
	}

	@Test
	public void toolbarShowsOnTapHidesAfter3sAndFullScreenEndsOnDoubleTap() {
		MainActivity activity = AppStart.launch();
		View toolBar = activity.findViewById(R.id.toolBar);
		// Shown 2900 ms after the tap and hidden by 3100 ms, so the hide fires at about 3 s.
		tap(activity);
		assertTrue(shown(toolBar));
		AppStart.idle(2900);
		assertTrue(shown(toolBar));
		AppStart.idle(200);
		assertFalse(shown(toolBar));

		// btn_right on the activity enters full screen and hides the top bar.
		click(activity.getWindow().getDecorView(), R.id.btn_right);
		assertTrue(activity.mIsFullScreen);
		assertFalse(shown(activity.findViewById(R.id.topBar)));
		// One tap keeps full screen; a second tap 100 ms later counts as a double tap and leaves
		// it, which needs the activity's clock to move with AppStart.idle.
		tap(activity);
		assertTrue(activity.mIsFullScreen);
		AppStart.idle(100);
		tap(activity);
		assertFalse(activity.mIsFullScreen);
		assertTrue(shown(activity.findViewById(R.id.topBar)));
	}

	@Test
	public void aTapWhileTheToolbarIsShownRestartsThe3s() {
		MainActivity activity = AppStart.launch();
		View toolBar = activity.findViewById(R.id.toolBar);
		tap(activity);
		AppStart.idle(2000);
		// Second tap at 2000 ms: at 4000 ms only 2000 ms have passed since it, so the bar shows;
		// at 5100 ms, 3100 ms after it, the bar is gone.
		tap(activity);
		AppStart.idle(2000);
		assertTrue(shown(toolBar));
		AppStart.idle(1100);
		assertFalse(shown(toolBar));
	}

	@Test
	public void chatCountsUnreadMessagesAndSends() {
		MainActivity activity = AppStart.launch();
		// Messages from users 16 and 24 arrive while the chat dialog is closed, so each raises the
		// unread badge by one.
		conf.chatFrom(16, "你好");
		AppStart.idle(10);
		assertEquals("1", activity.badge.getText().toString());
		conf.chatFrom(24, "在吗");
		AppStart.idle(10);
		assertEquals("2", activity.badge.getText().toString());
		assertTrue(shown(activity.badge));

		// Opening the chat hides the badge and resets it to 0; the list then holds both received
		// rows and the sent one last, each row being the sender's name, a newline and the text.
		Dialog chat = click(activity.getWindow().getDecorView(), R.id.btnBarText);
		assertTrue(chat.isShowing());
		assertFalse(shown(activity.badge));
		assertEquals("0", activity.badge.getText().toString());
		send(chat, "hello");
		List<String> items = chat(chat);
		assertEquals(3, items.size());
		assertTrue(items.get(0).startsWith("李四") && items.get(0).endsWith("\n你好"));
		assertTrue(items.get(2).startsWith("张三") && items.get(2).endsWith("\nhello"));
		// An empty text adds no row.
		send(chat, "");
		assertEquals(3, chat(chat).size());
	}

	@Test
	public void unreadCountsOnlyWhileTheChatIsClosedAndBlankTextIsNotSent() {
		MainActivity activity = AppStart.launch();
		Dialog chat = click(activity.getWindow().getDecorView(), R.id.btnBarText);
		// The chat is open when this arrives, so the badge stays hidden; the list keeps one row
		// because text of spaces alone is not sent.
		conf.chatFrom(16, "一");
		AppStart.idle(10);
		assertFalse(shown(activity.badge));
		send(chat, "   ");
		assertEquals(1, chat(chat).size());
		// Once the chat is closed, incoming messages count again from zero.
		click(chat.getWindow().getDecorView(), R.id.btn_close);
		conf.chatFrom(24, "二");
		AppStart.idle(10);
		assertEquals("1", activity.badge.getText().toString());
		assertTrue(shown(activity.badge));
	}

	@Test
	public void presenterRightsOpenALibraryFolder() {
		// Runs AsyncTasks inline on the calling thread, so document list work finishes within the
		// click.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity activity = AppStart.launch();
		DocShareManager.getInstance().addFolder("资料", new byte[16]);
		// With no other presenter, pressing btn_speaker grants the rights at once and the button
		// turns into giving them up.
		Dialog manager = click(activity.getWindow().getDecorView(), R.id.btnBarSet);
		assertEquals("您没有主讲权限", text(manager, R.id.tv_speaker_status));
		click(manager.getWindow().getDecorView(), R.id.btn_speaker);
		assertEquals("您已获得主讲权限", text(manager, R.id.tv_speaker_status));
		assertEquals("放弃主讲", text(manager, R.id.btn_speaker));
		click(manager.getWindow().getDecorView(), R.id.btn_close);

		// btn_doc_type switches the document list, and clicking the row at position 1 puts the
		// folder's name into tv_remark.
		Dialog docs = click(activity.getWindow().getDecorView(), R.id.btnOpenDoc);
		click(docs.getWindow().getDecorView(), R.id.btn_doc_type);
		shadowOf((ListView) docs.findViewById(R.id.doc_list)).performItemClick(1);
		AppStart.idle(10);
		assertEquals("资料", text(docs, R.id.tv_remark));
	}

	@Test
	public void presenterStatesWhileAnotherUserPresents() {
		// User 16 presents before launch, so pressing btn_speaker only files a pending request and
		// the button offers to cancel it.
		conf.userLeading(16, 2);
		MainActivity activity = AppStart.launch();
		Dialog manager = click(activity.getWindow().getDecorView(), R.id.btnBarSet);
		click(manager.getWindow().getDecorView(), R.id.btn_speaker);
		assertEquals("正在申请主讲权限，请等待", text(manager, R.id.tv_speaker_status));
		assertEquals("取消申请", text(manager, R.id.btn_speaker));
		manager.dismiss();

		// A newly opened dialog shows the same pending state, so it outlives the dismissed dialog;
		// pressing again withdraws it and leaves user 8 with LeadingStatus 0.
		manager = click(activity.getWindow().getDecorView(), R.id.btnBarSet);
		assertEquals("正在申请主讲权限，请等待", text(manager, R.id.tv_speaker_status));
		click(manager.getWindow().getDecorView(), R.id.btn_speaker);
		assertEquals("您没有主讲权限", text(manager, R.id.tv_speaker_status));
		assertEquals("申请主讲", text(manager, R.id.btn_speaker));
		assertEquals(0, conf.getUser(8).LeadingStatus);
	}

	@Test
	public void qualityIsStoredAndTheEncoderRestartsAtItsRate() {
		MainActivity activity = AppStart.launch();
		// Quality position 4 is stored under "Quality" and the last capture device restarts
		// encoding at 512000 bit/s, the rate the media manager also reports.
		Dialog manager = click(activity.getWindow().getDecorView(), R.id.btnBarSet);
		((Spinner) manager.findViewById(R.id.sp_quality)).setSelection(4);
		AppStart.idle(10);
		assertEquals(4, activity.getSharedPreferences("VideoConfig", 0).getInt("Quality", 1));
		assertTrue(VideoCaptureDevice.getLast().isEncoding());
		assertEquals(512000, VideoCaptureDevice.getLast().getBitRate());
		assertEquals(512000, MediaManager.getLast().getCurrentBitRate());
	}

	@Test
	public void videoDialogOpensAndClosesAParticipantsVideo() {
		MainActivity activity = AppStart.launch();
		// Row 0 is the own user; clicking row 2 opens user 24's video as a view with id 24 under
		// mTextureView plus a receive entry for 24, and a second click removes both and unchecks
		// the row.
		Dialog videos = click(activity.getWindow().getDecorView(), R.id.btnOpenVideo);
		ListView list = videos.findViewById(R.id.lv_video_users);
		assertEquals("张三(我)", list.getAdapter().getItem(0));
		shadowOf(list).performItemClick(2);
		AppStart.idle(100);
		assertTrue(list.isItemChecked(2));
		View view = activity.findViewById(24);
		assertSame(activity.findViewById(R.id.mTextureView), view.getParent());
		assertTrue(MediaManager.getLast().getRecvVideo().containsKey(24));

		shadowOf(list).performItemClick(2);
		AppStart.idle(100);
		assertFalse(list.isItemChecked(2));
		assertEquals(null, activity.findViewById(24));
		assertFalse(MediaManager.getLast().getRecvVideo().containsKey(24));
	}

	@Test
	public void inSpeechModeAParticipantsVideoStaysClosed() {
		// Set before launch, so the activity starts in speech mode, where clicking a participant
		// neither checks the row nor starts receiving.
		RuntimeEnvironment.getApplication().getSharedPreferences("ServerConfig", 0).edit()
				.putBoolean("SpeechPatterns", true).commit();
		MainActivity activity = AppStart.launch();
		Dialog videos = click(activity.getWindow().getDecorView(), R.id.btnOpenVideo);
		ListView list = videos.findViewById(R.id.lv_video_users);
		shadowOf(list).performItemClick(2);
		AppStart.idle(100);
		assertFalse(list.isItemChecked(2));
		assertFalse(MediaManager.getLast().getRecvVideo().containsKey(24));
	}

	@Test
	public void backAsksBeforeLeavingAndOkLeaves() {
		MainActivity activity = AppStart.launch();
		// Back opens the confirm dialog instead of leaving; its btn_right only closes it, keeping
		// the activity and the meeting.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否退出当前会议？", text(confirm, R.id.tv_text));
		click(confirm.getWindow().getDecorView(), R.id.btn_right);
		assertFalse(confirm.isShowing());
		assertFalse(activity.isFinishing());
		assertTrue(conf.isJoined());

		// btn_left on the activity opens the same confirm; its btn_left finishes the activity,
		// leaves the meeting and logs out of both media and document services.
		confirm = click(activity.getWindow().getDecorView(), R.id.btn_left);
		click(confirm.getWindow().getDecorView(), R.id.btn_left);
		assertTrue(activity.isFinishing());
		assertFalse(conf.isJoined());
		assertFalse(MediaManager.getLast().isLoggedIn());
		assertFalse(DocShareManager.getInstance().isLoggedIn());
	}

	@Test
	public void confirmButtonsCloseAndCallTheirCallback() {
		final StringBuilder calls = new StringBuilder();
		ConfirmDialog dialog = new ConfirmDialog(AppStart.launch());
		// btn_left calls submit and btn_right calls cancel, each also dismissing the dialog, as
		// the order in calls shows.
		dialog.setCallback(new ConfirmDialog.DialogCallback() {
			public void submit() {
				calls.append("submit ");
			}

			public void cancel() {
				calls.append("cancel ");
			}
		});
		dialog.show();
		dialog.findViewById(R.id.btn_left).performClick();
		assertFalse(dialog.isShowing());
		dialog.show();
		dialog.findViewById(R.id.btn_right).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("submit cancel ", calls.toString());
	}

	@Test
	public void aHeadsetSwitchesTheLoudspeaker() {
		MainActivity activity = AppStart.launch();
		assertTrue(MediaManager.getLast().isLoudspeakerOn());
		// The loudspeaker starts on; headset state 1 turns it off and state 0 back on.
		activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		AppStart.idle(10);
		assertFalse(MediaManager.getLast().isLoudspeakerOn());
		activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		AppStart.idle(10);
		assertTrue(MediaManager.getLast().isLoudspeakerOn());
	}

	@Test
	public void anUncaughtExceptionLeavesALog() throws Exception {
		AppStart.launch();
		// The nanoTime suffix makes the message unique, so only this test's file matches among any
		// others in the crash folder.
		String message = "boom " + System.nanoTime();
		// Calls the handler installed at launch directly; it writes a file under DOWN_PATH_CRASH
		// with the thread name and the stack trace, which includes this test method because the
		// exception is created here.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), new IllegalStateException(message));
		String log = null;
		for (File file : new File(DocUtils.DOWN_PATH_CRASH).listFiles()) {
			String content = new String(Files.readAllBytes(file.toPath()), "UTF-8");
			if (content.contains(message)) {
				log = content;
				// A matching file is removed once read; if none matches, log stays null and the
				// asserts end in a NullPointerException.
				file.delete();
			}
		}
		assertTrue(log.contains("thread: worker"));
		assertTrue(log.contains("at com.welrobex.meeting.MeetingScreenTest.anUncaughtExceptionLeavesALog"));
	}
}
