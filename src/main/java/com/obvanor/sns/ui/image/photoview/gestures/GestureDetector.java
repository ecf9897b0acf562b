package com.obvanor.sns.ui.image.photoview.gestures;

import android.view.MotionEvent;

/**
 * User interaction detector Interface which have the responsibility of detect
 * and handle translate gestures on a view.
 */
public interface GestureDetector {

    /**
     * Reports whether a scale gesture is currently in progress, separately from whether
     * onTouchEvent handled the event.
     */
    boolean isScaling();

    /**
     * Analyzes a touch event and call a listener in case of identifying an
     * event.
     * 
     * @param event
     *            that gonna be analysed
     * @return true if the event is handled.
     */
    boolean onTouchEvent(MotionEvent event);

    /**
     * Set the gesture listener.
     * 
     * @param listener to be set.
     */
    void setOnGestureListener(OnGestureListener listener);

}
