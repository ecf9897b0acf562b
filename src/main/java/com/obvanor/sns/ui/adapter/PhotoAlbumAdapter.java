/*
 * Lists photo groups, each row holding a month label and a non-scrolling grid of that group's
 * photos. Every group element keeps its own PhotoAdapter, created on first bind and reused
 * afterwards, so the grid's data stays with the element rather than with the row view. Long-click
 * and click listeners are passed in through setListener and attached to each grid when its row is
 * inflated.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravobex.studio.ui.view.UnScrollGridView;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.PhotoAlbumElement;
import com.obvanor.sns.elements.PhotoElement;
import com.obvanor.sns.ui.ucenter.PhotoAlbumActivity;

import java.util.ArrayList;

/**
 * 每年照片列表适配器
 */

public class PhotoAlbumAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PhotoAlbumElement> datas;
    private AdapterView.OnItemLongClickListener listener;
    private AdapterView.OnItemClickListener listener2;
    
    public PhotoAlbumAdapter(Context context, ArrayList<PhotoAlbumElement> datas) {
        this.context = context;
        this.datas = datas;
    }
    
    //瀑布流分页加载标识，网络请求状态
    public boolean isloading = false;
    public int nowPage = 1;//记录当前请求的页号，即开始刷新时第几页
    public int curPage = 1;//记录当前呈现页号，即想要获取的页数，从1开始
    public int size = 600;
    
    /**
     * Call this before rows are created, because grids that are already inflated keep the
     * listeners present when they were inflated.
     */
    public void setListener(AdapterView.OnItemLongClickListener listener, AdapterView.OnItemClickListener listener2) {
        this.listener = listener;
        this.listener2 = listener2;
    }
    
    /**
     * 刷新数据所有数据
     * @param datas
     */
    public void setDatas(ArrayList<PhotoAlbumElement> datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_photo_album, null);
            holder.dateTv = (TextView)convertView.findViewById(R.id.item_ci_name);
            holder.gridView = (UnScrollGridView)convertView.findViewById(R.id.item_ci_grid);
            holder.gridView.setOnItemLongClickListener(listener);
            holder.gridView.setOnItemClickListener(listener2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        PhotoAlbumElement pe = datas.get(position);
        // The label is the characters at indices 5 and 6 of the last photo's date. The group must
        // hold at least one photo and that date must be at least 7 characters long, or get or
        // substring throws.
        holder.dateTv.setText(pe.arr.get(pe.arr.size() - 1).date.substring(5,7));
        //上传图片按钮占位
        if(context instanceof PhotoAlbumActivity && position == 0 && pe.adapter == null) {
            // This runs at most once per element, because the null-adapter check fails once the
            // adapter is built below. The empty placeholder has a null photoId, which PhotoAdapter
            // draws as the add tile, and it is added only for the first group inside
            // PhotoAlbumActivity.
            pe.arr.add(0,new PhotoElement());
        }
        
        if(pe.adapter == null) {
            // PhotoAdapter copies pe.arr at this moment, so the placeholder must be inserted
            // before this line for it to appear.
            pe.adapter = new PhotoAdapter(context, pe.arr);
            holder.gridView.setAdapter(pe.adapter);
        } else {
            holder.gridView.setAdapter(pe.adapter);
        }
        // The refresh runs on every bind, whether the adapter was just built or reused.
        pe.adapter.notifyDataSetChanged();
        // The row position is stored on the grid, so code that receives the grid can recover which
        // group it belongs to.
        holder.gridView.setTag(position);
        return convertView;
    }
    
    private class ViewHolder {
        TextView dateTv;
        UnScrollGridView gridView;
    }
    
}
