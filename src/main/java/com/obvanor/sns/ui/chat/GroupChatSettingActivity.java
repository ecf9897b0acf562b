/*
 * Shows the settings of one group chat, which arrives through the session under "chatEl": the
 * member grid, the group name, pin-to-top, do-not-disturb, clearing local history, reporting, and
 * leaving or dissolving the group. onCreate binds the views and asks the server for the member
 * list. Server replies come back through onNetworkAction, keyed by command number: 8020 add
 * members, 8030 rename, 8040 member list, 8050 leave, 8060 dissolve. These replies fill friendArr,
 * set isGroupOwner and update the local SQLite group and recent-message tables. The pin and
 * do-not-disturb switches write only to the local recent-message table. friendArr is shared by the
 * grid adapter, the child screens (passed through Session) and the member-count arithmetic.
 */
package com.obvanor.sns.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.UnScrollGridView;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.elements.MessageUserElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.GroupChatFriendListResponse;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.sqlite.SqLiteGroupObject;
import com.obvanor.sns.sqlite.SqLiteNearMsgObject;
import com.obvanor.sns.ui.adapter.GridFriendAdapter;
import com.obvanor.sns.utils.FilesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 群设置
 *
 */
public class GroupChatSettingActivity extends SNavigationActivity {
    private SNSApplication app;
    private TextView deleteTxt, nameTxt;
    private LinearLayout nameLayout;
    private ImageView stickImg, disturb;
    /**
     * Members in server order, followed by placeholder entries: id "00000001" for add, and
     * "00000002" for remove, which is added only for the owner. The grid shows this list and the
     * header count subtracts the placeholders.
     */
    private ArrayList<FriendElement> friendArr = new ArrayList<FriendElement>();
    /**
     * Replaced in onCreate by the session element. userId is the group id used in every request
     * and table update, operation is the pin value (0 means not pinned) and disturb is 0 or 1.
     */
    private MessageUserElement chatEl = new MessageUserElement();
    private EditText contentEdt; // 弹窗-群名称
    private PopupWindow popupWindow; // 弹窗-修改群名称
    private GridFriendAdapter adapter;
    private StringBuilder sb; // 邀请的好友
    private String newName; // 新修改的群昵称
    /**
     * Becomes true once the local history folder is deleted, so both back paths return RESULT_OK
     * to the caller. A later failed delete sets it back to false.
     */
    private boolean delStatus = false;
    private String groupFileName; // 需要删除的路径
    /**
     * Member whose isGroupOwner is 1 in the last member reply. It stays null until the 8040 reply
     * arrives.
     */
    private String ownerUserId; // 返回群主的userId
    /**
     * Set from the current user's own entry in the member reply. It decides whether the remove
     * placeholder is added, how many entries the header count subtracts, and whether the delete
     * action dissolves or leaves.
     */
    private boolean isGroupOwner = false;// 自己是否是群主

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackgroundDrawable(R.color.color9);
        app = (SNSApplication) getApplication();
        // Must be read before registerComponent, which reads nickName, userId, operation and
        // disturb from it.
        chatEl = (MessageUserElement) Session.getSession().get("chatEl");
        setContentView(R.layout.screen_group_chat_setting);
        registerHeadComponent();
        getLeftPanel().setVisibility(View.VISIBLE);
        getRightPanel().setVisibility(View.GONE);
        registerComponent();
        // Owner status is unknown until this reply arrives, so the delete label and the name row
        // keep their layout defaults until then.
        request();
    }

    @Override
    public void onBackPressed() {
        // Same rule as onBackAction: the caller gets RESULT_OK only after the chat history was
        // cleared here.
        if (delStatus) {
            super.onBackAction(RESULT_OK);
        } else {
            super.onBackAction();
        }
    }

    @Override
    protected void onBackAction() {
        if (delStatus) {
            super.onBackAction(RESULT_OK);
        } else {
            super.onBackAction();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the stored count each time the screen returns, for example after the remove
        // screen. The 8040 reply later overwrites the title with the server's count.
        String count = SqLiteGroupObject.getInstance(this, 1).getGroupCount(chatEl.userId);
        setHeadTitle("群聊设置(" + count + ")");
    }

    /**
     * 初始化
     */
    private void registerComponent() {
        nameTxt = (TextView) findViewById(R.id.groupChat_setting_name);
        nameTxt.setText(chatEl.nickName);
        stickImg = (ImageView) findViewById(R.id.groupChat_setting_stick_img);
        disturb = (ImageView) findViewById(R.id.groupChat_setting_disturb_img);
        deleteTxt = (TextView) findViewById(R.id.groupChat_setting_delete_txt);
        nameLayout = (LinearLayout) findViewById(R.id.groupChat_setting_name_view);
        nameLayout.setOnClickListener(clickListener);
        findViewById(R.id.groupChat_setting_stick_view).setOnClickListener(clickListener);
        findViewById(R.id.groupChat_setting_disturb_view).setOnClickListener(clickListener);
        findViewById(R.id.groupChat_setting_clean_view).setOnClickListener(clickListener);
        findViewById(R.id.groupChat_setting_report_view).setOnClickListener(clickListener);
        findViewById(R.id.groupChat_setting_delete_view).setOnClickListener(clickListener);
        UnScrollGridView gridView = (UnScrollGridView) findViewById(R.id.friend_gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes friendArr directly, because the same list is the adapter's data
                // source.
                FriendElement el = friendArr.get(position);
                // The current list is handed to the friend picker as "selectedFriends". Its result
                // comes back in onActivityResult under request code 200.
                if (el.id.equals("00000001")) { // 添加
                    Session.getSession().put("selectedFriends", friendArr);
                    Intent intent = new Intent(GroupChatSettingActivity.this, FriendsListActivity.class);
                    intent.putExtra("sessionId", 200);
                    startActivityForResult(intent, 200);
                } else if (el.id.equals("00000002")) { // 删除
                    Session.getSession().put("friendArr", friendArr);
                    Intent intent = new Intent(GroupChatSettingActivity.this, FriendsDeleteActivity.class);
                    intent.putExtra("id", chatEl.userId);
                    intent.putExtra("sessionId", 200);
                    startActivityForResult(intent, 200);
                } else {
                    // Any real member opens that user's profile.
                    Intent intent = new Intent(GroupChatSettingActivity.this, UserInfoActivity.class);
                    intent.putExtra("sessionId", 91);
                    intent.putExtra("userId", friendArr.get(position).id);
                    startActivity(intent);
                }
            }
        });
        adapter = new GridFriendAdapter(this, clickListener, 2);
        gridView.setAdapter(adapter);
        // Local history folder: external storage / com.obvanor.sns / login name / group id, which
        // the clear-history dialog deletes.
        groupFileName = Environment.getExternalStorageDirectory() + File.separator
                + "com.obvanor.sns" + File.separator + app.getUser_2().loginName
                + File.separator + chatEl.userId;
        // 检测置顶聊天
        if (chatEl.operation == 0) {
            stickImg.setImageResource(R.mipmap.toggle_off);
        } else {
            stickImg.setImageResource(R.mipmap.toggle_on);
        }
        // 检测免打扰
        if (chatEl.disturb == 0) {
            disturb.setImageResource(R.mipmap.toggle_off);
        } else {
            disturb.setImageResource(R.mipmap.toggle_on);
        }
    }

    /**
     * 固定添加"01"和若是群主添加"02"两个元素
     */
    private void addLastElement() {
        // Must run after the member reply has set isGroupOwner, otherwise the owner gets no remove
        // entry and the count arithmetic subtracts one too many.
        FriendElement el = new FriendElement();
        el.id = "00000001";
        friendArr.add(el);
        if (isGroupOwner) { // 只有群主可以删除群成员
            FriendElement el1 = new FriendElement();
            el1.id = "00000002";
            friendArr.add(el1);
        }
    }

    /**
     * 更改群名称
     */
    private void submitAction() {
        // The name is checked locally first. Empty input is rejected, and length counts Java
        // chars, so a 10-character Chinese name passes and an 11-character one does not. The
        // server result arrives as command 8030.
        newName = contentEdt.getText().toString();
        if (StringTools.isNull(newName)) {
            showToast("群名称不能为空");
        } else if (newName.length() > 10) {
            showToast("群名称不能大于10个字符");
        } else {
            ConnectionManager.getInstance().requestUpdateGroupChatName(app.getUser_2().sessionId,
                    chatEl.userId, newName, true, this);
        }
    }

    /**
     * 请求群成员
     */
    private void request() {
        // The reply (8040) appends to friendArr, so callers that reload clear the list first.
        ConnectionManager.getInstance().requestGetGroupChatUser(app.getUser_2().sessionId,
                chatEl.userId, true, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the picker and the remove screen use request code 200. Result 99 carries newly
        // chosen friends, and result 200 means membership changed, so the list is reloaded.
        if (requestCode == 200) {
            if (resultCode == 99) { // 更新群成员
                // Collects the chosen ids as a comma-separated string with a trailing comma, for
                // example "a,b,".
                sb = new StringBuilder();
                @SuppressWarnings("unchecked")
                HashMap<String, FriendElement> friendHash
                        = (HashMap<String, FriendElement>) Session.getSession().get("chooseFriendArr");
                if (!friendHash.isEmpty()) {
                    for (Map.Entry<String, FriendElement> entry : friendHash.entrySet()) {
                        FriendElement el = entry.getValue();
                        if (!StringTools.isNull(el.id)) {
                            sb.append(el.id).append(",");
                        }
                        // Inserting at index 0 keeps the placeholders at the end. An entry with an
                        // empty id is still shown but is not sent to the server.
                        friendArr.add(0, el);
                    }
                    // Example: an owner with 3 members has 3 + 2 placeholders = 5 entries. Adding
                    // 2 friends gives 7 entries, and 7 − 2 = 5 members.
                    int userCount = friendArr.size();
                    if (isGroupOwner) { // 列表中包含"添加""删除"
                        userCount = userCount - 2;
                    } else {
                        userCount = userCount - 1;
                    }
                    setHeadTitle("群聊设置(" + userCount + ")");
                    // The new count is shown and stored before the server confirms. If the 8020
                    // reply reports failure, the list is reloaded from the server.
                    SqLiteGroupObject.getInstance(this, 1).updateGroupCount(chatEl.userId, userCount + "");
                    ConnectionManager.getInstance().requestAddGroupChatUser(app.getUser_2().sessionId,
                            chatEl.userId, sb.toString(), true, this);
                }
            } else if (resultCode == 200) {
                friendArr.clear();
                request();
            }
        }
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        if (cmd == 8030) { // 修改群名称
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                // popupWindow exists here because a rename can only be submitted from the popup.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                nameTxt.setText(newName);
                contentEdt.setText("");
                // Stores the new name in the session so other screens can pick it up.
                Session.getSession().put("newGroupName", newName);
                SqLiteNearMsgObject.getInstance(this, 1).updateNameNM(chatEl.userId, newName);
                SqLiteGroupObject.getInstance(this, 1).updateGroupName(chatEl.userId, newName);
                showToast("修改成功");
            } else {
                showToast(resp.getMsg());
            }
        } else if (cmd == 8040) { // 群成员
            GroupChatFriendListResponse resp = (GroupChatFriendListResponse) response;
            if (resp.getStatusCode() == 0) {
                for (FriendElement el : resp.groupChatUserArr) {
                    if (el.isGroupOwner == 1) {
                        ownerUserId = el.id;
                    }
                    // Marks the current user as owner or ordinary member by comparing each member
                    // id with the logged-in user id.
                    if (el.id.equals(app.getUser_2().userId)) {
                        if (el.isGroupOwner == 0) {
                            isGroupOwner = false;
                            deleteTxt.setText("退出群聊");
                            nameLayout.setVisibility(View.GONE);
                        } else if (el.isGroupOwner == 1) {
                            isGroupOwner = true;
                            deleteTxt.setText("解散群聊");
                            nameLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    friendArr.add(el);
                }
                // The stored count is the server list size, so the placeholders appended below are
                // not counted.
                SqLiteGroupObject.getInstance(this, 1).updateGroupCount(chatEl.userId,
                        resp.groupChatUserArr.size() + "");
                setHeadTitle("群聊设置(" + resp.groupChatUserArr.size() + ")");
                addLastElement();
                adapter.setDataSource(friendArr);
            }
        } else if (cmd == 8020) { // 添加群成员
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                // On success the list was already updated in onActivityResult, so only the grid
                // and title are refreshed.
                adapter.setDataSource(friendArr);
                int userCount = friendArr.size();
                if (isGroupOwner) { // 列表中包含"添加""删除"
                    userCount = userCount - 2;
                } else {
                    userCount = userCount - 1;
                }
                setHeadTitle("群聊设置(" + userCount + ")");
            } else {
                showToast(resp.getMsg());
                // On failure the additions made before confirmation are dropped by reloading the
                // members from the server.
                friendArr.clear();
                request();
            }
        } else if (cmd == 8050) { // 退出群聊
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                // 将该群ID下的所有聊天记录都删除
                SqLiteNearMsgObject.getInstance(this, 1).deleteNM(chatEl.userId);
                SqLiteGroupObject.getInstance(this, 1).deleteUserGroup(chatEl.userId);
                onBackAction(100); // 退出该群列表
                showToast("已退出群聊，所有聊天记录已删除");
            } else {
                showToast(resp.getMsg());
            }
        } else if (cmd == 8060) { // 解散群聊
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                // 将该群ID下的所有聊天记录都删除
                SqLiteNearMsgObject.getInstance(this, 1).deleteNM(chatEl.userId);
                SqLiteGroupObject.getInstance(this, 1).deleteUserGroup(chatEl.userId);
                onBackAction(100); // 退出该群列表
                showToast("已解散群聊");
            } else {
                showToast(resp.getMsg());
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the popup's background area closes the popup.
                case R.id.update_main_view:
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;
                case R.id.update_submit: // 确认更改群名称
                    submitAction();
                    break;
                case R.id.groupChat_setting_name_view: // 更改群名称
                    showPopWindowUpdatePwd();
                    break;
                case R.id.groupChat_setting_stick_view: // 置顶聊天
                    // 数据库改为置顶
                    if (chatEl.operation == 0) {
                        // Pinning writes the value from selectMaxOperationNM as this chat's
                        // operation. If the write fails, the switch is shown off again and chatEl
                        // is left unchanged.
                        int index = SqLiteNearMsgObject.getInstance(GroupChatSettingActivity.this, 1).selectMaxOperationNM();
                        boolean successTop = SqLiteNearMsgObject.getInstance(GroupChatSettingActivity.this, 1).
                                updateOperationNM(index, chatEl.userId);
                        if (successTop) {
                            chatEl.operation = index;
                            stickImg.setImageResource(R.mipmap.toggle_on);
                        } else {
                            stickImg.setImageResource(R.mipmap.toggle_off);
                        }
                    } else {
                        // Unpinning writes 0. If the write fails, the switch stays on.
                        boolean successTop = SqLiteNearMsgObject.getInstance(GroupChatSettingActivity.this, 1).
                                updateOperationNM(0, chatEl.userId);
                        if (successTop) {
                            chatEl.operation = 0;
                            stickImg.setImageResource(R.mipmap.toggle_off);
                        } else {
                            stickImg.setImageResource(R.mipmap.toggle_on);
                        }
                    }
                    break;
                case R.id.groupChat_setting_disturb_view: // 消息免打扰
                    // Flips disturb between 0 and 1 in the table first, and changes chatEl and the
                    // icon only if that write succeeds.
                    if (chatEl.disturb == 0) {
                        boolean successTop = SqLiteNearMsgObject.getInstance(GroupChatSettingActivity.this, 1).
                                updateDisturbNM(1, chatEl.userId);
                        if (successTop) {
                            chatEl.disturb = 1;
                            disturb.setImageResource(R.mipmap.toggle_on);
                        } else {
                            disturb.setImageResource(R.mipmap.toggle_off);
                        }
                    } else {
                        boolean successTop = SqLiteNearMsgObject.getInstance(GroupChatSettingActivity.this, 1).
                                updateDisturbNM(0, chatEl.userId);
                        if (successTop) {
                            chatEl.disturb = 0;
                            disturb.setImageResource(R.mipmap.toggle_off);
                        } else {
                            disturb.setImageResource(R.mipmap.toggle_on);
                        }
                    }
                    break;
                case R.id.groupChat_setting_clean_view: // 清空聊天记录
                    showUpdateDialog(chatEl.nickName);
                    break;
                case R.id.groupChat_setting_report_view: // 举报群
                    Intent intents = new Intent(GroupChatSettingActivity.this, UserReportActivity.class);
                    intents.putExtra("reportType", "777755");
                    intents.putExtra("reportContentId", chatEl.userId);
                    // Null if the member list has not loaded yet.
                    intents.putExtra("reportedUserId", ownerUserId); // 默认填群主
                    startActivity(intents);
                    break;
                case R.id.groupChat_setting_delete_view: // 退出或解散群聊
                    showDeleteDialog();
                    break;
            }
        }
    };

    /**
     * 展示popwindow更改群名称
     */
    private void showPopWindowUpdatePwd() {
        // The popup is built only once, on first open, so contentEdt and popupWindow stay null
        // until the name row is first tapped. The focusable flag and the non-null background let a
        // touch outside the popup or the back key dismiss it.
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupWindowView = inflater.inflate(R.layout.popupwindow_to_update, null);
            popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.popupAnimation);
            RelativeLayout mainView = (RelativeLayout) popupWindowView.findViewById(R.id.update_main_view);
            mainView.setOnClickListener(clickListener);
            contentEdt = (EditText) popupWindowView.findViewById(R.id.update_content);
            TextView submit = (TextView) popupWindowView.findViewById(R.id.update_submit);
            submit.setOnClickListener(clickListener);
        }
        // Pre-fills the field with the name currently shown each time the popup opens.
        contentEdt.setText(nameTxt.getText().toString());
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
    }

    /**
     * 删除聊天内容
     *
     * @param friendName 好友昵称
     */
    private void showUpdateDialog(String friendName) {
        PopupDialog dialog = new PopupDialog(GroupChatSettingActivity.this);
        dialog.setMessage("\n确定要删除和" + friendName + "的聊天内容吗？\n");
        dialog.setNegativeButton("取消", new PopupDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.setPositiveButton("删除", new PopupDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {
                // The database row is cleared only if the folder deletion reports success.
                delStatus = FilesUtil.getInstance().delFolder(groupFileName);
                if (delStatus) {
                    // 将群聊记录infos信息删除，并且最近消息列表中的最后一条消息显示为空
                    SqLiteNearMsgObject.getInstance(GroupChatSettingActivity.this,
                            1).updateContentNM(chatEl.userId);
                    GroupChatSettingActivity.this.showToast("删除成功");
                }
            }
        });
        dialog.setTitle("温馨提示");
        dialog.show(getWindow().getDecorView(), -1, -1);
    }

    /**
     * 退出群聊
     */
    private void showDeleteDialog() {
        PopupDialog dialog = new PopupDialog(GroupChatSettingActivity.this);
        dialog.setMessage("\n确定要" + (isGroupOwner ? "解散" : "退出") + "该群吗？\n");
        dialog.setNegativeButton("取消", new PopupDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.setPositiveButton("确定", new PopupDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {
                // The owner sends a dismiss request (reply 8060). A member removes their own user
                // id from the group (reply 8050).
                if (isGroupOwner) { // 群主解散群聊
                    ConnectionManager.getInstance().requestDismissGroupChat(app.getUser_2().sessionId,
                            chatEl.userId, true, GroupChatSettingActivity.this);
                } else {
                    ConnectionManager.getInstance().requestDeleteGroupChatUser(app.getUser_2().sessionId,
                            chatEl.userId, app.getUser_2().userId, true, GroupChatSettingActivity.this);
                }
            }
        });
        dialog.setTitle("温馨提示");
        dialog.show(getWindow().getDecorView(), -1, -1);
    }
}
