/*
 * Multi-photo picker screen that returns the chosen PhotoBeans to the caller in the "images"
 * extra. A background thread scans the albums, and the handler picks a default album and gives it
 * to the grid adapter. Checking a tile sets that bean's isChecked flag, capped at maxSize
 * selections across all albums. Tapping the first tile asks for camera permission and starts the
 * camera. A successful shot is added to the MediaStore and returned alone. The popup lists the
 * scanned albums so the user can switch which one the grid shows.
 */
package com.bravobex.studio.ui.photos;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravobex.studio.client.NavigationActivity;
import com.bravobex.studio.client.R;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.photos.AlbumBean;
import com.bravobex.studio.photos.AlbumHelper;
import com.bravobex.studio.photos.PhotoBean;
import com.bravobex.studio.utils.PermissionUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoMultipleActivity extends NavigationActivity {

	/**
	 * Request code for the camera capture; onActivityResult matches it.
	 */
	private static final int RESULT_CAMERA = 1;
	
	private TextView tvCatalog;
	private View 	viewCatalog;
	 
	private List<AlbumBean> mAlbumBean;
	private PhotoAdapter adapter;
	
	private View lockbg;
	
	private PopupWindow 	mPopupWindow;
	 
	private File 			tempFile;
	private String 			path;
	private int maxSize = 9;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_image_grid);
		// Callers may lower or raise the limit with the MAXSIZE extra; it falls back to 9.
		maxSize = getIntent().getIntExtra("MAXSIZE", 9);
		registerHeadComponent();
		setHeadTitle("选择图片");
		getRightLabel().setText("完成");
		registeComponent();
	}
	

	@Override
	protected void onBackAction() {
		// Leaving through back still reports RESULT_OK with the current selection, not a cancel.
		onBackAction(RESULT_OK);
	}
	
	@Override
	protected void onBackAction(int resultCode) {
		Intent intent = new Intent();
		intent.putExtra("images", (Serializable)getSelectedItem());
		super.onBackAction(resultCode, intent);
	}

	@Override
	protected void onRightAction() {
		onBackAction(RESULT_OK);
	}
	
	private AdapterView.OnItemClickListener 	itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Position 0 is the camera tile. If requestPermission returns false, the camera is
			// opened instead from onRequestPermissionsResult once the grant arrives.
			if (position == 0) {
				if(PermissionUtil.getInstance(PhotoMultipleActivity.this).requestPermission(
						new String[]{Manifest.permission.CAMERA}, PermissionUtil.PERMISSION_REQUEST_CAMERA))
					onTakeCamera();
			} else {
				// Toggling the checkbox routes the tap through checkedChangeListener, so the
				// selection limit also applies to taps on the image itself.
				CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.child_checkbox);
				if (mCheckBox.isChecked()) {
					mCheckBox.setChecked(false);
				} else {
					mCheckBox.setChecked(true);
				}
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			PhotoBean bean = (PhotoBean)buttonView.getTag();
			// The bean being checked is not yet counted, so this fires when the others already
			// reach the limit. With maxSize 9 and 9 selected, the check is reverted; that
			// setChecked(false) re-enters this listener and leaves isChecked false.
			if(isChecked && getSelectedCount() >= maxSize){
				showToast("您最多只能选择" + maxSize + "张照片");
				buttonView.setChecked(false);
			}else{
				bean.isChecked = isChecked;
			}
			// Updates the label to show the running count, for example "完成(3/9)".
			getRightLabel().setText("完成(" + getSelectedCount() + "/" + maxSize + ")");
		}
	};
	
	private void registeComponent(){
		GridView grid = (GridView) findViewById(R.id.child_grid);
		grid.setOnItemClickListener(itemListener);
		adapter = new PhotoAdapter(this, grid, false);
		// Set before setAdapter so every inflated tile gets this listener.
		adapter.setOnCheckedChangeListener(checkedChangeListener);
		grid.setAdapter(adapter);
		
		viewCatalog = findViewById(R.id.layout_catalog);
		tvCatalog = (TextView) findViewById(R.id.tv_catalog);
		
		viewCatalog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showSelectedPopup(viewCatalog);
			}
		});
		
		lockbg = findViewById(R.id.lockbg);
		
		// Started last because the scan result needs the adapter and tvCatalog already assigned.
		loadPictrueList();
	}

	private void onTakeCamera() {
		FileHandler fileHandler = FileHandler.getInstance();
		// The timestamp gives each capture its own file name; createCameraPath must succeed or the
		// camera is not launched.
		path = fileHandler.getCameraPath() + "SM_" + System.currentTimeMillis() + ".jpg";
		boolean status = fileHandler.createCameraPath();
		tempFile = status ? new File(path) : null;
		if (tempFile != null) {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// With EXTRA_OUTPUT the camera writes the image to this file, so the result intent's
			// data is not read.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(intent, RESULT_CAMERA);
		} else {
			showToast("照相机初始化失败");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The camera app can cause this activity to be recreated, and onActivityResult rebuilds
		// tempFile from the saved path.
		outState.putString("data", path);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		path = savedInstanceState.getString("data");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture leaves the picker open with its selection unchanged.
		if (requestCode == RESULT_CAMERA && resultCode == RESULT_OK) {
			tempFile = new File(path);
			
			insertToMediaStore(tempFile);
			List<PhotoBean> selecteds = new ArrayList<PhotoBean>();
			// The result holds only the captured photo; tiles checked before opening the camera
			// are not included.
			selecteds.add(new PhotoBean(null, 0L, null, tempFile.getAbsolutePath(), false));
			Intent intent = new Intent();
			intent.putExtra("images", (Serializable)selecteds);
			onBackAction(resultCode, intent);
		}
	}
		
	private void insertToMediaStore(File sourceFile) {
		ContentValues newValues = new ContentValues(6);
		String title = sourceFile.getName();
		newValues.put(MediaStore.Images.Media.TITLE, title);
		newValues.put(MediaStore.Images.Media.DISPLAY_NAME, sourceFile.getName());
		newValues.put(MediaStore.Images.Media.DATA, sourceFile.getPath());
		// MediaStore dates are in seconds, hence the division of the millisecond clock.
		newValues.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis()/1000);
		newValues.put(MediaStore.Images.Media.SIZE, sourceFile.length());
		newValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newValues);
	}

	/**
	 * 异步扫描相机胶卷照片,更新UI
	 */
	private void loadPictrueList(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message is sent to the handler, which was created on the main thread, so the
				// album list reaches the UI there.
				Message msg = handler.obtainMessage();
				msg.obj = AlbumHelper.newInstance(PhotoMultipleActivity.this).getFolders();
				msg.sendToTarget();
			}
		}).start();
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mAlbumBean = (List<AlbumBean>) msg.obj;
			// Dropping the popup makes the next open rebuild it with the fresh album list.
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
			if(mAlbumBean != null && mAlbumBean.size() != 0) {
				AlbumBean b = null;
				// A folder named Camera wins at once; otherwise the last folder named Photo is
				// kept. For example, [Photo, Download, Camera] gives Camera, while [Download,
				// Photo] gives Photo.
				for(int i=0; i<mAlbumBean.size(); i++){ //取相机胶卷
					if(mAlbumBean.get(i).folderName.equals("Camera")) {
						b = mAlbumBean.get(i);
						break;
					} else if(mAlbumBean.get(i).folderName.equals("Photo")) {
						b = mAlbumBean.get(i);
					}
				}
				
				if(b == null){
					// Neither name matched, so the first scanned album is shown.
					b = mAlbumBean.get(0);
				}
				
				adapter.setDataSource(b);
				tvCatalog.setText("当前: " + b.folderName);
			} else {
				// With no albums, a placeholder with count 1 and no photos makes the grid show
				// only the camera tile.
				AlbumBean b = new AlbumBean("Camera", 1, new ArrayList<PhotoBean>(), "");
				adapter.setDataSource(b);
				tvCatalog.setText("当前: " + b.folderName);
			}
		}
	};

	/**
	 * Counts across every album, so photos checked in other albums count toward maxSize.
	 */
	private int getSelectedCount(){
		int count = 0;
		for(AlbumBean albumBean : mAlbumBean){
			for (PhotoBean b : albumBean.sets) {
				if (b.isChecked) {
					count++;
				}
			}
		}
		return count;
	}
	
	private List<PhotoBean> getSelectedItem(){
		List<PhotoBean> beans = new ArrayList<PhotoBean>();
		// The album list stays null until the scan result arrives, and the empty list is returned
		// then.
		if (mAlbumBean == null) return beans;
		for(AlbumBean albumBean : mAlbumBean){
			for (PhotoBean b : albumBean.sets) {
				if (b.isChecked) {
					beans.add(b);
				}
			}
		}
		return beans;
	}
	
	private void showSelectedPopup(View parentView) {
		if (mPopupWindow == null) {
			View view = inflate(R.layout.popup_photo_selected);
			// Built on first open (and again after the album scan result arrives), at two thirds of
			// mHeight. The album list is filled from the albums loaded at that time.
			mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, mHeight * 2 / 3, true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setAnimationStyle(R.style.popupAnimation);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					// lockbg is the overlay shown while the popup is open; hiding it here covers
					// every way the popup closes.
					lockbg.setVisibility(View.GONE);
				}
			});

			ListView listView = (ListView) view.findViewById(R.id.list_catalog);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					AlbumBean b = (AlbumBean) parent.getItemAtPosition(position);
					// Switching albums keeps selections, because checked state lives on the beans,
					// not in the adapter.
					adapter.setDataSource(b);
					tvCatalog.setText("当前: " + b.folderName);
					mPopupWindow.dismiss();
				}
			});

			AlbumAdapter albumAdapter = new AlbumAdapter(this, listView);
			listView.setAdapter(albumAdapter);
			albumAdapter.addItems(mAlbumBean);
		}

		if (!mPopupWindow.isShowing()) {
			lockbg.setVisibility(View.VISIBLE);
			// The popup is shown only if it is not already open, so repeated taps do not reopen
			// it.
			mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM|Gravity.RIGHT, 0, parentView.getHeight());
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the hardware back key through onBackAction so the selection is returned instead
		// of the activity simply finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackAction();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtil.getInstance(this);
		if(requestCode == PermissionUtil.PERMISSION_REQUEST_CAMERA){
			if(PermissionUtil.getInstance(this).hasAllPermissionsGranted(grantResults)){
				onTakeCamera();
			}else{
				// If any camera permission was denied, the dialog explains it and the camera is
				// not opened.
				PermissionUtil.getInstance(this).showMissingPermissionDialog("使用相机");
			}
		}
	}
}
