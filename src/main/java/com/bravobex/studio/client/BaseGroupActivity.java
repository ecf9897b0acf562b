/*
 * ActivityGroup counterpart of BaseActivity implementing the same listener, where network
 * callbacks are posted to a handler and dispatched to overridable hooks. Finished responses go
 * straight to onNetworkAction, with no tag copying and no status-code check. Errors pass the whole
 * request task, and by default show the message as a toast. Messages with other codes are dropped
 * unless onHandleAction is overridden, and the progress show and close methods are empty.
 */
package com.bravobex.studio.client;

import android.app.ActivityGroup;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.bravobex.studio.commu.net.HandlerException;
import com.bravobex.studio.commu.net.ICommuDataListener;
import com.bravobex.studio.commu.net.NetWorkTask;
import com.bravobex.studio.commu.parse.Response;

public class BaseGroupActivity extends ActivityGroup implements
		ICommuDataListener {
	/**
	 * Same values as in BaseActivity, so both bases classify networks and route messages the same
	 * way.
	 */
	static public final int NETTYPE_WIFI = 0x01;
	static public final int NETTYPE_CMWAP = 0x02;
	static public final int NETTYPE_CMNET = 0x03;
	public static final int Handler_ShowProgress_Code = 1000;
	public static final int Handler_CloseProgress_Code = -1000;
	public static final int Handler_Progress_Code = 3000;
	public static final int Handler_Finished_Code = 2000;
	public static final int Handler_Error_Code = -2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	protected void setBackgroundDrawable(int drawableId) {
		getWindow().setBackgroundDrawableResource(drawableId);
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Empty by default; onShowProgressAction and onCloseProgressAction call these pair-wise, so an
	 * override here takes effect for every request.
	 */
	protected void showProgressDialog() {

	}

	protected void closeProgressDialog() {

	}

	protected void startActivity(Class<?> cls) {
		super.startActivity(new Intent(this, cls));
	}

	protected void onBackAction() {
		finish();
	}

	protected void onBackAction(int resultCode) {
		setResult(resultCode);
		finish();
	}

	protected View inflate(int resource) {
		LayoutInflater inflater = LayoutInflater.from(this);
		return inflater.inflate(resource, null);
	}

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
	public void closeConnectionProgress(NetWorkTask requestTask) {
		Message msg = new Message();
		msg.what = Handler_CloseProgress_Code;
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
		// Only the command id and the response are passed on; the task's tags are not copied onto
		// the response here.
		msg.arg1 = requestTask.getCommandId();
		msg.obj = responseEntity;
		handler.sendMessage(msg);
	}

	/**
	 * Protected, so subclasses can post their own messages to it directly; they are handled only
	 * if onHandleAction is overridden.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onHandleAction(msg);
		}
	};

	/**
	 * Overridable; an override that handles extra codes should call super so the five network
	 * codes are still dispatched.
	 */
	protected void onHandleAction(Message msg) {
		switch (msg.what) {
		case Handler_ShowProgress_Code:
			onShowProgressAction((NetWorkTask) msg.obj);
			break;
		case Handler_CloseProgress_Code:
			onCloseProgressAction((NetWorkTask) msg.obj);
			break;
		case Handler_Error_Code:
			HandlerException hException = (HandlerException) msg.obj;
			onErrorAction(hException.getRequestTask(), hException);
			break;
		case Handler_Finished_Code:
			onNetworkAction(msg.arg1, (Response) msg.obj);
			break;
		case Handler_Progress_Code:
			onProgressAction((NetWorkTask) msg.obj, msg.arg1);
			break;
		default:
			break;
		}
	}

	protected void onShowProgressAction(NetWorkTask requestTask) {
		showProgressDialog();
	}

	protected void onCloseProgressAction(NetWorkTask requestTask) {
		closeProgressDialog();
	}

	protected void onProgressAction(NetWorkTask task, int progress) {
	}

	/**
	 * The default shows the exception's message as a long toast; overrides replace that entirely.
	 */
	protected void onErrorAction(NetWorkTask reqestTask,
			HandlerException exception) {
		showToast(exception.getMessage());
	}

	protected void onNetworkAction(int commandId, Response responseEntity) {

	}
}
