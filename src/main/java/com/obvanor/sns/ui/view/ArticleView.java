/*
 * Draws a wave-like pattern that grows line by line. On the first draw it fills a list with one
 * Line per step, from 0 up to three fifths of the width plus 30. Each Line joins a random point
 * near a base point on a descending diagonal to a random point near that base point's mirror on a
 * second diagonal, with short white stubs at both ends. A background thread then raises count once
 * per line and messages the handler, which invalidates. onDraw draws only the first count lines,
 * so the pattern appears progressively.
 */
package com.obvanor.sns.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.obvanor.sns.client.R;

import java.util.ArrayList;

public class ArticleView extends RelativeLayout{
    /**
     * paint draws the black wave segments, paint1 the white end stubs.
     */
    private Paint paint, paint1;
    private Canvas mcanvas;
    private Bitmap bitmap;
    private Context context;
    private MyHandler myHandler;
    private MyThread myThread;
    private ArrayList<Line> lines=new ArrayList<>();
    /**
     * Number of lines drawn so far; raised by MyThread and read by onDraw.
     */
    private int count=0;

    class Line{
        /**
         * start and end are the wave endpoints; head and tail lie 5 px beyond them on the same x+y
         * diagonal.
         */
        public WavePoint start,end,head,tail;

        public Line(WavePoint start, WavePoint end, WavePoint head, WavePoint tail) {
            this.start = start;
            this.end = end;
            this.head = head;
            this.tail = tail;
        }
    }
    class WavePoint {
        /**
         * spread is the offset applied to the base point as (x+spread, y-spread); rank steers how
         * spread changes at the next step.
         */
        public int x,y,spread,rank;

        public WavePoint(int x, int y,int spread,int rank) {
            this.x = x;
            this.y = y;
            this.spread=spread;
            this.rank=rank;
        }
        @Override
        public String toString(){
            return "A{x="+x+", y="+y+", ran="+spread+", rank="+rank+"}";
        }
    }

    public ArticleView(Context context) {
        super(context);
        this.context=context;
        init();
    }

