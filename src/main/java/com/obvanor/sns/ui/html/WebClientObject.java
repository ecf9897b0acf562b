/*
 * Bridges JavaScript in a WebView to native screens, network requests and WeChat payment. Each
 * JavaScript-callable method does one of four things: it finishes the hosting activity, opens the
 * login or post-composer screen with request code 200, sends a request through ConnectionManager
 * with this object as the listener, or sends a WeChat pay request. Network replies come back
 * through onFinished, which branches on the task's command id. It then opens a profile or chat
 * screen and hands data to it through the shared Session map. Payment results arrive through
 * onResp and are shown in a dialog.
 */
package com.obvanor.sns.ui.html;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.bravobex.studio.commu.net.HandlerException;
import com.bravobex.studio.commu.net.ICommuDataListener;
import com.bravobex.studio.commu.net.NetWorkTask;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.elements.MessageChatElement;
import com.obvanor.sns.elements.MessageUserElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.UserInfoResponse;
import com.obvanor.sns.ui.chat.ChatingActivity;
import com.obvanor.sns.ui.chat.UserInfoActivity;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;

public class WebClientObject implements ICommuDataListener,IWXAPIEventHandler{

	
	private Activity act;
	private SNSApplication app;
	public static final int NETTYPE_WIFI = 0x01;
	/**
	 * wap网络
	 */
	public static final int NETTYPE_CMWAP = 0x02;
	/**
	 * net网络
	 */
	public static final int NETTYPE_CMNET = 0x03;
	
	
	/**
	 * Keeps the hosting activity for toasts, dialogs and launches, and casts its Application to
	 * SNSApplication, which supplies login state, the current user and the WeChat API object.
	 */
	public WebClientObject(Activity act) {
		this.act = act;
		this.app = (SNSApplication) act.getApplication();
	}
	
	@JavascriptInterface  
	public void closeWebView(){  
		act.finish();
	} 
	
	@JavascriptInterface
	public void showLoginView(){
		Intent intent = new Intent(act, UserLoginActivity.class);
		act.startActivityForResult(intent, 200);
	}
	
	@JavascriptInterface
	public void showUserView(int ownerId){
		// The id is sent as a decimal string with an empty first argument, and the reply is
		// handled in onFinished.
		ConnectionManager.getInstance().requestLoadUserInfo("", ""+ownerId, this);
	}
	
	/**
	 * When logged in, opens the composer with the scene id as a string and a "sessionId" extra of
	 * 200, where the reply methods below use 100 and 99; otherwise the login screen opens.
	 */
	@JavascriptInterface
	public void showPostNewView(int sceneId){
		if(app.isLogin()){
			Intent intent = new Intent(act, SubjectCreateActivity.class);
			intent.putExtra("sceneId", sceneId+"");
			intent.putExtra("sessionId", 200);
			act.startActivityForResult(intent, 200);
		}else{
			Intent intent = new Intent(act, UserLoginActivity.class);
			act.startActivityForResult(intent, 200);
		}
	}

	@JavascriptInterface
	public void showReplyNewView(int mainId){
		if(app.isLogin()){
			Intent intent = new Intent(act, SubjectCreateActivity.class);
			intent.putExtra("sessionId", 100);
			intent.putExtra("pid", mainId);
			act.startActivityForResult(intent, 200);
		}else{
			Intent intent = new Intent(act, UserLoginActivity.class);
			act.startActivityForResult(intent, 200);
		}
	}
	@JavascriptInterface
	public void showQuoteReplyView(int pid,String quoteJsonString){
		if(app.isLogin()){
			Intent intent = new Intent(act, SubjectCreateActivity.class);
			intent.putExtra("sessionId", 99);
			intent.putExtra("quoteJsonString", quoteJsonString);
			intent.putExtra("pid", pid);
			act.startActivityForResult(intent, 200);
		}else{
			Intent intent = new Intent(act, UserLoginActivity.class);
			act.startActivityForResult(intent, 200);
		}
	}
	/**
	 * Likes a post with the logged-in user's sessionId and the id as a string, for example 42
	 * becomes "42"; onFinished acts only on command ids 3000 and 3001.
	 */
	@JavascriptInterface
	public void mkPostPraise(int pid){
		if(app.isLogin()){
			ConnectionManager.getInstance().requestTouchMainLike(app.getUser_2().sessionId, ""+pid, this);
		}else{
			Intent intent = new Intent(act, UserLoginActivity.class);
			act.startActivityForResult(intent, 200);
		}
	}
	
