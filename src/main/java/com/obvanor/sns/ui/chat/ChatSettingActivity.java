/*
 * Settings screen for a one-to-one chat, whose partner (chatEl) is read from the Session under
 * "chatEl". The pin and do-not-disturb toggles write to the local recent-message table and change
 * chatEl and the icons only when that write succeeds. Clearing history deletes the chat folder and
 * sets delStatus, which makes both back paths call onBackAction(-1). Picking friends from the
 * grid's add tile builds the member ids and the group name. It then combines avatars on a worker
 * thread, hands the image to mHandler for upload (reply 9999), and after that creates the group
 * (reply 8000).
 */
package com.obvanor.sns.ui.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.commu.net.AttachElement;
import com.bravobex.studio.commu.net.RequestTask;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.UnScrollGridView;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.elements.GroupChatElement;
import com.obvanor.sns.elements.MessageUserElement;
import com.obvanor.sns.elements.MyBitmapEntity;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.GroupAddResponse;
import com.obvanor.sns.response.UploadFileResponse;
import com.obvanor.sns.sqlite.SqLiteGroupObject;
import com.obvanor.sns.sqlite.SqLiteNearMsgObject;
import com.obvanor.sns.ui.adapter.GridFriendAdapter;
import com.obvanor.sns.utils.BitmapUtil;
import com.obvanor.sns.utils.FilesUtil;
import com.obvanor.sns.utils.PropertiesUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 
         * 功能描述：个人/群聊设置界面
 */
