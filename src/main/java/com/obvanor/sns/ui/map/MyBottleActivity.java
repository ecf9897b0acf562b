/*
 * Lists the user's bottles page by page. onCreate asks ConnectionManager for page 1, scrolling to
 * the footer asks for the next page, and pull-to-refresh asks for page 1 again. Every reply
 * arrives in onNetworkAction as command 5034, where isLoading, curPage, hasNext and isFresh decide
 * whether the results replace or extend bottles. isLoading lets the list listeners keep only one
 * request outstanding.
 */
package com.obvanor.sns.ui.map;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.RefreshListView;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.MyBottleElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.MyBottleResponse;
import com.obvanor.sns.ui.adapter.MyBottleAdapter;

import java.util.ArrayList;

public class MyBottleActivity extends SNavigationActivity {
	private ArrayList<MyBottleElement> bottles=new ArrayList<MyBottleElement>();
	private MyBottleAdapter adapter;
	private RefreshListView listView;
	private boolean isLoading=false;
	private int curPage=1;
	private View footView;
	private boolean hasNext=true;
	private boolean isFresh=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBackgroundDrawable(R.color.color9);
		setContentView(R.layout.activity_mybottle);
		registerHeadComponent();
		setHeadTitle("我的瓶子");
		getLeftPanel().setVisibility(View.VISIBLE);
		getRightPanel().setVisibility(View.GONE);
		registerComponent();
		//瓶子列表请求
		ConnectionManager.getInstance().requestMyBottle(((SNSApplication)getApplication()).getUser_2().userId, curPage, this);
	}
	
	
	
	private void registerComponent(){
		listView=(RefreshListView)findViewById(R.id.lv_bottles);
		adapter=new MyBottleAdapter(MyBottleActivity.this,bottles);
		footView=inflate(R.layout.list_foot_add);
		listView.addFooterView(footView);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// getCount includes the footer added above, so this fires once the footer row
					// is the last visible position.
					if(!isLoading&&view.getLastVisiblePosition()==view.getCount()-1){
						//获取下一页
						if(hasNext){
							isLoading=true;
							footView.setVisibility(View.VISIBLE);
							// curPage is incremented before the request, and a failed reply rolls
							// it back in onNetworkAction.
							ConnectionManager.getInstance().requestMyBottle(((SNSApplication)getApplication()).getUser_2().userId, ++curPage, MyBottleActivity.this);
						}
					}
				}
			}
			
			@Override
			public void onRefresh() {
				if(!isLoading){
					//刷新第一页
					ConnectionManager.getInstance().requestMyBottle(((SNSApplication)getApplication()).getUser_2().userId, 1, MyBottleActivity.this);
					// isFresh makes the next successful reply replace the list instead of
					// appending to it.
					isFresh=true;
					isLoading=true;
				}
			}
		});
	}
	@Override
	protected void onNetworkAction(int cmd, Response respParser) {
		// 5034: 我的瓶子列表请求
		if(cmd==5034){
			listView.onRefreshComplete();
			isLoading=false;
			MyBottleResponse response=(MyBottleResponse)respParser;
			if(response.getStatusCode()==0){
				footView.setVisibility(View.GONE);
				// A page with fewer than 10 items ends paging. For example, 7 items set hasNext to
				// false, which stops further next-page requests.
				hasNext=response.dataArr.size()>=10;
				if(response.dataArr.size()>0){
					findViewById(R.id.tv_hind).setVisibility(View.GONE);
					if(isFresh){
						// A refresh reply resets curPage to 1, so the next scroll asks for page 2.
						curPage=1;
						bottles.clear();
						bottles.addAll(response.dataArr);
						adapter.notifyDataSetChanged();
						isFresh=false;
					}else{
						bottles.addAll(response.dataArr);
						adapter.notifyDataSetChanged();
					}
				}else{
					// The empty hint appears only when nothing has been loaded so far.
					if(bottles.size()==0){
						findViewById(R.id.tv_hind).setVisibility(View.VISIBLE);
					}
				}
			}else{
				// This undoes the increment from a failed next-page request; refreshes ask for
				// page 1 without changing curPage.
				if(!isFresh){
					curPage--;
				}
				footView.setVisibility(View.GONE);
				showToast(response.getMsg());
			}
		}
	}
	
}
