/*
 * Tests the chat screens against a fresh backend per test. setUp registers three accounts, makes a
 * group owned by the first with the other two as members, has each pair follow each other, and
 * logs in as the first account. Incoming messages are sent through the app's IM client to the
 * logged-in user's own id by receive(), with a sender string from extra(). openChat() and
 * openGroup() put the Session keys ChatingActivity reads before building it. returnResult() hands
 * a finished screen's result back to its caller. Checks read the list adapters, the SQLite stores
 * and the backend through Accounts.post.
 */
package com.obvanor.sns.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravobex.studio.utils.Session;
import com.obvanor.sns.elements.ChatGratuityMessage;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.elements.GroupChatElement;
import com.obvanor.sns.elements.MessageChatElement;
import com.obvanor.sns.elements.MessageUserElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.server.BackendServer;
import com.obvanor.sns.sqlite.SqLiteFriendsObject;
import com.obvanor.sns.sqlite.SqLiteGroupObject;
import com.obvanor.sns.sqlite.SqLiteNearMsgObject;
import com.obvanor.sns.sqlite.SqLiteUnReadObject;
import com.obvanor.sns.ui.chat.CallUserActivity;
import com.obvanor.sns.ui.chat.ChatSettingActivity;
import com.obvanor.sns.ui.chat.ChatingActivity;
import com.obvanor.sns.ui.chat.ChooseCouponActivity;
import com.obvanor.sns.ui.chat.FriendsDeleteActivity;
import com.obvanor.sns.ui.chat.FriendsListActivity;
import com.obvanor.sns.ui.chat.GroupChatActivity;
import com.obvanor.sns.ui.chat.GroupChatSettingActivity;
import com.obvanor.sns.ui.chat.IntegralDetailsActivity;
import com.obvanor.sns.ui.home.HomeContainerActivity;
import com.obvanor.sns.ui.contact.UserContactActivity2;
import com.obvanor.sns.ui.home.RecentlyChatMessageActivity;
import com.obvanor.sns.ui.map.question.QuestionAnswerActivity;
import com.obvanor.sns.ui.media.MediaRecorderActivity;
import com.obvanor.sns.ui.ucenter.usetting.SystemSettingActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InfoFlowShangActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Chat: private and group chat, the conversation list and its unread counts, chat settings, forwarding, @mention, rewards, coupons. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * The one password for every account, used by each logIn.
     */
    private static final String PWD = "secret1";
    /**
     * Given as the group's head image when setUp creates it, and reused by openGroup() for the
     * chat's header element.
     */
    private static final String GROUP_IMG = "/upload/dynamic/hill.png";

    private BackendServer server;
    private SNSApplication app;
    /**
     * The JSON objects Accounts.register returns; the tests read userId, STOKEN, nickName and
     * headImg from them.
     */
    private JSONObject me;
    private JSONObject mo;
    private JSONObject su;
    /**
     * The "data" of the backend's create call; it is the group chat's conversation id and its key
     * in the local stores.
     */
    private String groupId;
    /**
     * Counts the messages extra() has built, so each has a later time than the one before: the
     * first ends in ":10", the second in ":11".
     */
    private int received;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        AppStart.pointAt(server);
        app = (SNSApplication) RuntimeEnvironment.getApplication();
        // The accounts must exist before the group and the follows, which need their userIds and
        // tokens.
        me = Accounts.register(server, "13800000011", PWD, "Lin");
        mo = Accounts.register(server, "13800000012", PWD, "Mo");
        su = Accounts.register(server, "13800000013", PWD, "Su");
        // A group I made before this login, which the login's sync lists
        groupId = Accounts.post(me.getString("STOKEN"), "/chatGroup/createGroup.do", "groupName", "周末爬山",
                "userIds", mo.getString("userId") + "," + su.getString("userId"), "groupHeadImg", GROUP_IMG).getString("data");
        // Mo and Su are my friends (each follows the other), which the login's sync stores for the friend pickers
        for (JSONObject friend : new JSONObject[] {mo, su}) {
            Accounts.post(me.getString("STOKEN"), "/attention/insertAttention.do", "beattentionUserId", friend.getString("userId"));
            Accounts.post(friend.getString("STOKEN"), "/attention/insertAttention.do", "beattentionUserId", me.getString("userId"));
        }
        // Every test starts logged in as this first account; logOut() and logIn switch the phone
        // to another one.
        Accounts.logIn("13800000011", PWD);
        // the system reports the app's own task on top while its screens run
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, ChatingActivity.class);
        // List.of with one task makes the chat screen the only task the activity manager reports.
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        // and has a default notification sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The chat button of a profile opens the chat; a typed text goes out through the IM and shows as sent, and the chat is listed; Mo's answer shows in its row too. */
    @Test
    public void sendTextShowsItAndListsTheChat() throws Exception {
        // The third argument is mo's head image, or "" when the JSON has none.
        ChatingActivity chat = openChat(mo.getString("userId"), "Mo", mo.optString("headImg"));
        assertEquals("Mo", ((TextView) chat.findViewById(R.id.top_center_label)).getText().toString());

        ((EditText) chat.findViewById(R.id.chat_message_msg_edt)).setText("你好 Mo");
        chat.findViewById(R.id.chat_message_send).performClick();

        ListView list = chat.findViewById(R.id.chat_message_list);
        // Sending is asynchronous, so the list is polled until the one message is added.
        Idle.until("the sent message shown", () -> list.getAdapter().getCount() == 1);
        MessageChatElement sent = (MessageChatElement) list.getAdapter().getItem(0);
        assertEquals("你好 Mo", sent.message);
        assertEquals(me.getString("userId"), sent.userId);
        // The test expects 101 for a message sent through; removedMemberWritesToNobody expects -1
        // for one that failed.
        assertEquals(101, sent.isSuccess);
        // rowText reads what is drawn on screen, so this catches a message that is in the adapter
        // but not shown.
        assertTrue(rowText(list, 0).contains("你好 Mo"));
        // Sending empties the input box.
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_message_msg_edt)).getText().toString());
        // The first row of the store's conversation list is the chat just written in, keyed by the
        // partner's userId and showing the last text.
        MessageUserElement row = SqLiteNearMsgObject.getInstance(app, 1).selectNM().get(0);
        assertEquals(mo.getString("userId"), row.userId);
        assertEquals("Mo", row.nickName);
        assertEquals("你好 Mo", row.content);

        // Arrives while the chat is open, so it is appended to the open list as its second item.
        receive(mo, "晚上见");
        Idle.until("Mo's answer shown", () -> list.getAdapter().getCount() == 2);
        assertTrue(rowText(list, 1).contains("晚上见"));
    }

    /** A message from Mo arrives through the IM: stored unread, listed in the home container, and shown in the chat it opens. */
    @Test
    public void receivedMessageIsListedAndOpensTheChat() throws Exception {
        // "auth" is set to "home", the extra the tests always pass when opening the home
        // container.
        HomeContainerActivity home = Robolectric.buildActivity(HomeContainerActivity.class,
                new Intent(app, HomeContainerActivity.class).putExtra("auth", "home")).setup().get();
        ListView conversations = home.findViewById(R.id.home_message_list);
        // Nothing has arrived yet, so the list starts empty; receive() then has to make the row
        // appear live.
        assertEquals(0, conversations.getAdapter().getCount());

        receive(mo, "晚上见");

        Idle.until("the conversation listed", () -> conversations.getAdapter().getCount() == 1);
        MessageUserElement row = (MessageUserElement) conversations.getAdapter().getItem(0);
        assertEquals("Mo", row.nickName);
        assertEquals("晚上见", row.content);
        // The message is held as one unread item under the sender's userId until the chat is
        // opened.
        assertEquals(1, SqLiteUnReadObject.getInstance(app, 1).selectUnReadMessage(mo.getString("userId")).size());

        // Clicks the row's real child view at position 0.
        conversations.performItemClick(conversations.getChildAt(0), 0, 0);
        ChatingActivity chat = Accounts.next(home, ChatingActivity.class);
        ListView list = chat.findViewById(R.id.chat_message_list);
        // The chat opens with the unread message already in its list.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("晚上见", ((MessageChatElement) list.getAdapter().getItem(0)).message);

        receive(mo, "带伞");
        // A second message, sent while this chat is open, is appended to it.
        Idle.until("the new message in the open chat", () -> list.getAdapter().getCount() == 2);
    }

    /** From the home's chat with Mo, its settings "+" picks Su; the combined avatar is uploaded, the group of three made, and its chat opens. */
    @Test
    public void groupChatMadeFromPrivateChatSettings() throws Exception {
        receive(mo, "晚上见");
        // The home reads its conversation list when it is set up, so the row must be stored before
        // it is built.
        Idle.until("the conversation", () -> SqLiteNearMsgObject.getInstance(app, 1).selectNM().size() == 1);
        HomeContainerActivity home = Robolectric.buildActivity(HomeContainerActivity.class,
                new Intent(app, HomeContainerActivity.class).putExtra("auth", "home")).setup().get();
        ((ListView) home.findViewById(R.id.home_message_list)).performItemClick(null, 0, 0);
        ChatingActivity chat = Accounts.next(home, ChatingActivity.class);
        chat.findViewById(R.id.top_right_layout).performClick();
        ChatSettingActivity settings = Accounts.next(chat, ChatSettingActivity.class);
        ((GridView) settings.findViewById(R.id.chat_setting_gridView)).performItemClick(null, 1, 0);
        FriendsListActivity picker = Accounts.next(settings, FriendsListActivity.class);
        ListView friends = picker.findViewById(R.id.choose_friend_list);
        // The two friends stored by the login's sync.
        Idle.until("my friends", () -> friends.getAdapter().getCount() == 2);
        // The rows are picked by name because their order is not fixed.
        for (int i = 0; i < 2; i++) {
            if ("Su".equals(((FriendElement) friends.getAdapter().getItem(i)).name)) {
                friends.performItemClick(null, i, 0);
            }
        }
        picker.findViewById(R.id.top_right_layout).performClick();
        // The picker's result goes back to the settings screen, which then uploads the avatar,
        // makes the group and finishes.
        returnResult(settings, picker);
        Idle.until("the group made", settings::isFinishing);
        // The new group is second in the backend's list, after the one setUp made.
        JSONObject made = myGroups().getJSONObject(1);
        // The new group's name joins the members' nicknames with "、".
        assertEquals("Mo、Su", made.getString("groupName"));
        // The backend returns the count as the string "3": the owner plus two members.
        assertEquals("3", made.getString("groupCount"));
        assertTrue(made.getString("groupHeadImg").startsWith("/upload/dynamic/"));

        // The settings screen's result makes the private chat finish; the chat's result makes the
        // home open the new group's chat.
        returnResult(chat, settings);
        assertTrue(chat.isFinishing());
        returnResult(home, chat);
        ChatingActivity group = Accounts.next(home, ChatingActivity.class);
        // The title is "群聊" followed by the member count.
        assertEquals("群聊(3)", ((TextView) group.findViewById(R.id.top_center_label)).getText().toString());
    }

    /** "+" → 打赏 in a private chat gives Mo two of my coins (5008) and sends the reward; a reward from Mo opens its details. */
    @Test
    @Config(shadows = Keyboard.class)
    public void rewardCoinsInAChat() throws Exception {
        // my first post of the day earns me 2 coins
        Accounts.post(app.getUser_2().sessionId, "/social/dynamic/addDynamic.do", "dynamicContent", "今天", "dynamicType", "444444");
        ChatingActivity chat = openChat(mo.getString("userId"), "Mo", mo.optString("headImg"));
        // Opens the "+" panel; its grid's position 2 is the reward tile.
        chat.findViewById(R.id.chat_message_send_img).performClick();
        ((GridView) chat.findViewById(R.id.chat_message_lead_gride)).performItemClick(null, 2, 0);
        InfoFlowShangActivity shang = Accounts.next(chat, InfoFlowShangActivity.class);
        ((EditText) shang.findViewById(R.id.shang_editText)).setText("2");
        shang.findViewById(R.id.shang_button).performClick();
        Idle.until("rewarded", shang::isFinishing);
        returnResult(chat, shang);
        ListView list = chat.findViewById(R.id.chat_message_list);
        Idle.until("the reward shown", () -> list.getAdapter().getCount() == 1);
        // The chat shows the reward as a text built from Mo's name and the amount.
        assertEquals("打赏给Mo2金币", ((MessageChatElement) list.getAdapter().getItem(0)).message);
        // Mo's account now holds exactly the two coins given.
        assertEquals("2", Accounts.post(mo.getString("STOKEN"), "/userCoupons/getUnusedCoupons.do").getJSONObject("data")
                .getString("userPoints"));

        // A reward message for 1 coin that carries Mo as its sender through extra().
        ChatGratuityMessage reward = ChatGratuityMessage.obtain("1");
        reward.setExtra(extra(mo));
        receive(reward);
        Idle.until("Mo's reward shown", () -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 0); // the first tap closes the keyboard
        list.performItemClick(null, 1, 0);
        // The details screen shows the sender's name and the amount of the received reward.
        IntegralDetailsActivity details = Accounts.next(chat, IntegralDetailsActivity.class);
        assertEquals("Mo打赏给您1金币", ((TextView) details.findViewById(R.id.integral_details_message)).getText().toString());
    }

    /** The owner opens the group from 我的群组; in the chat's settings he renames it (我的群组 and the chat show the new name,
     *  a private chat opened later keeps its own title), removes Su, then dismisses it. Su, then Mo, logs in: each has the
     *  backend's notice under 系统消息 and no row of the group. */
    @Test
    public void ownerRenamesRemovesMemberAndDismissesGroup() throws Exception {
        // The controller is kept so that 我的群组 can be paused and resumed later in the test.
        ActivityController<GroupChatActivity> groupScreen = Robolectric.buildActivity(GroupChatActivity.class,
                new Intent(app, GroupChatActivity.class)).setup();
        ListView groupList = groupScreen.get().findViewById(R.id.group_chat_list);
        Idle.until("my group", () -> groupList.getAdapter().getCount() == 1);
        groupList.performItemClick(null, 0, 0);
        // Built straight from the started intent so its controller can be paused and resumed
        // below.
        ActivityController<ChatingActivity> shown = Robolectric.buildActivity(ChatingActivity.class,
                Shadows.shadowOf(groupScreen.get()).getNextStartedActivity()).setup();
        ChatingActivity chat = shown.get();
        // A group chat's title is its name followed by the member count in brackets.
        assertEquals("周末爬山(3)", ((TextView) chat.findViewById(R.id.top_center_label)).getText().toString());
        ((EditText) chat.findViewById(R.id.chat_message_msg_edt)).setText("周六见"); // each member gets the group's row
        chat.findViewById(R.id.chat_message_send).performClick();
        // Waits for the sent message, which also confirms the send finished before the settings
        // are opened.
        Idle.until("sent", () -> ((ListView) chat.findViewById(R.id.chat_message_list)).getAdapter().getCount() == 1);
        chat.findViewById(R.id.top_right_layout).performClick();
        GroupChatSettingActivity renaming = Accounts.next(chat, GroupChatSettingActivity.class);
        renaming.findViewById(R.id.groupChat_setting_name_view).performClick();
        // The rename box is a popup window; its content view is the one the test types into.
        View rename = Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) rename.findViewById(R.id.update_content)).setText("周日爬山");
        ControlsJobsTest.touch(rename, 0.5f, 0.95f); // beside the box: closed unsaved
        assertFalse(Shadows.shadowOf(app).getLatestPopupWindow().isShowing());
        // Closing the box without submitting leaves the backend's name unchanged.
        assertEquals("周末爬山", myGroups().getJSONObject(0).getString("groupName"));
        renaming.findViewById(R.id.groupChat_setting_name_view).performClick();
        ((EditText) rename.findViewById(R.id.update_content)).setText("周日爬山");
        rename.findViewById(R.id.update_submit).performClick();
        // The backend reply is asynchronous; the toast is the sign that it has come back.
        Idle.until("renamed", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("周日爬山", myGroups().getJSONObject(0).getString("groupName"));
        renaming.findViewById(R.id.top_left_layout).performClick();
        shown.pause().resume(); // the group chat shows again
        assertEquals("周日爬山(3)", ((TextView) chat.findViewById(R.id.top_center_label)).getText().toString());
        groupScreen.pause().resume(); // 我的群组 shows again
        assertEquals("周日爬山", ((GroupChatElement) groupList.getAdapter().getItem(0)).groupName);
        // A private chat opened after the rename still shows its partner's name, not the group's.
        assertEquals("Mo", ((TextView) openChat(mo.getString("userId"), "Mo", "").findViewById(R.id.top_center_label))
                .getText().toString());

        chat.findViewById(R.id.top_right_layout).performClick();
        GroupChatSettingActivity settings = Accounts.next(chat, GroupChatSettingActivity.class);
        GridView members = settings.findViewById(R.id.friend_gridView);
        // 5 is the three members plus the add and remove tiles.
        Idle.until("the members with the add and remove tiles", () -> members.getAdapter().getCount() == 5);
        // The owner's settings show 解散群聊 as the label of the delete row.
        assertEquals("解散群聊", ((TextView) settings.findViewById(R.id.groupChat_setting_delete_txt)).getText().toString());
        // Position 4, the last tile, is the remove tile.
        members.performItemClick(null, 4, 0);
        FriendsDeleteActivity delete = Accounts.next(settings, FriendsDeleteActivity.class);
        ListView rows = delete.findViewById(R.id.choose_friend_list);
        // Three rows: every member, the owner included.
        Idle.until("the member rows", () -> rows.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            if ("Su".equals(((FriendElement) rows.getAdapter().getItem(i)).name)) {
                rows.performItemClick(null, i, 0);
            }
        }
        delete.findViewById(R.id.top_right_layout).performClick();
        Idle.until("the member removed", delete::isFinishing);
        returnResult(settings, delete);
        // After the removal: two members plus the two tiles give 4.
        Idle.until("the members reloaded", () -> members.getAdapter().getCount() == 4);
        assertEquals("2", myGroups().getJSONObject(0).getString("groupCount"));

        settings.findViewById(R.id.groupChat_setting_delete_view).performClick();
        // The confirmation popup's OK button.
        Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_ok_layout).performClick();
        Idle.until("dismissed", settings::isFinishing);
        // The dismissed group is gone from the owner's list on the backend.
        assertEquals(0, myGroups().length());
        returnResult(chat, settings);
        assertTrue(chat.isFinishing());

        // Each pair holds the account's login and the notice it must see. Su was removed, Mo
        // stayed until the dismissal, and the group's new name appears in both notices.
        String[][] told = {{"13800000013", "你已被移出群聊周日爬山"}, {"13800000012", "群聊周日爬山已解散"}};
        for (String[] member : told) {
            // The first pass logs out the owner; each later pass logs out the member checked
            // before.
            logOut();
            Accounts.logIn(member[0], PWD);
            // Exactly one row, and it is the system notices: the member has no row for the removed
            // or dismissed group.
            Idle.until("the notice", () -> SqLiteNearMsgObject.getInstance(app, 1).selectNM().size() == 1
                    && "系统消息".equals(SqLiteNearMsgObject.getInstance(app, 1).selectNM().get(0).nickName));
            assertEquals(member[1], SqLiteNearMsgObject.getInstance(app, 1).selectNM().get(0).content);
        }
    }

    /** From the conversation list, a private chat's settings pin it, mute it and clear its history. */
    @Test
    public void chatSettingsPinMuteAndClear() throws Exception {
        receive(mo, "晚上见");
        receive(su, "明天呢");
        // receive() is asynchronous, so both rows must be stored before the home reads them.
        Idle.until("both conversations", () -> SqLiteNearMsgObject.getInstance(app, 1).selectNM().size() == 2);
        HomeContainerActivity home = Robolectric.buildActivity(HomeContainerActivity.class,
                new Intent(app, HomeContainerActivity.class).putExtra("auth", "home")).setup().get();
        ListView conversations = home.findViewById(R.id.home_message_list);
        // Su's message arrived last, so before pinning Mo's row is second at index 1.
        assertEquals("Mo", ((MessageUserElement) conversations.getAdapter().getItem(1)).nickName);
        conversations.performItemClick(null, 1, 0);
        ChatingActivity chat = Accounts.next(home, ChatingActivity.class);
        chat.findViewById(R.id.top_right_layout).performClick();
        ChatSettingActivity settings = Accounts.next(chat, ChatSettingActivity.class);

        settings.findViewById(R.id.chat_setting_stick_view).performClick();
        settings.findViewById(R.id.chat_setting_disturb_view).performClick();
        // Pinning moves Mo's row to index 0 ahead of the newer one.
        assertEquals(mo.getString("userId"), SqLiteNearMsgObject.getInstance(app, 1).selectNM().get(0).userId);
        // Muting makes selectDisturb return 1 for Mo's id.
        assertEquals(1, SqLiteNearMsgObject.getInstance(app, 1).selectDisturb(mo.getString("userId")));

        settings.findViewById(R.id.chat_setting_clean_view).performClick();
        // Clearing waits for the confirmation popup's OK.
        Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_ok_layout).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.top_left_layout).performClick();
        returnResult(chat, settings);
        // Back in the chat, the returned result leaves its list empty.
        assertEquals(0, ((ListView) chat.findViewById(R.id.chat_message_list)).getAdapter().getCount());
        // The conversation row stays listed, with its last text emptied.
        assertEquals("", SqLiteNearMsgObject.getInstance(app, 1).selectNM().get(0).content);
    }

    /** Typing "@" in a group chat opens the member picker; the picked name joins the text, which is sent to the group. */
    @Test
    public void atMentionPicksMemberIntoGroupMessage() throws Exception {
        ChatingActivity chat = openGroup().get();
        EditText edit = chat.findViewById(R.id.chat_message_msg_edt);
        // A trailing "@" typed into a group chat opens the member picker on its own, with no
        // button pressed.
        edit.setText("出发了@");
        CallUserActivity call = Accounts.next(chat, CallUserActivity.class);
        ListView people = call.findViewById(R.id.call_user_list);
        // The picker lists all three members, the sender included.
        Idle.until("the members", () -> people.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            if ("Su".equals(((FriendElement) people.getAdapter().getItem(i)).name)) {
                people.performItemClick(null, i, 0);
            }
        }
        returnResult(chat, call);
        // The picked name is added after the "@" with a trailing space.
        assertEquals("出发了@Su ", edit.getText().toString());

        chat.findViewById(R.id.chat_message_send).performClick();
        ListView list = chat.findViewById(R.id.chat_message_list);
        Idle.until("the group message shown", () -> list.getAdapter().getCount() == 1);
        MessageChatElement sent = (MessageChatElement) list.getAdapter().getItem(0);
        assertEquals("出发了@Su ", sent.message);
        // In a group chat the sent item's userId holds the group id, where a private chat's holds
        // the sender's own id.
        assertEquals(groupId, sent.userId);
        assertEquals(101, sent.isSuccess);
    }

    /** My text to the group goes to each member; after I log out, Mo logs in on this phone and reads it in the group's chat. */
    @Test
    public void groupMessageReadByAMemberAfterLogin() throws Exception {
        ChatingActivity chat = openGroup().get();
        ((EditText) chat.findViewById(R.id.chat_message_msg_edt)).setText("周六见");
        chat.findViewById(R.id.chat_message_send).performClick();
        Idle.until("sent", () -> ((ListView) chat.findViewById(R.id.chat_message_list)).getAdapter().getCount() == 1);
        // The phone is handed to Mo, who logs in next.
        logOut();

        Accounts.logIn("13800000012", PWD);
        // The login's sync stores the group's conversation from the message sent above.
        Idle.until("the group's conversation", () -> SqLiteNearMsgObject.getInstance(app, 1).selectNM().size() == 1);
        MessageUserElement row = SqLiteNearMsgObject.getInstance(app, 1).selectNM().get(0);
        assertEquals(groupId, row.userId);
        assertEquals("周末爬山", row.nickName);
        assertEquals("周六见", row.content);
        // The unread message keeps its sender's id and nickname, so the group chat can show who
        // wrote it.
        MessageChatElement read = SqLiteUnReadObject.getInstance(app, 1).selectUnReadMessage(groupId).get(0);
        assertEquals(me.getString("userId"), read.userMessageId);
        assertEquals("Lin", read.userNickName);
    }

    /** The owner removes Su while Su's group chat is open; Su's text to the group then fails and reaches no member, Su's next text to Mo does. */
    @Test
    public void removedMemberWritesToNobody() throws Exception {
        logOut();
        // Su logs in with Su's phone number and opens the group chat before being removed.
        Accounts.logIn("13800000013", PWD);
        ChatingActivity group = openGroup().get();
        // The owner removes Su straight through the backend, while Su's chat screen stays open.
        Accounts.post(me.getString("STOKEN"), "/chatGroupUser/deleteGroupUser.do", "groupId", groupId, "userIds", su.getString("userId"));
        // Sends to the group first, then to Mo privately. Each chat's list gets the message
        // whether the send worked or not, so each waits for one item.
        for (ChatingActivity chat : new ChatingActivity[] {group, openChat(mo.getString("userId"), "Mo", "")}) {
            ((EditText) chat.findViewById(R.id.chat_message_msg_edt)).setText("我还在");
            chat.findViewById(R.id.chat_message_send).performClick();
            Idle.until("sent", () -> ((ListView) chat.findViewById(R.id.chat_message_list)).getAdapter().getCount() == 1);
        }
        // The group message is marked -1 and the toast asks Su to log in again.
        assertEquals(-1, ((MessageChatElement) ((ListView) group.findViewById(R.id.chat_message_list)).getAdapter().getItem(0)).isSuccess);
        assertTrue(ShadowToast.showedToast("消息发送失败，请重新登录后再试"));
        logOut();

        Accounts.logIn("13800000012", PWD);
        // Mo's only row is Su's private chat; the group text reached no member.
        Idle.until("Su's text to Mo", () -> !SqLiteNearMsgObject.getInstance(app, 1).selectNM().isEmpty());
        assertEquals(1, SqLiteNearMsgObject.getInstance(app, 1).selectNM().size());
        assertEquals(su.getString("userId"), SqLiteNearMsgObject.getInstance(app, 1).selectNM().get(0).userId);
    }

    /** A text from Mo's phone reaches me after I logged out: nothing breaks, and it waits for my next login. */
    @Test
    public void messageWhileLoggedOutArrivesAtNextLogin() throws Exception {
        // The first account logs out before the message is pushed.
        logOut();
        TextMessage msg = TextMessage.obtain("还在吗");
        msg.setExtra(extra(mo));
        RongIMClient.push(me.getString("userId"), msg); // the IM hands it on as it would any message to me
        Idle.until("the IM idle", () -> true);
        // While logged out nothing is stored for the message.
        assertTrue(SqLiteNearMsgObject.getInstance(app, 1).selectNM().isEmpty());

        Accounts.logIn("13800000011", PWD);
        // The next login brings in the waiting message.
        Idle.until("Mo's message", () -> SqLiteNearMsgObject.getInstance(app, 1).selectNM().size() == 1);
        assertEquals("还在吗", SqLiteNearMsgObject.getInstance(app, 1).selectNM().get(0).content);
    }

    /** Logs out from the settings' exit. */
    private void logOut() {
        // Builds the system settings screen and presses its exit, the same way the app logs out.
        Robolectric.buildActivity(SystemSettingActivity.class, new Intent(app, SystemSettingActivity.class)).setup().get()
                .findViewById(R.id.setting_exit).performClick();
        assertFalse(app.isLogin());
    }

    /** A received message is forwarded from its long-press menu to another recent chat, and shows there as sent. */
    @Test
    public void forwardMessageToRecentChat() throws Exception {
        receive(su, "明天呢");
        receive(mo, "晚上见");
        // Both conversations must exist so the relay list holds a row for Su.
        Idle.until("both conversations", () -> SqLiteNearMsgObject.getInstance(app, 1).selectNM().size() == 2);
        ChatingActivity chat = openChat(mo.getString("userId"), "Mo", "");
        ListView list = chat.findViewById(R.id.chat_message_list);
        assertEquals(1, list.getAdapter().getCount());
        // The long-press listener is called directly with position 0, the one message in Mo's
        // chat.
        list.getOnItemLongClickListener().onItemLongClick(list, list, 0, 0);
        // The popup's relay item opens the list of recent chats.
        Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_relay).performClick();
        RecentlyChatMessageActivity relay = Accounts.next(chat, RecentlyChatMessageActivity.class);
        ListView chats = relay.findViewById(R.id.page_message_list);
        int toSu = -1;
        // Rows that are not MessageUserElement are skipped by the instanceof check; toSu keeps the
        // last row whose nickname is "Su".
        for (int i = 0; i < chats.getAdapter().getCount(); i++) {
            Object row = chats.getAdapter().getItem(i);
            if (row instanceof MessageUserElement && "Su".equals(((MessageUserElement) row).nickName)) {
                toSu = i;
            }
        }
        chats.performItemClick(null, toSu, 0);
        // The relay screen finishes once the message is forwarded.
        Idle.until("forwarded", relay::isFinishing);

        ChatingActivity suChat = openChat(su.getString("userId"), "Su", "");
        ListView suList = suChat.findViewById(R.id.chat_message_list);
        // Two items in Su's chat, the forwarded text being item 0.
        assertEquals(2, suList.getAdapter().getCount());
        MessageChatElement forwarded = (MessageChatElement) suList.getAdapter().getItem(0);
        assertEquals("晚上见", forwarded.message);
        // The forwarded item is sent from the logged-in user and marked 101 like any text sent.
        assertEquals(me.getString("userId"), forwarded.userId);
        assertEquals(101, forwarded.isSuccess);
    }

    /** A message forwarded to two contacts picked in 选择联系人 makes their group; Mo, logged in, has it under the group's whole name. */
    @Test
    public void forwardToTwoContactsMakesTheirGroup() throws Exception {
        receive(mo, "晚上见");
        ChatingActivity chat = openChat(mo.getString("userId"), "Mo", "");
        ListView list = chat.findViewById(R.id.chat_message_list);
        Idle.until("Mo's message", () -> list.getAdapter().getCount() == 1);
        list.getOnItemLongClickListener().onItemLongClick(list, list, 0, 0);
        Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_relay).performClick();
        RecentlyChatMessageActivity relay = Accounts.next(chat, RecentlyChatMessageActivity.class);
        ((ListView) relay.findViewById(R.id.page_message_list)).performItemClick(null, 1, 0);
        UserContactActivity2 contacts = Accounts.next(relay, UserContactActivity2.class);
        ListView friends = contacts.findViewById(R.id.page_friend_list);
        // Positions 1 and 2 of the contact list are picked.
        friends.performItemClick(null, 1, 0);
        friends.performItemClick(null, 2, 0);
        contacts.findViewById(R.id.top_right_layout).performClick();
        Idle.until("forwarded", contacts::isFinishing);
        // Read before logOut, since myGroups() uses the current login's session.
        JSONObject made = myGroups().getJSONObject(1);
        logOut();

        Accounts.logIn("13800000012", PWD);
        Idle.until("the group's conversation", () -> SqLiteNearMsgObject.getInstance(app, 1).selectNM().size() == 1);
        MessageUserElement row = SqLiteNearMsgObject.getInstance(app, 1).selectNM().get(0);
        assertEquals(made.getString("groupId"), row.userId);
        // The picker's order is not fixed, so either order of the two names is accepted; the first
        // argument is the failure message.
        assertTrue(made.getString("groupName"), made.getString("groupName").matches("Mo、Su|Su、Mo"));
        assertEquals(made.getString("groupName"), row.nickName);
        assertEquals("晚上见", row.content);
    }

    /** "+" → 小视屏 records a short video (the file the recorder names is put there); it is uploaded (6020), kept, and shows as sent. */
    @Test
    public void sendShortVideo() throws Exception {
        // Granted before the recorder opens, so it can record without a prompt.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ChatingActivity chat = openChat(mo.getString("userId"), "Mo", mo.optString("headImg"));
        chat.findViewById(R.id.chat_message_send_img).performClick();
        ((GridView) chat.findViewById(R.id.chat_message_lead_gride)).performItemClick(null, 1, 0);
        MediaRecorderActivity recorder = Accounts.next(chat, MediaRecorderActivity.class);
        // The first click starts recording, the second stops it and sets the result with the file
        // path.
        recorder.findViewById(R.id.recorder_btn).performClick();
        recorder.findViewById(R.id.recorder_btn).performClick();
        File video = new File(Shadows.shadowOf(recorder).getResultIntent().getStringExtra("path"));
        // Files.copy fails if the target already exists, so the path the recorder names must not
        // exist yet.
        try (InputStream in = app.getResources().openRawResource(R.raw.welcome)) {
            Files.copy(in, video.toPath());
        }
        returnResult(chat, recorder);
        ListView list = chat.findViewById(R.id.chat_message_list);
        Idle.until("the video shown", () -> list.getAdapter().getCount() == 1);
        MessageChatElement sent = (MessageChatElement) list.getAdapter().getItem(0);
        // The test expects messageType 3 for a video message.
        assertEquals(3, sent.messageType);
        assertEquals(101, sent.isSuccess);
        // The message holds the uploaded path; the file fetched from the image host must have the
        // same byte count as the local one.
        try (InputStream kept = new URL(ConnectionManager.IMG_SERVER_HOST + sent.message).openStream()) {
            assertEquals(video.length(), kept.readAllBytes().length);
        }
    }

    /** "+" → 积分劵 in a private chat gives Mo a coupon I picked up (5017): it moves to Mo, and the gift shows in the chat. */
    @Test
    public void giveCouponToChatPartner() throws Exception {
        // Coupon "1" is picked up for the logged-in account, so the chooser lists exactly one.
        Accounts.post(app.getUser_2().sessionId, "/coupons/userGetRandomCoupons.do", "couponsId", "1");
        ChatingActivity chat = openChat(mo.getString("userId"), "Mo", mo.optString("headImg"));
        chat.findViewById(R.id.chat_message_send_img).performClick();
        ((GridView) chat.findViewById(R.id.chat_message_lead_gride)).performItemClick(null, 3, 0);
        ChooseCouponActivity choose = Accounts.next(chat, ChooseCouponActivity.class);
        ListView coupons = choose.findViewById(R.id.choose_coupon_list);
        Idle.until("my coupon", () -> coupons.getAdapter().getCount() == 1);
        coupons.performItemClick(null, 0, 0);
        choose.findViewById(R.id.top_right_layout).performClick();
        Idle.until("given", choose::isFinishing);
        returnResult(chat, choose);
        ListView list = chat.findViewById(R.id.chat_message_list);
        Idle.until("the gift shown", () -> list.getAdapter().getCount() == 1);
        // The chat shows the gift with Mo's name and the coupon's name.
        assertEquals("赠与Mo一份100积分劵A", ((MessageChatElement) list.getAdapter().getItem(0)).message);
        // The coupon moved: Mo holds one and the giver none.
        assertEquals(1, Accounts.post(mo.getString("STOKEN"), "/userCoupons/getUnusedCoupons.do").getJSONObject("data")
                .getJSONArray("coupons").length());
        assertEquals(0, Accounts.post(app.getUser_2().sessionId, "/userCoupons/getUnusedCoupons.do").getJSONObject("data")
                .getJSONArray("coupons").length());
    }

    /** Unread: Mo's message shows one unread in the home's list; my reply from that chat, back at the home, leaves none. */
    @Test
    public void myReplyIsNotCountedUnread() throws Exception {
        receive(mo, "晚上见");
        Idle.until("the conversation", () -> SqLiteNearMsgObject.getInstance(app, 1).selectNM().size() == 1);
        ActivityController<HomeContainerActivity> shown = Robolectric.buildActivity(HomeContainerActivity.class,
                new Intent(app, HomeContainerActivity.class).putExtra("auth", "home")).setup();
        ListView conversations = shown.get().findViewById(R.id.home_message_list);
        // The one received message counts as one unread.
        assertEquals(1, ((MessageUserElement) conversations.getAdapter().getItem(0)).count);
        conversations.performItemClick(null, 0, 0);
        ChatingActivity chat = Accounts.next(shown.get(), ChatingActivity.class);
        ((EditText) chat.findViewById(R.id.chat_message_msg_edt)).setText("好的");
        chat.findViewById(R.id.chat_message_send).performClick();
        ListView list = chat.findViewById(R.id.chat_message_list);
        Idle.until("my reply shown", () -> list.getAdapter().getCount() == 2);
        // The back button finishes the chat.
        chat.findViewById(R.id.top_left_layout).performClick();
        assertTrue(chat.isFinishing());
        shown.pause().resume(); // the home shows again before the chat is destroyed
        MessageUserElement row = (MessageUserElement) conversations.getAdapter().getItem(0);
        // The row shows my reply as its last text and its unread count is back to 0.
        assertEquals("好的", row.content);
        assertEquals(0, row.count);
    }

    /** Unread: Mo's text while the home is away shows, when it is back, the home's dot beside 消息, whole on the screen. */
    @Test
    public void unreadMessageShowsTheHomeDotOnTheScreen() throws Exception {
        ActivityController<QuestionAnswerActivity> home = Robolectric.buildActivity(QuestionAnswerActivity.class,
                new Intent(app, QuestionAnswerActivity.class)).setup();
        try {
            // The dot starts hidden, so the check below proves it was shown by the new message.
            View dot = home.get().findViewById(R.id.tab_item_user_hint);
            assertFalse(dot.isShown());
            // Paused before the message arrives, so the dot has to be updated when the screen
            // resumes.
            home.pause();
            receive(mo, "在吗");
            // The wait is on the store, so the screen resumes only after the message is stored.
            Idle.until("the unread message", () -> SqLiteUnReadObject.getInstance(app, 1).selectUnReadCount() == 1);
            home.resume();
            Rect shown = new Rect();
            Idle.until("the dot laid out", () -> dot.getHeight() > 0);
            // The dot must be visible and its visible rectangle as tall as the dot itself, so no
            // part of it is cut off at the screen's edge.
            assertTrue(dot.isShown() && dot.getGlobalVisibleRect(shown) && shown.height() == dot.getHeight());
        } finally {
            // Inside finally so the screen is closed even when an assertion fails.
            AppStart.closeHome(home);
        }
    }

    /** Two users I asked accept (4060); the backend tells me each through the IM (a system notice, type 3): the home's
     *  list shows 系统消息 with 2 unread on its badge, and both are my friends in the app's store. */
    @Test
    public void acceptedFriendRequestsCountAsSystemNotices() throws Exception {
        // Two accounts not yet linked to the logged-in one.
        JSONObject[] asked = {Accounts.register(server, "13800000014", PWD, "Ke"), Accounts.register(server, "13800000015", PWD, "Yu")};
        for (JSONObject user : asked) {
            // The logged-in account asks each new account, and each new account accepts at once.
            Accounts.post(app.getUser_2().sessionId, "/social/userFriend/addBefriendRequest.do", "requestUserId",
                    me.getString("userId"), "responseUserId", user.getString("userId"), "requestMsg", "我是Lin");
            Accounts.post(user.getString("STOKEN"), "/social/userFriend/addFriend.do", "userId", user.getString("userId"),
                    "friendUserId", me.getString("userId"));
        }
        SqLiteFriendsObject store = SqLiteFriendsObject.getInstance(app, 1);
        // Both new accounts are stored as friends, so the backend's notices have been handled.
        Idle.until("both friends", () -> "friend".equals(store.getFriendRelation(asked[0].getString("userId")))
                && "friend".equals(store.getFriendRelation(asked[1].getString("userId"))));
        HomeContainerActivity home = Robolectric.buildActivity(HomeContainerActivity.class,
                new Intent(app, HomeContainerActivity.class).putExtra("auth", "home")).setup().get();
        ListView conversations = home.findViewById(R.id.home_message_list);
        // The system notices' row is at index 0; its text shows the latest acceptance.
        List<String> row = rowText(conversations, 0);
        assertTrue(row.toString(), row.contains("系统消息") && row.contains("Yu同意了你的好友申请"));
        View badge = conversations.getChildAt(0).findViewById(R.id.item_message_num);
        // A 40 by 40 bitmap is only a target for the drawing; the shadow canvas records the text
        // drawn onto it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        badge.draw(canvas);
        // The first text drawn on the badge must be "2". A hidden badge gives "" instead, which
        // fails the check.
        assertEquals("2", badge.isShown() ? Shadows.shadowOf(canvas).getDrawnTextEvent(0).text : "");
    }

    /** The texts a person sees in the chat's row at the position: its shown labels that lie within the list. */
    private static List<String> rowText(ListView list, int position) {
        // Idles 100 ms so the list lays out its rows before they are read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame lays the rows out
        List<String> texts = new ArrayList<>();
        // Children cover only the visible rows, so the adapter position minus the first visible
        // position gives the child: position 1 with first visible 0 is child 1.
        collectText(list.getChildAt(position - list.getFirstVisiblePosition()), texts);
        return texts;
    }

    /**
     * Walks a view tree depth first in child order, collecting the non-empty TextViews that are
     * shown and at least partly on screen.
     */
    private static void collectText(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so nothing below it is collected.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Opens the group chat as GroupChatActivity does, once the login's sync has stored the group. */
    private ActivityController<ChatingActivity> openGroup() {
        // Waits for the login's sync to store the group with all three members before the screen
        // reads it.
        Idle.until("the groups synced", () -> "3".equals(SqLiteGroupObject.getInstance(app, 1).getGroupCount(groupId)));
        Session.getSession().put("newMessage", SqLiteUnReadObject.getInstance(app, 1).selectUnReadMessage(groupId));
        Session.getSession().put("chatEl", new MessageUserElement(groupId, "周末爬山", GROUP_IMG, ""));
        // The group's screen passes sessionId 100 where openChat() passes 200.
        return Robolectric.buildActivity(ChatingActivity.class,
                new Intent(app, ChatingActivity.class).putExtra("sessionId", 100)).setup();
    }

    /** The groups the backend lists for me (8010). */
    private JSONArray myGroups() throws Exception {
        // Uses the current login's session, so it lists the groups of whoever is logged in.
        return Accounts.post(app.getUser_2().sessionId, "/chatGroupUser/selectGroup.do").getJSONArray("data");
    }

    /** Hands the finished screen's result to the screen that started it for one. */
    private static void returnResult(Activity caller, Activity finished) {
        // receiveResult finds the request code by the intent the caller started.
        // finished.getIntent() must therefore be that same intent, which holds when the finished
        // screen was built from the caller's started intent.
        Shadows.shadowOf(caller).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
    }

    /** Opens the chat with the intent and Session keys chat.UserInfoActivity's chat button sets. */
    private ChatingActivity openChat(String userId, String nickName, String headImg) {
        // Sets the two Session keys the chat screen reads and the app's current chat partner, all
        // before the screen is built.
        Session.getSession().put("newMessage", SqLiteUnReadObject.getInstance(app, 1).selectUnReadMessage(userId));
        Session.getSession().put("chatEl", new MessageUserElement(userId, nickName, headImg, ""));
        app.setChatUserId(userId);
        return Robolectric.buildActivity(ChatingActivity.class,
                new Intent(app, ChatingActivity.class).putExtra("sessionId", 200)).setup().get();
    }

    /** The keyboard as the system answers for it: hiding it tells whether it was shown (Robolectric's always says so). */
    @Implements(InputMethodManager.class)
    public static class Keyboard extends ShadowInputMethodManager {
        @Implementation
        @Override
        protected boolean hideSoftInputFromWindow(IBinder windowToken, int flags, ResultReceiver resultReceiver) {
            // Read before super, which hides the keyboard and would make the check false
            // afterwards.
            boolean shown = isSoftInputVisible();
            super.hideSoftInputFromWindow(windowToken, flags, resultReceiver);
            return shown;
        }
    }

    /** The sender's device sends a text to me: the IM stand-in delivers what is sent to the connected user's own id. */
    private void receive(JSONObject from, String text) throws Exception {
        // Builds a text message that carries the sender's fields in its extra string.
        TextMessage msg = TextMessage.obtain(text);
        msg.setExtra(extra(from));
        receive(msg);
    }

    /** The extra the sender's chat screen puts on a private message from it to me. */
    private String extra(JSONObject from) throws Exception {
        // Comma-separated fields: "private", the sender's id, nickname and head image (or ""), a
        // time whose seconds are 10 plus the count so far, an empty field, "android", then the
        // receiver's id and nickname and a trailing empty field.
        return "private," + from.getString("userId") + "," + from.getString("nickName") + "," + from.optString("headImg")
                + ",2024-05-01 20:00:" + (10 + received++) + ",,android,"
                + me.getString("userId") + ",Lin,";
    }

    private void receive(MessageContent msg) throws Exception {
        // Sent to the logged-in user's own id as a private conversation; the callback ignores the
        // outcome, and the tests wait on its effects in the lists and stores instead.
        app.mRongIMClient.sendMessage(Conversation.ConversationType.PRIVATE, me.getString("userId"), msg, null, null,
                new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer id) {
                    }

                    @Override
                    public void onError(Integer id, RongIMClient.ErrorCode e) {
                    }
                });
    }
}
