/*
 * Builds requests for the app's HTTP backend and hands them to the inherited Manager dispatcher.
 * Nearly every method follows the same steps. It creates a fresh RequestTask, sets a URL under
 * SERVER_HOST and adds named string parameters. It then adds a "body" parameter taken from
 * getJsonBody(), picks a transport value and dispatches the task. Most methods dispatch through
 * the sendRequest override, which attaches the shared response parser, a timeout, the session id
 * from CommuConst.SessionId and a "cmd" parameter carrying the protocol code. A smaller group
 * calls repeatRequest instead, and each of those must set its own command id, parser and listener
 * on the task first. The state they share is the lazily created singleton, one parser object, and
 * static host strings that are read each time a URL is built.
 */
package com.obvanor.sns.network;

import android.text.TextUtils;
import android.util.Log;

import com.bravobex.studio.commu.agent.Manager;
import com.bravobex.studio.commu.net.AttachElement;
import com.bravobex.studio.commu.net.ConnectionEndPoint;
import com.bravobex.studio.commu.net.ICommuDataListener;
import com.bravobex.studio.commu.net.RequestTask;
import com.bravobex.studio.commu.parse.IResponseParser;
import com.bravobex.studio.utils.Encrypt;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.elements.CollectionElement;
import com.obvanor.sns.elements.CommentElement;
import com.obvanor.sns.elements.CouponElement;
import com.obvanor.sns.elements.MyBottleElement;
import com.obvanor.sns.elements.MyCouponElement;
import com.obvanor.sns.elements.ScenceElement;

import java.io.File;

/**
 * 网络访问类库
 * 
 */
public class ConnectionManager extends Manager {

    /**
     * Holds the single shared manager; it stays null until the first getInstance() call creates
     * it.
     */
    private static ConnectionManager instance;

    public final static String SERVER_HOST_IN = "http://192.168.2.235:8088";
    public final static String SERVER_HOST_OUT = "http://203.0.113.10";
    public final static String SERVER_HOST_OUT_OFFICIAL="http://www.app-server.example";
    
    public final static String SERVER_HOST_OUT_2 = "http://203.0.113.11";
    public final static String SERVER_FILE = "/showMeServer";
    
   /**
    * Selects which host base the request URLs use, but it is read only once, when SERVER_HOST is
    * initialised. Assigning App_Host later does not redirect any request; SERVER_HOST itself must
    * be reassigned.
    */
   public static String App_Host =SERVER_HOST_OUT_OFFICIAL; 
    
    public final static String IMG_SERVER_HOST_IN = "http://192.168.2.234";
    public final static String IMG_SERVER_HOST_OUT = "http://203.0.113.10";
    public final static String IMG_SERVER_HOST_OUT_OFFICIAL="http://img01.app-server.example";
    
    
    
    /**
     * Computed once at class initialisation as App_Host followed by SERVER_FILE. App_Host is not a
     * compile-time constant, so it must stay declared above this line. If this line were moved
     * above it, App_Host would still be null and the base would become "null/showMeServer". Every
     * request method concatenates SERVER_HOST when it is called, so reassigning it affects later
     * requests but not tasks whose URL is already set.
     */
    public  static String SERVER_HOST =App_Host+SERVER_FILE;
    public  static String IMG_SERVER_HOST = IMG_SERVER_HOST_OUT_OFFICIAL;

    /**
     * A single parser instance shared by all tasks sent through sendRequest, and by the
     * repeatRequest callers that set it explicitly.
     */
    private IResponseParser parse = null;
    /**
     * The constructor is public, so extra instances can be built. Many methods below still
     * dispatch through getInstance(), which routes those tasks through the singleton whichever
     * instance they are called on.
     */
    public ConnectionManager() {
        super();
        parse = new ResponseParseFactory();
    }

