/*
 * Runs the profile-settings screen, which shows the current user's fields and a drag grid of
 * photos that the user can reorder, delete, add by picking and cropping a picture, or use to
 * change the head image. Unsaved work is tracked by four flags: exFile (uploaded files not yet
 * saved), exData (queued deletions), and the adapter's exHead and exSort. Save (onRightAction)
 * starts a chain of network requests. Each reply in onNetworkAction clears its own flag and starts
 * the next step. onBack leaves only once all four flags are clear, and the back key asks for
 * confirmation while any change is pending. A location broadcast refreshes the area text.
 */
package com.obvanor.sns.ui.ucenter.uinfo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.commu.net.RequestTask;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.photos.PhotoBean;
import com.bravobex.studio.ui.photos.PhotoSingleActivity;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.PhotoElement;
import com.obvanor.sns.elements.UserElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.PhotoFileResponse;
import com.obvanor.sns.response.PhotoIDResponse;
import com.obvanor.sns.response.PhotoResponse;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.response.ThumbResponse;
import com.obvanor.sns.response.UserInfoResponse;
import com.obvanor.sns.ui.adapter.IconDragAdapter;
import com.obvanor.sns.ui.view.draggrid.DragGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoActivity extends SNavigationActivity {

	private SNSApplication app;
	private ScrollView slayout;
	private TextView hintText;
	private DragGridView mDragGridView;
	
	private TextView userNumber,area, nickName, userSex, mode;
	private IconDragAdapter mDragAdapter;

	/**
	 * Photos from the 7000 reply; a new adapter is built over this list each time that reply
	 * arrives.
	 */
	private ArrayList<PhotoElement> datas = new ArrayList<PhotoElement>();
	/**
	 * Photos whose files were uploaded (6071 reply) but not yet saved through upLoad; their
	 * photoId is only their index in this list.
	 */
	private ArrayList<PhotoElement> fileDatas = new ArrayList<PhotoElement>();
	/**
	 * Grid items the user removed, queued until Save hands them to onDeleteData.
	 */
	private ArrayList<PhotoElement> deleteDatas = new ArrayList<PhotoElement>();
	/**
	 * Elements from the 7020 reply carrying server ids; uploadSort matches them to grid items by
	 * photoUrl and then empties the list.
	 */
	private ArrayList<PhotoElement> addDatas = new ArrayList<PhotoElement>();
	private PhotoElement el;
	/**
	 * Output file for the crop step, which is uploaded once the crop returns.
	 */
	private File tempFile;
	/**
	 * isBack lets the 4100 reply leave the screen only when no points dialog is still open.
	 */
	private boolean exFile = false, exData = false, isBack = true;
	
	private LocationBroadcastReceiver mLocationReceiver;
	
	/**
	 * Given to each new adapter through setSortListener; when called, it shows the Save action.
	 */
	private IconDragAdapter.OnSortListener onSort = new IconDragAdapter.OnSortListener() {

		@Override
		public void sort() {
			getRightPanel().setVisibility(View.VISIBLE);
			getRightLabel().setText("保存");
		}
	};
	@Override
	protected void onCreate(Bundle paramBundle) {
		
		super.onCreate(paramBundle);
		
		setContentView(R.layout.screen_user_info);
		
		registerHeadComponent();
		setHeadTitle("个人信息设置");
		getRightPanel().setVisibility(View.GONE);
		app = (SNSApplication)getApplication();
		
		registerComponent();
		
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		mLocationReceiver = new LocationBroadcastReceiver();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("com.gps.location.notify");
		registerReceiver(mLocationReceiver, myFilter);
		// mDragAdapter stays null until a 7000 reply builds it; onBackAction allows for that.
		getUserPhoto();
	}
	
	private class LocationBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context content, Intent intent) {
        	// Ignores the intent's extras and reads the city name from the application's location
        	// helper.
        	area.setText(app.locaitonUtil.cityName);
        }
        
	}
	
	private void registerComponent() {
		
		slayout = (ScrollView)findViewById(R.id.scrollView_layout);
		hintText = (TextView)findViewById(R.id.hint_text);
		mDragGridView = (DragGridView) findViewById(R.id.icon_gridview);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDragGridView
				.getLayoutParams();
		// Sets the grid height to three quarters of mWidth plus 3; for example, an mWidth of 1080
		// gives 813.
		params.height = mWidth * 3 / 4 + 3;
		mDragGridView.setLayoutParams(params);
		mDragGridView.setDragResponseMS(100);
		mDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						// Reads the tapped item's PhotoElement from the tag on its item_image
						// view, so the adapter has to store it there.
						el = (PhotoElement)view.findViewById(R.id.item_image).getTag();
						// An item of type "1" opens the picture picker, whose result arrives under
						// 0x0100; any other item is a photo and may be deleted.
						if (el.photoType.equals("1")) {
							startActivityForResult(PhotoSingleActivity.class, 0x0100);
						} else {
							// Refuses the delete when index 2 already holds a type-"1" item; this
							// needs the list to have at least three entries.
							if (mDragAdapter.list.get(2).photoType.equals("1")) {
								showToast("最后一张不可删除");
							} else {
								showDeleteWindow(el);
							}
						}
					}
				});
		
		area = (TextView)findViewById(R.id.area);
		nickName = (TextView)findViewById(R.id.nickName);
		userSex = (TextView)findViewById(R.id.userSex);
		mode = (TextView)findViewById(R.id.self_mode);
		userNumber = (TextView)findViewById(R.id.userNumber);
		
		View imageNicknameView = findViewById(R.id.image_nickname);
		imageNicknameView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This screen and the QR and mood screens below report back through
				// onActivityResult, where result code 200 reloads the fields for any request code.
				startActivityForResult(UserNameActivity.class, 0x0111);
			}
		});
		
		View layoutQrcodeView = findViewById(R.id.layout_qrcode);
		layoutQrcodeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(UserQRCodeActivity.class, 0x0444);
			}
		});
		
		View imageMoodView = findViewById(R.id.image_mood);
		imageMoodView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(UserMoodActivity.class, 0x0333);
			}
		});
		
		// Fills the text fields from the application's current user before any network reply
		// arrives.
		reloadUserInfo(app.getUser_2());
	}
	
	/**
	 * Always consumes the back key and routes it to onBackAction, so pending changes are checked
	 * before the screen closes.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = true;
			onBackAction();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	};
	
	/**
	 * Leaves at once when no adapter exists yet or nothing is pending; otherwise it asks first,
	 * and the dialog's button finishes without saving.
	 */
	protected void onBackAction() {
		if (mDragAdapter != null) {
			if (!(exFile || exData || mDragAdapter.exHead || mDragAdapter.exSort)) {
				super.onBackAction();
			} else {
				showPopupDialog("确定放弃保存吗", "返回上一页");
			}
		} else {
			super.onBackAction();
		}
	}
	
	protected void onRightAction() {
		// Captured before any request is sent: while uploads or deletions are pending, the sort is
		// sent later by their reply handlers or by onDeleteData rather than here.
		boolean pending = exFile || exData;
		// With deletions queued, the upload is left to onDeleteData's path, which first drops
		// deleted unsaved files from fileDatas.
		if (!exData && exFile) {
			upLoad(fileDatas);
		}
		if (exData) {
			onDeleteData(deleteDatas);
		}
		// A head change makes the first grid item the head image.
		if (mDragAdapter.exHead) {
			final PhotoElement pe = mDragAdapter.list.get(0);
			String preUrl;
			// A freshly uploaded "photo" gets its preview URL by renaming ".jpg" to "_s.jpg", so
			// ".../a.jpg" becomes ".../a_s.jpg"; other items already carry a preview URL.
			if (pe.photoType.equals("photo")) {
				preUrl = pe.photoPreviewUrl.replace(".jpg", "_s.jpg");
			} else {
				preUrl = pe.photoPreviewUrl;
			}
			uploadHeadImg(pe.photoUrl, preUrl);
		}
		if (!pending && mDragAdapter.exSort) {
			uploadSort();
		}
	}
	
	private void showDeleteWindow(final PhotoElement pel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View menuView = inflate(R.layout.popupwindow_menu_photo);
		builder.setView(menuView);
		final AlertDialog dialog = builder.show();
		dialog.show();

		View photo = menuView.findViewById(R.id.photo_de);
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getRightPanel().setVisibility(View.VISIBLE);
				getRightLabel().setText("保存");
				exData = true;
				// Index 0 must be checked before removeItem runs, because afterwards indexOf no
				// longer finds pel; removing the first item changes the head image.
				if (mDragAdapter.list.indexOf(pel) == 0) {
					mDragAdapter.exHead = true;
				}
				mDragAdapter.removeItem(pel);
				deleteDatas.add(pel);
			}
		});

		View icon = menuView.findViewById(R.id.video_v);
		icon.setVisibility(View.GONE);
		if (mDragAdapter.list.indexOf(pel) == 0) {
		}
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				uploadHeadImg(pel.photoUrl, pel.photoPreviewUrl);
			}
		});
	}
	
	/**
	 * A picked picture (0x0100) is sent to a square crop; a finished crop (0x0222) is uploaded;
	 * result code 200 from any child reloads the text fields.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 0x0100) {
			@SuppressWarnings("unchecked")
			ArrayList<PhotoBean> list = (ArrayList<PhotoBean>)data.getSerializableExtra("images");
			// Only the first picked image is used.
			PhotoBean image = list.get(0);
			try {
				FileHandler handler = FileHandler.getInstance();
				// tempFile is replaced only when the parent check returns true; otherwise the
				// earlier value is used as the crop target.
				if (handler.checkParentExsit("/showme/cache/temp/temp.jpg", true)) {
					tempFile = handler.createNewFile("/showme/cache/temp/temp.jpg");
				}
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(Uri.fromFile(new File(image.path)), "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile));
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG);
				// Asks the crop activity for a 1:1 JPEG of 720 by 720 pixels, written to tempFile
				// rather than returned in the intent.
				intent.putExtra("outputX", 720);
				intent.putExtra("outputY", 720);
				intent.putExtra("scale", true);
				intent.putExtra("scaleUpIfNeeded", true);
				intent.putExtra("return-data", false);
				startActivityForResult(intent, 0x0222);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(resultCode == 200) {
			reloadUserInfo(app.getUser_2());
		} else if (resultCode == RESULT_OK && requestCode == 0x0222) {
			// The reply to this upload is handled in onNetworkAction.
			ConnectionManager.getInstance().requestUpdataVideoInPhoto(app.getUser_2().sessionId, tempFile, this);
		}
	}
	
	/**
	 * Server photos ("image") are joined into an id list for one delete request; any other type is
	 * only dropped from fileDatas. For example, ids 12 and 15 give "12,15," and then "12,15".
	 */
	private void onDeleteData(ArrayList<PhotoElement> datas) {
		String photoIds = "";
		for (int i = 0; i < datas.size(); i++) {
			if(datas.get(i).photoType.equals("image")) {
				photoIds += datas.get(i).photoId + ",";
			} else {
				fileDatas.remove(datas.get(i));
			}
		}
		// With no server photos to delete, no request is made, and the save chain continues
		// locally: it uploads the remaining files, or sorts, or leaves.
		if (!StringTools.isNull(photoIds)) {
			photoIds = photoIds.substring(0, photoIds.lastIndexOf(","));
			ConnectionManager.getInstance().requestDeleteUserPhoto(app.getUser_2().sessionId, photoIds, this);
		} else {
			deleteDatas.clear();
			exData = false;
			if (fileDatas.size() == 0) {
				exFile = false;
				if (mDragAdapter.exSort) {
					uploadSort();
				} else {
					onBackAction();
				}
			} else {
				upLoad(fileDatas);
			}
			// Hides Save when neither an upload nor a sort is still running.
			if (!(exFile || mDragAdapter.exSort)) {
				getRightPanel().setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Sends every element as {photoUrl, photoPreviewUrl} in one JSON array under the "body"
	 * parameter; the reply comes back as command 7020. Exceptions are only printed, so exFile
	 * stays set.
	 */
	private void upLoad(List<PhotoElement> list) {
		try {
			RequestTask task = new RequestTask();
			task.setSessionId(app.getUser_2().sessionId);
			task.setUrl(ConnectionManager.SERVER_HOST + "/photo/savePhoto.do");
			JSONArray request = new JSONArray();
			for (PhotoElement pel : list) {
				JSONObject obj = new JSONObject();
				obj.put("photoUrl", pel.photoUrl);
				obj.put("photoPreviewUrl", pel.photoPreviewUrl);
				request.put(obj);
			}
			task.addParams("body", request.toString());
			task.setTransport(12);
			ConnectionManager.getInstance().sendRequest(task, 7020,true, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void onNetworkAction(int cmd, Response response) {
		// The cropped file's upload succeeded. Its first returned URL becomes both the full and
		// the preview URL of a new "photo" item, whose id is a temporary index; for example, the
		// first upload gets "0".
		if (cmd == 6071) {
			PhotoFileResponse resp = (PhotoFileResponse)response;
			if (resp.getStatusCode() == 0) {
				exFile = true;
				getRightPanel().setVisibility(View.VISIBLE);
				getRightLabel().setText("保存");
				PhotoElement pel = new PhotoElement();
				pel.photoType = "photo";
				pel.photoId = "" + fileDatas.size();
				pel.photoPreviewUrl = resp.photoArr.get(0).url;
				pel.photoUrl = resp.photoArr.get(0).url;
				fileDatas.add(pel);
				mDragAdapter.addDatas(pel);
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 3020) {
			// The head image was saved. The reply's user, given the current session id, replaces
			// the application's user, the new preview is broadcast, and both URLs are stored in
			// preferences, the preview keyed by login name.
			UserInfoResponse resp = (UserInfoResponse)response;
			if (resp.getStatusCode() == 0) {
				mDragAdapter.exHead = false;
				getRightPanel().setVisibility(View.GONE);
				resp.userEl.sessionId = app.getUser_2().sessionId;
				app.setUser(resp.userEl);
				
				Intent myIntent = new Intent("com.user.icon.notify");
				myIntent.putExtra("headIcon", resp.userEl.headImgPreview);
				sendBroadcast(myIntent);
				
				SharedPreferences appPrefernce = getSharedPreferences("SHOWMEUSER", 0);
				SharedPreferences.Editor editor = appPrefernce.edit();
				editor.putString(resp.userEl.loginName, resp.userEl.headImgPreview);
				editor.putString("USER_ICON", resp.userEl.headImg);
				editor.commit();
				// Leaves only when no other step of the save chain is still pending.
				onBack();
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 1110) {
			
		} else if (cmd == 7000) {
			// Replaces the grid's data and adapter, then shows the hint text through mHandler.
			PhotoResponse resp = (PhotoResponse)response;
			if (resp.getStatusCode() == 0) {
				datas.clear();
				datas.addAll(resp.dataArr);
				mDragAdapter = new IconDragAdapter(this, datas);
				mDragAdapter.setWidth(mWidth);
				mDragAdapter.setSortListener(onSort);
				mDragGridView.setAdapter(mDragAdapter);
				mHandler.sendEmptyMessage(0x01);
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 6020) {
			// Deletions were confirmed. The chain goes on with the upload, or with the sort when
			// there are no files; the onBack call then does nothing while either flag is still
			// set.
			ThumbResponse resp = (ThumbResponse)response;
			if (resp.getStatusCode() == 0) {
				deleteDatas.clear();
				getRightPanel().setVisibility(View.GONE);
				exData = false;
				if (exFile) {
					upLoad(fileDatas);
				} else if (mDragAdapter.exSort && !exFile) {
					uploadSort();
				}
				onBack();
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 7020 ) {
			PhotoIDResponse resp = (PhotoIDResponse)response;
			if (resp.getStatusCode() == 0) {
				exFile = false;
				fileDatas.clear();
				// Keeps the server ids for the new photos; uploadSort, called just below, needs
				// them to map "photo" items to ids.
				addDatas.addAll(resp.arr);
				getRightPanel().setVisibility(View.GONE);
				if (mDragAdapter.exSort) {
					uploadSort();
				}
				// Stops the sort reply from leaving the screen until the points dialog, when one is
				// shown, is closed; after that onBack here or the sort reply, whichever comes last, leaves.
				isBack = false;
				// A points value of "0" skips the reward dialog and goes straight to onBack.
				if (!resp.points.equals("0")) {
					showMsgDialog("恭喜您获得" + resp.points + "金币", new PopupDialog.DialogOnClickListener() {

						@Override
						public void onClick(View v) {
							isBack = true;
							onBack();
						}
					});
				} else {
					isBack = true;
					onBack();
				}
			} else { 
				showToast(resp.getMsg());
			}
		} else if (cmd == 4100) {
			// The sort was saved, which clears exSort; the screen leaves only if isBack was not
			// held false by an open points dialog.
			ResultStatusResponse resp = (ResultStatusResponse)response;
			if (resp.getStatusCode() == 0) {
				mDragAdapter.exSort = false;
				getRightPanel().setVisibility(View.GONE);
				if (isBack) {
					onBack();
				}
			} else {
				showToast(resp.getMsg());
			}
		}
	}
	
	
	private void getUserPhoto() {
		ConnectionManager.getInstance().requestGetUserPhoto(app.getUser_2().sessionId, app.getUser_2().userId, "9", "1", this);
	}
	
	private void uploadHeadImg(String headImgUrl, String headImgPreviewUrl) {
		ConnectionManager.getInstance().requestModifyUserInfo(app.getUser_2().sessionId, app.getUser_2().loginName, "headImg", headImgUrl, "headImgPreview", headImgPreviewUrl, "", "", this);
	}
	
	/**
	 * Walks the grid in order and stops at the first type-"1" item. An "image" item adds its own
	 * id; a "photo" item adds the id from addDatas whose photoUrl matches it; a "0" item adds
	 * neither id nor rank. Every other item takes the next rank from 1. The rank string is
	 * reversed character by character: three photos give "1,2,3", which is sent as "3,2,1" beside
	 * ids such as "12,15,40".
	 */
	private void uploadSort() {
		String photoIds = "", sort = "";
		int n = 1;
		for (int i = 0; i < mDragAdapter.list.size(); i++) {
			PhotoElement p = mDragAdapter.list.get(i);
			String pType = p.photoType;
			if (pType.equals("image")) {
				photoIds += p.photoId + ",";
			} else if (pType.equals("photo")) {
				for (int j = 0; j < addDatas.size(); j++) {
					if (p.photoUrl.equals(addDatas.get(j).photoUrl)) {
						photoIds += addDatas.get(j).photoId + ",";
						break;
					}
				}
			} else if (pType.equals("1")) {
				break;
			}
			if (!pType.equals("0")) {
				sort += n + ",";
				n++;
			}
		}
		// Cleared so the ids from this save cannot be matched on a later sort.
		addDatas.clear();
		sort = sort.substring(0, sort.lastIndexOf(","));
		photoIds = photoIds.substring(0, photoIds.lastIndexOf(","));
		StringBuffer sb = new StringBuffer(sort);
		String temp = sb.reverse().toString();
		ConnectionManager.getInstance().requestPhotoSort(app.getUser_2().sessionId, photoIds, temp, this);
	}
	
	/**
	 * Called by each reply handler, so whichever step finishes last is the one that closes the
	 * screen.
	 */
	private void onBack() {
		if (!exData && !exFile && !mDragAdapter.exSort && !mDragAdapter.exHead) {
			onBackAction();
		}
	}

	/**
	 * Message 0x01 shows the hint and posts 0x02 for three seconds later; 0x02 hides it again.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0x01:
				hintText.setVisibility(View.VISIBLE);
				hintText.startAnimation(AnimationUtils.loadAnimation(UserInfoActivity.this, R.anim.top_to_bottom_in));
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mHandler.sendEmptyMessage(0x02);

					}
				}, 3000);
				break;
			case 0x02:
				hintText.startAnimation(AnimationUtils.loadAnimation(UserInfoActivity.this, R.anim.botton_to_top_out));
				hintText.setVisibility(View.GONE);
				break;
			}
		};
	};
	
	private void reloadUserInfo(UserElement user) {
		// Area comes from the location helper, not from the user element.
		area.setText(app.locaitonUtil.cityName);
		nickName.setText(user.nickName);
		userNumber.setText(user.bubbleNumber);
		userSex.setText(user.userSex);
		mode.setText(user.userMood);
	}
	
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLocationReceiver);
	}
	
	/**
	 * The button labeled with btn finishes the screen without saving, while the other button only
	 * closes the dialog; blank lines pad the message.
	 */
	private void showPopupDialog(String message, String btn) {
		final PopupDialog dialog = new PopupDialog(this);
		dialog.setDialogTopIcon(R.mipmap.icon_dialog_caution);
		dialog.setMessage("\n" + message + "\n");
		dialog.setNegativeButton(btn, new PopupDialog.DialogOnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				dialog.close();
			}
		});
		dialog.setPositiveButton("取消", new PopupDialog.DialogOnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.close();
			}
		});
		dialog.show(getWindow().getDecorView(), -1, -1);
	}
}
