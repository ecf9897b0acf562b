/*
 * Lays out one BubblesView per tag of a TagCloud as a rotating sphere of user pictures. Each tag
 * gets paramNo, its index into mlist and mParams, so positions the cloud computes map back to a
 * view and its layout params. A Timer posts to handler every 50 ms; each tick eases the spin once
 * the finger is lifted, then calls changPosition, which feeds mAngleX/mAngleY to the cloud,
 * updates it and moves, scales and fades every bubble. Drags set the angles, and pictures arrive
 * through a DownloadThread and downloadHandler.
 */
package com.obvanor.sns.ui.bubbles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravobex.studio.service.DownloadThread;
import com.bravobex.studio.service.TaskItem;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.UserElement;
import com.obvanor.sns.network.ConnectionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 标签云视图
 * 
 */
@SuppressLint({ "ViewConstructor", "HandlerLeak" })
public class TagCloudView extends RelativeLayout {

	private Context mContext;
	RelativeLayout navigation_bar;
	private TagCloud mTagCloud;
	TextView mTextView1;
	private final float TOUCH_SCALE_FACTOR = 0.8f;
	private float tspeed; // 触摸惯性系数
	private float radius;
	private float mAngleX = 0;
	private float mAngleY = 0;
	private float dowx = 0;
	private float dowy = 0;
	// Starting drag offsets; they only feed the initial spin computed at the end of the
	// constructor.
	private float cutx = 100;
	private float cuty = 100;
	private boolean isUp = false;

	private int shiftLeft;
	private boolean mScrolling;
	private float centerX;
	private float centerY;
	private List<BubblesView> mlist;
	private List<RelativeLayout.LayoutParams> mParams;

	public TagCloudView(Context context, int parent_width, int parent_height,
			List<Tag> mTags, OnClickListener onClickListener) {

		this(context, parent_width, parent_height, mTags, onClickListener, 6,
				34, 1);

	}

