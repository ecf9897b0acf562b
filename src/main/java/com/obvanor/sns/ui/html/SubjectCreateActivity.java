/*
 * Composes a forum post from a text field plus optional pictures, sent as a new topic (sessionId
 * 200), a reply (100) or a reply to a user (99). Submitting rebuilds contentJsonArray with the
 * text entry. If pictures are waiting, they are first compressed and uploaded on a background
 * thread. The upload reply (command 6020) then appends one picture entry per returned thumbnail
 * before the matching post request goes out. Post replies 9998, 9997 and 9996 call onBackAction
 * with 256 or 512 on status 0, and isUpload stops a second upload from starting while one runs.
 */
package com.obvanor.sns.ui.html;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravobex.studio.commu.net.AttachElement;
import com.bravobex.studio.commu.net.HandlerException;
import com.bravobex.studio.commu.net.RequestTask;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.photos.PhotoBean;
import com.bravobex.studio.ui.photos.PhotoSingleActivity;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.response.ThumbResponse;
import com.obvanor.sns.utils.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectCreateActivity extends SNavigationActivity {

	private SNSApplication app;
	/**
	 * Both key and value are the picked file path, so picking the same picture twice keeps a
	 * single entry; the linked map keeps pick order, and the upload loop follows that order.
	 */
	private HashMap<String, String> pathMap = new LinkedHashMap<String, String>();

	private String title;
	private EditText titleEdt;
	private EditText contentEdt;
	private LinearLayout layoutContent;

	private boolean isUpload = false;
	private JSONArray contentJsonArray = new JSONArray();

	private int sessionId;

	private View progressView;
	private String sceneId;

	private int subjectId;
	
	private String quoteJsonString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sessionId = getIntent().getIntExtra("sessionId", 0);
		sceneId = getIntent().getStringExtra("sceneId");
		subjectId = getIntent().getIntExtra("pid", 0);
		quoteJsonString = getIntent().getStringExtra("quoteJsonString");

		setContentView(R.layout.screen_subject_create);
		// 注册导航栏组件
		registerHeadComponent();
		setHeadTitle("发表话题");
		// The heading starts as a new topic and is replaced for 100 or 99; any other sessionId
		// keeps the new-topic heading.
		if (sessionId == 100)
			setHeadTitle("回复话题");
		else if (sessionId == 99)
			setHeadTitle("回复用户");

		getRightLabel().setText("提交");

		app = (SNSApplication) getApplication();
		// 注册组件
		registerComponent();
	}

	@Override
	public void onRightAction() {

		submitAction();
	}

	/**
	 * 加载页面元素
	 */
	private void registerComponent() {

		View titleView = findViewById(R.id.title_view);

		// The title field is shown only for a new topic, the one case where submitAction reads and
		// checks it.
		if (sessionId == 200) {
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}

		titleEdt = (EditText) findViewById(R.id.et_title);
		contentEdt = (EditText) findViewById(R.id.et_content);
		layoutContent = (LinearLayout) findViewById(R.id.layout_content);
		progressView = findViewById(R.id.submit_progress);

		ImageView btnImage = (ImageView) findViewById(R.id.btn_img);
		btnImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(PhotoSingleActivity.class, 256);

			}
		});
	}

	/**
	 * 添加图片显示面板
	 */
	private void addImagePanel(Bitmap photoPath, String path) {
		View v = inflate(R.layout.panel_subject_content);

		ImageView imgView = (ImageView) v.findViewById(R.id.img_pic);
		imgView.setImageBitmap(photoPath);
		ImageView imgDel = (ImageView) v.findViewById(R.id.img_del);
		// The delete button carries both its panel and its path, so one click removes the preview
		// and the pending upload together.
		tagBean tag = new tagBean(v,path);
		imgDel.setTag(tag);
		imgDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tagBean gTag = (tagBean) v.getTag();
				layoutContent.removeView(gTag.getTagView());
				pathMap.remove(gTag.getTagPath());
				
			}
		});

		layoutContent.addView(v);
	}

	/**
	 * 提交验证
	 */
	private void submitAction() {
		if (sessionId == 200) {
			title = titleEdt.getText().toString();
			if (StringTools.isNull(title)) {
				showToast("请填写标题");
				return;
			}
		}

		String content = contentEdt.getText().toString();
		if (StringTools.isNull(content)) {
			showToast("请填写内容");
			return;
		} else {
			// Each submit builds the post afresh, so a retry sends its text and pictures once.
			contentJsonArray = new JSONArray();
			// Type 2 marks the text entry, which has an empty url; pictures are added later as
			// type 1.
			contentJsonArray.put(addJsonObj("", content, 2));
		}

		// With pictures, the post request waits for the upload reply in onNetworkAction. A
		// sessionId other than 200, 100 or 99 sends nothing.
		if (pathMap.size() > 0) {
			uploadImg();
		} else {
			if (sessionId == 200)
				requestAddSubject();
			else if (sessionId == 100)
				requestAddReply();
			else if (sessionId == 99)
				requestAddReplyUser();
		}
	}

	private void requestAddSubject() {
		ConnectionManager.getInstance().requestAddSubject(
				app.getUser_2().sessionId, title, contentJsonArray.toString(),
				sceneId, pathMap.size() > 0 ? "1" : "0", this);
	}

	private void requestAddReply() {
		ConnectionManager.getInstance().requestAddReplay(
				app.getUser_2().sessionId, contentJsonArray.toString(),
				subjectId + "", this);
	}
	
	private void requestAddReplyUser() {
		ConnectionManager.getInstance().requestAddReplayUser(
				app.getUser_2().sessionId, contentJsonArray.toString(),
				subjectId + "", quoteJsonString,this);
	}

	private void uploadImg() {
		if (isUpload) {
			showToast("您发布的图片正在上传，请稍后");
		} else {
			progressView.setVisibility(View.VISIBLE);
			// Set before the thread starts and cleared on an IOException here, on any 6020 reply
			// or on a 6020 error, so every way the upload can end allows a new try.
			isUpload = true;
			new Thread() {
				@Override
				public void run() {
					try {

						RequestTask task = new RequestTask();
						task.setSessionId(app.getUser_2().sessionId);
						task.setUrl(ConnectionManager.SERVER_HOST
								+ "/forumPost/uploadforumImgs.do");

						AttachElement attachEl = new AttachElement("photoFiles");
						for (Map.Entry<String, String> entry : pathMap
								.entrySet()) {

							String path = entry.getValue();
							// Each picture is compressed and written to a temporary PNG under the
							// cache folder, and that copy is attached instead of the original
							// file.
							String fileName = FileHandler.getInstance().getRootPath()
									+ "/showme/cache/temp/"
									+ System.currentTimeMillis() + ".png";
							BitmapUtil.saveMyBitmap(BitmapUtil.compressBitmapByUri(path),fileName);
							attachEl.addAttach(new File(fileName));
						}

						task.setAttach(attachEl);

						task.setTransport(30);
						task.addParams("body", task.getJsonBody());

						// The reply is handled as command 6020 in onNetworkAction.
						ConnectionManager.getInstance().sendRequest(task, 6020,
								false, SubjectCreateActivity.this);

					} catch (IOException e) {
						e.printStackTrace();
						// The failure handling changes views, so it runs on the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								progressView.setVisibility(View.GONE);
								isUpload = false;
								showToast("文件损坏，无法上传");
							}
						});
					}

				}
			}.start();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK && requestCode == 256) {
			ArrayList<PhotoBean> imgList = (ArrayList<PhotoBean>) data
					.getSerializableExtra("images");
			// Only the first picked image is used, and a compressed bitmap of it becomes the
			// preview.
			PhotoBean image = imgList.get(0);
			pathMap.put(image.path, image.path);

			addImagePanel(BitmapUtil.compressBitmap(image.path), image.path);
		}

	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		
		if (cmd == 9998) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				progressView.setVisibility(View.GONE);
				showToast("发布成功");
				onBackAction(256);
			} else{
				showToast(resp.getMsg());
			}

		}

		else if (cmd == 9997) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				progressView.setVisibility(View.GONE);
				showToast("回复成功");
				onBackAction(512);
			} else{
				showToast(resp.getMsg());
			}
		}

		else if (cmd == 9996) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				progressView.setVisibility(View.GONE);
				showToast("回复成功");
				onBackAction(512);
			} else{
				showToast(resp.getMsg());
			}
		}

		else if (cmd == 6020) {
			ThumbResponse resp = (ThumbResponse) response;
			if (resp.getStatusCode() == 0) {
				try {
					JSONArray arr = new JSONObject(resp.rawJson)
							.optJSONArray("data");

					// Thumbnail i is paired with child i of layoutContent, so this relies on the
					// server returning thumbnails in upload order and on the layout holding only
					// picture panels in pick order. The caption typed under each panel becomes
					// that entry's des.
					for (int i = 0; i < arr.length(); i++) {

						JSONObject obj = (JSONObject) arr.get(i);
						String url = obj.optString("imgThumb");
						// 图片简述
						EditText contentItemEdt = (EditText) layoutContent
								.getChildAt(i).findViewById(R.id.img_message);
						contentJsonArray.put(addJsonObj(ConnectionManager.IMG_SERVER_HOST+url,
								contentItemEdt.getText().toString(), 1));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				isUpload = false;
				if (sessionId == 200)
					requestAddSubject();
				else if (sessionId == 100)
					requestAddReply();
				else if (sessionId == 99)
					requestAddReplyUser();

			} else {
				progressView.setVisibility(View.GONE);
				isUpload = false;
				showToast(resp.getMsg());
			}

		}

	}

	@Override
	protected void onErrorAction(int cmd, HandlerException e) {
		super.onErrorAction(cmd, e);
		// A failed upload can be sent again.
		if (cmd == 6020) {
			progressView.setVisibility(View.GONE);
			isUpload = false;
		}
	}

	/**
	 * 生成编辑项数据
	 */
	private JSONObject addJsonObj(String url, String des, int type) {
		// Each entry carries url, des, ctype and an empty attr object; a JSONException is only
		// logged, so the caller still gets the partly filled object.
		JSONObject edtObj = new JSONObject();
		try {
			edtObj.put("url", url);
			edtObj.put("des", des);
			edtObj.put("ctype", type);

			JSONObject attr = new JSONObject();
			edtObj.put("attr", attr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return edtObj;

	}

	/**
	 * Tag for a picture's delete button, pairing the panel view with its path key in pathMap.
	 */
	class tagBean {
		private View tagView;
		private String tagPath;
		
		public tagBean(View tagView, String tagPath) {
			super();
			this.tagView = tagView;
			this.tagPath = tagPath;
		}
		
		public View getTagView() {
			return tagView;
		}
		
		public String getTagPath() {
			return tagPath;
		}
	}
}
