/*
 * Lists the users whose posts are hidden from the feed, loading them from the server and filling
 * the rows when a command 4000 response arrives. A long press opens a small menu that unblocks the
 * user (command 4230), after which page 1 is reloaded. The right button opens
 * SeeInfoFriendListActivity with auth set, and tapping a row opens the user's profile. Either
 * screen returning RESULT_OK triggers a reload. adapter.nowPage is set before each request so the
 * response handler knows whether to clear the list first.
 */
package com.obvanor.sns.ui.ucenter.usetting.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.RefreshListView;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.response.UserFriendResponse;
import com.obvanor.sns.ui.adapter.BlackAdapter;
import com.obvanor.sns.ui.chat.UserInfoActivity;

import java.util.ArrayList;

/**
 * 信息流屏蔽列表
 */
public class LetSeeInfoActivity extends SNavigationActivity {

	private SNSApplication app;
	private BlackAdapter adapter;
	private RefreshListView listView;
	private ArrayList<FriendElement> pdatas;
	/**
	 * Stays true while the last response held at least 10 entries, and gates the scroll-to-end
	 * paging check.
	 */
	private boolean hasNext=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_let_see_info);
		registerHeadComponent();
		setHeadTitle("信息流屏蔽列表");
		getRightLabel().setText("添加");
		app = (SNSApplication) getApplication();
		registerComponent();
		// The first load asks for page 1, so the response replaces any rows.
		loadData(10, 1, 1);
	}

	// 注册组件
	private void registerComponent() {
		listView = (RefreshListView) findViewById(R.id.see_list);
		pdatas = new ArrayList<FriendElement>();
		adapter = new BlackAdapter(this, pdatas);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// loadData uses only its third argument, so a pull-to-refresh always reloads page
				// 1 whatever adapter.size is.
				loadData(adapter.size, 1, 1);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 空闲状态
					// Paging needs three conditions: no load in flight, the last row visible and
					// more data expected; isloading stays true until a 4000 response clears it, so
					// repeated idle events do not fire again.
					if (!adapter.isloading
							&& view.getLastVisiblePosition() == view.getCount() - 1 && hasNext) {// 滚动到最后一位的时候
						adapter.isloading = true;
						// Records the next page number in curPage, one past the page last
						// requested.
						adapter.curPage = adapter.nowPage + 1;
					}
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The user id comes from the String tag on the name view of the pressed row.
				TextView tv = (TextView) view.findViewById(R.id.item_follow_name);
				String uid = (String) tv.getTag();
				onLongClickAction(uid);
				// Returning true consumes the long press, so the item-click handler does not also
				// open the profile.
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.item_follow_name);
				String uid = (String) tv.getTag();
				Intent intent = new Intent(LetSeeInfoActivity.this,
						UserInfoActivity.class);
				intent.putExtra("userId", uid);
				startActivityForResult(intent, 546);
			}
		});
	}

	// 取消屏蔽单个
	private void onLongClickAction(final String uid) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View v = inflate(R.layout.popupwindow_menu_photo);
		builder.setView(v);
		final AlertDialog dialog = builder.show();
		dialog.show();
		View photo = v.findViewById(R.id.photo_de);
		TextView deleteText = (TextView) v.findViewById(R.id.delete_text);
		// The photo menu layout is reused: its delete entry is relabelled as unblock, and the
		// video entry is hidden below.
		deleteText.setText("取消屏蔽");
		photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The unblock reply arrives as command 4230 in onNetworkAction.
				ConnectionManager.getInstance().requestDeleteDynamicUnseed(
						app.getUser_2().sessionId, uid, true,
						LetSeeInfoActivity.this);
			}
		});
		v.findViewById(R.id.video_v).setVisibility(View.GONE);

	}

	private void loadData(final int pageSize, int currentPage, int requestPage) {
		// nowPage is stored before the request because the response handler clears the list only
		// when it equals 1.
		adapter.nowPage = requestPage;
		ConnectionManager.getInstance().requestGetUnseedUserList(
				app.getUser_2().sessionId, this);
	}

	@Override
	protected void onRightAction() {
		Intent intent = new Intent(this, SeeInfoFriendListActivity.class);
		// With auth true, the picker sends the add-block request itself instead of only returning
		// the chosen ids.
		intent.putExtra("auth", true);
		startActivityForResult(intent, 273);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every row's selection flag is reset to false, keyed by its position.
		for (int i = 0; i < pdatas.size(); i++) {
			adapter.getIsSelected().put(i, false);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the picker (273) and the profile (546) trigger a reload only when they finish with
		// RESULT_OK.
		if (requestCode == 273 && resultCode == Activity.RESULT_OK) {
			loadData(10, 1, 1);
		} else if (requestCode == 546	&& resultCode == Activity.RESULT_OK) {
			loadData(10, 1, 1);
		}
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 4000) {
			UserFriendResponse resp = (UserFriendResponse) response;
			listView.onRefreshComplete();
			if (resp.getStatusCode() == 0) {
				adapter.isloading = false;
				// For example, 10 entries leaves hasNext true and 9 entries sets it false.
				hasNext = resp.friendArr.size() >= 10 ? true : false;
				if (adapter.nowPage == 1) {
					pdatas.clear();
				}
				pdatas.addAll(resp.friendArr);
				// The selection map is keyed by list position, so every row gets an entry after
				// the list changes.
				for (int i = 0; i < pdatas.size(); i++) {
					adapter.getIsSelected().put(i, false);
				}
				adapter.notifyDataSetChanged();
			} else
				showToast(resp.getMsg());
		} else if (cmd == 4230) {// 取消屏蔽
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				showToast("取消成功");
				// After a successful unblock, page 1 is reloaded so the removed user disappears.
				loadData(10, 1, 1);
			} else
				showToast(resp.getMsg());
		}
	}
}
