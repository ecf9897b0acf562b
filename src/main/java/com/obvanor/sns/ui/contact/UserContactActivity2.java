/*
 * Lets the user pick contacts to forward the chat message received in the "msg" extra. onResume
 * reloads friends from the local SQLite store, sorts them by pinyin and shows them. Each tapped
 * row toggles that friend in newFriendHash and names. On the right action, one pick relays msg to
 * that friend through RelayMessageUtils; two or more start a worker thread that composes a group
 * avatar from the friends' thumbnails and hands it to mHandler on the main thread, which saves and
 * uploads it (code 9999) and then creates a group chat (8000) whose element receives msg when a
 * response with code 8010 arrives. Relay completion sets result 777 and finishes, and a 777 from a
 * child started with request code 200 is passed up the same way.
 */
package com.obvanor.sns.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravobex.studio.commu.net.AttachElement;
import com.bravobex.studio.commu.net.RequestTask;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.elements.MessageChatElement;
import com.obvanor.sns.elements.MessageUserElement;
import com.obvanor.sns.elements.MyBitmapEntity;
import com.obvanor.sns.elements.VoiceNoReadMessage;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.GroupAddResponse;
import com.obvanor.sns.response.UploadFileResponse;
import com.obvanor.sns.sqlite.SqLiteFriendsObject;
import com.obvanor.sns.ui.adapter.FriendAdapter;
import com.obvanor.sns.ui.chat.AddFriendActivity;
import com.obvanor.sns.ui.chat.GroupChatActivity;
import com.obvanor.sns.ui.chat.GroupChatActivity2;
import com.obvanor.sns.ui.chat.SearchActivity;
import com.obvanor.sns.ui.chat.UserInfoActivity;
import com.obvanor.sns.ui.view.SideBar;
import com.obvanor.sns.utils.BitmapUtil;
import com.obvanor.sns.utils.PinyinComparator;
import com.obvanor.sns.utils.PropertiesUtil;
import com.obvanor.sns.utils.RelayMessageUtils;
import com.obvanor.sns.zbar.CaptureActivity;

