package com.obvanor.sns.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvanor.sns.elements.ScenceElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.server.BackendServer;
import com.obvanor.sns.ui.box2d.Circle2DView;
import com.bravobex.studio.service.DownloadService;
import com.bravobex.studio.ui.view.DiscreteSeekBar;
import com.bravobex.studio.utils.Encrypt;
import com.obvanor.sns.ui.home.HomeContainerActivity;
import com.obvanor.sns.ui.home.UserCenterActivity;
import com.obvanor.sns.ui.map.AnimationActivity;
import com.obvanor.sns.ui.map.SceneTopicActivity;
import com.obvanor.sns.ui.map.ScenesCityActivity;
import com.obvanor.sns.ui.map.TopicFragment;
import com.obvanor.sns.ui.map.question.QuestionAnswerActivity;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.ui.ucenter.MyTrackActivity;
import com.obvanor.sns.ui.ucenter.UserAcrossActivity;
import com.obvanor.sns.ui.ucenter.usetting.SystemSettingActivity;
import com.obvanor.sns.ui.view.MediaView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The home screen's further jobs: crossing to another scene, footprints, topics, sharing, updates, media bubbles, coupons. */
@RunWith(RobolectricTestRunner.class)
public class HomeMoreJobsTest {

    private BackendServer server;
    private ActivityController<QuestionAnswerActivity> home;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        AppStart.pointAt(server);
    }

    @After
    public void tearDown() {
        AppStart.closeHome(home);
        server.stop();
    }

    private QuestionAnswerActivity home(String mobile) throws Exception {
        Accounts.register(server, mobile, "secret1", "Lin");
        home = Robolectric.buildActivity(QuestionAnswerActivity.class, Accounts.logIn(mobile, "secret1")).setup();
        return home.get();
    }

    /** I tap the city name (whole on the screen), hold the cross button and let go; the home field crosses to another scene. */
    @Test
    public void crossToARandomScene() throws Exception {
        QuestionAnswerActivity qaa = home("13800000111");
        TextView city = (TextView) qaa.findViewById(R.id.tv_city_name);
        Idle.until("my city", () -> "北京".equals(city.getText().toString()));
        Rect shown = new Rect();
        assertTrue(city.getHeight() > 0 && city.getGlobalVisibleRect(shown) && shown.height() == city.getHeight());
        city.performClick();
        UserAcrossActivity across = Accounts.next(qaa, UserAcrossActivity.class);

        View button = across.findViewById(R.id.btn_start_cross);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Idle.until("the hold", () -> SystemClock.uptimeMillis() > t + 300);
        button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        Idle.until("the crossing", across::isFinishing);

        TextView hint = (TextView) qaa.findViewById(R.id.across_hint);
        Idle.until("the crossing hint", () -> hint.getText().toString().startsWith("恭喜你穿越到了"));
        Idle.until("the new scene", () -> !"北京".equals(city.getText().toString()) && hint.getText().toString().endsWith(city.getText().toString()));
        assertNotEquals("1", ((SNSApplication) qaa.getApplication()).getValue("CURRENT_SCENCE_ID"));
    }

    /** My footprints are empty; from their map I pick 上海 among the city scenes; the home goes there and it is my footprint. */
    @Test
    public void pickACitySceneFromMyFootprints() throws Exception {
        QuestionAnswerActivity qaa = home("13800000121");
        TextView city = (TextView) qaa.findViewById(R.id.tv_city_name);
        Idle.until("my city", () -> "北京".equals(city.getText().toString()));
        qaa.findViewById(R.id.layout_center_item2).performClick();
        MyTrackActivity track = Accounts.next(qaa, MyTrackActivity.class);
        Idle.until("no footprints", () -> track.findViewById(R.id.my_track_hint_txt).getVisibility() == View.VISIBLE);

        track.findViewById(R.id.top_right_layout).performClick();
        ScenesCityActivity cities = Accounts.next(track, ScenesCityActivity.class);
        ListView list = (ListView) cities.findViewById(R.id.scenes_city_left_list);
        Idle.until("the city scenes", () -> list.getAdapter().getCount() == 4);
        assertEquals("上海", ((ScenceElement) list.getAdapter().getItem(2)).sceneDisplayName);
        list.performItemClick(null, 2, list.getAdapter().getItemId(2));
        Idle.until("the home in 上海", () -> "上海".equals(city.getText().toString()));
        assertTrue(cities.isFinishing());

        MyTrackActivity again = Robolectric.buildActivity(MyTrackActivity.class, new Intent(qaa, MyTrackActivity.class)).setup().get();
        ListView mine = (ListView) again.findViewById(R.id.my_track_list);
        Idle.until("my footprint", () -> mine.getAdapter().getCount() == 1);
        assertEquals("2", ((ScenceElement) mine.getAdapter().getItem(0)).sceneId);
    }

    /** I open the scene's topics from the officer bubble; the newest of the scene's articles come first, others' scenes' not at all. */
    @Test
    public void readTheScenesTopics() throws Exception {
        Accounts.register(server, "13800000132", "secret1", "Mo");
        String mo = stoken("13800000132");
        for (String[] topic : new String[][] {{"1", "故宫人真多"}, {"2", "外滩的夜景"}, {"1", "后海划船去"}}) {
            Accounts.post(mo, "/social/dynamic/addDynamic.do", "dynamicContent", topic[1], "locationDesc", "", "isPrivate", "000000",
                    "fromWhere", "1", "isAnonymous", "1", "dynamicType", "444444", "sceneIds", topic[0], "sceneTopic", "");
        }
        QuestionAnswerActivity qaa = home("13800000131");
        Idle.until("my city", () -> "北京".equals(((TextView) qaa.findViewById(R.id.tv_city_name)).getText().toString()));
        qaa.findViewById(R.id.officer_question).performClick();
        SceneTopicActivity topics = Accounts.next(qaa, SceneTopicActivity.class);

        TopicFragment newest = (TopicFragment) topics.getSupportFragmentManager().getFragments().get(0);
        Idle.until("the topics", () -> newest.listView.getAdapter().getCount() > 2);
        assertEquals(2, newest.datas.size());
        assertEquals("后海划船去", newest.datas.get(0).dynamicContent);
        assertEquals("故宫人真多", newest.datas.get(1).dynamicContent);
    }

    /** From the drawer I share the app: WeChat is not installed and gets nothing; QQ takes my invite link. I log out in my settings; Mo logs in on the same phone from the drawer's share and shares Mo's own link. */
    @Test
    public void shareTheAppToQQ() throws Exception {
        QuestionAnswerActivity qaa = home("13800000141");
        SNSApplication app = (SNSApplication) qaa.getApplication();
        String key = openKey("13800000141");
        assertFalse(key.isEmpty());
        assertNull(share(qaa, 0).shared);
        assertEquals("http://www.sharehost.example/showMeServer/h5/invite.html?openKey=" + key,
                share(qaa, 2).shared.getString("targetUrl"));
        assertEquals("让该相遇的人相遇", app.mTen.shared.getString("summary"));

        while (Shadows.shadowOf(app).getNextStartedActivity() != null) {
            // earlier screens; the drawer's avatar is next
        }
        qaa.findViewById(R.id.image_layout).performClick();
        UserCenterActivity center = Accounts.next(Accounts.next(qaa, HomeContainerActivity.class), UserCenterActivity.class);
        center.findViewById(R.id.layout_item6).performClick();
        Accounts.next(center, SystemSettingActivity.class).findViewById(R.id.setting_exit).performClick();
        Accounts.register(server, "13800000142", "secret1", "Mo");
        qaa.findViewById(R.id.layout_item7).performClick();
        Accounts.typeAndLogIn(Accounts.next(qaa, UserLoginActivity.class), "13800000142", "secret1");
        Idle.until("Mo logged in", app::isLogin);
        String moKey = openKey("13800000142");
        assertNotEquals(key, moKey);
        assertEquals("http://www.sharehost.example/showMeServer/h5/invite.html?openKey=" + moKey,
                share(qaa, 2).shared.getString("targetUrl"));
    }

    /** The user's openKey as the backend gives it at login. */
    private static String openKey(String mobile) throws Exception {
        return Accounts.post(null, "/user/login/login.do", "loginName", mobile, "userPwd", Encrypt.md5("secret1").toUpperCase())
                .getJSONObject("data").getJSONObject("userVo").getString("openKey");
    }

    /** Opens the share popup from the drawer and taps the item-th target; answers the QQ handle once the popup is gone. */
    private static com.tencent.tauth.Tencent share(QuestionAnswerActivity qaa, int item) {
        qaa.findViewById(R.id.layout_item7).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = (GridView) popup.getContentView().findViewById(R.id.share_grid);
        Shadows.shadowOf(grid).populateItems();
        grid.getChildAt(item).findViewById(R.id.share_grid_img).performClick();
        assertFalse(popup.isShowing());
        return ((SNSApplication) qaa.getApplication()).mTen;
    }

    /** My app is older than the latest release; the home offers the update and I take it: the release's file downloads and its install opens. */
    @Test
    public void updateTheApp() throws Exception {
        Accounts.register(server, "13800000151", "secret1", "Lin");
        Intent intent = Accounts.logIn("13800000151", "secret1");
        SNSApplication app = (SNSApplication) RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        home = Robolectric.buildActivity(QuestionAnswerActivity.class, intent).setup();

        PopupWindow[] offer = new PopupWindow[1];
        Idle.until("the update offer", () -> (offer[0] = Shadows.shadowOf(app).getLatestPopupWindow()) != null
                && offer[0].getContentView().findViewById(R.id.dialog_msg) != null
                && "首个版本".equals(((TextView) offer[0].getContentView().findViewById(R.id.dialog_msg)).getText().toString()));
        offer[0].getContentView().findViewById(R.id.dialog_ok_layout).performClick();
        Intent download = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());

        while (Shadows.shadowOf(app).getNextStartedActivity() != null) {
            // earlier screens; the install is looked for below
        }
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        Idle.until("the install", () -> (install[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("7see 1.0", new String(java.nio.file.Files.readAllBytes(new java.io.File(install[0].getData().getPath()).toPath()), "UTF-8"));
    }

    /** An article of my scene floats on the field; I tap it and read it and how long ago it was posted, give it a hit and reward it with 2 of my coins. */
    @Test
    public void readAnArticleBubble() throws Exception {
        Accounts.register(server, "13800000162", "secret1", "Mo");
        inScene(stoken("13800000162"), "444444", "后海划船去", "");
        Accounts.register(server, "13800000161", "secret1", "Lin");
        Accounts.post(stoken("13800000161"), "/social/dynamic/addDynamic.do", "dynamicContent", "今天天气好", "locationDesc", "", "isPrivate", "000000",
                "fromWhere", "1", "isAnonymous", "1", "dynamicType", "111111", "sceneIds", "", "sceneTopic", "");
        home = Robolectric.buildActivity(QuestionAnswerActivity.class, Accounts.logIn("13800000161", "secret1")).setup();
        QuestionAnswerActivity qaa = home.get();
        Circle2DView field = (Circle2DView) qaa.findViewById(R.id.ballview);
        Idle.until("the article bubble", () -> HomeJobsTest.tap(field, 3));

        View article = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.item_circle_message);
        assertEquals("后海划船去", ((TextView) article).getText().toString());
        String time = ((TextView) article.getRootView().findViewById(R.id.item_circle_rel)).getText().toString();
        assertTrue(time, time.matches("\\d+分钟前"));
        TextView hits = (TextView) article.getRootView().findViewById(R.id.item_circle_si);
        assertEquals("0", hits.getText().toString());
        hits.performClick();
        Idle.until("my hit", () -> "1".equals(hits.getText().toString()));

        View root = article.getRootView();
        TextView rewards = (TextView) root.findViewById(R.id.item_circle_img);
        rewards.performClick();
        ((DiscreteSeekBar) root.findViewById(R.id.progress_id)).setProgress(2);
        root.findViewById(R.id.btn_ok).performClick();
        Idle.until("my reward", () -> "2".equals(rewards.getText().toString()));
        assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("4", Accounts.post(null, "/user/login/login.do", "loginName", "13800000162", "userPwd", Encrypt.md5("secret1").toUpperCase())
                .getJSONObject("data").getJSONObject("userVo").getString("userPoints"));
    }

    /** A video of my scene floats on the field; I tap it, the player loads and plays it, showing its author, and I follow them. */
    @Test
    public void watchAVideoBubbleAndFollowItsAuthor() throws Exception {
        String mo = Accounts.register(server, "13800000172", "secret1", "Mo").getString("userId");
        inScene(stoken("13800000172"), "222222", "", uploadVideo(stoken("13800000172"), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'}));
        // the host's decoder: any file the player opens is a 5 s video
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        QuestionAnswerActivity qaa = home("13800000171");
        Circle2DView field = (Circle2DView) qaa.findViewById(R.id.ballview);
        Idle.until("the video bubble", () -> HomeJobsTest.tap(field, 2));

        MediaView player = (MediaView) qaa.findViewById(R.id.view_media);
        SurfaceView surface = (SurfaceView) player.getChildAt(0);
        // the host makes the player's surface
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        Idle.until("the video playing", () -> player.isPlaying);
        View root = player.getRootView();
        assertEquals("Mo", ((TextView) root.findViewById(R.id.tv_name)).getText().toString());
        root.findViewById(R.id.iv_add).performClick();
        Idle.until("the follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject follows = Accounts.post(stoken("13800000171"), "/attention/selectAttention.do", "attentionUserId", "");
        assertTrue(follows.toString(), follows.toString().contains(mo));
    }

    /** The mood task sends a red packet flying in; I (a woman) pick it up, it is the B half; I open it and ask Mo nearby, a man who holds the A half, for it; the next task is offered. */
    @Test
    public void grabARedPacketCoupon() throws Exception {
        Accounts.register(server, "13800000182", "secret1", "Mo", "男");
        Accounts.post(stoken("13800000182"), "/coupons/userGetRandomCoupons.do", "couponsId", "1", "sceneId", "1");
        Accounts.logIn("13800000182", "secret1");
        QuestionAnswerActivity qaa = home("13800000181");
        Circle2DView field = moodTask(qaa);
        Idle.until("the red packet", () -> HomeJobsTest.tap(field, 7));
        latestPopup().findViewById(R.id.dialog_img).performClick();
        Idle.until("the opened packet", () -> getString(qaa, R.string.str_coupon_hint_woman).equals(
                ((TextView) latestPopup().findViewById(R.id.dialog_msg)).getText().toString()));
        latestPopup().findViewById(R.id.dialog_ok_layout).performClick();
        JSONObject mine = Accounts.post(stoken("13800000181"), "/userCoupons/getUnusedCoupons.do");
        assertEquals("半张积分券", mine.getJSONObject("data").getJSONArray("coupons").getJSONObject(0).getString("couponsName"));
        assertEquals(2, mine.getJSONObject("data").getJSONArray("coupons").getJSONObject(0).getInt("couponsExt"));

        AnimationActivity asking = Accounts.next(qaa, AnimationActivity.class);
        Idle.until("the ask sent to Mo, who holds the other half", () -> "已向拥有另一半积分劵用户发送请求".equals(ShadowToast.getTextOfLatestToast()));
        Idle.until("the asking screen closed", asking::isFinishing);
        assertEquals("characterTest", Accounts.post(stoken("13800000181"), "/task/getTask.do").getJSONObject("data").getJSONObject("task").getString("taskCode"));
    }

    /** The red packet of the mood task is still flying when I log out: a tap on it asks me to log in. */
    @Test
    public void aRedPacketAfterLoggingOutAsksToLogIn() throws Exception {
        QuestionAnswerActivity qaa = home("13800000191");
        Circle2DView field = moodTask(qaa);
        Idle.until("the red packet", () -> HomeJobsTest.find(field, 7) != null);
        Robolectric.buildActivity(SystemSettingActivity.class).setup().get().findViewById(R.id.setting_exit).performClick();
        while (Shadows.shadowOf(qaa).getNextStartedActivity() != null) {
            // earlier screens
        }
        assertTrue(HomeJobsTest.tap(field, 7));
        assertEquals(UserLoginActivity.class.getName(), Shadows.shadowOf(qaa).getNextStartedActivity().getComponent().getClassName());
    }

    /** Takes the mood task from the home's task button and picks the first mood; answers the home field, where its red packet comes. */
    private static Circle2DView moodTask(QuestionAnswerActivity qaa) {
        View more = qaa.findViewById(R.id.iv_more);
        Idle.until("the mood task", () -> more.getVisibility() == View.VISIBLE);
        more.performClick();
        latestPopup().findViewById(R.id.dialog_ok_layout).performClick();
        GridView[] moods = new GridView[1];
        Idle.until("the moods", () -> (moods[0] = (GridView) latestPopup().findViewById(R.id.gridview_id)) != null
                && moods[0].getAdapter() != null && moods[0].getAdapter().getCount() == 3);
        moods[0].performItemClick(null, 0, moods[0].getAdapter().getItemId(0));
        latestPopup().findViewById(R.id.btn_ok).performClick();
        return (Circle2DView) qaa.findViewById(R.id.ballview);
    }

    private static String getString(QuestionAnswerActivity qaa, int id) {
        return qaa.getResources().getString(id);
    }

    private static View latestPopup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** A video or article posted in 北京 (scene 1) as InfoPublishActivity sends it. */
    private static void inScene(String stoken, String type, String text, String mediaUrl) throws Exception {
        Accounts.post(stoken, "/social/dynamic/addDynamic.do", "dynamicContent", text, "locationDesc", "", "isPrivate", "000000",
                "fromWhere", "1", "isAnonymous", "1", "dynamicType", type, "mediaUrl", mediaUrl, "sceneIds", "1", "sceneTopic", "");
    }

    /** A video uploaded as the app uploads one (6073, multipart part "video"); answers its address on the stand-in. */
    private static String uploadVideo(String stoken, byte[] data) throws Exception {
        String boundary = "b" + System.nanoTime();
        HttpURLConnection http = (HttpURLConnection) new URL(ConnectionManager.SERVER_HOST + "/social/dynamic/uploadVideo.do").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        http.setRequestProperty("STOKEN", stoken);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"video\"; filename=\"1.mp4\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(data);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getString("mediaUrl");
        }
    }

    /** A session of the user, logged in without the app. */
    private static String stoken(String mobile) throws Exception {
        JSONObject login = Accounts.post(null, "/user/login/login.do", "loginName", mobile, "userPwd", Encrypt.md5("secret1").toUpperCase());
        return login.getJSONObject("data").getJSONObject("userVo").getString("STOKEN");
    }
}
