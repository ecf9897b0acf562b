/*
 * Drives the splash screen through each of its start paths against a fresh backend per test, with
 * one more test for the guide's pages. setUp starts the backend and points the app at it before
 * any screen is built; tearDown waits for the emoji download the splash leaves running before it
 * stops the server. Each test builds the splash with launch(). It answers each permission prompt
 * in the order the splash asks with answer(), presses dialog buttons with click(), and reads the
 * screen the splash moves on to with nextStarted(). installed() marks the start as not the first
 * and grants both permissions, so no prompt is shown unless a test denies one again.
 */
package com.obvanor.sns.client;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bravobex.studio.file.FileHandler;
import com.obvanor.sns.network.CommuConst;
import com.obvanor.sns.server.BackendServer;
import com.obvanor.sns.ui.screen.UserLoginActivity;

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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The program starts: the splash, the first-run guide and a refused storage permission. */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobsTest {

    /**
     * One backend per test: started in setUp and stopped in tearDown.
     */
    private BackendServer server;
    private SNSApplication app;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        // Runs before any activity is built, so every screen a test builds comes after it.
        AppStart.pointAt(server);
        // The Robolectric application is the app's own SNSApplication; its getValue/setValue are
        // the stored settings the tests seed and check.
        app = (SNSApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The splash's emoji download runs on after it; the backend stays up until it ends.
        Idle.until("the emoji download", () -> !CommuConst.isLoadingEmotion);
        server.stop();
    }

    /** First install: storage and location asked and allowed, the emoji pack unzipped, then the guide. */
    @Test
    public void firstStartAsksPermissionsLoadsEmojiAndOpensGuide() {
        // A first start asks for storage first and location second. answer() asserts the single
        // permission named in each prompt, so swapping these two calls fails its
        // assertArrayEquals.
        ActivityController<AppFlashActivity> flash = launch();
        answer(flash, Manifest.permission.READ_EXTERNAL_STORAGE, true);
        answer(flash, Manifest.permission.ACCESS_FINE_LOCATION, true);

        // Waits until the splash has started something, after its delay and any backend replies.
        Intent next = nextStarted(flash.get());
        assertEquals(AppGuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(flash.get().isFinishing());
        // The first-run flag is stored as the string "false", the same value installed() writes to
        // skip the first-run path.
        assertEquals("false", app.getValue("INSTALL_FIRST"));
        // final so the wait's lambda can read it; the unzip goes on after the guide opens, so the
        // file's length is polled rather than checked once.
        final File face = new File(FileHandler.getInstance().getRootPath() + "/showme/cache/emotion/emotion/f_static_000.png");
        Idle.until("the emoji pack unzipped", () -> face.length() > 0);
    }

    /** Later starts without a stored session: straight to the login screen. */
    @Test
    public void laterStartWithoutSessionOpensLogin() {
        // Both permissions are already granted and the flag is set, so no prompt comes before the
        // next screen.
        installed();
        ActivityController<AppFlashActivity> flash = launch();
        assertEquals(UserLoginActivity.class.getName(), nextStarted(flash.get()).getComponent().getClassName());
    }

    /** A stored session the backend never issued: 1010 says invalid, the session is dropped, then login. */
    @Test
    public void invalidStoredSessionIsCheckedAndOpensLogin() {
        installed();
        // A session value the backend never issued, so the splash's check of it is refused.
        app.setValue("USER_LOGIN_SESSION", "NOSUCHSESSION");
        ActivityController<AppFlashActivity> flash = launch();
        assertEquals(UserLoginActivity.class.getName(), nextStarted(flash.get()).getComponent().getClassName());
        // The refused session is cleared to an empty string, not left in place.
        assertEquals("", app.getValue("USER_LOGIN_SESSION"));
        assertFalse(app.isLogin());
    }

    /** Location is optional: refusing it and declining the settings still goes on. */
    @Test
    public void refusedLocationStillGoesOn() {
        installed();
        // Undoes installed()'s grant for location only, so storage stays allowed and only the
        // location prompt appears.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<AppFlashActivity> flash = launch();
        answer(flash, Manifest.permission.ACCESS_FINE_LOCATION, false);
        // click() checks the label first, so a change in the dialog's button order fails here
        // instead of pressing the wrong button.
        click(AlertDialog.BUTTON_NEGATIVE, "拒绝开启");
        assertEquals(UserLoginActivity.class.getName(), nextStarted(flash.get()).getComponent().getClassName());
    }

    /** Storage refused: the dialog opens the app's settings; back from there, refused again, the person quits. */
    @Test
    public void refusedStorageOffersSettingsOrQuit() {
        // No installed(): this is a first start, with storage not yet granted.
        ActivityController<AppFlashActivity> flash = launch();
        answer(flash, Manifest.permission.READ_EXTERNAL_STORAGE, false);
        click(AlertDialog.BUTTON_POSITIVE, "进入系统设置");
        // answer() already took the prompt from both started-activity queues, so the next started
        // activity read here is the settings screen's intent.
        Intent settings = Shadows.shadowOf(flash.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // The lifecycle of leaving for the settings screen and coming back; the answer() that
        // follows expects the splash to ask for storage again on its return.
        flash.pause().stop().restart().start().resume();
        answer(flash, Manifest.permission.READ_EXTERNAL_STORAGE, false);
        click(AlertDialog.BUTTON_NEGATIVE, "退出应用");
        assertTrue(flash.get().isFinishing());
        // The splash finishes with its own PERMISSIONS_DENIED result code.
        assertEquals(AppFlashActivity.PERMISSIONS_DENIED, Shadows.shadowOf(flash.get()).getResultCode());
    }

    /** The guide's 3 pages, the try button on the last only; try asks for login (request 200). */
    @Test
    public void guideSwipesToTryAndAsksForLogin() {
        // setup() runs create, start and resume, so the pager and its adapter exist when read.
        AppGuideActivity guide = Robolectric.buildActivity(AppGuideActivity.class,
                new Intent(app, AppGuideActivity.class)).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        View tryButton = guide.findViewById(R.id.btn_try);
        // Trace of the loop: page 1 checks GONE on page 0, then moves to 1; page 2 checks GONE on
        // page 1, then moves to 2. After the loop only the last page, index 2, is shown, and the
        // button must be visible.
        assertEquals(3, pager.getAdapter().getCount());
        for (int page = 1; page < 3; page++) {
            assertEquals(View.GONE, tryButton.getVisibility());
            pager.setCurrentItem(page);
        }
        assertEquals(View.VISIBLE, tryButton.getVisibility());

        tryButton.performClick();
        // The guide starts login for a result; request code 200 is what the test holds it to.
        ShadowActivity.IntentForResult login = Shadows.shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(200, login.requestCode);
    }

    /** The launcher's start of the splash, as Android starts it. */
    private ActivityController<AppFlashActivity> launch() {
        // AppStart.launcher() gives the launcher's intent; setup() takes the splash through
        // create, start and resume.
        return Robolectric.buildActivity(AppFlashActivity.class, AppStart.launcher()).setup();
    }

    /** Not the first start, and storage already allowed. */
    private void installed() {
        app.setValue("INSTALL_FIRST", "false");
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The system's prompt for the permission, over the screen: the person allows or refuses. */
    private void answer(ActivityController<AppFlashActivity> controller, String permission, boolean allow) {
        // Runs the main looper's posted work so the splash's permission request has been made
        // before the queue is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult prompt = Shadows.shadowOf(controller.get()).getNextStartedActivityForResult();
        // Both queues record the same Intent object (Intent keeps Object's equals), and reading
        // both leaves neither holding the prompt for a later nextStarted() or
        // getNextStartedActivity().
        assertEquals(prompt.intent, Shadows.shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, prompt.intent.getAction());
        String[] asked = prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Each prompt must ask for exactly this one permission.
        assertArrayEquals(new String[]{permission}, asked);
        // The system prompt covers the screen, so the splash pauses before the answer and resumes
        // after it, in the order Android uses.
        controller.pause();
        // The grant or denial is set before the result arrives, so any permission check the splash
        // makes in its callback agrees with the answer.
        if (allow) {
            Shadows.shadowOf(app).grantPermissions(permission);
        } else {
            Shadows.shadowOf(app).denyPermissions(permission);
        }
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Delivers the reply as the system's permission screen would, with the asked names and a
        // matching grant result for each one.
        Shadows.shadowOf(controller.get()).receiveResult(prompt.intent, Activity.RESULT_OK, result);
        controller.resume();
    }

    /**
     * Presses a button of the latest AlertDialog after checking its label, then runs the main
     * looper so the work the button posts has happened before the test goes on.
     */
    private static void click(int which, String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(label, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the screen starts, after its wait and any replies. */
    private static Intent nextStarted(final Activity activity) {
        // A one-element array lets the lambda keep the intent, because getNextStartedActivity
        // removes it from the queue and a second read would return null.
        final Intent[] next = new Intent[1];
        Idle.until("the next screen", () -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
