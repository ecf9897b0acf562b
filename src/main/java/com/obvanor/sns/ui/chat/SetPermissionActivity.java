/*
 * Shows and toggles whether the user from the "userId" extra is in the list returned by
 * requestGetDynamicUnseed. onCreate fetches that list, and the 4210 reply sets isOpen and the
 * toggle image from whether the reply's userHash contains that user. A tap sends
 * requestAddDynamicUnseed when isOpen is false and requestDeleteDynamicUnseed when it is true. The
 * 4220 and 4230 replies then set the state on status 0. isOpen and the image change only on
 * successful replies, not on the tap itself.
 */
package com.obvanor.sns.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bravobex.studio.commu.parse.Response;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.PermissionUserResponse;
import com.obvanor.sns.response.ResultStatusResponse;

public class SetPermissionActivity extends SNavigationActivity {

	/**
	 * False until the first reply, so a tap before that reply arrives sends an add request.
	 */
	private boolean isOpen = false;
	private SNSApplication app;
	private String userId;
	private ImageView stateImg;

	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.set_permission_view:
				// Passes the current field value; inside changeStateRequest the parameter of the
				// same name shadows the field.
				changeStateRequest(isOpen);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBackgroundDrawable(R.color.color9);
		app = (SNSApplication) getApplication();
		userId = getIntent().getStringExtra("userId");
		setContentView(R.layout.screen_set_permission);
		registerHeadComponent();
		setHeadTitle("信息流查看权限设置");
		getRightPanel().setVisibility(View.GONE);
		registerComponent();
		request();
	}

	private void registerComponent() {
		stateImg=(ImageView)findViewById(R.id.set_permission_state_img);
		findViewById(R.id.set_permission_view).setOnClickListener(clickListener);
	}
	
	private void request(){
		ConnectionManager.getInstance().requestGetDynamicUnseed(
				app.getUser_2().sessionId,
				true, this);
	}
	
	private void changeStateRequest(boolean isOpen){
		if(!isOpen){
		ConnectionManager.getInstance().requestAddDynamicUnseed(
				app.getUser_2().sessionId, userId,
				true, this);
		}else{
			ConnectionManager.getInstance().requestDeleteDynamicUnseed(
					app.getUser_2().sessionId, userId,
					true, this);
		}
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 4210) {
			PermissionUserResponse resp = (PermissionUserResponse) response;
			if (resp.getStatusCode() == 0) {
				if(resp.userHash.containsKey(userId)){
					isOpen=true;
					stateImg.setImageResource(R.mipmap.toggle_on);
				}else{
					isOpen=false;
					stateImg.setImageResource(R.mipmap.toggle_off);
				}
			}
		} else if (cmd == 4220) {
			// A successful add reply turns the toggle on; a failed one leaves the state as it was.
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				isOpen=true;
				stateImg.setImageResource(R.mipmap.toggle_on);
			}
		} else if (cmd == 4230) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				isOpen=false;
				stateImg.setImageResource(R.mipmap.toggle_off);
			}
		}
	}
}
