/*
 * Pages through views that the caller has already built, one view per page. When a page is
 * created, its view is added to the pager and its two answer buttons (no and yes) get the shared
 * click listener. The list of views stays null until setDataSource or addView, and the count
 * treats null as zero pages.
 */
package com.obvanor.sns.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obvanor.sns.client.R;

import java.util.ArrayList;
import java.util.List;

public class QuestionRecycleAdapter extends PagerAdapter{
	private List<View>mListViews;
	private View.OnClickListener listener;
	
	public void setOnClickListener(View.OnClickListener l){ 
		listener=l; 
	}
	public void setDataSource(List<View>list){
		mListViews=list;
		this.notifyDataSetChanged();
	}
	public void addView(View v) {
		if (mListViews==null) {
			mListViews=new ArrayList<View>();
		}
		mListViews.add(v);
		this.notifyDataSetChanged();
    }
	public View getView(int v) {
		return mListViews.get(v);
	}
	
	/**
	 * Removes the view only when the index is below the current size; the pager is notified either
	 * way.
	 */
	public void clesrView(int v) {
		if(v<mListViews.size())
		mListViews.remove(v);
		this.notifyDataSetChanged();
    }
    public void clear(){
    	if(mListViews!=null)
    	mListViews.clear();
    	this.notifyDataSetChanged();
    }
	@Override
	public int getCount() {
		return mListViews==null?0:mListViews.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inserted at child index 0 of the container. The same view object is returned as the page
		// key.
		container.addView(mListViews.get(position), 0);
		View ly= mListViews.get(position);
		// Listeners are attached each time a page is created, so a listener set after
		// setDataSource still reaches pages built later.
		ly.findViewById(R.id.ques_ansno).setOnClickListener(listener);
		ly.findViewById(R.id.ques_ansyes).setOnClickListener(listener);
		return ly;
	}
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Page keys are the views themselves, so the match is by identity.
		return  arg0 == arg1;
	}
}
