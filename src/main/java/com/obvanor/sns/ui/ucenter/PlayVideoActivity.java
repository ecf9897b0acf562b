/*
 * Plays a remote video by first downloading it to a local file, then playing that file through a
 * MediaPlayer drawn on a SurfaceView. The surface callback drives setup: surfaceCreated builds the
 * player and starts the download. The download thread reports back through downloadHandler, and
 * the finished TaskItem is kept in mItem so the replay button can play the same file again.
 * Leaving through back, or losing the surface, resets and releases the player and sets the field
 * to null.
 */
package com.obvanor.sns.ui.ucenter;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bravobex.studio.service.DownloadThread;
import com.bravobex.studio.service.TaskItem;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.ConnectionManager;

public class PlayVideoActivity extends SNavigationActivity implements SurfaceHolder.Callback {
	private VideoView video;
	private RelativeLayout layoutAuto;
	private RelativeLayout loadingLayout;
	private RelativeLayout playagain;
    private SurfaceView mPreview;
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mHolder;
    private String mediaUrl;
    /**
     * Created on the first download and reused after that.
     */
    private DownloadThread mDownloadThread;
    /**
     * Last item reported by the download thread. It is set before the message code is checked, so
     * a failure report also replaces it.
     */
    private TaskItem mItem;
    private SNSApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_video_play);
		registerHeadComponent();
		this.setHeadTitle("视屏播放");
		this.app=(SNSApplication) this.getApplication();
		// A path relative to IMG_SERVER_HOST; download adds the host in front.
		this.mediaUrl=this.getIntent().getStringExtra("mediaUrl");
		registerComponent();
		
	}
	
	private void registerVideoView(){
		this.loadingLayout=(RelativeLayout) this.findViewById(R.id.screen_loading_layout);
		this.loadingLayout.setVisibility(View.VISIBLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		video = (VideoView) this.findViewById(R.id.video_view);
		MediaController mc = new MediaController(this);
		video.setMediaController(mc);
	}
	
	private void registerComponent(){
		// Registering the surface callback here means the player is only built once the surface
		// exists.
		this.initSurfaceView();
		this.loadingLayout=(RelativeLayout) this.findViewById(R.id.screen_loading_layout);
		this.loadingLayout.setVisibility(View.VISIBLE);
		this.layoutAuto=(RelativeLayout) this.findViewById(R.id.layout_auto);
		this.playagain=(RelativeLayout) this.findViewById(R.id.play_again);
		this.playagain.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(PlayVideoActivity.this.mItem!=null){
					onResultAction(mItem);
				}
			}
		});
	}
	
	protected void onBackAction() {
		releaseMedia();
		super.onBackAction();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Both branches leave through onBackAction, which releases the player; one that is
            // still playing is stopped first.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                onBackAction();
            } else {
                onBackAction();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

	private Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			mItem = (TaskItem) msg.obj;
			// Code 0 means the file is ready and plays at once. Code -1 shows a toast and leaves
			// the screen. Other codes only update mItem.
			if (msg.what == 0) {
				onResultAction(mItem);
			}else if(msg.what==-1){
				showToast("下载出错");
				onBackAction();
			}
		}
	};
	
//////////////////////播放视屏////////////////////	
    private void initSurfaceView() {  
    	 mPreview = (SurfaceView) findViewById(R.id.video_surfaceview);  
         mPreview.setFocusable(true);  
         mHolder = mPreview.getHolder();  
         mHolder.addCallback(this);  
    }
	
    private void initMedia() {
        mMediaPlayer = new MediaPlayer();  
        mMediaPlayer
                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        int vWidth = mp.getVideoWidth();
                        int vHeight = mp.getVideoHeight();
                        // Scales the video to the width mWidth and keeps its aspect ratio. With
                        // mWidth 1080 and a 540x960 video, scale is 2.0 and the surface becomes
                        // 1080x1920.
                        float scale = (float) mWidth / vWidth;
                        mPreview.setLayoutParams(new RelativeLayout.LayoutParams(mWidth, (int) (vHeight * scale)));
                    }
                });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Shows the replay control; tapping it replays mItem through onResultAction.
				playagain.setVisibility(View.VISIBLE);
				
			}
		});
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showMsgDialog("视频加载错误");
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener for it.
				return true;
			}
		});
        // The display is attached before the download starts, so a finished file always has a
        // surface to draw on.
        mMediaPlayer.setDisplay(mHolder);
        download(this.mediaUrl);
        
    }
    
    private void onResultAction(TaskItem item) {
		loadingLayout.setVisibility(View.GONE);
		mPreview.setVisibility(View.VISIBLE);
        // Plays the downloaded temp file, not the remote address.
        playMedia(Uri.fromFile(item.tempFile));
	}

	private void playMedia(Uri uri) {
        if (mMediaPlayer != null) {
        	this.playagain.setVisibility(View.GONE);
            // reset returns the player to its idle state, so setDataSource can be called again on
            // replay.
            mMediaPlayer.reset();
            try {
                mMediaPlayer.setDataSource(this, uri);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // prepare blocks until the local file is ready. Any failure here or in start is
                // caught and shown in a dialog.
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (Exception ex) {
                ex.printStackTrace();
                showMsgDialog("视频加载错误");
            }
        }
    }
    
    private void releaseMedia() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            // Setting the field to null makes playMedia skip and makes a second call here do
            // nothing.
            mMediaPlayer = null;
        }
    }
    
    private void download(String url) {
        if (mDownloadThread == null) {
            mDownloadThread = new DownloadThread();
        }
        // The full address is the server host plus the relative path; the result arrives in
        // downloadHandler.
        mDownloadThread.startThread(new TaskItem(ConnectionManager.IMG_SERVER_HOST+url, 3, app.getUser_2()), downloadHandler);
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		initMedia();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player goes away with the surface, and a new surfaceCreated builds a new one and
		// downloads again.
		releaseMedia();
	}
}
