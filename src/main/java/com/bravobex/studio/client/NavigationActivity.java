/*
 * Supplies a shared head bar to subclass screens. onCreate requests a translucent status bar. A
 * subclass calls registerHeadComponent after setting a layout that holds the head bar ids; it
 * binds those views, attaches click listeners that route taps to overridable hooks, and ends by
 * calling registerProgressPanel. The getters and title setters use fields it sets, so they return
 * null or throw until it has run.
 */
package com.bravobex.studio.client;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.commu.net.HandlerException;
import com.bravobex.studio.commu.net.NetWorkTask;
import com.bravobex.studio.ui.view.ClearEditText;

public class NavigationActivity extends BaseActivity {
	private View headBar, headBlock;
	private ImageView leftImg, centerImg, rightImg, rightTwoImg;
	private TextView rightLabel;
	private TextView mTitle,mSubTitle;
	private ClearEditText searchKey;
	private View leftPanel, rightTwoPanel, rightPanel, centerLayout,
			searchLayout;
	private View loadingPanel;
	private View contentPanel;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	protected void setBackgroundDrawable(int resource) {
		getWindow().setBackgroundDrawableResource(resource);
	}

	protected void registerHeadComponent() {
		headBar = findViewById(R.id.head_bar);
		headBlock = findViewById(R.id.head_block);
		// The status bar spacer is only needed where the translucent status bar exists
		int sys_version = Integer.parseInt(Build.VERSION.SDK);
		// Build.VERSION.SDK is a string, hence the parse; API 18 and lower hide the block, while
		// 19 and up keep it.
		if (sys_version < 19) {
			headBlock.setVisibility(View.GONE);
		}

		leftPanel = findViewById(R.id.top_left_layout);
		// Tapping the left panel calls onBackAction rather than finishing here, so back behaviour
		// comes from the inherited implementation or an override.
		leftPanel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackAction();
			}
		});
		leftImg = (ImageView) findViewById(R.id.top_left_img);
		rightPanel = findViewById(R.id.top_right_layout);
		rightPanel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightAction();
			}
		});
		rightTwoPanel = findViewById(R.id.top_right_two_layout);
		rightTwoPanel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightTwoAction();
			}
		});
		rightImg = (ImageView) findViewById(R.id.top_right_img);
		rightTwoImg = (ImageView) findViewById(R.id.top_right_two_img);
		rightLabel = (TextView) findViewById(R.id.top_right_label);
		centerLayout = findViewById(R.id.top_center_layout);
		centerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onCenterAction();
			}
		});
		searchLayout = findViewById(R.id.top_search_layout);
		searchKey = (ClearEditText) findViewById(R.id.top_search_key);
		centerImg = (ImageView) findViewById(R.id.top_center_img);
		mTitle = (TextView) findViewById(R.id.top_center_label);
		mSubTitle=(TextView)findViewById(R.id.top_center_label2);
		contentPanel = findViewById(R.id.screen_content_layout);
		registerProgressPanel();
	}

	/**
	 * No-op hook that the right panel listener calls, so a subclass overrides it to react to taps;
	 * the right-two and center hooks below work the same way.
	 */
	protected void onRightAction() {

	}

	protected void onRightTwoAction() {

	}

	protected void onCenterAction() {

	}

	protected void setHeadTitle(String title) {
		mTitle.setText(title);
	}

	protected TextView getHeadTitleView() {
		return mTitle;
	}
	
	/**
	 * Null hides the second title line; any other value, even an empty string, shows it with that
	 * text.
	 */
	protected void setSubTitle(String subTitle){
		if(subTitle==null){
			mSubTitle.setVisibility(View.GONE);
		}else{
			mSubTitle.setVisibility(View.VISIBLE);
			mSubTitle.setText(subTitle);
		}
	}

	protected View getHeadBar() {
		return headBar;
	}

	protected ImageView getCenterImg() {
		return centerImg;
	}

	protected View getLeftPanel() {
		return leftPanel;
	}

	protected View getRightPanel() {
		return rightPanel;
	}

	protected View getRightTwoPanel() {
		return rightTwoPanel;
	}

	protected ImageView getRightImg() {
		return rightImg;
	}

	protected ImageView getRightTwoImg() {
		return rightTwoImg;
	}

	protected ImageView getLeftImg() {
		return leftImg;
	}

	protected TextView getRightLabel() {
		return rightLabel;
	}

	protected View getLoadingPanel() {
		return loadingPanel;
	}

	protected View getCenterPanel() {
		return centerLayout;
	}

	protected View getSearchPanel() {
		return searchLayout;
	}

	protected View getSearchKey() {
		return searchKey;
	}
	
	protected View getHeadBlock(){
		return headBlock;
	}

	/**
	 * Delegates unchanged to BaseActivity with the same cmd; a subclass overriding this can call
	 * super to keep that behaviour.
	 */
	protected void showProgressDialog(final int cmd) {
		super.showProgressDialog(cmd);
	}

	protected void closeProgressDialog(final int cmd) {
		super.closeProgressDialog(cmd);
	}

	/**
	 * Reports a failure by toasting the exception message; the action code is ignored, so every
	 * action gets this same reaction unless a subclass overrides it.
	 */
	protected void onErrorAction(int action, HandlerException e) {
		showToast(e.getMessage());
	}

	/**
	 * Progress updates are ignored by default; screens that show progress override this.
	 */
	@Override
	protected void onProgressAction(NetWorkTask task, int percent) {

	}

}
