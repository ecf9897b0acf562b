/*
 * Changes the account's phone number through three pages of a pager that only moves when the code
 * sets its page. Page 0 shows the current number from "USER_NAME" and takes a new one, page 1
 * re-checks the login password against "USER_PWD", and page 2 requests an SMS code and submits the
 * change. The new number lives in newPhoneNumber, which every page and both network requests
 * share. Replies for both requests arrive in onNetworkAction, and failures are shown in a popup
 * whose buttons either leave the screen or stay.
 */
package com.obvanor.sns.ui.ucenter.usetting.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.adapter.GeneralPagerAdapter;
import com.bravobex.studio.ui.view.UnScrollViewPager;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.CommuConst;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ModifiyPwdResponse;
import com.obvanor.sns.response.SmsVerifyResponse;
import com.obvanor.sns.utils.VerifyTools;

public class ModifyPhoneActivity extends SNavigationActivity {
	private GeneralPagerAdapter pageAdapter;
	private UnScrollViewPager viewPager;
	/**
	 * Starts empty so that pressing next before typing passes "" rather than null to the mobile
	 * check; a text watcher keeps it equal to the page 0 input.
	 */
	private String newPhoneNumber = "";
	private SNSApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_modify_phone);
		registerHeadComponent();
		setHeadTitle("更换手机号");
		getRightPanel().setVisibility(View.GONE);

		app = (SNSApplication)getApplication();
		registerComponent();
	}

	private void registerComponent(){
		viewPager = (UnScrollViewPager)findViewById(R.id.phone_viewpager);
		pageAdapter = new GeneralPagerAdapter();
		// Page indexes follow the order of addView, so the setCurrentItem(1) and setCurrentItem(2)
		// calls below depend on this order.
		viewPager.setAdapter(pageAdapter);
		
		//page 1
		View page = inflate(R.layout.page_modify_phone);
		pageAdapter.addView(page);
		
		//page 2
		View page1 = inflate(R.layout.page_modify_phone_pwd);
		pageAdapter.addView(page1);
		
		//page 3
		View page2 = inflate(R.layout.page_modify_phone_number);
		pageAdapter.addView(page2);
		
		// Final so the page 0 click handler can copy the accepted number into page 2.
		final TextView phone =(TextView)page2.findViewById(R.id.modify_phone_edit);
		
		//page1 component
		TextView oldPhone = (TextView)page.findViewById(R.id.old_phone);
		oldPhone.setText(app.getValue("USER_NAME"));
		
		EditText newPhone = (EditText)page.findViewById(R.id.new_phone_edit);
		newPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable text) {
				newPhoneNumber = text.toString();
			}
		});
		
		View btn = page.findViewById(R.id.modify_btn_phone);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringTools.isMobile(newPhoneNumber)){
					viewPager.setCurrentItem(1);
					// The number shown on page 2 is a copy taken at the moment of moving on; the
					// requests still read newPhoneNumber.
					phone.setText(newPhoneNumber);
				}else
					showPopupDialog("手机号码不正确","取消");
			}
		});
		
		//page2 component
		final EditText pwd = (EditText)page1.findViewById(R.id.new_phone_edit_pwd);
		CheckBox checkBox	= (CheckBox)page1.findViewById(R.id.login_pwd_btn);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				// Checked shows the password as plain text; unchecked masks it again.
				if(isChecked){
					pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				pwd.postInvalidate();
				// Changing the transformation can reset the cursor, so it is put back at the end
				// of the text, e.g. position 8 for an 8-character password.
				CharSequence t = pwd.getText();
				if(t instanceof Spannable){
					Spannable spanText = (Spannable)t;
					Selection.setSelection(spanText, t.length());
				}
			}
		});
		View btn1 = page1.findViewById(R.id.modify_btn_phone_pwd);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringTools.isNull(pwd.getText().toString().trim())){
					showPopupDialog("请输入密码","取消");
				}else if(!app.getValue("USER_PWD").equals(pwd.getText().toString().trim())){
					showPopupDialog("您输入的密码有误","忘记密码");
				}else
					viewPager.setCurrentItem(2);
			}
		});
		
		
		//page3 component
		final EditText key = (EditText)page2.findViewById(R.id.reg_key_edit);
		final Button vbtn = (Button)page2.findViewById(R.id.reg_time);
		vbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyPhoneActivity.this.onVerifyAction(vbtn);
			}
		});
		final Button btn2 = (Button)page2.findViewById(R.id.modify_phone_bt);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyPhoneActivity.this.onPhoneAction(key);
			}
		});
		
	}
	
	private void onPhoneAction(EditText key){	
		if(StringTools.isNull(key.getText().toString().trim())){
			showPopupDialog("请输入验证码","取消");
		}else{
			// Only an empty code is rejected here; checking the code itself is left to the server
			// reply.
			ConnectionManager.getInstance().requestModifyPhone(app.getUser_2().sessionId, newPhoneNumber, key.getText().toString().trim(), CommuConst.IMIE, this);
		}
	}
	
	private void onVerifyAction(Button btn) {
		// The waiting period of 60 starts on the button before the request is sent, so the button
		// changes even if the request later fails.
		VerifyTools.getInstance().startVerifyWaiting(this, btn, 60, null);
		// The code is sent to the new number with the "CHANGEPHONE" type and the current user id.
		ConnectionManager.getInstance().requestSmsVerify(newPhoneNumber,
				app.getUser_2().userId, "CHANGEPHONE", this);
	}
	
	@Override
	public void onBackAction() {
		super.onBackAction();
		overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
	}
	
	@Override
	public void onBackPressed() {
		onBackAction();
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// 2000: sms verify response, 2030: modify response
		if(cmd == 2000){
			SmsVerifyResponse resp = (SmsVerifyResponse)response;
			// Only failures are reported; a successful send shows nothing.
			if(resp.getStatusCode() != 0){
				showPopupDialog(resp.getMsg(), "取消");
			}
		}else if(cmd == 2030){
			// The phone change reply is read as the password reply type, which carries the new
			// session token in STOKEN.
			ModifiyPwdResponse resp = (ModifiyPwdResponse)response;
			if(resp.getStatusCode() == 0){
				app.getUser_2().sessionId = resp.STOKEN;
				CommuConst.SessionId = resp.STOKEN;
				app.setValue("USER_LOGIN_SESSION", resp.STOKEN);
				showToast(resp.getMsg());
				// The new number becomes both the stored "USER_NAME" and the login name, so page 0
				// shows it as the current number next time.
				app.setValue("USER_NAME", newPhoneNumber);
				app.getUser_2().loginName = newPhoneNumber;
				onBackAction();
			}else
				showPopupDialog(resp.getMsg(), "取消"); 
		}
	}
	
	/**
	 * The message is padded with a blank line above and below. The negative button leaves the
	 * whole screen before closing the dialog, while "重试" only closes it and keeps the current
	 * page.
	 */
	private void showPopupDialog(String message,String button) {
		final PopupDialog dialog = new PopupDialog(this);
		dialog.setDialogTopIcon(R.mipmap.icon_dialog_caution);
		dialog.setMessage("\n"+message+"\n");
		dialog.setNegativeButton(button, new PopupDialog.DialogOnClickListener() {
			@Override
			public void onClick(View v) {
				onBackAction();
				dialog.close();
			}
		});
		dialog.setPositiveButton("重试", new PopupDialog.DialogOnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.close();
			}
		});
		dialog.show(getWindow().getDecorView(), -1, -1);
	}
	
}
