/*
 * Presents three notification toggles that all follow the same pattern. Each toggle's start state
 * comes from the application's stored value for a fixed key. Its click handler writes "true" or
 * "false" under that key into the private "SHOWMEUSER" preferences and shows a short toast. Each
 * key is a string literal repeated in the reader and the writer, so renaming one means changing
 * both places.
 */
package com.obvanor.sns.ui.ucenter.usetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;

public class NotificationsSettingActivity extends SNavigationActivity {

	private SNSApplication app;
	private ToggleButton voiceBtn, vibtBtn, newstBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.screen_nitofications_setting);
		
		this.registerHeadComponent();
		this.setHeadTitle("消息提醒");
		this.getRightPanel().setVisibility(View.GONE);
		
		this.app = (SNSApplication) getApplication();
		this.registerComponent();
	}

	private void registerComponent() {
		this.newstBtn = (ToggleButton) this.findViewById(R.id.notify_nitifacation_TogBtn);
		this.voiceBtn = (ToggleButton) this.findViewById(R.id.notify_voice_TogBtn);
		this.vibtBtn = (ToggleButton) this.findViewById(R.id.notify_vibrancy_TogBtn);

		// Only an explicit "false" unchecks the toggle, so each notification type is on until the
		// user turns it off. For example, no stored value yields checked, while "false" yields
		// unchecked.
		if (!StringTools.isNull(this.app.getValue("RECEIVE_NEW_NOTIFICATION")) 
				&& this.app.getValue("RECEIVE_NEW_NOTIFICATION").equals("false")) {
			this.newstBtn.setChecked(false);
		} else {
			this.newstBtn.setChecked(true);
		}

		this.newstBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences appPrefernce = getSharedPreferences("SHOWMEUSER", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = appPrefernce.edit();
				
				// isChecked already reflects the new state here, because ToggleButton flips itself
				// before dispatching the click. Checked therefore means the user has just turned
				// it on.
				if (newstBtn.isChecked()) {
					showToast("通知栏开启");
					editor.putString("RECEIVE_NEW_NOTIFICATION", "true");
				} else {
					showToast("通知栏关闭");
					editor.putString("RECEIVE_NEW_NOTIFICATION", "false");
				}
				editor.commit();
			}
		});

		if (!StringTools.isNull(this.app.getValue("VOICE_NOTIFY")) && this.app.getValue("VOICE_NOTIFY").equals("false")) {
			this.voiceBtn.setChecked(false);
		} else {
			this.voiceBtn.setChecked(true);
		}

		this.voiceBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences appPrefernce = getSharedPreferences("SHOWMEUSER", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = appPrefernce.edit();

				if (voiceBtn.isChecked()) {
					showToast("打开声音");
					editor.putString("VOICE_NOTIFY", "true");
				} else {
					showToast("关闭声音");
					editor.putString("VOICE_NOTIFY", "false");
				}
				editor.commit();
			}
		});

		// Each handler opens its own editor and commits only its one key, so the three toggles
		// never overwrite each other's values.
		if (!StringTools.isNull(this.app.getValue("VIBRATE_NOTIFY")) && this.app.getValue("VIBRATE_NOTIFY").equals("false")) {
			this.vibtBtn.setChecked(false);
		} else {
			this.vibtBtn.setChecked(true);
		}

		this.vibtBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences appPrefernce = getSharedPreferences("SHOWMEUSER", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = appPrefernce.edit();

				if (vibtBtn.isChecked()) {
					showToast("打开振动");
					editor.putString("VIBRATE_NOTIFY", "true");
				} else {
					showToast("关闭振动");
					editor.putString("VIBRATE_NOTIFY", "false");
				}
				editor.commit();
			}
		});
	}
}
