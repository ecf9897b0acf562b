package com.obvanor.sns.ui.map.question;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.utils.PermissionUtil;
import com.bravobex.studio.utils.Session;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.elements.HomeBaseElement;
import com.obvanor.sns.elements.MessageUserElement;
import com.obvanor.sns.elements.NewUserElement;
import com.obvanor.sns.elements.PrivateQuestionElement;
import com.obvanor.sns.elements.ScenceElement;
import com.obvanor.sns.elements.TaskElement;
import com.obvanor.sns.elements.UserElement;
import com.obvanor.sns.network.CommuConst;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.sqlite.SqLiteUnReadObject;
import com.obvanor.sns.ui.box2d.Circle2DView;
import com.obvanor.sns.ui.box2d.CircleTag;
import com.obvanor.sns.ui.chat.ChatingActivity;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InfoPublishActivity;
import com.obvanor.sns.ui.view.MediaView;
import java.util.ArrayList;

public class QuestionAnswerActivity extends SNavigationActivity implements
		MediaView.MediaCallback, Circle2DView.CircleCallback {

	/**
	 * APP实例化
	 */
	protected SNSApplication mApp;

	private TextView mCityName;
	private ImageView addImage;
	private ImageView hintImg;
	private TextView acrossHint;
	/**
	 * 二级页面Fragment
	 */
	private MenuFragment leftFragment;

	private ArrayList<HomeBaseElement> showDatas = new ArrayList<HomeBaseElement>();

	public TaskElement taskElement;

	private View questionView;
	private TextView message;
	private PopupWindow guidePopWindow;

	/**
	 * These are the frames cycled by CrossHandler as the icon on mCityName.
	 */
	private Drawable[] drawables = new Drawable[16];

	private AlertDialog dialog;

	private CrossHandler crossHandler;
	private Layout layout;
	private Circle2DView mCircleView;
	private PopupWindow mPopupWindowCoupon;
	private PopupWindow recycleWindow;

	private void showGuideTwoPopWindow() {
		final View popupWindowView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popupwindow_guide_two, null);
		// -1 for width and height is MATCH_PARENT, so the guide covers the whole screen. The last
		// argument makes the window focusable.
		final PopupWindow guidePopWindow = new PopupWindow(popupWindowView, -1,
				-1, true);
		// A background drawable is set so the full-screen window can be closed by an outside touch
		// or the back key, as well as by the OK button.
		guidePopWindow.setBackgroundDrawable(new BitmapDrawable());
		RelativeLayout mainView = (RelativeLayout) popupWindowView
				.findViewById(R.id.guide_main_view);

		popupWindowView.findViewById(R.id.guide_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						guidePopWindow.dismiss();
					}
				});

		guidePopWindow.showAtLocation(mainView, Gravity.CENTER_VERTICAL, 0, 0);
	}

	private void showGuideFivePopWindow() {
		final View popupWindowView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popupwindow_guide_five, null);
		final PopupWindow guidePopWindow = new PopupWindow(popupWindowView, -1,
				-1, true);
		guidePopWindow.setBackgroundDrawable(new BitmapDrawable());
		RelativeLayout mainView = (RelativeLayout) popupWindowView
				.findViewById(R.id.guide_main_view);

		popupWindowView.findViewById(R.id.guide_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						guidePopWindow.dismiss();
					}
				});

		guidePopWindow.showAtLocation(mainView, Gravity.CENTER_VERTICAL, 0, 0);

	}

	private void showGuideSixPopWindow() {
		final View popupWindowView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popupwindow_guide_six, null);
		final PopupWindow guidePopWindow = new PopupWindow(popupWindowView, -1,
				-1, true);
		guidePopWindow.setBackgroundDrawable(new BitmapDrawable());
		RelativeLayout mainView = (RelativeLayout) popupWindowView
				.findViewById(R.id.guide_main_view);

		popupWindowView.findViewById(R.id.guide_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						guidePopWindow.dismiss();
					}
				});

		guidePopWindow.showAtLocation(mainView, Gravity.CENTER_VERTICAL, 0, 0);
	}

	private void showGuideNinePopWindow() {
		final View popupWindowView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popupwindow_guide_nine, null);
		final PopupWindow guidePopWindow = new PopupWindow(popupWindowView, -1,
				-1, true);
		guidePopWindow.setBackgroundDrawable(new BitmapDrawable());
		RelativeLayout mainView = (RelativeLayout) popupWindowView
				.findViewById(R.id.guide_main_view);

		popupWindowView.findViewById(R.id.guide_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						guidePopWindow.dismiss();
					}
				});

		guidePopWindow.showAtLocation(mainView, Gravity.CENTER_VERTICAL, 0, 0);
	}

	/**
	 * 录制视频
	 */
	public void startRecodeVideo() {
		// The choice dialog is closed first. Users who are not logged in are sent to the login
		// screen instead of the publish screen.
		dialog.dismiss();
		if (mApp.isLogin()) {
			Intent i = new Intent(this, InfoPublishActivity.class);
			i.putExtra("auth", "TV");
			startActivityForResult(i, 104);
		} else
			startActivityForResult(UserLoginActivity.class, 100);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtil permissionUtil = PermissionUtil.getInstance(this);
		switch (requestCode) {
		case 111:
			// The camera is started only if every requested permission was granted. Otherwise the
			// dialog names the camera and the microphone.
			if (permissionUtil.hasAllPermissionsGranted(grantResults))
				startRecodeVideo();
			else
				permissionUtil.showMissingPermissionDialog("使用相机,使用麦克风");

			break;
		}
	}

	/**
	 * 显示引导PopupWindow
	 */
	private void showGuidePopupWindow() {
		PopupWindow mPopupWindow = new PopupWindow();
		final View popupWindowView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popupwindow_guide, null);
		guidePopWindow = new PopupWindow(popupWindowView, -1, -1, true);
		guidePopWindow.setBackgroundDrawable(new BitmapDrawable());
		// Unlike the single-page guides, this window is not focusable. It is closed only by
		// tapping through to the last page.
		guidePopWindow.setFocusable(false);
		RelativeLayout mainView = (RelativeLayout) popupWindowView
				.findViewById(R.id.guide_main_view);

		popupWindowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first visible child is handled, then the loop breaks, so each tap moves
				// forward exactly one page. The last child is not a guide page. With five
				// children, pages 0 to 3 exist: a tap on page 3 closes the window, and a tap on
				// page 2 swaps the button image to the finish icon before showing page 3.
				for (int i = 0; i < ((ViewGroup) popupWindowView)
						.getChildCount(); i++) {
					if (((ViewGroup) popupWindowView).getChildAt(i)
							.getVisibility() != View.VISIBLE)
						continue;
					// 如果最后一张引导图
					if (i == ((ViewGroup) popupWindowView).getChildCount() - 2) {
						guidePopWindow.dismiss();
					} else {
						if (i == ((ViewGroup) popupWindowView).getChildCount() - 3) {
							((ImageView) v.findViewById(R.id.guide_ok))
									.setImageResource(R.mipmap.guide_finish);
						}
						((ViewGroup) popupWindowView).getChildAt(i)
								.setVisibility(View.GONE);
						((ViewGroup) popupWindowView).getChildAt(i + 1)
								.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		});

		guidePopWindow.showAtLocation(mainView, Gravity.CENTER_VERTICAL, 0, 0);
	}

	/**
	 * 消息活动接收器
	 */

	private class ShowMeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context content, Intent intent) {
			String action = intent.getAction();
			Log.i("roman", "获取到广播" + action);
			if (action.equals("com.gps.location.notify")) {
				// 定位
				Log.i("roman", "定位：" + mApp.locaitonUtil.cityName);
				updateGpsLocationScene();
			} else if (action.equals("com.user.login.notify")) {// 用户登录
				// 将用户登录参数设置为false
				CommuConst.Status_First = false;
				initRelation();
				// 请求用户
				requestUser(true);
				requestUserOrderScene();
				leftFragment.setUserLogin();
				// The task is fetched 2 s after login, once the user and scene requests above have
				// been sent.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						ConnectionManager.getInstance().requestGetTask(
								QuestionAnswerActivity.this);

					}
				}, 2000);
				// A coupon window still open from the logged-out state is closed after login.
				if (mPopupWindowCoupon != null && mPopupWindowCoupon.isShowing())
					mPopupWindowCoupon.dismiss();

			} else if (action.equals("scene")) {
				ScenceElement el = (ScenceElement) Session.getSession().get(
						"sceneel");
				findViewById(R.id.rl_menu1).setVisibility(View.GONE);
				findViewById(R.id.rl_menu2).setVisibility(View.VISIBLE);
				mCircleView.clear();
				acrossHint.setVisibility(View.VISIBLE);
				acrossHint.setText("恭喜你穿越到了" + el.sceneDisplayName);
				// The crossing hint stays up for 4 s before message 34 is sent to mHandler.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mHandler.sendEmptyMessage(34);

					}
				}, 4000);
				// UI向上滚动动画
				scrollUpAnim(el);

			} else if (action.equals("com.user.loginout.notify")) {// 用户退出
				initRelation();
				// 移除用户标签
				NewUserElement userElement = new NewUserElement();
				UserElement m = (UserElement) Session.getSession().get("muser");
				if (m != null) {
					userElement.setHomeDataMap(m);
					userElement.setHomeType("111111");
					CircleTag c = mCircleView.delete(userElement, 1);
					if (c != null)
						showDatas.remove(c.getObj());
				}

				leftFragment.setUserLoginOut();
			} else if (action.equals("com.user.icon.notify")) {
				leftFragment.setUserLogin();
				addUserElementTag();
			} else if (action.equals("userName")) {
				leftFragment.setUserLogin();
			} else if (action.equals("task")) {// 广播，移除任务
				// The task is marked done and the current one is dropped before the list is
				// refreshed. A new task is then requested 2 s later.
				mApp.setValue("task", "1");

				taskElement = null;
				findViewById(R.id.iv_more).setVisibility(View.GONE);

				refresh(null);

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// 获取官方任务
						ConnectionManager.getInstance().requestGetTask(
								QuestionAnswerActivity.this);

					}
				}, 2000);
			} else if (action.equals("com.user.across.notify")) {
				// 请求切换场景圈
				ScenceElement el = (ScenceElement) Session.getSession().get(
						"sceneel");
				System.out.println("-------------" + el.sceneName);
				findViewById(R.id.rl_menu1).setVisibility(View.GONE);
				findViewById(R.id.rl_menu2).setVisibility(View.VISIBLE);
				onChangeSceneAction(el, true);
			} else if (action.equals("com.user.regist.notify")) {
				// 注册广播不做处理
			} else if (action.equals("notify")) {
				if (intent.getStringExtra("type").equals("12")) {
					// 显示指导员

					showOfficerQue(addImage, 3);

					if (intent.getStringExtra("msg") != null)
						((TextView) questionView
								.findViewById(R.id.ques_content1))
								.setText(intent.getStringExtra("msg"));
					final PrivateQuestionElement b = (PrivateQuestionElement) intent
							.getExtras().getSerializable("element");

					if (b != null) {

						((TextView) questionView
								.findViewById(R.id.ques_content2)).setText(b
								.getPersQuestContent());

						// 随机交换两个答案的位置，标签记录交换情况
						double index = Math.random();
						// The two answers trade places about half the time. The tag stores which
						// layout is shown: 1 means the texts sit in their own views, 2 means they
						// are swapped.
						if (index > 0.5) {
							((TextView) questionView
									.findViewById(R.id.ques_ansno1)).setText(b
									.getAnswerNo());
							((TextView) questionView
									.findViewById(R.id.ques_ansyes1)).setText(b
									.getAnswerYes());
							questionView.findViewById(R.id.ques_ansno1).setTag(
									1);
							questionView.findViewById(R.id.ques_ansyes1)
									.setTag(1);
						} else {
							((TextView) questionView
									.findViewById(R.id.ques_ansno1)).setText(b
									.getAnswerYes());
							((TextView) questionView
									.findViewById(R.id.ques_ansyes1)).setText(b
									.getAnswerNo());
							questionView.findViewById(R.id.ques_ansno1).setTag(
									2);
							questionView.findViewById(R.id.ques_ansyes1)
									.setTag(2);
						}

						// 设置被点击事件

						questionView.findViewById(R.id.ques_ansno1)
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (recycleWindow != null)
											recycleWindow.dismiss();
										Log.i("roman", b.getAnswerNo() + "no/");

										// The value sent follows the answer text shown on the
										// button, not the button's position. With tag 1 this
										// button shows the "no" text and sends "0"; with tag 2 it
										// shows the "yes" text and sends "1".
										ConnectionManager.getInstance()
												.requestPriAnswerAndGet(
														mApp.getUser_2().sessionId,
														b.getCreateUserId()
																+ "",
														b.getCreateUserNickName(),
														b.getPersQuestId() + "",
														((Integer) v.getTag() == 1 ? "0"
																: "1"),

														QuestionAnswerActivity.this);
									}
								});
						questionView.findViewById(R.id.ques_ansyes1)
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (recycleWindow != null)
											recycleWindow.dismiss();
										Log.i("roman", b.getAnswerNo() + "no/");

										// This is the mirror of the other button. With tag 1 it
										// shows the "yes" text and sends "1"; with tag 2 it sends
										// "0".
										ConnectionManager.getInstance()
												.requestPriAnswerAndGet(
														mApp.getUser_2().sessionId,
														b.getCreateUserId()
																+ "",
														b.getPersQuestId() + "",
														b.getCreateUserNickName(),
														(Integer) v.getTag() == 1 ? "1"
																: "0",
														QuestionAnswerActivity.this);
									}
								});

					}
				} else if (intent.getStringExtra("type").equals("16")) {// 有人给你送钥匙了哦

					final FriendElement f = (FriendElement) Session
							.getSession().get("element");

					final PopupDialog.DialogOnClickListener chatListener = new PopupDialog.DialogOnClickListener() {

						@Override
						public void onClick(View v) {
							// The unread messages from this sender are put in the session under
							// "newMessage" before the chat screen opens.
							Session.getSession().put(
									"newMessage",
									SqLiteUnReadObject.getInstance(
											QuestionAnswerActivity.this,
											1)
											.selectUnReadMessage(f.id));
							MessageUserElement el = new MessageUserElement(
									f.id, f.name, f.img, "");
							Session.getSession().put("chatEl", el);
							Intent i = new Intent(QuestionAnswerActivity.this,
									ChatingActivity.class);

							mApp.setChatUserId(el.userId);
							i.putExtra("sessionId", 200);
							startActivity(i);
						}
					};
					// The dialog is shown 2 s later, and only if SNSApplication.mainShow is set at
					// that moment. Both buttons use chatListener, so either choice opens the chat
					// with the sender.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (SNSApplication.mainShow) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										showMsgDialog(
												"一位优秀男生" + f.name + "送钥匙给你",
												"聊一聊", "必须聊", chatListener,
												chatListener);
									}
								});
							}
						}
					}, 2000);

				} else {
					// For any other notify type the relations are reloaded. When logged in, the
					// hint dot shows only while the unread count is above zero.
					initRelation();
					if (mApp.isLogin()) {
						int count=SqLiteUnReadObject.getInstance(QuestionAnswerActivity.this,1).selectUnReadCount();
						if (count > 0) {
							hintImg.setVisibility(View.VISIBLE);
						} else {
							hintImg.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	/**
	 * 周期性地删除和添加圆圈标签的线程
	 */
	private class CircleThread extends Thread {
		private boolean isAlive = true;

		/**
		 * One pass takes about 10.8 s (9500 + 500 + 500 + 300 ms) plus any touch waits. Each pass
		 * removes up to two tags while more than 9 are shown and adds up to two while fewer than
		 * 11 are shown. isAlive is checked after every sleep, so a stop request takes effect at
		 * the next wake-up.
		 */
		@Override
		public void run() {
			while (isAlive) {
				try {
					sleep(9500);
					if (!isAlive)
						return;
					// A pass that begins during a touch is skipped entirely, so tags never change
					// under the user's finger.
					if (mCircleView.isTouch)
						continue;
					if (showDatas.size() > 9) {
						CircleTag c = mCircleView.delete();
						if (c != null)
							showDatas.remove((HomeBaseElement) c.getObj());
					}
					sleep(500);
					if (!isAlive)
						return;
					// Waits until the touch ends before the next change, polling every 50 ms.
					while (mCircleView.isTouch) {
						try {
							sleep(50);
						} catch (InterruptedException e) {

							e.printStackTrace();
						}
					}
					if (showDatas.size() > 9) {
						CircleTag c = mCircleView.delete();
						if (c != null)
							showDatas.remove((HomeBaseElement) c.getObj());
					}
					sleep(500);
					if (!isAlive)
						return;
					while (mCircleView.isTouch) {
						try {
							sleep(50);
						} catch (InterruptedException e) {

							e.printStackTrace();
						}
					}
					if (showDatas.size() < 11)
						addTag(true);
					sleep(300);
					if (!isAlive)
						return;
					while (mCircleView.isTouch) {
						try {
							sleep(50);
						} catch (InterruptedException e) {

							e.printStackTrace();
						}
					}
					if (showDatas.size() < 11)
						addTag(true);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * This runs on the thread that created the handler and applies one icon frame per message.
	 */
	class CrossHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The counter grows by one every 100 ms, and % 16 maps it onto the 16 frames in
			// drawables, so the city icon animation repeats every 1.6 s.
			int i = msg.what % 16;
			mCityName.setCompoundDrawables(drawables[i], null, null, null);
		}
	}

	/**
	 * This sends a growing counter to crossHandler every 100 ms. The loop has no exit condition.
	 */
	class CrossThread extends Thread {
		int i = 0;

		public void run() {
			super.run();
			while (true) {
				try {
					sleep(100);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				i++;

				crossHandler.sendEmptyMessage(i);
			}
		}

	}
}
