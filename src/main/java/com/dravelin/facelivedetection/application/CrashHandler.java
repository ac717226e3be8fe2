/*
 * Installs itself as the process-wide default handler for uncaught exceptions and writes each
 * stack trace to a new timestamped file in the crash-log directory. It then passes the same
 * exception to whichever handler was the default when init ran.
 */
package com.dravelin.facelivedetection.application;

import android.content.Context;

import com.dravelin.facelivedetection.utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/** 未捕获异常时把堆栈写进崩溃日志目录，再交给原来的处理者。 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler previous;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		try {
			File dir = new File(FileUtils.getCrashLogPath());
			// If the directory can't be made, the FileWriter below throws and the catch swallows
			// it, so the chained handler still runs.
			dir.mkdirs();
			try (PrintWriter w = new PrintWriter(new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".txt")))) {
				e.printStackTrace(w);
			}
		} catch (Exception ignored) {
			// nothing more to do
		}
		// Null when there was no default handler at init time or init never ran; the exception
		// then ends here.
		if (previous != null) {
			previous.uncaughtException(t, e);
		}
	}
}