import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UserContactActivity2 extends SNavigationActivity{
    
    private ListView friendList;
    private SideBar sideBar;
    
    private FriendAdapter friendAdapter;    
    private PopupWindow popupWindow;
    private ImageView newFriendImg;
    /**
     * Reused buffers for the comma-separated member ids and the 、-separated group name;
     * onRightAction clears them before each build, so repeated taps do not accumulate.
     */
    StringBuilder sbUser = new StringBuilder();
    StringBuilder sbName = new StringBuilder();
    /**
     * Member ids and group name without their trailing separator, set in onRightAction and sent
     * with the add-group request; img holds the uploaded avatar URL.
     */
    String users;
    String img;
    String name;
    private LinearLayout hintView;
	private RelayMessageUtils relayMessageUtils;

	/**
	 * Group target built when the add-group response succeeds; the 8010 branch relays to it, so it
	 * must be set before that response arrives.
	 */
	private MessageUserElement message;
    
    private PinyinComparator pinyinComparator;

    /**
     * Handler on the SendMessage HandlerThread; its looper is quit in onDestroy so the thread ends
     * with the activity.
     */
    private Handler mWorkHandler;

    private SNSApplication app;
    private Conversation.ConversationType type;
    private String curId;
    /**
     * Message to forward, read from the intent's "msg" extra in onCreate and passed to
     * RelayMessageUtils and to GroupChatActivity2.
     */
    private MessageChatElement msg;
    
    /**
     * Shared by the add-menu popup rows and the search hint; each menu choice dismisses the popup
     * after starting its screen, while the search hint only opens SearchActivity.
     */
    private View.OnClickListener myClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.addRight_main_layout:
                popupWindow.dismiss();
                break;
            case R.id.addRight_add_layout:
                startActivity(AddFriendActivity.class);
                popupWindow.dismiss();
                break;
            case R.id.addRight_sweep_layout:
               // The scanner's result comes back through onActivityResult with request code 200.
               startActivityForResult(CaptureActivity.class , 200);
                popupWindow.dismiss();
                break;
            case R.id.addRight_create_layout:
                startActivity(GroupChatActivity.class);
                popupWindow.dismiss();
                break;
            case R.id.user_contact_search_hint:
                UserContactActivity2.this.startActivity(SearchActivity.class);
                break;
            }
        }
    };
    
    /**
     * Selected friends plus one trailing placeholder with the add icon, rebuilt in onRightAction
     * and read by synthesisImage on a worker thread.
     */
    private ArrayList<FriendElement> friendArr = new ArrayList<FriendElement>();
    /**
     * Ids in this map cannot be toggled in friendItemClick.
     */
    private HashMap<String , FriendElement> selectedHash = new HashMap<String , FriendElement>();
    /**
     * Currently chosen friends keyed by id; names keeps the same ids in the order they were
     * picked, so names.get(0) is the sole pick when the size is 1.
     */
    private HashMap<String , FriendElement> newFriendHash = new HashMap<String , FriendElement>();
    private String localImagePath = "";
    private ArrayList<VoiceNoReadMessage> voiceMsgArr = new ArrayList<VoiceNoReadMessage>();
    private ArrayList<String> imgMsgArr = new ArrayList<String>();
    private ArrayList<MessageChatElement> messageArr = new ArrayList<MessageChatElement>();
    private ArrayList<MessageUserElement> messageDataList = new ArrayList<MessageUserElement>();
    private String messageAlStr = "";
    private String VideoURL = "";
    private String VideoImageURL = "";
    private MessageUserElement chatEl = new MessageUserElement();
    private FriendElement friendElement = new FriendElement();
    /**
     * Sorted friend list shown by the adapter; list row p maps to index p - 1 because the
     * group-chat header occupies row 0.
     */
    private ArrayList<FriendElement> SourceDateList = new ArrayList<FriendElement>();
    private ArrayList<String> names = new ArrayList<String>();
    /**
     * Created while the activity is constructed on the main thread, so the composed avatar arrives
     * here on the UI thread and the upload is started from there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bitmap bitmap = (Bitmap) msg.obj;
            createAndUpload(bitmap);
        }};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app =  (SNSApplication) UserContactActivity2.this.getApplication();
        setContentView(R.layout.screen_user_contacts);
        
        registerHeadComponent();
        setHeadTitle("选择联系人");
        setBackgroundDrawable(R.color.color9);
        
        msg = (MessageChatElement) UserContactActivity2.this.getIntent().getSerializableExtra("msg");
        registerComponent();
    }
    
    /**
     * Runs when the right header label is tapped: with no selection nothing happens, one selection
     * relays as a private chat, and more than one starts the group-avatar and group-creation
     * chain.
     */
    @Override
    protected void onRightAction() {
    	Log.i("roman", newFriendHash.size() + "/");
    	if (newFriendHash.size() == 1) {
    		// names mirrors newFriendHash, so with one entry names.get(0) is that friend's id.
    		friendElement = newFriendHash.get(names.get(0));
    		
			chatEl = new MessageUserElement(friendElement.id, friendElement.name, friendElement.img, "");
			chatEl.type = "private";
			relayMessageUtils = null;
			// Only the constructor is called here; the callbacks end this screen with result 777
			// and show messages as toasts.
			relayMessageUtils = new RelayMessageUtils(this, app, chatEl, msg, new RelayMessageUtils.FCallback() {
				
				@Override
				public void finish() {
					setResult(777);
					UserContactActivity2.this.finish();
				}

				@Override
				public void showToast(String msg) {
					UserContactActivity2.this.showToast(msg);
				}
			});
            
    	}else if (newFriendHash.size() > 1) {
	    	if(!newFriendHash.isEmpty()){
	            sbUser.setLength(0);
	            sbName.setLength(0);
	            friendArr.clear();
	            for(Map.Entry<String, FriendElement> entry: newFriendHash.entrySet()){
	                FriendElement el = entry.getValue();
	                // Only entries with a non-empty id contribute to the id and name strings, but
	                // every selected entry still goes into friendArr.
	                if(!StringTools.isNull(el.id)){
	                    sbUser.append(el.id).append(",");
	                    sbName.append(el.name).append("、");
	                }
	                
	                friendArr.add(el);
	            }
	            // 要加上加号图标
	            FriendElement fe = new FriendElement();
	            // The placeholder gets no id here, so synthesisImage skips it when fetching
	            // thumbnails; it only makes friendArr one longer than the selection.
	            fe.img = "assets://face/icon/add_pic_ic.png" ;
	            friendArr.add(fe);
	            users = null;
	            // Strips the trailing separator: ids a and b build "a,b," and then "a,b"; users
	            // stays null when no id was appended.
	            if(sbUser.length() > 0){
	                users = sbUser.toString().substring(0, sbUser.length() - 1);
	            }
	            
	            name = null;
	            if(sbName.length() > 0){
	                name = sbName.toString().substring(0, sbName.length() - 1);
	            }
	            
	            // Thumbnails are downloaded in synthesisImage, so that work runs off the UI thread
	            // and returns through mHandler.
	            new Thread(new Runnable() {
	                
	                @Override
	                public void run() {
	                    synthesisImage();
	                    
	                }
	            }).start();
	        }
    	}
    }

	/**
	 * Chooses a tile layout for the selection size (9 tiles when friendArr holds more than 10
	 * entries, otherwise its size minus the placeholder), downloads each member's image as a
	 * square thumbnail whose side is the first tile's width, and combines them into one bitmap.
	 * For example 3 picks make friendArr size 4, load layout key 3 and a 3-slot bitmaps array;
	 * index 3 is the placeholder and is skipped.
	 */
	private void synthesisImage() {
	    List<MyBitmapEntity> mEntityList;
        if (friendArr.size() > 10) {
            mEntityList = getBitmapEntitys(9);
        }else {
            mEntityList = getBitmapEntitys(friendArr.size()-1);
            
        }
	    Bitmap[] bitmaps = new Bitmap[friendArr.size() - 1] ;
        for (int i = 0; i < friendArr.size() && i < 10; i++) {
            Log.i("roman", i+"/"+friendArr.size());
            // Slots for entries without an id or with id 00000001 stay null and are passed to
            // getCombineBitmaps that way.
            if(!StringTools.isNull(friendArr.get(i).id)&&!friendArr.get(i).id.equals("00000001")){
                if (i < 10) {
                    bitmaps[i] = ThumbnailUtils.extractThumbnail(BitmapUtil.returnBitmap(
                            ConnectionManager.IMG_SERVER_HOST + friendArr.get(i).img), (int)mEntityList.get(0).width, (int)mEntityList.get(0).width);
                }
            }
        }
	    // what is set to 0, but handleMessage does not check it and always treats obj as a Bitmap.
	    Message message = new Message();
	    message.what = 0 ;
	    message.obj = BitmapUtil.getCombineBitmaps(mEntityList , bitmaps);
	    mHandler.sendMessage(message);
	}

    /**
     * Writes the bitmap as a timestamped jpg under showme/cache/temp on external storage and
     * uploads it as the imgFiles attachment; the reply arrives in onNetworkAction with code 9999.
     * If saving throws, the stack trace is printed and nothing is uploaded, so no group is
     * created.
     */
    private void createAndUpload(Bitmap bitmap) {
        String path = Environment.getExternalStorageDirectory() + "/showme/cache/temp/" + System.currentTimeMillis() + ".jpg";
        try {
            BitmapUtil.saveMyBitmap(bitmap , path);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        File file = new File(path);
        RequestTask task = new RequestTask();
        task.setSessionId(app.getUser_2().sessionId);
        task.setUrl(ConnectionManager.SERVER_HOST + "/social/dynamic/uploadImgs.do");
        AttachElement attachEl = new AttachElement("imgFiles");
        attachEl.addAttach(file);
        task.setAttach(attachEl);
        task.setTransport(30);
        ConnectionManager.getInstance().sendRequest(task, 9999, true,
                UserContactActivity2.this);
    }

    /**
     * Reads the layout stored under the key count in the raw data resource and parses it as
     * semicolon-separated tiles of x,y,width,height; "0,0,50,50;50,0,50,50" yields two entities. A
     * tile with fewer than four numbers or an empty tile throws while parsing.
     */
    private List<MyBitmapEntity> getBitmapEntitys(int count) {
        List<MyBitmapEntity> mList = new LinkedList<MyBitmapEntity>();
        String data = PropertiesUtil.readData(this , String.valueOf(count) , R.raw.data);
        // Assertions are normally disabled on Android, so if readData returns null the split below
        // throws instead.
        assert data != null;
        String[] arr1 = data.split(";");
        MyBitmapEntity entity ;
        for(String array1 : arr1){
            String[] arr2 = array1.split(",");
            entity = null ;
            // Each pass rebuilds the entity from the same four values, so values past the fourth
            // in a tile have no effect.
            for(int j =0 ; j < arr2.length ; j ++){
                entity = new MyBitmapEntity() ;
                entity.x = Float.valueOf(arr2[0]) ;
                entity.y = Float.valueOf(arr2[1]) ;
                entity.width = Float.valueOf(arr2[2]) ;
                entity.height = Float.valueOf(arr2[3]) ;
            }
            mList.add(entity) ;
        }
        return mList ;
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from other screens; the
        // current selection in newFriendHash is left as it is.
        request();
    }
    
    @Override
    public void onBackAction() {
        super.onBackAction();
        overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
    }
    
    /**
     * Routes the back key through onBackAction so the slide-out animation is applied.
     */
    @Override
    public void onBackPressed() {
        onBackAction();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWorkHandler != null) {
            mWorkHandler.getLooper().quit();
        }
    }
    
    
    
    private void registerComponent() {
    	HandlerThread mHandlerThread = new HandlerThread(
				"SendMessage");
		mHandlerThread.start();
		mWorkHandler = new Handler(mHandlerThread.getLooper());
		
        pinyinComparator = new PinyinComparator();
        friendList = (ListView) findViewById(R.id.page_friend_list);
        View headView2 = inflate(R.layout.head_group_chat);
        // Header added before setAdapter; it shifts every friend row down by one, which
        // friendItemClick compensates for.
        friendList.addHeaderView(headView2);
        friendAdapter = new FriendAdapter(this , 2);
        friendList.setAdapter(friendAdapter);
        friendList.setOnItemClickListener(friendItemClick);
        
        sideBar = (SideBar) findViewById(R.id.page_friend_sidrbar);
        TextView dialog = (TextView) findViewById(R.id.page_friend_dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection returns -1 when no section matches the touched letter; the
                // list then stays where it is.
                int position = friendAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    friendList.setSelection(position);
                }
            }
        });
        hintView = (LinearLayout) findViewById(R.id.user_contact_hint_view);
        
        TextView tv = (TextView) findViewById(R.id.user_contact_search_hint);
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv.getPaint().setAntiAlias(true);
        tv.setOnClickListener(myClickListener);
    }
    
    
    /**
     * Row 0 is the header and opens GroupChatActivity2 with msg for request 200; other rows toggle
     * that friend, adding its id on the first tap and removing it on the next, then refresh the
     * label and the adapter's marks.
     */
    private AdapterView.OnItemClickListener friendItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.i("roman", position + "/" +SourceDateList.size());
        	if (position == 0) {
        		Intent intent = new Intent(UserContactActivity2.this, GroupChatActivity2.class);
        		Bundle bundle = new Bundle();
        		bundle.putSerializable("msg", msg);
        		intent.putExtras(bundle);
        		startActivityForResult(intent,200);
        		
			} else {
				FriendElement el = SourceDateList.get(position - 1);
	            if(!selectedHash.containsKey(el.id)){
	                if (!newFriendHash.containsKey(el.id)) {
	                    newFriendHash.put(el.id, el);
	                    names.add(el.id);
	                }else {
	                    newFriendHash.remove(el.id);
	                    names.remove(el.id);
	                }
	            }
	            updateChooseNumber();
			}
            
        }
    };
    
    /**
     * Shows "完成(n)人" with the selection count, or "确定" when nothing is chosen, and passes the hash
     * to the adapter so it can mark chosen rows.
     */
    private void updateChooseNumber(){
        if(newFriendHash.size() != 0){
            getRightLabel().setText("完成(" + newFriendHash.size() + ")人");
        }else{
            getRightLabel().setText("确定");
        }
        friendAdapter.chooseFriendHash(newFriendHash);
    }
    
    /**
     * 数据请求
     */
    private void request(){
        SqLiteFriendsObject ob = SqLiteFriendsObject.getInstance(this , 1);
        SourceDateList = ob.getFriends(3);
        
        // 根据a-z进行排序源数据
        Collections.sort(SourceDateList, pinyinComparator);
        friendAdapter.setDataSource(SourceDateList);
        // The empty-state hint is hidden whether or not any friends were loaded.
        hintView.setVisibility(View.GONE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanner and GroupChatActivity2 share request code 200, so the result code tells them
        // apart: RESULT_OK carries a scanned string, and 777 is passed on to this screen's caller,
        // the same code this screen sets after its own relay.
        if(requestCode == 200){
            if(resultCode == Activity.RESULT_OK){
                // Takes the text after the first "=" as a user id: "uid=42" gives userId 42; a
                // string without "=" opens nothing.
                String []datas = data.getStringExtra("result").split("=");
                if(datas.length > 1){
                    Intent intent = new Intent(UserContactActivity2.this , UserInfoActivity.class);
                    intent.putExtra("userId", datas[1]);
                    startActivityForResult(intent,188);
                }
            } else if(resultCode == 777){
            	 setResult(777);
                 UserContactActivity2.this.finish();
            }
        }
    }    

	/**
	 * Handles the steps of the group flow: 9999 is the avatar upload, 8000 the group creation, and
	 * 8010 triggers the relay to the new group.
	 */
	@Override
	protected void onNetworkAction(int what, Response resp) {
	    if (what == 9999) {
	        UploadFileResponse response = (UploadFileResponse) resp ;
            if(response.getStatusCode() == 0 ) {
                // The first uploaded URL becomes the group avatar and is kept in img for the group
                // element built after creation.
                img = response.urlArr.get(0) ;
                ConnectionManager.getInstance().requestAddGroupChat(app.getUser_2().sessionId, 
                        name, users,
                        response.urlArr.get(0), true, UserContactActivity2.this);
            }else {
                showToast(response.getMsg());
            }
        }
		if (what == 8000) {
			GroupAddResponse response = (GroupAddResponse)resp;
			if (response.getStatusCode() == 0) {
                // The group element is built from the returned groupId plus the name and avatar
                // saved earlier; the relay itself waits for the 8010 response.
                ConnectionManager.getInstance().requestGetGroupChat(app.getUser_2().sessionId,true,UserContactActivity2.this);
                message =  new MessageUserElement(response.groupId, name, img, "");
                message.type = "group";
			}else {
				showToast(response.getMsg());
			}
		}else if (what == 8010) {
			// Relays to message, which must already hold the group element from a successful 8000
			// response.
			relayMessageUtils = null;
			relayMessageUtils = new RelayMessageUtils(this, app, message, msg, new RelayMessageUtils.FCallback() {
				
				@Override
				public void finish() {
					setResult(777);
					UserContactActivity2.this.finish();
				}

				@Override
				public void showToast(String msg) {
					UserContactActivity2.this.showToast(msg);
				}
			});
		}
	}
	
     /**
      * Builds the add-menu popup once, focusable and half the screen width, then shows it below
      * parentView unless it is already visible; with mWidth 1080 it is 540 wide and offset 715
      * pixels to the right.
      */
     private void showPopWindow(View parentView) {
     if (popupWindow == null) {
     View popupWindowView = inflate(R.layout.popupwindow_to_addright);
     
     popupWindow = new PopupWindow(popupWindowView, mWidth / 2, LayoutParams.WRAP_CONTENT, true);
     popupWindow.setBackgroundDrawable(new BitmapDrawable());
     
     LinearLayout mainView = (LinearLayout) popupWindowView.findViewById(R.id.addRight_main_layout);
     mainView.setOnClickListener(myClickListener);
     
     LinearLayout addView = (LinearLayout) popupWindowView.findViewById(R.id.addRight_add_layout);
     addView.setOnClickListener(myClickListener);
     
     LinearLayout sweepView = (LinearLayout) popupWindowView.findViewById(R.id.addRight_sweep_layout);
     sweepView.setOnClickListener(myClickListener);
     
     LinearLayout createView = (LinearLayout) popupWindowView.findViewById(R.id.addRight_create_layout);
     createView.setOnClickListener(myClickListener);
}

          if (!popupWindow.isShowing()) {
               popupWindow.showAsDropDown(parentView, mWidth - mWidth / 3 - 5, 5);
}
}
}
