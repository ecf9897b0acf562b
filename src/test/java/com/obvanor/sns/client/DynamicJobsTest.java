/*
 * Robolectric tests that drive the app's dynamic screens end to end against a BackendServer
 * started fresh for each test. Each test registers accounts and seeds posts, comments or follows
 * with direct HTTP calls through Accounts, then logs in and builds the screens one by one.
 * Robolectric only records the activities a screen starts, so each test builds the next activity
 * from the recorded intent and passes its result back by hand with receiveResult. Waits on
 * Idle.until let network loads finish before any assertion. Each test then checks the UI and also
 * asks the server again to confirm what was stored. The shared helpers open the feed, open a row's
 * detail, pick album photos, write photo and video files and read list rows.
 */
package com.obvanor.sns.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.ui.photos.PhotoMultipleActivity;
import com.bravobex.studio.ui.photos.PhotoPickTest;
import com.bravobex.studio.utils.Encrypt;
import com.obvanor.sns.server.BackendServer;
import com.obvanor.sns.elements.DynamicElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.ui.image.ImagePagerActivity;
import com.obvanor.sns.ui.map.SceneTopicActivity;
import com.obvanor.sns.ui.map.question.QuestionAnswerActivity;
import com.obvanor.sns.ui.media.MediaPlayerActivity;
import com.obvanor.sns.ui.media.MediaRecorderActivity;
import com.obvanor.sns.ui.ucenter.CollectionsActivity;
import com.obvanor.sns.sqlite.SqLiteCommentNotifyObject;
import com.obvanor.sns.ui.ucenter.ipublish.ChoiceLocationActivity;
import com.obvanor.sns.ui.ucenter.ipublish.CommentListActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InfoFlowDetailActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InfoFlowShangActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InfoPublishActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InformationFlowActivity;
import com.obvanor.sns.ui.ucenter.ipublish.MyInfoFlowActivity;
import com.obvanor.sns.ui.ucenter.ipublish.WhoCanSeeActivity;
import com.obvanor.sns.ui.ucenter.usetting.privacy.SeeInfoFriendListActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.InformationNotificationMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/** The dynamics (信息流): post with photos, the feed, detail with comments, reward, privacy and delete, my list, comment notices, collections, pictures, video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DynamicJobsTest {

    /**
     * The first account, which the app logs in as in almost every test; OTHER is the second user,
     * B.
     */
    private static final String PHONE = "13900000011";
    private static final String OTHER = "13900000012";
    /**
     * Both accounts share this password; session() and the coin check send its MD5, upper-cased.
     */
    private static final String PWD = "secret1";

    /**
     * Set in setUp before each test and stopped in tearDown, so no data carries over from one test
     * to the next.
     */
    private BackendServer server;
    /**
     * Only recordAndPublishVideo builds the home screen; tearDown hands this field to
     * AppStart.closeHome whether or not it was set.
     */
    private ActivityController<QuestionAnswerActivity> home;

    @Before
    public void setUp() throws Exception {
        // The server must be running before pointAt, which points the app at this server's
        // address.
        server = BackendServer.start();
        AppStart.pointAt(server);
    }

    @After
    public void tearDown() {
        // The home screen is closed before the server stops, while its requests can still reach
        // the server.
        AppStart.closeHome(home);
        server.stop();
    }

    /** The feed as chat.UserInfoActivity opens it on my own profile, after its first load. */
    private static InformationFlowActivity feed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationFlowActivity.class);
        // The uInfo value of the auth extra is what the profile passes when it opens the feed.
        intent.putExtra("auth", "uInfo");
        InformationFlowActivity flow = Robolectric.buildActivity(InformationFlowActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        // The progress view goes to GONE once the first load is done, so rows can be read when
        // this returns.
        Idle.until("the feed", () -> flow.findViewById(R.id.progress_Id).getVisibility() == View.GONE);
        return flow;
    }

    private static void tap(AdapterView<?> list, int position) {
        // getChildAt counts only the child views on screen, so the adapter position is shifted by
        // the first visible one. For example, position 2 with position 0 first on screen is child
        // 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
    }

    /** A user's session, from a login as the app sends it. */
    private static String session(String phone) throws Exception {
        // Answers the STOKEN found under data.userVo in the login response; the app itself is not
        // logged in by this call.
        return Accounts.post(null, "/user/login/login.do", "loginName", phone, "userPwd",
                Encrypt.md5(PWD).toUpperCase()).getJSONObject("data").getJSONObject("userVo").getString("STOKEN");
    }

    /** A text dynamic posted as InfoPublishActivity sends it (6050); answers its id. */
    static String post(String stoken, String text, String isPrivate) throws Exception {
        // The server's answer carries the new post's dynamicId, which callers use to load or
        // comment on the post later.
        return Accounts.post(stoken, "/social/dynamic/addDynamic.do", "dynamicContent", text, "locationDesc", "",
                "isPrivate", isPrivate, "fromWhere", "1", "isAnonymous", "1", "dynamicType", "444444").getString("dynamicId");
    }

    /** Another user B who posts a public and a private dynamic and whom I (A, logged in) follow. */
    private String followedPoster() throws Exception {
        // Both accounts must exist before B can post and before A can follow B by B's userId.
        Accounts.register(server, PHONE, PWD, "Lin");
        String bo = Accounts.register(server, OTHER, PWD, "Bo").getString("userId");
        String b = session(OTHER);
        // Only the id of the first post is returned; the second one is posted with the other
        // isPrivate value and is the one the feed tests expect to stay hidden.
        String id = post(b, "B的公开动态", "000000");
        post(b, "B的私有动态", "111111");
        // A follows B through A's own server session, so no app screen is involved in the follow.
        Accounts.post(session(PHONE), "/attention/insertAttention.do", "beattentionUserId", bo);
        // The app logs in as A last, after all the seeding, so every screen built afterwards
        // belongs to A.
        Accounts.logIn(PHONE, PWD);
        return id;
    }

    /** The dynamics the feed lists (the rows between its head and foot views). */
    private static int rows(ListView list) {
        // Header and footer views count in the adapter. For example, 4 adapter items with 1 header
        // and 1 footer leave 2 dynamics.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int i) {
        // Builds a fresh view for item i counted past the headers, so a row can be read even when
        // it is not on screen.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A photo in the device's Camera album, as MediaStore lists it. */
    static void photo(String name, int color) throws Exception {
        // The file goes under the app's FileHandler root, so the picker reads the same path that
        // the MediaStore row names.
        File file = new File(FileHandler.getInstance().getRootPath(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        // A 300×200 bitmap filled with one colour and saved as JPEG gives each photo a real,
        // decodable file.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        row.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());
        // The row is inserted through the content resolver, so the query that lists the album
        // finds it. Tests first register PhotoPickTest.MediaProvider under the media authority so
        // that this insert has a provider.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** Taps the publish grid's add cell and picks the two photos of the album. */
    private static void pickTwo(InfoPublishActivity publish) {
        GridView grid = (GridView) publish.findViewById(R.id.grid_publish);
        // The add cell is the grid's last cell; the photos fill the cells before it.
        tap(grid, grid.getAdapter().getCount() - 1);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(publish).getNextStartedActivityForResult();
        // The publish screen asks the picker for at most 9 photos.
        assertEquals(9, pick.intent.getIntExtra("MAXSIZE", 0));
        PhotoMultipleActivity photos = Robolectric.buildActivity(PhotoMultipleActivity.class, pick.intent).setup().get();
        GridView album = (GridView) photos.findViewById(R.id.child_grid);
        // Waiting for more than two children makes sure cells 1 and 2 exist before they are
        // tapped; cell 0 is not picked.
        Idle.until("the album", () -> album.getChildCount() > 2);
        tap(album, 1);
        tap(album, 2);
        // The top-right button closes the picker and sets its result, which is then handed back to
        // the publish screen by hand.
        photos.findViewById(R.id.top_right_layout).performClick();
        Shadows.shadowOf(publish).receiveResult(pick.intent, Shadows.shadowOf(photos).getResultCode(),
                Shadows.shadowOf(photos).getResultIntent());
    }

    /** Publish from the feed (the photo entry of its choice), two photos picked from the albums and a text; uploaded, posted, coins shown, the feed shows the post. */
    @Test
    public void postDynamicWithPhotos() throws Exception {
        Accounts.register(server, PHONE, PWD, "Lin");
        Accounts.logIn(PHONE, PWD);
        Robolectric.setupContentProvider(PhotoPickTest.MediaProvider.class, "media");
        photo("a.jpg", Color.RED);
        photo("b.jpg", Color.BLUE);
        // The feed opens only after the photos are stored, so the album is not empty when the
        // picker opens.
        InformationFlowActivity flow = feed();

        flow.findViewById(R.id.top_right_layout).performClick();
        // The feed's top-right button shows a dialog, and its photo entry starts the publish
        // screen for a result.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.photo).performClick();
        ShadowActivity.IntentForResult open = Shadows.shadowOf(flow).getNextStartedActivityForResult();
        assertEquals(546, open.requestCode);
        InfoPublishActivity publish = Robolectric.buildActivity(InfoPublishActivity.class, open.intent).setup().get();
        ((EditText) publish.findViewById(R.id.publish_edit)).setText("今天的海");
        GridView grid = (GridView) publish.findViewById(R.id.grid_publish);
        pickTwo(publish);
        // Three cells means the two picked photos plus the add cell.
        assertEquals(3, grid.getAdapter().getCount());

        publish.findViewById(R.id.top_right_layout).performClick();
        PopupWindow[] dialog = new PopupWindow[1];
        // A one-element array lets the lambda store the popup it finds, because a lambda cannot
        // assign to a local variable. The popup is the coins dialog that appears once the upload
        // and post are done.
        Idle.until("the coins", () -> (dialog[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && dialog[0].isShowing());
        assertEquals("恭喜您获得2金币", ((TextView) dialog[0].getContentView().findViewById(R.id.dialog_msg)).getText().toString());
        dialog[0].getContentView().findViewById(R.id.dialog_ok_layout).performClick();
        // Confirming the coins dialog finishes the publish screen, and its result holds the new
        // dynamicId.
        assertTrue(publish.isFinishing());
        // Passing the result to the feed is what makes the feed reload and list the new post.
        Shadows.shadowOf(flow).receiveResult(open.intent, Shadows.shadowOf(publish).getResultCode(),
                Shadows.shadowOf(publish).getResultIntent());

        ListView list = (ListView) flow.findViewById(R.id.listView_id);
        // Lin posted nothing before, so the feed's only row is this post.
        Idle.until("the post in the feed", () -> rows(list) == 1);
        assertEquals("今天的海", text(row(list, 0), R.id.item_circle_message));
        JSONObject post = Accounts.post(null, "/social/dynamic/loadDynamic.do", "dynamicId",
                Shadows.shadowOf(publish).getResultIntent().getStringExtra("dynamicId")).getJSONObject("data");
        // The server stores the type that the photo upload path sets, not the type that post()
        // sends for text.
        assertEquals("333333", post.getString("dynamicType"));
        // The test fetches the second picture's URL with its _s removed and checks that the server
        // answers non-empty bytes.
        try (InputStream pic = new URL(server.url() + post.getString("picUrl2").replace("_s", "")).openStream()) {
            assertTrue(pic.readAllBytes().length > 0);
        }
    }

    /** The publish screen's who-can-see (仅自己 kept when the friend list is backed out of) and place (a search that finds nothing leaves the city). */
    @Test
    public void choosePrivacyAndPlaceForAPost() throws Exception {
        Accounts.register(server, PHONE, PWD, "Lin");
        Accounts.logIn(PHONE, PWD);
        InformationFlowActivity flow = feed();
        flow.findViewById(R.id.top_right_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.photo).performClick();
        InfoPublishActivity publish = Robolectric.buildActivity(InfoPublishActivity.class,
                Shadows.shadowOf(flow).getNextStartedActivityForResult().intent).setup().get();

        // The layout_item row opens the who-can-see screen for a result.
        publish.findViewById(R.id.layout_item).performClick();
        ShadowActivity.IntentForResult who = Shadows.shadowOf(publish).getNextStartedActivityForResult();
        WhoCanSeeActivity see = Robolectric.buildActivity(WhoCanSeeActivity.class, who.intent).setup().get();
        // Item 3 is chosen first. Item 2 then starts the friend list, which is backed out of with
        // no result, so the screen keeps the earlier choice.
        see.findViewById(R.id.see_item_3).performClick();
        see.findViewById(R.id.see_item_2).performClick();
        ShadowActivity.IntentForResult friends = Shadows.shadowOf(see).getNextStartedActivityForResult();
        Activity list = Robolectric.buildActivity(SeeInfoFriendListActivity.class, friends.intent).setup().get();
        // The back key on each screen sets its result. The results are handed up one level at a
        // time, so the publish screen gets what the who-can-see screen returned.
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Shadows.shadowOf(see).receiveResult(friends.intent, Shadows.shadowOf(list).getResultCode(), Shadows.shadowOf(list).getResultIntent());
        see.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Shadows.shadowOf(publish).receiveResult(who.intent, Shadows.shadowOf(see).getResultCode(), Shadows.shadowOf(see).getResultIntent());
        assertEquals("私有", text(publish.getWindow().getDecorView(), R.id.rules_text));

        publish.findViewById(R.id.publish_location_layout).performClick();
        ShadowActivity.IntentForResult where = Shadows.shadowOf(publish).getNextStartedActivityForResult();
        ChoiceLocationActivity place = Robolectric.buildActivity(ChoiceLocationActivity.class, where.intent).setup().get();
        ((EditText) place.findViewById(R.id.not_edit)).setText("没有这个地方");
        // The search runs on tap, and the main looper is drained so its empty answer is handled
        // before going back.
        place.findViewById(R.id.not_tv).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        place.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With nothing found, backing out still returns RESULT_OK with the current city from the
        // app's locaitonUtil as the name.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(place).getResultCode());
        assertEquals(((SNSApplication) RuntimeEnvironment.getApplication()).locaitonUtil.cityName,
                Shadows.shadowOf(place).getResultIntent().getStringExtra("name"));
    }

    /** The feed shows my post and the public ones of those I follow, not their private ones; the filter without "关注" leaves mine. */
    @Test
    public void browseFeedAndFilter() throws Exception {
        followedPoster();
        // A's post is made after B's posts, so it is the newest and fills row 0.
        post(session(PHONE), "我的动态", "000000");
        InformationFlowActivity flow = feed();
        ListView list = (ListView) flow.findViewById(R.id.listView_id);
        // Two rows, not three: B's second post, made with the other isPrivate value, is not
        // listed.
        assertEquals(2, rows(list));
        assertEquals("我的动态", text(row(list, 0), R.id.item_circle_message));
        assertEquals("B的公开动态", text(row(list, 1), R.id.item_circle_message));

        flow.findViewById(R.id.top_right_two_layout).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View filter = popup.getContentView();
        // Touching a toggle inside the filter's only_friends row leaves the popup open.
        ControlsJobsTest.touch(((ViewGroup) filter.findViewById(R.id.only_friends)).getChildAt(0), 0.5f, 0.5f);
        assertTrue(popup.isShowing());
        // A touch near the bottom of the popup's content closes it without applying anything, so
        // the feed still has two rows.
        ControlsJobsTest.touch(filter, 0.5f, 0.95f);
        assertFalse(popup.isShowing());
        assertEquals(2, rows(list));
        flow.findViewById(R.id.top_right_two_layout).performClick();
        int[] kept = {R.id.only_attention_TogBtn, R.id.only_friends_TogBtn, R.id.only_order_TogBtn};
        String[] words = {"关注", "好友", "场景"};
        // Each kept toggle must be on screen and have its label beside it in the same parent.
        for (int i = 0; i < kept.length; i++) {
            ControlsJobsTest.shown(filter.findViewById(kept[i]));
            assertEquals(words[i], word(filter.findViewById(kept[i])));
        }
        View self = filter.findViewById(R.id.only_self_TogBtn);
        assertEquals("只看自己", word(self));
        // The self-only toggle hides the other three; touching it again shows them again.
        ControlsJobsTest.touch(self, 0.5f, 0.5f);
        for (int toggle : kept) {
            assertFalse(filter.findViewById(toggle).isShown());
        }
        ControlsJobsTest.touch(self, 0.5f, 0.5f);
        // Turning the follow toggle off and then pushing the filter leaves only A's own post.
        filter.findViewById(R.id.only_attention_TogBtn).performClick();
        filter.findViewById(R.id.push_filter).performClick();
        Idle.until("the filtered feed", () -> rows(list) == 1);
        assertEquals("我的动态", text(row(list, 0), R.id.item_circle_message));
        // The filter saves its choice in the app's ATTENTION value as the string "false".
        assertEquals("false", ((SNSApplication) RuntimeEnvironment.getApplication()).getValue("ATTENTION"));
    }

    /** The word that the filter's row shows beside its toggle. */
    private static String word(View toggle) {
        // The label is the first child of the toggle's parent row.
        return ((TextView) ((ViewGroup) toggle.getParent()).getChildAt(0)).getText().toString();
    }

    /** Opens the detail of the feed's row as a tap on its text does. */
    private static InfoFlowDetailActivity detail(InformationFlowActivity flow, int i) {
        ListView list = (ListView) flow.findViewById(R.id.listView_id);
        // A tap on the row's message text is what opens the detail.
        row(list, i).findViewById(R.id.item_circle_message).performClick();
        ShadowActivity.IntentForResult open = Shadows.shadowOf(flow).getNextStartedActivityForResult();
        // The test checks the request code the feed uses to open the detail, which it later gets
        // the detail's result under.
        assertEquals(256, open.requestCode);
        InfoFlowDetailActivity detail = Robolectric.buildActivity(InfoFlowDetailActivity.class, open.intent).setup().get();
        // The date field fills only once the dynamic has loaded, so an empty date means the detail
        // is still loading.
        Idle.until("the dynamic", () -> !text(detail.findViewById(android.R.id.content), R.id.detail_circle_date).isEmpty());
        return detail;
    }

    /** B's dynamic opened from the feed; a comment, a reply to B's comment, and my comment deleted. */
    @Test
    public void commentReplyAndDelete() throws Exception {
        String id = followedPoster();
        // B's comment is added on the server before the feed opens, so the detail lists it on its
        // first load.
        Accounts.post(session(OTHER), "/social/dynamic/addDynamicComment.do", "dynamicId", id, "commentContent", "B说");
        // Row 0 is B's public post, since A has posted nothing in this test.
        InfoFlowDetailActivity detail = detail(feed(), 0);
        ListView comments = (ListView) detail.findViewById(R.id.detail_circle_listview);
        Idle.until("B's comment", () -> rows(comments) == 1);
        EditText edit = (EditText) detail.findViewById(R.id.detail_com_edit);

        edit.setText("好看");
        detail.findViewById(R.id.detail_com_btn).performClick();
        Idle.until("my comment", () -> rows(comments) == 2);
        // The comment list has headers too, so an adapter position is the header count plus the
        // row index.
        int at = comments.getHeaderViewsCount();
        // Tapping B's comment, in row 0, turns the next send into a reply, and the edit box hint
        // names B.
        comments.performItemClick(row(comments, 0), at, comments.getItemIdAtPosition(at));
        assertEquals("回复 Bo", edit.getHint().toString());
        edit.setText("谢谢");
        detail.findViewById(R.id.detail_com_btn).performClick();
        Idle.until("my reply", () -> rows(comments) == 3);
        assertEquals("谢谢", text(row(comments, 2), R.id.item_com_message));
        // The reply is the third comment on the server, and its replyToNickName is B's nickname.
        assertEquals("Bo", Accounts.post(null, "/social/dynamic/getDynamicCommentList.do", "dynamicId", id)
                .getJSONArray("data").getJSONObject(2).getString("replyToNickName"));

        // A long press on row 1, A's first comment, offers deletion; position and id are both
        // header count plus 1.
        comments.getOnItemLongClickListener().onItemLongClick(comments, row(comments, 1), at + 1, at + 1);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.photo_de).performClick();
        Idle.until("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows(comments));
        // Three comments minus the deleted one leaves the server count at "2".
        assertEquals("2", Accounts.post(null, "/social/dynamic/loadDynamic.do", "dynamicId", id)
                .getJSONObject("data").getString("commentCount"));
    }

    /** The menu of my own dynamic's detail: taps its entry {@code i}. */
    private static void menu(InfoFlowDetailActivity detail, int i) {
        detail.findViewById(R.id.top_right_layout).performClick();
        // The menu is the latest popup in the app, opened by the detail's top-right button.
        ListView menu = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list_menu);
        // Menu entries are filled only after the dynamic loads, so the wait needs more than i
        // entries before entry i can be clicked.
        Idle.until("the menu of the loaded dynamic", () -> menu.getAdapter().getCount() > i);
        // No item view is passed; the click goes by position.
        menu.performItemClick(null, i, i);
    }

    /** Hands the detail's result back to the feed that opened it. */
    private static void back(InformationFlowActivity flow, InfoFlowDetailActivity detail) {
        // The detail was started by the feed, so its own intent is passed as the request's intent.
        Shadows.shadowOf(flow).receiveResult(detail.getIntent(), Shadows.shadowOf(detail).getResultCode(),
                Shadows.shadowOf(detail).getResultIntent());
    }

    /** Another of my dynamics opened and left; then my dynamic made private (the lock shows, others no longer see it) and deleted: the feed keeps only the other one. */
    @Test
    public void makePrivateThenDelete() throws Exception {
        Accounts.register(server, OTHER, PWD, "Bo");
        String me = Accounts.register(server, PHONE, PWD, "Lin").getString("userId");
        post(session(PHONE), "旧的动态", "000000");
        // Posted last, this one is the newest and is row 0 of the feed; the old post is row 1.
        String id = post(session(PHONE), "我的动态", "000000");
        Accounts.logIn(PHONE, PWD);
        InformationFlowActivity flow = feed();
        // The old post is opened and left with the top-left button first, then its result is
        // handed back before the second detail opens.
        InfoFlowDetailActivity old = detail(flow, 1);
        old.findViewById(R.id.top_left_layout).performClick();
        back(flow, old);
        InfoFlowDetailActivity detail = detail(flow, 0);

        // Entry 0 of the menu makes the post private. The server then lists only one of A's posts
        // to B, the old one.
        menu(detail, 0);
        Idle.until("the lock", () -> detail.findViewById(R.id.lock_img).getVisibility() == View.VISIBLE);
        assertEquals(1, Accounts.post(session(OTHER), "/social/dynamic/getDynamicByUser.do", "userId", me)
                .getJSONArray("data").length());

        // Entry 1 deletes the post, and the detail finishes on its own.
        menu(detail, 1);
        Idle.until("deleted", detail::isFinishing);
        // This checks the STATUS the server answers for the deleted id.
        assertEquals("1", Accounts.post(null, "/social/dynamic/loadDynamic.do", "dynamicId", id).getString("STATUS"));
        // Handing the result back is what makes the feed drop the deleted row.
        back(flow, detail);
        ListView list = (ListView) flow.findViewById(R.id.listView_id);
        assertEquals(1, rows(list));
        assertEquals("旧的动态", text(row(list, 0), R.id.item_circle_message));
    }

    /** From the feed's head, my own dynamics, the private one too, newest first. */
    @Test
    public void listMyDynamics() throws Exception {
        followedPoster();
        String a = session(PHONE);
        post(a, "公开的", "000000");
        post(a, "只给自己", "111111");
        InformationFlowActivity flow = feed();
        ListView feedList = (ListView) flow.findViewById(R.id.listView_id);
        // The feed's last header view holds the user icon, and tapping it opens A's own list.
        feedList.getAdapter().getView(feedList.getHeaderViewsCount() - 1, null, feedList).findViewById(R.id.circle_icon).performClick();
        ShadowActivity.IntentForResult open = Shadows.shadowOf(flow).getNextStartedActivityForResult();
        assertEquals(291, open.requestCode);
        MyInfoFlowActivity mine = Robolectric.buildActivity(MyInfoFlowActivity.class, open.intent).setup()
                .windowFocusChanged(true).get();
        ListView list = (ListView) mine.findViewById(R.id.listView_id);
        // A's list holds only A's two posts, the private one included; B's posts are not in it.
        Idle.until("my dynamics", () -> rows(list) == 2);
        // The newest post is first, so the private one posted last is row 0.
        assertEquals("只给自己", text(row(list, 0), R.id.item_circle_message));
        assertEquals("公开的", text(row(list, 1), R.id.item_circle_message));
    }

    /** B's dynamic rewarded from the feed's 打赏 with my coins (more than I have is refused); B gets them (4 for its two posts, 2 from me). */
    @Test
    public void rewardDynamicWithCoins() throws Exception {
        String id = followedPoster();
        post(session(PHONE), "我的动态", "000000");
        InformationFlowActivity flow = feed();
        ListView list = (ListView) flow.findViewById(R.id.listView_id);
        // Row 0 is A's newer post, so B's post is row 1, and its button reads the reward label.
        assertEquals("打赏", text(row(list, 1), R.id.btn_ok));
        row(list, 1).findViewById(R.id.btn_ok).performClick();
        ShadowActivity.IntentForResult open = Shadows.shadowOf(flow).getNextStartedActivityForResult();
        assertEquals(768, open.requestCode);
        InfoFlowShangActivity shang = Robolectric.buildActivity(InfoFlowShangActivity.class, open.intent).setup().get();
        EditText coins = (EditText) shang.findViewById(R.id.shang_editText);

        // An amount of 5 is refused with the toast for too few coins; an amount of 2 is accepted
        // and the screen finishes.
        coins.setText("5");
        shang.findViewById(R.id.shang_button).performClick();
        Idle.until("the refusal", () -> "金币不足".equals(ShadowToast.getTextOfLatestToast()));
        coins.setText("2");
        shang.findViewById(R.id.shang_button).performClick();
        Idle.until("rewarded", shang::isFinishing);
        Shadows.shadowOf(flow).receiveResult(open.intent, Shadows.shadowOf(shang).getResultCode(),
                Shadows.shadowOf(shang).getResultIntent());
        // The row's tag is its DynamicElement, and its praisePoint is updated from the reward
        // result without a reload.
        assertEquals("2", ((DynamicElement) row(list, 1).findViewById(R.id.item_circle_shang).getTag()).praisePoint);
        assertEquals("2", Accounts.post(null, "/social/dynamic/loadDynamic.do", "dynamicId", id)
                .getJSONObject("data").getString("praisePoint"));
        // B's points come from a fresh login: 2 coins for each of B's two posts plus 2 from this
        // reward makes 6.
        assertEquals("6", Accounts.post(null, "/user/login/login.do", "loginName", OTHER, "userPwd",
                Encrypt.md5(PWD).toUpperCase()).getJSONObject("data").getJSONObject("userVo").getString("userPoints"));
    }

    /** B's dynamic collected from the feed (twice is refused); in my collections, forwarded as my dynamic, then deleted. */
    @Test
    public void collectForwardAndDelete() throws Exception {
        followedPoster();
        InformationFlowActivity flow = feed();
        ListView list = (ListView) flow.findViewById(R.id.listView_id);
        // Row 0 is B's public post, the only one A can see. A long press on its text opens the
        // dialog with the collect entry.
        row(list, 0).findViewById(R.id.item_circle_message).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.circle_collection).performClick();
        Idle.until("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        row(list, 0).findViewById(R.id.item_circle_message).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.circle_collection).performClick();
        // The second collect of the same post gets the already-collected toast instead of the
        // success toast.
        Idle.until("refused", () -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));

        CollectionsActivity mine = Robolectric.buildActivity(CollectionsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CollectionsActivity.class)).setup().get();
        ListView collections = (ListView) mine.findViewById(R.id.listView_cid);
        Idle.until("my collections", () -> rows(collections) == 1);
        assertEquals("B的公开动态", text(row(collections, 0), R.id.item_collect_message));
        int at = collections.getHeaderViewsCount();
        // The long-press listener is called directly, with header count plus 0 as both position
        // and id.
        collections.getOnItemLongClickListener().onItemLongClick(collections, row(collections, 0), at, at);
        // The refresh entry of the dialog forwards the collection, and delete then removes it from
        // the list.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.refresh).performClick();
        Idle.until("forwarded", () -> "转发成功".equals(ShadowToast.getTextOfLatestToast()));
        collections.getOnItemLongClickListener().onItemLongClick(collections, row(collections, 0), at, at);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete).performClick();
        Idle.until("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(collections));

        // A's newest post on the server now has B's text, which shows the forward became A's own
        // dynamic.
        JSONObject forwarded = Accounts.post(session(PHONE), "/social/dynamic/getDynamicByUser.do", "userId",
                ((SNSApplication) RuntimeEnvironment.getApplication()).getUser_2().userId).getJSONArray("data").getJSONObject(0);
        assertEquals("B的公开动态", forwarded.getString("dynamicContent"));
    }

    /** An article (InfoPublishActivity[auth=article], as the scene's topics open it) needs a picture; posted in the current scene as an article (fromWhere 0). */
    @Test
    public void publishArticle() throws Exception {
        Accounts.register(server, PHONE, PWD, "Lin");
        Accounts.logIn(PHONE, PWD);
        Robolectric.setupContentProvider(PhotoPickTest.MediaProvider.class, "media");
        photo("a.jpg", Color.RED);
        photo("b.jpg", Color.BLUE);
        SNSApplication app = (SNSApplication) RuntimeEnvironment.getApplication();
        // The current scene id is set before the screen is built, so the article is posted into
        // scene 7.
        app.setValue("CURRENT_SCENCE_ID", "7");
        Intent intent = new Intent(app, InfoPublishActivity.class);
        intent.putExtra("auth", "article");
        InfoPublishActivity publish = Robolectric.buildActivity(InfoPublishActivity.class, intent).setup().get();
        ((EditText) publish.findViewById(R.id.publish_edit)).setText("海边游记");
        // Sending with text but no picture only shows the toast; nothing is posted.
        publish.findViewById(R.id.top_right_layout).performClick();
        assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());

        pickTwo(publish);
        publish.findViewById(R.id.top_right_layout).performClick();
        PopupWindow[] dialog = new PopupWindow[1];
        Idle.until("the coins", () -> (dialog[0] = Shadows.shadowOf(app).getLatestPopupWindow()) != null && dialog[0].isShowing());
        dialog[0].getContentView().findViewById(R.id.dialog_ok_layout).performClick();
        JSONObject post = Accounts.post(null, "/social/dynamic/loadDynamic.do", "dynamicId",
                Shadows.shadowOf(publish).getResultIntent().getStringExtra("dynamicId")).getJSONObject("data");
        assertEquals("海边游记", post.getString("dynamicContent"));
        // The server stores fromWhere 0, not the 1 that post() sends for feed posts.
        assertEquals("0", post.getString("fromWhere"));
        assertEquals("7", post.getString("sceneIds"));
        assertEquals("333333", post.getString("dynamicType"));
    }

    /** B's comment on my dynamic, made while B is logged in here, told by the backend stand-in through the IM stand-in (a notice of type 13) that keeps it until I log in: shown unread on the feed, listed, and it opens the dynamic with the comment. */
    @Test
    public void commentNotificationOpensTheDynamic() throws Exception {
        Accounts.register(server, PHONE, PWD, "Lin");
        Accounts.register(server, OTHER, PWD, "Bo");
        String id = post(session(PHONE), "我的动态", "000000");
        // The app logs in as B, so the comment uses B's session from the app's current user.
        Accounts.logIn(OTHER, PWD);
        SNSApplication app = (SNSApplication) RuntimeEnvironment.getApplication();
        Accounts.post(app.getUser_2().sessionId, "/social/dynamic/addDynamicComment.do", "dynamicId", id, "commentContent", "B说");
        // Logging back in as A is what delivers the comment notice held for A.
        Accounts.logIn(PHONE, PWD);
        // The notice counts as stored once the comment-notify table reports one unread item.
        Idle.until("the notice stored", () -> "1".equals(SqLiteCommentNotifyObject.getInstance(app, 1).selectUnReadNum()));
        InformationFlowActivity flow = feed();
        assertEquals(View.VISIBLE, flow.findViewById(R.id.notify_layout).getVisibility());
        // The unread bar on the feed shows the stored count.
        assertEquals("1条未读消息", text(flow.findViewById(android.R.id.content), R.id.notify_text));
        flow.findViewById(R.id.notify_layout).performClick();
        CommentListActivity notices = Accounts.next(flow, CommentListActivity.class);
        ListView list = (ListView) notices.findViewById(R.id.my_comment_list);
        // The notice list has no headers, only footers, so position 0 is the notice itself.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        View notice = list.getAdapter().getView(0, null, list);
        assertEquals("Bo", text(notice, R.id.item_com_name));
        assertEquals("B说", text(notice, R.id.item_com_content));
        assertEquals("我的动态", text(notice, R.id.com_photo_text));
        // Tapping the notice opens the commented dynamic, whose comment list then shows B's
        // comment.
        list.performItemClick(null, 0, 0);
        InfoFlowDetailActivity detail = Accounts.next(notices, InfoFlowDetailActivity.class);
        ListView comments = (ListView) detail.findViewById(R.id.detail_circle_listview);
        Idle.until("the comment", () -> rows(comments) == 1);
        assertEquals("B说", text(row(comments, 0), R.id.item_com_message));
    }

    /** A picked photo viewed full-screen from the publish screen and removed there; the grid keeps the other. */
    @Test
    public void viewAndRemovePickedPhoto() throws Exception {
        Accounts.register(server, PHONE, PWD, "Lin");
        Accounts.logIn(PHONE, PWD);
        Robolectric.setupContentProvider(PhotoPickTest.MediaProvider.class, "media");
        photo("a.jpg", Color.RED);
        photo("b.jpg", Color.BLUE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoPublishActivity.class);
        // Opened with the photo value of auth, the publish screen starts with no picker or
        // recorder.
        intent.putExtra("auth", "photo");
        InfoPublishActivity publish = Robolectric.buildActivity(InfoPublishActivity.class, intent).setup().get();
        pickTwo(publish);
        GridView grid = (GridView) publish.findViewById(R.id.grid_publish);

        // Cell 0 is the first picked photo, and tapping it opens the full-screen pager for a
        // result.
        tap(grid, 0);
        ShadowActivity.IntentForResult view = Shadows.shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(288, view.requestCode);
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, view.intent).setup().get();
        pager.findViewById(R.id.delete_icon).performClick();
        // The delete icon asks for confirmation in a popup, and its OK button removes the photo.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.dialog_ok_layout).performClick();
        pager.findViewById(R.id.top_left_img).performClick();
        // The pager's result is handed back with no intent; only the code reaches the publish
        // screen.
        Shadows.shadowOf(publish).receiveResult(view.intent, Shadows.shadowOf(pager).getResultCode(), null);

        // Two cells are left: the remaining photo and the add cell.
        assertEquals(2, grid.getAdapter().getCount());
    }

    /** A video file (the tiny mp4 of res/raw) at {@code path}. */
    private static File video(String path) throws Exception {
        File file = new File(path);
        // Parent folders are created first, since the recorder's path may point into folders that
        // do not exist yet.
        file.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.welcome);
             FileOutputStream out = new FileOutputStream(file)) {
            // The raw resource is copied byte for byte, so tests can compare the file with what
            // the server stores or the player caches.
            in.transferTo(out);
        }
        return file;
    }

    /** A video dynamic (uploaded by 6073, posted by 6050) opened from the feed on wifi: downloaded and played. */
    @Test
    public void playVideoFromFeed() throws Exception {
        Accounts.register(server, PHONE, PWD, "Lin");
        Accounts.logIn(PHONE, PWD);
        String stoken = session(PHONE);
        byte[] mp4 = Files.readAllBytes(video(FileHandler.getInstance().getRootPath() + "/v.mp4").toPath());
        // The upload goes straight to the server address that ConnectionManager uses, with the
        // session in the STOKEN header.
        HttpURLConnection http = (HttpURLConnection) new URL(ConnectionManager.SERVER_HOST + "/social/dynamic/uploadVideo.do").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("STOKEN", stoken);
        // The body is built by hand as multipart form data. Boundary XX frames one part named
        // video with the file bytes.
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=XX");
        try (OutputStream out = http.getOutputStream()) {
            out.write("--XX\r\nContent-Disposition: form-data; name=\"video\"; filename=\"v.mp4\"\r\n\r\n".getBytes());
            out.write(mp4);
            out.write("\r\n--XX--\r\n".getBytes());
        }
        // The upload answers the stored media URL and a picture URL, and both are passed into the
        // post that follows.
        JSONObject up = new JSONObject(new String(http.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("data");
        Accounts.post(stoken, "/social/dynamic/addDynamic.do", "dynamicContent", "看海", "mediaUrl", up.getString("mediaUrl"),
                "picUrl1", up.getString("picUrl1"), "isPrivate", "000000", "fromWhere", "1", "isAnonymous", "1", "dynamicType", "222222");

        ConnectivityManager net = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The active network is set to connected wifi before the feed opens, so the video is
        // downloaded when it is opened.
        Shadows.shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The media info gives every source a duration of 65000 ms, which is 1 min 5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        InformationFlowActivity flow = feed();
        ListView list = (ListView) flow.findViewById(R.id.listView_id);
        ((GridView) row(list, 0).findViewById(R.id.item_circle_grid)).performItemClick(null, 0, 0);
        MediaPlayerActivity player = Accounts.next(flow, MediaPlayerActivity.class);
        // The surface callback is called by hand, since a Robolectric SurfaceView creates no real
        // surface.
        player.surfaceCreated(((SurfaceView) player.findViewById(R.id.video_surfaceview)).getHolder());
        // the time left of the 65 s video, shown once it plays
        Idle.until("playing", () -> text(player.findViewById(android.R.id.content), R.id.tv_end_time).startsWith("01:0"));
        // The player caches its download as an .mp4 file under showme/cache/temp, and the first
        // such file is compared with the uploaded bytes.
        File played = new File(FileHandler.getInstance().getRootPath() + "/showme/cache/temp").listFiles((dir, name) -> name.endsWith(".mp4"))[0];
        assertTrue(Arrays.equals(mp4, Files.readAllBytes(played.toPath())));
        // A tap on the play button while playing pauses, and the button's icon goes back to the
        // play icon.
        player.findViewById(R.id.btn_play).performClick();
        assertEquals(R.mipmap.media_play_ic, Shadows.shadowOf(((ImageView) player.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId());
    }

    /** From the home's centre menu (closed until its button is tapped), "视频" and the record entry of its dialog (camera and microphone asked with 111, allowed); a TV recorded (the camera gives nothing here: the file the recorder names is put there) and published with a line: uploaded (6073), posted in the home's scene as a video (6050); the home then opens the scene's topics. */
    @Test
    public void recordAndPublishVideo() throws Exception {
        Accounts.register(server, PHONE, PWD, "Lin");
        // Accounts.logIn answers the intent the home screen is built from, and the controller is
        // kept in home so tearDown can close it.
        home = Robolectric.buildActivity(QuestionAnswerActivity.class, Accounts.logIn(PHONE, PWD)).setup();
        QuestionAnswerActivity qaa = home.get();
        // The city name shows once the home has loaded its scene, which later gives the post its
        // scene id of 1.
        Idle.until("the scene", () -> "北京".equals(((TextView) qaa.findViewById(R.id.tv_city_name)).getText().toString()));
        for (int row : new int[]{R.id.rl_article, R.id.rl_video, R.id.rl_plp}) {
            assertFalse(qaa.findViewById(row).isShown());
        }
        qaa.findViewById(R.id.layout_bottom_center).performClick();
        assertTrue(qaa.findViewById(R.id.rl_video).isShown());
        qaa.findViewById(R.id.rl_video).performClick();
        // Item 0 of the video dialog is the record entry; tapping it makes the home ask for camera
        // and microphone.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(qaa).getLastRequestedPermission();
        assertEquals(111, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), Arrays.asList(asked.requestedPermissions));
        // Both permissions are granted by calling the result callback directly.
        qaa.onRequestPermissionsResult(111, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult tv = Shadows.shadowOf(qaa).getNextStartedActivityForResult();
        // The home may start other activities first, so recorded starts are skipped until the one
        // for the publish screen.
        while (!InfoPublishActivity.class.getName().equals(tv.intent.getComponent().getClassName())) {
            tv = Shadows.shadowOf(qaa).getNextStartedActivityForResult();
        }
        assertEquals(104, tv.requestCode);
        assertEquals("TV", tv.intent.getStringExtra("auth"));
        InfoPublishActivity publish = Robolectric.buildActivity(InfoPublishActivity.class, tv.intent).setup().get();
        // Opened with the TV value of auth, the publish screen starts the recorder at once.
        ShadowActivity.IntentForResult open = Shadows.shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(546, open.requestCode);
        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, open.intent).setup().get();
        recorder.findViewById(R.id.recorder_btn).performClick();
        // The first tap starts recording and relabels the button; the second tap stops it and sets
        // the result path.
        assertEquals("停止", text(recorder.findViewById(android.R.id.content), R.id.recorder_btn));
        recorder.findViewById(R.id.recorder_btn).performClick();
        // The recorder names a path but writes no bytes here, so the test copies the raw video to
        // that path before handing the result back.
        File recorded = video(Shadows.shadowOf(recorder).getResultIntent().getStringExtra("path"));
        Shadows.shadowOf(publish).receiveResult(open.intent, Shadows.shadowOf(recorder).getResultCode(),
                Shadows.shadowOf(recorder).getResultIntent());

        publish.findViewById(R.id.top_right_layout).performClick();
        // A video with no text is refused with this toast before any upload.
        assertEquals("请编辑一条说明", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.publish_edit)).setText("砸了");
        publish.findViewById(R.id.top_right_layout).performClick();
        PopupWindow[] dialog = new PopupWindow[1];
        Idle.until("the coins", () -> (dialog[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && dialog[0].isShowing());
        dialog[0].getContentView().findViewById(R.id.dialog_ok_layout).performClick();
        JSONObject post = Accounts.post(null, "/social/dynamic/loadDynamic.do", "dynamicId",
                Shadows.shadowOf(publish).getResultIntent().getStringExtra("dynamicId")).getJSONObject("data");
        assertEquals("222222", post.getString("dynamicType"));
        assertEquals("1", post.getString("sceneIds"));
        // The server's copy of the uploaded video must equal the recorded file byte for byte.
        try (InputStream in = new URL(server.url() + post.getString("mediaUrl")).openStream()) {
            assertTrue(Arrays.equals(Files.readAllBytes(recorded.toPath()), in.readAllBytes()));
        }
        // The publish result passed to the home makes the home open the scene's topics.
        Shadows.shadowOf(qaa).receiveResult(tv.intent, Shadows.shadowOf(publish).getResultCode(), Shadows.shadowOf(publish).getResultIntent());
        Intent topics = Shadows.shadowOf(qaa).getNextStartedActivity();
        // Earlier recorded starts are skipped until the one for SceneTopicActivity, which carries
        // the home's scene id.
        while (!SceneTopicActivity.class.getName().equals(topics.getComponent().getClassName())) {
            topics = Shadows.shadowOf(qaa).getNextStartedActivity();
        }
        assertEquals("1", topics.getStringExtra("sceneId"));
    }
}
