/*
 * Drives several app screens under Robolectric against a backend server that setUp starts and
 * points the app at, and that tearDown stops. Most tests seed data straight on the server through
 * Accounts.post with a token from stoken, log a user in through the app, open a screen with open,
 * then wait with Idle.until for its asynchronous load. They then check list rows, toasts, started
 * intents or what the server stored. The helpers row and text read list rows and text views by id.
 * TopicDetailActivity's test also shares state through the Session "dynamic" entry, which tearDown
 * resets.
 */
package com.obvanor.sns.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravobex.studio.utils.Encrypt;
import com.bravobex.studio.utils.Session;
import com.obvanor.sns.elements.DynamicElement;
import com.obvanor.sns.server.BackendServer;
import com.obvanor.sns.ui.chat.NearUserActivity;
import com.obvanor.sns.ui.chat.RandomScreenActivity;
import com.obvanor.sns.ui.chat.SearchActivity;
import com.obvanor.sns.ui.chat.SearchMoreResultActivity;
import com.obvanor.sns.ui.contact.UserContactActivity;
import com.obvanor.sns.ui.home.ContainerActivity;
import com.obvanor.sns.ui.home.HomeContainerActivity;
import com.obvanor.sns.ui.home.TabOneActivity;
import com.obvanor.sns.ui.home.TabThreeActivity;
import com.obvanor.sns.ui.home.TabTwoActivity;
import com.obvanor.sns.ui.map.EditBubbleActivity;
import com.obvanor.sns.ui.map.TopicActivity;
import com.obvanor.sns.ui.map.TopicDetailActivity;
import com.obvanor.sns.ui.map.question.PersonalQuestionActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InfoFlowDetailActivity;
import com.obvanor.sns.ui.view.MediaView;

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
import org.robolectric.shadows.ShadowToast;

