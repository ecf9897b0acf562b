/*
 * Fills a grid of photo thumbnails. Elements with a null photoId render as an add-picture tile,
 * and the others load a preview from the image server, with a play marker shown for video entries.
 * The list-taking constructor copies the given elements into the adapter's own list, so later
 * changes to the source list are not seen. addItem and addItems append and redraw.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravobex.studio.ui.adapter.ImageBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.PhotoElement;
import com.obvanor.sns.network.ConnectionManager;

import java.util.ArrayList;

/**
 * 每月照片列表适配器
 */

public class PhotoAdapter extends ImageBaseAdapter {
    private ArrayList<PhotoElement> data = new ArrayList<PhotoElement>();
    private Context context;

    public PhotoAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public PhotoAdapter(Context context, ArrayList<PhotoElement> data) {
        this(context);
        this.data.addAll(data);
    }

    public void addItems(ArrayList<PhotoElement> arr) {
        data.addAll(arr);
        notifyDataSetChanged();
    }

    public void addItem(PhotoElement el) {
        data.add(el);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view with a null tag is inflated fresh rather than reused.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_photo, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.photo_img);
            holder.mediaIv = (ImageView) convertView.findViewById(R.id.media_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PhotoElement pe = data.get(position);
        // The element is stored in the image view's tag, so code holding the view can get back the
        // photo it shows.
        holder.imageView.setTag(pe);
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if(pe.photoId == null) {
            // Cancelling stops a pending load from a previous binding from replacing the add icon.
            ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
            holder.mediaIv.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.mipmap.add_pic_icon);
        } else {
            // photoType must be non-null whenever photoId is set, or equals throws.
            if(pe.photoType.equals("video")) {
                holder.mediaIv.setVisibility(View.VISIBLE);
            } else {
                holder.mediaIv.setVisibility(View.GONE);
            }
            // The preview URL is IMG_SERVER_HOST followed by photoPreviewUrl, and no load listener
            // is passed here.
            ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + pe.photoPreviewUrl, holder.imageView, cacheOptions);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
        ImageView mediaIv;
    }
}
