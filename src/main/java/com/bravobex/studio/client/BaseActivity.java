/*
 * Shared base for the app's fragment activities. Network callbacks arrive through
 * ICommuDataListener, possibly off the UI thread; each is wrapped in a Message and posted to one
 * Handler, and onHandleAction then dispatches it to overridable hooks on the thread that created
 * the activity. Static fields shared by every instance record when the whole app left the
 * foreground, and onResume broadcasts a notification if that was over 30 minutes ago. Other
 * helpers cover toasts, a loading panel, a single replaceable PopupDialog and image-loading
 * options that fade an image in on its first display.
 */
package com.bravobex.studio.client;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bravobex.studio.commu.net.HandlerException;
import com.bravobex.studio.commu.net.ICommuDataListener;
import com.bravobex.studio.commu.net.NetWorkTask;
import com.bravobex.studio.commu.parse.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class BaseActivity extends FragmentActivity implements
		ICommuDataListener {
	/**
	 * Values returned by checkNetworkState; 0 means no active network, or a mobile network that
	 * reports no extra info.
	 */
	static public final int NETTYPE_WIFI = 0x01;
	static public final int NETTYPE_CMWAP = 0x02;
	static public final int NETTYPE_CMNET = 0x03;
	/**
	 * Message.what codes handled by onHandleAction; a subclass posting its own messages must use
	 * other values for them to reach onSubHandleAction.
	 */
	public static final int Handler_ShowProgress_Code = 1000;
	public static final int Handler_CloseProgress_Code = -1000;
	public static final int Handler_Progress_Code = 3000;
	public static final int Handler_Finished_Code = 2000;
	public static final int Handler_Error_Code = -2000;

	// 后台运行
	public static long Status_Time = 0;
	/**
	 * Status_Time holds the millisecond time at which onStop found the app out of the foreground,
	 * with 0 meaning unset; both fields are static, so every activity of this class shares them.
	 */
	public static boolean isBackRunning = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before content is set, so subclasses must call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// mWidth and mHeight take the display size in pixels, and screenWidth and screenHeight
		// multiply them by density; for example, 720 px at density 2.0 gives 1440.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;

		float mfloat;
		mfloat = dm.density;
		screenWidth = (int) (mWidth * mfloat);
		screenHeight = (int) (mHeight * mfloat);
		// Kept for onKeyDown, which reads the ring and music volumes.
		audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("roman", new Date(System.currentTimeMillis()).getTime() + "///"+ Status_Time);
		// 1,800,000 ms is 30 minutes; for example, stopping at time t and resuming at t plus 31
		// minutes sends the broadcast. Resetting to 0 keeps a later resume from sending it again
		// before the app next goes to the background.
		if (Status_Time != 0
				&& new Date(System.currentTimeMillis()).getTime()- Status_Time > 1800000) {
			Intent intent = new Intent("com.gps.location.notify");
			this.sendBroadcast(intent);
			Status_Time = 0;
		}

	}

	/**
	 * Stays null until registerProgressPanel runs, and while it is null showProgressDialog and
	 * closeProgressDialog do nothing.
	 */
	private View progressPanel;

	/**
	 * Must be called after setContentView with a layout containing screen_loading_layout;
	 * otherwise findViewById finds nothing and the panel stays null.
	 */
	protected void registerProgressPanel() {
		progressPanel = findViewById(R.id.screen_loading_layout);
	}

	public void showToast(String text) {

			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	
	}
	
	public int mWidth;
	public int mHeight;
	public int screenWidth;
	public int screenHeight;

	/**
	 * The command id is ignored here, but it lets an override show different progress UI for each
	 * request.
	 */
	protected void showProgressDialog(int commandId) {
		if (progressPanel != null)
			progressPanel.setVisibility(View.VISIBLE);
	}

	protected void closeProgressDialog(int commandId) {
		if (progressPanel != null)
			progressPanel.setVisibility(View.GONE);
	}

	protected void onStop() {
		super.onStop();
		// onStop also runs when moving between the app's own activities, so the foreground check
		// limits the timestamp to the case where the whole app has left the foreground.
		if (!isAppOnForeground()) {
			Status_Time = new Date(System.currentTimeMillis()).getTime();
			isBackRunning = true;
		}
	}

	/**
	 * Looks for a running process named like this package with IMPORTANCE_FOREGROUND; a null
	 * process list counts as not in the foreground.
	 */
	public boolean isAppOnForeground() {

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public void startActivity(Class<?> cls) {
		super.startActivity(new Intent(this, cls));
	}

	protected void startActivityForResult(Class<?> cls, int requestCode) {
		super.startActivityForResult(new Intent(this, cls), requestCode);
	}

	protected void onBackAction() {
		finish();
	}

	protected void onBackAction(int resultCode) {
		setResult(resultCode);
		finish();
	}

	protected void onBackAction(int resultCode, Intent data) {
		setResult(resultCode, data);
		finish();
	}

	public View inflate(int resource) {
		LayoutInflater inflater = LayoutInflater.from(this);
		return inflater.inflate(resource, null);
	}

	/**
	 * Converts a value in a TypedValue unit to pixels; for example, COMPLEX_UNIT_DIP with 10 at
	 * density 2.0 returns 20.
	 */
	public float deviceValue(int unit, float value) {
		return TypedValue.applyDimension(unit, value, getResources()
				.getDisplayMetrics());
	}

	/**
	 * Closes the keyboard attached to the window of the given field.
	 */
	public void hideInputPanel(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Only changes the window's soft input mode, unlike the overload that closes the keyboard
	 * through a window token.
	 */
	public void hideInputPanel() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Mobile with extra info "cmnet", in any letter case, gives NETTYPE_CMNET. Any other non-empty
	 * extra info gives NETTYPE_CMWAP, while null or empty extra info gives 0. WiFi gives
	 * NETTYPE_WIFI, and every other type gives 0.
	 */
	@Override
	public int checkNetworkState() {
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if (extraInfo != null && !extraInfo.equals("")) {
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}

	@Override
	public void showConnectionProgress(NetWorkTask requestTask) {
		Message msg = new Message();
		msg.what = Handler_ShowProgress_Code;
		msg.obj = requestTask;
		handler.sendMessage(msg);
	}

	@Override
	public void onProgress(NetWorkTask task, int progress) {
		Message msg = new Message();
		msg.what = Handler_Progress_Code;
		msg.obj = task;
		msg.arg1 = progress;
		handler.sendMessage(msg);
	}

	@Override
	public void closeConnectionProgress(NetWorkTask requestTask) {
		Message msg = new Message();
		msg.what = Handler_CloseProgress_Code;
		msg.obj = requestTask;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(HandlerException error) {
		Message msg = new Message();
		msg.what = Handler_Error_Code;
		msg.obj = error;
		handler.sendMessage(msg);
	}

	@Override
	public void onFinished(NetWorkTask requestTask, Response responseEntity) {
		Message msg = new Message();
		msg.what = Handler_Finished_Code;
		// arg1 carries the command id. Copying the task's tag and tag2 onto the response lets
		// onNetworkAction tell apart requests that share a command id.
		msg.arg1 = requestTask.getCommandId();
		responseEntity.setTag(requestTask.getTag());
		responseEntity.setTag2(requestTask.getTag2());
		msg.obj = responseEntity;
		handler.sendMessage(msg);
	}

	/**
	 * Lets subclasses post their own messages through the same handler; any what value outside the
	 * five codes ends up in onSubHandleAction.
	 */
	protected void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}

	protected void sendEmptyMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	/**
	 * Created during field initialization, so the handler is bound to the Looper of the thread
	 * that constructs the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			onHandleAction(msg);
		}
	};

	private void onHandleAction(Message msg) {
		switch (msg.what) {
		case Handler_ShowProgress_Code:
			onShowProgressAction((NetWorkTask) msg.obj);
			break;
		case Handler_CloseProgress_Code:
			onCloseProgressAction((NetWorkTask) msg.obj);
			break;
		case Handler_Error_Code:
			// An error message carries only the exception, so the command id is taken from the
			// exception's request task.
			HandlerException hException = (HandlerException) msg.obj;
			onErrorAction(hException.getRequestTask().getCommandId(),
					hException);
			break;
		case Handler_Finished_Code:
			onFinishAction(msg.arg1, (Response) msg.obj);
			break;
		case Handler_Progress_Code:
			onProgressAction((NetWorkTask) msg.obj, msg.arg1);
			break;
		default:
			onSubHandleAction(msg);
			break;
		}
	}

	/**
	 * Receives every message whose what code is not one of the five network codes; by default it
	 * ignores them.
	 */
	protected void onSubHandleAction(Message msg) {
	}

	protected void onShowProgressAction(NetWorkTask requestTask) {
		showProgressDialog(requestTask.getCommandId());
	}

	protected void onCloseProgressAction(NetWorkTask requestTask) {
		closeProgressDialog(requestTask.getCommandId());
	}

	protected void onErrorAction(int commandId, HandlerException exception) {
	}

	protected void onNetworkAction(int commandId, Response responseEntity) {

	}

	protected void onFinishAction(int commandId, Response responseEntity) {
		// A response with status code 555555 sends the "com.session.login.notify" broadcast
		// instead of reaching onNetworkAction, but only when this package resolves an activity
		// with the class name "QuestionAnswerActivity". Otherwise, and for every other status
		// code, onNetworkAction receives the response.
		if (responseEntity.getStatusCode() == 555555) {
			Intent intent = new Intent();
			intent.setClassName(this.getPackageName(), "QuestionAnswerActivity");
			PackageManager packageManager = this.getPackageManager();
			ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
			if (resolveInfo != null) {
				Intent myIntent = new Intent("com.session.login.notify");
				this.sendBroadcast(myIntent);
			} else {
				onNetworkAction(commandId, responseEntity);
			}
		} else {
			onNetworkAction(commandId, responseEntity);
		}
	}

	protected void onProgressAction(NetWorkTask task, int progress) {
	}

	private PopupWindow progressPop;

	/**
	 * Holds at most one dialog: each showMsgDialog variant closes and replaces the previous one,
	 * and dismissDialog closes it without clearing the reference.
	 */
	private PopupDialog infoDialog;

	protected void dismissDialog() {
		if (infoDialog != null)
			infoDialog.close();
	}

	/**
	 * Every variant follows the same pattern of closing the old dialog, building a new centred one
	 * and showing it over the decor view. The show is skipped while the activity is finishing, so
	 * no popup is attached to a window that is going away.
	 */
	protected void showMsgDialog(String message) {
		if (infoDialog != null) {
			infoDialog.close();
			infoDialog = null;
		}
		infoDialog = new PopupDialog(this);
		infoDialog.setGravity(Gravity.CENTER);
		infoDialog.setPositiveButton("确定",
				new PopupDialog.DialogOnClickListener() {

					@Override
					public void onClick(View view) {
					}
				});
		infoDialog.setMessage(message);
		if (!isFinishing()) {
			infoDialog.show(getWindow().getDecorView(), -1, -1);
		}
	}

	protected void showMsgDialog(String message, int id, String sure,
			PopupDialog.DialogOnClickListener dialogOnClickListener) {
		if (infoDialog != null) {
			infoDialog.close();
			infoDialog = null;
		}
		infoDialog = new PopupDialog(this);
		infoDialog.setGravity(Gravity.CENTER);
		infoDialog.setPositiveButton(sure, dialogOnClickListener);
		infoDialog.setMessage(message);
		infoDialog.setImageResource(id);
		if (!isFinishing()) {
			infoDialog.show(getWindow().getDecorView(), -1, -1);
		}
	}

	/**
	 * The positive button is cleared, a tap on the dialog's image goes to onClickListener, and
	 * msg2 fills a second message line.
	 */
	protected void showMsgDialog(String message, int id, String msg2,
			OnClickListener onClickListener) {
		if (infoDialog != null) {
			infoDialog.close();
			infoDialog = null;
		}
		infoDialog = new PopupDialog(this);
		infoDialog.setGravity(Gravity.CENTER);
		infoDialog.setPositiveButton(null, null);
		infoDialog.mImg.setOnClickListener(onClickListener);
		infoDialog.setMessage2(msg2);
		infoDialog.setMessage(message);
		infoDialog.setImageResource(id);
		if (!isFinishing()) {
			infoDialog.show(getWindow().getDecorView(), -1, -1);
		}
	}

	/**
	 * Shows only the message, with no button set.
	 */
	protected void showMsgDialog(String message, boolean b) {
		if (infoDialog != null) {
			infoDialog.close();
			infoDialog = null;
		}
		infoDialog = new PopupDialog(this);
		infoDialog.setGravity(Gravity.CENTER);
		infoDialog.setMessage(message);
		if (!isFinishing()) {
			infoDialog.show(getWindow().getDecorView(), -1, -1);
		}
	}

	protected void showMsgDialog(String message,
			PopupDialog.DialogOnClickListener dialogOnClickListener) {
		if (infoDialog != null) {
			infoDialog.close();
			infoDialog = null;
		}
		infoDialog = new PopupDialog(this);
		infoDialog.setGravity(Gravity.CENTER);
		infoDialog.setPositiveButton("确定", dialogOnClickListener);
		infoDialog.setMessage(message);
		if (!isFinishing()) {
			infoDialog.show(getWindow().getDecorView(), -1, -1);
		}
	}

	protected void showMsgDialog(String message, String answer,
			PopupDialog.DialogOnClickListener dialogOnClickListener) {
		if (infoDialog != null) {
			infoDialog.close();
			infoDialog = null;
		}
		infoDialog = new PopupDialog(this);
		infoDialog.setGravity(Gravity.CENTER);
		infoDialog.setPositiveButton(answer, dialogOnClickListener);
		infoDialog.setMessage(message);
		if (!isFinishing()) {
			infoDialog.show(getWindow().getDecorView(), -1, -1);
		}
	}

	protected void showMsgDialog(String message, String answer1,
			String answer2, PopupDialog.DialogOnClickListener listener1,
			PopupDialog.DialogOnClickListener listener2) {
		if (infoDialog != null) {
			infoDialog.close();
			infoDialog = null;
		}
		infoDialog = new PopupDialog(this);
		infoDialog.setGravity(Gravity.CENTER);
		infoDialog.setPositiveButton(answer1, listener1);
		infoDialog.setNegativeButton(answer2, listener2);
		infoDialog.setMessage(message);
		if (!isFinishing()) {
			infoDialog.show(getWindow().getDecorView(), -1, -1);
		}
	}

	/**
	 * Pressing the OK button finishes the activity with resultCode through onBackAction.
	 */
	protected void showMsgDialog(String message, final int resultCode) {
		if (infoDialog != null) {
			infoDialog.close();
			infoDialog = null;
		}
		infoDialog = new PopupDialog(this);
		infoDialog.setGravity(Gravity.CENTER);
		infoDialog.setPositiveButton("确定",
				new PopupDialog.DialogOnClickListener() {

					@Override
					public void onClick(View view) {
						onBackAction(resultCode);
					}
				});
		infoDialog.setMessage(message);
		infoDialog.setTitle("温馨提示");
		if (!isFinishing()) {
			infoDialog.show(getWindow().getDecorView(), -1, -1);
		}
	}

	protected void updateDialogMeg(String message) {
		// With no dialog yet, one is created through showMsgDialog(String) and its button is then
		// cleared. Otherwise the existing dialog's text is replaced, its button cleared and the
		// dialog shown again.
		if (infoDialog == null) {
			showMsgDialog(message);
			infoDialog.setPositiveButton(null, null);
		} else {
			infoDialog.setMessage(message);
			infoDialog.setPositiveButton(null, null);
			if (!isFinishing()) {
				infoDialog.show(getWindow().getDecorView(), -1, -1);
			}
		}
	}

	/**
	 * 监听调节音量的按钮用来显示日志
	 */
	private AudioManager audioManager;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume-down while the ring or music volume is already 0 opens LogActivity. The event
		// still reaches super, so normal volume handling goes on.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			int currentVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_RING);
			int musicVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (currentVolume == 0 || musicVolume == 0) {
				this.startActivity(LogActivity.class);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Null until initDisplayImageOption runs; subclasses must call that before passing options to
	 * the image loader.
	 */
	protected DisplayImageOptions options;

	/**
	 * 初始加载图片的设置项
	 * 
	 * @param raduis
	 */
	protected void initDisplayImageOption(int raduis) {
		// The same placeholder icon covers loading, an empty URI and failure. Results are cached
		// in memory and on disk, EXIF orientation is honoured, and corners are rounded with radius
		// raduis.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.icon_system)
				.showImageForEmptyUri(R.mipmap.icon_system)
				.showImageOnFail(R.mipmap.icon_system).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(raduis)).build();
	}

	/**
	 * Each activity gets its own listener instance, but they all share the static displayedImages
	 * list.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	protected static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * URIs already faded in, shared across the process; the list is synchronized because load
		 * callbacks can come from several activities, and entries are only added, never removed
		 * here.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The first load of a URI that yields a bitmap fades it in over 500 ms and records
				// it, so later loads of that URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
