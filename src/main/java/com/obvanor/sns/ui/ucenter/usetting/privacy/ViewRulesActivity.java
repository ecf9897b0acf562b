/*
 * Shows two mutually exclusive options for what strangers may see in the user's feed, and marks
 * the chosen one with a check image. The initial mark comes from values cached in the application
 * object. Tapping an option moves the mark, sends two config updates to the server and caches the
 * same values locally. Each server reply comes back through onNetworkAction, which toasts success
 * or the server's message.
 */
package com.obvanor.sns.ui.ucenter.usetting.privacy;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ThumbResponse;

/**
 * 
 * 首页 －> 个人中心 －> 隐私设置 -> 查看流权限 <每一次操作后记得调用onSaveAction()方法> 类名 : ViewRulesActivity
 * 
 * 布局名称 ：screen_view_rules.xml
 */
public class ViewRulesActivity extends SNavigationActivity {

	/**
	 * Check image of the option under rules_first; pubChk belongs to the option under notify_n,
	 * and every branch below shows one of the two and hides the other.
	 */
	private ImageView firChk;
	private ImageView pubChk;
	/* 应用程序 */
	private SNSApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_view_rules);
		registerHeadComponent();
		setHeadTitle("陌生人查看我的信息流权限");
		getRightPanel().setVisibility(View.GONE);
		app = (SNSApplication) getApplication();
		registerComponent();
	}

	/**
	 * 功能：网络请求返回处理的唯一方法，根据不同的网络请求命令进行相应的处理。
	 * 
	 * 命令: 和 Response 对应、和 ConnectionManager 提交请求处对应、和命令号对应；
	 * 
	 * @param cmd
	 * @param response
	 */
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// Only replies for command 6020 are handled here; replies for any other command are
		// ignored.
		if (cmd == 6020) {

			ThumbResponse resp = (ThumbResponse) response;
			// Status 0 means saved; any other status shows the message the server sent back. Each
			// tap sends two requests, so two toasts can appear.
			if (resp.getStatusCode() == 0) {
				showToast("保存成功");
			} else {
				showToast(resp.getMsg());
			}

		}
	}

	/**
	 * 功能：用户基本信息修改的提交方法
	 * 
	 * @param configsName
	 * @param configValue
	 */
	private void onSaveAction(String configsName, String configValue) {
		// Passes this activity as the callback, so the reply arrives in onNetworkAction.
		ConnectionManager.getInstance().requestUpdateUserConfig(
				app.getUser_2().sessionId, app.getUser_2().userId, configsName,
				configValue, this);
	}

	/**
	 * 功能：注册 UI 点击事件
	 */
	private void registerComponent() {

		firChk = (ImageView) findViewById(R.id.notify_rule_check);
		pubChk = (ImageView) findViewById(R.id.notify_rule_check_p);

		// Cached values are compared case-sensitively with lowercase "false", which matches what
		// the click handlers store locally even though they send uppercase to the server.
		if (!StringTools.isNull(app.getValue("STRANGER_SEE_10_DYNAMIC"))
				&& app.getValue("STRANGER_SEE_10_DYNAMIC").equals("false")) {
			firChk.setVisibility(View.GONE);
			pubChk.setVisibility(View.VISIBLE);
		} else {
			firChk.setVisibility(View.VISIBLE);
			pubChk.setVisibility(View.GONE);
		}
		// When neither value has been cached yet, the second option is marked by default.
		if (StringTools.isNull(app.getValue("STRANGER_SEE_10_DYNAMIC"))
				&& StringTools.isNull(app.getValue("STRANGER_SEE_ALL"))) {
			firChk.setVisibility(View.GONE);
			pubChk.setVisibility(View.VISIBLE);
		}

		View v = findViewById(R.id.rules_first);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				firChk.setVisibility(View.VISIBLE);
				pubChk.setVisibility(View.GONE);
				// Both settings are saved together so that one is true and the other false; the
				// uppercase strings go to the server, the lowercase ones into the local cache.
				onSaveAction("STRANGER_SEE_10_DYNAMIC", "TRUE");
				app.setValue("STRANGER_SEE_10_DYNAMIC", "true");
				onSaveAction("STRANGER_SEE_ALL", "FALSE");
				app.setValue("STRANGER_SEE_ALL", "false");
			}
		});

		// This if/else sets both images in every case, so its outcome is the mark shown when the
		// screen opens.
		if (!StringTools.isNull(app.getValue("STRANGER_SEE_ALL"))
				&& app.getValue("STRANGER_SEE_ALL").equals("false")) {
			firChk.setVisibility(View.VISIBLE);
			pubChk.setVisibility(View.GONE);
		} else {
			firChk.setVisibility(View.GONE);
			pubChk.setVisibility(View.VISIBLE);
		}

		View v2 = findViewById(R.id.notify_n);

		v2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firChk.setVisibility(View.GONE);
				pubChk.setVisibility(View.VISIBLE);
				onSaveAction("STRANGER_SEE_10_DYNAMIC", "FALSE");
				app.setValue("STRANGER_SEE_10_DYNAMIC", "false");
				onSaveAction("STRANGER_SEE_ALL", "TRUE");
				app.setValue("STRANGER_SEE_ALL", "true");
			}
		});
	}
}
