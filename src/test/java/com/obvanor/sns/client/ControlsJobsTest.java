/*
 * A Robolectric test drives the app against a local backend that is started fresh for each test
 * and stopped after it. The test registers two accounts and builds the data the screens need: a
 * group, a follow, two posts and one comment. It then opens each screen the way the app does and
 * passes the controls to shown, which waits for layout and asserts a word or an image through
 * marked. touch and row use the same Idle.until polling, so every check waits for asynchronous
 * work instead of reading the screen at once.
 */
package com.obvanor.sns.client;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravobex.studio.utils.Session;
import com.obvanor.sns.elements.MessageUserElement;
import com.obvanor.sns.server.BackendServer;
import com.obvanor.sns.sqlite.SqLiteCommentNotifyObject;
import com.obvanor.sns.sqlite.SqLiteGroupObject;
import com.obvanor.sns.sqlite.SqLiteUnReadObject;
import com.obvanor.sns.ui.chat.ChatingActivity;
import com.obvanor.sns.ui.chat.FollowUserActivity;
import com.obvanor.sns.ui.chat.FriendsApplyActivity;
import com.obvanor.sns.ui.chat.GroupChatSettingActivity;
import com.obvanor.sns.ui.chat.SearchUserActivity;
import com.obvanor.sns.ui.contact.UserContactActivity;
import com.obvanor.sns.ui.home.HomeContainerActivity;
import com.obvanor.sns.ui.home.RecentlyChatMessageActivity;
import com.obvanor.sns.ui.map.MagazineActivity;
import com.obvanor.sns.ui.map.ScenesCityActivity;
import com.obvanor.sns.ui.ucenter.MyTrackActivity;
import com.obvanor.sns.ui.ucenter.PlayVideoActivity;
import com.obvanor.sns.ui.ucenter.ipublish.CommentListActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InfoFlowDetailActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InfoPublishActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InformationFlowActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The controls a person taps: each one the code listens on shows on its screen, with a word or an image of its own. */
@RunWith(RobolectricTestRunner.class)
public class ControlsJobsTest {

    /**
     * One password is shared by both registrations and both later logins, so each log-in must use
     * this same value.
     */
    private static final String PWD = "secret1";

