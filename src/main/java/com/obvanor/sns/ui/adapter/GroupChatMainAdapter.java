/*
 * Binds group chat entries to list rows showing each group's name, member count and avatar. Data
 * enters through either setDataSource overload or through addItems, and each ends with
 * notifyDataSetChanged so the list asks again for getCount and getView. Rows reuse inflated views
 * through a ViewHolder kept in the view's tag, and avatars load asynchronously through the shared
 * ImageLoader with the base adapter's options and animateFirstListener.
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
import com.obvanor.sns.elements.GroupChatElement;
import com.obvanor.sns.network.ConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GroupChatMainAdapter extends ImageBaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<GroupChatElement> dataArr = new ArrayList<GroupChatElement>();

    public boolean isloading = false;
    public int curPage = 1;
    public int totalPage = 1;
    public int size = 10;

    public GroupChatMainAdapter(Context c) {
        super(c);
        inflater = LayoutInflater.from(c);
        // Half of the bubble_size dimension is passed on as the radius; the float is cast to int
        // before the division, so 45.5 px becomes 45 and then 22.
        float radiu = c.getResources().getDimension(R.dimen.bubble_size);
        initDisplayImageOption((int) radiu / 2);
    }

    /**
     * Rebuilds the rows from the map's values and drops the keys; HashMap iteration order is
     * unspecified, so row order does not follow the order entries were put in.
     */
    public void setDataSource(HashMap<String, GroupChatElement> hash) {
        dataArr.clear();
        Iterator iter = hash.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, GroupChatElement> entry = (Map.Entry<String, GroupChatElement>) iter.next();
            GroupChatElement el = entry.getValue();
            dataArr.add(el);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so later addItems calls append to
     * that same list, and outside changes to it show up on the next refresh.
     */
    public void setDataSource(ArrayList<GroupChatElement> arr) {
        dataArr = arr;
        this.notifyDataSetChanged();
    }

    /**
     * Appends in order after the existing rows; items already present are not checked, so a
     * repeated element shows as two rows.
     */
    public void addItems(ArrayList<GroupChatElement> items) {
        for (GroupChatElement el : items) {
            dataArr.add(el);
        }
        this.notifyDataSetChanged();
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
        // A row is inflated only when the list offers no recycled view; the holder is cached in
        // the tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_group_main, null);
            viewHolder.rightImg = (ImageView) convertView.findViewById(R.id.item_groupChat_right_img);
            viewHolder.groupImg = (ImageView) convertView.findViewById(R.id.item_groupChat_img);
            viewHolder.groupName = (TextView) convertView.findViewById(R.id.item_groupChat_name);
            viewHolder.groupCount = (TextView) convertView.findViewById(R.id.item_groupChat_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GroupChatElement el = dataArr.get(position);
        viewHolder.groupName.setText(el.groupName);
        viewHolder.groupCount.setText(el.count + "位");
        // Non-empty image paths are joined onto IMG_SERVER_HOST. For empty paths, the pending load
        // on this recycled ImageView is cancelled first, because otherwise a late result for the
        // row it showed before could replace the default icon.
        if (!StringTools.isNull(el.groupImg)) {
            ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + el.groupImg,
                    viewHolder.groupImg, options, animateFirstListener);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.groupImg);
            viewHolder.groupImg.setImageResource(R.mipmap.icon_system);
        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView groupImg;
        public ImageView rightImg;
        public TextView groupName;
        public TextView  groupCount;
    }
}
