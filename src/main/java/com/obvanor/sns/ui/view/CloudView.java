/*
 * Shows event images in a row that drifts right and wraps around. addClouds replaces the children
 * with one 240x160 image per element, placed 300 px apart, and each image opens CloudEventActivity
 * with its element when tapped. It then restarts MyThread, which posts a message every 20 ms
 * carrying the step in what. The handler, on the main thread, moves every child's left margin by
 * that step. Detaching stops the thread and reattaching starts a new one.
 */
package com.obvanor.sns.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.CloudEventElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.ui.map.CloudEventActivity;

import java.util.ArrayList;

public class CloudView extends RelativeLayout{
    private Context context;
    private MyThread myThread;
    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * view.
     */
    final Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            for(int i=0;i<getChildCount();i++){
                LayoutParams layoutParams= (LayoutParams) getChildAt(i).getLayoutParams();
                layoutParams.leftMargin+=msg.what;
                // When an image passes the right edge, its right margin goes negative by the
                // overflow: width 1080 and left 900 give 1080-900-240 = -60.
                if(layoutParams.leftMargin+240>getWidth()){
                    layoutParams.rightMargin=getWidth()-layoutParams.leftMargin-240;
                }
                // Once fully past the right edge, the image re-enters at -300, one spacing to the
                // left of the origin.
                if(layoutParams.leftMargin>getWidth()){
                    layoutParams.leftMargin=-300;
                }
                getChildAt(i).setLayoutParams(layoutParams);
            }
        }
    };

    public CloudView(Context context) {
        super(context);
        this.context=context;
    }

    public CloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public CloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only restarts a stopped thread; before the first addClouds there is none, so nothing
        // moves.
        if(myThread!=null&&!myThread.isAlive){
            myThread=new MyThread();
            myThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if(myThread!=null){
            // The loop exits after its current sleep; the thread is not interrupted.
            myThread.isAlive=false;
        }
        super.onDetachedFromWindow();
    }

    class MyThread extends Thread{
        /**
         * Written from the UI thread and read by the worker, hence volatile; this field is
         * distinct from Thread.isAlive().
         */
        public volatile boolean isAlive=true;
        @Override
        public void run() {
            super.run();
            super.run();
            // The step stays 1, so each image moves 1 px every 20 ms.
            int i=1;
            while(isAlive){
                Message message=Message.obtain();
                message.what=i;//每次移动的距离
                handler.sendMessage(message);
                try {
                    sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void addClouds(ArrayList<CloudEventElement> cloudEventElements){
        // Clears earlier images so repeated calls replace them instead of appending.
        removeAllViews();
        int i=0;
        for(final CloudEventElement element:cloudEventElements){
            ImageView imageView=new ImageView(context);
            // The same placeholder shows while loading, for an empty URL and on failure.
            ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + element.getDisplayTypeUrl(), imageView, new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.icon_system)
                    .showImageForEmptyUri(R.mipmap.icon_system)
                    .showImageOnFail(R.mipmap.icon_system)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build());
            LayoutParams layoutParams=new LayoutParams(240,160);
            layoutParams.leftMargin=i*300;
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, CloudEventActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("event",element);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            addView(imageView);
            i++;
        }
        // Flags the old loop to end after its current sleep, then a fresh thread takes over
        // feeding the handler.
        if(myThread!=null){
            myThread.isAlive=false;
            myThread=null;
        }
        myThread=new MyThread();
        myThread.start();
    }
}
