package com.bravobex.studio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravobex.studio.ui.photos.PhotoSingleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hidden system log, opened by volume-down with a muted stream, shows the crash log behind its password. */
@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {

	@Test
	public void volumeDownWhenMutedOpensTheLogWhichShowsTheCrashAfterThePassword() throws Exception {
		// A worker thread dies; the application (an EKApplication) registered CrashHandler, which writes today's log.
		Thread crash = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("H1 测试崩溃");
			}
		});
		crash.start();
		crash.join();

		Application app = RuntimeEnvironment.getApplication();
		PhotoSingleActivity screen = Robolectric.buildActivity(PhotoSingleActivity.class,
				new Intent(app, PhotoSingleActivity.class)).setup().get();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		volumeDown(screen);
		assertNull("volumes above 0: no log", shadowOf(screen).getNextStartedActivity());

		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		volumeDown(screen);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(LogActivity.class.getName(), next.getComponent().getClassName());

		LogActivity log = Robolectric.buildActivity(LogActivity.class, next).setup().get();
		EditText pwd = (EditText) log.findViewById(R.id.et_pwd);
		View layoutLog = log.findViewById(R.id.layout_log);
		pwd.setText("password");
		assertEquals(View.GONE, layoutLog.getVisibility());
		pwd.setText("PASSWORD_PLACEHOLDER");
		assertEquals(View.VISIBLE, layoutLog.getVisibility());
		assertEquals(View.GONE, log.findViewById(R.id.layout_pwd).getVisibility());
		String text = ((TextView) log.findViewById(R.id.tv_log)).getText().toString();
		assertTrue(text, text.contains("java.lang.IllegalStateException: H1 测试崩溃"));
	}

	private static void volumeDown(PhotoSingleActivity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
	}
}
