/*
 * Shows one drift bottle passed in the intent, loads its replies and lets the user post a new
 * reply. The reply request is sent from onCreate, and each 5033 reply clears and rebuilds the
 * reply rows. A successful 5032 send clears the box and asks for the replies again, so the new
 * reply appears through the same 5033 path.
 */
package com.obvanor.sns.ui.map;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.BottleCommentsElement;
import com.obvanor.sns.elements.MyBottleElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.BottleCommentsResponse;
import com.obvanor.sns.utils.BitmapUtil;

/**
 * 漂流瓶详情：extra "bottle"（MyBottleElement）。显示瓶子内容和回复（5033），可回复（5032）。
 */
public class BottleDetailsActivity extends SNavigationActivity {
	private SNSApplication app;
	private MyBottleElement bottle;
	private LinearLayout replyLayout;
	private EditText replyEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SNSApplication) getApplication();
		bottle = (MyBottleElement) getIntent().getSerializableExtra("bottle");
		setContentView(R.layout.screen_bottle_details);
		registerHeadComponent();
		setHeadTitle("漂流瓶");
		getRightPanel().setVisibility(View.GONE);
		registerComponent();
		ConnectionManager.getInstance().requestBottleReplyRecrods(bottle, 1, this);
	}

	private void registerComponent() {
		// Half of 40dp in pixels is passed; for example 120 px on a 3.0 density screen gives 60.
		// This call comes before options is used on the next line.
		initDisplayImageOption(BitmapUtil.dip2px(this, 40) / 2);
		// The preview path is prefixed with the image server host.
		ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + bottle.getHeadImgPreview(),
				(ImageView) findViewById(R.id.bottle_avatar), options, animateFirstListener);
		((TextView) findViewById(R.id.bottle_name)).setText(bottle.getNickName());
		((TextView) findViewById(R.id.bottle_content)).setText(bottle.getButtleContent());
		((TextView) findViewById(R.id.bottle_location)).setText(bottle.getButtleLocation());
		((TextView) findViewById(R.id.bottle_time)).setText(bottle.getCreateDate());
		replyLayout = (LinearLayout) findViewById(R.id.bottle_reply_layout);
		replyEdt = (EditText) findViewById(R.id.bottle_reply_edit);
		findViewById(R.id.bottle_reply_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = replyEdt.getText().toString().trim();
				// Checked after trim, so spaces alone count as no content.
				if (StringTools.isNull(content)) {
					showToast("请输入回复内容");
					return;
				}
				hideInputPanel(replyEdt);
				// The current user's nick name is sent along with the reply text.
				ConnectionManager.getInstance().requestBottleReply(bottle, content, app.getUser_2().nickName, BottleDetailsActivity.this);
			}
		});
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 5033) {
			BottleCommentsResponse resp = (BottleCommentsResponse) response;
			// Cleared even on failure, so a failed reload shows no replies rather than an old
			// list.
			replyLayout.removeAllViews();
			if (resp.getStatusCode() == 0) {
				for (BottleCommentsElement el : resp.dataArr) {
					TextView tv = new TextView(this);
					// Padding values are in pixels, not dp.
					tv.setPadding(0, 10, 0, 10);
					tv.setText(el.replyNickName + "：" + el.replyContent);
					replyLayout.addView(tv);
				}
			}
		} else if (cmd == 5032) {
			if (response.getStatusCode() == 0) {
				replyEdt.setText("");
				showToast("回复成功");
				// Asks for page 1 again, the same request onCreate sends, so the rows are rebuilt
				// with the new reply included.
				ConnectionManager.getInstance().requestBottleReplyRecrods(bottle, 1, this);
			} else {
				showToast(response.getMsg());
			}
		}
	}
}
