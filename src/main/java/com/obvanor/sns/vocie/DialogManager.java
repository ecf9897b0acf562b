/*
 * Shows a custom recording dialog and switches its icon, voice-level image and label as recording
 * moves between normal, want-to-cancel and too-short states. showRecordingDialog must run first.
 * Every other method acts only while the dialog exists and is showing, and does nothing otherwise.
 * Dismissing clears the dialog reference, so later state or level updates are ignored until it is
 * shown again.
 */
package com.obvanor.sns.vocie;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.sns.client.R;

public class DialogManager {

	private Context mContext;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private ImageView mVoice;
	private TextView mLable;
	private ImageView mIcon;

	public DialogManager(Context context) {
		mContext = context;
	}

	public void showRecordingDialog() {
		builder=new AlertDialog.Builder(mContext,R.style.Theme_AudioDialog);
		// The three views are looked up once here. The state methods reuse them and assume this
		// has already run.
		View view=LayoutInflater.from(mContext).inflate(R.layout.dialog_recorder, null);
		mIcon=(ImageView) view.findViewById(R.id.recorder_dialog_icon_img);
		mVoice=(ImageView) view.findViewById(R.id.recorder_dialog_level_img);
		mLable=(TextView) view.findViewById(R.id.recorder_dialog_text_txt);
		builder.setView(view);
		builder.create();
		// show() both creates and displays the dialog, and its result is what the isShowing checks
		// test.
		dialog=builder.show();
	}
	
	/**
	 * Makes the level image visible again but does not set it, so it keeps the last image from
	 * updateVoiceLevel.
	 */
	public void recording(){
		if(dialog!=null&&dialog.isShowing()){
			mIcon.setVisibility(View.VISIBLE);
			mVoice.setVisibility(View.VISIBLE);
			mLable.setVisibility(View.VISIBLE);
			
			mIcon.setImageResource(R.mipmap.recorder);
			mLable.setText(R.string.str_recorder_dialog_normal);
		}
	}
	
	public void wantToCancel(){
		if(dialog!=null&&dialog.isShowing()){
			mIcon.setVisibility(View.VISIBLE);
			// The level image is hidden while the cancel prompt shows, so level updates change a
			// view that is not visible.
			mVoice.setVisibility(View.GONE);
			mLable.setVisibility(View.VISIBLE);
			
			mIcon.setImageResource(R.mipmap.cancel);
			mLable.setText(R.string.str_recorder_dialog_want_cancel);
		}
	}
	
	public void tooShort(){
		if(dialog!=null&&dialog.isShowing()){
			mIcon.setVisibility(View.VISIBLE);
			mVoice.setVisibility(View.GONE);
			mLable.setVisibility(View.VISIBLE);
			
			mIcon.setImageResource(R.mipmap.voice_to_short);
			mLable.setText(R.string.str_recorder_dialog_tooShort);
		}
	}
	
	public void dimissDialog(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
			// Clearing the reference makes every later call return early until showRecordingDialog
			// runs again.
			dialog=null;
		}
	}
	
	public void updateVoiceLevel(int level){
		System.out.println("--------------"+level+"-------"+(dialog!=null));
		if(dialog!=null&&dialog.isShowing()){
			// Only levels 1 to 7 have images. Any other value, such as 0 or 8, leaves the current
			// image unchanged.
			switch (level) {
			case 1:
				mVoice.setImageResource(R.mipmap.v1);
				break;
			case 2:
				mVoice.setImageResource(R.mipmap.v2);
				break;
			case 3:
				mVoice.setImageResource(R.mipmap.v3);
				break;
			case 4:
				mVoice.setImageResource(R.mipmap.v4);
				break;
			case 5:
				mVoice.setImageResource(R.mipmap.v5);
				break;
			case 6:
				mVoice.setImageResource(R.mipmap.v6);
				break;
			case 7:
				mVoice.setImageResource(R.mipmap.v7);
				break;

			}
		}
	}
}
