/*
 * Backs an alphabetically indexed friend list where each row shows a name, an avatar, an optional
 * letter header and a checkbox that only displays selection. Rows are read from a shared list, two
 * maps keyed by friend id decide the checkbox state, and a stored user id hides the box on that
 * user's own row. A row shows the letter header when it is the first row whose upper-cased
 * sortLetters initial matches its own initial, and only when the adapter was built with type 1.
 * setUserId must be called before rows are drawn, since getView calls equals on it.
 */
package com.obvanor.sns.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bravobex.studio.ui.adapter.ImageBaseAdapter;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.network.ConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("DefaultLocale") 
public class FriendDeleteAdapter extends ImageBaseAdapter implements SectionIndexer {
	private HashMap<String, FriendElement> selectedHash = new HashMap<String, FriendElement>();
	private HashMap<String, FriendElement> friendHash = new HashMap<String, FriendElement>();
	private ArrayList<FriendElement> list = new ArrayList<FriendElement>();
	/**
	 * Only 1 shows letter headers; any other value hides them.
	 */
	private int type = 0;
	private String userId;
	private Context mContext;

	public FriendDeleteAdapter(Context context,int type) {
		super(context);
		this.mContext=context;
		this.type=type;
		float dimension = context.getResources().getDimension(R.dimen.bubble_size);
		initDisplayImageOption((int) dimension / 2);
	}

	public void setDataSource(ArrayList<FriendElement> arr) {
		// A different previous list is cleared in place before the reference is replaced, so a list
		// passed earlier is emptied; the same list passed again is kept. The new list is shared, not copied.
		if (list != arr) {
			list.clear();
		}
		list = arr;
		this.notifyDataSetChanged();
	}


	public void setChoosedHash(HashMap<String, FriendElement> friendHash) {
		// Stored by reference, so later changes to the caller's map show after the next redraw.
		selectedHash = friendHash;
		this.notifyDataSetChanged();
	}
	
	public void chooseFriendHash(HashMap<String, FriendElement> friendHash) {
		this.friendHash = friendHash;
		this.notifyDataSetChanged();
	}
	public void setUserId(String userId) {
		this.userId = userId;
		this.notifyDataSetChanged();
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_sort, null);
			viewHolder.imgUser = (ImageView) view.findViewById(R.id.item_sort_img);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.item_sort_title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.cbChosen = (CheckBox) view.findViewById(R.id.item_sort_cb);
			// Disabled so taps cannot toggle it; its checked state comes only from the two maps.
			viewHolder.cbChosen.setEnabled(false);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		final FriendElement el = list.get(position);
		
		// A non-empty note is shown in place of the friend's name.
		if (StringTools.isNull(el.note)) {
			viewHolder.tvTitle.setText(el.name);
		} else {
			viewHolder.tvTitle.setText(el.note);
		}

		// Example: sortLetters "B" gives section 66; if row 4 is the first whose upper-cased
		// sortLetters starts with 'B', only row 4 shows the header.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			if(type==1){
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
			}else{
				viewHolder.tvLetter.setVisibility(View.GONE);
			}
			viewHolder.tvLetter.setText(el.sortLetters);
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		if(userId.equals(el.id)){
			viewHolder.cbChosen.setVisibility(View.GONE);
		}else{
			viewHolder.cbChosen.setVisibility(View.VISIBLE);
			
		}
		// With friendHash empty every box is unchecked, even for ids in selectedHash; otherwise a
		// box is checked when its id is in either map.
		if(!friendHash.isEmpty()){
			if(userId.equals(el.id)){
				viewHolder.cbChosen.setVisibility(View.GONE);
			}else{
				viewHolder.cbChosen.setVisibility(View.VISIBLE);
			
				if(friendHash.containsKey(el.id)){
					viewHolder.cbChosen.setChecked(true);
				}else{

					if(selectedHash.containsKey(el.id)){
						viewHolder.cbChosen.setChecked(true);
					}else{
						viewHolder.cbChosen.setChecked(false);
					}	
				}
			}
		}else{
			viewHolder.cbChosen.setChecked(false);
		}
		
		if(!StringTools.isNull(el.img)){
			ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + el.img, viewHolder.imgUser, options, animateFirstListener);
		}else{
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.imgUser);
			viewHolder.imgUser.setImageResource(R.mipmap.icon_system);
		}
		return view;

	}

	static final class ViewHolder {
		 TextView tvTitle;
		 TextView tvLetter;
		 CheckBox cbChosen;
		 ImageView imgUser;
	}
	@Override
	public int getSectionForPosition(int position) {
		// Returns the code of the first character unchanged, so "a" gives 97; sortLetters must be
		// non-empty. getPositionForSection compares it against upper-cased first characters.
		return list.get(position).sortLetters.charAt(0);
	}
	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {
		// Linear scan that returns the first matching row, or -1 when none matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).sortLetters;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
	private String getAlpha(String str) {
		// Takes the first character after trimming; a letter A to Z comes back upper-cased and
		// anything else becomes "#". A blank or empty string throws at substring.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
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
}
