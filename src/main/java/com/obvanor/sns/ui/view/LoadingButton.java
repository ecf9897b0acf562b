/*
 * Draws a button as 19 small dots on a 270° arc that starts at 135°, 15° apart, and fills them
 * blue as progress rises. init computes the geometry from the view's size; since the constructors
 * run before layout, onDraw re-runs init on its first pass. While loading, each draw colours the
 * dots up to the progress angle and schedules another draw after 20 ms. reset clears the state and
 * flags the geometry to be rebuilt.
 */
package com.obvanor.sns.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class LoadingButton extends Button {

	private float x = 550;
	private float y = 550;
	private float radius = 180;
	/**
	 * Radius of each dot.
	 */
	private float smallRadius = SMALL_RADIUS;
	private List<Point> triPoints = new ArrayList<Point>();
	private boolean isLoading = false;
	private boolean isFirst = true;
	/**
	 * Progress from 0 to 100, mapped onto the 270° arc.
	 */
	private float progress = 0;

	// 只显示圆弧的四分之三
	float lengthX = radius * 3 / 4;
	float lengthY = radius * 3 / 4;
	
	private static final float OFFSET = 0;
	private static final float ELASTICITY_STEP = 10;
	private static final float RADIUS = 180;
	private static final float SMALL_RADIUS = 6;
	private static final int START_ANGLE = 135;
	private static final int ANGLE = 270;
	private static final int PROGRESS = 100;
	
	private Paint loadingPaint;
	private Paint smallPaint;
	private static final int BLUE_ONE = Color.rgb(0x2E, 0xA4, 0xF2);
	private static final int DURATION = 20;
	
	public float getProgress() {
		return progress;
	}

	public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Values above 100 are held at 100 and don't switch loading on; any other value also starts
	 * loading.
	 */
	public void setProgress(float progress) {
		if (progress > PROGRESS) {
			this.progress = PROGRESS;
		} else {
			this.progress = progress;
			isLoading = true;
		}
	}

	public LoadingButton(Context context) {
		// Chains to the three-argument constructor, so init runs more than once, all before the
		// view has a size.
		this(context, null);
		init();
	}

	public LoadingButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measure(widthMeasureSpec, true),
				measure(heightMeasureSpec, false));
	}

	private int measure(int measureSpec, boolean isWidth) {
		int result;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int padding = isWidth ? getPaddingLeft() + getPaddingRight()
				: getPaddingTop() + getPaddingBottom();
		// EXACTLY takes the given size. Otherwise the result is the minimum plus padding; under
		// AT_MOST the width grows to the available size while the height is capped by it.
		if (mode == MeasureSpec.EXACTLY) {
			result = size;
		} else {
			result = isWidth ? getSuggestedMinimumWidth()
					: getSuggestedMinimumHeight();
			result += padding;
			if (mode == MeasureSpec.AT_MOST) {
				if (isWidth) {
					result = Math.max(result, size);
				} else {
					result = Math.min(result, size);
				}
			}
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isFirst) {
			init();
			isFirst = false;
		}
		for (Point point : triPoints) {
			canvas.drawCircle(point.x, point.y, smallRadius, smallPaint);
		}
		if (isLoading) {
			loading(canvas);
		}
		super.onDraw(canvas);
	}

	private void init() {
		float temp = 0;
		// Uses half the shorter side; with OFFSET 0 the radius loses ELASTICITY_STEP/RADIUS of it,
		// so a 200x100 view gives 50 - 10*50/180 ≈ 47.2.
		if (getHeight() > getWidth()) {
			temp = getWidth() / 2;
		} else {
			temp = getHeight() / 2;
		}
		radius = temp - OFFSET * temp / RADIUS - ELASTICITY_STEP * temp / RADIUS;// 半径
		x = -getPaddingLeft() + getWidth()/ 2;
		y = -getPaddingTop() + getHeight() / 2;
		initializePaints();
		triPoints.clear();
		// Angles from 135 to 405 in steps of 15 give 19 points; each keeps its angle in radiu for
		// the progress test.
		for (int i = START_ANGLE; i < START_ANGLE + 271; i = i + 15) {
			Point point = new Point();
			// 以角度计算，确定每个点的坐标
			
			point.x = x + radius * (float) Math.cos(i * Math.PI / 180);
			point.y = y + radius * (float) Math.sin(i * Math.PI / 180);
			point.radiu = i;
			triPoints.add(point);
		}
	}

	public void startAnimating() {
		isLoading = true;
		invalidate();
	}

	public void reset() {
		isLoading = false;
		progress = 0;
		triPoints.clear();
		// The next onDraw re-runs init, which rebuilds the cleared dots.
		isFirst = true;

		lengthX = radius * 9 / 10;
		lengthY = radius * 9 / 10;
		invalidate();
	}

	private void loading(Canvas canvas) {
		// Maps progress to an angle: 50 gives 135+135 = 270, so the 10 dots from 135 to 270 turn
		// blue.
		float temp = progress / PROGRESS * ANGLE;
		temp += START_ANGLE;
		for (Point point : triPoints) {
			if (point.radiu <= temp) {
				canvas.drawCircle(point.x, point.y, smallRadius, loadingPaint);
			}
		}
		// Keeps redrawing while isLoading is true; reset ends the loop by clearing it.
		postInvalidateDelayed(DURATION);
	}

	static class Point {
		/**
		 * radiu holds the dot's angle in degrees, not a radius.
		 */
		public float x, y, radiu;

		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public Point() {
			x = -1;
			y = -1;
			radiu = 0;
		}
	}

	protected void initializePaints() {
		loadingPaint = new Paint();
		loadingPaint.setAntiAlias(true);
		loadingPaint.setStyle(Paint.Style.FILL);
		loadingPaint.setColor(BLUE_ONE);

		smallPaint = new Paint();
		smallPaint.setAntiAlias(true);
		// No color is set, so the unfilled dots use Paint's default black.
		smallPaint.setStyle(Paint.Style.FILL);
	}

}
