/*
 * A TextView that turns vertical drags on itself into movement of another view and into pull or
 * click callbacks. init must run before the first touch, because onTouchEvent uses the view and
 * callback it stores. At rest the other view sits at -pullOffsetMax, and while a finger moves it
 * is shifted down by the drag distance. A drag of more than 20px is no longer a click. On release
 * a click calls click(), and a drag longer than an eighth of mHeight calls pull().
 */
package com.obvanor.sns.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obvanor.sns.utils.BitmapUtil;

public class PullLoadView extends TextView {

    PullLoadViewCallback callback;

    private float touchStartY;
    private float touchCurrentY;
    private int mHeight;
    private boolean touchEnable = true;
    private boolean isClick = true;
    private View view;
    /**
     * Resting upward offset of the controlled view in pixels; each constructor sets it from 340dp.
     */
    float pullOffsetMax;

    public PullLoadView(Context context) {
        super(context);
        pullOffsetMax = BitmapUtil.dip2px(context,340);
    }

    public PullLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullOffsetMax = BitmapUtil.dip2px(context,340);
    }

    public PullLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pullOffsetMax = BitmapUtil.dip2px(context,340);
    }

    public void init(int mHeight, PullLoadViewCallback callback, View view){
        this.mHeight = mHeight;
        this.callback = callback;
        this.view = view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setTouchEnable(boolean enable) {
        touchEnable = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch disabled the event is still consumed (true is returned), but nothing moves
        // and no callback runs.
        if(touchEnable)
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isClick = true;
                touchStartY = event.getY();
                touchCurrentY = touchStartY;
            break;
            case MotionEvent.ACTION_UP:
                if(isClick) {
                    // Both branches snap the view back to its resting offset before any callback
                    // runs.
                    view.setY(-pullOffsetMax);
                    callback.click();
                } else {
                    view.setY(-pullOffsetMax);
                    // Example: mHeight 800 gives a threshold of 100px, so a 150px drag calls
                    // pull() and a 60px drag only snaps back.
                    if(Math.abs(touchCurrentY - touchStartY) > mHeight/8) {
                        callback.pull();
                    }
                }
            break;
            case MotionEvent.ACTION_MOVE:
                touchCurrentY = event.getY();
                if(Math.abs(touchCurrentY - touchStartY) > 20) {
                    isClick = false;
                }
                // Tracking freezes beyond a quarter of mHeight: with mHeight 800, once the drag
                // passes 200px the view keeps the last position it was given.
                if(Math.abs(touchCurrentY - touchStartY) < mHeight/4) {
                    view.setY(touchCurrentY - touchStartY - pullOffsetMax);
                }
                break;
        }
        return true;
    }

    public interface PullLoadViewCallback {
        void pull();
        void click();
    }
}
