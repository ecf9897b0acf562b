/*
 * Serves as the settings hub: rows open the notification, account, privacy, general and about
 * screens, and an exit row logs out. On creation it also requests the user's config from the
 * server. onNetworkAction copies each returned name and value, lower-cased, into the application
 * through app.setValue, the same object whose getValue the toggle screens read for their start
 * states.
 */
package com.obvanor.sns.ui.ucenter.usetting;

import android.os.Bundle;
import android.view.View;

import com.bravobex.studio.commu.parse.Response;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.UserConfigElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.UserConfigResponse;
import com.obvanor.sns.response.UserLogOutResponse;

public class SystemSettingActivity extends SNavigationActivity {

	private SNSApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.screen_system_seeting);
		
		this.registerHeadComponent();
		this.setHeadTitle("设置"); 
		this.getRightPanel().setVisibility(View.GONE);
		this.app = (SNSApplication) getApplication();
		
		this.registerComponent();
		this.loadConfig();
	}
	
	private void loadConfig(){
		ConnectionManager.getInstance().requestGetUserConfig(app.getUser_2().sessionId, app.getUser_2().userId, null, this);
	}
	
	private void registerComponent() {
		this.findViewById(R.id.setting_news_notification).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SystemSettingActivity.this.startActivity(NotificationsSettingActivity.class);
			}
		});
		
		this.findViewById(R.id.setting_my_number).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The account and privacy rows open the classes of those names in the account and
				// privacy subpackages, not the same-named screens in this package.
				SystemSettingActivity.this.startActivity(com.obvanor.sns.ui.ucenter.usetting.account.MyAccountSettingActivity.class);
			}
		});
		
		this.findViewById(R.id.setting_self).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SystemSettingActivity.this.startActivity(com.obvanor.sns.ui.ucenter.usetting.privacy.PrivacySettingActivity.class);
			}
		});
		
		this.findViewById(R.id.setting_all_used).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SystemSettingActivity.this.startActivity(GeneralSettingActivity.class);
			}
		});
		
		this.findViewById(R.id.setting_about).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SystemSettingActivity.this.startActivity(AboutUsSettingActivity.class);
			}
		});
		
		this.findViewById(R.id.setting_exit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The logout request is sent, the login flag is cleared and the screen is left
				// immediately, without waiting for the reply. The 2080 reply only shows a message
				// on a non-zero status.
				ConnectionManager.getInstance().requestUserLogOut(app.getUser_2().sessionId, SystemSettingActivity.this);
				app.loginUser(false);
				SystemSettingActivity.this.onBackAction(189);
			}
		});
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 2080) {// 退出登录
			UserLogOutResponse resp = (UserLogOutResponse)response;
			if (resp.getStatusCode() != 0) {
				showToast(resp.getMsg());
			}
		} else if (cmd == 3050) {// 获取用户配置
			UserConfigResponse resp = (UserConfigResponse)response;
			if (resp.getStatusCode() == 0) {
				// Each value is lower-cased before it is stored, so the "true"/"false" string
				// comparisons on the settings screens match values sent upper case, such as the
				// "TRUE"/"FALSE" that PrivacySettingActivity uploads.
				for(UserConfigElement ue : resp.configArr){
					app.setValue(ue.configName, ue.configValue.toLowerCase());
				}
			} else {
				showToast(resp.getMsg());
			}
		}
	}
}
