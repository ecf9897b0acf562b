/*
 * Shows two swipeable lists of followed users read from the local friends database and lets the
 * user drop a follow from either list. A ViewPager holds the two pages, and a cursor under the tab
 * bar slides between the tabs. Tapping a tab, swiping the pager, or resuming the screen all lead
 * to request, which reloads only the page given by its index. A remove tap records the tapped user
 * in chooseUser and sends a network request; the reply handler uses that same field to update the
 * database and refresh the current page.
 */
package com.obvanor.sns.ui.chat;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.adapter.GeneralPagerAdapter;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.sqlite.SqLiteFriendsObject;
import com.obvanor.sns.ui.adapter.FollowUserAdapter;

import java.util.ArrayList;

/**
 * currIndex is the state shared by the page listener, the item click handler, onResume and the
 * network reply, so it must always match the page on screen.
 */
public class FollowUserActivity extends SNavigationActivity {

	private SNSApplication app;

	private TextView hintLeftTxt;
	private TextView hintRightTxt;
	private ViewPager mPager;

	private FollowUserAdapter leftAdapter;
	private FollowUserAdapter rightAdapter;

	/**
	 * Loaded by request(1) and shown by rightAdapter; page 1 item clicks index into it.
	 */
	private ArrayList<FriendElement> friendLeftArr = new ArrayList<FriendElement>();

	/**
	 * Loaded by request(0) and shown by leftAdapter; page 0 item clicks index into it.
	 */
	private ArrayList<FriendElement> friendRightArr = new ArrayList<FriendElement>();

	/**
	 * Set by the remove tap and read when the reply arrives, so the reply always acts on the user
	 * tapped most recently.
	 */
	private FriendElement chooseUser;

	private ImageView cursor;// 动画图片
	/**
	 * Left margin that centres the cursor bitmap inside one tab slot; computed in initCursor.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Only onPageSelected updates this, so a tab tap changes it only after the pager reports the
	 * page change.
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Width of the cursor bitmap decoded from resources, not of the cursor view.
	 */
	private int bmpW;// 动画图片宽度
	private int pages = 2;

	/**
	 * Both tab arrays are indexed by page number, and the View tag on each tab holds that same
	 * number.
	 */
	private View tabItems[] = new View[pages];
	private TextView tabTxt[] = new TextView[pages];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBackgroundDrawable(R.color.color9);
		app = (SNSApplication) getApplication();

