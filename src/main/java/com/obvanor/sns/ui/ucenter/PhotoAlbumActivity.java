/*
 * Shows the user's photos and videos as album groups, each PhotoAlbumElement holding its entries
 * in arr. Loads go through loadPhoto and come back to onNetworkAction as command 7000, which
 * refills pdatas and rebuilds picUrls, the flat list of full image addresses given to the image
 * pager. The adapter's isloading flag is set by pull-to-refresh and cleared by either the 7000
 * reply or its error. The adapter's curPage, size and nowPage fields carry paging state. Tapping
 * an entry with no photoType opens the add menu, a video opens the media player, and any other
 * type opens the pager at that entry's position among typed entries.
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

import com.bravobex.studio.commu.net.HandlerException;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.RefreshListView;
import com.bravobex.studio.utils.Session;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.PhotoAlbumElement;
import com.obvanor.sns.elements.PhotoElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.PhotoResponse;
import com.obvanor.sns.response.ThumbResponse;
import com.obvanor.sns.ui.adapter.PhotoAlbumAdapter;
import com.obvanor.sns.ui.image.ImagePagerActivity;
import com.obvanor.sns.ui.media.MediaPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumActivity extends SNavigationActivity {
	private RefreshListView listView;
	/**
	 * Album groups in display order; this list is passed to the adapter at construction and sent
	 * again through setDatas after each load.
	 */
	private ArrayList<PhotoAlbumElement> pdatas;
	private SNSApplication app;
	private PhotoAlbumAdapter adapter;
	private LinearLayout emptyLayout;
	/**
	 * Full address of every entry in the latest 7000 reply, in group-then-entry order; it goes
	 * into the session as "imgs" when the pager opens.
	 */
	private List<String> picUrls=new ArrayList<String>();
	/**
	 * Set false once a load returns no groups; it only gates the scroll paging step, and nothing
	 * here sets it back to true.
	 */
	private boolean hasNext = true;
	/**
	 * Group position of the last tapped item, taken from the group view's tag.
	 */
	private int posit;
	// 相册照片长按监听
		private AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView img = (ImageView) view.findViewById(R.id.photo_img);
				// The adapter is expected to tag each image with its PhotoElement. Entries without
				// a photoId get no menu, but the long press is still consumed by returning true.
				PhotoElement pid = (PhotoElement) img.getTag();
				if (pid.photoId != null) {
					onLongClickAction(pid.photoId);
				}
				return true;
			}
		};
