/*
 * Runs the "cross" screen, where the user holds a button to build up a level and releasing it
 * sends a cross request to the server. On press, a 20 ms timer raises the progress and swaps
 * animation frames through mHandler. On release, a 100 ms timer plays a closing sequence and then
 * calls onCrossAction with the button's progress. The isAccros flag blocks new touches from the
 * request until onNetworkAction or onErrorAction clears it for command 5024.
 */
package com.obvanor.sns.ui.ucenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bravobex.studio.commu.net.HandlerException;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.Session;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ScenesListResponse;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.ui.view.LoadingButton;
import com.obvanor.sns.utils.LocationUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户穿越 页面
 *
 */
public class UserAcrossActivity extends SNavigationActivity{
	private SNSApplication app;
	private LoadingButton button;
	private ImageView gifView;
	/**
	 * Number of 20 ms ticks since the press; reset to 0 only when a cross request is sent.
	 */
	private int progress = 0;
	/**
	 * Index into images3 for the release animation; reset to 0 on each release.
	 */
	private int pro = 0;
	/**
	 * True while a cross request is in flight; every touch is refused until the response or the
	 * error arrives.
	 */
	private boolean isAccros = false;
	private int[] images1, images2, images3;
	private Timer timer;
	/**
	 * Each message's what field is a drawable resource id, not a command code, and is shown as the
	 * next animation frame.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			gifView.setImageResource(msg.what);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_user_across);
		registerHeadComponent();
		setHeadTitle("穿越");
		getRightLabel().setText("我的足迹");
		app = (SNSApplication) getApplication();
		registerComponent();
	}

	private void registerComponent() {
		button = (LoadingButton) findViewById(R.id.btn_start_cross);
		gifView = (ImageView) findViewById(R.id.video_surfaceview);
		gifView.setImageResource(R.mipmap.real2virtual_1);
		// Three frame sets: images1 plays while charging, images2 loops once images1 is used up,
		// and images3 plays after release.
		images1 = new int[7];
		images1[0] = R.mipmap.real2virtual_1;
		images1[1] = R.mipmap.real2virtual_2;
		images1[2] = R.mipmap.real2virtual_3;
		images1[3] = R.mipmap.real2virtual_4;
		images1[4] = R.mipmap.real2virtual_5;
		images1[5] = R.mipmap.real2virtual_6;
		images1[6] = R.mipmap.real2virtual_7;

		images2 = new int[3];
		images2[0] = R.mipmap.virtualrepeat_1;
		images2[1] = R.mipmap.virtualrepeat_2;
		images2[2] = R.mipmap.virtualrepeat_3;

		images3 = new int[7];
		images3[0] = R.mipmap.virtual2real_1;
		images3[1] = R.mipmap.virtual2real_2;
		images3[2] = R.mipmap.virtual2real_3;
		images3[3] = R.mipmap.virtual2real_4;
		images3[4] = R.mipmap.virtual2real_5;
		images3[5] = R.mipmap.virtual2real_6;
		images3[6] = R.mipmap.virtual2real_7;
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While a request is pending, the event goes to the view's own handler, so the
				// timers below are neither started nor stopped.
				if (isAccros) {
					showToast("穿越中，请稍候。。");
					return v.onTouchEvent(event);
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					button.startAnimating();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Runs every 20 ms and changes the frame every fifth tick.
									// Progress 5 to 30 shows images1[1] to images1[6]. From 35 on,
									// (progress/5 - 7) % 3 cycles images2: 35 gives 0, 40 gives 1,
									// 45 gives 2, 50 gives 0 again.
									progress++;
									button.setProgress(progress);
									if (progress % 5 == 0) {
										if (progress > 30) {
											mHandler.sendEmptyMessage(images2[(progress / 5 - 7) % 3]);								
										} else {
											mHandler.sendEmptyMessage(images1[progress / 5]);
										}
									}
								}
							});
						}
					}, 0, 20);
					break;
				case MotionEvent.ACTION_CANCEL:
					if (timer!=null) {
						timer.cancel();
					}
					break;
				case MotionEvent.ACTION_UP:
					if (timer!=null) {
						timer.cancel();
					}
					// Release starts a separate timer t that shows all seven images3 frames 100 ms
					// apart. On the eighth tick (pro is 7) it stops itself and sends the request,
					// unless one is already pending.
					pro = 0;
					final Timer t = new Timer();
					t.schedule(new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (pro > 6) {
										t.cancel();
										if (!isAccros) {
											onCrossAction((int)button.getProgress());
										}
									} else {
										mHandler.sendEmptyMessage(images3[pro]);
										pro++;
									}
								}
							});
						}
					}, 0, 100);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	
	/**
	 * The level is one tenth of the progress plus one, capped at 10. A progress of 47 gives level
	 * 5, and 120 gives 13, which is capped to 10. Setting isAccros here makes the touch listener
	 * refuse input until the reply arrives.
	 */
	private void onCrossAction (int progres) {
		progress = 0;
		isAccros = true;
		String senceid = app.getValue("CURRENT_SCENCE_ID");
		int level = progres / 10 + 1;
		if (level > 10) level = 10;
		ConnectionManager.getInstance().requestCrossAction(senceid, LocationUtil.getInstance(this).longitude+ "",
				LocationUtil.getInstance(this).latitude+"",level+"", this);
	}

	@Override
	protected void onRightAction() {
		//我的足迹
		if (app.isLogin()) {
			// Request code 189 is matched in onActivityResult below.
			startActivityForResult(MyTrackActivity.class, 189);
		}else {
			startActivity(UserLoginActivity.class);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the track screen returns 189, this screen also calls onBackAction with 189, passing
		// the result on.
		if (requestCode == 189 && resultCode == 189) {
			onBackAction(189);
		}
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 5024) {//穿越事件
			// On success, the first scene in the response is stored in the session under
			// "sceneel". A "scene" broadcast is then sent before leaving with code 189.
			ScenesListResponse resp = (ScenesListResponse)response;
			if (resp.getStatusCode() == 0) {
				Session.getSession().put("sceneel", resp.dataArr.get(0));
				Intent intent = new Intent();
				intent.setAction("scene");
				sendBroadcast(intent);
				onBackAction(189);
			}else {
				showToast(resp.getMsg());
			}
			// Cleared on success and on failure, so the button works again either way.
			isAccros = false;
		}
	}
	
	@Override
	protected void onErrorAction(int cmd, HandlerException e) {
		super.onErrorAction(cmd, e);
		if (cmd == 5024) {
			isAccros = false;
		}
	}
	@Override
	protected void onDestroy() {
		// Only the press timer is cancelled here; the release timer t stops itself after its last
		// frame.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
