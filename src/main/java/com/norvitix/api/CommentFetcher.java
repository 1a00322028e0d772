/*
 * Posts a msg parameter to the article server's kk_requestmsg.x and reports to the caller's
 * Handler. On success the reply's data.info string is parsed as a Comment array and appended to
 * comments, which is sent with what 1; on failure what -1 carries the error text.
 */
package com.norvitix.api;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.norvitix.entity.Comment;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.ListUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;
import java.util.List;

public class CommentFetcher extends NetworkRequest {

	private String url;
    private String label;
	private HashMap params;
    private List<Comment> comments;
    private Handler handler;

    public CommentFetcher(Handler handler) {
        url = ApiEndpoints.articleBaseUrl + "kk_requestmsg.x";
        params = new HashMap();
        // Lives as long as the instance, so a second send appends to the comments of the first.
        comments = ListUtil.newList();
        this.handler = handler;
    }
	
	public void setMsg(String msg) {
        params.put("msg", msg);
	}
	
	public void send() {
		requestWithAuthCallback(url, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object obj) {
                final String respBody = obj.toString();
                comments.addAll(JSON.parseArray(JSON.parseObject(respBody).getJSONObject("data").getString("info"), Comment.class));
                Message message = handler.obtainMessage(1, comments);
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(String err) {
                Message message = handler.obtainMessage(-1, label);
                // Replaces label as obj, so the receiver gets the error text.
                message.obj = err;
                handler.sendMessage(message);
            }
        });
    }
}
