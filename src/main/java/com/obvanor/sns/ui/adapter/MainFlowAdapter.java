/*
 * Binds the main feed of posts to rows showing author avatar and nickname, text, time, reward and
 * comment counts, a picture grid and a reward slider panel. Listeners are attached only when a row
 * is first inflated, so the setters must be called before the list first asks for views. Each bind
 * tags the clickable views with the row's DynamicElement so one shared listener can tell which
 * post was touched. notifyTip picks the one row whose slider panel is open, and proValue keeps the
 * last value a user dragged on any slider.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravobex.studio.ui.adapter.ImageBaseAdapter;
import com.bravobex.studio.ui.view.DiscreteSeekBar;
import com.bravobex.studio.ui.view.UnScrollGridView;
import com.bravobex.studio.utils.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.elements.DynamicElement;
import com.obvanor.sns.network.ConnectionManager;

import java.util.ArrayList;
import java.util.Date;

public class MainFlowAdapter extends ImageBaseAdapter {
    /**
     * Shared by all rows and updated only by user drags, never by programmatic progress changes.
     */
    public int proValue;
    /**
     * Position whose reward panel is visible; -1 hides the panel on every row.
     */
    public int notifyTip = -1;
    private AdapterView.OnItemClickListener itemClickListener;
    private View.OnLongClickListener longClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;
    private Context context;
    /**
     * Held by reference, not copied, so changes to the caller's list appear on the next
     * notifyDataSetChanged.
     */
    private ArrayList<DynamicElement> datas;
    private View.OnClickListener mClickListener;
    private int mWidth;

    public MainFlowAdapter(Context c, ArrayList<DynamicElement> datas, int width) {
        super(c);
        this.context = c;
        this.mWidth = width;
        this.datas = datas;

        float radiu = context.getResources().getDimension(R.dimen.bubble_size);
        initDisplayImageOption((int) radiu / 2);

        notifyTip = -1;
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    public void setItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setNotifyTip(int pos) {
        notifyTip = pos;
        this.notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    protected void initDisplayImageOption(int radui) {
        options = new DisplayImageOptions.Builder().showImageOnLoading(null)
                .showImageForEmptyUri(R.mipmap.icon_system)
                .showImageOnFail(R.mipmap.icon_system).cacheInMemory(false)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(radui)).build();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        DynamicElement element = this.datas.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mainflow, parent, false);
            viewHolder.avatarIv = (ImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.nicknameTv = (TextView) convertView.findViewById(R.id.tv_nickname);
            viewHolder.shangNumTv = (TextView) convertView.findViewById(R.id.tv_shangnum);
            viewHolder.commentNumTv = (TextView) convertView.findViewById(R.id.tv_commentnum);
            viewHolder.imgsGv = (UnScrollGridView) convertView.findViewById(R.id.gv_imgs);
            viewHolder.shangLayout = (RelativeLayout) convertView.findViewById(R.id.shang_layout);
            viewHolder.progress = (DiscreteSeekBar) convertView.findViewById(R.id.progress_id);
            viewHolder.btnOk = (TextView) convertView.findViewById(R.id.btn_ok);
            viewHolder.proMin = (TextView) convertView.findViewById(R.id.pro_min);
            viewHolder.proMax = (TextView) convertView.findViewById(R.id.pro_max);
            viewHolder.shangIv = (ImageView) convertView.findViewById(R.id.iv_shang);
            viewHolder.commentIv = (ImageView) convertView.findViewById(R.id.iv_comment);

            // Listeners are attached only here, so a listener set after this row was inflated
            // never reaches it.
            viewHolder.imgsGv.setOnItemClickListener(itemClickListener);
            viewHolder.avatarIv.setOnClickListener(mClickListener);
            viewHolder.shangNumTv.setOnClickListener(mClickListener);
            viewHolder.commentNumTv.setOnClickListener(mClickListener);
            viewHolder.btnOk.setOnClickListener(mClickListener);
            viewHolder.shangIv.setOnClickListener(mClickListener);
            viewHolder.commentIv.setOnClickListener(mClickListener);
            viewHolder.titleTv.setOnLongClickListener(longClickListener);
            viewHolder.imgsGv.setOnItemLongClickListener(itemLongClickListener);

            // The final copy lets the anonymous listener reach this row's proMin; every change
            // updates that label, but proValue changes only when fromUser is true.
            final ViewHolder holder = viewHolder;
            viewHolder.progress.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    if(fromUser){
                        proValue = value;
                    }
                    holder.proMin.setText("" + value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });

            // The picture grid width is fixed at two thirds of the adapter width, e.g. 1080 gives
            // 720, the same width passed to CirclePicAdapter below.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewHolder.imgsGv.getLayoutParams();
            params.width = mWidth * 2 / 3;
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            viewHolder.imgsGv.setLayoutParams(params);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Tags are reset on every bind because a recycled view otherwise keeps the element of the
        // row it showed before.
        viewHolder.avatarIv.setTag(element);
        viewHolder.shangNumTv.setTag(element);
        viewHolder.commentNumTv.setTag(element);
        viewHolder.btnOk.setTag(element);
        viewHolder.imgsGv.setTag(element);
        viewHolder.shangIv.setTag(element);
        viewHolder.commentIv.setTag(element);
        viewHolder.titleTv.setTag(element);

        // The current user's own posts always show the real avatar and nickname. For other users,
        // isAnonymous "0" shows a sex-specific anonymous icon and a fixed label, and any other
        // value shows the real avatar and nickname.
        if (element.userId.equals(((SNSApplication) context.getApplicationContext()).getUser_2().getUserId())) {
            ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + element.createUser.getHeadImgPreview(),
                    viewHolder.avatarIv, options);
            viewHolder.nicknameTv.setText(element.createUser.nickName);
        } else {
            if (element.isAnonymous.equals("0")) {
                viewHolder.avatarIv.setImageResource(element.createUser.userSex.equals("男") ?
                        R.mipmap.aninymous_man : R.mipmap.aninymous_woman);
            } else {
                ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + element.createUser.getHeadImgPreview(),
                        viewHolder.avatarIv, options);
            }
            viewHolder.nicknameTv.setText(element.isAnonymous.equals("0") ? "匿名" : element.createUser.nickName);
        }

        viewHolder.titleTv.setText(element.dynamicContent);
        // Zero counts are shown as blank text instead of 0.
        if (element.commentCount.equals("0")) {
            viewHolder.commentNumTv.setText("");
        } else {
            viewHolder.commentNumTv.setText(element.commentCount);
        }
        if (element.praisePoint.equals("0")) {
            viewHolder.shangNumTv.setText("");
        } else {
            viewHolder.shangNumTv.setText(element.praisePoint);
        }
        // createTime is parsed as epoch milliseconds, and a non-numeric value throws
        // NumberFormatException here.
        viewHolder.timeTv.setText(DateUtil.toDifferDate2(new Date(Long.parseLong(element.createTime))));

        // Column count follows picture count: 1 gives one column, 2 or 4 give two (so 4 shows as
        // 2x2), and any other count, including 0 and 3, gives three.
        if (element.picPreviewUrls.size() == 1) {
            viewHolder.imgsGv.setNumColumns(1);
        } else if (element.picPreviewUrls.size() == 2 || element.picPreviewUrls.size() == 4) {
            viewHolder.imgsGv.setNumColumns(2);
        } else {
            viewHolder.imgsGv.setNumColumns(3);
        }

        // A fresh adapter is built on a copy of the URLs for every bind, so the grid never shares
        // its list with the element; setMedia is true only when dynamicType is "222222".
        ArrayList<String> datas = new ArrayList<>();
        datas.addAll(element.picPreviewUrls);
        CirclePicAdapter adapter = new CirclePicAdapter(datas, context, mWidth * 2 / 3);
        if (element.dynamicType.equals("222222")) {
            adapter.setMedia(true);
        } else {
            adapter.setMedia(false);
        }
        viewHolder.imgsGv.setAdapter(adapter);

        // Both branches reset the slider to 0, so a newly opened panel or a recycled row never
        // shows an old value.
        if (notifyTip == position) {
            viewHolder.shangLayout.setVisibility(View.VISIBLE);
            viewHolder.progress.setProgress(0);
        } else {
            viewHolder.shangLayout.setVisibility(View.GONE);
            viewHolder.progress.setProgress(0);
        }

        return convertView;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    private class ViewHolder {
        public ImageView shangIv;
        public ImageView commentIv;
        public DiscreteSeekBar progress;
        public TextView proMin;
        public TextView proMax;
        public TextView btnOk;
        public ImageView avatarIv;
        public TextView titleTv;
        public TextView timeTv;
        public TextView nicknameTv;
        public UnScrollGridView imgsGv;
        public TextView shangNumTv;
        public TextView commentNumTv;
        public RelativeLayout shangLayout;
    }

}