    /**
     * The first call creates the instance and later calls return that same object.
     */
    public static ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }
   

    /**
     * 系统版本管理接口
     * @param progress
     * @param listener
     */
    public void requestCheckVersion(boolean progress, ICommuDataListener listener ) {
    	// Sends fixed appID and clientSystem literals, with no session id set here; sendRequest
    	// still sets the session id from CommuConst.SessionId afterwards.
    	RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/client/versionInfo.do");
        task.addParams("appID","10001");
        task.addParams("clientSystem","Android");
        // getJsonBody() is called only after the other parameters have been added. Each method
        // here that sets "body" keeps that order, and anything sendRequest adds, such as "cmd",
        // comes after it.
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);   
    	sendRequest(task, 1000 ,progress, listener);
    }
    
    /**
     * 短信验证
     * @param mobile
     * @param listener
     */
    public void requestSmsVerify(String mobile ,String userId,String operType, ICommuDataListener listener ) {
        // The mobile, userId and operType values are passed through unchanged. The progress
        // indicator is forced on rather than left to the caller.
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/sms/sendSmsCode.do");
        task.addParams("mobile",mobile);
        task.addParams("userId", userId);
        task.addParams("operType", operType);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);   
        sendRequest(task, 2000, true, listener);
    }

    /**
     * 检测session是否有效
     * @param sessionId
     * @param listener
     */
    public void requestCheckSession(String sessionId, boolean progress , ICommuDataListener listener) {
        // The caller's sessionId is set first, but sendRequest calls setSessionId again with
        // CommuConst.SessionId before dispatch. What the task finally carries depends on that
        // later call.
        RequestTask task = new RequestTask();
        Log.i("roman","检测session");
        task.setSessionId(sessionId) ;
        task.setUrl(SERVER_HOST + "/session/sessionConcact.do");
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);  
        sendRequest(task, 1010 , progress, listener); 
    }

    /**
     * 用户登录接口
     * @param mobile
     * @param pwd
     * @param listener
     */
    public void requestUserLogin(String mobile, String pwd ,String imie, double lat, double lng, String cityName,ICommuDataListener listener) {
        // The doubles are converted with String.valueOf, so a longitude of 116.3 is sent as
        // "116.3". The signature takes lat before lng, but longitude is added first.
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/user/login/login.do");
        task.addParams("loginName",mobile);
        // 登录密码要使用MD5加密
        task.addParams("userPwd",Encrypt.md5(pwd).toUpperCase());
        task.addParams("phoneUniqueKey",imie);
        task.addParams("longitude",String.valueOf(lng));
        task.addParams("latitude",String.valueOf(lat));
        task.addParams("locationDesc",cityName);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 2010, true, listener);
    }
    
    /**
     * 忘记密码
     * @param mobile
     * @param listener
     */
    public void modifiyLoginPwd(String mobile, String pwd , String verify , String imie, ICommuDataListener listener) {
        // The same pwd value is hashed twice to fill both userPwd and userPwdConfirm, so the two
        // fields sent here are always identical. No session id is set by this method.
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/user/info/modifiyLoginPwd.do");
        task.addParams("mobileNo" , mobile) ;
        task.addParams("smsCode" ,verify) ;
        task.addParams("userPwd" , Encrypt.md5(pwd).toUpperCase()) ;
        task.addParams("userPwdConfirm" , Encrypt.md5(pwd).toUpperCase()) ;
        task.addParams("phoneUniqueKey" , imie);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task,2030, true, listener);
    }
    
   
    
    /**
     * 欢迎文字
     * 
     * @param listener
     */
    public void requestGetWelcomeMessage(ICommuDataListener listener) {
        // Takes no input besides the listener and never shows progress.
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/welcome/loadLanguageByHours.do");
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 1020, false, listener);
    }

    /**
     * 获取好友列表
     * @param sessionId
     * @param userId
     */
    public void getUserFriends(String sessionId, String userId, boolean progress, ICommuDataListener listener){
        // Progress-aware variant. An overload near the end of the class sends the same endpoint
        // and code 4000 through repeatRequest with progress off.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userFriend/getFriendsOfUser.do");
        task.addParams("userId", userId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4000, progress, listener);
    }
    
    /**
     * 添加好友分组接口
     * @param sessionId
     * @param groupName  组名
     * @param userId     用户名
     * @param progress   是否显示记载对话框
     * @param listener
     */
    public void addFriendGroup(String sessionId, String groupName, String userId, boolean progress, ICommuDataListener listener){
        // Sends the new group's name together with its owner's userId under code 4010.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userGroup/addFriendGroup.do");
        task.addParams("groupName", groupName);
        task.addParams("userId", userId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4010, progress, listener);
    }
    
    /**
     * 添加好友分组成员（同时提交分组的新名称和移出的成员）
     * @param sessionId
     * @param groupId
     * @param groupName 组名
     * @param userId
     * @param removeUserId 移出的成员
     * @param progress
     * @param listener
     */
    public void requestAddFriendGroupUser(String sessionId, String groupId, String groupName, String userId, String removeUserId, boolean progress, ICommuDataListener listener){
        // Renaming, adding a member and removing a member travel in one request. All four strings
        // are passed as given, and removeUserId is added even when the caller has nothing to
        // remove.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userGroupRel/addFriend2Group.do");
        task.addParams("groupId", groupId);
        task.addParams("groupName", groupName);
        task.addParams("userId", userId);
        task.addParams("removeUserId", removeUserId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4160, progress, listener);
    }
    
    /**
     * 删除好友分组接口
     * @param sessionId
     * @param groupId
     * @param progress
     * @param listener
     */
    public void requestDeleteFriendGroup(String sessionId, String groupId, boolean progress, ICommuDataListener listener){
        // Identifies the group to delete by groupId alone.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userGroup/delFriendGroup.do");
        task.addParams("groupId", groupId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4150, progress, listener);
    }

    /**
     * 取得登录用户的所有好友分组。好友分组页面
     * @param sessionId
     * @param progress 是否显示进度
     * @param listener
     */
    public void getFriendGroups(String sessionId,boolean progress, ICommuDataListener listener){
        // Sends no parameters of its own; the server identifies the user from the session.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userGroup/getFriendGroupOfUser.do");
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4020, progress, listener);
    }
    /**
     * Throw bubble 私密扔瓶子接口
     * @param sessionId   验证session
     * @param userId      
     * @param bubbleContent
     * @param bubbleType
     * @param progress   是否显示进度条
     * @param listener   网络访问响应监听器
     */
    public void requestAddBubble(String sessionId, String userId, String bubbleContent, String bubbleType, boolean progress, ICommuDataListener listener){
        // Only userId, bubbleContent and bubbleType come from the caller. The two coordinate pairs
        // and locationDesc are fixed literals written in this method, and userLocationDesc is
        // always the empty string.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/bubble/addBubble.do");
        task.addParams("userId", userId);
        task.addParams("bubbleContent", bubbleContent);
        task.addParams("bubbleType", bubbleType);
        task.addParams("latitude", "40.04789");
        task.addParams("longitude", "116.312417");
        task.addParams("locationDesc", "locationDesc");
        task.addParams("userLatitude", "40.04789");
        task.addParams("userLongitude", "116.312417");
        task.addParams("userLocationDesc", "");
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 5000, progress, listener);
    }
    /**
     * @param sessionId
     * @param latitude
     * @param longitude
     * @param locationDesc
     * @param currentPage
     * @param progress
     * @param listener
     */
    public void getNearBubble(String sessionId,double latitude,double longitude,String locationDesc,String pageSize,String currentPage, boolean progress, ICommuDataListener listener){
        // The search radius is the fixed string "5000", while the coordinates pass through
        // String.valueOf. pageSize and currentPage are forwarded as the caller formatted them.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/bubble/getBubbleByLocation.do");
        task.addParams("radius", "5000");
        task.addParams("latitude", String.valueOf(latitude));
        task.addParams("longitude", String.valueOf(longitude));
        task.addParams("pageSize", pageSize);
        task.addParams("currentPage", currentPage);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 5010, progress, listener);
    }

    /**
     * 申请添加好友接口
     * @param sessionId 验证session
     * @param requestUserId 请求用户Id
     * @param responseUserId 响应用户
     * @param requestMsg 请求信息
     * @param progress 是否显示进度
     * @param listener 网络访问响应监听器
     */
    public void requestFriendApply(String sessionId, String requestUserId, String responseUserId, String requestMsg, boolean progress, ICommuDataListener listener){
        // The requester and the responder are sent as two separate ids, along with the free-text
        // message.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userFriend/addBefriendRequest.do");
        task.addParams("requestUserId", requestUserId);
        task.addParams("responseUserId", responseUserId);
        task.addParams("requestMsg", requestMsg);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4040, progress, listener);
    }

    /**
     * 好友申请列表接口
     * @param sessionId 验证session
     * @param progress 是否显示进度条
     * @param listener 网络访问响应监听器
     */
    public void requestFriendApplyList(String sessionId, String responseUserId,  boolean progress, ICommuDataListener listener){
        // Lists requests addressed to responseUserId.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userFriend/getBefriendRequest.do");
        task.addParams("responseUserId", responseUserId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4050, progress, listener);
    }
    
    /**
     * 通过好友申请接口
     * @param sessionId      验证session
     * @param userId         作为申请人的用户Id
     * @param friendUserId   作为响应方的好友Id
     * @param progress       是否显示进度条
     * @param listener       网络访问响应监听器
     */
    public void requestPassFriendApply(String sessionId, String userId, String friendUserId, boolean progress, ICommuDataListener listener){
        // Sends both sides of the friendship as userId and friendUserId under code 4060.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userFriend/addFriend.do");
        task.addParams("userId", userId);
        task.addParams("friendUserId",friendUserId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4060, progress, listener);
    }
    
    /**
     * 忽略好友申请
     * @param sessionId       验证session
     * @param requestId
     * @param progress        是否显示进度
     * @param listener        网络访问响应监听器
     */
    public void requestIgnoreFriendApply(String sessionId, String requestId, boolean progress, ICommuDataListener listener){
        // Sends only the requestId of the application being ignored, under code 4070.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userFriend/addBefriendRequest.do");
        task.addParams("requestId", requestId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4070, progress, listener);
    }
    
    /**
     * 更新好友备注
     * @param sessionId   
     * @param userId
     * @param friendUserId
     * @param friendNote
     * @param progress      是否显示进度条
     * @param listener      网络访问响应监听器
     */
    public void requestUpdateFriendNote(String sessionId, String userId, String friendUserId, String friendNote, boolean progress, ICommuDataListener listener){
        // The note is keyed by the pair of userId and friendUserId.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userFriend/updateFriendNote.do");
        task.addParams("userId", userId);
        task.addParams("friendUserId", friendUserId);
        task.addParams("friendNote", friendNote);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4180, progress, listener);
    }
    /**
     * 删除好友
     * 
     * @param sessionId       验证session
     * @param userId          登录用户Id
     * @param friendUserId      好友Id
     * @param progress       是否显示进度
     * @param listener        网络访问响应监听器
     */
    public void requestDeleteFriend(String sessionId, String userId, String friendUserId, boolean progress, ICommuDataListener listener){
        // Both ids are required; the pair identifies the friendship to remove.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/social/userFriend/delFriend.do");
        task.addParams("userId", userId);
        task.addParams("friendUserId", friendUserId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4080, progress, listener);
    }
    
    /**
     * 查询好友通过输入关键字
     * @param sessionId
     * @param searchKey
     * @param progress
     * @param listener
     */
    public void requestSearchUser(String sessionId, String searchKey, boolean progress, ICommuDataListener listener){
        // The search key is sent under the name mobileNo, so callers supply a phone-number style
        // key.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/user/info/searchUser.do");
        task.addParams("mobileNo",searchKey); 
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4090, progress, listener);
    }
    /**
     * 全局查询
     * @param sessionId
     * @param searchKey
     * @param progress
     * @param listener
     */
    public void requestSearchAll(String sessionId, String searchKey, boolean progress, ICommuDataListener listener){
        // Always asks for the first page of ten results. 10+"" and 1+"" produce the strings "10"
        // and "1".
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/lucene/luceneSearch.do");
        task.addParams("keyword",searchKey); 
        task.addParams("pageSize",10+""); 
        task.addParams("currentPage",1+""); 
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4091, progress, listener);
    }
    
    /**
     * 全局查询
     * @param sessionId
     * @param searchKey
     * @param progress
     * @param listener
     */
    public void requestSearchAll(String sessionId, String searchKey, String type, boolean progress, ICommuDataListener listener){
        // Same as the two-argument form, plus a type filter; both share protocol code 4091.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/lucene/luceneSearch.do");
        task.addParams("keyword",searchKey); 
        task.addParams("type", type);
        task.addParams("pageSize",10+""); 
        task.addParams("currentPage",1+""); 
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4091, progress, listener);
    }
    
    /**
     * 关注好友 
     * @param sessionId
     * @param userId
     * @param progress
     * @param listener
     * @param fUserId
     */
    public void requestAddFollowUser(String sessionId, String userId, String fUserId, String attentUserNickName, String beattentionUserNickName, boolean progress, ICommuDataListener listener){
          // userId is sent as the follower (attentionUserId) and fUserId as the followed user
          // (beattentionUserId). Both nicknames go along with them.
          RequestTask task = new RequestTask();
          task.setSessionId(sessionId);
          task.setUrl(SERVER_HOST + "/attention/insertAttention.do");
          task.addParams("attentionUserId",userId); 
          task.addParams("beattentionUserId",fUserId); 
          task.addParams("attentUserNickName",attentUserNickName);
          task.addParams("beattentionUserNickName",beattentionUserNickName);
          task.addParams("body", task.getJsonBody());
          task.setTransport(12);
          sendRequest(task, 4100, progress, listener);
    }

    /**
     * 关注好友 
     * @param sessionId
     * @param userId
     * @param progress
     * @param listener
     * @param fUserId
     */
    public void requestAddFollowUser(String sessionId, String userId, String fUserId, Object tag, boolean progress, ICommuDataListener listener){
        // Sends no nicknames; instead the caller's tag object is attached to the task, so it
        // travels with the task without being sent as a parameter. It uses the same code 4100 as
        // the nickname variant.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/attention/insertAttention.do");
        task.addParams("attentionUserId",userId); 
        task.addParams("beattentionUserId",fUserId); 
        task.setTag(tag);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4100, progress, listener);
    }
    
    /**
     * 取消关注
     * @param sessionId
     * @param userId
     * @param fUserId
     * @param progress
     * @param listener
     */
    public void requestRemoveFollowUser(String sessionId, String userId, String fUserId, boolean progress, ICommuDataListener listener){
          // Uses the same follower/followed key pair as requestAddFollowUser, aimed at the delete
          // endpoint.
          RequestTask task = new RequestTask();
          task.setSessionId(sessionId);
          task.setUrl(SERVER_HOST + "/attention/deleteAttention.do");
          task.addParams("attentionUserId",userId); 
          task.addParams("beattentionUserId",fUserId); 
          task.addParams("body", task.getJsonBody());
          task.setTransport(12);
          sendRequest(task, 4120, progress, listener);
    }
    /**
     * 关注列表
     * @param sessionId
     * @param userId
     * @param progress
     * @param listener
     */
    public void requestFollowUserList(String sessionId, String userId, boolean progress, ICommuDataListener listener){
          // Lists the users that userId follows. A listener-only overload near the end sends it
          // through repeatRequest.
          RequestTask task = new RequestTask();
          task.setSessionId(sessionId);
          task.setUrl(SERVER_HOST + "/attention/selectAttention.do");
          task.addParams("attentionUserId",userId); 
          task.addParams("body", task.getJsonBody());
          task.setTransport(12);
          sendRequest(task, 4110, progress, listener);
    }

    /**
     * 关注我的列表
     * @param sessionId
     * @param progress
     * @param listener
     */
    public void requestBeFollowUserList(String sessionId, boolean progress, ICommuDataListener listener){
          // Sends no user id; the list of followers is requested for the session's user.
          RequestTask task = new RequestTask();
          task.setSessionId(sessionId);
          task.setUrl(SERVER_HOST + "/attention/selectAttentionMe.do");
          task.addParams("body", task.getJsonBody());
          task.setTransport(12);
          sendRequest(task, 4200, progress, listener);
    }


    /**
     * 通过经纬坐标查询附近的用户
     * @param sessionId
     * @param longitude
     * @param latitude
     * @param listener
     */
    public void requestUserWithVCR(String sessionId,String longitude,String latitude,int curPage, ICommuDataListener listener){
    	 // Page size is fixed at 12 and hasVCR at "true". curPage is turned into text by
    	 // concatenation (3 becomes "3"), and progress is always off.
    	 RequestTask task = new RequestTask();
         task.setSessionId(sessionId);
         task.setUrl(SERVER_HOST + "/user/info/getUserWithVCRByLocation.do");
         task.addParams("longitude",longitude); 
         task.addParams("latitude",latitude); 
         task.addParams("pageSize", "12");
         task.addParams("currentPage" , curPage +""); 
         task.addParams("hasVCR" , "true"); 
         task.addParams("body", task.getJsonBody());
         task.setTransport(12);
         sendRequest(task, 4240, false , listener);
    }
    
    
    /**
     * 增加黑名单
     * @param sessionId
     * @param progress
     * @param listener
     */
    public void requestAddDeFriend(String sessionId, String userId, boolean progress, ICommuDataListener listener){
          // The target is sent as blackUserId.
          RequestTask task = new RequestTask();
          task.setSessionId(sessionId );
          task.setUrl(SERVER_HOST + "/user/info/pullUser2Blacklist.do");
          task.addParams("blackUserId",userId); 
          task.addParams("body", task.getJsonBody());
          task.setTransport(12);
          sendRequest(task, 4130, progress, listener);
    }

    /**
     * Reverses requestAddDeFriend, using the same blackUserId key with a different endpoint and
     * code 4190.
     */
    public void requestDeleteDeFriend(String sessionId, String userId, boolean progress, ICommuDataListener listener){
          RequestTask task = new RequestTask();
          task.setSessionId(sessionId);
          task.setUrl(SERVER_HOST + "/user/info/cancelBlacklist.do");
          task.addParams("blackUserId",userId); 
          task.setTransport(12);        
          task.addParams("body", task.getJsonBody());
          sendRequest(task, 4190, progress, listener);
    }
    
    /**
     * 增加分组
     * @param sessionId
     * @param progress
     * @param listener
     */
    public void requestAddGroupChat(String sessionId, String groupName,String groupUsers, String groupHeadImg, boolean progress, ICommuDataListener listener){
          // groupUsers is sent as userIds in whatever list format the caller built.
          RequestTask task = new RequestTask();
          task.setSessionId(sessionId);
          task.setUrl(SERVER_HOST + "/chatGroup/createGroup.do");
          task.addParams("groupName",groupName); 
          task.addParams("userIds",groupUsers); 
          task.addParams("groupHeadImg" , groupHeadImg);
          task.addParams("body", task.getJsonBody());
          task.setTransport(12);
          sendRequest(task, 8000, progress, listener);
    }

    /**
     * 废除组
     * @param sessionId
     * @param progress
     * @param listener
     */
    public void requestDismissGroupChat(String sessionId, String groupId, boolean progress, ICommuDataListener listener){
          // Deletes the whole group identified by groupId.
          RequestTask task = new RequestTask();
          task.setSessionId (sessionId);
          task.setUrl(SERVER_HOST + "/chatGroup/deleteGroup.do");
          task.addParams("groupId",groupId); 
          task.addParams("body", task.getJsonBody());
          task.setTransport(12);
          sendRequest(task, 8060, progress, listener);
    }
    
    /**
     * 群列表
     * @param sessionId
     * @param progress
     * @param listener
     */
    public void requestGetGroupChat(String sessionId, boolean progress, ICommuDataListener listener){
          // Always requests page 1 with ten groups. An overload taking only a session id and a
          // listener sends the same request through repeatRequest.
          RequestTask task = new RequestTask();
          task.setSessionId(sessionId);
          task.setUrl(SERVER_HOST + "/chatGroupUser/selectGroup.do");
          task.addParams("currentPage", "1");
          task.addParams("pageSize", "10");
          task.addParams("body", task.getJsonBody());
          task.setTransport(12);
          sendRequest(task, 8010, progress, listener);
    }

    /**
     * 增加群聊成员
     * @param sessionId
     * @param progress
     * @param listener
     */
    public void requestAddGroupChatUser(String sessionId ,String groupId ,String userId, boolean progress, ICommuDataListener listener){
    	// userId is sent under the plural key userIds, so a caller-built list can go in the same
    	// field.
    	RequestTask task = new RequestTask();
    	task.setSessionId(sessionId );
    	task.setUrl(SERVER_HOST + "/chatGroupUser/addGroupUser.do");
    	task.addParams("groupId",groupId); 
    	task.addParams("userIds",userId); 
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	sendRequest(task, 8020, progress, listener);
    }

    /**
     * 删除一个用户
     */
    public void requestDeleteGroupChatUser(String sessionId ,String groupId, String  userId, boolean progress, ICommuDataListener listener){
    	// Uses the same groupId and userIds keys as the add call, aimed at the delete endpoint.
    	RequestTask task = new RequestTask();
    	task.setSessionId(sessionId);
    	task.setUrl(SERVER_HOST + "/chatGroupUser/deleteGroupUser.do");
    	task.addParams("groupId",groupId); 
    	task.addParams("userIds",userId); 
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	sendRequest(task, 8050, progress, listener);
    }

    /**
     * 返回群组用户
     * @param sessionId
     * @param progress
     * @param listener
     */
    public void requestGetGroupChatUser(String sessionId, String groupId, boolean progress, ICommuDataListener listener){
   	  	// Lists the members of groupId.
   	  	RequestTask task = new RequestTask();
   	    task.setSessionId (sessionId);
   	    task.setUrl(SERVER_HOST + "/chatGroup/selectGroupUser.do");
   	    task.addParams("groupId",groupId); 
   	    task.addParams("body", task.getJsonBody());
   	    task.setTransport(12);
   	    sendRequest(task, 8040, progress, listener);
    }

    /**
     * Renames the group; groupId and groupName are both required.
     */
    public void requestUpdateGroupChatName(String sessionId, String groupId, String groupName, boolean progress, ICommuDataListener listener){
   	  	RequestTask task = new RequestTask();
   	  	task.setSessionId( sessionId);
   	  	task.setUrl(SERVER_HOST + "/chatGroup/updateGroup.do");
   	  	task.addParams("groupId",groupId); 
   	  	task.addParams("groupName", groupName);
   	  	task.addParams("body", task.getJsonBody());
   	  	task.setTransport(12);
   	  sendRequest(task, 8030, progress, listener);
    }
    
    /**
     * 加入到举报表中去
     */
    	
    public void requestAddReport(String sessionId  , String reportType  ,String reportContentId ,String reportedUserId ,String reportUserId,String reportReason ,boolean progress, ICommuDataListener listener){
    	// All five report fields are forwarded unchanged.
    	RequestTask task = new RequestTask();
    	task.setSessionId(sessionId);
    	task.setUrl(SERVER_HOST + "/report/insertReport.do");
    	task.addParams("reportType",reportType); 
    	task.addParams("reportContentId",reportContentId); 
    	task.addParams("reportedUserId", reportedUserId);
    	task.addParams("reportUserId" , reportUserId) ;
    	task.addParams("reportReason" , reportReason);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	sendRequest(task, 4140, progress, listener);
    }
    
    /**
     * 获取用户彼此之间的关系
     * @param sessionId
     * @param listener
     * @param progress
     */
    public void requestGetUserRelation(String sessionId, String userId,boolean progress, ICommuDataListener listener) {
    	  // Asks how the session's user relates to userId.
    	  RequestTask task = new RequestTask();
    	  task.setSessionId(sessionId);
    	  task.setUrl(SERVER_HOST + "/user/info/getUsersRelation.do");
    	  task.addParams("userId" , userId) ; 
    	  task.addParams("body", task.getJsonBody());
    	  task.setTransport(12);
    	  sendRequest(task, 4170, progress, listener);
    }
    
    
    /**
     *获取 动态屏蔽列表
     */
    	
    public void requestGetDynamicUnseed(String sessionId ,boolean progress, ICommuDataListener listener){
    	// Reads the same endpoint as requestGetUnseedUserList, but under code 4210 and with
    	// progress chosen by the caller.
    	RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/user/info/getDynamicUnseedUserList.do");
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
    	sendRequest(task, 4210, progress, listener);
    }
    
    /**
     * 增加屏蔽列表 ；
     */
    	
    public void requestAddDynamicUnseed(String sessionId,String userId ,boolean progress, ICommuDataListener listener){
    	// Sends a single id as unseeUserId. requestAddDynamicUnseedUser targets the same endpoint
    	// with a trimmed list.
    	RequestTask task = new RequestTask();
    	task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/user/info/addDynamicUnseedUser.do");
        task.addParams("unseeUserId", userId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 4220, progress, listener);
    }
    
    
    /**
     * 删除屏蔽列表 ；
     */
    	public void requestDeleteDynamicUnseed(String sessionId,String userId ,boolean progress, ICommuDataListener listener){
    		// Uses the same unseeUserId key as the add call, aimed at the delete endpoint.
    		RequestTask task = new RequestTask();
    		task.setSessionId(sessionId);
    		task.setUrl(SERVER_HOST + "/user/info/deleteDynamicUnseedUser.do");
    		task.addParams("unseeUserId", userId);
    		task.addParams("body", task.getJsonBody());
    		task.setTransport(12);
    		sendRequest(task, 4230, progress, listener);
    	}
    	
    	
    	
    	
    /**
     * 发送通知
     * @param sessionId
     * @param msgType
     * @param listener
     */
    public void requestSendNotification(String sessionId , String msgType ,boolean progress, ICommuDataListener listener){
        // Posts msgType to an endpoint under the /test path, with code 999.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST + "/test/notifyMsgSend.do");
        task.addParams("msgType",msgType);
        task.addParams("body",task.getJsonBody());
        task.setTransport(12);
        sendRequest(task , 999 , progress, listener);
    }

    /**
     * Carries no parameters besides body and always shows progress.
     */
    public void requestUserLogOut(String sessionid,ICommuDataListener listener){
    	RequestTask task=new RequestTask();
    	task.setUrl(SERVER_HOST+"/user/login/logout.do");
    	task.setSessionId(sessionid);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	sendRequest(task,2080,true,listener);
    }

    /**
     * 加载用户信息
     * @param sessionid
     * @param listener
     * @param uid
     */
    public void requestLoadUserInfo(String sessionid,String uid, ICommuDataListener listener){
    	// Loads the profile of uid, which may differ from the session's own user.
    	RequestTask task=new RequestTask();
    	task.setSessionId(sessionid);
    	task.setUrl(SERVER_HOST+"/user/info/loadUserInfo.do"); 
    	task.addParams("userId", uid);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	sendRequest(task,3000,true,listener);
    }
    
    /**
     * 获取用户信息
     * @param sessionId
     * @param openKey
     * @param listener
     */
    public void requestGetUserInfoByOpenKey(String sessionId, String openKey, ICommuDataListener listener){
    	// Resolves a user from openKey rather than from a user id.
    	RequestTask task=new RequestTask();
    	task.setSessionId(sessionId);
    	task.setUrl(SERVER_HOST+"/api/common/loadUserInfoWithIdByOpenKey.do");
    	task.addParams("openKey", openKey);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	sendRequest(task,3001, true, listener);
    }
    
    /**
     * 读取二维码信息
     * @param sessionid
     * @param listener
     */
    public void requestQRcode(String sessionid,ICommuDataListener listener){
        // Dispatches through getInstance(), as do most methods below. When called on the
        // singleton, that is the same as calling sendRequest directly.
        RequestTask task=new RequestTask();
        task.setSessionId(sessionid);
        task.setUrl(SERVER_HOST+"/user/info/createQRCodeBefriend.do");
        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        getInstance().sendRequest(task,3021,true,listener);
    }
    
    /**
     * pageSize and currentPage arrive as strings and are forwarded unchanged. requestUserPhoto
     * hits the same endpoint with integer paging and progress off.
     */
    public void requestGetUserPhoto(String sessionid,String userid,String pageSize,String currentPage,ICommuDataListener listener){
    	RequestTask task=new RequestTask();
    	task.setSessionId(sessionid);
    	task.setUrl(SERVER_HOST+"/photo/selectPhotoPreview.do");
    	task.addParams("userId", userid);
    	task.addParams("pageSize", pageSize);
    	task.addParams("currentPage", currentPage);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task,7000,true,listener);
    }
    
    /**
     * The id argument is sent as photoIds, so a caller-built list of ids can be passed.
     */
    public void requestDeleteUserPhoto(String sessionid,String id,ICommuDataListener listener){
    	RequestTask task=new RequestTask();
    	task.setSessionId(sessionid);
    	task.setUrl(SERVER_HOST+"/photo/deletePhoto.do");
    	task.addParams("photoIds", id);
    	task.setTransport(12);
    	task.addParams("body", task.getJsonBody());
    	getInstance().sendRequest(task,6020,true,listener);
    }
    /**
     * photoIds and photoSorts are forwarded as two caller-built strings, which the caller keeps in
     * matching order.
     */
    public void requestPhotoSort(String sessionid, String photoIds, String photoSorts, ICommuDataListener listener){
    	RequestTask task=new RequestTask();
    	task.setSessionId(sessionid);
    	task.setUrl(SERVER_HOST + "/photo/updatePhotoSort.do");
    	task.addParams("photoIds", photoIds);
    	task.addParams("photoSorts", photoSorts);
    	task.setTransport(12);
    	task.addParams("body", task.getJsonBody());
    	getInstance().sendRequest(task,4100,true,listener);
    }
    /**
     * Sends no parameters of its own.
     */
    public void requestGetTrack(String sessionId,ICommuDataListener listener){
    	RequestTask task=new RequestTask();
    	task.setSessionId(sessionId);
    	task.setUrl(SERVER_HOST+"/footprint/getUserFootprint.do");
    	task.setTransport(12);
    	task.addParams("body", task.getJsonBody());
    	getInstance().sendRequest(task,3040,true,listener);
    }
    	
    /**
     * Forwards the five collection fields as given, keyed exactly as written here.
     */
    public void requestAddCollection(String sessionid ,String uid ,String type ,String id , String content ,String preview ,ICommuDataListener listener){
    	RequestTask task = new RequestTask();
    	task.setSessionId(sessionid);
    	task.setUrl(SERVER_HOST + "/collection/insertCollection.do");
    	task.addParams("collectedUserId", uid);
    	task.addParams("collectionType" , type) ;
    	task.addParams("collectionDynamicId" , id) ;
    	task.addParams("collectionContent", content);
    	task.addParams("colleCotentPreview" , preview);
    	task.setTransport(12);
    	task.addParams("body", task.getJsonBody());
    	getInstance().sendRequest(task,6030,true,listener);
    }
    
    /**
     * 获取用户的动态
     * @param sessionId
     * @param uid
     * @param pageSize
     * @param currentPage
     * @param listener
     */
    public void requestGetDynamicByUser(String sessionId, String uid, String pageSize , String currentPage , boolean isLoading, ICommuDataListener listener){
    	// A null sessionId only skips the explicit setSessionId call; sendRequest still sets the
    	// session id afterwards.
    	RequestTask task = new RequestTask();
    	if(sessionId != null){
    		task.setSessionId(sessionId);
    	}
    	task.setUrl(SERVER_HOST + "/social/dynamic/getDynamicByUser.do");
    	task.addParams("userId", uid);
    	task.addParams("pageSize", pageSize);
    	task.addParams("currentPage", currentPage);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task, 6000, isLoading, listener);
    }
    
    /**
     * The last character of filterCondition is always cut off, so "1,2," becomes "1,2". An empty
     * string throws StringIndexOutOfBoundsException and null throws NullPointerException. sceneIds
     * is trimmed the same way, but only when StringTools.isNull rejects it. dynamicId is added in
     * every case.
     */
    public void requestGetUserDynamic(String sessionid,String userId,String pageSize,String currentPage,String filterCondition,String sceneIds,boolean isShow,ICommuDataListener listener, String dynamicId){
    	RequestTask task=new RequestTask();
    	task.setSessionId(sessionid);
    	task.setUrl(SERVER_HOST+"/social/dynamic/getDynamicOfFriends.do");
    	task.addParams("userId", userId);
    	task.addParams("pageSize", pageSize);
    	task.addParams("currentPage", currentPage);
    	task.addParams("filterCondition", filterCondition.substring(0,filterCondition.length()-1));
    	if(!StringTools.isNull(sceneIds)){
        	task.addParams("sceneIds", sceneIds.substring(0,sceneIds.length()-1));
    	}
    	task.addParams("dynamicId", dynamicId);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task, 6000, isShow,listener);
    }
    
    
    /**
     * 获取场景动态
     * @param sessionid
     * @param sceneId
     * @param currentPage
     * @param sort
     * @param listener
     */
    public void requestGetSceneDynamic(String sessionid,String sceneId,String currentPage,int sort,ICommuDataListener listener){
    	// The int sort value becomes text through "" + sort, so 2 becomes "2". Page size is fixed
    	// at 10 and progress is off.
    	RequestTask task=new RequestTask();
    	task.setSessionId(sessionid);
    	task.setUrl(SERVER_HOST+"/scene/getSceneDynamic.do");
    	task.addParams("sceneId", sceneId);
    	task.addParams("pageSize", "10");
    	task.addParams("sort" , "" + sort);
    	task.addParams("currentPage", currentPage);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task, 6078, false,listener);
    }
    
    /**
     * url is a path appended directly to SERVER_HOST, so it must start with "/". With
     * "/social/dynamic/x.do" the full URL is SERVER_HOST plus that path. The target dynamic is
     * sent as dynamicId.
     */
    public void requestSetDynamic(String sessionid,String url,String dymicId ,ICommuDataListener listener){
    	RequestTask task=new RequestTask();
    	task.setSessionId(sessionid);
    	task.setUrl(SERVER_HOST+url);
    	task.addParams("dynamicId" , dymicId);
    	task.setTransport(12);
    	task.addParams("body", task.getJsonBody());
    	getInstance().sendRequest(task,4130,true,listener);
    }
    
    
    
    /**
     * Sends only dynamicId, under code 2000.
     */
    public void requestDeleteDynamic(String sessionid,String dymicId ,ICommuDataListener listener){
    	RequestTask task=new RequestTask();
    	task.setSessionId(sessionid);
    	task.setUrl(SERVER_HOST+"/social/dynamic/deleteDynamic.do");
    	task.addParams("dynamicId" , dymicId);
    	task.setTransport(12);
    	task.addParams("body", task.getJsonBody());
    	getInstance().sendRequest(task,2000,true,listener);
    }
    
    /**
     * Sends no parameters of its own and shows no progress.
     */
    public void requestGetDynamicInfo(String sessionid ,ICommuDataListener listener){
    	RequestTask task=new RequestTask();
    	task.setSessionId(sessionid);
    	task.setUrl(SERVER_HOST+"/social/dynamic/getDynamicUpdateFlagOfUser.do");
    	task.setTransport(12);
    	task.addParams("body", task.getJsonBody());
    	getInstance().sendRequest(task,4190,false,listener);
    }
    
    
    /**
     * cel must be non-null because its fields are read directly. The reply target fields are added
     * only when StringTools.isNull rejects them, so a top-level comment carries no reply keys.
     */
    public void requestDeleteDynamicComment(String sessionid,String dynamicId,CommentElement cel, ICommuDataListener listener){
    	RequestTask task=new RequestTask();
    	task.setSessionId(sessionid);
    	task.setUrl(SERVER_HOST+"/social/dynamic/deleteDynamicComment.do");
    	task.addParams("dynamicId", dynamicId);
    	task.addParams("commentId", cel.commentId);
    	task.addParams("commentContent", cel.commentContent);
    	task.addParams("commentUserId", cel.commentUserId);
    	task.addParams("commentNickName", cel.commentNickName);
    	if(!StringTools.isNull(cel.replyToUserId)){
    		task.addParams("replyToUserId", cel.replyToUserId);
    	}
    	if(!StringTools.isNull(cel.replyToNickName)){
    		task.addParams("replyToNickName", cel.replyToNickName);
    	}
    	task.setTransport(12);
    	task.addParams("body", task.getJsonBody());
    	getInstance().sendRequest(task,4040,true,listener);
    }
    
    /**
     * Sets no session id here and shows no progress.
     */
    public void requestGetGynamicById(String dymicId ,ICommuDataListener listener){
    	RequestTask task=new RequestTask();
    	task.setUrl(SERVER_HOST+"/social/dynamic/loadDynamic.do");
    	task.addParams("dynamicId" , dymicId);
    	task.setTransport(12);
    	task.addParams("body", task.getJsonBody());
    	getInstance().sendRequest(task,6051,false,listener);
    }
    
    
    /**
     * The "" + value concatenation turns a null pageSize or currentPage into the text "null"
     * instead of throwing.
     */
    public void requestGetCommentOfDynamic(String dymicId ,String pageSize , String currentPage, ICommuDataListener listener){
    	RequestTask task=new RequestTask();
    	task.setUrl(SERVER_HOST+"/social/dynamic/getDynamicCommentList.do");
    	task.addParams("dynamicId" , dymicId);
    	task.addParams("pageSize" , ""+pageSize);
    	task.addParams("currentPage" ,"" + currentPage);
    	task.setTransport(12);
    	task.addParams("body", task.getJsonBody());
    	getInstance().sendRequest(task,6052,false,listener);
    }
    
    
    
    /**
     * When cel is null the comment is top-level. Otherwise the reply fields are copied from cel's
     * commenter, so replying to comment X addresses X's author. createUserId is sent as userId.
     */
    public void requestPubComment( String sessionid,String did,String comment,String userId,String nickName,String headImg ,CommentElement cel, ICommuDataListener listener, String createUserId){
    		RequestTask task=new RequestTask();
    		task.setSessionId(sessionid);
    		task.setUrl(SERVER_HOST+"/social/dynamic/addDynamicComment.do");
    		task.addParams("dynamicId", did);
    		task.addParams("commentContent", comment);
    		task.addParams("commentUserId", userId);
    		task.addParams("commentNickName", nickName);
    		task.addParams("commentHeadImg", headImg);
    		task.addParams("userId", createUserId);
    		if(cel!=null){
	    		task.addParams("replyToUserId", cel.commentUserId);
	    		task.addParams("replyToNickName", cel.commentNickName);
	    		task.addParams("replyToHeadImg", cel.commentHeadImg);
    		}
    		task.setTransport(12);
    		task.addParams("body", task.getJsonBody());
    		getInstance().sendRequest(task,6010,true,listener);
    }
    
    /**
     * Forwards cel's type, content and id; cel must be non-null.
     */
    public void requestRePubCollection(String sessionid ,CollectionElement cel ,ICommuDataListener listener){
    	RequestTask task = new RequestTask();
    	task.setSessionId(sessionid) ;
    	task.setUrl(SERVER_HOST+"/collection/forwardCollection.do");
    	task.addParams("collectionType", cel.collectionType);
    	task.addParams("collectionContent" , cel.collectionContent);
    	task.addParams("collentionId" , cel.collectionId);
    	task.setTransport(12);
    	task.addParams("body", task.getJsonBody());
    	getInstance().sendRequest(task,6030,true,listener);
    }
    
    
    /**
     * Only cel.collectionId is sent.
     */
    public void requestDeleteCollection(String sessionid, CollectionElement cel, ICommuDataListener listener){
    	RequestTask task=new RequestTask();
    	task.setSessionId(sessionid);
    	task.setUrl(SERVER_HOST+"/collection/deleteCollection.do");
    	task.addParams("collectionId" , cel.collectionId);
    	task.setTransport(12);
    	task.addParams("body", task.getJsonBody());
    	getInstance().sendRequest(task,6020,true,listener);
    }
    
    /**
     * Forwards the paging strings, and the caller decides whether progress shows.
     */
    public void requestGetCollections(String sessionId ,String pageSize , String currentPage ,boolean loading ,ICommuDataListener listener){
    	RequestTask task = new RequestTask();
    	task.setSessionId(sessionId);
    	task.setUrl(SERVER_HOST + "/collection/selectCollection.do");
    	task.addParams("pageSize" , pageSize) ;
    	task.addParams("currentPage" , currentPage) ;
    	task.setTransport(12);
    	task.addParams("body", task.getJsonBody());
    	getInstance().sendRequest(task, 6060, loading, listener);
    	
    }
    
    /**
     * The file is wrapped in an AttachElement under the part name "photoFiles". Like
     * requestUpLoadVideoInDynamic, the other method that attaches a file, it sets transport 30
     * where the plain requests use 12.
     */
    public void requestUpdataVideoInPhoto(String sessionId , File file, ICommuDataListener listener){
    	RequestTask task=new RequestTask();
    	task.setSessionId(sessionId);
    	task.setUrl(SERVER_HOST+"/photo/uploadPhoto.do");
    	AttachElement attachEl = new AttachElement("photoFiles");
    	attachEl.addAttach(file);
    	task.setAttach(attachEl);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(30);
    	getInstance().sendRequest(task,6071,true,listener);
    }
    
    
    /**
     * Attaches the file under the part name "video", with transport 30 as in the photo upload.
     */
    public void requestUpLoadVideoInDynamic(String sessionId ,File file, ICommuDataListener listener){
    	RequestTask task=new RequestTask();
    	task.setSessionId(sessionId);
    	task.setUrl(SERVER_HOST+"/social/dynamic/uploadVideo.do");
    	AttachElement attachEl = new AttachElement("video");
    	attachEl.addAttach(file);
    	task.setAttach(attachEl);
    	task.setTransport(30);
    	task.addParams("body", task.getJsonBody());
    	getInstance().sendRequest(task,6073,true,listener);
    	
    }
    
    /**
     * Bypasses sendRequest. It sets the command id, progress, parser and listener on the task
     * itself because repeatRequest sets none of them. repeatRequest then adds cmd "6074", the
     * timeout and the session id.
     */
    public void requestSingeleEmotion(String sessionId ,String id,ICommuDataListener listener){
    	RequestTask task=new RequestTask();
    	task.setSessionId(sessionId);
    	task.setCommandId(6074);
        task.setUrl(SERVER_HOST+"/phiz/loadPhizPic.do");
        task.addParams("phizId", id);
        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        task.setShowProgress(true);
        task.setResponseParser(parse);
        task.registerCommuDataListener(listener);
        repeatRequest(task);
    }
    
    /**
     * The phizType is fixed at "1", and no session id is set here.
     */
    public void requestEmotionList(ICommuDataListener listener){
    	RequestTask task=new RequestTask();
    	task.setUrl(SERVER_HOST+"/phiz/getPhizList.do");
    	task.setTransport(12);
        task.addParams("phizType","1");
        task.addParams("body", task.getJsonBody());
        getInstance().sendRequest(task,6077,true,listener);
    }
    
    /**
     * Saves one configName/configValue pair for userId, with progress off.
     */
    public void requestUpdateUserConfig(String sessionId,String userId,String configName ,String configValue,ICommuDataListener listener){
    	RequestTask task=new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST+"/user/info/saveUserConfValue.do");
        task.addParams("userId",userId);
        task.addParams("configName",configName);
        task.addParams("configValue",configValue);
        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        getInstance().sendRequest(task,6020 ,false ,listener);
    }
    
    
    /**
     * configName is optional; when StringTools.isNull accepts it, the key is left out entirely.
     */
    public void requestGetUserConfig(String sessionId,String userId,String configName ,ICommuDataListener listener){
    	RequestTask task=new RequestTask();
        task.setSessionId(sessionId);
        task.setUrl(SERVER_HOST+"/user/info/getUserConfValue.do");
        task.addParams("userId",userId);
        if(!StringTools.isNull(configName)){
            task.addParams("configName",configName);
        }
        task.setTransport(12);
        task.addParams("body", task.getJsonBody());
        getInstance().sendRequest(task,3050 ,false ,listener);
    }
    
    
    
    /**
     * Drops everything from the last comma onward, so "3,5," becomes "3,5", while "3,5" becomes
     * "3". A string without a comma makes lastIndexOf return -1, and substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    public void requestAddDynamicUnseedUser(String sessionId,String userIds ,ICommuDataListener listener){
    	RequestTask task=new RequestTask();
    	task.setSessionId(sessionId);
    	task.setUrl(SERVER_HOST+"/user/info/addDynamicUnseedUser.do");
    	task.addParams("unseeUserId",userIds.substring(0,userIds.lastIndexOf(",")));
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task,4130 , true , listener);
    }
    
    /**
     * str is sent as filterCondition without trimming.
     */
    public void requestSearchFriendsList(String sessionId,String str ,ICommuDataListener listener){
    	RequestTask task=new RequestTask();
    	task.setSessionId(sessionId);
    	task.setUrl(SERVER_HOST+"/social/userFriend/searchFriends.do");
    	task.addParams("filterCondition",str);
    	task.setTransport(12);
    	task.addParams("body", task.getJsonBody());
    	getInstance().sendRequest(task,4090,true,listener);
    }
    
    
    
    /**
     * Reads the same endpoint as requestGetDynamicUnseed, but under code 4000 with progress forced
     * on.
     */
    public void requestGetUnseedUserList(String sessionId ,ICommuDataListener listener){
    	RequestTask task = new RequestTask();
    	task.setSessionId(sessionId);
    	task.setUrl(SERVER_HOST + "/user/info/getDynamicUnseedUserList.do");
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task,4000,true,listener);
    }
    
    /**
     * Progress is always shown. The overload that takes a progress flag sends the same request
     * through repeatRequest.
     */
    public void requestGetUserBlackList(String sessionId,ICommuDataListener listener){
    	RequestTask task = new RequestTask();
    	task.setSessionId(sessionId);
    	task.setUrl(SERVER_HOST + "/user/info/getBlacklistOfUser.do");
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task,4250,true,listener);
    }
    
    /**
     * Progress is always shown. The overload that takes a progress flag uses repeatRequest.
     */
    public void requestBeBlackListOfUser(String sessionId,ICommuDataListener listener){
    	RequestTask task = new RequestTask();
    	task.setSessionId(sessionId);
    	task.setUrl(SERVER_HOST + "/user/info/getBeBlacklistOfUser.do");
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task,4260,true,listener);
    }
    
    /**
     * 修改密码
     * @param sessionId
     * @param loginName
     * @param oldPwd
     * @param newPwd
     * @param cPwd
     * @param imie
     * @param listener
     */
    public void requestModifyPwd(String sessionId, String loginName, String oldPwd, String newPwd,
    		String cPwd, String imie, ICommuDataListener listener){

        // Each password is hashed and upper-cased separately. The confirmation comes from cPwd,
        // not newPwd, so a mismatch typed by the user reaches the server as two different digests.
        RequestTask task=new RequestTask();
        task.setUrl(SERVER_HOST+"/user/info/modifiyLoginPwdWithOriginPwd.do");  
        task.setSessionId(sessionId);
        task.addParams("loginName", loginName);
        task.addParams("userOrginPwd", Encrypt.md5(oldPwd).toUpperCase());
        task.addParams("userPwd", Encrypt.md5(newPwd).toUpperCase());
        task.addParams("userPwdConfirm", Encrypt.md5(cPwd)
                .toUpperCase());
        task.addParams("phoneUniqueKey", imie);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        getInstance().sendRequest(task, 2030, true, listener);
    
    }
    /**
     * Sends the new number together with its SMS code and the device key.
     */
    public void requestModifyPhone(String sessionId,String newPhoneNumber,String smsCode,String imie,ICommuDataListener listener){
    	RequestTask task=new RequestTask();
    	task.setSessionId(sessionId);
    	task.setUrl(SERVER_HOST+"/bindMobile/updateBindMobile.do");
    	task.addParams("mobileNo", newPhoneNumber);
    	task.addParams("smsCode", smsCode);
    	task.addParams("phoneUniqueKey", imie);
    	task.setTransport(12);
    	task.addParams("body", task.getJsonBody());
    	getInstance().sendRequest(task,2030,true,listener);
    }
    public void requestModifyUserInfo(String sessionId,String loginName,String config1,String value1,String config2,String value2,
    		String config3,String value3,ICommuDataListener listener){
    	 // config1 is added unconditionally with value1, even when either is null. The second and
    	 // third pairs are added only when StringTools.isNull rejects both the key and its value.
    	 // The keys themselves come from the caller.
    	 RequestTask task=new RequestTask();
         task.setSessionId(sessionId);
         task.setUrl(SERVER_HOST+"/user/info/modifiyUserInfo.do");
         task.addParams("loginName",loginName);
         task.addParams(config1,value1);
         if(!StringTools.isNull(config2)&&!StringTools.isNull(value2)){
        	 task.addParams(config2, value2);
         }
         if(!StringTools.isNull(config3)&&!StringTools.isNull(value3)){
        	 task.addParams(config3, value3);
         }
         task.setTransport(12);
         task.addParams("body", task.getJsonBody());
         getInstance().sendRequest(task,3020,true,listener);
    }
    
    
    /**
     * 取用户
     * @param listener
     * @param page
     * @param cityName
     * @param lat
     * @param lng
     */
    public void requestNearyByUser(double lng, double lat,String cityName ,String sceneId,  int sexType , int page ,String phoneUniqueKey ,int curQuestOrder, ICommuDataListener listener){
        // Radius is fixed at "50000" and page size at "30". sexType 0 omits userSex, 1 sends "男",
        // and any other value sends "女" (2 gives "女"). curQuestOrder rides along as the task's tag
        // rather than as a parameter.
        RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/user/info/getUserByLocation.do");
        task.addParams("longitude",String.valueOf(lng));
        task.addParams("latitude",String.valueOf(lat));
        task.addParams("radius","50000");
        task.addParams("pageSize", "30");
        task.addParams("currentPage" , String.valueOf(page)); 
        task.addParams("locationDesc" , cityName);
        task.addParams("sceneId", sceneId);
        task.addParams("phoneUniqueKey", phoneUniqueKey);
        if(sexType != 0){
    		task.addParams("userSex" ,sexType == 1 ? "男":"女");
    	}
        task.setTag(curQuestOrder);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 5011,false, listener);
    }
    
    
    
    public void requestUserByScene(String sceneId, int sexType , int page ,String phoneUniqueKey ,int curQuestOrder, ICommuDataListener listener){
    	// Uses the same paging, sex mapping and tag handling as requestNearyByUser, filtered by
    	// sceneId instead of by location.
    	RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/user/info/getUserByScene.do");
        task.addParams("sceneId", sceneId);
        task.addParams("pageSize", "30");
        task.addParams("currentPage" , String.valueOf(page)); 
        if(sexType != 0){
    		task.addParams("userSex" ,sexType == 1 ? "男":"女");
    	}
        task.addParams("phoneUniqueKey", phoneUniqueKey);
        task.setTag(curQuestOrder);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 5010, false, listener);
    }
    
    
    
    
    public void requestScene(String sceneName ,String sceneType , ICommuDataListener listener){
    	// Both filters are forwarded as given, with progress off.
    	RequestTask task = new RequestTask();
        task.setUrl(SERVER_HOST + "/scene/selectScenes.do");
        task.addParams("sceneName", sceneName);
        task.addParams("sceneType", sceneType);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        sendRequest(task, 5009, false, listener);
    }
    
    
    
    /**
     * 根据地名取用户
     * @param locationName 
     * @param listener
     */
    public void requestUserByLocationName(String locationName,  int page ,ICommuDataListener listener){
    	// Page size is fixed at 12, and page is turned into text with String.valueOf.
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/user/info/getUserByLocationName.do");
    	task.addParams("locationDesc", locationName);
    	task.addParams("pageSize", "12");
    	task.addParams("currentPage" , String.valueOf(page)); 
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	sendRequest(task, 5010, false, listener);
    }
    
    
    /**
     * 点赞
     * @param userId
     * @param listener
     */
    public void requestGiveFlower(String userId , ICommuDataListener listener){
    	// Sends only the target userId and always shows progress.
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/user/info/praiseUser.do");
    	task.addParams("userId", userId);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	sendRequest(task, 5012, true, listener);
    }
    
    /**
     * 获取优惠券随机码
     * @param listener
     */
    public void requestGetCoupon(ICommuDataListener listener){
    	// Takes no parameters besides the listener.
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/coupons/getRandomCoupons.do");
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	sendRequest(task, 5013, true, listener);
    }
    
    /**
     * 获取特定的优惠券
     * @param listener
     */
    public void requestGetTaskCoupon(String taskId,ICommuDataListener listener){
    	// Requests the coupon tied to taskId.
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/coupons/getTaskCoupons.do");
    	task.addParams("taskId", taskId);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	sendRequest(task, 5041, true, listener);
    }
    
    /**
     * 通知服务器，该用户从某个场景获取到了某个优惠券
     * @param listener
     */
    public void requestGetUserCoupon(MyCouponElement couponEl ,String sceneId , ICommuDataListener listener){
    	// couponEl must be non-null. Its type and ext values are turned into text by concatenation
    	// with "", so a null object field would be sent as "null".
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/coupons/userGetRandomCoupons.do");
    	task.addParams("couponsId", couponEl.getCouponsId());
    	task.addParams("couponsName", couponEl.getCouponsName());
    	task.addParams("couponsValue", couponEl.getCouponsValue());
    	task.addParams("couponsType" , "" + couponEl.getCouponsType());
    	task.addParams("couponsExt" , "" + couponEl.getCouponsExt());
    	task.addParams("sceneId" , sceneId);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	sendRequest(task, 5014, false, listener);
    }
    
    
    
    /**
     * 获取 跟优惠券条件匹配, 50000米范围内的用户
     * @param listener
     */
    public void requestGetMatchUsers(MyCouponElement couponEl , String latitude, String longitude, String isFirstRegister,ICommuDataListener listener){
    	// Radius "50000", page size "100" and page "1" are fixed. When isFirstRegister is neither
    	// null nor empty, per TextUtils.isEmpty, the task gets tag 1 and the flag is also sent as
    	// a parameter.
    	RequestTask task = new RequestTask();
		task.setUrl(SERVER_HOST + "/userCoupons/getMatchUsers.do");
		task.addParams("latitude", latitude);
		task.addParams("longitude", longitude);
		task.addParams("radius", "50000");
		task.addParams("pageSize", "100");
		task.addParams("currentPage", "1");
		task.addParams("couponsName", couponEl.getCouponsName());
		task.addParams("couponsValue", couponEl.getCouponsValue());
		task.addParams("couponsType" , "" + couponEl.getCouponsType());
		task.addParams("couponsExt" , "" + couponEl.getCouponsExt());
		if (!TextUtils.isEmpty(isFirstRegister)) {
		    task.setTag(1);
		    task.addParams("isFirstRegister", isFirstRegister);
        }
		task.addParams("body", task.getJsonBody());
		task.setTransport(12);
		sendRequest(task, 5015, true, listener);
    }
    
    /**
     * 我的优惠券
     * @param sessionId
     * @param listener
     */
    public void requestGetUnUsedCoupon(String sessionId, ICommuDataListener listener) {
    	  // requestgetUsedCoupons hits the same endpoint under the same code 5016 but leaves
    	  // progress to the caller.
    	  RequestTask task = new RequestTask();
    	  task.setSessionId(sessionId) ;
    	  task.setUrl(SERVER_HOST + "/userCoupons/getUnusedCoupons.do");
    	  task.addParams("body", task.getJsonBody());
    	  task.setTransport(12);
    	  getInstance().sendRequest(task, 5016, true, listener);
    }
    
    /**
     * 获取注册优惠券
     * 
     * @param sessionId
     * @param listener
     */
    public void requestGetRegistCoupon(String sessionId, String sceneId, ICommuDataListener listener) {
        // Sends the sceneId together with the session.
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId) ;
        task.setUrl(SERVER_HOST + "/userCoupons/getRegisterCoupons.do");
        task.addParams("sceneId", sceneId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        getInstance().sendRequest(task, 5028, true, listener);
    }
    
    /**
     * 赠送优惠券
     * @param sessionId
     * @param listener
     */
    public void requestGiveUserCoupon(String sessionId,String userId,CouponElement couponEl, ICommuDataListener listener) {
    	  // Reads couponEl's m-prefixed fields directly, so couponEl must be non-null. Ext and
    	  // type are turned into text with "".
    	  RequestTask task = new RequestTask();
    	  task.setSessionId(sessionId);
    	  task.setUrl(SERVER_HOST + "/userCoupons/userGiveOutCoupons.do");
    	  task.addParams("couponsId", couponEl.mCouponId);
    	  task.addParams("userId" , userId) ;
    	  task.addParams("couponsExt" ,"" +  couponEl.mCouponExt);
    	  task.addParams("couponsType" , "" + couponEl.mCouponType);
    	  task.addParams("couponsName", couponEl.mCouponName);
    	  task.addParams("couponsValue", couponEl.mCouponValue);
    	  task.addParams("body", task.getJsonBody());
    	  task.setTransport(12);
    	  getInstance().sendRequest(task, 5017, true, listener);
    }
    
    /**
     * 使用优惠券
     * @param listener
     */
    public void requestSatisfyPerson(String sessionId, String couponsIds , String userId ,String id, String isFirstRegister,ICommuDataListener listener){
    	// The id argument is sent as hisId. isFirstRegister is added only when it is non-empty.
    	RequestTask task = new RequestTask();
    	task.setSessionId(sessionId);
    	task.setUrl(SERVER_HOST + "/userCoupons/updateMatchCoupons.do");
    	task.addParams("couponsIds" , couponsIds) ;
    	task.addParams("userId", userId);
    	task.addParams("hisId", id);
    	if (!TextUtils.isEmpty(isFirstRegister)) {
            task.addParams("isFirstRegister", isFirstRegister);
        }
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task, 5018, true, listener);
    }
    
    /**
     * 点赞消耗积分
     * @param listener
     */
    public void requestPraiseUserPoints(String sessionId ,String userId , String pointNum ,ICommuDataListener listener){
    	// pointNum is forwarded as userPoints without validation.
    	RequestTask task = new RequestTask();
    	task.setSessionId(sessionId);
    	task.setUrl(SERVER_HOST + "/user/info/praiseUserWithPoints.do");
    	task.addParams("userId", userId);
    	task.addParams("userPoints" , pointNum);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task, 5008, true, listener);
    }
    
    /**
     * 获得默认的场景
     * @param listener
     */
    public void requestScenesDefault(ICommuDataListener listener){
    	// Sets no session id here and shows no progress.
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/scene/getScenesOfDefault.do");
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	sendRequest(task, 5019, false, listener);
    }
    
    /**
     * 加载该用户的所有已订阅场景
     * @param listener
     */
    public void requestScenesUserList(ICommuDataListener listener){
    	// Sends no user id of its own.
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/scene/getScenesOfUser.do");
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	sendRequest(task, 5020, false, listener);
    }
    
    
    /**
     * Looks up events for sceneId, with progress off.
     */
    public void requestEvent(String sceneId ,ICommuDataListener listener){
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/sceneEvent/getEventBySceneId.do");
    	task.addParams("sceneId", sceneId);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	sendRequest(task, 5026, false, listener);
    }
    
    /**
     * 订阅场景
     * @param userId
     * @param el
     * @param listener
     */
    public void requestScenesOrder(String userId ,ScenceElement el, ICommuDataListener listener){
    	// el must be non-null because el.sceneId is read. The same element object is attached as
    	// the task's tag.
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/subscription/userSubScene.do");
    	task.addParams("userId", userId);
    	task.addParams("sceneId", el.sceneId);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	task.setTag(el);
    	sendRequest(task, 5021, true, listener);
    }
    /**
     * 取消订阅
     * @param listener
     */
    public void requestScenesCancel(String userId ,ScenceElement el, ICommuDataListener listener){
    	// Mirrors requestScenesOrder, with el as the tag, aimed at the cancel endpoint.
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/subscription/cancelSubScene.do");
    	task.addParams("userId", userId);
    	task.addParams("sceneId", el.sceneId);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	task.setTag(el);
    	sendRequest(task, 5022, true, listener);
    }
    
    /**
     * sceneType is both sent as a parameter and attached as the tag; the protocol code is 50018.
     */
    public void requestScenesMore(String sceneType, ICommuDataListener listener){
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/scene/getAllScenes.do");
    	task.addParams("sceneType", sceneType);
    	task.addParams("body", task.getJsonBody());
    	task.setTag(sceneType);
    	task.setTransport(12);
    	sendRequest(task, 50018, true, listener);
    }
    
    public void requestFootPrint(String sessionId, String sceneName, String sceneId, 
    		String sceneDisplayName, String sceneUrl ,ICommuDataListener listener){
    	// Forwards the four scene fields as given under code 50017.
    	RequestTask task = new RequestTask();
		task.setSessionId(sessionId);
		task.setUrl(SERVER_HOST + "/footprint/insertFootPint.do");
		task.addParams("sceneName", sceneName);
		task.addParams("sceneId", sceneId);
		task.addParams("sceneDisplayName", sceneDisplayName);
		task.addParams("sceneUrl", sceneUrl);
		task.addParams("body", task.getJsonBody());
		task.setTransport(12);
		getInstance().sendRequest(task, 50017, true, listener);
    }
    /**
     * 取得同城的场从
     * @param sessionId
     * @param scenesType
     * @param listener
     */
    public void requestScenesCity(String sessionId ,String scenesType,ICommuDataListener listener){
    	// Hits the same endpoint as requestScenesMore, but sets a session id, attaches no tag and
    	// uses code 5008.
    	RequestTask task = new RequestTask();
		task.setSessionId(sessionId);
		task.setUrl(SERVER_HOST + "/scene/getAllScenes.do");
		
		task.addParams("sceneType", scenesType);
		task.addParams("body", task.getJsonBody());
		task.setTransport(12);
		getInstance().sendRequest(task, 5008, true, listener);
    }
    
    
    /**
     * 查找场景
     * @param name
     * @param listener
     */
    public void requestScenesByName(String name, ICommuDataListener listener){
    	// Shares protocol code 5024 with requestCouponScenesByName and requestCrossAction.
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/scene/getScenesByName.do");
    	task.addParams("sceneName", name);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	Log.i("roman","请求" + name);
    	sendRequest(task, 5024, true, listener);
    }
    
    /**
     * 取得场景相关优惠券
     * @param name
     */
    public void requestCouponScenesByName(String name , ICommuDataListener listener){
    	// Sends sceneName to a different endpoint under the same code 5024 as the name search.
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/scene/pointsThru.do");
    	task.addParams("sceneName", name);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	sendRequest(task, 5024, true, listener);
    }
    
    /**
     * 判断是否获得国外优惠券
     * @param latitude
     * @param longitude
     * @param listener
     */
    public void requestAbroadCoupon(String latitude, String longitude , ICommuDataListener listener){
    	// Uses a fixed absolute URL instead of SERVER_HOST, so reassigning SERVER_HOST does not
    	// change where this request goes.
    	RequestTask task = new RequestTask();
    	task.setUrl("http://203.0.113.12:8080/myWeb2/Google.do");
    	task.addParams("lat", latitude);
    	task.addParams("lng", longitude);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	sendRequest(task, 5027, true, listener);
    }
    
    /**
     * 发出瓶子，碰面
     * @param content
     * @param location
     * @param userId
     * @param imei
     * @param listener
     */
    public void requestBottleCreated(String content, String location, String userId, String imei, ICommuDataListener listener){
    	// Sends content, location, owner id and device key; no session id is set here.
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/buttle/createButtle.do");
    	task.addParams("buttleContent", content);
    	task.addParams("buttleLocation", location);
    	task.addParams("buttleUserId", userId);
    	task.addParams("phoneUniqueKey", imei);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	sendRequest(task, 5030, true, listener);
    }
    
    
    /**
     * Identifies the picker only by the device key.
     */
    public void requestBottleGather(String imei, ICommuDataListener listener){
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/buttle/pickupButtle.do");
    	task.addParams("phoneUniqueKey", imei);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	sendRequest(task, 5031, true, listener);
    }
    /**
     * 根据ID捡瓶子
     * @param buttleId
     * @param listener
     */
    public void pickupButtleWithId(String buttleId, ICommuDataListener listener){
    	// Picks a specific bottle by buttleId; the protocol code is passed exactly as written.
    	RequestTask task = new RequestTask();
		task.setUrl(SERVER_HOST + "/buttle/pickupButtleWithId.do");
		task.addParams("buttleId", buttleId);
		task.addParams("body", task.getJsonBody());
		task.setTransport(12);
		sendRequest(task, 94949494, true, listener);
    }
    
    /**
     * Sends only buttleId.
     */
    public void requestBottleToSea(String buttleId, ICommuDataListener listener){
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/buttle/buttleToSea.do");
    	task.addParams("buttleId", buttleId);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	sendRequest(task, 5035, true, listener);
    }
    
    /**
     * Page size is fixed at "10", and currentPage is turned into text by concatenation.
     */
    public void requestMyBottle(String replyUserId, int currentPage, ICommuDataListener listener){
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/buttle/getMyPickupButtle.do");
    	task.addParams("replyUserId", replyUserId);
    	task.addParams("pageSize", "10");
    	task.addParams("currentPage", currentPage + "");
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	sendRequest(task, 5034, true, listener);
    }
    
    /**
     * 回复瓶子
     * @param el
     * @param content
     * @param listener
     */
    public void requestBottleReply(MyBottleElement el, String content, String nickName, ICommuDataListener listener){
    	// el must be non-null. Its id, owner id and owner nickname are sent along with the reply
    	// text and the replier's nickname.
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/buttlpReply/insertReply.do");
    	task.addParams("buttleId", el.getButtleId());
    	task.addParams("buttleUserId", el.getButtleUserId());
    	task.addParams("buttleUserNickName", el.getNickName());
    	task.addParams("replyContent", content);
    	task.addParams("replyNickName", nickName);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	sendRequest(task, 5032, true, listener);
    }
    
    
    /**
     * Pages ten replies at a time for el's bottle.
     */
    public void requestBottleReplyRecrods(MyBottleElement el, int currentPage, ICommuDataListener listener){
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/buttlpReply/selectReply.do");
    	task.addParams("buttleId", el.getButtleId());
    	task.addParams("buttleUserId", el.getButtleUserId());
    	task.addParams("pageSize", "10");
    	task.addParams("currentPage", currentPage + "");
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	sendRequest(task, 5033, true, listener);
    }
    
    
    
    
    
    

    
    /**
     * 获取照片轮
     * @param userId
     * @param currentPage
     * @param listener
     */
    public void requestUserPhoto(String userId, int currentPage, ICommuDataListener listener){
    	// Same endpoint and code as requestGetUserPhoto, but with integer paging, a fixed page
    	// size of 10, no session set here and progress off.
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/photo/selectPhotoPreview.do");
    	task.addParams("userId", userId);
    	task.addParams("pageSize", "10");
    	task.addParams("currentPage", currentPage + "");
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task, 7000, false, listener);
    }
    
    /**
     * Pages ten media items at a time, with progress off.
     */
    public void requestUserDynamicPhoto(String userId, int currentPage, ICommuDataListener listener){
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/social/dynamic/getMediaPicDynamicOfUser.do");
    	task.addParams("userId", userId);
    	task.addParams("pageSize", "10");
    	task.addParams("currentPage", currentPage + "");
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task, 7010, false, listener);
    }
    
    /**
     * 增加一个主题
     */
    public void requestAddSubject(String sessionId, String title, String content, String sceneId, String hasImg, ICommuDataListener listener){
    	// "" + content turns a null content into the text "null".
    	RequestTask task = new RequestTask();
		task.setSessionId(sessionId);
		task.setUrl(SERVER_HOST + "/forumPost/publishPost.do");
		task.addParams("postTitle", title);
		task.addParams("postContent", "" + content);
		task.addParams("sceneId", sceneId);
		task.addParams("hasImg", hasImg);
		task.addParams("body", task.getJsonBody());
		task.setTransport(12);
		getInstance().sendRequest(task, 9998, false, listener);
    }
    
    
    
    
    /**
     * 增加一个回复
     * @param sessionId
     * @param listener
     */
    public void requestAddReplay(String sessionId, String content, String postId, ICommuDataListener listener){
    	// The concatenation "" + postId turns a null postId into "null".
    	RequestTask task = new RequestTask();
		task.setSessionId(sessionId);
		task.setUrl(SERVER_HOST + "/forumReply/publishReply.do");
		task.addParams("replyContent", content);
		task.addParams("postId",  ""+postId);
		task.addParams("body", task.getJsonBody());
		task.setTransport(12);
		getInstance().sendRequest(task, 9997, false, listener);
    }
    
    /**
     * 增加一个回复主题
     * @param sessionId
     * @param listener
     */
    public void requestAddReplayUser(String sessionId, String replyContent, String postId, String replyTargetContent, ICommuDataListener listener){
    	// Adds replyTargetContent on top of requestAddReplay's fields, under code 9996.
    	RequestTask task = new RequestTask();
		task.setSessionId(sessionId);
		task.setUrl(SERVER_HOST + "/forumReply/publishReply.do");
		task.addParams("replyContent", replyContent);
		task.addParams("postId", "" + postId);
		task.addParams("replyTargetContent", replyTargetContent);
		task.addParams("body", task.getJsonBody());
		task.setTransport(12);
		getInstance().sendRequest(task, 9996, false, listener);
    }
    
    /**
     * 主题赞
     * @param sessionId
     * @param listener
     */
    public void requestTouchMainLike(String sessionId, String pid, ICommuDataListener listener){
    	// Sends only the postId.
    	RequestTask task = new RequestTask();
		task.setSessionId(sessionId);
		task.setUrl(SERVER_HOST + "/forumPost/postIncreasePraise.do");
		task.addParams("postId", pid);
		task.addParams("body", task.getJsonBody());
		task.setTransport(12);
		getInstance().sendRequest(task, 9995, false, listener);
    }
    
    /**
     * 跟帖赞
     * @param sessionId
     * @param rid
     * @param listener
     */
    public void requestTouchReplyLike(String sessionId, String rid, ICommuDataListener listener){
    	// Sends only the replyId.
    	RequestTask task = new RequestTask();
		task.setSessionId(sessionId);
		task.setUrl(SERVER_HOST + "/forumReply/replyPraise.do");
		task.addParams("replyId", rid);
		task.addParams("body", task.getJsonBody());
		task.setTransport(12);
		getInstance().sendRequest(task, 9994, false, listener);
    }
    
    /**
     * A null sessionId only skips the explicit setSessionId call; sendRequest still sets one.
     * proValue is sent as praisePoint.
     */
    public void requestThumbUp(String sessionId,String dynamicId ,String proValue ,String userId,String isAnonymous,ICommuDataListener listener){
    	RequestTask task = new RequestTask();
    	if(sessionId != null){
    		task.setSessionId(sessionId) ;
    	}
    	task.setUrl(SERVER_HOST + "/social/dynamic/praiseDynamic.do");
    	task.addParams("dynamicId", dynamicId);
    	task.addParams("praisePoint", proValue);
    	task.addParams("userId" , userId);
    	task.addParams("isAnonymous", isAnonymous);
    	task.setTransport(12);
    	task.addParams("body", task.getJsonBody());
    	getInstance().sendRequest(task, 6020, true, listener);
    }
    
    /**
     * Sets no session id here.
     */
    public void requestUnLike(String dynamicId ,ICommuDataListener listener){
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/social/dynamic/unLikeDynamic.do");
    	task.addParams("dynamicId" , dynamicId) ;
    	task.setTransport(12);
    	task.addParams("body", task.getJsonBody());
    	getInstance().sendRequest(task, 6021, true, listener);
    }
    
    
    /**
     * 获取公共题目
     * @param sessionId
     * @param listener
     */
    public void requestpubQuestion(String sessionId, String questSceneId, ICommuDataListener listener){
    	// Fetches questions for questSceneId, with progress off.
    	RequestTask task = new RequestTask();
    	task.setSessionId(sessionId);
    	task.setUrl(SERVER_HOST + "/pubQuest/selectPubQuest.do");
    	task.addParams("questSceneId", questSceneId);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task, 10110, false, listener);
    }
    
    /**
     * 保存公共题答题记录
     * @param sessionId
     * @param listener
     * @param answer
     * @param questId
     * @param sceneName
     */
    public void requestAnswerAndGet(String sessionId ,String answer , String questId , String sceneName, ICommuDataListener listener){
    	// Forwards the answer, question id and scene name unchanged.
    	RequestTask task = new RequestTask();
    	task.setSessionId(sessionId);
    	task.setUrl(SERVER_HOST + "/PublicQuest/saveAnswerHis.do");
    	task.addParams("answer",answer);
    	task.addParams("questId", questId);
    	task.addParams("sceneName", sceneName);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task, 10111, false, listener);
    }
    
    
    /**
     * questId is sent under the key persQuestId.
     */
    public void requestPriAnswerAndGet(String sessionId, String createUserId, String createUserNickName , String questId ,String userAnswer, ICommuDataListener listener){
    	RequestTask task = new RequestTask();
    	task.setSessionId(sessionId);
    	Log.i("roman","an/"+ userAnswer);
    	task.setUrl(SERVER_HOST + "/perQuest/saveAnswerHis.do");
    	task.addParams("createUserId", createUserId);
    	task.addParams("createUserNickName", createUserNickName);
    	task.addParams("persQuestId", questId);
    	task.addParams("userAnswer", userAnswer);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task, 6079, false, listener);
    }
    
    
    
    
    /**
     * 公共题答案页
     * @param sessionId
     * @param listener
     */
    public void requestAnswerPublic(String sessionId, String questType, String questDescribe, ICommuDataListener listener){
    	// Dispatched with protocol code 0, so "cmd" is sent as "0".
    	RequestTask task = new RequestTask();
    	task.setSessionId(sessionId);
    	task.setUrl(SERVER_HOST + "/questionLogs/answerPublic.do");
    	task.addParams("questType", questType);
    	task.addParams("questDescribe",questDescribe);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task, 0, false, listener);
    }
    
    
    
    public void requestPublishPerQues(String sessionId , String persQuestContent, String createUserAnswer, 
    		String answerYes, String answerNo , String createUserId, String toUsers, String isAnonymous , ICommuDataListener listener){
    	// All seven question fields are forwarded as given.
    	RequestTask task = new RequestTask();
    	task.setSessionId(sessionId);
    	task.setUrl(SERVER_HOST + "/perQuest/savePerQuest.do");
    	task.addParams("persQuestContent", persQuestContent);
    	task.addParams("createUserAnswer", createUserAnswer);
    	task.addParams("isAnonymous",isAnonymous);
    	task.addParams("answerYes", answerYes);
    	task.addParams("answerNo", answerNo);
    	task.addParams("createUserId", createUserId);
    	task.addParams("toUsers",toUsers);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task, 4140, true, listener);
    }
    
    
    public void requestGetPersonalQues(String sessionId , String answerUserId , ICommuDataListener listener){
    	// Lists questions for answerUserId under code 4140.
    	RequestTask task = new RequestTask();
    	task.setSessionId(sessionId);
    	task.setUrl(SERVER_HOST + "/perQuest/listQuest.do");
    	task.addParams("answerUserId", answerUserId);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task, 4140, true, listener);
    }
    
    
    public void requestGetTask(ICommuDataListener listener){
    	// Takes no parameters besides the listener.
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/task/getTask.do");
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task, 10112, true, listener);
    }
    
    public void requestSetTask(String taskId ,String taskOrder ,String taskCode,ICommuDataListener listener){
    	// Also dispatched with protocol code 0.
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/task/setTask.do");
    	task.addParams("taskId", taskId);
    	task.addParams("taskOrder", taskOrder);
    	task.addParams("taskCode", taskCode);
    	task.addParams("body" , task.getJsonBody());
		task.setTransport(12);
		getInstance().sendRequest(task, 0, true, listener);
    }
    
    
    public void requestGetNotices(String sceneId  ,ICommuDataListener listener){
    	// Fetches notices for sceneId without showing progress.
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/notice/selectNotice.do");
    	task.addParams("sceneId", sceneId);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task, 5040, false, listener);
    }
    
    public void requestCrossAction(String sceneId, String longitude  , String latitude ,String thruLevel, ICommuDataListener listener){
    	// The coordinates and thruLevel are forwarded as strings under code 5024.
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/scene/getRandomScene.do");
    	task.addParams("sceneId",sceneId);
    	task.addParams("longitude",longitude);
    	task.addParams("latitude" ,latitude);
    	task.addParams("thruLevel", thruLevel);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task, 5024, true, listener);
    }

    public void requestSeverLogAction(String sessionId , String url ,ICommuDataListener listener){
    	// url is a path appended to SERVER_HOST and must start with "/".
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + url);
    	task.setSessionId(sessionId);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task, 5027, true,listener);
    }

    
    public void requestgetUsedCoupons(String sessionId,boolean isLoading,ICommuDataListener listener){
    	// Same endpoint and code as requestGetUnUsedCoupon, but the caller controls progress.
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/userCoupons/getUnusedCoupons.do");
    	task.setSessionId(sessionId);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task, 5016, isLoading,listener);
    }
    
    public void requestGetUserLogsTimes(String sessionId , ICommuDataListener listener){
    	// Sends no parameters of its own.
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/testUserLogs/getUserLogsTimes.do");
    	task.setSessionId(sessionId);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task, 3101, true,listener);
    }
    
    public void requestGetCharacterTest(String sessionId, int random, int pageSize, int currentPage, String testSex,  ICommuDataListener listener){
    	// The three ints are turned into text by concatenation, so random 0 becomes "0". testSex
    	// is forwarded as given.
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/character/getCharacterTest.do");
    	task.setSessionId(sessionId);
    	task.addParams("random", "" + random);
    	task.addParams("pageSize", "" + pageSize);
    	task.addParams("currentPage", "" + currentPage);
    	task.addParams("testSex", testSex);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task, 3102, true,listener);
    }
    
    public void requestGetTestOptions(String sessionId, int pageSize, int currentPage,String testOptionSex,  String testId, ICommuDataListener listener){
    	// The int paging values are turned into text, and testOptionSex and testId pass through
    	// unchanged.
    	RequestTask task = new RequestTask();
    	task.setUrl(SERVER_HOST + "/options/getTestOptions.do");
    	task.setSessionId(sessionId);
    	task.addParams("pageSize",""+pageSize);
    	task.addParams("currentPage", ""+currentPage);
    	task.addParams("testOptionSex", testOptionSex);
    	task.addParams("testId", testId);
    	task.addParams("body", task.getJsonBody());
    	task.setTransport(12);
    	getInstance().sendRequest(task, 3103, true,listener);
    }
    
    
