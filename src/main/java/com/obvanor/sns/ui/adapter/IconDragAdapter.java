/*
 * Backs a draggable photo grid whose first cell is drawn double size. Its list mixes three kinds
 * of entries by photoType: "0" for hidden spacer slots kept at positions 1, 4 and 5, "1" for
 * add-photo placeholders, and any other value for real photos. initData builds the 12-slot layout
 * once, and removeItem and addDatas keep the spacers in place while photos move. The size counter
 * of real photos drives getDragItem. reorderItems swaps two cells and reports each swap through
 * OnSortListener, while setHideItem hides one cell; both implement DragGridBaseAdapter.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravobex.studio.ui.adapter.ImageBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.PhotoElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.ui.view.draggrid.DragGridBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class IconDragAdapter extends ImageBaseAdapter implements DragGridBaseAdapter {
    public List<PhotoElement> list = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Position drawn as GONE; -1 means no cell is hidden. Only setHideItem changes it.
     */
    private int mHidePosition = -1;
    private OnSortListener onSort;

    /**
     * Grid width in pixels. It stays 0 until setWidth is called, so cells inflated before that get
     * sizes computed from 0.
     */
    private int width = 0;

    /**
     * Count of real photos, not of list entries; removeItem and addDatas adjust it and getDragItem
     * reads it.
     */
    private int size = 0;
    /**
     * Both are set to true by reorderItems, exHead only when either swapped position is the head
     * cell 0; nothing in this class clears them.
     */
    public boolean exHead = false, exSort = false;
    /**
     * Positions of the last swap. getView loads those two cells with cacheOptions, and setHideItem
     * resets both to -1.
     */
    public int oPosition = -1, nPosition = -1;

    public IconDragAdapter(Context context, List<PhotoElement> list) {
        super(context);
        this.size = list.size();
        this.list.addAll(list);
        mInflater = LayoutInflater.from(context);
         initData();
    }
  
    /**
     * Pads and reshapes the list into 12 entries for up to 12 photos. With 2 photos, padding gives
     * P0, P1 and ten placeholders. Inserting spacers at 1, 4 and 5 gives P0,S,P1,A,S,S,A... at 15
     * entries, and removing indices 14 to 12 cuts the last three placeholders to return to 12.
     * Real photos therefore fill positions 0, 2, 3, 6, 7 and onward, in that order.
     */
    private void initData() {
        //如果项目数量小于12，则在后面填充添加图片的空项
        for (int i = list.size(); i < 12; i++) {
            PhotoElement el = new PhotoElement();
            el.photoId = "" + i;
            el.photoType = "1";
            list.add(el);
        }

        //在1、4、5的位置填充隐藏的空项
        PhotoElement el = new PhotoElement();
        el.photoId = "1";
        el.photoType = "0";
        list.add(1, el);

        PhotoElement el1 = new PhotoElement();
        el1.photoId = "4";
        el1.photoType = "0";
        list.add(4, el1);

        PhotoElement el2 = new PhotoElement();
        el2.photoId = "5";
        el2.photoType = "0";
        list.add(5, el2);

        //减去多添加的12到14的项目
        for (int j = 14; j > 11; j--) {
            list.remove(j);
        }
    }

    /**
     * 删除数据项目
     * @param pel
     */
    public void removeItem(PhotoElement pel) {
        // pel must be in the list: indexOf gives -1 otherwise, and remove(-1) throws. The entries
        // at 2, 3 and 6 are read before the removal so photos can slide over the fixed spacers.
        size--;
        int pos = list.indexOf(pel);
        PhotoElement el2 = list.get(2);
        PhotoElement el3 = list.get(3);
        PhotoElement el6 = list.get(6);

        list.remove(pos);
        // Removing the head moves the photo from 2 to the head, 3 to 2 and 6 to 3, then drops the
        // duplicate of 6 left by the shift, e.g. P0,S,P2,P3,S,S,P6,P7 becomes P2,S,P3,P6,S,S,P7.
        // Removing 2 or 3 pulls 6 into 3 the same way, and removing a later position just shifts
        // the tail.
        if (pos == 0) {
            list.add(0, el2);
            list.set(2, el3);
            list.set(3, el6);
            list.remove(6);
        } else if (pos == 2 || pos == 3) {
            list.add(3, el6);
            list.remove(6);
        }

        // One placeholder is appended to restore 12 entries after the net loss of one.
        PhotoElement el = new PhotoElement();
        el.photoId = "12";
        el.photoType = "1";
        list.add(el);
        notifyDataSetChanged();
    }

    /**
     * 添加数据项目
     * @param el
     */
    public void addDatas(PhotoElement el) {
        // Fills the first add-photo placeholder in list order and skips the spacers. If no
        // placeholder remains, the counter still rises but nothing changes on screen, since the
        // refresh runs only on a replacement.
        size++;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).photoType.equals("1")) {
                list.set(i, el);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setSortListener(OnSortListener listener) {
        onSort = listener;
    }

    public void setWidth(int value) {
        width = value;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views without a holder tag are treated as fresh. Cell size is fixed at inflation from
        // the position the view was first made for: the head cell is width/2-1 by width/2+3 and
        // the others width/4-1 by width/4, e.g. width 800 gives 399x403 and 199x200.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.grid_item_icon, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
            holder.layout = (RelativeLayout)convertView.findViewById(R.id.icon_layout);

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, 0);
            if (position == 0) {
                params.width = width / 2 - 1;
                params.height = width / 2 + 3;
                holder.layout.setLayoutParams(params);
            } else {
                params.width = width / 4 - 1;
                params.height = width / 4;
                holder.layout.setLayoutParams(params);
            }

            convertView.setTag(holder);
        }

        if (position == mHidePosition) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }

        PhotoElement el = list.get(position);
        holder.imageView.setTag(el);

        // Spacers stay GONE whatever mHidePosition is, and placeholders show the add icon.
        if (el.photoType.equals("0")) {
            convertView.setVisibility(View.GONE);
        } else if (el.photoType.equals("1")) {
            holder.imageView.setImageResource(R.mipmap.add_pic_icon);
        } else {
            // && binds tighter than ||, so this matches either swapped position. Other photos load
            // with options that skip the memory cache and leave the image unscaled.
            if (oPosition != -1 && position == oPosition || nPosition != -1 && position == nPosition) {
                ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + el.photoPreviewUrl,
                        holder.imageView, cacheOptions);
            } else {
                ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + el.photoPreviewUrl,
                        holder.imageView, new DisplayImageOptions.Builder()
                                .showImageOnLoading(null)
                                .showImageForEmptyUri(null)
                                .showImageOnFail(null).cacheInMemory(false)
                                .cacheOnDisk(true).considerExifParams(true).
                                        imageScaleType(ImageScaleType.NONE).build());
            }
        }

        return convertView;
    }

    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        oPosition = oldPosition;
        nPosition = newPosition;

        PhotoElement oldTemp = list.get(oldPosition);
        PhotoElement newTemp = list.get(newPosition);
        if (oldPosition == 0 || newPosition == 0) {
            exHead = true;
        }
        //交换选择的两个位置
        list.set(newPosition, oldTemp);
        list.set(oldPosition, newTemp);

        onSort.sort();
        exSort = true;
        
        //复制一份新的列表
        ArrayList<PhotoElement> datas = new ArrayList<>();
        datas.addAll(list);
        list = datas;
        notifyDataSetChanged();
    }

    @Override
    public void setHideItem(int hidePosition) {
        oPosition = -1;
        nPosition = -1;
        mHidePosition = hidePosition;
        notifyDataSetChanged();
    }

    public interface OnSortListener {
        void sort();
    }

    @Override
    public boolean getDragItem(int position) {
        int mSize = size;
        if (mSize == 2 || mSize == 3) {
            mSize += 1;
        } else if (mSize > 3) {
            mSize += 3;
        }

        return position < mSize;
    }

    class ViewHolder {
        ImageView imageView;
        RelativeLayout layout;
    }
}
