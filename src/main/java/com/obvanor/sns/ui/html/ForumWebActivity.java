/*
 * Opens a web page on the server host in a WebView, passing the stored user name and a hashed form
 * of the stored password in the query string. Later navigation is kept to the server host or one
 * fixed address. Back steps through the page history before leaving the screen, and a progress
 * dialog covers each page load.
 */
package com.obvanor.sns.ui.html;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravobex.studio.client.BaseActivity;
import com.bravobex.studio.utils.Encrypt;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.network.ConnectionManager;

public class ForumWebActivity extends BaseActivity {

	private WebView mWebView;

	private SNSApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_forum_web);

		app = (SNSApplication) getApplication();
		registerComponent();
	}

	public void onBackAction() {
		// The screen is left only once the WebView has no earlier page to return to.
		if (mWebView.canGoBack()){
			mWebView.goBack();
		}
		else
			super.onBackAction();
	}
	
	/**
	 * 注册事件
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void registerComponent() {

		String url = ConnectionManager.SERVER_HOST + "/toShop.jsp?";

		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true in every case means the WebView never follows a link by itself:
				// allowed links are loaded explicitly and the rest are dropped without any
				// message.
				if (isTrustedUrl(url)) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of letting it proceed.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Dialog id 100 is shown here and closed with the same id when the page finishes.
				showProgressDialog(100);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				closeProgressDialog(100);

			}
		});

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setNeedInitialFocus(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.addJavascriptInterface(new WebClientObject(this),
				"forum");

		// The user name goes through Uri.encode so characters such as spaces or & don't break the
		// query; the password is passed through Encrypt.md5 first.
		url += "username=" + Uri.encode(app.getValue("USER_NAME")) + "&md5pw="
				+ Encrypt.md5(app.getValue("USER_PWD"))
				+ "&back_act=http://203.0.113.10:8090/mobile/index.php"
				+ "&domain=http://203.0.113.10:8090";
		mWebView.loadUrl(url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private static boolean isTrustedUrl(String url) {
		Uri target = Uri.parse(url);
		return sameOrigin(target, Uri.parse(ConnectionManager.SERVER_HOST))
				|| sameOrigin(target, Uri.parse("http://203.0.113.10:8090"));
	}

	private static boolean sameOrigin(Uri a, Uri b) {
		return a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
				&& a.getPort() == b.getPort()
				&& String.valueOf(a.getScheme()).equalsIgnoreCase(b.getScheme());
	}


}
