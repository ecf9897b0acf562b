/*
 * Lets the logged-in user edit their nickname. The field starts from the cached user's nickName.
 * Tapping the header's right label sends a modify-user-info request. The reply for command 3020
 * replaces the cached user, stores the new nick, broadcasts it and closes the screen.
 */
package com.obvanor.sns.ui.ucenter.uinfo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.UserInfoResponse;

public class UserNameActivity extends SNavigationActivity {

	private SNSApplication app;
	private EditText nametv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_user_name);
		registerHeadComponent();
		setHeadTitle("编辑昵称");
		getRightLabel().setText("保存");
		app = (SNSApplication) getApplication();
		registerComponent();
	}
	
	private void registerComponent(){
		nametv = (EditText) findViewById(R.id.nick);
		nametv.setText(app.getUser_2().nickName);
	}

	@Override
	protected void onRightAction() {
		// The input is trimmed before the empty check, so input of only spaces counts as empty and
		// no request is sent.
		String nick = nametv.getText().toString().trim();
		if(StringTools.isNull(nick.trim()))
		{
			showToast("请输入您的昵称");
			return;
		}
		
		// Only the field name "nickName" and its new value are given; the remaining value
		// arguments are null, and this activity receives the reply.
		ConnectionManager.getInstance().requestModifyUserInfo(app.getUser_2().sessionId, app.getUser_2().loginName, "nickName", nick, null, null, null,null, this);
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		super.onNetworkAction(cmd, response);
		if(cmd == 3020)
		{
			UserInfoResponse resp = (UserInfoResponse) response;

			if (resp.getStatusCode() == 0) {
				resp.userEl.sessionId = app.getUser_2().sessionId;		// 保存原来的sessionId
				// setUser replaces the whole cached user, which is why the old session id is
				// copied onto the returned user first.
				app.setUser(resp.userEl);
				app.setValue("USER_NICK", resp.userEl.nickName);
				// The action and the extra key are both "userName", so any receiver registered for
				// that action can read the new nick.
				Intent myIntent = new Intent("userName");
				myIntent.putExtra("userName", resp.userEl.nickName);
				sendBroadcast(myIntent);
				onBackAction(200);
			} else {
				showToast(resp.getMsg());
			}
		}
	}
}
