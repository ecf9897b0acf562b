/*
 * Installs itself as the process-wide default uncaught-exception handler. For each crash it
 * appends the time, thread name and stack trace to a daily text file, then hands the exception to
 * the handler that was installed before it. init must run early; the singleton keeps that earlier
 * handler.
 */
package com.bravobex.studio.utils;

import android.content.Context;

import com.bravobex.studio.file.FileHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常的处理：把异常追加到 <root>/showme/log/yyyy-MM-dd.txt（LogActivity 读的文件），
 * 再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created eagerly, so getInstance always returns the same object.
	 */
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// A second init must not make this handler its own successor.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			// The earlier handler is saved before being replaced, so crashes still reach it after
			// logging.
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Writing happens first, because the earlier handler may end the process before it
		// returns.
		saveCrashInfo(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		Date now = new Date();
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now) + " "
				+ thread.getName());
		ex.printStackTrace(pw);
		pw.println();
		pw.close();
		try {
			// One file per day, named from the same moment as the entry header; it is opened in
			// append mode, so several crashes on one day collect in one file.
			File file = new File(FileHandler.getInstance().getRootPath()
					+ "/showme/log/" + new SimpleDateFormat("yyyy-MM-dd").format(now)
					+ ".txt");
			// The log directory is created if it is missing. Any failure here is only printed, so
			// logging never stops the hand-off to the earlier handler.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file, true);
			out.write(sw.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
