/*
 * Shows the scene list fetched from the server for the type code "777777". For a logged-in user,
 * it marks each scene the user already subscribes to by matching scene ids against rows read once
 * from the local SQLite store, so the marks reflect the store as it was at creation. Tapping a row
 * stores the element in Session under "sceneel" and calls onBackAction(189). Tapping a row's
 * button sends a subscription request; a successful 5021 reply sets isOrder, rewrites the local
 * row and refreshes the list.
 */
package com.obvanor.sns.ui.map;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.Session;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.ScenceElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.response.ScenesListResponse;
import com.obvanor.sns.sqlite.SqliteSceneObject;
import com.obvanor.sns.ui.adapter.ScenesListAdapter;

import java.util.ArrayList;

public class ScenesHobbyActivity extends SNavigationActivity {
	private ScenesListAdapter adapter;
	private SNSApplication mApp;
	private SqliteSceneObject sqliteObj;
	/**
	 * The current user's subscribed scenes, read at creation; it stays null when logged out, which
	 * checkInOrder treats as an empty list.
	 */
	private ArrayList<ScenceElement> orderArr;
	private PopupDialog mPopupDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_scenes_hobby);
		setBackgroundDrawable(R.color.color9);
		mApp = (SNSApplication) getApplication();

		registerHeadComponent();
		setHeadTitle("兴趣场景");
		registerComponent();

		getRightPanel().setVisibility(View.GONE);

		// 获取兴趣场景列表
		ConnectionManager.getInstance().requestScenesMore("777777", this);
	}

	/**
	 * sqliteObj and orderArr are only assigned when logged in, and the adapter is given the login
	 * state.
	 */
	private void registerComponent() {
		if (mApp.isLogin()) {
			sqliteObj = SqliteSceneObject.getInstance(this);
			orderArr = sqliteObj.select(mApp.getUser_2().userId);
		}

		ListView list = (ListView) findViewById(R.id.list_hobby);
		list.setOnItemClickListener(itemClickListener);

		adapter = new ScenesListAdapter(this, mApp.isLogin());
		adapter.setOnClickListener(listener);

		list.setAdapter(adapter);
	}

	private android.view.View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The adapter puts the row's element in the clicked view's tag.
			ScenceElement el = (ScenceElement) view.getTag();
			onOrderAction(el);
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long l) {
			ScenceElement el = (ScenceElement) adapter.getItem(position);

			// The receiving screen reads the chosen scene back from Session under "sceneel".
			Session.getSession().put("sceneel", el);
			onBackAction(189);
		}
	};

	private void onOrderAction(ScenceElement el) {
		ConnectionManager.getInstance().requestScenesOrder(
				mApp.getUser_2().userId, el, this);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 50018) { // 更多
			ScenesListResponse resp = (ScenesListResponse) response;

			if (resp.getStatusCode() == 0) {
				if (mApp.isLogin()) {
					// For example, if orderArr holds sceneIds "3" and "8", a reply element with
					// sceneId "8" gets isOrder true and one with "5" gets false.
					for (ScenceElement el : resp.dataArr) {
						el.isOrder = checkInOrder(el, orderArr);
					}
				}
				adapter.addItems(resp.dataArr);
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 5021) {
			ResultStatusResponse resp = (ResultStatusResponse) response;

			if (resp.getStatusCode() == 0) {
				ScenceElement el = (ScenceElement) resp.getTag();
				el.isOrder = true;
				el.userId = mApp.getUser_2().userId;

				// Deleting before inserting leaves a single row per user and scene even if this
				// scene was stored earlier.
				sqliteObj.delete(el.userId, el.sceneId);
				sqliteObj.insert(el);

				adapter.notifyDataSetChanged();
			}
			showToast(resp.getMsg());
		}
	}

	/**
	 * Linear scan comparing sceneId with equals; a null list or no match gives false, and
	 * sceneEl.sceneId must not be null.
	 */
	private boolean checkInOrder(ScenceElement sceneEl,
			ArrayList<ScenceElement> arr) {
		boolean isExsit = false;

		if (arr != null) {
			for (ScenceElement el : arr) {
				if (sceneEl.sceneId.equals(el.sceneId)) {
					isExsit = true;
					break;
				}
			}
		}
		return isExsit;
	}

	private void showAskDialog(String msg, final ScenceElement el) {
		if (mPopupDialog == null) {
			mPopupDialog = new PopupDialog(this);
			mPopupDialog.setGravity(android.view.Gravity.CENTER);

			mPopupDialog.setPositiveButton("订阅",
					new PopupDialog.DialogOnClickListener() {

						@Override
						public void onClick(View v) {
							onOrderAction(el);
							onBackAction(199);
						}
					});

			mPopupDialog.setNegativeButton("取消", new PopupDialog.DialogOnClickListener() {

				@Override
				public void onClick(View v) {
					onBackAction(199);
				}
			});
		}
		mPopupDialog.setMessage(msg);
		mPopupDialog.setTitle("温馨提示");

		if (!mPopupDialog.isShowing()) {
			mPopupDialog.show(getWindow().getDecorView(), -1, -1);
		}
	}
}
