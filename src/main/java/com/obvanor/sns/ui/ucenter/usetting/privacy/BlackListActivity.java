/*
 * Shows the user's blacklist read from the local SQLite store and opens a user's profile when a
 * row is tapped. When that profile screen returns with request code 546, the list is reloaded from
 * the same store, so changes made there show up. onNetworkAction also accepts command 4000
 * friend-list responses: a page-1 response replaces the rows and later pages are appended.
 */
package com.obvanor.sns.ui.ucenter.usetting.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.RefreshListView;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.response.UserFriendResponse;
import com.obvanor.sns.sqlite.SqLiteBlackUserObject;
import com.obvanor.sns.ui.adapter.BlackAdapter;
import com.obvanor.sns.ui.chat.UserInfoActivity;

import java.util.ArrayList;

/**
 * 黑名单列表页面
 */
public class BlackListActivity extends SNavigationActivity {

	private SNSApplication app;
	private BlackAdapter adapter;
	private RefreshListView listView;
	private ArrayList<FriendElement> pdatas;
	/**
	 * Set to false once a 4000 response returns fewer than 10 friends, which marks the last page.
	 */
	private boolean hasNext=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_black_list);
		registerHeadComponent();
		setHeadTitle("黑名单");
		getRightPanel().setVisibility(View.GONE);
		app = (SNSApplication) getApplication();
		registerComponent();
	}

	private void registerComponent(){
		listView = (RefreshListView) findViewById(R.id.black_list_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header and footer rows, such as the end marker added below, report id -1, so
				// only real user rows open a profile.
				if(id != -1){
					TextView tv=(TextView) view.findViewById(R.id.item_follow_name);
					Intent intent=new Intent(BlackListActivity.this, UserInfoActivity.class);
					// The user id is read from the name view's tag, so the row layout must keep a
					// String tag on that view.
					intent.putExtra("userId", (String)tv.getTag());
					// Request code 546 is what onActivityResult checks before reloading the list.
					startActivityForResult(intent, 546);
				}
			}
		});
		View endTv=inflate(R.layout.list_foot_black_list);
		listView.addFooterView(endTv);
		pdatas = new ArrayList<FriendElement>();
		pdatas.addAll(SqLiteBlackUserObject.getInstance(this, 1).getBlackUsers(1));
		adapter = new BlackAdapter(this, pdatas);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 根据上面发送过去的请求码来区别的
		if (requestCode == 546) {
			// The list is reloaded whatever the result code is, so removing a block on the profile
			// screen is reflected when the user comes back.
			pdatas.clear();
			pdatas.addAll(SqLiteBlackUserObject.getInstance(this, 1).getBlackUsers(1));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 4000) {
			UserFriendResponse resp = (UserFriendResponse) response;
			listView.onRefreshComplete();
			if (resp.getStatusCode() == 0) {
				adapter.isloading = false;
				// A page-1 response replaces the rows and any later page is appended to them.
				if (adapter.curPage == 1) {
					pdatas.clear();
				}
				// A short page ends paging; for example, 7 entries is fewer than 10, so no further
				// page is expected.
				if (resp.friendArr.size() < 10) {
					hasNext = false;
				}
				pdatas.addAll(resp.friendArr);
				adapter.notifyDataSetChanged();
			} else
				showToast(resp.getMsg());
		}
	}
}
