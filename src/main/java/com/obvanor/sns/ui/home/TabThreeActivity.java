/*
 * Placeholder tab titled "秀我游戏" with its right header control hidden and no registered components.
 */
package com.obvanor.sns.ui.home;

import android.os.Bundle;
import android.view.View;

import com.bravobex.studio.client.NavigationActivity;
import com.bravobex.studio.commu.parse.Response;
import com.obvanor.sns.client.R;

public class TabThreeActivity extends NavigationActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_tab_three);
		registerHeadComponent();
		setHeadTitle("秀我游戏");
		getRightPanel().setVisibility(View.GONE);
	}
	@Override
	protected void onBackAction() {
		ContainerActivity.goToScreen(0);
	}
	@Override
	public void onBackPressed() {
		onBackAction();
	}
	@Override
	protected void onRightAction() {

	}
	/**
	 * 注册组件
	 */
	private void registerComponent() {

	}
	@Override
	protected void onNetworkAction(int cmd, Response response) {

	}
}
