/*
 * Adapts a growing list of scenes to a grid whose cells show each scene's name from the
 * gird_item_scense_check layout. addItem and addItems append, clear empties the list, and each of
 * them calls notifyDataSetChanged so the grid redraws. Cells are inflated once and reused through
 * a holder that caches the name view.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.ScenceElement;

import java.util.ArrayList;

/**
 * 切换场景页的场景网格。type 1 为已订阅（推荐）场景，2 为兴趣、城市场景；两者显示相同，只显示场景名
 */
public class ScenceGridAdapter extends BaseAdapter {
    private ArrayList<ScenceElement> dataArr = new ArrayList<ScenceElement>();
    private LayoutInflater inflater;

    public ScenceGridAdapter(Context context, int type) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Appends without checking, so adding the same scenes again shows them twice; clear empties
     * the list before a full reload.
     */
    public void addItems(ArrayList<ScenceElement> arr) {
        dataArr.addAll(arr);
        notifyDataSetChanged();
    }

    public void addItem(ScenceElement el) {
        dataArr.add(el);
        notifyDataSetChanged();
    }

    public void clear() {
        dataArr.clear();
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
            // With a null parent the inflater ignores the item root's layout attributes, leaving
            // the grid to size the cell.
            convertView = inflater.inflate(R.layout.gird_item_scense_check, null);
            holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only sceneName is shown; the other scene fields are not used by this adapter.
        holder.itemName.setText(dataArr.get(position).sceneName);
        return convertView;
    }

    private class ViewHolder {
        TextView itemName;
    }
}
