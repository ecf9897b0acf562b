/*
 * Gates a log view behind a password field: the log layout starts hidden, and a text watcher
 * compares the field after every edit with a fixed string. On a match it swaps the layouts, hides
 * the keyboard and loads the log file named after today's date, then scrolls to its end.
 */
package com.bravobex.studio.client;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravobex.studio.file.FileHandler;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogActivity extends NavigationActivity {
	private View layoutPwd, layoutLog;
	private EditText etPwd;
	private ScrollView scrollView;
	private TextView tvLog;
	/**
	 * Gives the day part of the log file name as year, month and day joined by hyphens.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_exception_log);
		registerHeadComponent();
		setHeadTitle("系统日志");
		getRightPanel().setVisibility(View.GONE);
		registerComponent();
	}

	protected void registerComponent() {
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		layoutLog = findViewById(R.id.layout_log);
		tvLog = (TextView) findViewById(R.id.tv_log);
		layoutLog.setVisibility(View.GONE);
		layoutPwd = findViewById(R.id.layout_pwd);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		etPwd.addTextChangedListener(mTextWatcher);
	}

	/**
	 * If readBytes yields null the text view keeps its old content; otherwise the bytes are
	 * decoded with the platform default charset.
	 */
	private void loadLog() {
		String data = formatter.format(new Date());
		String accFilePath = "/showme/log/" + data + ".txt";
		FileHandler fh = FileHandler.getInstance();
		InputStream is = fh.read(accFilePath);
		byte[] bs = fh.readBytes(is);
		if (bs != null) {
			String str = new String(bs);
			tvLog.setText(str);
			// Posting defers the scroll until the new text is laid out, so fullScroll reaches the
			// real bottom.
			Handler m = new Handler();
			m.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
	}

	// Reveals the log as soon as the typed text matches the password
	private TextWatcher mTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
			if (etPwd.getText().toString().equals("PASSWORD_PLACEHOLDER")) {
				layoutPwd.setVisibility(View.GONE);
				layoutLog.setVisibility(View.VISIBLE);
				hideInputPanel(etPwd);
				loadLog();
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	/**
	 * Volume-down returns false without reaching the superclass, so the event is reported as not
	 * consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
