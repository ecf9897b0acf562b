/*
 * Lists city scenes on two swipeable pages, the left loaded with scene type "666666" and the right
 * with "777777", each fetched when shown while its stored list is empty. Selecting a page by tab
 * click or swipe goes through setSelectedPageItem, which clears the search box, moves the pager,
 * starts the load and recolours the tabs, while the page listener also slides an underline cursor.
 * Typing filters the current page by the pinyin initial of the text. Tapping a scene stores it in
 * the Session, sends a broadcast, requests a footprint record and calls onBackAction(257); tapping
 * the header row only calls onBackAction(257).
 */
package com.obvanor.sns.ui.map;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.adapter.GeneralPagerAdapter;
import com.bravobex.studio.utils.Session;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.ScenceElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.response.ScenesListResponse;
import com.obvanor.sns.ui.adapter.ScenesAllListAdapter;
import com.obvanor.sns.utils.CharacterParser;

import java.util.ArrayList;

/**
 * 城市场景界面（左右滑动）
 */
public class ScenesCityActivity extends SNavigationActivity {
	
    /**
     * Full, unfiltered lists of each page: the search filter reads from them, an empty search
     * restores them, and onNetworkAction replaces them with the reply's dataArr.
     */
    private ArrayList<ScenceElement> scenesLeftArr = new ArrayList<ScenceElement>();
    private ArrayList<ScenceElement> scenesRightArr = new ArrayList<ScenceElement>();
	private TextView scenesLeftHint;
	private TextView scenesRightHint;
	private ScenesAllListAdapter scenesLeftAdapter;
	private ScenesAllListAdapter scenesRightAdapter;
	
	// 当前索引
	private int offset = 0;
	/**
	 * Page currently selected, 0 for left and 1 for right; the search filter, item clicks and the
	 * cursor animation all branch on it, and onPageSelected updates it before calling
	 * setSelectedPageItem.
	 */
	private int currIndex = 0;
	
	// 游标图片宽度
	private int bmpW;
	private ImageView cursor;
	
	// 分页显示
	private SNSApplication mApp; 
	private ViewPager mPager;
	/**
	 * Sizes the tab arrays, the selection loop and the cursor offset, so it has to match the
	 * number of views added to the pager adapter.
	 */
	private int pages = 2;
	private View[] tabItems =  new View[pages];
	private TextView[] tabTxt = new TextView[pages];

