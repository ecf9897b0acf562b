/*
 * Shows general settings: a toggle for the receiver mode flag, and the size of a cache folder with
 * a confirmed clear action. The toggle's start state is read through the application object, and
 * each click writes "true" or "false" under the same key into the private "SHOWMEUSER"
 * preferences. The cache path, its File and the FileHandler are kept in fields so that the
 * dialog's confirm handler can delete and then re-measure the same folder.
 */
package com.obvanor.sns.ui.ucenter.usetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.global.DBaseConst;

import java.io.File;

public class GeneralSettingActivity extends SNavigationActivity {

	private SNSApplication app;
	private ToggleButton tBtn;
	private TextView cacheTv;
	private FileHandler mrg ;
	private long size;
	private File file;
	private String str;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.screen_general_setting);
		
		this.registerHeadComponent();
		this.setHeadTitle("通用");
		this.getRightPanel().setVisibility(View.GONE);
		
		this.app = (SNSApplication) this.getApplication();
		this.registerComponent();
	}
	
	private void registerComponent() {
		tBtn = (ToggleButton) this.findViewById(R.id.allused_voice_TogBtn);

		// Only the exact string "true" checks the toggle. A missing value or any other value
		// leaves it unchecked, so this flag defaults to off, unlike the toggles on the
		// notification and privacy screens.
		if (!StringTools.isNull(this.app.getValue(DBaseConst.RECEIVER_MODE)) && this.app.getValue(DBaseConst.RECEIVER_MODE).equals("true")) {
			this.tBtn.setChecked(true);
		} else {
			this.tBtn.setChecked(false);
		}
		
		this.tBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences appPrefernce = getSharedPreferences("SHOWMEUSER", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = appPrefernce.edit();

				if (tBtn.isChecked()) {
					showToast("启用听筒模式");
					editor.putString(DBaseConst.RECEIVER_MODE, "true");
				} else {
					showToast("关闭听筒模式");
					editor.putString(DBaseConst.RECEIVER_MODE, "false");
				}
				// commit is synchronous, so the value is written before the handler returns.
				editor.commit();
			}
		});
		
		cacheTv = (TextView) this.findViewById(R.id.cache);
		
		// The folder lies under the FileHandler root path. Its size is formatted for display here,
		// and the clear handler refreshes that same label.
		str = FileHandler.getInstance().getRootPath() + "/showme/cache/temp/";
		file = new File(str);
		mrg = FileHandler.getInstance();
		size = mrg.getFolderSize(file);
		this.cacheTv.setText(""+mrg.getFormatSize(size));
		
		View v = this.findViewById(R.id.allused_clear);
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clear();
			}
		});
	}
	
	private void clear(){
		final PopupDialog infoDialog = new PopupDialog(this);
		infoDialog.setGravity(Gravity.CENTER);
		infoDialog.setPositiveButton("确定",
				new PopupDialog.DialogOnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletes under the stored path and then recomputes the size from the same
						// File, so the label shows what remains after the delete.
						mrg.deleteFolderFile(str, false);
						size = mrg.getFolderSize(file);
						cacheTv.setText(""+mrg.getFormatSize(size));
					}
				});
		
		infoDialog.setNegativeButton("取消", new PopupDialog.DialogOnClickListener() {
					@Override
					public void onClick(View v) {
						infoDialog.close();
					}
				});
		
		infoDialog.setMessage("确定要清空缓存吗");
		
		// The dialog is attached to the decor view only while the activity is not finishing, so it
		// is not shown over a window that is closing.
		if (!isFinishing()) {
			infoDialog.show(getWindow().getDecorView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
	}
}
