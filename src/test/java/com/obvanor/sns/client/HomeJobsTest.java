/*
 * Robolectric tests that drive QuestionAnswerActivity against a BackendServer started fresh for
 * each test. Each test registers and logs in accounts through Accounts, builds the activity, and
 * then polls with Idle.until until the bubble field, a popup or the backend reaches the expected
 * state. The server and home fields are shared by setUp, the test and tearDown. The find, tap and
 * bubbles helpers walk the JBox2D body list of the Circle2DView while holding its world's lock.
 * withText searches a view tree depth-first, and stoken logs in over HTTP so a test can call the
 * backend directly and check its side of each result.
 */
package com.obvanor.sns.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravobex.studio.utils.Encrypt;
import com.obvanor.sns.elements.NewUserElement;
import com.obvanor.sns.server.BackendServer;
import com.obvanor.sns.ui.adapter.QuestionRecycleAdapter;
import com.obvanor.sns.ui.box2d.Circle2DView;
import com.obvanor.sns.ui.box2d.CircleTag;
import com.obvanor.sns.ui.chat.ChatingActivity;
import com.obvanor.sns.ui.chat.UserReportActivity;
import com.obvanor.sns.ui.map.BottleDetailsActivity;
import com.obvanor.sns.ui.map.MyBottleActivity;
import com.obvanor.sns.ui.map.question.NatureActivity;
import com.obvanor.sns.ui.map.question.QuestionAnswerActivity;
import com.obvanor.sns.ui.map.question.QuestionPublishActivity;

