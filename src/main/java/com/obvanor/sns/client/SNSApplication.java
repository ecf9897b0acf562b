/*
 * Starts the app process and holds the login session for the social client. onCreate opens the
 * "SHOWMEUSER" preferences, starts maps, XG push, location and Umeng analytics, registers a
 * session-expiry receiver, and sets up the WeChat, QQ and RongIM clients. Logging in writes the
 * user to preferences, connects to RongIM and creates the per-user SQLite tables and folders;
 * logging out reverses the in-memory part and broadcasts it. Once connected, the receive listener
 * sorts each RongIM message into chat or system notification. It then updates the
 * recent-conversation, unread, friend, blacklist or comment tables, broadcasts an intent and may
 * show a notice, ring or vibrate. Most methods read the current user, so login must precede them.
 */
package com.obvanor.sns.client;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.SDKInitializer;
import com.bravobex.studio.client.EKApplication;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.utils.DateUtil;
import com.bravobex.studio.utils.DeviceUtil;
import com.bravobex.studio.utils.PermissionUtil;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.elements.ChatGratuityMessage;
import com.obvanor.sns.elements.ChatIntegralMessage;
import com.obvanor.sns.elements.ChatVideoMessage;
import com.obvanor.sns.elements.CommentNotifyElement;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.elements.MessageChatElement;
import com.obvanor.sns.elements.MessageUserElement;
import com.obvanor.sns.elements.PrivateQuestionElement;
import com.obvanor.sns.elements.ShareMsgObj;
import com.obvanor.sns.elements.UserElement;
import com.obvanor.sns.network.CommuConst;
import com.obvanor.sns.receiver.BringToFrontReceiver;
import com.obvanor.sns.receiver.UpdateService;
import com.obvanor.sns.sqlite.SqLiteBlackUserObject;
import com.obvanor.sns.sqlite.SqLiteCommentNotifyObject;
import com.obvanor.sns.sqlite.SqLiteDynamicObject;
import com.obvanor.sns.sqlite.SqLiteFriendsObject;
import com.obvanor.sns.sqlite.SqLiteGroupObject;
import com.obvanor.sns.sqlite.SqLiteIntegralObject;
import com.obvanor.sns.sqlite.SqLiteNearMsgObject;
import com.obvanor.sns.sqlite.SqLiteUnReadObject;
import com.obvanor.sns.sqlite.SqliteSceneObject;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.utils.LocationUtil;
import com.obvanor.sns.utils.VibratorUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SNSApplication extends EKApplication {

    /**
     * Assigned by the connect calls in ClientRongYun and in the DISCONNECTED reconnect branch;
     * loginUser(false) and onDestroy disconnect it when non-null.
     */
    public RongIMClient mRongIMClient;
    public Tencent mTen;                                // QQ 分享的东东
    /**
     * Opened in onCreate; every getValue and setValue goes through it, so none of them may run
     * before onCreate has set it.
     */
    private SharedPreferences appPrefernce;             // 用户的 配置文件
    public IWXAPI WXApi;                                //微信的接口

    /**
     * Null before login and after loginUser(false). ClientRongYun, loadDatabase, createFile,
     * createMessageFile and getChatPath all dereference it, so they need a user to be set first.
     */
    private UserElement userEl;

    /**
     * Conversation id that getChatPath puts into the chat folder path; only setChatUserId changes
     * it.
     */
    private String chatUserId; // 聊天的用户id
    private ShareMsgObj shareMessage;

    /**
     * Set true by initUser and false by loginUser(false); isLogin reports it.
     */
    private boolean login; // 用户是否登陆了

    /**
     * Raised only around the showNotify call in the receive listener, so showNotify skips its own
     * ringtone and the listener alone decides whether to ring.
     */
    private boolean isPlayVoice = false;

    /**
     * 融云接收消息的接口
     */
    RongIMClient.OnReceiveMessageListener onReceiveMessageListener = new RongIMClient.OnReceiveMessageListener() {

        // Runs for each incoming RongIM message once ClientRongYun has connected and installed it.
        // It first extracts fields from the content. Then it builds a recent-conversation row and
        // an unread row, or applies a table change. Finally it stores, broadcasts and alerts
        // according to notiTypep.
        @Override
        public boolean onReceived(Message message, int i) {

            String notifyType = "";
            String notifyGroupId = "";
            String notifyMessage = "";
            String notifyExtra = "";
            // Holds the comma-split extra of a chat message; it stays empty for content types not
            // matched below, so the length check further down ends handling.
            String[] str = new String[]{};                                   // 消息附带的额外信息
            String chatType = "";                                  // 聊天的类型
            String source = "";                                  // 聊天的来源
            String toUserId = "";                                  // 对方的id
            String userNickName = "";                                  // 对方的昵称
            String userImg = "";                                  // 对方的头像
            String contentTxt = "";                                  // 发送的内容
            String originUrl = null;                                  // 原图片
            String dateTime = "";                                  // 日期的具体开始时间
            String lastTime = "";                                  //上次点击过去的时间
            String groupId = "";                                  // 群组的id
            String groupName = "";                                  // 群组的名称
            String groupImg = "";                                  // 群组的头像
            String duration = null;                   //语音的时间
            int contentType = 0;                                  // 发送的类型-     聊天
            int isDisturb = 0;                                  //是否是消息免打扰
            String contentImg = "";                               // 附带的图片或积分消息类型
            // Stays 0 for chat messages, which sends them through the notiTypep < 6 storing branch
            // at the end, the same branch used by low-numbered system notifications.
            int notiTypep = 0;

            boolean isNoti;


            Log.i("roman", "收到通知");

            // System notifications carry a JSON extra whose "msgType" picks the branch below and
            // whose optional "groupId" names a recent conversation to remove.
            if (message.getContent() instanceof InformationNotificationMessage) {

                Log.e("roman", "收到系统通知");

                isNoti = true;
                InformationNotificationMessage INMessage = (InformationNotificationMessage) message.getContent();
                JSONObject json = null;
                try {
                    json = new JSONObject(INMessage.getExtra());
                    notifyType = json.optString("msgType");
                    notifyGroupId = json.optString("groupId");
                    notifyMessage = INMessage.getMessage();
                    // The string type becomes the int used for every later branch, e.g. "13" → 13
                    // → the comment-notification branch.
                    notiTypep = Integer.valueOf(notifyType);
                    notifyExtra = INMessage.getExtra();
                    Log.e("roman", INMessage.getExtra() + "/" + notifyMessage + "/" + notifyType);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            } else {
                if (message.getContent() instanceof TextMessage) {

                    TextMessage textMessage = (TextMessage) message.getContent();
                    // Extra layout shared by all chat types: chatType, sender id, nickname,
                    // avatar, dateTime, lastTime, source, then groupId, groupName and groupImg at
                    // indices 7–9 for group chats.
                    str = textMessage.getExtra().split(",");
                    originUrl = "";
                    contentTxt = textMessage.getContent();
                    contentImg = "";
                    contentType = 0;
                    duration = "";

                } else if (message.getContent() instanceof ImageMessage) {

                    ImageMessage imageMessage = (ImageMessage) message.getContent();
                    str = imageMessage.getExtra().split(",");
                    // For images the preview text is the thumbnail URI and originUrl keeps the
                    // remote full-size image.
                    contentTxt = imageMessage.getThumUri().toString();
                    contentImg = "";
                    originUrl = imageMessage.getRemoteUri().toString();
                    contentType = 1;
                    duration = "";
                } else if (message.getContent() instanceof VoiceMessage) {

                    VoiceMessage voiceMessage = (VoiceMessage) message.getContent();
                    str = voiceMessage.getExtra().split(",");
                    originUrl = "";
                    contentTxt = voiceMessage.getUri().toString();
                    contentImg = "";
                    contentType = 2;
                    // Voice length is kept as a string, e.g. 5 → "5", because the unread row
                    // stores it in the duration text field.
                    duration = voiceMessage.getDuration() + "";
                } else if (message.getContent() instanceof ChatVideoMessage) {

                    ChatVideoMessage videoMessage = (ChatVideoMessage) message.getContent();
                    str = videoMessage.getExtra().split(",");
                    originUrl = "";
                    contentTxt = videoMessage.getVideoUrl();
                    contentImg = videoMessage.getVideoImageUrl();
                    contentType = 3;
                    duration = "";
                } else if (message.getContent() instanceof ChatIntegralMessage) {
                    ChatIntegralMessage integralMessage = (ChatIntegralMessage) message.getContent();
                    str = integralMessage.getExtra().split(",");
                    // Checked here, ahead of the general check, because the request text below
                    // already reads str[2].
                    if (str.length < 7) {
                        return true;
                    }
                    // Integral messages reuse the generic fields: originUrl carries the amount,
                    // contentImg the message type ("give" or another value) and duration the
                    // coupon ids, so readers must interpret them by contentType 5.
                    originUrl = integralMessage.getIntegralNum();
                    // "give" produces the opened-chest text; any other type produces a request
                    // text naming the sender from str[2].
                    if (integralMessage.getIntegralMessageType().equals("give")) {
                        contentTxt = "恭喜你成功打开宝箱获得" + integralMessage.getIntegralNum() + "金币";
                    } else {
                        contentTxt = str[2] + "向您索要" + integralMessage.getIntegralNum() + "积分劵" + integralMessage.getIntegralType();
                    }
                    contentImg = integralMessage.getIntegralMessageType();
                    contentType = 5;
                    duration = integralMessage.getCouponsIds();
                } else if (message.getContent() instanceof ChatGratuityMessage) {
                    ChatGratuityMessage gratuityMessage = (ChatGratuityMessage) message.getContent();
                    str = gratuityMessage.getExtra().split(",");
                    originUrl = "";
                    contentTxt = "打赏给您" + gratuityMessage.getGratuityNum() + "金币";
                    contentImg = "";
                    contentType = 6;
                    duration = "";
                }

                isNoti = false;

                // Fewer than seven fields, including the empty array left by an unrecognised
                // content type, ends handling while still returning true.
                if (str.length < 7) {
                    return true;
                }
                chatType = str[0];
                toUserId = str[1];
                userNickName = str[2];
                userImg = str[3];
                dateTime = str[4];
                lastTime = str[5];               // 上次的时间
                source = str[6];               // 来源
                // Only chatType "group" reads indices 7–9; a private extra needs just the first
                // seven fields.
                if (chatType.equals("group")) {        // 如果是群聊的话
                    groupId = str[7];
                    groupName = str[8];
                    groupImg = str[9];
                }

                System.out.println("\n" + "---------------chatType" + chatType + "\n" +
                        "---------------toUserId" + toUserId + "\n" + "---------------userNickName" + userNickName +
                        "\n" + "---------------userImg" + userImg + "\n" + "---------------dateTime" + dateTime +
                        "\n" + "---------------lastTime" + lastTime + "\n" + "---------------source" + source +
                        "\n" + "---------------groupId" + groupId + "\n" + "---------------groupName" +
                        groupName + "\n" + "---------------groupImg" + groupImg + "\n" + "---------------message" + contentTxt + "\n" + "---------------enlargeImage" + originUrl);
            }

            // A single intent carries the outcome: action "notify" with the type for system
            // notifications, "message" for chats; it is broadcast only in the cases handled at the
            // end.
            Intent intent = new Intent();
            MessageUserElement nearMessage = null;                                           // 保存最近消息的数据类
            MessageChatElement unReadMessage = null;                                            // 未读消息的保存信息类
            Log.i("roman", "begin" + isNoti);

            if (isNoti) {
                Calendar c = Calendar.getInstance();
                intent.setAction("notify");
                intent.putExtra("type", notifyType);
                Log.i("roman", "begin" + notiTypep);
                // Types below 6 become a row in the system conversation, 6–11 change friend or
                // blacklist rows, and 12, 13, 15 and 16 have their own branches; 14 and anything
                // above 16 only set the intent action and type.
                if (notiTypep < 6) {
                    // Type 3 also writes the sender from the "user" object into the friends table
                    // with change code 5 before the system row is built.
                    if (notiTypep == 3) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(notifyExtra).getJSONObject("user");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.i("roman", "begin" + json.optString("userId"));
                        FriendElement friendElement = new FriendElement();
                        friendElement.id = json.optString("userId");
                        friendElement.name = json.optString("nickName");
                        String headImgPreview = json.optString("headImgPreview");
                        // optString yields "" for a missing key, so the full headImg is used
                        // whenever no preview is sent.
                        if (headImgPreview == null || headImgPreview.equals("")) {
                            headImgPreview = json.optString("headImg");
                        }
                        friendElement.img = headImgPreview;
                        SqLiteFriendsObject.getInstance(SNSApplication.this, 1).changeFriendUser(friendElement, 5);
                    }
                    // System notices all go to the fixed conversation "00000001" with unread count
                    // one above the stored one, e.g. 4 stored → 5, stamped with the current local
                    // time.
                    nearMessage = new MessageUserElement("00000001", "/uploadfiles/dynamicResource/2015/11/21/17/201511210508/1448096915725_s.jpg", "系统消息", notifyMessage, "system", SqLiteNearMsgObject.getInstance(SNSApplication.this, 1).selectCountNM("00000001") + 1, "system", DateUtil.toDateAndTimeStr(c), 1);
                    unReadMessage = new MessageChatElement("00000001", "", "系统消息", "/uploadfiles/dynamicResource/2015/11/21/17/201511210508/1448096915725_s.jpg", notifyMessage, "", DateUtil.toDateAndTimeStr(c), "", 0, "", "", 0, 1);
                    // A non-empty groupId deletes that conversation's recent row; the system row
                    // is still inserted at the end.
                    if (!StringTools.isNull(notifyGroupId)) {
                        SqLiteNearMsgObject.getInstance(SNSApplication.this, 1).deleteNM(notifyGroupId);
                    }
                } else if (notiTypep < 12) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(notifyExtra).getJSONObject("user");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    FriendElement friendElement = new FriendElement();
                    friendElement.id = json.optString("userId");
                    friendElement.name = json.optString("nickName");
                    String headImgPreview = json.optString("headImgPreview");
                    if (headImgPreview == null || headImgPreview.equals("")) {
                        headImgPreview = json.optString("headImg");
                    }
                    friendElement.img = headImgPreview;
                    // Each case passes the same FriendElement with a different change code; only
                    // case 8 adds phizId, and type 6 parses the user but matches no case.
                    switch (notiTypep) {
                        case 7:
                            SqLiteFriendsObject.getInstance(SNSApplication.this, 1).changeFriendUser(friendElement, 6);
                            break;
                        case 8:
                            friendElement.phizId = json.optString("phizId");
                            SqLiteFriendsObject.getInstance(SNSApplication.this, 1).changeFriendUser(friendElement, 2);
                            break;
                        case 9:
                            SqLiteFriendsObject.getInstance(SNSApplication.this, 1).changeFriendUser(friendElement, 4);
                            break;
                        case 10:
                            SqLiteBlackUserObject.getInstance(SNSApplication.this, 1).changeBlackUser(friendElement, 2);
                            break;
                        case 11:
                            SqLiteBlackUserObject.getInstance(SNSApplication.this, 1).changeBlackUser(friendElement, 4);
                            break;
                    }
                } else if (notiTypep == 12) {

                    JSONObject json = null;
                    try {
                        json = new JSONObject(notifyExtra);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // "persQuest" holds a JSON string that fastjson turns into a
                    // PrivateQuestionElement, sent with the notice text as a serializable extra.
                    PrivateQuestionElement element = JSON.parseObject(json.optString("persQuest"), PrivateQuestionElement.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("element", element);
                    intent.putExtra("msg", notifyMessage);
                    intent.putExtras(bundle);
                } else if (notiTypep == 13) {
                    // Parsing errors are caught and printed; the element is then stored and
                    // attached with whatever parseJson managed to fill in.
                    CommentNotifyElement element = new CommentNotifyElement();
                    try {
                        JSONObject json = new JSONObject(notifyExtra);
                        element.parseJson(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SqLiteCommentNotifyObject.getInstance(SNSApplication.this, 1).insertInToTb(element);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("element", element);
                    intent.putExtra("msg", notifyMessage);
                    intent.putExtras(bundle);

                } else if (notiTypep == 15) {

                    JSONObject json = null;
                    try {
                        json = new JSONObject(notifyExtra).getJSONObject("user");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    FriendElement friendElement = new FriendElement();
                    friendElement.id = json.optString("userId");
                    friendElement.name = json.optString("nickName");
                    String headImgPreview = json.optString("headImgPreview");
                    if (headImgPreview == null || headImgPreview.equals("")) {
                        headImgPreview = json.optString("headImg");
                    }
                    friendElement.img = headImgPreview;
                    // Type 15 applies change code 4, the same code type 9 uses.
                    SqLiteFriendsObject.getInstance(SNSApplication.this, 1).changeFriendUser(friendElement, 4);

                } else if (notiTypep == 16) {


                    JSONObject json = null;
                    try {
                        json = new JSONObject(notifyExtra).getJSONObject("user");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    FriendElement friendElement = new FriendElement();
                    friendElement.id = json.optString("userId");
                    friendElement.name = json.optString("nickName");
                    String headImgPreview = json.optString("headImgPreview");
                    if (headImgPreview == null || headImgPreview.equals("")) {
                        headImgPreview = json.optString("headImg");
                    }
                    friendElement.img = headImgPreview;
                    Bundle bundle = new Bundle();
                    // Type 16 hands the friend over through the shared Session under "element";
                    // the bundle attached to the intent stays empty.
                    Session.getSession().put("element", friendElement);
                    intent.putExtra("msg", notifyMessage);
                    intent.putExtras(bundle);

                }
            } else {

                String chatUserId = "";
                String chatUserName = "";
                String chatUserImg = "";

                String content;

                // Preview text for the recent list: plain text as is, other kinds as a bracketed
                // tag; contentType 6 and any other value fall through to the last tag.
                if (contentType == 0) {
                    content = contentTxt;
                } else if (contentType == 1) {
                    content = "[图片]";
                } else if (contentType == 2) {
                    content = "[语音]";
                } else if (contentType == 3) {
                    content = "[视频]";
                } else if (contentType == 5) {
                    content = "[钥匙]";
                } else {
                    content = "[打赏]";
                }

                // Private chats are keyed by the sender and group chats by the group, so every
                // member's message lands in one group row; any other chatType leaves the id "".
                if (chatType.equals("private")) {
                    chatUserId = toUserId;
                    chatUserName = userNickName;
                    chatUserImg = userImg;
                } else if (chatType.equals("group")) {
                    chatUserId = groupId;
                    chatUserName = groupName;
                    chatUserImg = groupImg;
                }
                // Creates the conversation's message.txt before its rows are written.
                createMessageFile(chatUserId); //初始化保存聊天信息的文件

                // The new row carries the stored count plus one, e.g. 2 → 3.
                int unReadNum = SqLiteNearMsgObject.getInstance(SNSApplication.this, 1).selectCountNM(chatUserId);                         //wei du xiao xi shu liang
                nearMessage = new MessageUserElement(chatUserId, chatUserImg, chatUserName, content, chatType, unReadNum + 1, source, dateTime, 1);
                unReadMessage = new MessageChatElement(chatUserId, toUserId, userNickName, userImg, contentTxt, contentImg, dateTime, lastTime, contentType, originUrl, duration, 0, 1);
                intent.setAction("message");
                // Per-conversation do-not-disturb flag; non-zero suppresses sound and vibration
                // below but not the status-bar notice. System notices keep 0.
                isDisturb = SqLiteNearMsgObject.getInstance(SNSApplication.this, 1).selectDisturb(chatUserId);

            }

            // Chats and system types below 6 are stored: Session "newMsg" exposes the latest
            // unread item, then the recent and unread rows are inserted before the broadcast, so
            // receivers find them already in the tables.
            if (notiTypep < 6) {

                Session.getSession().put("newMsg", unReadMessage);
                SqLiteNearMsgObject.getInstance(SNSApplication.this, 1).insertNM(nearMessage);
                SqLiteUnReadObject.getInstance(SNSApplication.this, 1).insertUnReadMessage(unReadMessage);            // 未读的消息
                SNSApplication.this.sendBroadcast(intent);                                         // 发送广播


                // Each switch counts as on when never saved, because the default is "true".
                String receiveNotify = SNSApplication.this.getValue("RECEIVE_NEW_NOTIFICATION", "true");
                String voiceNotify = SNSApplication.this.getValue("VOICE_NOTIFY", "true");
                String vibrateNotify = SNSApplication.this.getValue("VIBRATE_NOTIFY", "true");

                // The status-bar notice appears only when this app's task is not on top and the
                // user allows new notifications.
                if (!isRunningForeground(SNSApplication.this) && receiveNotify.equals("true")) {
                    isPlayVoice = true;
                    showNotify(SNSApplication.this, "您有新的消息,请查收");
                    isPlayVoice = false;
                }
                if (isDisturb == 0) {

                    Log.i("roman", (new Date(System.currentTimeMillis()).getTime() - message.getSentTime()) + "time");
                    // Sound and vibration are limited to messages sent less than 10 s ago; e.g.
                    // sent 3000 ms ago rings, 12000 ms ago stays silent. They can accompany the
                    // notice above because showNotify skipped its own ringtone.
                    if (new Date(System.currentTimeMillis()).getTime() - message.getSentTime() < 10000) {

                        if (voiceNotify.equals("true")) {
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r = RingtoneManager.getRingtone(SNSApplication.this.getApplicationContext(), notification);
                            r.play();
                        }
                        if (vibrateNotify.equals("true")) {
                            VibratorUtil.Vibrate(SNSApplication.this, 200);
                        }

                    }
                }
            } else {

                // Above type 5 only 7, 12, 13 and 16 are broadcast; 8–11 and 15 change their
                // tables without any broadcast.
                if (notiTypep == 12 || notiTypep == 13)
                    SNSApplication.this.sendBroadcast(intent);                                         // 发送广播
                else if (notiTypep == 7) {
                    //如果是添加好友的信息
                    SNSApplication.this.sendBroadcast(intent);                                         // 发送广播

                } else if (notiTypep == 16) {
                    SNSApplication.this.sendBroadcast(intent);                                         // 发送广播
                }
            }
            // Every path that gets this far, and each early exit above, returns true.
            return true;
        }
    };

    /**
     * Read by MyBroadcastReceiver to decide whether a session expiry opens the login screen; set
     * outside this class.
     */
    public static boolean mainShow = false;

    private final static int REQUEST_CODE = 0;
    public LocationUtil locaitonUtil;

    /**
     * Creates the helper lazily in case it is read before onCreate has set it.
     */
    public PermissionUtil getPermissionUtil() {
        if (permissionUtil == null) {
            permissionUtil = new PermissionUtil(this);
        }
        return permissionUtil;
    }

    public PermissionUtil permissionUtil;

    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
    };

    /**
     * Order matters: preferences open before the stored token is read, and RongIM is set up after
     * the other SDKs but before local tables.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        new BringToFrontReceiver();
        // Must run before any getValue call, including the token read two lines below.
        appPrefernce = getSharedPreferences("SHOWMEUSER", 0);           // 缓存本地的。配置信息

        // Device id and stored client token go into CommuConst statics shared with the network
        // code.
        CommuConst.IMIE = DeviceUtil.getDeviceID(this);
        CommuConst.token = getValue("USER_TOKEN");

        permissionUtil = new PermissionUtil(this);

        SDKInitializer.initialize(this);//百度地图的必需
        // 注册信鸽推送服务
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {

            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
            }
        });
        // Starts the XG push service explicitly; registration results are ignored by both
        // callbacks.
        Intent service = new Intent(getApplicationContext(), XGPushService.class);
        startService(service);


        // Location tracking starts with the process and is stopped only in onDestroy.
        locaitonUtil = LocationUtil.getInstance(this);
        locaitonUtil.startLocation();


        // 友盟分析
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        // Umeng treats a return within 60000 ms (60 s) as the same session.
        MobclickAgent.setSessionContinueMillis(60000);

        /**
         * [session.login.notify]登陆广播
         */
        MyBroadcastReceiver receiver = new MyBroadcastReceiver();
        // 实例化过滤器并设置要过滤的广播
        IntentFilter filter = new IntentFilter();
        // This action signals an expired server session; MyBroadcastReceiver logs the user out
        // when it arrives.
        filter.addAction("com.session.login.notify");
        // 注册广播
        registerReceiver(receiver, filter);


        initWXApi();        // 微信的接口
        initTenCent();      // QQ 授权分享的接口
        initRongYun();      // 融云方面的接口

        initLocalEnvironment(); // 加载本地环境
    }

    private void initWXApi() {

        // Created once per process; later calls keep the existing WeChat instance.
        if (null == WXApi) {
            WXApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
            WXApi.registerApp("YOUR_WX_APP_ID");
        }

    }

    private void initTenCent() {
        if (null == mTen) {
            mTen = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        }
    }

    /**
     * 初始化融云
     */
    private void initRongYun() {

        // RongIM is set up only in the app's main process or the "io.rong.push" process; if
        // getCurProcessName returns null both checks fail and nothing is initialised.
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
            /**
             * IMKit SDK调用第一步 初始化
             */
            RongIMClient.init(this);


            if (RongIMClient.getInstance() != null) {
                RongIMClient.getInstance().setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {

                    @Override
                    public void onChanged(ConnectionStatus connectionStatus) {
                        switch (connectionStatus) {
                            case CONNECTED://连接成功。
                                Log.e("roman", "连接成功");
                                break;
                            case DISCONNECTED://断开连接。
                                Log.e("roman", "断开连接");
                                // Reconnects with the stored client token only while a user is
                                // set; connect results are logged and not retried.
                                if (userEl != null) {
                                    mRongIMClient = RongIMClient.connect(userEl.clientToken, new RongIMClient.ConnectCallback() {

                                        @Override
                                        public void onTokenIncorrect() {
                                            Log.e("roman", "签名错误");
                                        }

                                        @Override
                                        public void onSuccess(String s) {
                                            Log.e("roman", "成功");
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode e) {
                                            Log.e("roman", "错");
                                        }
                                    });
                                }
                                break;
                            case CONNECTING://连接中。
                                Log.e("roman", "连接中");
                                break;
                            case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录，本机会被踢掉线。
                                Log.e("roman", "用户账户在其他设备登录");
                                // Logs the base activity of up to 1000 running tasks before
                                // logging out.
                                ActivityManager activityManager3 = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                List<ActivityManager.RunningTaskInfo> appList3 = activityManager3.getRunningTasks(1000);
                                for (ActivityManager.RunningTaskInfo info : appList3) {
                                    Log.i("roman", info.baseActivity.getClassName());
                                }
                                // Marks that a new login is needed and clears the session before
                                // the login screen opens with "otherlogin" set to true.
                                CommuConst.Login_Again = true;
                                loginUser(false); // 退出登陆了。
                                Intent intent = new Intent(SNSApplication.this, UserLoginActivity.class);
                                intent.putExtra("otherlogin", true);
                                // NEW_TASK is required because the activity is started from the
                                // application context, not from an activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                                break;
                            case NETWORK_UNAVAILABLE://网络不可用。
                                Log.e("roman", "网络不可用");
                                break;
                        }
                    }
                });
            }

            //注册自定义的消息类型
            if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))) {
                // Custom message types are registered only in the main process, where the receive
                // listener runs.
                try {
                    RongIMClient.registerMessageType(ChatVideoMessage.class);
                    RongIMClient.registerMessageType(ChatIntegralMessage.class);
                    RongIMClient.registerMessageType(ChatGratuityMessage.class);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 初始化本地的参数设置
     */
    private void initLocalEnvironment() {
        // 读取本地的场景信息
        SqliteSceneObject.getInstance(this).createTable();
    }

    /**
     * 用户登录接口
     *
     * @param user 用户的数据
     */
    public void loginUser(UserElement user, String password) {
        // Steps run in a fixed order: persist, set the session id, then setUser before initUser,
        // because initUser's connect and loadDatabase read userEl.
        setUserDatabase(user, password);
        CommuConst.SessionId = user.sessionId;
        setUser(user);

        initUser();
    }

    /**
     * 登陆用户
     *
     * @param isLogin
     */
    public void loginUser(boolean isLogin) {
        if (isLogin) {
            // Restores the session id from preferences (null if never saved) and rebuilds the user
            // from the stored keys.
            CommuConst.SessionId = this.getValue("USER_LOGIN_SESSION", null);
            setUserFromDatabase();

            initUser();

        } else {
            // Logout clears the flag, disconnects and blanks the stored and in-memory session id;
            // the other stored user keys stay in preferences.
            login = false;
            if (null != mRongIMClient)
                mRongIMClient.disconnect(); // 断开连接
            setValue("USER_LOGIN_SESSION", "");
            CommuConst.SessionId = "";

            Intent myIntent = new Intent("com.user.loginout.notify");
            // The old user is placed in Session under "muser" before userEl is cleared, so
            // receivers of the logout broadcast can still reach it.
            Session.getSession().put("muser", userEl);        // 设置存储的数据
            setUser(null);
            shareMessage = null;
            sendBroadcast(myIntent);
        }
    }

    /**
     * 初始化用户的session
     */
    public void initUser() {
        // The flag is set before connecting; the Handler passed on receives 0 on connect success
        // and 1 on token or connect failure.
        login = true;
        //初始化一下融云
        ClientRongYun(new Handler());

        // Tables and folders are created before the login broadcast, so receivers can query them
        // right away.
        loadDatabase();

        Intent myIntent = new Intent("com.user.login.notify");
        sendBroadcast(myIntent);

    }

    public boolean isLogin() {
        return login;
    }

    public void setUser(UserElement el) {

        userEl = el;
    }

    public ShareMsgObj getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(ShareMsgObj shareMessage) {
        this.shareMessage = shareMessage;
    }

    public void setUserFromDatabase() {
        UserElement el = new UserElement();
        el.userId = getValue("USER_ID");
        el.nickName = getValue("USER_NICK");
        el.userSex = getValue("USER_SEX");
        el.userMood = getValue("USER_SIGNATURE");
        el.userPoints = getValue("USER_POINTS");
        el.bubbleNumber = getValue("USER_BUBBLE_NUMBER");
        el.clientToken = getValue("USER_TOKEN");
        el.headImg = getValue("USER_ICON");
        el.openKey = getValue("USER_OPENKEY");
        el.loginName = getValue("USER_NAME");
        // The preview image is stored under a key equal to the login name, matching
        // setUserDatabase; e.g. login "u1" → key "u1".
        el.headImgPreview = getValue(getValue("USER_NAME"));
        el.sessionId = getValue("USER_LOGIN_SESSION");

        setUser(el);
    }

    public void setUserDatabase(UserElement userElement, String password) {

        HashMap<String, String> keyValues = new HashMap<>();

        keyValues.put("USER_ID", userElement.userId);
        keyValues.put("USER_NAME", userElement.loginName);
        keyValues.put("USER_PWD", password);
        keyValues.put("USER_NICK", userElement.nickName);
        keyValues.put("USER_ICON", userElement.headImg);
        keyValues.put("USER_POINTS", userElement.userPoints);
        keyValues.put("USER_BUBBLE_NUMBER", userElement.bubbleNumber);
        keyValues.put("USER_SEX", userElement.userSex);
        keyValues.put("USER_TOKEN", userElement.clientToken);
        keyValues.put("USER_LOGIN_SESSION", userElement.sessionId);
        keyValues.put("USER_SIGNATURE", userElement.userMood);
        keyValues.put("USER_OPENKEY", userElement.openKey);
        // Keyed by the login name itself, not by a fixed constant, so each login name keeps its
        // own preview entry.
        keyValues.put(userElement.loginName, userElement.headImgPreview);

        // All keys are written with a single commit.
        setValues(keyValues);
    }

    public UserElement getUser_2() {
        return userEl;
    }

    public void loadDatabase() {
        // Creates each per-user table; these instances are requested with 0, while the receive
        // listener requests them with 1.
        SqLiteNearMsgObject.getInstance(this, 0).createTable();
        SqLiteUnReadObject.getInstance(this, 0).createTable();
        SqLiteIntegralObject.getInstance(this, 0).createTable();
        SqLiteFriendsObject.getInstance(this, 0).createTable();
        SqLiteBlackUserObject.getInstance(this, 0).createTable();
        SqLiteDynamicObject.getInstance(this, 0).createTable();
        SqLiteCommentNotifyObject.getInstance(this, 0).createTable();
        SqLiteGroupObject.getInstance(this, 0).createTable();
        createFile();

        // Starts UpdateService with the current session and user ids, so userEl must be set.
        Intent intent = new Intent(this, UpdateService.class);
        intent.setAction("com.obvanor.user.update");
        intent.putExtra("sessionId", userEl.sessionId);
        intent.putExtra("userId", userEl.userId);
        startService(intent);
    }

    /**
     * 创建文件夹
     */
    private void createFile() {


        // Per-user folder under external storage, named after the login name.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "com.obvanor.sns" + File.separator + userEl.loginName);
        if (!file.exists()) {
            file.mkdirs();// 创建文件夹
        }

    }

    /**
     * 将文件保存到本地
     *
     * @param mUserId 用户id
     */
    public void createMessageFile(String mUserId) {
        // Path example: root R, login u1, id 42 → R/com.obvanor.sns/u1/42/message.txt.
        String basePath = FileHandler.getInstance().getRootPath() + "/com.obvanor.sns/" + userEl.loginName + "/";
        String filePath = basePath + mUserId + "/" + "message.txt";
        File file = new File(filePath);
        try {
            // The canonical path must start with the base plus a separator; an id like "../x"
            // resolves outside and the method returns, and the trailing separator stops a sibling
            // such as "u10" matching "u1".
            String baseCanonical = new File(basePath).getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(baseCanonical)) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (!file.exists()) {
            try {
                // Creates missing parent folders first, then the empty file; failures are only
                // printed.
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据数据存入本地
     *
     * @param k key
     * @param v value
     */
    public void setValue(String k, String v) {
        SharedPreferences.Editor editor = appPrefernce.edit();
        editor.putString(k, v);
        // commit writes synchronously and returns only after the value is saved.
        editor.commit();
    }

    /**
     * 根据 键值对 存入本地文件
     *
     * @param values hashmap
     */
    public void setValues(HashMap<String, String> values) {
        SharedPreferences.Editor editor = appPrefernce.edit();
        // All entries go into one editor, so they are saved together by the single commit below.
        Iterator<Map.Entry<String, String>> it = values.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String k = entry.getKey();
            String v = entry.getValue();
            editor.putString(k, v);
        }
        editor.commit();
    }


    /**
     * 获取本地的参数
     *
     * @param k   key
     * @param def 默认的值
     * @return String
     */
    public String getValue(String k, String def) {
        // Returns def when the key has never been saved.
        return appPrefernce.getString(k, def);
    }

    public String getValue(String k) {
        // A missing key reads as "".
        return appPrefernce.getString(k, "");
    }

    public interface UserLoginCallback {
        void getSqlContent();
    }

    public void setChatUserId(String chatUserId) {
        this.chatUserId = chatUserId;
    }

    public String getChatPath() {

        // Example: login u1, chat 42 → <external storage>/com.obvanor.sns/u1/42/ with a trailing
        // separator; chatUserId must be set first.
        return Environment.getExternalStorageDirectory() + File.separator + "com.obvanor.sns" + File.separator + userEl.loginName + File.separator + chatUserId + File.separator;
    }

    /**
     * Registered in onCreate for the session-expiry action.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.session.login.notify".equals(intent.getAction())) {
                // 会话失效，需要重新登录
                CommuConst.Login_Again = true;
                loginUser(false);
                // The login screen opens only when mainShow is set; otherwise the logout happens
                // silently.
                if (mainShow) {
                    Intent in = new Intent(SNSApplication.this, UserLoginActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(in);
                }
            }
        }
    }


    /**
     * 融云登陆接口
     * @param mHandler 发送的handler
     */
    public void ClientRongYun(final Handler mHandler) {
        try {
            /**
             * IMKit SDK调用第二步,建立与服务器的连接
             */
            if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))) {
                System.out.println("主线程判断通过");

                mRongIMClient = RongIMClient.connect(userEl.clientToken, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onTokenIncorrect() {
                        mHandler.sendEmptyMessage(1);
                        System.out.println("--connect--onTokenIncorrect-------");
                    }
                    @Override
                    public void onSuccess(String userId) {
                        System.out.println("--connect--onSuccess----userId---" + userId);
                        mHandler.sendEmptyMessage(0);
                        RongIMClient.setOnReceiveMessageListener(onReceiveMessageListener);
                    }
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        mHandler.sendEmptyMessage(1);
                        System.out.println("--connect--errorCode-------" + errorCode);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops location, disconnects RongIM, and stops UpdateService only if it appears among running
     * services.
     */
    public void onDestroy() {
        if (null != locaitonUtil)
            locaitonUtil.stopLocation();
        if (null != mRongIMClient)
            mRongIMClient.disconnect(); // 断开连接


        if (isServiceWork(this, UpdateService.class.getName())) {
            stopService(new Intent(this, UpdateService.class));
        }


    }


    /**
     * Matches this process's pid among running app processes; returns null when it is not listed.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }


    /**
     * 创建通知栏
     *
     * @param context
     * @param msg
     */
    public void showNotify(Context context, String msg) {

        // Uses notification id 1, so each call replaces the previous notice. Tapping sends the
        // BringToFront broadcast through a PendingIntent whose request code 0 is updated in place.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        mBuilder.setSmallIcon(R.mipmap.icon_logo);
        mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
        mBuilder.setContentText(msg);
        mBuilder.setAutoCancel(true);
        Intent intent = new Intent("com.obvanor.sns.receiver.BringToFront");
        //发送广播
        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        mNotificationManager.notify(1, mBuilder.build());

        // Plays the ringtone itself only when not called from the receive listener, which raises
        // isPlayVoice.
        if (!isPlayVoice) {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
            r.play();
        }
    }

    /**
     * Looks only at the top activity of the most recent task; true only when its package equals
     * this app's package.
     */
    public boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;

        String currentPackageName = cn.getPackageName();

        if (!TextUtils.isEmpty(currentPackageName)
                && currentPackageName.equals(context.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断服务是否开启
     *
     * @param mContext
     * @param serviceName
     * @return true 代表正在运行，false 代表服务没有正在运行
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        // Scans at most 40 running services and matches on exact class name; an empty list returns
        // false.
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myManager
                .getRunningServices(40);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName().toString();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

}
