/*
 * Lists account options: after the shared header is set up with its right panel hidden, one row
 * opens the phone number change screen and another opens the login password change screen.
 */
package com.obvanor.sns.ui.ucenter.usetting;

import android.os.Bundle;
import android.view.View;

import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.ui.ucenter.usetting.account.ModifyLoginPwdActivity;
import com.obvanor.sns.ui.ucenter.usetting.account.ModifyPhoneActivity;

public class MyAccountSettingActivity extends SNavigationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.screen_myaccount_seeting);
		
		this.registerHeadComponent();
		this.setHeadTitle("我的账号"); 
		this.getRightPanel().setVisibility(View.GONE);
		
		this.registerComponent();
	}
	
	private void registerComponent(){
		View item1 = this.findViewById(R.id.number_phone);
		item1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The outer instance is named explicitly because inside the anonymous listener,
				// plain this refers to the listener, which has no startActivity(Class) method.
				MyAccountSettingActivity.this.startActivity(ModifyPhoneActivity.class);
			}
		});
		
		View item4 = this.findViewById(R.id.number_change_pwd);
		item4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyAccountSettingActivity.this.startActivity(ModifyLoginPwdActivity.class);
			}
		});
	}
}
