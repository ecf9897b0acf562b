/*
 * Shows a home screen where the users of the current scene float as round icons in a cloud view
 * over an auto-scrolling background, with a drifting-bottle feature on top. onCreate registers a
 * receiver for location and login notices, loads the cached scene list from SQLite (or asks the
 * server for defaults), then builds every view and listener in registerComponent. Requests go out
 * through the ConnectionManager singleton and replies come back to onNetworkAction, which
 * dispatches on the command code to refill the cloud, store scene lists, show a picked bottle or
 * offer an update. The shared state is sceneArr, sceneIndex and mCurScene for scenes, datas for
 * the last user list, and the cloud's tags, whose icons are filled in later by downloadImage and
 * downloadHandler.
 */
package com.obvanor.sns.ui.home;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.client.PopupDialog.DialogOnClickListener;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.service.DownloadService;
import com.bravobex.studio.service.DownloadThread;
import com.bravobex.studio.service.TaskItem;
import com.bravobex.studio.utils.DateUtil;
import com.bravobex.studio.utils.DeviceUtil;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.HomeBaseElement;
import com.obvanor.sns.elements.MyBottleElement;
import com.obvanor.sns.elements.NewUserElement;
import com.obvanor.sns.elements.ScenceElement;
import com.obvanor.sns.elements.UserElement;
import com.obvanor.sns.elements.VersionElement;
import com.obvanor.sns.network.CommuConst;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.CheckVersionResponse;
import com.obvanor.sns.response.NearBubbleListResponse;
import com.obvanor.sns.response.PickBottleResponse;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.response.ScenesListResponse;
import com.obvanor.sns.sqlite.SqliteSceneObject;
import com.obvanor.sns.ui.balls.CircleView;
import com.obvanor.sns.ui.balls.CircleView.CircleClickListener;
import com.obvanor.sns.ui.balls.ImageScrollView;
import com.obvanor.sns.ui.balls.Tag;
import com.obvanor.sns.ui.chat.UserInfoActivity;
import com.obvanor.sns.ui.html.ForumWebActivity;
import com.obvanor.sns.ui.map.BottleDetailsActivity;
import com.obvanor.sns.ui.map.MyBottleActivity;
import com.obvanor.sns.ui.map.ScenesReplaceActivity;
import com.obvanor.sns.ui.map.question.QuestionAnswerActivity;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.ui.view.MarqueeTextView;
import com.obvanor.sns.ui.view.PullLoadView;
import com.obvanor.sns.ui.view.PullLoadView.PullLoadViewCallback;
import com.obvanor.sns.utils.BitmapUtil;
import com.obvanor.sns.views.heart.HeartLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;

/**
 * mWidth, mHeight, options, showToast, inflate and the Class-taking startActivity variants are not
 * declared here, so they come from the superclass.
 */
public class MapHomeActivity2 extends SNavigationActivity {
	/**
	 * Listens for both the location and the login notice; registered in onCreate and unregistered
	 * in onDestroy.
	 */
	private ShowMeBroadcastReceiver mShowmeReceiver;
	/**
	 * Created on the first downloadImage call and reused by every later download.
	 */
	private DownloadThread mDownloadThread;
	/**
	 * Diameter of a cloud ball, read from the bubble_size dimension in registerComponent; it must
	 * be set before initDisplayImageOption and before bottleTag is built, which is why both run
	 * after registerComponent in onCreate.
	 */
	private float ballWidth;
	/**
	 * Both decode the same resource; they are the placeholder icon of a tag until its avatar
	 * arrives, and the frame passed to getRoundBitmap afterwards.
	 */
	private Bitmap defBallIcon, defMeIcon;
	private CircleView mCircleView;
	private TextView mCityName;
	private ImageScrollView mBgView;
	/**
	 * Built on the first showBottlePopup call and reused afterwards.
	 */
	private PopupWindow mPopupWindow;
	private EditText etBottleContent;
	private HeartLayout mH2Layout;

	private SqliteSceneObject sqliteObj;
	/**
	 * Scenes in the order they are cycled by the pull gesture; filled from SQLite or a server
	 * reply by updateSceneShow.
	 */
	private ArrayList<ScenceElement> sceneArr = new ArrayList<ScenceElement>();
	/**
	 * Scene whose users are shown; null until onChangeSceneAction first runs, so code that reads
	 * it must be reached only after that.
	 */
	private ScenceElement mCurScene;
	/**
	 * Position in sceneArr; -1 until updateSceneShow sets it to 0, and used modulo the list size.
	 */
	private int sceneIndex = -1;
	/**
	 * Today's date string; compared with the stored VERSION_DATE to decide whether the version
	 * check runs.
	 */
	private String curDate;

	protected int curPage = 1;
	protected Random mRandom = new Random();
	protected SNSApplication mApp;
	protected View layoutBottom;
	protected View lockBg;
	protected RelativeLayout layoutAuto;
	/**
	 * Set once a drag moves up by more than a fifth of the screen, so the finger lift is not taken
	 * as a tap.
	 */
	private boolean scrolUp;
	private float scrolY;
	/**
	 * One shared bottle tag; type 1 marks it as the bottle for the cloud's click listener, and
	 * randomBottle removes it before re-adding so it appears at most once.
	 */
	private Tag bottleTag;

