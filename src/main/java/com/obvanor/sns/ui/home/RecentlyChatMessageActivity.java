/*
 * Shows the locally stored recent conversations so that the message passed in the "msg" extra can
 * be forwarded to one of them. onCreate reads that message, then registerComponent builds the list
 * with a header row, starts a worker handler thread and registers a broadcast receiver.
 * initMessageData reloads the rows from SqLiteNearMsgObject on resume, on "message" or "notify"
 * broadcasts, on pull-to-refresh and after each pin, mute or delete. Tapping the header opens a
 * contact picker carrying the same message. Tapping a conversation row hands it to
 * RelayMessageUtils, whose callback can close this screen. The pin, mute and delete buttons act on
 * the conversation that the long-click listener recorded in operationUserId.
 */
package com.obvanor.sns.ui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravobex.studio.ui.view.RefreshListView;
import com.bravobex.studio.utils.Session;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.GroupChatElement;
import com.obvanor.sns.elements.MessageChatElement;
import com.obvanor.sns.elements.MessageUserElement;
import com.obvanor.sns.elements.VoiceNoReadMessage;
import com.obvanor.sns.sqlite.SqLiteNearMsgObject;
import com.obvanor.sns.sqlite.SqLiteUnReadObject;
import com.obvanor.sns.ui.adapter.MessageAdapter;
import com.obvanor.sns.ui.chat.AddFriendActivity;
import com.obvanor.sns.ui.chat.ChatingActivity;
import com.obvanor.sns.ui.chat.GroupChatActivity;
import com.obvanor.sns.ui.chat.UserInfoActivity;
import com.obvanor.sns.ui.contact.UserContactActivity2;
import com.obvanor.sns.utils.RelayMessageUtils;
import com.obvanor.sns.zbar.CaptureActivity;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

/**
 * 选择最近聊天界面 
 * 用户中转消息
 *
 */
public class RecentlyChatMessageActivity extends SNavigationActivity{
	private SNSApplication app;
	private RefreshListView friendMessageList;
	private LinearLayout hintView;
	private ArrayList<MessageUserElement> messageDataList = new ArrayList<MessageUserElement>(); // 消息数据集
	private MessageAdapter messageAdapter;//消息列表适配器
	/**
	 * Read once from the "msg" intent extra in onCreate and forwarded unchanged to the contact
	 * picker when the header row is tapped.
	 */
	private MessageChatElement msg;//用户中转信息
	private Conversation.ConversationType type;
	
	private ArrayList<String> imgMsgArr = new ArrayList<String>();
	private RelayMessageUtils relayMessageUtils;
	/**
	 * Replaced on every row tap with the conversation the message is forwarded to.
	 */
	private MessageUserElement chatEl = new MessageUserElement();
	private String messageAlStr = "";
	private String typeStr;
	
	private String VideoURL = ""; // 视频链接地址
	private String VideoImageURL = "";// 视频图片地址

	// 图片
	private String localImagePath = ""; // 本地图片地址
	private ArrayList<VoiceNoReadMessage> voiceMsgArr = new ArrayList<VoiceNoReadMessage>(); // 语音数组
	private ArrayList<MessageChatElement> messageArr = new ArrayList<MessageChatElement>(); // 全部消息数据
	/**
	 * Quit in onDestroy by stopping its looper, which ends the "SendMessage" thread started in
	 * registerComponent.
	 */
	@SuppressWarnings("unused")
	private Handler mWorkHandler;
	
