/*
 * Only a holder for the nested LoadMore callback; the class itself has no state or behaviour.
 */
package com.obvanor.sns.ui.view;

/**
 * 图片卡片面板的回调：翻到最后时由宿主（LoadMore）加载下一页
 */
public class ImageSlidePanel {

	public interface LoadMore {
		void loadMore();
	}
}
