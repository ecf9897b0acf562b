package com.obvanor.sns.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.ContactsContract;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.server.BackendServer;
import com.obvanor.sns.sqlite.SqLiteFriendsObject;
import com.obvanor.sns.ui.chat.AddFriendActivity;
import com.obvanor.sns.ui.chat.FollowUserActivity;
import com.obvanor.sns.ui.chat.FriendsAddGroupActivity;
import com.obvanor.sns.ui.chat.FriendsApplyActivity;
import com.obvanor.sns.ui.chat.FriendsGroupActivity;
import com.obvanor.sns.ui.chat.FriendsHomeActivity;
import com.obvanor.sns.ui.chat.FriendsListActivity;
import com.obvanor.sns.ui.chat.PhoneContactActivity;
import com.obvanor.sns.ui.chat.SearchUserActivity;
import com.obvanor.sns.ui.chat.SetPermissionActivity;
import com.obvanor.sns.ui.chat.UserInfoActivity;
import com.obvanor.sns.ui.chat.UserReportActivity;
import com.obvanor.sns.ui.contact.UserContactActivity;
import com.obvanor.sns.ui.home.HomeContainerActivity;
import com.obvanor.sns.ui.home.UserCenterActivity;
import com.obvanor.sns.ui.map.OtherDynamicActivity;
import com.obvanor.sns.ui.ucenter.uinfo.UserQRCodeActivity;
import com.obvanor.sns.ui.ucenter.usetting.privacy.LetSeeInfoActivity;
import com.obvanor.sns.ui.ucenter.usetting.privacy.SeeInfoFriendListActivity;
import com.obvanor.sns.ui.view.SideBar;
import com.obvanor.sns.zbar.CaptureActivity;
import com.bravobex.studio.file.FileHandler;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/** People and friends: profiles, follows, notes and blacklists, friend requests, search, contacts, QR codes, friend groups, reports, info-flow permissions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsJobsTest {

    /**
     * Every user registered here shares this password.
     */
    private static final String PWD = "secret1";

    private BackendServer server;
    /**
     * The registration replies; their userId and STOKEN fields are read later.
     */
    private JSONObject me, other;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        AppStart.pointAt(server);
        // Each test starts with exactly these two users; extra users such as Su, Wen or Ye
        // register in the test itself, on numbers 13600000003 and 13600000004.
        me = Accounts.register(server, "13600000001", PWD, "Lin");
        other = Accounts.register(server, "13600000002", PWD, "Mo");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String id(JSONObject user) throws Exception {
        return user.getString("userId");
    }

    /** What the other user's device sends. */
    private JSONObject byOther(String path, String... fields) throws Exception {
        // Uses the other user's STOKEN from registration, so it works without the app logging them
        // in.
        return Accounts.post(other.getString("STOKEN"), path, fields);
    }

    private JSONObject byMe(String path, String... fields) throws Exception {
        // Uses the session id the app holds, not my registration STOKEN, so logIn must have run
        // first.
        return Accounts.post(app().getUser_2().sessionId, path, fields);
    }

    private static SNSApplication app() {
        return (SNSApplication) RuntimeEnvironment.getApplication();
    }

    /** The profile once its 3000 reply has shown the name. */
    private static UserInfoActivity loaded(UserInfoActivity screen) {
        TextView name = screen.findViewById(R.id.user_nickname);
        Idle.until("the profile", () -> name.getText().length() > 0);
        return screen;
    }

    /** The home container's contacts tab (通讯录), as the tab starts it; the controller resumes it after an inner screen. */
    private ActivityController<UserContactActivity> contacts() {
        // A fresh home container is built on every call, with the auth extra set to home.
        HomeContainerActivity home = Robolectric.buildActivity(HomeContainerActivity.class,
                new Intent(app(), HomeContainerActivity.class).putExtra("auth", "home")).setup().get();
        home.findViewById(R.id.home_tab_contact).performClick();
        // The tab starts the contacts as an intent; the test checks its target, then builds the
        // activity from it.
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(UserContactActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is returned, not just the activity, so acceptAFriendRequest can pause and
        // resume it.
        return Robolectric.buildActivity(UserContactActivity.class, intent).setup();
    }

    /** The home container's "我" tab; taps the entry of that id in the user centre; answers the centre. */
    private UserCenterActivity centre(int entry) {
        HomeContainerActivity home = Robolectric.buildActivity(HomeContainerActivity.class,
                new Intent(app(), HomeContainerActivity.class).putExtra("auth", "home")).setup().get();
        home.findViewById(R.id.home_tab_ucenter).performClick();
        // The user centre is the activity the home started for its "我" tab.
        UserCenterActivity centre = Accounts.next(home, UserCenterActivity.class);
        centre.findViewById(entry).performClick();
        return centre;
    }

    /** Taps the contacts' header row (0 新的朋友, 1 关注, 4 分组) and answers the screen it opens. */
    private static <T extends Activity> T header(UserContactActivity contacts, int row, Class<T> type) {
        ((ListView) contacts.findViewById(R.id.page_friend_list)).performItemClick(null, row, row);
        // The item click passes a null view; row counts from the top, so header rows come first.
        return Accounts.next(contacts, type);
    }

    /** Lays the list out 10 px tall, so that one row at a time shows. */
    private static void layOut(ListView list) {
        // Exactly 480 by 10 pixels, so at most one row fits and getFirstVisiblePosition tells
        // which row the list scrolled to.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 10);
    }

    /** The name a contacts row shows. */
    private static String rowName(ListView list, int position) {
        // Builds a fresh row view from the adapter, so it works whether or not the list was laid
        // out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.item_sort_title)).getText().toString();
    }

    /** Taps the contacts' friend row with that name; answers the profile it opens, loaded. */
    private UserInfoActivity fromContacts(String name) {
        return fromContacts(contacts().get(), name);
    }

    private static UserInfoActivity fromContacts(UserContactActivity contacts, String name) {
        ListView list = contacts.findViewById(R.id.page_friend_list);
        // Starts after the header rows, so a header's text can never match a friend's name.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (name.equals(rowName(list, i))) {
                list.performItemClick(null, i, i);
                return loaded(Accounts.next(contacts, UserInfoActivity.class));
            }
        }
        throw new AssertionError(name + " not in the contacts");
    }

    /** Contacts → 新的朋友 → search: the user found by that nickname; answers their profile, loaded. */
    private UserInfoActivity found(String nick) {
        // Row 0 of the contacts header is 新的朋友, where the search entry sits.
        FriendsApplyActivity apply = header(contacts().get(), 0, FriendsApplyActivity.class);
        apply.findViewById(R.id.search_layout).performClick();
        SearchUserActivity search = Accounts.next(apply, SearchUserActivity.class);
        ((EditText) search.findViewById(R.id.search_edit)).setText(nick);
        search.findViewById(R.id.search_action).performClick();
        ListView list = search.findViewById(R.id.search_result);
        // Exactly one result is expected, so the nickname must be unique among the registered
        // users.
        Idle.until("the result", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return loaded(Accounts.next(search, UserInfoActivity.class));
    }

    /** The user and I follow each other: friends. */
    private void befriend(JSONObject user) throws Exception {
        Accounts.post(user.getString("STOKEN"), "/attention/insertAttention.do", "beattentionUserId", id(me));
        Accounts.post(me.getString("STOKEN"), "/attention/insertAttention.do", "beattentionUserId", id(user));
    }

    /** Logs me in and waits until the lists the login syncs give the other user that relation. */
    private void logIn(String relation) throws Exception {
        logIn(other, relation);
    }

    private void logIn(JSONObject user, String relation) throws Exception {
        // Always logs in as me, whatever user is checked below.
        Accounts.logIn("13600000001", PWD);
        String userId = id(user);
        // Polls the local friends database until getFriendRelation gives the expected word for
        // that user, such as friend, stranger or fans; the lists come in after the login, not with
        // it.
        Idle.until("the synced lists", () -> relation.equals(SqLiteFriendsObject.getInstance(app(), 1).getFriendRelation(userId)));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the "操作" menu and taps the item with that label. */
    private static void menu(Activity screen, String label) {
        screen.findViewById(R.id.top_right_layout).performClick();
        // The menu is the latest popup window the application shows.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.list_menu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each menu row is a TextView in its own right, so its text is the label.
            if (label.equals(((TextView) row).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError(label + " not in the menu");
    }

    private static void toast(String text) {
        // Waits for the toast, since most results come back from the server after the click.
        Idle.until(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private JSONArray list(String path) throws Exception {
        // The data array of the reply to a call made under my current session.
        return byMe(path).getJSONArray("data");
    }

    /** A stranger's profile: name, signature, sex and relation from 3000; its strip of dynamics with pictures (7010)
     *  opens their dynamics; then the contacts (which flag the friend's new dynamic, 4190) open the friend's row: that
     *  friend, not the user handed to the dynamics. */
    @Test
    public void viewSomeonesProfile() throws Exception {
        JSONObject su = Accounts.register(server, "13600000003", PWD, "Su");
        // Su becomes my friend and posts a text dynamic; Mo posts one with a picture and stays a
        // stranger to me.
        befriend(su);
        Accounts.post(su.getString("STOKEN"), "/social/dynamic/addDynamic.do", "dynamicContent", "Su的动态", "isPrivate", "000000",
                "dynamicType", "444444");
        byOther("/social/dynamic/addDynamic.do", "dynamicContent", "Mo的照片", "picUrl1", "/upload/dynamic/1_s.png",
                "isPrivate", "000000", "fromWhere", "1", "isAnonymous", "1", "dynamicType", "111111");
        // Waits on Su's relation, not Mo's, because the wait is on the friend.
        logIn(su, "friend");
        UserInfoActivity screen = found("Mo");
        assertEquals("Mo", text(screen, R.id.user_nickname));
        assertEquals("该用户很懒，什么也没有留下~", text(screen, R.id.user_signature));
        assertEquals("陌生人", text(screen, R.id.user_relation));
        // A stranger's profile offers the follow button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.user_follow).getVisibility());

        RecyclerView strip = screen.findViewById(R.id.recyclerview);
        Idle.until("the dynamics strip", () -> strip.getAdapter().getItemCount() == 1);
        // Measured with unspecified specs and laid out 1000 by 400 so the RecyclerView creates its
        // child; with no layout it has no child to click.
        strip.measure(0, 0);
        strip.layout(0, 0, 1000, 400);
        strip.getChildAt(0).performClick();
        OtherDynamicActivity dynamics = Accounts.next(screen, OtherDynamicActivity.class);
        ListView list = dynamics.findViewById(R.id.list_dynamic);
        Idle.until("their dynamics", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The first row after the headers is Mo's dynamic.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Mo的照片", ((TextView) row.findViewById(R.id.item_circle_message)).getText().toString());

        UserContactActivity contacts = contacts().get();
        ListView rows = contacts.findViewById(R.id.page_friend_list);
        // Row 3 of the contacts header is 朋友动态; its notify view turns visible once Su's new
        // dynamic is counted.
        View news = rows.getAdapter().getView(3, null, rows).findViewById(R.id.notify);
        Idle.until("the friends' news (4190)", () -> news.getVisibility() == View.VISIBLE);
        // The friend's row opens Su's profile, not the Mo handed to the dynamics screen above.
        UserInfoActivity friend = fromContacts(contacts, "Su");
        assertEquals("Su", text(friend, R.id.user_nickname));
        assertEquals("好友", text(friend, R.id.user_relation));
    }

    /** Follow from the profile, then unfollow through the menu; the backend and the local relation follow. */
    @Test
    public void followThenUnfollow() throws Exception {
        // Waits until the synced lists show Mo as a stranger.
        logIn("stranger");
        UserInfoActivity screen = found("Mo");
        screen.findViewById(R.id.user_follow).performClick();
        toast("关注成功");
        assertEquals("关注", text(screen, R.id.user_relation));
        assertEquals(1, list("/attention/selectAttention.do").length());

        menu(screen, "取消关注");
        toast("取消关注成功");
        // Back to 陌生人 on screen, and back to no follows on the backend.
        assertEquals("陌生人", text(screen, R.id.user_relation));
        assertEquals(0, list("/attention/selectAttention.do").length());
    }

    /** From the follow lists: 关注我的 lists my fan, 我关注的 whom I follow; following back the fan makes a friend; unfollowing the friend on the profile leaves a fan. */
    @Test
    public void followingBackAFanMakesAFriend() throws Exception {
        JSONObject wen = Accounts.register(server, "13600000003", PWD, "Wen");
        Accounts.post(me.getString("STOKEN"), "/attention/insertAttention.do", "beattentionUserId", id(wen));
        byOther("/attention/insertAttention.do", "beattentionUserId", id(me));
        logIn("fans");
        // Row 1 of the contacts header is 关注.
        FollowUserActivity follows = header(contacts().get(), 1, FollowUserActivity.class);
        assertEquals("关注我的", text(follows, R.id.follow_user_left_text));
        ListView fans = follows.findViewById(R.id.follow_user_left_list);
        assertEquals(1, fans.getAdapter().getCount());
        assertEquals(id(other), ((FriendElement) fans.getAdapter().getItem(0)).id);
        // The fan's row offers 关注; tapping it follows Mo back, which takes Mo off the fans list
        // and makes one friend on the backend.
        TextView back = fans.getAdapter().getView(0, null, fans).findViewById(R.id.item_follow_remove);
        assertEquals("关注", back.getText().toString());
        back.performClick();
        toast("关注成功");
        assertEquals(0, fans.getAdapter().getCount());
        assertEquals(1, list("/social/userFriend/getFriendsOfUser.do").length());
        View right = follows.findViewById(R.id.follow_user_right_view);
        // A touch at the middle of the right tab switches the screen to 我关注的.
        ControlsJobsTest.touch(right, 0.5f, 0.5f);
        assertEquals("我关注的", text(follows, R.id.follow_user_right_text));
        ListView followed = follows.findViewById(R.id.follow_user_right_list);
        // Only Wen is listed here.
        assertEquals(1, followed.getAdapter().getCount());
        assertEquals(id(wen), ((FriendElement) followed.getAdapter().getItem(0)).id);

        UserInfoActivity screen = fromContacts("Mo");
        assertEquals("好友", text(screen, R.id.user_relation));
        menu(screen, "取消关注");
        toast("取消关注成功");
        // Unfollowing a friend leaves a fan, since Mo still follows me.
        assertEquals("粉丝", text(screen, R.id.user_relation));
        assertEquals(0, list("/social/userFriend/getFriendsOfUser.do").length());
    }

    /** A note for a friend, then blacklist a user and take them off again. */
    @Test
    public void noteAFriendThenBlacklistAndUnblacklist() throws Exception {
        befriend(other);
        logIn("friend");
        UserInfoActivity screen = fromContacts("Mo");
        assertEquals("好友", text(screen, R.id.user_relation));
        menu(screen, "设置备注名");
        // The note popup is the latest popup, with the field update_content and the button
        // update_submit.
        PopupWindow note = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) note.getContentView().findViewById(R.id.update_content)).setText("Momo");
        note.getContentView().findViewById(R.id.update_submit).performClick();
        toast("设置成功");
        // Saving the note closes the profile.
        assertTrue(screen.isFinishing());
        // The note is stored on the backend as friendNote and in the local database, where
        // getFriend returns it as the name.
        assertEquals("Momo", list("/social/userFriend/getFriendsOfUser.do").getJSONObject(0).getString("friendNote"));
        assertEquals("Momo", SqLiteFriendsObject.getInstance(screen, 1).getFriend(id(other), 3).name);

        // The contacts now list Mo under the note, so the row is found by Momo.
        screen = fromContacts("Momo");
        assertEquals("Momo", text(screen, R.id.user_nickname));
        menu(screen, "移到黑名单");
        PopupWindow confirm = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Blacklisting asks first; dialog_ok_layout confirms it.
        confirm.getContentView().findViewById(R.id.dialog_ok_layout).performClick();
        toast("拉黑成功");
        assertEquals(1, list("/user/info/getBlacklistOfUser.do").length());
        menu(screen, "移除黑名单");
        toast("黑名单移除成功");
        // Taking Mo off the blacklist also closes the profile.
        assertTrue(screen.isFinishing());
        assertEquals(0, list("/user/info/getBlacklistOfUser.do").length());
    }

    /** A friend deleted from their profile's menu (4080): gone from my contacts and the backend's friends, still my follower. */
    @Test
    public void deleteAFriend() throws Exception {
        befriend(other);
        logIn("friend");
        UserInfoActivity screen = fromContacts("Mo");
        menu(screen, "删除好友");
        toast("删除成功");
        assertTrue(screen.isFinishing());
        // Deleting ends only the friendship: no friends remain on the backend, yet Mo still
        // follows me.
        assertEquals(0, list("/social/userFriend/getFriendsOfUser.do").length());
        assertEquals(id(other), list("/attention/selectAttentionMe.do").getJSONObject(0).getString("userId"));
        ListView list = contacts().get().findViewById(R.id.page_friend_list);
        // Only the header rows remain in the contacts list.
        assertEquals(list.getHeaderViewsCount(), list.getAdapter().getCount());
        String[] words = {"新的朋友", "关注", "群组聊天", "朋友动态", "好友群组"};
        for (int i = 0; i < words.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each header row's first child holds its label, checked against the five fixed
            // entries in order.
            assertEquals(words[i], ((TextView) ((android.view.ViewGroup) row).getChildAt(0)).getText().toString());
        }
    }

    /** On the friend home (nothing opens it: started as the host would, with its userId): its menu follows the
     *  relation the backend tells (4170), and deleting the friend there reaches the backend. */
    @Test
    public void friendHomeMenuFollowsTheRelation() throws Exception {
        befriend(other);
        logIn("friend");
        // Built with the userId extra, the way the host would start it.
        FriendsHomeActivity screen = Robolectric.buildActivity(FriendsHomeActivity.class,
                new Intent(app(), FriendsHomeActivity.class).putExtra("userId", id(other))).setup().get();
        // The relation label fills in once the backend answers, so the test waits for 好友.
        Idle.until("the relation (4170)", () -> "好友".equals(text(screen, R.id.friend_if_number)));
        // The menu item here reads 删除, not 删除好友 as on the profile.
        menu(screen, "删除");
        toast("删除成功");
        assertEquals(0, list("/social/userFriend/getFriendsOfUser.do").length());
    }

    /** On the friend home (started as the host would): 4170 tells whose request it is: my own request doesn't make it theirs, so the card of the
     *  one I asked reads 陌生人 (a request to me leaves the label unset). */
    @Test
    public void friendHomeOfTheOneIAsked() throws Exception {
        JSONObject su = Accounts.register(server, "13600000003", PWD, "Su");
        // The request goes from me to Su; Su never answers it.
        Accounts.post(me.getString("STOKEN"), "/social/userFriend/addBefriendRequest.do", "requestUserId", id(me),
                "responseUserId", id(su), "requestMsg", "hi, Lin here");
        // The wait is on Mo's relation, stranger, because logIn(String) always checks the other
        // user.
        logIn("stranger");
        FriendsHomeActivity asked = Robolectric.buildActivity(FriendsHomeActivity.class,
                new Intent(app(), FriendsHomeActivity.class).putExtra("userId", id(su))).setup().get();
        // My own pending request must not make Su count as a requester, so Su's card reads 陌生人.
        Idle.until("the relation (4170)", () -> "陌生人".equals(text(asked, R.id.friend_if_number)));
    }

    /** A request the other user's device sent (4040), accepted on the contacts' new-friends screen; back on the
     *  contacts they are listed, and the side bar's M brings their row up. */
    @Test
    public void acceptAFriendRequest() throws Exception {
        byOther("/social/userFriend/addBefriendRequest.do", "requestUserId", id(other), "responseUserId", id(me), "requestMsg", "hi, Mo here");
        logIn("stranger");
        ActivityController<UserContactActivity> contacts = contacts();
        FriendsApplyActivity screen = header(contacts.get(), 0, FriendsApplyActivity.class);
        ListView list = screen.findViewById(R.id.friend_apply_list);
        Idle.until("the request", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("hi, Mo here", ((TextView) row.findViewById(R.id.item_add_user_content)).getText().toString());
        // The status button on the row accepts the request.
        row.findViewById(R.id.item_add_user_status).performClick();
        toast("好友添加成功");
        // A freshly built row must read 已添加 once the list reloads after the accept.
        Idle.until("the list again", () -> "已添加".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.item_add_user_status)).getText().toString()));
        assertEquals(id(other), list("/social/userFriend/getFriendsOfUser.do").getJSONObject(0).getString("userId"));

        // Pause and resume stand for coming back from the inner screen; the friends list is read
        // again afterwards.
        contacts.pause().resume();
        ListView friends = contacts.get().findViewById(R.id.page_friend_list);
        int first = friends.getHeaderViewsCount();
        // One friend row now follows the headers, and it is Mo.
        assertEquals(first + 1, friends.getAdapter().getCount());
        assertEquals("Mo", rowName(friends, first));
        SideBar bar = contacts.get().findViewById(R.id.page_friend_sidrbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The side bar is laid out 40 by 2700; a press at x 20, y 1250 is where the test expects
        // the letter M.
        bar.layout(0, 0, 40, 2700);
        // The list is laid out before the touch so it can scroll, and again after so
        // getFirstVisiblePosition reflects the scroll.
        layOut(friends);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 1250, 0));
        layOut(friends);
        // Mo's row, the first after the headers, is brought to the top.
        assertEquals(first, friends.getFirstVisiblePosition());
    }

    /** Search by nickname from the new-friends screen, then open the one found. */
    @Test
    public void searchUsersByKeyword() throws Exception {
        logIn("stranger");
        FriendsApplyActivity apply = header(contacts().get(), 0, FriendsApplyActivity.class);
        apply.findViewById(R.id.search_layout).performClick();
        SearchUserActivity screen = Accounts.next(apply, SearchUserActivity.class);
        View action = screen.findViewById(R.id.search_action);
        assertFalse(action.isShown()); // nothing to search yet
        ((EditText) screen.findViewById(R.id.search_edit)).setText("Mo");
        action.performClick();
        ListView list = screen.findViewById(R.id.search_result);
        Idle.until("the result", () -> list.getAdapter().getCount() == 1 && list.isShown());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The profile intent carries the found user's id as the extra userId.
        assertEquals(id(other), Shadows.shadowOf(screen).getNextStartedActivity().getStringExtra("userId"));

        ((EditText) screen.findViewById(R.id.search_edit)).setText("nobody");
        assertFalse(list.isShown()); // the old result is hidden under the new key
        screen.findViewById(R.id.search_action).performClick();
        TextView hint = screen.findViewById(R.id.search_hint);
        // A key with no match shows the hint 没有找到相关结果 rather than an empty list.
        Idle.until("no result", () -> "没有找到相关结果".equals(hint.getText().toString()));
    }

    /** Report a user from the profile menu with one of five distinct reasons; the backend holds that reason. */
    @Test
    public void reportAUser() throws Exception {
        logIn("stranger");
        UserInfoActivity profile = found("Mo");
        menu(profile, "举报");
        UserReportActivity screen = Accounts.next(profile, UserReportActivity.class);
        // The five reason labels are collected into a set; a size of 5 shows no two are the same.
        Set<String> reasons = new HashSet<>();
        for (int id : new int[] {R.id.report_reason_one_text, R.id.report_reason_two_text, R.id.report_reason_three_text,
                R.id.report_reason_four_text, R.id.report_reason_five_text}) {
            reasons.add(text(screen, id));
        }
        assertEquals(5, reasons.size());
        screen.findViewById(R.id.report_reason_submit).performClick();
        // Sending with no reason chosen is refused at once with a toast, before any server call.
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.report_reason_two_view).performClick();
        screen.findViewById(R.id.report_reason_submit).performClick();
        toast("举报成功");
        assertTrue(screen.isFinishing());
        // server.reports() records what reached the backend; the first report holds the chosen
        // label and Mo's id.
        assertEquals(text(screen, R.id.report_reason_two_text), server.reports().get(0).get("reportReason"));
        assertEquals(id(other), server.reports().get(0).get("reportedUserId"));
    }

    /** The group screen's grid: taps the last cell (add), picks the friend with that name and comes back. */
    private static void pick(FriendsAddGroupActivity screen, String name) {
        GridView grid = screen.findViewById(R.id.friend_gridView);
        // The last cell is the add cell, at position count - 1.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        // The friend picker is built from the intent the add cell started for a result.
        FriendsListActivity picker = Robolectric.buildActivity(FriendsListActivity.class, pick.intent).setup().get();
        ListView friends = picker.findViewById(R.id.choose_friend_list);
        // Three rows, one for each friend in makeEditAndDeleteAFriendGroup: Mo, Su and Ye.
        assertEquals(3, friends.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            if (name.equals(rowName(friends, i))) {
                // Every row whose name matches is clicked, so a duplicate name would be clicked
                // twice.
                friends.performItemClick(null, i, 0);
            }
        }
        picker.findViewById(R.id.top_right_layout).performClick();
        // The picker's result code goes back with no data intent.
        Shadows.shadowOf(screen).receiveResult(pick.intent, Shadows.shadowOf(picker).getResultCode(), null);
    }

    /** From the contacts' groups, a new friend group with Mo and Su; edited: renamed, Mo (the first of the two)
     *  removed, Ye added; then deleted. */
    @Test
    public void makeEditAndDeleteAFriendGroup() throws Exception {
        JSONObject su = Accounts.register(server, "13600000003", PWD, "Su");
        JSONObject ye = Accounts.register(server, "13600000004", PWD, "Ye");
        befriend(other);
        befriend(ye);
        befriend(su);
        // Su is the last friend made, so waiting on Su's relation means the friend lists are
        // synced.
        logIn(su, "friend");
        // Row 4 of the contacts header is 好友群组.
        FriendsGroupActivity groups = header(contacts().get(), 4, FriendsGroupActivity.class);
        groups.findViewById(R.id.friend_group_add_img).performClick();
        ShadowActivity.IntentForResult add = Shadows.shadowOf(groups).getNextStartedActivityForResult();
        FriendsAddGroupActivity screen = Robolectric.buildActivity(FriendsAddGroupActivity.class, add.intent).setup().get();
        ((EditText) screen.findViewById(R.id.friend_addGroup_name)).setText("Work");
        pick(screen, "Mo");
        pick(screen, "Su");
        screen.findViewById(R.id.top_right_layout).performClick();
        Idle.until("added", screen::isFinishing);
        // The editor's result code is handed back so the groups screen reloads.
        Shadows.shadowOf(groups).receiveResult(add.intent, Shadows.shadowOf(screen).getResultCode(), null);

        ListView list = groups.findViewById(R.id.friend_group_list);
        Idle.until("the group", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Work", ((TextView) row.findViewById(R.id.item_function_name)).getText().toString());
        // 2位 counts the two members picked, Mo and Su.
        assertEquals("2位", ((TextView) row.findViewById(R.id.item_function_number)).getText().toString());

        // Tapping a group opens the same editor for a result, this time holding the group.
        list.performItemClick(row, 0, 0);
        ShadowActivity.IntentForResult edit = Shadows.shadowOf(groups).getNextStartedActivityForResult();
        screen = Robolectric.buildActivity(FriendsAddGroupActivity.class, edit.intent).setup().get();
        EditText name = screen.findViewById(R.id.friend_addGroup_name);
        assertEquals("Work", name.getText().toString());
        name.setText("Team");
        GridView grid = screen.findViewById(R.id.friend_gridView);
        // Members stay in the order picked, so cell 0 is Mo.
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Mo", ((TextView) first.findViewById(R.id.item_grid_name)).getText().toString());
        View mo = first.findViewById(R.id.item_grid_remove);
        assertEquals(View.VISIBLE, mo.getVisibility());
        mo.performClick();
        // Removing Mo leaves two cells: Su and the add cell.
        assertEquals(2, grid.getAdapter().getCount());
        pick(screen, "Ye");
        screen.findViewById(R.id.top_right_layout).performClick();
        Idle.until("saved", screen::isFinishing);
        Shadows.shadowOf(groups).receiveResult(edit.intent, Shadows.shadowOf(screen).getResultCode(), null);
        Idle.until("the renamed group", () -> "Team".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.item_function_name)).getText().toString()));
        // The backend now holds Su and then Ye, in that order, with Mo gone.
        JSONArray members = list("/social/userGroup/getFriendGroupOfUser.do").getJSONObject(0).getJSONArray("userList");
        assertEquals(2, members.length());
        assertEquals(id(su), members.getJSONObject(0).getString("userId"));
        assertEquals(id(ye), members.getJSONObject(1).getString("userId"));

        row = list.getAdapter().getView(0, null, list);
        // A long press on the group asks to delete it; dialog_ok_layout confirms.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        PopupWindow confirm = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.dialog_ok_layout).performClick();
        toast("删除成功");
        Idle.until("no group", () -> list.getAdapter().getCount() == 0);
    }

    /** From a friend's profile, hide my info flow from them (my dynamic leaves their feed), then show it again. */
    @Test
    public void hideMyInfoFlowFromAFriend() throws Exception {
        // A mutual follow makes Mo my friend, so Mo's feed includes my dynamics.
        byOther("/attention/insertAttention.do", "beattentionUserId", id(me));
        Accounts.post(me.getString("STOKEN"), "/attention/insertAttention.do", "beattentionUserId", id(other));
        logIn("friend");
        // My dynamic is posted after login, under the app's session.
        byMe("/social/dynamic/addDynamic.do", "dynamicContent", "Lin的动态", "isPrivate", "000000", "dynamicType", "444444");
        UserInfoActivity profile = fromContacts("Mo");
        menu(profile, "查看信息流权限");
        SetPermissionActivity screen = Accounts.next(profile, SetPermissionActivity.class);
        ImageView state = screen.findViewById(R.id.set_permission_state_img);
        // The toggle's state is read from the resource its drawable was created from; it starts
        // off.
        Idle.until("off", () -> Shadows.shadowOf(state.getDrawable()).getCreatedFromResId() == R.mipmap.toggle_off);
        screen.findViewById(R.id.set_permission_view).performClick();
        Idle.until("on", () -> Shadows.shadowOf(state.getDrawable()).getCreatedFromResId() == R.mipmap.toggle_on);
        // Hiding adds Mo to my unseen list on the backend, and my dynamic leaves Mo's feed.
        assertEquals(id(other), list("/user/info/getDynamicUnseedUserList.do").getJSONObject(0).getString("userId"));
        assertEquals(0, theirFeed().length());
        screen.findViewById(R.id.set_permission_view).performClick();
        Idle.until("off", () -> Shadows.shadowOf(state.getDrawable()).getCreatedFromResId() == R.mipmap.toggle_off);
        // Showing again empties the list and brings the dynamic back.
        assertEquals(0, list("/user/info/getDynamicUnseedUserList.do").length());
        assertEquals(1, theirFeed().length());
    }

    /** The other user's friends feed (6000). */
    private JSONArray theirFeed() throws Exception {
        // Called under Mo's session: page 1 of up to 10 dynamics from Mo's friends.
        return byOther("/social/dynamic/getDynamicOfFriends.do", "filterCondition", "friend", "pageSize", "10",
                "currentPage", "1").getJSONArray("data");
    }

    /** From the privacy settings: a friend found by name and added to the info-flow block list, then taken off. */
    @Test
    public void blockAFriendFromMyInfoFlowInPrivacySettings() throws Exception {
        byOther("/attention/insertAttention.do", "beattentionUserId", id(me));
        Accounts.post(me.getString("STOKEN"), "/attention/insertAttention.do", "beattentionUserId", id(other));
        logIn("friend");
        // 我 → layout_item6 opens the system settings, and setting_self its privacy page.
        Activity settings = Accounts.next(centre(R.id.layout_item6), com.obvanor.sns.ui.ucenter.usetting.SystemSettingActivity.class);
        settings.findViewById(R.id.setting_self).performClick();
        Activity privacy = Accounts.next(settings, com.obvanor.sns.ui.ucenter.usetting.privacy.PrivacySettingActivity.class);
        privacy.findViewById(R.id.self_unshow_one).performClick();
        LetSeeInfoActivity blocked = Accounts.next(privacy, LetSeeInfoActivity.class);
        // The block list's top right button starts the friend picker for a result.
        blocked.findViewById(R.id.top_right_layout).performClick();
        ShadowActivity.IntentForResult add = Shadows.shadowOf(blocked).getNextStartedActivityForResult();
        SeeInfoFriendListActivity picker = Robolectric.buildActivity(SeeInfoFriendListActivity.class, add.intent).setup().get();
        ((EditText) picker.findViewById(R.id.not_edit)).setText("Mo");
        picker.findViewById(R.id.not_tv).performClick();
        ListView friends = picker.findViewById(R.id.not_listView);
        // The search is done once search_hint is gone.
        Idle.until("the search", () -> picker.findViewById(R.id.search_hint).getVisibility() == View.GONE);
        // Exactly one row besides headers and footers: Mo.
        assertEquals(1, friends.getAdapter().getCount() - friends.getHeaderViewsCount() - friends.getFooterViewsCount());
        int at = friends.getHeaderViewsCount();
        friends.performItemClick(friends.getAdapter().getView(at, null, friends), at, 0);
        picker.findViewById(R.id.top_right_layout).performClick();
        Idle.until("added", picker::isFinishing);
        Shadows.shadowOf(blocked).receiveResult(add.intent, Shadows.shadowOf(picker).getResultCode(), null);

        // The block list reloads after the picker's result code is handed back.
        ListView list = blocked.findViewById(R.id.see_list);
        int first = list.getHeaderViewsCount();
        Idle.until("the blocked friend", () -> list.getAdapter().getCount() > first + list.getFooterViewsCount());
        View row = list.getAdapter().getView(first, null, list);
        // The name view's tag holds the user's id.
        assertEquals(id(other), row.findViewById(R.id.item_follow_name).getTag());
        list.getOnItemLongClickListener().onItemLongClick(list, row, first, 0);
        // The long press opens a dialog whose photo_de button removes the block.
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_de).performClick();
        toast("取消成功");
        assertEquals(0, list("/user/info/getDynamicUnseedUserList.do").length());
    }

    /** The home's "我" → my info → my QR code, which reads my id after '='; saved to the camera folder. */
    @Test
    public void showAndSaveMyQrCode() throws Exception {
        logIn("stranger");
        // The user centre's user_layout opens my own info screen, not the profile screen used
        // elsewhere.
        Activity info = Accounts.next(centre(R.id.user_layout), com.obvanor.sns.ui.ucenter.uinfo.UserInfoActivity.class);
        info.findViewById(R.id.layout_qrcode).performClick();
        // The QR code screen is built from the intent my info screen started for a result.
        UserQRCodeActivity screen = Robolectric.buildActivity(UserQRCodeActivity.class,
                Shadows.shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        ImageView code = screen.findViewById(R.id.user_qrcode_id);
        String[] text = new String[1];
        // A one-slot array lets the lambda keep the decoded text; read() gives null until the
        // image decodes.
        Idle.until("the code", () -> (text[0] = read(code)) != null);
        // The code's text holds my id after the '='.
        assertEquals(id(me), text[0].split("=")[1]);
        screen.findViewById(R.id.user_code_saveid).performClick();
        assertEquals("保存完毕", ShadowToast.getTextOfLatestToast());
        // The saved file lands in the camera folder as SM_my_qr_code.jpg and must not be empty.
        assertTrue(new File(FileHandler.getInstance().getCameraPath() + "SM_my_qr_code.jpg").length() > 0);
    }

    /** The contacts' "+" → 添加好友 → 扫一扫; I lock and unlock the screen; the camera's frame shows the other user's QR code; their profile opens. */
    @Test
    public void scanSomeonesQrCode() throws Exception {
        logIn("stranger");
        UserContactActivity contacts = contacts().get();
        contacts.findViewById(R.id.top_right_layout).performClick();
        View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup is measured 480 by 800 so the entry's height shows it is laid out, not
        // collapsed.
        popup.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        View entry = popup.findViewById(R.id.addRight_add_layout);
        assertTrue(entry.getMeasuredHeight() > 0);
        assertEquals("添加好友", ((TextView) ((android.view.ViewGroup) entry).getChildAt(0)).getText().toString());
        entry.performClick();
        AddFriendActivity add = Accounts.next(contacts, AddFriendActivity.class);
        // The third option starts the scanner for a result with request code 200.
        add.findViewById(R.id.add_friend_three_view).performClick();
        ShadowActivity.IntentForResult scan = Shadows.shadowOf(add).getNextStartedActivityForResult();
        assertEquals(200, scan.requestCode);
        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup();
        CaptureActivity screen = capture.get();
        ShadowSurfaceView.FakeSurfaceHolder surface = Shadows.shadowOf((SurfaceView) screen.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        // Each callback the screen registered gets surfaceCreated, as the system would report on a
        // new surface.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        capture.pause().resume(); // the surface stays
        // The screen's private camera field is read by reflection; it must exist and be
        // previewing.
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        assertTrue(camera != null && Shadows.shadowOf(camera).isPreviewing());

        // the camera's part: a preview frame (its Y plane) of the other user's QR code
        String png = byOther("/user/info/createQRCodeBefriend.do").getJSONObject("data").getString("QRCodeUrl");
        Bitmap code;
        try (InputStream in = new URL(server.url() + png).openStream()) {
            code = BitmapFactory.decodeStream(in);
        }
        int w = code.getWidth(), h = code.getHeight();
        // A YUV 4:2:0 sized frame: w*h luma bytes and then w*h/2 chroma bytes, left zero; a 300 by
        // 300 code gives 135000 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) {
            int c = code.getPixel(i % w, i / w);
            // Luma from the 0.299, 0.587, 0.114 weights in integer thousandths; white (255, 255,
            // 255) gives 255, stored as byte -1, which reads back as 255 unsigned.
            frame[i] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
        }
        Camera.Parameters parameters = camera.getParameters();
        // The preview size is set to the bitmap's size, so the frame is read as w by h.
        parameters.setPreviewSize(w, h);
        camera.setParameters(parameters);
        Shadows.shadowOf(camera).invokePreviewCallback(frame);

        // A frame that decodes closes the scanner, and its result goes back to the add-friend
        // screen.
        assertTrue(screen.isFinishing());
        Shadows.shadowOf(add).receiveResult(scan.intent, Shadows.shadowOf(screen).getResultCode(),
                Shadows.shadowOf(screen).getResultIntent());
        UserInfoActivity profile = loaded(Accounts.next(add, UserInfoActivity.class));
        assertEquals("Mo", text(profile, R.id.user_nickname));
    }

    /** With the contacts permission, the new-friends screen lists the phone's contacts; a tap writes them an SMS. */
    @Test
    public void inviteAPhoneContactBySms() throws Exception {
        // The phone's contacts come from the provider below, registered under the contacts
        // authority.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        logIn("stranger");
        FriendsApplyActivity apply = header(contacts().get(), 0, FriendsApplyActivity.class);
        apply.findViewById(R.id.friend_new_phone_contact).performClick();
        PhoneContactActivity screen = Accounts.next(apply, PhoneContactActivity.class);
        ListView list = screen.findViewById(R.id.phone_contact_list);
        // One row, because Bob has no number.
        Idle.until("the contacts", () -> list.getAdapter().getCount() == 1);
        assertEquals("Ann", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_add_user_name)).getText().toString());
        list.performItemClick(null, 0, 0);
        Intent sms = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes to Ann's number as a smsto URI with a body that is not empty.
        assertEquals("smsto:13911112222", sms.getData().toString());
        assertTrue(sms.getStringExtra("sms_body").length() > 0);
    }

    /** The phone's contacts: one with a number, one without (which the list leaves out). */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the query and returns the same two rows every time, under whatever
            // projection the caller asks for. Each row has four values: a name, a number and two
            // longs, so a projection of any other length makes addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"Ann", "13911112222", 0L, 1L});
            cursor.addRow(new Object[] {"Bob", "", 0L, 2L});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returns true so the provider counts as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The text of the QR code the view shows, or null while it shows none. */
    private static String read(ImageView view) {
        // Null until the view holds a bitmap.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The ARGB pixels, row by row, that RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (ReaderException e) {
            // Any ReaderException, such as no code found yet, gives null so the caller's wait
            // keeps polling.
            return null;
        }
    }
}
