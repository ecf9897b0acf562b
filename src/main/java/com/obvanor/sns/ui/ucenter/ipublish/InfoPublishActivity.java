/*
 * Screen for composing and posting a feed item of text, photos or a recorded video, in a mode
 * taken from the "auth" intent extra. onCreate picks the mode and may open the recorder at once.
 * Pickers for photos, location and visibility return through onActivityResult into shared fields
 * (images, mUrl, isPrivate, unSeeUids, the location label). The right label runs onRightAction,
 * which validates the input and starts a chain: images (6072) or the video (6073) are uploaded
 * first, and onNetworkAction passes the returned URLs to upLoadFlow, which sends the post (6050).
 * The click flag blocks a second submit while a chain runs, error stops it, and resetRightLabel
 * re-arms both on the main thread.
 */
package com.obvanor.sns.ui.ucenter.ipublish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.commu.net.AttachElement;
import com.bravobex.studio.commu.net.HandlerException;
import com.bravobex.studio.commu.net.RequestTask;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.photos.PhotoBean;
import com.bravobex.studio.ui.photos.PhotoMultipleActivity;
import com.bravobex.studio.ui.view.UnScrollGridView;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.DynamicFileResponse;
import com.obvanor.sns.response.DynamicVideoFileResponse;
import com.obvanor.sns.response.ThumbResponse;
import com.obvanor.sns.ui.image.ImagePagerActivity;
import com.obvanor.sns.ui.media.MediaPlayerActivity;
import com.obvanor.sns.ui.media.MediaRecorderActivity;
import com.obvanor.sns.ui.photos.PhotoSelectedAdapter;
import com.obvanor.sns.utils.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InfoPublishActivity extends SNavigationActivity {
	/**
	 * Cap on grid cells used by checkPic; the adapter count includes the placeholder bean added in
	 * initGridView, so with three photos picked the picker is allowed 10 - 4 = 6 more.
	 */
	private static final int MAXSIZE = 10;
	private PhotoSelectedAdapter adapter;
	private ToggleButton anonyBtn;
	private RelativeLayout anonymousLayout;
	private SNSApplication app;
	private EditText eidt;
	private UnScrollGridView gridView;
	private LinearLayout loLayout;
	private TextView locationTv;
	private File mediaPreFile;
	private TextView rulestext;
	/**
	 * Server URLs returned by the image upload; cleared in onRightAction before each submit and
	 * sent as picUrl1, picUrl2, and so on.
	 */
	private ArrayList<String> urls = new ArrayList<String>();
	/**
	 * isPrivate and unSeeUids hold the visibility choice returned by WhoCanSeeActivity (request
	 * 273) and are passed back to it when it is reopened.
	 */
	private String isPrivate = "000000";
	private String unSeeUids = "";
	/**
	 * Sent as dynamicType; upLoadFlow replaces it with one value once any image URL is added, or
	 * another in media/TV mode, otherwise this default is sent.
	 */
	private String type = "444444";
	private List<PhotoBean> images = new ArrayList<PhotoBean>();
	private Handler handler = new Handler();
	/**
	 * Must be non-null, since onCreate calls equals on it; compared with "photo", "article",
	 * "media" and "TV" throughout.
	 */
	private String auth = "";
	/**
	 * mUrl is the local path of the recorded video; mediaReUrl and mediaPreReUrl are the server
	 * URLs of the video and its preview frame, filled from the 6073 response.
	 */
	private String mUrl = "";
	private String mediaReUrl = "";
	private String mediaPreReUrl = "";
	private boolean click = true;
	private boolean error = false;
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> paramAdapterView,
				View paramView, int position, long paramLong) {
			// The last grid cell acts as the add button; any other cell opens a preview that
			// depends on the mode.
			if (position == adapter.getCount() - 1) {
				checkPic();
			} else if (auth.equals("photo") || auth.equals("article")) {
				// The paths go to the pager through the shared Session under "imgs", not through
				// the intent; its result (288) comes back in Session under "nativeImgs".
				List<String> picUrls = new ArrayList<String>();
				for (PhotoBean ph : images) {
					picUrls.add(ph.path);
				}
				Intent intent = new Intent(InfoPublishActivity.this,
						ImagePagerActivity.class);
				intent.putExtra("image_index", position);
				intent.putExtra("native_image", true);
				Session.getSession().put("imgs", picUrls);
				startActivityForResult(intent, 288);
			} else {
				// In media/TV mode the tapped cell is the video thumbnail, so playback uses the
				// local mUrl; a RESULT_OK from the player calls onBackAction.
				if (auth.equals("media") || auth.equals("TV")) {
					Intent intent = new Intent(InfoPublishActivity.this,
							MediaPlayerActivity.class);
					intent.putExtra("mediaUrl", mUrl);
					intent.putExtra("native_media", true);
					startActivityForResult(intent, 16);
				}

			}
		}
	};

	private void checkPic() {  //选择上传的图片
		Intent intent = new Intent(InfoPublishActivity.this,
				PhotoMultipleActivity.class);
		intent.putExtra("MAXSIZE", MAXSIZE - adapter.getCount());
		startActivityForResult(intent, 100);
	}

	private void initGridView() {
		gridView = (UnScrollGridView) findViewById(R.id.grid_publish);
		// The empty PhotoBean added after the adapter becomes the add cell that itemListener
		// detects by position.
		adapter = new PhotoSelectedAdapter(this, gridView, 9);
		gridView.setAdapter(adapter);
		adapter.addItem(new PhotoBean());
	}

	private void registerComponent() {
		this.loLayout = ((LinearLayout) findViewById(R.id.publish_location_layout));
		this.locationTv = ((TextView) findViewById(R.id.publish_location));
		this.eidt = ((EditText) findViewById(R.id.publish_edit));
		this.rulestext = ((TextView) findViewById(R.id.rules_text));
		this.locationTv.setText(this.app.locaitonUtil.cityName);
		this.loLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				// Result 272 carries a "name" extra that onActivityResult turns into the location
				// label.
				startActivityForResult(ChoiceLocationActivity.class, 272);
			}
		});
		this.gridView.setOnItemClickListener(this.itemListener);
		View layout = this.findViewById(R.id.layout_item);
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				Intent intent = new Intent(InfoPublishActivity.this,
						WhoCanSeeActivity.class);
				intent.putExtra("status", InfoPublishActivity.this.isPrivate);
				intent.putExtra("uid", InfoPublishActivity.this.unSeeUids);
				startActivityForResult(intent, 273);
			}
		});
		anonymousLayout = (RelativeLayout) findViewById(R.id.anonymous_layout);
		anonyBtn = (ToggleButton) findViewById(R.id.anonymous_TogBtn);
		// Article and TV modes hide the visibility row and keep the anonymous toggle; every other
		// mode hides the toggle instead.
		if (auth.equals("article") || auth.equals("TV"))
			layout.setVisibility(View.GONE);
		else {
			anonymousLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Dispatches on request code, and each branch runs only when the result is RESULT_OK.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == 100)
				&& (resultCode == RESULT_OK)) {
			// For the photo picker, missing data or an empty list calls onBackAction; picked
			// photos are appended to both images and the adapter so the two stay in step.
			if (data == null)
				onBackAction();
			else {
				List<PhotoBean> mImages = new ArrayList<PhotoBean>();
				mImages = (List<PhotoBean>) data
						.getSerializableExtra("images");
				if (mImages.size() == 0)
					onBackAction();
				else {
					images.addAll(mImages);
					adapter.addItems(mImages);
				}
			}
		} else if ((requestCode == 273)
				&& (resultCode == RESULT_OK)) {
			// A non-empty uid list overrides the returned status: even a private status becomes
			// "000000" with the partial-visibility label, so upLoadFlow then sends
			// forbiddenUserIds.
			isPrivate = data.getStringExtra("status");
			unSeeUids = data.getStringExtra("uid");
			if (isPrivate.equals("111111"))
				rulestext.setText("私有");
			else if (isPrivate.equals("000000")) {
				if (StringTools.isNull(unSeeUids))
					rulestext.setText("公开");
			}
			if (!StringTools.isNull(unSeeUids)) {
				isPrivate = "000000";
				rulestext.setText("部分好友可见");
			}
		} else if ((resultCode == RESULT_OK)
				&& (requestCode == 546)) {
			// An empty recorder path calls onBackAction and returns, so the thumbnail step runs
			// only with a path.
			mUrl = data.getStringExtra("path");
			if (StringTools.isNull(mUrl)) {
				onBackAction();
				return;
			}
			// The handler was created on the main thread, so this runnable runs there after
			// onActivityResult returns; frame extraction and the PNG write happen on the UI
			// thread.
			handler.post(new Runnable() {
				public void run() {
					MediaMetadataRetriever media = new MediaMetadataRetriever();//获取多媒体信息
					try {
						media.setDataSource(mUrl);
						Log.i("roman", mUrl + "/////////////");
						// The frame is saved as a timestamp-named PNG in the cache temp folder and
						// becomes the grid's only item via setMaxSize(1); any exception is only
						// printed, leaving no thumbnail.
						Bitmap bitmap = media.getFrameAtTime();//获取视频的图捏，用于显示
						Log.i("roman", bitmap.toString() + "//////s///////");
						String dir = FileHandler.getInstance().getRootPath()
								+ "/showme/cache/temp/"
								+ System.currentTimeMillis() + ".png";
						BitmapUtil.saveMyBitmap(bitmap, dir);
						mediaPreFile = new File(dir);
						List<PhotoBean> selecteds = new ArrayList<PhotoBean>();
						selecteds.add(new PhotoBean(null, 0L, "media",
								mediaPreFile.getAbsolutePath(), false));
						adapter.setMaxSize(1);
						adapter.addItems(selecteds);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							// Done in finally so the retriever is released even when extraction
							// fails.
							media.release();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} else if ((requestCode == 288)
				&& (resultCode == RESULT_OK)) {
			// The pager's kept paths replace images and the grid wholesale; each bean's name is
			// the substring from the last '/' inclusive, so "/a/b/c.jpg" gives "/c.jpg". A null
			// list changes nothing.
			@SuppressWarnings("unchecked")
			ArrayList<String> urls = (ArrayList<String>) Session.getSession()
					.get("nativeImgs");
			if (urls != null) {
				List<PhotoBean> nativeImages = new ArrayList<PhotoBean>();
				for (String str : urls) {
					nativeImages.add(new PhotoBean("", 0L, str.substring(
									str.lastIndexOf("/"), str.length()), str,
							true));
				}
				images.clear();
				images.addAll(nativeImages);
				adapter.clear();
				adapter.addItems(nativeImages);
			}
		} else if ((requestCode == 16)
				&& (resultCode == RESULT_OK)) {
			onBackAction();
		} else if ((requestCode == 272)
				&& (resultCode == RESULT_OK)) {
			// The opt-out text clears the label, a name equal to the city shows alone, and any
			// other name is appended to the city, so city "X" and place "Y" show "XY".
			if (data.getStringExtra("name").equals("不显示位置"))
				this.locationTv.setText("");
			else if (data.getStringExtra("name").equals(
					this.app.locaitonUtil.cityName)) {
				this.locationTv.setText(data.getStringExtra("name"));
			} else {
				this.locationTv.setText(this.app.locaitonUtil.cityName
						+ data.getStringExtra("name"));
			}
		}
	}

	/**
	 * Last step of every chain: called directly when there is nothing to upload, or from
	 * onNetworkAction after 6072 or 6073 succeeds, so urls or mediaReUrl are filled by then.
	 */
	private void upLoadFlow() { //发布消息
		String eString = StringTools.filterEmoji(eidt.getText().toString()); //获取输入的文字
		// Text after emoji filtering, local images and the uploaded media URL must not all be
		// empty; otherwise click is re-armed and nothing is sent.
		if ((StringTools.isNull(eString)) && (images.size() == 0)
				&& (StringTools.isNull(mediaReUrl))) { //判断是否有发布内容
			showToast("没有发布内容");
			click = true;
		} else {
			// error is set by either error callback and cleared by onRightAction before each new
			// submit, so a request that fails mid-chain stops the chain and only re-arms click.
			if (!error) {
				// The label stays disabled until resetRightLabel runs on a failure.
				getRightLabel().setEnabled(false);
				RequestTask task = new RequestTask();  //准备发布消息的资源
				task.setSessionId(app.getUser_2().sessionId);
				task.setUrl(ConnectionManager.SERVER_HOST
						+ "/social/dynamic/addDynamic.do");
				task.addParams("dynamicContent", eString);
				task.addParams("longitude", app.locaitonUtil.longitude + "");
				task.addParams("latitude", app.locaitonUtil.latitude + "");
				// Scene id and topic come from application values and are sent only in article/TV
				// mode.
				if (auth.equals("article") || auth.equals("TV")) {
					task.addParams("sceneIds", app.getValue("CURRENT_SCENCE_ID"));
					task.addParams("sceneTopic",
							app.getValue("CURRENT_SCENCE_TOPIC"));
				}
				if (StringTools.isNull(locationTv.getText().toString())) {
					task.addParams("locationDesc", "");
				} else {
					task.addParams("locationDesc", locationTv.getText()
							.toString());
				}
				task.addParams("status", "000000");
				task.addParams("userId", app.getUser_2().userId);
				// Photo and article posts send one picUrlN per uploaded image; the type changes
				// only when at least one URL exists, so a text-only post keeps the current type.
				if (!("media".equals(auth)) && !auth.equals("TV")) {
					for (int i = 0; i < urls.size(); i++) {
						task.addParams("picUrl" + (i + 1), urls.get(i));
						type = "333333";
					}
				} else {
					// Media and TV posts send the video URL and its preview frame URL from the
					// 6073 response.
					task.addParams("mediaUrl", mediaReUrl);
					task.addParams("picUrl1", mediaPreReUrl);//上传媒体文件返回的文件路径
					type = "222222";
				}
				task.addParams("isPrivate", isPrivate);
				if (auth.equals("article") || auth.equals("TV")) {
					task.addParams("fromWhere", "0");
				} else {
					task.addParams("fromWhere", "1");
				}
				// A checked toggle sends "0" and an unchecked one "1".
				if (anonyBtn.isChecked()) {
					task.addParams("isAnonymous", "0");
				} else {
					task.addParams("isAnonymous", "1");
				}
				if (("000000" == isPrivate) || ("000000".equals(isPrivate))) {
					if (!StringTools.isNull(unSeeUids)) {
						task.addParams("forbiddenUserIds", unSeeUids);
					}
				}
				task.addParams("dynamicType", type);

				// getJsonBody is called after every other parameter has been added, so body is
				// added last; the reply arrives in onNetworkAction as 6050.
				task.setTransport(12);
				task.addParams("body", task.getJsonBody());
				ConnectionManager.getInstance().sendRequest(task,
						6050, true, this); //发布消息成功，服务器会返回一个消息id;
			} else {
				click = true;
			}
		}
	}

	/**
	 * Each image is decoded, compressed and rewritten to a temp file before being attached, so the
	 * work runs on a new thread.
	 */
	private void upLoadFiles() {//添加消息之前，先上传消息中的文件资源
		if (images.size() == 0) {
			upLoadFlow();
		} else {
			getRightLabel().setClickable(false);
			new Thread() {
				public void run() {
					// Checked when the thread starts, so a chain already marked as failed stops
					// here and only re-arms the label.
					if (error) {
						resetRightLabel();
						return;
					}
					try {
						RequestTask task = new RequestTask();
						task.setSessionId(app.getUser_2().sessionId);
						task.setUrl(ConnectionManager.SERVER_HOST
								+ "/social/dynamic/uploadImgs.do");
						AttachElement attachEl = new AttachElement("imgFiles");
						for (int i = 0; i < images.size(); i++) {
							String dir = images.get(i).path;

							String dir2 = FileHandler.getInstance().getRootPath() + "/showme/cache/temp/" + System.currentTimeMillis() + ".png";
							Bitmap bitmap = BitmapUtil.compressBitmapByUri(dir);
							// One image that cannot be decoded aborts the whole upload; no request
							// is sent for the others.
							if(bitmap == null){
								// The toast is posted to the main thread from this worker
								// thread.
								handler.post(new Runnable() {
									public void run() {
										showToast("文件损坏，无法上传");
									}
								});
								resetRightLabel();
								return;
							}
							BitmapUtil.saveMyBitmap(bitmap, dir2);
							// The bitmap is only needed to write the temp file, so it is recycled
							// right after saving.
							bitmap.recycle();
							attachEl.addAttach(new File(dir2));
						}

						task.setAttach(attachEl);
						task.setTransport(30);
						task.addParams("body", task.getJsonBody());
						// Sent from the worker thread; the reply reaches onNetworkAction as 6072.
						ConnectionManager.getInstance().sendRequest(task,
								6072, true,
								InfoPublishActivity.this);
					} catch (IOException e) {
						e.printStackTrace();
						resetRightLabel();
					}
				}
			}.start();
		}
	}

	/**
	 * Without a recorded path the post goes straight to upLoadFlow; otherwise the video is
	 * uploaded and its reply arrives as 6073.
	 */
	private void uploadMedia() {//上传多媒体文件
		if (StringTools.isNull(mUrl))
			upLoadFlow();
		else if (!error) {
			getRightLabel().setClickable(false);
			ConnectionManager.getInstance().requestUpLoadVideoInDynamic(
					app.getUser_2().sessionId, new File(mUrl), this);
		} else {
			click = true;
		}
	}

	/**
	 * Posts to the main thread, so worker threads can call it as well as the UI code.
	 */
	private void resetRightLabel() {
		handler.post(new Runnable() {
			public void run() {
				click = true;
				getRightLabel().setEnabled(true);
				getRightLabel().setClickable(true);
			}
		});
	}

	/**
	 * app and auth are set before initGridView and registerComponent because both are read there,
	 * and registerComponent also needs gridView from initGridView.
	 */
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.screen_info_publish);
		registerHeadComponent();
		setHeadTitle("发布信息流");
		getRightLabel().setText("确定");
		app = ((SNSApplication) getApplication());
		auth = getIntent().getStringExtra("auth");
		initGridView();
		if (!(auth.equals("photo"))) {
			if (auth.equals("media")) {
				// Media and TV modes open the recorder at once; its path returns as request 546.
				startActivityForResult(MediaRecorderActivity.class, 546);
			} else if (auth.equals("article")) {
				setHeadTitle("发文章");
			} else if (auth.equals("TV")) {
				setHeadTitle("砸电视");
				startActivityForResult(MediaRecorderActivity.class, 546);
			}
		}
		registerComponent();
	}

	/**
	 * Both error callbacks set error on the main thread so the next chain step stops;
	 * onRightAction clears it on the next submit.
	 */
	protected void onErrorAction(int cmd, HandlerException e) {
		handler.post(new Runnable() {
			public void run() {
				resetRightLabel();
				error = true;
			}
		});
	}

	@Override
	public void onError(HandlerException e) {
		super.onError(e);
		handler.post(new Runnable() {
			public void run() {
				resetRightLabel();
				error = true;
			}
		});
	}

	/**
	 * 6072 appends image URLs and 6073 stores the video URLs before calling upLoadFlow; 6050 is
	 * the post result. A non-zero status shows the server message and re-arms the button.
	 */
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 6072) {
			DynamicFileResponse resp = (DynamicFileResponse) response;
			if (resp.getStatusCode() == 0) {
				urls.addAll(resp.photoArr);
				upLoadFlow();
			} else {
				showToast(resp.getMsg());
				resetRightLabel();
			}
		} else if (cmd == 6050) {
			ThumbResponse resp = (ThumbResponse) response;
			if (resp.getStatusCode() == 0) {
				final Intent intent = new Intent();
				intent.putExtra("dynamicId", resp.dynamicId);
				// A praiseCount of "0" closes the screen at once with result -1 and the dynamicId,
				// then shows a toast; any other count shows a dialog that closes the screen when
				// tapped.
				if (resp.praiseCount.equals("0")) {
					onBackAction(-1, intent);
					click = true;
					showToast("今日获得金币已达上限");
				} else {
					showMsgDialog("恭喜您获得" + resp.praiseCount + "金币",
							new PopupDialog.DialogOnClickListener() {
								public void onClick(View paramView) {
									onBackAction(-1, intent);
									click = true;
								}
							});
				}
			} else {
				showToast(resp.getMsg());
				resetRightLabel();
			}
		} else if (cmd == 6073) {
			DynamicVideoFileResponse resp = (DynamicVideoFileResponse) response;
			if (resp.getStatusCode() == 0) {
				mediaReUrl = resp.mediaUrl;
				mediaPreReUrl = resp.picUrl1;
				upLoadFlow();
			} else {
				showToast(resp.getMsg());
				resetRightLabel();
			}
		}
	}

	@Override
	protected void onRightAction() {//发布消息

		hideInputPanel(eidt);
		String eString = StringTools.filterEmoji(eidt.getText()
				.toString());
		// While a chain runs, click is false, so another press only shows the wait toast.
		if (click) {
			click = false;
			error = false;
			urls.clear();
			// Article mode needs both text and at least one image; TV mode below needs text only.
			if (auth.equals("article")) {//article
				if (StringTools.isNull(eString)) {
					showToast("请编辑内容");
					click = true;
					return;
				}
				if (images.size() == 0) {
					showToast("请至少选择一张图片");
					click = true;
					return;
				}
			}
			if (auth.equals("TV")) { //TV
				if (StringTools.isNull(eString)) {
					showToast("请编辑一条说明");
					click = true;
					return;
				}
			}
			// && binds tighter than ||, so this reads "images present, or mode is neither photo
			// nor article": a photo post with no images goes straight to upLoadFlow as text only,
			// while media/TV go through uploadMedia.
			if ((images.size() != 0) || (!(auth.equals("photo")))
					&& (!(auth.equals("article")))) {
				if ((auth.equals("media")) || (auth.equals("TV")))
					uploadMedia();
				else if ((auth.equals("photo")) || (auth.equals("article"))) {
					upLoadFiles();
				}
			} else {
				upLoadFlow();
			}
		} else {
			showToast("上传中，请稍等。。。");
		}
	}
}
