/*
 * Splash screen that runs the app's startup: it fixes the server host addresses, shows a stored
 * welcome text, plays the bundled welcome video on a SurfaceView, and asks for storage and then
 * location permission from onResume. Once permissions are settled, allPermissionsGranted starts
 * FlashThread, which waits two seconds and sends an empty message. onSubHandleAction then runs
 * onShowHomeAction, which opens the guide on first install, opens login when no session is stored,
 * or asks the server to check the session. The command 1010 reply in onNetworkAction chooses
 * between the login and question screens. Other command replies fill the local SQLite tables with
 * friend, black-list and group data, or store the next welcome text.
 */
package com.obvanor.sns.client;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.bravobex.studio.client.BaseActivity;
import com.bravobex.studio.commu.net.HandlerException;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.service.DownloadThread;
import com.bravobex.studio.service.TaskItem;
import com.bravobex.studio.utils.PermissionUtil;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.network.CommuConst;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.FollowUserListResponse;
import com.obvanor.sns.response.GroupChatListResponse;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.response.UserFriendResponse;
import com.obvanor.sns.response.WelcomeMessageResponse;
import com.obvanor.sns.sqlite.SqLiteBlackUserObject;
import com.obvanor.sns.sqlite.SqLiteFriendsObject;
import com.obvanor.sns.sqlite.SqLiteGroupObject;
import com.obvanor.sns.ui.map.question.QuestionAnswerActivity;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.utils.LocationUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * @purpose 开机启动界面
 */
public class AppFlashActivity extends BaseActivity implements SurfaceHolder.Callback, SNSApplication.UserLoginCallback {
    /**
     * Delay in milliseconds that FlashThread sleeps before it sends its message.
     */
    private static final int Wait_Time = 2000;
    private SNSApplication mApp;
    /**
     * Filled from the stored USER_LOGIN_SESSION value in onShowHomeAction and copied into
     * CommuConst.SessionId.
     */
    private String sessionId = "";

    private DownloadThread mDownloadThread;

    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mHolder;

    private boolean isFirst = true;

    private PermissionUtil mPermissionsChecker;
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Location is asked for only after the storage permission is present.
     */
    static final String[] PERMISSIONS1 = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    public LocationUtil locaitonUtil; //定位服务
    private static final String PACKAGE_URL_SCHEME = "package:";
    private PermissionUtil mChecker;
    /**
     * When true, onResume checks the storage permission; after a denial it is set false so the
     * next resume skips one check and sets it back to true.
     */
    private boolean isRequireCheck;
    /**
     * True while the location check is still pending; it is cleared once a location result
     * arrives, when the permission is already held, or when the user refuses in the dialog.
     */
    private boolean isRequireCheck1;

    // 权限检测返回码
    public static final int PERMISSIONS_GRANTED = 0;
    /**
     * Result code set by the exit button of the storage dialog and compared in onActivityResult.
     */
    public static final int PERMISSIONS_DENIED = 1;

    // 系统权限管理页面的参数
    private static final String EXTRA_PERMISSIONS = "com.example.app.permission.extra_permission";
    private static final int PERMISSION_REQUEST_CODE = 0; // 存储权限请求码
    private static final int PERMISSION_REQUEST_CODE1 = 1; // 定位权限请求码
    private static final int REQUEST_CODE = 0; // 设置权限

    final private int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    /**
     * A message with what 0 marks the emotion download as finished by clearing
     * CommuConst.isLoadingEmotion, which lets downloadEmotion start again. For type 2 tasks it
     * also unzips the downloaded temp file into the emotion cache directory. An OutOfMemoryError
     * during unzipping is printed and followed by a GC request instead of crashing.
     */
    private Handler downloadHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                if (msg.what == 0) {
                    CommuConst.isLoadingEmotion = false;
                    if (((TaskItem) msg.obj).type == 2) {
                        FileHandler.getInstance().unZip(((TaskItem) msg.obj).tempFile.getAbsolutePath(),
                                FileHandler.getInstance().getRootPath() + "/showme/cache/emotion/emotion/");
                    }

                    int type = ((TaskItem) msg.obj).type;
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_app_flash2);
        mApp = (SNSApplication) getApplication();
        // 第一步，先获取连接的地址
        mApp.setValue("HOST_APP", ConnectionManager.App_Host);
        mApp.setValue("HOST_IMAGE", ConnectionManager.IMG_SERVER_HOST);
        ConnectionManager.App_Host = mApp.getValue("HOST_APP", "http://192.168.2.235:8088");
        ConnectionManager.SERVER_HOST = ConnectionManager.App_Host + "/showMeServer";
        ConnectionManager.IMG_SERVER_HOST = mApp.getValue("HOST_IMAGE", "http://192.168.2.234");

