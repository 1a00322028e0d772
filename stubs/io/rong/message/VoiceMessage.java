package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the Rong IM SDK's voice message (the SDK can't be had here): the recording's address. Nothing here records
 * or receives voice, so none is ever made.
 */
@MessageTag(value = "RC:VcMsg", flag = 3)
public class VoiceMessage extends MessageContent {
    private Uri uri;

    public Uri getUri() {
        return uri;
    }

    @Override
    public byte[] encode() {
        return json("uri", uri == null ? null : uri.toString());
    }
}
