package com.obvanor.sns.ui.box2d;

import org.jbox2d.dynamics.Body;

/**
 * Called by switchBody when an already zoomed bubble is tapped again.
 */
public interface CircleItemListener {
	/**
	 * 泡泡点击回调
	 * @param circleTag
	 * @param body
	 */
	public void onItemClick(CircleTag circleTag,Body body);
}
