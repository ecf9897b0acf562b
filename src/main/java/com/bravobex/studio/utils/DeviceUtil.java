/*
 * Reads the app's version information and device identifiers from system services. It also checks
 * whether this app's package owns the top activity of the most recent task. A failure to read
 * package info is logged, and a default value is returned.
 */
package com.bravobex.studio.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 手机信息
 */
public class DeviceUtil {

	/**
	 * 获取当前应用的版本号
	 */
	public static int getVersionCode(Context context) {
		// 0 is returned if package info cannot be read.
		int versionCode = 0;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

    public static String getVersionName(Context context) {
        // null is returned if package info cannot be read.
        String versionName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

	/*
	 * 获取设备IMEI
	 */
	@SuppressWarnings("deprecation")
	public static String getDeviceID(Context context) {
		// The identifier is cached in the private "APP_CONFIG" preferences, so the telephony
		// lookup runs only while no value is stored.
		SharedPreferences config = context.getSharedPreferences("APP_CONFIG",
				Context.MODE_PRIVATE);
		String deviceID = config.getString("IMEI", null);
		if (deviceID == null) {
			TelephonyManager telephonemanage = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceID = telephonemanage.getDeviceId();
			// Without a telephony identifier, "R+" plus the current milliseconds is used; it is
			// stored below, so later calls return that same value.
			if (deviceID == null || "".equals(deviceID)) {
				deviceID = "R+" + String.valueOf(System.currentTimeMillis());
			}
			SharedPreferences.Editor editor = config.edit();
			editor.putString("IMEI", deviceID);
			// commit writes synchronously, so the value is persisted before it is returned.
			editor.commit();
		}
		return deviceID;
	}

    /*
     *通过wifi获取手机mac地址
     */
     public static String getDeviceMacAddressByWifi(Context context) {
      WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo info = wifi.getConnectionInfo();
      String macAdress =  info.getMacAddress();
     return macAdress;
     }

    /**
     * Unlike the other members, this is an instance method; it asks only for the single most
     * recent task and compares its top activity's package name with this context's package.
     */
    public boolean isRunningForeground (Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if(!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(
                context.getPackageName())) {

            return true ;
        }
        return false ;
    }
}
