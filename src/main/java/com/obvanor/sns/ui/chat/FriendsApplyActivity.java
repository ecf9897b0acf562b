/*
 * Shows incoming friend applications, lets the user accept them, and links to user search and
 * phone contacts. onCreate loads the list through request, and the 4050 reply replaces applyArr
 * and the adapter data. Tapping a row's status view sends an accept request, and its 4060 reply
 * marks the applicant in the local friend table and reloads the list. Accept requests are paired
 * with replies through the pendingEls queue, which both onNetworkAction and onErrorAction drain
 * one entry at a time.
 */
package com.obvanor.sns.ui.chat;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.bravobex.studio.commu.net.HandlerException;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.UnScrollListView;
import com.bravobex.studio.utils.PermissionUtil;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.FriendApplyElement;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.FriendApplyListResponse;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.sqlite.SqLiteFriendsObject;
import com.obvanor.sns.ui.adapter.FriendApplyAdapter;

import java.util.ArrayList;
import java.util.LinkedList;

public class FriendsApplyActivity extends SNavigationActivity {

	private SNSApplication app;
	/**
	 * Replaced wholesale by each successful 4050 reply; row clicks index into it, so it must stay
	 * the same list the adapter was given.
	 */
	private ArrayList<FriendApplyElement> applyArr = new ArrayList<FriendApplyElement>();
	private FriendApplyAdapter applyAdapter;
	/**
	 * Holds the application most recently tapped. Applications whose accept requests are in flight
	 * are queued in pendingEls in request order and taken out as each 4060 reply arrives.
	 */
	private FriendApplyElement el;
	private LinkedList<FriendApplyElement> pendingEls = new LinkedList<FriendApplyElement>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBackgroundDrawable(R.color.color9);
		this.app = (SNSApplication) this.getApplication();
		this.setContentView(R.layout.screen_friend_apply);
		this.registerHeadComponent();
		this.setHeadTitle("新的朋友");
		this.getLeftPanel().setVisibility(View.VISIBLE);
		this.getRightPanel().setVisibility(View.GONE);
		this.registerComponent();
		// The first load passes refresh true, while the reload after an accept passes false.
		this.request(true);
	}

	private void registerComponent() {
		this.findViewById(R.id.search_layout).setOnClickListener(
				myClickListener);
		this.findViewById(R.id.search_edit).setOnClickListener(myClickListener);
		this.findViewById(R.id.friend_new_phone_contact).setOnClickListener(
				myClickListener);
		this.findViewById(R.id.friend_new_system_search).setOnClickListener(
				myClickListener);
		UnScrollListView applyList = (UnScrollListView) this
				.findViewById(R.id.friend_apply_list);
		// The adapter gets myClickListener, so clicks on each row's status view reach the
		// item_add_user_status case below.
		this.applyAdapter = new FriendApplyAdapter(this, myClickListener);
		applyList.setAdapter(applyAdapter);
		applyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes applyArr, which matches the adapter rows because both are
				// set from the same 4050 reply.
				FriendApplyElement el = applyArr.get(position);
				Intent intent = new Intent(FriendsApplyActivity.this,
						UserInfoActivity.class);
				intent.putExtra("userId", el.mApplyUserId);
				// A fixed sessionId of 90 is passed along with the applicant's user id.
				intent.putExtra("sessionId", 90);
				startActivity(intent);
			}
		});
	}

	private void request(boolean refresh) {
		ConnectionManager.getInstance().requestFriendApplyList(
				app.getUser_2().sessionId, app.getUser_2().userId, refresh, this);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 4050) {
			FriendApplyListResponse resp = (FriendApplyListResponse) response;
			if (resp.getStatusCode() == 0) {
				this.applyArr = resp.applyArr;
				this.applyAdapter.setDataSource(applyArr);
			} else
				this.showToast(resp.getMsg());
		} else if (cmd == 4060) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			// The entry is polled before the status check, so a failed status still removes it and
			// later replies keep matching the right application.
			FriendApplyElement accepted = pendingEls.poll();
			if (resp.getStatusCode() == 0) {
				// Marks the applicant as status 5 in the local friend table, with the name and
				// picture of the request, then reloads the list from the server.
				SqLiteFriendsObject.getInstance(this, 1).changeFriendUser(
						new FriendElement(accepted.mApplyUserId, accepted.mApplyUserNickName, accepted.mApplyUserImg, ""),
						5);
				this.request(false);
				this.showToast("好友添加成功");
			} else
				this.showToast(resp.getMsg());
		}
	}

	private View.OnClickListener myClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.friend_new_phone_contact:
				boolean result = PermissionUtil.getInstance(
						FriendsApplyActivity.this).requestPermission(
						new String[] { Manifest.permission.READ_CONTACTS },
						PermissionUtil.PERMISSION_REQUEST_CONTACT);
				// When the call returns true the contacts screen opens at once; otherwise the
				// user's answer arrives in onRequestPermissionsResult.
				if (result) {
					Log.i("marlow", "true");
					FriendsApplyActivity.this
							.startActivity(PhoneContactActivity.class);
				} else {
					Log.i("marlow", "false");
				}
				break;
			case R.id.search_layout:
			case R.id.search_edit:
				FriendsApplyActivity.this
						.startActivity(SearchUserActivity.class);
				break;

			case R.id.item_add_user_status:
				// Each status view carries its FriendApplyElement as its tag, set by the adapter.
				el = (FriendApplyElement) v.getTag();
				// Only applications with status "000" send an accept; taps on any other status do
				// nothing.
				if (el.mApplyStatus.equals("000")) {
					// Queued before the request is sent so that the reply or error always finds an
					// entry to take.
					pendingEls.add(el);
					ConnectionManager.getInstance().requestPassFriendApply(
							app.getUser_2().sessionId, app.getUser_2().userId,
							el.mApplyUserId, true, FriendsApplyActivity.this);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		PermissionUtil.getInstance(this);
		// Only the contacts request code is handled: if every permission was granted the contacts
		// screen opens, otherwise a missing-permission dialog is shown.
		if (requestCode == PermissionUtil.PERMISSION_REQUEST_CONTACT) {
			if (PermissionUtil.getInstance(this).hasAllPermissionsGranted(
					grantResults)) {
				Log.i("marlow", "all");
				FriendsApplyActivity.this
						.startActivity(PhoneContactActivity.class);
			} else {
				PermissionUtil.getInstance(this).showMissingPermissionDialog(
						"读取联系人");
			}
		}
	}

	@Override
	protected void onErrorAction(int commandId, HandlerException ex) {
		super.onErrorAction(commandId, ex);
		// A failed accept gets no 4060 reply, so its queued application is dropped here.
		if (commandId == 4060) {
			pendingEls.poll();
		}
	}
}
