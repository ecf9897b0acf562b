/*
 * Shows a swipeable gallery of images whose URLs, plus optional preloaded drawables, come from the
 * shared Session rather than the intent. The pager adapter holds the activity's own urls and dr
 * lists, so removing items from them and calling notifyDataSetChanged rebuilds the pages. With the
 * native flag set, a delete icon removes the current image. The shrunk list is then written back
 * to Session under "nativeImgs", and the activity closes once the list is empty. The back icon and
 * the back key both set RESULT_OK before finishing.
 */
package com.obvanor.sns.ui.image;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.utils.Session;
import com.obvanor.sns.client.R;

import java.util.ArrayList;

/**
 * 用于显示多幅图片，形式是ViewPager Fragment
 *
 */
public class ImagePagerActivity extends FragmentActivity {
	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public final static String NATIVE_IMAGE_URLS = "native_image";
	private HackyViewPager mPager;
	private int pagerPosition;
	private TextView indicator;
	private ImageView deteleIcon;
	private boolean isNative;
	private ImagePagerAdapter mAdapter;
	
	/**
	 * Activity-owned copies of the Session lists. The adapter holds these same list objects, so
	 * deletions made here are what the pager shows after a refresh.
	 */
	private ArrayList<String> urls = new ArrayList<String>();
	private ArrayList<Drawable> dr= new ArrayList<Drawable>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		isNative = getIntent().getBooleanExtra(NATIVE_IMAGE_URLS, false);
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		ArrayList<String> url = (ArrayList<String>) Session.getSession().get(
				"imgs");
		ArrayList<Drawable> drawables = (ArrayList<Drawable>) Session
				.getSession().get("drawables");
		// Drawables are optional; when there are fewer drawables than URLs, getItem passes null
		// for the extra positions.
		if(drawables!=null){
			dr.addAll(drawables);
		}
		
		urls.addAll(url);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls, dr);
		mPager.setAdapter(mAdapter);
		indicator = (TextView) findViewById(R.id.indicator);
		
		View backIcon = findViewById(R.id.top_left_img);
		backIcon.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_OK);
				finish();
				
			}
		});
		deteleIcon = (ImageView) findViewById(R.id.delete_icon);
		if(isNative){
			deteleIcon.setVisibility(View.VISIBLE);
		}
		deteleIcon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				showAskDialog();
				
			}
		});
		mPager.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_OK);
				
			}
		});
		// The label is first built with page 1 of the total count; for example, with 3 URLs, 1 and
		// 3 are formatted into viewpager_indicator.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager
				.getAdapter().getCount());
		indicator.setText(text);
		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {			
			@Override
			public void onPageSelected(int arg0) {
				CharSequence text = getString(R.string.viewpager_indicator,
						arg0 + 1, mPager.getAdapter().getCount());
				indicator.setText(text);

			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {			
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// A position saved by a previous instance overrides the intent's image_index.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);

		}
		mPager.setCurrentItem(pagerPosition);
	}

	/**
	 * Saves the visible page so onCreate can restore it after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public ArrayList<String> fileList;
		public ArrayList<Drawable> dr;
		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList,ArrayList<Drawable> dr) {
			super(fm);
			this.dr = dr;
			this.fileList = fileList;
		}
		/**
		 * Returning POSITION_NONE for every ImageDetailFragment makes notifyDataSetChanged discard
		 * and recreate all pages. After a deletion, each position then shows the new list's image
		 * rather than a stale fragment.
		 */
		@Override
		public int getItemPosition(Object object) {
			if (object.getClass().getName().equals(ImageDetailFragment.class.getName())) {
				return PagerAdapter.POSITION_NONE;
			} else {
				return super.getItemPosition(object);
			}

		}
		@Override
		public int getCount() {
			return fileList == null ? 0 : fileList.size();
		}
		@Override
		public Fragment getItem(int position) {
			String url =  fileList .get(position);
			Drawable drawable;
			// dr may be shorter than fileList, so positions past its end get a null drawable.
			if(position >= dr.size()){
				drawable = null;
			}else{
				drawable = dr.get(position);
			}
			return ImageDetailFragment.newInstance(url,drawable);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	
	}
	private void showAskDialog() {
		PopupDialog mPopupDialog = new PopupDialog(ImagePagerActivity.this);
		mPopupDialog.setGravity(Gravity.CENTER);
		mPopupDialog.setPositiveButton("确定", new PopupDialog.DialogOnClickListener() {		
			@Override
			public void onClick(View v) {						
				
				
				// The drawable is removed only when one exists at that index; the URL is always
				// removed. Example: on page 2 of 3 with one drawable, index 1 is not below
				// dr.size() of 1, so only urls[1] goes, leaving 2 pages.
				if (mPager.getCurrentItem() < dr.size()) {
					dr.remove(mPager.getCurrentItem());
				}
				urls.remove( mPager.getCurrentItem());
				Session.getSession().put("nativeImgs", urls);			
				if(urls.size()==0){
					setResult(RESULT_OK);
					finish();
				}else{
					mAdapter.notifyDataSetChanged();
					
					// Recomputes the label from the pager's current item and the adapter's new
					// count after the refresh.
					CharSequence text = getString(R.string.viewpager_indicator,
						mPager.getCurrentItem() +1, mPager.getAdapter().getCount());
					indicator.setText(text);
				
				}
			}
		});
		mPopupDialog.setNegativeButton("取消", new PopupDialog.DialogOnClickListener() {		
			@Override
			public void onClick(View v) {
				
			}
		});
		mPopupDialog.setMessage("是否删除该图片");
		if (!mPopupDialog.isShowing()) {
			mPopupDialog.show(getWindow().getDecorView(),-1,-1);
		}
	}
}
