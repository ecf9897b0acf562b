/*
 * Binds a list of DynamicElement posts to gallery cards in a RecyclerView. Each card shows the
 * post text, or a fixed placeholder message when StringTools.isNull flags the text, plus the first
 * picture loaded from the image server with a default icon for loading, empty and failed states. A
 * tap on a card goes to an optional listener along with the holder's position. The listener is
 * captured when a holder is created, so it must be set before the cards are first laid out to
 * reach them.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.DynamicElement;
import com.obvanor.sns.network.ConnectionManager;

import java.util.ArrayList;

public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.MyViewHolder> {
	private Context context;
	/**
	 * The constructor replaces this empty list with the caller's list reference, so items the
	 * caller adds show up after a notify.
	 */
	private ArrayList<DynamicElement> bubbleArr = new ArrayList<>(); 
	
	public RecycleAdapter(Context context, ArrayList<DynamicElement> bubbleArr){
		this.context = context;
		this.bubbleArr = bubbleArr;
	}
	
	public interface OnItemClickLitener{
		void onItemClick(View view, int position);
	}

	private OnItemClickLitener mOnItemClickLitener;

	/**
	 * Only holders created after this call receive the new listener, because each holder copies
	 * the field in its constructor.
	 */
	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener){
		this.mOnItemClickLitener = mOnItemClickLitener;
	}
	
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		// Inflated with the parent but not attached, so the parent's layout params apply to the
		// card.
		MyViewHolder holder = new MyViewHolder(LayoutInflater.from(
                context).inflate(R.layout.item_gallery, viewGroup,false),mOnItemClickLitener);
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		holder.tv.setText(StringTools.isNull(bubbleArr.get(position).dynamicContent)?"用户未填入相关信息":bubbleArr.get(position).dynamicContent);
		// Builds new display options on every bind. These cache the picture in memory and on disk
		// and use the same small icon for the loading, empty and failed cases.
		ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST+bubbleArr.get(position).picUrl1, holder.imageView,
				new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.icon_default_small).showImageForEmptyUri(R.mipmap.icon_default_small).showImageOnFail(R.mipmap.icon_default_small).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build());
	}

	@Override
	public int getItemCount() {
		return bubbleArr.size();
	}
	
	/**
	 * Registers itself as the card's click listener, so every tap on the whole card is routed
	 * through onClick.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		TextView tv;
		ImageView imageView;	
		private OnItemClickLitener onItemClickLitener;
		 public MyViewHolder(View itemView,OnItemClickLitener onItemClickLitener){
			super(itemView);
			 tv = (TextView)itemView.findViewById(R.id.tv_name);
			 imageView =(ImageView) itemView.findViewById(R.id.img_img);
			 this.onItemClickLitener = onItemClickLitener;
			 itemView.setOnClickListener(this);
		 }
		 
		@Override
		public void onClick(View v) {
			if(onItemClickLitener != null){
				// The position is read at click time, not at bind time, so it follows later moves
				// of the card.
				onItemClickLitener.onItemClick(v, getPosition());
			}
			
		}
	}
	
}