	// 搜索
	private EditText etKey; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.screen_scenes_city);
		
		setBackgroundDrawable(R.color.color9);
		mApp = (SNSApplication) getApplication();
		
		//首部“城市场景”
		registerHeadComponent();
		
		setHeadTitle("城市场景");
		
		registerComponent();
		
		getRightPanel().setVisibility(View.GONE);
		
	}
	
	//注册基本组件
	private void registerComponent() {
		
		//搜索关键词
		etKey = (EditText) findViewById(R.id.et_key);
		etKey.addTextChangedListener(new TextWatcher() {	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
			}			
			@Override
			public void afterTextChanged(Editable s) {				
				// An empty box restores the unfiltered list of the current page; clearing the text
				// in setSelectedPageItem also ends up here.
				if(s.toString().equals("") 
						|| s.toString().length() == 0) { 
					if(ScenesCityActivity.this.currIndex == 0) {
						scenesLeftAdapter.setDataSource(scenesLeftArr);
					} else if(ScenesCityActivity.this.currIndex == 1)  {
						scenesRightAdapter.setDataSource(scenesRightArr);
					}
				} else {
					// 转为汉语拼音
					CharacterParser characterParser=CharacterParser.getInstance();
					// Only the first letter of the pinyin of the whole text is used, upper-cased
					// and compared with sortLetters, so further characters do not narrow the
					// result. For example, text whose pinyin starts with "s" keeps the scenes
					// whose sortLetters is "S".
					String pinyin=characterParser.getSelling(s.toString()).substring(0,1);  
					ArrayList<ScenceElement> tempScences=new ArrayList<ScenceElement>();
					ArrayList<ScenceElement> scences =null;
					
					if(ScenesCityActivity.this.currIndex == 0){
						scences = ScenesCityActivity.this.scenesLeftArr; 
					 }else{
						scences = ScenesCityActivity.this.scenesRightArr;
					 }
					
					// 过滤出列表数据数组  
	                for(ScenceElement s1:scences){    
	                         
	                       if(pinyin.toUpperCase().equals(s1.sortLetters)){   
	                             tempScences.add(s1);   
	                       }  
	                 } 
	                if(ScenesCityActivity.this.currIndex == 0){
						scenesLeftAdapter.setDataSource(tempScences);
					}
				    else if(ScenesCityActivity.this.currIndex == 1){
						scenesRightAdapter.setDataSource(tempScences);
					 }
				}
			}
		});
		
		//城市推荐（动态游标）
		cursor = (ImageView) findViewById(R.id.scenes_city_page_cursor);
		ViewGroup.LayoutParams para = cursor.getLayoutParams();
		// The cursor is half of mWidth wide and 4 pixels tall, then hidden; the translate
		// animations in onPageSelected still run on it.
		para.width = mWidth / 2 ;
		para.height = 4;
		cursor.setLayoutParams(para);
		cursor.setVisibility(View.GONE);
		
		// Pixel width of the decoded cursor bitmap, used by initCursor and onPageSelected to place
		// the cursor.
		bmpW = BitmapFactory.decodeResource(getResources(), R.mipmap.follow_user_page_cursor).getWidth();
		initCursor();
		
		//城市热门
		tabItems[0] = findViewById(R.id.scenes_city_left_view);
		// The tag holds the page index that myClickListener reads back to select the page.
		tabItems[0].setTag(Integer.valueOf("0"));
		tabItems[0].setOnClickListener(myClickListener);
		tabTxt[0] = (TextView) findViewById(R.id.scenes_city_left_text);
		
		//城市VR
		tabItems[1] = findViewById(R.id.scenes_city_right_view);
		tabItems[1].setTag(Integer.valueOf("1"));
		tabItems[1].setOnClickListener(myClickListener);
		tabTxt[1] = (TextView) findViewById(R.id.scenes_city_right_text);
		
		//页面滑动容器
		mPager = (ViewPager)findViewById(R.id.scenes_city_vPager);
		mPager.setOnPageChangeListener(pagerListener);
		
		// Pages are indexed in the order addView is called: left is 0 and right is 1, matching the
		// tab tags and currIndex.
		GeneralPagerAdapter pageAdapter = new GeneralPagerAdapter();
		mPager.setAdapter(pageAdapter);
		
		//城市热门（所有场景列表）
		View pageLeft = inflate(R.layout.page_scenes_city_left);
		scenesLeftHint = (TextView) pageLeft.findViewById(R.id.scenes_city_left_hint);
		
		ListView scenesLeftList = (ListView) pageLeft.findViewById(R.id.scenes_city_left_list);
		
		View headLeft = inflate(R.layout.head_scenes_city);
		
		// 当前定位城市
		TextView scenesLeftAttConent = (TextView) headLeft.findViewById(R.id.scenes_city_gps);
		
		// The left header shows the city name kept in the application's locaitonUtil.
		scenesLeftAttConent.setText(mApp.locaitonUtil.cityName);
		
		// With a header added, list positions shift by one: position 0 is the header, and
		// itemClickListener maps other positions to adapter index position - 1.
		scenesLeftList.addHeaderView(headLeft);
		scenesLeftList.setOnItemClickListener(itemClickListener);
		
		scenesLeftAdapter = new ScenesAllListAdapter(this);

		scenesLeftList.setAdapter(scenesLeftAdapter);
		
		pageAdapter.addView(pageLeft);
		
		//城市VR（VR场景列表）		
		View pageRight = inflate(R.layout.page_scenes_city_right);
		scenesRightHint = (TextView) pageRight.findViewById(R.id.scenes_city_right_hint);
		
		ListView scenesRightList = (ListView) pageRight.findViewById(R.id.scenes_city_right_list);
		
		// 头部
		View headRight = inflate(R.layout.head_scenes_vr);
		
		scenesRightList.addHeaderView(headRight);
		scenesRightList.setOnItemClickListener(itemClickListener);
		scenesRightAdapter = new ScenesAllListAdapter(this);
		
		scenesRightList.setAdapter(scenesRightAdapter);
		
		pageAdapter.addView(pageRight);
		
		// Selecting page 0 here also starts the first load of the left list.
		setSelectedPageItem(0);
	}
	
	//获取场景列表
	private void request(int index) {
		
		// A page is fetched only while its list is empty, so after a non-empty reply switching
		// back sends no new request; an error reply or an empty list keeps it empty, and the next
		// selection asks again. onNetworkAction treats command 50018 as the list reply and routes
		// it by its tag.
		if(index == 0 && scenesLeftArr.size() == 0) {
			ConnectionManager.getInstance().requestScenesMore("666666", this);
		}
		else if(index == 1 && scenesRightArr.size() == 0) {
			ConnectionManager.getInstance().requestScenesMore("777777", this);
		}
	}
	
	//响应网络操作
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		
		if(cmd == 50018) {
			
			ScenesListResponse resp = (ScenesListResponse) response;
			// The request's scene type comes back as the reply's tag: 777777 is the right tab.
			int index = "777777".equals(resp.getTag()) ? 1 : 0;
			// On success the page's stored list is replaced by the reply's dataArr, not appended
			// to, and given to that page's adapter; otherwise the reply's message is shown as a
			// toast.
			if(resp.getStatusCode() == 0) {
				
				if(index == 0) {
					scenesLeftArr = resp.dataArr;
					scenesLeftAdapter.setDataSource(resp.dataArr);
				} else if(index == 1) {
					scenesRightArr = resp.dataArr;
					scenesRightAdapter.setDataSource(resp.dataArr);
				}
			} else {
				showToast(resp.getMsg());
			}
		}
		else if(cmd == 50017) {
			
			// 进入场景的足迹记录结果
			ResultStatusResponse resp = (ResultStatusResponse) response;
			// Success is only printed to standard output; a failure status is not shown to the
			// user.
			if(resp.getStatusCode() == 0) {
				System.out.println("-----插入成功");
			}
		}
	}
	
	//标题页面动态游标定位处理
	private void initCursor() {
		
		//当前屏宽
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		
		//屏宽与游标的距离
		offset = (metric.widthPixels / pages - bmpW) / 2;
		
		// Example: widthPixels 1080 and bmpW 100 give offset (540 - 100) / 2 = 220, which centres
		// the bitmap in the first half; the matrix shifts the image by that amount.
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}
	
	//标题点击事件处理
	private View.OnClickListener myClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			
			// The tag set in registerComponent is an Integer, read back through its string form.
			int index = Integer.valueOf(v.getTag().toString());
			
			setSelectedPageItem(index);         
		}
	};
	
	//页面项点击事件处理
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			
			// Position 0 is the list header, the current-city row on the left page or the VR
			// header on the right, and it goes back with code 257 without storing a scene.
			if(position == 0) {
				onBackAction(257);
			}
			else {
				ScenceElement scence = null;
				
				if(currIndex == 0) {
					scence = (ScenceElement) scenesLeftAdapter.getItem(position - 1);
				}
				else if(currIndex == 1) {
					scence = (ScenceElement) scenesRightAdapter.getItem(position - 1);
				}
				
				if(scence != null) {
					// The chosen scene is shared through Session under "sceneel" and announced
					// with the "com.user.across.notify" broadcast before the footprint request and
					// the return with code 257.
					Session.getSession().put("sceneel", scence);
					//发广播
					Intent intent = new Intent();
					intent.setAction("com.user.across.notify");
					sendBroadcast(intent);
					
					// 记录进入场景的足迹
					ConnectionManager.getInstance().requestFootPrint(
							mApp.getUser_2().sessionId,
							scence.sceneName,
							scence.sceneId,
							scence.sceneDisplayName,
							scence.sceneUrl,
							ScenesCityActivity.this);
					
					onBackAction(257);
				}
			}
		}
	};
	
	//设定指定页面项为当前选择项
	private void setSelectedPageItem(int index) {
		
		// 处理搜索框中的文字
		etKey.setText("");
		
		// Clearing the text above fires afterTextChanged, which restores the unfiltered list of
		// the page in currIndex. When the page changes, onPageSelected calls this method again, so
		// a tab click runs it twice.
		mPager.setCurrentItem(index);
		
		request(index);
		
		// Both branches give the tab the same white background; only the text colour marks the
		// selected tab.
		for(int i=0; i<pages; i++) {
			if(i == index) {
				tabItems[i].setBackgroundColor(0xFFFFFFFF);
				tabTxt[i].setTextColor(0XFF7592D2);
			}
			else {
				tabItems[i].setBackgroundColor(0XFFFFFFFF);
				tabTxt[i].setTextColor(0XFF2A2A2A); 
			}
		}
	}
	
	// 页面左右滚动
	private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int index) {
			
			Animation animation = null;
			
			// one is the distance between the cursor spots of neighbouring tabs: offset on each
			// side plus the bitmap width. With offset 220 and bmpW 100, one = 540, half of a
			// 1080-pixel screen; two and three extend this to further tabs.
			int one = offset * 2 + bmpW;
			int two = one * 2;
			int three = one * 3;
			
			// Each case animates from the spot of the previous page in currIndex to the spot of
			// the new index; with two pages only 0 to 1 (0 to one) and 1 to 0 (one to 0) can
			// occur.
			switch(index) {
			case 0:
				if(currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				}
				else if(currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				else if(currIndex == 3) {
					animation = new TranslateAnimation(three, 0, 0, 0);
				}
				break;
			case 1:
				if(currIndex == 0) {
					animation = new TranslateAnimation(0, one, 0, 0);
				}
				else if(currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				else if(currIndex == 3) {
					animation = new TranslateAnimation(three, one, 0, 0);
				}
				break;
			case 2:
				if(currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				}
				else if(currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				else if(currIndex == 3) {
					animation = new TranslateAnimation(three, two, 0, 0);
				}
				break;					
			case 3:
				if(currIndex == 0) {
					animation = new TranslateAnimation(offset, three, 0, 0);
				}
				else if(currIndex == 1) {
					animation = new TranslateAnimation(one, three, 0, 0);
				}
				else if(currIndex == 2) {
					animation = new TranslateAnimation(two, three, 0, 0);
				}
				break;
			}
			
			currIndex = index;
			// setFillAfter keeps the cursor at its end position after the 300 ms animation instead
			// of snapping back, and currIndex is set first so that setSelectedPageItem acts on the
			// new page.
			animation.setFillAfter(true);
			animation.setDuration(300);
			
			cursor.startAnimation(animation);
			
			setSelectedPageItem(currIndex);
		}
		
		@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

		@Override public void onPageScrollStateChanged(int state) { }
	};
}
