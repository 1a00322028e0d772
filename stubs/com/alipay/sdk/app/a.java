package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's pay task under its short name (not served; Alipay can't be had here):
 * a(orderInfo) is PayTask.pay, so it answers unpaid.
 */
public class a extends PayTask {

    public a(Activity activity) {
        super(activity);
    }

    public String a(String orderInfo) {
        return pay(orderInfo);
    }
}
