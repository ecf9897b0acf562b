/*
 * Lets the user pick a place name for a post from nearby points of interest found with the Baidu
 * POI search, and hands the chosen name back to the caller. The list always starts with a "don't
 * show location" entry and the current city, with search results after them. A nearby search
 * starts while the components are registered; if that first result has no POI list, the search is
 * retried once with another keyword. The search box reruns the search with the typed keyword. The
 * adapter's notify tip holds the selected index, and onBackAction reads it to build the result, so
 * both the back key and an item tap finish with RESULT_OK.
 */
package com.obvanor.sns.ui.ucenter.ipublish;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.bravobex.studio.ui.view.RefreshListView;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.ui.adapter.LocationAdapter;

import java.util.ArrayList;

/**
 * 选择位置
 * 
 */
public class ChoiceLocationActivity extends SNavigationActivity {

	private LocationAdapter adapter;
	private RefreshListView listView;
	private ArrayList<PoiInfo> nearList = new ArrayList<PoiInfo>();
	private SNSApplication app;

	private PoiNearbySearchOption option;
	private PoiSearch mPoiSearch;
	/**
	 * Page number sent with every search; it starts at 1 and nothing here changes it, so a
	 * pull-to-refresh asks for page 1 again.
	 */
	private int num = 1;
	/**
	 * Allows the fallback keyword search only once; the fallback itself clears it, and so does a
	 * manual search.
	 */
	private boolean isFirst = true;
	private View footView;
	private EditText edit;
	private TextView searchTv;
	private PoiInfo mPoiInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_choice_location);
		registerHeadComponent();
		setHeadTitle("所在位置");
		getRightPanel().setVisibility(View.GONE);
		app = (SNSApplication) getApplication();
		registerComponent();
	}

	private void registerComponent() {
		footView = inflate(R.layout.list_foot_add);
		((TextView) footView.findViewById(R.id.head_tipsTextView))
				.setText("正在搜索位置");
		edit = (EditText) findViewById(R.id.not_edit);
		searchTv = (TextView) findViewById(R.id.not_tv);

		final PoiInfo poiCity = new PoiInfo();
		poiCity.name = app.locaitonUtil.cityName;
		final PoiInfo poiNone = new PoiInfo();
		poiNone.name = "不显示位置";

		searchTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputPanel(edit);
				nearList.clear();
				adapter.clear();
				adapter.addItem(poiNone);
				adapter.addItem(poiCity);
				// Skips the search while the search instance or its option has not been created
				// yet; the two fixed entries are still put back.
				if (mPoiSearch != null && option != null) {
					option.keyword(edit.getText().toString());
					mPoiSearch.searchNearby(option);
					footView.setVisibility(View.VISIBLE);
					isFirst = false;
				}
			}
		});
		listView = (RefreshListView) findViewById(R.id.listView_id);
		listView.addFooterView(footView);
		adapter = new LocationAdapter(this);
		adapter.addItem(poiNone);
		adapter.addItem(poiCity);
		// Index 1, the current city, is the default selection, so leaving without tapping a row
		// returns the city name.
		adapter.setNotifyTip(1);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			// 下拉刷新
			@Override
			public void onRefresh() {
				option.pageNum(num);
				mPoiSearch.searchNearby(option);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is shifted down by one before it is stored; for example,
				// position 1 maps to adapter index 0, the "don't show location" entry.
				adapter.setNotifyTip(position - 1);
				onBackAction();
			}
		});

		// 获取附近的地址
		mPoiSearch = PoiSearch.newInstance();
		searchNeayBy();
		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult poiResult) {
				// A null result only shows a failure toast and leaves the list as it was.
				if (poiResult != null) {
					nearList.clear();
					adapter.clear();
					adapter.addItem(poiNone);
					adapter.addItem(poiCity);
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();

					if (poiResult.getAllPoi() != null) {
						// Every result rebuilds the list with poiNone and poiCity first,
						// which keeps indexes 0 and 1 stable for the stored selection.
						if (poiResult.getAllPoi().size() > 0) {
							footView.setVisibility(View.GONE);
							nearList.addAll(poiResult.getAllPoi());
							adapter.addItems(nearList);
							adapter.notifyDataSetChanged();
						} else {
							showToast("无法获取附近");
						}

					} else {
						// A response without a POI list on the first search triggers one retry
						// with a food keyword and shows the searching footer again.
						if (isFirst) {
							isFirst = false;
							option.keyword("美食");
							mPoiSearch.searchNearby(option);
							footView.setVisibility(View.VISIBLE);
						}
					}
				} else {
					showToast("定位失败,无法确定位置");
				}
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult result) {
				// Detail results with an error are ignored; otherwise the detail URL is opened
				// with ACTION_VIEW.
				if (result.error != SearchResult.ERRORNO.NO_ERROR) {
					return;
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(result.getDetailUrl()));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onBackAction() {
		Intent intent = new Intent();
		// The stored index picks the adapter item, and its name goes back under "name". For the
		// first entry this is the "不显示位置" text itself.
		mPoiInfo = (PoiInfo) adapter.getItem(adapter.getNotifyTip());
		intent.putExtra("name", mPoiInfo.name);
		onBackAction(RESULT_OK, intent);
	}

	/**
	 * 初始化搜索
	 */
	private void searchNeayBy() {
		// Builds the shared option: a building keyword, nearest first, centred on the app's stored
		// coordinates, within a 3000 m radius, and 50 results per page.
		option = new PoiNearbySearchOption();
		option.keyword("大厦");
		option.sortType(PoiSortType.distance_from_near_to_far);
		option.location(new LatLng(app.locaitonUtil.latitude,
				app.locaitonUtil.longitude));
		option.radius(3000);
		option.pageCapacity(50);
		option.pageNum(num);
		mPoiSearch.searchNearby(option);
		footView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The back key goes through onBackAction so the current selection is returned, and the
		// event is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackAction();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Releases the search instance when it was created.
		if (mPoiSearch != null) {
			mPoiSearch.destroy();
		}
		super.onDestroy();
	}

}
