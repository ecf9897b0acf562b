/*
 * Shows one posted feed item with its author header, text, picture grid or media thumbnail, and a
 * pageable comment list below it. From there the user can comment, reply, reward, collect, copy,
 * report, or make their own post public, private or deleted. onCreate reads the item id, owner id,
 * type and auth extras and builds the header into the refreshable list. It then asks
 * ConnectionManager for the item and, unless auth is "home", for the first comment page.
 * onNetworkAction handles the replies by command code: the item reply fills the header through
 * initData, and comment replies replace or extend comdatas. The listeners rely on dynamic,
 * comdatas, replyComment and the adapter's paging fields, so most taps do nothing until the item
 * has arrived.
 */
package com.obvanor.sns.ui.ucenter.ipublish;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.RefreshListView;
import com.bravobex.studio.ui.view.RefreshListView.OnRefreshListener;
import com.bravobex.studio.ui.view.UnScrollGridView;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.CommentElement;
import com.obvanor.sns.elements.DynamicElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.CommentResponse;
import com.obvanor.sns.response.DynamicResponse;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.response.SmsVerifyResponse;
import com.obvanor.sns.response.ThumbResponse;
import com.obvanor.sns.ui.adapter.CircleCommentAdapter;
import com.obvanor.sns.ui.adapter.CirclePicAdapter;
import com.obvanor.sns.ui.adapter.PopupMenuAdapter;
import com.obvanor.sns.ui.adapter.PopupMenuAdapter.StringItem;
import com.obvanor.sns.ui.chat.UserInfoActivity;
import com.obvanor.sns.ui.chat.UserReportActivity;
import com.obvanor.sns.ui.home.HomeContainerActivity;
import com.obvanor.sns.ui.image.ImagePagerActivity;
import com.obvanor.sns.ui.map.SceneTopicActivity;
import com.obvanor.sns.ui.media.MediaPlayerActivity;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.utils.BitmapUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 信息流详情界面
 * 
 */
public class InfoFlowDetailActivity extends SNavigationActivity {
	/**
	 * Pull-to-refresh list with headView as its header row and one row per entry of comdatas; the
	 * header row reports id -1, which the row click handlers use to skip it.
	 */
	private RefreshListView listView;

	private UnScrollGridView gridView;
	private TextView nameTv;// 用户名
	private TextView timeTv;// 发表时间
	private TextView relaTv;// 关联的场景主题
	private TextView locationTv;// 地理位置
	private ImageView iconIv;// 用户头像
	private TextView messageTv;// 动态的消息
	private TextView thumbTv;// 赞数
	private TextView commentIv;// 评论
	/**
	 * Comment input; its hint tells whether the next send is a new comment or a reply to
	 * replyComment.
	 */
	private EditText edt;
	/**
	 * Bar holding edt and the send button; shown when input starts and hidden again after a
	 * successful post reply.
	 */
	private LinearLayout clayout;
	private CircleCommentAdapter comAdapter;
	/**
	 * Backing list of comAdapter; a page-1 reply clears it first, a later page is appended.
	 */
	private List<CommentElement> comdatas = new ArrayList<CommentElement>();
	/**
	 * Comment being replied to; null means the next send posts a top-level comment.
	 */
	private CommentElement replyComment;
	/**
	 * Set false once a page returns fewer than 10 comments, which stops the scroll-to-end loader.
	 */
	private boolean hasNext = true;
	/**
	 * Starts as an empty element so the shared click listener can test dynamicId for null until
	 * the item reply replaces it.
	 */
	private DynamicElement dynamic = new DynamicElement();
	private String dymicId;
	/**
	 * Preview URLs shown by the grid adapter.
	 */
	private List<String> picUrls = new ArrayList<String>();
	/**
	 * Full-size URLs with IMG_SERVER_HOST prefixed, handed to the image pager.
	 */
	private List<String> picUrlAll = new ArrayList<String>();
	private SNSApplication app;
	private InputMethodManager imm;
	private ImageView lockIv;
	private String userid;
	private CirclePicAdapter picAdapter;
	/**
	 * Rebuilt by changeMenuArr after each item load; each entry's id picks the action in the menu
	 * click handler.
	 */
	private ArrayList<StringItem> menuArr = new ArrayList<StringItem>();
	/**
	 * Created lazily and set to null after every pick, so the next open builds a new window.
	 */
	private PopupWindow mPopupWindow;
	private ListView mListView;
	private PopupMenuAdapter adapter;
	/**
	 * When the extra is "1", the comment input opens once after the first comment reply.
	 */
	private String type = "0";
	/**
	 * Guards that one-time opening of the input.
	 */
	private boolean isFirst = true;
	/**
	 * True when the logged-in user owns the item; recomputed in onResume so a login made in
	 * another screen is reflected.
	 */
	private boolean isSelf = false;
	/**
	 * "home" turns off comment loading and paging; "list" makes taps on the user's own avatar
	 * return to the caller with -5.
	 */
	private String auth = "aa";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Resize the window for the keyboard and keep it hidden at start, although edt requests
		// focus later.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.screen_information_flow_detail);
		registerHeadComponent();
		setHeadTitle("信息流详情");
		getHeadBlock().setVisibility(View.GONE);
		getRightImg().setImageResource(R.mipmap.icon_menu_more);
		app = (SNSApplication) getApplication();

