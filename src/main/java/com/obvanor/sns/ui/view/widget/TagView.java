package com.obvanor.sns.ui.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TagListView 里的一个标签
 */
public class TagView extends TextView {

	public TagView(Context context) {
		super(context);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(pad * 2, pad, pad * 2, pad);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
	}
}
