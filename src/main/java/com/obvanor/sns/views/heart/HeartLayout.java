package com.obvanor.sns.views.heart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * 点赞飘心：每颗心从底部中间升起、左右漂移并淡出，结束后移除
 */
public class HeartLayout extends RelativeLayout {

	private static final long DURATION = 3000;
	private Random random = new Random();

	public HeartLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param color     心的颜色
	 * @param heartRes  心形（用 color 着色）
	 * @param borderRes 心的描边（原色画在上面）
	 */
	public void addHeart(int color, int heartRes, int borderRes) {
		final ImageView heart = new ImageView(getContext());
		heart.setImageBitmap(createHeart(color, heartRes, borderRes));
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		addView(heart, lp);

		AnimationSet set = new AnimationSet(true);
		float dx = (random.nextFloat() - 0.5f) * getWidth() / 2;
		set.addAnimation(new TranslateAnimation(0, dx, 0, -getHeight() * 0.8f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(DURATION);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 不能在动画回调里直接移除自身
				post(new Runnable() {
					@Override
					public void run() {
						removeView(heart);
					}
				});
			}
		});
		heart.startAnimation(set);
	}

	private Bitmap createHeart(int color, int heartRes, int borderRes) {
		Bitmap heart = BitmapFactory.decodeResource(getResources(), heartRes);
		Bitmap border = BitmapFactory.decodeResource(getResources(), borderRes);
		Bitmap bmp = Bitmap.createBitmap(border.getWidth(), border.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		canvas.drawBitmap(heart, (border.getWidth() - heart.getWidth()) / 2f,
				(border.getHeight() - heart.getHeight()) / 2f, paint);
		canvas.drawBitmap(border, 0, 0, null);
		return bmp;
	}
}
