/*
 * Records a short video from the camera and microphone with MediaRecorder into a file under the
 * app's root path. The recorder field doubles as the recording flag: null means idle, so one
 * button both starts and stops. Every stop path releases the recorder and nulls it. A clean stop
 * returns the file path, a failed stop deletes the file and resets the button, and onPause drops
 * any recording in progress.
 */
package com.obvanor.sns.ui.media;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.bravobex.studio.file.FileHandler;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNavigationActivity;

import java.io.File;

/**
 * 录制短视频：点击开始，再次点击（或满 15 秒）结束，以 RESULT_OK 返回 extra "path"（视频文件路径）。
 */
public class MediaRecorderActivity extends SNavigationActivity {
	/**
	 * Milliseconds passed to setMaxDuration; when the limit is reached, the info listener stops
	 * the recording just as a second tap would.
	 */
	private static final int MAX_DURATION = 15000;
	private SurfaceHolder holder;
	private MediaRecorder recorder;
	private TextView recordBtn;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_media_recorder);
		registerHeadComponent();
		setHeadTitle("录制视频");
		getRightPanel().setVisibility(View.GONE);
		holder = ((SurfaceView) findViewById(R.id.recorder_surface)).getHolder();
		recordBtn = (TextView) findViewById(R.id.recorder_btn);
		recordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder == null) {
					startRecord();
				} else {
					stopRecord();
				}
			}
		});
	}

	private void startRecord() {
		File dir = new File(FileHandler.getInstance().getRootPath() + "/showme/cache/video");
		dir.mkdirs();
		// Each file is named by the current time in milliseconds, so every recording gets a new
		// file.
		path = dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".mp4";
		recorder = new MediaRecorder();
		try {
			// The setters follow MediaRecorder's required order: sources, then output format, then
			// encoders and the rest, then prepare and start. Calling them out of order throws
			// IllegalStateException.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setMaxDuration(MAX_DURATION);
			recorder.setPreviewDisplay(holder.getSurface());
			recorder.setOutputFile(path);
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						stopRecord();
					}
				}
			});
			recorder.prepare();
			recorder.start();
			recordBtn.setText("停止");
		} catch (Exception e) {
			e.printStackTrace();
			// Releasing leaves recorder null, so the next tap tries a fresh start.
			releaseRecorder();
			showToast("无法录制视频");
		}
	}

	private void stopRecord() {
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing was recorded.
			e.printStackTrace();
			releaseRecorder();
			// The partial file is removed and recorder is null again, so the next tap starts a new
			// file.
			new File(path).delete();
			recordBtn.setText("录制");
			return;
		}
		releaseRecorder();
		Intent data = new Intent();
		data.putExtra("path", path);
		// RESULT_OK with the path is returned only after a clean stop.
		onBackAction(RESULT_OK, data);
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen ends a recording without stop, so no result is sent and the path is
		// never returned.
		releaseRecorder();
		recordBtn.setText("录制");
		super.onPause();
	}
}
