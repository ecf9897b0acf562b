/*
 * Shows a waiting screen with the second user's avatar while a coupon-match request is sent, then
 * handles the server's reply. onCreate reads "type" from the shared Session. Type 1 builds a
 * MyCouponElement from a CouponElement and sends requestGetMatchUsers after 2 s. Type 2 sends a
 * stored MyCouponElement and closes the screen 2 s later. onNetworkAction handles command 5015: an
 * untagged reply only shows a toast, while a tagged success records the matched friend in SQLite,
 * broadcasts "message", alerts the user and offers to open the chat.
 */
package com.obvanor.sns.ui.map;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.DateUtil;
import com.bravobex.studio.utils.Session;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.CouponElement;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.elements.MessageChatElement;
import com.obvanor.sns.elements.MessageUserElement;
import com.obvanor.sns.elements.MyCouponElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.sqlite.SqLiteNearMsgObject;
import com.obvanor.sns.sqlite.SqLiteUnReadObject;
import com.obvanor.sns.ui.chat.ChatingActivity;
import com.obvanor.sns.utils.BitmapUtil;
import com.obvanor.sns.utils.VibratorUtil;

import java.util.Calendar;

import org.json.JSONObject;

public class AnimationActivity extends SNavigationActivity{
    protected SNSApplication mApp;
    /**
     * Source coupon for the type-1 path; only its name, value, type and ext are copied into
     * couponElement.
     */
    private CouponElement couponEl;
    private FriendElement friendElement;
    /**
     * Coupon passed to requestGetMatchUsers; when it stays null, the delayed request is skipped.
     */
    private MyCouponElement couponElement;
    private int i =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animtion);
        registerHeadComponent();
        setHeadTitle("正在索要");
        mApp = (SNSApplication) getApplication();
        // The Session must hold an Integer under "type"; the cast unboxes it, so a missing entry
        // throws.
        final int type = (int) Session.getSession().get("type");
        // The URL is the image server host plus user_2's head image path. The system icon covers
        // loading, empty and failed loads, and 60dp is converted to pixels for the corner radius.
        ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + mApp.getUser_2().getHeadImg(), (ImageView) findViewById(R.id.iv_avatar),
                new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.icon_system)
                        .showImageForEmptyUri(R.mipmap.icon_system)
                        .showImageOnFail(R.mipmap.icon_system)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .displayer(new RoundedBitmapDisplayer(BitmapUtil.dip2px(this, 60)))
                        .build());

        // Only types 1 and 2 send a request; any other value leaves just the avatar on screen.
        if(type==1) {
            couponEl = (CouponElement) Session.getSession().get("couponElement");
            if(couponEl!=null){
                couponElement = new MyCouponElement();
                couponElement.setCouponsName(couponEl.mCouponName);
                couponElement.setCouponsValue(couponEl.mCouponValue);
                couponElement.setCouponsType(couponEl.mCouponType);
                couponElement.setCouponsExt(couponEl.mCouponExt);
            }
            // Waits 2000 ms on the main thread's looper before sending, so the request goes out
            // after the screen is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(couponElement!=null) {
                        // Sends user_2's stored coordinates and "0" as the last argument; this
                        // screen stays open to receive the reply.
                        ConnectionManager.getInstance().requestGetMatchUsers(couponElement,mApp.getUser_2().latitude,mApp.getUser_2().longitude,"0",AnimationActivity.this);
                    }
                }
            },2000);
        }else
            if(type==2){
                // The same "couponElement" key holds a CouponElement in type 1 but must hold a
                // MyCouponElement here, or the cast throws.
                couponElement = (MyCouponElement) Session.getSession().get("couponElement");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(couponElement!=null) {
                            // Coordinates come from the location utility, turned into strings by
                            // concatenation, with an empty last argument instead of "0".
                            ConnectionManager.getInstance().requestGetMatchUsers(couponElement,mApp.locaitonUtil.latitude+"",mApp.locaitonUtil.longitude+"","",AnimationActivity.this);

                        }
                        // Schedules finish() a further 2000 ms later, about 4 s after onCreate,
                        // whether or not a request was sent.
                        new  Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        },2000);
                    }
                },2000);
            }
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        super.onNetworkAction(cmd, response);
        // Only command 5015 is handled here; other commands get just the superclass handling.
        if (cmd == 5015) {
            // An untagged response is a plain status reply: status 0 shows the request-sent toast,
            // any other status shows the server message.
            if (response.getTag() == null) {
                if (response.getStatusCode() == 0) {
                    showToast("已向拥有另一半积分劵用户发送请求");
                } else {
                    showToast(response.getMsg());
                }
            } else {
                // A tagged response is read as ResultStatusResponse; its raw content carries the
                // matched user under "data".
                final ResultStatusResponse resp = (ResultStatusResponse) response;
                if (resp.getStatusCode()==0) {
                    final FriendElement friendElement = new FriendElement();
                    try {
                        // A parse failure is only printed, leaving friendElement with its default
                        // fields, and the steps below still run.
                        friendElement.parseJson(new JSONObject(resp.content).getJSONObject("data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(friendElement!=null){
                        mApp.createMessageFile(friendElement.id);
                        // One timestamp is shared by the near-message row and both time fields of
                        // the unread message.
                        String time = DateUtil.toDateAndTimeStr(Calendar.getInstance());
                        Intent intent = new Intent();

                        // Read before insertNM, so the count excludes the row added below; it is stored plus one.
                        int count = SqLiteNearMsgObject.getInstance(AnimationActivity.this,1).selectCountNM(friendElement.id);
                        Log.i("roman",friendElement.id+friendElement.img+friendElement.name);
                        // The list entry carries "[积分劵]" as its preview, the "private" chat type
                        // and the incremented count.
                        MessageUserElement nearMessage = new MessageUserElement(friendElement.id,friendElement.img,friendElement.name,"[积分劵]","private",count + 1,"android",time,1);
                        // Passes the friend id twice, the reward text as content, the same time
                        // twice, and 5, 0 and 1 as trailing values.
                        final MessageChatElement unReadMessage = new MessageChatElement(friendElement.id,friendElement.id,friendElement.name,friendElement.img,"打赏给您100积分","",time,time,5,"","",0,1);
                        intent.setAction("message");
                        SqLiteNearMsgObject.getInstance(AnimationActivity.this, 1).selectDisturb(friendElement.id);
                        // The unread message goes into the Session under "newMsg" before the
                        // broadcast is sent.
                        Session.getSession().put("newMsg", unReadMessage);
                        SqLiteNearMsgObject.getInstance(this,1).insertNM(nearMessage);
                        SqLiteUnReadObject.getInstance(this,1).insertUnReadMessage(unReadMessage);//未读消息插入
                        // The broadcast carries only the "message" action; the data itself is in
                        // the Session and the database.
                        this.sendBroadcast(intent);
                        // The system notification appears only when the app is not in the
                        // foreground; vibration and sound follow in either case.
                        if (!mApp.isRunningForeground(this))
                            mApp.showNotify(this, "您有新的消息,请查收");

                        VibratorUtil.Vibrate(this, 200);
                        //铃声处理
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        r.play();
                        // On click, stores the friend's unread messages under "newMessage" and a
                        // MessageUserElement under "chatEl", then sets the chat user id. It starts
                        // ChatingActivity with sessionId 200 and closes this screen.
                        showMsgDialog("索要成功", new PopupDialog.DialogOnClickListener(){
                            @Override
                            public void onClick(View v) {
                                Session.getSession().put("newMessage", SqLiteUnReadObject.getInstance(AnimationActivity.this, 1).selectUnReadMessage(friendElement.id));
                                MessageUserElement message = new MessageUserElement(friendElement.id,friendElement.name, friendElement.img,"");
                                Session.getSession().put("chatEl", message);
                                Intent intent = new Intent(AnimationActivity.this,ChatingActivity.class);
                                mApp.setChatUserId(message.userId);
                                intent.putExtra("sessionId",200);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                    // Logs the raw content of every successful tagged reply.
                    Log.i("roman",resp.content);
                } else {
                    // A failed tagged reply shows the server message and closes the screen.
                    showToast(resp.getMsg());
                    finish();
                }
            }
        }
    }
}
