/*
 * Shows the signed-in user's visited scenes in a list. The list is requested once in onCreate and
 * arrives asynchronously in onNetworkAction as command 3040. The full result is kept in trackArr,
 * and the search box filters it by scene name into a new list handed to the adapter, so trackArr
 * stays whole. Picking an item stores it in the session under "sceneel", sends the
 * "com.user.across.notify" broadcast and leaves with code 189. Coming back from the map screen
 * with result 257 leaves the same way.
 */
package com.obvanor.sns.ui.ucenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.Session;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.ScenceElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.TrackListResponse;
import com.obvanor.sns.ui.adapter.MyTrackAdapter;
import com.obvanor.sns.ui.map.ScenesCityActivity;

import java.util.ArrayList;

public class MyTrackActivity extends SNavigationActivity {
	private MyTrackAdapter trackAdapter;
	private ListView trackList;
	private TextView hintTxt;
	/**
	 * Last unfiltered list from the server. It starts empty, so clearing the search before the
	 * reply arrives gives the adapter an empty list.
	 */
	private ArrayList<ScenceElement> trackArr=new ArrayList<ScenceElement>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBackgroundDrawable(R.color.color9);
		SNSApplication mApp=(SNSApplication) getApplication();
		setContentView(R.layout.screen_my_track);
		registerHeadComponent();
		this.setHeadTitle("我的足迹");
		this.getRightPanel().setVisibility(View.VISIBLE);
		this.getRightLabel().setText("地图");
		registerComponent();
		// getUser_2() must be non-null here, since its sessionId is read directly.
		ConnectionManager.getInstance().requestGetTrack(mApp.getUser_2().sessionId,this);
	}
	@Override
	protected void onRightAction() {
		// Request code 1 is the one matched in onActivityResult.
		this.startActivityForResult(ScenesCityActivity.class, 1);
	}
	private void registerComponent(){
		this.trackList=(ListView) this.findViewById(R.id.my_track_list);
		this.trackAdapter=new MyTrackAdapter(this);
		this.trackList.setAdapter(this.trackAdapter);
		this.hintTxt=(TextView) this.findViewById(R.id.my_track_hint_txt);
		this.trackList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is put in the shared session before the broadcast is sent, so anything
				// reacting to the broadcast can already find it under "sceneel".
				Session.getSession().put("sceneel", MyTrackActivity.this.trackAdapter.getItem(position));
				Intent intent=new Intent();
				intent.setAction("com.user.across.notify");
				MyTrackActivity.this.sendBroadcast(intent);
				MyTrackActivity.this.onBackAction(189);
			}
		});
		
		EditText searchKey=(EditText)this.findViewById(R.id.my_track_search_key);
		searchKey.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				// Both checks test the same empty case; clearing the box restores the full
				// trackArr.
				if(s.toString().equals("")||s.toString().length()==0){
					MyTrackActivity.this.trackAdapter.setDataSource(MyTrackActivity.this.trackArr);
				}else{
					ArrayList<ScenceElement> searchData=new ArrayList<ScenceElement>();
					for(ScenceElement ele:MyTrackActivity.this.trackArr){
						// This is a case-sensitive substring test against the typed text: "Lake"
						// keeps "West Lake" but not "west lake".
						if(ele.sceneName.contains(s)){
							searchData.add(ele);
						}
					}
					MyTrackActivity.this.trackAdapter.setDataSource(searchData);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				
			}
			
		});
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if(cmd==3040){
			TrackListResponse res=(TrackListResponse) response;
			if(res.getStatusCode()==0){
				// An empty successful result shows the hint and hides the list, and it leaves
				// trackArr as it was.
				if(res.trackArr.size()==0){
					this.hintTxt.setVisibility(View.VISIBLE);
					this.trackList.setVisibility(View.GONE);
				}else{
					this.hintTxt.setVisibility(View.GONE);
					this.trackList.setVisibility(View.VISIBLE);
					this.trackArr=res.trackArr;
					this.trackAdapter.setDataSource(this.trackArr);
				}
			}else{
				// Any non-zero status is treated like an empty result.
				this.hintTxt.setVisibility(View.VISIBLE);
				this.trackList.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 257 is the result from the map screen opened in onRightAction, and it ends in the same
		// exit as tapping an item.
		if(requestCode==1&&resultCode==257){
			this.onBackAction(189);
		}
	}

	

}
