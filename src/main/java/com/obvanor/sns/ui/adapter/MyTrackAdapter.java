/*
 * Binds a list of scene records to footprint rows, each showing a picture, the scene name, a date,
 * an optional "today" label and a description. A caller replaces the whole list through
 * setDataSource, and getView fills one row per position from that list. Each row view keeps a
 * ViewHolder in its tag, so the view lookups run only once per inflated view. Images load through
 * the shared ImageLoader with the display options and listener inherited from ImageBaseAdapter.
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
import com.obvanor.sns.elements.ScenceElement;
import com.obvanor.sns.network.ConnectionManager;

import java.util.ArrayList;

/**
 * 我的足迹适配器
 */

public class MyTrackAdapter extends ImageBaseAdapter {
    private ArrayList<ScenceElement> dataArr = new ArrayList<ScenceElement>();
    private Context context;

    public MyTrackAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 设置数据源
     * @param arr
     */
    public void setDataSource(ArrayList<ScenceElement> arr) {
        // The caller's list is kept by reference, not copied, and a null argument makes getCount
        // throw.
        dataArr = arr;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_track, null);
            holder.trackImg = (ImageView) convertView.findViewById(R.id.item_track_img);
            holder.describeTxt = (TextView) convertView.findViewById(R.id.item_track_content);
            holder.isTodayTxt = (TextView) convertView.findViewById(R.id.item_track_today);
            holder.dateTxt = (TextView) convertView.findViewById(R.id.item_track_date);
            holder.addressTxt = (TextView) convertView.findViewById(R.id.item_track_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        ScenceElement element = dataArr.get(position);
        // Zero hides the today label and any other value shows it. Both branches set visibility
        // because a recycled row may carry the other state.
        if (element.mSceneIsToday == 0) {
            holder.isTodayTxt.setVisibility(View.GONE);
        } else {
            holder.isTodayTxt.setVisibility(View.VISIBLE);
        }
        holder.addressTxt.setText(element.sceneName);
        holder.dateTxt.setText(element.mSceneDate);
        if (StringTools.isNull(element.sceneUrl)) {
            // Cancelling first stops a load started for an earlier row from landing in this reused
            // view after the default picture is set.
            ImageLoader.getInstance().cancelDisplayTask(holder.trackImg);
            holder.trackImg.setImageDrawable(null);
            holder.trackImg.setBackgroundResource(R.mipmap.icon_default_big);
        } else {
            // Resource 0 removes a default background left by an earlier row, so it does not show
            // behind the loaded image.
            holder.trackImg.setBackgroundResource(0);
            ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + element.sceneUrl,
                    holder.trackImg, cacheOptions, animateFirstListener);
        }
        if (StringTools.isNull(element.sendWord)) {
            // Without a sent word, the description falls back to fixed text followed by the scene
            // name.
            holder.describeTxt.setText("这次旅行中穿越到了："+element.sceneName);
        } else {
            holder.describeTxt.setText(element.sendWord);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView trackImg;
        TextView describeTxt;
        TextView dateTxt;
        TextView isTodayTxt;
        TextView addressTxt;
    }
}
