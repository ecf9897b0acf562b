/*
 * Shows the topics of one scene on two swipeable pages, each a TopicFragment built from the
 * intent's sceneId and chosen by tapping one of the two header labels or by swiping. A half-width
 * indicator bar follows the swipe, and the label of the selected page gets the highlight colour
 * and icon. Publishing, rewarding and commenting open other screens through startActivityForResult
 * with their own request codes. onActivityResult then refreshes both pages or patches one row of
 * the page on screen, which relies on the fragments list holding the pages in tab order and on the
 * public position field naming the row.
 */
package com.obvanor.sns.ui.map;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravobex.studio.utils.PermissionUtil;
import com.bravobex.studio.utils.Session;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.DynamicElement;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InfoFlowDetailActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InfoFlowShangActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InfoPublishActivity;
import com.obvanor.sns.utils.BitmapUtil;

import java.util.ArrayList;

public class SceneTopicActivity extends SNavigationActivity {
	private TextView newTv,hotTv;
	private ViewPager topicVp;
	private ArrayList<Fragment> fragments;
	private MyViewPagerAdapter adapter;
	private String sceneName;
	private SNSApplication mApp;
	private AlertDialog dialog;
	private View progressView;
	/**
	 * Row index into the current page's datas list that onActivityResult rewrites when the reward
	 * (222) or comment (333) screen returns; this class only reads it, and for 333 the value -1
	 * skips the update.
	 */
	public int position;
	  @Override
	    protected void onCreate(Bundle savedInstanceState) { 
		  super.onCreate(savedInstanceState);
		  setBackgroundDrawable(R.color.color9);
		  setContentView(R.layout.activity_scenetopic);
		  registerHeadComponent();
		  getLeftPanel().setVisibility(View.VISIBLE);
		  getRightTwoPanel().setVisibility(View.VISIBLE);
		  getRightLabel().setText("发布");
		  sceneName = getIntent().getStringExtra("sceneName");
		  setHeadTitle("话题");
		  mApp = (SNSApplication)getApplication();
		  // initView creates the fragments list and the pager adapter, so it has to run before
		  // loadData adds pages to them.
		  initView();
		  loadData();
	  }
	  private void loadData(){
		  // Both pages get the same sceneId and differ only in the first argument; they are added
		  // in tab order because the label clicks, the page listener and onActivityResult all
		  // address them as index 0 and 1.
		  TopicFragment fragment01 = TopicFragment.get(0, getIntent().getStringExtra("sceneId"));
		  TopicFragment fragment02 = TopicFragment.get(1, getIntent().getStringExtra("sceneId"));
		  fragments.add(fragment01);
		  fragments.add(fragment02);
		  // The adapter reads the list directly, so it must be told that the count went from 0 to
		  // 2.
		  adapter.notifyDataSetChanged();
	  }
	  @Override
	    protected void onRightAction() {
	    	super.onRightAction();
	    		// Publishing needs a logged-in user; otherwise the login screen opens under
	    		// request code 100, which onActivityResult does not handle.
	    		if(mApp.isLogin()){
	    			Intent intent = new Intent(this,InfoPublishActivity.class);
	    			intent.putExtra("auth", "article");
	    			startActivityForResult(intent, 105);
	    		}else{
	    			startActivityForResult(UserLoginActivity.class, 100);
	    		}
	    }
    /**
     * Same flow as onRightAction, but it opens the publisher in "TV" mode under code 104, and any
     * dialog held in the field is dismissed first.
     */
    public void startRecodeVideo(){
    	if(dialog != null){
    		dialog.dismiss();
    	}
    	if(mApp.isLogin()){
    		Intent intent = new Intent(this,InfoPublishActivity.class);
    		intent.putExtra("auth", "TV");
    		startActivityForResult(intent, 104);
    	}else{
    		startActivityForResult(UserLoginActivity.class, 100);
    	}
    }
	private void initView() {
		  newTv = (TextView) findViewById(R.id.tv_new);
		  hotTv = (TextView) findViewById(R.id.tv_hot);
		  newTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topicVp.setCurrentItem(0);
			}
		});
		  hotTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topicVp.setCurrentItem(1);
			}
		});
		  fragments = new ArrayList<Fragment>();
		  topicVp = (ViewPager) findViewById(R.id.vp_content);
		  adapter = new MyViewPagerAdapter(getSupportFragmentManager());
		  topicVp.setAdapter(adapter);
		  topicVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Page 0 highlights the first label (color6 and the _2 icon) and dims the second;
				// any other page does the reverse. Each drawable needs setBounds because
				// setCompoundDrawables draws with the drawable's own bounds, unlike the
				// WithIntrinsicBounds variant.
				if(position == 0){
					newTv.setTextColor(getResources().getColor(R.color.color6));
					Drawable drawable = getResources().getDrawable(R.mipmap.topic_new_icon_2);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					newTv.setCompoundDrawables(drawable, null, null,null);
					newTv.setCompoundDrawablePadding(BitmapUtil.dip2px(SceneTopicActivity.this, 5));
					hotTv.setTextColor(getResources().getColor(R.color.font_color_black50f));
					Drawable drawable1 = getResources().getDrawable(R.mipmap.topic_hot_icon_1);
					drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
					hotTv.setCompoundDrawables(drawable1, null, null,null);
					hotTv.setCompoundDrawablePadding(BitmapUtil.dip2px(SceneTopicActivity.this, 5));
				}else{
					newTv.setTextColor(getResources().getColor(R.color.font_color_black50f));
					Drawable drawable = getResources().getDrawable(R.mipmap.topic_new_icon_1);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					newTv.setCompoundDrawables(drawable, null, null,null);
					newTv.setCompoundDrawablePadding(BitmapUtil.dip2px(SceneTopicActivity.this, 5));
					hotTv.setTextColor(getResources().getColor(R.color.color6));
					Drawable drawable1 = getResources().getDrawable(R.mipmap.topic_hot_icon_2);
					drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
					hotTv.setCompoundDrawables(drawable1, null, null,null);
					hotTv.setCompoundDrawablePadding(BitmapUtil.dip2px(SceneTopicActivity.this, 5));
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				  // The bar moves by half the swipe distance. Example: with mWidth 1080, dragging
				  // from page 0 by 540 pixels gives leftMargin 270; at rest on page 1 the call
				  // reports position 1 with offset 0, which pins the bar at 540, the right half.
				  RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) progressView.getLayoutParams();
				  if(position == 1 && positionOffsetPixels == 0){
	    			  params.leftMargin = mWidth/2;
	    		  }else{
	    			  params.leftMargin = positionOffsetPixels/2;
	    		  }
			      progressView.setLayoutParams(params);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		  progressView = findViewById(R.id.view_progress);
		  RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) progressView.getLayoutParams();
		     // Half the width because there are two pages; onPageScrolled moves the bar between
		     // margin 0 and mWidth/2.
		     params.width = mWidth/2;
		     progressView.setLayoutParams(params);
	}
	 public void shangEvent(DynamicElement element) {
			// Opens the reward screen for one dynamic under code 222; the "value" extra it returns
			// is added to that row's praisePoint in onActivityResult.
			Intent shangIntent = new Intent(this,InfoFlowShangActivity.class);
			shangIntent.putExtra("headImgPreview", element.createUser.headImgPreview);
			shangIntent.putExtra("dymicId", element.dynamicId);
			shangIntent.putExtra("userId", element.createUser.userId);
			shangIntent.putExtra("auth", "dynamic");
			shangIntent.putExtra("isAnonymous", element.isAnonymous);
			startActivityForResult(shangIntent, 222);
	 }
	public void commentEvent(DynamicElement element){
		    // Opens the detail screen under code 333; on success the row is replaced with the
		    // element found in Session under "dynamic".
		    Intent intent = new Intent(this,InfoFlowDetailActivity.class);
		    intent.putExtra("dymicId", element.dynamicId);
		    intent.putExtra("userId", element.createUser.userId);
			intent.putExtra("type", "1");
			intent.putExtra("auth", "1");
			startActivityForResult(intent, 333);
	 }
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			Log.i("roman","fankui"+requestCode+"/"+resultCode);
			// A successful publish of either kind reloads both pages through refresh.
			if(requestCode == 104 ||requestCode == 105){
				if(resultCode == RESULT_OK){
					Log.i("roman","fankui1");
					//执行刷新数据操作
					((TopicFragment)(fragments.get(0))).refresh();
					((TopicFragment)(fragments.get(1))).refresh();
				}
			}else if(requestCode == 222){
				if(resultCode == RESULT_OK){
					Log.i("roman","fankui2");
					// praisePoint is a String, so it is parsed, summed and turned back into text:
					// praisePoint "12" with value "3" becomes "15". The row is taken from the page
					// on screen at index position.
					String value = data.getStringExtra("value");
					int userPoint = Integer.valueOf(value);
					TopicFragment topic = (TopicFragment)(fragments.get(topicVp.getCurrentItem())); 
					topic.datas.get(position).praisePoint = "" + (Integer.parseInt(topic.datas.get(position).praisePoint) + userPoint);
					topic.adapter.notifyDataSetChanged();
				}
			}else if(requestCode == 333){
				if(resultCode == RESULT_OK){
					if(position != -1){
						TopicFragment topic = (TopicFragment)(fragments.get(topicVp.getCurrentItem()));
						// The row is removed, and a replacement goes in at the same index only if
						// the Session element exists and has a dynamicId; otherwise the list just
						// shrinks by one.
						topic.datas.remove(position);
						DynamicElement dynamicElement =(DynamicElement) Session.getSession().get("dynamic");
						if(dynamicElement != null && dynamicElement.dynamicId != null)topic.datas.add(position, dynamicElement);
						topic.adapter.notifyDataSetChanged();
					}
				}
			}
		}

	 
	 class MyViewPagerAdapter extends FragmentPagerAdapter {
			public MyViewPagerAdapter(FragmentManager fm) {
				super(fm);
			}
			@Override
			public Fragment getItem(int position) {
				// Hands the pager the instances held in fragments; getCount follows the list's
				// size, so the pager shows nothing until loadData fills it.
				return fragments.get(position);
			}
			@Override
			public int getCount() {
				return fragments.size();
			}
		}
	  // 权限处理
		@Override
		public void onRequestPermissionsResult(int requestCode,
				String[] permissions, int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			PermissionUtil.getInstance(this);
			// Only the camera request is handled: when every requested permission was granted the
			// video publisher opens, otherwise a dialog names the camera and microphone uses.
			if (requestCode == PermissionUtil.PERMISSION_REQUEST_CAMERA) {
				if (PermissionUtil.getInstance(this)
						.hasAllPermissionsGranted(grantResults)) {
					startRecodeVideo();
				} else {
					PermissionUtil.getInstance(this)
							.showMissingPermissionDialog("使用相机,使用麦克风");
				}
			}
		}
	
}
