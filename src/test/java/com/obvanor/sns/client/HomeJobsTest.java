package com.obvanor.sns.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvanor.sns.elements.NewUserElement;
import com.obvanor.sns.server.BackendServer;
import com.obvanor.sns.ui.box2d.Circle2DView;
import com.obvanor.sns.ui.box2d.CircleTag;
import com.obvanor.sns.ui.map.question.QuestionAnswerActivity;

import org.jbox2d.dynamics.Body;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The home screen (B1): the bubble field of the current scene. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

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

    /** B1: the scene of the city I am in, its notices and events, the users who logged in nearby and my own ball. */
    @Test
    public void homeShowsTheSceneOfMyCityWithNearbyUsers() throws Exception {
        JSONObject me = Accounts.register(server, "13800000011", "secret1", "Lin");
        JSONObject near = Accounts.register(server, "13800000012", "secret1", "Mo");
        JSONObject away = Accounts.register(server, "13800000013", "secret1", "Su");
        Accounts.logIn("13800000012", "secret1");
        Intent intent = Accounts.logIn("13800000011", "secret1");

        home = Robolectric.buildActivity(QuestionAnswerActivity.class, intent).setup();
        QuestionAnswerActivity qaa = home.get();

        Circle2DView field = (Circle2DView) qaa.findViewById(R.id.ballview);
        Idle.until("the nearby user's bubble", () -> bubbles(field).contains(near.getString("userId")));
        assertTrue(bubbles(field).contains(me.getString("userId")));
        assertFalse(bubbles(field).contains(away.getString("userId")));
        assertEquals("北京", ((TextView) qaa.findViewById(R.id.tv_city_name)).getText().toString());
        String notices = ((TextView) qaa.findViewById(R.id.notify_text)).getText().toString();
        assertTrue(notices, notices.contains("北京场景今晚八点有线下聚会") && !notices.contains("春节活动已结束"));
        assertEquals(2, ((ViewGroup) qaa.findViewById(R.id.cloudview)).getChildCount());
    }

    /** The user ids of the user bubbles on the field. */
    private static List<String> bubbles(Circle2DView field) {
        List<String> ids = new ArrayList<>();
        synchronized (field.world) {
            for (Body body = field.world.getBodyList(); body != null; body = body.getNext()) {
                if (body.getUserData() instanceof CircleTag && ((CircleTag) body.getUserData()).getObj() instanceof NewUserElement) {
                    ids.add(((NewUserElement) ((CircleTag) body.getUserData()).getObj()).getHomeDataMap().userId);
                }
            }
        }
        return ids;
    }
}
