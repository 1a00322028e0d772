package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the Rong IM SDK's discussion notice (the SDK can't be had here): who changed a discussion. Only a server
 * sends these, so none is ever made here.
 */
@MessageTag(value = "RC:DizNtf", flag = 1)
public class DiscussionNotificationMessage extends MessageContent {
    private String operator;

    public String getOperator() {
        return operator;
    }

    @Override
    public byte[] encode() {
        return json("operator", operator);
    }
}
