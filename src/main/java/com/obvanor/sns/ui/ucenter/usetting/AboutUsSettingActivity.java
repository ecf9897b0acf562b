/*
 * Builds the about screen: after the layout and the shared navigation header are set up with the
 * right panel hidden, two rows are wired to open the help and protocol screens, and a label is
 * filled with the installed version name of this app.
 */
package com.obvanor.sns.ui.ucenter.usetting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;

public class AboutUsSettingActivity extends SNavigationActivity {

	private SNSApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_aboutus_setting);
		
		registerHeadComponent();
		setHeadTitle("关于");
		getRightPanel().setVisibility(View.GONE);
		
		app = (SNSApplication) getApplication();
		registerComponent();
	}
	
	private void registerComponent() {
		View view1 = findViewById(R.id.layout__item1);
		view1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(UserHelpActivity.class);
			}
		});
		
		View view2 = findViewById(R.id.layout__item2);
		view2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(UserProtocolActivity.class);
			}
		});
		// The version name comes from the package manager lookup of this app's own package name.
		// If that lookup throws, the stack trace is printed and the label keeps whatever text the
		// layout gave it.
		TextView tv = (TextView) findViewById(R.id.item__label4);
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			tv.setText(version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
