/*
 * Checks and requests runtime permissions for an activity and, after a denial, offers a dialog
 * that opens the app's system settings page. Callers get a fresh object from getInstance(context)
 * for each use. requestPermission either reports that all permissions are held or starts the
 * system request. The activity passes the request's outcome from onRequestPermissionsResult to
 * hasAllPermissionsGranted.
 */
package com.bravobex.studio.utils;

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

/**
 * 权限申请工具类
 */
public class PermissionUtil {

    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;
    /**
     * Holds the instance from the most recent getInstance call; startAppSettings reads its context
     * from here.
     */
    private static PermissionUtil utils;
    private static final String EXTRA_PERMISSIONS =
            "com.example.permission.extra_permission";
    private static final String PACKAGE_URL_SCHEME = "package:";

    public static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Request code passed to requestPermission and matched again in the activity's
     * onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CAMERA = 111; // 相机权限请求码
    public static final int PERMISSION_REQUEST_CONTACT = 222;

    private PermissionsChecker mChecker;
    private boolean isRequireCheck;

    private Context context;

    /**
     * 请求权限状态
     */
    public boolean requestPermission(String[] permissions, int code){
        // 缺少权限时, 请求权限
        if (lacksPermissions(permissions)) {
            Log.i("PermissionUtil", "缺少权限");
            // The context must be a BaseActivity, since it is cast for the request; the result
            // arrives asynchronously with the given code, and false tells the caller to wait for
            // it.
            ActivityCompat.requestPermissions((BaseActivity)context, permissions, code);
            return false;
        } else {
            // Reached only when none of the listed permissions is denied.
            return true;
        }
    }
    /**
     * 权限请求结果
     */
    public boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // An empty array (request cancelled) counts as not granted; any single denial returns false.
        boolean hasGranted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            Log.i("PermissionUtil",  grantResult + "////");
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return hasGranted;
    }

    /**
     * 显示缺失权限提示
     */
    public  void showMissingPermissionDialog(String permissionName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("申请权限");
        builder.setMessage("您是否开启以下权限:" + permissionName);
        // 拒绝, 不做处理
        builder.setNegativeButton("拒绝开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Only the positive button acts; the negative one just closes the dialog.
        builder.setPositiveButton("进入系统设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private  void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Uses the context of the last instance created by getInstance, with a "package:" URI
        // naming this app.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + utils.context.getPackageName()));
        utils.context.startActivity(intent);
    }

    public static PermissionUtil getInstance(Context context){

        // Each call creates a new instance and replaces the static one, so the returned object
        // carries the context just given.
        utils = new PermissionUtil(context);
        utils.context = context;
        utils.mChecker = new PermissionsChecker(utils.context);

        return utils;
    }


    public PermissionUtil(Context context) {
        this.context = context;
    }

    /**
     * 权限检测返回结果
     */
    public boolean lacksPermissions(String ... permissions) {
        // Returns true at the first denied permission; an empty list yields false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    private boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    public static  class PermissionsChecker {
        private final Context mContext;

        public PermissionsChecker(Context context) {
            // Keeps the application context, not the one passed in, so the checker does not hold
            // on to an activity.
            mContext = context.getApplicationContext();
        }

        // 判断权限集合
        public boolean lacksPermissions(String... permissions) {
            for (String permission : permissions) {
                // lacksPermission is evaluated twice for each entry, once for the log and once for
                // the test.
                Log.i("PermissionUtil", permission + "/" + lacksPermission(permission));
                if (lacksPermission(permission)) {
                    return true;
                }
            }
            return false;
        }

        // 判断是否缺少权限
        private boolean lacksPermission(String permission) {
            return ContextCompat.checkSelfPermission(mContext, permission) ==
                    PackageManager.PERMISSION_DENIED;
        }
    }
}
