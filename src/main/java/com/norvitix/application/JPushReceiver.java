package com.norvitix.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvitix.activity.main.MainActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives JPush broadcasts. The registration id is kept as push_token; an opened notification
 * leaves its id and type for MainActivity, which opens the article or quote.
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            LocalApplication.getInstance().editor.putString("push_token",
                    bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
            LocalApplication.getInstance().editor.commit();
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // 推送附加字段 {"id":..,"type":..}
            JSONObject extra = JSON.parseObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
            LocalApplication.getInstance().editor.putInt("zsmc_push_id", extra.getIntValue("id"));
            LocalApplication.getInstance().editor.putInt("zsmc_push_type", extra.getIntValue("type"));
            LocalApplication.getInstance().editor.commit();

            // 打开主页面，由它跳转到推送的内容
            Intent mainIntent = new Intent(context, MainActivity.class);
            // A receiver context is not an Activity, so NEW_TASK is needed; CLEAR_TOP with
            // SINGLE_TOP hands a running MainActivity the intent through onNewIntent.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(mainIntent);
        }
    }
}
