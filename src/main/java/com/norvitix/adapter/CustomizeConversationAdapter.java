/*
 * Adjusts rows of the io.rong imkit conversation list before the base adapter draws them.
 * Discussion conversations are set to show only an unread reminder. Conversations from a fixed set
 * of system sender ids show the title of their CustomizeMessage in place of the default content.
 * Views are created exactly as the base adapter creates them.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.entity.CustomizeMessage;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.Conversation;

public class CustomizeConversationAdapter extends ConversationListAdapter {

	public CustomizeConversationAdapter(Context context) {
		super(context);
	}

	@Override
	protected View newView(Context context, int position, ViewGroup group) {
		return super.newView(context, position, group);
	}

	@Override
	protected void bindView(View v, int position, UIConversation data) {
		// Changes are made on data before super.bindView so that the base adapter renders the
		// adjusted unread type and content. A null data skips the changes and goes straight to the
		// base class.
		if (data != null) {
			// 讨论组只做未读提醒
			if (data.getConversationType().equals(
					Conversation.ConversationType.DISCUSSION)) {

				data.setUnreadType(UIConversation.UnreadRemindType.REMIND_ONLY);

			}
			// 系统消息会话显示自定义消息的标题
			if (data.getConversationSenderId().equals("sys_my_xunjia")
					|| data.getConversationSenderId().equals("sys_my_order")
					|| data.getConversationSenderId().equals("sys_my_jinpai")
					|| data.getConversationSenderId().equals("sys_my_temaihui")
					|| data.getConversationSenderId().equals("sys_my_tuangou")
					|| data.getConversationSenderId().equals("sys_my_luntan")
					|| data.getConversationSenderId().equals("sys_my_taoche")
					|| data.getConversationSenderId().equals("sys_amishi")) {

				// The title replaces the content only when the message is a CustomizeMessage with
				// a non-empty title. Any other content keeps the base display.
				if (data.getMessageContent() instanceof CustomizeMessage) {
					CustomizeMessage message = (CustomizeMessage) data
							.getMessageContent();
					if (message != null && !TextUtils.isEmpty(message.title)) {
						data.setConversationContent(new SpannableString(
								message.title));
					}
				}

			}

		}
		super.bindView(v, position, data);
	}
}
