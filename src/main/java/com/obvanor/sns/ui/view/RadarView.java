/*
 * Draws a spinning radar. The radar1 image is the background, and radar2 is stretched over the
 * full bounds, rotated about the centre. Each onDraw advances the angle and posts a redraw 2ms
 * later, so the sweep animates for as long as the view keeps drawing.
 */
package com.obvanor.sns.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.obvanor.sns.client.R;

public class RadarView extends View{

    /**
     * Accumulated degrees. The value is never wrapped back; it is only read modulo 360.
     */
    private int rotateAngle = 0;
    private Context context;
    private Bitmap bitmap1,bitmap2;
    private Paint paint;

    public RadarView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init(){
        bitmap1 = BitmapFactory.decodeResource( context.getResources(), R.mipmap.radar1);
        bitmap2 = BitmapFactory.decodeResource( context.getResources(), R.mipmap.radar2);
        setBackground(getResources().getDrawable(R.mipmap.radar1));
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);
        paint.setFilterBitmap(false);
    }

    /**
     * The step depends on the angle: 8 degrees outside 60–300, 6 within 60–120 and 240–300, and 4
     * within 120–240, so the sweep slows through the middle. Examples: 350→358, 100→106, 180→184.
     */
    private int updateRotate(){
        if(rotateAngle %360 >60&& rotateAngle %360 <300){
            if((rotateAngle %360 <=120 && rotateAngle %360 >=60) || (rotateAngle %360 >=240 && rotateAngle %360 <=300)){
                rotateAngle +=6;
            }else if((rotateAngle %360 >=120 && rotateAngle %360 <=240) ){
                rotateAngle +=4;
            }
        }else{
            rotateAngle +=8;
        }
        return rotateAngle;
    }
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        canvas.rotate(updateRotate(), getWidth()/2, getHeight()/2);
        RectF dest = new RectF(0, 0, (float) getWidth(), (float) getHeight());
        canvas.drawBitmap(bitmap2,null,dest,paint);
        // Schedules the next frame; a new Handler is created on every draw, bound to the drawing
        // thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                postInvalidate();
            }
        }, 2);
    }
}
