/*
 * Sends a like for one item and reports the outcome to the Handler through what alone. appendAid
 * sets the query and fetch sends it. parseLikeResult maps the plain-text body to a code, so the
 * Handler sees 1, 2 or -1.
 */
package com.norvitix.api;

import android.os.Handler;
import android.os.Message;

import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

/**
 * 车点赞请求
 */
public class LikeCountRequest extends NetworkRequest {
    private Handler handler;
    private String url = ApiEndpoints.apiBaseUrl + "chexing/updatelikecount.x";
    /**
     * 1 when the body is exactly true, otherwise 2.
     */
    private int likeResult;

    public LikeCountRequest(Handler handler) {
        this.handler = handler;
    };

    public void appendAid(int aid) {
    	url += "?aid=" + aid;
    }

    public void fetch() {
        super.requestWithCallback(url, null, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                final String resultJson = result.toString();

                parseLikeResult(resultJson);

                // No obj is attached. The outcome is carried only by what.
                Message msg = handler.obtainMessage(likeResult);
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String e) {
                Message msg = handler.obtainMessage(-1);
                handler.sendMessage(msg);
            }
                           }

        );
    }

    public void parseLikeResult(String str) {
    	// This is an exact match, so a body such as "TRUE" or "true" followed by a newline gives
    	// 2.
    	if(str.equals("true")) {
    		likeResult = 1;
    	} else {
    		likeResult = 2;
    	}
    }
}
