/*
 * Lists point coupons. Each element that has an id shows its name, its value, and a hint, action
 * label and image chosen by its extra string: "A" gets the give action, "B" gets the find-key
 * action. Each coupon also shows an expiry line. Rows whose coupon id is null are hidden but still
 * counted. The rules and action buttons share one listener and carry their coupon in their tags.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.utils.DateUtil;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.CouponElement;

import java.text.SimpleDateFormat;
import java.util.List;

public class ScoreAdapter extends BaseAdapter {

	private Context context;
	public boolean isloading=false;
	public int nowPage=1,curPage=1;
	private View.OnClickListener listener;
	private List<CouponElement>dataArr;
	public ScoreAdapter(Context context,List<CouponElement>data) {
		this.context = context;
		dataArr=data;
	}

	/**
	 * Must be set before rows are inflated, since the listener is attached only at inflation.
	 */
	public void setListener(View.OnClickListener l) {
		listener = l;
	}
	public void addItem(CouponElement data){
		dataArr.add(data);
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
	public View getView(int position, View v, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (v == null) {
			viewHolder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.list_item_score, null);
			viewHolder.dollor = (TextView) v.findViewById(R.id.num_dollor);
			viewHolder.dollorsType = (TextView) v.findViewById(R.id.dollor);
			viewHolder.hint = (TextView) v.findViewById(R.id.hint);
			viewHolder.rules = (TextView) v.findViewById(R.id.rules);
			viewHolder.find = (TextView) v.findViewById(R.id.find_another);
			viewHolder.date = (TextView) v.findViewById(R.id.date_align);
			viewHolder.imageView=(ImageView)v.findViewById(R.id.image_view);
			viewHolder.rules.setOnClickListener(listener);
			viewHolder.find.setOnClickListener(listener);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		CouponElement el = dataArr.get(position);
		// A null id hides the row with GONE, but the row still takes part in getCount and keeps
		// its position.
		if(el.mCouponId==null){
			v.setVisibility(View.GONE);
		}else {
			v.setVisibility(View.VISIBLE);
			viewHolder.find.setTag(el);
			viewHolder.rules.setTag(el);
			viewHolder.dollorsType.setText(el.mCouponName);
			viewHolder.dollor.setText(el.mCouponValue);
			// mCouponExtStr must be non-null here. A value other than "A" or "B" leaves the hint,
			// action label and image as the recycled row last set them.
			if (el.mCouponExtStr.equals("A")) {
				viewHolder.hint.setText("A面积分券是平台发送给男性用户的专属积分券，可一键赠送给一位您心仪的女性用户，A、B合并可直接用于购买平台内商品兑换与打折。");
				viewHolder.find.setText("赠送");
				viewHolder.imageView.setImageResource(R.mipmap.man_score);
			} else if (el.mCouponExtStr.equals("B")) {
				viewHolder.find.setText("寻找钥匙");
				viewHolder.imageView.setImageResource(R.mipmap.women_score);
				viewHolder.hint.setText("B面积分券是平台发送给女性用户的专属积分券，可向一位男性用户随机索要A面，A、B合并可直接用于购买平台内商品兑换与打折。");
			}
			// mCouponDeadTime is turned into a Date by DateUtil.strToDate and shown after the
			// "valid until" prefix as a four-digit year, two-digit month and two-digit day with
			// Chinese unit characters.
			viewHolder.date.setText("有效期至：" + new SimpleDateFormat("yyyy年MM月dd日").format(DateUtil.strToDate(el.mCouponDeadTime)));
		}
		return v;
	}

	private class ViewHolder {
		TextView dollor;
		TextView dollorsType;
		TextView hint;
		TextView date;
		TextView find;
		TextView rules;
		ImageView imageView;
	}

}
