/*
 * Stamps an image at each touch-down point and plays a short sound. Three parallel lists hold the
 * x, y and bitmap of every stamp in touch order, and onDraw draws them all. The handler, on
 * message 0, removes a random number of the oldest stamps, and clear() empties the lists.
 */
package com.obvanor.sns.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.obvanor.sns.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class HitView extends View{
	private SoundPool mSoundPool;
	private Bitmap mBitmap;
	private int mIndex;
	/**
	 * Maps key 1 to the sound id returned by SoundPool.load.
	 */
	private Map<Integer, Integer> mSoundMap = new HashMap<>();
	private Paint mPaint;
	/**
	 * The three lists stay index-aligned: every add and remove in this class touches all three.
	 */
	private ArrayList<Float> mXPointList;
	private ArrayList<Float> mYPointList;
	private ArrayList<Bitmap> mBitmapList;
	/**
	 * Touch-downs since the last clear; the handler removes stamps only when this is nonzero.
	 */
	private int mCount = 0;
	private int mLength = 100;
	
	public HitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLUE);
		mPaint.setStrokeWidth(2);
		setKeepScreenOn(true);
		setFocusable(true);
		setLongClickable(true);
		// At most 5 streams play at once.
		mSoundPool=new SoundPool(5, AudioManager.STREAM_SYSTEM,5);//创建一个SoundPool对象，该对象可以容纳5个音频源
		mSoundMap.put(1, mSoundPool.load(context, R.raw.message_voice,1));//将声音信息加入Map集合当中

        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_home_center);
        mXPointList = new ArrayList<>();
        mYPointList = new ArrayList<>();
        mBitmapList = new ArrayList<>();
	}
	
	public void clear() {
		if (mXPointList != null) {
			mXPointList.clear();
		}
		if (mYPointList != null) {
			mYPointList.clear();
		}
		if (mBitmapList != null) {
			mBitmapList.clear();
		}
		mCount = 0;

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent arg1) {
		switch (arg1.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			playSound();
			mXPointList.add(arg1.getX());
			mYPointList.add(arg1.getY());
			// Each stamp picks one of three images at random and decodes a new bitmap for it.
			switch (new Random().nextInt(3)) {
			case 0:
				mBitmapList.add(BitmapFactory.decodeResource(getResources(), R.mipmap.tv_glass));
				break;
			case 1:
				mBitmapList.add(BitmapFactory.decodeResource(getResources(), R.mipmap.tv_glass2));
				break;
			case 2:
				mBitmapList.add(BitmapFactory.decodeResource(getResources(), R.mipmap.tv_glass3));
				break;
			default:
				break;
		    }
			postInvalidate();
			mCount++;
			break;
		}
		default: {
			break;
		}
		}
		// The view is long-clickable, so the super call returns true and later events of the
		// gesture still reach this view.
		return super.onTouchEvent(arg1);
	}

	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < mXPointList.size(); ++i) {
			// Each stamp is centred using half the size of mBitmap.
			canvas.drawBitmap(mBitmapList.get(i), mXPointList.get(i) - mBitmap.getWidth() / 2,
					mYPointList.get(i) - mBitmap.getHeight() / 2, null);
		}

    }
	
	public void playSound() {//播放声音方法
		// Plays at full volume on both channels, priority 0, no loop and normal rate; the stream
		// id is kept so stopSound can stop it.
		mIndex = mSoundPool.play(mSoundMap.get(1), 1, 1, 0, 0, 1);
	}
	
	public void stopSound() {//停止声音的播放
		mSoundPool.stop(mIndex);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		Toast.makeText(getContext(), "keydown", Toast.LENGTH_SHORT).show();
		return super.onKeyDown(keyCode, event);
	}
	
	Handler handler = new Handler() {  
        
	    @Override  
	    public void handleMessage(Message msg) {  
	    	
	    	if (msg.what == 0) {
	    		if (mCount != 0) {//mCount不为0，说明已有点击
		            if (mXPointList.size() != 0) {
		            	// The bound is redrawn from the current size on every pass, so it never
		            	// exceeds the stamps left and remove(0) always has one to take.
		            	for (int i = 0; i < new Random().nextInt(mXPointList.size() +1 ); ++i) {
		            		mXPointList.remove(0);
		            		mYPointList.remove(0);
		            		mBitmapList.remove(0);
		            		// Counts one for each removed stamp.
		            		++mLength;
		            	}
		            	
		            }
		    	}
	    		postInvalidate();
	    	}
           
	    }
	};  
}
