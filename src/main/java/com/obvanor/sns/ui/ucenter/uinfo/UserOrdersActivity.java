/*
 * Shows an orders screen with the header's right panel hidden. It binds the refresh list view but
 * attaches no adapter and sends no request.
 */
package com.obvanor.sns.ui.ucenter.uinfo;

import android.os.Bundle;
import android.view.View;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.RefreshListView;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;

public class UserOrdersActivity extends SNavigationActivity {

	private SNSApplication app;
	private RefreshListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_user_orders);
		registerHeadComponent();
		setHeadTitle("我的订单");
		getRightPanel().setVisibility(View.GONE);
		app = (SNSApplication) getApplication();
		registerComponent();
	}

	private void registerComponent() {
		listView = (RefreshListView) findViewById(R.id.listView_id);
	}

	/**
	 * This handler is empty and does not call the parent handler, so every response this screen
	 * receives is dropped.
	 */
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		
	}
}
