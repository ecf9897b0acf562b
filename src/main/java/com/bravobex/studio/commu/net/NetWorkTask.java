/*
 * Holds the state each task carries to ConnectionEndPoint: a command id for telling replies apart,
 * two free tag slots, the progress flag, and the listener that execute reads to report back.
 */
package com.bravobex.studio.commu.net;

/**
 * 网络任务的公共部分：命令号、标记、进度开关和回调
 */
public abstract class NetWorkTask {

	private int commandId;
	private Object tag;
	private Object tag2;
	private boolean showProgress;
	private ICommuDataListener listener;

	public int getCommandId() {
		return commandId;
	}

	public void setCommandId(int commandId) {
		this.commandId = commandId;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag2() {
		return tag2;
	}

	public boolean isShowProgress() {
		return showProgress;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public ICommuDataListener getCommuDataListener() {
		return listener;
	}

	public void registerCommuDataListener(ICommuDataListener listener) {
		this.listener = listener;
	}
}
