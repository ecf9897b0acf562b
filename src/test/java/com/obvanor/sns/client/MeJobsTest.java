package com.obvanor.sns.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.utils.Encrypt;
import com.bravobex.studio.ui.photos.PhotoMultipleActivity;
import com.bravobex.studio.ui.photos.PhotoPickTest;
import com.bravobex.studio.ui.photos.PhotoSingleActivity;
import com.obvanor.sns.global.DBaseConst;
import com.obvanor.sns.server.BackendServer;
import com.obvanor.sns.sqlite.SqLiteBlackUserObject;
import com.obvanor.sns.ui.adapter.IconDragAdapter;
import com.obvanor.sns.ui.home.HomeContainerActivity;
import com.obvanor.sns.ui.home.UserCenterActivity;
import com.obvanor.sns.ui.ucenter.AddPhotoAlbumActivity;
import com.obvanor.sns.ui.ucenter.PhotoAlbumActivity;
import com.obvanor.sns.ui.ucenter.ipublish.CouponRulesActivity;
import com.obvanor.sns.ui.ucenter.uinfo.UserInfoActivity;
import com.obvanor.sns.ui.ucenter.uinfo.UserMoodActivity;
import com.obvanor.sns.ui.ucenter.uinfo.UserNameActivity;
import com.obvanor.sns.ui.ucenter.uinfo.UserScoreActivity;
import com.obvanor.sns.ui.ucenter.uinfo.UserScoreDetailActivity;
import com.obvanor.sns.ui.ucenter.usetting.AboutUsSettingActivity;
import com.obvanor.sns.ui.ucenter.usetting.GeneralSettingActivity;
import com.obvanor.sns.ui.ucenter.usetting.NotificationsSettingActivity;
import com.obvanor.sns.ui.ucenter.usetting.SystemSettingActivity;
import com.obvanor.sns.ui.ucenter.usetting.UserHelpActivity;
import com.obvanor.sns.ui.ucenter.usetting.UserProtocolActivity;
import com.obvanor.sns.ui.ucenter.usetting.privacy.BlackListActivity;
import com.obvanor.sns.ui.ucenter.usetting.privacy.PrivacySettingActivity;
import com.obvanor.sns.ui.ucenter.usetting.privacy.ViewRulesActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The "me" area: profile (F1–F3), album (F4), coins (F5) and the settings (G1–G6), from the drawer's "me" entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeJobsTest {

    private static final String PHONE = "13900000011";
    private static final String PWD = "secret1";

    private BackendServer server;
    private SNSApplication app;
    private String userId;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        AppStart.pointAt(server);
        app = (SNSApplication) RuntimeEnvironment.getApplication();
        userId = Accounts.register(server, PHONE, PWD, "Lin").getString("userId");
        Accounts.logIn(PHONE, PWD);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The drawer's avatar opens the container with auth "self" (MenuFragment), which opens "me". */
    private UserCenterActivity userCenter() {
        Intent intent = new Intent(app, HomeContainerActivity.class);
        intent.putExtra("auth", "self");
        HomeContainerActivity home = Robolectric.buildActivity(HomeContainerActivity.class, intent).setup().get();
        return Accounts.next(home, UserCenterActivity.class);
    }

    private SystemSettingActivity settings() {
        UserCenterActivity center = userCenter();
        center.findViewById(R.id.layout_item6).performClick();
        return Accounts.next(center, SystemSettingActivity.class);
    }

    private <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        return Accounts.next(from, type);
    }

    private void save(Activity screen) {
        screen.findViewById(R.id.top_right_layout).performClick();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    private JSONObject me() throws Exception {
        return Accounts.post(null, "/user/login/login.do", "loginName", PHONE, "userPwd", Encrypt.md5(PWD).toUpperCase())
                .getJSONObject("data").getJSONObject("userVo");
    }

    private JSONArray photos() throws Exception {
        return Accounts.post(app.getValue("USER_LOGIN_SESSION"), "/photo/selectPhotoPreview.do", "userId", userId,
                "pageSize", "9", "currentPage", "1").getJSONArray("data");
    }

    /** F1: me → my profile → nickname; a blank one is refused, the new one is saved and told to the other screens. */
    @Test
    public void editNickname() throws Exception {
        UserInfoActivity info = open(userCenter(), R.id.user_layout, UserInfoActivity.class);
        info.findViewById(R.id.image_nickname).performClick();
        ShadowActivity.IntentForResult edit = Shadows.shadowOf(info).getNextStartedActivityForResult();
        UserNameActivity name = Robolectric.buildActivity(UserNameActivity.class, edit.intent).setup().get();
        assertEquals("Lin", ((EditText) name.findViewById(R.id.nick)).getText().toString());

        type(name, R.id.nick, "   ");
        save(name);
        assertEquals("请输入您的昵称", ShadowToast.getTextOfLatestToast());
        type(name, R.id.nick, "Lina");
        save(name);
        Idle.until("saved", name::isFinishing);

        assertEquals("Lina", me().getString("nickName"));
        assertEquals("Lina", app.getUser_2().nickName);
        assertEquals("Lina", app.getValue("USER_NICK"));
        Shadows.shadowOf(info).receiveResult(edit.intent, Shadows.shadowOf(name).getResultCode(), null);
        assertEquals("Lina", ((TextView) info.findViewById(R.id.nickName)).getText().toString());
    }

    /** F2: my profile → signature; saved on the backend and shown on the profile. */
    @Test
    public void editSignature() throws Exception {
        UserInfoActivity info = open(userCenter(), R.id.user_layout, UserInfoActivity.class);
        info.findViewById(R.id.image_mood).performClick();
        ShadowActivity.IntentForResult edit = Shadows.shadowOf(info).getNextStartedActivityForResult();
        UserMoodActivity mood = Robolectric.buildActivity(UserMoodActivity.class, edit.intent).setup().get();
        type(mood, R.id.mode, "海边的风");
        save(mood);
        Idle.until("saved", mood::isFinishing);

        assertEquals("海边的风", me().getString("userMood"));
        assertEquals("海边的风", app.getValue("USER_SIGNATURE"));
        Shadows.shadowOf(info).receiveResult(edit.intent, Shadows.shadowOf(mood).getResultCode(), null);
        assertEquals("海边的风", ((TextView) info.findViewById(R.id.self_mode)).getText().toString());
    }

    /** My profile as it opens, with its photo grid loaded. */
    private UserInfoActivity profile() {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, new Intent(app, UserInfoActivity.class)).setup().get();
        GridView grid = (GridView) info.findViewById(R.id.icon_gridview);
        Idle.until("the photo grid", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return info;
    }

    /** A tap on the grid's cell, a photo picked and cropped (the run gives the crop's picture); waits for its upload. */
    private void addPhoto(UserInfoActivity info, int cell, int colour) throws Exception {
        GridView grid = (GridView) info.findViewById(R.id.icon_gridview);
        tap(grid, cell);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(info).getNextStartedActivityForResult();
        assertEquals(PhotoSingleActivity.class.getName(), pick.intent.getComponent().getClassName());
        File photo = new File(FileHandler.getInstance().getRootPath(), "DCIM/Camera/p" + colour + ".jpg");
        picture(photo, 400, colour);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, photo.getPath());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        row.put(MediaStore.Images.Media.DATE_MODIFIED, colour);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        PhotoSingleActivity photos = Robolectric.buildActivity(PhotoSingleActivity.class, pick.intent).setup().get();
        GridView album = (GridView) photos.findViewById(R.id.child_grid);
        Idle.until("the album", () -> album.getChildCount() > 1);
        tap(album, 1);
        Shadows.shadowOf(info).receiveResult(pick.intent, Shadows.shadowOf(photos).getResultCode(), Shadows.shadowOf(photos).getResultIntent());
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        picture(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()), 720, colour);
        int photosBefore = count(info);
        Shadows.shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        Idle.until("the upload", () -> count(info) == photosBefore + 1);
    }

    private static IconDragAdapter adapter(UserInfoActivity info) {
        return (IconDragAdapter) ((GridView) info.findViewById(R.id.icon_gridview)).getAdapter();
    }

    private static int count(UserInfoActivity info) {
        int n = 0;
        for (com.obvanor.sns.elements.PhotoElement p : adapter(info).list) {
            n += p.photoType.equals("0") || p.photoType.equals("1") ? 0 : 1;
        }
        return n;
    }

    private static void picture(File file, int size, int colour) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(colour, 120, 60));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private void clickPopup(int id) {
        PopupWindow popup = Shadows.shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    /** F3: two photos added to my profile grid and saved; the coins earned are shown; the grid shows them in order. */
    @Test
    public void addProfilePhotos() throws Exception {
        Robolectric.setupContentProvider(PhotoPickTest.MediaProvider.class, "media");
        UserInfoActivity info = profile();
        addPhoto(info, 0, 200);
        addPhoto(info, 2, 100);
        save(info);
        Idle.until("the coins", () -> Shadows.shadowOf(app).getLatestPopupWindow() != null
                && Shadows.shadowOf(app).getLatestPopupWindow().isShowing());
        clickPopup(R.id.dialog_ok_layout);
        assertTrue(info.isFinishing());

        JSONArray saved = photos();
        assertEquals(2, saved.length());
        assertEquals("image", saved.getJSONObject(0).getString("photoType"));
        assertEquals(String.valueOf(2 * 5), me().getString("userPoints"));
        UserInfoActivity again = profile();
        assertEquals(2, count(again));
        assertEquals(saved.getJSONObject(0).getString("photoId"), adapter(again).list.get(0).photoId);
    }
}
