/*
 * Lists the members of one group chat so the user can pick whom to call. onCreate reads groupId
 * from the intent, binds an empty adapter and requests the member list. The reply arrives in
 * onNetworkAction as command 8040 and fills the adapter. Tapping a member stores that
 * FriendElement in the shared Session under "callUser" and calls onBackAction(376), so the choice
 * is passed on through the Session rather than through an intent extra.
 */
package com.obvanor.sns.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.Session;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.GroupChatFriendListResponse;
import com.obvanor.sns.ui.adapter.FollowUserAdapter;

/**
         * 功能描述：选择群成员中的某一个
 */
public class CallUserActivity extends SNavigationActivity{
    private SNSApplication app;
    private FollowUserAdapter adapter;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackgroundDrawable(R.color.color9);
        groupId = getIntent().getStringExtra("groupId");
        app = (SNSApplication) getApplication();
        setContentView(R.layout.screen_call_user);
        registerHeadComponent();
        setHeadTitle("选择要呼叫的人");
        getLeftPanel().setVisibility(View.VISIBLE);
        getRightPanel().setVisibility(View.GONE);
        registerComponent();
        request();
    }

    private void registerComponent(){
        ListView userList = (ListView) findViewById(R.id.call_user_list);
        // The adapter starts with no data. Rows appear only after a successful 8040 reply.
        adapter = new FollowUserAdapter(this, null,false);
        userList.setAdapter(adapter);
       userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           // The item is cast to FriendElement, which matches the groupChatUserArr list that is
           // given to the adapter as its data.
           FriendElement user = (FriendElement) adapter.getItem(position);
           Session.getSession().put("callUser", user);
          onBackAction(376);
           }
       });
    }

    private void request(){
        // The request uses the logged-in user's sessionId and the groupId from the intent. Its
        // reply comes back through onNetworkAction.
        ConnectionManager.getInstance().requestGetGroupChatUser(app.getUser_2().sessionId,groupId,false,this);
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        if (8040 == cmd) {
            GroupChatFriendListResponse resp = (GroupChatFriendListResponse) response;
            // A non-zero status leaves the list empty, and no message is shown.
            if (resp.getStatusCode() == 0) {
                adapter.setDataSource(resp.groupChatUserArr);
            }
        }
    }
}
