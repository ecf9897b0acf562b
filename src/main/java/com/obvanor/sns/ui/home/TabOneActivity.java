/*
 * Home tab titled "我的消息" with its right header control hidden. Back must be pressed twice within
 * two seconds to close it. It also holds an exit-confirmation dialog and an update dialog that can
 * start a background APK download through DownloadService.
 */
package com.obvanor.sns.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.bravobex.studio.client.NavigationActivity;
import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.service.DownloadService;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.VersionElement;

public class TabOneActivity extends NavigationActivity {
	private long firstTime = 0;//第一次按返回按钮时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_tab_one);
		registerHeadComponent();
		setHeadTitle("我的消息");
		this.getRightPanel().setVisibility(View.GONE);
		
		registerComponent();
	}
	@Override
	public void onBackPressed() {
		// firstTime is updated on every press. For example, presses at 0 ms and 1500 ms close the
		// screen, while presses at 0 ms and 2500 ms only show the toast twice.
		if (System.currentTimeMillis() - firstTime < 2000) {
			finish();
		} else {
			showToast("再按一次退出");
		}
		firstTime = System.currentTimeMillis();
	}
	/**
	 * 注册组件
	 */
	private void registerComponent() {

	}
	@Override
	protected void onNetworkAction(int cmd, Response response) {

	}
	/**
	 * The "退出" button closes only this activity; the cancel listener is empty.
	 */
	protected void showExitDialog(String msg) {
		PopupDialog infoDialog = new PopupDialog(this);
		infoDialog.setGravity(Gravity.CENTER);
		infoDialog.setPositiveButton("退出", new PopupDialog.DialogOnClickListener() {
																					
					@Override
					public void onClick(View v) {            //退出系统
                    	TabOneActivity.this.finish();
					}
				});
		infoDialog.setNegativeButton("取消", new PopupDialog.DialogOnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				});
		infoDialog.setMessage(msg);                                              //显示内容
		infoDialog.setTitle("温馨提示");
		infoDialog.show(getWindow().getDecorView(),
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);    //设置Dialog参数
	}
	@SuppressWarnings("unused")
	private void showUpdateDialog(final VersionElement verItem, final boolean force) {
		PopupDialog infoDialog = new PopupDialog(this);
		infoDialog.setGravity(Gravity.CENTER);
		infoDialog.setPositiveButton("更新", new PopupDialog.DialogOnClickListener() {
																					
					@Override
					public void onClick(View v) {
                    	onStartDownload(verItem.url);
					}
				});
		infoDialog.setNegativeButton(force?"退出":"取消", new PopupDialog.DialogOnClickListener() {
					@Override
					public void onClick(View v) {
	                    if (force) TabOneActivity.this.finish();
					}
				});
		infoDialog.setMessage(verItem.descrip);
		infoDialog.setTitle("更新提示");
		infoDialog.show(getWindow().getDecorView(),
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	/**
	 * The download runs in DownloadService, which receives the URL, the app name from resources
	 * and a fixed description as extras.
	 */
	private void onStartDownload(String url) {
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("url", url);
		intent.putExtra("name", getResources().getString(R.string.app_name));
		intent.putExtra("descrip", "秀我游戏");
		startService(intent);
		showToast("正在下载...");
	}
}
