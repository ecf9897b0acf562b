/*
 * Supplies the cells for one page of the chat emoji grid, one cell per file name in the list. Each
 * cell is built in code on first use and then reused through the holder stored as its tag. Every
 * bind decodes the asset again, since no bitmap is cached.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 聊天表情网格的一页。每格是 LinearLayout：第 0 个子视图显示 assets/face/png 下的图片，
 * 第 1 个子视图是隐藏的 TextView，内容为图片的 assets 路径（点击时读取）
 */
public class FaceGVAdapter extends BaseAdapter {
	private List<String> list;
	private Context mContext;

	public FaceGVAdapter(List<String> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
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
		ViewHodler hodler;
		if (convertView == null) {
			hodler = new ViewHodler();
			LinearLayout layout = new LinearLayout(mContext);
			layout.setGravity(Gravity.CENTER);
			// Sizes are given in dp and converted with the screen density. At density 2.0, for
			// example, the padding is 12 px and the icon 64 px square.
			int pad = (int) (6 * mContext.getResources().getDisplayMetrics().density);
			layout.setPadding(pad, pad, pad, pad);
			hodler.iv = new ImageView(mContext);
			int size = (int) (32 * mContext.getResources().getDisplayMetrics().density);
			layout.addView(hodler.iv, new LinearLayout.LayoutParams(size, size));
			hodler.tv = new TextView(mContext);
			// GONE keeps the path text out of the layout, so the cell shows only the image.
			hodler.tv.setVisibility(View.GONE);
			layout.addView(hodler.tv);
			convertView = layout;
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		// List entries are file names relative to face/png; for example, an entry a.png becomes
		// face/png/a.png.
		String path = "face/png/" + list.get(position);
		try {
			// A missing asset throws IOException, which is printed. The view then keeps its
			// earlier image, while the path text below is still updated.
			InputStream in = mContext.getAssets().open(path);
			hodler.iv.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		hodler.tv.setText(path);
		return convertView;
	}

	class ViewHodler {
		ImageView iv;
		TextView tv;
	}
}
