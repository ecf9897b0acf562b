package com.obvanor.sns.client;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.server.BackendServer;
import com.obvanor.sns.ui.box2d.Circle2DView;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: Robolectric is the host. It starts the backend stand-in, points the app's own host
 * fields at it, then starts the manifest's launcher as Android does and follows each activity that
 * gets started, printing each screen's class and visible text and saving a PNG under target/screens/.
 * The host shows the permission prompts; the person allows.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private BackendServer server;
    private static int shot;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        pointAt(server);
    }

    @After
    public void tearDown() {
        awaitBubbleClears();
        server.stop();
    }

    /**
     * Closes the home a test opened and waits for its clear threads. The home marks itself shown in a static
     * that only a new process clears; each test is a new start.
     */
    static void closeHome(ActivityController<?> home) {
        if (home != null) {
            home.pause().stop().destroy();
        }
        awaitBubbleClears();
        SNSApplication.mainShow = false;
    }

    /**
     * Waits for the home field's clear threads (Circle2DView's Clear recycles a leaving bubble's bitmaps 2 s
     * later), so that none runs on into the next test's graphics.
     */
    static void awaitBubbleClears() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals(Circle2DView.class.getName() + "$Clear")) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Points the app's own host fields at the backend stand-in, as ServiceHostActivity does. */
    static void pointAt(BackendServer server) {
        ConnectionManager.App_Host = server.url();
        ConnectionManager.SERVER_HOST = server.url() + ConnectionManager.SERVER_FILE;
        ConnectionManager.IMG_SERVER_HOST = server.url();
    }

    @Test
    public void start() throws Exception {
        System.out.println("== first start (fresh install)");
        follow(launcher());
        System.out.println("== second start");
        UserLoginActivity login = (UserLoginActivity) follow(launcher());
        System.out.println("== the person logs in there with the account the run registered");
        Accounts.register(server, "13700000001", "secret1", "Lin");
        Accounts.typeAndLogIn(login, "13700000001", "secret1");
        Intent[] home = new Intent[1];
        Idle.until("the home screen", () -> (home[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null);
        show(login);
        System.out.println("== the home screen the login starts");
        follow(home[0]);
    }

    static Intent launcher() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        ResolveInfo info = found.get(0);
        return main.setClassName(info.activityInfo.packageName, info.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Starts the intent's activity and follows the activities it starts, until none is started for a while; answers the last. */
    private Activity follow(Intent intent) throws Exception {
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activity = controller.get();
            intent = null;
            long end = System.currentTimeMillis() + 8000;
            while (intent == null && System.currentTimeMillis() < end) {
                Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                intent = Shadows.shadowOf(activity).getNextStartedActivity();
                if (intent != null && intent.getComponent() == null) {
                    // The system's own screens (the permission prompt) are the host's part.
                    answerPermissions(controller, intent);
                    intent = null;
                }
                Thread.sleep(50);
            }
            show(activity);
        }
        return activity;
    }

    /** The system's permission prompt, over the screen while it shows: the person allows. */
    static void answerPermissions(ActivityController<? extends Activity> controller, Intent prompt) {
        Activity activity = controller.get();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        controller.pause();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Answered through the activity's result dispatch, which also ends the pending request.
        Shadows.shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        controller.resume();
    }

    /** Prints the screen's class and visible text, and saves a PNG of it. */
    static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectText(root, texts);
        System.out.println("screen " + activity.getClass().getName() + ": " + texts);
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("saved " + file);
    }

    private static void collectText(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView label = (TextView) view;
            // as shown: a password field shows its dots
            CharSequence text = label.getTransformationMethod() == null ? label.getText()
                    : label.getTransformationMethod().getTransformation(label.getText(), label);
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), texts);
            }
        }
    }
}
