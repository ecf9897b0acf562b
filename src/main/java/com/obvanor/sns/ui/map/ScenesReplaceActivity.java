/*
 * Lets the user browse and manage scenes in three grids: subscribed scenes (recommended ones when
 * logged out), interest scenes and city scenes. Default scenes are cached in SQLite and read back
 * with select("0") and split by sceneType, where "666666" goes to the city grid and anything else
 * to the interest grid. A logged-in user's subscriptions are cached under their own user id. On
 * creation it shows cached data, then requests the default list and, when logged in, the user's
 * list. Replies 5019 and 5020 replace the cache and grids, while 5021 and 5022 change one row and
 * reload the subscribed grid from the store. A receiver registered in onCreate and unregistered in
 * onDestroy keeps the current-city label up to date.
 */
package com.obvanor.sns.ui.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.UnScrollGridView;
import com.bravobex.studio.utils.Session;
import com.obvanor.sns.UserCacheManager;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.ScenceElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.response.ScenesListResponse;
import com.obvanor.sns.sqlite.SqliteSceneObject;
import com.obvanor.sns.ui.adapter.ScenceGridAdapter;

import java.util.ArrayList;

public class ScenesReplaceActivity extends SNavigationActivity {
	private TextView tvCurCity;
	private ScenceGridAdapter adapterOrder, adapterCity, adapterHobby;
	private SqliteSceneObject sqliteObj;
	private UserCacheManager mUserMrg;
	private SNSApplication mApp;
	private TextView tvOrderLabel;
	/**
	 * Listens for "com.gps.location.notify"; it must be unregistered in onDestroy, or the activity
	 * stays referenced by the system after it is gone.
	 */
	private ShowMeBroadcastReceiver mShowmeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_scenes_replace);
		setBackgroundDrawable(R.color.color9);
		mApp = (SNSApplication) getApplication();
		mUserMrg = UserCacheManager.getInstance();

		registerHeadComponent();
		setHeadTitle("场景编辑");
		getRightPanel().setVisibility(View.GONE);

		// 增加广播
		mShowmeReceiver = new ShowMeBroadcastReceiver();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("com.gps.location.notify");
		registerReceiver(mShowmeReceiver, myFilter);

		registerComponent();

		// 获取默认场景列表
		ConnectionManager.getInstance().requestScenesDefault(this);

		// The user's list is only requested when logged in, because its reply handler reads
		// getUser_2().userId.
		if (mApp.isLogin() == true) {
			// 获取用户关注的场景
			ConnectionManager.getInstance().requestScenesUserList(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mApp.isLogin()) {
			tvOrderLabel.setText("订阅场景");

			adapterOrder.clear();
			adapterOrder.addItems(sqliteObj.select(mApp.getUser_2().userId));
		} else {
			tvOrderLabel.setText("推荐场景");
		}
	}

	private void registerComponent() {

		// sqliteObj must exist before the select("0") at the end of this method and before
		// onResume runs.
		sqliteObj = SqliteSceneObject.getInstance(this);

		tvCurCity = (TextView) findViewById(R.id.tv_current_city);
		// The label starts from the location helper's current value and changes only when the
		// broadcast arrives.
		tvCurCity.setText(mApp.locaitonUtil.cityName);

		tvOrderLabel = (TextView) findViewById(R.id.tv_order_label);

		UnScrollGridView grid1 = (UnScrollGridView) findViewById(R.id.grid_order);
		grid1.setOnItemClickListener(listener1);
		grid1.setOnItemLongClickListener(itemLongClickListener);

		adapterOrder = new ScenceGridAdapter(this, 1);
		grid1.setAdapter(adapterOrder);

		UnScrollGridView grid2 = (UnScrollGridView) findViewById(R.id.grid_hobby);
		grid2.setOnItemClickListener(listener2);

		adapterHobby = new ScenceGridAdapter(this, 2);
		grid2.setAdapter(adapterHobby);

		// 给"兴趣场景"绑定"更多"图片按钮事件
		ImageView tvHobbyMore = (ImageView) findViewById(R.id.img_hobby_more);
		tvHobbyMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Request code 100 is the one onActivityResult checks.
				startActivityForResult(ScenesHobbyActivity.class, 100);
			}
		});

		UnScrollGridView grid3 = (UnScrollGridView) findViewById(R.id.grid_city);
		grid3.setOnItemClickListener(listener3);

		adapterCity = new ScenceGridAdapter(this, 2);
		grid3.setAdapter(adapterCity);

		// 给"城市场景"绑定"更多"图片按钮事件
		ImageView tvCityMore = (ImageView) findViewById(R.id.img_city_more);
		tvCityMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivityForResult(ScenesCityActivity.class, 100);
			}
		});

		// Fills the city and interest grids from the cache before the network reply arrives.
		ArrayList<ScenceElement> arr = sqliteObj.select("0");
		updateDefaultScene(arr);
	}

	private AdapterView.OnItemClickListener listener1 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long l) {
			ScenceElement el = (ScenceElement) adapterOrder.getItem(position);

			onBrowseScene(el);
		}
	};

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// When logged out, this grid holds recommended defaults, so no cancel dialog is
			// offered; returning true still consumes the long press so no item click follows.
			if (mApp.isLogin()) {
				ScenceElement el = (ScenceElement) adapterOrder
						.getItem(position);

				showAskCancelDialog("确定要取消" + el.sceneName + "场景订阅？", el);
			}
			return true;
		}
	};

	private AdapterView.OnItemClickListener listener2 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long l) {
			ScenceElement el = (ScenceElement) adapterHobby.getItem(position);

			// A scene already stored for this user and sceneId opens directly; otherwise the user
			// chooses between subscribing and only viewing. When logged out it always opens.
			if (mApp.isLogin()) {
				if (sqliteObj
						.isExsit(mApp.getUser_2().userId, el.sceneId)) {
					onBrowseScene(el);
				} else {
					showAskOrderDialog("您是否订阅" + el.sceneName + "场景,还是仅查看？", el);
				}
			} else {
				onBrowseScene(el);
			}
		}
	};

	private AdapterView.OnItemClickListener listener3 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long l) {
			ScenceElement el = (ScenceElement) adapterCity.getItem(position);

			if (mApp.isLogin()) {
				if (sqliteObj.isExsit(mApp.getUser_2().userId, el.sceneId)) {
					onBrowseScene(el);
				} else {
					showAskOrderDialog("您是否订阅" + el.sceneName + "场景,还是仅查看？", el);
				}
			} else {
				onBrowseScene(el);
			}
		}
	};

	/**
	 * Example: elements with sceneType "666666", "777777" and "666666" put the first and third in
	 * the city grid and the second in the interest grid. sceneType must not be null. When logged
	 * out, the subscribed grid shows the whole list.
	 */
	private void updateDefaultScene(ArrayList<ScenceElement> arr) {
		adapterCity.clear();
		adapterHobby.clear();

		for (ScenceElement el : arr) {
			if (el.sceneType.equalsIgnoreCase("666666")) {
				adapterCity.addItem(el);
			} else {
				adapterHobby.addItem(el);
			}
		}
		if (!mApp.isLogin()) {
			adapterOrder.clear();
			adapterOrder.addItems(arr);
		}
	}

	/**
	 * 保存选中的场景并返回
	 * 
	 * @param el
	 */
	private void onBrowseScene(ScenceElement el) {
		Session.getSession().put("sceneel", el);
		onBackAction(189);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result 189 from a child list is passed on; the child has already placed the chosen
		// scene in Session.
		if (requestCode == 100) {
			switch (resultCode) {
			case 189:
				onBackAction(resultCode);
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// 5020 replaces the user's cached subscriptions: it deletes all their rows, stamps the
		// current user id on each element so select(userId) finds them, then inserts them.
		if (cmd == 5020) {
			ScenesListResponse resp = (ScenesListResponse) response;
			if (resp.getStatusCode() == 0) {
				adapterOrder.clear();
				adapterOrder.addItems(resp.dataArr);

				sqliteObj.delete(mApp.getUser_2().userId);

				for (ScenceElement el : resp.dataArr) {
					el.userId = mApp.getUser_2().userId;
				}

				sqliteObj.insert(resp.dataArr);
			}
		} else if (cmd == 5019) {
			ScenesListResponse resp = (ScenesListResponse) response;
			if (resp.getStatusCode() == 0) {
				// Old defaults are removed first so the cache holds only the latest list, which
				// registerComponent reads on the next start.
				sqliteObj.delete("0");
				sqliteObj.insert(resp.dataArr);

				updateDefaultScene(resp.dataArr);
			}
		} else if (cmd == 5021) {
			ResultStatusResponse resp = (ResultStatusResponse) response;

			if (resp.getStatusCode() == 0) {
				ScenceElement el = (ScenceElement) resp.getTag();
				// The tag is the element attached to the subscription request; it gets the current
				// user id before it is stored.
				el.userId = mApp.getUser_2().userId;

				// 先删除后添加，操作数据
				sqliteObj.delete(el.userId, el.sceneId);
				sqliteObj.insert(el);

				adapterOrder.clear();
				// The grid is rebuilt from the store rather than appended to, so it matches the
				// rows exactly.
				adapterOrder.addItems(sqliteObj.select(el.userId));
			}
			// For a subscription reply the server message is shown on both success and failure.
			showToast(resp.getMsg());
		} else if (cmd == 5022) {
			ResultStatusResponse resp = (ResultStatusResponse) response;

			if (resp.getStatusCode() == 0) {
				ScenceElement el = (ScenceElement) resp.getTag();
				el.userId = mApp.getUser_2().userId;

				// A cancellation only deletes the row; the grid is then rebuilt from what remains.
				sqliteObj.delete(el.userId, el.sceneId);

				adapterOrder.clear();
				adapterOrder.addItems(sqliteObj.select(el.userId));
			}
		}

	}

	private class ShowMeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context content, Intent intent) {
			// 读取action值
			if (intent.getAction().equals("com.gps.location.notify")) {
				// Other actions are ignored; only this one updates the city label.
				tvCurCity.setText(mApp.locaitonUtil.cityName);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		/* 取消注册广播 */
		unregisterReceiver(mShowmeReceiver);
	}

	private void showAskOrderDialog(String msg, final ScenceElement el) {
		// A new dialog is built on each call, so its buttons always act on the element passed in.
		PopupDialog mPopupDialog = new PopupDialog(this);
		mPopupDialog.setGravity(android.view.Gravity.CENTER);

		mPopupDialog.setPositiveButton("订阅", new PopupDialog.DialogOnClickListener() {

			@Override
			public void onClick(View v) {
				// Subscribing does not open the scene; the subscribed grid changes only when the
				// 5021 reply arrives.
				onOrderAction(el);
			}
		});

		mPopupDialog.setNegativeButton("仅查看", new PopupDialog.DialogOnClickListener() {

			@Override
			public void onClick(View v) {
				onBrowseScene(el);
			}
		});

		mPopupDialog.setMessage(msg);
		mPopupDialog.setTitle("温馨提示");

		if (!mPopupDialog.isShowing()) {
			mPopupDialog.show(getWindow().getDecorView(), -1, -1);
		}
	}

	private void onOrderAction(ScenceElement el) {
		ConnectionManager.getInstance().requestScenesOrder(
				mApp.getUser_2().userId, el, this);
	}

	private void showAskCancelDialog(String msg, final ScenceElement el) {
		PopupDialog mPopupDialog = new PopupDialog(this);
		mPopupDialog.setGravity(android.view.Gravity.CENTER);

		mPopupDialog.setPositiveButton("确定", new PopupDialog.DialogOnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the cancellation; the local row is removed only after a successful 5022
				// reply.
				onCancelAction(el);
			}
		});

		mPopupDialog.setNegativeButton("取消", new PopupDialog.DialogOnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		mPopupDialog.setMessage(msg);
		mPopupDialog.setTitle("温馨提示");

		if (!mPopupDialog.isShowing()) {
			mPopupDialog.show(getWindow().getDecorView(), -1, -1);
		}
	}

	private void onCancelAction(ScenceElement el) {
		ConnectionManager.getInstance().requestScenesCancel(
				mApp.getUser_2().userId, el, this);
	}
}
