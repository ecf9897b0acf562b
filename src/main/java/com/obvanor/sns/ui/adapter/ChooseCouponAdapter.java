/*
 * Shows a list of coupons in which at most one row carries a check mark. setDataSource supplies
 * the list and chooseCoupon records the picked position, and both trigger a redraw. getView then
 * compares each row's position with the stored index.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.CouponElement;

import java.util.ArrayList;

public class ChooseCouponAdapter extends BaseAdapter {

	private ArrayList<CouponElement> dataArr = new ArrayList<CouponElement>();
	private Context context;
	/**
	 * -1 means no coupon is chosen, since no row has that position.
	 */
	private int choosePosition = -1;
	
	
	
	public ChooseCouponAdapter(Context context){
		this.context = context;
	}
	
	public void setDataSource(ArrayList<CouponElement> arr){
		// Keeps the caller's list itself rather than a copy, so its later changes show on the next
		// redraw; it must not be null because getCount calls size on it.
		dataArr = arr;
		notifyDataSetChanged();
	}
	
	public void chooseCoupon(int position){
		// Only one position is stored, so choosing a new one unchecks the old; a position outside
		// the list leaves every row unchecked.
		choosePosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataArr.size();
	}

	@Override
	public Object getItem(int position) {
		return dataArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the root layout params from the item XML are not
			// applied to the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_choose_coupon, null);
			holder.chooseImg = (ImageView)convertView.findViewById(R.id.item_choose_coupon_check);
			holder.valueTxt  = (TextView)convertView.findViewById(R.id.item_choose_coupon_value);
			holder.typeTxt   = (TextView)convertView.findViewById(R.id.item_choose_coupon_type);
			holder.typeMTxt  = (TextView)convertView.findViewById(R.id.item_choose_coupon_type_m);
			holder.timeTxt   = (TextView)convertView.findViewById(R.id.item_choose_coupon_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		CouponElement element = dataArr.get(position);
		holder.valueTxt.setText(element.mCouponValue);
		holder.typeTxt.setText(element.mCouponTypeStr);
		holder.typeMTxt.setText(element.mCouponExtStr);
		holder.timeTxt.setText(element.mCouponDeadTime);
		// Visibility is set in both branches because a recycled row may still show the check from
		// an earlier position.
		if (choosePosition == position) {
			holder.chooseImg.setVisibility(View.VISIBLE);
		}else{
			holder.chooseImg.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder{
		ImageView chooseImg;
		TextView  valueTxt;
		TextView  typeTxt;
		TextView  typeMTxt;
		TextView  timeTxt;
	}
}