import org.jbox2d.dynamics.Body;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** The home screen: the bubble field of the current scene. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Created in setUp and stopped in tearDown, so no test sees another test's accounts, bottles
     * or answers.
     */
    private BackendServer server;
    /**
     * Assigned by each test so that tearDown can close it. A test that destroys the home itself
     * sets this to null first.
     */
    private ActivityController<QuestionAnswerActivity> home;

    @Before
    public void setUp() throws Exception {
        // The server is started before the app is pointed at it, and before any Accounts call a
        // test makes with it.
        server = BackendServer.start();
        AppStart.pointAt(server);
    }

    @After
    public void tearDown() {
        // The home is closed before the server stops.
        AppStart.closeHome(home);
        server.stop();
    }

    /** The scene of the city I am in, its notices and events, the users who logged in nearby and my own ball; the home's buttons show their words; closed, its city icon stops turning. */
    @Test
    public void homeShowsTheSceneOfMyCityWithNearbyUsers() throws Exception {
        JSONObject me = Accounts.register(server, "13800000011", "secret1", "Lin");
        JSONObject near = Accounts.register(server, "13800000012", "secret1", "Mo");
        JSONObject away = Accounts.register(server, "13800000013", "secret1", "Su");
        Accounts.logIn("13800000012", "secret1");
        Intent intent = Accounts.logIn("13800000011", "secret1");
        // A snapshot taken before the home exists, so that the set difference below isolates the
        // threads this home started.
        Set<Thread> before = cityIconThreads();

        // setup() runs the activity through create, start and resume, so its requests and threads
        // begin here.
        home = Robolectric.buildActivity(QuestionAnswerActivity.class, intent).setup();
        QuestionAnswerActivity qaa = home.get();

        Circle2DView field = (Circle2DView) qaa.findViewById(R.id.ballview);
        // Bubbles arrive asynchronously, so the test waits for the nearby user's bubble first.
        // Once it is in, my own bubble and the absent user are checked straight away.
        Idle.until("the nearby user's bubble", () -> bubbles(field).contains(near.getString("userId")));
        assertTrue(bubbles(field).contains(me.getString("userId")));
        assertFalse(bubbles(field).contains(away.getString("userId")));
        assertEquals("北京", ((TextView) qaa.findViewById(R.id.tv_city_name)).getText().toString());
        // Each label must exist somewhere under the drawer layout and be shown. The label itself
        // is the assertion message, so a failure names the missing word.
        for (String word : new String[]{"更多", "刷新", "回到本地", "菜单", "话题"}) {
            assertTrue(word, withText(qaa.findViewById(R.id.drawer_layout), word).isShown());
        }
        String notices = ((TextView) qaa.findViewById(R.id.notify_text)).getText().toString();
        // One notice must appear and the other must not. The whole text is the message, so a
        // failure shows what was displayed.
        assertTrue(notices, notices.contains("北京场景今晚八点有线下聚会") && !notices.contains("春节活动已结束"));
        assertEquals(2, ((ViewGroup) qaa.findViewById(R.id.cloudview)).getChildCount());

        // The live icon threads now, minus those that existed before the home. Exactly one must be
        // new.
        Set<Thread> mine = cityIconThreads();
        mine.removeAll(before);
        assertEquals(1, mine.size());
        // The home is destroyed here, so home is cleared and tearDown does not close it a second
        // time.
        home.pause().stop().destroy();
        home = null;
        // mine keeps the Thread objects captured while they ran, so their liveness can be polled
        // after the activity is gone.
        Idle.until("the city icon thread ended", () -> mine.stream().noneMatch(Thread::isAlive));
    }

    /** The threads that turn a home's city icon, now running. */
    private static Set<Thread> cityIconThreads() {
        // Threads are picked out by the class name suffix of QuestionAnswerActivity's inner
        // CrossThread class. getAllStackTraces returns the threads running at the moment of the
        // call.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().endsWith("QuestionAnswerActivity$CrossThread")).collect(Collectors.toSet());
    }

    /** From the drawer I open the mood popup before the mood list comes; I pick a mood in it; it shows under my name and the backend keeps it. */
    @Test
    public void setMyMoodFromTheDrawer() throws Exception {
        JSONObject me = Accounts.register(server, "13800000021", "secret1", "Lin");
        // The mood list request is held, so the popup is opened while the list is still on its
        // way.
        String moods = "/phiz/getPhizList.do";
        server.hold(moods);
        View popup;
        QuestionAnswerActivity qaa;
        // The try/finally releases the held request even when opening the popup throws, so the
        // server is never left holding it.
        try {
            home = Robolectric.buildActivity(QuestionAnswerActivity.class, Accounts.logIn("13800000021", "secret1")).setup();
            qaa = home.get();
            // This waits until the server is actually holding the request, which proves the list
            // has been asked for but not answered when the drawer item is tapped.
            Idle.until("the moods on their way", () -> server.holding(moods));
            qaa.findViewById(R.id.layout_center_item1).performClick();
            // The popup is read from the application shadow, which records the popup most recently
            // shown.
            popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        } finally {
            server.release(moods);
        }
        SNSApplication app = (SNSApplication) qaa.getApplication();
        GridView grid = (GridView) popup.findViewById(R.id.gridview_id);
        // Only after the release can the grid get its adapter with the three moods.
        Idle.until("the moods", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // This picks position 1, the second of the three. The check below expects the stored mood
        // id to be "2".
        grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
        popup.findViewById(R.id.btn_ok).performClick();

        TextView mood = (TextView) qaa.findViewById(R.id.my_felling);
        // The label is set asynchronously, so the test polls it. Its visibility and the
        // application's stored user are checked once it reads as expected.
        Idle.until("my mood", () -> "难过".equals(mood.getText().toString()));
        assertEquals(View.VISIBLE, mood.getVisibility());
        assertEquals("2", app.getUser_2().userPhizId);
    }

    /** From the drawer I choose to see men only; the field keeps the men near me and drops the women. */
    @Test
    public void filterTheBubblesBySex() throws Exception {
        Accounts.register(server, "13800000031", "secret1", "Lin");
        // Only this registration passes the extra "男" argument. The other user is registered
        // without it.
        String man = Accounts.register(server, "13800000032", "secret1", "Mo", "男").getString("userId");
        String woman = Accounts.register(server, "13800000033", "secret1", "Su").getString("userId");
        Accounts.logIn("13800000032", "secret1");
        Accounts.logIn("13800000033", "secret1");
        home = Robolectric.buildActivity(QuestionAnswerActivity.class, Accounts.logIn("13800000031", "secret1")).setup();
        QuestionAnswerActivity qaa = home.get();
        Circle2DView field = (Circle2DView) qaa.findViewById(R.id.ballview);
        // Both bubbles must be present before filtering, so that the woman's later absence comes
        // from the filter.
        Idle.until("both bubbles", () -> bubbles(field).containsAll(List.of(man, woman)));

        // layout_item0 opens the sex-filter popup, and its tv_man choice is tapped.
        qaa.findViewById(R.id.layout_item0).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_man).performClick();

        Idle.until("the man's bubble alone", () -> bubbles(field).contains(man));
        assertFalse(bubbles(field).contains(woman));
    }

    /** I tap the question bubble and answer the scene's question; a user who answered alike flies in. */
    @Test
    public void answerTheQuestionBubble() throws Exception {
        // answerAlike logs in as the number after the one it is given. Here that is 13800000041 +
        // 1 = 13800000042, this user.
        String alike = Accounts.register(server, "13800000042", "secret1", "Mo").getString("userId");
        View popup = answerAlike("13800000041");
        assertTrue(bubbles((Circle2DView) home.get().findViewById(R.id.ballview)).contains(alike));
        // popup is the question popup that answerAlike returns once the alike user's bubble has
        // come in.
        assertEquals("和你想法一样的朋友过来了哦", ((TextView) popup.findViewById(R.id.popup_dialog)).getText().toString());
    }

    /** With nobody answering alike, the pager goes on to the next question, the only page left; I answer it too. */
    @Test
    public void answerTheQuestionsOneAfterAnother() throws Exception {
        Accounts.register(server, "13800000191", "secret1", "Lin");
        home = Robolectric.buildActivity(QuestionAnswerActivity.class, Accounts.logIn("13800000191", "secret1")).setup();
        Circle2DView field = (Circle2DView) home.get().findViewById(R.id.ballview);
        // tap returns false until a bubble of type 8, the question bubble these tests tap, exists.
        // Idle.until therefore keeps polling and taps once it appears.
        Idle.until("the question bubble", () -> tap(field, 8));
        // A one-element array lets the lambda store the pager it finds, because lambdas can only
        // capture effectively final locals.
        ViewPager[] pages = new ViewPager[1];
        // The condition short-circuits: a popup must exist, its content must hold the pager, and
        // the current page must show the first question. The pager is assigned inside the
        // condition.
        Idle.until("the first question", () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && (pages[0] = (ViewPager) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.recyclerview)) != null && "周末你更想去爬长城还是逛胡同？".equals(page(pages[0], R.id.ques_content)));
        ViewPager pager = pages[0];
        // The current page's view comes from QuestionRecycleAdapter.getView, and withText finds
        // the option with that text in it.
        withText(((QuestionRecycleAdapter) pager.getAdapter()).getView(pager.getCurrentItem()), "爬长城").performClick();

        // With nobody answering alike, the answered page goes and exactly one page is left,
        // holding the second question.
        Idle.until("the next question alone", () -> pager.getAdapter().getCount() == 1 && "你喜欢吃豆汁吗？".equals(page(pager, R.id.ques_content)));
        withText(((QuestionRecycleAdapter) pager.getAdapter()).getView(pager.getCurrentItem()), "喜欢").performClick();
        // The session is fetched once, outside the polled lambda, so each poll makes only the
        // query call.
        String stoken = stoken("13800000191");
        // The query for scene 1 is polled until it returns an empty data array, meaning the
        // backend has kept both answers.
        Idle.until("both answers kept", () -> Accounts.post(stoken, "/pubQuest/selectPubQuest.do", "questSceneId", "1").getJSONArray("data").length() == 0);
    }

    /** The text of that view on the pager's current page. */
    private static String page(ViewPager pager, int id) {
        // This returns null when there is no adapter or no page yet. Conditions written as
        // "text".equals(page(...)) then just fail and are retried instead of throwing.
        return pager.getAdapter() == null || pager.getAdapter().getCount() == 0 ? null
                : ((TextView) ((QuestionRecycleAdapter) pager.getAdapter()).getView(pager.getCurrentItem()).findViewById(id)).getText().toString();
    }

    /** Mo asks me a question; it comes to the home through the IM; I give Mo's own answer and a chat with Mo opens. */
    @Test
    public void answerAPrivateQuestion() throws Exception {
        String me = Accounts.register(server, "13800000201", "secret1", "Lin").getString("userId");
        String mo = Accounts.register(server, "13800000202", "secret1", "Mo").getString("userId");
        home = Robolectric.buildActivity(QuestionAnswerActivity.class, Accounts.logIn("13800000201", "secret1")).setup();
        // The question is posted through the backend with the asker's session after my home is
        // running, so it has to reach the open home. toUsers carries my user id.
        Accounts.post(stoken("13800000202"), "/perQuest/savePerQuest.do", "persQuestContent", "一起去看升旗吗？", "createUserAnswer", "1",
                "answerYes", "去", "answerNo", "不去", "createUserId", mo, "toUsers", me, "isAnonymous", "1");

        View[] question = new View[1];
        Idle.until("the question asked of me", () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && (question[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ques_content2)) != null && "一起去看升旗吗？".equals(((TextView) question[0]).getText().toString()));
        // The root of the found text view is the popup's root, where the caption and both answer
        // buttons are looked up.
        View asked = question[0].getRootView();
        assertEquals("Mo问了你一个问题", ((TextView) asked.findViewById(R.id.ques_content1)).getText().toString());
        // "去" is one of the two answers given in the post above. Tapping it must open a chat with
        // the asker.
        withText(asked, "去").performClick();

        // The test waits until some activity start is recorded, then takes it as a
        // ChatingActivity.
        Idle.until("the chat", () -> Shadows.shadowOf(home.get()).peekNextStartedActivity() != null);
        ChatingActivity chat = Accounts.next(home.get(), ChatingActivity.class);
        assertEquals("Mo", ((TextView) chat.findViewById(R.id.top_center_label)).getText().toString());
    }

    /** The answer earned me a question to ask; I ask it of the user who answered alike. */
    @Test
    public void askAQuestionOfAUserNearby() throws Exception {
        Accounts.register(server, "13800000052", "secret1", "Mo");
        // The alike user here is 13800000051 + 1 = 13800000052, registered just above.
        View popup = answerAlike("13800000051");
        View ask = popup.findViewById(R.id.rl_send);
        // The ask-nearby offer inside the question popup becomes visible only after the answer has
        // been handled.
        Idle.until("the ask-nearby offer", () -> ask.getVisibility() == View.VISIBLE);
        String offer = ((TextView) ask.findViewById(R.id.ques_content)).getText().toString();
        assertTrue(offer, offer.endsWith("今日剩余次数为3次。"));
        ask.findViewById(R.id.ques_ans).performClick();

        QuestionPublishActivity publish = Accounts.next(home.get(), QuestionPublishActivity.class);
        ((EditText) publish.findViewById(R.id.question_edit)).setText("一起去看升旗吗？");
        ((EditText) publish.findViewById(R.id.answeryes_edit)).setText("去");
        ((EditText) publish.findViewById(R.id.answerno_edit)).setText("不去");
        ListView users = (ListView) publish.findViewById(R.id.user_listView);
        // populateItems lays out the list's rows, so getChildAt can return them without a real
        // layout pass.
        Shadows.shadowOf(users).populateItems();
        assertEquals("Mo", ((TextView) users.getChildAt(2).findViewById(R.id.item_follow_name)).getText().toString());
        // The row at child index 2 must be the alike user; the same position is then passed as the
        // clicked item.
        users.performItemClick(users.getChildAt(2), 2, users.getAdapter().getItemId(2));
        publish.findViewById(R.id.btn_send_text).performClick();

        // The publish screen finishing is taken as the sign that the question was sent. The toast
        // confirms it.
        Idle.until("the question sent", publish::isFinishing);
        assertEquals("问题提交成功", ShadowToast.getTextOfLatestToast());
    }

    /** My mood task done, the task button offers the personality test; I take it, one pick a question; it is then closed for a week, showing my picks, and no task is left. */
    @Test
    public void takeThePersonalityTest() throws Exception {
        Accounts.register(server, "13800000061", "secret1", "Lin");
        String lin = stoken("13800000061");
        // Sets my mood fields and task order on the backend before the home loads, so that the
        // task button offers the personality test rather than the mood task.
        Accounts.post(lin, "/user/info/modifiyUserInfo.do", "loginName", "13800000061", "userPhizId", "1", "userPhizKeepTime", "24", "taskOrder", "1");
        home = Robolectric.buildActivity(QuestionAnswerActivity.class, Accounts.logIn("13800000061", "secret1")).setup();
        View more = home.get().findViewById(R.id.iv_more);
        Idle.until("the test task", () -> more.getVisibility() == View.VISIBLE);
        more.performClick();
        View offer = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("走走这条秘密通道？去遇见更合适的人", ((TextView) offer.findViewById(R.id.dialog_msg)).getText().toString());
        offer.findViewById(R.id.dialog_ok_layout).performClick();
        NatureActivity test = Accounts.next(home.get(), NatureActivity.class);

        ViewGroup tags = (ViewGroup) test.findViewById(R.id.tag_listView);
        // For each step the wanted option is the first tag. The test waits until that tag shows
        // the expected text, which means the step's options have loaded, before picking it and
        // moving on.
        for (String option : new String[] {"开朗", "真诚的人", "旅行"}) {
            Idle.until(option, () -> tags.getChildCount() > 0 && option.equals(((TextView) tags.getChildAt(0)).getText().toString()));
            tags.getChildAt(0).performClick();
            Idle.until("the pick", () -> true);
            test.findViewById(R.id.next_step_text).performClick();
        }
        // After the third step the finish screen is visible. Tapping finish saves the test, and
        // the backend then reports no task.
        assertEquals(View.VISIBLE, test.findViewById(R.id.screen_finish).getVisibility());
        test.findViewById(R.id.finish_text).performClick();
        Idle.until("the test saved", test::isFinishing);
        assertFalse(Accounts.post(lin, "/task/getTask.do").getJSONObject("data").has("task"));

        // A fresh NatureActivity is built after the test is saved. It must open on the waiting
        // screen instead of the questions.
        NatureActivity again = Robolectric.buildActivity(NatureActivity.class, new Intent(home.get(), NatureActivity.class)).setup().get();
        TextView picks = (TextView) again.findViewById(R.id.content_text_wait);
        Idle.until("my picks", () -> again.findViewById(R.id.screen_wait).getVisibility() == View.VISIBLE);
        // The waiting screen is expected to list only the first two picks, joined by "、".
        assertEquals("开朗、真诚的人", picks.getText().toString());
        assertEquals("距离重新测试还剩7天", ((TextView) again.findViewById(R.id.time)).getText().toString());
    }

    /** From the centre menu I write a message and throw it in a bottle; someone else can pick it up. */
    @Test
    public void throwADriftBottle() throws Exception {
        Accounts.register(server, "13800000071", "secret1", "Lin");
        Accounts.register(server, "13800000072", "secret1", "Mo");
        home = Robolectric.buildActivity(QuestionAnswerActivity.class, Accounts.logIn("13800000071", "secret1")).setup();
        // The centre button opens the menu, and rl_plp opens the bottle popup whose views are used
        // below.
        home.get().findViewById(R.id.layout_bottom_center).performClick();
        home.get().findViewById(R.id.rl_plp).performClick();
        View plp = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // rl_throw switches the popup to writing. The text is typed into et_edit and thrown with
        // btn_throw.
        plp.findViewById(R.id.rl_throw).performClick();
        ((EditText) plp.findViewById(R.id.et_edit)).setText("今晚的月亮真圆");
        plp.findViewById(R.id.btn_throw).performClick();
        Idle.until("the bottle thrown", () -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));

        // The other user picks up through the backend. The bottle must carry the typed text and
        // the location "北京市".
        JSONObject found = Accounts.post(stoken("13800000072"), "/buttle/pickupButtle.do", "phoneUniqueKey", "x");
        assertEquals("今晚的月亮真圆", found.getJSONObject("data").getString("buttleContent"));
        assertEquals("北京市", found.getJSONObject("data").getString("buttleLocation"));
    }

    /** A bottle drifts on my field; I pick it up and reply to it; its thrower reads my reply. */
    @Test
    public void pickUpADriftBottleAndReply() throws Exception {
        Accounts.register(server, "13800000081", "secret1", "Lin");
        Accounts.register(server, "13800000082", "secret1", "Mo");
        String mo = stoken("13800000082");
        // The bottle is created before my home loads, so it can appear on my field as a bubble of
        // type 6.
        Accounts.post(mo, "/buttle/createButtle.do", "buttleContent", "有人陪我看电影吗", "buttleLocation", "北京市", "phoneUniqueKey", "x");
        home = Robolectric.buildActivity(QuestionAnswerActivity.class, Accounts.logIn("13800000081", "secret1")).setup();
        Circle2DView field = (Circle2DView) home.get().findViewById(R.id.ballview);
        Idle.until("the bottle bubble", () -> tap(field, 6));

        View received = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("有人陪我看电影吗", ((TextView) received.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals("Mo", ((TextView) received.findViewById(R.id.tv_nickname)).getText().toString());
        received.findViewById(R.id.tv_reply).performClick();
        BottleDetailsActivity details = Accounts.next(home.get(), BottleDetailsActivity.class);
        ((EditText) details.findViewById(R.id.bottle_reply_edit)).setText("好呀，一起去");
        details.findViewById(R.id.bottle_reply_send).performClick();

        // Each reply is one child of the reply layout, showing the replier's name and text joined
        // by "：".
        ViewGroup replies = (ViewGroup) details.findViewById(R.id.bottle_reply_layout);
        Idle.until("my reply", () -> replies.getChildCount() == 1);
        assertEquals("Lin：好呀，一起去", ((TextView) replies.getChildAt(0)).getText().toString());
        // buttleId "1" is the only bottle created in this test. The thrower's own session reads
        // the replies.
        JSONObject read = Accounts.post(mo, "/buttlpReply/selectReply.do", "buttleId", "1", "buttleUserId", "", "pageSize", "10", "currentPage", "1");
        assertEquals("好呀，一起去", read.getJSONArray("data").getJSONObject(0).getString("replyContent"));
    }

    /** I report a bottle I picked up; the report names the bottle and its thrower. */
    @Test
    public void reportAPickedUpBottle() throws Exception {
        Accounts.register(server, "13800000211", "secret1", "Lin");
        String mo = Accounts.register(server, "13800000212", "secret1", "Mo").getString("userId");
        Accounts.post(stoken("13800000212"), "/buttle/createButtle.do", "buttleContent", "加我领红包", "buttleLocation", "北京市", "phoneUniqueKey", "x");
        home = Robolectric.buildActivity(QuestionAnswerActivity.class, Accounts.logIn("13800000211", "secret1")).setup();
        Circle2DView field = (Circle2DView) home.get().findViewById(R.id.ballview);
        Idle.until("the bottle bubble", () -> tap(field, 6));

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_report).performClick();
        // peekNextStartedActivity leaves the intent in place, so Accounts.next can still take the
        // same report screen afterwards.
        Intent report = Shadows.shadowOf(home.get()).peekNextStartedActivity();
        // The report must carry the bottle's id and the thrower's user id as extras.
        assertEquals("1", report.getStringExtra("reportContentId"));
        assertEquals(mo, report.getStringExtra("reportedUserId"));
        UserReportActivity screen = Accounts.next(home.get(), UserReportActivity.class);
        // A reason is chosen and submitted. The screen finishing and the toast show that the
        // report was sent.
        screen.findViewById(R.id.report_reason_two_view).performClick();
        screen.findViewById(R.id.report_reason_submit).performClick();
        Idle.until("the report sent", screen::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }

    /** The bottle I picked up is among my bottles; I throw it back from there and it drifts for others again. */
    @Test
    public void throwBackABottleFromMyBottles() throws Exception {
        Accounts.register(server, "13800000091", "secret1", "Lin");
        Accounts.register(server, "13800000092", "secret1", "Mo");
        Accounts.register(server, "13800000093", "secret1", "Su");
        Accounts.post(stoken("13800000092"), "/buttle/createButtle.do", "buttleContent", "明天会下雪吗", "buttleLocation", "北京市", "phoneUniqueKey", "x");
        Accounts.post(stoken("13800000091"), "/buttle/pickupButtle.do", "phoneUniqueKey", "x");
        home = Robolectric.buildActivity(QuestionAnswerActivity.class, Accounts.logIn("13800000091", "secret1")).setup();
        home.get().findViewById(R.id.layout_bottom_center).performClick();
        home.get().findViewById(R.id.rl_plp).performClick();
        View plp = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ControlsJobsTest.shown(plp.findViewById(R.id.rl_throw));
        ControlsJobsTest.shown(plp.findViewById(R.id.rl_mybottle));
        plp.findViewById(R.id.rl_mybottle).performClick();
        ListView mine = (ListView) Accounts.next(home.get(), MyBottleActivity.class).findViewById(R.id.lv_bottles);

        View[] row = new View[1];
        // Rows are laid out again on each poll because the list fills asynchronously. withText
        // searches the whole ListView for the bottle's text.
        Idle.until("my bottle", () -> {
            Shadows.shadowOf(mine).populateItems();
            row[0] = withText(mine, "明天会下雪吗");
            return row[0] != null;
        });
        // The search climbs from the matching text view through its parents to the first ancestor
        // that contains rl_delete, which is the row.
        while (row[0].findViewById(R.id.rl_delete) == null) {
            row[0] = (View) row[0].getParent();
        }
        ControlsJobsTest.shown(row[0].findViewById(R.id.ll_line));
        ControlsJobsTest.shown(row[0].findViewById(R.id.rl_delete));
        row[0].findViewById(R.id.rl_delete).performClick();
        // The list wraps its adapter in a HeaderViewListAdapter, so the bottle count is read from
        // the wrapped adapter. It must be 0 straight after the click.
        assertEquals(0, ((HeaderViewListAdapter) mine.getAdapter()).getWrappedAdapter().getCount());
        String su = stoken("13800000093");
        // A different phoneUniqueKey is used. The pick-up is polled until its STATUS is "0",
        // meaning the bottle is drifting for others again.
        Idle.until("the bottle drifting again", () -> "0".equals(Accounts.post(su, "/buttle/pickupButtle.do", "phoneUniqueKey", "y").getString("STATUS")));
    }

    /** A session of the user, logged in without the app. */
    private static String stoken(String mobile) throws Exception {
        // Every account uses the same password, sent as its MD5 in upper case. The session token
        // is read from data.userVo.STOKEN.
        return Accounts.post(null, "/user/login/login.do", "loginName", mobile, "userPwd", Encrypt.md5("secret1").toUpperCase())
                .getJSONObject("data").getJSONObject("userVo").getString("STOKEN");
    }

    /**
     * A user answered the first question of 北京 with its first answer; I log in with the phone and answer it
     * alike through the question bubble. Answers the question popup's view once the alike user's bubble is in.
     */
    private View answerAlike(String mobile) throws Exception {
        Accounts.register(server, mobile, "secret1", "Lin");
        // The alike user's number is mobile + 1, parsed as a long because 13800000041 is above the
        // int maximum of 2147483647. The caller must have registered that user already.
        JSONObject other = Accounts.post(null, "/user/login/login.do", "loginName", String.valueOf(Long.parseLong(mobile) + 1),
                "userPwd", Encrypt.md5("secret1").toUpperCase()).getJSONObject("data").getJSONObject("userVo");
        // The alike user saves answer "1" to question 1 in scene "北京市", so my matching answer
        // below pairs us.
        Accounts.post(other.getString("STOKEN"), "/PublicQuest/saveAnswerHis.do", "answer", "1", "questId", "1", "sceneName", "北京市");
        home = Robolectric.buildActivity(QuestionAnswerActivity.class, Accounts.logIn(mobile, "secret1")).setup();
        Circle2DView field = (Circle2DView) home.get().findViewById(R.id.ballview);
        Idle.until("the question bubble", () -> tap(field, 8));
        assertFalse(bubbles(field).contains(other.getString("userId")));
        PopupWindow[] popup = new PopupWindow[1];
        TextView[] answer = new TextView[1];
        // The popup and the answer view are stored in arrays from inside the polled condition,
        // which waits until the popup shows the "爬长城" option.
        Idle.until("the question", () -> (popup[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && (answer[0] = withText(popup[0].getContentView(), "爬长城")) != null);
        // The option's parent view also holds the question text, and that text is checked before
        // the option is tapped.
        assertEquals("周末你更想去爬长城还是逛胡同？", ((TextView) ((View) answer[0].getParent()).findViewById(R.id.ques_content)).getText().toString());
        answer[0].performClick();
        Idle.until("the user who answered alike", () -> bubbles(field).contains(other.getString("userId")));
        // The content view is returned so that callers can read popup_dialog or rl_send from the
        // same popup.
        return popup[0].getContentView();
    }

    /** The first text view under the root that shows the text, or null. */
    private static TextView withText(View root, String text) {
        // A pre-order, depth-first search: the root is tested first, then each child in index
        // order. The first match wins. Text is compared exactly, through toString.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a bubble of that type on the field; false while there is none. */
    static boolean tap(Circle2DView field, int type) {
        // The tag's listener is called directly with the tag and its body, so no touch event is
        // needed. Returning whether a bubble was found lets tap serve as an Idle.until condition
        // that taps at most once.
        Body found = find(field, type);
        if (found != null) {
            ((CircleTag) found.getUserData()).getListener().onItemClick((CircleTag) found.getUserData(), found);
        }
        return found != null;
    }

    /** A bubble of that type on the field (not one flying off), or null. */
    static Body find(Circle2DView field, int type) {
        Body found = null;
        // The world's monitor is held during the walk, so the body list does not change under the
        // loop when other code synchronizes on the same world.
        synchronized (field.world) {
            // The loop stops at the first match in body-list order because it also checks that
            // found is still null.
            for (Body body = field.world.getBodyList(); body != null && found == null; body = body.getNext()) {
                if (body.getUserData() instanceof CircleTag && ((CircleTag) body.getUserData()).getType() == type
                        && !((CircleTag) body.getUserData()).isDeleted()) {
                    found = body;
                }
            }
        }
        return found;
    }

    /** The user ids of the user bubbles on the field (not those flying off after a clear). */
    private static List<String> bubbles(Circle2DView field) {
        List<String> ids = new ArrayList<>();
        synchronized (field.world) {
            // Every live user bubble is collected, including duplicates, in body-list order. Tags
            // marked deleted are skipped.
            for (Body body = field.world.getBodyList(); body != null; body = body.getNext()) {
                if (body.getUserData() instanceof CircleTag && ((CircleTag) body.getUserData()).getObj() instanceof NewUserElement
                        && !((CircleTag) body.getUserData()).isDeleted()) {
                    ids.add(((NewUserElement) ((CircleTag) body.getUserData()).getObj()).getHomeDataMap().userId);
                }
            }
        }
        return ids;
    }
}
