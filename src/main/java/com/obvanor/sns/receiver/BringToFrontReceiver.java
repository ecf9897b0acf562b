/*
 * When the broadcast arrives, looks through running tasks for one whose top activity belongs to
 * this app and brings the first match to the front. If none matches, it starts AppFlashActivity in
 * a new task.
 */
package com.obvanor.sns.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvanor.sns.client.AppFlashActivity;

import java.util.List;

/**
 * 点击通知栏消息：把应用已有的任务调到前台，没有则启动应用
 */
public class BringToFrontReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ActivityManager mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks up to 100 tasks; on Android 5.0 and later getRunningTasks returns only the
		// caller's own tasks.
		List<ActivityManager.RunningTaskInfo> taskList = mAm.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo rti : taskList) {
			if (rti.topActivity != null && rti.topActivity.getPackageName().equals(context.getPackageName())) {
				mAm.moveTaskToFront(rti.id, 0);
				return;
			}
		}
		Intent resultIntent = new Intent(context, AppFlashActivity.class);
		// NEW_TASK is required when starting an activity from a receiver's context, which is not
		// an activity.
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(resultIntent);
	}
}
