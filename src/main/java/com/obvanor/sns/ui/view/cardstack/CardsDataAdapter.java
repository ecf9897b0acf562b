/*
 * Card-stack adapter whose items are photo preview URLs taken from a PhotoElement list. getView
 * fills the ImageView with id content inside the supplied view. An empty URL shows a placeholder;
 * otherwise Universal Image Loader fetches the image server host plus the URL. The fade-in
 * animation runs only the first time each URI finishes loading, tracked by a static list shared by
 * all instances.
 */
package com.obvanor.sns.ui.view.cardstack;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.PhotoElement;
import com.obvanor.sns.network.ConnectionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CardsDataAdapter extends ArrayAdapter<String> {

    private ArrayList<PhotoElement> photoArr = new ArrayList<>();

    protected DisplayImageOptions options;
    protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public CardsDataAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    /**
     * Keeps the caller's list object itself, so later changes to it appear after the next notify.
     */
    public void setPhotoArr(ArrayList<PhotoElement> arr){
        photoArr = arr;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photoArr.size();
    }

    @Override
    public String getItem(int position) {
        // The condition reduces to position < size. Positions at or past the end wrap around: with
        // 5 photos, position 7 reads index 2.
        if(position <=photoArr.size() && position!=photoArr.size())
        return photoArr.get(position).photoPreviewUrl;
        else
            return photoArr.get(position%photoArr.size()).photoPreviewUrl;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Uses the passed contentView as is, so a view containing an ImageView with id content must
     * always be supplied.
     */
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {

        ImageView imageView = (ImageView) contentView.findViewById(R.id.content);
        if (StringTools.isNull(getItem(position))) {
            imageView.setBackgroundResource(R.mipmap.photo_default);
        } else {
            ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + getItem(position), imageView, options, animateFirstListener);
        }
        return contentView;
    }

    protected static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Synchronized wrapper because load callbacks may reach it from more than one thread. It
         * gains one entry per distinct URI and is never cleared here.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades the freshly loaded bitmap in over 500ms.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
