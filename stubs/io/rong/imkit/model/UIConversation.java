package io.rong.imkit.model;

import android.text.Spannable;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the Rong IM SDK's shown conversation (the SDK can't be had here): a conversation
 * of the kept messages as the list shows it, from its latest message.
 */
public class UIConversation {
    private final Message latest;
    private final String title;
    private Spannable conversationContent;
    private UnreadRemindType unreadType;

    private UIConversation(Message latest, String title) {
        this.latest = latest;
        this.title = title;
    }

    public static UIConversation obtain(Message latest, String title) {
        return new UIConversation(latest, title);
    }

    public Conversation.ConversationType getConversationType() {
        return latest.getConversationType();
    }

    public String getConversationTargetId() {
        return latest.getTargetId();
    }

    public String getConversationSenderId() {
        return latest.getSenderUserId();
    }

    public MessageContent getMessageContent() {
        return latest.getContent();
    }

    public String getUIConversationTitle() {
        return title;
    }

    public Spannable getConversationContent() {
        return conversationContent;
    }

    public void setConversationContent(Spannable content) {
        this.conversationContent = content;
    }

    /**
     * The unread type is stored but nothing in this stub reads it back, so setting it changes
     * nothing shown.
     */
    public void setUnreadType(UnreadRemindType type) {
        this.unreadType = type;
    }

    /**
     * Only REMIND_ONLY exists here, while the SDK's type also has NO_REMIND and
     * REMIND_WITH_COUNTING.
     */
    public enum UnreadRemindType {
        REMIND_ONLY
    }
}
