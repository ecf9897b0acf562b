/*
 * Each start command with a url posts an ongoing notification and queues the download on
 * DownloadThread. A DownloadHandler made on the main thread turns the thread's messages into
 * notification updates, the install screen or a failure notice.
 */
package com.bravobex.studio.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

/**
 * 后台下载新版本 APK。启动时带 extras：url、name（应用名）、descrip（说明）。下载进度显示在通知栏，
 * 完成后打开安装界面，失败时通知栏提示
 */
public class DownloadService extends Service {

	private NotificationManager manager;
	/**
	 * Created with the service; DownloadThread's pool is static, so several downloads can run at
	 * once.
	 */
	private DownloadThread downloadThread = new DownloadThread();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent == null ? null : intent.getStringExtra("url");
		// A null intent or a missing url stops this start id right away.
		if (url == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(intent.getStringExtra("name"))
				.setContentText(intent.getStringExtra("descrip"))
				.setOngoing(true).setProgress(100, 0, false);
		// The url's hashCode is the notification id, so starting the same url again reuses its
		// notification.
		manager.notify(url.hashCode(), builder.build());
		// The handler is created here on the main thread, so its messages are handled there.
		downloadThread.startThread(new TaskItem(url, 0, builder), new DownloadHandler(startId));
		return START_NOT_STICKY;
	}

	private class DownloadHandler extends Handler {
		private int startId;

		DownloadHandler(int startId) {
			this.startId = startId;
		}

		@Override
		public void handleMessage(Message msg) {
			TaskItem item = (TaskItem) msg.obj;
			NotificationCompat.Builder builder = (NotificationCompat.Builder) item.obj;
			int id = item.url.hashCode();
			// what 1, the start message, matches no branch and is ignored.
			if (msg.what == 2) {
				manager.notify(id, builder.setProgress(100, item.percent, false).build());
			} else if (msg.what == 0) {
				manager.cancel(id);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(item.tempFile),
						"application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
				// stopSelf with this start id stops the service only if no later start has
				// arrived, so a newer download keeps it running.
				stopSelf(startId);
			} else if (msg.what == -1) {
				manager.notify(id, builder.setOngoing(false).setProgress(0, 0, false)
						.setSmallIcon(android.R.drawable.stat_notify_error)
						.setContentText("下载失败").build());
				stopSelf(startId);
			}
		}
	}
}
