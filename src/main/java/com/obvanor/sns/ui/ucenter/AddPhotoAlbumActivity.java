/*
 * Lets the user pick photos or record a video, then uploads them and registers them in the
 * personal album. The "auth" extra selects photo or media mode, and onCreate opens the matching
 * picker or recorder at once. Confirming starts a two-step chain. First the files are uploaded,
 * and the reply handled under cmd 6071 yields server URLs. Then upLoad sends those URLs to the
 * save endpoint, and its cmd 6050 reply closes the screen with RESULT_OK. The click and error
 * flags are shared by the UI thread, the upload worker and the error callbacks, and they gate each
 * step.
 */
package com.obvanor.sns.ui.ucenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.obvanor.sns.elements.PhotoBElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.PhotoFileResponse;
import com.obvanor.sns.response.ThumbResponse;
import com.obvanor.sns.ui.adapter.PublishScenceAdapter;
import com.obvanor.sns.ui.image.ImagePagerActivity;
import com.obvanor.sns.ui.media.MediaPlayerActivity;
import com.obvanor.sns.ui.media.MediaRecorderActivity;
import com.obvanor.sns.ui.photos.PhotoSelectedAdapter;
import com.obvanor.sns.utils.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddPhotoAlbumActivity extends SNavigationActivity{
	private UnScrollGridView gridView;
	private UnScrollGridView insGridView;
	private PhotoSelectedAdapter adapter;
	private PublishScenceAdapter adapterOrder;
	/**
	 * Server URL pairs returned by the upload reply. The list is cleared on each submit so that a
	 * retry does not save earlier results a second time.
	 */
	private ArrayList<PhotoBElement> photos = new ArrayList<PhotoBElement>();
	/**
	 * Locally picked photos, kept index-aligned with the grid adapter's photo items so that one
	 * index removes the same photo from both.
	 */
	private List<PhotoBean> images = new ArrayList<PhotoBean>();
	private Handler handler=new Handler();
	private TextView locationTv;
	private RelativeLayout loadingLayout;
	private SNSApplication app;
	/**
	 * Mode taken from the launching intent: "photo" or "media". Any other value opens nothing, and
	 * confirming then starts no upload.
	 */
	private String auth="";
	/**
	 * Local path of the recorded video, set from the recorder's result.
	 */
	private String mUrl="";
	/**
	 * Server URL and preview URL of the video, taken from the first entry of the upload reply.
	 */
	private String mediaReUrl="";
	private String mediaPreReUrl="";
	/**
	 * Blocks a second submit while an upload is running. The error callbacks, a failed upload or
	 * save, and a successful save set it back to true.
	 */
	private boolean click = true;
	private File mediaPreFile;
	/**
	 * Set by the error callbacks. While it is true, uploadMedia, upLoad and the upLoadFiles worker
	 * do nothing, and onRightAction clears it before each new submit.
	 */
	private boolean error=false;
	private static final int MAXSIZE = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_add_photoalbum);
		registerHeadComponent();
		setHeadTitle("更新个人相册");
		getRightLabel().setText("确定");
		app = (SNSApplication)this.getApplication();
		auth = this.getIntent().getStringExtra("auth");
		// Request codes route each result to its branch in onActivityResult: 100 for the photo
		// picker and 546 for the recorder.
		if(auth.equals("photo")) {
			Intent intent = new Intent(this, PhotoMultipleActivity.class);
			intent.putExtra("MAXSIZE",9);
			startActivityForResult(intent, 100);
		}else if(auth.equals("media")) {
			startActivityForResult(MediaRecorderActivity.class, 546);
		}
		registerComponent();
	}
	
	@Override
	protected void onRightAction() {
		// A false click means an earlier submit has neither finished nor failed, so a second press
		// only shows a wait message.
		if(click) {
			click = false;
			// Resetting error here is what lets a submit run again after an earlier failure.
			error = false;
			photos.clear();
			if(auth.equals("media")) {
				uploadMedia();
			}else if(auth.equals("photo")) {
				upLoadFiles();
			}
		}else {
			showToast("上传中，请稍等。。。");
		}
	}
	
	private void registerComponent() {
		locationTv = (TextView)findViewById(R.id.publish_location);
		loadingLayout = (RelativeLayout)findViewById(R.id.loading_layout);
		locationTv.setText(app.locaitonUtil.cityName);
		gridView = (UnScrollGridView)findViewById(R.id.grid_publish);
		gridView.setOnItemClickListener(itemListener);
		adapter  = new PhotoSelectedAdapter(this,gridView,9);
		adapter.setOnClickListener(listener);
		gridView.setAdapter(adapter);
		// Adds one empty PhotoBean before any photo. Item clicks treat the last grid position as a
		// request to pick more photos.
		adapter.addItem(new PhotoBean());
	}



	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The picker's limit is MAXSIZE minus the current item count, so 4 items leave room
			// for 6.
			if(position==adapter.getCount()-1){
				Intent intent = new Intent(AddPhotoAlbumActivity.this, PhotoMultipleActivity.class);
				intent.putExtra("MAXSIZE",MAXSIZE-adapter.getCount());
				startActivityForResult(intent, 100);
			}else {
				// Photo mode opens the pager on the local paths, passed through Session under
				// "imgs", and the kept list comes back through request 288. Media mode opens the
				// player on the recorded file.
				if(auth.equals("photo")) {
					List<String> picUrls = new ArrayList<String>();
					for (PhotoBean ph : images) {
						picUrls.add(ph.path);
					}
					Intent intent = new Intent(AddPhotoAlbumActivity.this, ImagePagerActivity.class);
					intent.putExtra("image_index", position);
					intent.putExtra("native_image", true);
					Session.getSession().put("imgs", picUrls);
					startActivityForResult(intent, 288);
				}else if(auth.equals("media")) {
					Intent intent = new Intent(AddPhotoAlbumActivity.this, MediaPlayerActivity.class);
					intent.putExtra("mediaUrl", mUrl);
					intent.putExtra("native_media", true);
					startActivityForResult(intent,16);
				}
			}
		}
	};
	
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the item index, and removing that index from images as well keeps both
			// lists aligned.
			int index = (Integer)v.getTag();
			adapter.remove(index);
			images.remove(index);
		}
	};
	
	private void upLoadFiles() {
		// With nothing picked, click is restored at once so the user can pick photos and confirm
		// again.
		if(images.size()==0) {
			click = true;
			showToast("没有图片");
		}else {
			click = false;
			loadingLayout.setVisibility(View.VISIBLE);
			// Compression and file writing run off the UI thread. The IOException path posts back
			// to the handler because it touches views.
			new Thread() {

				@Override
				public void run() {
					// Checked once at the start, so an error reported after this point does not
					// stop this upload.
					if(!error) {
						try {
							{
								RequestTask task = new RequestTask();
								task.setSessionId(app.getUser_2().sessionId);
								task.setUrl(ConnectionManager.SERVER_HOST + "/photo/uploadPhoto.do");
								AttachElement attachEl = new AttachElement("photoFiles");
								// Each photo is recompressed into a new PNG under the cache temp
								// folder, named by the current time in milliseconds. It is
								// attached under the "photoFiles" field.
								for(int i=0;i<images.size();i++) {
									String path = images.get(i).path;
									String fname=(FileHandler.getInstance().getRootPath()+"/showme/cache/temp/"+System.currentTimeMillis()+".png");
									BitmapUtil.saveMyBitmap(BitmapUtil.compressBitmapByUri(path), fname);
									attachEl.addAttach(new File(fname));
								}
								task.setAttach(attachEl);
								task.addParams("body", task.getJsonBody());
								task.setTransport(30);
								// The reply arrives in onNetworkAction as cmd 6071, and the save
								// step, upLoad, starts from there.
								ConnectionManager.getInstance().sendRequest(task, 6071, false, AddPhotoAlbumActivity.this);
							}
						} catch (IOException e) {
							e.printStackTrace();
							handler.post(new Runnable() {
								@Override
								public void run() {
									loadingLayout.setVisibility(View.GONE);
									click = true;
								}
							});
						}
					}
				}
			}.start();
		}
	}
	/**
	 * Sends the recorded video file itself. The non-photo branch of the 6071 handling reads the
	 * first returned entry as the video URL and preview URL.
	 */
	private void uploadMedia() {
		if(!error) {
			loadingLayout.setVisibility(View.VISIBLE);
			click=false;
			ConnectionManager.getInstance().requestUpdataVideoInPhoto(app.getUser_2().sessionId, new File(mUrl), AddPhotoAlbumActivity.this);
		}
	}
	
	/**
	 * Second step: registers the uploaded files by sending their server URLs to the save endpoint
	 * as a JSON array of objects with photoUrl and photoPreviewUrl. Photo mode adds one object per
	 * uploaded photo, and media mode adds exactly one.
	 */
	private void upLoad() {
		if(!error) {
			loadingLayout.setVisibility(View.VISIBLE);
			try {
				RequestTask task = new RequestTask();
				task.setSessionId(app.getUser_2().sessionId);
				task.setUrl(ConnectionManager.SERVER_HOST + "/photo/savePhoto.do");
				JSONArray request = new JSONArray();
				if(auth.equals("photo")) {
					for(int i=0;i<photos.size();i++) {
						JSONObject obj = new JSONObject();
						obj.put("photoUrl", photos.get(i).url);
						obj.put("photoPreviewUrl", photos.get(i).preUrl);
						request.put(obj);
					}
				}else {
					JSONObject mobj = new JSONObject();
					mobj.put("photoUrl", mediaReUrl);
					mobj.put("photoPreviewUrl", mediaPreReUrl);
					request.put(mobj);
				}
				
				task.addParams("body", request.toString());
				task.setTransport(12);
				// The reply arrives as cmd 6050, which hides the loading view and closes the
				// screen on success.
				ConnectionManager.getInstance().sendRequest(task, 6050, false, AddPhotoAlbumActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// A RESULT_OK with no data, or with an empty selection, leaves the screen.
			if(data==null) {
				onBackAction();
			}else  {
				Intent intent = data;
				List<PhotoBean> selecteds = new ArrayList<PhotoBean>();
				Intent intent2 = intent;
				final List<PhotoBean> mImages = (List<PhotoBean>) intent2
						.getSerializableExtra("images");
				if(mImages.size()==0) {
					onBackAction();
				}else {
					// New picks are appended to both images and the adapter so that their indexes
					// stay matched.
					images.addAll(mImages);
					adapter.addItems(mImages);
				}
			}
			
		}else if (resultCode == RESULT_OK && requestCode == 546) {
			mUrl = data.getStringExtra("path");
			if(StringTools.isNull(mUrl)) {
				onBackAction();
				return;
			}
			// Takes a representative frame of the video, saves it as a PNG and adds it as the
			// grid's video entry after setting the adapter's max size to 1.
			handler.post(new Runnable() {
				public void run() {
					try {
						MediaMetadataRetriever media = new MediaMetadataRetriever();
						Bitmap bitmap;
						try {
							media.setDataSource(mUrl);
							bitmap = media.getFrameAtTime();
						} finally {
							media.release();
						}
						String fname=(FileHandler.getInstance().getRootPath()+"/showme/cache/temp/"+System.currentTimeMillis()+".png");
						BitmapUtil.saveMyBitmap(bitmap, fname);
						mediaPreFile = new File(fname);
						List<PhotoBean> selecteds = new ArrayList<PhotoBean>();
						selecteds.add(new PhotoBean((String)null,0L, "media",mediaPreFile.getAbsolutePath(),false));
						adapter.setMaxSize(1);
						adapter.addItems(selecteds);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			});
		} else if(requestCode == 288 && resultCode == RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<String> urls = (ArrayList<String>)Session.getSession().get("nativeImgs");
			if(urls !=null){
				List<PhotoBean> nativeImages = new ArrayList<PhotoBean>();
				for(String str :urls) {
					// The name part keeps its leading slash: "/a/b.png" gives "/b.png".
					nativeImages.add(new PhotoBean("", 0L, str.substring(str.lastIndexOf("/"),str.length()), str, true));
				}
				images.clear();
				images.addAll(nativeImages);
				adapter.clear();
				adapter.addItems(nativeImages);
			}
		}else if(requestCode == 16 && resultCode == RESULT_OK) {
			onBackAction();
		}
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if(cmd == 6071) {
			PhotoFileResponse resp = (PhotoFileResponse)response;
			// Status 0 means the files are stored. Photo mode keeps every returned pair and media
			// mode keeps only the first, then the save step runs.
			if(resp.getStatusCode()==0) {
				if(auth.equals("photo")) {
					photos.addAll(resp.photoArr);
				}else {
					mediaReUrl = resp.photoArr.get(0).url;
					mediaPreReUrl = resp.photoArr.get(0).preUrl;
				}
				upLoad();
			}else {
				// On failure, click and the loading view are reset so the user can confirm again.
				click = true;
				loadingLayout.setVisibility(View.GONE);
				showToast(resp.getMsg());
			}
		}else if(cmd == 6050) {
			ThumbResponse resp = (ThumbResponse)response;
			loadingLayout.setVisibility(View.GONE);
			if(resp.getStatusCode()==0) {
				// Both outcomes restore click, and success returns RESULT_OK to the caller.
				click = true;
				onBackAction(RESULT_OK);
			}else {
				click = true;
				loadingLayout.setVisibility(View.GONE);
				showToast(resp.getMsg());
			}
		}
	}

	@Override
	public void onError(HandlerException e) {
		super.onError(e);
		// The flag changes are posted to the handler so they run on the UI thread, where the
		// loading view can be hidden. Setting error stops uploadMedia and upLoad until the next
		// submit clears it.
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadingLayout.setVisibility(View.GONE);
				click = true;
				error = true;
			}
		});
		
	}
	
	@Override
	protected void onErrorAction(int cmd, HandlerException e) {
		// Same reset as onError, for failures reported together with their command number.
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadingLayout.setVisibility(View.GONE);
				click = true;
				error = true;
			}
		});
	}
	
	
}
