/*
 * Checks runtime permissions, requests missing ones through the activity held as context, reads
 * the results and can send the user to the system settings page. A caller gets an instance from
 * getInstance and calls requestPermission; if it returns false, the activity's permission callback
 * later supplies grantResults for hasAllPermissionsGranted. After a denial,
 * showMissingPermissionDialog can offer the app's settings screen. getInstance replaces a static
 * instance on each call, and startAppSettings reads its context from that static rather than from
 * the instance it runs on.
 */
package com.obvanor.sns.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.bravobex.studio.client.BaseActivity;
import com.obvanor.sns.client.SNSApplication;

public class PermissionUtil {
	public static final int PERMISSION_REQUEST_CODE = 0;

	public static final int PERMISSIONS_GRANTED = 0; // 权限授权
	public static final int PERMISSIONS_DENIED = 1; // 权限拒绝
	private boolean isRequireCheck;
	private static PermissionUtil utils;
	private PermissionsChecker mChecker;
	private Context context;
	public static final int PERMISSION_REQUEST_CAMERA=111;
	public static final int PERMISSION_REQUEST_CONTACT=222;
	private SNSApplication mApp;
	/**
	 * 申请权限
	 */
	public boolean requestPermission(String[] permission,int requestCode) {
		boolean is_checked=true;
		// An empty permission array lacks nothing, so it yields true without any request.
		if (lacksPermissions(permission)) {
			Log.i("roman","缺少权限");
			ActivityCompat.requestPermissions((BaseActivity) context, permission, requestCode);
			is_checked=false ;
		} else { // 全部授权
			is_checked=true ;
		}
		return is_checked;
	}

	/**
	 * An empty array (request cancelled) counts as not granted; otherwise only PERMISSION_DENIED fails.
	 */
	public boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
		if (grantResults.length == 0)
			return false;
		for (int grantResult : grantResults) {
			Log.i("roman",grantResult+"////");
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}
	/**
	 * 显示提示对话框
	 */
	public void showMissingPermissionDialog(String pers) {
		// Built on the stored context, which has to be an activity able to host a dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("申请权限");
		builder.setMessage("您是否开启以下权限:"+pers);

		// 拒绝, 不做处理
		builder.setNegativeButton("拒绝开启", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		// Opens this app's details page in system settings, where the user can switch permissions
		// on by hand.
		builder.setPositiveButton("进入系统设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startAppSettings();
			}
		});

		builder.show();
	}
	private static final String PACKAGE_URL_SCHEME = "package:";
	/**
	 * Builds a URI such as "package:" plus the package name for
	 * ACTION_APPLICATION_DETAILS_SETTINGS. It reads the context from the static utils, the latest
	 * getInstance result, not from this instance.
	 */
	private void startAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse(PACKAGE_URL_SCHEME + utils.context.getPackageName()));
		utils.context.startActivity(intent);
	}

	/**
	 * Always builds a new instance and overwrites the static utils, so each call changes the
	 * context startAppSettings uses. mApp is set only for a BaseActivity context, and mChecker
	 * wraps the application context.
	 */
	public static PermissionUtil  getInstance(Context context){
		utils=new PermissionUtil(context);
		utils.context=context;
		if(context instanceof BaseActivity)
			utils.mApp=(SNSApplication) ((BaseActivity)context).getApplication();
		utils.mChecker = new PermissionsChecker(utils.context);
			return utils;
	}
	/**
	 * This constructor sets neither the static utils nor mChecker.
	 */
	public PermissionUtil(Context context){
		this.context=context;
		if(context instanceof BaseActivity)
		this.mApp=(SNSApplication) ((BaseActivity)context).getApplication();

	}


	private static final String EXTRA_PERMISSIONS = "com.example.permission.extra_permission";

	public static class PermissionsChecker {
		private final Context mContext;

		public PermissionsChecker(Context context) {
			// Keeps the application context rather than the given one, so the checker holds no
			// reference to an activity.
			mContext = context.getApplicationContext();
		}

		/**
		 * Returns true at the first missing permission and false for an empty list; the log line
		 * calls lacksPermission a second time for each entry it checks.
		 */
		public  boolean lacksPermissions(String... permissions) {
			for (String permission : permissions) {
				Log.i("roman",permission+"/"+lacksPermission(permission));
				if (lacksPermission(permission)) {
					return true;
				}
			}
			return false;
		}

		private  boolean lacksPermission(String permission) {
			// Any result other than PERMISSION_DENIED counts as held.
			return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
		}
	}

	/**
	 * Same check as PermissionsChecker.lacksPermissions, but against the stored context itself
	 * rather than the application context.
	 */
	public boolean lacksPermissions(String... permissions) {
		for (String permission : permissions) {
			if (lacksPermission(permission)) {
				return true;
			}
		}
		return false;
	}

	private boolean lacksPermission(String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
	}
}
