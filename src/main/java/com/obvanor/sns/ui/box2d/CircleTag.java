/*
 * Holds one bubble's drawing state in view pixels: x and y are the top-left corner of its 2r
 * square, written by Circle2DView's physics loop, and r is the radius. drawCircle paints the
 * bitmap in that square, then an animation frame chosen by drawAnim, placed according to the data
 * object's home type and whether its user isMe. The deleted, isRecycle and zoom flags drive
 * removal, drawing and tap handling in the view and the factory.
 */
package com.obvanor.sns.ui.box2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.obvanor.sns.elements.HomeBaseElement;
import com.obvanor.sns.elements.NewUserElement;

import java.util.ArrayList;

public class CircleTag {
	public ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
	/**
	 * Frame cycle length in draw calls; drawAnim resets it on every call.
	 */
	private int max = 24;
	/**
	 * Number of draw calls each animation frame stays on screen.
	 */
	private int rate = 6;
	private int count = 0;
	public boolean isRecycle = false;
	public Bitmap bitmap;
	private float x, y;
	private float r;
	private float angle;
	private boolean zoom;
	private boolean deleted;
	private Object obj;
	private CircleItemListener listener;
	private int type;
	public boolean moveEnable = true;

	public String emotionPath;

	public CircleTag(float x, float y, float r, Bitmap bitmap) {
		this.x = x;
		this.y = y;
		this.r = r;
		this.bitmap = bitmap;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getR() {
		return r;
	}

	public void setR(float r) {
		this.r = r;
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public void setAnimFrames(ArrayList<Bitmap> anims) {
		this.frames = anims;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void drawCircle(Canvas canvas, Paint paint) {
		canvas.save();
		canvas.rotate(angle, x + r, y + r);
		if (bitmap != null) {
			RectF dst = new RectF(x, y, x + r + r, y + r + r);
			canvas.drawBitmap(bitmap, null, dst, paint);
			if (obj instanceof HomeBaseElement) {
				if (((HomeBaseElement) obj).getHomeType().equals("111111")) {
					// 不是自己
					if (!((NewUserElement)obj).getHomeDataMap().isMe()) {
						drawAnim(canvas, dst, paint);
					} else {
						RectF dst1 = new RectF(x - 20f, y - 15f, x
								+ r + 40f, y + r + 40f);
						drawAnim(canvas, dst1, paint);
					}
				} else {
					// For other home types the overlay is a 3r-wide box reaching up and left, 20
					// px taller than wide, whose bottom-right corner is the bubble's centre.
					RectF dst2 = new RectF(x - r * 2, y - r * 2 - 20, x + r, y
							+ r);
					drawAnim(canvas, dst2, paint);
				}

			}

		}
		canvas.restore();
	}

	/**
	 * Advances count once per call and shows frame count / rate. With max 24 and rate 6, frames 0
	 * to 3 each show for six calls; with max 600, indices 0 to 99 come up, and those past the
	 * list's end draw nothing.
	 */
	public void drawAnim(Canvas canvas, RectF dst, Paint paint) {
		if (obj instanceof HomeBaseElement) {
			if (((HomeBaseElement) obj).getHomeType().equals("111111")) {
				// 不是自己
				if (!((NewUserElement)obj).getHomeDataMap().isMe()) {
					max = 600;
				} else {
					max = 24;
				}
			} else {
				max = 24;
			}
		}
		if (frames != null) {
			count++;
			count %= max;
			int index = count / rate;
			if (index < frames.size() && frames != null
					&& frames.get(index) != null) {
				canvas.drawBitmap(frames.get(index), null, dst, paint);
			}
		}
	}

	public void setListener(CircleItemListener listener) {
		this.listener = listener;
	}

	public CircleItemListener getListener() {
		return listener;
	}

	/**
	 * True once the circle's right edge has passed the left screen edge.
	 */
	public boolean isOutScreen() {
		return x + r < 0;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isZoom() {
		return zoom;
	}

	/**
	 * Scales r by 3/2 or 2/3, so 40 becomes 60 and back to 40; callers must alternate true and
	 * false, as two calls with true grow it twice.
	 */
	public void setZoom(boolean zoom) {
		if (zoom) {
			r = r * 3 / 2f;
		} else {
			r = r * 2 / 3f;
		}
		this.zoom = zoom;
	}

	/**
	 * Hit test against the 2r bounding square, edges excluded.
	 */
	public boolean onTouchIn(float sx, float sy) {
		return sx > x && sx < x + r + r && sy > y && sy < y + r + r;
	}

}
