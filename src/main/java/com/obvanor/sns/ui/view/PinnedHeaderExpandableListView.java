/*
 * Expandable list that declares the HeaderAdapter contract for a pinned group header; the view
 * adds nothing to ExpandableListView beyond its constructor.
 */
package com.obvanor.sns.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * 分组头部可固定的可展开列表；分组头的状态由适配器（HeaderAdapter）给出
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface HeaderAdapter {
		/** 0 隐藏，1 可见，2 被下一组顶上去；childPosition 为 -1 时指分组行本身 */
		int getHeaderState(int groupPosition, int childPosition);

		/**
		 * Fills the header view for the given position; alpha is handed over for the adapter to
		 * apply.
		 */
		void configureHeader(View header, int groupPosition, int childPosition, int alpha);

		/**
		 * Click status is stored and read back per group by the adapter itself.
		 */
		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}
}
