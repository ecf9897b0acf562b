/*
 * Lets the signed-in user change their login password. The confirm button checks the three fields
 * against each other and against the password held in the application values under "USER_PWD".
 * Only when every check passes does it send a request through ConnectionManager, passing this
 * activity so that the reply comes back to onNetworkAction. On success the new session token
 * replaces the old one in the user object, CommuConst and the stored values, the new password is
 * stored and the screen closes. On failure only the server message is shown.
 */
package com.obvanor.sns.ui.ucenter.usetting.account;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.CommuConst;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ModifiyPwdResponse;

public class ModifyLoginPwdActivity extends SNavigationActivity {

	/**
	 * Old, new and confirmation fields, read when the confirm button is pressed; the new-password
	 * field is read again when the success reply arrives.
	 */
	private EditText oldpwEt;
	private EditText newPwdEt;
	private EditText cPwdEt;
	private SNSApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_modify_pwd);
		registerHeadComponent();
		setHeadTitle("修改密码");
		getRightPanel().setVisibility(View.GONE);

		app = (SNSApplication)getApplication();
		registerComponent();
	}

	private void registerComponent(){
		oldpwEt = (EditText)findViewById(R.id.modify_old_pwd_edit);
		oldpwEt.setTypeface(Typeface.SANS_SERIF);
		newPwdEt = (EditText)findViewById(R.id.modify_new_pwd_edit);
		newPwdEt.setTypeface(Typeface.SANS_SERIF);
		cPwdEt = (EditText)findViewById(R.id.modify_pwd_edit);
		cPwdEt.setTypeface(Typeface.SANS_SERIF);
		
		View btn = findViewById(R.id.modify_btn_con);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyLoginPwdActivity.this.modifyPwdAction();
			}
		});
		
	}
	
	private void modifyPwdAction(){
		String oldPwd = oldpwEt.getText().toString().trim();
		String newPwd = newPwdEt.getText().toString().trim();
		String cPwd = cPwdEt.getText().toString().trim();
		// Checks run in order and only the first failure is shown, e.g. old "abc123" correct with
		// new "12345" stops at the length check because 5 < 6.
		if(StringTools.isNull(oldPwd)){
			showToast("请输入原始密码");
		}else if(!oldPwd.equals(app.getValue("USER_PWD"))){
			showToast("原始密码错误");
		}else if(newPwd.length()<6){
			showToast("请输入至少6位新密码");
		}else if(!cPwd.equals(newPwd)){
			showToast("两次输入的密码不一致");
		}else{
			ConnectionManager.getInstance().requestModifyPwd(app.getUser_2().sessionId, 
					app.getUser_2().loginName, oldPwd, newPwd, cPwd, CommuConst.IMIE, this);
		}
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// 2030: modify password response
		if(cmd == 2030){
			ModifiyPwdResponse resp = (ModifiyPwdResponse)response;
			if(resp.getStatusCode() == 0){
				showToast(resp.getMsg());
				// The token is written to all three places before leaving, so later requests from
				// anywhere use the new session.
				app.getUser_2().sessionId = resp.STOKEN;
				CommuConst.SessionId = resp.STOKEN;
				app.setValue("USER_LOGIN_SESSION", resp.STOKEN);
				// The field's current text is stored rather than the submitted value, so the field
				// must still hold what was sent.
				app.setValue("USER_PWD", newPwdEt.getText().toString().trim());
				this.onBackAction();
			}else{
				showToast(resp.getMsg());
			}
		}
	}
	
}