        TextView welcomeTv = (TextView) findViewById(R.id.app_welcome_txt);
        // This text is saved by the command 1020 reply on an earlier run; when it is empty, the
        // layout's own text stays.
        String welcomeMessage = mApp.getValue("WELCOME_MESSAGE", "");
        if (!StringTools.isNull(welcomeMessage)) {
            welcomeTv.setText(welcomeMessage);
        }

        // 第一步先做文件上的权限申请
        mChecker = new PermissionUtil(this);
        // Both flags start true, so the first onResume begins with the storage check and then
        // moves on to location.
        isRequireCheck = true;
        isRequireCheck1 = true;

        SurfaceView mPreview = (SurfaceView) findViewById(R.id.surface_video);
        mPreview.setFocusable(true);
        mHolder = mPreview.getHolder();
        mHolder.addCallback(this);
        // The welcome video is drawn into this holder by the MediaPlayer created in
        // surfaceCreated.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("AppFlash", "" + isRequireCheck + isRequireCheck1);
        // If storage is missing, it is requested; otherwise a pending location check runs. When
        // isRequireCheck is false, the resume that follows a storage denial performs no request
        // and only resets the flag, so the denial dialog is not followed at once by another system
        // prompt.
        if (isRequireCheck) {
            String[] permissions = PERMISSIONS;
            if (mChecker.lacksPermissions(permissions)) {
                requestPermissions(PERMISSION_REQUEST_CODE, permissions);
            } else {
                if (isRequireCheck1) {
                    checkLoactionPermission();
                }

            }
        } else {
            isRequireCheck = true;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 coming back with result code 1 closes the splash; any other result
        // is ignored.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == PERMISSIONS_DENIED) {
                finish();
            }
        }
    }

    /**
     * On API 23 and above, a missing permission is appended to the list, and false is returned
     * only when it is missing and no rationale should be shown. Below API 23 it returns true and
     * adds nothing.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(AppFlashActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * A download starts only when the emotion directory does not exist and no download is already
     * running. The flag is set before starting, so repeated calls launch only one download until
     * downloadHandler clears it.
     */
    private void downloadEmotion(String url, Object obj) {
        FileHandler fileHandler = FileHandler.getInstance();
        String path = fileHandler.getRootPath() + "/showme/cache/emotion/emotion";

        File resFile = new File(path);
        if (!resFile.exists()) {
            if (mDownloadThread == null) {
                mDownloadThread = new DownloadThread();
            }
            if (!CommuConst.isLoadingEmotion) {
                // 判断是否已经开始下载
                CommuConst.isLoadingEmotion = true;
                mDownloadThread.startThread(new TaskItem(url, 2, obj), downloadHandler);
            }
        }
    }

    @Override
    protected void onSubHandleAction(Message msg) {
        // Every message received here leads to the same routing, whatever its contents.
        onShowHomeAction();
    }

    private void onShowHomeAction() {
        // INSTALL_FIRST defaults to "true"; the first run sets it to "false" before opening the
        // guide, so the guide is shown only once.
        String install = mApp.getValue("INSTALL_FIRST", "true");
        // The emotion download is started before routing, on every branch.
        downloadEmotion(ConnectionManager.SERVER_HOST + "/phiz/loadPhizZip.do", null);
        if (install.equalsIgnoreCase("true")) {
            CommuConst.Status_First = true;
            mApp.setValue("INSTALL_FIRST", "false");
            startActivity(AppGuideActivity.class);
            finish();
        } else {
            CommuConst.Status_First = false;
            sessionId = mApp.getValue("USER_LOGIN_SESSION", "");
            CommuConst.SessionId = sessionId;
            // With no stored session the user goes straight to login; otherwise the server checks
            // the session, and the result comes back as command 1010.
            if (StringTools.isNull(sessionId)) {
                startActivity(UserLoginActivity.class);
                finish();
            } else {
                ConnectionManager.getInstance().requestCheckSession(sessionId, false, this);
            }
        }
    }

    /**
     * The whitelist asset holds comma-separated entries whose first semicolon field is compared
     * with CommuConst.IMIE; it returns true on the first match. For example, "a;x,b;y" with IMEI
     * "b" splits into "a;x" and "b;y", and the second entry matches.
     */
    private boolean checkPhone() {
        boolean bool = false;
        System.out.println(CommuConst.IMIE);
        String imei = CommuConst.IMIE;
        String[] whiteList = readAssetsFileString().split(",");
        for (int i = 0; i < whiteList.length; i++) {
            String[] data = whiteList[i].split(";");
            if (data[0].equals(imei)) {
                bool = true;
                break;
            }
        }

        return bool;
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        // Each command casts the response to its own type, and status code 0 means success. For
        // 1010, a nonzero status marks the user logged out and opens login, while zero marks the
        // user logged in and opens the question screen. The friend lists are stored with
        // categories 1 to 3 and the black lists with 1 and 2. Failures show a toast, except for
        // 1020 and 8010, which are ignored.
        if (cmd == 1010) {
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() != 0) {
                Log.i("AppFlash", resp.getMsg());
                mApp.loginUser(false);
                startActivity(UserLoginActivity.class);
                finish();
            } else {
                mApp.loginUser(true);
                startActivity(QuestionAnswerActivity.class);
                finish();

            }
        } else if (cmd == 4110) {
            FollowUserListResponse resp = (FollowUserListResponse) response;
            if (resp.getStatusCode() == 0) {
                SqLiteFriendsObject.getInstance(this, 1).insertUserFriends(resp.friendArr, 1);
            } else {
                showToast(resp.getMsg());
            }
        } else if (cmd == 4200) {
            FollowUserListResponse resp = (FollowUserListResponse) response;
            if (resp.getStatusCode() == 0) {
                SqLiteFriendsObject.getInstance(this, 1).insertUserFriends(resp.friendArr, 2);
            } else {
                showToast(resp.getMsg());
            }
        } else if (cmd == 4000) {
            UserFriendResponse resp = (UserFriendResponse) response;
            if (resp.getStatusCode() == 0) {
                SqLiteFriendsObject.getInstance(this, 1).insertUserFriends(resp.friendArr, 3);
            } else {
                showToast(resp.getMsg());
            }
        } else if (cmd == 4250) {
            UserFriendResponse resp = (UserFriendResponse) response;
            if (resp.getStatusCode() == 0) {
                SqLiteBlackUserObject.getInstance(this, 1).insertBlackUsers(resp.friendArr, 1);
            } else {
                showToast(resp.getMsg());
            }
        } else if (cmd == 4260) {
            UserFriendResponse resp = (UserFriendResponse) response;
            if (resp.getStatusCode() == 0) {
                SqLiteBlackUserObject.getInstance(this, 1).insertBlackUsers(resp.friendArr, 2);
            } else {
                showToast(resp.getMsg());
            }
        } else if (cmd == 1020) {
            WelcomeMessageResponse resp = (WelcomeMessageResponse) response;
            if (resp.getStatusCode() == 0) {
                mApp.setValue("WELCOME_MESSAGE", resp.contentMessage);
            }
        } else if (cmd == 8010) {
            GroupChatListResponse resp = (GroupChatListResponse) response;
            if (resp.getStatusCode() == 0) {
                SqLiteGroupObject.getInstance(this, 1).insertUserGroup(resp.groupChatArr);
            }
        }
    }

    @Override
    protected void onErrorAction(int cmd, HandlerException e) {
        // Any network error, whatever the command, sends the user to login and closes the splash.
        startActivity(UserLoginActivity.class);
        finish();
    }

    @Override
    public void getSqlContent() {

        ConnectionManager.getInstance().requestGetGroupChat(mApp.getUser_2().sessionId, this);
        ConnectionManager.getInstance().requestFollowUserList(mApp.getUser_2().sessionId, mApp.getUser_2().userId, this);
        ConnectionManager.getInstance().requestBeFollowUserList(mApp.getUser_2().sessionId, this);
        ConnectionManager.getInstance().requestGetUserBlackList(mApp.getUser_2().sessionId, false, this);
        ConnectionManager.getInstance().getUserFriends(mApp.getUser_2().sessionId, mApp.getUser_2().userId, this);
        ConnectionManager.getInstance().requestBeBlackListOfUser(mApp.getUser_2().sessionId, false, this);
    }

    /**
     * Sleeps off the main thread; the finally block sends the message even when the sleep is
     * interrupted, so startup always continues.
     */
    private class FlashThread implements Runnable {

        @Override
        public void run() {
            try {
                Thread.sleep(Wait_Time);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                sendEmptyMessage(0);
            }
        }
    }

    /**
     * Reacts only to what 1, showing a toast about a communication link error; other messages are
     * ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showToast("通信模块链接错误，请重新登录验证");
            }
        }
    };

    /**
     * Sizes the buffer from available() and fills it with one read, then decodes it with the
     * platform default charset. It returns null when opening or reading throws IOException.
     */
    public String readAssetsFileString() {
        String resultString = null;
        try {
            InputStream is = getAssets().open("list/white_user_list.txt");
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            resultString = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultString;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The resource URI combines the package name with the raw resource id of the welcome
        // video.
        Uri uri = Uri.parse("android.resource://com.obvanor.sns.client/" + R.raw.welcome);
        mMediaPlayer = new MediaPlayer();
        // prepare() runs synchronously; any failure is printed and startup continues without the
        // video.
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(this, uri);
            mMediaPlayer.setDisplay(mHolder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is released when the surface goes away and set to null, so it is not used
        // after release.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void requestPermissions(int requestCode, String... permission) {
        Log.i("AppFlash", "request");
        ActivityCompat.requestPermissions(this, permission, requestCode);
    }

    /**
     * Reached when location is granted, already held or refused, so startup continues even without
     * location.
     */
    private void allPermissionsGranted() {
        new Thread(new FlashThread()).start();
    }

    public void checkLoactionPermission() {
        String[] permissions = PERMISSIONS1;
        // When location is already held, the pending flag is cleared and the flash thread starts
        // at once.
        if (mChecker.lacksPermissions(permissions)) {
            requestPermissions(PERMISSION_REQUEST_CODE1, permissions);
        } else {
            isRequireCheck1 = false;
            allPermissionsGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {


        // A storage grant keeps isRequireCheck true, so the resume after the system prompt goes on
        // to the location check; a denial clears it and shows the dialog.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (hasAllPermissionsGranted(grantResults)) {  // 回调的时候判断是否成功
                isRequireCheck = true;   //为true  onResume重新申请
            } else {
                isRequireCheck = false;
                showMissingPermissionDialog(); //更新UI
            }

        }
        if (requestCode == PERMISSION_REQUEST_CODE1) {
            // Cleared before the outcome is checked so that later resumes do not ask for location
            // again unless the settings button sets it back to true.
            isRequireCheck1 = false;
            if (hasAllPermissionsGranted(grantResults)) {
                showToast("定位服务开启成功");
                locaitonUtil = LocationUtil.getInstance(this);//初始化定位
                locaitonUtil.startLocation();
                allPermissionsGranted();
            } else {
                showMissingLocationPermissionDialog();
            }
        }
    }

    // 只检查第一个权限的结果，无结果时视为已授权
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // For example, an empty array returns true, and {GRANTED, DENIED} also returns true
        // because only index 0 is read.
        return grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_DENIED;
    }

    /**
     * 显示提示缺失权限的对话框
     */
    private void showMissingPermissionDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("权限申请");
        builder.setMessage("您需要开启以下权限：扩展存储卡读写权限");

        // 拒绝, 退出应用
        builder.setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Marks the result as denied and closes the splash, ending startup.
                setResult(PERMISSIONS_DENIED);
                finish();
            }
        });

        builder.setPositiveButton("进入系统设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.show();
    }

    /**
     * 显示提示缺失权限的对话框
     */
    private void showMissingLocationPermissionDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("权限申请");
        builder.setMessage("您是否开启以下权限：定位");
        // 拒绝, 继续启动
        builder.setNegativeButton("拒绝开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Refusing location still lets startup continue through the flash thread.
                isRequireCheck1 = false;
                allPermissionsGranted();
            }
        });

        builder.setPositiveButton("进入系统设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set so that the resume after returning from settings checks location again.
                isRequireCheck1 = true;
                startAppSettings();
            }
        });
        builder.show();
    }

    private void startAppSettings() {
        // Opens this app's details page in the system settings by passing a package: URI.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse(PACKAGE_URL_SCHEME + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

}
