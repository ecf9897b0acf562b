/*
 * Lets a user set a new login password after proving control of their phone by SMS code.
 * startVerify checks the phone number, starts a 60-second countdown on the verify button through
 * VerifyTools and asks the server to send a code. A successful SMS reply sets isVerified.
 * resetPassword requires that flag before it validates the code and new password and sends the
 * change request. Both server replies come back through onNetworkAction, keyed by command number,
 * and a successful password change closes the screen.
 */
package com.obvanor.sns.ui.screen;

import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.CommuConst;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ModifiyPwdResponse;
import com.obvanor.sns.response.SmsVerifyResponse;
import com.obvanor.sns.utils.VerifyTools;

//忘记密码
public class ForgetPwdActivity extends SNavigationActivity {

	private SNSApplication app;
	private EditText phoneEt;
	private EditText pwdEt;
	private EditText keyEt;
	private Button btnVerify;
	private CheckBox checkBox;
	/**
	 * Set only after a successful SMS reply in onNetworkAction, and nothing in this class sets it
	 * back to false. While it is false, resetPassword stops at its first check.
	 */
	private boolean isVerified=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_forget_pwd);
		registerHeadComponent();
		setHeadTitle("忘记密码");
		// The shared header's right panel is hidden because this screen puts nothing in it.
		getRightPanel().setVisibility(View.GONE);
		
		app = (SNSApplication) getApplication();
		
		registerComponent(); 
	}
	
	private void registerComponent(){
		
		phoneEt = (EditText)findViewById(R.id.forget_phone_edit);
		pwdEt = (EditText)findViewById(R.id.forget_pwd_edit);
		
		keyEt = (EditText)findViewById(R.id.forget_key_edit);
		btnVerify = (Button)findViewById(R.id.forget_time);
		checkBox=(CheckBox) findViewById(R.id.login_pwd_btn);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean show) {
				// When checked, HideReturnsTransformationMethod shows the password as plain text;
				// when unchecked, it is masked again.
				if (show) {
					// 显示密码
					pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					// 隐藏密码
					pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				pwdEt.postInvalidate();
				// 切换后将EditText光标置于末尾
				CharSequence charSequence = pwdEt.getText();
				// Selection.setSelection needs a Spannable, so the check only guards the cast
				// before the cursor is moved.
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});
		
		btnVerify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startVerify();
			}
		});
		
		findViewById(R.id.forget_btn_reg).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});
		
		View v = findViewById(R.id.exit_btn);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackAction();
			}
		});
	}
	
	private void resetPassword(){
		
		if(!isVerified){
			showToast("请先获取验证码");
			return;
		}
		
		// Spaces are removed anywhere in the phone number, so "123 456" becomes "123456". The code
		// and password are only trimmed at their ends.
		String phoneNumber = phoneEt.getText().toString().replace(" ","");
		String key = keyEt.getText().toString().trim();
		String pwd = pwdEt.getText().toString().trim();
		
		if(!StringTools.isMobile(phoneNumber)){
			showToast("请输入有效的手机号");
			return;
		}
		
		// The SMS code must be exactly 6 characters after trimming; the new password needs at
		// least 6.
		if(key.length()!=6){
			showToast("请输入6位短信验证码");
			return;
		}
		
		if(pwd.length()<6){
			showToast("请输入至少6位新密码");
			return;
		}
		
		// The server's reply arrives in onNetworkAction as command 2030.
		ConnectionManager.getInstance().modifiyLoginPwd(phoneNumber, pwd, key, CommuConst.IMIE, this);
		
	}
	
	private void startVerify(){
		
		String phoneNumber = phoneEt.getText().toString().replace(" ","");
		if(!StringTools.isMobile(phoneNumber)){
			showToast("请输入有效的手机号");
			return;
		}
		
		// The callback re-enables the phone field when the countdown started on btnVerify
		// finishes.
		VerifyTools.getInstance().startVerifyWaiting(this, btnVerify, 60, new VerifyTools.CallBack(){

			@Override
			public void onCallback(Button btn) {
				phoneEt.setEnabled(true);
			}
		
		});
		
		// "FORGETPWD" tags the purpose of the code request; its reply arrives as command 2000.
		ConnectionManager.getInstance().requestSmsVerify(phoneNumber, null, "FORGETPWD", this);
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		
		if(cmd==2030){
			ModifiyPwdResponse resp = (ModifiyPwdResponse) response;
			// Status 0 means success: the screen closes, and the server's message is shown as a
			// toast in either case.
			if(resp.getStatusCode()==0){
				onBackAction();
			}
			showToast(resp.getMsg());
		}else if(cmd==2000){
			SmsVerifyResponse resp = (SmsVerifyResponse) response;
			if(resp.getStatusCode()==0){
				isVerified=true;
				showToast(resp.getMsg());
			}else{
				showToast(resp.getMsg());
			}
		}
	}
}
