/*
 * Receives callbacks from the Tencent XG push SDK, which calls the overridden methods on
 * registration, tag, message and notification events. Registration prints the device token. A
 * notification click brings the app forward: it reuses a running task of this package when there
 * is one, and otherwise starts AppFlashActivity. The remaining callbacks have empty bodies.
 * showNotify posts a local notification with sound, and isRunningForeground, which the click
 * handler relies on, checks only the most recent task.
 */
package com.obvanor.sns.receiver;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.obvanor.sns.client.AppFlashActivity;
import com.obvanor.sns.client.R;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.List;

public class CustomPushReceiver extends XGPushBaseReceiver {

	
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		// The token is printed without looking at errorCode.
		System.out.println("token:" + message.getToken());
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {		
	}

	
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {

	}

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		// Both arguments are dereferenced below, so a null from the SDK ends handling without any
		// action.
		if(null == context || null == message){
			return;
		}
		// Only the click action type is handled; any other action type falls through and nothing
		// happens.
		if(message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE){
			// When this app's activity is already on top, nothing is started, so the user stays on
			// the current screen.
			if(!isRunningForeground(context)){
			    // Bring an existing task of this app to the front, otherwise launch the app
			    ActivityManager mAm = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
			    // Up to 100 recent tasks are scanned. The first task whose top activity belongs to
			    // this package is moved to the front and the method returns, so no new activity is
			    // launched on top of it.
			    List<ActivityManager.RunningTaskInfo> taskList =mAm.getRunningTasks(100);
			    for(ActivityManager.RunningTaskInfo rti :taskList) {  
		            if(rti.topActivity.getPackageName().equals(context.getPackageName())){  
		            	mAm.moveTaskToFront(rti.id, 0);  
		            	return;
		            }  
		        } 
			    
			    Intent resultIntent = new Intent(context, AppFlashActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context has no task of its
				// own to start an activity in. SINGLE_TOP avoids a second copy when
				// AppFlashActivity is already at the top.
				resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(resultIntent);
			}	
		}
		
	}

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
		
	}
	
	/**
	 * Builds an auto-cancelling notification titled with the app name and showing msg; tapping it
	 * opens AppFlashActivity.
	 */
	private void showNotify(Context context, String msg) {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

		mBuilder.setSmallIcon(R.mipmap.icon_logo);
		mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
		mBuilder.setContentText(msg);
		mBuilder.setAutoCancel(true);

		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(context, AppFlashActivity.class);
		// CLEAR_TOP removes any activities above an existing AppFlashActivity in its task. With
		// request code 0 and FLAG_UPDATE_CURRENT, repeated calls reuse one PendingIntent and
		// refresh its extras.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent resultPendingIntent = 
		    PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);

		NotificationManager mNotificationManager = 
		    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 makes each call replace the previous notification instead of adding
		// another.
		mNotificationManager.notify(1, mBuilder.build());
		
		// The default notification ringtone is played separately, right after the notification is
		// posted.
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
		r.play();
		
	}
	
	private boolean isRunningForeground (Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The app counts as foreground when the top activity of the most recent task has this
		// app's package name.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;  
		String currentPackageName = cn.getPackageName();
		if(!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())){
			return true;
		}
		return false;
	}
}
