/*
 * Scrolls a bitmap, scaled to the view height, back and forth across the view. startAnim starts a
 * Timer that posts a message every 50 ms while stop is false, so movement and invalidate run on
 * the thread that created the view's handler. The handler shifts x by speed and reverses at either
 * end, and onDraw paints the bitmap at x and records the canvas width that the handler bounds
 * against.
 */
package com.obvanor.sns.ui.bubbles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 背景视图精灵滚动控件
 * 
 */
public class BgAnimView extends View {
	private int x;
	private int speed = 2;
	private Bitmap bmp;
	private boolean stop;
	private Timer mTimer;
	private int height;
	private int width;
	private Bitmap mSCBitmap = null;
	private Canvas mCanvas = null;
	private Paint paint = new Paint();
	
	public BgAnimView(Context context) {
		super(context);
		
	}

	public void setBitmap(Bitmap bmp){
		this.bmp = bmp;
		this.invalidate();
	}
	
	public BgAnimView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	
	/**
	 * Must run before cancel, which uses the Timer created here.
	 */
	public void startAnim(){
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(stop == false){
					handler.sendEmptyMessage(1);
				}
			}
		}, 0, 50);
	}

	public void setStatus(boolean isStop){
		this.stop = isStop;
	}
	
	public boolean isStop(){
		return stop;
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// x bounces between 0 and width minus the unscaled bitmap width: with width 480 and an
			// 800 px bitmap it steps 2, 0, -2, ... to -322, then turns back.
			if(bmp != null){
				x += speed;
				if(x > 0){
					speed = -speed;
				} else if(x < width - bmp.getWidth()){
					speed = -speed;
				}
			}
			
			invalidate();
		}
	};
	
	public void cancel(){
		mTimer.cancel();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		this.width = canvas.getWidth();
		this.height = canvas.getHeight();
		
		if(this.bmp != null){
			// Height 600 and a 400 px tall, 800 px wide bitmap give scale 1.5, so the drawn rect
			// is 1200 px wide from x.
			float scale  = 1.0f * this.height / bmp.getHeight();
			Rect rect = new Rect(x,0,x + (int)(bmp.getWidth() * scale),this.height);
			canvas.drawBitmap(this.bmp,null,rect,paint);
		}
	}
}
