package com.obvanor.sns.ui.image.photoview.gestures;

/**
 * A callback to be invoked when a translate event occurs.
 */
public interface OnGestureListener {

    /**
     * Callback for drag events.
     * 
     * @param dx Change in the x position of the drag.
     * @param dy Change in the y position of the drag.
     */
    void onDrag(float dx, float dy);

    /**
     * Callback for fling events..
     * 
     * @param startX X position at the start of the fling.
     * @param startY Y position at the start of the fling.
     * @param velocityX Fling velocity along the x.
     * @param velocityY Fling velocity along the y.
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);

    /**
     * Callback for scale events.
     * 
     * @param scaleFactor Scale factor increment.
     * @param focusX Focus point X.
     * @param focusY Focus point Y.
     */
    void onScale(float scaleFactor, float focusX, float focusY);

}
