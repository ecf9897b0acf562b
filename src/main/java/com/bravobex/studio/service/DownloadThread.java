/*
 * startThread queues each item on a static pool of three daemon threads. download streams the body
 * into a .part file beside the target and renames it to the final name only after the whole body
 * is read. A failed run leaves no partial file under that name.
 */
package com.bravobex.studio.service;

import android.os.Handler;
import android.os.Message;

import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.utils.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台下载文件到 <root>/showme/cache/temp/，文件名为 Base64(url) 加扩展名（.do 存为 .zip，.jpg 存为
 * .po，.png 存为 .op，其他不变）。通过 handler 报告，msg.obj 为 TaskItem：what 1 开始，2 进度
 * （item.percent），0 完成（item.tempFile），-1 失败
 */
public class DownloadThread {

	private static final ExecutorService pool = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "download");
					t.setDaemon(true);
					return t;
				}
			});

	public DownloadThread() {
	}

	public void startThread(final TaskItem item, final Handler handler) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				download(item, handler);
			}
		});
	}

	private void download(TaskItem item, Handler handler) {
		// The start message goes out before any network work, even if the download then fails.
		handler.obtainMessage(1, item).sendToTarget();
		File file = new File(FileHandler.getInstance().getRootPath()
				+ "/showme/cache/temp/" + Base64.encode(item.url)
				+ cacheExtension(item.expandName));
		File part = new File(file.getPath() + ".part");
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(item.url)
					.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			try {
				// Only 200 counts as success; any other code goes to the catch and reports -1.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				// getContentLength is -1 when the server sends no length, and then no progress
				// messages are sent.
				long total = conn.getContentLength();
				long done = 0;
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
						done += len;
						// Example: total 1000000 and done 8192 give 819200/1000000 = 0, so no
						// message goes out while that equals item.percent; one is sent only when
						// the whole percent changes.
						if (total > 0 && (int) (done * 100 / total) != item.percent) {
							item.percent = (int) (done * 100 / total);
							handler.obtainMessage(2, item).sendToTarget();
						}
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			// Any older file of the same name is removed first so the rename can take its place.
			file.delete();
			if (!part.renameTo(file)) {
				throw new IOException("rename " + part);
			}
			item.tempFile = file;
			handler.obtainMessage(0, item).sendToTarget();
		} catch (Exception e) {
			// Every Exception, the rename failure included, ends here; the .part is removed so a
			// retry starts clean.
			e.printStackTrace();
			part.delete();
			handler.obtainMessage(-1, item).sendToTarget();
		}
	}

	private static String cacheExtension(String expandName) {
		if (".do".equals(expandName)) {
			return ".zip";
		} else if (".jpg".equals(expandName)) {
			return ".po";
		} else if (".png".equals(expandName)) {
			return ".op";
		}
		return expandName;
	}
}