	private RelativeLayout myBubbleLayout;
	private LinearLayout moreLl;
	private PullLoadView pullLoadView;
	private MarqueeTextView hintNumTxt;
	/**
	 * Users from the last successful user list reply; the sex filters rebuild the cloud from this
	 * list without a new request.
	 */
	protected ArrayList<UserElement> datas = new ArrayList<UserElement>();
	/**
	 * Cloud entrance animation, loaded in registerComponent; its end listener re-enables the pull
	 * gesture.
	 */
	Animation animation;
	/**
	 * Created at field initialisation so onBackPressed can test isShowing before any bottle has
	 * been picked.
	 */
	PopupWindow receiveBottlePW = new PopupWindow();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (SNSApplication) getApplication();
		setContentView(R.layout.screen_map_home2);
		sqliteObj = SqliteSceneObject.getInstance(this);
		mShowmeReceiver = new ShowMeBroadcastReceiver();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("com.gps.location.notify");
		myFilter.addAction("com.user.login.notify");
		registerReceiver(mShowmeReceiver, myFilter);

		// Shares the screen height with the networking layer.
		CommuConst.screenHeight = mHeight;
		// 初始化缓存的默认场景
		loadUserDefaultScene();
		// Must run before initDisplayImageOption and the bottleTag construction below, since both
		// read ballWidth set in here.
		registerComponent();
		initDisplayImageOption((int) ballWidth);
		curDate = DateUtil.toDateStr(Calendar.getInstance());
		String lastDate = mApp.getValue("VERSION_DATE");
		// Compared as strings, so the check runs when today's string sorts after the stored one; a
		// forced update never stores the date, so the check repeats on every launch until the app
		// is updated.
		if (curDate.compareTo(lastDate) > 0) {
			ConnectionManager.getInstance().requestCheckVersion(true, this);
		}

