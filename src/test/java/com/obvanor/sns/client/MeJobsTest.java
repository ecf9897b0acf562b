/*
 * Exercises the "me" area and its settings under Robolectric against a BackendServer started for
 * each test, with one registered and logged-in user. Helpers walk the UI: userCenter opens "me"
 * through the home container, settings goes one step further, and open clicks a view and returns
 * the screen it started. Results are checked both in the app (stored values, views) and on the
 * backend: me() logs in again for a fresh profile, photos() lists the saved photos, config() reads
 * one setting. Work done on worker threads is awaited with Idle.until. Photo tests register a
 * media content provider and insert MediaStore rows that point at generated JPEGs, so the pickers
 * find them.
 */
package com.obvanor.sns.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.ui.photos.PhotoMultipleActivity;
import com.bravobex.studio.ui.photos.PhotoPickTest;
import com.bravobex.studio.ui.photos.PhotoSingleActivity;
import com.bravobex.studio.utils.Encrypt;
import com.obvanor.sns.global.DBaseConst;
import com.obvanor.sns.network.CommuConst;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.server.BackendServer;
import com.obvanor.sns.sqlite.SqLiteBlackUserObject;
import com.obvanor.sns.ui.adapter.IconDragAdapter;
import com.obvanor.sns.ui.home.HomeContainerActivity;
import com.obvanor.sns.ui.home.UserCenterActivity;
import com.obvanor.sns.ui.map.question.QuestionAnswerActivity;
import com.obvanor.sns.ui.media.MediaRecorderActivity;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.ui.test.ServiceHostActivity;
import com.obvanor.sns.ui.ucenter.AddPhotoAlbumActivity;
import com.obvanor.sns.ui.ucenter.NoviceGuideActivity;
import com.obvanor.sns.ui.ucenter.PhotoAlbumActivity;
import com.obvanor.sns.ui.ucenter.ipublish.CouponRulesActivity;
import com.obvanor.sns.ui.ucenter.uinfo.UserCouponActivity;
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

import io.rong.imlib.RongIMClient;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

