package com.obvanor.sns.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 可滑动的图片卡片面板；翻到最后时由宿主（LoadMore）加载下一页
 */
public class ImageSlidePanel extends FrameLayout {

	public ImageSlidePanel(Context context) {
		super(context);
	}

	public ImageSlidePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface LoadMore {
		void loadMore();
	}
}
