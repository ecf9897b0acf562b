/*
 * Signs a user in with phone number and password. It pre-fills both from values stored under
 * "USER_NAME" and "USER_PWD" and shows a cached avatar for whatever number is typed. onLoginAction
 * sends the credentials together with the device constant and the current location. A successful
 * reply (command 2010) hands the user to mApp.loginUser, then either returns to the main screen or
 * opens QuestionAnswerActivity. getSqlContent, the SNSApplication.UserLoginCallback method, sends
 * six list requests, and onNetworkAction writes their replies through the SqLite… helper objects.
 * Back navigation depends on CommuConst.Login_Again and on whether a user is logged in.
 */
package com.obvanor.sns.ui.screen;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.CommuConst;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.FollowUserListResponse;
import com.obvanor.sns.response.GroupChatListResponse;
import com.obvanor.sns.response.UserFriendResponse;
import com.obvanor.sns.response.UserInfoResponse;
import com.obvanor.sns.sqlite.SqLiteBlackUserObject;
import com.obvanor.sns.sqlite.SqLiteFriendsObject;
import com.obvanor.sns.sqlite.SqLiteGroupObject;
import com.obvanor.sns.ui.map.question.QuestionAnswerActivity;

/**
 * 登录
 */
public class UserLoginActivity extends SNavigationActivity implements View.OnClickListener,SNSApplication.UserLoginCallback {

	private EditText phonenumberEt;// 手机帐号
	private EditText pwdEt;// 密码
	private SNSApplication mApp;
	private ImageView photoView;

