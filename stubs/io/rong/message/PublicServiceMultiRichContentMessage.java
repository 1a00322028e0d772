package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the Rong IM SDK's public-service multi-article message (the SDK can't be had here). Only a server sends
 * these, so none is ever made here.
 */
@MessageTag(value = "RC:PSMultiImgTxtMsg", flag = 3)
public class PublicServiceMultiRichContentMessage extends MessageContent {

    @Override
    public byte[] encode() {
        return json();
    }
}
