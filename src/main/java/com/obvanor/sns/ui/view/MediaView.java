/*
 * Plays a video bubble from the server: playMedia(String) prefixes the host, hands the URL to a
 * DownloadThread, and downloadHandler plays the finished file through playMedia(Uri) on one reused
 * MediaPlayer. The SurfaceHolder callbacks attach and detach the player's display as the surface
 * comes and goes. A GestureDetector turns a confirmed single tap into a heart and a double tap
 * into the host callback. curUrl is the state shared between the request and the handler.
 */
package com.obvanor.sns.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravobex.studio.service.DownloadThread;
import com.bravobex.studio.service.TaskItem;
import com.obvanor.sns.client.R;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.views.heart.HeartLayout;

import java.io.File;
import java.util.Random;

/**
 * 视频气泡的播放视图。底层是自带的 SurfaceView，布局里写的子视图（如 R.id.heart_layout）盖在上面。
 * 宿主 Activity 实现 MediaCallback：画面准备好时 readyComplete，双击时 doubleClick。单击飘一颗心。
 * 宿主可以直接停止、释放 mMediaPlayer 并置空，下次 playMedia 会重新创建。
 */
public class MediaView extends RelativeLayout implements SurfaceHolder.Callback {

	public MediaPlayer mMediaPlayer;
	public SurfaceView surfaceView;
	/** 当前视频下载到本地的文件 */
	public File file;
	/**
	 * Set true only after start succeeds; cleared by the completion listener or when playback
	 * setup throws.
	 */
	public boolean isPlaying;

	private MediaCallback callback;
	private GestureDetector gestureDetector;
	private DownloadThread mDownloadThread;
	/**
	 * Full URL of the latest request; a download for an older URL that finishes later no longer
	 * matches and is ignored.
	 */
	private String curUrl;
	private Random random = new Random();

	/**
	 * Created with no looper argument, so download results are handled on the thread that built
	 * the view.
	 */
	private Handler downloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Playback needs what 0, a URL equal to the latest request and a window token; the
			// token is null once the view is detached, so a late download after leaving the screen
			// plays nothing.
			TaskItem item = (TaskItem) msg.obj;
			// 只播放最后一次请求的视频，且视图还在窗口上
			if (msg.what == 0 && item.url.equals(curUrl) && getWindowToken() != null) {
				file = item.tempFile;
				playMedia(Uri.fromFile(file));
			}
		}
	};

	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The callback is found only when the context itself implements MediaCallback; otherwise
		// ready and double-tap events are dropped.
		if (context instanceof MediaCallback) {
			callback = (MediaCallback) context;
		}
		surfaceView = new SurfaceView(context);
		// Index 0 puts the surface beneath every child declared in the layout.
		addView(surfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		surfaceView.getHolder().addCallback(this);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			// Returning true on down makes onTouchEvent claim the gesture, so the later events
			// needed for taps keep arriving.
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			// A confirmed single tap waits out the double-tap timeout, so a double tap never also
			// adds a heart.
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				View heart = findViewById(R.id.heart_layout);
				// Each colour channel comes from nextInt(255), so it ranges 0 to 254.
				if (heart instanceof HeartLayout) {
					((HeartLayout) heart).addHeart(Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255)),
							R.drawable.heart, R.drawable.heart_border);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (callback != null) {
					callback.doubleClick();
				}
				return true;
			}
		});
	}

	/**
	 * 播放服务器上的视频（相对路径），先下载到本地再播放
	 */
	public void playMedia(String url) {
		// Cleared first, so callers see null until the new file has downloaded.
		file = null;
		surfaceView.setVisibility(View.VISIBLE);
		curUrl = ConnectionManager.IMG_SERVER_HOST + url;
		if (mDownloadThread == null) {
			mDownloadThread = new DownloadThread();
		}
		// One DownloadThread is reused for every request; its result arrives on downloadHandler.
		mDownloadThread.startThread(new TaskItem(curUrl, 3, null), downloadHandler);
	}

	public void playMedia(Uri uri) {
		surfaceView.setVisibility(View.VISIBLE);
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					isPlaying = false;
				}
			});
		}
		// reset returns a reused player to the idle state so setDataSource can be called again.
		mMediaPlayer.reset();
		try {
			mMediaPlayer.setDataSource(getContext(), uri);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			Surface surface = surfaceView.getHolder().getSurface();
			// If the surface isn't ready yet, surfaceCreated attaches the display later.
			if (surface != null && surface.isValid()) {
				mMediaPlayer.setDisplay(surfaceView.getHolder());
			}
			// prepare blocks the calling thread until the player is ready.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			isPlaying = true;
		} catch (Exception e) {
			// Any failure is only logged and leaves isPlaying false.
			e.printStackTrace();
			isPlaying = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
		if (callback != null) {
			// Fires on every surface creation, including each recreation, whether or not a video
			// is loaded.
			callback.readyComplete();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			// Detaching the display stops drawing into a destroyed surface; playback itself is not
			// stopped.
			mMediaPlayer.setDisplay(null);
		}
	}

	public interface MediaCallback {
		/** 画面可以播放了 */
		void readyComplete();

		/** 双击画面 */
		void doubleClick();
	}
}
