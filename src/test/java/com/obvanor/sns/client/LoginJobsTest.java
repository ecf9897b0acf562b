/*
 * Drives the app's login paths under Robolectric against a BackendServer that each test starts and
 * tearDown stops. setUp points the app at that server and registers one user through Accounts.
 * Tests then act on real screens or the IM client and check the application's stored values and
 * the screens started. Replies arrive on worker threads, so each check that depends on them goes
 * through Idle.until. The start() helper runs the splash, answers any permission prompt and
 * returns the first real screen.
 */
package com.obvanor.sns.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.obvanor.sns.server.BackendServer;
import com.obvanor.sns.sqlite.SqLiteFriendsObject;
import com.obvanor.sns.ui.map.question.QuestionAnswerActivity;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.ui.ucenter.usetting.SystemSettingActivity;

import io.rong.imlib.RongIMClient;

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

/** Log in, forced re-login, the start's session check, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Credentials of the user registered in setUp. Tests log in or type with them.
     */
    private static final String PHONE = "13800000001";
    private static final String PWD = "secret1";

    private BackendServer server;
    private SNSApplication app;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        // A new server for every test, so accounts and sessions from one test aren't seen by the
        // next.
        server = BackendServer.start();
        AppStart.pointAt(server);
        app = (SNSApplication) RuntimeEnvironment.getApplication();
        // The registration reply. Tests read its STOKEN and userId.
        user = Accounts.register(server, PHONE, PWD, "Lin");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The user's values stored, IM connected, the lists synced into SQLite, then the home screen. */
    @Test
    public void logInStoresUserConnectsImSyncsListsAndOpensHome() throws Exception {
        // A second user is registered and followed with the first user's token before login, so
        // the follow list synced at login holds exactly one entry, Mo.
        JSONObject other = Accounts.register(server, "13800000002", PWD, "Mo");
        Accounts.post(user.getString("STOKEN"), "/attention/insertAttention.do", "beattentionUserId", other.getString("userId"));

        // Accounts.logIn returns the intent the login started. It is expected to name the home
        // screen.
        Intent home = Accounts.logIn(PHONE, PWD);

        assertEquals(QuestionAnswerActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(app.isLogin());
        assertEquals(PHONE, app.getValue("USER_NAME"));
        assertEquals(PWD, app.getValue("USER_PWD"));
        assertEquals(user.getString("userId"), app.getValue("USER_ID"));
        assertFalse(app.getValue("USER_LOGIN_SESSION").isEmpty());
        // A one-element array lets the anonymous callback set a flag that the lambda passed to
        // Idle.until can read.
        final boolean[] sent = new boolean[1];
        // The send's success callback is taken as the sign that the IM client has connected after
        // login. The error callback leaves the flag false, so a failed send ends in the timeout.
        app.mRongIMClient.sendMessage(null, "0", io.rong.message.TextMessage.obtain("hi"), null, null,
                new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer id) {
                        sent[0] = true;
                    }

                    @Override
                    public void onError(Integer id, RongIMClient.ErrorCode e) {
                    }
                });
        Idle.until("IM connected", () -> sent[0]);
        // The sync runs after login on its own, so the test polls SQLite until the single followed
        // user appears.
        Idle.until("the follows synced", () -> SqLiteFriendsObject.getInstance(app, 1).getFriends(1).size() == 1);
        assertEquals("Mo", SqLiteFriendsObject.getInstance(app, 1).getFriends(1).get(0).name);
    }

    /** A wrong password shows the backend's message and stays; an empty phone is caught by the screen. */
    @Test
    public void wrongPasswordOrEmptyFieldStays() {
        UserLoginActivity login = Accounts.loginScreen();
        Accounts.typeAndLogIn(login, PHONE, "wrong99");
        // The refusal comes back from the backend on a worker thread, so the test waits for the
        // toast instead of reading it at once.
        Idle.until("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The empty-phone check is read straight away, without Idle.until, so it happens on the
        // screen itself, before any request.
        Accounts.typeAndLogIn(login, "", PWD);
        assertEquals("请输入有效的手机号", ShadowToast.getTextOfLatestToast());
        // Neither attempt may start a screen.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertFalse(app.isLogin());
    }

    /** Another device logs in; the IM reports it, the app logs out and opens the login screen with otherlogin. */
    @Test
    public void kickedOfflineLogsOutAndOpensLogin() {
        Accounts.logIn(PHONE, PWD);
        // Makes the IM client report that the account logged in elsewhere. The app's handling runs
        // from a callback, so the logout is awaited.
        RongIMClient.kickOffline();
        Idle.until("logged out", () -> !app.isLogin());
        // The login screen is started from the application, not from an activity, so it is read
        // from the application's shadow.
        Intent login = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("otherlogin", false));
        // Logging out clears the stored session to an empty string.
        assertEquals("", app.getValue("USER_LOGIN_SESSION"));
        // Building the login screen with that intent shows the kicked-off toast, which is keyed by
        // the otherlogin extra.
        Robolectric.buildActivity(UserLoginActivity.class, login).setup();
        assertEquals("用户账户在其他设备登录", ShadowToast.getTextOfLatestToast());
    }

    /** The start checks the stored session (1010): valid after login, the home screen; after log out invalid, the login screen. */
    @Test
    public void startChecksSessionAndLogOutEndsIt() {
        Accounts.logIn(PHONE, PWD);
        // The session is kept before logging out so it can later be sent to the backend and put
        // back into storage.
        String session = app.getValue("USER_LOGIN_SESSION");
        // The splash reads INSTALL_FIRST. It is set to "false" so the start takes a returning
        // install's path to the session check.
        app.setValue("INSTALL_FIRST", "false");
        assertEquals(QuestionAnswerActivity.class.getName(), start().getComponent().getClassName());

        Activity setting = Robolectric.buildActivity(SystemSettingActivity.class,
                new Intent(app, SystemSettingActivity.class)).setup().get();
        // The exit button ends the login at once: the screen finishes, the login flag and the
        // stored session are cleared before any reply. The logout request goes out in the
        // background.
        setting.findViewById(R.id.setting_exit).performClick();
        assertTrue(setting.isFinishing());
        assertFalse(app.isLogin());
        assertEquals("", app.getValue("USER_LOGIN_SESSION"));
        // Polls the backend with the old session until it answers 555555, which this test takes as
        // the logout having reached it.
        Idle.until("the log out sent", () -> "555555".equals(
                Accounts.post(session, "/session/sessionConcact.do").getString("STATUS")));

        // The ended session is put back, so the start's check asks the backend about a session it
        // has closed. That check must send the user to the login screen.
        app.setValue("USER_LOGIN_SESSION", session);
        assertEquals(UserLoginActivity.class.getName(), start().getComponent().getClassName());
    }

    /** Starts the launcher, answers the permission prompt as AppStart does; answers the screen it starts. */
    private Intent start() {
        // The launcher intent from AppStart starts the splash as the system would.
        ActivityController<? extends Activity> flash = Robolectric.buildActivity(AppFlashActivity.class, AppStart.launcher()).setup();
        // A one-element array so the polling lambda can hand out the intent it found.
        Intent[] next = new Intent[1];
        Idle.until("the screen after the splash", () -> {
            next[0] = Shadows.shadowOf(flash.get()).getNextStartedActivity();
            // An intent with no component is taken as the permission request. It is answered
            // through AppStart and cleared, so polling continues until the splash starts an
            // explicit screen.
            if (next[0] != null && next[0].getComponent() == null) {
                AppStart.answerPermissions(flash, next[0]);
                next[0] = null;
            }
            return next[0] != null;
        });
        // The first explicit screen started after the splash.
        return next[0];
    }
}
