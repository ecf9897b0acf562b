/*
 * Lists the user's bottles in rows that scroll sideways, each holding a message area and a delete
 * area. Tapping the message part opens BottleDetailsActivity with that bottle. Tapping delete
 * sends the bottle id through ConnectionManager.requestBottleToSea, drops the item from the shared
 * list and redraws. Avatars load through ImageLoader with the display options prepared in the
 * constructor, and fall back to a default icon when there is no preview path.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravobex.studio.ui.adapter.ImageBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.MyBottleElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.ui.map.BottleDetailsActivity;
import com.obvanor.sns.ui.view.AbsHorizontalScrollView;
import com.obvanor.sns.utils.BitmapUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class MyBottleAdapter extends ImageBaseAdapter {
	private Context context;
	private ArrayList<MyBottleElement> datas;
	private float myFirstX;
	private float myFirstY;
	private float myLastX;
	private float myLastY;

	public MyBottleAdapter(Context context, ArrayList<MyBottleElement> datas) {
		super(context);
		this.context = context;
		this.datas = datas;
		// The cast binds before the division, so the float is truncated first and then halved with
		// integer division; a radius of 120.0f px gives 120 / 2 = 60.
		float radiu = BitmapUtil.dip2px(context,40);
		initDisplayImageOption((int)radiu/2);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mybottle, null);
			viewHolder = new ViewHolder();
			viewHolder.avatarImg = (ImageView) convertView.findViewById(R.id.img_avatar);
			viewHolder.nicknameTv = (TextView) convertView.findViewById(R.id.tv_nickname);
			viewHolder.locationTv = (TextView) convertView.findViewById(R.id.tv_location);
			viewHolder.msgTv = (TextView) convertView.findViewById(R.id.tv_msg);
			viewHolder.msgRl = (RelativeLayout) convertView.findViewById(R.id.rl_msg);
			viewHolder.itemHs = (AbsHorizontalScrollView) convertView.findViewById(R.id.hs_item);
			// Clamps scrolling: if the scroll view's left edge is positive it snaps back to 0, and
			// if its right edge is negative it scrolls to minus 60dp.
			viewHolder.itemHs.setScrollViewListener(new AbsHorizontalScrollView.ScrollViewListener() {
				@Override
				public void onScrollChanged(AbsHorizontalScrollView scrollView) {
					if (scrollView.getLeft() > 0)
						scrollView.scrollTo(0, 0);
					if (scrollView.getRight() < 0)
						scrollView.scrollTo(-BitmapUtil.dip2px(context, 60), 0);
				}
			});
			viewHolder.lineLl = (LinearLayout) convertView.findViewById(R.id.ll_line);
			viewHolder.deleteRl = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Rows are recycled, so a row left scrolled open must be reset, or another bottle would
		// appear with its delete area showing.
		viewHolder.itemHs.scrollTo(0, 0);

		// Listeners are replaced on every bind so the captured position always matches the bottle
		// this row now shows.
		viewHolder.lineLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BottleDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The whole element goes to the details screen under the "bottle" key.
				bundle.putSerializable("bottle", (Serializable) datas.get(position));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		viewHolder.deleteRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("roman", "delete");
				// The server request goes out first, then the local list shrinks and the adapter
				// redraws so the later rows shift up. Because the list is the one passed to the
				// constructor, the caller's list loses the item too.
				ConnectionManager.getInstance().requestBottleToSea(datas.get(position).getButtleId(), null);
				datas.remove(position);
				MyBottleAdapter.this.notifyDataSetChanged();
			}
		});

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// The message area is as wide as the screen minus 60dp. If dip2px turns 60dp into 180px, a
		// 1080px screen gives 900px.
		viewHolder.msgRl.getLayoutParams().width = width - BitmapUtil.dip2px(context, 60);

		// Every text field is set, to an empty string when its value is null, so a recycled row
		// never keeps the previous bottle's text.
		if (datas.get(position).getNickName() != null)
			viewHolder.nicknameTv.setText(datas.get(position).getNickName());
		else
			viewHolder.nicknameTv.setText("");
		if (datas.get(position).getButtleContent() != null)
			viewHolder.msgTv.setText(datas.get(position).getButtleContent());
		else
			viewHolder.msgTv.setText("");
		if (datas.get(position).getButtleLocation() != null)
			viewHolder.locationTv.setText(datas.get(position).getButtleLocation());
		else
			viewHolder.locationTv.setText("");
		if (datas.get(position).getHeadImgPreview() != null) {
			ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + datas.get(position).getHeadImgPreview(),
					viewHolder.avatarImg, options);
		} else {
			// Cancels any pending load still aimed at this recycled ImageView, so a late image
			// from an earlier bottle cannot replace the default icon.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.avatarImg);
			viewHolder.avatarImg.setImageResource(R.mipmap.user_default_ic);
		}

		return convertView;
	}

	private class ViewHolder {
		private AbsHorizontalScrollView itemHs;
		private LinearLayout lineLl;
		private ImageView avatarImg;
		private TextView nicknameTv;
		private TextView locationTv;
		private TextView msgTv;
		private RelativeLayout msgRl;
		private RelativeLayout deleteRl;
	}
}
