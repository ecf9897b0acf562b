/*
 * Background service that refreshes the user's relation data. A start intent with action
 * SERVICE_USER_UPDATE and sessionId and userId extras sends six requests through
 * ConnectionManager, with the service itself as listener. Each finished request is wrapped in a
 * Message and handed to handler, so results are handled on the service's creating thread rather
 * than in the network callback. A status of 555555 on any reply broadcasts a login notice.
 * Otherwise the command id chooses which list is written to the local SQLite helpers. Failures
 * reach onError, which has an empty body.
 */
package com.obvanor.sns.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.bravobex.studio.commu.net.HandlerException;
import com.bravobex.studio.commu.net.ICommuDataListener;
import com.bravobex.studio.commu.net.NetWorkTask;
import com.bravobex.studio.commu.parse.Response;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.FollowUserListResponse;
import com.obvanor.sns.response.GroupChatListResponse;
import com.obvanor.sns.response.UserFriendResponse;
import com.obvanor.sns.sqlite.SqLiteBlackUserObject;
import com.obvanor.sns.sqlite.SqLiteFriendsObject;
import com.obvanor.sns.sqlite.SqLiteGroupObject;

public class UpdateService extends Service implements ICommuDataListener{
	public static final String SERVICE_USER_UPDATE = "com.obvanor.user.update";
	public static final  int    Handler_Finished_Code = 2000;
	/**
	 * Built with the no-argument constructor, so it delivers to the looper of the thread that
	 * constructs the service; for a Service that is the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UpdateService.this.onHandleAction(msg);
		}
	};
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Intents without exactly this action send no requests, and neither does a null intent
		// passed in on a restart.
		if (intent!=null && intent.getAction()!=null && intent.getAction().equals(SERVICE_USER_UPDATE)) {
			String sessionId = intent.getStringExtra("sessionId");
			String userId = intent.getStringExtra("userId");
			getSqlContent(sessionId, userId);
		}
		
		// The received flags are replaced by START_FLAG_RETRY when calling super, and the
		// superclass's return value decides how the system restarts the service.
		return super.onStartCommand(intent, Service.START_FLAG_RETRY, startId);
	}
	
	/**
	 * All six requests are sent at once without waiting. Their replies can arrive in any order,
	 * and each one is stored on its own.
	 */
	public void getSqlContent(String sessionId,String userId) {
		ConnectionManager.getInstance().requestGetGroupChat(sessionId, this);
		ConnectionManager.getInstance().requestFollowUserList(sessionId,userId, this);
		ConnectionManager.getInstance().requestBeFollowUserList(sessionId, this);
		ConnectionManager.getInstance().requestGetUserBlackList(sessionId, false, this);
		ConnectionManager.getInstance().getUserFriends(sessionId, userId, this);
		ConnectionManager.getInstance().requestBeBlackListOfUser(sessionId, false, this);
	}
	
	@Override
	public void showConnectionProgress(NetWorkTask task) {
		
	}

	@Override
	public void closeConnectionProgress(NetWorkTask task) {
		
	}

	@Override
	public int checkNetworkState() {
		// Returns a fixed 1 without checking the device's actual connectivity.
		return 1;
	}

	@Override
	public void onError(HandlerException exception) {
		
	}

	@Override
	public void onProgress(NetWorkTask task, int percent) {
		
	}

	@Override
	public void onFinished(NetWorkTask task, Response response) {
		Message msg = new Message() ;
		msg.what = Handler_Finished_Code ;
		msg.arg1 = task.getCommandId() ;
		// The task's tag is copied onto the response before posting, because only the response
		// travels in msg.obj.
		response.setTag(task.getTag()) ;
		msg.obj = response ;
		handler.sendMessage(msg);
	}

	private void onHandleAction(Message msg) {
		switch(msg.what) {
			// Handler_Finished_Code is the only what value this class posts; any other message is
			// ignored.
			case Handler_Finished_Code :
				onFinishAction(msg.arg1, (Response) msg.obj);
				break ;
		}
	}
	
	/**
	 * The 555555 status check runs before the command id is examined, so it applies to every
	 * request type.
	 */
	protected void onFinishAction(int cmd,Response response) {
		// Session no longer valid: ask the app to handle login again
		if (response.getStatusCode() == 555555) {
			Intent myIntent = new Intent("com.session.login.notify");
			sendBroadcast(myIntent);
		} else {
			onNetworkAction(cmd, response);
		}
	}
	
	// Stores the fetched relation lists in the local database
	protected void onNetworkAction(int cmd, Response response) {
		// Each branch casts to the response class it expects for that command id, and a different
		// class would throw ClassCastException. Only replies with status 0 are written, and
		// unknown ids are dropped.
		if (cmd == 4110) {
			FollowUserListResponse resp = (FollowUserListResponse)response;
			if (resp.getStatusCode() == 0) {
				// The second argument tells apart the three lists stored through
				// SqLiteFriendsObject: 1 here, 2 for 4200 and 3 for 4000.
				SqLiteFriendsObject.getInstance(UpdateService.this,1).insertUserFriends(resp.friendArr,1);
			}
		} else if (cmd == 4200) {
			FollowUserListResponse resp = (FollowUserListResponse)response;
			if (resp.getStatusCode() == 0) {
				SqLiteFriendsObject.getInstance(UpdateService.this,1).insertUserFriends(resp.friendArr,2);
			}
		} else if (cmd == 4000) {
			UserFriendResponse resp = (UserFriendResponse)response;
			if (resp.getStatusCode() == 0) {
				SqLiteFriendsObject.getInstance(UpdateService.this,1).insertUserFriends(resp.friendArr,3);
			}
		} else if (cmd == 4250) {
			UserFriendResponse resp = (UserFriendResponse)response;
			if (resp.getStatusCode() == 0) {
				// Blacklist replies go to SqLiteBlackUserObject and are told apart by 1 for 4250
				// and 2 for 4260.
				SqLiteBlackUserObject.getInstance(UpdateService.this,1).insertBlackUsers(resp.friendArr,1);
			}
		} else if (cmd == 4260) {
			UserFriendResponse resp = (UserFriendResponse)response;
			if (resp.getStatusCode() == 0) {
				SqLiteBlackUserObject.getInstance(UpdateService.this,1).insertBlackUsers(resp.friendArr,2);
			}
		} else if (cmd == 8010) {
			GroupChatListResponse resp = (GroupChatListResponse)response;
			if (resp.getStatusCode() == 0) {
				// Group chat replies replace nothing here; the array is passed straight to
				// SqLiteGroupObject.insertUserGroup.
				SqLiteGroupObject.getInstance(UpdateService.this,1).insertUserGroup(resp.groupChatArr);
			}
		}
	}
}
