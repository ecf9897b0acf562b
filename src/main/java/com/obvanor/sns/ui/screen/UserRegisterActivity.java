/*
 * Runs a two-step sign-up screen held in a pager. The first page takes a phone number, a password
 * and an SMS code, and asks the server to check the code; only a successful check moves the pager
 * to the second page. The second page collects a nickname, a sex choice and a cropped head image.
 * On submit, the image is uploaded first and the returned URLs are then sent with all the form
 * fields in the register request. Each server reply comes back through onNetworkAction, keyed by
 * the number the request was sent with, and the boolean fields set there and in the click handlers
 * gate each step.
 */
package com.obvanor.sns.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.bravobex.studio.commu.net.AttachElement;
import com.bravobex.studio.commu.net.RequestTask;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.photos.PhotoBean;
import com.bravobex.studio.ui.adapter.GeneralPagerAdapter;
import com.bravobex.studio.ui.photos.PhotoSingleActivity;
import com.bravobex.studio.ui.view.UnScrollViewPager;
import com.bravobex.studio.utils.Encrypt;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.CommuConst;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.FollowUserListResponse;
import com.obvanor.sns.response.GroupChatListResponse;
import com.obvanor.sns.response.SmsVerifyResponse;
import com.obvanor.sns.response.ThumbResponse;
import com.obvanor.sns.response.UploadHeadImgResponse;
import com.obvanor.sns.response.UserFriendResponse;
import com.obvanor.sns.response.UserInfoResponse;
import com.obvanor.sns.sqlite.SqLiteBlackUserObject;
import com.obvanor.sns.sqlite.SqLiteFriendsObject;
import com.obvanor.sns.sqlite.SqLiteGroupObject;
import com.obvanor.sns.utils.BitmapUtil;
import com.obvanor.sns.utils.VerifyTools;

import java.io.File;
import java.util.ArrayList;

public class UserRegisterActivity extends SNavigationActivity implements SNSApplication.UserLoginCallback {

    /**
     * Kept as a field so onVerifyAction can hand this button to VerifyTools for its waiting state.
     */
    private Button btnVerify;
    private GeneralPagerAdapter pageAdapter;

    private UnScrollViewPager viewPager;
    /**
     * phoneEt, pwdEt and keyEt belong to the first page and nameTx to the second; register() reads
     * all four again when it builds the request.
     */
    private EditText phoneEt, pwdEt, keyEt, nameTx;
    private CheckBox checkBox;
    private ImageView headIv;
    /**
     * tempFile is where the crop output is written and what upLoadPhoto attaches; path is its
     * absolute path, which is saved across instance-state loss and read back when the crop result
     * arrives.
     */
    private File tempFile;
    private String path, sex;
    /**
     * isVerified, isSexed and isHead start false and are only set to true, so once a step has
     * passed it stays passed for the life of this activity.
     */
    private boolean isVerified = false;
    private boolean isSexed = false;
    private boolean isHead = false;
    /**
     * Both URLs stay empty until the upload reply succeeds, and register() runs only after that,
     * so they are filled by the time the register request is built.
     */
    private String headImg = "";
    private String headPrivImg = "";
    private SNSApplication mApp;
    /**
     * Counts replies in the six onNetworkAction branches that follow a login; it is never reset,
     * so the screen closes on the sixth reply.
     */
    private int questionNum=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode moves the window instead of resizing it, so the pager keeps its size while the
        // soft keyboard is open.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.screen_user_regesiter);
        registerHeadComponent();

        mApp = (SNSApplication) getApplication();

        // Title set to the sign-up label; the right panel of the head bar is hidden because this
        // screen puts nothing there.
        setHeadTitle("注册");
        getRightPanel().setVisibility(View.GONE);

