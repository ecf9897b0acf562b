/*
 * Shows the user's saved collections as a paged, pull-to-refresh list and lets the user open,
 * republish or delete an entry. loadData records the requested page in the adapter's nowPage
 * before calling the server. The cmd 6060 reply then replaces the list for page 1 or appends for
 * later pages, and it sets hasNext. The adapter's isloading flag blocks overlapping loads, and the
 * cel field carries the long-pressed entry to the 6020 reply.
 */
package com.obvanor.sns.ui.ucenter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.RefreshListView;
import com.bravobex.studio.utils.Session;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.CollectionElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.CollectionResponse;
import com.obvanor.sns.response.ThumbResponse;
import com.obvanor.sns.ui.adapter.CollectionAdapter;
import com.obvanor.sns.ui.image.ImagePagerActivity;
import com.obvanor.sns.ui.media.MediaPlayerActivity;

import java.util.ArrayList;

public class CollectionsActivity extends SNavigationActivity {
	private LinearLayout emptylayout;
	private RefreshListView listView;
	private ArrayList<CollectionElement> pdatas;
	private View footView;
	private CollectionAdapter cadapter;
	private SNSApplication app;
	/**
	 * Whether another page may exist. A reply with fewer than 10 entries sets it false.
	 */
	private boolean hasNext=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_user_collection);
		registerHeadComponent();
		setHeadTitle("收藏");
		getRightPanel().setVisibility(View.GONE);
		app =(SNSApplication)this.getApplication();
		registerComponent();
		loadData(10, 1, 1, true);
	}

	private void registerComponent() {
		emptylayout = (LinearLayout)findViewById(R.id.empty_layout);
		listView = (RefreshListView)findViewById(R.id.listView_cid);
		footView=inflate(R.layout.list_foot_add);
		footView.setVisibility(View.GONE);
		pdatas = new ArrayList<CollectionElement>();
		cadapter = new CollectionAdapter(CollectionsActivity.this, mWidth, pdatas);
		listView.addFooterView(footView);
		listView.setEmptyView(emptylayout);
		listView.setAdapter(cadapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView iconIv = (ImageView)view.findViewById(R.id.item_collect_icon);
				// Also stored in the field so the 6020 reply knows which entry to remove from
				// pdatas.
				cel = (CollectionElement)iconIv.getTag();
				onLongClickAction(cel);
				return true;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView iconIv = (ImageView)view.findViewById(R.id.item_collect_icon);
				CollectionElement ce = (CollectionElement)iconIv.getTag();
				onClickAction(ce);
			}
		});
		
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads page 1, which clears and refills the list. It passes
				// show as false, where the first load passes true.
				if(!cadapter.isloading){
					loadData(10, 1, 1, false);
					cadapter.isloading = true;
				}
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll state 0 is the idle state, so loading waits until scrolling stops. The
				// last visible row must be the final one, and that count includes the footer added
				// above.
				if (scrollState == 0) {
					if (!cadapter.isloading
							&& view.getLastVisiblePosition() == view.getCount() - 1 ) {
						if(hasNext){
							footView.setVisibility(View.VISIBLE);
							cadapter.isloading = true;
							// The next page follows the last requested one: with nowPage 2 this
							// asks for page 3, and loadData then sets nowPage to 3.
							cadapter.curPage = cadapter.nowPage + 1;
							loadData(10, cadapter.curPage, cadapter.curPage, false);
						}
					}
				}
			}
		});
		
	}
	
	private void onClickAction(CollectionElement cel) {
		// The type code selects the viewer: one code opens the media player, the other opens the
		// image pager on a single image. Other types do nothing. collectionContent is a path
		// appended to the image server host.
		if(cel.collectionType.equals("222222")){
			Intent intent = new Intent(this, MediaPlayerActivity.class);
			intent.putExtra("mediaUrl", ConnectionManager.IMG_SERVER_HOST+cel.collectionContent);
            startActivity(intent);
		}else if(cel.collectionType.equals("333333")){
			ArrayList<String> list = new ArrayList<String>();
			list.add(ConnectionManager.IMG_SERVER_HOST+cel.collectionContent);
            Intent intent = new Intent(this, ImagePagerActivity.class);
            intent.putExtra("image_index", 0);
            Session.getSession().put("imgs",list);
            startActivity(intent);
		}
	}

	private CollectionElement cel;
	private void onLongClickAction(final CollectionElement cel) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = inflate(R.layout.popupwindow_menu_collection);
		builder.setView(v);
		final AlertDialog dialog = builder.show();
		dialog.show();
		View video = v.findViewById(R.id.refresh);
		video.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ConnectionManager.getInstance().requestRePubCollection(
						app.getUser_2().sessionId, cel, CollectionsActivity.this);
			}
		});
		
		View photo = v.findViewById(R.id.delete);
		photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ConnectionManager.getInstance().requestDeleteCollection(
						app.getUser_2().sessionId, cel, CollectionsActivity.this);
			}
		});
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(final int pageSize, final int currentPage, final int requestPage, final boolean show){
		// nowPage must be set before the request, because the reply handler reads it to choose
		// between replacing and appending.
		cadapter.nowPage = requestPage;
		// The page size and page number are sent as strings. requestPage only updates nowPage, and
		// the request itself uses currentPage.
		ConnectionManager.getInstance().requestGetCollections(app.getUser_2().sessionId, pageSize+"", currentPage+"", show, this);
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if(cmd == 6060){
			CollectionResponse resp = (CollectionResponse)response;
			listView.onRefreshComplete();
			footView.setVisibility(View.GONE);
			if(resp.getStatusCode()==0) {
				cadapter.isloading = false;
				if(cadapter.nowPage == 1) {
					// A page shorter than the page size of 10 ends paging, so 7 entries set
					// hasNext false. A full page of 10 allows another request.
					if(resp.bubbleArr.size() < 10){
						hasNext=false;
					}else{
						hasNext=true;
					}
					pdatas.clear();
					pdatas.addAll(resp.bubbleArr);
				}else{
					if(resp.bubbleArr.size() < 10){
						hasNext=false;
					}else{
						hasNext=true;
					}
					pdatas.addAll(resp.bubbleArr);
				}
				cadapter.notifyDataSetChanged();
			}else {
				cadapter.isloading = false;
				// Failures are toasted except messages containing "您还没有", which say the user has
				// none yet, since the empty view already covers that case.
				if(!resp.getMsg().contains("您还没有")) {
					showToast(resp.getMsg());
				}
			}
		}else if(cmd == 6020){
			ThumbResponse resp = (ThumbResponse)response;
			if(resp.getStatusCode()==0) {
				// Removes the entry saved in cel at the long press. A success message containing
				// "取消" is shown as "删除成功" instead.
				pdatas.remove(cel);
				cadapter.notifyDataSetChanged();
				if (resp.getMsg().contains("取消")) {
					showToast("删除成功");
				}else {
					showToast(resp.getMsg());
				}
			}else {
				showToast(resp.getMsg());
			}
		}else if(cmd == 6030){
			// The 6030 reply shows the server message whatever its status.
			ThumbResponse resp = (ThumbResponse)response;
			if(resp.getStatusCode()==0) {
				showToast(resp.getMsg());
			}else {
				showToast(resp.getMsg());
			}
		}
	}
}
