/*
 * Backs a photo grid whose last element is always a placeholder bean, drawn as the "add" button or
 * hidden. The other cells show thumbnails loaded by NativeImageLoader at a quarter of the grid
 * width; the loader either returns a cached bitmap at once or calls back later. Callers add photos
 * with addItems, which inserts before the placeholder, and remove them by position. clear() puts
 * the placeholder back.
 */
package com.obvanor.sns.ui.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravobex.studio.photos.NativeImageLoader;
import com.bravobex.studio.photos.PhotoBean;
import com.obvanor.sns.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择的图片
 */
public class PhotoSelectedAdapter extends BaseAdapter {

    /**
     * A value of 1 hides the placeholder, as getView shows.
     */
    private int maxSize = 0;
    private LayoutInflater inflater;
    private ArrayList<PhotoBean> imgArr;
    /**
     * Thumbnail size given to the image loader; set to a quarter of the grid width each time a
     * cell is inflated.
     */
    private Point mPoint = new Point(0, 0);//用来封装ImageView的宽和高的对象
    private GridView mGridView;
    private View.OnClickListener listener;

    public PhotoSelectedAdapter(Context context, GridView grid, int max) {

        this.imgArr = new ArrayList<PhotoBean>();
        this.inflater = LayoutInflater.from(context);
        this.mGridView = grid;
        this.maxSize = max;
    }

    public void setMaxSize(int max) {
        maxSize = max;
    }

    public void setOnClickListener(View.OnClickListener l) {
        listener = l;
    }

    public ArrayList<PhotoBean> getSourceData() {
        return imgArr;
    }

    public void addItems(List<PhotoBean> items) {
        // Inserts in front of the last element, so the list must hold at least the placeholder; on
        // an empty list the index is -1 and addAll throws IndexOutOfBoundsException.
        imgArr.addAll(imgArr.size()-1, items);
        notifyDataSetChanged();
    }

    public void addItem(PhotoBean item) {
        imgArr.add(item);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Later cells shift down by one; notifyDataSetChanged rebinds them, so their delete-button
        // tags get their new positions.
        imgArr.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        imgArr.clear();
        // Re-adds the placeholder so addItems keeps a last element to insert before.
        imgArr.add(new PhotoBean());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imgArr == null ? 0 : imgArr.size();
    }

    @Override
    public Object getItem(int position) {
        return imgArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.grid_item_photo_selected, null);
            holder.attachImg = (ImageView) convertView.findViewById(R.id.item_grid_image);
            holder.mediaIcon = (ImageView) convertView.findViewById(R.id.item_grid_media);
            holder.btnDel = (Button) convertView.findViewById(R.id.item_grid_del);
            if (listener != null)
                holder.btnDel.setOnClickListener(listener);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.attachImg.getLayoutParams();
            // Cells are square, a quarter of the grid width on each side.
            params.height = mGridView.getWidth() / 4;
            params.width = mGridView.getWidth() / 4;
            holder.attachImg.setLayoutParams(params);
            mPoint.set(mGridView.getWidth() / 4, mGridView.getWidth() / 4);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PhotoBean bean = imgArr.get(position);
        // A displayName of "media" shows the media overlay icon on that cell.
        if (bean.displayName != null && bean.displayName.equals("media")) {
            holder.mediaIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mediaIcon.setVisibility(View.GONE);
        }
        // Visibility is reset because recycled views may still hide the image from an earlier
        // placeholder.
        holder.attachImg.setVisibility(View.VISIBLE);
        if (position == getCount()-1) {
            // The placeholder is hidden when maxSize is 1 or the grid has 10 cells, meaning 9
            // photos plus the placeholder.
            if(maxSize == 1 || getCount() == 10) {
                holder.attachImg.setVisibility(View.GONE);
            }else{
                holder.attachImg.setImageResource(R.mipmap.add_pic);
            }

            holder.btnDel.setVisibility(View.GONE);

        } else {
            // The path tag lets the async callback find the ImageView still showing this photo; a
            // recycled view carries another tag, so findViewWithTag returns null for it.
            holder.attachImg.setTag(bean.path);
            holder.btnDel.setVisibility(View.GONE);
            holder.btnDel.setTag(position);
            // Clears the bitmap from the recycled view so the old thumbnail does not show while
            // the new one loads.
            holder.attachImg.setImageBitmap(null);

            Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(bean.path, mPoint, new NativeImageLoader.NativeImageCallBack() {
                @Override
                public void onImageLoader(Bitmap bmp, String path) {
                    ImageView mImageView = (ImageView) mGridView.findViewWithTag(bean.path);
                    if (bmp != null && mImageView != null) {
                        mImageView.setImageBitmap(bmp);
                    }
                }
            });
            // A bitmap returned right away is shown at once; otherwise the callback sets it when
            // loading ends.
            if (bitmap != null) {
                holder.attachImg.setImageBitmap(bitmap);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView attachImg, mediaIcon;
        public Button btnDel;
    }
}
