/*
 * Lets the user pick more friends to add to an existing selection and returns them through the
 * shared Session. The friend list comes from the local friend table via getFriends(3), sorted by
 * pinyin. The friends already selected come from the Session key "selectedFriends"; a worker
 * thread builds them into a map, which mHandler installs as selectedHash on the main thread. Taps
 * toggle only friends outside selectedHash in newFriendHash. onRightAction stores newFriendHash
 * under "chooseFriendArr" and closes with result 99.
 */
package com.obvanor.sns.ui.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.sqlite.SqLiteFriendsObject;
import com.obvanor.sns.ui.adapter.FriendAdapter;
import com.obvanor.sns.ui.view.SideBar;
import com.obvanor.sns.utils.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FriendsListActivity extends SNavigationActivity {

	private ArrayList<FriendElement> friendArr = new ArrayList<FriendElement>();
	private FriendAdapter friendAdapter;
	private PinyinComparator pinyinComparator;
	private ListView friendList;
	/**
	 * Replaced by the Session list in onCreate and read only by the worker thread in
	 * registerComponent.
	 */
	private ArrayList<FriendElement> selectedFriends = new ArrayList<FriendElement>();
	/**
	 * Empty until mHandler runs; it then holds the preselected friends, which taps cannot toggle.
	 */
	private HashMap<String, FriendElement> selectedHash = new HashMap<String, FriendElement>();
	/**
	 * Only the friends newly picked on this screen, keyed by id; this map is what gets returned.
	 */
	private HashMap<String, FriendElement> newFriendHash = new HashMap<String, FriendElement>();
	private int sessionId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBackgroundDrawable(R.color.color9);
		SNSApplication app = (SNSApplication) this
				.getApplication();
		selectedFriends = (ArrayList<FriendElement>) Session
				.getSession().get("selectedFriends");
		sessionId = this.getIntent().getIntExtra("sessionId", -1);
		this.setContentView(R.layout.screen_choose_friend);
		this.registerHeadComponent();
		this.setHeadTitle("选择好友");
		this.getLeftPanel().setVisibility(View.VISIBLE);
		// This initial label is replaced by updateChooseNumber after the first tap or once the
		// preselected map arrives.
		this.getRightLabel().setText("完成");
		friendArr = SqLiteFriendsObject.getInstance(this, 1)
				.getFriends(3);
		this.registerComponent();
		// pinyinComparator is created inside registerComponent, so the sort must run after that
		// call.
		Collections.sort(friendArr, pinyinComparator);
		this.friendAdapter.setDataSource(friendArr);
	}

	@Override
	protected void onRightAction() {
		Session.getSession()
				.put("chooseFriendArr", newFriendHash);
		this.onBackAction(99);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread once the worker has built the preselected map, installs it
			// as selectedHash and marks the preselected rows in the adapter.
			selectedHash = (HashMap<String, FriendElement>) msg.obj;
			// Taps made before this point saw an empty selectedHash and could add preselected
			// friends, so those are removed here; for example, a newFriendHash of {a,b} with b
			// preselected becomes {a}.
			newFriendHash.keySet().removeAll(selectedHash.keySet());
			friendAdapter.setChoosedHash(selectedHash);
			updateChooseNumber();
		}
	};

	private void registerComponent() {
		this.pinyinComparator = new PinyinComparator();
		this.friendList = (ListView) this.findViewById(R.id.choose_friend_list);
		this.friendAdapter = new FriendAdapter(this, 2);
		this.friendList.setAdapter(this.friendAdapter);
		this.friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FriendElement el = friendArr.get(position);
				// Taps on preselected friends change nothing, but the label and adapter are still
				// refreshed.
				if (!selectedHash.containsKey(el.id)) {
					if (!newFriendHash.containsKey(el.id)) {
						newFriendHash.put(el.id, el);
					} else {
						newFriendHash.remove(el.id);
					}
				}
				updateChooseNumber();
			}
		});
		SideBar sideBar = (SideBar) this.findViewById(R.id.choose_friend_sidrbar);
		TextView dialog = (TextView) this.findViewById(R.id.choose_friend_dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				int position = friendAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					friendList.setSelection(position);
				}
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, FriendElement> hash = new HashMap<String, FriendElement>();
				// Skips entries with an empty id and the two fixed ids, so those are never marked
				// as preselected.
				for (FriendElement el : selectedFriends) {
					if (!StringTools.isNull(el.id)
							&& !el.id.equals("00000001")
							&& !el.id.equals("00000002")) {
						hash.put(el.id, el);
					}
				}
				// The finished map travels as the message's obj, with what set to 1.
				mHandler.sendMessage(mHandler.obtainMessage(1, hash));
			}
		}).start();
	}

	private void updateChooseNumber() {
		// The label shows the count of new picks, for example 2 gives "完成(2)人", and shows "确定"
		// when there are none.
		if (newFriendHash.size() != 0) {
			this.getRightLabel()
					.setText("完成(" + newFriendHash.size() + ")人");
		} else {
			this.getRightLabel().setText("确定");
		}
		// Passes the map itself, not a copy, so the adapter marks exactly the current new picks.
		friendAdapter.chooseFriendHash(newFriendHash);
	}
}
