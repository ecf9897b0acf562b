/*
 * Lists the user's friend groups and lets the user open, add or delete a group. request fetches
 * the groups, and only when logged in; the 4020 reply replaces friendGroupArr and the adapter
 * data. A long press asks for confirmation, and delFriendGroup then sends a delete whose 4150
 * reply reloads the list. Opening or adding a group starts FriendsAddGroupActivity with request
 * code 200, and a result code of 99 triggers a reload.
 */
package com.obvanor.sns.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.Session;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.FriendGroupElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.FriendGroupListResponse;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.ui.adapter.FriendGroupAdapter;

import java.util.ArrayList;

public class FriendsGroupActivity extends SNavigationActivity {

	private SNSApplication app;
	private ArrayList<FriendGroupElement> friendGroupArr = new ArrayList<FriendGroupElement>();
	private FriendGroupAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBackgroundDrawable(R.color.color9);
		this.app = (SNSApplication) this.getApplication();
		this.setContentView(R.layout.screen_friend_group);
		this.registerHeadComponent();
		this.setHeadTitle("我的分组");
		this.getLeftPanel().setVisibility(View.VISIBLE);
		this.getRightPanel().setVisibility(View.GONE);
		this.registerComponent();
		this.request(true);
	}

	private void registerComponent() {
		ListView groupList = (ListView) this
				.findViewById(R.id.friend_group_list);
		this.adapter = new FriendGroupAdapter(this);
		groupList.setAdapter(adapter);
		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FriendGroupElement el = friendGroupArr.get(position);

				// The tapped group is handed over through the shared Session key "friendGroupEl",
				// and the launch carries sessionId 100.
				Session.getSession().put("friendGroupEl", el);
				Intent intent = new Intent(FriendsGroupActivity.this,
						FriendsAddGroupActivity.class);
				intent.putExtra("sessionId", 100);
				FriendsGroupActivity.this.startActivityForResult(intent,
						200);
			}
		});
		groupList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// The position is captured at the long press and read from friendGroupArr only
				// when the user confirms.
				final PopupDialog infoDialog = new PopupDialog(FriendsGroupActivity.this);
				infoDialog.setGravity(Gravity.CENTER);
				infoDialog.setPositiveButton("确定", new PopupDialog.DialogOnClickListener() {

					@Override
					public void onClick(View v) {
						FriendGroupElement el = friendGroupArr.get(position);
						delFriendGroup(el);
					}
				});
				infoDialog.setNegativeButton("取消", new PopupDialog.DialogOnClickListener() {

					@Override
					public void onClick(View v) {
						infoDialog.close();
					}
				});
				infoDialog.setMessage("确定要删除分组吗");
				// The dialog is shown only while the activity is not finishing, so no window is
				// opened for a screen that is closing.
				if (!isFinishing())
					infoDialog.show(getWindow().getDecorView(),
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
				// Returning true consumes the long press, so the normal item click does not fire
				// as well.
				return true;
			}
		});
		this.findViewById(R.id.friend_group_add_img).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Adding a group launches the same screen with request code 200 but puts
						// nothing in the Session.
						FriendsGroupActivity.this
								.startActivityForResult(
										FriendsAddGroupActivity.class,
										200);
					}
				});
	}

	private void request(boolean refresh) {
		// When not logged in, nothing is sent and the list keeps its current contents.
		if (this.app.isLogin()) {
			ConnectionManager.getInstance().getFriendGroups(
					app.getUser_2().sessionId, refresh, this);
		}
	}

	private void delFriendGroup(FriendGroupElement el){
		ConnectionManager.getInstance().requestDeleteFriendGroup(this.app.getUser_2().sessionId,
                el.groupId, true, this);
	}
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 4020) {
			FriendGroupListResponse resp = (FriendGroupListResponse) response;
			if (resp.getStatusCode() == 0) {
				this.friendGroupArr = resp.groupArr;
				this.adapter.setDataSource(friendGroupArr);
			} else
				this.showToast(resp.getMsg());
		}else if(cmd == 4150){
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				this.showToast("删除成功");
				// After a successful delete the list is reloaded with refresh false, while the
				// first load in onCreate passes true.
				this.request(false);
			} else
				this.showToast(resp.getMsg());
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request or result code is ignored, so the list is not reloaded.
		if (requestCode == 200
				&& resultCode == 99) {
			this.request(true);
		}
	}
}