        registerComponent();
    }

    private void registerComponent() {
        viewPager = (UnScrollViewPager) findViewById(R.id.phone_viewpager);
        pageAdapter = new GeneralPagerAdapter();
        viewPager.setAdapter(pageAdapter);

        // Page order matters: page 0 is the phone step and page 1 the profile step, and the 6030
        // reply switches to index 1.
        View page = inflate(R.layout.page_user_register1);
        pageAdapter.addView(page);
        View page1 = inflate(R.layout.page_user_register2);
        pageAdapter.addView(page1);

        phoneEt = (EditText) page.findViewById(R.id.regesit_phone_edit);
        pwdEt = (EditText) page.findViewById(R.id.regesit_pwd_edit);
        keyEt = (EditText) page.findViewById(R.id.regesit_key_edit);

        btnVerify = (Button) page.findViewById(R.id.register_time);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVerifyAction();
            }
        });

        checkBox = (CheckBox) page.findViewById(R.id.login_pwd_btn);
        // Checked shows the password as plain text and unchecked masks it again.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pwdEt.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    pwdEt.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                // Changing the transformation method can leave the cursor away from the end, so
                // the selection is put back after the last character.
                pwdEt.postInvalidate();
                CharSequence charSequence = pwdEt.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        Button btnReg = (Button) page.findViewById(R.id.resgiter_btn_reg);
        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextAction();
            }
        });

        View close1 = page.findViewById(R.id.exit_btn);
        close1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackAction();
            }
        });

        View close2 = page1.findViewById(R.id.exit_btn);
        close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackAction();
            }
        });

        headIv = (ImageView) page1.findViewById(R.id.login_logo);
        headIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0x100 is matched in onActivityResult to start the crop of the
                // picked photo.
                startActivityForResult(PhotoSingleActivity.class, 0x100);
            }
        });

        nameTx = (EditText) page1.findViewById(R.id.login_phone_edit);

        final ImageView man = (ImageView) page1.findViewById(R.id.sex_man);
        final ImageView woman = (ImageView) page1.findViewById(R.id.sex_woman);

        man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSexed = true;
                // The sex value is sent as this literal string in the userSex parameter, so it
                // must match what the server accepts.
                sex = "男";
                man.setImageResource(R.mipmap.photo_selected);
                woman.setImageResource(R.mipmap.un_sel);
            }
        });
        woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSexed = true;
                sex = "女";
                woman.setImageResource(R.mipmap.photo_selected);
                man.setImageResource(R.mipmap.un_sel);
            }
        });

        View reg = page1.findViewById(R.id.login_btn_login);
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegisterAction();
            }
        });

        // The same button id appears on both pages, and on each it closes the screen without
        // registering.
        page1.findViewById(R.id.login_register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        page.findViewById(R.id.login_register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void onVerifyAction() {
        // Spaces are removed before checking, so "138 0000 0000" is tested and sent as
        // "13800000000".
        String mobile = phoneEt.getText().toString().replace(" ", "");
        if (!StringTools.isMobile(mobile)) {
            showToast("请输入有效的手机号");
        } else {
            // The button and a waiting length of 60 go to VerifyTools; its callback re-enables the
            // phone field.
            VerifyTools.getInstance().startVerifyWaiting(UserRegisterActivity.this,
                    btnVerify, 60, new VerifyTools.CallBack() {
                        @Override
                        public void onCallback(Button btn) {
                            phoneEt.setEnabled(true);
                        }
                    });
            // isVerified is not set here; it changes only when a reply in the 2000 branch of
            // onNetworkAction has status 0.
            ConnectionManager.getInstance().requestSmsVerify(mobile, null, "REGISTER", this);
        }
    }

    /**
     * Each check must pass in order: a valid mobile number, isVerified, a code of exactly 6
     * characters, and a trimmed password of at least 6 characters.
     */
    private void onNextAction() {
        final String mobile = phoneEt.getText().toString().replace(" ", "");

        if (!StringTools.isMobile(mobile)) {
            showToast("请输入有效的手机号");
        } else if (!isVerified) {
            showToast("请先获取验证码");
        } else {
            final String pwd = pwdEt.getText().toString().trim();
            final String verify = keyEt.getText().toString().trim();

            // Lengths are measured after trim, so a password of "  abc12  " becomes "abc12" with
            // length 5 and is rejected.
            if (verify.length() != 6) {
                showToast("请输入6位短信验证码");
            } else if (pwd.length() < 6) {
                showToast("请输入至少6位登录密码");
            } else {
                RequestTask task = new RequestTask();
                task.setUrl(ConnectionManager.SERVER_HOST + "/sms/validateSmsCode.do");
                task.addParams("mobile", mobile);
                task.addParams("smsCode", verify);
                // The JSON body is built from the params added so far and then added back as its
                // own "body" param, so every field must be added before this call.
                task.setTransport(12);
                task.addParams("body", task.getJsonBody());
                ConnectionManager.getInstance().sendRequest(task, 6030, true, this);

            }
        }
    }

    /**
     * A valid form does not register at once: it starts the image upload, and register() is called
     * only from the successful 3010 reply.
     */
    private void onRegisterAction() {
        String nickName = nameTx.getText().toString().trim();
        if (StringTools.isNull(nickName)) {
            showToast("请输入您的昵称");
        } else if (!isSexed) {
            showToast("请选择您的性别");
        } else if (!isHead) {
            showToast("请选择您的头像");
        } else {
            upLoadPhoto();
        }
    }

    /**
     * All values are read fresh from the edit fields, so edits made after the code check are what
     * gets sent.
     */
    private void register() {
        final String mobile = phoneEt.getText().toString().replace(" ", "");
        final String pwd = pwdEt.getText().toString().trim();
        final String verify = keyEt.getText().toString().trim();
        final String nickName = nameTx.getText().toString().trim();

        RequestTask task = new RequestTask();
        task.setUrl(ConnectionManager.SERVER_HOST + "/user/register/register.do");
        task.addParams("loginName", mobile);
        task.addParams("nickName", nickName);
        task.addParams("userSex", sex);
        // The password is sent as an upper-case MD5 hex digest, and the same digest fills both the
        // password and the confirmation fields.
        task.addParams("userPwd", Encrypt.md5(pwd).toUpperCase());
        task.addParams("userPwdConfirm", Encrypt.md5(pwd).toUpperCase());
        task.addParams("smsCode", verify);
        task.addParams("headImg", headImg);
        task.addParams("headImgPreview", headPrivImg);
        task.addParams("mobileNo", mobile);
        // Location values come from mApp.locaitonUtil at send time and are turned into strings as
        // they are.
        task.addParams("longitude", String.valueOf(mApp.locaitonUtil.longitude));
        task.addParams("latitude", String.valueOf(mApp.locaitonUtil.latitude));
        task.addParams("locationDesc", String.valueOf(mApp.locaitonUtil.cityName));
        task.addParams("userSource", CommuConst.Source);
        task.addParams("appID", "10001");
        task.addParams("phoneUniqueKey", CommuConst.IMIE);
        task.addParams("operSystem", "Android");
        task.addParams("downloadSource", CommuConst.CHANNEL);

        // As in onNextAction, the body is built after all params and just before the request is
        // sent.
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        ConnectionManager.getInstance().sendRequest(task, 2020, true, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the crop output path is kept; if it were lost, the 0x222 result could not find the
        // cropped file after the activity is recreated.
        outState.putString("data", path);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        path = savedInstanceState.getString("data");
        if (path != null) {
            tempFile = new File(path);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The first pick result opens the system crop activity on the chosen image and sends its
        // output to the temp file, with a 1:1 aspect and a 720x720 size.
        if (Activity.RESULT_OK == resultCode && requestCode == 0x100) {
            @SuppressWarnings("unchecked")
            ArrayList<PhotoBean> list = (ArrayList<PhotoBean>) data
                    .getSerializableExtra("images");
            // Only the first image in the returned list is used.
            PhotoBean image = list.get(0);
            try {
                FileHandler handler = FileHandler.getInstance();
                // tempFile and path are refreshed only when the parent folder check passes.
                if (handler.checkParentExsit("/showme/cache/temp/temp.jpg", true)) {
                    tempFile = handler.createNewFile("/showme/cache/temp/temp.jpg");
                    path = tempFile.getAbsolutePath();
                }
                Intent crop = new Intent("com.android.camera.action.CROP");
                crop.setDataAndType(Uri.fromFile(new File(image.path)), "image/*");
                crop.putExtra("crop", "true");
                crop.putExtra("output", Uri.fromFile(tempFile));
                crop.putExtra("aspectX", 1);
                crop.putExtra("aspectY", 1);
                crop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
                crop.putExtra("outputX", 720);
                crop.putExtra("outputY", 720);
                crop.putExtra("scale", true);
                crop.putExtra("scaleUpIfNeeded", true);
                // Because return-data is false, the cropped image is read from path afterwards
                // rather than from the result intent.
                crop.putExtra("return-data", false);
                startActivityForResult(crop, 0x222);
            } catch (Exception e) {
                e.printStackTrace();
                showToast("无法裁剪图片，请重试");
            }

        } else if (resultCode == RESULT_OK && requestCode == 0x222) {
            // A null bitmap means the cropped file could not be decoded; isHead then stays false
            // and registration stays blocked.
            Bitmap bitmap = BitmapUtil.compressBitmapByUri(path);
            if (bitmap == null) {
                showToast("文件损坏，无法上传");
            } else {
                // 120 dp is converted to pixels for the round preview, so the preview keeps the
                // same physical size on any screen density.
                float radiu = BitmapUtil.dip2px(this, 120.0F);
                headIv.setImageBitmap(BitmapUtil.getRoundBitmap((int) radiu, bitmap, null));
                isHead = true;
            }
        }
    }

    /**
     * Uploads the cropped temp file as a single attachment named "headImgfile"; its reply is
     * handled in the 3010 branch.
     */
    private void upLoadPhoto() {
        RequestTask task = new RequestTask();
        task.setUrl(ConnectionManager.SERVER_HOST + "/user/register/uploadHeadImg.do");
        AttachElement attachEl = new AttachElement("headImgfile");
        attachEl.addAttach(tempFile);
        task.setAttach(attachEl);
        task.setTransport(30);
        task.addParams("body", task.getJsonBody());
        ConnectionManager.getInstance().sendRequest(task, 3010, true, this);

    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        // A status of 0 sets isVerified, and the server's message is shown in both cases.
        if (cmd == 2000) {

            SmsVerifyResponse resp = (SmsVerifyResponse) response;
            if (resp.getStatusCode() == 0) {
                isVerified = true;
            }
            showToast(resp.getMsg());

        } else if (cmd == 2020) {

            // On success the user is logged in with the plain trimmed password text, not the
            // digest that was sent to the server.
            UserInfoResponse resp = (UserInfoResponse) response;
            if (resp.getStatusCode() == 0) {
                mApp.loginUser(resp.userEl, pwdEt.getText().toString().trim());
                showToast(resp.getMsg());
                if (mApp.getValue("LOGIN_FIRST", "true").equalsIgnoreCase("true")) {
                    mApp.setValue("LOGIN_FIRST", "true");
                }
                // The screen is closed with 200 right after the login call.
                onBackAction(200);
            } else {
                showToast(resp.getMsg());
            }

        } else if (cmd == 3010) {

            UploadHeadImgResponse resp = (UploadHeadImgResponse) response;
            if (resp.getStatusCode() == 0) {
                // Both returned URLs are stored before register() runs, since register() reads
                // them from these fields.
                headImg = resp.headImgUrl;
                headPrivImg = resp.headImgPreviewUrl;
                register();
            } else {
                showMsgDialog(resp.content);
            }

        } else if (cmd == 6030) {

            ThumbResponse resp = (ThumbResponse) response;
            // Only a status of 0 moves the pager to the profile page; otherwise the user stays on
            // the phone page and sees the server's message.
            if (resp.getStatusCode() == 0) {
                viewPager.setCurrentItem(1);
            } else {
                showToast(resp.getMsg());
            }

        } else if (cmd == 4110) {

            // The 4110, 4200 and 4000 branches each store a friend list under a different type
            // value (1, 2 and 3); a failed reply only shows a toast.
            FollowUserListResponse resp = (FollowUserListResponse) response;
            if (resp.getStatusCode() == 0) {
                SqLiteFriendsObject.getInstance(UserRegisterActivity.this,1).insertUserFriends(resp.friendArr,1);
            } else {
                showToast(resp.getMsg());
            }
            // Every branch counts its reply whether it succeeded or failed: after five replies the
            // count is 5, and the sixth makes it 6 and closes the screen.
            questionNum++;
            if(questionNum==6){
                onBackAction(200);
            }
        } else if (cmd == 4200) {

            FollowUserListResponse resp = (FollowUserListResponse) response;
            if (resp.getStatusCode() == 0) {
                SqLiteFriendsObject.getInstance(UserRegisterActivity.this,1).insertUserFriends(resp.friendArr,2);
            } else {
                showToast(resp.getMsg());
            }
            questionNum++;
            if(questionNum==6){
                onBackAction(200);
            }
        } else if (cmd == 4000) {

            UserFriendResponse resp = (UserFriendResponse) response;
            if (resp.getStatusCode() == 0) {
                SqLiteFriendsObject.getInstance(UserRegisterActivity.this,1).insertUserFriends(resp.friendArr,3);
            } else {
                showToast(resp.getMsg());
            }
            questionNum++;
            if(questionNum==6){
                onBackAction(200);
            }
        } else if (cmd == 4250) {

            // The 4250 and 4260 branches store black-list entries under type 1 and type 2 in the
            // same way.
            UserFriendResponse resp = (UserFriendResponse) response;
            if (resp.getStatusCode() == 0) {
                SqLiteBlackUserObject.getInstance(UserRegisterActivity.this,1).insertBlackUsers(resp.friendArr,1);
            } else {
                showToast(resp.getMsg());
            }
            questionNum++;
            if(questionNum==6){
                onBackAction(200);
            }
        } else if (cmd == 4260) {

            UserFriendResponse resp = (UserFriendResponse) response;
            if (resp.getStatusCode() == 0) {
                SqLiteBlackUserObject.getInstance(UserRegisterActivity.this,1).insertBlackUsers(resp.friendArr,2);
            } else {
                showToast(resp.getMsg());
            }
            questionNum++;
            if(questionNum==6){
                onBackAction(200);
            }
        } else if (cmd == 8010) {

            // A failed group reply shows nothing but still counts toward the six replies.
            GroupChatListResponse resp = (GroupChatListResponse) response;
            if (resp.getStatusCode() == 0) {
                SqLiteGroupObject.getInstance(UserRegisterActivity.this,1).insertUserGroup(resp.groupChatArr);
            }
            questionNum++;
            if(questionNum==6){
                onBackAction(200);
            }
        }
    }
    /**
     * Sends six requests, one for each counting branch in onNetworkAction, all using the session
     * from mApp.getUser_2(); that method must therefore return the logged-in user when this runs.
     */
    @Override
    public void getSqlContent() {
        ConnectionManager.getInstance().requestGetGroupChat(mApp.getUser_2().sessionId, this);
        ConnectionManager.getInstance().requestFollowUserList(mApp.getUser_2().sessionId, mApp.getUser_2().userId, this);
        ConnectionManager.getInstance().requestBeFollowUserList(mApp.getUser_2().sessionId, this);
        ConnectionManager.getInstance().requestGetUserBlackList(mApp.getUser_2().sessionId, false, this);
        ConnectionManager.getInstance().getUserFriends(mApp.getUser_2().sessionId, mApp.getUser_2().userId, this);
        ConnectionManager.getInstance().requestBeBlackListOfUser(mApp.getUser_2().sessionId, false, this);
    }
}
