/*
 * Manages three privacy toggles, keyed MAKE_FRIEND_VALIDATE, STRANGER_CHAT and
 * SEARCH_BY_MOBILE_NO_TO_ME, plus rows that open the black list, visibility and view-rule screens.
 * Each toggle starts checked unless the application's stored value is "false". A click sends the
 * new value in upper case to the server through onSaveAction, stores it in lower case under the
 * same key in the private "SHOWMEUSER" preferences, and shows a toast. The local write does not
 * wait for or depend on the reply, and onNetworkAction acts only on a non-zero status.
 */
package com.obvanor.sns.ui.ucenter.usetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ThumbResponse;
import com.obvanor.sns.ui.ucenter.usetting.privacy.BlackListActivity;
import com.obvanor.sns.ui.ucenter.usetting.privacy.LetSeeInfoActivity;
import com.obvanor.sns.ui.ucenter.usetting.privacy.ViewRulesActivity;

public class PrivacySettingActivity extends SNavigationActivity {

	private SNSApplication app;
	private ToggleButton vBtn, moBtn, seBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.screen_privacy_setting_);
		
		this.registerHeadComponent();
		this.setHeadTitle("隐私");
		this.getRightPanel().setVisibility(View.GONE);
		
		this.app = (SNSApplication) this.getApplication();
		this.registerComponent();
	}

	private void registerComponent() {
		this.vBtn = (ToggleButton) this.findViewById(R.id.privacy_yanzhen_TogBtn);
		this.moBtn = (ToggleButton) this.findViewById(R.id.privacy_mo_TogBtn);
		this.seBtn = (ToggleButton) this.findViewById(R.id.privacy_search_TogBtn);

		// The same default-on rule holds for all three keys: only the exact lower-case "false"
		// unchecks, so a missing value shows as checked.
		if (!StringTools.isNull(this.app.getValue("MAKE_FRIEND_VALIDATE")) && this.app.getValue("MAKE_FRIEND_VALIDATE").equals("false")) {
			this.vBtn.setChecked(false);
		} else {
			this.vBtn.setChecked(true);
		}
		
		this.vBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences appPrefernce = getSharedPreferences("SHOWMEUSER", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = appPrefernce.edit();
				// The server gets "TRUE"/"FALSE" while the local copy stays lower case. Config
				// values loaded in SystemSettingActivity are also lower-cased before app.setValue,
				// which matches the lower-case literal compared at start-up.
				if (vBtn.isChecked()) {
					showToast("已开启");
					onSaveAction("MAKE_FRIEND_VALIDATE", "TRUE");
					editor.putString("MAKE_FRIEND_VALIDATE", "true");
				} else {
					showToast("已关闭");
					onSaveAction("MAKE_FRIEND_VALIDATE", "FALSE");
					editor.putString("MAKE_FRIEND_VALIDATE", "false");
				}
				editor.commit();
			}
		});

		if (!StringTools.isNull(this.app.getValue("STRANGER_CHAT")) && this.app.getValue("STRANGER_CHAT").equals("false")) {
			this.moBtn.setChecked(false);
		} else {
			this.moBtn.setChecked(true);
		}
		
		this.moBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences appPrefernce = getSharedPreferences("SHOWMEUSER", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = appPrefernce.edit();
				if (moBtn.isChecked()) {
					showToast("已开启");
					onSaveAction("STRANGER_CHAT", "TRUE");
					editor.putString("STRANGER_CHAT", "true");
				} else {
					showToast("已关闭");
					onSaveAction("STRANGER_CHAT", "FALSE");
					editor.putString("STRANGER_CHAT", "false");
				}
				editor.commit();
			}
		});

		if (!StringTools.isNull(this.app.getValue("SEARCH_BY_MOBILE_NO_TO_ME")) && this.app.getValue("SEARCH_BY_MOBILE_NO_TO_ME").equals("false")) {
			this.seBtn.setChecked(false);
		} else {
			this.seBtn.setChecked(true);
		}
		
		this.seBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences appPrefernce = getSharedPreferences("SHOWMEUSER", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = appPrefernce.edit();
				if (seBtn.isChecked()) {
					showToast("已开启");
					onSaveAction("SEARCH_BY_MOBILE_NO_TO_ME", "TRUE");
					editor.putString("SEARCH_BY_MOBILE_NO_TO_ME", "true");
				} else {
					showToast("已关闭");
					onSaveAction("SEARCH_BY_MOBILE_NO_TO_ME", "FALSE");
					editor.putString("SEARCH_BY_MOBILE_NO_TO_ME", "false");
				}
				editor.commit();
			}
		});
		
		// The three navigation rows start their screens by class only, with no extra data passed
		// from here.
		this.findViewById(R.id.privacy_layout_black).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PrivacySettingActivity.this.startActivity(BlackListActivity.class);
			}
		});
		
		this.findViewById(R.id.self_unshow_one).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PrivacySettingActivity.this.startActivity(LetSeeInfoActivity.class);
			}
		});
		
		this.findViewById(R.id.self_unshow_group).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PrivacySettingActivity.this.startActivity(ViewRulesActivity.class);
			}
		});
	}
	
	/**
	 * Sends one key and value together with the current user's session id and user id, and passes
	 * this activity as the receiver so the reply arrives in onNetworkAction.
	 */
	private void onSaveAction(String configName, String configValue) {
		ConnectionManager.getInstance().requestUpdateUserConfig(app.getUser_2().sessionId, app.getUser_2().userId, 
				configName, configValue, this);
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// Only command 6020 is handled. The response is cast to ThumbResponse, and a non-zero
		// status shows the server's message; success is silent because the toggle and the local
		// value have already changed.
		if (cmd == 6020) {// 保存用户配置
			ThumbResponse resp = (ThumbResponse) response;
			
			if (resp.getStatusCode() != 0) {
				this.showToast(resp.getMsg());
			}
		}
	}
}
