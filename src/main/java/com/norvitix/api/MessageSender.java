/*
 * Sends a "msg" request and reports the outcome to a Handler through the message's what code. The
 * code is 1 on success. It is 2 for any other server result, with the "info" text as obj. It is -1
 * when fetching or parsing throws, with the raw reply text as obj.
 */
package com.norvitix.api;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;

import java.util.HashMap;

public class MessageSender extends NetworkRequest {

    private Handler handler;

    /**
     * Set by parseResponse and read by send right after; both survive between calls.
     */
    private int resultCode;
    private String errorInfo;

    private String url = ApiEndpoints.apiBaseUrl + "requestmsg.x";

    public MessageSender(Handler handler) {
        this.handler =  handler;
    }

    /**
     * Shared across send calls; each call overwrites the "msg" key.
     */
    HashMap params = new HashMap();

    public void send(String msg) {

        params.put("msg",msg);
        String temp = "";

        try {
            String result = JSON.toJSONString(fetchData(url,params));
            temp = result;
            parseResponse(result);
            if (resultCode == 1) {
                Message message = handler.obtainMessage(resultCode);
                handler.sendMessage(message);
            } else {
                Message message = handler.obtainMessage(resultCode, errorInfo);
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            Message message = handler.obtainMessage(-1);
            message.obj = temp;
            handler.sendMessage(message);
            e.printStackTrace();
        }
    }


    /**
     * Removes every backslash, keeps the text from the first "{" to the last "}", and reads
     * "data.result". Every result other than 1 is collapsed to 2.
     */
    public void parseResponse(String result) {
        result = result.replaceAll("\\\\","");
        String subResult = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
        JSONObject jsonObject = JSON.parseObject(subResult);
        JSONObject dataObject = jsonObject.getJSONObject("data");
        resultCode = dataObject.getIntValue("result");
        if(resultCode != 1){
            errorInfo = dataObject.getString("info");
            resultCode = 2;
        }
    }
}
