package com.obvanor.sns.ui.map.question;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import com.bravobex.studio.utils.Session;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.elements.MyCouponElement;
import com.obvanor.sns.elements.ScenceElement;
import com.obvanor.sns.network.CommuConst;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.sqlite.SqLiteBlackUserObject;
import com.obvanor.sns.sqlite.SqLiteFriendsObject;
import com.obvanor.sns.sqlite.SqLiteUnReadObject;
import com.obvanor.sns.sqlite.SqliteSceneObject;
import com.obvanor.sns.ui.box2d.Circle2DView;
import com.obvanor.sns.ui.chat.RequestIntegralActivity;
import com.obvanor.sns.ui.map.AnimationActivity;
import com.obvanor.sns.ui.view.MediaView;
import com.obvanor.sns.ui.view.RedPacketRain.RainView;
import java.util.ArrayList;

public class QuestionAnswerActivity extends
		SNavigationActivity implements MediaView.MediaCallback, Circle2DView.CircleCallback {

	protected SNSApplication mApp;

	private SqliteSceneObject sqliteObj;

	/** 广播 */
	private ShowMeBroadcastReceiver mShowmeReceiver;

	private ScenceElement mCurScene;

	private ArrayList<FriendElement> fans;

	private ArrayList<FriendElement> friends;

	private ArrayList<FriendElement> blacks;

	private float ballWidth;

	private ImageView hintImg;

	public MyCouponElement couponElement;

	private PopupWindow mPopupWindowCoupon;
	public DrawerLayout drawerLayout;
	private MenuFragment leftFragment;

	private RainView rainView;

	private boolean isOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApp = (SNSApplication) getApplication();

		// Screen size is published to CommuConst before the layout is set and before other setup
		// runs.
		CommuConst.screenHeight = mHeight;
		CommuConst.screenWidth = mWidth;
		setContentView(R.layout.screen_question_answer);

		sqliteObj = SqliteSceneObject.getInstance(QuestionAnswerActivity.this);

		mShowmeReceiver = new ShowMeBroadcastReceiver();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("com.gps.location.notify");
		myFilter.addAction("com.user.login.notify");
		myFilter.addAction("com.user.loginout.notify");
		myFilter.addAction("com.user.icon.notify");
		myFilter.addAction("com.user.across.notify");
		myFilter.addAction("notify");
		myFilter.addAction("com.user.regist.notify");
		myFilter.addAction("scene");
		myFilter.addAction("userName");
		myFilter.addAction("task");
		registerReceiver(mShowmeReceiver, myFilter);
		initRelation();
		loadUserDefaultScene();

		registerSlidingMenu();
		registerComponent();
		guideAction();
		initDisplayImageOption((int) ballWidth);

	}

	private void guideAction() {
		Handler handler = new Handler();
		Runnable runnable2 = new Runnable() {
			@Override
			public void run() {
				// Posted 500 ms after onCreate rather than run immediately.
				mHandler.sendEmptyMessage(68);
			}
		};
		handler.postDelayed(runnable2, 500);
	}

	/**
	 * 从数据库加载好友、粉丝和黑名单
	 */
	public void initRelation() {
		// The null checks load each list once per login. Logging out clears them, so the next
		// login reads them from the database again.
		if (mApp.isLogin()) {
			if (friends == null) {
				friends = new ArrayList<FriendElement>();
				friends = SqLiteFriendsObject.getInstance(this, 1).getFriends(3);
			}

			if (fans == null) {
				fans = new ArrayList<FriendElement>();
				fans = SqLiteFriendsObject.getInstance(this, 1).getFriends(2);
			}

			if (blacks == null) {
				blacks = new ArrayList<FriendElement>();
				// The blacklist merges categories 1, 2 and 3 into one list.
				blacks.addAll(SqLiteBlackUserObject.getInstance(this, 1)
						.getBlackUsers(1));
				blacks.addAll(SqLiteBlackUserObject.getInstance(this, 1)
						.getBlackUsers(2));
				blacks.addAll(SqLiteBlackUserObject.getInstance(this, 1)
						.getBlackUsers(3));
			}
		} else {
			friends = null;
			fans = null;
			blacks = null;
		}
	}

	/**
	 * 注册侧边栏
	 */
	private void registerSlidingMenu() {

		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		leftFragment = new MenuFragment();
		FrameLayout flayout=(FrameLayout)findViewById(R.id.leftMenuLayoutId);
		DrawerLayout.LayoutParams params=(DrawerLayout.LayoutParams)flayout.getLayoutParams();
		// The drawer takes three quarters of the screen width, e.g. 1080 px gives 810 px.
		params.width=mWidth * 3 / 4;;
		flayout.setLayoutParams(params);
		getFragmentManager().beginTransaction().replace(R.id.leftMenuLayoutId,leftFragment).commit();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		mApp.mainShow = true;

		controlCircleThread(true);
		loadUserDefaultScene();
		if (mApp.isLogin()) {
			int count = SqLiteUnReadObject.getInstance(this, 1).selectUnReadCount();
			// The unread hint is shown only for a count above zero.
			if (count > 0) {
				hintImg.setVisibility(View.VISIBLE);
			} else {
				hintImg.setVisibility(View.GONE);
			}

			// 从后台重新启动时，延迟获取任务列表
			if (isBackRunning) {
				// Cleared before scheduling, so one return from the background triggers one task
				// request, sent after 2000 ms.
				isBackRunning = false;
				Handler handler = new Handler();
				Runnable runnable2 = new Runnable() {
					@Override
					public void run() {
						ConnectionManager.getInstance().requestGetTask(QuestionAnswerActivity.this);
					}
				};
				handler.postDelayed(runnable2, 2000);
					
			}
		}

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			rainView.setVisibility(View.GONE);
		}

	};

	private View.OnClickListener couponClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pop_coupon_open:// 得到红包按钮
				if (mApp.isLogin()) {
					rainView.setVisibility(View.VISIBLE);
					// The rain stays visible for 1500 ms. The handler hides it on any message,
					// whatever its what value.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							
							handler.sendEmptyMessage(0);
						}
					}, 1500);
					ConnectionManager.getInstance().requestGetUserCoupon(couponElement ,mCurScene.sceneId,QuestionAnswerActivity.this);
					break;
				}
				// Reached only when not logged in, because the logged-in path breaks above.
				showToast("请登录后再来抢红包");
				mPopupWindowCoupon.dismiss();
				break;
			case R.id.pop_coupon_content_find:// 查看红包按钮
				if (mApp.isLogin()) {
					
					// Acts only while isOpen is true and clears it first, so repeated taps run
					// this branch once each time the flag is set.
					if (isOpen) {
						isOpen = false;
						Log.i("roman",couponElement.getCouponsExt()+"///");
						if (couponElement.getCouponsExt() == 4) {
							mPopupWindowCoupon.dismiss();
							break;
						}
						if (mApp.getUser_2().userSex.equals("男")) {
							// Any other value breaks without dismissing, so the popup stays open.
							if (couponElement.getCouponsExt() != 1
									&& couponElement.getCouponsExt() != 2) {
								break;
							}
							mPopupWindowCoupon.dismiss();
							new Thread() {
								// Starts in [10000000, 20000000). Each pass sleeps 200 ms, then
								// divides by a whole number from 3 to 5 with truncation, e.g.
								// 15000000 / 4 = 3750000. On the tenth pass num is set to 10–19,
								// so the loop always ends with num at 20 or lower, sometimes
								// earlier.
								int num = (int) (Math.random() * 10000000 + 10000000);

								@Override
								public void run() {
									super.run();
									for (int i = 0; i < 10; i++) {
										try {
											sleep(200);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										if (i == 9) {
											num = (int) (Math.random() * 10) + 10;
										} else {
											num = num
													/ ((int) (Math.random() * 3 + 3));
										}

										Log.i("roman", num + "::");
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												showMsgDialog("根据你的兴趣爱好，\n小7从"
														+ num + "位女生中筛选。。。\n范围逐渐在缩小");
												// The dialog closes on the same step that makes the
												// worker loop stop.
												if (num <= 20) {
													dismissDialog();
												}
											}
										});

										if (num <= 20) {
											break;
										}
									}
									// The key "couponEl" differs from the "couponElement" used for
									// the other target activity. Each key must match what its
									// reading activity expects.
									Session.getSession().put("couponEl", couponElement);
									startActivity(RequestIntegralActivity.class);

								}

							}.start();
						} else if (mApp.getUser_2().userSex.equals("女")) {
							mPopupWindowCoupon.dismiss();
							Session.getSession().put("type", 2);
							Session.getSession().put("couponElement", couponElement);
							startActivity(AnimationActivity.class);
							
						}
					}

					break;
				}
				showToast("请登录后再来抢红包啦");
				mPopupWindowCoupon.dismiss();
				break;

			default:
				break;
			}
		}
	};
}
