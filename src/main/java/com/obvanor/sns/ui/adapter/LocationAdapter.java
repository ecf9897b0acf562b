/*
 * Shows point-of-interest results from the Baidu map SDK as rows of name and address, with a check
 * mark on the row whose position equals notifyTip. Items are appended through addItems or addItem,
 * each followed by a refresh, and setNotifyTip moves the mark and refreshes the list.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.obvanor.sns.client.R;

import java.util.ArrayList;

public class LocationAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<PoiInfo> dataArr = new ArrayList<PoiInfo>();
    private Context context;

    /**
     * Position of the checked row, with -1 meaning none. It is an index rather than an item, so
     * after clear and reload it still marks the same position.
     */
    public int notifyTip = -1;
    public void setNotifyTip(int pos){
        notifyTip = pos;
        this.notifyDataSetChanged();
    }

    public int getNotifyTip(){
        return notifyTip;
    }

    public LocationAdapter(Context c) {
        inflater = LayoutInflater.from(c);
        context = c;
        notifyTip = -1;
    }

    public void addItems(ArrayList<PoiInfo> arr) {
        dataArr.addAll(arr);
        this.notifyDataSetChanged();
    }

    public void addItem(PoiInfo el) {
        dataArr.add(el);
        this.notifyDataSetChanged();
    }

    /**
     * Empties the list without calling notifyDataSetChanged, so the view keeps its old rows until
     * a following add or an explicit refresh.
     */
    public void clear() {
        dataArr.clear();
    }

    @Override
    public int getCount() {
        return dataArr.size();
    }

    @Override
    public Object getItem(int i) {
        return dataArr.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_location, null);
            viewHolder.itemName = (TextView) convertView.findViewById(R.id.item_plaza_name);
            viewHolder.itemAdd = (TextView) convertView.findViewById(R.id.item_location_name);
            viewHolder.checkIv = (ImageView) convertView.findViewById(R.id.imageview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PoiInfo el = dataArr.get(position);

        // Both text views carry the PoiInfo as their tag so click handlers can get the row's item
        // from the clicked view.
        viewHolder.itemAdd.setTag(el);
        viewHolder.itemName.setTag(el);

        viewHolder.itemName.setText(el.name);
        // Only a null address hides the second line; an empty string keeps it visible with no
        // text.
        if(el.address != null){
            viewHolder.itemAdd.setVisibility(View.VISIBLE);
            viewHolder.itemAdd.setText(el.address);
        }else{
            viewHolder.itemAdd.setVisibility(View.GONE);
        }

        if(notifyTip == position){
            viewHolder.checkIv.setVisibility(View.VISIBLE);
        }else{
            viewHolder.checkIv.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView itemName;
        public TextView  itemAdd;
        public ImageView checkIv;
    }

}