		setContentView(R.layout.screen_follow_user);
		registerHeadComponent();
		setHeadTitle("我关注的人");
		getLeftPanel().setVisibility(View.VISIBLE);
		getRightPanel().setVisibility(View.GONE);
		registerComponent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (app.isLogin()) {
			request(currIndex);
		}
	}

	private void registerComponent() {
		// 动画图片
		cursor = (ImageView) findViewById(R.id.follow_user_page_cursor);
		ViewGroup.LayoutParams para = cursor.getLayoutParams();
		// The cursor view takes half of mWidth, one slot per page, and is 4 pixels tall.
		para.width = mWidth / 2;
		para.height = 4;
		cursor.setLayoutParams(para);
		bmpW = BitmapFactory.decodeResource(getResources(), R.mipmap.follow_user_page_cursor).getWidth();
		// initCursor needs bmpW, so it must run after the decode on the line above.
		initCursor();

		tabItems[0] = findViewById(R.id.follow_user_left_view);
		// The tag carries the page index that myClickListener reads back through toString.
		tabItems[0].setTag(Integer.valueOf("0"));
		tabItems[0].setOnClickListener(myClickListener);
		tabTxt[0] = (TextView) findViewById(R.id.follow_user_left_text);
		tabItems[1] = findViewById(R.id.follow_user_right_view);
		tabItems[1].setTag(Integer.valueOf("1"));
		tabItems[1].setOnClickListener(myClickListener);
		tabTxt[1] = (TextView) findViewById(R.id.follow_user_right_text);

		mPager = (ViewPager) findViewById(R.id.follow_user_vPager);
		mPager.setOnPageChangeListener(pagerListener);
		GeneralPagerAdapter pageAdapter = new GeneralPagerAdapter();
		mPager.setAdapter(pageAdapter);

		View pageLeft = inflate(R.layout.page_follow_user_left);
		hintLeftTxt = (TextView) pageLeft.findViewById(R.id.follow_user_left_hint);
		ListView listLeft = (ListView) pageLeft.findViewById(R.id.follow_user_left_list);
		listLeft.setOnItemClickListener(itemClickListener);
		// Both pages use FollowUserAdapter with the same remove listener; only the boolean flag
		// differs.
		leftAdapter = new FollowUserAdapter(this, clickListener, true);
		listLeft.setAdapter(leftAdapter);
		pageAdapter.addView(pageLeft);

		View pageRight = inflate(R.layout.page_follow_user_right);
		hintRightTxt = (TextView) pageRight.findViewById(R.id.follow_user_right_hint);
		ListView listRight = (ListView) pageRight.findViewById(R.id.follow_user_right_list);
		listRight.setOnItemClickListener(itemClickListener);
		rightAdapter = new FollowUserAdapter(this, clickListener, false);
		listRight.setAdapter(rightAdapter);
		pageAdapter.addView(pageRight);

		// Selects page 0 and loads its list on creation, whether or not the user is logged in;
		// onResume loads again only when logged in.
		setSelectedPageItem(0);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FriendElement el = new FriendElement();
			// Page 0 shows friendRightArr and page 1 shows friendLeftArr, so the list is chosen
			// across from its name.
			if (currIndex == 0) {
				el = friendRightArr.get(position);
			}else if (currIndex == 1) {
				el = friendLeftArr.get(position);
			}
			Intent intent = new Intent(FollowUserActivity.this, UserInfoActivity.class);
			// Passes the tapped user's id, plus a sessionId extra with a fixed value, to the
			// profile screen.
			intent.putExtra("userId",el.id);
			intent.putExtra("sessionId",89);
			startActivity(intent);
		}
	};

	/**
	 * Reads one page's friends from the database again on every call and swaps them into that
	 * page's adapter; an index other than 0 or 1 does nothing.
	 */
	private void request(int index) {
		if (index==0) {
			// Page 0 asks getFriends for category 2, and page 1 asks for category 1.
			friendRightArr = SqLiteFriendsObject.getInstance(this, 1).getFriends(2);
			leftAdapter.setDataSource(friendRightArr);
			// The hint text appears only when the list is empty, for example after the last entry
			// was removed.
			if (friendRightArr.size() == 0) {
				hintLeftTxt.setVisibility(View.VISIBLE);
			} else {
				hintLeftTxt.setVisibility(View.GONE);
			}
		}else if (index==1) {
			friendLeftArr = SqLiteFriendsObject.getInstance(this, 1).getFriends(1);
			rightAdapter.setDataSource(friendLeftArr);
			if (friendLeftArr.size() == 0) {
				hintRightTxt.setVisibility(View.VISIBLE);
			} else {
				hintRightTxt.setVisibility(View.GONE);
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the remove button inside a row is handled; its tag holds the row's
			// FriendElement.
			if (v.getId() == R.id.item_follow_remove) {
				chooseUser = (FriendElement) v.getTag();
				ConnectionManager.getInstance().requestAddFollowUser(app.getUser_2().sessionId, app.getUser_2().userId,
						chooseUser.id, app.getUser_2().nickName, chooseUser.name, true, FollowUserActivity.this);
			}
		}
	};

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// Only command 4100, the reply to the follow request sent above, is handled; a nonzero
		// status shows the server message and leaves the database unchanged.
		if (cmd == 4100) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				showToast("关注成功");
				// Writes the new state for chooseUser to the local database first, so the request
				// on the next line reads the updated list.
				SqLiteFriendsObject.getInstance(this, 1).changeFriendUser(chooseUser, 1);
				request(currIndex);
			} else {
				showToast(resp.getMsg());
			}
		}
	}

	private void setSelectedPageItem(int index) {
		// For a different page, setCurrentItem makes the pager call onPageSelected, which moves
		// the cursor and updates currIndex.
		mPager.setCurrentItem(index);
		request(index);
		for(int i =0 ;i<pages;i++){
			if (i == index) {
				// Both branches set the same background, so only the text color marks the selected
				// tab.
				tabItems[i].setBackgroundColor(0xFFE5E5E5);
				tabTxt[i].setTextColor(0xFF7592D2);
			}else{
				tabItems[i].setBackgroundColor(0xFFE5E5E5);
				tabTxt[i].setTextColor(0xFF2A2A2A);
			}
		}
	}

	// 自定义的页卡切换监听器
	private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			Animation animation = null;
			// One tab step is offset plus bitmap plus offset, which equals one slot width. With a
			// 1080-pixel screen and a 100-pixel bitmap, offset is (540 - 100) / 2 = 220 and one is
			// 220 * 2 + 100 = 540.
			int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
			int two = one * 2;// 页卡1 ->页卡3 偏移量
			int three = one * 3;// 页卡1 ->页卡4 偏移量
			switch (index) {
			// Each case slides the cursor from the slot of the old currIndex to the slot of the
			// new index; cases 2 and 3 cover more pages than the two that exist.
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
			// currIndex is updated only after the animation's start point has been picked from its
			// old value.
			currIndex = index;
			// Keeps the cursor at its end position after the 300 ms animation, because a
			// TranslateAnimation does not move the view itself.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
			// Reloads the newly selected page and recolors the tabs, whether the change came from
			// a swipe or a tab tap.
			setSelectedPageItem(currIndex);
		}
	};

	/**
	 * 初始化动画，这个就是页卡滑动时，下面的横线也滑动的效果，在这里需要计算一些数据
	 */
	private void initCursor() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Half of the free space in one slot, so the bitmap sits centred: (slot width - bitmap
		// width) / 2.
		offset = (metric.widthPixels/pages - bmpW) / 2;
		Matrix matrix = new Matrix();
		// Moves the cursor image right by offset through its image matrix, which places it under
		// tab 0.
		matrix.postTranslate(offset, 0);
		// 设置动画初始位置
		cursor.setImageMatrix(matrix);
	}

	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Turns the tab's Integer tag back into a page index through its string form.
			int index = Integer.valueOf(v.getTag().toString());
			setSelectedPageItem(index);
		}
	};

}