		// Built here rather than in the field declaration because ballWidth is only known after
		// registerComponent.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.bottle_drift);
		bottleTag = new Tag(bmp, ballWidth, new UserElement());
		bottleTag.type = 1;
	}

	@Override
	protected void onRightAction() {

	}

	@Override
	protected void onBackAction() {
		// Sends the user to the launcher instead of finishing, so this activity stays alive in the
		// back stack.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	public void onBackPressed() // 物理返回键
	{
		// Back first closes a shown bottle; only when it is not showing does it go to the
		// launcher.
		if (receiveBottlePW.isShowing()) {
			receiveBottlePW.dismiss();
		} else {
			onBackAction();
		}
	}

	public void onResume() {
		super.onResume();
		if (mApp.isLogin()) {
		}
		// Reloads the cached scenes for the current login state, which also resets sceneIndex to 0
		// without changing mCurScene.
		loadUserDefaultScene();
	}

	protected void registerComponent() {
		ballWidth = getResources().getDimension(R.dimen.bubble_size);
		defBallIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_system);
		defMeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_system);

		// init block
		View block = findViewById(R.id.layout_block);
		// SDK is the version as a string, so it is parsed; the block view is hidden below API 19.
		if (Integer.parseInt(Build.VERSION.SDK) < 19) {
			block.setVisibility(View.GONE);
		}

		// init top...
		float f = BitmapUtil.dip2px(this, 340);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_pull);
		pullLoadView = (PullLoadView) findViewById(R.id.tv_city_name);
		pullLoadView.init(mHeight, new PullLoadViewCallback() {

			@Override
			public void pull() {
				// Pulling before any scene is loaded does nothing, which also avoids a modulo by
				// zero.
				if (sceneArr.size() == 0) {
					return;
				}
				// Touch stays off until the entrance animation ends; that animation is started
				// when a user list reply is shown. Example: with 3 scenes and sceneIndex 2, the
				// increment gives 3 and 3 % 3 selects scene 0.
				pullLoadView.setTouchEnable(false);
				onChangeSceneAction(sceneArr.get(++sceneIndex % sceneArr.size()), true);
			}

			@Override
			public void click() {
				// Request code 200; onActivityResult reads the chosen scene only when the result
				// code is 189.
				startActivityForResult(ScenesReplaceActivity.class, 200);
			}
		}, linearLayout);

		mBgView = (ImageScrollView) findViewById(R.id.bgview);
		mBgView.startAutoScroll();

		mBgView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A tap on the background toggles its auto-scroll pause; a drag up of more than
				// mHeight / 5 (384 px on a 1920 px screen) is treated as a scroll and leaves the
				// pause as it is. Returning true consumes every event.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					scrolY = event.getY();
					scrolUp = false;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					float dis = scrolY - event.getY();
					if (dis > mHeight / 5) {
						scrolUp = true;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!scrolUp) {
						mBgView.setPause(!mBgView.isPause());
					}
				}
				return true;
			}
		});

		// 气泡云
		mCircleView = (CircleView) findViewById(R.id.ballview);
		// Square cloud as wide as the screen, pushed down by a sixth of the width, e.g. 180 px on
		// a 1080 px screen.
		LayoutParams params = new LayoutParams(mWidth, mWidth);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(0, mWidth / 6, 0, 0);
		mCircleView.setLayoutParams(params);
		mCircleView.startAutoScroll();
		mCircleView.setCellClickListener(new CircleClickListener() {

			@Override
			public void OnCellClickAction(Tag tag) {
				// The bottle tag needs a login: a logged-in user asks the server for a bottle
				// (reply 5031), others go to the login screen with request code 100.
				if (tag.type == 1) {
					// bottle
					if (mApp.isLogin()) {
						ConnectionManager.getInstance().requestBottleGather(mApp.getUser_2().phoneUniqueKey,
								MapHomeActivity2.this);
					} else {
						startActivityForResult(UserLoginActivity.class, 100);
					}
				} else {
					// user
					Session.getSession().put("userel", (UserElement) tag.obj);
					startActivity(UserInfoActivity.class);
				}
			}
		});

		moreLl = (LinearLayout) findViewById(R.id.ll_more);
		// init bottom...
		layoutBottom = findViewById(R.id.layout_bottom);
		lockBg = findViewById(R.id.lock_bg);
		lockBg.setVisibility(View.GONE);
		layoutAuto = (RelativeLayout) findViewById(R.id.layout_auto);

		// 冒泡层
		myBubbleLayout = (RelativeLayout) findViewById(R.id.layout_mybubble);

		mCityName = (TextView) findViewById(R.id.tv_city_name);

		// When a city is already known, the location notice is re-sent so the receiver, registered
		// earlier in onCreate, runs updateGpsLocationScene straight away.
		if (!StringTools.isNull(mApp.locaitonUtil.cityName)) {
			Intent myIntent = new Intent("com.gps.location.notify");
			sendBroadcast(myIntent);
		}
		// right
		View btnRight = findViewById(R.id.layout_bottom_right);
		btnRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mApp.isLogin()) {
					startActivity(HomeContainerActivity.class);
					overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
				} else {
					startActivityForResult(UserLoginActivity.class, 100);
				}
			}
		});

		findViewById(R.id.iv_refresh).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs a current scene; mCurScene is set only by onChangeSceneAction, so a tap before
				// the first scene arrives does nothing.
				if (mCurScene != null) {
					ConnectionManager.getInstance().requestScene(mCurScene.sceneName, mCurScene.sceneType,
							MapHomeActivity2.this);
				}
			}
		});

		findViewById(R.id.iv_cut).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mApp.isLogin()) {
					startActivity(QuestionAnswerActivity.class);
				} else {
					startActivityForResult(UserLoginActivity.class, 100);
				}
			}
		});

		mH2Layout = (HeartLayout) findViewById(R.id.h2_layout);
		// left
		View btnLeft = findViewById(R.id.layout_bottom_left);
		btnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCurScene != null) {
					Intent intent = new Intent(MapHomeActivity2.this, ForumWebActivity.class);
					intent.putExtra("sceneid", mCurScene.sceneId);
					intent.putExtra("scenename", mCurScene.sceneName);
					startActivityForResult(intent, 546);
				}
			}
		});

		final View selectView = inflate(R.layout.popupwindow_select);
		// -2 is WRAP_CONTENT; the popup is focusable and has a background so a touch outside
		// dismisses it.
		final PopupWindow selectPop = new PopupWindow(selectView, -2, -2);
		selectPop.setTouchable(true);
		selectPop.setFocusable(true);
		selectPop.setOutsideTouchable(true);
		selectPop.setBackgroundDrawable(new BitmapDrawable());
		findViewById(R.id.iv_select).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPop.showAsDropDown(v, BitmapUtil.dip2px(MapHomeActivity2.this, 45), 0);
			}
		});
		// Keeps only male users from datas, rebuilds the cloud, re-adds the logged-in user as the
		// highlighted ball and replays the entrance animation; the woman and all entries below
		// follow the same steps with another filter.
		selectView.findViewById(R.id.tv_man).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPop.dismiss();
				ArrayList<UserElement> dataArr = new ArrayList<UserElement>();
				for (UserElement userElement : datas) {
					if (userElement.userSex.equals("男")) {
						dataArr.add(userElement);
					}
				}
				mCircleView.clear();
				mCircleView.addItems(createTags(dataArr));
				if (mApp.isLogin()) {
					addUserElementTag(mApp.getUser_2(), true);
				}
				mCircleView.startAnimation(animation);
			}
		});
		selectView.findViewById(R.id.tv_woman).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPop.dismiss();
				ArrayList<UserElement> dataArr = new ArrayList<UserElement>();
				for (UserElement userElement : datas) {
					if (userElement.userSex.equals("女")) {
						dataArr.add(userElement);
					}
				}
				mCircleView.clear();
				mCircleView.addItems(createTags(dataArr));
				if (mApp.isLogin()) {
					addUserElementTag(mApp.getUser_2(), true);
				}
				mCircleView.startAnimation(animation);
			}
		});
		selectView.findViewById(R.id.tv_all).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPop.dismiss();
				ArrayList<UserElement> dataArr = new ArrayList<UserElement>();
				dataArr.addAll(datas);
				mCircleView.clear();
				mCircleView.addItems(createTags(dataArr));
				if (mApp.isLogin()) {
					addUserElementTag(mApp.getUser_2(), true);
				}
				mCircleView.startAnimation(animation);
			}
		});

		// center
		final View btnCenter = findViewById(R.id.layout_bottom_center);

		final ImageView moreImg = (ImageView) findViewById(R.id.img_mybubble);

		final ImageButton imageButton = (ImageButton) findViewById(R.id.imgbtn_plp);

		final ImageButton button = (ImageButton) findViewById(R.id.imgbtn_kfz);

		// Full-screen popup that shows a picked bottle; its contents are filled in by the 5031
		// reply branch.
		View receiveBottle = getLayoutInflater().inflate(R.layout.page_receivebottle, null);
		receiveBottlePW.setContentView(receiveBottle);
		receiveBottlePW.setHeight(mHeight);
		receiveBottlePW.setWidth(mWidth);
		receiveBottlePW.setTouchable(true);
		receiveBottlePW.setAnimationStyle(R.style.popupAnimation);

		View plpView = getLayoutInflater().inflate(R.layout.page_plp, null);

		RelativeLayout throwRl = (RelativeLayout) plpView.findViewById(R.id.rl_throw);
		RelativeLayout myBottleRl = (RelativeLayout) plpView.findViewById(R.id.rl_mybottle);
		final RelativeLayout sendRl = (RelativeLayout) plpView.findViewById(R.id.rl_edit);
		final EditText editText = (EditText) plpView.findViewById(R.id.et_edit);
		TextView throwBtn = (TextView) plpView.findViewById(R.id.btn_throw);
		plpView.findViewById(R.id.rl_content).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					// 隐藏软键盘
					inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		// Throw-bottle page, 180 px shorter than the screen so the bottom bar stays visible.
		final PopupWindow popupWindow = new PopupWindow();
		popupWindow.setContentView(plpView);
		popupWindow.setHeight(mHeight - 180);
		popupWindow.setWidth(mWidth);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.popupAnimation);
		// Returning false lets every touch reach the popup's own views.
		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.mipmap.bg_plp));

		// Toggles the more menu as a tap on the center button would, then opens the throw page
		// with the edit area hidden, or the login screen when logged out.
		imageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnCenter.callOnClick();
				if (mApp.isLogin()) {
					popupWindow.showAtLocation(imageButton, Gravity.BOTTOM, 0, 0);
					sendRl.setVisibility(View.GONE);
				} else {
					startActivityForResult(UserLoginActivity.class, 100);
				}
			}
		});
		// Toggles the more menu with a 100 ms scale animation; on hiding, visibility becomes GONE
		// only when the shrink ends, so the shrink stays visible.
		btnCenter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (moreLl.getVisibility() == View.GONE) {
					moreLl.setVisibility(View.VISIBLE);
					PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
					PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);

					ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(moreLl, pvh1, pvh2);
					anim.setInterpolator(new AccelerateInterpolator());
					anim.setDuration(100);
					anim.start();
					moreImg.setImageResource(R.mipmap.btn_reduce);
				} else {
					PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
					PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);

					ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(moreLl, pvh1, pvh2);
					anim.setInterpolator(new AccelerateInterpolator());
					anim.setDuration(100);
					anim.addListener(new AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animator) {

						}

						@Override
						public void onAnimationEnd(Animator animator) {
							moreLl.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationCancel(Animator animator) {

						}

						@Override
						public void onAnimationRepeat(Animator animator) {

						}
					});
					anim.start();
					moreImg.setImageResource(R.mipmap.btn_home_more);
				}
			}
		});
		ImageButton backImgBtn = (ImageButton) plpView.findViewById(R.id.imgbtn_back);
		backImgBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		throwBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text under 5 characters is refused with a toast. Longer text is sent to the
				// server only when logged in, but the popup closes and the throw animation plays
				// in both cases.
				if (editText.getText().toString().length() < 5) {
					showToast("内容不能少于5个字符");
				} else {
					if (mApp.isLogin()) {
						requestBottleCreated(editText.getText().toString());
					}
					popupWindow.dismiss();
					onThrowBottle();
				}
			}
		});
		throwRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears any earlier text and reveals the edit area inside the same popup.
				editText.setText("");
				sendRl.setVisibility(View.VISIBLE);
				editText.setFocusable(true);

			}
		});
		// myBottle
		myBottleRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(MapHomeActivity2.this, MyBottleActivity.class);
				startActivity(intent);
			}
		});

		hintNumTxt = (MarqueeTextView) findViewById(R.id.tv_hint_number);
		hintNumTxt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
		// Math.random() * 10001 gives 0 to 10000 after the cast, so the shown count is between
		// 10000 and 20000.
		int number = (int) (Math.random() * 10001) + 10000;
		hintNumTxt.setText(mApp.locaitonUtil.cityName + "用户数为：" + number);

		animation = AnimationUtils.loadAnimation(this, R.anim.autoplay_show_scale);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				pullLoadView.setTouchEnable(true);
			}
		});

		// After 4 seconds the hint is hidden through mHandler on the main thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		}, 4000);

	}

	private void requestNearByUser(int page) {
		// Reads mCurScene, so this runs only after a scene has been chosen; the location
		// coordinates come from the application's location helper.
		ConnectionManager.getInstance().requestNearyByUser(mApp.locaitonUtil.longitude, mApp.locaitonUtil.latitude,
				mCurScene.sceneName, mCurScene.sceneId, 0, page, CommuConst.IMIE, 0, this);
	}

	private void requestSceneUser(int page) {
		ConnectionManager.getInstance().requestUserByScene(mCurScene.sceneId, 0, page, CommuConst.IMIE, 0, this);
	}

	private void requestUserOrderScene() {
		ConnectionManager.getInstance().requestScenesUserList(this);
	}

	private void requestSceneByName(String name) {
		ConnectionManager.getInstance().requestScenesByName(name, this);
	}

	private void requestOrderScene(ScenceElement el) {
		ConnectionManager.getInstance().requestScenesOrder(mApp.getUser_2().userId, el, this);
	}

	private void requestBottleCreated(String content) {
		ConnectionManager.getInstance().requestBottleCreated(content, mApp.locaitonUtil.cityName,
				mApp.getUser_2().userId, CommuConst.IMIE, this);
	}

	private void closeInput() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && MapHomeActivity2.this.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(MapHomeActivity2.this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * Any message hides the user-count hint; only the delayed post in registerComponent sends one.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			hintNumTxt.setVisibility(View.GONE);
		};
	};

	private void loadUserDefaultScene() {
		ArrayList<ScenceElement> arr;
		// Logged-in users have scenes cached under their user id, everyone else under "0"; an
		// empty cache asks the server for defaults, whose 5019 reply is stored under "0".
		if (mApp.isLogin()) {
			arr = sqliteObj.select(mApp.getUser_2().userId);
		} else {
			arr = sqliteObj.select("0");
		}
		updateSceneShow(arr);

		if (arr.size() == 0) {
			ConnectionManager.getInstance().requestScenesDefault(this);
		}
	}

	/**
	 * Marks the logged-in user's own entry isMe so its avatar gets the "me" frame, starts an
	 * avatar download per tag, and gives the bottle a 1 in 15 chance to join the cloud.
	 */
	private ArrayList<Tag> createTags(ArrayList<UserElement> arr) {
		ArrayList<Tag> tempList = new ArrayList<Tag>();
		Tag tag;
		for (UserElement el : arr) {
			if (mApp.isLogin() && el.userId.equals(mApp.getUser_2().userId)) {
				el.isMe = true;
			}
			tag = new Tag(defBallIcon, ballWidth, el);
			tempList.add(tag);
			downloadImage(ConnectionManager.IMG_SERVER_HOST + el.headImgPreview, tag);
		}
		randomBottle(false);
		return tempList;
	}

	private Tag getTagByUserId(ArrayList<Tag> tagsArr, String userId) {
		Tag tag = null;
		// Linear search for the first tag whose user id matches; null when none does.
		for (Iterator<Tag> iterator = tagsArr.iterator(); iterator.hasNext();) {
			Tag t = iterator.next();
			UserElement el = (UserElement) t.obj;
			if (el.userId.equals(userId)) {
				tag = t;
				break;
			}
		}
		return tag;
	}

	private void onAddH2Action() {
		// Each channel is 0 to 254 because nextInt(255) excludes 255.
		int color = Color.rgb(mRandom.nextInt(255), mRandom.nextInt(255), mRandom.nextInt(255));
		mH2Layout.addHeart(color, R.drawable.h2_ic, R.drawable.h2_border_ic);
	}

	private void randomBottle(boolean must) {
		// nextInt(15) == 10 gives a 1 in 15 chance; must forces the bottle in. Removing first
		// keeps the single bottleTag from being added twice.
		if (must || mRandom.nextInt(15) == 10) {
			mCircleView.getTags().remove(bottleTag);
			mCircleView.addItem(bottleTag);
		}
	}

	/**
	 * A temporary icon flies into myBubbleLayout; when its animation ends the layer is emptied and
	 * the user is added to the cloud with the given isMe flag.
	 */
	private void onRiseBubble(final UserElement el, final boolean flag) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ImageView imgView = new ImageView(this);
		imgView.setImageResource(R.mipmap.icon_system);
		myBubbleLayout.addView(imgView, params);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.bubble_fly_in_2);

		imgView.startAnimation(animation);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				myBubbleLayout.removeAllViews();
				addUserElementTag(el, flag);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	private void onThrowBottle() {

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The bottle image spins, rises 1000 px and shrinks to nothing over one second.
		final ImageView imageView = (ImageView) findViewById(R.id.img_bottle);
		imageView.setVisibility(View.VISIBLE);

		PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("rotationX", 0f, 720f);
		PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("rotationY", 0f, 360f);
		PropertyValuesHolder pvh3 = PropertyValuesHolder.ofFloat("translationY", 0f, -1000f);
		PropertyValuesHolder pvh4 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
		PropertyValuesHolder pvh5 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);

		ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(imageView, pvh1, pvh3, pvh4, pvh5);
		anim.setDuration(1000);
		anim.start();

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottle_throw);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				myBubbleLayout.removeAllViews();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// After a throw the bottle is put into the cloud unconditionally.
		randomBottle(true);
	}

	private void addUserElementTag(UserElement userEl, boolean flag) {
		// Reuses the user's existing tag when there is one so the user is not added twice; isMe is
		// set before the download so downloadHandler picks the right frame.
		Tag tag = getTagByUserId(mCircleView.getTags(), userEl.userId);
		if (tag == null) {
			tag = new Tag(defMeIcon, ballWidth, userEl);
			mCircleView.addItem(tag);
		}
		UserElement el = (UserElement) tag.obj;
		el.isMe = flag;
		downloadImage(ConnectionManager.IMG_SERVER_HOST + userEl.headImgPreview, tag);
	}

	private void onChangeSceneAction(ScenceElement sceneEl, boolean change) {
		// A new scene restarts at page 1; the 5009 branch keeps the page when it only replaces the
		// same scene.
		if (change) {
			curPage = 1;
		}
		mCurScene = sceneEl;
		mCityName.setText(sceneEl.sceneName);
		// The location's city name is checked against the scene name as a prefix: a city "Beijing
		// City" with scene "Beijing" asks for nearby users by coordinates, otherwise users are
		// asked for by scene id. Both replies land in the 5010/5011 branch.
		if (mApp.locaitonUtil.cityName.startsWith(sceneEl.sceneName)) {
			requestNearByUser(curPage);
		} else {
			requestSceneUser(curPage);
		}
		// The scene's background image arrives in downloadHandler, which swaps it in through
		// scrollUpAnim.
		downloadImage(ConnectionManager.IMG_SERVER_HOST + sceneEl.sceneUrl, sceneEl);
	}

	private void checkSceneIndex(String cityName) {
		int size = sceneArr.size();
		// Nothing to match with an empty list or an empty city; sceneIndex then stays as it was,
		// as it also does when no name matches.
		if (size == 0 || cityName == null || cityName.equals("")) {
			return;
		}
		ScenceElement el;
		for (int i = 0; i < size; i++) {
			el = sceneArr.get(i);
			if (el.sceneName.startsWith(cityName)) {
				sceneIndex = i;
				break;
			}
		}
	}

	private void updateGpsLocationScene() {
		// Points sceneIndex at the scene matching the city, shows the city at once, and asks the
		// server for that scene; the 5009 reply then switches to it.
		Log.i("MapHome", "gps");
		checkSceneIndex(mApp.locaitonUtil.cityName);
		mCityName.setText(mApp.locaitonUtil.cityName);
		requestSceneByName(mApp.locaitonUtil.cityName);
	}

	private void updateSceneShow(ArrayList<ScenceElement> arr) {
		// Replaces the list in place and restarts cycling at 0; mCurScene is left as it was.
		sceneArr.clear();
		sceneArr.addAll(arr);
		sceneIndex = 0;
	}

	private void scrollUpAnim(final Bitmap bmp) {
		// Slides the background out, swaps in the new bitmap when the slide ends, resets the
		// scroll speed to 1 and slides it back in.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.botton_to_top_out);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mBgView.setBackgroundImage(bmp);
				Animation animation2 = AnimationUtils.loadAnimation(MapHomeActivity2.this, R.anim.top_to_bottom_in);
				mBgView.speed = 1;
				mBgView.startAnimation(animation2);
			}
		});
		mBgView.startAnimation(animation);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 189 from the scene picker reads the chosen scene, which it passes
		// through the Session map under "sceneel".
		if (requestCode == 200 && resultCode == 189) {
			ScenceElement el = (ScenceElement) Session.getSession().get("sceneel");
			onChangeSceneAction(el, true);
		} else if (requestCode == 546 && resultCode == 546) {
			Intent intent = new Intent(this, ForumWebActivity.class);
			intent.putExtra("sceneid", mCurScene.sceneId);
			intent.putExtra("scenename", mCurScene.sceneName);
			startActivity(intent);
		}
	}

	/**
	 * 获取服务端返回的数据
	 */
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// Non-zero status shows the server's message and leaves the cloud as it was. On success
		// the cloud is rebuilt, the logged-in user is re-added as highlighted, and the animation
		// re-enables the pull gesture.
		if (cmd == 5010 || cmd == 5011) {
			NearBubbleListResponse resp = (NearBubbleListResponse) response;
			if (resp.getStatusCode() != 0) {
				showToast(resp.getMsg());
			} else {
				// The reply's users (homeType 111111) replace the cloud, as the "all" filter shows them.
				datas.clear();
				for (HomeBaseElement el : resp.datas) {
					if (el instanceof NewUserElement) {
						datas.add(((NewUserElement) el).getHomeDataMap());
					}
				}
				mCircleView.clear();
				mCircleView.addItems(createTags(datas));
				if (mApp.isLogin()) {
					addUserElementTag(mApp.getUser_2(), true);
				}
				mCircleView.startAnimation(animation);
			}
		} else if (cmd == 5020) {
			// The logged-in user's scene list replaces that user's cached rows; each scene is
			// stamped with the user id so loadUserDefaultScene finds it later.
			ScenesListResponse resp = (ScenesListResponse) response;
			if (resp.getStatusCode() == 0) {
				sqliteObj.delete(mApp.getUser_2().userId);
				for (ScenceElement el : resp.dataArr) {
					el.userId = mApp.getUser_2().userId;
				}
				sqliteObj.insert(resp.dataArr);
				updateSceneShow(resp.dataArr);
			}
		} else if (cmd == 5019) {
			// Default scenes replace the rows cached under "0", the key used while logged out.
			ScenesListResponse resp = (ScenesListResponse) response;
			if (resp.getStatusCode() == 0) {
				sqliteObj.delete("0");
				sqliteObj.insert(resp.dataArr);
				updateSceneShow(resp.dataArr);
			}

		} else if (cmd == 5024) {
			// The first found scene becomes current with the page reset; a logged-in user also has
			// it added to their scenes, answered by the 5021 branch.
			ScenesListResponse resp = (ScenesListResponse) response;
			if (resp.getStatusCode() == 0 && resp.dataArr.size() > 0) {
				onChangeSceneAction(resp.dataArr.get(0), true);
				if (mApp.isLogin()) {
					requestOrderScene(resp.dataArr.get(0));
				}
			}
		} else if (cmd == 5009) {
			ScenesListResponse resp = (ScenesListResponse) response;
			if (resp.getStatusCode() == 0) {
				// Nothing to replace while the scene list has not come yet.
				if (resp.dataArr.size() >= 1 && sceneArr.size() > 0) {
					for (ScenceElement element : sceneArr) {
						// checkSceneIndex moves sceneIndex to the first cached scene whose name
						// starts with the reply's scene name.
						checkSceneIndex(resp.dataArr.get(0).sceneName);
					}

					// The server's version replaces the scene at the current index (also when it is
					// the only one).
					sceneArr.set(sceneIndex % sceneArr.size(), resp.dataArr.get(0));
					onChangeSceneAction(resp.dataArr.get(0), false);
				}
			}
		} else if (cmd == 5021) {
			// The request carried the scene as the response tag; its row is deleted and
			// re-inserted under the user's id, and the list is reloaded from SQLite so sceneIndex
			// restarts at 0.
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				ScenceElement el = (ScenceElement) resp.getTag();
				el.userId = mApp.getUser_2().userId;
				sqliteObj.delete(el.userId, el.sceneId);
				sqliteObj.insert(el);
				updateSceneShow(sqliteObj.select(el.userId));
			}
		} else if (cmd == 5030) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				showToast("发送成功！");
			}
		} else if (cmd == 5031) {
			// 捡瓶子
			final PickBottleResponse resp = (PickBottleResponse) response;
			// A successful reply without a bottle means none is left; otherwise the popup is
			// filled and shown above the bottom bar.
			if (resp.getStatusCode() == 0) {
				if (resp.myBottleElement != null) {

					final MyBottleElement el = resp.myBottleElement;

					receiveBottlePW.showAtLocation(layoutBottom, Gravity.BOTTOM, 0, 0);
					View view = receiveBottlePW.getContentView();
					TextView nickname = (TextView) view.findViewById(R.id.tv_nickname);
					nickname.setText(el.nickName);

					TextView locationTV = (TextView) view.findViewById(R.id.tv_location);
					locationTV.setText(el.buttleLocation);
					TextView msgTV = (TextView) view.findViewById(R.id.tv_msg);
					msgTV.setText(el.buttleContent);
					view.findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							receiveBottlePW.dismiss();
						}
					});
					view.findViewById(R.id.tv_throw).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							receiveBottlePW.dismiss();
							// Throwing the bottle back tells the server by the bottle's id and
							// plays the same throw animation as a new bottle.
							ConnectionManager.getInstance().requestBottleToSea(resp.myBottleElement.buttleId,
									MapHomeActivity2.this);
							onThrowBottle();
						}
					});
					ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + el.headImgPreview,
							(ImageView) view.findViewById(R.id.img_avatar), options);
					view.findViewById(R.id.tv_reply).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							receiveBottlePW.dismiss();
							// The bottle is passed to the details page as a Serializable extra
							// under "bottle".
							Intent intent = new Intent(MapHomeActivity2.this, BottleDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("bottle", el);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				} else {
					showToast("没有更多漂流瓶");
				}
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 1000) {
			CheckVersionResponse resp = (CheckVersionResponse) response;
			// A newer server version code shows the update dialog; force "1" makes it an
			// exit-or-update choice and leaves VERSION_DATE unchanged. In every other successful
			// case today's date is stored, so the check waits until the date string changes.
			if (resp.getStatusCode() == 0) {
				int verCode = DeviceUtil.getVersionCode(this);
				if (resp.verEl.vercode > verCode) {
					if (resp.verEl.force.equals("1")) {
						showUpdateDialog(resp.verEl, true);
					} else {
						showUpdateDialog(resp.verEl, false);
						mApp.setValue("VERSION_DATE", curDate);
					}
				} else {
					mApp.setValue("VERSION_DATE", curDate);
				}
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mShowmeReceiver);
	}

	private class ShowMeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context content, Intent intent) {
			String action = intent.getAction();
			// A location notice updates the scene for the city. A login notice fetches the user's
			// scenes (reply 5020), floats the user's bubble into the cloud, and shows the
			// first-login dialog once, since LOGIN_FIRST is then set to "false".
			if (action.equals("com.gps.location.notify")) {
				updateGpsLocationScene();
			} else if (action.equals("com.user.login.notify")) {
				requestUserOrderScene();
				onRiseBubble(mApp.getUser_2(), true);

				String login = mApp.getValue("LOGIN_FIRST", "false");
				if (login.equalsIgnoreCase("true")) {
					onShowFirstAction();
					mApp.setValue("LOGIN_FIRST", "false");
				}
			}
		}
	}

	private void showBottlePopup() {
		// The window is built once, 3/4 of the screen wide and 2/3 high; lockBg dims the screen
		// while it shows and is hidden again by the dismiss listener.
		if (mPopupWindow == null) {
			View view = inflate(R.layout.popup_send_bottle);
			// 创建弹出对话框
			mPopupWindow = new PopupWindow(view, mWidth * 3 / 4, mHeight * 2 / 3, true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setAnimationStyle(R.style.popupAnimation);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					lockBg.setVisibility(View.GONE);
				}
			});
			etBottleContent = (EditText) view.findViewById(R.id.et_content);
			Button btn = (Button) view.findViewById(R.id.btn_send);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					String content = etBottleContent.getText().toString();
					// Empty content only shows a toast and keeps the popup open; otherwise the
					// text is sent, cleared and the popup closed.
					if (StringTools.isNull(content)) {
						showToast("写点您此刻的心声吧");
						return;
					} else {
						onBottleThrowAction(content);
						etBottleContent.setText("");
						mPopupWindow.dismiss();
					}
				}
			});
		}
		if (!mPopupWindow.isShowing()) {
			lockBg.setVisibility(View.VISIBLE);
			mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

	// 扔漂流瓶
	private void onBottleThrowAction(String content) {
		// A logged-out user's bottle is sent with a null user id; the reply is handled by the 5030
		// branch.
		if (mApp.isLogin()) {
			ConnectionManager.getInstance().requestBottleCreated(content, mApp.locaitonUtil.cityName,
					mApp.getUser_2().userId, CommuConst.IMIE, this);
		} else {
			ConnectionManager.getInstance().requestBottleCreated(content, mApp.locaitonUtil.cityName, null,
					CommuConst.IMIE, this);
		}
	}

	// 捞起漂流瓶
	@SuppressWarnings("unused")
	private void onBottlePickUpAction() {
		// Picks up a bottle by device id instead of by user.
		ConnectionManager.getInstance().requestBottleGather(CommuConst.IMIE, this);
	}

	// 下载网络图片
	private void downloadImage(String url, Object obj) {
		if (mDownloadThread == null) {
			mDownloadThread = new DownloadThread();
		}
		// Task type 2 is passed with the target object; the result comes back to downloadHandler,
		// which uses that object to decide where the bitmap goes.
		mDownloadThread.startThread(new TaskItem(url, 2, obj), downloadHandler);
	}

	// 下载图片处理
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				// Only messages with what 0 are used. A user tag gets a round avatar sized to
				// ballWidth, framed by the "me" or ordinary icon, and keeps its placeholder when
				// decoding gives null; a scene result goes straight to scrollUpAnim.
				if (msg.what == 0) {
					TaskItem item = (TaskItem) msg.obj;
					Bitmap bmp = BitmapFactory.decodeFile(item.tempFile.getAbsolutePath());
					if (item.obj instanceof Tag) {
						Tag tag = (Tag) item.obj;
						if (bmp != null) {
							UserElement el = (UserElement) tag.obj;
							if (el.isMe) {
								tag.icon = BitmapUtil.getRoundBitmap((int) ballWidth, bmp, defMeIcon);
							} else {
								tag.icon = BitmapUtil.getRoundBitmap((int) ballWidth, bmp, defBallIcon);
							}
						}
					} else if (item.obj instanceof ScenceElement) {
						scrollUpAnim(bmp);
					}
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
		}
	};

	private void showAskDialog(String msg, final ScenceElement sceneEl) {
		PopupDialog mPopupDialog = new PopupDialog(this);
		mPopupDialog.setGravity(Gravity.CENTER);
		// Confirming switches to the given scene and restarts at page 1; cancelling does nothing.
		mPopupDialog.setPositiveButton("确定", new DialogOnClickListener() {

			@Override
			public void onClick(View v) {
				onChangeSceneAction(sceneEl, true);
			}
		});
		mPopupDialog.setNegativeButton("取消", new DialogOnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		mPopupDialog.setMessage(msg);
		mPopupDialog.setTitle("温馨提示");
		if (!mPopupDialog.isShowing()) {
			mPopupDialog.show(getWindow().getDecorView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
	}

	private void showUpdateDialog(final VersionElement verItem, final boolean force) {
		PopupDialog infoDialog = new PopupDialog(this);
		infoDialog.setGravity(Gravity.CENTER);
		infoDialog.setPositiveButton("更新", new DialogOnClickListener() {

			@Override
			public void onClick(View v) {
				onStartDownload(verItem.url);
			}
		});
		// For a forced update the negative button reads exit and closes this activity; otherwise
		// it only dismisses.
		infoDialog.setNegativeButton(force ? "退出" : "取消", new DialogOnClickListener() {

			@Override
			public void onClick(View v) {
				if (force) {
					finish();
				}
			}
		});
		infoDialog.setMessage(verItem.descrip);
		infoDialog.show(getWindow().getDecorView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	private void onStartDownload(String url) {
		// The download runs in DownloadService, which receives the url plus the app's name and
		// description strings.
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("url", url);
		intent.putExtra("name", getResources().getString(R.string.app_name));
		intent.putExtra("descrip", getResources().getString(R.string.app_descrip));
		startService(intent);
		showToast("正在下载...");
	}

	private void onShowFirstAction() {
		final PopupDialog dialog = new PopupDialog(this);
		dialog.setDialogTopIcon(R.mipmap.icon_dialog_caution);
		dialog.setTitle("温馨提示");
		dialog.setMessage("\n你还没有好友哦，来寻找志同道合的朋友吧。 \n");
		dialog.setNegativeButton("随便玩", new DialogOnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.close();
			}
		});
		// The positive choice closes the dialog and opens the question matching page; the negative
		// one only closes it.
		dialog.setPositiveButton("小匹配", new DialogOnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.close();
				startActivity(QuestionAnswerActivity.class);
			}
		});
		dialog.show(getWindow().getDecorView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
}
