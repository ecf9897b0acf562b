/*
 * Shows one user's posted dynamics in a paged list, with that user's avatar, nickname and mood in
 * a header row. The user is read from the session under "userel", and loadData asks for ten items
 * per page. On cmd 6000, onNetworkAction replaces mlist for page 1 and appends to it for later
 * pages, while adapter.isloading blocks overlapping loads. Clicks open InfoFlowDetailActivity for
 * a result and record the row in position, so that onActivityResult can put the edited item back
 * from the session. Long presses open a collect/copy dialog for a picture, media or text.
 */
package com.obvanor.sns.ui.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravobex.studio.commu.net.HandlerException;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.RefreshListView;
import com.bravobex.studio.utils.Session;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.DynamicElement;
import com.obvanor.sns.elements.UserElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.DynamicResponse;
import com.obvanor.sns.response.ThumbResponse;
import com.obvanor.sns.ui.adapter.MyFlowAdapter;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InfoFlowDetailActivity;
import com.obvanor.sns.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class OtherDynamicActivity extends SNavigationActivity {

	/**
	 * Backing list shared with the adapter; it is changed in place, so the adapter sees the
	 * changes after notifyDataSetChanged.
	 */
	private ArrayList<DynamicElement> mlist = new ArrayList<DynamicElement>();
	private MyFlowAdapter adapter;
	private UserElement userEl;
	/**
	 * Index into mlist of the item last opened; it stays -1 until then, and onActivityResult does
	 * nothing while it is -1. The 6020 reply also uses it to choose the item whose praise count
	 * changes.
	 */
	private int position = -1;
	private ProgressBar progress;// 加载进度
	private List<String> picUrls = new ArrayList<String>();
	/**
	 * Loading footer, shown only while a next page is being requested and hidden again by both
	 * 6000 handlers.
	 */
	private View footView;
	/**
	 * Set from the server's getSize after each successful load; once it is false, scrolling to the
	 * bottom sends no more requests.
	 */
	private boolean hasNext = true;
	private TextView thubTv;
	private SNSApplication app;
	private PopupWindow cPopupWindow;
	private RefreshListView listView;
	private LinearLayout emptyLayout;
	/**
	 * Relation text from the intent, compared with "好友" to decide whether the stranger limit
	 * applies.
	 */
	private String relation;
	private View headView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_user_dynamic);
		app = (SNSApplication) getApplication();
		Session session = Session.getSession();
		userEl = (UserElement) session.get("userel");
		relation = getIntent().getStringExtra("relation");
		registerHeadComponent();
		getHeadBar().setBackgroundColor(Color.rgb(42, 42, 42));
		setHeadTitle(userEl.nickName);
		getRightPanel().setVisibility(View.GONE);
		registerComponent();
		progress.setVisibility(View.VISIBLE);
		loadData(10, 1, 1, false);
	}

	/**
	 * Builds the header row from userEl and wires the adapter and its listeners, then decides on
	 * paging. When the user's config has STRANGER_SEE_10_DYNAMIC as "TRUE" and relation is not
	 * "好友", a notice footer is added and refreshAction is never called, so only the first page of
	 * ten is loaded.
	 */
	private void registerComponent() {
		progress = (ProgressBar) findViewById(R.id.progress_Id);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		listView = (RefreshListView) findViewById(R.id.list_dynamic);
		footView = inflate(R.layout.list_foot_add);
		footView.setVisibility(View.GONE);
		listView.setNotRefresh();
		headView = inflate(R.layout.head_info_flow);
		ImageView bgImage = (ImageView) headView.findViewById(R.id.bg_image);
		ImageView icon = (ImageView) headView.findViewById(R.id.circle_icon);
		TextView name = (TextView) headView.findViewById(R.id.circle_name);
		TextView mood = (TextView) headView.findViewById(R.id.circle_mood);
		name.setText(userEl.nickName);
		mood.setText(userEl.userMood);
		// The 80dp avatar size is converted to pixels, and half of that is passed as the display
		// radius.
		float radui = BitmapUtil.dip2px(this, 80);
		initDisplayImageOption((int) radui / 2);
		ImageLoader.getInstance().displayImage(
				ConnectionManager.IMG_SERVER_HOST + userEl.headImgPreview,
				icon, options, animateFirstListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				// While a tip is showing, the first tap only clears it and opens nothing.
				if (adapter.notifyTip != -1) {
					adapter.setNotifyTip(-1);
				} else {
					// Rows with id -1 are ignored. Two is subtracted from the list index to get
					// the mlist slot, so index 5 becomes slot 3.
					if (id != -1) {
						position = index - 2;
						TextView tv = (TextView) view
								.findViewById(R.id.item_circle_message);
						// The element opened is read from the message view's tag, not from mlist,
						// so it does not depend on that offset.
						DynamicElement el = (DynamicElement) tv.getTag();
						Intent intent = new Intent(OtherDynamicActivity.this,
								InfoFlowDetailActivity.class);
						intent.putExtra("dymicId", el.dynamicId);
						intent.putExtra("userId", el.createUser.userId);
						intent.putExtra("type", "0");
						intent.putExtra("auth", "0");
						// Request code 0x111 is matched in onActivityResult. This path sends auth
						// "0", while the adapter's click listeners below send "1".
						startActivityForResult(intent, 0x111);
					}
				}
			}
		});
		listView.addFooterView(footView);
		listView.addHeaderView(headView);
		listView.setEmptyView(emptyLayout);
		adapter = new MyFlowAdapter(this, mlist, mWidth);
		adapter.setApp(app);
		adapter.setClickListener(clickListener);
		adapter.setLongClickListener(longClickListener);
		adapter.setItemClickListener(itemClickListener);
		adapter.setItemLongClickListener(itemLongClickListener);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		if (userEl.config.get("STRANGER_SEE_10_DYNAMIC") != null) {
			if (!relation.equals("好友")
					&& userEl.config.get("STRANGER_SEE_10_DYNAMIC").equals(
							"TRUE")) {
				// This local footView shadows the loading-footer field, and the notice stays
				// visible.
				View footView = inflate(R.layout.list_foot_comment_list);
				TextView t = (TextView) footView.findViewById(R.id.tv1);
				t.setText("对方设置了陌生人只能查看前十条动态");
				listView.addFooterView(footView);
			} else {
				refreshAction();
			}
		} else {
			refreshAction();
		}

	}

	/**
	 * Installs the only refresh and scroll listener; without it, nothing is paged past the first
	 * load.
	 */
	private void refreshAction() {
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull while a load is pending only closes the refresh indicator.
				if (adapter.isloading) {
					listView.onRefreshComplete();
					return;
				}
				progress.setVisibility(View.VISIBLE);
				loadData(10, 1, 1, false);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (adapter.notifyTip != -1) {
					adapter.setNotifyTip(-1);
				} else {
					// Paging starts only when scrolling stops with the last row visible, header
					// and footers included in the count.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if (!adapter.isloading
								&& view.getLastVisiblePosition() == view
										.getCount() - 1) {
							// 滚动到底部
							if (hasNext) {
								footView.setVisibility(View.VISIBLE);
								// The next page is one past the last requested page. With nowPage
								// 2, curPage becomes 3 and loadData stores 3 back into nowPage, so
								// the reply is appended instead of replacing mlist.
								adapter.curPage = adapter.nowPage + 1;
								loadData(10, adapter.curPage, adapter.curPage,
										false);
							}
						}
					}
				}

			}
		});
	}

	/**
	 * 长按缩略图 添加收藏
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Unlike in the other handlers, clearing the tip does not use up the press, so the
			// dialog still opens.
			if (adapter.notifyTip != -1) {
				adapter.setNotifyTip(-1);
			}
			// The element is the tag of the inner adapter view, and position here is the picture
			// index inside it, not an mlist index.
			DynamicElement dye = (DynamicElement) parent.getTag();
			// For type "222222" the media URL and picUrl1 are collected; for any other type, the
			// picture and preview at the pressed index.
			if (dye.dynamicType.equals("222222")) {
				showCollectonDialog(dye.mediaUrl, dye.createUser.userId,
						dye.dynamicId, "222222", dye.picUrl1);
			} else {
				showCollectonDialog(dye.picUrls.get(position),
						dye.createUser.userId, dye.dynamicId, "333333",
						dye.picPreviewUrls.get(position));
			}
			return true;
		}
	};
	/**
	 * 长按 收藏或复制动态内容
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			if (adapter.notifyTip != -1) {
				adapter.setNotifyTip(-1);
			}
			DynamicElement el = (DynamicElement) v.getTag();
			// Text content is collected with type "444444", the only type whose dialog keeps the
			// copy row.
			showCollectonDialog(el.dynamicContent, el.createUser.userId,
					el.dynamicId, "444444", null);
			return true;
		}
	};

	/**
	 * 点击打开动态详情
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int posit,
				long id) {
			DynamicElement el = (DynamicElement) parent.getTag();
			// indexOf finds the element through equals; if it is not in mlist, position becomes -1
			// and the later result is ignored.
			position = mlist.indexOf(el);
			Intent intent = new Intent(OtherDynamicActivity.this,
					InfoFlowDetailActivity.class);
			intent.putExtra("dymicId", el.dynamicId);
			intent.putExtra("userId", el.createUser.userId);
			intent.putExtra("type", "0");
			intent.putExtra("auth", "1");
			startActivityForResult(intent, 0x111);

		}
	};
	/**
	 * 点击动态内容、场景话题
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DynamicElement el = (DynamicElement) v.getTag();
			position = mlist.indexOf(el);
			switch (v.getId()) {
			case R.id.gen_id:
			case R.id.item_circle_message:
				Intent intent = new Intent(OtherDynamicActivity.this,
						InfoFlowDetailActivity.class);
				intent.putExtra("dymicId", el.dynamicId);
				intent.putExtra("userId", el.createUser.userId);
				intent.putExtra("type", "0");
				intent.putExtra("auth", "1");
				startActivityForResult(intent, 0x111);
				break;
			case R.id.scene_topic:
				// Opening a scene topic needs a login; without one, the login screen opens
				// instead.
				if (!app.isLogin()) {
					startActivity(UserLoginActivity.class);
				} else {
					Intent tintent = new Intent(OtherDynamicActivity.this,
							SceneTopicActivity.class);
					tintent.putExtra("sceneId", el.sceneIds);
					tintent.putExtra("sceneName", el.sceneIds);
					startActivity(tintent);
				}
				break;
			}
		}

	};

	/**
	 * Marks the adapter as loading. Every 6000 response or error clears the flag, so scroll
	 * paging and refresh stay blocked until then.
	 */
	private void loadData(int pageSize, int currentPage, int requestPage,
			boolean isloading) {
		// requestPage decides in onNetworkAction whether mlist is cleared (when it is 1) or
		// appended to; currentPage is the value the server receives.
		adapter.nowPage = requestPage;
		adapter.isloading = true;
		// The boolean passed on is this method's own argument, separate from adapter.isloading;
		// every caller here passes false.
		ConnectionManager.getInstance().requestGetDynamicByUser(null,
				userEl.userId, pageSize + "", currentPage + "", isloading, this);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0x111 && resultCode == Activity.RESULT_OK) {
			if (position != -1) {
				DynamicElement dynamic = (DynamicElement) Session.getSession()
						.get("dynamic");
				// The detail screen's updated element is read from session key "dynamic" and
				// replaces the slot at position only if it has an id; the list is redrawn either
				// way.
				if (dynamic != null && dynamic.dynamicId != null) {
					mlist.remove(position);
					mlist.add(position, dynamic);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onErrorAction(int cmd, HandlerException e) {
		super.onErrorAction(cmd, e);
		// A failed load, like a failed reply, leaves refresh and paging open.
		if (cmd == 6000) {
			listView.onRefreshComplete();
			footView.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			adapter.isloading = false;
		}
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 6000) {
			// 得到所有用户动的发布的动态
			DynamicResponse resp = (DynamicResponse) response;
			// Load state is reset before the status check, so a reply with a failed status still
			// unblocks paging.
			listView.onRefreshComplete();
			footView.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			adapter.isloading = false;
			if (resp.getStatusCode() == 0) {
				// Page 1, from the first load or a pull, drops the earlier items.
				if (adapter.nowPage == 1) {
					mlist.clear();
				}
				mlist.addAll(resp.bubbleArr);
				// A reported size below 1 stops further paging.
				hasNext = resp.getSize < 1 ? false : true;
				adapter.notifyDataSetChanged();
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 6020) {
			// 点赞
			ThumbResponse resp = (ThumbResponse) response;
			if (resp.getStatusCode() == 0) {
				// praiseCount is kept as a string: it is parsed, adapter.proValue is added, and
				// the sum is stored back, so "5" with proValue 1 becomes "6". position must
				// already point at the praised item.
				mlist.get(position).praiseCount = Integer
						.parseInt(mlist.get(position).praiseCount)
						+ adapter.proValue + "";
				// The user's points are replaced with the value from the reply.
				app.getUser_2().userPoints = resp.points;
				adapter.notifyDataSetChanged();
				showToast(resp.getMsg());
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 6030) {
			// 收藏
			ThumbResponse resp = (ThumbResponse) response;
			// A 6030 reply only produces a toast of its message, whatever the status.
			if (resp.getStatusCode() == 0) {
				showToast(resp.getMsg());
			} else {
				showToast(resp.getMsg());
			}

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * 收藏 对话框
	 */
	private void showCollectonDialog(final String content, final String uid,
			final String did, final String dtype, final String preview) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = inflate(R.layout.popupwindow_menu_circle_collection);
		View copy = v.findViewById(R.id.circle_copy);
		// Only type "444444" keeps the copy row visible.
		if (!dtype.equals("444444")) {
			copy.setVisibility(View.GONE);
		}
		builder.setView(v);
		final AlertDialog dialog = builder.show();
		dialog.show();
		View view = v.findViewById(R.id.circle_collection);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ConnectionManager.getInstance().requestAddCollection(
						app.getUser_2().sessionId, uid, dtype, did, content,
						preview, OtherDynamicActivity.this);
			}
		});
		View re = v.findViewById(R.id.circle_re);
		re.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		copy.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				dialog.dismiss();
				// 得到剪贴板管理器
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// The content is trimmed before it goes on the clipboard; this row can only be
				// reached for text items.
				cmb.setText(content.trim());
				showToast("复制成功");
			}
		});
	}
}
