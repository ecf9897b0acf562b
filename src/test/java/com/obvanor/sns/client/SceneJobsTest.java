package com.obvanor.sns.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.utils.Encrypt;
import com.obvanor.sns.elements.UserElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.server.BackendServer;
import com.obvanor.sns.ui.balls.CircleView;
import com.obvanor.sns.ui.balls.Tag;
import com.obvanor.sns.ui.home.MapHomeActivity2;
import com.obvanor.sns.ui.map.BubbleHomeActivity;
import com.obvanor.sns.ui.map.SceneTopicActivity;
import com.obvanor.sns.ui.map.ScenesHobbyActivity;
import com.obvanor.sns.ui.map.ScenesReplaceActivity;
import com.obvanor.sns.ui.map.TopicFragment;
import com.obvanor.sns.ui.map.question.QuestionAnswerActivity;
import com.obvanor.sns.ui.ucenter.UserAcrossCouponActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InfoFlowShangActivity;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The scene jobs: a topic's reward, subscribing scenes, the hobby scenes, travelling on the map, and the old homes the host may start. */
@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest {

    private BackendServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        AppStart.pointAt(server);
    }

    @After
    public void tearDown() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        AppStart.awaitBubbleClears();
        // The home screen marks itself shown in a static that only a new process clears; each test is a new start.
        SNSApplication.mainShow = false;
        server.stop();
    }

    /** On the scene's topics I tap 赏 on Mo's topic and give 3 of my coins; the row shows them, its reward bar stays hidden and no empty reward goes out. */
    @Test
    public void rewardASceneTopic() throws Exception {
        Accounts.register(server, "13800000511", "secret1", "Mo");
        String topic = Accounts.post(stoken("13800000511"), "/social/dynamic/addDynamic.do", "dynamicContent", "故宫人真多", "locationDesc", "",
                "isPrivate", "000000", "fromWhere", "1", "isAnonymous", "1", "dynamicType", "444444", "sceneIds", "1", "sceneTopic", "")
                .getString("dynamicId");
        Accounts.register(server, "13800000512", "secret1", "Lin");
        for (String text : new String[] {"早上好", "晚上好"}) {
            // two posts of my own earn me 4 coins
            Accounts.post(stoken("13800000512"), "/social/dynamic/addDynamic.do", "dynamicContent", text, "locationDesc", "",
                    "isPrivate", "000000", "fromWhere", "1", "isAnonymous", "1", "dynamicType", "444444", "sceneIds", "2", "sceneTopic", "");
        }
        QuestionAnswerActivity qaa = open(QuestionAnswerActivity.class, Accounts.logIn("13800000512", "secret1"));
        Idle.until("my city", () -> "北京".equals(((TextView) qaa.findViewById(R.id.tv_city_name)).getText().toString()));
        qaa.findViewById(R.id.officer_question).performClick();
        Intent toTopics = Shadows.shadowOf(qaa).getNextStartedActivity();
        assertEquals(SceneTopicActivity.class.getName(), toTopics.getComponent().getClassName());
        SceneTopicActivity topics = open(SceneTopicActivity.class, toTopics);
        TopicFragment newest = (TopicFragment) topics.getSupportFragmentManager().getFragments().get(0);
        Idle.until("Mo's topic", () -> topicRow(newest.listView) != null);
        assertFalse(topicRow(newest.listView).findViewById(R.id.btn_ok).isShown());
        ControlsJobsTest.shown(topicRow(newest.listView).findViewById(R.id.tv_commentnum)); // 评论 at no comment yet
        ControlsJobsTest.shown(topicRow(newest.listView).findViewById(R.id.tv_shangnum)); // 打赏 at no coin yet

        topicRow(newest.listView).findViewById(R.id.iv_shang).performClick();
        Intent[] sent = new Intent[1];
        InfoFlowShangActivity shang = next(topics, InfoFlowShangActivity.class, sent);
        ((EditText) shang.findViewById(R.id.shang_editText)).setText("3");
        shang.findViewById(R.id.shang_button).performClick();
        back(topics, sent[0], shang);

        Idle.until("the coins on the row", () -> "3".equals(((TextView) topicRow(newest.listView).findViewById(R.id.tv_shangnum)).getText().toString()));
        assertEquals("3", Accounts.post(null, "/social/dynamic/loadDynamic.do", "dynamicId", topic).getJSONObject("data").getString("praisePoint"));
        assertFalse(ShadowToast.showedToast("金币不足"));
    }

    /** Scene editing, from the old home's city name: I subscribe 上海 among the city scenes, then hold it and cancel; my scenes and the stand-in follow. */
    @Test
    public void subscribeAndCancelAScene() throws Exception {
        logIn("13800000521", "Lin");
        MapHomeActivity2 home = host(MapHomeActivity2.class);
        tapCity(home);
        ScenesReplaceActivity edit = next(home, ScenesReplaceActivity.class, new Intent[1]);
        GridView cities = (GridView) edit.findViewById(R.id.grid_city);
        Idle.until("the city scenes", () -> row(cities, "上海市") != null);
        tap(cities, "上海市");
        View ask = latestPopup();
        assertEquals("您是否订阅上海市场景,还是仅查看？", ((TextView) ask.findViewById(R.id.dialog_msg)).getText().toString());
        ask.findViewById(R.id.dialog_ok_layout).performClick();

        GridView mine = (GridView) edit.findViewById(R.id.grid_order);
        Idle.until("上海 among my scenes", () -> row(mine, "上海市") != null);
        assertTrue(subscribed("13800000521").contains("2"));

        View held = row(mine, "上海市");
        int at = mine.getPositionForView(held);
        mine.getOnItemLongClickListener().onItemLongClick(mine, held, at, mine.getItemIdAtPosition(at));
        View cancel = latestPopup();
        assertEquals("确定要取消上海市场景订阅？", ((TextView) cancel.findViewById(R.id.dialog_msg)).getText().toString());
        cancel.findViewById(R.id.dialog_ok_layout).performClick();
        Idle.until("上海 gone from my scenes", () -> row(mine, "上海市") == null);
        assertFalse(subscribed("13800000521").contains("2"));
    }

    /** The hobby scenes (scene editing, whose hobby grid shows the default 摄影 → more): the list holds them; I subscribe 摄影 there and pick 美食, and the old home goes to 美食 with its users instead of my neighbour. */
    @Test
    public void pickAHobbyScene() throws Exception {
        String near = neighbour("13800000532");
        logIn("13800000531", "Lin");
        MapHomeActivity2 home = host(MapHomeActivity2.class);
        Idle.until("my neighbour", () -> bubbles(home).contains(near));

        tapCity(home);
        Intent[] toEdit = new Intent[1];
        Intent[] toHobby = new Intent[1];
        ScenesReplaceActivity edit = next(home, ScenesReplaceActivity.class, toEdit);
        GridView hobbies = (GridView) edit.findViewById(R.id.grid_hobby);
        Idle.until("the default hobby scene", () -> row(hobbies, "摄影") != null);
        edit.findViewById(R.id.img_hobby_more).performClick();
        ScenesHobbyActivity hobby = next(edit, ScenesHobbyActivity.class, toHobby);
        ListView list = (ListView) hobby.findViewById(R.id.list_hobby);
        Idle.until("the hobby scenes", () -> row(list, "摄影") != null && row(list, "美食") != null && row(list, "户外") != null);
        row(list, "摄影").findViewById(R.id.item_add).performClick();
        Idle.until("摄影 subscribed", () -> "订阅成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(subscribed("13800000531").contains("5"));

        tap(list, "美食");
        back(edit, toHobby[0], hobby);
        back(home, toEdit[0], edit);
        Idle.until("the home in 美食 without my neighbour", () -> "美食".equals(((TextView) home.findViewById(R.id.tv_city_name)).getText().toString())
                && !bubbles(home).contains(near) && !bubbles(home).isEmpty());
    }

    /** Travel on the map (积分穿越, started as the host would, the home behind it): I drag the map to 上海 and confirm; the home has crossed to 上海. */
    @Test
    public void travelToACityOnTheMap() throws Exception {
        QuestionAnswerActivity qaa = open(QuestionAnswerActivity.class, logIn("13800000541", "Lin"));
        TextView city = (TextView) qaa.findViewById(R.id.tv_city_name);
        Idle.until("my city", () -> "北京".equals(city.getText().toString()));
        UserAcrossCouponActivity across = host(UserAcrossCouponActivity.class);
        BaiduMap map = ((MapView) across.findViewById(R.id.across_coupon_mapView)).getMap();
        Idle.until("the map on my place", () -> Math.abs(map.getMapStatus().target.latitude - 39.98) < 0.01);

        LatLng bund = new LatLng(31.24, 121.49);
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder(map.getMapStatus()).target(bund).build()));
        Idle.until("the map on 上海", () -> map.getMapStatus().target == bund);
        across.findViewById(R.id.btn_recorder).performClick();
        View ask = latestPopup();
        assertEquals("\n确定要穿越到上海市场景吗？\n", ((TextView) ask.findViewById(R.id.dialog_msg)).getText().toString());
        ask.findViewById(R.id.dialog_ok_layout).performClick();

        Idle.until("the crossing", across::isFinishing);
        TextView hint = (TextView) qaa.findViewById(R.id.across_hint);
        Idle.until("the crossing hint", () -> "恭喜你穿越到了上海".equals(hint.getText().toString()));
    }

    /** The old home (MapHomeActivity2, started as the host would): I tap refresh at once, whether or not its scene has come; the users near me show, not one in 上海, and show again on refresh. */
    @Test
    public void mapHomeShowsTheUsersNearMe() throws Exception {
        String near = neighbour("13800000552");
        String away = Accounts.register(server, "13800000553", "secret1", "Su").getString("userId");
        Accounts.post(null, "/user/login/login.do", "loginName", "13800000553", "userPwd", Encrypt.md5("secret1").toUpperCase(),
                "longitude", "121.49", "latitude", "31.24", "locationDesc", "上海市黄浦区中山东一路12号");
        logIn("13800000551", "Lin");
        MapHomeActivity2 home = host(MapHomeActivity2.class);
        home.findViewById(R.id.iv_refresh).performClick();

        Idle.until("my neighbour's bubble", () -> bubbles(home).contains(near));
        assertFalse(bubbles(home).contains(away));

        CircleView cloud = (CircleView) home.findViewById(R.id.ballview);
        Tag shown = cloud.getTags().stream() // the neighbour's: every refill makes a new one
                .filter(tag -> tag.obj instanceof UserElement && near.equals(((UserElement) tag.obj).userId)).findFirst().get();
        home.findViewById(R.id.iv_refresh).performClick();
        Idle.until("the refreshed bubbles", () -> !cloud.getTags().contains(shown) && bubbles(home).contains(near));
    }

    /** The bubble home (BubbleHomeActivity, started as the host would): it opens with the users near me, and its centre button opens the auto-play panel. */
    @Test
    public void bubbleHomeShowsTheUsersNearMe() throws Exception {
        String near = neighbour("13800000562");
        logIn("13800000561", "Lin");
        BubbleHomeActivity home = host(BubbleHomeActivity.class);
        Idle.until("my neighbour's bubble", () -> bubbles(home).contains(near));

        assertEquals(View.GONE, home.findViewById(R.id.layout_auto).getVisibility());
        home.findViewById(R.id.layout_bottom_center).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_auto).getVisibility());
    }

    /** The bubble home's auto-play: Mo near me has a video in his album; the centre button opens the panel, which downloads it and leaves its loading view for it, with his name. */
    @Test
    public void bubbleHomeAutoPlaysTheVideoOfAUserNearMe() throws Exception {
        JSONObject mo = Accounts.register(server, "13800000572", "secret1", "Mo");
        byte[] mp4 = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        JSONObject up = uploadPhoto(mo.getString("STOKEN"), "1.mp4", mp4);
        Accounts.post(mo.getString("STOKEN"), "/photo/savePhoto.do", "body", new JSONArray().put(new JSONObject()
                .put("photoUrl", up.getString("url")).put("photoPreviewUrl", up.getString("preUrl"))).toString());
        Accounts.logIn("13800000572", "secret1");
        // the host's decoder: any file the player opens is a 5 s video
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        logIn("13800000571", "Lin");
        BubbleHomeActivity home = host(BubbleHomeActivity.class);
        Idle.until("my neighbour's bubble", () -> bubbles(home).contains(mo.getString("userId")));

        home.findViewById(R.id.layout_bottom_center).performClick();
        Idle.until("Mo's video", () -> home.findViewById(R.id.layout_loading).getVisibility() == View.GONE
                && "Mo".equals(((TextView) home.findViewById(R.id.user_nick)).getText().toString()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.video_surfaceview).getVisibility());
        File[] videos = new File(FileHandler.getInstance().getRootPath() + "/showme/cache/temp").listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, videos.length);
        assertTrue(Arrays.equals(mp4, Files.readAllBytes(videos[0].toPath())));
    }

    /** A file uploaded as the album uploads it (6071, multipart part "photoFiles"); answers the reply's first file (url, preUrl). */
    private static JSONObject uploadPhoto(String stoken, String fileName, byte[] data) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(ConnectionManager.SERVER_HOST + "/photo/uploadPhoto.do").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("STOKEN", stoken);
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=XX");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("--XX\r\nContent-Disposition: form-data; name=\"photoFiles\"; filename=\"" + fileName + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(data);
            out.write("\r\n--XX--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data").getJSONObject(0);
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Registers and logs in through the app (so the stand-in knows where I am); answers the home's intent. */
    private Intent logIn(String mobile, String nick) throws Exception {
        Accounts.register(server, mobile, "secret1", nick);
        return Accounts.logIn(mobile, "secret1");
    }

    /** Mo, registered and logged in through the app where I am; answers his user id. */
    private String neighbour(String mobile) throws Exception {
        String id = Accounts.register(server, mobile, "secret1", "Mo").getString("userId");
        Accounts.logIn(mobile, "secret1");
        return id;
    }

    /** A screen nothing in the app opens, started by its intent as the host would. */
    private <T extends Activity> T host(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The screen the given screen started for a result last, and the intent it was started with. */
    private <T extends Activity> T next(Activity from, Class<T> type, Intent[] sent) {
        ShadowActivity.IntentForResult started = Shadows.shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        sent[0] = started.intent;
        return open(type, started.intent);
    }

    /** Hands a closed screen's result back to the screen that started it, as the system does. */
    private static void back(Activity to, Intent sent, Activity closed) {
        Idle.until("the screen closed", closed::isFinishing);
        Shadows.shadowOf(to).receiveResult(sent, Shadows.shadowOf(closed).getResultCode(), Shadows.shadowOf(closed).getResultIntent());
    }

    /** The user ids of the bubbles in a home's cloud. */
    private static List<String> bubbles(Activity home) {
        List<String> ids = new ArrayList<>();
        for (Tag tag : new ArrayList<>(((CircleView) home.findViewById(R.id.ballview)).getTags())) {
            if (tag.obj instanceof UserElement) {
                ids.add(((UserElement) tag.obj).userId);
            }
        }
        return ids;
    }

    private static View latestPopup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** A tap (down, up) on the old homes' city name, which opens the scene editing. */
    private static void tapCity(Activity home) {
        View city = home.findViewById(R.id.tv_city_name);
        long t = SystemClock.uptimeMillis();
        city.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        city.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The shown child of a list or grid whose item_name reads the text, or null. */
    private static View row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(R.id.item_name);
            if (label != null && name.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the shown child of a list or grid whose item_name reads the text. */
    private static void tap(AdapterView<?> list, String name) {
        View child = row(list, name);
        int at = list.getPositionForView(child);
        list.performItemClick(child, at, list.getItemIdAtPosition(at));
    }

    /** The shown row of a topic list (the one with a 赏 button), or null. */
    private static View topicRow(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.iv_shang) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String stoken(String mobile) throws Exception {
        return Accounts.post(null, "/user/login/login.do", "loginName", mobile, "userPwd", Encrypt.md5("secret1").toUpperCase())
                .getJSONObject("data").getJSONObject("userVo").getString("STOKEN");
    }

    /** The ids of the scenes the user subscribed, as the stand-in holds them. */
    private static List<String> subscribed(String mobile) throws Exception {
        JSONArray scenes = Accounts.post(stoken(mobile), "/scene/getScenesOfUser.do").getJSONArray("data");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < scenes.length(); i++) {
            ids.add(scenes.getJSONObject(i).getString("sceneId"));
        }
        return ids;
    }
}
