/*
 * Sets up the meeting and launches the app for the Robolectric tests; its own start() test prints
 * what the launched screen shows. joinMeeting() must run before launch(): it empties
 * DocShareManager's library and fills ConfManager with a three-user meeting, which the activity
 * reads when it starts. idle() advances the main looper's clock, which delivers posted work and
 * the managers' answers, so tests call it after each action. picture() and addDocument() write PNG
 * files into the temp directory to serve as library pages.
 */
package com.welrobex.meeting;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gdunicom.wstemeeting.R;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.DocShareManager;
import com.welrobex.meeting.sdk.MediaManager;
import com.welrobex.meeting.sdk.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part: the stand-in server holds a meeting, and the app starts from its manifest
 * (CrashApplication, then MainActivity) and joins it. The test prints what the screen shows and
 * writes target/app-start.png. Run with: mvn -q test -Dtest=AppStart
 * Tests start the app through joinMeeting() and launch() the same way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** The meeting the stand-in server holds: 张三 (id 8, this phone; a user's streams are id + 0..7), 李四 (speaking) and 王五. */
	public static ConfManager joinMeeting() {
		// Storage reports as mounted before the library and the app are set up.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The library lives in a singleton, so it is cleared here and each test adds its own
		// documents to an empty library.
		DocShareManager.getInstance().clear();
		ConfManager conf = ConfManager.shareInstance();
		UserInfo li = new UserInfo(16, "李四", 102);
		// UserSpeek 2 marks user 16 as speaking; ConferenceSdkTest shows a pending request to
		// speak as 1.
		li.UserSpeek = 2;
		// Meeting 8001 with its title, 16 as the total shown in the title's online count, and 8 as
		// this client's id, followed by the three users.
		conf.join(8001, "项目周例会", 16, 8, new UserInfo(8, "张三", 101), li, new UserInfo(24, "王五", 103));
		conf.setLampData("欢迎参加项目周例会，请保持麦克风静音。");
		return conf;
	}

	/** Starts the app; the local video view reports its surface and the app logs in. */
	public static MainActivity launch() {
		// After setup() the looper runs 500 ms, so the work posted during start-up, the logins
		// among it, is done before the caller looks.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(500);
		return activity;
	}

	/** A page picture of the given size, as a PNG file for the library or the album. */
	public static File picture(String name, int width, int height) throws IOException {
		// Files are named after name in java.io.tmpdir, so a later call with the same name
		// overwrites the earlier file.
		File file = new File(System.getProperty("java.io.tmpdir"), name + ".png");
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Every picture is filled with one opaque color; only the size differs between calls.
		bmp.eraseColor(0xFF90CAF9);
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Adds a document of the given pages (each width x height) to the library under parentId. */
	public static byte[] addDocument(String name, byte[] parentId, int pages, int width, int height) throws IOException {
		File[] files = new File[pages];
		for (int i = 0; i < pages; i++) {
			// Each page gets its own file, named after the document and the page index, so pages
			// of different documents never share a file.
			files[i] = picture(name + "_" + i, width, height);
		}
		return DocShareManager.getInstance().addDocument(name, parentId, files);
	}

	public static void idle(long millis) {
		// idleFor moves the paused main looper's clock forward and runs every task that falls due
		// in that time, delayed ones included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void start() throws Exception {
		joinMeeting();
		MainActivity activity = launch();

		TextView title = activity.findViewById(R.id.titleView);
		TextView bulletin = activity.findViewById(R.id.autoTxt);
		View toolBar = activity.findViewById(R.id.toolBar);
		System.out.println("application : " + activity.getApplication().getClass().getName());
		System.out.println("title       : " + title.getText());
		System.out.println("bulletin    : " + bulletin.getText() + (bulletin.getVisibility() == View.VISIBLE ? " (shown)" : " (hidden)"));
		System.out.println("media login : " + MediaManager.getLast().isLoggedIn() + ", receiving the audio of " + MediaManager.getLast().getRecvAudio().keySet());
		System.out.println("doc login   : " + DocShareManager.getInstance().isLoggedIn());
		// A tap in the middle of the screen toggles the toolbar; clearAnimation keeps the
		// screenshot from catching it mid-animation.
		activity.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 500, 300, 0));
		System.out.println("tap         : toolbar " + (toolBar.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		toolBar.clearAnimation();

		View decor = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		// The path is relative to the working directory, so the target directory must already
		// exist there.
		FileOutputStream out = new FileOutputStream("target/app-start.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// Three seconds of looper time show whether the toolbar hides itself again.
		idle(3000);
		System.out.println("after 3 s   : toolbar " + (toolBar.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		System.out.println("screenshot  : target/app-start.png");
	}
}
