package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's response base (the com.tencent.mm.sdk API isn't served; WeChat
 * can't be had here): WeChat's answer to a request, by type, with its error code (0 done,
 * -1 failed, -2 cancelled). Nothing here produces one.
 */
public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
