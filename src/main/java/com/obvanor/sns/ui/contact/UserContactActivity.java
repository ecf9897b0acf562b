/*
 * Runs the contacts screen: a list of friends read from the local SQLite friend store, sorted with
 * PinyinComparator, under five fixed header rows. An alphabetical side bar jumps through the list,
 * and a popup menu offers adding a friend, scanning a code and creating a group. request() fills
 * the list at creation and resumeData() refills it on every resume, and a broadcast receiver
 * reloads it when a matching "notify" broadcast arrives. Two badges are kept up to date: the
 * unread comment count from SqLiteCommentNotifyObject, and a new-info dot whose state is stored in
 * the application value "newInfo". registerComponent() must run before request(), because
 * request() uses the adapter, comparator, side bar and hint view that registerComponent() creates.
 */
package com.obvanor.sns.ui.contact;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.sqlite.SqLiteCommentNotifyObject;
import com.obvanor.sns.sqlite.SqLiteFriendsObject;
import com.obvanor.sns.ui.adapter.FriendAdapter;
import com.obvanor.sns.ui.chat.AddFriendActivity;
import com.obvanor.sns.ui.chat.FollowUserActivity;
import com.obvanor.sns.ui.chat.FriendsApplyActivity;
import com.obvanor.sns.ui.chat.FriendsGroupActivity;
import com.obvanor.sns.ui.chat.GroupChatActivity;
import com.obvanor.sns.ui.chat.SearchActivity;
import com.obvanor.sns.ui.chat.SearchUserActivity;
import com.obvanor.sns.ui.home.HomeContainerActivity;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InformationFlowActivity;
import com.obvanor.sns.ui.view.CircleView;
import com.obvanor.sns.ui.view.SideBar;
import com.obvanor.sns.utils.PinyinComparator;
import com.obvanor.sns.zbar.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;

public class UserContactActivity extends SNavigationActivity{
	private ListView friendList;
	private FriendAdapter friendAdapter;
	/**
	 * Replaced by request() and resumeData(). Item clicks index into it, so it must stay the same
	 * list the adapter was given.
	 */
	private ArrayList<FriendElement> SourceDateList = new ArrayList<FriendElement>();
	private ImageView newFriendImg;
	
