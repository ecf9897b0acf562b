/*
 * Shows one post taken from the session under "dynamic": a header with the author, time, text,
 * counts, preview images and a reward slider, followed by a paged list of comments. onCreate
 * builds the views through initView, which calls loadHead before it configures the slider, and
 * then asks for the first page. Results for comment pages, posted comments and rewards all come
 * back through onNetworkAction. Paging state is split between currentPage and hasNext here and
 * nowPage, curPage and isloading on the adapter. The shared click listener and the list callbacks
 * first close an open reward panel and reset the slider to 0, and only otherwise act on the click.
 */
package com.obvanor.sns.ui.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.DiscreteSeekBar;
import com.bravobex.studio.ui.view.RefreshListView;
import com.bravobex.studio.utils.DateUtil;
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
import com.obvanor.sns.response.ThumbResponse;
import com.obvanor.sns.ui.adapter.CircleCommentAdapter;
import com.obvanor.sns.ui.chat.UserInfoActivity;
import com.obvanor.sns.ui.home.HomeContainerActivity;
import com.obvanor.sns.ui.image.ImagePagerActivity;
import com.obvanor.sns.ui.media.MediaPlayerActivity;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TopicDetailActivity extends SNavigationActivity {
	private RefreshListView listView;
	private View headView;
	/**
	 * Backing list handed to the adapter; it starts with the comments embedded in the post and is
	 * replaced or extended in place by each page response, which the adapter shows after
	 * notifyDataSetChanged.
	 */
	private ArrayList<CommentElement> comments = new ArrayList<CommentElement>();
	private LinearLayout clayout;
	private DynamicElement element;
	private SNSApplication mApp;
	/**
	 * True when the post's creator id equals the logged-in user's id; it stops the user opening
	 * the reward panel on their own post.
	 */
	private boolean isSelf = false;
	private CircleCommentAdapter comAdapter;
	private EditText edt;
	private InputMethodManager imm;
	/**
	 * Comment being replied to, or null for a top-level comment; it is passed to comment() and
	 * cleared after a successful post.
	 */
	private CommentElement replyComment;
	private RelativeLayout shangLayout, bgLayout;
	private DiscreteSeekBar progress;
	private TextView proMin, proMax, btnOk;
	/**
	 * Points picked on the slider, captured when OK is pressed and sent by thumb().
	 */
	private int value;
	/**
	 * No code in this class changes this, so loadData always asks for page 1.
	 */
	private int currentPage = 1;
	/**
	 * Cleared when a page returns fewer than 10 comments, which stops scroll-triggered loading.
	 */
	private boolean hasNext = true;
	/**
	 * Full-size image URLs with the server host prefixed, in the order of picUrls; picture() hands
	 * this list to the pager.
	 */
	private List<String> picUrlAll = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBackgroundDrawable(R.color.color9);
		this.setContentView(R.layout.activity_topic_detail);
		registerHeadComponent();
		getLeftPanel().setVisibility(View.VISIBLE);
		// The post arrives through the shared Session rather than the intent, so it must be stored
		// there before this activity starts.
		element = (DynamicElement) Session.getSession().get("dynamic");

		mApp = (SNSApplication) getApplication();
		if (element.createUser.userId.equals(mApp.getUser_2().getUserId())) {
			isSelf = true;
		}
		setHeadTitle(getIntent().getStringExtra("sceneName") + "话题");
		getRightPanel().setVisibility(View.GONE);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(Color.parseColor("#ff3e3e3e"));
		// initView must run before loadData, because loadData writes to the adapter that initView
		// creates.
		initView();
		// 加载网络数据
		loadData();

	}

	private void loadData() {
		// Records the requested page on the adapter so onNetworkAction can tell a first-page
		// reload, which replaces the list, from an appended page.
		comAdapter.nowPage = currentPage;
		ConnectionManager.getInstance().requestGetCommentOfDynamic(
				element.dynamicId, "10", currentPage + "", this);
	}

	private void initView() {
		Log.i("roman", element.commentCount + "/"
				+ element.commentList.size());
		picUrlAll.clear();
		for (String picUrl : element.picUrls) {
			picUrlAll.add((ConnectionManager.IMG_SERVER_HOST + picUrl));
		}
		// loadHead must run here, before the slider is set up below, because it is what assigns
		// the progress field.
		headView = inflate(R.layout.head_topic_detail);
		loadHead(headView);
		clayout = (LinearLayout) findViewById(R.id.detail_comment_layout);
		edt = (EditText) findViewById(R.id.detail_com_edit);
		edt.requestFocus();

		imm = (InputMethodManager) edt.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		edt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the input only dismisses an open reward panel, with the slider reset to
				// 0.
				if (shangLayout.getVisibility() == View.VISIBLE) {

					shangLayout.setVisibility(View.GONE);
					progress.setProgress(0);
				}
			}
		});

		btnOk = (TextView) headView.findViewById(R.id.btn_ok);
		proMax = (TextView) headView.findViewById(R.id.pro_max);
		proMin = (TextView) headView.findViewById(R.id.pro_min);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The slider value is read before the reset to 0, since thumb() sends the field
				// and not the live slider.
				value = progress.getProgress();
				shangLayout.setVisibility(View.GONE);
				progress.setProgress(0);
				thumb(element.dynamicId);
			}
		});
		// The slider maximum is the user's points when present and below 1000, otherwise 1000. For
		// example, points "350" give a max of 350, while "2500" or an empty value give 1000. The
		// same rule is applied again after a reward succeeds.
		if (!StringTools.isNull(mApp.getUser_2().userPoints)
				&& Integer.valueOf(mApp.getUser_2().userPoints) < 1000) {
			proMax.setText(mApp.getUser_2().userPoints);
			progress.setMax(Integer.valueOf(mApp.getUser_2().userPoints));
		} else {
			proMax.setText("1000");
			progress.setMax(1000);
		}

		progress.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {

			@Override
			public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(DiscreteSeekBar seekBar, int value,
					boolean fromUser) {
				// Shows the slider position as the amount to be given.
				proMin.setText("" + value);
			}
		});

		listView = (RefreshListView) findViewById(R.id.lv_content);
		// The header is added before the adapter is set, as older Android versions require.
		listView.addHeaderView(headView);

		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The isloading flag stops a second request while one is in flight. Any page
				// response clears it.
				if (!comAdapter.isloading) {
					// 刷新操作
					loadComment(10, 1, 1);
					comAdapter.isloading = true;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (shangLayout.getVisibility() == View.VISIBLE) {

					shangLayout.setVisibility(View.GONE);
					progress.setProgress(0);
				} else {
					// Loads the next page only when scrolling stops on the last row, no request is
					// pending and the last page was full. With nowPage 2 this asks for page 3. The
					// count includes the header row.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& !comAdapter.isloading
							&& view.getLastVisiblePosition() == (view.getCount() - 1)
							&& hasNext) {
						// 滚动到最后一个Item，加载更多
						comAdapter.isloading = true;
						comAdapter.curPage = comAdapter.nowPage + 1;
						loadComment(10, comAdapter.curPage, comAdapter.curPage);
					}
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (shangLayout.getVisibility() == View.VISIBLE) {
					shangLayout.setVisibility(View.GONE);
					progress.setProgress(0);
				} else {
					// A header row reports id -1, so taps on the post header do nothing here.
					if (id != -1) {
						if (!mApp.isLogin()) {
							startActivity(UserLoginActivity.class);
						} else {
							// The row's CommentElement is read from the tag on its message view,
							// so the adapter must set that tag.
							TextView message = (TextView) view
									.findViewById(R.id.item_com_message);
							CommentElement cel = (CommentElement) message
									.getTag();

							// Tapping one's own comment drops any reply target and restores the
							// plain-comment hint.
							if (cel.commentUserId.equals(mApp.getUser_2().userId)) {
								replyComment = null;
								if (imm.hideSoftInputFromWindow(
										edt.getWindowToken(), 0)) {
									hideInputPanel(edt);
								}
								edt.setHint("发表评论");
							} else {
								// 回复他人的评论
								clayout.setVisibility(View.VISIBLE);
								// The keyboard is hidden if the hide call reports success and
								// opened otherwise.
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
			}
		});
		// Comments embedded in the post fill the list until the first page response replaces them.
		comments.addAll(element.commentList);
		comAdapter = new CircleCommentAdapter(comments, this);
		comAdapter.setOnClickListener(listener);
		listView.setAdapter(comAdapter);
		// shangLayout is assigned last, after the listeners that use it. They read it only when
		// triggered, after initView has returned.
		shangLayout = (RelativeLayout) headView.findViewById(R.id.shang_layout);

	}

	/**
	 * Sends a reward of value points for the post, with the author's id and the anonymity flag. A
	 * user who is not logged in is sent to login instead. The result arrives in the 6020 branch of
	 * onNetworkAction.
	 */
	public void thumb(String did) {
		if (!mApp.isLogin()) {
			startActivity(UserLoginActivity.class);
		} else {
			ConnectionManager.getInstance().requestThumbUp(
					mApp.getUser_2().sessionId, did, value + "",
					element.createUser.userId, element.isAnonymous

					, this);
		}
	}

	private void loadHead(View view) {
		// createTime is parsed as epoch milliseconds; a non-numeric value makes Long.parseLong
		// throw.
		Log.i("roman", element.createTime);
		((TextView) view.findViewById(R.id.tv_name))
				.setText(element.createUser.nickName);
		((TextView) view.findViewById(R.id.tv_date)).setText(DateUtil
				.toDifferDate2(new Date(Long.parseLong(element.createTime))));
		((TextView) view.findViewById(R.id.tv_title))
				.setText(element.dynamicContent);
		((TextView) view.findViewById(R.id.tv_shangnum))
				.setText(element.praiseCount);
		((TextView) view.findViewById(R.id.tv_commentnum))
				.setText(element.commentCount);
		// Assigns the slider field that initView sets up right after this method returns.
		progress = (DiscreteSeekBar) view.findViewById(R.id.progress_id);

		// Both views use the shared listener, which switches on the view id.
		view.findViewById(R.id.tv_commentnum).setOnClickListener(listener);
		findViewById(R.id.detail_com_btn).setOnClickListener(listener);

		// Opens or closes the reward panel, and refuses on one's own post; closing it resets the
		// slider to 0.
		view.findViewById(R.id.tv_shangnum).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isSelf) {
							showToast("不可以给自己打赏哦");
						} else {
							if (shangLayout.getVisibility() == View.VISIBLE) {
								shangLayout.setVisibility(View.GONE);
								progress.setProgress(0);
							} else {
								shangLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				});

		// Adds one 160x140 dp preview per entry in picPreviewUrls, with a 10 dp left margin. Each
		// image captures its own picIndex, so picture() opens the pager at that position.
		for (int i = 0; i < element.picPreviewUrls.size(); i++) {
			final int picIndex = i;
			String picUrl = element.picPreviewUrls.get(i);
			final ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					BitmapUtil.dip2px(this, 160), BitmapUtil.dip2px(this, 140));
			params.leftMargin = BitmapUtil.dip2px(this, 10);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(params);
			((LinearLayout) view.findViewById(R.id.ll_img))
					.addView(imageView);
			ImageLoader.getInstance().displayImage(
					ConnectionManager.IMG_SERVER_HOST + picUrl, imageView,
					options);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					picture(picIndex, v);
				}
			});
		}
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// Comment-page result. Any response ends the pull-to-refresh animation. On success page 1
		// replaces the list and later pages append, and fewer than 10 items clears hasNext. For
		// example, page 1 with 7 items replaces the list and stops paging, while page 3 with 10
		// items appends and allows page 4.
		if (cmd == 6052) {
			CommentResponse resp = (CommentResponse) response;
			listView.onRefreshComplete();
			if (resp.getStatusCode() == 0) {
				comAdapter.isloading = false;
				if (comAdapter.nowPage == 1) {
					if (resp.commentArr.size() < 10) {
						hasNext = false;
					} else {
						hasNext = true;
					}
					comments.clear();
				} else {
					if (resp.commentArr.size() < 10) {
						hasNext = false;
					} else {
						hasNext = true;
					}
				}
				comments.addAll(resp.commentArr);
				comAdapter.notifyDataSetChanged();
			} else {
				comAdapter.isloading = false;
				// On failure nowPage steps back so the next scroll asks for the same page again:
				// nowPage 3 becomes 2, and the next load asks for 3.
				if (comAdapter.nowPage > 1)
					comAdapter.nowPage--;
				showToast(resp.getMsg());
			}
		} else if (cmd == 6010) {
			// Comment-post result, parsed as a ThumbResponse. On success page 1 is requested
			// again, the input bar and keyboard are hidden and the reply target is dropped.
			ThumbResponse resp = (ThumbResponse) response;
			if (resp.getStatusCode() == 0) {
				// 评论成功
				loadComment(10, 1, 1);
				loadData();
				Log.i("roman", "评论成功");
				clayout.setVisibility(View.GONE);
				if (imm.hideSoftInputFromWindow(edt.getWindowToken(), 0)) {
					hideInputPanel(edt);
				}
				replyComment = null;
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 6020) {
			// Reward result: on success the comments reload and the slider limit follows the
			// points the response returns.
			ThumbResponse resp = (ThumbResponse) response;
			if (resp.getStatusCode() == 0) {
				// 刷新
				loadData();
				// The stored points are updated and the slider maximum follows them.
				mApp.getUser_2().userPoints = resp.points;
				if (!StringTools.isNull(mApp.getUser_2().userPoints)
						&& Integer.valueOf(mApp.getUser_2().userPoints) < 1000) {
					proMax.setText(mApp.getUser_2().userPoints);
					progress.setMax(Integer.valueOf(mApp.getUser_2().userPoints));
				} else {
					proMax.setText("1000");
					progress.setMax(1000);
				}
				showToast(resp.getMsg());
			} else {
				showToast(resp.getMsg());
			}
		}
	}

	/**
	 * The currentPage parameter shadows the field and is sent as the page, while requestPage is
	 * stored on the adapter. Every caller here passes the same number for both.
	 */
	private void loadComment(int pageSize, int currentPage, int requestPage) {
		comAdapter.nowPage = requestPage;
		ConnectionManager.getInstance().requestGetCommentOfDynamic(
				element.dynamicId, "" + pageSize, "" + currentPage, this);
	}

	/**
	 * Shared by the comment count, the send button and the adapter's rows. An open reward panel is
	 * closed instead of handling the click, and nothing happens while the post has no id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (shangLayout.getVisibility() == View.VISIBLE) {

				shangLayout.setVisibility(View.GONE);
				progress.setProgress(0);
			} else {
				if (element.dynamicId != null) {
					switch (v.getId()) {
					case R.id.detail_com_btn:
						if (imm.hideSoftInputFromWindow(edt.getWindowToken(), 0)) {
							hideInputPanel(edt);
						}
						// Sends the trimmed text with the current reply target and then empties
						// the input. The reply target stays set until a successful post clears it.
						comment(element.dynamicId, edt.getText().toString()
								.trim(), replyComment);
						edt.setText("");
						break;
					case R.id.tv_commentnum:
						if (!mApp.isLogin()) {
							startActivity(UserLoginActivity.class);
						} else {
							replyComment = null;
							edt.setHint("发表评论");
							clayout.setVisibility(View.VISIBLE);
							openInput();
						}
						break;
					case R.id.comment_icon:
						// Avatar taps carry the CommentElement as the view's tag. One's own avatar
						// opens the home screen with auth "self"; any other opens the user page by
						// id.
						CommentElement cml = (CommentElement) v.getTag();
						if (cml.commentUserId.equals(mApp.getUser_2().userId)) {
							Intent inte = new Intent(TopicDetailActivity.this,
									HomeContainerActivity.class);
							inte.putExtra("auth", "self");
							startActivity(inte);
						} else {
							Intent intent = new Intent(TopicDetailActivity.this,
									UserInfoActivity.class);
							intent.putExtra("userId", cml.commentUserId);
							startActivity(intent);
						}
						break;
					}
				}
			}
		}
	};

	private void openInput() {
		listView.setSelection(listView.getBottom());
		edt.setFocusable(true);
		edt.requestFocus();
		// toggleSoftInput flips the keyboard state, so it closes a keyboard that is already
		// showing.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Blank text only shows a toast. Otherwise the comment is posted with the user's session, id,
	 * nickname and avatar preview, and cel is the reply target or null. The result comes back
	 * under 6010.
	 */
	public void comment(final String did, final String comment,
			final CommentElement cel) {
		if (StringTools.isNull(comment)) {
			showToast("请输入内容");
		} else {
			ConnectionManager.getInstance().requestPubComment(
					mApp.getUser_2().sessionId, did, comment,
					mApp.getUser_2().userId, mApp.getUser_2().nickName,
					mApp.getUser_2().headImgPreview, cel, this,
					"");
		}
	}

	public void picture(int position, View view) {
		// A post whose dynamicType is "222222" opens the media player with its media URL instead
		// of the image pager.
		if (element.dynamicType.equals("222222")) {
			Intent i = new Intent(TopicDetailActivity.this,
					MediaPlayerActivity.class);
			i.putExtra("mediaUrl",
					ConnectionManager.IMG_SERVER_HOST + element.mediaUrl);
			startActivity(i);
		} else {
			Intent intent = new Intent(TopicDetailActivity.this,
					ImagePagerActivity.class);
			intent.putExtra("image_index", position); // 查看照片的位置
			// The pager gets its data through Session: the full-size URL list and, below, the
			// drawables already shown in the preview row.
			Session.getSession().put("imgs", picUrlAll);
			ArrayList<Drawable> drawables = new ArrayList<Drawable>();
			// Drawables are collected from every child of the clicked image's parent, so each
			// child must be an ImageView, and their order matches image_index.
			LinearLayout container = (LinearLayout) view.getParent();
			for (int i = 0; i < container.getChildCount(); i++) {
				drawables.add(((ImageView) container.getChildAt(i))
						.getDrawable());
			}
			Session.getSession().put("drawables", drawables);
			startActivity(intent);
		}
	}
}
