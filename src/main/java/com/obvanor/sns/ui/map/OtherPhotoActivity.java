/*
 * Shows another user's photo albums, requested 600 per page with cmd 7000, and lets each photo be
 * viewed, collected or reported. onNetworkAction fills pdatas, which the adapter shares, and
 * rebuilds picUrls as a flat list of full photo URLs from the albums in the reply. A tap plays a
 * video or opens ImagePagerActivity at the photo's flat index, passing picUrls through the
 * session. A long press offers collecting, sent as cmd 6030, or reporting, and both need a login.
 */
package com.obvanor.sns.ui.map;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravobex.studio.commu.net.RequestTask;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.RefreshListView;
import com.bravobex.studio.utils.Session;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.PhotoAlbumElement;
import com.obvanor.sns.elements.PhotoElement;
import com.obvanor.sns.elements.UserElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.PhotoResponse;
import com.obvanor.sns.response.ThumbResponse;
import com.obvanor.sns.ui.adapter.PhotoAlbumAdapter;
import com.obvanor.sns.ui.chat.UserReportActivity;
import com.obvanor.sns.ui.image.ImagePagerActivity;
import com.obvanor.sns.ui.media.MediaPlayerActivity;
import com.obvanor.sns.ui.screen.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

public class OtherPhotoActivity extends SNavigationActivity {
	private RefreshListView listView;
	private PhotoAlbumAdapter adapter;
	/**
	 * Album list shared with the adapter; it is cleared when adapter.curPage is 1 and appended to
	 * otherwise.
	 */
	private ArrayList<PhotoAlbumElement> pdatas;
	private UserElement userEl;
	/**
	 * Flat full URLs of every photo in the last reply's albums, in album order, so a tap's flat
	 * index picks from it.
	 */
	private List<String> picUrls = new ArrayList<String>();
	private boolean hasNext = true;
	/**
	 * Album index of the last tapped photo, read from the inner view's tag.
	 */
	private int posit;
	private SNSApplication app;
	private LinearLayout emptyLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_photo_album);
		Session session = Session.getSession();
		userEl = (UserElement) session.get("userel");
		registerHeadComponent();
		setHeadTitle(userEl.nickName);
		getRightPanel().setVisibility(View.GONE);
		app = (SNSApplication) getApplication();
		registerComponent();
		// registerComponent must run first, because loadPhoto writes adapter.nowPage.
		loadPhoto(600, 1, 1);
	}

	private void registerComponent() {
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		listView = (RefreshListView) findViewById(R.id.listView_cid);
		pdatas = new ArrayList<PhotoAlbumElement>();
		adapter = new PhotoAlbumAdapter(this, pdatas);
		adapter.setListener(listener, itemListener);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (adapter.isloading) {
					return;
				}
				loadPhoto(600, 1, 1);
				// The flag is set after the request is sent. The 7000 response clears it.
				adapter.isloading = true;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (!adapter.isloading
							&& view.getLastVisiblePosition() == view.getCount() - 1) {
						// 滚动到底部
						if (hasNext) {
							// Reaching the bottom sends no request; while hasNext holds, it only
							// raises adapter.size by 15.
							adapter.size = adapter.size + 15;
						}
					}
				}
			}
		});
	}

	/**
	 * Shows the collect/report menu for one photo. Each action sends a logged-out user to the
	 * login screen instead.
	 */
	private void onLongClickAction(final PhotoElement photo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = inflate(R.layout.popupwindow_menu_other_photo);
		builder.setView(v);
		final AlertDialog dialog = builder.show();
		dialog.show();
		View video = v.findViewById(R.id.photo_collection);
		video.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (!app.isLogin()) {
					startActivity(UserLoginActivity.class);
				} else {
					RequestTask task = new RequestTask();
					task.setSessionId(app.getUser_2().sessionId);
					task.setUrl(ConnectionManager.SERVER_HOST
							+ "/collection/insertCollection.do");
					task.addParams("collectedUserId", userEl.userId);
					// Videos are collected as type "222222", everything else as "333333".
					if (photo.photoType.equals("video")) {
						task.addParams("collectionType", "222222");
					} else {
						task.addParams("collectionType", "333333");
					}
					task.addParams("collectionDynamicId", photo.photoId);
					task.addParams("collectionContent", photo.photoUrl);
					task.addParams("colleCotentPreview",
							photo.photoPreviewUrl);
					task.setTransport(12);
					// body is built after all the other params are added, and the task is sent
					// with cmd 6030, so the 6030 branch of onNetworkAction shows the reply.
					task.addParams("body", task.getJsonBody());
					ConnectionManager.getInstance().sendRequest(task, 6030,
							true, OtherPhotoActivity.this);
				}
			}
		});
		View re = v.findViewById(R.id.photo_report);
		re.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (!app.isLogin()) {
					startActivity(UserLoginActivity.class);
				} else {
					Intent intents = new Intent(OtherPhotoActivity.this,
							UserReportActivity.class);
					intents.putExtra("reportType", "777711"); // 照片类型
					intents.putExtra("reportContentId", photo.photoId);
					intents.putExtra("reportedUserId", userEl.userId);
					startActivity(intents);
				}
			}
		});
	}

	private AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The PhotoElement is the tag of the row's image view, not looked up by position.
			ImageView img = (ImageView) view.findViewById(R.id.photo_img);
			PhotoElement pid = (PhotoElement) img.getTag();
			onLongClickAction(pid);
			return true;
		}
	};

	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			posit = (Integer) parent.getTag();
			ImageView imgIv = (ImageView) view.findViewById(R.id.photo_img);
			PhotoElement tag = (PhotoElement) imgIv.getTag();
			if (tag.photoType.equals("video")) {
				Intent intent = new Intent(OtherPhotoActivity.this,
						MediaPlayerActivity.class);
				intent.putExtra("mediaUrl",
						ConnectionManager.IMG_SERVER_HOST + tag.photoUrl);
				startActivity(intent);
			} else {
				// The flat index is the count of photos in the albums before posit plus position
				// within the album. With albums of 3 and 4 photos, tapping the third photo of
				// album 1 gives 3 + 2 = 5.
				int p = 0;
				for (int i = 0; i < posit; i++) {
					for (int j = 0; j < pdatas.get(i).arr.size(); j++) {
						p++;
					}
				}
				for (int i = 0; i < position; i++) {
					p++;
				}
				Intent intent = new Intent(OtherPhotoActivity.this,
						ImagePagerActivity.class);
				intent.putExtra("image_index", p);
				// The pager receives the list through session key "imgs" rather than through the
				// intent.
				Session.getSession().put("imgs", picUrls);
				startActivity(intent);
			}
		}
	};

	/**
	 * Sends userId, pageSize and currentPage as a cmd 7000 request; requestPage only goes into
	 * adapter.nowPage.
	 */
	private void loadPhoto(int pageSize, int currentPage, int requestPage) {
		adapter.nowPage = requestPage;
		RequestTask task = new RequestTask();
		task.setUrl(ConnectionManager.SERVER_HOST
				+ "/photo/selectPhotoPreview.do");
		task.addParams("userId", userEl.userId);
		task.addParams("pageSize", pageSize + "");
		task.addParams("currentPage", currentPage + "");
		task.addParams("body", task.getJsonBody());
		task.setTransport(12);
		ConnectionManager.getInstance().sendRequest(task, 7000, true, this);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 7000) {
			// 相册列表
			PhotoResponse resp = (PhotoResponse) response;
			// Load state is reset before the status check, so an error reply also unblocks
			// refresh.
			listView.onRefreshComplete();
			adapter.isloading = false;
			if (resp.getStatusCode() == 0) {
				emptyLayout.setVisibility(View.GONE);
				if (adapter.curPage == 1) {
					// An empty album list in either branch turns hasNext off.
					if (resp.photoArr.size() < 1) {
						hasNext = false;
					}
					pdatas.clear();
					pdatas.addAll(resp.photoArr);
				} else {
					if (resp.photoArr.size() < 1) {
						hasNext = false;
					}
					pdatas.addAll(resp.photoArr);
				}
				// picUrls is rebuilt from this reply's albums only, each URL prefixed with
				// IMG_SERVER_HOST.
				picUrls.clear();
				for (PhotoAlbumElement pha : resp.photoArr) {
					for (PhotoElement pe : pha.arr) {
						picUrls.add(ConnectionManager.IMG_SERVER_HOST
								+ pe.photoUrl);
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				// 返回错误提示信息
				if (resp.getMsg().contains("没有更多的相册")) {
					// Only this message text shows the empty layout; any other error becomes a
					// toast.
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					showToast(resp.getMsg());
				}
			}

		} else if (cmd == 6030) {
			// 收藏
			ThumbResponse resp = (ThumbResponse) response;
			if (resp.getStatusCode() == 0) {
				showToast(resp.getMsg());
			} else {
				showToast(resp.getMsg());
			}

		}
	}
}
