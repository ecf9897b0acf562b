/*
 * Binds a list of DynamicElement posts to feed rows inflated from list_item_circle_friends,
 * keeping a ViewHolder in each row's tag. Callers must supply the SNSApplication through setApp,
 * and any listeners, before rows are built. Listeners are attached only when a row is inflated,
 * while every bind re-tags the clickable views with the current element so a shared listener can
 * read which post was touched. Pictures go to a CirclePicAdapter cached on each element, and the
 * seek bar maximum follows the logged-in user's points.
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
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.elements.DynamicElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.Date;

public class FlowAdapter extends ImageBaseAdapter {
	/**
	 * Points at the reward layout of the most recently inflated row; each inflation overwrites it.
	 */
	private RelativeLayout layout;
	private ArrayList<DynamicElement> datas;
	private Context context;
	public boolean isloading = false;
	private View.OnClickListener clickListener;
	private View.OnLongClickListener longClickListener;
	private AdapterView.OnItemClickListener itemClickListener;
	private AdapterView.OnItemLongClickListener itemLongClickListener;
	public int nowPage = 1;

	public int curPage = 1;

	/**
	 * Pixel width given by the caller; rows give the picture grid two thirds of it.
	 */
	private int mWidth;// 屏幕宽度

	/**
	 * The list is kept by reference, so changes the caller makes to it show after
	 * notifyDataSetChanged.
	 */
	public FlowAdapter(final Context context, ArrayList<DynamicElement> datas,
			int width) {
		super(context);
		this.context = context;
		this.datas = datas;
		this.mWidth = width;
	}

	/**
	 * Cached child views of one row, stored as the row's tag and reused when the row is recycled.
	 */
	private class ViewHolder {

		ImageView iconIv; // 头像
		TextView nameTv; // 名字
		TextView timeTv; // 时间
		ImageView circleImg; // 单张图片
		TextView messageTv; // 内容
		TextView locationTv; // 地址
		TextView btnOk; // 打赏
		RelativeLayout shangLayout; // 打赏
		TextView shangTv; // 打赏
		TextView relTv;
		TextView commentTv; // 评论
		TextView topic;
		UnScrollGridView gridView; // 图片

		DiscreteSeekBar progress;
		TextView proMin;
		TextView proMax;
	}

	/**
	 * Must be called before the first getView, which reads the logged-in user from app for every
	 * row.
	 */
	public void setApp(SNSApplication app) {
		this.app = app;
	}

	private SNSApplication app;

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setLongClickListener(View.OnLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setItemLongClickListener(
			AdapterView.OnItemLongClickListener itemLongClickListener) {
		this.itemLongClickListener = itemLongClickListener;
	}

	/**
	 * Holds what BitmapUtil.dip2px returns for 50dp; it is recomputed at each inflation and half
	 * of it is the avatar rounding radius.
	 */
	float radui;

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		// Ids come from dynamicId parsed as a decimal long; a non-numeric id throws
		// NumberFormatException.
		return Long.parseLong((datas.get(position).dynamicId));
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DynamicElement bel = datas.get(position);
		ViewHolder holder;

		// A recycled view is reused only if it carries a holder tag; otherwise a fresh row is
		// inflated.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_circle_friends, null);

			holder.iconIv = (ImageView) convertView
					.findViewById(R.id.item_circle_icon);
			holder.circleImg = (ImageView) convertView
					.findViewById(R.id.item_circle_img);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.item_circle_name);
			holder.relTv = (TextView) convertView
					.findViewById(R.id.item_circle_rel);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.item_circle_date);
			holder.messageTv = (TextView) convertView
					.findViewById(R.id.item_circle_message);
			holder.locationTv = (TextView) convertView
					.findViewById(R.id.item_circle_location);
			holder.shangTv = (TextView) convertView
					.findViewById(R.id.item_circle_shang);
			holder.topic = (TextView) convertView
					.findViewById(R.id.item_circle_rel);
			holder.commentTv = (TextView) convertView
					.findViewById(R.id.item_circle_si);
			holder.gridView = (UnScrollGridView) convertView
					.findViewById(R.id.item_circle_grid);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.gridView
					.getLayoutParams();
			// The grid gets two thirds of the given width, e.g. 1080 px gives 720 px, the same
			// width handed to CirclePicAdapter below.
			params.width = mWidth * 2 / 3;
			params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			holder.gridView.setLayoutParams(params);

			holder.shangLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_1);

			holder.progress = (DiscreteSeekBar) convertView
					.findViewById(R.id.progress_id);
			holder.btnOk = (TextView) convertView.findViewById(R.id.btn_ok);
			holder.proMin = (TextView) convertView.findViewById(R.id.pro_min);
			holder.proMax = (TextView) convertView.findViewById(R.id.pro_max);

			layout = holder.shangLayout;

			// Listeners are read at inflation time, so setting them after rows exist leaves those
			// rows with the earlier, possibly null, listeners.
			holder.iconIv.setOnClickListener(clickListener);
			holder.topic.setOnClickListener(clickListener);
			holder.gridView.setOnItemClickListener(itemClickListener);
			holder.messageTv.setOnLongClickListener(longClickListener);
			holder.gridView.setOnItemLongClickListener(itemLongClickListener);
			holder.circleImg.setOnClickListener(clickListener);

			holder.shangTv.setOnClickListener(clickListener);
			holder.nameTv.setOnClickListener(clickListener);
			holder.timeTv.setOnClickListener(clickListener);
			holder.messageTv.setOnClickListener(clickListener);
			holder.locationTv.setOnClickListener(clickListener);
			holder.shangLayout.setOnClickListener(clickListener);
			holder.commentTv.setOnClickListener(clickListener);

			holder.btnOk.setOnClickListener(clickListener);

			radui = BitmapUtil.dip2px(context, 50.0F);
			this.initDisplayImageOption((int) radui / 2);

			convertView.setTag(holder);
		}

		// Tags are reset on every bind, because a recycled row may still carry the element from
		// its previous position.
		holder.circleImg.setTag(bel);
		holder.gridView.setTag(bel);
		holder.iconIv.setTag(bel);
		holder.messageTv.setTag(bel);
		holder.btnOk.setTag(bel);

		holder.commentTv.setTag(bel);
		holder.shangTv.setTag(bel);
		holder.shangLayout.setTag(bel);

		holder.topic.setTag(bel);

		holder.nameTv.setTag(bel);
		holder.timeTv.setTag(bel);
		holder.locationTv.setTag(bel);

		if (bel.createUser.headImgPreview != null) {
			String url = null;
			// When the author is the logged-in user, the avatar URL comes from app's user rather
			// than from the copy inside the element; the name below follows the same rule.
			if (bel.createUser.userId.equals(app.getUser_2().userId)) {
				url = app.getUser_2().headImgPreview;
			} else {
				url = bel.createUser.headImgPreview;
			}
			ImageLoader.getInstance().displayImage(
					ConnectionManager.IMG_SERVER_HOST + url, holder.iconIv,
					options, animateFirstListener);
		} else {
			// With no avatar URL, any pending load into this recycled ImageView is cancelled so an
			// earlier row's image can't land here after the placeholder is set.
			ImageLoader.getInstance().cancelDisplayTask(holder.iconIv);
			holder.iconIv.setImageResource(R.mipmap.icon_system);
		}
		if (!StringTools.isNull(bel.createUser.nickName)) {
			String name = null;
			if (bel.createUser.userId.equals(app.getUser_2().userId)) {
				name = app.getUser_2().nickName;
			} else {
				name = bel.createUser.nickName;
			}
			holder.nameTv.setText(name);
		} else {
			holder.nameTv.setText("");
		}
		if (!StringTools.isNull(bel.createTime)) {
			// createTime holds epoch milliseconds as text; a non-numeric value throws
			// NumberFormatException.
			holder.timeTv.setText(DateUtil.toDifferDate2(new Date(Long
					.parseLong(bel.createTime))));
		} else {
			holder.timeTv.setText("");
		}

		// The literal text "null" is treated like an empty value for topic, content and location.
		if (StringTools.isNull(bel.sceneTopic)
				|| bel.sceneTopic.equals("null")) {
			holder.topic.setVisibility(View.GONE);
		} else {
			holder.topic.setVisibility(View.VISIBLE);
			holder.topic.setText(bel.sceneTopic);
		}
		if (StringTools.isNull(bel.dynamicContent)
				|| bel.dynamicContent.equals("null")) {
			holder.messageTv.setVisibility(View.GONE);
		} else {
			holder.messageTv.setText(bel.dynamicContent);
			holder.messageTv.setVisibility(View.VISIBLE);
		}

		if (StringTools.isNull(bel.locationDesc)
				|| bel.locationDesc.equals("null")) {
			holder.locationTv.setVisibility(View.GONE);
			holder.locationTv.setText("未知位置");
		} else {
			holder.locationTv.setVisibility(View.VISIBLE);
			holder.locationTv.setText(bel.locationDesc);
		}

		// A count of "0" is shown blank, as is a missing one; any other text is shown as is, and
		// the comment count below follows the same rule.
		if (!StringTools.isNull(bel.praisePoint)) {
			if (bel.praisePoint.equals("0")) {
				holder.shangTv.setText("");
			} else {
				holder.shangTv.setText(bel.praisePoint);
			}
		} else {
			holder.shangTv.setText("");
		}

		if (!StringTools.isNull(bel.commentCount)) {
			if (bel.commentCount.equals("0")) {
				holder.commentTv.setText("");
			} else {
				holder.commentTv.setText(bel.commentCount);
			}
		} else {
			holder.commentTv.setText("");
		}

		if (bel.picPreviewUrls.size() != 0) {

			holder.gridView.setVisibility(View.VISIBLE);

			// Columns by picture count: 1 gives 1, 2 or 4 give 2 (e.g. a 2x2 block for 4), and 3,
			// 5 or more give 3.
			if (bel.picPreviewUrls.size() == 1) {
				holder.gridView.setNumColumns(1);
			} else if (bel.picPreviewUrls.size() != 4
					&& bel.picPreviewUrls.size() != 2) {
				holder.gridView.setNumColumns(3);
			} else {
				holder.gridView.setNumColumns(2);
			}

			// The picture adapter is created once per element and kept on it, so later binds of
			// the same post reuse it.
			if (bel.padapter == null) {
				bel.padapter = new CirclePicAdapter(bel.picPreviewUrls,
						context, mWidth * 2 / 3);
			}
			holder.gridView.setAdapter(bel.padapter);

			// dynamicType "222222" switches the picture adapter to media mode; any other type
			// turns it off.
			if (bel.dynamicType.equals("222222")) {
				bel.padapter.setMedia(true);
			} else {
				bel.padapter.setMedia(false);
			}

			bel.padapter.notifyDataSetChanged();
		} else {
			holder.gridView.setVisibility(View.GONE);
		}

		// The seek bar maximum is the user's points when below 1000, else 1000: "250" gives 250,
		// while "5000" or an empty value gives 1000. Non-numeric points throw
		// NumberFormatException.
		if (!StringTools.isNull(app.getUser_2().userPoints)
				&& Integer.valueOf(app.getUser_2().userPoints) < 1000) {
			holder.proMax.setText(app.getUser_2().userPoints);
			holder.progress.setMax(Integer.valueOf(app.getUser_2().userPoints));
		} else {
			holder.proMax.setText("1000");
			holder.progress.setMax(1000);
		}

		return convertView;
	}

}