	private int questionNum = 0;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (SNSApplication) getApplication();
		setContentView(R.layout.screen_user_login);
		registerHeadComponent();
		// A launching intent with the "otherlogin" flag makes the screen tell the user that the
		// account was signed in on another device.
		if (getIntent().getBooleanExtra("otherlogin", false)) {
			Toast.makeText(this, "用户账户在其他设备登录", Toast.LENGTH_SHORT).show();
		}
		initView();
	}

	private void initView() {
		try {
			// The channel name is read from the manifest meta-data key "UMENG_CHANNEL" into
			// CommuConst.CHANNEL. If the package lookup fails, the stack trace is only printed and
			// CHANNEL keeps its previous value.
			ApplicationInfo info =getPackageManager().getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			CommuConst.CHANNEL=info.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		photoView = (ImageView) findViewById(R.id.login_logo);
		photoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			}
		});
		float radiu = photoView.getCameraDistance();
		initDisplayImageOption((int) radiu / 2);
		phonenumberEt= (EditText) findViewById(R.id.login_phone_edit);
		// The saved phone number is also used as a key: its stored value is an avatar path that is
		// appended to IMG_SERVER_HOST.
		String phone = mApp.getValue("USER_NAME", "");
		phonenumberEt.setText(phone);
		// The avatar is loaded only when a non-empty path is stored for that number.
		if (!StringTools.isNull(mApp.getValue(phone,""))) {
			ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + mApp.getValue(phone,""), photoView, options, animateFirstListener);

		}
		phonenumberEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// On every edit, the whole typed text is looked up as the key. With no stored
				// path, the default icon is shown instead. Spaces are not stripped here, unlike in
				// onLoginAction.
				if (!StringTools.isNull(mApp.getValue(str,""))) {
					ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST+ mApp.getValue(str,""), photoView, options,animateFirstListener);	
				} else {
					photoView.setImageResource(R.mipmap.icon2x);
				}
			}
		});
		pwdEt=(EditText) findViewById(R.id.login_pwd_edit);
		String pwd = mApp.getValue("USER_PWD", "");
		pwdEt.setText(pwd);
		findViewById(R.id.login_btn_login).setOnClickListener(this);
		findViewById(R.id.login_forget_pwd).setOnClickListener(this);
		findViewById(R.id.login_register_btn).setOnClickListener(this);
		View v = findViewById(R.id.exit_btn);
		v.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {

		// This one listener serves the exit, register, login and forgot-password buttons, told
		// apart by view id.
		switch (v.getId()) {
			case R.id.exit_btn:
				
				onBackAction();
				
				break;
			case R.id.login_register_btn://显示注册界面
				// Request code 100 matches the check in onActivityResult, which acts only when
				// registration returns result 200.
				startActivityForResult(UserRegisterActivity.class, 100);
				break;
			case R.id.login_btn_login:
				onLoginAction();
				
				break;
			case R.id.login_forget_pwd:
				
				startActivity(ForgetPwdActivity.class);
				
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		onBackAction();
	}
	
	@Override
	protected void onBackAction() {
		Log.i("roman", "..."+CommuConst.Login_Again);
		// Login_Again is checked first and opens the question screen. Otherwise a logged-in user
		// gets normal back handling. Without a login, moveTaskToBack(true) sends the whole task to
		// the background instead of finishing this screen.
		if(CommuConst.Login_Again){
			startActivity(QuestionAnswerActivity.class);
		}else if(mApp.isLogin()){
			super.onBackAction();
		}else{
			moveTaskToBack(true);
		}
	}		
	
	/**
	 * 登陆
	 */
	private void onLoginAction() {
		// The input is normalized the same way as on the forgot-password screen: the phone number
		// loses all spaces, the password is trimmed, and the password needs at least 6 characters.
		String mobile = phonenumberEt.getText().toString().replace(" ","");
		String pwd = pwdEt.getText().toString().trim();
		if (!StringTools.isMobile(mobile)) {
			showToast("请输入有效的手机号");
			return;
		}
		if (pwd.length() < 6) {
			showToast("请输入至少6位密码");
			return;
		}

		
		// The latitude, longitude and city name are read from mApp.locaitonUtil at the moment of
		// the request; the reply arrives as command 2010.
		ConnectionManager.getInstance().requestUserLogin(mobile, pwd, CommuConst.IMIE, mApp.locaitonUtil.latitude,
				mApp.locaitonUtil.longitude,mApp.locaitonUtil.cityName, this);
		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == 200) {
		// After registering, the same routing as a successful login is used: return with 200 if
		// the main screen is showing, otherwise open QuestionAnswerActivity.
		if(SNSApplication.mainShow){
			onBackAction(200);
		}else{
			startActivity(QuestionAnswerActivity.class);
		}}
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if(cmd==2010){
			UserInfoResponse resp = (UserInfoResponse) response;
			if(resp.getStatusCode()==0){
				// The Login_Again flag is cleared here, so a later back press no longer goes to
				// QuestionAnswerActivity.
				mApp.loginUser(resp.userEl,pwdEt.getText().toString());
				CommuConst.Login_Again=false;
				isBackRunning=true;
				if(SNSApplication.mainShow){
					onBackAction(200);
				}else{
					startActivity(QuestionAnswerActivity.class);
				}
			}else{
				showToast(resp.getMsg());
			}
		}else if(cmd==4110){
			// Commands 4110, 4200 and 4000 all store friendArr through SqLiteFriendsObject and are
			// told apart only by the second argument: 1, 2 or 3. A failed status shows the server
			// message instead.
			FollowUserListResponse resp=(FollowUserListResponse) response;
			if(resp.getStatusCode()==0){
				SqLiteFriendsObject.getInstance(this, 1).insertUserFriends(resp.friendArr, 1);
			}else{
				showToast(resp.getMsg());
			}
		}else if(cmd==4200){
			FollowUserListResponse resp=(FollowUserListResponse) response;
			if(resp.getStatusCode()==0){
				SqLiteFriendsObject.getInstance(this, 1).insertUserFriends(resp.friendArr, 2);
			}else{
				showToast(resp.getMsg());
			}
		}else if(cmd==4000){
			UserFriendResponse resp=(UserFriendResponse) response;
			if(resp.getStatusCode()==0){
				SqLiteFriendsObject.getInstance(this, 1).insertUserFriends(resp.friendArr, 3);
			}else{
				showToast(resp.getMsg());
			}
		}else if(cmd==4250){
			// Blacklist replies 4250 and 4260 go to SqLiteBlackUserObject with types 1 and 2
			// respectively.
			UserFriendResponse resp=(UserFriendResponse) response;
			if(resp.getStatusCode()==0){
				SqLiteBlackUserObject.getInstance(this, 1).insertBlackUsers(resp.friendArr, 1);
			}else{
				showToast(resp.getMsg());
			}
		}else if(cmd==4260){
			UserFriendResponse resp=(UserFriendResponse) response;
			if(resp.getStatusCode()==0){
			SqLiteBlackUserObject.getInstance(this, 1).insertBlackUsers(resp.friendArr, 2);
        }else{
				showToast(resp.getMsg());
		     }
		}else if(cmd==8010){
			GroupChatListResponse resp=(GroupChatListResponse) response;
			// The group list is stored on success; a failed status shows no message.
			if(resp.getStatusCode()==0){
			SqLiteGroupObject.getInstance(this, 1).insertUserGroup(resp.groupChatArr);
      }
		}
		
	}
	
	private void onShowNextAction(){
	}

	@Override
	public void getSqlContent() {
		// Every request reuses the sessionId of mApp.getUser_2(), and the two list requests that
		// take a user id use that same user. All six replies are handled by the branches of
		// onNetworkAction.
		ConnectionManager.getInstance().requestGetGroupChat(mApp.getUser_2().sessionId, this);
		ConnectionManager.getInstance().requestFollowUserList(mApp.getUser_2().sessionId, mApp.getUser_2().userId, this);
		ConnectionManager.getInstance().requestBeFollowUserList(mApp.getUser_2().sessionId, this);
		ConnectionManager.getInstance().requestGetUserBlackList(mApp.getUser_2().sessionId, false, this);
		ConnectionManager.getInstance().getUserFriends(mApp.getUser_2().sessionId, mApp.getUser_2().userId, this);
        ConnectionManager.getInstance().requestBeBlackListOfUser(mApp.getUser_2().sessionId, false, this);
		
	}
}
