/*
 * Shows the logged-in user's avatar, nickname and sex from the cached user, requests the user's QR
 * code image, and saves that image on demand. The QR reply (command 3021) is loaded into the QR
 * view with coptions. Saving reads the QR view's drawing cache, writes it as a JPEG under the
 * camera path and then registers the file with the media store.
 */
package com.obvanor.sns.ui.ucenter.uinfo;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.QRcodeResponse;
import com.obvanor.sns.utils.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;

public class UserQRCodeActivity extends SNavigationActivity {

	private SNSApplication app;
	private ImageView userIcon;
	private ImageView userSex;
	private TextView userName;
	private ImageView userqrCode;
	/**
	 * Display options for the QR image only, with one placeholder icon; the avatar uses the
	 * inherited options built by initDisplayImageOption.
	 */
	protected DisplayImageOptions coptions;
	private File tempFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_user_qrcode);
		registerHeadComponent();
		setHeadTitle("我的二维码");
		getRightPanel().setVisibility(View.GONE);
		app = (SNSApplication) getApplication();
		registerComponent();

		requestQR();
		initDisplayImageCacheOption();
	}

	private void requestQR() {
		ConnectionManager.getInstance().requestQRcode(
				app.getUser_2().sessionId, this);
	}

	private void registerComponent() {
		userIcon = (ImageView) findViewById(R.id.user_code_imageid);
		userqrCode = (ImageView) findViewById(R.id.user_qrcode_id);
		// The drawing cache must be on before a save, because saveAction copies the QR bitmap out
		// of it.
		userqrCode.setDrawingCacheEnabled(true);
		userName = (TextView) findViewById(R.id.user_code_nameid);
		userSex = (ImageView) findViewById(R.id.user_code_sexid);
		// 显示头像
		float radui = BitmapUtil.dip2px(this, 80.0F);
		// Half of the pixel size of 80dp is passed as the avatar display setting.
		initDisplayImageOption((int) radui / 2);
		// If no user is logged in, the avatar, name and sex views keep their layout defaults.
		if (app.isLogin()) {
			ImageLoader.getInstance().displayImage(
					ConnectionManager.IMG_SERVER_HOST
							+ app.getUser_2().headImgPreview, userIcon, options,
					animateFirstListener);
			userName.setText(app.getUser_2().nickName);
			// Any value other than "男" shows the lady icon.
			if (app.getUser_2().userSex.equals("男")) {
				userSex.setImageResource(R.mipmap.icon_sex_man);
			} else {
				userSex.setImageResource(R.mipmap.icon_sex_lady);
			}
		}
		View view = findViewById(R.id.user_code_saveid);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveAction();
			}
		});
	}

	private void saveAction() {
		FileHandler fileHandler = FileHandler.getInstance();
		// The file name is fixed. Once it exists, later saves only report "已保存" and never rewrite
		// it, even if the QR image has changed.
		String path = fileHandler.getCameraPath() + "SM_my_qr_code.jpg";
		if (fileHandler.createCameraPath()) {
			tempFile = new File(path);
		} else {
			showToast("保存失败");
			return;
		}
		if (tempFile.exists()) {
			showToast("已保存");
		} else {
			// The bitmap is copied before the cache is turned off, because turning off the drawing
			// cache destroys the cached bitmap.
			Bitmap bitmap = userqrCode.getDrawingCache().copy(
					Bitmap.Config.ARGB_8888, false);
			userqrCode.setDrawingCacheEnabled(false);
			try {
				FileOutputStream out = new FileOutputStream(tempFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				// The partly written file is deleted so the exists check does not count it as
				// saved. The cache is turned back on so another tap can capture again.
				tempFile.delete();
				userqrCode.setDrawingCacheEnabled(true);
				showToast("保存失败");
				return;
			}
			showToast("保存完毕");
			// A file that is written stays saved, even where the media table refuses it.
			try {
				insertToMediaStore(tempFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void insertToMediaStore(File sourceFile) {
		// There are six columns, so the capacity is 6. date_modified is given in seconds, so the
		// milliseconds are divided by 1000.
		ContentValues newValues = new ContentValues(6);
		String title = sourceFile.getName();
		newValues.put("title", title);
		newValues.put("_display_name", sourceFile.getName());
		newValues.put("_data", sourceFile.getPath());
		newValues.put("date_modified", System.currentTimeMillis() / 1000);
		newValues.put("_size", sourceFile.length());
		newValues.put("mime_type", "image/jpeg");
		getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newValues);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 3021) {
			QRcodeResponse resp = (QRcodeResponse) response;
			if (resp.getStatusCode() == 0) {
				// An empty data string leaves the QR view as it was, without a load.
				if (!StringTools.isNull(resp.data)) {
					ImageLoader.getInstance().displayImage(
							ConnectionManager.IMG_SERVER_HOST + resp.data,
							userqrCode, coptions);
				}
			} else {
				showToast(resp.getMsg());
			}
		}
	}

	protected void initDisplayImageCacheOption() {
		// The same icon shows while loading, for an empty URI and on failure. Results are cached
		// in memory and on disk.
		coptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.icon_right_sweep_s)
				.showImageForEmptyUri(R.mipmap.icon_right_sweep_s)
				.showImageOnFail(R.mipmap.icon_right_sweep_s)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}
}
