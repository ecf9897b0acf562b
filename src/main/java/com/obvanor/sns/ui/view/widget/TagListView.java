package com.obvanor.sns.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.NatureOptionsElement;

import java.util.List;

/**
 * 流式排列的标签，一行放不下就换行。标签背景取 getBackgroundResId()，没有时用 nature_tag_bag
 */
public class TagListView extends ViewGroup {

	private OnTagClickListener onTagClickListener;
	private int spacing;

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.onTagClickListener = listener;
	}

	public void setTags(List<NatureOptionsElement> tags) {
		removeAllViews();
		for (NatureOptionsElement tag : tags) {
			addTag(tag);
		}
	}

	public void addTag(final NatureOptionsElement tag) {
		final TagView tagView = new TagView(getContext());
		tagView.setText(tag.getTitle());
		tagView.setBackgroundResource(tag.getBackgroundResId() != 0 ? tag.getBackgroundResId() : R.color.nature_tag_bag);
		tagView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onTagClickListener != null) {
					onTagClickListener.onTagClick(tagView, tag);
				}
			}
		});
		addView(tagView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth() + spacing;
			usedWidth = Math.max(usedWidth, x - spacing);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
				: usedWidth + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(width, resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + child.getMeasuredWidth(),
					getPaddingTop() + y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + spacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}

	public interface OnTagClickListener {
		void onTagClick(TagView tagView, NatureOptionsElement tag);
	}
}
