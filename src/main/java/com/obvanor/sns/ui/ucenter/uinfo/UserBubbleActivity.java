/*
 * Builds a navigation screen from the screen_user_bubble layout, with a fixed header title and the
 * header's right panel hidden, then runs its component setup.
 */
package com.obvanor.sns.ui.ucenter.uinfo;

import android.os.Bundle;
import android.view.View;

import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNavigationActivity;

public class UserBubbleActivity extends SNavigationActivity {

	@Override
	protected void onCreate(Bundle paramBundle) {
		
		super.onCreate(paramBundle);
		
		setContentView(R.layout.screen_user_bubble);
		
		registerHeadComponent();
		setHeadTitle("我的泡泡");
		getRightPanel().setVisibility(View.GONE);
		
		registerComponent();
		
	}
	
	private void registerComponent() {
		
		
		
	}

}
