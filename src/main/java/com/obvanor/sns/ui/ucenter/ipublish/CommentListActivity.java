/*
 * Shows comment notifications stored in a local SQLite table. The screen first loads rows through
 * selectUnReadTb(false), and a footer tap reloads the list with selectUnReadTb(true). After the
 * first load it calls upDateTb on the same table. The right label clears both the table and the
 * list. Tapping a row opens InfoFlowDetailActivity for that dynamic and then closes this screen
 * with RESULT_OK.
 */
package com.obvanor.sns.ui.ucenter.ipublish;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.CommentNotifyElement;
import com.obvanor.sns.sqlite.SqLiteCommentNotifyObject;
import com.obvanor.sns.ui.adapter.CommentListAdapter;

import java.util.ArrayList;

/**
 * 消息提醒流
 * 
 */
public class CommentListActivity extends SNavigationActivity {

	private SNSApplication app;
	private CommentListAdapter adapter;
	private ListView listView;
	private ArrayList<CommentNotifyElement> list = new ArrayList<CommentNotifyElement>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_comment_list);
		registerHeadComponent();
		setHeadTitle("信息流");
		getRightLabel().setText("清空");
		app = (SNSApplication) getApplication();
		registerComponent();
	}

	private void registerComponent() {
		listView = (ListView) findViewById(R.id.my_comment_list);
		final View footView = inflate(R.layout.list_foot_comment_list);
		listView.addFooterView(footView);
		// The footer replaces the list with the selectUnReadTb(true) rows and then hides itself,
		// so it works only once per screen.
		footView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				list.clear();
				list.addAll(SqLiteCommentNotifyObject.getInstance(
						getApplicationContext(), 1).selectUnReadTb(true));
				adapter.notifyDataSetChanged();
				footView.setVisibility(View.GONE);
			}
		});

		adapter = new CommentListAdapter(this, list);
		listView.setAdapter(adapter);
		ArrayList<CommentNotifyElement> arr = SqLiteCommentNotifyObject
				.getInstance(this, 1).selectUnReadTb(false);
		// A null query result leaves the list empty and does not stop the screen from loading.
		if (arr != null) {
			list.addAll(arr);
		}
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is used directly as an index into list, because no header view is
				// added.
				Log.e("info did", list.get(position).dynamicId);
				Log.e("info uid", list.get(position).userId);
				Log.e("info listSize", ""+list.size());
				Intent dintent = new Intent(CommentListActivity.this,
						InfoFlowDetailActivity.class);
				dintent.putExtra("dymicId", list.get(position).dynamicId);
				dintent.putExtra("userId", list.get(position).userId);
				// The type and auth extras are fixed values for every row.
				dintent.putExtra("type", "0");
				dintent.putExtra("auth", "1");
				startActivity(dintent);
				// The detail screen is started before this one closes with RESULT_OK.
				onBackAction();
			}
		});
		// upDateTb runs only after the first query has already copied its rows into the list.
		SqLiteCommentNotifyObject.getInstance(this, 1).upDateTb();
	}

	@Override
	protected void onRightAction() {
		// The table is cleared first, then the in-memory list, and the adapter is refreshed so the
		// screen matches the empty table.
		SqLiteCommentNotifyObject.getInstance(this, 1).clearTable();
		list.clear();
		adapter.notifyDataSetChanged();
		showToast("清空完成");
	}

	@Override
	protected void onBackAction() {
		super.onBackAction(RESULT_OK);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The back key always returns RESULT_OK and is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackAction();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
