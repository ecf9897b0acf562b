/*
 * Shows a fixed help page: onCreate inflates the shared text-page layout, sets up the header with
 * its title, hides the header's right panel and fills the content TextView from a string resource.
 */
package com.obvanor.sns.ui.ucenter.usetting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNavigationActivity;

/**
 * 使用帮助。
 */
public class UserHelpActivity extends SNavigationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_text_page);
		registerHeadComponent();
		setHeadTitle("帮助");
		getRightPanel().setVisibility(View.GONE);
		((TextView) findViewById(R.id.text_page_content)).setText(R.string.user_help);
	}
}
