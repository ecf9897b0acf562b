/*
 * Feeds nearby-user rows to a list view from bubble records, each with nickname text, signature
 * text and an avatar loaded by the shared ImageLoader. Data arrives either from a map, whose
 * values are copied into the adapter's own list, or as a list that replaces it, and addItems
 * appends more. Each of these calls ends in notifyDataSetChanged so the list redraws. Rows reuse
 * views through a ViewHolder stored in the view tag.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.ui.adapter.ImageBaseAdapter;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.BubblesElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 附近用户列表适配器
 */

public class NearUserAdapter extends ImageBaseAdapter {
    private ArrayList<BubblesElement> dataArr = new ArrayList<BubblesElement>();
    private LayoutInflater inflater;
    public boolean isloading = false;
    public int nowPage = 1;
    public int curPage = 1;
    public int size = 10;

    public NearUserAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public void setDataSource(HashMap<String, BubblesElement> hash) {
        // Clearing in place keeps the same list object. Values then follow the map's iteration
        // order, so a HashMap gives no fixed ordering between calls.
        dataArr.clear();
        Iterator iter = hash.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, BubblesElement> entry = (Map.Entry<String, BubblesElement>) iter.next();
            BubblesElement shopEl = entry.getValue();
            dataArr.add(shopEl);
        }
        notifyDataSetChanged();
    }

    public void setDataSource(ArrayList<BubblesElement> arr) {
        // Adopts the caller's list, so a later addItems also appends to that caller-owned list.
        dataArr = arr;
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<BubblesElement> items) {
        dataArr.addAll(items);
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
            convertView = inflater.inflate(R.layout.list_item_near_user, null);
            holder.userImg = (ImageView) convertView.findViewById(R.id.item_near_user_img);
            holder.userName = (TextView) convertView.findViewById(R.id.item_near_user_nickname);
            holder.userExtra = (TextView) convertView.findViewById(R.id.item_near_user_extra);
            holder.userSignature = (TextView) convertView.findViewById(R.id.item_near_user_signature);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BubblesElement el = dataArr.get(position);
        // The name field shows the bubble's user id.
        holder.userName.setText(el.mBubbleUserId);
        holder.userSignature.setText(el.mBubbleContent);
        if (StringTools.isNull(el.mBubbleUserImg)) {
            // Cancels any load still pending for this recycled view before setting the system
            // icon, so an earlier row's avatar cannot replace it.
            ImageLoader.getInstance().cancelDisplayTask(holder.userImg);
            holder.userImg.setImageResource(R.mipmap.icon_system);
        } else {
            // The avatar value is used as the full URL, with no server host put in front.
            ImageLoader.getInstance().displayImage(el.mBubbleUserImg, holder.userImg, options,animateFirstListener);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView userImg;
        TextView userExtra;
        TextView userName;
        TextView userSignature;
    }
}
