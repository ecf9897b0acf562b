/*
 * Shows a paged feed of DynamicElement entries for one scene, fetched through ConnectionManager
 * and drawn by MainFlowAdapter inside a RefreshListView. Each network result reaches onFinished,
 * which posts a message to the fragment's Handler; onHandleAction, onFinishAction and
 * onNetworkAction then run on that Handler's looper and branch on the command id. The fields
 * currentPage, isLoading, isRefresh and hasNext are shared by pull-to-refresh, scroll-to-bottom
 * and the 6078 page response: a load sets isLoading and the response clears it. The click
 * listeners given to the adapter open profile, media, image and detail screens, send thumb-ups, or
 * show a collect/copy dialog.
 */
package com.obvanor.sns.ui.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravobex.studio.client.BaseActivity;
import com.bravobex.studio.commu.net.HandlerException;
import com.bravobex.studio.commu.net.ICommuDataListener;
import com.bravobex.studio.commu.net.NetWorkTask;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.RefreshListView;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.elements.DynamicElement;
import com.obvanor.sns.network.CommuConst;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.DynamicResponse;
import com.obvanor.sns.response.ThumbResponse;
import com.obvanor.sns.ui.adapter.MainFlowAdapter;
import com.obvanor.sns.ui.chat.UserInfoActivity;
import com.obvanor.sns.ui.home.HomeContainerActivity;
import com.obvanor.sns.ui.image.ImagePagerActivity;
import com.obvanor.sns.ui.media.MediaPlayerActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InfoFlowDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景话题
 */
public class TopicFragment extends Fragment implements ICommuDataListener {
	public RefreshListView listView;
	public MainFlowAdapter adapter;
	private SNSApplication mApp;
	/**
	 * Reused buffer of host-prefixed image URLs, rebuilt on every image tap and handed to the
	 * image pager through Session under "imgs".
	 */
	private List<String> picUrls = new ArrayList<String>();
	public final static int Handler_Finished_Code = 2000;
	/**
	 * Backing list shared with the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	public ArrayList<DynamicElement> datas = new ArrayList<DynamicElement>();
	private int type;
	private String sceneId;
	/**
	 * One-based page number, sent as a string; raised before a scroll load and lowered again if
	 * that load fails.
	 */
	private int currentPage = 1;
	/**
	 * True when the pending request restarts at page 1, which makes the 6078 branch clear datas
	 * before adding the new page.
	 */
	private boolean isRefresh = false;
	/**
	 * Cleared when a page comes back empty, which stops scroll loads until a refresh sets it
	 * again.
	 */
	private boolean hasNext = true;
	/**
	 * Set before every page request and cleared only in the 6078 branch, so refresh and scroll
	 * loads cannot overlap.
	 */
	private boolean isLoading = false;
	/**
	 * Index in datas of the last element clicked through clickListener; onActivityResult adds
	 * points to the element at this index.
	 */
	private int position;
	/**
	 * Element whose thumb-up request is pending; the 6020 branch adds points to it.
	 */
	private DynamicElement thumbElement;
	private String sceneName;
	private static final int START_DETAIL = 0x100;
	/**
	 * Footer row shown only while a next-page load runs and hidden when the 6078 response arrives.
	 */
	private View footView;

	/**
	 * Stores type and sceneId straight on the new instance; loadData sends both with every page
	 * request.
	 */
	public static TopicFragment get(int type, String sceneId) {
		TopicFragment fragment = new TopicFragment();
		fragment.type = type;
		fragment.sceneId = sceneId;
		return fragment;
	}

	/**
	 * Does nothing while a request is outstanding; otherwise restarts paging at page 1 as a
	 * refresh, so the response replaces datas instead of appending.
	 */
	public void refresh() {
		if (!isLoading) {
			hasNext = true;
			currentPage = 1;
			isLoading = true;
			isRefresh = true;
			loadData();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_topic, container, false);
		// mApp must be set here, because loadData reads it from onActivityCreated, which runs
		// after this method.
		mApp = (SNSApplication) getActivity().getApplication();
		initView(rootView);
		return rootView;
	}

