/*
 * The concrete tag sphere: it adds and clears tags, draws each icon as a square scaled and faded
 * by depth around the view centre, and turns drags into rotation angles. A press and release on
 * the same tag, with little movement, is reported to a CircleClickListener. Changes to the tags
 * and painting lock tagArr, because the animation thread rotates and sorts the same list.
 */
package com.obvanor.sns.ui.balls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;

public class CircleView extends CircleControlView {
	private Paint paint = new Paint();
	private float dowX, dowY, movX, movY;
	private Tag tag;
	private CircleClickListener cellListener;
    
	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void addItems(ArrayList<Tag> arr){
		synchronized (tagArr) {
			tagArr.addAll(arr);
			// Re-spreading resets every tag's position, so any rotation built up so far is
			// discarded.
			position();
		}
		postInvalidate();
	}
	
	public void addItem(Tag tag){
		synchronized (tagArr) {
			tagArr.add(tag);
			position();
		}
		postInvalidate();
	}
	
	public ArrayList<Tag> getTags(){
		// Returns the live list, not a copy.
		return tagArr;
	}
	
	public void clear(){
		synchronized (tagArr) {
			tagArr.clear();
			postInvalidate();
		}
	}
    
    @Override
    protected void paint(Canvas canvas) {
    	paint.setAntiAlias(true);
    	synchronized (tagArr) {
			Iterator<?> it = iterator();
			while (it.hasNext()) {
				Tag tag = (Tag) it.next();
				if(tag.icon != null) {
					// Tag width 80 at scale 1.2 gives a 96 px square centred at (width/2 + locX,
					// height/2 + locY). Alpha 0..1 maps to 0..255.
					int cellW = (int) (tag.width*tag.scale);
					
					int x=(int)(width/2+tag.locX-cellW/2);
			        int y=(int)(height/2+tag.locY-cellW/2);
			        
					Rect dst = new Rect(x, y, x+cellW, y+cellW);
					paint.setAlpha((int)(tag.alpha*255));
					canvas.drawBitmap(tag.icon, null, dst, paint);
				}
			}
		}
    }

	@Override
	public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	// movX and movY keep the press point for the click tolerance, while dowX and dowY
        	// follow each move so drag deltas are incremental.
        	movX = dowX = e.getX();
            movY = dowY = e.getY();
            tag = onCheckTouchAction((int)dowX,(int)dowY);
            break;
        case MotionEvent.ACTION_MOVE:
            float cutX = e.getX() - dowX;
            float cutY = e.getY() - dowY;
            // Every 5 px of drag is one degree: vertical drag turns about X and horizontal drag
            // about Y, with the sign flipped. A move right 10 px and down 5 px gives mX 1 and mY
            // -2. A move along one axis only leaves the angles and onDrag unchanged.
            float  mX = 1.0f * cutY / 5;
            float  mY = -1.0f * cutX / 5;
            if (Math.abs(mX) > 0 && Math.abs(mY) > 0) {
                mAngleX = mX;
                mAngleY = mY;
                onDrag = true;
            }
            dowX = e.getX();
            dowY = e.getY();
        	update();
            break;
        case MotionEvent.ACTION_UP:
            Tag temp = onCheckTouchAction((int)e.getX(),(int)e.getY());
            // A click needs the release on the same tag as the press, with movement on both axes
            // under a quarter of the tag width.
            if(temp!=null && tag == temp && (Math.abs(movX-e.getX()) < temp.width/4.0f && Math.abs(movY-e.getY()) < temp.width/4.0f) && cellListener != null){
        		cellListener.OnCellClickAction(tag);
        	}
        	update();
        	// Clearing onDrag lets the thread resume damping from the last drag angles, which
        	// gives the sphere momentum.
        	onDrag = false; 
            break;
        }
        return true;
	}
	
	/**
	 * Hit testing reads the list without the lock. The last icon whose square strictly contains
	 * the point wins, which after the depth sort is the front-most one.
	 */
	private Tag onCheckTouchAction(int px,int py){
		Iterator<?> it = iterator();
		Tag tag = null;
		while (it.hasNext()) {
			Tag el = (Tag) it.next();
			// 没有图标的不绘制，也不参与点击
			if(el.icon == null){
				continue;
			}
			int cellW = (int) (el.width*el.scale);
			int x=(int)(width/2+el.locX-cellW/2);
	        int y=(int)(height/2+el.locY-cellW/2);
	        if(px > x && px < (x+cellW) && py > y && py < (y+cellW)){
	        	tag = el;
	        }
		}
		return tag;
	}
	
	//-----监听-----
	public void setCellClickListener(CircleClickListener l){
		this.cellListener = l;
	}
	
	public interface CircleClickListener{
		void OnCellClickAction(Tag tag);
	}
}
