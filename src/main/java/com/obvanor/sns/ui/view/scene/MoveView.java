/*
 * Parallax scene view. init builds three LinearLayouts from a SceneConfig's image lists, 3, 2.5
 * and 2 screen widths wide, stacked with l1 in front. A MoveThraed posts to scrollHandler about
 * every 60ms, which shifts the layers' left margins by 4, 3 and 2 pixels times rate, so the front
 * layer moves fastest. The context must be a BaseActivity, since mWidth is read by casting it.
 * Detaching stops the thread and drops pending steps; re-attaching restarts it once the first
 * start has happened.
 */
package com.obvanor.sns.ui.view.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravobex.studio.client.BaseActivity;

public class MoveView extends RelativeLayout  {


    public LinearLayout l1;
    public LinearLayout l2;
    public SceneConfig config;
    public LinearLayout l3;
    /**
     * Remains true until init's delayed check either starts scrolling or defers it. While true,
     * onAttachedToWindow does not start the thread.
     */
    public boolean isFirst = true;
    /**
     * Direction of travel: -1 moves the layers left and 1 moves them right. It is multiplied by
     * each layer's speed.
     */
    public int rate = -1;
    public MoveThraed moveThraed;

    public MoveView(Context context) {
        super(context);
        this.context = context;
    }

    public MoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MoveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public Context context;

    public void init(SceneConfig config){

        this.config = config;
        l1 =new LinearLayout(context);
        l2 =new LinearLayout(context);
        l3 =new LinearLayout(context);
        // The width given here is replaced on the next line, making l1 three screen widths wide.
        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(((BaseActivity) context).mWidth * 2, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams1.width = ((BaseActivity) context).mWidth*3;
        l1.setLayoutParams(layoutParams1);

        ViewGroup.LayoutParams layoutParams2 = new ViewGroup.LayoutParams(((BaseActivity) context).mWidth * 2, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams2.width = (int)(((BaseActivity) context).mWidth*2.5);
        l2.setLayoutParams(layoutParams2);

        ViewGroup.LayoutParams layoutParams3 = new ViewGroup.LayoutParams(((BaseActivity) context).mWidth * 2, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams3.width = ((BaseActivity) context).mWidth*2;
        l3.setLayoutParams(layoutParams3);

        for(ScenePng png:config.list1){
            LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // Scene coordinates are scaled: x is doubled into leftMargin and y is multiplied by 10
            // into topMargin. For example, x 15 and y 4 give 30 and 40. A y of -1 pins the image
            // to the bottom instead.
            ps.leftMargin = png.x*2;
            if(png.y==-1){
                ps.bottomMargin = 0;
                ps.gravity = Gravity.BOTTOM;
            }else {
                ps.topMargin = png.y*10;
            }
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(png.bitmap);
            imageView.setLayoutParams(ps);
            l1.addView(imageView);
        }
        for(ScenePng png:config.list2){
            LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            ps.leftMargin = png.x*2;
            if(png.y==-1){
                ps.bottomMargin = 0;
                ps.gravity = Gravity.BOTTOM;
            }else {
                ps.topMargin = png.y*10;
            }
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(png.bitmap);
            imageView.setLayoutParams(ps);
            l2.addView(imageView);
        }
        for(ScenePng png:config.list3){
            // Back-layer images are each two screen widths wide and stretched with FIT_XY.
            LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(((BaseActivity) context).mWidth * 2,ViewGroup.LayoutParams.WRAP_CONTENT);
            ps.leftMargin = png.x*2;
            if(png.y==-1){
                ps.bottomMargin = 0;
                ps.gravity = Gravity.BOTTOM;
            }else {
                ps.topMargin = png.y*10;
            }
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(png.bitmap);
            imageView.setLayoutParams(ps);
            l3.addView(imageView);
        }
        // The add order sets the drawing order: l3 is drawn first and l1 last, on top.
        addView(l3);
        addView(l2);
        addView(l1);
        // After 500ms, a null window token means the view is not attached. isFirst is then cleared
        // so that onAttachedToWindow starts scrolling later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getWindowToken() != null) {
                    start();
                } else {
                    isFirst = false;
                }
            }
        },500);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Limits the measured width to at most three screen widths, which is l1's width, whatever
        // spec the parent passes.
        int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(((BaseActivity) context).mWidth*3,MeasureSpec.AT_MOST);
        super.onMeasure(newWidthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i("roman","draw");
        if(isFirst){

        }
    }

    /**
     * Clearing isFirst lets each later attach restart the thread.
     */
    public void start(){
        isFirst = false;
        startThread();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isFirst) startThread();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The loop sees the volatile flag after its current sleep. Removing message 0 drops queued
        // steps so none run after detach.
        if (moveThraed != null) moveThraed.isContinue = false;
        scrollHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    Handler scrollHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The cast holds because addView into this RelativeLayout replaced the plain
            // ViewGroup.LayoutParams from init with RelativeLayout.LayoutParams. Messages must
            // therefore only arrive after init.
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)l1.getLayoutParams();
            int left1 = params1.leftMargin;
            // Only l1 decides turns. Example with mWidth 1080: moving left 4px per tick, rate
            // flips to 1 once leftMargin drops below -2160, and flips back to -1 once leftMargin
            // is above 0.
            if(((BaseActivity)context).mWidth*2+left1<0&&rate ==-1){
                rate = 1;
            }
            if(params1.leftMargin>0&&rate ==1){
                rate = -1;
            }

            params1.leftMargin = params1.leftMargin +rate*4;
            l1.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)l2.getLayoutParams();
            // l2 and l3 follow the same rate at 3 and 2 pixels per tick, so they drift against l1
            // to give depth.
            params2.leftMargin = params2.leftMargin +rate*3;
            l2.setLayoutParams(params2);

            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams)l3.getLayoutParams();
            params3.leftMargin = params3.leftMargin +rate*2;
            l3.setLayoutParams(params3);
        }
    };

    class MoveThraed extends Thread{

        /**
         * Volatile because the UI thread writes it while this loop reads it.
         */
        public volatile boolean isContinue = true;

        @Override
        public void run() {
            super.run();
            while (isContinue){
                try {
                    // An interrupt is only logged; the loop continues until isContinue is false.
                    sleep(60);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                scrollHandler.sendEmptyMessage(0);
            }
        }
    };

    public void startThread(){

        // Stops any earlier thread so that only one keeps feeding scrollHandler. The old one may
        // still send one more step after its sleep.
        if(moveThraed!=null)moveThraed.isContinue = false;
        moveThraed = new MoveThraed();
        moveThraed.start();
    }
}