    public ArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public ArticleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        init();
    }

    private void init(){
        // A ViewGroup skips onDraw by default; clearing this flag makes onDraw run.
        setWillNotDraw(false);
        paint =new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint1 =new Paint();
        paint1.setColor(Color.WHITE);
        paint1.setAntiAlias(true);
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeWidth(3);
        inflate(context, R.layout.home_read_article, null);
        // A Handler created with no looper argument binds to the constructing thread's looper, so
        // its invalidations run on that thread.
        myHandler=new MyHandler();
        postInvalidate();
    }

    /**
     * 创建一个随机点
     * @param base
     */
    private WavePoint getRandomPoint(WavePoint base, int i, int line){//基准点，第几个，第几条线
        int ran,rank;
        // First point: offset 0, so it equals the base point, and rank is random. count in 1..5
        // and sign f give, for count 2 and f 1, (int)(random*6+1), so 1 to 6.
        if(i==0){
            int f=1;
            int count=(int) (Math.random()*5+1);
            ran=0;
            if(Math.random()>0.5){
                f=1;//向右
            }else{
                f=-1;//向左
            }
            rank=(int) (Math.random()*(count*f*3)+f);
        }else{//以前一个点为基准随机，且要和上一个点保持一定的渐变
            int mRank,mRan;
            if(line==1){
                mRank=lines.get(i-1).start.rank;
                mRan=lines.get(i-1).start.spread;
            }else{
                mRank=lines.get(i-1).end.rank;
                mRan=lines.get(i-1).end.spread;
            }
            // 80% of the time the previous spread and rank carry over unchanged.
            if(Math.random()<0.8){
                return new WavePoint(base.x+mRan,base.y-mRan,mRan,mRank);
            }else if(mRank>0){
                // Otherwise spread grows by one and rank becomes mRank-1, held at zero. A previous
                // spread of 3 and rank of 2 gives spread 4, rank 1.
                ran=mRan+1;
                if(Math.random()>0.5){
                    rank=mRan+mRank-ran;//向左
                    if(rank<0){
                        rank=0;
                    }
                }else{
                    rank=mRan+mRank-ran;//向右
                    if(rank<0){
                        rank=0;
                    }
                }
            }else if(mRank<0){
                ran=mRan+1;
                if(Math.random()>0.5){
                    rank=mRan+mRank-ran;//向左
                    if(rank>0){
                        rank=0;
                    }
                }else{
                    rank=mRan+mRank-ran;//向右
                    if(rank>0){
                        rank=0;
                    }
                }
            }else{
                // At rank zero a new random rank is drawn and spread stays the same; draws repeat
                // until spread+rank lies between 0 and 20.
                int f=1;
                int count=(int) (Math.random()*5+1);
                if(Math.random()>0.5){
                    f=1;//向右
                }else{
                    f=-1;//向左
                }
                rank=(int) (Math.random()*(count*f*3)+f);
                ran=mRan;
                while(Math.abs(ran+rank)>20||ran+rank<0){
                    count=(int) (Math.random()*5+1);
                    if(Math.random()>0.5){
                        f=1;//向右
                    }else{
                        f=-1;//向左
                    }
                    rank=(int) (Math.random()*(count*f*3)+f);
                }
            }
        }
        // Raising x and lowering y by the same amount keeps x+y equal to the base point's, so the
        // point slides along that diagonal.
        return new WavePoint(base.x+ran,base.y-ran,ran,rank);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mcanvas=canvas;
        // Lines are built once, from the width at the first draw; later size changes don't rebuild
        // them.
        if(lines.size()==0){
            for(int i=0;i<getWidth()*3/5+30;i++){
                WavePoint base=getBasePoint(i);//基准点
                WavePoint mirror=getMirrorPoint(base);//基准点的镜像点
                WavePoint a=getRandomPoint(base,i,1);//以基准点为起点的随机点
                WavePoint b=getRandomPoint(mirror,i,2);//以镜像点为起点的随机点
                // Stubs sit 5 px further out along the same diagonal as their endpoint.
                WavePoint c=new WavePoint(a.x+5,a.y-5,0,0);
                WavePoint d=new WavePoint(b.x-5,b.y+5,0,0);
                Line cache=new Line(a,b,c,d);
                lines.add(cache);
                Log.i("roman",a.toString()+"******"+b.toString());
                Log.i("roman",c.toString()+"//////"+d.toString());
            }
        }
        // The thread starts only once; when it ends, count equals the number of lines.
        if(myThread==null){
            myThread=new MyThread();
            myThread.start();
        }
        for(int i=0;i<count;i++){
            Line line=lines.get(i);
            canvas.drawLine(line.head.x,line.head.y,line.start.x,line.start.y,paint1);//白色线段
            canvas.drawLine(line.start.x,line.start.y,line.end.x,line.end.y,paint);//黑色波形
            canvas.drawLine(line.end.x,line.end.y,line.tail.x,line.tail.y,paint1);//白色线段
        }
        int res=0;
        // Picks one of three scroll images by count, cycling with each line; the previous bitmap
        // is recycled before the next is decoded.
        switch(count%3){
            case 0:
                res=R.mipmap.scroll;
                break;
            case 1:
                res=R.mipmap.scroll2;
                break;
            case 2:
                res=R.mipmap.scroll3;
                break;
        }
        if(bitmap!=null){
            bitmap.recycle();
        }
        bitmap=BitmapFactory.decodeResource(context.getResources(), res);
        super.onDraw(canvas);
    }

    class MyThread extends Thread{
        @Override
        public void run() {
            super.run();
            // Sleeps 1 ms every third line; each step sends one message, so the view redraws with
            // one more line.
            for (int i = 0; i < lines.size(); i++) {
                if(i%3==0){
                    try {
                        sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                count++;
                myHandler.sendEmptyMessage(0);
            }
        }
    }

    class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            postInvalidate();
        }
    }
    /**
     * 准备好基准点
     * @return
     */
    private WavePoint getBasePoint(int i){
        int x=i;
        // Base points descend from the origin. The denominator is 50 more than the loop's end, so
        // y stays below height-80, keeping the points clear of the bottom. For width 500 and
        // height 400, x=190 gives 320*190/380 = 160.
        int y=(this.getHeight()-80)*x/(getWidth()*3/5+80);//斜线离底部要有一定的距离
        return new WavePoint(x,y,0,0);
    }

    /**
     * 根据基准点来算出镜像点
     * @param base
     * @return
     */
    private WavePoint getMirrorPoint(WavePoint base){
        // Finds the point with the same x+y on the line y = height/2 + x*5*height/(6*width). For
        // width 500, height 400 and base (190,160): x = 150*3000/5000 = 90 and y = 260, which
        // matches 200 + 90*2000/3000.
        int x=(base.x+base.y-getHeight()/2)*6*getWidth()/(5*getHeight()+6*getWidth());//镜像点的x+y与基准点的x+y相同
        int y=base.x+base.y-x;
        return new WavePoint(x,y,0,0);
    }
}
