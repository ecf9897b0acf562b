/*
 * Lists recent conversations from the local database and opens the chat screen for the tapped row.
 * The list is reloaded on each onResume, and on every "message" or "notify" broadcast while the
 * screen is in the foreground, because the receiver is registered in onResume and removed in
 * onPause. openChat sets the Session entries and the chat user id before starting ChatingActivity
 * for a result. onActivityResult reuses openChat to jump into a group created from the chat
 * settings.
 */
package com.obvanor.sns.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravobex.studio.utils.Session;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.GroupChatElement;
import com.obvanor.sns.elements.MessageUserElement;
import com.obvanor.sns.sqlite.SqLiteNearMsgObject;
import com.obvanor.sns.sqlite.SqLiteUnReadObject;
import com.obvanor.sns.ui.adapter.MessageAdapter;
import com.obvanor.sns.ui.chat.ChatingActivity;
import com.obvanor.sns.ui.contact.UserContactActivity;

import java.util.ArrayList;

/**
 * 首页容器：底部三个标签。"消息"是本页的最近聊天列表，"通讯录"和"我"启动 UserContactActivity 和
 * UserCenterActivity。extra "auth" 为 "self" 或 "uCenter" 时直接打开"我"，"home" 停在消息列表。
 */
public class HomeContainerActivity extends SNavigationActivity {
	private SNSApplication app;
	private ListView messageList;
	private View hintView;
	private MessageAdapter messageAdapter;
	/**
	 * This is the same list the adapter shows, so a tapped position indexes the matching
	 * conversation; initMessageData replaces it whole.
	 */
	private ArrayList<MessageUserElement> messageDataList = new ArrayList<MessageUserElement>();
	/**
	 * One receiver object serves every register and unregister pair, so unregisterReceiver always
	 * gets the instance that was registered.
	 */
	private ReceiveBroadCast receiveBroadCast = new ReceiveBroadCast();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SNSApplication) getApplication();
		setContentView(R.layout.screen_home_container);
		registerHeadComponent();
		setHeadTitle("消息");
		getRightPanel().setVisibility(View.GONE);
		registerComponent();

		// Any other value, including a missing extra, keeps the message list; the user center
		// otherwise opens on top of it.
		String auth = getIntent().getStringExtra("auth");
		if ("self".equals(auth) || "uCenter".equals(auth)) {
			startActivity(UserCenterActivity.class);
		}
	}

	private void registerComponent() {
		hintView = findViewById(R.id.home_message_hint);
		messageList = (ListView) findViewById(R.id.home_message_list);
		messageAdapter = new MessageAdapter(this);
		messageList.setAdapter(messageAdapter);
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openChat(messageDataList.get(position));
			}
		});

		findViewById(R.id.home_tab_contact).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(UserContactActivity.class);
			}
		});
		findViewById(R.id.home_tab_ucenter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(UserCenterActivity.class);
			}
		});
	}

	private void openChat(MessageUserElement el) {
		// ChatingActivity reads the conversation and its unread messages from Session.
		Session.getSession().put("newMessage", SqLiteUnReadObject.getInstance(HomeContainerActivity.this, 1).selectUnReadMessage(el.userId));
		Session.getSession().put("chatEl", el);
		// el.userId keys both the unread lookup and the chat user id; for the group built in
		// onActivityResult it holds the group id.
		app.setChatUserId(el.userId);
		Intent intent = new Intent(HomeContainerActivity.this, ChatingActivity.class);
		// 100 群聊，333 系统消息（只读），其余为私聊 200
		if ("group".equals(el.type)) {
			intent.putExtra("sessionId", 100);
		} else if ("system".equals(el.type)) {
			intent.putExtra("sessionId", 333);
		} else {
			intent.putExtra("sessionId", 200);
		}
		// 聊天设置里建了群时，聊天以 111 返回
		startActivityForResult(intent, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 111：新群由 ChatSettingActivity 放在 Session 的 "newGroup"，直接进入它的聊天
		if (requestCode == 200 && resultCode == 111) {
			// The new group is wrapped the same way GroupChatActivity wraps a clicked group, then
			// opened through openChat, which again starts the chat for a result.
			GroupChatElement group = (GroupChatElement) Session.getSession().get("newGroup");
			MessageUserElement el = new MessageUserElement(group.groupId, group.groupName, group.groupImg, "");
			el.type = "group";
			openChat(el);
		}
	}

	/**
	 * 最近聊天列表来自本地数据库，未登录时为空。
	 */
	private void initMessageData() {
		// Logged-out users get a fresh empty list, so the hint shows and the database is not read.
		if (app.isLogin()) {
			messageDataList = SqLiteNearMsgObject.getInstance(this, 1).selectNM();
		} else {
			messageDataList = new ArrayList<MessageUserElement>();
		}
		messageAdapter.setDataSource(messageDataList);
		if (messageDataList.size() > 0) {
			messageList.setVisibility(View.VISIBLE);
			hintView.setVisibility(View.GONE);
		} else {
			messageList.setVisibility(View.GONE);
			hintView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initMessageData();
		// Registered here and removed in onPause, so each resume leaves exactly one registration
		// for the next pause to undo.
		IntentFilter filter = new IntentFilter();
		filter.addAction("message");
		filter.addAction("notify");
		registerReceiver(receiveBroadCast, filter);
	}

	@Override
	protected void onPause() {
		// Unregistered before super.onPause, mirroring the registration made after super.onResume.
		unregisterReceiver(receiveBroadCast);
		super.onPause();
	}

	@Override
	public void onBackAction() {
		super.onBackAction();
		overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
	}

	@Override
	public void onBackPressed() {
		// Routes the system back key through onBackAction, so it gets the same exit animation.
		onBackAction();
	}

	/**
	 * 收到新消息后刷新列表
	 */
	private class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Either action triggers a full reload from the database; the intent's extras are not
			// read.
			initMessageData();
		}
	}
}
