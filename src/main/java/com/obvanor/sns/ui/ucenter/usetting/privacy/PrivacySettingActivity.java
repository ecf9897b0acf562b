/*
 * Shows three privacy toggles (friend-request verification, stranger chat and search by phone
 * number) plus links to the blacklist, the feed-block list and the rules screen. Each toggle's
 * starting state comes from app.getValue. A click sends the new value to the server through
 * onSaveAction and stores a lowercase copy in the SHOWMEUSER preferences. Server replies arrive as
 * command 6020 and only failures are shown; the toggle is not reverted.
 */
package com.obvanor.sns.ui.ucenter.usetting.privacy;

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

/**
 * 隐私设置
 */
public class PrivacySettingActivity extends SNavigationActivity {

	private SNSApplication app;
	private ToggleButton vBtn;
	private ToggleButton moBtn;
	private ToggleButton seBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_privacy_setting_);
		registerHeadComponent();
		setHeadTitle("隐私");
		getRightPanel().setVisibility(View.GONE);
		app = (SNSApplication) getApplication();
		registerComponent();
	}

	// 注册组件
	private void registerComponent() {
		vBtn = (ToggleButton) findViewById(R.id.privacy_yanzhen_TogBtn);
		moBtn = (ToggleButton) findViewById(R.id.privacy_mo_TogBtn);
		seBtn = (ToggleButton) findViewById(R.id.privacy_search_TogBtn);

		// 加好友验证
		if (!StringTools.isNull(app.getValue("MAKE_FRIEND_VALIDATE")) && app.getValue("MAKE_FRIEND_VALIDATE").equals("false")) {
			vBtn.setChecked(false);
		} else {
			vBtn.setChecked(true);
		}
		vBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The preferences file SHOWMEUSER is opened with mode 0, which is private to the
				// app.
				SharedPreferences appPrefernce = getSharedPreferences("SHOWMEUSER", 0);
				SharedPreferences.Editor editor = appPrefernce.edit();
				// A ToggleButton flips its state before click listeners run, so isChecked already
				// holds the new value.
				if (vBtn.isChecked()) {
					showToast("已开启");
					// The server receives uppercase TRUE/FALSE, while the local copy is lowercase,
					// matching the case-sensitive "false" check used at startup.
					onSaveAction("MAKE_FRIEND_VALIDATE", "TRUE");
					editor.putString("MAKE_FRIEND_VALIDATE", "true");
				} else {
					showToast("已关闭");
					onSaveAction("MAKE_FRIEND_VALIDATE", "FALSE");
					editor.putString("MAKE_FRIEND_VALIDATE", "false");
				}
				// commit writes the preferences synchronously before the handler returns.
				editor.commit();
			}
		});
		// 陌生人聊天
		if (!StringTools.isNull(app.getValue("STRANGER_CHAT")) && app.getValue("STRANGER_CHAT").equals("false")) {
			moBtn.setChecked(false);
		} else {
			moBtn.setChecked(true);
		}
		moBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences appPrefernce = getSharedPreferences("SHOWMEUSER", 0);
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
		// 手机号搜索
		if (!StringTools.isNull(app.getValue("SEARCH_BY_MOBILE_NO_TO_ME")) && app.getValue("SEARCH_BY_MOBILE_NO_TO_ME").equals("false")) {
			seBtn.setChecked(false);
		} else {
			seBtn.setChecked(true);
		}
		seBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences appPrefernce = getSharedPreferences("SHOWMEUSER", 0);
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

		findViewById(R.id.privacy_layout_black).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(BlackListActivity.class);
			}
		});
		findViewById(R.id.self_unshow_one).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(LetSeeInfoActivity.class);
			}
		});
		findViewById(R.id.self_unshow_group).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(ViewRulesActivity.class);
			}
		});
	}

	/**
	 * Sends one setting name and value with the session and user id; the reply comes back as
	 * command 6020.
	 */
	private void onSaveAction(String configName, String configValue) {
		ConnectionManager.getInstance().requestUpdateUserConfig(app.getUser_2().sessionId, app.getUser_2().userId, configName, configValue, this);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// A failure only shows the server message; the toggle and the stored preference keep the
		// value the user chose.
		if (cmd == 6020) {
			ThumbResponse resp = (ThumbResponse) response;
			if (resp.getStatusCode() != 0)
				showToast(resp.getMsg());
		}
	}
}
