/*
 * Fills a detail screen from one CloudEventElement in the intent: its name becomes the head title,
 * and its image, description and start-to-end time fill the views. No network request or user
 * action follows the first display.
 */
package com.obvanor.sns.ui.map;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.CloudEventElement;
import com.obvanor.sns.network.ConnectionManager;

/**
 * 场景活动详情：extra "event"（CloudEventElement）。
 */
public class CloudEventActivity extends SNavigationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloudEventElement event = (CloudEventElement) getIntent().getSerializableExtra("event");
		setContentView(R.layout.screen_cloud_event);
		registerHeadComponent();
		setHeadTitle(event.getEventName());
		getRightPanel().setVisibility(View.GONE);
		// Called with 0 before the image call below uses options and animateFirstListener.
		initDisplayImageOption(0);
		ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + event.getDisplayTypeUrl(),
				(ImageView) findViewById(R.id.event_image), options, animateFirstListener);
		((TextView) findViewById(R.id.event_desc)).setText(event.getEventDesc());
		((TextView) findViewById(R.id.event_time)).setText(event.getStartTime() + " - " + event.getEndTime());
	}
}
