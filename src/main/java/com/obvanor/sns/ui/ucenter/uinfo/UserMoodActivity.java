/*
 * Lets the user edit the personal signature: the field starts with the current user's userMood,
 * and Save sends it as the only changed field. A successful 3020 reply stores the returned user
 * with the current session id kept, saves the signature under USER_SIGNATURE, and leaves through
 * onBackAction(200). UserInfoActivity reloads its fields when a child returns result code 200.
 */
package com.obvanor.sns.ui.ucenter.uinfo;

import android.os.Bundle;
import android.widget.EditText;

import com.bravobex.studio.commu.parse.Response;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.UserInfoResponse;

public class UserMoodActivity extends SNavigationActivity {

	private EditText moodtv;
	private SNSApplication app;
	@Override
	protected void onCreate(Bundle paramBundle) {
		
		super.onCreate(paramBundle);
		
		setContentView(R.layout.screen_user_mood);
		
		registerHeadComponent();
		setHeadTitle("编辑个性签名");
		getRightLabel().setText("保存");
		app = (SNSApplication)getApplication();
		
		registerComponent();
	}
	
	private void registerComponent() {
		moodtv = (EditText)findViewById(R.id.mode);
		moodtv.setText(app.getUser_2().userMood);
	}
	@Override
	protected void onRightAction() {
		String mood = moodtv.getText().toString();
		// Only the userMood pair carries a value; the head-image pair is null and the last two are
		// empty.
		ConnectionManager.getInstance().requestModifyUserInfo(app.getUser_2().sessionId, app.getUser_2().loginName, "userMood", mood, null, null, "", "", this);
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		
		// The base class sees every reply before the 3020 check here.
		super.onNetworkAction(cmd, response);
		if (cmd == 3020) {
			UserInfoResponse resp = (UserInfoResponse)response;
			if (resp.getStatusCode() == 0) {
				resp.userEl.sessionId = app.getUser_2().sessionId;
				app.setUser(resp.userEl);
				app.setValue("USER_SIGNATURE",resp.userEl.userMood);
				onBackAction(200);//通知上一界面更新 
			} else {
				showToast(resp.getMsg());
			}
		}
	}
	
}
