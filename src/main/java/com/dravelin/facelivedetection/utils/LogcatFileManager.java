/*
 * Runs a logcat process filtered to this process id and copies its output into a file on a
 * background thread. start stops any earlier process first, so only one capture runs at a time.
 * stop destroys the process, which ends the copy loop once a read fails or hits end of stream.
 */
package com.dravelin.facelivedetection.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** 把本进程的 logcat 输出写进文件，start 开始、stop 结束。 */
public class LogcatFileManager {
	private static LogcatFileManager instance;
	private Process process;
	private Thread pump;

	public static synchronized LogcatFileManager getInstance() {
		if (instance == null) {
			instance = new LogcatFileManager();
		}
		return instance;
	}

	public synchronized void start(final String filePath) {
		// Without this, a second start would leave the earlier logcat process running.
		stop();
		try {
			process = Runtime.getRuntime().exec(new String[] {"logcat", "-v", "time", "--pid=" + android.os.Process.myPid()});
		} catch (Exception e) {
			LogUtil.e("LogcatFileManager", "logcat not started: " + e);
			return;
		}
		final InputStream in = process.getInputStream();
		pump = new Thread(new Runnable() {
			@Override
			public void run() {
				// Append mode, so restarting with the same path keeps the earlier log.
				try (OutputStream out = new FileOutputStream(new File(filePath), true)) {
					byte[] buf = new byte[4096];
					// read gives -1 at end of stream; the > 0 test also ends the loop on 0.
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} catch (Exception e) {
					// stopped
				}
			}
		});
		pump.start();
	}

	public synchronized void stop() {
		if (process != null) {
			// Destroying the process closes its output and ends the pump thread's loop; the thread
			// is not joined.
			process.destroy();
			process = null;
		}
	}
}
