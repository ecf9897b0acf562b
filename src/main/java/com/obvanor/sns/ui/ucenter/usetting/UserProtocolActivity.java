/*
 * Shows the user agreement as a fixed page: onCreate inflates the shared text-page layout, sets
 * the header title, hides the header's right panel and loads the agreement text from a string
 * resource.
 */
package com.obvanor.sns.ui.ucenter.usetting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNavigationActivity;

/**
 * 用户协议。
 */
public class UserProtocolActivity extends SNavigationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_text_page);
		registerHeadComponent();
		setHeadTitle("用户协议");
		getRightPanel().setVisibility(View.GONE);
		((TextView) findViewById(R.id.text_page_content)).setText(R.string.user_protocol);
	}
}
