/*
 * Shows a two-page magazine screen made of a ViewPager with two inflated layouts, two bottom tabs,
 * and a thin cursor image that slides under the active tab. onCreate sets up the header and then
 * calls registerComponent. That method sizes the cursor, computes its start offset, wires the tabs
 * and pager, and selects page 0. Tab clicks and page swipes both end in setSelectedPageItem, which
 * moves the pager and restyles the tabs; swipes also animate the cursor from currIndex to the new
 * page. currIndex, offset and bmpW are shared between the cursor setup and the page listener.
 */
package com.obvanor.sns.ui.map;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravobex.studio.ui.adapter.GeneralPagerAdapter;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNavigationActivity;

/**
 * 秀我杂志类
 * 
 */
public class MagazineActivity extends SNavigationActivity {

	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	private ImageView cursor;// 动画图片
	/**
	 * pages sizes both tab arrays below and divides the screen width, so it must be declared
	 * before those array fields are initialised.
	 */
	private int pages = 2;

	private ViewPager mPager;//页卡内容
	private GeneralPagerAdapter pageAdapter;// 滑动页面的适配器
	
	private View[] tabItems = new View[pages];
	private TextView[] tabTitles = new TextView[pages];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(
				com.obvanor.sns.client.R.layout.screen_showme_magazine);
		
		registerHeadComponent();
		setHeadTitle("秀我杂志");
		
		registerComponent();

	}

	@Override
	public void onBackAction() {
		super.onBackAction();
		overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		
	}

	@Override
	public void onBackPressed() {
		// Routing the system back key through onBackAction makes it play the same slide
		// transition.
		this.onBackAction();
	}



	private void registerComponent() {
        cursor = (ImageView) findViewById(R.id.my_activity_page_cursor);
        ViewGroup.LayoutParams para = cursor.getLayoutParams();
        // The cursor view gets one equal share of the inherited mWidth per tab and a fixed height
        // of 4.
        para.width = mWidth / pages;
        para.height = 4;
        cursor.setLayoutParams(para);
        // bmpW is the decoded bitmap's pixel width, and it must be read before initCursor because
        // the offset is computed from it.
        bmpW = BitmapFactory.decodeResource(getResources(), com.obvanor.sns.client.R.mipmap.page_cursor)
                .getWidth();
        initCursor();// 初始化动画
        
        // 底部按钮
		int index = 0 ;
		tabItems[index] = findViewById(R.id.friend_message_layout);
		tabItems[index].setTag(Integer.valueOf("0"));
		tabItems[index].setOnClickListener(myClickListener);
		tabTitles[index] = (TextView)findViewById(R.id.friend_message_txt);
		
		index = 1 ;
		tabItems[index] = findViewById(R.id.friend_list_layout);
		tabItems[index].setTag(Integer.valueOf("1"));
		tabItems[index].setOnClickListener(myClickListener);
		tabTitles[index] = (TextView)findViewById(R.id.friend_list_txt);
		

		mPager = (ViewPager)findViewById(R.id.tab_one_vPager);
		mPager.setOnPageChangeListener(pagerListener);
		pageAdapter = new GeneralPagerAdapter();
		mPager.setAdapter(pageAdapter);

		View page0 = inflate(R.layout.page_magazine_system);

        pageAdapter.addView(page0);

		View page1 = inflate(R.layout.page_magazine_look);
        pageAdapter.addView(page1);


        // Selecting page 0 here styles the tabs before any swipe happens.
        setSelectedPageItem(0);
	}

	private void setSelectedPageItem(int index)
	{
		mPager.setCurrentItem(index);
		
		
		for( int k=0; k<pages; k++){	
	        if (k==index){
			// The active tab gets red text on the lighter translucent grey and weight 0.4; every
			// other tab gets black text on the denser grey and weight 0.6.
			tabTitles[k].setTextColor(0xffc9342a);
			tabItems[k].setBackgroundColor(0x66b1b1b1);
			tabItems[k].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            		ViewGroup.LayoutParams.WRAP_CONTENT,0.4f));
		} else {
			tabTitles[k].setTextColor(0xff000000);
			 tabItems[k].setBackgroundColor(0xddb1b1b1);
			tabItems[k].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            		ViewGroup.LayoutParams.WRAP_CONTENT,0.6f));
		}
		
		}	
		
		
 
	}

	// 底部点击事件（切换页签）
	private View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.friend_message_layout: //底部左侧页签
				setSelectedPageItem(0);
				break;
			case R.id.friend_list_layout: //底部右侧页签
				setSelectedPageItem(1);
				break;
			default:
				break;
			}
		}
	};

	/** 页卡切换监听 **/
	private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int index) {
			Animation animation = null;
			// one is the width of a tab slot. For example, with a 720 px screen, bmpW 100 and
			// offset 130, one = 130*2+100 = 360, which is 720/2; the other shifts are multiples of
			// it from the matrix start position.
			int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
			int two = one * 2;// 页卡1 -> 页卡3 偏移量
			int three = one * 3;// 页卡1 -> 页卡4 偏移量
			// Each case builds a horizontal translation from the old page's cursor position to the
			// new one's; with the two pages added in registerComponent, only cases 0 and 1 apply.
			switch (index) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, one, 0, 0);
				}
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, two, 0, 0);
				}
				break;
			case 3:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, three, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, three, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, three, 0, 0);
				}
				break;
			}
			// currIndex is updated before restyling so that the next swipe animates from this
			// page.
			currIndex = index;
			// fillAfter keeps the cursor at the animation's end position instead of snapping back,
			// and the slide lasts 300 ms.
			animation.setFillAfter(true);// true:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
			setSelectedPageItem(currIndex);
		}
	
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * 页卡切换动画
	 */
	private void initCursor() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// offset centres the bitmap within one tab slot. For example, (720/2 - 100)/2 = 130.
		offset = ((dm.widthPixels / pages) - bmpW) / 2;

		Matrix matrix = new Matrix();
		// The start shift is applied through the image matrix, so the view translations in
		// onPageSelected are added on top of it.
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置

	}


	
	
}
