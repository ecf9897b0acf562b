/*
 * Lets the user pick friends to hide from the feed. The rows start from the local friends store,
 * and a search replaces them with server results. The adapter's selection map, keyed by row
 * position, tracks which rows are ticked. Confirming joins the chosen ids with commas. With auth
 * set it sends an add-block request and closes on the 4130 reply; otherwise it returns the ids to
 * the caller in the "uid" extra. Back always finishes with RESULT_OK and an empty intent.
 */
package com.obvanor.sns.ui.ucenter.usetting.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.RefreshListView;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.elements.UserElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.response.SearchUserResponse;
import com.obvanor.sns.response.UserFriendResponse;
import com.obvanor.sns.sqlite.SqLiteFriendsObject;
import com.obvanor.sns.ui.adapter.BlackAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 选择谁不可见/添加屏蔽
 */
public class SeeInfoFriendListActivity extends SNavigationActivity {

	private SNSApplication app;
	private BlackAdapter adapter;
	private RefreshListView listView;
	private EditText edit;
	private TextView hintTxt;
	private TextView allbox;
	private ArrayList<FriendElement> pdatas;
	private boolean hasNext = true;
	private ImageView box;
	/**
	 * Rebuilt on each confirm as comma-terminated ids, for example "12,56,".
	 */
	private String userIds = "";
	/**
	 * Read from the "auth" extra; it decides whether confirming sends the request here or hands
	 * the ids back to the caller.
	 */
	private boolean auth = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_who_not_visible);
		registerHeadComponent();
		setHeadTitle("谁不可见");
		getRightLabel().setText("确定");
		app = (SNSApplication) getApplication();
		auth = getIntent().getBooleanExtra("auth", false);
		registerComponent();
		// Every loaded row gets a false entry so the click handler can unbox a value for any
		// position.
		pdatas.addAll(SqLiteFriendsObject.getInstance(this, 1).getFriends(3));
		for (int i = 0; i < pdatas.size(); i++) {
			adapter.getIsSelected().put(i, false);
		}
		adapter.notifyDataSetChanged();
	}

	// 注册组件
	private void registerComponent() {
		edit = (EditText) findViewById(R.id.not_edit);
		hintTxt = (TextView) findViewById(R.id.search_hint);
		listView = (RefreshListView) findViewById(R.id.not_listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView check = (ImageView) view.findViewById(R.id.item_follow_check);
				// The check view's tag holds the row position, so every shown row must already
				// have an entry in the map, which is why each reload writes false for every index.
				if (adapter.getIsSelected().get(
						(Integer) check.getTag())) {
					adapter.getIsSelected().put(
							(Integer) check.getTag(), false);
				} else {
					adapter.getIsSelected().put(
							(Integer) check.getTag(),true);
				}
				adapter.notifyDataSetChanged();
			}
		});
		View view = findViewById(R.id.not_tv);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSearch();
			}
		});

		pdatas = new ArrayList<FriendElement>();
		adapter = new BlackAdapter(this, pdatas);
		adapter.setListener(listener);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onRefresh() {
				// A refresh goes back to the local friend list, dropping search results and all
				// selections.
				pdatas.clear();
				adapter.getIsSelected().clear();
				pdatas.addAll(SqLiteFriendsObject.getInstance(SeeInfoFriendListActivity.this, 1).getFriends(3));
				for (int i = 0; i < pdatas.size(); i++) {
					adapter.getIsSelected().put(i, false);
				}
				adapter.notifyDataSetChanged();
				// Ends the pull-to-refresh indicator once the rows are rebuilt.
				listView.onRefreshComplete();
			}
		});

		allbox = (TextView) findViewById(R.id.all_check_text);
		allbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This only selects rows; nothing here clears the selections in bulk.
				for (int i = 0; i < pdatas.size(); i++) {
					adapter.getIsSelected().put(i, true);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		}
	};

	private void onSearch() {
		String str = edit.getText().toString().trim();
		// Blank input after trimming only shows a hint and sends no request.
		if (StringTools.isNull(str))
			showToast("请输入搜索内容");
		else{
			ConnectionManager.getInstance().requestSearchFriendsList(
					app.getUser_2().sessionId, str, this);
		}

	}

	@Override
	protected void onRightAction() {
		
		userIds = "";
		// The map keys are positions in pdatas, so the map must match the current list; for
		// example, {0:true, 1:false, 2:true} with ids 12, 34, 56 gives "12,56,".
		Iterator<Map.Entry<Integer, Boolean>> iter = adapter.getIsSelected().entrySet().iterator();
		while (iter.hasNext()) {
		  Map.Entry<Integer, Boolean> entry = iter.next();
		  int key = entry.getKey();
		  boolean val = entry.getValue();
		  if(val){
			  userIds+=pdatas.get(key).id+",";
		  }
		}
		// The string is empty only when no entry is true.
		if(userIds.trim().length()==0){
			showToast("请选择");
		}else{
			if(auth){
				// The id string is sent with its trailing comma, since trim removes only
				// whitespace.
				ConnectionManager.getInstance().requestAddDynamicUnseedUser(app.getUser_2().sessionId, userIds.trim(), this);
			}else{
				Intent intent = new Intent();
				intent.putExtra("uid", userIds);
				// Without auth, the caller receives the ids in the "uid" extra.
				onBackAction(Activity.RESULT_OK, intent);
			}
		}
	}
	
	@Override
	protected void onBackAction() {
		// Back returns RESULT_OK without extras, so a caller that reloads on RESULT_OK, such as
		// LetSeeInfoActivity, also reloads after a plain back.
		Intent intent = new Intent();
		super.onBackAction(Activity.RESULT_OK, intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The hardware back key is consumed here and takes the same RESULT_OK path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			onBackAction(Activity.RESULT_OK, intent);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 4000) {
			UserFriendResponse resp = (UserFriendResponse) response;
			listView.onRefreshComplete();
			if (resp.getStatusCode() == 0) {
				adapter.isloading = false;
				// At least 10 entries means more pages may follow.
				hasNext = resp.friendArr.size() >= 10 ? true : false;
				if (adapter.nowPage == 1) {
					pdatas.clear();
				}
				pdatas.addAll(resp.friendArr);
				for (int i = 0; i < pdatas.size(); i++) {
					adapter.getIsSelected().put(i, false);
				}
				adapter.notifyDataSetChanged();
			} else
				showToast(resp.getMsg());
		} else if (cmd == 4090) {
			SearchUserResponse resp = (SearchUserResponse) response;
			if (resp.getStatusCode() == 0) {
				if (resp.userArr.size() > 0)
					hintTxt.setVisibility(View.GONE);
				else {
					hintTxt.setVisibility(View.VISIBLE);
					hintTxt.setText(R.string.txt_hint_search_no_data);
				}
				// Search results replace the list, and each UserElement is copied into a
				// FriendElement carrying the fields the adapter shows.
				pdatas.clear();
				for (int i = 0; i < resp.userArr.size(); i++) {
					FriendElement fe = new FriendElement();
					UserElement ue = resp.userArr.get(i);
					fe.img = ue.headImg;
					fe.name = ue.nickName;
					fe.clientToken = ue.clientToken;
					fe.id = ue.userId;
					fe.signature = ue.userMood;
					pdatas.add(fe);
				}
				// 选中状态与新的搜索结果对齐
				adapter.getIsSelected().clear();
				for (int i = 0; i < pdatas.size(); i++) {
					adapter.getIsSelected().put(i, false);
				}
				adapter.notifyDataSetChanged();
			} else
				showToast(resp.getMsg());
		} else if (cmd == 4130) {// 添加屏蔽
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				showToast(resp.getMsg());
				// After a successful add, the server message is shown and the screen closes with
				// RESULT_OK, so the caller reloads.
				onBackAction(Activity.RESULT_OK);
			} else
				showToast(resp.getMsg());
		}
	}
}
