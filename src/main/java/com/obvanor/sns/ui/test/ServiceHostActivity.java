/*
 * Lets the user pick or type the app and image server hosts and applies them to the whole process.
 * Two preset radio buttons overwrite both text fields. The fields start from values saved in the
 * private "SHOWMEUSER" preferences. The OK button copies the fields into the static
 * ConnectionManager hosts, saves them under the same keys and leaves the screen.
 */
package com.obvanor.sns.ui.test;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.ConnectionManager;

public class ServiceHostActivity extends SNavigationActivity {

	private SharedPreferences appPrefernce;
	private EditText etApp;
	private EditText etImage;
	private RadioButton radio1;
	private RadioButton radio2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_sevice_host);
		registerHeadComponent();
		setHeadTitle("服务器IP设置");
		registeComponent();
	}

	private void registeComponent() {
		appPrefernce = getSharedPreferences("SHOWMEUSER", MODE_PRIVATE);
		RadioGroup group = (RadioGroup) this.findViewById(R.id.radioGroup);  
		// Runs only on later selection changes, and by then etApp and etImage have been assigned
		// below. radioButton1 selects the first preset pair and any other id selects the second.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				if (id == R.id.radioButton1) {
					etApp.setText("http://192.168.2.235:8088");
					etImage.setText("http://192.168.2.234");
				}else {
					etApp.setText("http://203.0.113.10");
					etImage.setText("http://203.0.113.10");
				}
			}
		});
		radio1 = (RadioButton)findViewById(R.id.radioButton1);
		radio2 = (RadioButton)findViewById(R.id.radioButton2);
		
		// A saved value takes priority over the default. The image field's default is
		// ConnectionManager's current IMG_SERVER_HOST.
		String appStr = appPrefernce.getString("HOST_APP", "http://192.168.2.235:8088");
		etApp = (EditText)findViewById(R.id.et_app);
		etApp.setText(appStr);
		
		String imageStr = appPrefernce.getString("HOST_IMAGE", ConnectionManager.IMG_SERVER_HOST);
		etImage = (EditText)findViewById(R.id.et_image);
		etImage.setText(imageStr);
		
		Button btn = (Button)findViewById(R.id.btn_ok);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onOkActin();
			}
		}); 
		
	}


	private void onOkActin() {
		ConnectionManager.App_Host = etApp.getText().toString() ;
		// SERVER_HOST is derived, not typed: an app host H becomes H + "/showMeServer". This is
		// the base that request paths such as "/photo/uploadPhoto.do" are appended to.
		ConnectionManager.SERVER_HOST = ConnectionManager.App_Host+"/showMeServer";
		ConnectionManager.IMG_SERVER_HOST = etImage.getText().toString();
		SharedPreferences.Editor editor = appPrefernce.edit();
		editor.putString("HOST_APP", ConnectionManager.App_Host);
		editor.putString("HOST_IMAGE", ConnectionManager.IMG_SERVER_HOST);
		// commit writes synchronously, so the saved hosts are stored before the screen closes.
		editor.commit();
		onBackAction();
	}
}
