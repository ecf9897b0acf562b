/*
 * Shows users to pick from when publishing a question: each row holds a nickname, a rounded avatar
 * fetched from the image server and a check mark. A row is shown as chosen, with a darker
 * background, when its element's isCheck flag is set. A separate position-to-boolean map is kept
 * alongside the data and seeded to false for each element when the adapter is built. Replacing
 * that map through setIsSelected redraws the list. Rows are recycled through a holder kept in each
 * view's tag.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.bravobex.studio.ui.adapter.ImageBaseAdapter;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.ui.map.question.QuestionPublishActivity;
import com.obvanor.sns.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class QuesPubUserAdapter extends ImageBaseAdapter{
	private Context context;
	private ArrayList<QuestionPublishActivity.CheckUserElement>pdatas;
	public boolean isloading=false;
	public int nowPage=1,curPage=1,size=10;
	private View.OnClickListener clickListener;
	/**
	 * Keyed by list position. Entries exist only for the positions present when the constructor
	 * ran, so elements added to the list later have no key until a new map is supplied.
	 */
	public HashMap<Integer, Boolean> isSelected;
	public QuesPubUserAdapter(Context c, ArrayList<QuestionPublishActivity.CheckUserElement>data) {
		super(c);
		context=c;
		pdatas=data;
		isSelected = new HashMap<Integer, Boolean>();
		// Must run after pdatas is assigned, since it loops over pdatas.size(); an empty list
		// leaves the map empty.
		initDate();
	}
	private void initDate() {
		for (int i = 0; i < pdatas.size(); i++) {
			getIsSelected().put(i, false);
		}
	}
	public void setListener(View.OnClickListener l){
		clickListener=l;
	}
	@Override
	public int getCount() {
		return pdatas.size();
	}

	@Override
	public Object getItem(int position) {
		return pdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;	
		// A recycled view without a holder tag is treated like no view at all, so a fresh row is
		// inflated instead of casting a null tag.
		if(v==null||v.getTag()==null){
			holder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.list_item_ques_pub_user, null);
			holder.nameTv=(CheckedTextView)v.findViewById(R.id.item_follow_name);
			holder.iconView=(ImageView)v.findViewById(R.id.item_follow_img);
			holder.checkView = (ImageView)v.findViewById(R.id.notify_rule_check);
			v.setTag(holder);
		}else{
			holder = (ViewHolder) v.getTag();
		}
		QuestionPublishActivity.CheckUserElement fe=pdatas.get(position);
		if(!StringTools.isNull(fe.nickName)){
			holder.nameTv.setText(fe.nickName);
		}else{
			holder.nameTv.setText("");
		}
		// The name view carries its row's element, so a click handler can read the user straight
		// from the view.
		holder.nameTv.setTag(fe);
		if(!StringTools.isNull(fe.headImg)){
			// The pixel size that BitmapUtil.dip2px gives for 50 dp is halved to get the corner
			// radius. For example, 100 px becomes a radius of 50 px, which is passed to
			// initDisplayImageOption before the load that uses options.
			float radui=BitmapUtil.dip2px(context, 50);
			int r=(int)radui/2;
			initDisplayImageOption(r);
			ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST+fe.headImg, holder.iconView,options,animateFirstListener);
		}else{
			// Cancelling the pending load on this recycled view stops an earlier row's avatar from
			// arriving after the default icon is set.
			ImageLoader.getInstance().cancelDisplayTask(holder.iconView);
			holder.iconView.setImageResource(R.mipmap.user_default_ic);
		}
		// The chosen look comes from the element's own isCheck flag, not from the isSelected map.
		if(!fe.isCheck){
			holder.checkView.setVisibility(View.GONE);
			v.findViewById(R.id.ll_content).setBackgroundColor(context.getResources().getColor(R.color.color1));
		}else{
			holder.checkView.setVisibility(View.VISIBLE);
			v.findViewById(R.id.ll_content).setBackgroundColor(context.getResources().getColor(R.color.font_color_black20f));
		}
		return v;
	}
	public HashMap<Integer, Boolean> getIsSelected() {

		return isSelected;
	}

	/**
	 * The map is held by reference, and notifyDataSetChanged makes every visible row bind again.
	 */
	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
		this.notifyDataSetChanged();
	}
	private class ViewHolder{
		CheckedTextView nameTv;
		ImageView iconView;
		ImageView checkView;
	}
}
