package io.rong.push.notification;

import java.io.Serializable;

/**
 * Stand-in for the Rong IM SDK's push notice (its push servers can't be had here): who sent what
 * to whom. Nothing here pushes; a notice reaches PushMessageReceiver only in an intent's extra.
 */
public class PushNotificationMessage implements Serializable {
    private final String targetId;
    private final String targetUserName;
    private final String senderId;
    private final String senderName;
    private final String pushContent;

    public PushNotificationMessage(String targetId, String targetUserName, String senderId, String senderName, String pushContent) {
        this.targetId = targetId;
        this.targetUserName = targetUserName;
        this.senderId = senderId;
        this.senderName = senderName;
        this.pushContent = pushContent;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getPushContent() {
        return pushContent;
    }
}
