/*
 * Reuses the group list as a picker for relaying one message. It hides the add button and keeps
 * the message from the intent. A click hands the chosen group and that message to
 * RelayMessageUtils instead of opening the chat.
 */
package com.obvanor.sns.ui.chat;

import android.os.Bundle;
import android.view.View;

import com.obvanor.sns.elements.GroupChatElement;
import com.obvanor.sns.elements.MessageChatElement;
import com.obvanor.sns.elements.MessageUserElement;
import com.obvanor.sns.utils.RelayMessageUtils;

/**
 * 转发时选择群聊：extra "msg"（MessageChatElement）转发到点击的群，成功后返回 777。
 */
public class GroupChatActivity2 extends GroupChatActivity {
	private MessageChatElement msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeadTitle("选择群聊");
		getRightPanel().setVisibility(View.GONE);
		// Clicks can only arrive after onCreate returns, so msg is set before any onGroupClick
		// reads it.
		msg = (MessageChatElement) getIntent().getSerializableExtra("msg");
	}

	@Override
	protected void onGroupClick(GroupChatElement group) {
		MessageUserElement chatEl = new MessageUserElement(group.groupId, group.groupName, group.groupImg, "");
		chatEl.type = "group";
		new RelayMessageUtils(this, app, chatEl, msg, new RelayMessageUtils.FCallback() {
			@Override
			public void finish() {
				// Only this callback sets 777; backing out leaves the default result.
				setResult(777);
				GroupChatActivity2.this.finish();
			}

			@Override
			public void showToast(String s) {
				GroupChatActivity2.this.showToast(s);
			}
		});
	}
}
