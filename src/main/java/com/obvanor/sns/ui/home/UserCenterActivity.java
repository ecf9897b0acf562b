/*
 * Shows a profile header for the logged-in user and wires each row of the screen to open its own
 * screen when the app reports a login, or the login screen otherwise. registerComponent runs from
 * onCreate and again from every onResume, so a login finished on another screen fills in the
 * avatar, nickname and number when the user comes back. Results return through onActivityResult: a
 * scan result opens a chat profile, and a result code of 189 from settings or the cross screen
 * opens login.
 */
package com.obvanor.sns.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.CheckVersionResponse;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.ui.ucenter.CollectionsActivity;
import com.obvanor.sns.ui.ucenter.PhotoAlbumActivity;
import com.obvanor.sns.ui.ucenter.UserAcrossActivity;
import com.obvanor.sns.ui.ucenter.uinfo.UserCouponActivity;
import com.obvanor.sns.ui.ucenter.uinfo.UserInfoActivity;
import com.obvanor.sns.ui.ucenter.uinfo.UserScoreActivity;
import com.obvanor.sns.ui.ucenter.usetting.SystemSettingActivity;
import com.obvanor.sns.utils.BitmapUtil;
import com.obvanor.sns.zbar.CaptureActivity;

public class UserCenterActivity extends SNavigationActivity {

	/**
	 * Set in onCreate. Every click handler reads the login state and the current user from it when
	 * clicked, not when the handler is registered.
	 */
	private SNSApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.screen_user_center);

		// 注册导航栏组件
		registerHeadComponent();
		setHeadTitle("我");
		
		getRightPanel().setVisibility(View.GONE);
		app = (SNSApplication) getApplication();
		
		// 注册组件
		registerComponent();

	}
	
	public void onBackAction() {
		super.onBackAction();
		// Runs after the base back action so the closing screen slides out left to right;
		// onBackPressed routes here so the hardware key gets the same animation.
		overridePendingTransition(R.anim.left_to_right_in,R.anim.left_to_right_out);
	}
	
	@Override
	public void onBackPressed() {
		onBackAction();
	}


	/**
	 * 注入事件
	 */
	private void registerComponent() {

		View iconview = findViewById(R.id.user_layout);

		iconview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (app.isLogin()) {
					startActivity(UserInfoActivity.class);
				}else{
					// Rows that use request code 100 get no special handling on return, because
					// onActivityResult has no branch for it; the header is refreshed in onResume
					// instead.
					startActivityForResult(UserLoginActivity.class, 100);
				}
			}
		});

		ImageView icon = (ImageView) findViewById(R.id.user_def_icon);
		TextView name = (TextView) findViewById(R.id.user_name);
		TextView number = (TextView) findViewById(R.id.user_number);

		// The cast binds before the division, so a return of 120.0 becomes 120 and then 60, which
		// is half the 60dp size in pixels.
		float radiu = BitmapUtil.dip2px(this, 60);
		initDisplayImageOption((int) radiu / 2);
		// When no one is logged in, these three views are left untouched and keep whatever the
		// layout or an earlier call put there.
		if (app.isLogin()) {
			ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST+app.getUser_2().headImgPreview,
					icon, options, animateFirstListener);
			name.setText(app.getUser_2().nickName);
			number.setText("7see号：" + app.getUser_2().bubbleNumber);
		}

		View score = findViewById(R.id.layout_center_item2);

		score.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (app.isLogin()) {
					startActivity(CollectionsActivity.class);
				}else{
					startActivityForResult(UserLoginActivity.class, 100);
				}
			}
		});

		View item1 = findViewById(R.id.layout_item4);

		item1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (app.isLogin()) {
					startActivity(PhotoAlbumActivity.class);
				}else{
					startActivityForResult(UserLoginActivity.class, 100);
				}
			}
		});

		View item2 = findViewById(R.id.layout_item5);

		item2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (app.isLogin()) {
					startActivityForResult(CaptureActivity.class, 200);
				}else{
					startActivity(UserLoginActivity.class);
				}
			}
		});

		View item3 = findViewById(R.id.layout_item6);

		item3.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (app.isLogin()) {
					// Settings and the cross screen both use request code 189; either one
					// returning result code 189 sends the user to login.
					startActivityForResult(SystemSettingActivity.class, 189);
				}else{
					startActivity(UserLoginActivity.class);
				}
				
			}
		});
		
		View item7 = findViewById(R.id.layout_item7);

		item7.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (app.isLogin()) {
					startActivity(UserCouponActivity.class);
				}else{
					startActivity(UserLoginActivity.class);
				}
				
			}
		});
		
		View item8 = findViewById(R.id.layout_item8);

		item8.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (app.isLogin()) {
					startActivityForResult(UserAcrossActivity.class, 189);
				}else{
					startActivity(UserLoginActivity.class);
				}
				
			}
		});
		
		View item9 = findViewById(R.id.layout_item9);

		item9.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (app.isLogin()) {
					startActivity(UserScoreActivity.class);
				}else{
					startActivity(UserLoginActivity.class);
				}
				
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		registerComponent();
	}
	
	private void onCheckVersion(){
		ConnectionManager.getInstance().requestCheckVersion(true, this);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 200 && resultCode == RESULT_OK) {
			// The scanned text is split on "=" and the second piece is taken as the user id:
			// "uid=42" gives "42", "a=b=c" gives "b", and text with no "=" yields one piece and
			// opens nothing.
			String[] datas = data.getStringExtra("result").split("=");
			if (datas.length>1) {
				Intent intent = new Intent(this, com.obvanor.sns.ui.chat.UserInfoActivity.class);
				intent.putExtra("userId", datas[1]);
				startActivityForResult(intent, 188);
			}
		}
		
		else if(requestCode == 189 && resultCode == 189){
			startActivity(UserLoginActivity.class);
		}
		
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// Code 1000 is handled as a version-check reply, and its content is shown as a toast.
		if (cmd == 1000) {
			CheckVersionResponse resp = (CheckVersionResponse) response;
			showToast(resp.content);
			
		}
	}
}
