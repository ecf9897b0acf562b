/*
 * Placeholder tab titled "我的好友" with its right header control hidden and empty header actions.
 */
package com.obvanor.sns.ui.home;

import android.os.Bundle;
import android.view.View;

import com.bravobex.studio.client.NavigationActivity;
import com.bravobex.studio.commu.parse.Response;
import com.obvanor.sns.client.R;

public class TabTwoActivity extends NavigationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_tab_two);
		registerHeadComponent();
		setHeadTitle("我的好友");
		this.getRightPanel().setVisibility(View.GONE);
		
		registerComponent();
	}
	@Override
	protected void onRightAction() {

	}
	@Override
	protected void onCenterAction() {

	}
	@Override
	protected void onBackAction() {
		ContainerActivity.goToScreen(0);
	}
	@Override
	public void onBackPressed() {
		onBackAction();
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