	private RefreshBroadcastReceiver refreshReceiver;
	private View headView1;
	/**
	 * hintNum shows the unread comment count, and hintText is the new-info dot on the fourth
	 * header row.
	 */
	private CircleView hintNum,hintText;
	private SNSApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SNSApplication) getApplication();
		setContentView(R.layout.screen_user_contacts);
		registerHeadComponent();
		setHeadTitle("通讯录");
		getRightImg().setImageResource(R.mipmap.icon_right_top_add);
		getRightTwoPanel().setVisibility(View.VISIBLE);
		getRightTwoImg().setImageResource(R.mipmap.icon_right_top_search);
		
		// The receiver is registered here and unregistered in onDestroy, so it lives as long as
		// the activity.
		refreshReceiver = new RefreshBroadcastReceiver();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("notify");
		myFilter.addAction("notify");
		registerReceiver(refreshReceiver, myFilter);
		// The views must exist before request() fills the adapter and toggles the hint view and
		// side bar.
		registerComponent();
		request();
	}
	
	@Override
	protected void onRightAction() {
		showPopWindow(getHeadBar());
	}
	
	@Override
	protected void onRightTwoAction() {
		startActivity(SearchActivity.class);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resumeData();
		showNotifyAction();
		// The server is only asked again while the flag is not "1". Once set, the dot stays until
		// the user opens header row 3, which resets the flag to "0".
		if(app.getValue("newInfo").equals("1")){
			hintText.setVisibility(View.VISIBLE);
		}else{
			hintText.setVisibility(View.GONE);
			//每次切换到我的通讯录的时候，重新获取
			getInfo();
		}
	}
	
	@Override
	public void onBackAction() {
		super.onBackAction();
		overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
	}
	
	@Override
	public void onBackPressed() {
		onBackAction();
	}
	
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.addRight_main_layout:
				// This is the popup's full-size root layout, so a tap anywhere outside the menu
				// items just closes the popup.
				popupWindow.dismiss();
				break;
			case R.id.addRight_add_layout:
				startActivity(AddFriendActivity.class);
				popupWindow.dismiss();
				break;
			case R.id.addRight_sweep_layout:
				// Request code 200 tells onActivityResult to read the scanned text.
				startActivityForResult(CaptureActivity.class, 200);
				popupWindow.dismiss();
				break;
			case R.id.addRight_create_layout:
				startActivity(GroupChatActivity.class);
				popupWindow.dismiss();
				break;
				
			case R.id.user_contact_search_hint:
				startActivity(SearchUserActivity.class);
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener friendItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
			// Positions 0 to 4 are the five header views, added in registerComponent in this
			// order, and friends start at 5. For example, position 7 opens SourceDateList entry 2.
			if(arg2 == 0){
				//增加好友申请。
				Message message = new Message();
				// Message 0 makes the refresh handler hide the new-friend marker on the first
				// header row.
				message.what = 0;
				refresh.sendMessage(message);
				//跳转到申请。
				startActivity(FriendsApplyActivity.class);
			}else if(arg2 == 1){
				//关注
				startActivity(FollowUserActivity.class);
			}else if(arg2 == 2){
				//我的群组
				startActivity(GroupChatActivity.class);
			}else if(arg2 == 3){
				if(app.isLogin()){
					app.setValue("newInfo", "0");
					hintText.setVisibility(View.GONE);
					Intent intent = new Intent(UserContactActivity.this, InformationFlowActivity.class);
					intent.putExtra("auth", "uCenter");
					// Request code 124 is checked in onActivityResult for result code -5.
					startActivityForResult(intent, 124);
				}else{
					startActivityForResult(UserLoginActivity.class, 100);
				}
			}else if(arg2 == 4){
				startActivity(FriendsGroupActivity.class);
			}else{
				//好友列表
				Intent intent = new Intent(UserContactActivity.this, com.obvanor.sns.ui.chat.UserInfoActivity.class);
				intent.putExtra("sessionId", 87);
				intent.putExtra("userId", SourceDateList.get(arg2-5).id);
				startActivityForResult(intent, 188);
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler refresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 0 hides and 1 shows the new-friend marker. Any other value is ignored.
			case 0:
				newFriendImg.setVisibility(View.GONE);
				break;
			case 1:
				newFriendImg.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	private void registerComponent(){
		// Created before request() sorts with it.
		pinyinComparator = new PinyinComparator();
		friendList = (ListView) findViewById(R.id.page_friend_list);
		// The order of these addHeaderView calls fixes the positions that friendItemClick relies
		// on.
		View headView = inflate(R.layout.head_friend_add);
		newFriendImg = (ImageView) headView.findViewById(R.id.head_friend_count);
		friendList.addHeaderView(headView);
		headView1 = inflate(R.layout.head_friend_attention);
		friendList.addHeaderView(headView1);
		View headView2 = inflate(R.layout.head_group_chat);
		friendList.addHeaderView(headView2);
		View headView3 = inflate(R.layout.head_friend_info);
		hintNum = (CircleView) headView3.findViewById(R.id.notify_num);
		hintText = (CircleView) headView3.findViewById(R.id.notify);
		friendList.addHeaderView(headView3);
		View headView4 = inflate(R.layout.head_friend_group);
		friendList.addHeaderView(headView4);
		friendAdapter = new FriendAdapter(this, 1);
		friendList.setAdapter(friendAdapter);
		friendList.setOnItemClickListener(friendItemClick);
		sideBar = (SideBar) findViewById(R.id.page_friend_sidrbar);
		TextView dialog = (TextView) findViewById(R.id.page_friend_dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {
            	// A letter with no matching friend gives -1, and the list is then left where it
            	// is. The adapter's position comes after the list's header rows.
            	int position = friendAdapter.getPositionForSection(s.charAt(0));
            	if (position != -1) {
            		friendList.setSelection(position + friendList.getHeaderViewsCount());
            	}
            }
		});
		hintView = (LinearLayout) findViewById(R.id.user_contact_hint_view);
		TextView tv = (TextView) findViewById(R.id.user_contact_search_hint);
		// Underlines the hint text so it reads as a link to user search.
		tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv.getPaint().setAntiAlias(true);//抗锯齿 
		tv.setOnClickListener(myClickListener);
	}
	
	private void getInfo(){
		if(app.isLogin()){
			// Sent only when logged in. When logged out, the dot keeps the state set in onResume.
			ConnectionManager.getInstance().requestGetDynamicInfo(app.getUser_2().sessionId, this);
		}
	}
	
	private void showNotifyAction(){
		// The count comes back as a string. "0" hides the badge, and any other value, such as "3",
		// is shown as the badge text.
		String num = SqLiteCommentNotifyObject.getInstance(this, 1).selectUnReadNum();
		if(num.equals("0")){
			hintNum.setVisibility(View.GONE);
		}else{
			hintNum.setVisibility(View.VISIBLE);
			hintNum.setText(num);
		}
	}
	
	
	private SideBar sideBar;
	private PopupWindow popupWindow;
	private LinearLayout hintView;
	private PinyinComparator pinyinComparator;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}
	
	
	private void request(){
		// Unlike resumeData, this hides the empty hint and shows the side bar even when no friends
		// come back.
		SourceDateList = SqLiteFriendsObject.getInstance(this, 1).getFriends(3);
		Collections.sort(SourceDateList,pinyinComparator);
		friendAdapter.setDataSource(SourceDateList);
		hintView.setVisibility(View.GONE);
		sideBar.setVisibility(View.VISIBLE);
	}
	
	private class RefreshBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("devtag", "ttttt"+intent.getSerializableExtra("type"));
        	// Type "7" reloads the list whatever the action. Under "notify", type "13" only
        	// refreshes the unread badge and other types do nothing. Any other action reloads the
        	// list.
        	if(intent.getStringExtra("type").equals("7")){
        		request();
        	}else if(intent.getAction().equals("notify")){
        		if(intent.getStringExtra("type").equals("13")){
        			//有新通知
        			showNotifyAction();
        		}
        	}else{
        		request();
        	}
		}
	}
	

	private void resumeData(){
		// The number of friends returned for argument 2 becomes the badge on the second header
		// row, and zero hides that badge.
		int count = SqLiteFriendsObject.getInstance(this, 1).getFriends(2).size();
		if(count == 0){
			((CircleView)headView1.findViewById(R.id.item_message_num)).setVisibility(View.GONE);
		}else{
			((CircleView)headView1.findViewById(R.id.item_message_num)).setVisibility(View.VISIBLE);
			((CircleView)headView1.findViewById(R.id.item_message_num)).setText(count+"");
		}
		
		ArrayList<FriendElement> resumeData = SqLiteFriendsObject.getInstance(this, 1).getFriends(3);
		Log.i("devtag", resumeData.size()+"");
		// On an empty result the previous list and adapter data are kept, and only the empty hint
		// and side bar visibility change.
		if(resumeData.size()>0){
			SourceDateList = resumeData;
			Collections.sort(SourceDateList,pinyinComparator);
			friendAdapter.setDataSource(SourceDateList);
			hintView.setVisibility(View.GONE);
			sideBar.setVisibility(View.VISIBLE);
		}else{
			hintView.setVisibility(View.VISIBLE);
			sideBar.setVisibility(View.GONE);
		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 200){
			if (resultCode == RESULT_OK) {
				//扫描结果中“=”后的部分为用户ID
				String [] datas = data.getStringExtra("result").split("=");
				if(datas.length > 1){
					Intent intent = new Intent(UserContactActivity.this, com.obvanor.sns.ui.chat.UserInfoActivity.class);
					intent.putExtra("userId", datas[1]);
					startActivityForResult(intent, 188);
				}
			}
		}else if(requestCode == 124){
			// Result code -5 from the information flow screen opens the home container in its
			// "uCenter" mode.
			if(resultCode == -5){
				Intent intent = new Intent(UserContactActivity.this, HomeContainerActivity.class);
        		intent.putExtra("auth", "uCenter");
        		startActivity(intent);
			}
		}
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// Status 0 means new information exists. The result is stored in "newInfo", so onResume
		// shows the dot without asking the server again.
		if(cmd == 4190){
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if(resp.getStatusCode() == 0){
				//有最新动态
				hintText.setVisibility(View.VISIBLE);
				app.setValue("newInfo", "1");
			}else{
				hintText.setVisibility(View.GONE);
				app.setValue("newInfo", "0");
			}
		}
	}
	
	private void showPopWindow(View parentView){
		// The popup is built once and reused. Its four item views share myClickListener, which
		// dismisses the window after each action.
		if(popupWindow == null){
			View popupWindowView = inflate(R.layout.popupwindow_to_addright);
			popupWindow = new PopupWindow(popupWindowView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,true);
			// A background drawable is set so that touches outside the focusable window and the
			// back key dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			LinearLayout mainView = (LinearLayout) popupWindowView.findViewById(R.id.addRight_main_layout);
			mainView.setOnClickListener(myClickListener);
			LinearLayout addView = (LinearLayout) popupWindowView.findViewById(R.id.addRight_add_layout);
			addView.setOnClickListener(myClickListener);
			LinearLayout sweepView = (LinearLayout) popupWindowView.findViewById(R.id.addRight_sweep_layout);
			sweepView.setOnClickListener(myClickListener);
			LinearLayout createView = (LinearLayout) popupWindowView.findViewById(R.id.addRight_create_layout);
			createView.setOnClickListener(myClickListener);
		}
		
		// This check stops a second tap on the header button from showing the popup again while it
		// is already open.
		if(!popupWindow.isShowing()){
			popupWindow.showAsDropDown(parentView, 0, 0);
		}
	}
}