	/**
	 * Created in registerComponent; onResume registers it and onPause unregisters it, so the null
	 * checks only skip that work if onCreate did not get that far.
	 */
	private ReceiveBroadCast receiveBroadCast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SNSApplication) getApplication();
		setContentView(R.layout.screen_chat_recentlymessage);//选择最近聊天列表
		registerHeadComponent();
		setHeadTitle("选择");//顶部标题
		this.getRightPanel().setEnabled(false);//头部布局右边控件设置不可用
		setBackgroundDrawable(R.color.color9);
		msg = (MessageChatElement) getIntent().getSerializableExtra("msg");
		registerComponent();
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
	@Override
	protected void onResume() {
		// messageAdapter is built during onCreate, so in practice only the login check decides
		// whether the list reloads here.
		if (messageAdapter != null && app.isLogin()) {
			initMessageData();//初始化消息
		}
		// This re-registers the receiver that onPause removed, so broadcasts refresh the list
		// again once the screen returns to the front.
		if (receiveBroadCast != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("message");
			filter.addAction("notify");
			this.registerReceiver(receiveBroadCast, filter);
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		if (receiveBroadCast != null) {
			this.unregisterReceiver(receiveBroadCast);
		}
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		if (mWorkHandler != null) {
			mWorkHandler.getLooper().quit();
		}
		super.onDestroy();
	}
	/**
	 * 收到广播后刷新消息列表
	 */
	private class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initMessageData();//初始化消息
		}
	}
	/**
	 * 初始化消息数据
	 */
	private void initMessageData() {
		// The whole list is replaced by a fresh query each time, so the adapter and the long-click
		// position lookups always read from the latest rows.
		messageDataList = SqLiteNearMsgObject.getInstance(this, 1).selectNM();
		// An empty result hides the list and shows the hint view; onRefreshComplete is only called
		// on the non-empty path.
		if(messageDataList.size()>0){
			friendMessageList.setVisibility(View.VISIBLE);//显示聊天列表
			hintView.setVisibility(View.GONE);//提示时候显示，隐藏时候隐藏
			messageAdapter.setDataSource(messageDataList);//消息显示
			if(friendMessageList != null){
				friendMessageList.onRefreshComplete();
			}
		}else{
			friendMessageList.setVisibility(View.GONE);//隐藏聊天列表
			hintView.setVisibility(View.VISIBLE);//提示时候显示，隐藏时候隐藏
		}
	}
	/**
	 * 注册组件
	 */
	private void registerComponent() {
		// The looper is released in onDestroy through mWorkHandler; nothing in this class posts
		// work to it.
		HandlerThread mHandlerThread = new HandlerThread("SendMessage");
		mHandlerThread.start();
		mWorkHandler = new Handler(mHandlerThread.getLooper());	
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("message");
		filter.addAction("notify");
		this.registerReceiver(receiveBroadCast, filter);
		
		hintView = (LinearLayout) findViewById(R.id.chat_message_hint_view);
		friendMessageList = (RefreshListView) findViewById(R.id.page_message_list);//初始化聊天列表
		View headView = inflate(R.layout.head_relay1);
		
		// The header must be added before setAdapter. It takes list position 1, so conversation
		// rows begin at position 2, which is why the click handler subtracts 2.
		friendMessageList.addHeaderView(headView);
		messageAdapter = new MessageAdapter(this);
		friendMessageList.setAdapter(messageAdapter);
		friendMessageList.setOnItemClickListener(messageItemClick);
		friendMessageList.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initMessageData();
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
		
	}
	private PopupWindow mPopupWindow;
	//非0:消息已置顶  0:未置顶
	private int operationTopIndex;
	//1:开启消息免扰  0:取消消息免扰
	private int operationDisturbIndex;
	//置顶文字
	private TextView operationTopTxt, operationDisturb;
	//记录消息敌时间
	private long operationTimes;
	private String operationUserId;
	private AdapterView.OnItemLongClickListener messageItemLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The row is looked up with position - 1, and the values copied into the operation
			// fields stay in place until the next long press.
			MessageUserElement el = messageDataList.get(position - 1);
			operationUserId = el.userId;
			operationTopIndex = el.operation;
			operationDisturbIndex = el.disturb;
			operationTimes = System.currentTimeMillis();
			showOperationPopup(getHeadBar());
			return true;
		}
	};
	/**
	 * 聊天列表时间监听
	 */
	private AdapterView.OnItemClickListener messageItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			Log.i("roman", position+"");
			// Position 1 is the header row added in registerComponent. Request code 200 routes the
			// picker's result to onActivityResult.
			if(position == 1){
				Intent i = new Intent(RecentlyChatMessageActivity.this,
						UserContactActivity2.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("msg", msg);
				i.putExtras(bundle);
				startActivityForResult(i, 200);
			}else{
				// Example: a tap at position 2 selects messageDataList index 0.
				chatEl = messageDataList.get(position-2);
				relayMessageUtils = null;
				// The message is re-read from the intent rather than from the msg field. Building
				// RelayMessageUtils is the whole action of a row tap, and its finish callback
				// closes this screen.
				relayMessageUtils = new RelayMessageUtils(RecentlyChatMessageActivity.this, app, chatEl, (MessageChatElement) getIntent().getSerializableExtra("msg"), new RelayMessageUtils.FCallback() {
					@Override
					public void finish() {
						RecentlyChatMessageActivity.this.finish();
					}
					@Override
					public void showToast(String s) {
						RecentlyChatMessageActivity.this.showToast(s);
					}
				});
			}
		}
	};
	private void operationTop() {
		String hintText;
		boolean successTop;
		// Pinning writes the value returned by selectMaxOperationNM as the user's pin value;
		// unpinning writes 0, matching the rule that a non-zero value means pinned.
		if (operationTopIndex == 0) {//置顶操作
			hintText = "聊天置顶";
			int index = SqLiteNearMsgObject.getInstance(this, 1).selectMaxOperationNM();//获取最大的置顶消息
			successTop = SqLiteNearMsgObject.getInstance(this, 1).updateOperationNM(index, operationUserId);//修改用户置顶信息
		} else {//取消置顶
			hintText = "取消置顶";
			successTop = SqLiteNearMsgObject.getInstance(this, 1).updateOperationNM(0, operationUserId);//修改用户置顶信息为0
		}
		// The popup is dismissed and the list reloaded only on success, so after a failure the
		// popup stays open with its old labels.
		if (successTop) {
			mPopupWindow.dismiss();
			initMessageData();
			showToast(hintText + "成功");
		} else {
			showToast(hintText + "失败");
		}
	}
	/**
	 * 消息免打扰
	 */
	private void operationDisturb() {
		String hintText;
		boolean successTop;
		// Mute stores 1 and unmute stores 0, which is the same encoding operationDisturbIndex is
		// read with.
		if (operationDisturbIndex == 0) {
			hintText = "消息免打扰";
			successTop = SqLiteNearMsgObject.getInstance(this, 1).updateDisturbNM(1, operationUserId);//修改用户免打扰信息
		} else {
			hintText = "取消免打扰";
			successTop = SqLiteNearMsgObject.getInstance(this, 1).updateDisturbNM(0, operationUserId);//修改用户免打扰信息
		}
		if (successTop) {
			mPopupWindow.dismiss();
			initMessageData();
			showToast(hintText + "成功");
		} else {
			showToast(hintText + "失败");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 200 is shared by the contact picker, the QR scanner and the group chat
		// screen, so the result code alone tells them apart.
		if (requestCode == 200) {
			if (resultCode == Activity.RESULT_OK) {
				// 扫码结果，打开用户信息
				String[] datas = data.getStringExtra("result").split("=");
				if (datas.length > 1) {
					Intent intent = new Intent(this, UserInfoActivity.class);
					intent.putExtra("userId", datas[1]);
					startActivityForResult(intent, 188);
				}
			}else if(resultCode == 111){//创建成功直接进入聊天界面
				// A result of 111 relies on the "newGroup" session entry set elsewhere. The group
				// becomes a conversation element whose unread messages and element are placed in
				// the session before ChatingActivity starts.
				GroupChatElement group = (GroupChatElement) Session.getSession().get("newGroup");
				MessageUserElement el=new MessageUserElement(group.groupId, group.groupName, group.groupImg, "");
				Intent intent=new Intent(this, ChatingActivity.class);
				intent.putExtra("sessionId", 100);
				Session.getSession().put("newMessage",SqLiteUnReadObject.getInstance(this, 1).selectUnReadMessage(el.userId));
				Session.getSession().put("chatEl", el);
				startActivityForResult(intent, 200);
			}else if(resultCode == 777){
				this.finish();
			}
		}
	}
	/**
	 * Built lazily on first use and then reused, so its click listeners are attached once.
	 */
	private PopupWindow popupWindow;

	private void showPopwindow(View parentView) {
		if (popupWindow == null) {
			// 创建一个PopupWindow对象
			View popupWindowView = inflate(R.layout.popupwindow_to_addright);
			popupWindow = new PopupWindow(popupWindowView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			LinearLayout layout_popwindow_main = (LinearLayout) popupWindowView.findViewById(R.id.addRight_main_layout);
			layout_popwindow_main.setOnClickListener(myClickListener);
			LinearLayout sign = (LinearLayout) popupWindowView.findViewById(R.id.addRight_add_layout);
			sign.setOnClickListener(myClickListener);
			LinearLayout cancel = (LinearLayout) popupWindowView.findViewById(R.id.addRight_sweep_layout);
			cancel.setOnClickListener(myClickListener);
			LinearLayout create = (LinearLayout) popupWindowView.findViewById(R.id.addRight_create_layout);
			create.setOnClickListener(myClickListener);
		}
		if (!popupWindow.isShowing()) {
			// The x offset places the menu about two thirds across the anchor. For example, an
			// mWidth of 900 gives 900 - 300 - 5 = 595.
			popupWindow.showAsDropDown(parentView, mWidth - mWidth / 3 - 5, 5);
		}
	}
	/**
	 * 显示标签上的操作
	 * @param parentView
	 */
	private void showOperationPopup(View parentView) {
		// The full-screen popup and its label views are created once; only the label texts change
		// between showings.
		if (mPopupWindow == null) {
			View view = inflate(R.layout.popupwindow_message_operation);
			mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			view.findViewById(R.id.message_operation_main).setOnClickListener(myClickListener);
			view.findViewById(R.id.message_operation_toTop).setOnClickListener(myClickListener);
			operationTopTxt = (TextView) view.findViewById(R.id.message_operation_toTop_txt);
			view.findViewById(R.id.message_operation_toDelete).setOnClickListener(myClickListener);
			view.findViewById(R.id.message_operation_toDisturb).setOnClickListener(myClickListener);
			operationDisturb = (TextView) view.findViewById(R.id.message_operation_toDisturb_txt);
		}
		// The labels are refreshed from the flags recorded at the last long press, so each button
		// shows the opposite of the conversation's current state.
		if (!mPopupWindow.isShowing()) {
			if (operationTopIndex == 0) {
				operationTopTxt.setText("置顶聊天");
			} else {
				operationTopTxt.setText("取消置顶");
			}
			if (operationDisturbIndex == 0) {
				operationDisturb.setText("消息免打扰");
			} else {
				operationDisturb.setText("取消免打扰");
			}
			mPopupWindow.showAtLocation(parentView, Gravity.CENTER_VERTICAL, 0, 0);
		}
	}
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// A tap on the dimmed background closes the popup only once more than 1000 ms have
			// passed since operationTimes.
			case R.id.message_operation_main: {
				if (mPopupWindow != null) {
					long current = System.currentTimeMillis();
					if (current - operationTimes > 1000) {
						mPopupWindow.dismiss();
					}
				}
				break;
			}
			case R.id.message_operation_toTop: {
				operationTop();//置顶
				break;
			}
			case R.id.message_operation_toDelete: {
				// Deleting removes the stored conversation for operationUserId; on success the
				// list is reloaded from the database.
				boolean successDelete = SqLiteNearMsgObject.getInstance(RecentlyChatMessageActivity.this, 1).deleteNM(operationUserId);
				if (successDelete) {//执行删除最近聊天成功
					mPopupWindow.dismiss();//关闭弹出框
					initMessageData();//初始化消息数据
					showToast("删除成功");
				} else {
					showToast("删除失败");
				}
				break;
			}
			case R.id.message_operation_toDisturb: {
				operationDisturb();//消息免打扰
				break;
			}
			case R.id.addRight_main_layout: {
				popupWindow.dismiss();
				break;
			}
			case R.id.addRight_add_layout: {
				startActivity(AddFriendActivity.class);
				popupWindow.dismiss();
			} 
			break;
			// The scanner's result comes back through onActivityResult with request code 200 and
			// RESULT_OK.
			case R.id.addRight_sweep_layout: {
				startActivityForResult(CaptureActivity.class, 200);
				popupWindow.dismiss();
				break;
			}
			case R.id.addRight_create_layout: {
				startActivity(GroupChatActivity.class);
				popupWindow.dismiss();
				break;
			}
			}
		}
	};
}