	@JavascriptInterface
	public void mkReplyPraise(int rid){
		if(app.isLogin()){
			ConnectionManager.getInstance().requestTouchReplyLike(app.getUser_2().sessionId, ""+rid, this);
		}else{
			Intent intent = new Intent(act, UserLoginActivity.class);
			act.startActivityForResult(intent, 200);
		}
	}
	
	
	
	
	/**
	 * When logged in, returns the user's openKey to the page. When logged out, it starts login
	 * without a result callback, unlike the other methods, and returns the literal "showMe"
	 * instead of a key.
	 */
	@JavascriptInterface  
	public String jsCallWebView(){
		if(app.isLogin()){
			return app.getUser_2().openKey;
		}else{
			Intent intent = new Intent(act, UserLoginActivity.class);
			act.startActivity(intent);
			return "showMe";
		}
	}
	
	
	
	/**
	 * Looks up a user by an openKey supplied by the page, sending the current user's sessionId;
	 * the reply goes to onFinished.
	 */
	@JavascriptInterface
	public void getUserOpenKey(String openKey){
		ConnectionManager.getInstance().requestGetUserInfoByOpenKey(app.getUser_2().sessionId, openKey, this);
	}
	
	/**
	 * Returns "1" once the pay request is sent, or shows a toast and returns "-10" when WeChat's
	 * reported API level is below 0x22000001. The return value covers only sending; the payment
	 * outcome arrives later in onResp.
	 */
	@JavascriptInterface
	public String payToWX(String prepayId,String nonceStr,String timeStamp,String sign ){
		if(app.WXApi.getWXAppSupportAPI() >= 0x22000001){
			PayReq payRequest = new PayReq();
			payRequest.appId = "YOUR_WX_APP_ID";
			payRequest.partnerId = "YOUR_WX_PARTNER_ID";
			payRequest.prepayId = prepayId;
			payRequest.packageValue = "Sign=WXPay";
			payRequest.nonceStr=nonceStr;
			payRequest.timeStamp=timeStamp;
			payRequest.sign = sign;
			app.WXApi.sendReq(payRequest);
			return "1";
		}else{
			Toast.makeText(act, "您当前的微信版本过低，暂不支持微信支付功能", Toast.LENGTH_LONG).show();
			return "-10";
		}
	}
	
	@JavascriptInterface
	public void closeActivity(){
		act.finish();
	}
	
	
	
	
	

	@Override
	public void showConnectionProgress(NetWorkTask nwt) {
	}

	@Override
	public void closeConnectionProgress(NetWorkTask nwt) {
	}

	/**
	 * Reports a constant 1 to the network layer regardless of the actual connection.
	 */
	@Override
	public int checkNetworkState() {
		return 1;
	}

	@Override
	public void onError(HandlerException exception) {
	}

	@Override
	public void onProgress(NetWorkTask task, int percent) {
	}

	@Override
	public void onFinished(NetWorkTask nwt, Response resp) {
		// On status 0 the returned user element is stored in Session under "userel" before
		// UserInfoActivity starts; any other status toasts the server's message.
		if(nwt.getCommandId() == 3000){
			final UserInfoResponse info = (UserInfoResponse) resp;
			if(info.getStatusCode() == 0){//成功
				Session.getSession().put("userel",	info.userEl);
				Intent intent = new Intent(act, UserInfoActivity.class);
				act.startActivity(intent);
			}else{
				Toast.makeText(act, info.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}else if(nwt.getCommandId() == 3001){
			final UserInfoResponse info = (UserInfoResponse) resp;
			if(info.getStatusCode() == 0){//成功
				if(!StringTools.isNull(info.userEl.userId)){
					final MessageUserElement nearMessage = new MessageUserElement(
							info.userEl.userId, info.userEl.nickName,
							info.userEl.headImgPreview, "");
					ArrayList<MessageChatElement> mes = new ArrayList<MessageChatElement>();
					Session.getSession().put("newMessage", mes);
					Session.getSession().put("chatEl", nearMessage);
					Intent chat = new Intent(act,
							ChatingActivity.class);
					app.setChatUserId(nearMessage.userId);
					chat.putExtra("sessionId", 200);
					act.startActivity(chat);
				}else{
					Toast.makeText(act, "暂时联系不到卖家哟", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	
	@Override
	public void onReq(BaseReq req) {
		
	}

	/**
	 * Other response types are dropped; for pay responses only the numeric errCode is shown.
	 */
	@Override
	public void onResp(BaseResp resp) {
		// 5: WeChat pay response type
		if(resp.getType() == 5){
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle("支付结果");
			builder.setMessage("微信支付结果："+String.valueOf(resp.errCode));
			builder.show();
		}
	}

}
