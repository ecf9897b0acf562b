/*
 * Binds score history rows to the list_item_score_detail layout, filling three text views per row
 * from a ScoreDetailElement. Views are inflated once and reused through the holder. Nothing in
 * this class reads or changes isloading, nowPage or curPage.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.ScoreDetailElement;

import java.util.List;

/**
 * 积分明细：行为、时间、积分数。列表是调用者的（保留引用），分页状态由调用者维护
 */
public class ScoreDetailAdapter extends BaseAdapter {
	public boolean isloading = false;
	public int nowPage = 1;
	public int curPage = 1;

	private List<ScoreDetailElement> datas;
	private LayoutInflater inflater;

	public ScoreDetailAdapter(Context context, List<ScoreDetailElement> datas) {
		this.inflater = LayoutInflater.from(context);
		// The caller's list is held, not copied. After the caller adds entries,
		// notifyDataSetChanged is needed for the list to show them.
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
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
			convertView = inflater.inflate(R.layout.list_item_score_detail, null);
			holder.behavior = (TextView) convertView.findViewById(R.id.score_behavior);
			holder.date = (TextView) convertView.findViewById(R.id.score_date);
			holder.number = (TextView) convertView.findViewById(R.id.score_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three fields are set on every bind, so a recycled row never shows text left over
		// from its previous item.
		ScoreDetailElement el = datas.get(position);
		holder.behavior.setText(el.behaviorName);
		holder.date.setText(el.inputDate);
		holder.number.setText(el.pointsNumber);
		return convertView;
	}

	private class ViewHolder {
		TextView behavior;
		TextView date;
		TextView number;
	}
}
