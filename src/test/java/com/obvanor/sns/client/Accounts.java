package com.obvanor.sns.client;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bravobex.studio.utils.Encrypt;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.receiver.UpdateService;
import com.obvanor.sns.server.BackendServer;
import com.obvanor.sns.ui.screen.UserLoginActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The tests' shared account setup: a user registered as the register screen sends it, and a login through the login screen. */
public final class Accounts {

    private Accounts() {
    }

    /** Registers the phone with the REGISTER code the backend stand-in sent, as UserRegisterActivity does (2000, 2020); answers the reply's user. */
    public static JSONObject register(BackendServer server, String mobile, String pwd, String nick) throws Exception {
        return register(server, mobile, pwd, nick, "女");
    }

    /** Registers as above, with the given sex (男 / 女). */
    public static JSONObject register(BackendServer server, String mobile, String pwd, String nick, String sex) throws Exception {
        post(null, "/sms/sendSmsCode.do", "mobile", mobile, "operType", "REGISTER");
        String hash = Encrypt.md5(pwd).toUpperCase();
        JSONObject reply = post(null, "/user/register/register.do", "loginName", mobile, "nickName", nick, "userSex", sex,
                "userPwd", hash, "userPwdConfirm", hash, "smsCode", server.smsCode(mobile, "REGISTER"));
        assertEquals(reply.toString(), "0", reply.getString("STATUS"));
        return reply.getJSONObject("data").getJSONObject("userVo");
    }

    /** True when the backend takes the phone and password at login (2010, the password hashed as the app does). */
    public static boolean canLogIn(String mobile, String pwd) throws Exception {
        return "0".equals(post(null, "/user/login/login.do", "loginName", mobile, "userPwd", Encrypt.md5(pwd).toUpperCase())
                .getString("STATUS"));
    }

    /** Starts the screen that the given screen started last, with its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A form POST to the backend, as RequestTask sends it (the session in the STOKEN header). */
    public static JSONObject post(String stoken, String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(ConnectionManager.SERVER_HOST + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (stoken != null) {
            http.setRequestProperty("STOKEN", stoken);
        }
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            in.transferTo(bytes);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** The login screen as the start opens it. */
    public static UserLoginActivity loginScreen() {
        return Robolectric.buildActivity(UserLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class)).setup().get();
    }

    /** Types phone and password into the login screen and taps login. */
    public static void typeAndLogIn(UserLoginActivity login, String mobile, String pwd) {
        ((EditText) login.findViewById(R.id.login_phone_edit)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_pwd_edit)).setText(pwd);
        login.findViewById(R.id.login_btn_login).performClick();
    }

    /** Logs in through the login screen and runs the UpdateService the login starts, as the system would; answers the home screen's intent. */
    public static Intent logIn(String mobile, String pwd) {
        UserLoginActivity login = loginScreen();
        typeAndLogIn(login, mobile, pwd);
        Intent[] next = new Intent[1];
        Idle.until("the home screen", () -> (next[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null);
        Intent update = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!UpdateService.class.getName().equals(update.getComponent().getClassName())) {
            update = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
        return next[0];
    }
}
