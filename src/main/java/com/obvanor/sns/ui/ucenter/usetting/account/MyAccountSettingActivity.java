/*
 * Account settings menu whose phone-number row opens ModifyPhoneActivity and whose change-password
 * row opens ModifyLoginPwdActivity. Both use the base class's startActivity(Class) helper and pass
 * no data, so each screen reads the user's values from the application itself.
 */
package com.obvanor.sns.ui.ucenter.usetting.account;

import android.os.Bundle;
import android.view.View;

import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNavigationActivity;

public class MyAccountSettingActivity extends SNavigationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_myaccount_seeting);
		registerHeadComponent();
		setHeadTitle("我的账号");
		getRightPanel().setVisibility(View.GONE);
		
		registerComponent();
	}

	private void registerComponent(){
		View item1 = findViewById(R.id.number_phone);
		item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ModifyPhoneActivity.class);
			}
		});
		
		View item4 = findViewById(R.id.number_change_pwd);
		item4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ModifyLoginPwdActivity.class);
			}
		});
		
	}
	
}
