/*
 * Lists the user's group chats from the local database, reloading them on each onResume and again
 * once the server reply to the request sent in onCreate has been stored. groupArr is always the
 * list last handed to the adapter, so a row position maps straight to its GroupChatElement;
 * loadGroups replaces both together. A row click goes through onGroupClick, which a subclass can
 * override to change what picking a group does. The head's right button opens the group-creation
 * screen.
 */
package com.obvanor.sns.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.Session;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.GroupChatElement;
import com.obvanor.sns.elements.MessageUserElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.GroupChatListResponse;
import com.obvanor.sns.sqlite.SqLiteGroupObject;
import com.obvanor.sns.sqlite.SqLiteUnReadObject;
import com.obvanor.sns.ui.adapter.GroupChatMainAdapter;

import java.util.ArrayList;

/**
 * "我的群组"：本地群聊列表，每次显示时重读，打开后向服务器刷新（8010）；"+" 创建群聊；点击进入群聊。
 */
public class GroupChatActivity extends SNavigationActivity {
	protected SNSApplication app;
	private ListView groupList;
	private View hintView;
	private GroupChatMainAdapter adapter;
	/**
	 * Kept in step with the adapter's data, so the position from a click indexes the same element;
	 * starts empty rather than null.
	 */
	private ArrayList<GroupChatElement> groupArr = new ArrayList<GroupChatElement>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SNSApplication) getApplication();
		setContentView(R.layout.screen_group_chat);
		registerHeadComponent();
		setHeadTitle("我的群组");
		getRightImg().setImageResource(R.mipmap.icon_right_top_add);
		registerComponent();
		// Sent after registerComponent, so the adapter and hint view already exist when
		// onNetworkAction calls loadGroups.
		ConnectionManager.getInstance().requestGetGroupChat(app.getUser_2().sessionId, true, this);
	}

	private void registerComponent() {
		hintView = findViewById(R.id.group_chat_hint);
		groupList = (ListView) findViewById(R.id.group_chat_list);
		adapter = new GroupChatMainAdapter(this);
		groupList.setAdapter(adapter);
		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Valid because loadGroups gives this same list to the adapter.
				onGroupClick(groupArr.get(position));
			}
		});
	}

	private void loadGroups() {
		groupArr = SqLiteGroupObject.getInstance(this, 1).selectUserGroup();
		adapter.setDataSource(groupArr);
		// The hint shows only when the table has no groups: size 0 makes it VISIBLE, size 3 makes
		// it GONE.
		hintView.setVisibility(groupArr.size() > 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * 进入群聊：ChatingActivity 从 Session 读取 chatEl 和 newMessage，sessionId 100 表示群聊。
	 */
	protected void onGroupClick(GroupChatElement group) {
		// The group id fills the user-id slot, so the unread lookup and setChatUserId below are
		// keyed by group id for group chats.
		MessageUserElement el = new MessageUserElement(group.groupId, group.groupName, group.groupImg, "");
		el.type = "group";
		// Both Session entries are written before startActivity, so they are in place when the
		// chat screen starts.
		Session.getSession().put("newMessage", SqLiteUnReadObject.getInstance(this, 1).selectUnReadMessage(el.userId));
		Session.getSession().put("chatEl", el);
		app.setChatUserId(el.userId);
		Intent intent = new Intent(this, ChatingActivity.class);
		intent.putExtra("sessionId", 100);
		startActivity(intent);
	}

	@Override
	protected void onRightAction() {
		// sessionId 200 makes FriendsAddGroupActivity create a group chat; it answers 99 on success.
		Intent intent = new Intent(this, FriendsAddGroupActivity.class);
		intent.putExtra("sessionId", 200);
		startActivityForResult(intent, 200);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadGroups(); // a group made, renamed or left since
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 8010) {
			GroupChatListResponse resp = (GroupChatListResponse) response;
			if (resp.getStatusCode() == 0) {
				// The server list is written to the local table first and loadGroups then reads it
				// back, so the screen shows the database rather than the raw reply. On a non-zero
				// status the shown list stays as it was.
				SqLiteGroupObject.getInstance(this, 1).insertUserGroup(resp.groupChatArr);
				loadGroups();
			}
		}
	}
}