/** The screens nothing in the app opens (started by their intent, as the host would) and the search the contacts open. */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest {

    /**
     * Every account registered here uses this password; stoken hashes it the same way to log in on
     * the server directly.
     */
    private static final String PWD = "secret1";

    private BackendServer server;
    private SNSApplication app;

    @Before
    public void setUp() throws Exception {
        // The server must be running before AppStart.pointAt is handed it, so the app talks to
        // this test's server.
        server = BackendServer.start();
        AppStart.pointAt(server);
        app = (SNSApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Clears the topic that commentOnATopic puts in the session, which is reached through a
        // static call and so outlives a single test.
        Session.getSession().put("dynamic", null);
        server.stop();
    }

    /** Registers and logs in through the app; answers the user. */
    private JSONObject logIn(String mobile, String nick) throws Exception {
        // Registers on the server, then logs in through the app with the same password; the
        // returned JSON is register's answer, not the login's.
        JSONObject user = Accounts.register(server, mobile, PWD, nick);
        Accounts.logIn(mobile, PWD);
        return user;
    }

    private static String stoken(String mobile) throws Exception {
        // Logs in with no token, sending the upper-cased MD5 of PWD, and pulls STOKEN out of
        // data.userVo; this lets a test act as any user on the server whoever the app is logged in
        // as.
        return Accounts.post(null, "/user/login/login.do", "loginName", mobile, "userPwd", Encrypt.md5(PWD).toUpperCase())
                .getJSONObject("data").getJSONObject("userVo").getString("STOKEN");
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setClass retargets whatever intent is passed, so callers build a bare Intent with only
        // their extras; setup() takes the activity through creation to a visible, resumed state.
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    private static View row(ListView list, int i) {
        // Offsets by the header count so i = 0 is the first data row; passing null asks the
        // adapter for a new view each call rather than a recycled one.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** 编辑泡泡: I write a bubble and send it (5000); the screen closes and the bubble is left where I am. */
    @Test
    public void leaveABubble() throws Exception {
        logIn("13800000301", "Lin");
        EditBubbleActivity edit = open(EditBubbleActivity.class, new Intent());
        ((EditText) edit.findViewById(R.id.et_content)).setText("今晚一起看星星");
        edit.findViewById(R.id.btn_submit).performClick();
        // The screen finishing is the sign the send completed, so the toast is read only after it.
        Idle.until("the bubble sent", edit::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // Reads back from the server as a second check, querying around fixed coordinates with
        // radius 5000; the first bubble returned must hold the text just sent.
        JSONArray near = Accounts.post(stoken("13800000301"), "/social/bubble/getBubbleByLocation.do", "radius", "5000",
                "latitude", "40.04789", "longitude", "116.312417").getJSONArray("data");
        assertEquals("今晚一起看星星", near.getJSONObject(0).getString("bubbleContent"));
    }

    /** 附近的泡泡: Mo left a bubble here (5000); my list of the bubbles nearby (5010) shows it. */
    @Test
    public void seeTheBubblesNearby() throws Exception {
        String mo = Accounts.register(server, "13800000312", PWD, "Mo").getString("userId");
        logIn("13800000311", "Lin");
        // The bubble is placed at app.locaitonUtil's current coordinates so it falls within what
        // the nearby list asks for.
        Accounts.post(stoken("13800000312"), "/social/bubble/addBubble.do", "userId", mo, "bubbleContent", "谁来打球",
                "bubbleType", "1111", "latitude", "" + app.locaitonUtil.latitude, "longitude", "" + app.locaitonUtil.longitude,
                "locationDesc", "");
        NearUserActivity near = open(NearUserActivity.class, new Intent());
        ListView list = (ListView) near.findViewById(R.id.near_friend_list);
        // Exactly one data row: the count must be the headers plus one.
        Idle.until("the bubble nearby", () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
        assertEquals("谁来打球", text(row(list, 0), R.id.item_near_user_signature));
        // The nickname view is expected to show Mo's userId string, not "Mo".
        assertEquals(mo, text(row(list, 0), R.id.item_near_user_nickname));
    }

    /** 秀我空间: Mo nearby has a video in his album; once the screen's surface is there, he is shown (4240) and I follow him. */
    @Test
    public void meetSomeoneNearbyWithAVideo() throws Exception {
        String mo = Accounts.register(server, "13800000322", PWD, "Mo").getString("userId");
        // body is a JSON array string holding one entry with a video URL and its preview URL.
        Accounts.post(stoken("13800000322"), "/photo/savePhoto.do", "body",
                "[{\"photoUrl\":\"/upload/photo/9.mp4\",\"photoPreviewUrl\":\"/upload/photo/9_s.mp4\"}]");
        // his last login, through the app, was here
        Accounts.logIn("13800000322", PWD);
        logIn("13800000321", "Lin");
        RandomScreenActivity space = open(RandomScreenActivity.class, new Intent());
        MediaView media = (MediaView) space.findViewById(R.id.view_media);
        // Calls the view's surface callback directly with its own holder, which triggers what the
        // screen does once a surface exists.
        media.surfaceCreated(media.surfaceView.getHolder());
        // Views are looked up under the activity's content root, then read as text.
        Idle.until("Mo shown", () -> "Mo".equals(text(space.findViewById(android.R.id.content), R.id.tv_name)));
        assertTrue(text(space.findViewById(android.R.id.content), R.id.tv_distance).startsWith("距离："));

        space.findViewById(R.id.iv_add).performClick();
        Idle.until("the follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // Sent with an empty attentionUserId; the check only needs Mo's id to appear somewhere in
        // the response.
        assertTrue(Accounts.post(stoken("13800000321"), "/attention/selectAttention.do", "attentionUserId", "").toString().contains(mo));
    }

    /**
     * 私人问题: Mo asked me a private question (4140 savePerQuest); my list (4140 listQuest) shows it with its two answers.
     * I tap 喜欢 (是); my answer goes out (6079) and is kept, and the reply shows: we answered alike.
     */
    @Test
    public void readAndAnswerTheQuestionsAskedOfMe() throws Exception {
        String me = Accounts.register(server, "13800000331", PWD, "Lin").getString("userId");
        String mo = Accounts.register(server, "13800000332", PWD, "Mo").getString("userId");
        // Mo's own answer is "1", the value the final check also sends for 喜欢, so a tap on
        // ques_ansyes should match it and bring the 答案相同 toast.
        Accounts.post(stoken("13800000332"), "/perQuest/savePerQuest.do", "persQuestContent", "你喜欢看海吗", "createUserAnswer", "1",
                "answerYes", "喜欢", "answerNo", "不喜欢", "toUsers", me, "isAnonymous", "0");
        // Lin is already registered above, so only the app login is needed here.
        Accounts.logIn("13800000331", PWD);
        PersonalQuestionActivity questions = open(PersonalQuestionActivity.class, new Intent());
        ListView list = (ListView) questions.findViewById(R.id.per_listView);
        Idle.until("the question", () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
        assertEquals("你喜欢看海吗", text(row(list, 0), R.id.ques_content));
        assertEquals("喜欢", text(row(list, 0), R.id.ques_ansyes));
        assertEquals("不喜欢", text(row(list, 0), R.id.ques_ansno));

        // Clicks the yes answer on a freshly built row view.
        row(list, 0).findViewById(R.id.ques_ansyes).performClick();
        Idle.until("the reply", () -> "答案相同".equals(ShadowToast.getTextOfLatestToast()));
        // Proves the answer was kept by answering again on the server with the hard-coded question
        // id 1; the server's MSG must say it was already answered.
        assertEquals("你已经回答过这个问题", Accounts.post(stoken("13800000331"), "/perQuest/saveAnswerHis.do", "createUserId", mo,
                "persQuestId", "1", "userAnswer", "1").getString("MSG"));
    }

    /** Search (4091): from the contacts I search "海"; three of Mo's four posts show, "more" shows all four. */
    @Test
    public void searchThePostsFromTheContacts() throws Exception {
        Accounts.register(server, "13800000342", PWD, "Mo");
        String mo = stoken("13800000342");
        // Five posts, four of which contain 海 (all but 山里很凉快); they are posted oldest to newest in
        // this order.
        for (String text : new String[] {"看海去", "山里很凉快", "海边的日落", "海鲜大餐", "大海啊"}) {
            Accounts.post(mo, "/social/dynamic/addDynamic.do", "dynamicContent", text, "isPrivate", "000000", "fromWhere", "1",
                    "isAnonymous", "1", "dynamicType", "444444");
        }
        logIn("13800000341", "Lin");
        // The "auth" extra is set to "home" for the home container.
        HomeContainerActivity home = open(HomeContainerActivity.class, new Intent().putExtra("auth", "home"));
        home.findViewById(R.id.home_tab_contact).performClick();
        UserContactActivity contacts = Accounts.next(home, UserContactActivity.class);
        contacts.findViewById(R.id.top_right_two_layout).performClick();
        SearchActivity search = Accounts.next(contacts, SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_key)).setText("海");
        search.findViewById(R.id.top_right_layout).performClick();
        ListView found = (ListView) search.findViewById(R.id.search_result_list);
        // The first page shows three of the four matches; row 0 is 大海啊, the last posted, so
        // results run newest first.
        Idle.until("the first results", () -> found.getAdapter() != null && found.getAdapter().getCount() == 3);
        assertEquals("大海啊", ((TextView) row(found, 0).findViewById(R.id.item_search_flow_message)).getText().toString());

        search.findViewById(R.id.search_more).performClick();
        SearchMoreResultActivity more = Accounts.next(search, SearchMoreResultActivity.class);
        ListView all = (ListView) more.findViewById(R.id.search_result_list);
        Idle.until("all results", () -> all.getAdapter() != null && all.getAdapter().getCount() == 4);
        // The full list has all four, and row 3 is 看海去, the first posted.
        assertEquals("看海去", ((TextView) row(all, 3).findViewById(R.id.item_search_flow_message)).getText().toString());
    }

    /** 话题 (older list): the scene's topics, newest first; the first row opens the newest topic's detail. */
    @Test
    public void openATopicOfTheScene() throws Exception {
        Accounts.register(server, "13800000352", PWD, "Mo");
        String mo = stoken("13800000352");
        // first is posted before last, both in scene 1, so last is the newer topic.
        String first = post(mo, "故宫人真多", "1");
        String last = post(mo, "后海划船去", "1");
        logIn("13800000351", "Lin");
        TopicActivity topics = open(TopicActivity.class, new Intent().putExtra("sceneId", "1").putExtra("sceneName", "北京"));
        ListView list = (ListView) topics.findViewById(R.id.lv_content);
        // Two data rows after the headers, one per post.
        Idle.until("the topics", () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 2);
        // Position 1 is expected to open last and position 2 first, so the list runs newest first.
        list.performItemClick(null, 1, 0);
        // getNextStartedActivity removes the intent it returns, so the later call sees the next
        // started activity.
        Intent detail = Shadows.shadowOf(topics).getNextStartedActivity();
        assertEquals(InfoFlowDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The id extra must equal the dynamicId that post returned for the newer topic.
        assertEquals(last, detail.getStringExtra("dymicId"));
        list.performItemClick(null, 2, 0);
        assertEquals(first, Shadows.shadowOf(topics).getNextStartedActivity().getStringExtra("dymicId"));
    }

    /** 话题详情 (older detail): the topic opens with its reward panel closed; a tap on 赏 opens it; my comment is sent (6010) and listed. */
    @Test
    public void commentOnATopic() throws Exception {
        Accounts.register(server, "13800000362", PWD, "Mo");
        String id = post(stoken("13800000362"), "后海划船去", "1");
        logIn("13800000361", "Lin");
        DynamicElement topic = new DynamicElement();
        // Builds the topic from the server's loadDynamic data; the intent carries only sceneName,
        // so the topic reaches the screen through this session entry.
        topic.parseJson(Accounts.post(null, "/social/dynamic/loadDynamic.do", "dynamicId", id).getJSONObject("data"));
        Session.getSession().put("dynamic", topic);
        TopicDetailActivity detail = open(TopicDetailActivity.class, new Intent().putExtra("sceneName", "北京"));
        ListView list = (ListView) detail.findViewById(R.id.lv_content);
        assertEquals("后海划船去", text(detail.findViewById(android.R.id.content), R.id.tv_title));
        View shang = detail.findViewById(R.id.shang_layout);
        // The reward panel starts hidden; tv_shangnum toggles it, shown after the first tap and
        // hidden again by the second before the comment is typed.
        assertEquals(View.GONE, shang.getVisibility());
        detail.findViewById(R.id.tv_shangnum).performClick();
        assertEquals(View.VISIBLE, shang.getVisibility());
        detail.findViewById(R.id.tv_shangnum).performClick();

        ((EditText) detail.findViewById(R.id.detail_com_edit)).setText("我也想去");
        detail.findViewById(R.id.detail_com_btn).performClick();
        // One data row appears once the comment is listed.
        Idle.until("my comment listed", () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
        // Checks on the server, with no token, that exactly one comment was stored and that it
        // holds the text typed.
        JSONArray comments = Accounts.post(null, "/social/dynamic/getDynamicCommentList.do", "dynamicId", id).getJSONArray("data");
        assertEquals(1, comments.length());
        assertTrue(comments.getJSONObject(0).toString().contains("我也想去"));
    }

    /** ContainerActivity opens its first tab; the tab buttons open the other two, each with its head bar and title. */
    @Test
    public void openTheContainersTabs() throws Exception {
        // No login is done; the container and its tabs open without one.
        ContainerActivity container = open(ContainerActivity.class, new Intent());
        TabOneActivity one = Accounts.next(container, TabOneActivity.class);
        // Each tab is checked by the title in its head bar under its own content root.
        assertEquals("我的消息", text(one.findViewById(android.R.id.content), R.id.top_center_label));
        container.findViewById(R.id.container_tab_two).performClick();
        TabTwoActivity two = Accounts.next(container, TabTwoActivity.class);
        assertEquals("我的好友", text(two.findViewById(android.R.id.content), R.id.top_center_label));
        container.findViewById(R.id.container_tab_three).performClick();
        TabThreeActivity three = Accounts.next(container, TabThreeActivity.class);
        assertEquals("秀我游戏", text(three.findViewById(android.R.id.content), R.id.top_center_label));
    }

    /** A text dynamic in the scene, as InfoPublishActivity sends it (6050); answers its id. */
    private static String post(String stoken, String text, String sceneId) throws Exception {
        // Like the search test's posts but also tied to sceneId with an empty sceneTopic; the id
        // is read from the top level of the response.
        return Accounts.post(stoken, "/social/dynamic/addDynamic.do", "dynamicContent", text, "isPrivate", "000000",
                "fromWhere", "1", "isAnonymous", "1", "dynamicType", "444444", "sceneIds", sceneId, "sceneTopic", "").getString("dynamicId");
    }
}
