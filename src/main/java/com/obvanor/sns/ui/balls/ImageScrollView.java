/*
 * Pans a background bitmap horizontally, scaled so its height fills the view, and reverses
 * direction at each edge. A thread moves the source window by speed pixels every 50 ms and posts a
 * redraw. onDraw stretches that window over the whole view. The thread is interrupted on detach
 * and started again on reattach if it had been running.
 */
package com.obvanor.sns.ui.balls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ImageScrollView extends View implements Runnable{
	protected Paint paint = new Paint();
	protected int width, height;
	private boolean pause;
	public Bitmap bgImg;
	
	protected int startX;
	private float scale;
	public int speed = 1;
	
	public ImageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec sizes are taken as-is, whatever the measure mode.
		height = MeasureSpec.getSize(heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, height);
	}
	
	public void setBackgroundImage(Bitmap bitmap){
		this.bgImg = bitmap;
		// Panning restarts from the left edge.
		startX = 0;
	}
	
	public void setPause(boolean pause) {
		this.pause = pause;
	}
	
	public boolean isPause() {
		return pause;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		if(bgImg != null){
			// A bitmap 1000 px tall in a 500 px view gives scale 2, so a source window twice the
			// view's width is drawn into it.
			scale = 1.0f*bgImg.getHeight()/height;
			Rect src = new Rect(startX, 0, startX + (int)(width * scale), (int)(height * scale));
			Rect des = new Rect(0, 0, width, height);
			canvas.drawBitmap(bgImg, src, des, paint);
		}
	}
	
	protected Thread mThread;      
	private boolean resumeOnAttach;
	
	@Override
	protected void onDetachedFromWindow() {
		if(mThread != null){
			// Interrupting ends run, either through the InterruptedException return or through the
			// isInterrupted check.
			mThread.interrupt();
			mThread = null;
			// Remembers that scrolling was active, so attaching again restarts it.
			resumeOnAttach = true;
		}
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(resumeOnAttach){
			resumeOnAttach = false;
			startAutoScroll();
		}
	}
	
	public void startAutoScroll(){
		if(mThread==null){
			mThread = new Thread(this);
		}
		if(!mThread.isAlive()){
			mThread.start();
		}
	}
	
	@Override
	public void run() {
		while(!Thread.currentThread().isInterrupted()){
			try {
				// Moves speed pixels every 50 ms until interrupted; a redraw is requested even while
				// paused.
				Thread.sleep(50);
				if(!pause && bgImg != null){
					autoMove();
				}
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
			postInvalidate();
        }
    }
	
	private void autoMove(){
		startX += speed;
		// Uses the scale from the latest onDraw. The step is taken first and the direction is then
		// reversed, so the next tick moves back.
		if((startX + (int)(width * scale))>bgImg.getWidth()){
			speed = -speed;
		}
		else if(startX <=0){
			speed = -speed;
		}
	}
}
