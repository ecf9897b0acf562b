/*
 * Holds the scenes offered when publishing a post and shows each one as a tappable name in a grid.
 * Items are appended one at a time or in batches and removed by scene id. Each name view carries
 * its scene id in its tag, so the shared click listener can tell which scene was picked.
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
 * 发布新鲜事选择场景适配器
 */

public class PublishScenceAdapter extends BaseAdapter {
    private ArrayList<ScenceElement> dataArr = new ArrayList<ScenceElement>();
    private LayoutInflater inflater;
    private View.OnClickListener listener;

    public PublishScenceAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Set this before views are inflated, because the listener is attached only when a view is
     * created.
     */
    public void setOnClickListener(View.OnClickListener l) {
        this.listener = l;
    }

    /**
     * 添加数据
     * @param arr
     */
    public void addItems(ArrayList<ScenceElement> arr) {
        dataArr.addAll(arr);
        notifyDataSetChanged();
    }

    /**
     * 追加数据
     * @param el
     */
    public void addItem(ScenceElement el) {
        dataArr.add(el);
        notifyDataSetChanged();
    }

    /**
     * 删除数据
     * @param elId
     */
    public void deleteItem(String elId) {
        // Removes only the first element whose sceneId equals elId. If none match, the list is
        // unchanged but still redraws. Every element checked before a match needs a non-null
        // sceneId.
        for(int i=0; i<dataArr.size(); i++) {
            if(dataArr.get(i).sceneId.equals(elId)) {
                dataArr.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void clear() {
        // Does not redraw, so the list keeps showing the old rows until a later add or a
        // notifyDataSetChanged call.
        dataArr.clear();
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
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.gird_item_scense_check, null);
            holder.itemName = (TextView)convertView.findViewById(R.id.item_name);
            holder.itemName.setOnClickListener(listener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        ScenceElement el = dataArr.get(position);
        holder.itemName.setText(el.sceneName);
        // The tag is set again on each bind because a recycled view still holds the id of the row
        // it showed before.
        holder.itemName.setTag(el.sceneId);
        return convertView;
    }

    private class ViewHolder {
        TextView itemName;
    }
}