public class ChatSettingActivity extends SNavigationActivity {
    /**
     * stickImg shows the pin state and disturb shows the do-not-disturb state. Both are set from
     * chatEl in initUserInfo and again after each toggle.
     */
    private ImageView stickImg, disturb;
    /**
     * Data for the grid: chosen friends first, then the chat partner, and last an add tile whose
     * id is "00000001".
     */
    private ArrayList<FriendElement> friendArr = new ArrayList<FriendElement>();
    private MessageUserElement chatEl = new MessageUserElement();
    /**
     * fileName is the chat folder path set in initUserInfo. users and name are built in
     * onActivityResult and sent when the group is created. img keeps the uploaded avatar URL for
     * the new group record.
     */
    private String fileName,users,name,img;
    private SNSApplication app;
    /**
     * Becomes true once the history folder was deleted. From then on, both back paths call
     * onBackAction(-1) instead of the plain version.
     */
    private boolean delStatus=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackgroundDrawable(R.color.color9);
      app = (SNSApplication) getApplication();
        // chatEl must already be in the Session, because registerComponent and initUserInfo read
        // its fields right after this.
        chatEl = (MessageUserElement) Session.getSession().get("chatEl");
        setContentView(R.layout.screen_chat_setting);
        registerHeadComponent();
        setHeadTitle("聊天设置");
        getLeftPanel().setVisibility(View.VISIBLE);
        getRightPanel().setVisibility(View.GONE);
        registerComponent();
    }

    @Override
    public void onBackPressed() {
        // The back key and the header back action make the same choice, so either way of leaving
        // reports the cleared history.
        if(delStatus){
            super.onBackAction(-1);
        }else{
            super.onBackAction();
        }
    }
    @Override
    protected void onBackAction(){
        if(delStatus){
            super.onBackAction(-1);
        }else{
            super.onBackAction();
        }
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean successTop;
            switch (v.getId()){
                case R.id.chat_setting_stick_view:
                    //置顶和取消;operation=0置顶，否则取消置顶
                    if(chatEl.operation == 0){
                    // A pinned chat stores the value from selectMaxOperationNM as its operation,
                    // and 0 means unpinned. chatEl is changed only when the update succeeds, and
                    // the icon follows whether the database update succeeded.
                    int index=SqLiteNearMsgObject.getInstance(ChatSettingActivity.this,1).selectMaxOperationNM();
                    successTop=  SqLiteNearMsgObject.getInstance(ChatSettingActivity.this, 1).
                            updateOperationNM(index,chatEl.userId);

                        if(successTop){
                            chatEl.operation =index;
                            stickImg.setImageResource(R.mipmap.toggle_on);
                        }else{
                            stickImg.setImageResource(R.mipmap.toggle_off);
                        }
                    }else{
                        successTop=  SqLiteNearMsgObject.getInstance(ChatSettingActivity.this, 1).
                                updateOperationNM(0,chatEl.userId);

                        if(successTop){
                            chatEl.operation =0;
                            stickImg.setImageResource(R.mipmap.toggle_off);
                        }else{
                            stickImg.setImageResource(R.mipmap.toggle_on);
                        }
                    }
                    break;
                case R.id.chat_setting_disturb_view :
                    // disturb uses 0 for off and 1 for on. chatEl.disturb changes only after a
                    // successful update, and a failed update resets the icon to the previous
                    // state.
                    if(chatEl.disturb ==0){
                        successTop=  SqLiteNearMsgObject.getInstance(ChatSettingActivity.this, 1).
                                updateDisturbNM(1,chatEl.userId);

                        if(successTop){
                            chatEl.disturb = 1;
                            disturb.setImageResource(R.mipmap.toggle_on);
                        }else{
                            disturb.setImageResource(R.mipmap.toggle_off);
                        }
                    }else{
                        successTop=  SqLiteNearMsgObject.getInstance(ChatSettingActivity.this, 1).
                                updateDisturbNM(0,chatEl.userId);

                        if(successTop){
                            chatEl.disturb = 0;
                            disturb.setImageResource(R.mipmap.toggle_off);
                        }else{
                            disturb.setImageResource(R.mipmap.toggle_on);
                        }
                    }
                    break;
                case R.id.chat_setting_clean_view :
                   // Opens a confirmation dialog. Nothing is deleted unless its positive button is
                   // pressed.
                   showUpdateDialog(chatEl.nickName);
                    break;
                case R.id.chat_setting_report_view :
                    Intent intents = new Intent(ChatSettingActivity.this, UserReportActivity.class);
                    // The partner's id is sent both as the reported content and as the reported
                    // user.
                    intents.putExtra("reportType", "777700");
                    intents.putExtra("reportContentId", chatEl.userId);
                    intents.putExtra("reportedUserId", chatEl.userId);
                    startActivity(intents);
                    break;
            }
        }
    };

    private void registerComponent(){
        stickImg = (ImageView) findViewById(R.id.chat_setting_stick_img);
        disturb = (ImageView) findViewById(R.id.chat_setting_disturb_img);
       UnScrollGridView gridView = (UnScrollGridView) findViewById(R.id.chat_setting_gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the profile of chatEl.userId, whatever item is at that
                // position. Position 1 opens the friend picker with request code 200, and the
                // current friendArr is passed to it under "selectedFriends". Other positions do
                // nothing.
                if (position == 0) {
                    Intent intent = new Intent(ChatSettingActivity.this, UserInfoActivity.class);
                    intent.putExtra("userId", chatEl.userId);
                    startActivity(intent);
                } else if (position == 1) {
                    Session.getSession().put("selectedFriends", friendArr);
                    Intent intent = new Intent(ChatSettingActivity.this, FriendsListActivity.class);
                    intent.putExtra("sessionId", 200);
                    startActivityForResult(intent, 200);
                }
            }
        });
        GridFriendAdapter adapter = new GridFriendAdapter(this,clickListener,2);
        gridView.setAdapter(adapter);
        // The grid starts with two entries: the partner, then a bare FriendElement whose id
        // "00000001" marks the add tile. synthesisImage skips that id.
        friendArr.add(new FriendElement(chatEl.userId,chatEl.nickName,chatEl.userImg,""));
        FriendElement el= new FriendElement();
        el.id="00000001";
        friendArr.add(el);
        adapter.setDataSource(friendArr);
        //置顶
        findViewById(R.id.chat_setting_stick_view).setOnClickListener(clickListener);
        //免打扰
        findViewById(R.id.chat_setting_disturb_view).setOnClickListener(clickListener);
        //清空
        findViewById(R.id.chat_setting_clean_view).setOnClickListener(clickListener);
        //举报
        findViewById(R.id.chat_setting_report_view).setOnClickListener(clickListener);
        initUserInfo();
    }

    private void initUserInfo(){
        // This chat's folder is <external storage>/com.obvanor.sns/<loginName>/<partner userId>.
        // Clearing history deletes this whole folder.
        fileName = Environment.getExternalStorageDirectory() + File.separator
                +"com.obvanor.sns"+ File.separator + app.getUser_2().loginName+File.separator+chatEl.userId;
      // operation 0 means the chat is not pinned, and any other value means pinned. disturb 0
      // means off, and any other value means on.
      if(chatEl.operation ==0){
          stickImg.setImageResource(R.mipmap.toggle_off);
      }else{
          stickImg.setImageResource(R.mipmap.toggle_on);
      }
        if(chatEl.disturb ==0){
            disturb.setImageResource(R.mipmap.toggle_off);
        }else{
            disturb.setImageResource(R.mipmap.toggle_on);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only result code 99 from request 200 is handled. The picks come from the Session under
        // "chooseFriendArr", and an empty map changes nothing.
        if (requestCode == 200 && resultCode == 99) {
            StringBuilder sbUser=new  StringBuilder();
            StringBuilder sbName=new  StringBuilder();
            HashMap<String, FriendElement> friendHash = (HashMap<String, FriendElement>) Session.getSession().get("chooseFriendArr");
            if (!friendHash.isEmpty()) {
                // The partner goes first in both strings. Picks with an empty id are left out of
                // the strings but still added to friendArr. The partner sits just before the add
                // tile, and earlier picks (kept fixed by the picker) come before the partner.
                for (int i = friendArr.size() - 2; i >= 0; i--) {
                    FriendElement old = friendArr.get(i);
                    if (!StringTools.isNull(old.id)) {
                        sbUser.append(old.id).append(",");
                        sbName.append(old.name).append("、");
                    }
                }
               // HashMap order is unspecified, but the id list, the name string and friendArr all
               // follow the same iteration. Each pick is inserted at index 0, so the last one
               // iterated ends up first. Example: partner p/P, then picks a/A and b/B in that
               // order, give "p,a,b,", "P、A、B、" and friendArr = b, a, p, add tile.
               for(Map.Entry<String, FriendElement> entry : friendHash.entrySet()){
                   FriendElement  el = entry.getValue();
                   if(!StringTools.isNull(el.id)){
                       sbUser.append(el.id).append(",");
                       sbName.append(el.name).append("、");
                   }
                   friendArr.add(0,el);
                }

                // The trailing separator is dropped, so "p,a,b," becomes "p,a,b". If every id was
                // empty, users and name stay null.
                users=null;
                if (sbUser.length() > 0) {
                    users = sbUser.toString().substring(0, sbUser.length() - 1);
                }
                name=null;
                if (sbName.length() > 0) {
                    name= sbName.toString().substring(0, sbName.length() - 1);
                }
               //合并群头像
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synthesisImage();
                    }
                }).start();
            }
        }

    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        // Reply to the avatar upload. The first URL becomes the group avatar, and the create-group
        // request sends the name and users built in onActivityResult. A failed upload shows the
        // server message.
        if(9999 == cmd){
            UploadFileResponse resp = (UploadFileResponse) response;
            if(resp.getStatusCode() == 0){
             img = resp.urlArr.get(0);
                ConnectionManager.getInstance().requestAddGroupChat(app.getUser_2().sessionId, name, users, resp.urlArr.get(0), true, this);
            }else{
                showToast(resp.getMsg());
            }
        }else if(cmd == 8000) {
            // On success, the group without a count is put in the Session as "newGroup". A copy
            // with friendArr.size() as its count is written to the local group table. The group
            // list is then requested again, and the screen calls onBackAction(111).
            GroupAddResponse resp = (GroupAddResponse) response;
            if (resp.getStatusCode() == 0) {
               GroupChatElement group = new GroupChatElement(resp.groupId,name,img);
                GroupChatElement groups =new GroupChatElement(resp.groupId,name,img,friendArr.size()+"");
                Session.getSession().put("newGroup", group);
                SqLiteGroupObject.getInstance(this, 1).insertUserGroup(groups);
                ConnectionManager.getInstance().requestGetGroupChat(app.getUser_2().sessionId, false, this);
                onBackAction(111);
            } else {
                showToast(resp.getMsg());
            }
        }
    }


    private void createAndUpload(Bitmap bitmap){
        // The millisecond timestamp makes the temp file name unique. A save failure is
        // logged, and the upload is skipped.
        String fileName = Environment.getExternalStorageDirectory() + "/showme/cache/temp/"+System.currentTimeMillis()+".jpg";
        try {
            BitmapUtil.saveMyBitmap(bitmap,fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        //上传
        File file = new File(fileName);
        // The image is sent as part "imgFiles" to uploadImgs.do with the user's sessionId and
        // transport value 30. The reply returns to onNetworkAction as command 9999.
        RequestTask task = new RequestTask();
        task.setSessionId(app.getUser_2().sessionId);
        task.setUrl(ConnectionManager.SERVER_HOST+ "/social/dynamic/uploadImgs.do");
        AttachElement attachEl = new AttachElement("imgFiles");
        attachEl.addAttach(file);
        task.setAttach(attachEl);
        task.setTransport(30);
        ConnectionManager.getInstance().sendRequest(task, 9999, true, this);
    }

    //合并群头像
    private void synthesisImage(){
        List<MyBitmapEntity> mEntityList = null;
        // The layout key is the member count without the add tile, capped at 9. For example, a
        // partner plus two picks gives size 4 and key 3, and any size above 9 gives key 9.
        if (friendArr.size() > 10) {
            mEntityList = getBitmapEntitys(9);
        } else {
            mEntityList = getBitmapEntitys(friendArr.size() - 1);
        }
        // There is one slot per entry except the add tile. Entries with an empty id or the
        // add-tile id stay null, and only the first 10 entries are looked at.
        Bitmap[] bitmaps = new Bitmap[friendArr.size() - 1];
        int width;
        int length = friendArr.size();
        for (int i = 0; i < length&&i<10; i++) {
            if (!StringTools.isNull(friendArr.get(i).id)&&!friendArr.get(i).id.equals("00000001")) {
                if(i<10){
                    // Each avatar is fetched from IMG_SERVER_HOST plus the entry's img path and
                    // cropped to a square as wide as the first layout cell.
                    width = (int) mEntityList.get(0).width;
                    bitmaps[i] = ThumbnailUtils.extractThumbnail(BitmapUtil.returnBitmap(ConnectionManager.IMG_SERVER_HOST + friendArr.get(i).img), width, width);
                }
            }
        }
        // mHandler was created with the activity on the main thread, so createAndUpload runs there
        // once this message is handled.
        Message message =new Message();
        message.what=0;
        message.obj = BitmapUtil.getCombineBitmaps( mEntityList, bitmaps);
        mHandler.sendMessage(message);
    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap bitmap = (Bitmap)msg.obj;
            createAndUpload(bitmap);
        };
    };

    /**
     * 获取对应组合图片的参数
     * @param strArr
     */
    private List<MyBitmapEntity> getBitmapEntitys( int strArr) {
        // Reads the layout stored under the given count from R.raw.data. Cells are separated by
        // ";" and each cell is "x,y,width,height". For example, "0,0,50,50;50,0,50,50" gives two
        // entities, in order.
        List<MyBitmapEntity> mList = new LinkedList<MyBitmapEntity>();
        String value = PropertiesUtil.readData(this, String.valueOf(strArr), R.raw.data);
        assert value != null;
        String[] arr1 = value.split(";");
        for (String anArr1 : arr1) {
            String[] split = anArr1.split(",");
            MyBitmapEntity entity = null;
            for (String aSplit1 : split) {
                entity = new MyBitmapEntity();
                entity.x = Float.valueOf(split[0]);
                entity.y = Float.valueOf(split[1]);
                entity.width = Float.valueOf(split[2]);
                entity.height = Float.valueOf(split[3]);
            }
            mList.add(entity);
        }
        return mList;
    }

    /**
     * 清空聊天记录
     * @param friendName
     */
    private void showUpdateDialog(String friendName){
        PopupDialog dialog = new PopupDialog(this);
        dialog.setMessage("\n确定要删除和"+friendName+"的聊天内容吗？\n");
        dialog.setNegativeButton("取消", new PopupDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.setPositiveButton("删除", new PopupDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {
                // delFolder's result becomes delStatus. Only when the delete succeeds is the
                // recent-list content for this partner cleared and a toast shown. The cancel
                // button does nothing.
                delStatus = FilesUtil.getInstance().delFolder(fileName);
                if(delStatus){
                    //删除快聊列表内容
                    SqLiteNearMsgObject.getInstance(ChatSettingActivity.this, 1).updateContentNM(chatEl.userId);
                    ChatSettingActivity.this.showToast("删除成功");
                }
            }
        });
        dialog.show(getWindow().getDecorView(), -1, -1);
    }
}
