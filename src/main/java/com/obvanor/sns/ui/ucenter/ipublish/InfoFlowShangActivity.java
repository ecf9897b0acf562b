/*
 * Lets the user tip points either on a dynamic post or in a chat, chosen by the "auth" extra,
 * which also sets the input cap: 10 for "dynamic" and 100 for "chat". A TextWatcher strips a
 * leading zero, reverts any value over the cap, and mirrors the amount in curFen. The button
 * checks the amount and sends the matching network request. The response comes back through
 * onNetworkAction, keyed by command number, and a success returns the amount under "value".
 */
package com.obvanor.sns.ui.ucenter.ipublish;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.response.ThumbResponse;
import com.obvanor.sns.utils.BitmapUtil;

/**
 * 信息打赏流
 * 
 * 
 */
public class InfoFlowShangActivity extends SNavigationActivity {

	private SNSApplication app;
	private EditText editText;
	private TextView curFen;
	private Button button;
	private ImageView headImage;
	private String mDynamicId = null;
	private String mUserId = null;
	private String auth;
	private String proValue;
	private String isAnonymous = null;
	private CharSequence sucS = "0";
	/**
	 * Upper limit used by the watcher; it stays 0 for any other auth value, so any nonzero entry
	 * is reverted.
	 */
	private int mvalue = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_shang);
		registerHeadComponent();
		setHeadTitle("打赏");
		getRightImg().setImageResource(R.mipmap.icon_score_right);
		app = (SNSApplication) getApplication();
		Intent intent = getIntent();
		mDynamicId = intent.getStringExtra("dymicId");
		mUserId = intent.getStringExtra("userId");
		auth = intent.getStringExtra("auth");
		// The auth extra must be present, since equals is called on it directly.
		if (auth.equals("dynamic")) {
			mvalue = 10;
		} else if (auth.equals("chat")) {
			mvalue = 100;
		}
		isAnonymous = intent.getStringExtra("isAnonymous");
		registerComponent();
	}

	private void registerComponent() {
		headImage = (ImageView) findViewById(R.id.shang_head_img);
		editText = (EditText) findViewById(R.id.shang_editText);
		editText.setSelection(editText.getText().length());
		curFen = (TextView) findViewById(R.id.shang_cur_fen);
		button = (Button) findViewById(R.id.shang_button);
		editText.setSelected(false);
		String photoPreview = getIntent().getStringExtra("headImgPreview");
		// The isAnonymous extra must be present. The value "0" shows the system icon instead of
		// loading the avatar from the image server.
		if (isAnonymous.equals("0")) {
			headImage.setImageResource(R.mipmap.icon_system);
		} else {
			// 75 dp is converted to pixels, and half of it is passed as the image option size.
			float maxImgSize = BitmapUtil.dip2px(this, 75.0F);
			initDisplayImageOption((int) maxImgSize / 2);
			ImageLoader.getInstance()
					.displayImage(
							ConnectionManager.IMG_SERVER_HOST + photoPreview,
							headImage, options, animateFirstListener);
		}
		editText.addTextChangedListener(new TextWatcher() {
			// beforeS holds the last accepted text. changeInner marks an edit made by the watcher
			// itself, so the nested callback that edit causes returns at once.
			private CharSequence beforeS = "";
			private boolean changeInner = false;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				// Only values within the cap are remembered, so afterTextChanged always has an
				// in-range value to restore. A value parseInt cannot read is not remembered.
				if (s.length() > 0) {
					int n;
					try {
						n = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
						return;
					}
					if (n <= mvalue) {
						beforeS = s.subSequence(0, s.length());
					}
				}
			}

			public void afterTextChanged(Editable s) {
				if (changeInner) {
					changeInner = false;
					return;
				}
				Editable editable = s;
				// A leading zero is removed, so "05" becomes "5". changeInner is set first so that
				// the nested callback fired by the delete is skipped.
				if (s.length() > 0 && s.charAt(0) == '0') {
					changeInner = true;
					editable = s.delete(0, 1);
				}
				char[] cs = new char[editable.length()];
				for (int i = 0; i < cs.length; i++) {
					cs[i] = editable.charAt(i);
				}
				String newStr = new String(cs);
				if (newStr.length() > 0) {
					int num;
					try {
						num = Integer.parseInt(newStr);
					} catch (NumberFormatException e) {
						// Text that parseInt cannot read, such as an overflowing number, counts as
						// Integer.MAX_VALUE so it is always over the cap. For example, with cap
						// 10, typing 5 after "9" gives "95", which is replaced by beforeS "9".
						num = Integer.MAX_VALUE;
					}
					if (num > mvalue) {
						changeInner = true;
						editable.replace(0, editable.length(), beforeS);
					}
				}
				// An empty field shows "0" instead of blank text.
				if (editable.length() == 0) {
					curFen.setText("0");
				} else {
					curFen.setText(editable.subSequence(0, editable.length()));
				}
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				proValue = editText.getText().toString().trim();
				if (StringTools.isNull(proValue)) {
					showToast("请输入打赏金额");
				} else {
					// The button accepts 1 to 100 inclusive for both auth values; the watcher has
					// already limited the text to the cap.
					int shangInt = Integer.parseInt(proValue);
					if (shangInt < 1 || shangInt > 100) {
						Toast.makeText(InfoFlowShangActivity.this,
								"积分要在1~10之间", Toast.LENGTH_SHORT).show();
					} else {
						onThubAction();
					}
				}
			}
		});
	}

	@Override
	protected void onRightAction() {
		startActivity(CouponRulesActivity.class);
	}

	/**
	 * 发起打赏
	 */
	private void onThubAction() {
		// Only "dynamic" and "chat" send a request, and this activity is the callback, so the
		// response arrives in onNetworkAction.
		if (auth.equals("dynamic")) {
			ConnectionManager.getInstance().requestThumbUp(
					app.getUser_2().sessionId, mDynamicId, proValue, mUserId,
					isAnonymous, this);
		} else if (auth.equals("chat")) {
			ConnectionManager.getInstance().requestPraiseUserPoints(
					app.getUser_2().sessionId, mUserId, proValue, this);
		}
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// Command 6020 is read as a ThumbResponse. On success the app user's points are updated
		// from the response before the amount is returned.
		if (cmd == 6020) {
			ThumbResponse resp = (ThumbResponse) response;
			if (resp.getStatusCode() == 0) {
				app.getUser_2().userPoints = resp.points; // 更新财富总值
				Intent intent = new Intent();
				intent.putExtra("value", proValue);
				onBackAction(RESULT_OK, intent);
				showToast(resp.getMsg());
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 5008) {
			// Command 5008 is read as a ResultStatusResponse. On success the amount is returned
			// without updating the user's points.
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				Intent intent = new Intent();
				intent.putExtra("value", proValue);
				onBackAction(RESULT_OK, intent);
			} else {
				showToast(resp.getMsg());
			}
		}
	}

}
