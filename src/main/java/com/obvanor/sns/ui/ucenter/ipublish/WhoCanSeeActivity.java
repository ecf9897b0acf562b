/*
 * Lets the user choose who can see a post: everyone, only themselves, or a single friend picked
 * from a list. The starting status and uid come from the launching intent, and the check marks
 * reflect them. The choice goes back as "status" and "uid" extras with RESULT_OK when the screen
 * is left by back or as soon as a friend is picked.
 */
package com.obvanor.sns.ui.ucenter.ipublish;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.ui.ucenter.usetting.privacy.SeeInfoFriendListActivity;

public class WhoCanSeeActivity extends SNavigationActivity{

	private ImageView pubBox;
	private ImageView selfBox;
	private String status="000000";//该信息可见类型 111111仅自己可见  000000对所有人可见
	private String uid="";//该信息仅对该用户可见
	private SNSApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_who_can_see);
		registerHeadComponent();
		setHeadTitle("谁能看到");
		getRightPanel().setVisibility(View.GONE);
		// The incoming extras replace the defaults; registerComponent calls status.equals, so the
		// caller must supply "status".
		status=getIntent().getStringExtra("status");
		uid=getIntent().getStringExtra("uid");
		app=(SNSApplication)getApplication();
		registerComponent();
	}
	
	private void registerComponent()
	{
		pubBox=(ImageView)findViewById(R.id.see_publish);
		selfBox=(ImageView)findViewById(R.id.see_self);
		if(status.equals("111111"))
		{
			pubBox.setVisibility(View.GONE);
			selfBox.setVisibility(View.VISIBLE);
		}else
		{
			pubBox.setVisibility(View.VISIBLE);
			selfBox.setVisibility(View.GONE);
		}
		// A friend-specific uid hides both check marks, since neither the everyone choice nor the
		// self choice applies.
		if(!StringTools.isNull(uid))
		{
			pubBox.setVisibility(View.GONE);
			selfBox.setVisibility(View.GONE);
		}
		
		View view=findViewById(R.id.see_item_2);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到朋友列表选择指定朋友可见
				Intent intent=new Intent(WhoCanSeeActivity.this,SeeInfoFriendListActivity.class);
				// The current choice is kept until a friend is picked in the friend list.
				intent.putExtra("auth", false);
				// Request 273 is answered in onActivityResult.
				startActivityForResult(intent, 273);
				}
		});
		View pub=findViewById(R.id.see_item_1);
		pub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pubBox.setVisibility(View.VISIBLE);
				selfBox.setVisibility(View.GONE);
				// Clearing uid keeps a previous friend choice from being returned alongside the
				// everyone setting.
				status="000000";
				uid="";
			}
		});
		View self=findViewById(R.id.see_item_3);
		self.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pubBox.setVisibility(View.GONE);
				selfBox.setVisibility(View.VISIBLE);
				status="111111";
				// The self-only choice also clears uid, so it is never returned with a friend id.
				uid="";
			}
		});
	}

	@Override
	protected void onBackAction() {
		Intent intent=new Intent();
		intent.putExtra("status", status);
		intent.putExtra("uid", uid);
		// RESULT_OK is returned even when nothing was changed, so the caller always receives the
		// current status and uid.
		super.onBackAction(RESULT_OK,intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackAction();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==273 && resultCode==RESULT_OK)
		{
    		// The friend list also answers RESULT_OK, without "uid", when it is backed out of; only a
    		// picked friend changes the choice, and then this screen closes at once and returns it.
    		String picked=data.getStringExtra("uid");
    		if(!StringTools.isNull(picked))
    		{
    			// A friend choice is sent as status "000000" with a non-empty uid, the same form
    			// that hides both check marks on entry.
    			status="000000";
    			uid=picked;
    			pubBox.setVisibility(View.GONE);
    			selfBox.setVisibility(View.GONE);
    			onBackAction();
    		}
    	}
	}
	
	
}
