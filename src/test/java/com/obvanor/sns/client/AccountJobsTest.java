/*
 * Robolectric tests that drive the account screens against a local BackendServer that each test
 * starts and stops. setUp points the app's ConnectionManager hosts at that server, so both the
 * screens and the Accounts helper talk to it. SMS codes are read back from the server with
 * smsCode(phone, operType). Each test types into fields with type, clicks views, and waits with
 * Idle.until for toasts, page changes or finishing. It then checks the outcome through the app's
 * stored values and through fresh logins against the backend. Registration also walks the avatar
 * path through the photo picker and the crop request.
 */
package com.obvanor.sns.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.ui.photos.PhotoPickTest;
import com.bravobex.studio.ui.photos.PhotoSingleActivity;
import com.bravobex.studio.utils.Encrypt;
import com.obvanor.sns.server.BackendServer;
import com.obvanor.sns.ui.map.question.QuestionAnswerActivity;
import com.obvanor.sns.ui.screen.ForgetPwdActivity;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.ui.screen.UserRegisterActivity;
import com.obvanor.sns.ui.ucenter.usetting.account.ModifyLoginPwdActivity;
import com.obvanor.sns.ui.ucenter.usetting.account.ModifyPhoneActivity;
import com.obvanor.sns.ui.ucenter.usetting.account.MyAccountSettingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/** Register with an SMS code, reset a forgotten password, change the password and the phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

    private static final String PHONE = "13900000001";
    private static final String PWD = "secret1";

    private BackendServer server;
    private SNSApplication app;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped in tearDown; pointAt must follow so that the app's
        // host fields name this server's url before any screen is built.
        server = BackendServer.start();
        AppStart.pointAt(server);
        // The application object is the app's SNSApplication, whose stored values (USER_NAME,
        // USER_PWD, the login session) the tests read.
        app = (SNSApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Phone, SMS code (a wrong one refused) and password; then nickname, sex and avatar (picked, cropped); logged in, home; the user is on the backend. */
    @Test
    public void registerWithSmsCodeNicknameSexAndAvatar() throws Exception {
        UserLoginActivity login = Accounts.loginScreen();
        login.findViewById(R.id.login_register_btn).performClick();
        ShadowActivity.IntentForResult open = Shadows.shadowOf(login).getNextStartedActivityForResult();
        // The login screen opens registration for a result with request code 100; the reply is
        // handed back below with receiveResult.
        assertEquals(100, open.requestCode);
        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class, open.intent).setup().get();
        ViewPager pages = (ViewPager) register.findViewById(R.id.phone_viewpager);

        type(register, R.id.regesit_phone_edit, PHONE);
        register.findViewById(R.id.register_time).performClick();
        // Waiting on both the stored code and the toast means the code request has been answered
        // before the code is read.
        Idle.until("the SMS code", () -> server.smsCode(PHONE, "REGISTER") != null && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = server.smsCode(PHONE, "REGISTER");
        // A wrong code that always differs from the real one: "654321" if the server sent
        // "123456", otherwise "123456".
        type(register, R.id.regesit_key_edit, code.equals("123456") ? "654321" : "123456");
        type(register, R.id.regesit_pwd_edit, PWD);
        register.findViewById(R.id.resgiter_btn_reg).performClick();
        Idle.until("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal keeps the pager on its first page.
        assertEquals(0, pages.getCurrentItem());
        type(register, R.id.regesit_key_edit, code);
        register.findViewById(R.id.resgiter_btn_reg).performClick();
        Idle.until("the second page", () -> pages.getCurrentItem() == 1);

        // On the second page the nickname field has the id login_phone_edit.
        type(register, R.id.login_phone_edit, "Lin");
        register.findViewById(R.id.sex_woman).performClick();
        // Advances the main looper by one second, so work posted with a delay up to then runs
        // before the page is shown and the logo is tapped.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // show prints the page's visible text and saves a PNG under target/screens.
        AppStart.show(register);
        // The logo tap starts PhotoSingleActivity for a result, which pickAvatar takes up.
        register.findViewById(R.id.login_logo).performClick();
        pickAvatar(register);
        register.findViewById(R.id.login_btn_login).performClick();
        Idle.until("registered", register::isFinishing);

        // The register screen finishes with result code 200, and that code is then handed to the
        // login screen as the answer to its request.
        assertEquals(200, Shadows.shadowOf(register).getResultCode());
        Shadows.shadowOf(login).receiveResult(open.intent, 200, null);
        // Given that result, the login screen opens QuestionAnswerActivity next.
        assertEquals(QuestionAnswerActivity.class.getName(),
                Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.isLogin());
        assertEquals(PHONE, app.getValue("USER_NAME"));
        // The backend is asked directly, with the password hashed as upper-case MD5, so the checks
        // below see what registration stored on the server.
        JSONObject user = Accounts.post(null, "/user/login/login.do", "loginName", PHONE,
                "userPwd", Encrypt.md5(PWD).toUpperCase()).getJSONObject("data").getJSONObject("userVo");
        assertEquals("Lin", user.getString("nickName"));
        // The sex matches the sex_woman button clicked on the second page.
        assertEquals("女", user.getString("userSex"));
        // headImg is a path on the server; reading at least one byte from it shows that an avatar
        // was stored.
        try (InputStream head = new URL(server.url() + user.getString("headImg")).openStream()) {
            assertTrue(head.readAllBytes().length > 0);
        }
    }

    /** The avatar: a photo picked in PhotoSingleActivity, then the system crop, whose picture the run gives. */
    private void pickAvatar(UserRegisterActivity register) throws Exception {
        // A 400 by 400 photo is written under the app's file root, so the picker's row points at a
        // real file.
        File photo = new File(FileHandler.getInstance().getRootPath(), "DCIM/Camera/me.jpg");
        picture(photo, 400);
        // A new provider holding only this row, so the picker grid shows the camera tile and
        // me.jpg.
        Robolectric.setupContentProvider(PhotoPickTest.MediaProvider.class, "media");
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, photo.getPath());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        // No DISPLAY_NAME is put, so that column reads as null from MediaProvider.
        row.put(MediaStore.Images.Media.DATE_MODIFIED, 1);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        // This is the request the logo tap made; building the picker from its intent keeps
        // whatever extras the register screen set.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(register).getNextStartedActivityForResult();
        PhotoSingleActivity photos = Robolectric.buildActivity(PhotoSingleActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) photos.findViewById(R.id.child_grid);
        Idle.until("the album", () -> grid.getChildCount() > 1);
        // Cell 1 is me.jpg; the single pick finishes the picker, and its result code and intent
        // are handed to the register screen as the system would.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        Shadows.shadowOf(register).receiveResult(pick.intent, Shadows.shadowOf(photos).getResultCode(),
                Shadows.shadowOf(photos).getResultIntent());

        ShadowActivity.IntentForResult crop = Shadows.shadowOf(register).getNextStartedActivityForResult();
        // After the pick, the register screen asks for the system crop; the test plays that part
        // by writing a 720 by 720 picture to the "output" Uri and answering RESULT_OK with no
        // data.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The picture is written before the result is delivered, so the file exists when the
        // screen handles the crop result.
        picture(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()), 720);
        Shadows.shadowOf(register).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    private static void picture(File file, int size) throws Exception {
        // mkdirs creates missing parent directories, such as DCIM/Camera under the file root.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // A solid fill compressed as JPEG at quality 90 gives a valid image of the requested
        // square size.
        bitmap.eraseColor(Color.rgb(200, 120, 60));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Sets the field's text directly, with no key events.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The FORGETPWD code and a new password; the old password stops working, the new one logs in. */
    @Test
    public void resetForgottenPasswordWithSmsCode() throws Exception {
        // The account is made through the backend in the form the register screen sends, so only
        // the reset runs through screens.
        Accounts.register(server, PHONE, PWD, "Lin");
        UserLoginActivity login = Accounts.loginScreen();
        login.findViewById(R.id.login_forget_pwd).performClick();
        // next asserts that the login screen started ForgetPwdActivity, then builds that screen
        // from the started intent.
        ForgetPwdActivity forget = Accounts.next(login, ForgetPwdActivity.class);

        type(forget, R.id.forget_phone_edit, PHONE);
        forget.findViewById(R.id.forget_time).performClick();
        // The code is looked up under FORGETPWD, the operation this screen requests.
        Idle.until("the SMS code", () -> server.smsCode(PHONE, "FORGETPWD") != null && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(forget, R.id.forget_key_edit, server.smsCode(PHONE, "FORGETPWD"));
        type(forget, R.id.forget_pwd_edit, "newpass2");
        forget.findViewById(R.id.forget_btn_reg).performClick();
        Idle.until("reset", forget::isFinishing);

        // Both checks log in straight against the backend: the old password must now fail and the
        // new one succeed.
        assertFalse(Accounts.canLogIn(PHONE, PWD));
        assertTrue(Accounts.canLogIn(PHONE, "newpass2"));
    }

    /** My account → change password; a wrong original is caught by the screen; then the new password is the one. */
    @Test
    public void changePassword() throws Exception {
        Accounts.register(server, PHONE, PWD, "Lin");
        Accounts.logIn(PHONE, PWD);
        // The session saved at login; it is compared after the change to show that it was
        // replaced.
        String session = app.getValue("USER_LOGIN_SESSION");
        MyAccountSettingActivity account = Robolectric.buildActivity(MyAccountSettingActivity.class,
                new Intent(app, MyAccountSettingActivity.class)).setup().get();
        account.findViewById(R.id.number_change_pwd).performClick();
        ModifyLoginPwdActivity modify = Accounts.next(account, ModifyLoginPwdActivity.class);

        type(modify, R.id.modify_old_pwd_edit, "notmine");
        modify.findViewById(R.id.modify_btn_con).performClick();
        // Checked with no wait, so the refusal of the wrong original comes on the click itself.
        assertEquals("原始密码错误", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.modify_old_pwd_edit, PWD);
        type(modify, R.id.modify_new_pwd_edit, "newpass2");
        // The new password goes in twice, in the new and the confirm fields.
        type(modify, R.id.modify_pwd_edit, "newpass2");
        modify.findViewById(R.id.modify_btn_con).performClick();
        Idle.until("changed", modify::isFinishing);

        // Afterwards the app stores the new plain password and a different session, and the
        // backend accepts only the new password.
        assertEquals("newpass2", app.getValue("USER_PWD"));
        assertFalse(session.equals(app.getValue("USER_LOGIN_SESSION")));
        assertFalse(Accounts.canLogIn(PHONE, PWD));
        assertTrue(Accounts.canLogIn(PHONE, "newpass2"));
    }

    /** The new number, the password, then the CHANGEPHONE code sent to the new number; it becomes the login. */
    @Test
    public void changeBoundPhoneInThreePages() throws Exception {
        String newPhone = "13900000009";
        Accounts.register(server, PHONE, PWD, "Lin");
        Accounts.logIn(PHONE, PWD);
        MyAccountSettingActivity account = Robolectric.buildActivity(MyAccountSettingActivity.class,
                new Intent(app, MyAccountSettingActivity.class)).setup().get();
        account.findViewById(R.id.number_phone).performClick();
        ModifyPhoneActivity modify = Accounts.next(account, ModifyPhoneActivity.class);
        ViewPager pages = (ViewPager) modify.findViewById(R.id.phone_viewpager);
        assertEquals(PHONE, ((TextView) modify.findViewById(R.id.old_phone)).getText().toString());

        type(modify, R.id.new_phone_edit, newPhone);
        modify.findViewById(R.id.modify_btn_phone).performClick();
        // Each of the first two pages moves on at once, with no wait: the number leads to page 1
        // and the password to page 2.
        assertEquals(1, pages.getCurrentItem());
        type(modify, R.id.new_phone_edit_pwd, PWD);
        modify.findViewById(R.id.modify_btn_phone_pwd).performClick();
        assertEquals(2, pages.getCurrentItem());
        // The third page shows the new number that the code will go to.
        assertEquals(newPhone, ((TextView) modify.findViewById(R.id.modify_phone_edit)).getText().toString());
        modify.findViewById(R.id.reg_time).performClick();
        // The CHANGEPHONE code is read under the new number, not the old one.
        Idle.until("the SMS code", () -> server.smsCode(newPhone, "CHANGEPHONE") != null);
        type(modify, R.id.reg_key_edit, server.smsCode(newPhone, "CHANGEPHONE"));
        modify.findViewById(R.id.modify_phone_bt).performClick();
        Idle.until("changed", modify::isFinishing);

        // Both the stored login name and the app's user object now hold the new number, and only
        // the new number logs in with the password.
        assertEquals(newPhone, app.getValue("USER_NAME"));
        assertEquals(newPhone, app.getUser_2().loginName);
        assertTrue(Accounts.canLogIn(newPhone, PWD));
        assertFalse(Accounts.canLogIn(PHONE, PWD));
    }
}