//		点击监听
		private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each group's inner view carries its group index as its tag, so position below is
				// the index within that group.
				posit = (Integer) parent.getTag();
				ImageView imgIv = (ImageView) view.findViewById(R.id.photo_img);
				PhotoElement tag = (PhotoElement) imgIv.getTag();
				// An entry with no photoType acts as the add tile and opens the same menu as the
				// add button.
				if(tag.photoType==null){
					onRightAction();
				}else{
					if (tag.photoType.equals("video")) {
						Intent intent=new Intent(PhotoAlbumActivity.this, MediaPlayerActivity.class);
						intent.putExtra("mediaUrl", ConnectionManager.IMG_SERVER_HOST+tag.photoUrl);
						PhotoAlbumActivity.this.startActivity(intent);
					}else {
						// The index counts typed entries in earlier groups, then typed entries
						// before this one in its own group. With groups of 3 and 2 typed entries,
						// tapping the second entry of group 2 (posit 1, position 1) gives 3 + 1 =
						// 4. Videos count too, because their photoType is "video".
						int index = 0;
						for (int i = 0; i < posit; i++) {
							for (int j = 0; j < pdatas.get(i).arr.size(); j++) {
								if (pdatas.get(i).arr.get(j).photoType != null) {
									index++;
								}
							}
						}
						for (int i = 0; i < position; i++) {
							if (pdatas.get(posit).arr.get(i).photoType != null) {
								index++;
							}
						}
						Intent intent = new Intent(PhotoAlbumActivity.this, ImagePagerActivity.class);
						intent.putExtra("image_index", index);
						Session.getSession().put("imgs", picUrls);
						PhotoAlbumActivity.this.startActivity(intent);
					}
				}
			}
		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_photo_album);
		registerHeadComponent();
		this.setHeadTitle("个人相册");
		this.getRightPanel().setVisibility(View.GONE);
		app =  (SNSApplication) getApplication();
		registerComponent();
		// Asks for page 1 with a page size of 600.
		loadPhoto(600, 1, 1);

	}
	private void registerComponent(){
		emptyLayout = (LinearLayout) findViewById(R.id.mine_empty_layout);
		listView = (RefreshListView) findViewById(R.id.listView_cid);
		View v = findViewById(R.id.add_photo);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onRightAction();
			}
		});
		pdatas = new ArrayList<PhotoAlbumElement>();
		adapter = new PhotoAlbumAdapter(this, pdatas);
		adapter.setListener(listener, itemListener);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// isloading keeps refresh requests from overlapping. The 7000 reply or its error clears it.
				if(!adapter.isloading){
					loadPhoto(600, 1, 1);
					adapter.isloading = true;
				}
				
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Reaching the last row while idle and not loading advances curPage and grows size
				// by 15. No request is sent here; size becomes the page size of the reload that
				// follows adding media.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !adapter.isloading
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					if (hasNext) {
						adapter.curPage = adapter.curPage + 1;
						adapter.size = adapter.size
								+ 15;
					}
				}
			}
		});
	}
	
	
	private void onLongClickAction(final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = inflate(R.layout.popupwindow_menu_photo);
		builder.setView(v);
		final AlertDialog dialog = builder.show();
		dialog.show();
		View photo = v.findViewById(R.id.photo_de);
		photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The reply is handled in onNetworkAction.
				ConnectionManager.getInstance().requestDeleteUserPhoto(app.getUser_2().sessionId, id, PhotoAlbumActivity.this);
			}
		});
	}
	private void loadPhoto(int pageSize,int currentPage,int requestPage){
		if(app.getUser_2()!=null){
			// Page size and page number are sent as strings.
			ConnectionManager.getInstance().requestGetUserPhoto(app.getUser_2().sessionId, app.getUser_2().userId, pageSize+"", currentPage+"", this);
		}else{
			showToast("当前未登录");
		}
	}
	@Override
	protected void onRightAction() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = inflate(R.layout.popupwindow_add_photo);
		builder.setView(v);
		final AlertDialog dialog =  builder.show();
		dialog.show();
		View video = v.findViewById(R.id.video);
		video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(PhotoAlbumActivity.this, AddPhotoAlbumActivity.class);
				intent.putExtra("auth", "media");
				// Both menu choices use request code 273, so onActivityResult reloads after either
				// kind of upload.
				PhotoAlbumActivity.this.startActivityForResult(intent, 273);
			}
		});
		View photo = v.findViewById(R.id.photo);
		photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(PhotoAlbumActivity.this, AddPhotoAlbumActivity.class);
				intent.putExtra("auth", "photo");
				PhotoAlbumActivity.this.startActivityForResult(intent, 273);
			}
		});
		
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode ==273) {
			// Reloads page 1 using adapter.size as the page size, which scroll paging grows by 15
			// each time.
			loadPhoto(adapter.size, 1, 1);
		}
	}
	@Override
	protected void onErrorAction(int cmd, HandlerException e) {
		super.onErrorAction(cmd, e);
		// A failed load, like a failed reply, leaves refresh open.
		if (cmd == 7000) {
			listView.onRefreshComplete();
			adapter.isloading = false;
		}
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if(cmd==7000){
			PhotoResponse resp = (PhotoResponse) response;
			// Refresh state is cleared before the status check, so a reply with an error status
			// also ends the spinner.
			listView.onRefreshComplete();
			adapter.isloading = false;
			if (resp.getStatusCode() == 0) {
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// On page 1 the old groups are replaced; on later pages new groups are appended.
				// nowPage is only read here.
				if (adapter.nowPage == 1) {
					if (resp.photoArr.size() < 1) {
						hasNext = false;
					}
					pdatas.clear();
				} else {
					if (resp.photoArr.size() < 1) {
						hasNext = false;
					}
				}
				// picUrls is rebuilt from this reply alone, while pdatas can still hold groups
				// from earlier pages.
				picUrls.clear();
				for (PhotoAlbumElement pha : resp.photoArr) {
					for (PhotoElement pe : pha.arr) {
						picUrls.add(ConnectionManager.IMG_SERVER_HOST+ pe.photoUrl);
					}
				}
				pdatas.addAll(resp.photoArr);
				adapter.setDatas(pdatas);
			} else if (resp.getMsg().contains("没有更多")) {
				emptyLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				showToast(resp.getMsg());
			}
		}else if(cmd==6020){
			ThumbResponse resp=(ThumbResponse) response;
			if(resp.getStatusCode()==0){
				this.showToast(resp.getMsg());
				// A 6020 success shows its message and reloads page 1 with a page size of 600.
				loadPhoto(600, 1, 1);
			}else{
				this.showToast(resp.getMsg());
			}
				
		}
	}

	
}
