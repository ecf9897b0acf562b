/*
 * A Button whose background is a user picture cut to a rounded square of cellWidth - 3 pixels,
 * with the icon_system image laid over it. setBackgroundImage decodes the overlay, passes both
 * bitmaps to toRoundBitmap and installs the result. A null source leaves the current background in
 * place.
 */
package com.obvanor.sns.ui.bubbles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.obvanor.sns.client.R;

/**
 * 圆圈控件
 * 
 */
public class BubblesView extends Button{

	private Paint paint = new Paint();
	private int cellWidth;
	private int seqIndex = -1;
	
	public BubblesView(Context context) {
		super(context);
		
		// Only this constructor reads cellWidth; with the attribute constructor it stays 0.
		cellWidth = (int) getResources().getDimension(R.dimen.bubble_size);
	}
	
	public BubblesView(Context context, AttributeSet attrs) {
		
		super(context,attrs);
	}
	
	public void setSeqIndex(int seqIndex){
		this.seqIndex = seqIndex;
	}
	
	public void setBackgroundImage(Bitmap  source){
		
		if(source != null){
		
			Bitmap frontBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.icon_system);
			//先裁剪圆形图
			Bitmap bitmap = toRoundBitmap(source,frontBitmap);
			//再叠加背景
	    	setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}
	
    /**
     * The output takes the overlay's size. The source is stretched into the rect and kept only
     * where the rounded rect was painted, then the overlay is drawn on top at its own size.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap,Bitmap frontBitmap) {
        int width = frontBitmap.getWidth();
        int height = frontBitmap.getHeight();
        
        //建立对应bitmap的画布
        Bitmap output = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        paint.setAntiAlias(true);
        //圆形裁剪区域
        RectF rect = new RectF(0, 0, cellWidth - 3 ,cellWidth -3);
        // Integer division, so cellWidth 101 gives 50. A radius of half the side turns the rect
        // into a near circle.
        float roundPx = cellWidth/2;
        //绘制圆角矩形
        canvas.drawRoundRect(rect, roundPx, roundPx, paint);
        //设置相形图重叠时的处理方式，如果不设置，不能达到预想的效果
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //把原图画到矩形上
        canvas.drawBitmap(bitmap, null, rect, paint);
        //叠加前景图
        canvas.drawBitmap(frontBitmap, 0, 0, null);
        return output;
    }
}
