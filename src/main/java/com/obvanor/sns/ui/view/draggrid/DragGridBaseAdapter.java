/*
 * Declares adapter hooks for a drag grid: reorder two positions, hide one item, and ask whether a
 * position can be dragged.
 */
package com.obvanor.sns.ui.view.draggrid;

public interface DragGridBaseAdapter {

    void reorderItems(int originalPosition, int newPosition);

    void setHideItem(int hidePosition);

    boolean getDragItem(int position);  // 判断是否可以拖拽

}
