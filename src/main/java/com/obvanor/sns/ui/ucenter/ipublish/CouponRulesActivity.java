/*
 * Shows the coupon rules string resource in the same text page layout the novice guide uses, under
 * its own title and with no right button or actions.
 */
package com.obvanor.sns.ui.ucenter.ipublish;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNavigationActivity;

/**
 * 积分劵和打赏积分的规则说明。
 */
public class CouponRulesActivity extends SNavigationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_text_page);
		registerHeadComponent();
		setHeadTitle("积分劵规则");
		getRightPanel().setVisibility(View.GONE);
		((TextView) findViewById(R.id.text_page_content)).setText(R.string.coupon_rules);
	}
}
