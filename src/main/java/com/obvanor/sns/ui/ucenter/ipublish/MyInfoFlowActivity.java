/*
 * Shows the signed-in user's own feed posts in a paged list under a profile header. Posts cached
 * in the local SQLite table are shown at once. Page 1 is requested from the server the first time
 * the window gains focus. Responses arrive in onNetworkAction: a command 6000 response for page 1
 * replaces the list and the cache, and later pages are appended. Taps and long presses open the
 * detail screen, a scene topic or a collect/copy dialog. The position field is shared by the
 * listeners, onActivityResult and the praise response, and marks which list element to update.
 */
package com.obvanor.sns.ui.ucenter.ipublish;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.RefreshListView;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.DynamicElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.DynamicResponse;
import com.obvanor.sns.response.ThumbResponse;
import com.obvanor.sns.sqlite.SqLiteDynamicObject;
import com.obvanor.sns.ui.adapter.MyFlowAdapter;
import com.obvanor.sns.ui.map.SceneTopicActivity;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class MyInfoFlowActivity extends SNavigationActivity {

	private RefreshListView listView;
	
	private ProgressBar progress;
	
	private MyFlowAdapter adapter;
	
	private ArrayList<DynamicElement> mlist=new ArrayList<DynamicElement>();
	
	private List<String> picUrls=new ArrayList<String>();
	
	private LinearLayout emptylayout;
	
	/**
	 * Set from getSize of every successful 6000 response; scroll-to-end loads are made only while
	 * it is true.
	 */
	private boolean hasNext=true;
	private View footView;
	/**
	 * Makes the first server load run once, on the first focus gain, rather than on every return
	 * to this window.
	 */
	private boolean isFirst=true;
	/**
	 * Index into mlist of the element last opened. onActivityResult for request 273 replaces that
	 * element, and a 6020 response increments its praiseCount.
	 */
	private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_information_flow);
		registerHeadComponent();
		setHeadTitle("我的信息流");
		getHeadBar().setBackgroundColor(Color.rgb(42, 42, 42));
		
		getRightTwoPanel().setVisibility(View.VISIBLE);
		getRightImg().setImageResource(R.mipmap.publish_info);
		// app must be assigned before registerComponent, which calls app.isLogin and hands app to
		// the adapter.
		app=(SNSApplication)getApplication();
		registerComponent();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus && isFirst)
		{
			progress.setVisibility(View.VISIBLE);
			// Page size 10 and page 1, so nowPage becomes 1 and the response replaces both the
			// list and the cache.
			loadData(10, 1, 1);
			isFirst=false;
		}
	}
	
	private View headView;
	private SNSApplication app;

	private void registerComponent()
	{
		progress=(ProgressBar)findViewById(R.id.progress_Id);
		footView=inflate(R.layout.list_foot_add);
		footView.setVisibility(View.GONE);
		emptylayout=(LinearLayout)findViewById(R.id.empty_layout);
		listView=(RefreshListView)findViewById(R.id.listView_id);
		listView.setNotRefresh();
		
		headView=inflate(R.layout.head_info_flow);
		ImageView bgImage=(ImageView)headView.findViewById(R.id.bg_image);
		ImageView icon=(ImageView)headView.findViewById(R.id.circle_icon);
		TextView name=(TextView)headView.findViewById(R.id.circle_name);
		TextView mood=(TextView)headView.findViewById(R.id.circle_mood);
		if(app.isLogin())
		{	
			name.setText(app.getUser_2().nickName);
			mood.setText(app.getUser_2().userMood);
			// The dip2px value is truncated to int before halving, e.g. 160.0 becomes 80, and that
			// number is passed to initDisplayImageOption.
			float radui=BitmapUtil.dip2px(this, 80f);
			initDisplayImageOption((int)radui/2);
			ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST+app.getUser_2().headImgPreview, 
					icon, options, animateFirstListener);
		}
		
		icon.setOnClickListener(clickListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int pos,
					long id) {
				// Header and footer rows report id -1, so taps on them open nothing.
				if(id!=-1)
				{
					// Treats two rows as coming before the first data row, e.g. list position 2
					// maps to mlist index 0.
					position=pos-2;
					TextView genId=(TextView)view.findViewById(R.id.item_circle_message);
					// The row's element is carried as the tag of its message TextView.
					DynamicElement el=(DynamicElement)genId.getTag();
					Intent intent=new Intent(MyInfoFlowActivity.this,InfoFlowDetailActivity.class);
					intent.putExtra("dymicId", el.dynamicId);
					intent.putExtra("userId", el.createUser.userId);
					intent.putExtra("type", "0");
					intent.putExtra("auth", "list");
					startActivityForResult(intent, 273);
				}
			}
		});
		// Header and footer are added before setAdapter, which older Android versions require.
		listView.addFooterView(footView);
		listView.addHeaderView(headView);
		listView.setEmptyView(emptylayout);
		adapter=new MyFlowAdapter(this, mlist,mWidth);
		adapter.setLongClickListener(longClickListener);
		adapter.setItemLongClickListener(itemLongClickListener);
		adapter.setItemClickListener(itemClickListener);
		adapter.setClickListener(clickListener);
		listView.setAdapter(adapter);
		adapter.setApp(app);
		//先显示本地缓存的信息流数据
		mlist.addAll(SqLiteDynamicObject.getInstance(getApplicationContext(),1).selectDynamicTb(true));
		adapter.notifyDataSetChanged();
		
		
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A refresh during a pending load only closes the refresh indicator, so no second
				// request is sent.
				if(adapter.isloading)
				{
					listView.onRefreshComplete();
				}
				else
				{
					progress.setVisibility(View.VISIBLE);
					loadData(10, 1, 1);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&adapter.isloading==false)
				{    //如果加载的是最后一个item
					// getCount includes the header and footer, so this matches when the footer row
					// is the last visible one.
					if(view.getLastVisiblePosition()==view.getCount()-1 && hasNext)
					{
						footView.setVisibility(View.VISIBLE);
						// The next page is nowPage plus one, e.g. 2 after page 1. It is passed as
						// both currentPage and requestPage so nowPage matches the page sent.
						adapter.curPage=adapter.nowPage+1;
						loadData(10,adapter.curPage,adapter.curPage);
					}
				}
			}
			
		});
	}
	
	@Override
	protected void onRightAction() {
		Intent intent=new Intent(this,InfoPublishActivity.class);
		intent.putExtra("auth", "photo");
		// A RESULT_OK for 546 reloads page 1 in onActivityResult.
		startActivityForResult(intent, 546);
		
	}
	
	

	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DynamicElement el=(DynamicElement)v.getTag();
			// indexOf returns -1 when the tagged element is not in mlist.
			position=mlist.indexOf(el);
			switch(v.getId())
			{	
				case R.id.item_circle_message:
				case R.id.gen_id:
					Intent intent=new Intent(MyInfoFlowActivity.this,InfoFlowDetailActivity.class);
					intent.putExtra("dymicId", el.dynamicId);
					intent.putExtra("userId", el.createUser.userId);
					intent.putExtra("type", "0");
					intent.putExtra("auth", "list");
					startActivityForResult(intent, 273);
				break;	
				case R.id.scene_topic:
					if(!app.isLogin())
					{	
						startActivity( UserLoginActivity.class);
					}
					else
					{
						Intent tintent=new Intent(MyInfoFlowActivity.this, SceneTopicActivity.class);
						tintent.putExtra("sceneId", el.sceneIds);
						tintent.putExtra("sceneName", el.sceneIds);
						startActivity(tintent);
					}
				break;
				
			}
		}
	};
	
	
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int posit,long id) {
			// The element comes from the tag of the parent AdapterView, not from the tapped row,
			// so the adapter must set it on that inner view.
			DynamicElement el=(DynamicElement)parent.getTag();
			position=mlist.indexOf(el);
			Intent intent=new Intent(MyInfoFlowActivity.this,InfoFlowDetailActivity.class);
			intent.putExtra("dymicId", el.dynamicId);
			intent.putExtra("userId", el.createUser.userId);
			intent.putExtra("type", "0");
			intent.putExtra("auth", "list");
			startActivityForResult(intent, 273);
		}
	};
	
	private View.OnLongClickListener longClickListener=new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			DynamicElement el=(DynamicElement)v.getTag();
			String content=el.dynamicContent ;
			// Empty or literal "null" content falls back to the view's own text, which requires
			// the long-pressed view to be a TextView.
			if(StringTools.isNull(content) || content.equals("null"))
			{
				TextView tv=(TextView)v;
				content=tv.getText().toString();
			}
			// Only type "444444" keeps the copy entry visible in the dialog.
			showCollectonDialog(content,el.createUser.userId,el.dynamicId,"444444",null);
			return true;
		}
	};
	
	private AdapterView.OnItemLongClickListener itemLongClickListener=new AdapterView.OnItemLongClickListener(){
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			DynamicElement dye=(DynamicElement)parent.getTag();
			// Type "222222" sends mediaUrl with picUrl1 as preview. Other types send the pressed
			// index into picUrls and picPreviewUrls. The parameter position here shadows the
			// field.
			if(dye.dynamicType.equals("222222"))
			{	
				showCollectonDialog(dye.mediaUrl,dye.createUser.userId,dye.dynamicId,
						"222222",dye.picUrl1);
			}
			else
			{
				showCollectonDialog(dye.picUrls.get(position),dye.createUser.userId,dye.dynamicId,
						"333333",dye.picPreviewUrls.get(position));
			}
			return true;
		}
	};
	
	private void showCollectonDialog(final String content,final String uid,final String did,final String dtype,final String preview)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		View v=inflate(R.layout.popupwindow_menu_circle_collection);
		View copy=v.findViewById(R.id.circle_copy);
		// The copy entry is hidden for every type except "444444", so copying is offered only for
		// text long presses.
		if(!dtype.equals("444444"))
		{	
			copy.setVisibility(View.GONE);
		}
		builder.setView(v);
		final AlertDialog dialog=builder.show();
		dialog.show();
		
		View view=v.findViewById(R.id.circle_collection);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The request goes out under the signed-in user's session, and its reply comes
				// back to this activity.
				ConnectionManager.getInstance().requestAddCollection(app.getUser_2().sessionId, 
						uid, dtype, did, content, preview, MyInfoFlowActivity.this);
			}
		});
		View re=v.findViewById(R.id.circle_re);
		re.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		copy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ClipboardManager cmb=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(content.trim());
				showToast("复制成功");
			}
		});
	}
	
	/**
	 * nowPage is recorded before the request, so the response can tell page 1 (replace) from later
	 * pages (append). isloading blocks refresh and scroll loads until a 6000 response arrives or
	 * the load finds no signed-in user.
	 */
	private void loadData(int pageSize,int currentPage,int requestPage)
	{
		adapter.nowPage=requestPage;
		adapter.isloading=true;
		// Without a user, every loading indicator is reset and isloading is cleared, so a later
		// refresh or scroll can try again.
		if(app.getUser_2()!=null)
		{	
			// Page size and page are sent as strings, and this activity receives the reply in
			// onNetworkAction.
			ConnectionManager.getInstance().requestGetDynamicByUser(app.getUser_2().sessionId, app.getUser_2().userId,
				""+pageSize, ""+currentPage, false, this);
		}
		else
		{
			adapter.isloading=false;
			listView.onRefreshComplete();
			footView.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			showToast("当前用户未登陆");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==546 && resultCode==RESULT_OK)
		{
			loadData(10, 1, 1);
		}
		else if(requestCode==273 && resultCode==RESULT_OK)
		{
    		// The detail screen's result is read from the shared Session under "dynamic", not from
    		// data. A null element or a null dynamicId leaves mlist unchanged, but the adapter is
    		// still refreshed.
    		DynamicElement dynamic=(DynamicElement)Session.getSession().get("dynamic");
    		if(dynamic!=null)
    		{
    			if(dynamic.dynamicId!=null)
    			{	
    				// Removing and then re-inserting at the same index keeps the list order.
    				mlist.remove(position);
		    		mlist.add(position, dynamic);
    			}
    		}
    		adapter.notifyDataSetChanged();
    	}
		else if(resultCode==-5)
    	{
    		// A -5 result from any child screen is passed on to this screen's caller.
    		this.onBackAction(-5);
    	}
	}
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if(cmd==6000)
		{
			DynamicResponse resp=(DynamicResponse)response;
			listView.onRefreshComplete();
			footView.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			adapter.isloading=false;
			if(resp.getStatusCode()==0)
			{	
				// Only a page-1 response rewrites the cache, so the cache holds just the first
				// page.
				if(adapter.nowPage==1)
				{
					mlist.clear();
					SqLiteDynamicObject.getInstance(getApplicationContext(), 1).deleteDynamicTb(true);
					SqLiteDynamicObject.getInstance(getApplicationContext(), 1).
					insertInToDynamicTb(resp.bubbleArr,true);
				}
				mlist.addAll(resp.bubbleArr);
				// A size of 0 stops further scroll loads; any positive size allows another.
				hasNext= resp.getSize<1?false:true;
				adapter.notifyDataSetChanged();
			}
			else
			{
				showToast(resp.getMsg());
			}
		}
		else if(cmd==6020)
		{
			ThumbResponse resp=(ThumbResponse)response;
			if(resp.getStatusCode()==0)
			{
				// praiseCount is stored as a string, so it is parsed, incremented and turned back
				// into text, e.g. "4" becomes "5".
				mlist.get(position).praiseCount=Integer.parseInt(mlist.get(position).praiseCount)+1+"";
				adapter.notifyDataSetChanged();
				// The user's points are replaced with the total from the response.
				app.getUser_2().userPoints=resp.points;
				showToast(resp.getMsg());
			}
			else
			{
				showToast(resp.getMsg());
			}
		}
		else if(cmd==6030)
		{
			ThumbResponse resp=(ThumbResponse)response;
			if(resp.getStatusCode()==0)
			{
				showToast(resp.getMsg());
			}
			else
			{
				showToast(resp.getMsg());
			}
		}
	}
	@Override
	protected void onBackAction() {
		// Leaving this screen always answers the caller with RESULT_OK.
		super.onBackAction(RESULT_OK);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through onBackAction so the result is set before closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackAction();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