/**
 * 计算出优惠券的使用情况统计
 * @param sessionId
 * @param currentPage
 * @param pageSize
 */
public void requestgetCouponsDetail(String sessionId,String currentPage,String pageSize, boolean isLoading,ICommuDataListener listener){
	// The paging strings are forwarded unchanged, and the caller controls progress.
	RequestTask task = new RequestTask();
	task.setUrl(SERVER_HOST + "/statistics/getStatisticsLogs.do");
	task.setSessionId(sessionId);
	task.addParams("currentPage", currentPage);
	task.addParams("pageSize", pageSize);
	task.addParams("body", task.getJsonBody());
	task.setTransport(12);
	getInstance().sendRequest(task, 5005, isLoading,listener);
}
    
    

    
    /**
     * Every task reaching the base dispatcher through this path gets the shared parser, the
     * timeout and the session id from CommuConst.SessionId, applied after whatever the caller set.
     * The protocol code is added as "cmd", so code 2010 becomes "2010".
     */
    @Override
    public void sendRequest(RequestTask task, int protocolCode, boolean progress,ICommuDataListener listener) {
        task.setResponseParser(parse);
        // 30 * 1000 evaluates to 30000.
        task.setTimeout(30 * 1000);
        // This runs after the caller's own setSessionId, so this later call decides the value the
        // task carries.
        task.setSessionId(CommuConst.SessionId) ;
        task.addParams("cmd", String.valueOf(protocolCode));
        super.sendRequest(task,protocolCode,progress, listener);
    }

	/**
	 * 以下方法为重新发送需要重复请求的网络接口

	 */
	public  void repeatRequest(RequestTask task){
		// Takes "cmd" from the task's command id, so callers must call setCommandId first. A task
		// without one sends whatever default getCommandId returns.
		task.addParams("cmd", ""+task.getCommandId());
		task.setTimeout(30 * 1000);
		task.setSessionId(CommuConst.SessionId) ;
		// Each call builds its own ConnectionEndPoint and hands the task straight to it, skipping
		// Manager.sendRequest. That is why callers register the parser and listener themselves.
		ConnectionEndPoint endPoint=new ConnectionEndPoint();
		try {
			endPoint.addTask(task);
		} catch (Exception e) {
			// A failure in addTask is only printed. The caller gets no exception and no return
			// value to detect it.
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets no parser, session id or body, and always uses command id 1110. repeatRequest still
	 * adds cmd "1110", the timeout and the session id.
	 */
	public  void getUploadProcess(ICommuDataListener listener){
		RequestTask task = new RequestTask();
		task.setCommandId(1110);
		task.setShowProgress(false);
		task.registerCommuDataListener(listener);
		task.setUrl(SERVER_HOST + "/upload/getUploadProcess.do");
		task.setTransport(12);
		getInstance().repeatRequest(task);
	}
	/**
	 * Repeat-path twin of the progress-aware requestGetGroupChat. It uses the same endpoint, page
	 * 1 with size 10, and code 8010, with progress off.
	 */
	public  void requestGetGroupChat(String sessionId, ICommuDataListener listener){
		Log.i("romanss","requestGetGroupChat");
		RequestTask task = new RequestTask();
		task.setSessionId(sessionId);
		task.setCommandId(8010);
		task.setShowProgress(false);
		task.setResponseParser(parse);
		task.registerCommuDataListener(listener);
		task.setUrl(SERVER_HOST + "/chatGroupUser/selectGroup.do");
		task.addParams("currentPage", "1");
		task.addParams("pageSize", "10");
		task.addParams("body", task.getJsonBody());
		task.setTransport(12);
		repeatRequest(task);
	}
	/**
	 * Repeat-path twin of requestFollowUserList, using code 4110 and progress off.
	 */
	public  void requestFollowUserList(String sessionId, String userId, ICommuDataListener listener){
		RequestTask task = new RequestTask();
		task.setSessionId(sessionId);
		task.setCommandId(4110);
		task.setShowProgress(false);
		task.setResponseParser(parse);
		task.registerCommuDataListener(listener);
		task.setUrl(SERVER_HOST + "/attention/selectAttention.do");
		task.addParams("attentionUserId",userId);
		task.addParams("body", task.getJsonBody());
		task.setTransport(12);
		repeatRequest(task);
	}
	/**
	 * Repeat-path twin of requestBeFollowUserList, using code 4200.
	 */
	public  void requestBeFollowUserList( String sessionId, ICommuDataListener listener){
		RequestTask task = new RequestTask();
		task.setSessionId(sessionId);
		task.setCommandId(4200);
		task.setShowProgress(false);
		task.setResponseParser(parse);
		task.registerCommuDataListener(listener);
		task.setUrl(SERVER_HOST + "/attention/selectAttentionMe.do");
		task.addParams("body", task.getJsonBody());
		task.setTransport(12);
		repeatRequest(task);
	}
	/**
	 * Unlike the other repeat-path list calls, this one lets the caller choose progress; it uses
	 * code 4250.
	 */
	public  void requestGetUserBlackList(String sessionId,boolean progress,ICommuDataListener listener){
		RequestTask task = new RequestTask();
		task.setSessionId(sessionId);
		task.setCommandId(4250);
		task.setShowProgress(progress);
		task.setResponseParser(parse);
		task.registerCommuDataListener(listener);
		task.setUrl(SERVER_HOST + "/user/info/getBlacklistOfUser.do");
		task.addParams("body", task.getJsonBody());
		task.setTransport(12);
		repeatRequest(task);
	}

    /**
     * Repeat-path twin of the progress-aware getUserFriends, using code 4000 and progress off.
     */
    public  void getUserFriends(String sessionId,String userId,ICommuDataListener listener){
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setCommandId(4000);
        task.setShowProgress(false);
        task.setResponseParser(parse);
        task.registerCommuDataListener(listener);
        task.setUrl(SERVER_HOST + "/social/userFriend/getFriendsOfUser.do");
        task.addParams("userId",userId);
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        repeatRequest(task);
    }

    /**
     * Repeat-path variant of requestBeBlackListOfUser with caller-chosen progress and code 4260.
     */
    public void requestBeBlackListOfUser(String sessionId, boolean progress, ICommuDataListener listener) {
        RequestTask task = new RequestTask();
        task.setSessionId(sessionId);
        task.setCommandId(4260);
        task.setShowProgress(progress);
        task.setResponseParser(parse);
        task.registerCommuDataListener(listener);
        task.setUrl(SERVER_HOST + "/user/info/getBeBlacklistOfUser.do");
        task.addParams("body", task.getJsonBody());
        task.setTransport(12);
        repeatRequest(task);
    }
}
