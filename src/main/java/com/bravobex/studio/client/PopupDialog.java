/*
 * Inflates popup_dialog once in the constructor and keeps that view for the object's life. Every
 * setter writes into that view and reveals the piece it fills, so setters work before or after
 * show. show wraps the view in a new focusable PopupWindow centred on the parent's window, and
 * close dismisses it. A later show reuses the same view with whatever the setters last left in it.
 * Button clicks go through setButton, which dismisses first and then calls the listener.
 */
package com.bravobex.studio.client;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 通用提示框：盖在整个窗口上的 PopupWindow（布局 popup_dialog）。标题、图片、第二行文字、规则链接和两个按钮
 * 默认都隐藏，调用对应的 set 方法后才显示。点按钮先关闭提示框，再回调监听。
 */
public class PopupDialog {

	/**
	 * Callback for the two buttons and the rules link; v is the clicked view.
	 */
	public interface DialogOnClickListener {
		void onClick(View v);
	}

	private View contentView;
	private PopupWindow popupWindow;
	private TextView mTitle, mMsg, mMsg2, okLabel, cancelLabel;
	private View titleLayout, titleSeparator, bottomLayout, okLayout, cancelLayout;
	private ImageView mTopIcon;
	/** dialog_img；BaseActivity 直接给它设点击监听 */
	public ImageView mImg;

	/**
	 * Only inflates and finds views; no window exists until show.
	 */
	public PopupDialog(Context context) {
		contentView = LayoutInflater.from(context).inflate(R.layout.popup_dialog, null);
		titleLayout = contentView.findViewById(R.id.title_layout);
		mTitle = (TextView) contentView.findViewById(R.id.dialog_title);
		titleSeparator = contentView.findViewById(R.id.title_separator);
		mImg = (ImageView) contentView.findViewById(R.id.dialog_img);
		mMsg = (TextView) contentView.findViewById(R.id.dialog_msg);
		mMsg2 = (TextView) contentView.findViewById(R.id.dialog_msg2);
		mTopIcon = (ImageView) contentView.findViewById(R.id.dialog_icon_top);
		bottomLayout = contentView.findViewById(R.id.dialog_bottom_layout);
		okLayout = contentView.findViewById(R.id.dialog_ok_layout);
		okLabel = (TextView) contentView.findViewById(R.id.ok_label);
		cancelLayout = contentView.findViewById(R.id.dialog_cancel_layout);
		cancelLabel = (TextView) contentView.findViewById(R.id.cancel_label);
	}

	/**
	 * Unlike the other setters this leaves visibility alone, so dialog_msg shows or hides as the
	 * layout decides.
	 */
	public void setMessage(CharSequence message) {
		mMsg.setText(message);
	}

	public void setMessage2(String message) {
		mMsg2.setText(message);
		mMsg2.setVisibility(View.VISIBLE);
	}

	/**
	 * Reveals the separator along with the title row so the two stay paired.
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
		titleLayout.setVisibility(View.VISIBLE);
		titleSeparator.setVisibility(View.VISIBLE);
	}

	/** 消息文字的对齐方式 */
	public void setGravity(int gravity) {
		mMsg.setGravity(gravity);
	}

	public void setImageResource(int resId) {
		mImg.setImageResource(resId);
		mImg.setVisibility(View.VISIBLE);
	}

	public void setDialogTopIcon(int resId) {
		mTopIcon.setImageResource(resId);
		mTopIcon.setVisibility(View.VISIBLE);
	}

	/** 右边的按钮；text 为 null 时不显示 */
	public void setPositiveButton(String text, DialogOnClickListener listener) {
		setButton(okLayout, okLabel, text, listener);
	}

	/** 左边的按钮；text 为 null 时不显示 */
	public void setNegativeButton(String text, DialogOnClickListener listener) {
		setButton(cancelLayout, cancelLabel, text, listener);
	}

	/** 显示“查看规则”链接，点击只回调，不关闭提示框 */
	public void sourceView(final DialogOnClickListener listener) {
		View source = contentView.findViewById(R.id.dialog_source_view);
		source.setVisibility(View.VISIBLE);
		source.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(v);
			}
		});
	}

	/**
	 * Shared by both buttons. A null text hides the button and drops its old listener, so a hidden
	 * button cannot fire. Otherwise it sets the label and installs a click handler. Either way the
	 * bottom bar is then recomputed.
	 */
	private void setButton(View layout, TextView label, String text,
			final DialogOnClickListener listener) {
		if (text == null) {
			layout.setVisibility(View.GONE);
			layout.setOnClickListener(null);
		} else {
			label.setText(text);
			layout.setVisibility(View.VISIBLE);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing before the callback lets the listener call show again, since show
					// returns early while the popup is still showing.
					close();
					if (listener != null)
						listener.onClick(v);
				}
			});
		}
		// The bottom bar is visible only while at least one button is: after
		// setPositiveButton("OK", l) and setNegativeButton(null, null) it stays visible for OK
		// alone.
		bottomLayout.setVisibility(okLayout.getVisibility() == View.VISIBLE
				|| cancelLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
	}

	/** 已经显示时只刷新内容 */
	public void show(View parent, int width, int height) {
		if (isShowing())
			return;
		// Passing true for focusable lets the popup take key events such as back; a fresh
		// PopupWindow is made on every show.
		popupWindow = new PopupWindow(contentView, width, height, true);
		// 有背景时返回键才能关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public boolean isShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	public void close() {
		if (isShowing())
			popupWindow.dismiss();
	}
}
