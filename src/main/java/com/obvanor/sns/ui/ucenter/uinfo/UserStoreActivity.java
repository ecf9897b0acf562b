/*
 * Shows a static store screen: it sets the layout and header title and hides the right panel.
 * registerComponent binds no views, so nothing is loaded or requested.
 */
package com.obvanor.sns.ui.ucenter.uinfo;

import android.os.Bundle;
import android.view.View;

import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNavigationActivity;

public class UserStoreActivity extends SNavigationActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_user_store);
		registerHeadComponent();
		setHeadTitle("我的微店");
		getRightPanel().setVisibility(View.GONE);
		registerComponent();
	}
	
	private void registerComponent(){
		
	}
}
