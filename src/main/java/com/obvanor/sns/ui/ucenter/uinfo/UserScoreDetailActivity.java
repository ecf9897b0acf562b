/*
 * Pages through the user's points records from command 5005, ten per page. The adapter holds the
 * paging state: nowPage is the page asked for, isloading blocks overlapping requests and curPage
 * holds the next page. loadedPage remembers the last page that loaded, so a failed request can
 * roll back. An idle scroll to the bottom loads the next page. Pull-to-refresh asks for page 1,
 * which replaces the list on success.
 */
package com.obvanor.sns.ui.ucenter.uinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.RefreshListView;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.ScoreDetailElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ScoreDetailResponse;
import com.obvanor.sns.ui.adapter.ScoreDetailAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserScoreDetailActivity extends SNavigationActivity {

	private SNSApplication app;
	private RefreshListView listView;
	private ScoreDetailAdapter adapter;
	private View footView;
	private List<ScoreDetailElement> datas = new ArrayList<ScoreDetailElement>();
	/**
	 * hasNext turns false when a page comes back empty. Bottom-scroll loading stops until a page-1
	 * reload returns records.
	 */
	private boolean hasNext = true;
	private int loadedPage = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_user_score);
		registerHeadComponent();
		setHeadTitle("积分详情");
		getRightPanel().setVisibility(View.GONE);
		app = (SNSApplication) getApplication();
		registerComponent();
		loadData(10, 1, 1, true);
	}

	private void registerComponent() {
		listView = (RefreshListView) findViewById(R.id.listView_score_id);
		footView = inflate(R.layout.list_foot_add);
		footView.setVisibility(View.GONE);
		listView.addFooterView(footView);
		
		adapter = new ScoreDetailAdapter(this, datas);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !adapter.isloading) {
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						if (hasNext) {
							footView.setVisibility(View.VISIBLE);
							// The next page is one past the last one asked for. For example,
							// nowPage 2 requests page 3.
							adapter.curPage = adapter.nowPage + 1;
							loadData(10, adapter.curPage, adapter.curPage, false);
						}
					}
				}
			}

			@Override
			public void onRefresh() {
				if (!adapter.isloading) {
					loadData(10, 1, 1, false);
				} else {
					listView.onRefreshComplete();
				}
			}
		});
	}

	private void loadData(int pageSize, int currentPage, int requestPage, boolean firstLoad) {
		// nowPage is set before the reply arrives, so the handler knows whether it is page 1.
		// isloading stays true until the 5005 reply clears it.
		adapter.nowPage = requestPage;
		adapter.isloading = true;
		ConnectionManager.getInstance().requestgetCouponsDetail(app.getUser_2().sessionId, "" + currentPage, "" + pageSize,firstLoad, this);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 5005) {
			ScoreDetailResponse resp = (ScoreDetailResponse) response;
			 adapter.isloading = false;
			 footView.setVisibility(View.GONE);
			listView.onRefreshComplete();
			if (resp.getStatusCode() == 0) {
				// Page 1 replaces the list; any later page is appended.
				if (adapter.nowPage == 1) {
					datas.clear();
				}
				loadedPage = adapter.nowPage;
				hasNext = resp.dataArr.size()<1?false:true;
				datas.addAll(resp.dataArr);
				adapter.notifyDataSetChanged();
			} else {
				// On failure nowPage goes back to the last loaded page, so the next bottom scroll
				// asks for the same page again. For example, page 3 fails with loadedPage 2, so
				// nowPage becomes 2 and page 3 is asked for again.
				adapter.nowPage = loadedPage;
				showToast(resp.getMsg());
			}
		}
	}
}
