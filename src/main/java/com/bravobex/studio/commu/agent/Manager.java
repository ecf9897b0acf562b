package com.bravobex.studio.commu.agent;

import com.bravobex.studio.commu.net.ConnectionEndPoint;
import com.bravobex.studio.commu.net.ICommuDataListener;
import com.bravobex.studio.commu.net.RequestTask;

/**
 * 网络请求的入口，子类先设好解析器、超时、会话和参数，再调用这里
 */
public class Manager {

	public Manager() {
	}

	/**
	 * Marks the task with its command, progress flag and listener (which may be null) and hands it
	 * to a ConnectionEndPoint. It returns at once and never touches the caller's thread, so it may
	 * be called from worker threads too.
	 */
	public void sendRequest(RequestTask task, int commandId, boolean progress,
			ICommuDataListener listener) {
		task.setCommandId(commandId);
		task.setShowProgress(progress);
		task.registerCommuDataListener(listener);
		new ConnectionEndPoint().addTask(task);
	}
}
