/*
 * Lets the user pick members of a group chat to remove and sends the removal to the server. The
 * member list comes from the shared Session under "friendArr". A background thread filters it into
 * friednsArr and hands off to mHandler, which sorts the list by pinyin and shows it. Row taps
 * toggle entries in chooseFriendHash, and updateChoose keeps the delete label in step.
 * onRightAction sends the chosen ids, and the 8050 reply updates the stored member count and
 * closes the screen.
 */
package com.obvanor.sns.ui.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.sqlite.SqLiteGroupObject;
import com.obvanor.sns.ui.adapter.FriendDeleteAdapter;
import com.obvanor.sns.ui.view.SideBar;
import com.obvanor.sns.utils.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FriendsDeleteActivity extends SNavigationActivity {
	private SNSApplication app;
	private ArrayList<FriendElement> friendArr = new ArrayList<FriendElement>();
	/**
	 * Filtered copy of friendArr; after sorting, its order is the row order, so row clicks index
	 * into it.
	 */
	private ArrayList<FriendElement> friednsArr = new ArrayList<FriendElement>();
	/**
	 * Keyed by member id, so a second tap on the same row removes it again.
	 */
	private HashMap<String, FriendElement> chooseFriendHash = new HashMap<String, FriendElement>();
	private FriendDeleteAdapter friendAdapter;
	private PinyinComparator pinyinComparator;
	private ListView friendList;
	private int sessionId;
	private String id;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBackgroundDrawable(R.color.color9);
		this.app = (SNSApplication) this.getApplication();

		friendArr = (ArrayList<FriendElement>) Session.getSession().get(
				"friendArr");
		// Defaults to -1 when the extra is absent, in which case init sets no title.
		sessionId = this.getIntent().getIntExtra("sessionId", -1);
		id = this.getIntent().getStringExtra("id");

		this.setContentView(R.layout.screen_choose_friend);
		this.registerHeadComponent();
		this.getLeftPanel().setVisibility(View.VISIBLE);
		this.getRightPanel().setVisibility(View.GONE);
		this.init();
		this.registerComponent();
	}

	@Override
	protected void onRightAction() {
		StringBuilder sb = new StringBuilder();
		// Joins the chosen ids with a trailing comma and skips entries with an empty id; for
		// example, chosen ids a and b give "a,b,".
		for (Map.Entry<String, FriendElement> entry : chooseFriendHash
				.entrySet()) {
			FriendElement el = entry.getValue();
			if (!StringTools.isNull(el.id)) {
				sb.append(el.id);
				sb.append(",");
			}
		}
		ConnectionManager.getInstance().requestDeleteGroupChatUser(
				this.app.getUser_2().sessionId, id, sb.toString(), true, this);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Sorting happens here on the main thread, after the worker has finished filling
			// friednsArr and before the adapter sees the list.
			Collections.sort(friednsArr, pinyinComparator);
			friendAdapter.setDataSource(friednsArr);
		}
	};

	private void registerComponent() {
		this.pinyinComparator = new PinyinComparator();
		this.friendList = (ListView) this.findViewById(R.id.choose_friend_list);
		this.friendAdapter = new FriendDeleteAdapter(this, 1);
		this.friendAdapter.setUserId(this.app.getUser_2().userId);
		this.friendList.setAdapter(this.friendAdapter);
		this.friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FriendElement el = friednsArr.get(position);
				// The current user's own row can never be chosen.
				if (!el.id.equals(app.getUser_2().userId)) {
					if (!chooseFriendHash.containsKey(el.id)) {
						chooseFriendHash.put(el.id, el);
					} else {
						chooseFriendHash.remove(el.id);
					}
					updateChoose();
				}
			}
		});
		SideBar sideBar = (SideBar) this.findViewById(R.id.choose_friend_sidrbar);
		TextView dialog = (TextView) this.findViewById(R.id.choose_friend_dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Uses the first character of the touched letter; -1 means no row starts with it,
				// so the list is left where it is.
				int position = friendAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					friendList.setSelection(position);
				}
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Drops members with an empty id and the two fixed ids before handing off to
				// mHandler.
				for (FriendElement el : friendArr) {
					if (!StringTools.isNull(el.id)
							&& !el.id.equals("00000001")
							&& !el.id.equals("00000002")) {
						friednsArr.add(el);
					}
				}
				mHandler.sendEmptyMessage(1);
			}
		}).start();
	}

	private void updateChoose() {
		// The label shows the chosen count, for example 3 gives "删除(3)人"; with nothing chosen the
		// right panel is hidden.
		if (chooseFriendHash.size() != 0) {
			this.getRightPanel().setVisibility(View.VISIBLE);
			this.getRightLabel().setText(
					"删除(" + chooseFriendHash.size() + ")人");
		} else {
			this.getRightPanel().setVisibility(View.GONE);
		}
		this.friendAdapter.chooseFriendHash(chooseFriendHash);
	}

	private void init() {
		if (sessionId == 200) {
			this.setHeadTitle("群聊成员");
		} else if (sessionId == 100) {
			this.setHeadTitle("分组成员");
		}
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 8050) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				SqLiteGroupObject.getInstance(this, 1).updateGroupCount(
						id, friednsArr.size() - chooseFriendHash.size() + "");
				// Closes with result code 200 after the count is saved.
				this.onBackAction(200);
			} else {
				this.showToast(resp.getMsg());
			}
		}
	}
}
