/*
 * dispatchTouchEvent posts a delayed long-press on a draggable cell and cancels it if the finger
 * moves past the touch slop or lifts. When it fires, the cell is drawn into a bitmap and drag mode
 * starts; onTouchEvent then swaps cells as the finger crosses them, and dispatchDraw paints the
 * bitmap under the finger above the grid. Release or cancel ends the drag and unhides all cells.
 */
package com.obvanor.sns.ui.view.draggrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * 长按（dragResponseMS）可拖动的网格。适配器须实现 DragGridBaseAdapter：getDragItem 决定哪些格子能拖、
 * 能放，拖到另一格时 reorderItems 交换两格，拖动中的格子由 setHideItem 隐藏（-1 为都不隐藏）。
 */
public class DragGridView extends GridView {

	/**
	 * Long-press delay in milliseconds.
	 */
	private long dragResponseMS = 1000;
	private boolean isDrag = false;
	private int downX, downY, moveX, moveY;
	private int offsetX, offsetY;
	private int dragPosition = INVALID_POSITION;
	private Bitmap dragBitmap;
	private int touchSlop;
	private Handler handler = new Handler();

	private Runnable longClickRunnable = new Runnable() {
		@Override
		public void run() {
			// Child index is the adapter position minus the first visible position.
			View child = getChildAt(dragPosition - getFirstVisiblePosition());
			// If the cell is off screen or has no size, the drag simply does not start.
			if (child == null || child.getWidth() == 0 || child.getHeight() == 0) {
				return;
			}
			dragBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
			child.draw(new Canvas(dragBitmap));
			// Keeps the grab point: pressing 30 pixels right of a cell's left edge draws the
			// bitmap 30 pixels left of the finger.
			offsetX = downX - child.getLeft();
			offsetY = downY - child.getTop();
			moveX = downX;
			moveY = downY;
			isDrag = true;
			setPressed(false);
			// Stops parents, such as a scrolling container, from taking the gesture mid-drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			getDragAdapter().setHideItem(dragPosition);
		}
	};

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDragResponseMS(long dragResponseMS) {
		this.dragResponseMS = dragResponseMS;
	}

	private DragGridBaseAdapter getDragAdapter() {
		return (DragGridBaseAdapter) getAdapter();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			dragPosition = pointToPosition(downX, downY);
			// With any other adapter type, a long press never starts a drag.
			if (dragPosition != INVALID_POSITION && getAdapter() instanceof DragGridBaseAdapter
					&& getDragAdapter().getDragItem(dragPosition)) {
				handler.postDelayed(longClickRunnable, dragResponseMS);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Once dragging, movement no longer cancels anything.
			if (!isDrag && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
				handler.removeCallbacks(longClickRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(longClickRunnable);
			break;
		}
		// Events always reach the normal handling, so clicks and scrolling work until a drag
		// starts.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isDrag) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveX = (int) ev.getX();
			moveY = (int) ev.getY();
			int position = pointToPosition(moveX, moveY);
			// The target cell must also be draggable; other cells stay in place.
			if (position != INVALID_POSITION && position != dragPosition && getDragAdapter().getDragItem(position)) {
				getDragAdapter().reorderItems(dragPosition, position);
				// The hidden cell follows the dragged item to its new position.
				getDragAdapter().setHideItem(position);
				dragPosition = position;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDrag = false;
			dragBitmap = null;
			getDragAdapter().setHideItem(-1);
			break;
		}
		// Every event is consumed while dragging, so the grid does not scroll.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isDrag && dragBitmap != null) {
			// Drawn after the children, so the bitmap floats above them.
			canvas.drawBitmap(dragBitmap, moveX - offsetX, moveY - offsetY, null);
		}
	}
}
