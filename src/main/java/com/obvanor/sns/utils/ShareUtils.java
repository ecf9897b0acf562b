/*
 * Collects one share payload on the application object, then sends it as a web-page link to a
 * WeChat chat or timeline, to QQ, or to Qzone. initShareMessage builds a ShareMsgObj and stores it
 * with setShareMessage. Each share method reads back whatever message was stored last, so
 * initShareMessage is expected to run before any of them. The WeChat thumbnail is the app logo as
 * PNG bytes. The QQ and Qzone requests pass image URLs instead and report their outcome only to
 * the log.
 */
package com.obvanor.sns.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.elements.ShareMsgObj;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ShareUtils {

    /**
     * 初始化分享对象
     * @param mApp
     * @param activity
     * @param linkUrl   连接地址
     * @param imageUrl  分享图片地址
     * @param title     标题
     * @param description 描述
     * @param shareType    分享链接类型
     */
    public static void initShareMessage(SNSApplication mApp,Context activity,String linkUrl,String imageUrl,String title,String description,int shareType){
        ShareMsgObj shareMessage=new ShareMsgObj();
        shareMessage.linkUrl=linkUrl;
        shareMessage.title=title;
        shareMessage.description=description;

        // The list holds exactly the one given URL. A null imageUrl is still added as a null
        // element, which the QQ emptiness checks below do not catch.
        shareMessage.imageUrl=new ArrayList<String>();
        shareMessage.imageUrl.add(imageUrl);

        shareMessage.bitmapBytes=new ArrayList<byte[]>();
        shareMessage.shareType=shareType;

        // The thumbnail always comes from the logo resource, not from imageUrl. WeChat receives it
        // as raw bytes, while QQ and Qzone use the URL.
        Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.icon_logo);
        byte[] byte2=doBitmap2Bytes(thumb);
        // Only the encoded bytes are kept, so the decoded bitmap is freed right away.
        thumb.recycle();
        shareMessage.bitmapBytes.add(byte2);
        mApp.setShareMessage(shareMessage);
    }


    /**
     * 微信分享  微信聊天
     * @param mApp
     */
    public static void shareToWenChat(SNSApplication mApp){
        shareWenChatAll(mApp,SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * 微信分享  朋友圈
     * @param mApp
     */
    public static void shareToFriendCircle(SNSApplication mApp){
        shareWenChatAll(mApp,SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * 微信分享
     * @param mApp
     * @param scene      //SendMessageToWX.Req.WXSceneTimeline  分享到朋友圈,SendMessageToWX.Req.WXSceneSession 分享到朋友,
     */
    private static void shareWenChatAll(SNSApplication mApp,int scene) {

        WXWebpageObject webpage = new WXWebpageObject();
        ShareMsgObj shareMsgObj=mApp.getShareMessage();
        //网页链接
        webpage.webpageUrl = shareMsgObj.linkUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title=shareMsgObj.title;
        msg.description=shareMsgObj.description;

        // After initShareMessage the list always holds the logo bytes, so get(0) is safe on that
        // path. The null check only covers a message built elsewhere.
        if(shareMsgObj.bitmapBytes!=null){
            msg.thumbData =shareMsgObj.bitmapBytes.get(0);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req(); //用于向微信发送消息的一个类对象
        req.transaction = buildTransaction("webpage");;       //transaction字段用于唯一标识一个请求
        req.message = msg;        //设置要发送的msg对象
        req.scene =scene;    //分享到朋友圈或对话
        mApp.  WXApi.sendReq(req);    //发送到微信
    }

    /**
     * Appends the current millisecond time to the type, giving "webpage" followed by the epoch
     * millis. A null type yields just the millis.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * qq 分享
     * @param mApp
     */
    public static void shareToQQ(final Activity activity,SNSApplication mApp){

        ShareMsgObj shareMsgObj=mApp.getShareMessage();

        // appName feeds both the appName key and the appSource key built below.
        String appName=mApp.getApplicationInfo().name;

        final Bundle params = new Bundle();
        System.out.println("-----------"+shareMsgObj.linkUrl);
        params.putString("targetUrl", shareMsgObj.linkUrl);
        params.putString("title",  shareMsgObj.title);
        // Only the first stored URL is sent. QQ takes a single image string, unlike Qzone's list.
        if(shareMsgObj.imageUrl!=null&&!shareMsgObj.imageUrl.isEmpty())
        params.putString("imageUrl",   shareMsgObj.imageUrl.get(0));
        params.putString("summary",    shareMsgObj.description);
        params.putString("appName",    appName);

        final String APP_ID = "YOUR_QQ_APP_ID";    //APP_ID
        params.putString("appSource",   appName+APP_ID);
        // The listener only logs cancel, completion and error, so callers get no result back.
        mApp.mTen.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onCancel() {
                Log.d("shareQQ","onCancel");
            }

            @Override
            public void onComplete(Object arg0) {
                Log.d("shareQQ","onComplete o="+arg0);
            }

            @Override
            public void onError(UiError arg0) {
                Log.d("shareQQ","onError uiError="+arg0.errorMessage+"  "+arg0.errorDetail);
            }
        });

    }


    /**
     * qqZone 分享
     * @param mApp
     */
    public static void shareToZone(Activity activity,SNSApplication mApp){
        ShareMsgObj shareMsgObj=mApp.getShareMessage();
        final Bundle params = new Bundle();
        // Qzone reads imageUrl as a string list, so the whole list is passed rather than its first
        // entry.
        params.putInt("req_type", 1);
        params.putString("targetUrl", shareMsgObj.linkUrl);
        params.putString("title",  shareMsgObj.title);
        params.putString("summary",    shareMsgObj.description);
        if(shareMsgObj.imageUrl!=null&&!shareMsgObj.imageUrl.isEmpty())
        params.putStringArrayList("imageUrl", shareMsgObj.imageUrl);
        mApp.mTen.shareToQzone(activity, params, new IUiListener() {
            @Override
            public void onCancel() {
                Log.d("shareQQZone","onCancel");
            }

            @Override
            public void onComplete(Object arg0) {
                Log.d("shareQQZone","onComplete o="+arg0);
            }

            @Override
            public void onError(UiError arg0) {
                Log.d("shareQQZone","onError uiError="+arg0.errorMessage+"  "+arg0.errorDetail);
            }
        });
    }


    /**
     * Bitmap转byte[]
     * @param bm 需要转换的Bitmap
     * @return 转换成功的bit[]数组
     */

    private static byte[] doBitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
        ////Bitmap转byte[]
        byte[] b = bos.toByteArray();
        return b;
    }

}
