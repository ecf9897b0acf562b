/*
 * Shows a grid of lead cells, each with an image from a drawable resource id and a caption. Data
 * comes in as a map copied into the list or as a list kept by reference. addItems appends to the
 * current list, and each change redraws. Cells reuse recycled views through a holder kept in the
 * view's tag.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.ui.adapter.ImageBaseAdapter;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.LeadElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GridLeadAdapter extends ImageBaseAdapter
{
	private LayoutInflater	inflater;
	private List<LeadElement>	leadArr	= new ArrayList<LeadElement>();

	public GridLeadAdapter(Context c)
	{
		super(c);
		this.inflater = LayoutInflater.from(c);
	
	}
	public void setDataSource(HashMap<String, LeadElement> hash)
	{
		// Cell order follows the HashMap's iteration order.
		leadArr.clear();
		Iterator<Map.Entry<String, LeadElement>> iterator = hash.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, LeadElement> entry = iterator.next();
			LeadElement shopEl = entry.getValue();
			leadArr.add(shopEl);
		}
		this.notifyDataSetChanged();
	}
	public void setDataSource(ArrayList<LeadElement> arr)
	{
		// Shares the caller's list, so addItems afterwards grows that list.
		leadArr = arr;
		this.notifyDataSetChanged();
	}

	public void addItems(ArrayList<LeadElement> items)
	{
		for (LeadElement el : items) {
			leadArr.add(el);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return leadArr.size();
	}

	@Override
	public Object getItem(int position)
	{
		return leadArr.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_item_lead, null);
			
			holder.leadImg = (ImageView) convertView.findViewById(R.id.lead_img);
			holder.leadTxt = (TextView) convertView.findViewById(R.id.lead_txt);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		LeadElement lead = leadArr.get(position);
		
		// leadImg holds a resource id, not a URL, so the image is set directly without the image
		// loader.
		holder.leadImg.setImageResource(lead.leadImg);
		holder.leadTxt.setText(lead.leadTxt);

		return convertView;
	}

	public class ViewHolder
	{
		public ImageView	leadImg;
		public TextView		leadTxt;
	}

}
