/*
 * Shows the full list of "dynamic" search hits for one keyword and opens the detail screen for a
 * tapped hit. onCreate reads the keyword from the "searchKey" extra, builds the list and adapter,
 * then calls requestSearchAll with the session id, passing itself as the last argument.
 * onNetworkAction fills the adapter when a 4091 reply, cast to SearchFlowResponse, arrives with
 * status 0. The list is given its adapter only at that point, so rows can be tapped only after a
 * successful reply.
 */
package com.obvanor.sns.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravobex.studio.commu.parse.Response;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.SearchFlowElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.SearchFlowResponse;
import com.obvanor.sns.ui.adapter.SearchFlowAdapter;
import com.obvanor.sns.ui.ucenter.ipublish.InfoFlowDetailActivity;

public class SearchMoreResultActivity extends SNavigationActivity {

	private String searchKey;

	private ListView resultList;
	private SearchFlowAdapter resultAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		SNSApplication app = (SNSApplication) getApplication();

		setBackgroundDrawable(R.color.color9);
		searchKey = getIntent().getStringExtra("searchKey");

		setContentView(R.layout.screen_search_more_result);

		registerHeadComponent();
		setHeadTitle("搜索结果");

		getRightPanel().setVisibility(View.GONE);

		registerComponent();

		ConnectionManager.getInstance().requestSearchAll(
				app.getUser_2().sessionId, searchKey, "dynamic", true, this);
	}

	private void registerComponent() {

		resultList = (ListView) findViewById(R.id.search_result_list);
		resultAdapter = new SearchFlowAdapter(this, mWidth, searchKey, 2);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes the data set handed to the adapter in onNetworkAction, so
				// it maps straight to the flow element shown in that row.
				SearchFlowElement el = (SearchFlowElement) resultAdapter
						.getItem(position);

				Intent intent = new Intent(SearchMoreResultActivity.this,
						InfoFlowDetailActivity.class);

				// dymicId
				intent.putExtra("dymicId", el.luceneId);

				// userId
				intent.putExtra("userId", el.userId);

				// type
				intent.putExtra("type", "0");

				// auth
				intent.putExtra("auth", "1");

				startActivity(intent);
			}
		});
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {

		// Any other command, or a reply with a non-zero status, leaves the list without an adapter
		// and shows no message.
		if (cmd == 4091) {

			SearchFlowResponse resp = (SearchFlowResponse) response;

			if (resp.getStatusCode() == 0) {

				resultAdapter.setDataSource(resp.flowArr);
				resultList.setAdapter(resultAdapter);
			}
		}
	}
}