		// userid must be present, since isSelf below calls equals on it.
		dymicId = getIntent().getStringExtra("dymicId");
		userid = getIntent().getStringExtra("userId");
		type = getIntent().getStringExtra("type");
		auth = getIntent().getStringExtra("auth");
		isSelf = app.isLogin() && userid.equals(app.getUser_2().userId) ? true
				: false;

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(Color.parseColor("#ff3e3e3e"));
		registerComponent();
		// The header is filled only when the item reply arrives, so the comment list may show
		// before it.
		loadData(dymicId);
		// With auth "home" no comments are loaded here and no refresh listener is set in
		// registerComponent.
		if (!auth.equals("home")) {
			loadComment(10, 1, 1);
		}
	}

	/**
	 * Builds the header view and wires every listener; the header is added before setAdapter, and
	 * edt, clayout and imm are looked up last because the handlers that use them only fire on
	 * later taps.
	 */
	private void registerComponent() {
		View headView = inflate(R.layout.head_info_detail);
		nameTv = (TextView) headView.findViewById(R.id.detail_circle_name);
		timeTv = (TextView) headView.findViewById(R.id.detail_circle_date);
		relaTv = (TextView) headView.findViewById(R.id.detail_circle_relation);
		locationTv = (TextView) headView
				.findViewById(R.id.detail_circle_location);
		iconIv = (ImageView) headView.findViewById(R.id.detail_circle_icon);
		iconIv.setOnClickListener(listener);
		relaTv.setOnClickListener(listener);

		messageTv = (TextView) headView.findViewById(R.id.detail_circle_message);

		messageTv
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Long press on the text offers collect with type "444444", the only type
						// for which the dialog keeps its copy entry.
						showCollectonDialog(dynamic.dynamicContent, userid,
								dymicId, "444444", null);
						return true;
					}
				});

		thumbTv = (TextView) headView
				.findViewById(R.id.detail_circle_thumb_num);
		thumbTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		
				// Owners cannot reward themselves; others open the reward screen with request code
				// 3 << 8 (768), whose result is handled in onActivityResult.
				if(isSelf){
					showToast("不可以给自己打赏哦");
				}else{
				Intent shangIntent = new Intent(InfoFlowDetailActivity.this,
						InfoFlowShangActivity.class);
				// The avatar is passed as null when isAnonymous is "0", the same rule initData
				// uses to hide anonymous authors.
				shangIntent.putExtra("headImgPreview", dynamic.isAnonymous
						.equals("0") ? null : dynamic.createUser.headImgPreview);
				shangIntent.putExtra("dymicId", dynamic.dynamicId);
				shangIntent.putExtra("userId", dynamic.createUser.userId);
				shangIntent.putExtra("auth", "dynamic");
				shangIntent.putExtra("isAnonymous", dynamic.isAnonymous);
				startActivityForResult(shangIntent, 3 << 8);}
			}
		});
		commentIv = (TextView) headView
				.findViewById(R.id.detail_circle_edit_comment);

		commentIv.setOnClickListener(listener);

		gridView = (UnScrollGridView) headView.findViewById(R.id.detail_circle_grid);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				picture(position, view);
			}
		});
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For "222222" items position is ignored and the media URL is collected with
				// picUrl1 as its preview; otherwise the tapped picture with its matching preview
				// URL.
				if (dynamic.dynamicType.equals("222222")) {
					showCollectonDialog(dynamic.mediaUrl, userid, dymicId,
							"222222", dynamic.picUrl1);
				} else {
					showCollectonDialog(dynamic.picUrls.get(position), userid,
							dymicId, "333333",
							dynamic.picPreviewUrls.get(position));
				}
				return true;
			}
		});

		listView = (RefreshListView) findViewById(R.id.detail_circle_listview);
		listView.addHeaderView(headView);
		comAdapter = new CircleCommentAdapter(comdatas, this);
		listView.setAdapter(comAdapter);
		if (!auth.equals("home")) {
			listView.setonRefreshListener(new OnRefreshListener() {

				@Override
				public void onRefresh() {
					// isloading prevents overlapping requests; a pull always reloads page 1, and
					// the reply handler clears the flag.
					if (!comAdapter.isloading) {
						loadComment(10, 1, 1);
						comAdapter.isloading = true;
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// Loads more only when scrolling stops on the last row, nothing is loading
						// and hasNext holds; e.g. nowPage 2 requests page 3, and loadComment sets
						// nowPage to 3 so the reply is appended.
						if (!comAdapter.isloading
								&& view.getLastVisiblePosition()== view.getCount() - 1 && hasNext) {
							comAdapter.isloading = true;
							comAdapter.curPage = comAdapter.nowPage + 1;
							loadComment(10, comAdapter.curPage, comAdapter.curPage);
						}
					}
				}
			});
		}
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (id != -1) {
					if (!app.isLogin()) {
						startActivity(UserLoginActivity.class);
					} else {
						// The row's message TextView carries its CommentElement as a tag.
						TextView messageTv = (TextView) view.findViewById(R.id.item_com_message);
						CommentElement cel = (CommentElement) messageTv.getTag();
						// Tapping one's own comment resets to a top-level comment; tapping
						// another's shows the bar and targets that comment.
						// hideSoftInputFromWindow returns true if the keyboard was up, so each tap
						// toggles it.
						if (cel.commentUserId.equals(app.getUser_2().userId)) {
							replyComment = null;
							if (imm.hideSoftInputFromWindow(
									edt.getWindowToken(), 0)) {
								hideInputPanel(edt);
							}
							edt.setHint("发表评论");
						} else {
							clayout.setVisibility(View.VISIBLE);
							if (imm.hideSoftInputFromWindow(
									edt.getWindowToken(), 0)) {
								hideInputPanel(edt);
							} else {
								openInput();
							}
							replyComment = cel;
							edt.setHint("回复 " + replyComment.commentNickName);
						}
					}
				}
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Long press offers deletion only for the user's own comments.
				if (id != -1) {
					if (!app.isLogin()) {
						startActivity(UserLoginActivity.class);
					} else {
						TextView messageTv = (TextView) view
								.findViewById(R.id.item_com_message);
						CommentElement cel = (CommentElement) messageTv
								.getTag();
						if (cel.commentUserId.equals(app.getUser_2().userId)) {
							onDeleteCommentAction(cel);
						}
					}
				}
				return true;
			}
		});
		lockIv = (ImageView) headView.findViewById(R.id.lock_img);
		clayout = (LinearLayout) findViewById(R.id.detail_comment_layout);
		edt = (EditText) findViewById(R.id.detail_com_edit);
		// Focus is held by edt so that openInput's keyboard toggle acts on it.
		edt.requestFocus();
		imm = (InputMethodManager) edt.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		edt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		View addview = findViewById(R.id.detail_com_btn);
		addview.setOnClickListener(listener);
		// Adapter rows send their avatar taps (comment_icon) to the same shared listener.
		comAdapter.setOnClickListener(listener);
		// An empty listener makes the header clickable, so taps on it do nothing.
		headView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Dialog with collect, cancel and copy entries; collect needs login and sends the given ids,
	 * type, content and preview URL, while copy puts the trimmed content on the clipboard.
	 */
	private void showCollectonDialog(final String content, final String uid,
			final String did, final String dtype, final String preUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View v = inflate(R.layout.popupwindow_menu_circle_collection);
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
				if (!app.isLogin()) {
					startActivity(UserLoginActivity.class);
				} else {
					ConnectionManager.getInstance().requestAddCollection(
							app.getUser_2().sessionId, uid, dtype, did, content,
							preUrl, InfoFlowDetailActivity.this);
				}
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
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(content.trim());
				showToast("复制成功");
			}
		});
	}

	/**
	 * Reuses the photo menu layout, relabels its delete entry and hides the video entry; the
	 * comment leaves the list as soon as the request is sent, without waiting for the reply.
	 */
	private void onDeleteCommentAction(final CommentElement ce) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View v = inflate(R.layout.popupwindow_menu_photo);
		builder.setView(v);
		final AlertDialog dialog = builder.show();
		dialog.show();
		View photo = v.findViewById(R.id.photo_de);
		((TextView) v.findViewById(R.id.delete_text)).setText("删除评论");
		photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ConnectionManager.getInstance().requestDeleteDynamicComment(
						app.getUser_2().sessionId, dymicId, ce,
						InfoFlowDetailActivity.this);
				comdatas.remove(ce);
				comAdapter.notifyDataSetChanged();
			}
		});
		v.findViewById(R.id.video_v).setVisibility(View.GONE);
	}

	/**
	 * Scrolls the list, focuses edt and toggles the keyboard; because it is a toggle, callers
	 * first check hideSoftInputFromWindow so an open keyboard is closed rather than toggled.
	 */
	private void openInput() {
		listView.setSelection(listView.getBottom());
		edt.setFocusable(true);
		edt.requestFocus();
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isSelf = app.isLogin() && userid.equals(app.getUser_2().userId) ? true
				: false;
	}

	/**
	 * The header menu is only offered to logged-in users.
	 */
	@Override
	protected void onRightAction() {
		if (!app.isLogin()) {
			startActivity(UserLoginActivity.class);
		} else {
			showMenuPopup(getHeadBar());
		}
	}

	/**
	 * Owners get a privacy toggle only when fromWhere is "1" ("000000" offers private with id 1,
	 * otherwise public with id 0), plus delete with id 2; everyone else gets report with id 3.
	 * E.g. an owner of an item with fromWhere "2" sees only delete.
	 */
	private void changeMenuArr() {
		menuArr.clear();
		if (isSelf) {
			if (dynamic.fromWhere.equals("1")) {
				if (dynamic.isPrivate.equals("000000")) {
					menuArr.add(new StringItem("设为隐私", 1,
							R.mipmap.dymic_lock));
				} else {
					menuArr.add(new StringItem("设为公开", 0,
							R.mipmap.dymic_unlock));
				}
			}
			menuArr.add(new StringItem("删除", 2, R.mipmap.icon_delete_friend));
		} else {
			menuArr.add(new StringItem("举报", 3, R.mipmap.icon_report));
		}
	}

	/**
	 * Drop-down menu half the screen wide; a new adapter is filled from menuArr on every call, so
	 * it shows the latest changeMenuArr result.
	 */
	private void showMenuPopup(View parentView) {

		if (mPopupWindow == null) {

			View view = inflate(R.layout.popupwindow_to_moreaction);

			mPopupWindow = new PopupWindow(view, mWidth / 2,
					LayoutParams.WRAP_CONTENT, true);

			mPopupWindow.setOutsideTouchable(true);
			// A background drawable is needed for setOutsideTouchable to dismiss the window on
			// outside taps.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
				}
			});
			mListView = (ListView) view.findViewById(R.id.list_menu);
			mListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mPopupWindow.dismiss();
					// Dropping the reference makes the next showMenuPopup build a fresh window.
					mPopupWindow = null;
					if (app.isLogin()) {
						StringItem item = menuArr.get(position);
						if (item.id == 0) {
							ConnectionManager.getInstance().requestSetDynamic(
									app.getUser_2().sessionId,
									"/social/dynamic/updateDynamic2Public.do",
									dymicId, InfoFlowDetailActivity.this);
						} else if (item.id == 1) {
							ConnectionManager.getInstance().requestSetDynamic(
									app.getUser_2().sessionId,
									"/social/dynamic/updateDynamic2Private.do",
									dymicId, InfoFlowDetailActivity.this);
						} else if (item.id == 2)
							ConnectionManager.getInstance().requestDeleteDynamic(
									app.getUser_2().sessionId, dymicId,
									InfoFlowDetailActivity.this);
						 else if (item.id == 3) {
							Intent intents = new Intent(InfoFlowDetailActivity.this,UserReportActivity.class);
							intents.putExtra("reportType", "777722");
							intents.putExtra("reportContentId", dymicId);
							intents.putExtra("reportedUserId", userid);
							startActivity(intents);
						}
					} else {
						// Without login, the login screen is opened for a result with code 200.
						startActivityForResult(UserLoginActivity.class, 200);
					}
				}
			});
		}

		adapter = new PopupMenuAdapter(this);
		mListView.setAdapter(adapter);

		adapter.addItems(menuArr);

		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(parentView, mWidth - mWidth / 3 - 5, 5);

		}
	}

	private void loadData(String dymicId) {
		ConnectionManager.getInstance().requestGetGynamicById(dymicId, this);
	}

	/**
	 * nowPage is set before the request so the reply handler can tell a page-1 reload (replace)
	 * from a later page (append).
	 */
	private void loadComment(int pageSize, int currentPage, int requestPage) {
		comAdapter.nowPage = requestPage;
		ConnectionManager.getInstance().requestGetCommentOfDynamic(dymicId,
				pageSize + "", currentPage + "", this);
	}

	/**
	 * Emoji are stripped first; if nothing is left, e.g. text made only of emoji, a toast is shown
	 * and nothing is sent. A null cel posts a top-level comment; the item owner's id goes along.
	 */
	public void comment(String did, String str, CommentElement cel) {
		final String comment = StringTools.filterEmoji(str);
		if (StringTools.isNull(comment)) {
			showToast("请输入内容");
		} else {
			ConnectionManager.getInstance().requestPubComment(
					app.getUser_2().sessionId, did, comment,
					app.getUser_2().userId, app.getUser_2().nickName,
					app.getUser_2().headImgPreview, cel, InfoFlowDetailActivity.this,userid);
		}
	}

	/**
	 * "222222" items open the media player on the host-prefixed mediaUrl; others open the pager at
	 * position, passing full URLs and the grid's current drawables through Session keys "imgs" and
	 * "drawables".
	 */
	public void picture(int position, View view) {
		if (dynamic.dynamicType.equals("222222")) {
			Intent intent = new Intent(this, MediaPlayerActivity.class);
			intent.putExtra("mediaUrl", ConnectionManager.IMG_SERVER_HOST
					+ dynamic.mediaUrl);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, ImagePagerActivity.class);
			intent.putExtra("image_index", position);

			Session.getSession().put("imgs", picUrlAll);
			ArrayList<Drawable> dr = new ArrayList<>();
			GridView vs = (GridView) view.getParent();
			// Each grid child must be a RelativeLayout whose first child is the ImageView; only
			// children that currently exist are collected.
			for (int i = 0; i < vs.getChildCount(); i++) {
				dr.add(((ImageView) ((RelativeLayout) vs.getChildAt(i))
						.getChildAt(0)).getDrawable());
			}

			Session.getSession().put("drawables", dr);
			startActivity(intent);
		}

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every tap is ignored until the item reply has set dynamicId.
			if (dynamic.dynamicId != null)
				switch (v.getId()) {
				case R.id.detail_circle_edit_comment:
					if (!app.isLogin()) {
						startActivity(UserLoginActivity.class);
					} else {
						replyComment = null;
						edt.setHint("发表评论");
						clayout.setVisibility(View.VISIBLE);
						openInput();
					}
					break;
				// The field is cleared even when comment() rejects empty input.
				case R.id.detail_com_btn:
					if (imm.hideSoftInputFromWindow(edt.getWindowToken(), 0)) {
						hideInputPanel(edt);
					}
					comment(dymicId, edt.getText().toString().trim(),
							replyComment);
					edt.setText("");
					break;
				case R.id.detail_circle_relation:
					if (!app.isLogin()) {
						startActivity(UserLoginActivity.class);
					} else {
						Intent intent = new Intent(InfoFlowDetailActivity.this,
								SceneTopicActivity.class);
						intent.putExtra("sceneId", dynamic.sceneIds);
						intent.putExtra("sceneName", dynamic.sceneIds);
						startActivity(intent);
					}
					break;
				case R.id.detail_circle_icon:
					if (isSelf) {
						// From a "list" caller the screen returns with -5 instead of opening a new
						// home screen.
						if(auth.equals("list")){
							onBackAction(-5);
						}else{
						Intent inte = new Intent(InfoFlowDetailActivity.this,
								HomeContainerActivity.class);
						inte.putExtra("auth", "self");
						startActivity(inte);}
					} else {
						// Only non-anonymous ("1") authors lead to a profile; anonymous avatars do
						// nothing.
						if (dynamic.isAnonymous.equals("1")) {
							Intent intent = new Intent(
									InfoFlowDetailActivity.this,
									UserInfoActivity.class);
							intent.putExtra("userId", userid);
							startActivity(intent);
						}
					}
					break;
				case R.id.comment_icon:
					CommentElement cml = (CommentElement) v.getTag();
				
					if (cml.commentUserId.equals(app.getUser_2().userId)) {
					if(auth.equals("list")){
						onBackAction(-5);
					}else{
						Intent inte = new Intent(InfoFlowDetailActivity.this,
								HomeContainerActivity.class);
						inte.putExtra("auth", "self");
						startActivity(inte);}
					}else{
						Intent intent = new Intent(InfoFlowDetailActivity.this,
								UserInfoActivity.class);
						intent.putExtra("userId", cml.commentUserId);
						startActivity(intent);}
					break;
				}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The reward screen returns the amount as a string; e.g. praisePoint "12" plus "5" gives
		// "17" at once, then both the item and page 1 reload for server values.
		if (requestCode == 3 << 8 && resultCode == RESULT_OK) {
			String num = data.getStringExtra("value");	
			int userPoint = Integer.valueOf(num);
			dynamic.praisePoint = (Integer.parseInt(dynamic.praisePoint) + userPoint)+ "";
			thumbTv.setText(dynamic.praisePoint);
			loadComment(10, 1, 1);
			loadData(dymicId);
		}
	}

	/**
	 * Fills the header from del and rebuilds the menu; the caller has already assigned del to
	 * dynamic, so the ownership check against dynamic.userId refers to the same item.
	 */
	private void initData(DynamicElement del) {
		float radui = BitmapUtil.dip2px(this, 50);
		// Avatar corner radius is half of 50dp, giving a round image.
		this.initDisplayImageOption((int) radui / 2);
		if (app.getUser_2().getUserId().equals(dynamic.userId)) {
			if (del.createUser.headImg != null) {
				ImageLoader
						.getInstance()
						.displayImage(
								ConnectionManager.IMG_SERVER_HOST
										+ del.createUser.headImgPreview,
								iconIv, options, animateFirstListener);
			}
			nameTv.setText(del.createUser.nickName);
		} else {
			// For others' anonymous ("0") items the name reads 匿名 and the preview path is null.
			if (del.createUser.headImg != null) {
				ImageLoader
						.getInstance()
						.displayImage(
								ConnectionManager.IMG_SERVER_HOST
										+ (del.isAnonymous.equals("0") ? null : del.createUser.headImgPreview),
								iconIv, options, animateFirstListener);
			}
			nameTv.setText(del.isAnonymous.equals("0") ? "匿名"
					: del.createUser.nickName);
		}
		// The lock icon is updated only when fromWhere is "1"; otherwise its visibility is left
		// unchanged.
		if (del.fromWhere.equals("1")) {
			if (del.isPrivate.equals("111111")) {
				lockIv.setVisibility(View.VISIBLE);
			} else {
				lockIv.setVisibility(View.GONE);
			}
		}
		// The literal text "null" is treated the same as empty.
		if (StringTools.isNull(del.dynamicContent)
				|| del.dynamicContent.equals("null")) {
			messageTv.setVisibility(View.GONE);
		} else {
			messageTv.setText(del.dynamicContent);
		}
		if (StringTools.isNull(del.locationDesc)
				|| del.locationDesc.equals("null")) {
			locationTv.setVisibility(View.GONE);
		} else {
			locationTv.setText(del.locationDesc);
		}

		// A count of "0" or an empty count is shown as blank text.
		if (!StringTools.isNull(del.praisePoint)) {
			if (del.praisePoint.equals("0")) {
				thumbTv.setText("");
			} else {
				thumbTv.setText(del.praisePoint);
			}
		} else {
			thumbTv.setText("");
		}
		if (!StringTools.isNull(del.commentCount)) {
			if (del.commentCount.equals("0")) {
				commentIv.setText("");
			} else {
				commentIv.setText(del.commentCount);
			}
		} else {
			commentIv.setText("");
		}
		// createTime must be a millisecond number string; substring(5, 11) keeps characters 5 to
		// 10 of the formatted text, the "MM月dd日" part.
		timeTv.setText(new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒").format(
				new Date(Long.parseLong(del.createTime))).substring(5, 11));
		if (StringTools.isNull(del.sceneTopic)
				|| del.sceneTopic.equals("null")) {
			relaTv.setVisibility(View.GONE);
		} else {
			relaTv.setVisibility(View.VISIBLE);
			relaTv.setText(del.sceneTopic);
		}
		if (del.dynamicType.equals("444444")) {
			gridView.setVisibility(View.GONE);
		} else {
			// Column count follows the picture count: 1 gives 1 column, 2 or 4 give 2, any other
			// count gives 3, e.g. 5 pictures use 3 columns.
			if (del.picPreviewUrls.size() == 1) {
				gridView.setNumColumns(1);
			} else {
				if (del.picPreviewUrls.size() == 4
						|| del.picPreviewUrls.size() == 2) {
					gridView.setNumColumns(2);
				} else {
					gridView.setNumColumns(3);
				}
			}
			picUrls.clear();
			picUrls.addAll(del.picPreviewUrls);
			picAdapter = new CirclePicAdapter(picUrls, this,
					gridView.getWidth());
			gridView.setAdapter(picAdapter);
			picAdapter.notifyDataSetChanged();
			picUrlAll.clear();
			for (String str : del.picUrls) {
				picUrlAll.add(ConnectionManager.IMG_SERVER_HOST + str);
			}
		}
		// setMedia is called on the adapter created just above.
		if (del.dynamicType.equals("222222")) {
			picAdapter.setMedia(true);
		}
		// Runs after each load because isPrivate may have changed.
		changeMenuArr();

	}

	/**
	 * Puts the current item into Session under "dynamic" before returning OK, for the caller to
	 * pick up.
	 */
	@Override
	protected void onBackAction() {

		Session.getSession().put("dynamic", dynamic);
		super.onBackAction(RESULT_OK);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through onBackAction so the item is handed back the same way as the header
		// back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackAction();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// Replaces dynamic with the loaded item and redraws the header.
		if (cmd == 6051) {
			DynamicResponse resp = (DynamicResponse) response;
			if (resp.getStatusCode() == 0) {
				dynamic = resp.dynamic;
				initData(dynamic);
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 6010) {
			// On success reloads the item and page 1, hides the input bar and keyboard and resets
			// the reply target.
			ThumbResponse resp = (ThumbResponse) response;
			if (resp.getStatusCode() == 0) {
				loadComment(10, 1, 1);
				loadData(dymicId);
				clayout.setVisibility(View.GONE);
				if (imm.hideSoftInputFromWindow(edt.getWindowToken(), 0)) {
					hideInputPanel(edt);
				}
				replyComment = null;
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 2000) {
			SmsVerifyResponse resp = (SmsVerifyResponse) response;
			if (resp.getStatusCode() == 0) {
				// 已删除：不给列表留下之前打开过的动态
				Session.getSession().put("dynamic", null);
				// The int overload is used directly, so the override does not put dynamic back
				// into Session.
				onBackAction(RESULT_OK);
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 4130) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {

				// Reloads the item so the lock icon and menu show the new privacy state.
				loadData(dymicId);
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 6052) {
			CommentResponse resp = (CommentResponse) response;
			// isloading is cleared before the status check, so a failed page does not block later
			// loads.
			listView.onRefreshComplete();
			comAdapter.isloading = false;
			if (resp.getStatusCode() == 0) {
				comAdapter.isloading = false;
				if (comAdapter.nowPage == 1) {
					// Fewer than 10 comments means the last page; page 1 also clears the old rows
					// before appending.
					if (resp.commentArr.size() < 10) {
						hasNext = false;
					} else {
						hasNext = true;
					}
					comdatas.clear();
				} else {
					if (resp.commentArr.size() < 10) {
						hasNext = false;
					} else {
						hasNext = true;
					}
					
				}
				comdatas.addAll(resp.commentArr);
				comAdapter.notifyDataSetChanged();
			} else {
				showToast(resp.getMsg());
			}
			// Runs once after the first comment reply, even a failed one.
			if (type.equals("1") && isFirst) {
				isFirst = false;
				clayout.setVisibility(View.VISIBLE);
				openInput();
			}
		} else if (cmd == 6030) {
			ThumbResponse resp = (ThumbResponse) response;
			if (resp.getStatusCode() == 0) {
				showToast(resp.getMsg());
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 4040) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				// Reloads the item and shows the server message; a failure only shows the message.
				loadData(dymicId);
				comAdapter.notifyDataSetChanged();
				showToast(resp.getMsg());
			} else {
				showToast(resp.getMsg());
			}
			
		} 
	}
}
