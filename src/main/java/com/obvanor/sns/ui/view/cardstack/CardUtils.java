/*
 * Builds new RelativeLayout params from an existing set, so changing the copy leaves the source as
 * it was.
 */
package com.obvanor.sns.ui.view.cardstack;

import android.widget.RelativeLayout;

public class CardUtils {

    /**
     * 复制宽高、四边距和全部规则
     */
    public static RelativeLayout.LayoutParams cloneParams(RelativeLayout.LayoutParams params) {
        RelativeLayout.LayoutParams copy = new RelativeLayout.LayoutParams(params.width, params.height);
        copy.leftMargin = params.leftMargin;
        copy.topMargin = params.topMargin;
        copy.rightMargin = params.rightMargin;
        copy.bottomMargin = params.bottomMargin;
        int[] rules = params.getRules();
        // The rules array is indexed by verb, so addRule(i, rules[i]) restores each one, and unset
        // rules are copied as 0.
        for (int i = 0; i < rules.length; i++) {
            copy.addRule(i, rules[i]);
        }
        return copy;
    }
}
