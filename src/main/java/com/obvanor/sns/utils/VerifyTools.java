/*
 * Runs a per-second resend countdown on a button for a verification-code screen. The button is
 * disabled at once, and a worker thread posts each remaining second to the UI thread. At 0 the
 * button is re-enabled with its reset text and the optional callback fires. One shared instance
 * holds the current thread and the exit flag, so starting again interrupts the previous countdown.
 */
package com.obvanor.sns.utils;

import android.app.Activity;
import android.widget.Button;

public class VerifyTools {
	
	private int times=0;
	/**
	 * Created lazily on the first getInstance call and shared by all callers after that.
	 */
	private static VerifyTools instance;
	private Thread mThread;
	private volatile boolean exit=false;
	
	public interface CallBack{
		public void onCallback(Button btnVerify);
	}

	
	
	public static VerifyTools getInstance(){
		if(instance==null)
			instance=new VerifyTools();
		return instance;
	}
	
	
	
	public void startVerifyWaiting(final Activity act,final Button btnVerify,final int time,final CallBack callback){
		exit=false;
		setVerifyLock(true,btnVerify);
		times=time;
		// The interrupted thread's sleep throws and is caught, so that older countdown still posts
		// its own final 0 step.
		if(mThread!=null&&mThread.isAlive()){
			mThread.interrupt();
		}
		mThread=new Thread(new Runnable() {
			private int count=time;
			@Override
			public void run() {
				try{
					// Pre-decrement means a time of 60 shows 59 down to 1, one step per second; the 0
					// step that unlocks comes once, after the loop. exit() is seen within a second.
					while(--count>0&&!exit){
						updateVerifyUI(act,count,btnVerify,callback);
						Thread.sleep(1000);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// Runs after a normal end, exit() or an interruption alike. With time 1 the loop
				// never runs and the button unlocks at once.
				VerifyTools.this.updateVerifyUI(act,0,btnVerify,callback);
			}
		});
		mThread.start();
	}
	
	private void setVerifyLock(boolean lock,Button btnVerify){
		btnVerify.setEnabled(!lock);
		if(!lock)btnVerify.setText("获取验证码");
	}

	/**
	 * Views may only be touched on the UI thread, so the update is posted there. At 0 the
	 * countdown text is set first, then replaced by the reset text in setVerifyLock.
	 */
	private void updateVerifyUI(final Activity act, final int time, final Button btnVerify, final CallBack callback) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				btnVerify.setText(time+"秒后重获");
				if(time<=0){
					setVerifyLock(false,btnVerify);
					if(callback!=null)
					callback.onCallback(btnVerify);
				}
			}
		});
	}
	
	public void exit(){
		exit=true;
	}

	
}
