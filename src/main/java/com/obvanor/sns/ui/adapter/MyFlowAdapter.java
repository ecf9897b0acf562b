/*
 * Renders the user's own posts as a timeline. Each row shows a date marker, an optional tag strip
 * with praise count and scene topic, the text, and a picture grid. Dates are grouped by comparing
 * each row's day with the previous row's, so a day label appears only on the first post of a day
 * and a month image only where the month changes. Listeners come from setters and are shared by
 * all rows, and each bound view carries its DynamicElement as its tag so they know which post was
 * hit.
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
import com.bravobex.studio.ui.view.UnScrollGridView;
import com.bravobex.studio.utils.DateUtil;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.elements.DynamicElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MyFlowAdapter extends ImageBaseAdapter {
	private ArrayList<DynamicElement> datas;
	public boolean isloading = false;
	public int nowPage = 1;
	public int curPage = 1;
	private int mWidth;
	private Context context;
	private View.OnClickListener clickListener;
	private View.OnLongClickListener longClickListener;
	private AdapterView.OnItemClickListener itemClickListener;
	private AdapterView.OnItemLongClickListener itemLongClickListener;
	private SNSApplication app;
	public int notifyTip = -1;
	public int proValue;

	public void setNotifyTip(int notifyTip) {
		this.notifyTip = notifyTip;
		notifyDataSetChanged();
	}

	public void setApp(SNSApplication app) {
		this.app = app;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setLongClickListener(View.OnLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setItemLongClickListener(AdapterView.OnItemLongClickListener itemLongClickListener) {
		this.itemLongClickListener = itemLongClickListener;
	}

	public MyFlowAdapter(Context context, ArrayList<DynamicElement> datas, int mWidth) {
		super(context);
		this.context = context;
		this.datas = datas;
		this.mWidth = mWidth;
		notifyTip = -1;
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
		// dynamicId must be numeric text, or Long.parseLong throws NumberFormatException.
		return Long.parseLong(datas.get(position).dynamicId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view with no tag is treated as unusable and replaced by a fresh inflation.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_circle_mine, null);
			holder.dateImg = (ImageView) convertView.findViewById(R.id.dete_month_img);
			holder.dateMonth = (TextView) convertView.findViewById(R.id.date_month_1);
			holder.dateDay = (TextView) convertView.findViewById(R.id.date_month_2);
			holder.message = (TextView) convertView.findViewById(R.id.item_circle_message);
			holder.scene = (TextView) convertView.findViewById(R.id.scene_topic);
			holder.gridView = (UnScrollGridView) convertView.findViewById(R.id.item_circle_grid);
			holder.shangText = (TextView) convertView.findViewById(R.id.shang_text);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.gridView.getLayoutParams();
			// The picture grid takes two thirds of the given width, e.g. 1080 gives 720; the
			// picture adapter below gets the same value.
			params.width = mWidth * 2 / 3;
			params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			holder.gridView.setLayoutParams(params);
			holder.genLayout = (RelativeLayout) convertView.findViewById(R.id.gen_id);
			holder.tagLayout = (RelativeLayout) convertView.findViewById(R.id.tag_layout);
			// Listeners are attached only when a row is inflated, so the setters must run before
			// rows are created; rows that already exist keep the listeners they were built with.
			holder.genLayout.setOnClickListener(clickListener);
			holder.message.setOnClickListener(clickListener);
			holder.scene.setOnClickListener(clickListener);
			holder.gridView.setOnItemClickListener(itemClickListener);
			holder.message.setOnLongClickListener(longClickListener);
			holder.gridView.setOnItemLongClickListener(itemLongClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DynamicElement bel = datas.get(position);

		// These views are retagged on each bind because rows are recycled and the shared listeners
		// read the post from the tag.
		holder.gridView.setTag(bel);
		holder.message.setTag(bel);
		holder.genLayout.setTag(bel);
		holder.scene.setTag(bel);
		// 时间的显示
		if (!StringTools.isNull(bel.createTime)) {
			// createTime holds epoch milliseconds. In the yyyy-MM-dd text, characters 5 to 6 are
			// the month and 8 to 9 are the day, which the substrings below pick out.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String cdate = sdf.format(new Date(Long.parseLong(bel.createTime)));
			Calendar c = Calendar.getInstance();
			// The first row always shows its date block and month image. It reads "今天" with an
			// empty month when its day equals DateUtil.toDateStr for the current time.
			if (position == 0) {
				holder.dateImg.setVisibility(View.VISIBLE);
				holder.dateDay.setVisibility(View.VISIBLE);
				holder.dateMonth.setVisibility(View.VISIBLE);
				if (cdate.equals(DateUtil.toDateStr(c))) {
					holder.dateDay.setText("今天");
					holder.dateMonth.setText("");
				} else {
					holder.dateDay.setText(cdate.substring(8, 10));
					holder.dateMonth.setText(cdate.substring(5, 7) + "月");
				}
			} else {
				// For later rows the month image starts hidden and is shown only when the day and
				// the month both differ from the previous row.
				holder.dateImg.setVisibility(View.GONE);
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				// An empty previous createTime counts as a different day and month.
				String lTime = datas.get(position - 1).createTime;
				String ldate = StringTools.isNull(lTime) ? "" : sdf1.format(new Date(Long.parseLong(lTime)));

				// A post on the same day as the one above shows no date at all, so only the first
				// post of each day is labelled.
				if (ldate.equals(cdate)) {
					holder.dateDay.setVisibility(View.GONE);
					holder.dateMonth.setVisibility(View.GONE);
				} else {
					holder.dateDay.setVisibility(View.VISIBLE);
					holder.dateMonth.setVisibility(View.VISIBLE);
					holder.dateDay.setText(cdate.substring(8, 10));
					holder.dateMonth.setText(cdate.substring(5, 7) + "月");
					// Only the month characters are compared, so a new day in the same month shows
					// the day label without the month image.
					if (ldate.length() > 0 && cdate.substring(5, 7).equals(ldate.substring(5, 7))) {
						holder.dateImg.setVisibility(View.GONE);
					} else {
						holder.dateImg.setVisibility(View.VISIBLE);
					}
				}
			}

		} else {
			// With no createTime the row shows no date elements at all.
			holder.dateImg.setVisibility(View.GONE);
			holder.dateDay.setVisibility(View.GONE);
			holder.dateMonth.setVisibility(View.GONE);
		}
		// The tag strip is hidden only when praisePoint is "0" and there is no scene topic; the
		// literal text "null" counts as no topic.
		if (bel.praisePoint.equals("0") && ((StringTools.isNull(bel.sceneTopic)) || bel.sceneTopic.equals("null"))) {
			holder.tagLayout.setVisibility(View.GONE);
		} else {
			holder.tagLayout.setVisibility(View.VISIBLE);
			if (bel.praisePoint.equals("0")) {
				holder.shangText.setVisibility(View.GONE);
			} else {
				holder.shangText.setVisibility(View.VISIBLE);
				holder.shangText.setText(bel.praisePoint);
			}
			if (StringTools.isNull(bel.sceneTopic) || bel.sceneTopic.equals("null")) {
				holder.scene.setVisibility(View.GONE);
			} else {
				holder.scene.setVisibility(View.VISIBLE);
				holder.scene.setText(bel.sceneTopic);
			}
		}
		if (StringTools.isNull(bel.dynamicContent) || bel.dynamicContent.equals("null")) {
			holder.message.setVisibility(View.GONE);
		} else {
			holder.message.setText(bel.dynamicContent);
			holder.message.setVisibility(View.VISIBLE);
			// The dynamicType code picks the message background: "444444" gets text_area_selector,
			// and every other type gets the transparent selector.
			if (bel.dynamicType.equals("444444")) {
				holder.message.setBackgroundResource(R.drawable.text_area_selector);
			} else
				holder.message.setBackgroundResource(R.drawable.btn_area_transparent_selector);
		}

		// 图片预览
		if (bel.picPreviewUrls.size() != 0) {
			holder.gridView.setVisibility(View.VISIBLE);
			// Column count follows the picture count: 1 gives one column, 2 or 4 give two (4 makes
			// a 2x2 block), and any other count gives three.
			if (bel.picPreviewUrls.size() == 1) {
				holder.gridView.setNumColumns(1);
			} else if (bel.picPreviewUrls.size() == 4 || bel.picPreviewUrls.size() == 2) {
				holder.gridView.setNumColumns(2);
			} else
				holder.gridView.setNumColumns(3);
			// The picture adapter is cached on the element, so later binds of the same post reuse
			// it instead of building a new one.
			if (bel.padapter == null)
				bel.padapter = new CirclePicAdapter(bel.picPreviewUrls, context, mWidth * 2 / 3);
			holder.gridView.setAdapter(bel.padapter);
			// Type "222222" switches the picture adapter into media mode. The flag is set on every
			// bind and followed by a refresh so the grid redraws in the right mode.
			if (bel.dynamicType.equals("222222")) {
				bel.padapter.setMedia(true);
			} else
				bel.padapter.setMedia(false);
			bel.padapter.notifyDataSetChanged();
		} else {
			holder.gridView.setVisibility(View.GONE);

		}

		return convertView;
	}

	private class ViewHolder {
		ImageView dateImg;
		TextView dateMonth;
		TextView dateDay;
		TextView message;
		TextView scene;
		TextView shangText;
		UnScrollGridView gridView;
		RelativeLayout genLayout;
		RelativeLayout tagLayout;
	}
}
