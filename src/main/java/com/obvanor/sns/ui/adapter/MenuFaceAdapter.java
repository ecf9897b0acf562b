/*
 * Backs a grid of selectable animated faces. addItems appends FaceingElement entries, and getView
 * binds each one to a recycled cell whose GifView is pointed at a cached .gif named by the
 * element's phizId. One index, checkTip, decides which cell shows the selected circle. The click
 * listener on each check image finds its face through the view's tag.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bravobex.studio.file.FileHandler;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.FaceingElement;
import com.obvanor.sns.ui.view.gif.GifView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 菜单list适配器
 */
public class MenuFaceAdapter extends BaseAdapter {

	private List<FaceingElement> list;

	private Context mContext;

	/**
	 * Index of the selected face; -1 means no cell is selected, since getView compares it against
	 * every position.
	 */
	public int checkTip = -1;

	private View.OnClickListener listener;

	private int time = 50;

	private int[] pos;
	private Handler handler = new Handler();

	public MenuFaceAdapter(Context c) {
		mContext = c;
		list = new ArrayList<FaceingElement>();
	}

	/**
	 * Appends to the existing list rather than replacing it, then redraws every cell.
	 */
	public void addItems(List<FaceingElement> fe) {
		list.addAll(fe);
		pos = new int[list.size()];
		notifyDataSetChanged();
	}

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Redraws all cells so the old selection loses its selected image and the new one gains it.
	 */
	public void setCheckTip(int tip) {
		this.checkTip = tip;
		notifyDataSetChanged();
	}

	public int getCheckTip() {
		return checkTip;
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
		// phizId must be numeric text; Long.parseLong throws NumberFormatException otherwise.
		return Long.parseLong(list.get(position).phizId);
	}

	class ViewHodler {
		GifView iv;
		ImageView tv;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHodler hodler;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.grid_item_faceing, null);

			hodler.iv = (GifView) convertView.findViewById(R.id.img_img);

			hodler.tv = (ImageView) convertView.findViewById(R.id.tv_check);
			// The listener is only attached when a cell is first inflated, so setListener must be
			// called before the grid creates its cells; recycled cells keep whatever listener they
			// got then.
			hodler.tv.setOnClickListener(listener);

			convertView.setTag(hodler);

		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		FaceingElement fe = list.get(position);
		// Retagged on every bind because cells are recycled, so a click always reports the face
		// currently shown in that cell.
		hodler.tv.setTag(fe);

		if (fe.timer == null)
			fe.timer = new Timer();

		// Each face's animation is read from this cache directory under the file handler's root
		// path, as <phizId>.gif.
		String path = FileHandler.getInstance().getRootPath()
				+ "/showme/cache/temp/emotion";
		File file;
		file = new File(path + "/" + fe.phizId + ".gif");
		hodler.iv.setMovieFile(file);

		/** 选中的样式 **/
		if (checkTip == position) {
			hodler.tv.setImageResource(R.mipmap.circle_select);
		} else {
			hodler.tv.setImageResource(R.mipmap.circle_unselect);
		}

		return convertView;
	}

}
