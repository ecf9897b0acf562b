/*
 * Declares a touch-event analyser that reports scaling state and notifies one listener.
 */
package com.obvanor.sns.ui.image.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean isScaling();

    boolean onTouchEvent(MotionEvent event);

    void setOnGestureListener(OnGestureListener listener);

}
