package io.rong.imlib.model;

import io.rong.imlib.MessageTag;

/**
 * Stand-in for the Rong IM SDK's message (the SDK can't be had here): a content sent into a
 * conversation, with its sender and send status. The object name is the content's MessageTag.
 */
public class Message {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String senderUserId;
    private MessageContent content;
    private SentStatus sentStatus = SentStatus.SENDING;
    private int messageId;
    private String extra;

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message m = new Message();
        m.targetId = targetId;
        m.conversationType = type;
        m.content = content;
        return m;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    /**
     * There is no setter here, so extra stays null on every message, unlike the SDK's Message,
     * which has setExtra.
     */
    public String getExtra() {
        return extra;
    }

    public String getObjectName() {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? null : tag.value();
    }

    /**
     * Only three send states exist in this stub, while the SDK's SentStatus has more, such as
     * RECEIVED and READ.
     */
    public enum SentStatus {
        SENDING, FAILED, SENT
    }
}