    /**
     * Set in setUp and stopped in tearDown, so no test sees accounts or posts left by another.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        // The app is pointed at the server only after it has started, so every request below
        // reaches this instance.
        AppStart.pointAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The screens as the app opens them: the contacts, their 新的朋友, 关注 and user search; the feed, a dynamic with no comment yet, the comment notices and the publish screen; my group's settings and 选择; the city scenes; 秀我杂志 and the video player, which the host opens by their intent. */
    @Test
    public void eachListenedControlShowsItsWordOrImage() throws Exception {
        JSONObject me = Accounts.register(server, "13900000031", PWD, "Lin");
        JSONObject mo = Accounts.register(server, "13900000032", PWD, "Mo");
        // The second account is made a member, and the group id comes back in the reply's data
        // field. The synced-group check later waits for a count of 2, the creator plus this one
        // member.
        String groupId = Accounts.post(me.getString("STOKEN"), "/chatGroup/createGroup.do", "groupName", "周末爬山",
                "userIds", mo.getString("userId"), "groupHeadImg", "").getString("data");
        Accounts.post(me.getString("STOKEN"), "/attention/insertAttention.do", "beattentionUserId", mo.getString("userId"));
        String mine = DynamicJobsTest.post(me.getString("STOKEN"), "我的动态", "000000");
        DynamicJobsTest.post(mo.getString("STOKEN"), "山顶的云", "000000");
        // The app's own session is switched to the second account so that its session id posts the
        // comment. Logging back in as the first account then lets the comment notice arrive for
        // the owner of the post.
        Accounts.logIn("13900000032", PWD);
        SNSApplication app = (SNSApplication) RuntimeEnvironment.getApplication();
        Accounts.post(app.getUser_2().sessionId, "/social/dynamic/addDynamicComment.do", "dynamicId", mine, "commentContent", "好看");
        Accounts.logIn("13900000031", PWD);
        // Waits until exactly one unread comment notice is stored locally, so the notice list
        // opened later is not empty.
        Idle.until("the comment notice", () -> "1".equals(SqLiteCommentNotifyObject.getInstance(app, 1).selectUnReadNum()));

        HomeContainerActivity home = Robolectric.buildActivity(HomeContainerActivity.class,
                new Intent(app, HomeContainerActivity.class).putExtra("auth", "home")).setup().get();
        home.findViewById(R.id.home_tab_contact).performClick();
        UserContactActivity contacts = Accounts.next(home, UserContactActivity.class);
        ListView heads = contacts.findViewById(R.id.page_friend_list);
        // Position 0 opens the friend-apply screen and position 1 opens the follow screen. A null
        // view is enough because only the position selects the target.
        heads.performItemClick(null, 0, 0);
        shown(Accounts.next(contacts, FriendsApplyActivity.class).findViewById(R.id.search_layout));
        heads.performItemClick(null, 1, 1);
        FollowUserActivity follows = Accounts.next(contacts, FollowUserActivity.class);
        shown(follows.findViewById(R.id.follow_user_left_view));
        shown(follows.findViewById(R.id.follow_user_right_view));
        shown(contacts.findViewById(R.id.user_contact_search_hint));
        contacts.findViewById(R.id.user_contact_search_hint).performClick();
        SearchUserActivity search = Accounts.next(contacts, SearchUserActivity.class);
        ((EditText) search.findViewById(R.id.search_edit)).setText("Mo");
        shown(search.findViewById(R.id.search_action));

        InformationFlowActivity flow = Robolectric.buildActivity(InformationFlowActivity.class,
                new Intent(app, InformationFlowActivity.class).putExtra("auth", "uInfo")).setup().windowFocusChanged(true).get();
        shown(flow.findViewById(R.id.top_right_two_img));
        View moRow = row(flow.findViewById(R.id.listView_id), R.id.item_circle_message, "山顶的云");
        shown(moRow.findViewById(R.id.item_circle_si));
        shown(moRow.findViewById(R.id.item_circle_shang));
        moRow.findViewById(R.id.item_circle_message).performClick();
        InfoFlowDetailActivity detail = Robolectric.buildActivity(InfoFlowDetailActivity.class,
                Shadows.shadowOf(flow).getNextStartedActivityForResult().intent).setup().get();
        TextView said = detail.findViewById(R.id.detail_circle_message);
        // The post body loads asynchronously, so the checks below wait until the second account's
        // text appears.
        Idle.until("the dynamic", () -> "山顶的云".contentEquals(said.getText()));
        shown(detail.findViewById(R.id.detail_circle_edit_comment));
        shown(detail.findViewById(R.id.detail_circle_thumb_num));
        flow.findViewById(R.id.notify_layout).performClick();
        ListView notices = Accounts.next(flow, CommentListActivity.class).findViewById(R.id.my_comment_list);
        // The last notice row is built straight from the adapter rather than taken from the
        // screen. With the single notice from setup, the count is 1 and that row is position 0.
        shown(notices.getAdapter().getView(notices.getAdapter().getCount() - 1, null, notices));
        flow.findViewById(R.id.top_right_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.photo).performClick();
        InfoPublishActivity publish = Robolectric.buildActivity(InfoPublishActivity.class,
                Shadows.shadowOf(flow).getNextStartedActivityForResult().intent).setup().get();
        shown(publish.findViewById(R.id.publish_location_layout));

        Idle.until("the groups synced", () -> "2".equals(SqLiteGroupObject.getInstance(app, 1).getGroupCount(groupId)));
        // Both entries are put into the session before the chat screen is built, so they are
        // already there when it is created.
        Session.getSession().put("newMessage", SqLiteUnReadObject.getInstance(app, 1).selectUnReadMessage(groupId));
        Session.getSession().put("chatEl", new MessageUserElement(groupId, "周末爬山", "", ""));
        ChatingActivity group = Robolectric.buildActivity(ChatingActivity.class,
                new Intent(app, ChatingActivity.class).putExtra("sessionId", 100)).setup().get();
        group.findViewById(R.id.top_right_layout).performClick();
        GroupChatSettingActivity settings = Accounts.next(group, GroupChatSettingActivity.class);
        TextView leave = settings.findViewById(R.id.groupChat_setting_delete_txt);
        // The delete control's text is polled until it shows the owner's wording, because the
        // first account created this group.
        Idle.until("the owner's settings", () -> "解散群聊".contentEquals(leave.getText()));
        shown(settings.findViewById(R.id.groupChat_setting_name_view));
        shown(settings.findViewById(R.id.groupChat_setting_delete_view));
        ((EditText) group.findViewById(R.id.chat_message_msg_edt)).setText("出发");
        group.findViewById(R.id.chat_message_send).performClick();
        ListView sent = group.findViewById(R.id.chat_message_list);
        Idle.until("sent", () -> sent.getAdapter().getCount() == 1);
        // The long press goes to the only sent message at position 0. Its popup's relay option
        // opens the recent-chats list, whose row at position 1 is then checked.
        sent.getOnItemLongClickListener().onItemLongClick(sent, sent, 0, 0);
        Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_relay).performClick();
        ListView chats = Accounts.next(group, RecentlyChatMessageActivity.class).findViewById(R.id.page_message_list);
        shown(chats.getAdapter().getView(1, null, chats));

