/*
 * Runs the forum web page end to end under Robolectric against a local BackendServer. Each test
 * logs a fresh mobile number in and taps the home field's bubble to reach ForumWebActivity. The
 * page is read by fetching the WebView's last loaded URL over HTTP, not from what the WebView
 * shows. A tap on the page is acted out by finding the element's onclick in that HTML and calling
 * the named method on the "forum" JavaScript interface by reflection, so page markup and bridge
 * method signatures must stay in step. Picture posts go through the album picker, whose result is
 * handed back to the subject screen by hand.
 */
package com.obvanor.sns.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.photos.PhotoBean;
import com.bravobex.studio.ui.photos.PhotoPickTest;
import com.bravobex.studio.ui.photos.PhotoSingleActivity;
import com.bravobex.studio.utils.Encrypt;
import com.bravobex.studio.utils.Session;
import com.obvanor.sns.elements.MessageUserElement;
import com.obvanor.sns.server.BackendServer;
import com.obvanor.sns.ui.box2d.Circle2DView;
import com.obvanor.sns.ui.chat.ChatingActivity;
import com.obvanor.sns.ui.chat.UserInfoActivity;
import com.obvanor.sns.ui.html.ForumWebActivity;
import com.obvanor.sns.ui.html.SubjectCreateActivity;
import com.obvanor.sns.ui.map.question.QuestionAnswerActivity;
import com.obvanor.sns.ui.screen.UserLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The scene forum, opened from the home's forum bubble: posting a subject with a picture, replying, liking, a poster's profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumJobsTest {

    /**
     * Started fresh for every test in setUp and stopped last in tearDown.
     */
    private BackendServer server;
    /**
     * Set only by openForum; tearDown hands it to AppStart.closeHome in every test, including
     * those that never open the forum.
     */
    private ActivityController<QuestionAnswerActivity> home;
    /**
     * The forum screen and its WebView, both set by openForum; page() and tap() read the WebView's
     * last loaded URL and its bridge, so openForum must run before either.
     */
    private ForumWebActivity forum;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        // Done before any activity is built, so every screen built later in the test talks to this
        // test's server.
        AppStart.pointAt(server);
    }

    @After
    public void tearDown() {
        AppStart.closeHome(home);
        // the forum's profile and chat leave their user in the static Session
        Session.getSession().put("userel", null);
        Session.getSession().put("chatEl", null);
        // Stopped after the app-side state above is reset.
        server.stop();
    }

    /** Logs in, taps the forum bubble of the home field (北京) and answers the forum page the WebView loaded. */
    private String openForum(String mobile) throws Exception {
        // Every forum user here has the password secret1 and the nickname Lin; the same password
        // builds the login intent on the next line.
        Accounts.register(server, mobile, "secret1", "Lin");
        // setup() takes the home through create, start and resume, so its field view exists for
        // the tap below.
        home = Robolectric.buildActivity(QuestionAnswerActivity.class, Accounts.logIn(mobile, "secret1")).setup();
        Circle2DView field = (Circle2DView) home.get().findViewById(R.id.ballview);
        // Bubble 5 is the one these tests treat as 北京's forum; the tap is retried under Idle.until
        // rather than done once.
        Idle.until("the forum bubble", () -> HomeJobsTest.tap(field, 5));
        // The forum screen is the activity the home started after that tap.
        forum = Accounts.next(home.get(), ForumWebActivity.class);
        web = (WebView) forum.findViewById(R.id.web_view);
        // The first fetch of the page is returned, so a test can tap on it straight away.
        return page();
    }

    /** The page at the WebView's URL, as the WebView loads it (again). */
    private String page() throws Exception {
        // Each call opens a new HTTP request, so the text reflects the server's state at that
        // moment rather than the page as first loaded; try-with-resources closes the stream.
        try (InputStream in = new URL(Shadows.shadowOf(web).getLastLoadedUrl()).openStream()) {
            // Decoded as UTF-8 so the Chinese text in the assertions compares byte for byte.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A tap on the page's element of that id: its script's forum.method(args) call on the bridge the activity registered. */
    private void tap(String page, String id) throws Exception {
        // Matches an element written exactly as id="X" onclick="forum.method(args)"; group 1 is
        // the method, group 2 the raw arguments up to the first ')'. For example id="praise-1"
        // onclick="forum.mkPostPraise(1)" gives mkPostPraise and "1". Any other attribute order or
        // spacing misses the match.
        Matcher m = Pattern.compile("id=\"" + id + "\" onclick=\"forum\\.(\\w+)\\(([^)]*)\\)\"").matcher(page);
        // The whole page goes into the failure message, so a missing id shows what the page did
        // contain.
        assertTrue(id + " in " + page, m.find());
        // The object the activity registered on this WebView under the name forum.
        Object bridge = Shadows.shadowOf(web).getJavascriptInterface("forum");
        // An empty argument list gives no arguments at all; splitting "" would instead give one
        // empty argument and match no zero-parameter method.
        String[] args = m.group(2).isEmpty() ? new String[0] : m.group(2).split(",");
        for (Method method : bridge.getClass().getMethods()) {
            // The first public method with that name and as many parameters is taken; overloads
            // with the same count are not told apart.
            if (method.getName().equals(m.group(1)) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    String a = args[i].trim();
                    // An int parameter gets the argument parsed as a number, so "1" becomes 1; any
                    // other parameter gets the text with single quotes stripped, so 'abc' becomes
                    // abc. A non-numeric argument for an int parameter throws
                    // NumberFormatException.
                    values[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(a) : a.replace("'", "");
                }
                // Invoked directly on the test thread, not on a JavaScript thread.
                method.invoke(bridge, values);
                return;
            }
        }
        // Reached when the page names a method that the bridge lacks or that takes a different
        // number of parameters.
        throw new AssertionError("no bridge method " + m.group(1));
    }

    /** Types the text and taps 提交 on the subject screen; answers the toast once the screen closed. */
    private static String submit(SubjectCreateActivity create, String text) {
        ((EditText) create.findViewById(R.id.et_content)).setText(text);
        // top_right_layout is the subject screen's submit control.
        create.findViewById(R.id.top_right_layout).performClick();
        // Only used where submitting should succeed: a failed submission leaves the screen open
        // and this wait unmet.
        Idle.until("the subject screen closed", create::isFinishing);
        // Read after the screen closed, so it is the result message, such as 发布成功 or 回复成功.
        return ShadowToast.getTextOfLatestToast();
    }

    /** I post a subject with a picture and its caption in 北京's forum; the page shows it, the picture served back. */
    @Test
    public void postASubjectWithAPicture() throws Exception {
        // The album screen's photos come from PhotoPickTest's media provider, registered under the
        // authority media.
        Robolectric.setupContentProvider(PhotoPickTest.MediaProvider.class, "media");
        DynamicJobsTest.photo("gugong.jpg", Color.RED);
        // post is the id of the page's new-subject button.
        tap(openForum("13800000201"), "post");
        SubjectCreateActivity create = Accounts.next(forum, SubjectCreateActivity.class);
        // A new subject shows its title field and no progress indicator until it is sent.
        assertTrue(create.findViewById(R.id.et_title).isShown());
        assertFalse(create.findViewById(R.id.submit_progress).isShown());
        ((EditText) create.findViewById(R.id.et_title)).setText("故宫一日游");

        // The picture button starts the album for a result; the album activity is then built from
        // that very intent.
        create.findViewById(R.id.btn_img).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(create).getNextStartedActivityForResult();
        PhotoSingleActivity photos = Robolectric.buildActivity(PhotoSingleActivity.class, pick.intent).setup().get();
        GridView album = (GridView) photos.findViewById(R.id.child_grid);
        // More than one child is awaited and item 1 clicked, since pick() below also starts
        // counting photos at position 1.
        Idle.until("the album", () -> album.getChildCount() > 1);
        album.performItemClick(album.getChildAt(1), 1, album.getItemIdAtPosition(1));
        // The album's result code and intent are handed back to the subject screen, as the system
        // would on return.
        Shadows.shadowOf(create).receiveResult(pick.intent, Shadows.shadowOf(photos).getResultCode(), Shadows.shadowOf(photos).getResultIntent());
        // Each picked photo adds a panel to layout_content; panel 0 belongs to this first picture
        // and holds its caption field.
        LinearLayout panels = (LinearLayout) create.findViewById(R.id.layout_content);
        ((EditText) panels.getChildAt(0).findViewById(R.id.img_message)).setText("太和殿");
        assertEquals("发布成功", submit(create, "人很多"));

        String page = page();
        // The page shows the title as h2, the text as p, and each picture as an img followed by
        // its caption; the first upload is served at /upload/forum/1.png.
        assertTrue(page, page.contains("<h2>故宫一日游</h2>") && page.contains("<p>人很多</p>")
                && page.contains("<img src=\"" + server.url() + "/upload/forum/1.png\"><p>太和殿</p>"));
        // The picture address must serve actual bytes, not just appear in the page.
        try (InputStream in = new URL(server.url() + "/upload/forum/1.png").openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    /** My picture is gone when I send the subject: I'm told so; once it is back, the subject goes out, its text once. */
    @Test
    public void postAgainAfterThePictureFailed() throws Exception {
        Robolectric.setupContentProvider(PhotoPickTest.MediaProvider.class, "media");
        DynamicJobsTest.photo("jingshan.jpg", Color.RED);
        DynamicJobsTest.photo("beihai.jpg", Color.BLUE);
        tap(openForum("13800000241"), "post");
        SubjectCreateActivity create = Accounts.next(forum, SubjectCreateActivity.class);
        ((EditText) create.findViewById(R.id.et_title)).setText("景山看日落");
        // jingshan is picked before its file is deleted, so the panel points at a path that is
        // gone when the subject is sent.
        pick(create, path("jingshan"));
        Path photo = Paths.get(path("jingshan"));
        // The bytes are kept so the very same file can be written back later.
        byte[] good = Files.readAllBytes(photo);
        Files.delete(photo); // gone from the phone after I picked it
        ((EditText) create.findViewById(R.id.et_content)).setText("人不多");
        // Submitted by hand rather than through submit(), because on failure the screen stays
        // open.
        create.findViewById(R.id.top_right_layout).performClick();
        Idle.until("the failure told", () -> "文件损坏，无法上传".equals(ShadowToast.getTextOfLatestToast()));

        // The photo returns at the same path, so the panel picked earlier works again.
        Files.write(photo, good);
        // The body text is typed again before the second send.
        assertEquals("发布成功", submit(create, "人不多"));
        String page = page();
        // split with limit -1 keeps trailing empty parts, so a page holding the text once splits
        // into 2 pieces and counts 1; had the failed send left a subject behind, the count would
        // be 2.
        assertEquals(page, 1, page.split("<p>人不多</p>", -1).length - 1);
    }

    /** Mo's subject in 北京's forum; I reply to it, like it and my reply, open Mo's profile from the name and a chat with Mo (3001). */
    @Test
    public void replyLikeAndSeeThePoster() throws Exception {
        Accounts.register(server, "13800000212", "secret1", "Mo");
        // Mo logs in with the upper-case MD5 of the password; the reply's data.userVo.STOKEN is
        // Mo's session for the next call.
        String mo = Accounts.post(null, "/user/login/login.do", "loginName", "13800000212", "userPwd", Encrypt.md5("secret1").toUpperCase())
                .getJSONObject("data").getJSONObject("userVo").getString("STOKEN");
        // postContent is a JSON array of blocks, here one text block 谁一起 with an empty url and
        // ctype 2; sceneId 1 with hasImg 0 puts a text-only subject, post 1, in the forum this
        // test opens.
        Accounts.post(mo, "/forumPost/publishPost.do", "postTitle", "后海划船", "postContent", "[{\"url\":\"\",\"des\":\"谁一起\",\"ctype\":2,\"attr\":{}}]",
                "sceneId", "1", "hasImg", "0");
        // A second user, not Mo, opens the forum and sees Mo's subject.
        String page = openForum("13800000211");
        assertTrue(page, page.contains("<h2>后海划船</h2>"));

        // reply-1 targets subject 1.
        tap(page, "reply-1");
        SubjectCreateActivity create = Accounts.next(forum, SubjectCreateActivity.class);
        // The reply screen is the same SubjectCreateActivity, with the title field hidden.
        assertFalse(create.findViewById(R.id.et_title).isShown());
        assertEquals("回复成功", submit(create, "我去"));
        assertTrue(page().contains("<p>我去</p>"));

        // Subject 1 and the reply 2 each have their own like button; the wait reads the count 赞 1
        // in freshly fetched page text, since a like lands only after the bridge call.
        tap(page(), "praise-1");
        Idle.until("my like of the subject", () -> page().contains("id=\"praise-1\" onclick=\"forum.mkPostPraise(1)\">赞 1<"));
        tap(page(), "praise-2");
        Idle.until("my like of my reply", () -> page().contains("id=\"praise-2\" onclick=\"forum.mkReplyPraise(2)\">赞 1<"));

        // The profile is not started at once by the bridge call, so the test waits until an
        // activity is queued.
        tap(page(), "user-1");
        Idle.until("Mo's profile", () -> Shadows.shadowOf(forum).peekNextStartedActivity() != null);
        UserInfoActivity profile = Accounts.next(forum, UserInfoActivity.class);
        Idle.until("Mo's name", () -> "Mo".equals(((TextView) profile.findViewById(R.id.user_nickname)).getText().toString()));

        tap(page(), "chat-1");
        Idle.until("the chat with Mo", () -> Shadows.shadowOf(forum).peekNextStartedActivity() != null);
        assertEquals(ChatingActivity.class.getName(), Shadows.shadowOf(forum).getNextStartedActivity().getComponent().getClassName());
        // The chat's user is checked in the static Session under chatEl.
        assertEquals("Mo", ((MessageUserElement) Session.getSession().get("chatEl")).nickName);
    }

    /** I post my car's front, back and side, each with its caption: the third caption box scrolls into view, and each caption goes with its own picture, in the order I picked them. */
    @Test
    public void postASubjectWithThreePictures() throws Exception {
        // The album screen's photos come from the media provider registered under media.
        Robolectric.setupContentProvider(PhotoPickTest.MediaProvider.class, "media");
        // names that a HashMap keeps the other way round than I pick them (front first)
        String front = null, back = null;
        // Tries n = 0, 1, 2, … until a HashMap holding both paths iterates back before front. A
        // picker that kept its picks in a HashMap would then reverse them, which the colour checks
        // below would catch. The outcome rests only on the strings' hash codes, so every run finds
        // the same n.
        for (int n = 0; front == null; n++) {
            Map<String, String> hashed = new HashMap<>();
            hashed.put(path("front" + n), "");
            hashed.put(path("back" + n), "");
            if (hashed.keySet().iterator().next().equals(path("back" + n))) {
                front = path("front" + n);
                back = path("back" + n);
            }
        }
        // Front is red, back blue and side green, so each served picture can be matched to its
        // caption by colour.
        DynamicJobsTest.photo(new File(front).getName(), Color.RED);
        DynamicJobsTest.photo(new File(back).getName(), Color.BLUE);
        DynamicJobsTest.photo("side.jpg", Color.GREEN);
        tap(openForum("13800000221"), "post");
        SubjectCreateActivity create = Accounts.next(forum, SubjectCreateActivity.class);
        ((EditText) create.findViewById(R.id.et_title)).setText("我的新车");
        ((EditText) pick(create, front).findViewById(R.id.img_message)).setText("车的正面");
        ((EditText) pick(create, back).findViewById(R.id.img_message)).setText("车的背面");
        EditText third = pick(create, path("side")).findViewById(R.id.img_message);
        // Waits until no layout is pending, so the three panels have real sizes before focus
        // moves.
        Idle.until("the panels laid out", () -> !create.getWindow().getDecorView().isLayoutRequested());
        // Focusing the third caption is what has to bring it into view inside the scrolling
        // content.
        third.requestFocus();
        Idle.until("scrolled to the third caption", () -> !create.getWindow().getDecorView().isLayoutRequested());
        Rect shown = new Rect();
        // getGlobalVisibleRect fills shown with the part on screen; a height equal to the box's
        // own means the box is wholly visible, not clipped by the scroll area.
        assertTrue(third.getHeight() > 0 && third.getGlobalVisibleRect(shown) && shown.height() == third.getHeight());
        third.setText("车的侧面");
        assertEquals("发布成功", submit(create, "刚提的车"));

        String page = page();
        // The three pictures with their captions in this exact order; each src is fetched below to
        // check the picture is the one picked for that caption.
        Matcher m = Pattern.compile("<img src=\"([^\"]+)\"><p>车的正面</p><img src=\"([^\"]+)\"><p>车的背面</p><img src=\"([^\"]+)\"><p>车的侧面</p>").matcher(page);
        assertTrue(page, m.find());
        assertEquals("the front's picture is red", Color.RED, colour(m.group(1)));
        assertEquals("the back's picture is blue", Color.BLUE, colour(m.group(2)));
        assertEquals("the side's picture is green", Color.GREEN, colour(m.group(3)));
    }

    /** My password was changed on another phone: the forum's page asks me to log in, as a page the WebView shows, and its link opens the login. */
    @Test
    public void theForumAsksToLogInAgain() throws Exception {
        // Opens the forum as this number, so the WebView already holds a URL for this session.
        openForum("13800000231");
        String hash = Encrypt.md5("secret1").toUpperCase(), hash2 = Encrypt.md5("secret2").toUpperCase();
        // A second login with the old hash, as another phone would make, gets its own STOKEN.
        String other = Accounts.post(null, "/user/login/login.do", "loginName", "13800000231", "userPwd", hash)
                .getJSONObject("data").getJSONObject("userVo").getString("STOKEN");
        // That second session changes the password from secret1 to secret2 while the forum's
        // session stays as it was.
        Accounts.post(other, "/user/info/modifiyLoginPwdWithOriginPwd.do", "loginName", "13800000231", "userOrginPwd", hash,
                "userPwd", hash2, "userPwdConfirm", hash2);

        HttpURLConnection http = (HttpURLConnection) new URL(Shadows.shadowOf(web).getLastLoadedUrl()).openConnection();
        // Asking to log in still comes back as an HTML page, judged by its content type.
        assertTrue(http.getContentType(), http.getContentType().startsWith("text/html"));
        String page = page();
        assertTrue(page, page.startsWith("<!DOCTYPE html>") && page.contains(">请先登录</a>"));
        // login is the id of the page's link; its bridge call must start the login screen.
        tap(page, "login");
        assertEquals(UserLoginActivity.class.getName(), Shadows.shadowOf(forum).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the picture button and picks the album's photo at that path; answers the panel it adds. */
    private static View pick(SubjectCreateActivity create, String path) {
        // Same steps as in postASubjectWithAPicture, but the photo is found by its path.
        create.findViewById(R.id.btn_img).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(create).getNextStartedActivityForResult();
        PhotoSingleActivity photos = Robolectric.buildActivity(PhotoSingleActivity.class, pick.intent).setup().get();
        GridView album = (GridView) photos.findViewById(R.id.child_grid);
        // More than two children are awaited, since these tests put at least two photos in the
        // album.
        Idle.until("the album", () -> album.getChildCount() > 2);
        int i = 1;
        // Walks from position 1 until the PhotoBean's path equals the wanted one; a path not in
        // the album runs past the last item and fails with an exception rather than looping
        // forever.
        while (!((PhotoBean) album.getItemAtPosition(i)).path.equals(path)) {
            i++;
        }
        album.performItemClick(album.getChildAt(i), i, album.getItemIdAtPosition(i));
        Shadows.shadowOf(create).receiveResult(pick.intent, Shadows.shadowOf(photos).getResultCode(), Shadows.shadowOf(photos).getResultIntent());
        LinearLayout panels = (LinearLayout) create.findViewById(R.id.layout_content);
        // The panel just added is the last child of layout_content.
        return panels.getChildAt(panels.getChildCount() - 1);
    }

    /** The picture served at that address: Color.RED, Color.GREEN or Color.BLUE, whichever its middle is nearest. */
    private static int colour(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // Only the centre pixel is sampled, so a picture that is one flat colour answers for
            // the whole image.
            int px = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            // The channel with the largest value wins, ties going to red, then green; a pixel of
            // (250, 10, 20) gives Color.RED.
            int most = Math.max(Color.red(px), Math.max(Color.green(px), Color.blue(px)));
            return most == Color.red(px) ? Color.RED : most == Color.green(px) ? Color.GREEN : Color.BLUE;
        }
    }

    private static String path(String name) {
        // A photo's path under the root's DCIM/Camera folder, with .jpg added: path("side") ends
        // in DCIM/Camera/side.jpg.
        return new File(FileHandler.getInstance().getRootPath(), "DCIM/Camera/" + name + ".jpg").getPath();
    }

}
