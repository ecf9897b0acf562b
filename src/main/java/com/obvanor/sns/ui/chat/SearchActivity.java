/*
 * Runs a keyword search from the head's right label and shows the first matching posts.
 * onRightAction trims and checks the key, stores it in searchKey and sends the request.
 * onNetworkAction builds a new adapter for each reply, so rows from an earlier search never mix
 * with new ones. searchKey is shared by the "more" button and the adapter, and both use the key of
 * the last sent search. Tapping a row opens the post detail.
 */
package com.obvanor.sns.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.SearchFlowElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.SearchFlowResponse;
import com.obvanor.sns.ui.adapter.SearchFlowAdapter;
import com.obvanor.sns.ui.ucenter.ipublish.InfoFlowDetailActivity;

/**
 * 全局搜索（4091）：显示前三条动态，"查看更多" 打开 SearchMoreResultActivity（extra "searchKey"）。
 */
public class SearchActivity extends SNavigationActivity {
	private SNSApplication app;
	private EditText keyEdt;
	private ListView resultList;
	private View moreView, hintView;
	private SearchFlowAdapter resultAdapter;
	/**
	 * Set only when a search is sent, so the more button passes the key of the last request even
	 * if the edit box has changed since.
	 */
	private String searchKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SNSApplication) getApplication();
		setContentView(R.layout.screen_search);
		registerHeadComponent();
		setHeadTitle("搜索");
		getRightLabel().setText("搜索");
		registerComponent();
	}

	private void registerComponent() {
		keyEdt = (EditText) findViewById(R.id.search_key);
		hintView = findViewById(R.id.search_hint);
		resultList = (ListView) findViewById(R.id.search_result_list);
		moreView = findViewById(R.id.search_more);
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchActivity.this, SearchMoreResultActivity.class);
				intent.putExtra("searchKey", searchKey);
				startActivity(intent);
			}
		});
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same extras as the rows of SearchMoreResultActivity.
				SearchFlowElement el = (SearchFlowElement) resultAdapter.getItem(position);
				Intent intent = new Intent(SearchActivity.this, InfoFlowDetailActivity.class);
				intent.putExtra("dymicId", el.luceneId);
				intent.putExtra("userId", el.userId);
				intent.putExtra("type", "0");
				intent.putExtra("auth", "1");
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onRightAction() {
		String key = keyEdt.getText().toString().trim();
		// Checked after trim, so input made only of spaces is tested as an empty key.
		if (StringTools.isNull(key)) {
			showToast("请输入搜索内容");
			return;
		}
		hideInputPanel(keyEdt);
		// Stored before the request, so the reply handler builds its adapter with the key that was
		// actually sent.
		searchKey = key;
		ConnectionManager.getInstance().requestSearchAll(app.getUser_2().sessionId, searchKey, true, this);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 4091) {
			SearchFlowResponse resp = (SearchFlowResponse) response;
			if (resp.getStatusCode() == 0 && resp.flowArr.size() > 0) {
				// Type 1 shows at most three rows; the rest are on the "more" screen.
				resultAdapter = new SearchFlowAdapter(this, mWidth, searchKey, 1);
				resultAdapter.setDataSource(resp.flowArr);
				resultList.setAdapter(resultAdapter);
				resultList.setVisibility(View.VISIBLE);
				// The more link appears only with over three posts: 3 posts hide it, 4 show it.
				moreView.setVisibility(resp.flowArr.size() > 3 ? View.VISIBLE : View.GONE);
				hintView.setVisibility(View.GONE);
			} else {
				// A failed reply and an empty one are handled alike: the list and the more link
				// are hidden and the hint is shown.
				resultList.setVisibility(View.GONE);
				moreView.setVisibility(View.GONE);
				hintView.setVisibility(View.VISIBLE);
			}
		}
	}
}