	/**
	 * The clicked view's tag holds its DynamicElement; when dynamicContent is empty or the literal
	 * "null", the text shown in the TextView is offered instead.
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			DynamicElement el = (DynamicElement) v.getTag();
			String content = el.dynamicContent;
			if (StringTools.isNull(content) || content.equals("null")) {
				TextView tv = (TextView) v;
				content = tv.getText().toString();
			}
			// Type "444444" is the only type for which showCollectonDialog keeps the copy option
			// visible.
			showCollectonDialog(content, el.createUser.userId, el.dynamicId, "444444", null);
			return true;
		}
	};
	/**
	 * The grid's own tag holds the element; for "222222" the media URL is offered with picUrl1 as
	 * preview, otherwise the picture at the pressed index with its preview URL, under "333333".
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int index,
				long id) {
			DynamicElement dye = (DynamicElement) parent.getTag();
			if (dye.dynamicType.equals("222222")) {
				showCollectonDialog(dye.mediaUrl, dye.createUser.userId, dye.dynamicId, "222222", dye.picUrl1);
			} else {
				showCollectonDialog(dye.picUrls.get(index), dye.createUser.userId, dye.dynamicId, "333333", dye.picPreviewUrls.get(index));
			}
			return true;
		}
	};
	/**
	 * The cast of getActivity to SceneTopicActivity requires the host activity to be of that
	 * class; the clicked element's index is stored both here and on the activity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DynamicElement bel = (DynamicElement) v.getTag();
			position = datas.indexOf(bel);
			((SceneTopicActivity) getActivity()).position = position;
			switch (v.getId()) {
			case R.id.iv_avatar:
				// Tapping one's own avatar opens the self home screen; another user's avatar opens
				// UserInfoActivity only when isAnonymous is "1", and does nothing otherwise.
				if (bel.createUser.userId.equals(mApp.getUser_2().userId)) {
					Intent inte = new Intent(getActivity(), HomeContainerActivity.class);
					inte.putExtra("auth", "self");
					getActivity().startActivity(inte);
				} else {
					if (bel.isAnonymous.equals("1")) {
						Intent intent = new Intent(getActivity(), UserInfoActivity.class);
						intent.putExtra("userId", bel.createUser.userId);
						startActivity(intent);
					}
				}
				break;
			case R.id.tv_shangnum:
			case R.id.iv_shang:
				// Rewarding one's own entry is refused with a toast, and break leaves the switch
				// before shangEvent is called.
				if (bel.createUser.userId.equals(mApp.getUser_2().userId)) {
					Toast.makeText(getActivity(), "不可以给自己打赏哦", Toast.LENGTH_SHORT).show();
					break;
				}
				((SceneTopicActivity) getActivity()).shangEvent(bel);
				break;
			case R.id.btn_ok:
				adapter.setNotifyTip(-1);
				// Must be stored before the request is sent, since the 6020 response is applied to
				// thumbElement.
				thumbElement = bel;
				showProgressPopupWindow(bel);
				break;
			case R.id.tv_commentnum:
			case R.id.iv_comment:
				((SceneTopicActivity) getActivity()).commentEvent(bel);
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int index,
				long id) {
			// While the adapter's tip is showing, the first tap only dismisses it and opens
			// nothing.
			if (adapter.notifyTip != -1) {
				adapter.setNotifyTip(-1);
			} else if (id != -1) {
				DynamicElement dye = (DynamicElement) parent.getTag();
				if (dye.dynamicType.equals("222222")) {
					Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
					intent.putExtra("mediaUrl", ConnectionManager.IMG_SERVER_HOST + dye.mediaUrl);
					startActivity(intent);
				} else {
					picUrls.clear();
					for (String str : dye.picUrls) {
						picUrls.add(ConnectionManager.IMG_SERVER_HOST + str);
					}
					Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
					// 图片下标
					intent.putExtra("image_index", index);
					ArrayList<Drawable> dr = new ArrayList<Drawable>();
					// Each grid child is taken to be a RelativeLayout whose first child is the
					// ImageView, and only children present in the grid are collected.
					GridView vs = (GridView) view.getParent();
					for (int i = 0; i < vs.getChildCount(); i++) {
						RelativeLayout rl = (RelativeLayout) vs.getChildAt(i);
						ImageView iv = (ImageView) rl.getChildAt(0);
						dr.add(iv.getDrawable());
					}
					Session.getSession().put("drawables", dr);
					Session.getSession().put("imgs", picUrls);
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * The collection request sends content, uid, did, dtype and preview unchanged; its reply
	 * reaches onFinished like every other request.
	 */
	private void showCollectonDialog(final String content, final String uid,
			final String did, final String dtype, final String preview) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final View v = ((BaseActivity) getActivity()).inflate(R.layout.popupwindow_menu_circle_collection);
		View copy = v.findViewById(R.id.circle_copy);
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
				ConnectionManager.getInstance().requestAddCollection(((SNSApplication) getActivity().getApplication()).getUser_2().sessionId, uid, dtype, did, content, preview, TopicFragment.this);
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
			public void onClick(View v) {
				dialog.dismiss();
				ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				// The copied text is trimmed, so leading and trailing whitespace is not placed on
				// the clipboard.
				cmb.setText(content.trim());
				((BaseActivity) getActivity()).showToast("复制成功");
			}
		});
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads page 1 and sets isLoading first, so refresh and scroll loads are ignored until the
		// 6078 response arrives.
		isLoading = true;
		loadData();
	}

	/**
	 * Sends nothing when there is no logged-in user; the page number goes out as a decimal string.
	 */
	private void loadData() {
		if (mApp.getUser_2() != null) {
			ConnectionManager.getInstance().requestGetSceneDynamic(mApp.getUser_2().sessionId, sceneId, "" + currentPage, type, this);
		}
	}

	private android.os.Handler handler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			onHandleAction(msg);
		}
	};

	private void initView(View view) {
		this.listView = (RefreshListView) view.findViewById(R.id.lv_content);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("roman", position + "/");
				// The list position is one ahead of the data index, so the first data row arrives
				// as position 1 and maps to datas index 0.
				DynamicElement el = datas.get(position - 1);
				Intent intent = new Intent(getActivity(), InfoFlowDetailActivity.class);
				intent.putExtra("dymicId", el.dynamicId);
				intent.putExtra("userId", el.createUser.userId);
				intent.putExtra("type", "0");
				intent.putExtra("auth", "1");
				startActivityForResult(intent, START_DETAIL);
			}
		});
		// The footer is added before setAdapter and starts hidden.
		footView = getActivity().getLayoutInflater().inflate(R.layout.list_foot_add, null);
		footView.setVisibility(View.GONE);
		listView.addFooterView(footView);
		adapter = new MainFlowAdapter(getActivity(), datas, CommuConst.screenWidth);
		adapter.setClickListener(clickListener);
		adapter.setLongClickListener(longClickListener);
		adapter.setItemLongClickListener(itemLongClickListener);
		adapter.setItemClickListener(itemClickListener);
		this.listView.setAdapter(adapter);
		this.listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (!isLoading) {
					hasNext = true;
					currentPage = 1;
					isLoading = true;
					isRefresh = true;
					loadData();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// On reaching idle, a showing tip is dismissed first; otherwise, if nothing is
				// loading, the last row is visible and more pages exist, the next page loads. For
				// example, with page 1 shown, scrolling to the bottom sends page 2 with isRefresh
				// false, so its items are appended.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (adapter.notifyTip != -1) {
						adapter.setNotifyTip(-1);
					} else if (!isLoading && view.getLastVisiblePosition() == view.getCount() - 1 && hasNext) {
						footView.setVisibility(View.VISIBLE);
						currentPage++;
						isLoading = true;
						isRefresh = false;
						loadData();
					}
				}
			}
		});
	}

	private void showProgressPopupWindow(DynamicElement el) {
		// The result comes back to this fragment's 6020 branch; the amount sent is the adapter's
		// current proValue.
		ConnectionManager.getInstance().requestThumbUp(mApp.getUser_2().sessionId, el.dynamicId, "" + adapter.proValue, el.createUser.userId, el.isAnonymous, this);
	}

	/**
	 * For request code 1 with RESULT_OK, the "value" extra is parsed as a decimal integer and
	 * added to the element at position; praisePoint "10" and value "5" give "15".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("roman", "fankui" + requestCode + "/" + resultCode);
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			String num = data.getStringExtra("value");
			int userPoint = Integer.valueOf(num);
			datas.get(position).praisePoint = "" + (Integer.parseInt(datas.get(position).praisePoint) + userPoint);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void showConnectionProgress(NetWorkTask task) {

	}

	@Override
	public void closeConnectionProgress(NetWorkTask task) {

	}

	@Override
	public int checkNetworkState() {
		// Always reports state 1, whatever the device's actual connectivity.
		return 1;
	}

	@Override
	public void onError(HandlerException exception) {

	}

	@Override
	public void onProgress(NetWorkTask task, int percent) {

	}

	/**
	 * Packs the command id into arg1 and the response, tagged with the task's tag, into obj, then
	 * posts it so that all UI work runs on the Handler's looper.
	 */
	@Override
	public void onFinished(NetWorkTask task, Response response) {
		Message msg = new Message();
		msg.what = Handler_Finished_Code;
		msg.arg1 = task.getCommandId();
		response.setTag(task.getTag());
		msg.obj = response;
		handler.sendMessage(msg);
	}

	protected void onFinishAction(int cmd, Response response) {
		// Status 555555 broadcasts "com.session.login.notify" and skips command handling for that
		// response.
		if (response.getStatusCode() == 555555) {
			Intent myIntent = new Intent("com.session.login.notify");
			getActivity().sendBroadcast(myIntent);
		} else {
			onNetworkAction(cmd, response);
		}
	}

	private void onHandleAction(Message msg) {
		switch (msg.what) {
		case Handler_Finished_Code:
			onFinishAction(msg.arg1, (Response) msg.obj);
			break;
		}
	}

	protected void onNetworkAction(final int cmd, final Response response) {
		if (cmd == 6078) {
			// The footer is hidden and isLoading cleared whatever the status, so a failed page
			// load does not block later loads.
			footView.setVisibility(View.GONE);
			DynamicResponse resp = (DynamicResponse) response;
			isLoading = false;
			if (resp.getStatusCode() == 0) {
				if (resp.bubbleArr.size() > 0) {
					if (isRefresh) {
						datas.clear();
					}
					datas.addAll(resp.bubbleArr);
					adapter.notifyDataSetChanged();
				} else {
					// An empty page leaves datas untouched, even on a refresh, and stops further
					// scroll loads.
					hasNext = false;
				}
			} else {
				// Only a next-page load rolls the counter back: a failed page 3 returns
				// currentPage to 2, so the next scroll asks for page 3 again.
				if (!isRefresh)
					currentPage--;
				Toast.makeText(getActivity(), resp.getMsg(), Toast.LENGTH_SHORT).show();
			}
			listView.onRefreshComplete();
		} else if (cmd == 6020) {
			ThumbResponse resp = (ThumbResponse) response;
			if (resp.getStatusCode() == 0) {
				// Adds the same proValue that was sent with the request to the element whose
				// thumb-up was sent; praisePoint must hold a decimal integer string.
				thumbElement.praisePoint = "" + (Integer.parseInt(thumbElement.praisePoint) + adapter.proValue);
				adapter.notifyDataSetChanged();
				// The user's point total is replaced with the value the server returned.
				mApp.getUser_2().userPoints = resp.points;
				Toast.makeText(getActivity(), resp.getMsg(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), resp.getMsg(), Toast.LENGTH_SHORT).show();
			}
		} else if (cmd == 6030) {
			// Both outcomes show the server's message as a toast.
			ThumbResponse resp = (ThumbResponse) response;
			if (resp.getStatusCode() == 0) {
				((BaseActivity) getActivity()).showToast(resp.getMsg());
			} else {
				((BaseActivity) getActivity()).showToast(resp.getMsg());
			}
		}
	}
}
