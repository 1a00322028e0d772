package io.rong.imkit.model;

import io.rong.imlib.model.Message;

/**
 * Stand-in for the Rong IM SDK's shown message (the SDK can't be had here): a kept message as
 * a conversation screen shows it.
 */
public class UIMessage {
    private final Message message;

    private UIMessage(Message message) {
        this.message = message;
    }

    public static UIMessage obtain(Message message) {
        return new UIMessage(message);
    }

    public String getSenderUserId() {
        return message.getSenderUserId();
    }
}
