/*
 * Installs a process-wide handler for uncaught exceptions. For each crash it writes a log file,
 * named from the app name and the time, holding device details and the stack trace. It then passes
 * the exception to whichever default handler was installed before init. init must run before any
 * crash, because it supplies the context and name the log uses.
 */
package com.util.crash;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ralritia.DocUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志
 * Default handler of uncaught exceptions: writes the time, the device and the stack trace to
 * DocUtils.DOWN_PATH_CRASH, then hands the exception to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	/**
	 * Created eagerly; getInstance always returns this one object.
	 */
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;
	private String mAppName;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context, String appName) {
		mContext = context;
		mAppName = appName;
		// 再次初始化时不把自己当作原处理器，否则会无限递归
		if (Thread.getDefaultUncaughtExceptionHandler() != this)
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// From here on, every thread without its own handler reports to this object.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The log is written first, so it is on disk before the previous handler, which may end
		// the process, gets control.
		saveCrashInfo(thread, ex);
		// This is null when no default handler existed at init; the exception then goes no
		// further.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	// 保存到 /sdcard/wsmeeting/crash/<appName>-<时间>.log
	private void saveCrashInfo(Thread thread, Throwable ex) {
		Date now = new Date();
		// The time has one-second resolution, so two crashes of the same app name within one
		// second share a file name, and FileWriter replaces the earlier log.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now);
		File dir = new File(DocUtils.DOWN_PATH_CRASH);
		if (!dir.exists()) {
			// The result is not checked; if the folder cannot be made, opening the file below
			// fails and only a log line remains.
			dir.mkdirs();
		}
		File file = new File(dir, mAppName + "-" + time + ".log");
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new FileWriter(file));
			pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
			// mContext is set by init, which is also the only place this handler is installed.
			pw.println("package: " + mContext.getPackageName());
			pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL);
			pw.println("android: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")");
			pw.println("thread: " + thread.getName());
			pw.println();
			ex.printStackTrace(pw);
		} catch (IOException e) {
			// A failed write is only logged, so the exception still reaches the previous handler.
			Log.e(TAG, "cannot write " + file, e);
		} finally {
			// Closing also flushes the buffered text to the file.
			if (pw != null)
				pw.close();
		}
	}
}
