/*
 * Plays a video on a SurfaceView, starting from either a local file or a downloaded copy of a
 * remote URL. When the surface is created, a local file plays at once. A remote URL is downloaded
 * first, directly on Wi-Fi or after a confirmation dialog otherwise, and downloadHandler drives
 * the loading view and starts playback. While playing, a Timer posts once per second to mHandler,
 * which refreshes the seek bar and the remaining time. The player and timer are released when the
 * surface is destroyed, on the delete icon, on a player error and in onDestroy.
 */
package com.obvanor.sns.ui.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.service.DownloadThread;
import com.bravobex.studio.service.TaskItem;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNavigationActivity;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerActivity extends SNavigationActivity implements SurfaceHolder.Callback{

	/**
	 * Intent extra key; when its value is true, mediaUrl is read as a local file path.
	 */
	public static final String NATIVE_MEDIA_URLS = "native_media";
	
	private SurfaceHolder mHolder;
	private SurfaceView mPreview;
	private MediaPlayer mMediaPlayer;
	
	private ImageView btnPlay;
	private SeekBar mSeekBar;
	private TextView tvEndTime;
	private String mediaUrl;
	private ImageView deteleIcon;
	
	private Timer mTimer;
	
	private boolean isNative;
	private View loadingView;
	private TextView tvLoading;
	private int surfaceWidth, surfaceHeight;
	/**
	 * True from onCreate/onResume until onPause; a finished download only starts playback while
	 * this is set.
	 */
	private boolean isShow = false;
	private DownloadThread mDownloadThread;

	/**
	 * Created during construction, so it handles timer ticks on the activity's thread, where the
	 * views can be touched.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(mMediaPlayer!=null)
				setProgress(mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration());
		}

	};
	
	/**
	 * Message codes: 1 shows the loading view, 2 shows the download percent, 0 hides the loading
	 * view and plays item.tempFile, and -1 hides it and shows a failure toast.
	 */
	private Handler downloadHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			TaskItem item = (TaskItem)msg.obj;
			if(msg.what==1){ 
				loadingView.setVisibility(View.VISIBLE);
			}else if(msg.what==0){
				loadingView.setVisibility(View.GONE);
				if(isShow){
					playMedia(Uri.fromFile(item.tempFile));
				}
			}else if(msg.what == -1){
				loadingView.setVisibility(View.GONE);
				showToast("加载视频失败");
			}else if(msg.what == 2){
				tvLoading.setText("正在加载..."+item.percent+"%");
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.screen_media_player);

		registerHeadComponent();
		this.setHeadTitle("视频播放");
		this.getHeadBar().setVisibility(View.VISIBLE);
		this.getRightPanel().setVisibility(View.GONE);
		isShow = true;

		isNative = this.getIntent().getBooleanExtra(NATIVE_MEDIA_URLS, false);
		mediaUrl = this.getIntent().getStringExtra("mediaUrl");

		registerComponent();
		
	}
	
	private void registerComponent(){
		
		deteleIcon = (ImageView) findViewById(R.id.delete_icon);
		if(isNative){
			deteleIcon.setVisibility(View.VISIBLE);
		}
		deteleIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				releaseMedia();
				onBackAction(-1);
			}
		});
		
		mPreview = (SurfaceView) findViewById(R.id.video_surfaceview);  
		mPreview.setFocusable(true);  
		mHolder = mPreview.getHolder();
		mHolder.addCallback(this);
		
		btnPlay = (ImageView) findViewById(R.id.btn_play);
		// The pause icon is shown first because playback starts as soon as the media is ready.
		btnPlay.setImageResource(R.mipmap.media_pause_ic);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isPlaying()){
					pauseMedia();
				}else{
					replayMedia();
				}
				setMediaPlayerStatus(isPlaying());
			}
		});
		
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The seek bar counts whole seconds, so progress 12 seeks to 12000 ms.
				if(mMediaPlayer!=null)
					mMediaPlayer.seekTo(seekBar.getProgress()*1000);
				setMediaPlayerStatus(isPlaying());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}
		});
		
		tvEndTime = (TextView) findViewById(R.id.tv_end_time);
		
		loadingView = findViewById(R.id.layout_loading);
		loadingView.setVisibility(View.GONE);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		
	}
	
	private void setMediaPlayerStatus(boolean isPlaying){
		
		if(isPlaying)
			btnPlay.setImageResource(R.mipmap.media_pause_ic);
		else
			btnPlay.setImageResource(R.mipmap.media_play_ic);
		
	}
	
	// shows the remaining time as mm:ss
	private void setProgress(int currentPosition, int maxDuration){
		
		// For example, duration 65000 and position 5000 give 60 seconds left, displayed as
		// "01:00", with max 65 and progress 6.
		int currentSeconds = (maxDuration - currentPosition)/1000;
		mSeekBar.setMax(maxDuration/1000);
		
		// Positions under 50 ms, including the -1 passed by callers, force the bar to 0; otherwise
		// the +1 rounds the shown second up.
		if(currentPosition<50)
		mSeekBar.setProgress(0);
		else
		mSeekBar.setProgress(currentPosition/1000+1);
		
		int minutes = currentSeconds/60;
		int seconds = currentSeconds%60;
		tvEndTime.setText(String.format("%02d", minutes)+":"+String.format("%02d", seconds));
		
	}
	
	private void startTimer(){
		
		if(mTimer==null)
			mTimer = new Timer();
		
		// Position -1 resets the bar and shows the full remaining length before the first tick.
		setProgress(-1, mMediaPlayer.getDuration());
		// The timer thread cannot touch views, so it posts a message instead; it fires with no
		// delay and then every 1000 ms, but only sends while the player is playing.
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(isPlaying())
					mHandler.sendEmptyMessage(0);
			}
		}, 0, 1000);
		
	}
	
	private void initMedia(Uri uri){
		
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				setMediaPlayerStatus(false);
				setProgress(-1, mMediaPlayer.getDuration());
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showToast("播放失败");
				releaseMedia();
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				return true;
			}
		});
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				resetDisplay(mWidth, mHeight);
				loadingView.setVisibility(View.GONE);
				setMediaPlayerStatus(true);
			}
		});
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});
		mMediaPlayer.setDisplay(mHolder);
	}
	
	// scales the surface to the video's aspect ratio and centers it
	private void resetDisplay(int width, int height){
		
		int videoWidth = mMediaPlayer.getVideoWidth();
		int videoHeight = mMediaPlayer.getVideoHeight();
		
		float ratioTemp;
		// Fits to the given width by default, or to the height when the video is portrait; for
		// example, a 1080 width and a 640x360 video give a ratio of 1.6875 and a 1080x607 surface.
		ratioTemp = width*1.0f/videoWidth;
		
		if(videoWidth<videoHeight)
			ratioTemp = height*1.0f/videoHeight;
		
		// The compound assignment truncates the float product back to int, so 607.5 becomes 607.
		videoWidth *= ratioTemp;
		videoHeight *= ratioTemp;
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mPreview.setLayoutParams(layoutParams);
		mMediaPlayer.setDisplay(mHolder);
		
	}
	
	private void playMedia(Uri uri){
		
		if(mMediaPlayer==null){
			initMedia(uri);
		}
		// reset returns the player to its idle state, so a reused player can accept a new data
		// source.
		mMediaPlayer.reset();
		try {
			mMediaPlayer.setDataSource(this, uri);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// A synchronous prepare, which blocks until the media is ready or throws into the
			// catch below.
			mMediaPlayer.prepare();
			startTimer();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
			showToast("播放失败");
		}
		
	}
	
	private void pauseMedia(){
		
		if(mMediaPlayer!=null){
			mMediaPlayer.pause();
		}
		
	}
	
	private void replayMedia(){
		if(mMediaPlayer!=null){
			mMediaPlayer.start();
		}
	}
	
	private boolean isPlaying(){
		
		return mMediaPlayer!=null ? mMediaPlayer.isPlaying() : false;
		
	}
	
	private void releaseMedia(){
		
		// Both fields are nulled after release, so repeated calls from the delete icon, an error,
		// surfaceDestroyed and onDestroy do nothing extra.
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
		if(mMediaPlayer!=null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	private void showUpdateDialog(){
		
		PopupDialog dialog = new PopupDialog(this);
		dialog.setMessage("正在使用移动数据，是否继续播放视频？");
		dialog.setNegativeButton("否", new PopupDialog.DialogOnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackAction();
			}
		});
		dialog.setPositiveButton("是", new PopupDialog.DialogOnClickListener() {
			
			@Override
			public void onClick(View v) {
				download(mediaUrl);
			}
		});
		dialog.show(this.getWindow().getDecorView(), -1, -1);
		
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(isNative){
			playMedia(Uri.fromFile(new File(mediaUrl)));
		}else{
			// 1: connected over wifi
			if(this.checkNetworkState()==1){
				Log.i("mediaplayer", mediaUrl);
				download(mediaUrl);
			}else{
				// Off Wi-Fi the user is asked first: "yes" starts the download and "no" leaves the
				// screen.
				showUpdateDialog();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseMedia();
	}

	private void download(String url){
		
		// A single DownloadThread instance is kept and reused for later downloads.
		if(mDownloadThread == null){
			mDownloadThread = new DownloadThread();
		}
		
		mDownloadThread.startThread(new TaskItem(url, 3, null), downloadHandler);
		
	}
	
	@Override
	public void onPause() {
		// Cleared before pausing, so a download that completes while the screen is hidden does not
		// start playback.
		isShow= false;
		super.onPause();
		pauseMedia();
		setMediaPlayerStatus(isPlaying());
	}

	@Override
	public void onResume() {
		super.onResume();
		isShow = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseMedia();
	}
	
}
