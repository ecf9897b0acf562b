/*
 * Receives each stage of a request from ConnectionEndPoint, which calls these methods on its
 * worker thread in the order its class comment gives.
 */
package com.bravobex.studio.commu.net;

import com.bravobex.studio.commu.parse.Response;

/**
 * 网络请求的回调，全部在工作线程里调用
 */
public interface ICommuDataListener {

	/**
	 * 0 无网络，1 wifi，2 cmwap，3 cmnet
	 */
	int checkNetworkState();

	void showConnectionProgress(NetWorkTask task);

	void closeConnectionProgress(NetWorkTask task);

	void onProgress(NetWorkTask task, int percent);

	void onError(HandlerException e);

	void onFinished(NetWorkTask task, Response response);
}
