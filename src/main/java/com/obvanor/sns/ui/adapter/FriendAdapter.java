/*
 * Lists FriendElement contacts in list_item_sort rows, showing the note when set and the name
 * otherwise, with a rounded avatar and, for type 2, a read-only checkbox. The checkbox is ticked
 * when the friend's id is a key in either friendHash or selectedHash, which callers supply through
 * chooseFriendHash and setChoosedHash. Section lookup maps each row to the first character of its
 * sortLetters, and back to the first row with that uppercased letter. The adapter carries its own
 * image options and a fade-in listener that shares a static list of already shown URIs.
 */
package com.obvanor.sns.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.network.ConnectionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class FriendAdapter extends BaseAdapter implements SectionIndexer {
	private ArrayList<FriendElement> list = new ArrayList<FriendElement>();
	private Context mContext;
	/**
	 * Display mode: 1 and 9 hide the checkbox, 2 shows it, and other values leave it as the layout
	 * inflates it.
	 */
	private int type;
	private HashMap<String, FriendElement> selectedHash = new HashMap<String, FriendElement>();
	private HashMap<String, FriendElement> friendHash = new HashMap<String, FriendElement>();

	public FriendAdapter(Context mContext, int type) {
		this.mContext = mContext;
		this.type = type;

		float radui = mContext.getResources().getDimension(R.dimen.bubble_size);
		this.initDisplayImageOption((int) radui / 2);
	}

	/**
	 * A different previously held list object is emptied before being replaced, so a caller still
	 * holding it sees it cleared; the same list passed again is kept.
	 */
	public void setDataSource(ArrayList<FriendElement> arr) {
		if (this.list != arr) {
			this.list.clear();
		}
		this.list = arr;
		notifyDataSetChanged();
	}

	/**
	 * Keeps the map by reference and doesn't refresh, so visible rows show the new selection only
	 * after the next notifyDataSetChanged.
	 */
	public void setChoosedHash(HashMap<String, FriendElement> friendHash) {
		this.selectedHash = friendHash;
	}

	/**
	 * Replaces the second id map and refreshes the list.
	 */
	public void chooseFriendHash(HashMap<String, FriendElement> friendHash) {
		this.friendHash = friendHash;

		selectedHash.entrySet().iterator();
		notifyDataSetChanged();
	}

	public int getCount() {

		int size = 1;

		// type 9 shows at most three entries
		if (type == 9) {
			// Example: 5 friends with type 9 give a count of 3; 2 friends give 2.
			if (list.size() <= 3) {
				size = list.size();
			} else {
				size = 3;
			}
		} else {
			size = list.size();
		}

		return size;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_sort, null);
			viewHolder.imgUser = (ImageView) convertView
					.findViewById(R.id.item_sort_img); // icon
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.item_sort_title); // 好友姓名
			viewHolder.tvLetter = (TextView) convertView
					.findViewById(R.id.catalog); // 好友zm
			viewHolder.cbChosen = (CheckBox) convertView
					.findViewById(R.id.item_sort_cb);
			// Disabled so taps can't toggle it; its state comes only from the two maps at bind
			// time.
			viewHolder.cbChosen.setEnabled(false);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FriendElement el = list.get(position);

		if (!StringTools.isNull(el.note)) {
			viewHolder.tvTitle.setText(el.note);
		} else {
			viewHolder.tvTitle.setText(el.name);
		}

		// A row is the first of its letter group when the scan for its section returns its own
		// position.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.GONE);
			viewHolder.tvLetter.setText(el.sortLetters);
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		if (type == 1
				|| this.type == 9) {
			viewHolder.cbChosen.setVisibility(View.GONE);
			
		} else if (type == 2) {

			viewHolder.cbChosen.setVisibility(View.VISIBLE);
			
			// Net effect: checked if el.id is in friendHash or selectedHash, unchecked otherwise.
			if (!friendHash.isEmpty()) {
				if (friendHash.containsKey(el.id)) {
					viewHolder.cbChosen.setChecked(true);
				} else {
					if (selectedHash.containsKey(el.id)) {
						viewHolder.cbChosen.setChecked(true);
					} else {
						viewHolder.cbChosen.setChecked(false);
					}
				}
			} else {
				if (selectedHash.containsKey(el.id)) {
					viewHolder.cbChosen.setChecked(true);
				} else {
					viewHolder.cbChosen.setChecked(false);
				}
			}
		}

		if (!StringTools.isNull(el.img)) {
			ImageLoader.getInstance().displayImage(
					ConnectionManager.IMG_SERVER_HOST + el.img,
					viewHolder.imgUser, options, animateFirstListener);
		} else {
			// Cancels any pending load for the recycled view before setting the placeholder, so a
			// late image from an earlier row can't overwrite it.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.imgUser);
			viewHolder.imgUser.setImageResource(R.mipmap.icon_system);
		}

		return convertView;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		ImageView imgUser;
		CheckBox cbChosen;
	}

	protected DisplayImageOptions options; // 加载图像的设置

	/** 初始化载入图像的设置 */
	protected void initDisplayImageOption(int radui) {
		// No image while loading, icon_system for an empty URI or a failure, cached in memory and
		// on disk, with corners rounded by the given radius.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null)
				.showImageForEmptyUri(R.mipmap.icon_system)
				.showImageOnFail(R.mipmap.icon_system).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(radui)).build();
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the char code of the first character as given, e.g. "B..." gives 66; an empty
		// sortLetters throws StringIndexOutOfBoundsException.
		return list.get(position).sortLetters.charAt(0);
	}

	@SuppressLint("DefaultLocale")
	public int getPositionForSection(int section) {
		// Scans only the first getCount() rows, so with type 9 only the first three can match;
		// returns -1 if none does.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).sortLetters;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 */
	private String getAlpha(String str) {
		// Trims and uppercases the first character, e.g. " alice" gives "A" and a non-Latin first
		// character gives "#"; a blank string throws at substring.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	protected static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so all listener instances share one record of URIs already shown.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Fades in over 500 ms only the first time a URI is shown; later loads of the same
				// URI appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
}
