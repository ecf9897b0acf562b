/*
 * An abstract base for a 3D sphere of tags. It spreads the tags over a sphere of the inherited
 * radius, rotates them by small X, Y and Z angles on each tick, and turns depth into scale and
 * alpha before sorting by depth. A thread started by startAutoScroll ticks every 30 ms; while no
 * drag is active it damps the angles and calls update. update rotates under the tagArr lock and
 * then asks for a redraw. Subclasses fill tagArr and set the angles and onDrag from touch input.
 */
package com.obvanor.sns.ui.balls;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

public abstract class CircleControlView extends CircleBaseView implements Iterable<Objects>, Runnable{
	//--为了提高性能计算--
	protected float sin_mAngleX;
	protected float cos_mAngleX;
	
	protected float sin_mAngleY;
	protected float cos_mAngleY;
	
	protected float sin_mAngleZ;
	protected float cos_mAngleZ;
	//--------------------
	protected boolean onDrag;
	/**
	 * Also used as the lock shared by the animation thread and the subclass's add, clear and paint
	 * code.
	 */
	protected ArrayList<Tag> tagArr = new ArrayList<Tag>();
    
    /**
     * Angles are degrees per tick, and mAngle is the floor that rigid damps down to.
     */
    protected float mAngle = 0.2F;  //滚动的的最小角度
    protected float mAngleZ = 0;    //绕Z轴的旋转角度
    protected float mAngleX = mAngle; //绕X轴旋转的角度
    protected float mAngleY = mAngle; //绕Y轴旋转的角度
    
    /**
     * A multiplier applied each tick while damping, so 0.9 cuts the spin by 10% every 30 ms.
     */
    protected float speed = 0.9f; //球的转速[0-1]
    
    
	public CircleControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected void position(){
		int max = tagArr.size();
		for(int i=1;i<max+1;i++){
			//坐标均匀分布
			double phi=Math.acos(-1.0+(2.0*i-1.0)/max);
            double theta=Math.sqrt(max*Math.PI)*phi;
                    
            Tag tag = tagArr.get(i-1);
            tag.locX=(int)(radius*Math.cos(theta)*Math.sin(phi));
            tag.locY=(int)(radius*Math.sin(theta)*Math.sin(phi));
            tag.locZ=(int)(radius*Math.cos(phi));
		}
	}
	
    protected void updateAll() {
    	int max = tagArr.size();
    	for(int j=0;j<max;j++){
    		Tag tag = tagArr.get(j);
            // 改变当前点的坐标
            float rx1 = tag.locX;
            // Rotation about X, then Y, then Z. The order matters because rotations don't commute,
            // and the result is written back so rotation builds up from tick to tick.
            float ry1 = tag.locY * cos_mAngleX + tag.locZ * -sin_mAngleX;
            float rz1 = tag.locY * sin_mAngleX + tag.locZ * cos_mAngleX;
            
            float rx2 = cos_mAngleY * rx1 + sin_mAngleY * rz1;
            float ry2 = ry1;
            float rz2 = -sin_mAngleY * rx1 + cos_mAngleY * rz1;
    
            float rx3 = cos_mAngleZ * rx2 + -sin_mAngleZ * ry2;
            float ry3 = sin_mAngleZ * rx2 + cos_mAngleZ * ry2;
            float rz3 = rz2;
            
            tag.locX = rx3;
            tag.locY = ry3;
            tag.locZ = rz3;
            
            //设置缩放比例，从而产生一种立体的感觉
            int radiu = (int) (radius * 2);
            // Perspective from depth: with radius 100, radiu is 200. At rz3 = -100 this gives per
            // 2, scale 1.2 and alpha 1; at rz3 = 100 it gives per 0.67, scale 0.4 and alpha 0.33.
            float per = radiu / (radiu + rz3);
            tag.scale = per;
            tag.scale *= 0.6f;
            tag.alpha = per/2;
    	}
        
    	// Tag.compareTo sorts by descending locZ, so the nearest tags (lowest z, largest scale)
    	// come last and are painted on top.
    	Collections.sort(tagArr);
	}
	
    public void update() {
        synchronized (tagArr) {
	        // Rotation is skipped only when both the X and Y angles are at most 0.1 degree; the Z
	        // angle is not checked. A redraw is still posted.
	        if (Math.abs(mAngleX) > 0.1 || Math.abs(mAngleY) > 0.1) {
	            sineCosine(mAngleX, mAngleY, mAngleZ);
	    		updateAll();
	        }
        }
        postInvalidate();
    }
    
    private void sineCosine(float sX, float sY, float sZ) {
        // The angles are treated as degrees.
        final double degToRad = Math.PI / 180.0;
        sin_mAngleX = (float) Math.sin(sX * degToRad);
        cos_mAngleX = (float) Math.cos(sX * degToRad);
        sin_mAngleY = (float) Math.sin(sY * degToRad);
        cos_mAngleY = (float) Math.cos(sY * degToRad);
        sin_mAngleZ = (float) Math.sin(sZ * degToRad);
        cos_mAngleZ = (float) Math.cos(sZ * degToRad);
    }
    
    @Override
    public Iterator iterator() {
        return tagArr.iterator();
    }
    
	public void startAutoScroll(){
		// A thread that is already running is not started again.
		if(mThread==null){
			mThread = new Thread(this);
		}
		
		if(!mThread.isAlive()){
			mThread.start();
		}
	}
	
	@Override
	public void run() {
        // Only the inherited exit flag ends the loop. Any exception, an interrupted sleep
        // included, is printed and the loop continues.
        while(!exit){
			try {
				Thread.sleep(30);
				if(!onDrag){
					rigid();
					update();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
    
    //使其逐渐恢复滚动
    protected void rigid() {
        // After a drag, the angles shrink by speed each tick until both are at most 0.2. That
        // still passes update's 0.1 check, so an idle spin remains unless both angles end at or
        // below 0.1.
        if (Math.abs(mAngleX) > mAngle || Math.abs(mAngleY) > mAngle) {
            mAngleX *= speed;
            mAngleY *= speed;
        }
    }
	
}
