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

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part: starts the app from its manifest (CrashApplication, then MainActivity) in a
 * meeting held by the stand-in server, prints what the screen shows and writes target/app-start.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConfManager conf = ConfManager.shareInstance();
		UserInfo me = new UserInfo(1, "张三", 101);
		UserInfo li = new UserInfo(2, "李四", 102);
		li.UserSpeek = 2;
		conf.join(8001, "项目周例会", 16, 1, me, li, new UserInfo(3, "王五", 103));
		conf.setLampData("欢迎参加项目周例会，请保持麦克风静音。");

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		TextView title = activity.findViewById(R.id.titleView);
		TextView bulletin = activity.findViewById(R.id.autoTxt);
		View toolBar = activity.findViewById(R.id.toolBar);
		System.out.println("application : " + activity.getApplication().getClass().getName());
		System.out.println("title       : " + title.getText());
		System.out.println("bulletin    : " + bulletin.getText() + (bulletin.getVisibility() == View.VISIBLE ? " (shown)" : " (hidden)"));
		System.out.println("toolbar     : " + (toolBar.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		System.out.println("media login : " + MediaManager.getLast().isLoggedIn() + ", receiving audio of " + MediaManager.getLast().getRecvAudio().keySet());
		System.out.println("doc login   : " + DocShareManager.getInstance().isLoggedIn());

		Bitmap shot = Bitmap.createBitmap(activity.getWindow().getDecorView().getWidth(),
				activity.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
		activity.getWindow().getDecorView().draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/app-start.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		System.out.println("after 3 s   : toolbar " + (toolBar.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		System.out.println("screenshot  : target/app-start.png");
	}
}
