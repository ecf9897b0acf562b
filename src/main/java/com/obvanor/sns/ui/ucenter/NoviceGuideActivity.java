/*
 * Displays the fixed novice guide text resource in the shared text page layout, with the head's
 * right panel hidden; nothing is loaded or edited.
 */
package com.obvanor.sns.ui.ucenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNavigationActivity;

/**
 * 新手指南：介绍首页泡泡、漂流瓶、积分劵等玩法。
 */
public class NoviceGuideActivity extends SNavigationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_text_page);
		registerHeadComponent();
		setHeadTitle("新手指南");
		getRightPanel().setVisibility(View.GONE);
		((TextView) findViewById(R.id.text_page_content)).setText(R.string.novice_guide);
	}
}
