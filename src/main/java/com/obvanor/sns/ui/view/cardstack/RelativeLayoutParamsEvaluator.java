/*
 * Interpolates the four margins of RelativeLayout params for a property animator. It takes the
 * params returned by CardUtils.cloneParams(startValue), moves each margin linearly toward the end
 * value by fraction, truncates to int, and leaves every other field as the start value had it.
 */
package com.obvanor.sns.ui.view.cardstack;

import android.animation.TypeEvaluator;
import android.widget.RelativeLayout;

public class RelativeLayoutParamsEvaluator implements TypeEvaluator<RelativeLayout.LayoutParams> {

  @Override public RelativeLayout.LayoutParams evaluate(float fraction, RelativeLayout.LayoutParams startValue, RelativeLayout.LayoutParams endValue) {
    RelativeLayout.LayoutParams startLayoutParams = CardUtils.cloneParams(startValue);
    // Example: leftMargin going from 0 to 100 at fraction 0.25 gives 25.
    startLayoutParams.leftMargin = (int) (startLayoutParams.leftMargin + (endValue.leftMargin - startValue.leftMargin) * fraction);
    startLayoutParams.rightMargin = (int) (startLayoutParams.rightMargin + (endValue.rightMargin - startValue.rightMargin) * fraction);
    startLayoutParams.topMargin = (int) (startLayoutParams.topMargin + (endValue.topMargin - startValue.topMargin) * fraction);
    startLayoutParams.bottomMargin = (int) (startLayoutParams.bottomMargin + (endValue.bottomMargin - startValue.bottomMargin) * fraction);
    return startLayoutParams;
  }
}