/** The "me" area: profile, album, coins and the settings, from the drawer's "me" entry; the drawer's rows, my number, the host screen and the kick-off on the home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeJobsTest {

    /**
     * Credentials of the user that setUp registers and logs in.
     */
    private static final String PHONE = "13900000011";
    private static final String PWD = "secret1";

    private BackendServer server;
    private SNSApplication app;
    private String userId;
    /**
     * Set only by tests that build the home screen. It stays null otherwise, and tearDown passes
     * it to AppStart.closeHome either way.
     */
    private ActivityController<QuestionAnswerActivity> home;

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
        AppStart.closeHome(home);
        // Login_Again is a static field, so a value left by one test, for example after a
        // kick-off, would otherwise carry into the next test in the same JVM.
        CommuConst.Login_Again = false;
        server.stop();
    }

    /** The drawer's avatar opens the container with auth "self" (MenuFragment), which opens "me". */
    private UserCenterActivity userCenter() {
        // The "self" auth extra makes the container start "me", which is then read as the next
        // screen it started.
        Intent intent = new Intent(app, HomeContainerActivity.class);
        intent.putExtra("auth", "self");
        HomeContainerActivity home = Robolectric.buildActivity(HomeContainerActivity.class, intent).setup().get();
        return Accounts.next(home, UserCenterActivity.class);
    }

    private SystemSettingActivity settings() {
        UserCenterActivity center = userCenter();
        // This row of "me" opens the system settings.
        center.findViewById(R.id.layout_item6).performClick();
        return Accounts.next(center, SystemSettingActivity.class);
    }

    /**
     * Clicks the view and returns what Accounts.next gives for the screen that click started, as
     * the requested type.
     */
    private <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        return Accounts.next(from, type);
    }

    /**
     * The top-right area is the save or confirm button on the edit, profile, picker and add
     * screens used below.
     */
    private void save(Activity screen) {
        screen.findViewById(R.id.top_right_layout).performClick();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * performItemClick needs the item's child view. Children are indexed from the first visible
     * position, so position 2 with first visible position 0 is child 2. It only works for items
     * currently laid out.
     */
    private static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /**
     * Logs in through the API with the uppercase MD5 of the password and returns userVo, so checks
     * read the backend's profile and not the app's cached values.
     */
    private JSONObject me() throws Exception {
        return Accounts.post(null, "/user/login/login.do", "loginName", PHONE, "userPwd", Encrypt.md5(PWD).toUpperCase())
                .getJSONObject("data").getJSONObject("userVo");
    }

    /**
     * Asks for the first page of at most 9 of my photos with the app's current session. Callers
     * read it again after each change.
     */
    private JSONArray photos() throws Exception {
        return Accounts.post(app.getValue("USER_LOGIN_SESSION"), "/photo/selectPhotoPreview.do", "userId", userId,
                "pageSize", "9", "currentPage", "1").getJSONArray("data");
    }

    /** Me → my profile → nickname; a blank one is refused, the new one is saved and told to the other screens. */
    @Test
    public void editNickname() throws Exception {
        // Opened from "me" so the profile starts the way a user reaches it.
        UserInfoActivity info = open(userCenter(), R.id.user_layout, UserInfoActivity.class);
        info.findViewById(R.id.image_nickname).performClick();
        // The nickname editor is started for a result. It is built from the recorded intent, and
        // its result is later fed back by hand.
        ShadowActivity.IntentForResult edit = Shadows.shadowOf(info).getNextStartedActivityForResult();
        UserNameActivity name = Robolectric.buildActivity(UserNameActivity.class, edit.intent).setup().get();
        assertEquals("Lin", ((EditText) name.findViewById(R.id.nick)).getText().toString());

        // Spaces only must be refused like an empty name. The toast is read at once, so this check
        // makes no request.
        type(name, R.id.nick, "   ");
        save(name);
        assertEquals("请输入您的昵称", ShadowToast.getTextOfLatestToast());
        type(name, R.id.nick, "Lina");
        save(name);
        // The save's reply comes on a worker thread. The editor finishes only after it, so
        // finishing is the wait condition.
        Idle.until("saved", name::isFinishing);

        assertEquals("Lina", me().getString("nickName"));
        // The new name must reach the backend, the in-memory user and the stored USER_NICK.
        assertEquals("Lina", app.getUser_2().nickName);
        assertEquals("Lina", app.getValue("USER_NICK"));
        // The editor's result code is handed back with no data intent, so the profile must take
        // the new name from state the save left, not from the result.
        Shadows.shadowOf(info).receiveResult(edit.intent, Shadows.shadowOf(name).getResultCode(), null);
        assertEquals("Lina", ((TextView) info.findViewById(R.id.nickName)).getText().toString());
    }

    /** My profile → signature; saved on the backend and shown on the profile. */
    @Test
    public void editSignature() throws Exception {
        UserInfoActivity info = open(userCenter(), R.id.user_layout, UserInfoActivity.class);
        info.findViewById(R.id.image_mood).performClick();
        ShadowActivity.IntentForResult edit = Shadows.shadowOf(info).getNextStartedActivityForResult();
        UserMoodActivity mood = Robolectric.buildActivity(UserMoodActivity.class, edit.intent).setup().get();
        // Signature text is typed into the mood editor and saved like the nickname.
        type(mood, R.id.mode, "海边的风");
        save(mood);
        Idle.until("saved", mood::isFinishing);

        assertEquals("海边的风", me().getString("userMood"));
        assertEquals("海边的风", app.getValue("USER_SIGNATURE"));
        // As with the nickname, only the result code is returned, and the profile must redraw the
        // signature itself.
        Shadows.shadowOf(info).receiveResult(edit.intent, Shadows.shadowOf(mood).getResultCode(), null);
        assertEquals("海边的风", ((TextView) info.findViewById(R.id.self_mode)).getText().toString());
    }

    /** My profile as it opens, with its photo grid loaded. */
    private UserInfoActivity profile() {
        // A new profile screen each call. Its grid fills from a reply, so the helper waits for an
        // adapter and at least one laid-out cell.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, new Intent(app, UserInfoActivity.class)).setup().get();
        GridView grid = (GridView) info.findViewById(R.id.icon_gridview);
        Idle.until("the photo grid", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return info;
    }

    /** A tap on the grid's cell, a photo picked and cropped (the run gives the crop's picture); waits for its upload. */
    private void addPhoto(UserInfoActivity info, int cell, int colour) throws Exception {
        GridView grid = (GridView) info.findViewById(R.id.icon_gridview);
        // Tapping an empty grid cell is expected to start the single-photo picker for a result.
        tap(grid, cell);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(info).getNextStartedActivityForResult();
        assertEquals(PhotoSingleActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The colour is part of the file name, so each call writes a different picture.
        File photo = new File(FileHandler.getInstance().getRootPath(), "DCIM/Camera/p" + colour + ".jpg");
        picture(photo, 400, colour);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, photo.getPath());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        row.put(MediaStore.Images.Media.DATE_MODIFIED, colour);
        // Inserted into the media provider the test registered, so the picker's album query lists
        // this file.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        PhotoSingleActivity photos = Robolectric.buildActivity(PhotoSingleActivity.class, pick.intent).setup().get();
        GridView album = (GridView) photos.findViewById(R.id.child_grid);
        // The photo is tapped at index 1, so the album must have laid out at least two cells.
        Idle.until("the album", () -> album.getChildCount() > 1);
        tap(album, 1);
        // The picker's result is handed to the profile, which is then expected to start a crop for
        // a result.
        Shadows.shadowOf(info).receiveResult(pick.intent, Shadows.shadowOf(photos).getResultCode(), Shadows.shadowOf(photos).getResultIntent());
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // No cropper runs here, so the test writes a 720-pixel picture to the crop's output file
        // itself.
        picture(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()), 720, colour);
        // Counted before the crop result, so the wait checks for exactly one more photo than
        // before.
        int photosBefore = count(info);
        Shadows.shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        Idle.until("the upload", () -> count(info) == photosBefore + 1);
    }

    /** A touch on the grid at the centre of one of its cells. */
    private static void touch(GridView grid, int action, View cell) {
        // Places the touch at the cell's centre, for example left 0 and right 200 give x 100. Down
        // time 0 and the current time are enough for the grid's gesture handling.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                (cell.getLeft() + cell.getRight()) / 2f, (cell.getTop() + cell.getBottom()) / 2f, 0);
        grid.dispatchTouchEvent(e);
        // MotionEvents are pooled, so the event is recycled once dispatched.
        e.recycle();
    }

    private static IconDragAdapter adapter(UserInfoActivity info) {
        return (IconDragAdapter) ((GridView) info.findViewById(R.id.icon_gridview)).getAdapter();
    }

    private static int count(UserInfoActivity info) {
        int n = 0;
        // Entries whose photoType is "0" or "1" are not counted, and every other entry adds one.
        // The tests take these counts as the uploaded photos.
        for (com.obvanor.sns.elements.PhotoElement p : adapter(info).list) {
            n += p.photoType.equals("0") || p.photoType.equals("1") ? 0 : 1;
        }
        return n;
    }

    /**
     * Writes a square, solid-colour JPEG at quality 90. The colour sets the red channel, so
     * pictures made with different colours differ.
     */
    private static void picture(File file, int size, int colour) throws Exception {
        // Creates the folders first, because the output stream fails on a missing directory.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(colour, 120, 60));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private void clickPopup(int id) {
        // Takes the latest popup the application has shown and clicks a view inside its content,
        // for example the dialog's OK.
        PopupWindow popup = Shadows.shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    /** Two photos added to my profile grid and saved; the coins earned are shown; the grid shows them in order. */
    @Test
    public void addProfilePhotos() throws Exception {
        // Registered under the "media" authority so that MediaStore queries in the pickers reach
        // this provider.
        Robolectric.setupContentProvider(PhotoPickTest.MediaProvider.class, "media");
        UserInfoActivity info = profile();
        // Two photos of different colours are added through cells 0 and 2 of the grid.
        addPhoto(info, 0, 200);
        addPhoto(info, 2, 100);
        save(info);
        // Saving earns coins shown in a popup, which appears only after the save's reply, so the
        // test waits until it is showing.
        Idle.until("the coins", () -> Shadows.shadowOf(app).getLatestPopupWindow() != null
                && Shadows.shadowOf(app).getLatestPopupWindow().isShowing());
        clickPopup(R.id.dialog_ok_layout);
        // Confirming the coins popup closes the profile.
        assertTrue(info.isFinishing());

        JSONArray saved = photos();
        assertEquals(2, saved.length());
        assertEquals("image", saved.getJSONObject(0).getString("photoType"));
        // Five coins per saved photo are expected: two photos give "10".
        assertEquals(String.valueOf(2 * 5), me().getString("userPoints"));
        UserInfoActivity again = profile();
        assertEquals(2, count(again));
        // On reopening, the first grid entry must be the backend's first photo, so the grid keeps
        // the backend's order.
        assertEquals(saved.getJSONObject(0).getString("photoId"), adapter(again).list.get(0).photoId);
    }

    /** A drag puts the second photo first (it becomes my head image, the order is saved); deleting stops at the last photo. */
    @Test
    public void sortAndDeleteProfilePhotos() throws Exception {
        Robolectric.setupContentProvider(PhotoPickTest.MediaProvider.class, "media");
        UserInfoActivity info = profile();
        addPhoto(info, 0, 200);
        addPhoto(info, 2, 100);
        save(info);
        Idle.until("the coins", () -> Shadows.shadowOf(app).getLatestPopupWindow() != null);
        clickPopup(R.id.dialog_ok_layout);
        JSONArray saved = photos();
        // The id of the photo that the drag below moves to the front.
        String second = saved.getJSONObject(1).getString("photoId");

        info = profile();
        // a finger held on the second photo (cell 2) until the drag starts, moved onto the big first cell and lifted
        GridView cells = (GridView) info.findViewById(R.id.icon_gridview);
        View from = cells.getChildAt(2), to = cells.getChildAt(0);
        // the big first cell is two columns wide: the next two cells stand in one row beside it
        assertEquals(from.getTop(), cells.getChildAt(3).getTop());
        touch(cells, MotionEvent.ACTION_DOWN, from);
        // Moves the main looper's clock 300 ms ahead while the finger is down, which the test uses
        // to turn the press into a drag.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(cells, MotionEvent.ACTION_MOVE, to);
        touch(cells, MotionEvent.ACTION_UP, to);
        save(info);
        // info is reassigned later, so the lambda needs this effectively final copy.
        UserInfoActivity sorting = info;
        Idle.until("sorted", sorting::isFinishing);
        // After the drag, the moved photo must be first on the backend.
        assertEquals(second, photos().getJSONObject(0).getString("photoId"));
        // The first photo becomes the head image on the backend and in the stored USER_ICON.
        assertEquals(saved.getJSONObject(1).getString("photoUrl"), me().getString("headImg"));
        assertEquals(me().getString("headImg"), app.getValue("USER_ICON"));

        info = profile();
        GridView grid = (GridView) info.findViewById(R.id.icon_gridview);
        // A tap on an existing photo opens a dialog, whose delete entry is clicked. The deletion
        // only reaches the backend on save.
        tap(grid, 2);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.photo_de).performClick();
        save(info);
        UserInfoActivity deleting = info;
        Idle.until("deleted", deleting::isFinishing);
        assertEquals(1, photos().length());
        assertEquals(second, photos().getJSONObject(0).getString("photoId"));

        info = profile();
        // With one photo left, a tap on it must be refused with a toast and no dialog, so the
        // backend still holds one photo.
        tap((GridView) info.findViewById(R.id.icon_gridview), 0);
        assertEquals("最后一张不可删除", ShadowToast.getTextOfLatestToast());
        assertEquals(1, photos().length());
    }

    /** Me → album → add photos → pick two → upload and save; the album shows them; a long press deletes one; a failed refresh leaves refresh open. */
    @Test
    public void addPhotosToAlbumAndDeleteOne() throws Exception {
        Robolectric.setupContentProvider(PhotoPickTest.MediaProvider.class, "media");
        // Two device pictures, with colours 60 and 120 and modification times 1 and 2, give the
        // multiple picker something to list.
        for (int i = 1; i <= 2; i++) {
            File photo = new File(FileHandler.getInstance().getRootPath(), "DCIM/Camera/a" + i + ".jpg");
            picture(photo, 300, 60 * i);
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, photo.getPath());
            row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
            row.put(MediaStore.Images.Media.DATE_MODIFIED, i);
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        PhotoAlbumActivity album = open(userCenter(), R.id.layout_item4, PhotoAlbumActivity.class);
        album.findViewById(R.id.add_photo).performClick();
        // The add dialog's photo entry starts the add screen for a result with request code 273.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.photo).performClick();
        ShadowActivity.IntentForResult add = Shadows.shadowOf(album).getNextStartedActivityForResult();
        assertEquals(273, add.requestCode);
        AddPhotoAlbumActivity adding = Robolectric.buildActivity(AddPhotoAlbumActivity.class, add.intent).setup().get();
        // The add screen starts the multiple picker at once, so its intent is read without any
        // click.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(adding).getNextStartedActivityForResult();
        PhotoMultipleActivity picker = Robolectric.buildActivity(PhotoMultipleActivity.class, pick.intent).setup().get();
        GridView cells = (GridView) picker.findViewById(R.id.child_grid);
        // Cells 1 and 2 are tapped, so at least three cells must be laid out.
        Idle.until("the device album", () -> cells.getChildCount() > 2);
        tap(cells, 1);
        tap(cells, 2);
        save(picker);
        // The picker's selection goes back to the add screen, and the save there uploads it and
        // saves it to the album.
        Shadows.shadowOf(adding).receiveResult(pick.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        save(adding);
        Idle.until("uploaded and saved", adding::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(adding).getResultCode());

        // The album is told the add succeeded, which should make it reload its list.
        Shadows.shadowOf(album).receiveResult(add.intent, Activity.RESULT_OK, null);
        ListView list = (ListView) album.findViewById(R.id.listView_cid);
        // the first cell of the first month is the add button
        Idle.until("the album", () -> photos().length() == 2 && grid(list) != null && grid(list).getChildCount() == 3);
        GridView section = grid(list);
        // The long-press listener is called directly on cell 2, with 2 as both position and id,
        // because a long press isn't simulated here.
        section.getOnItemLongClickListener().onItemLongClick(section, section.getChildAt(2), 2, 2);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.photo_de).performClick();
        // The deletion must reach both the backend and the grid, which drops to the add button
        // plus one photo.
        Idle.until("deleted", () -> photos().length() == 1 && grid(list).getChildCount() == 2);
        // The album's list must still refresh after a failed pull.
        refreshAfterAFailure(list, "/photo/selectPhotoPreview.do");
    }

    /** Me → album → add a video → recorded (the file the recorder names is put there) → uploaded (6071) and saved; the album lists it. */
    @Test
    public void addVideoToAlbum() throws Exception {
        PhotoAlbumActivity album = open(userCenter(), R.id.layout_item4, PhotoAlbumActivity.class);
        album.findViewById(R.id.add_photo).performClick();
        // The add dialog's video entry leads to the recorder instead of the picker.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.video).performClick();
        ShadowActivity.IntentForResult add = Shadows.shadowOf(album).getNextStartedActivityForResult();
        AddPhotoAlbumActivity adding = Robolectric.buildActivity(AddPhotoAlbumActivity.class, add.intent).setup().get();
        ShadowActivity.IntentForResult rec = Shadows.shadowOf(adding).getNextStartedActivityForResult();
        assertEquals(546, rec.requestCode);
        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, rec.intent).setup().get();
        // Two presses of the record button leave a result intent whose path extra names the video
        // file.
        recorder.findViewById(R.id.recorder_btn).performClick();
        recorder.findViewById(R.id.recorder_btn).performClick();
        File video = new File(Shadows.shadowOf(recorder).getResultIntent().getStringExtra("path"));
        try (InputStream in = app.getResources().openRawResource(R.raw.welcome)) {
            // The file is filled from a bundled raw resource so the upload has real video content.
            Files.copy(in, video.toPath());
        }
        // The recorder's result goes back to the add screen, whose save uploads the video.
        Shadows.shadowOf(adding).receiveResult(rec.intent, Shadows.shadowOf(recorder).getResultCode(), Shadows.shadowOf(recorder).getResultIntent());
        save(adding);
        Idle.until("uploaded and saved", adding::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(adding).getResultCode());
        // The saved entry's URL must be the uploaded mp4.
        assertTrue(photos().getJSONObject(0).getString("photoUrl").endsWith(".mp4"));
        // the album shows the video by its preview: a picture
        try (InputStream in = new URL(ConnectionManager.IMG_SERVER_HOST + photos().getJSONObject(0).getString("photoPreviewUrl")).openStream()) {
            // The preview must decode as a bitmap.
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }

    /** The photo grid of the album's first section, once shown. */
    /** A pull to refresh of the list that fails (its server not found), then another: answers once the second has asked for that route again. */
    private void refreshAfterAFailure(ListView list, String route) {
        // Kept so it can be put back once the failure has happened.
        String host = ConnectionManager.SERVER_HOST;
        // An unknown path on the same server makes the next refresh fail.
        ConnectionManager.SERVER_HOST = server.url() + "/gone";
        // Cleared so the toast count below only sees the failure's toast.
        ShadowToast.reset();
        pull(list);
        Idle.until("the failed refresh", () -> ShadowToast.shownToastCount() > 0);
        // Restored before the second pull so that this one reaches the real route.
        ConnectionManager.SERVER_HOST = host;
        // Holding the route parks its request, so the wait below proves that the list sent it
        // again after the failure.
        server.hold(route);
        pull(list);
        Idle.until("the refresh asked again", () -> server.holding(route));
        // Let go so that no request stays parked on the server.
        server.release(route);
    }

    /** Pulls the list down past its header and lets go, as a finger does. */
    private static void pull(ListView list) {
        // Down at y 0, a move to y 2000 and up, far past any header, so the list should take it as
        // a pull to refresh.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 2000, 0));
    }

    /**
     * Returns the grid inside the first laid-out row that has one, or null while no such row is
     * laid out.
     */
    private static GridView grid(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View grid = list.getChildAt(i).findViewById(R.id.item_ci_grid);
            if (grid != null) {
                return (GridView) grid;
            }
        }
        return null;
    }

    /** Coins earned by saving photos show in my coins with their detail; the coupon rules open; I hold no coupon yet. */
    @Test
    public void coinsDetailAndRules() throws Exception {
        // One photo is saved straight through the API to earn coins, without going through the
        // upload screens.
        JSONArray body = new JSONArray().put(new JSONObject().put("photoUrl", "/p/1.jpg").put("photoPreviewUrl", "/p/1_s.jpg"));
        Accounts.post(app.getValue("USER_LOGIN_SESSION"), "/photo/savePhoto.do", "body", body.toString());
        UserCenterActivity center = userCenter();
        UserScoreActivity score = open(center, R.id.layout_item9, UserScoreActivity.class);
        TextView coins = (TextView) score.findViewById(R.id.score_text);
        // One saved photo is expected to give 5 coins. The value comes from a reply, so it is
        // awaited.
        Idle.until("my coins", () -> "5".equals(coins.getText().toString()));
        // The empty layout stays visible because the user holds no coupon yet.
        assertEquals(View.VISIBLE, score.findViewById(R.id.empty_layout).getVisibility());

        open(score, R.id.text, CouponRulesActivity.class);
        UserScoreDetailActivity detail = open(score, R.id.top_right_layout, UserScoreDetailActivity.class);
        ListView rows = (ListView) detail.findViewById(R.id.listView_score_id);
        // Waits for the detail rows and for the upload's entry among their texts, then checks that
        // the amount appears too.
        Idle.until("the detail", () -> rows.getAdapter().getCount() > 0 && text(rows).contains("上传照片"));
        assertTrue(text(rows).contains("5"));
    }

    /**
     * Joins the text of every TextView under the view, depth first in child order, each followed
     * by a space. For example, a row holding "A" and "B" gives "A B ". Other views that aren't
     * groups add nothing.
     */
    private static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString() + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                sb.append(text(g.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Settings → notifications; a switch turned off stays off when the screen opens again. */
    @Test
    public void notificationSwitches() throws Exception {
        SystemSettingActivity settings = settings();
        NotificationsSettingActivity notify = open(settings, R.id.setting_news_notification, NotificationsSettingActivity.class);
        AppStart.show(notify);
        // The labels and their states are read in layout order, each word followed by its state.
        assertTrue(text(notify.findViewById(R.id.screen_content_layout)).contains("通知栏提醒 开 振动 开 声音 开 "));
        ToggleButton news = (ToggleButton) notify.findViewById(R.id.notify_nitifacation_TogBtn);
        assertTrue(news.isChecked());
        // Notifications and vibration are turned off, and voice is left on.
        news.performClick();
        notify.findViewById(R.id.notify_vibrancy_TogBtn).performClick();
        // Stored as the string "false" at once, with no reply needed.
        assertEquals("false", app.getValue("RECEIVE_NEW_NOTIFICATION"));

        // Reopened from the same settings screen, so the switches must be read back from storage.
        notify = open(settings, R.id.setting_news_notification, NotificationsSettingActivity.class);
        assertFalse(((ToggleButton) notify.findViewById(R.id.notify_nitifacation_TogBtn)).isChecked());
        assertTrue(((ToggleButton) notify.findViewById(R.id.notify_voice_TogBtn)).isChecked());
        assertFalse(((ToggleButton) notify.findViewById(R.id.notify_vibrancy_TogBtn)).isChecked());
    }

    /** Settings → general; earpiece mode on; the cache's size shown, cleared after confirming. */
    @Test
    public void earpieceModeAndClearCache() throws Exception {
        // A 300 KB file in the cache folder, so the shown cache size isn't zero before clearing.
        File cached = new File(FileHandler.getInstance().getRootPath(), "showme/cache/temp/old.png");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[300 * 1024]);
        }
        GeneralSettingActivity general = open(settings(), R.id.setting_all_used, GeneralSettingActivity.class);
        AppStart.show(general);
        assertTrue(text(general.findViewById(R.id.screen_content_layout)).contains("听筒模式 关 "));
        ToggleButton earpiece = (ToggleButton) general.findViewById(R.id.allused_voice_TogBtn);
        assertFalse(earpiece.isChecked());
        earpiece.performClick();
        // Turning earpiece mode on stores the string "true".
        assertEquals("true", app.getValue(DBaseConst.RECEIVER_MODE));

        TextView size = (TextView) general.findViewById(R.id.cache);
        String before = size.getText().toString();
        general.findViewById(R.id.allused_clear).performClick();
        // Clearing needs the confirm popup's OK before the file is removed and the shown size
        // changes.
        clickPopup(R.id.dialog_ok_layout);
        assertFalse(cached.exists());
        assertFalse(before.equals(size.getText().toString()));
    }

    /** Settings → privacy; friend verification off is saved on the backend, and comes back from it on a new install. */
    @Test
    public void privacySwitches() throws Exception {
        PrivacySettingActivity privacy = open(settings(), R.id.setting_self, PrivacySettingActivity.class);
        AppStart.show(privacy);
        assertTrue(text(privacy.findViewById(R.id.screen_content_layout)).contains("陌生人聊天 开 通过手机号找到我 开 加好友验证 开 "));
        ToggleButton verify = (ToggleButton) privacy.findViewById(R.id.privacy_yanzhen_TogBtn);
        assertTrue(verify.isChecked());
        verify.performClick();
        // The backend stores "FALSE" in uppercase, while the local value read below is lowercase.
        Idle.until("saved", () -> "FALSE".equals(config("MAKE_FRIEND_VALIDATE")));

        // Removing the local value makes the app look freshly installed for this setting. Opening
        // the settings is expected to fetch it back from the backend.
        app.getSharedPreferences("SHOWMEUSER", 0).edit().remove("MAKE_FRIEND_VALIDATE").commit();
        SystemSettingActivity settings = settings();
        Idle.until("the config", () -> "false".equals(app.getValue("MAKE_FRIEND_VALIDATE")));
        privacy = open(settings, R.id.setting_self, PrivacySettingActivity.class);
        assertFalse(((ToggleButton) privacy.findViewById(R.id.privacy_yanzhen_TogBtn)).isChecked());
        assertTrue(((ToggleButton) privacy.findViewById(R.id.privacy_mo_TogBtn)).isChecked());
    }

    /** My config value on the backend (3050), or null. */
    private String config(String name) throws Exception {
        // Reads one of my settings from the backend with the current session.
        JSONArray list = Accounts.post(app.getValue("USER_LOGIN_SESSION"), "/user/info/getUserConfValue.do",
                "userId", userId, "configName", name).getJSONArray("data");
        // An empty data list means the backend has no value for that name.
        return list.length() == 0 ? null : list.getJSONObject(0).getString("configValue");
    }

    /** A user I blacklisted comes down at login and shows in privacy → blacklist; a tap opens the profile. */
    @Test
    public void blacklistShowsBlockedUsers() throws Exception {
        String other = Accounts.register(server, "13900000012", PWD, "Moe").getString("userId");
        // Blacklisted through the API. The new login below is what brings the entry down into
        // SQLite.
        Accounts.post(app.getValue("USER_LOGIN_SESSION"), "/user/info/pullUser2Blacklist.do", "blackUserId", other);
        Accounts.logIn(PHONE, PWD);
        // The sync runs after login in the background, so the test waits for the one blacklisted
        // user.
        Idle.until("the sync", () -> SqLiteBlackUserObject.getInstance(app, 1).getBlackUsers(1).size() == 1);

        PrivacySettingActivity privacy = open(settings(), R.id.setting_self, PrivacySettingActivity.class);
        BlackListActivity black = open(privacy, R.id.privacy_layout_black, BlackListActivity.class);
        ListView list = (ListView) black.findViewById(R.id.black_list_list);
        // Fills the list's rows without a layout pass, so the first item can be read by index.
        Shadows.shadowOf(list).populateItems();
        // Header rows come first, so the first item's child index is the header count.
        int row = list.getHeaderViewsCount();
        assertEquals("Moe", ((TextView) list.getChildAt(row).findViewById(R.id.item_follow_name)).getText().toString());
        tap(list, row);
        Intent profile = Shadows.shadowOf(black).getNextStartedActivity();
        // The tap opens the chat package's profile screen for that user, not the "me" profile.
        assertEquals(com.obvanor.sns.ui.chat.UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(other, profile.getStringExtra("userId"));
    }

    /** Privacy → what strangers see; "the latest 10" chosen, both values saved, shown again on return. */
    @Test
    public void strangerViewRules() throws Exception {
        SystemSettingActivity settings = settings();
        PrivacySettingActivity privacy = open(settings, R.id.setting_self, PrivacySettingActivity.class);
        ViewRulesActivity rules = open(privacy, R.id.self_unshow_group, ViewRulesActivity.class);
        // At first the check mark of the second option is the one shown.
        assertEquals(View.VISIBLE, rules.findViewById(R.id.notify_rule_check_p).getVisibility());
        // Picking the first option saves both config values on the backend, and the save shows a
        // toast.
        rules.findViewById(R.id.rules_first).performClick();
        Idle.until("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast())
                && "FALSE".equals(config("STRANGER_SEE_ALL")) && "TRUE".equals(config("STRANGER_SEE_10_DYNAMIC")));

        rules = open(privacy, R.id.self_unshow_group, ViewRulesActivity.class);
        // On return, the first option is checked and the second is not.
        assertEquals(View.VISIBLE, rules.findViewById(R.id.notify_rule_check).getVisibility());
        assertEquals(View.GONE, rules.findViewById(R.id.notify_rule_check_p).getVisibility());
    }

    /** Settings → about (the version), help and the user protocol. */
    @Test
    public void aboutHelpAndProtocol() throws Exception {
        AboutUsSettingActivity about = open(settings(), R.id.setting_about, AboutUsSettingActivity.class);
        // The version shown is the installed package's versionName.
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                ((TextView) about.findViewById(R.id.item__label4)).getText().toString());
        UserHelpActivity help = open(about, R.id.layout__item1, UserHelpActivity.class);
        assertFalse(((TextView) help.findViewById(R.id.text_page_content)).getText().toString().isEmpty());
        UserProtocolActivity protocol = open(about, R.id.layout__item2, UserProtocolActivity.class);
        assertFalse(((TextView) protocol.findViewById(R.id.text_page_content)).getText().toString().isEmpty());
    }

    /** My 7see number, given at registration, shows on "me" and on my profile. */
    @Test
    public void myNumberShown() throws Exception {
        // The number is read from the backend's profile, then compared with the text on both
        // screens.
        String number = me().getString("bubbleNumber");
        assertFalse(number.isEmpty());
        UserCenterActivity center = userCenter();
        assertEquals("7see号：" + number, ((TextView) center.findViewById(R.id.user_number)).getText().toString());
        UserInfoActivity info = open(center, R.id.user_layout, UserInfoActivity.class);
        assertEquals(number, ((TextView) info.findViewById(R.id.userNumber)).getText().toString());
    }

    /** The host screen (nothing opens it: started by its intent); a server chosen fills both hosts; the hosts typed are kept on ok. */
    @Test
    public void serviceHostChoice() {
        // The test server's URL, typed into both host fields below.
        String standIn = server.url();
        ServiceHostActivity host = Robolectric.buildActivity(ServiceHostActivity.class, new Intent(app, ServiceHostActivity.class)).setup().get();
        // Each radio button fills the host fields with its preset addresses.
        host.findViewById(R.id.radioButton2).performClick();
        assertEquals("http://203.0.113.10", ((EditText) host.findViewById(R.id.et_app)).getText().toString());
        host.findViewById(R.id.radioButton1).performClick();
        assertEquals("http://192.168.2.235:8088", ((EditText) host.findViewById(R.id.et_app)).getText().toString());
        assertEquals("http://192.168.2.234", ((EditText) host.findViewById(R.id.et_image)).getText().toString());
        type(host, R.id.et_app, standIn);
        type(host, R.id.et_image, standIn);
        host.findViewById(R.id.btn_ok).performClick();
        // On OK, the app host is kept in preferences, and the connection manager uses it with the
        // server's path added.
        assertEquals(standIn, app.getSharedPreferences("SHOWMEUSER", 0).getString("HOST_APP", null));
        assertEquals(standIn + "/showMeServer", ConnectionManager.SERVER_HOST);
        assertTrue(host.isFinishing());
    }

    /** The drawer: every row shows its word and can be tapped; coupons and the novice guide open, share shows its popup. */
    @Test
    public void drawerRows() {
        // Kept in the field so tearDown closes it.
        home = Robolectric.buildActivity(QuestionAnswerActivity.class, new Intent(app, QuestionAnswerActivity.class)).setup();
        QuestionAnswerActivity qaa = home.get();
        // rows and words are parallel arrays: each row must be laid out and show exactly its word.
        int[] rows = {R.id.layout_center_item0, R.id.layout_center_item1, R.id.layout_center_item2, R.id.layout_center_item6,
                R.id.layout_item0, R.id.layout_item7, R.id.layout_item8, R.id.layout_item9};
        String[] words = {"秘密通道", "我的心情", "我的足迹", "我的金币", "筛选", "分享", "我的积分劵", "新手指南"};
        for (int i = 0; i < rows.length; i++) {
            View row = qaa.findViewById(rows[i]);
            assertTrue(row.getHeight() > 0);
            // The exact match with a single trailing space means each row holds just one piece of
            // text.
            assertEquals(words[i] + " ", text(row));
        }
        // Coupons and the novice guide each open their own screen from the drawer.
        assertEquals(UserCouponActivity.class, open(qaa, R.id.layout_item8, UserCouponActivity.class).getClass());
        assertEquals(NoviceGuideActivity.class, open(qaa, R.id.layout_item9, NoviceGuideActivity.class).getClass());
        assertTrue(qaa.findViewById(R.id.image_layout).getHeight() > 0);
        // Share opens a popup instead of a screen.
        qaa.findViewById(R.id.layout_item7).performClick();
        assertTrue(Shadows.shadowOf(app).getLatestPopupWindow().isShowing());
    }

    /** The IM's kick-off while the home's scene order (5021) is on its way, and again while its scene list (5020) after logging in again is; the home takes each reply without its user and stays. */
    @Test
    public void kickOffWhileHomeReplyOnItsWay() {
        // The scene order and my scene list are held on the server before the home is built, so
        // each reply can be let go only after the kick.
        String order = "/subscription/userSubScene.do";
        String mine = "/scene/getScenesOfUser.do";
        server.hold(order);
        server.hold(mine);
        // The finally releases both routes even if a check fails, so no request stays parked on
        // the server.
        try {
            home = Robolectric.buildActivity(QuestionAnswerActivity.class, new Intent(app, QuestionAnswerActivity.class)).setup();
            // the home's scene comes (5009) and its order (5021) is sent in the same step
            Idle.until("the order on its way", () -> server.holding(order));
            // I log in again on the login screen the kick opened; the home asks for my scenes (5020)
            UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, kickAndRelease(order)).setup().get();
            Accounts.typeAndLogIn(login, PHONE, PWD);
            // After logging in again, the home asks for my scenes, which the server holds.
            Idle.until("my scenes on their way", () -> server.holding(mine));
            // The second kick comes while that reply is held.
            kickAndRelease(mine);
        } finally {
            server.release(order);
            server.release(mine);
        }
    }

    /** The IM kicks me off while the route's reply waits; the reply then comes; the home stays and the login screen opens (answered). */
    private Intent kickAndRelease(String path) {
        // Empties the started-activity queue, so the intent read after the kick is the one the
        // kick started.
        while (Shadows.shadowOf(app).getNextStartedActivity() != null) {
            // drained: what the steps before started
        }
        // The kick comes first and its logout is awaited before the held reply is released, so the
        // reply reaches the home with no user logged in.
        RongIMClient.kickOffline();
        Idle.until("logged out", () -> !app.isLogin());
        server.release(path);
        // The route must be released and no request thread still running, so that every reply has
        // been posted.
        Idle.until("every reply in", () -> !server.holding(path) && repliesIn());
        // the last reply read is taken on the next idle
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The home must survive handling a reply that arrived with no user.
        assertFalse(home.get().isFinishing());
        Intent login = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        return login;
    }

    /** No request thread is sending or reading (the replies it had are posted). */
    private static boolean repliesIn() {
        // Threads named with the prefix commu- are taken as the app's request threads. Only
        // RUNNABLE counts as busy, so blocked or waiting ones are treated as done.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("commu-") && t.getState() == Thread.State.RUNNABLE) {
                return false;
            }
        }
        return true;
    }
}