	public TagCloudView(Context context, int parent_width, int parent_height,
			List<Tag> mTags, OnClickListener onClickListener, int minTextSize,
			int maxTextSize, int scrollSpeed) {

		super(context);
		mContext = context;
		getResources().getDimension(R.dimen.bubble_size);
		tspeed = scrollSpeed;
		// A 900x1200 parent gives radius 300, center (450, 600) and shiftLeft min(67.5, 90) cast
		// to 67.
		radius = parent_width / 3;
		centerX = parent_width / 2;
		centerY = parent_height / 2;
		shiftLeft = (int) Math.min(centerX * 0.15f, centerY * 0.15f);

		mTagCloud = new TagCloud(mTags, (int) radius, minTextSize, maxTextSize);

		float[] tempColor1 = { 0.9412f, 0.7686f, 0.2f, 1.0f };
		float[] tempColor2 = { 1.0f, 0f, 0f, 1.0f };

		mTagCloud.setTagColor1(tempColor1);
		mTagCloud.setTagColor2(tempColor2);

		mTagCloud.setRadius((int) radius);
		mTagCloud.create(true);

		mTagCloud.setAngleY(mAngleY);
		mTagCloud.update();

		mlist = new ArrayList<BubblesView>();
		mParams = new ArrayList<RelativeLayout.LayoutParams>();

		// 循环使用迭代器将标签加入当前布局当中
		int i = 0;
		Iterator<?> iterator = mTagCloud.iterator();
		float bw = context.getResources().getDimension(
				R.dimen.bubble_size);
		while (iterator.hasNext()) {
			Tag tempTag = (Tag) iterator.next();
			// paramNo ties the tag to the same index in mlist and mParams, which changPosition
			// relies on.
			tempTag.setParamNo(i);

			UserElement el = (UserElement) tempTag.getObj();
			
			final BubblesView imgView = new BubblesView(this.mContext);
			// The resource image shows until the downloaded picture replaces it.
			imgView.setBackgroundResource(tempTag.getResId());
			this.download(el.headImg, imgView);

			mlist.add(imgView);

			mParams.add(new LayoutParams((int) bw, (int) bw));

			mParams.get(i).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mParams.get(i).addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mParams.get(i).setMargins(
					(int) (centerX - shiftLeft + tempTag.getLoc2DX()),
					(int) (centerY - shiftLeft + tempTag.getLoc2DY()), 10, 10);
			mlist.get(i).setLayoutParams(mParams.get(i));
			mlist.get(i).setSingleLine(true);

			int mergedColor = Color.argb(// 创建ARGB颜色
					(int) (tempTag.getAlpha() * 255), // int alpha值
					(int) (tempTag.getColorR() * 255), // int red值
					(int) (tempTag.getColorG() * 255), // int green值
					(int) (tempTag.getColorB() * 255) // int blue值
					);

			mlist.get(i).setTextColor(mergedColor);
			mlist.get(i).setTextSize(
					(int) (tempTag.getTextSize() * tempTag.getScale()));
			addView(mlist.get(i));

			mlist.get(i).setOnClickListener(onClickListener);
			// The click listener can read the tag's seqIndex back through getTag.
			mlist.get(i).setTag(tempTag.seqIndex);
			
			i++;

		}
		// With radius 300 and speed 1 both angles start at magnitude 100/300·0.8 ≈ 0.267, so the
		// sphere spins before any touch.
		mAngleX = (cuty / radius) * tspeed * TOUCH_SCALE_FACTOR;
		mAngleY = -(cutx / radius) * tspeed * TOUCH_SCALE_FACTOR;

		mTimer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(1);
			}
		};
		mTimer.schedule(task, 0, 50);

	}

	private Timer mTimer;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isUp) {
				reduce();
			}
			changPosition();
		}
	};

	// Each tick after lift-off cuts both angles by 8% until they are at most 0.2 in magnitude, so
	// the spin settles to a slow drift instead of stopping; 1.0 drops under 0.2 after 20 ticks.
	private void reduce() {
		if (Math.abs(mAngleX) > 0.2f) {
			mAngleX *= 0.92f;
		}
		if (Math.abs(mAngleY) > 0.2f)
			mAngleY *= 0.92f;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor has already started a Timer, so only a reattach after
		// onDetachedFromWindow starts a new one.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(1);
				}
			}, 0, 50);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// Drops ticks already queued so no position update runs after detach.
		handler.removeMessages(1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 功能:设置响应触摸事件

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isUp = false;
			dowx = event.getX();
			dowy = event.getY();
			mAngleX = 0;
			mAngleY = 0;
			changPosition();
			break;
		case MotionEvent.ACTION_MOVE:
			isUp = false;
			float upx = event.getX();
			float upy = event.getY();
			cutx = upx - dowx;
			cuty = upy - dowy;
			// Angles follow the total drag from the down point, not per-event movement: 150 px
			// right with radius 300 and speed 1 gives mAngleY = -1.0.
			mAngleX = (cuty / radius) * 2 * tspeed;
			mAngleY = -(cutx / radius) * 2 * tspeed;

			changPosition();
			break;
		case MotionEvent.ACTION_UP:
			// Lift-off lets handler start decaying the last drag speed.
			isUp = true;
			break;
		}

		return true;
	}

	private void changPosition() {
		mTagCloud.setAngleX(mAngleX);
		mTagCloud.setAngleY(mAngleY);

		mTagCloud.update();

		Iterator<?> iterator = mTagCloud.iterator();

		while (iterator.hasNext()) {

			Tag tempTag = (Tag) iterator.next();

			// Sits 10 px further up and left than the constructor's placement.
			mParams.get(tempTag.getParamNo()).setMargins(
					(int) (centerX - shiftLeft + tempTag.getLoc2DX() - 10),
					(int) (centerY - shiftLeft + tempTag.getLoc2DY() - 10), 10,
					10);// 标签位置(x,y)
			BubblesView imgView = mlist.get(tempTag.getParamNo());

			float s = tempTag.getScale();
			// Views grow at most 20%, while text size still uses the full scale.
			if(s>1.2f){
				s = 1.2f;
			}
			imgView.setScaleX(s);
			imgView.setScaleY(s);
			imgView.setAlpha(tempTag.getAlpha());
			
			mlist.get(tempTag.getParamNo()).setTextSize(
					(int) (tempTag.getTextSize() * tempTag.getScale()));

			// Bubbles come forward in the cloud's iteration order, so the last one iterated is
			// drawn on top.
			mlist.get(tempTag.getParamNo()).bringToFront();
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		/*
		 * 手指移动距离达到60像素时拦截事件，交给本控件的onTouchEvent处理，
		 * 否则事件继续传递给子控件（如气泡的点击）。
		 */

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isUp = false;
			// Recorded here too, because when a bubble takes the ACTION_DOWN onTouchEvent never
			// sees it, yet its ACTION_MOVE measures from dowx/dowy.
			dowx = event.getX();
			dowy = event.getY();

			mScrolling = false;

			break;
		case MotionEvent.ACTION_MOVE:

			// 60 px on either axis turns the gesture into a rotation; returning true hands the
			// rest of it to onTouchEvent.
			if (Math.abs(dowx - event.getX()) >= 60) {
				mScrolling = true;
			} else if (Math.abs(dowy - event.getY()) >= 60) {
				mScrolling = true;
			} else {
				mScrolling = false;
			}

			break;
		case MotionEvent.ACTION_UP:
			mScrolling = false;
			break;
		}

		return mScrolling;
	}

	private DownloadThread mDownloadThread;
	private Handler downloadHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// item.obj is the bubble passed to download; if the file fails to decode,
			// setBackgroundImage gets null and the placeholder stays.
			if(msg.what == 0){
				TaskItem item = (TaskItem)msg.obj;
				BubblesView bubbleView = (BubblesView) item.obj;
				bubbleView.setBackgroundImage(BitmapFactory.decodeFile(item.tempFile.getAbsolutePath()));
			}
		}
	};
	
	private void download(String name,View v){
		// One DownloadThread is created lazily and shared by all bubbles; each request is the
		// image host followed by name.
		if(mDownloadThread==null){
			mDownloadThread = new DownloadThread();
		}
		mDownloadThread.startThread(new TaskItem(ConnectionManager.IMG_SERVER_HOST+name,1,v),downloadHandler);
	}
}
