package com.obvanor.sns.client;

import static org.junit.Assert.assertNotEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obvanor.sns.server.BackendServer;
import com.obvanor.sns.ui.map.question.QuestionAnswerActivity;
import com.obvanor.sns.ui.ucenter.UserAcrossActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        if (home != null) {
            home.pause().stop().destroy();
        }
        // The home screen marks itself shown in a static that only a new process clears; each test is a new start.
        SNSApplication.mainShow = false;
        server.stop();
    }

    private QuestionAnswerActivity home(String mobile) throws Exception {
        Accounts.register(server, mobile, "secret1", "Lin");
        home = Robolectric.buildActivity(QuestionAnswerActivity.class, Accounts.logIn(mobile, "secret1")).setup();
        return home.get();
    }

    /** B9: I tap the city name, hold the cross button and let go; the home field crosses to another scene. */
    @Test
    public void crossToARandomScene() throws Exception {
        QuestionAnswerActivity qaa = home("13800000111");
        TextView city = (TextView) qaa.findViewById(R.id.tv_city_name);
        Idle.until("my city", () -> "北京".equals(city.getText().toString()));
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
}