        MyTrackActivity track = Robolectric.buildActivity(MyTrackActivity.class, new Intent(app, MyTrackActivity.class)).setup().get();
        track.findViewById(R.id.top_right_layout).performClick();
        ScenesCityActivity cities = Accounts.next(track, ScenesCityActivity.class);
        shown(cities.findViewById(R.id.scenes_city_left_view));
        shown(cities.findViewById(R.id.scenes_city_right_view));

        // These two screens are built directly from plain intents, as the host opens them.
        MagazineActivity magazine = Robolectric.buildActivity(MagazineActivity.class, new Intent(app, MagazineActivity.class)).setup().get();
        shown(magazine.findViewById(R.id.friend_list_layout));
        shown(magazine.findViewById(R.id.friend_message_layout));
        shown(Robolectric.buildActivity(PlayVideoActivity.class, new Intent(app, PlayVideoActivity.class)).setup().get().findViewById(R.id.play_again));
    }

    /** Waits for the control to be laid out on its screen; it must show a word or an image of its own. */
    static void shown(View control) {
        laidOut(control);
        assertTrue(control + " shows no word or image", marked(control));
    }

    /** Touches the view as a finger does, at those fractions of its width and height: a down and an up dispatched to its window, once it is laid out there. */
    static void touch(View view, float across, float down) {
        laidOut(view);
        // Fills the view's top-left position in window coordinates. For example, a view at (100,
        // 200) that is 300 by 80, touched at 0.5 and 0.5, gets x = 100 + 150 = 250 and y = 200 +
        // 40 = 240.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + across * view.getWidth();
        float y = at[1] + down * view.getHeight();
        // The down and up share the down time t, and the up is stamped 50 ms later. Both go to the
        // root view, so normal hit-testing routes them to whichever view lies under that point.
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Idle.until("the touch handled", () -> true);
    }

    private static void laidOut(View view) {
        // Polls until the view is visible up its tree and has a non-zero size, so locations and
        // sizes read afterwards are real.
        Idle.until(view + " laid out", () -> view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
    }

    /**
     * Returns true only for a visible, non-empty view that carries something: non-empty text or
     * hint on a TextView, a drawable on an ImageView, or any marked child in a group.
     */
    private static boolean marked(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        if (view instanceof TextView) {
            // A hint alone counts, so an empty input box with a hint passes.
            return !TextUtils.isEmpty(((TextView) view).getText()) || !TextUtils.isEmpty(((TextView) view).getHint());
        }
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first and stops at the first marked descendant. A layout holding
            // an empty TextView and an ImageView with a drawable passes through its second child,
            // while a hidden or zero-size child never counts.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (marked(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        // A plain View, or a group with no marked child, is treated as showing nothing.
        return false;
    }

    /** The row on the screen whose view of that id shows the text. */
    private static View row(ListView list, int id, String text) {
        // A one-slot array lets the lambda hand the found row back, since a lambda can only
        // capture effectively final locals.
        View[] row = new View[1];
        Idle.until(text + " on the screen", () -> {
            // Only the list's current children are scanned, so the row must be on screen. The wait
            // is repeated until it appears there.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(id);
                // contentEquals compares characters, so the match still works when getText returns
                // styled text rather than a String.
                if (t != null && text.contentEquals(t.getText())) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }
}
