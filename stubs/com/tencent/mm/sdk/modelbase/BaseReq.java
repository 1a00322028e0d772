package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base (the com.tencent.mm.sdk API isn't served; WeChat
 * can't be had here): a request to WeChat, by type.
 */
public abstract class BaseReq {
    public abstract int getType();
}
