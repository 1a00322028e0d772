package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the Rong IM SDK's image message (the SDK can't be had here): the picture's remote address. Nothing here
 * sends or receives pictures, so none is ever made.
 */
@MessageTag(value = "RC:ImgMsg", flag = 3)
public class ImageMessage extends MessageContent {
    private Uri remoteUri;

    public Uri getRemoteUri() {
        return remoteUri;
    }

    @Override
    public byte[] encode() {
        return json("imageUri", remoteUri == null ? null : remoteUri.toString());
    }
}
