/*
 * Sends the caller's map to the user-detail update endpoint through requestWithAuthCallback and
 * hands onSuccess a SubmitReturns mapped from the whole reply. Failures that
 * requestWithAuthCallback reports are forwarded unchanged.
 */
package com.norvitix.api;

import com.norvitix.entity.SubmitReturns;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.HttpHelper;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;

public class UserExtApi extends NetworkRequest {
    /**
     * The constructor is private, so instances come only from newInstance, one new object per
     * call.
     */
    private UserExtApi(){}

    public static UserExtApi newInstance() {
        return new UserExtApi();
    }

    /**
     * 修改用户详细信息
     */
    public void updateUserExt(HashMap params, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/userExt/update.x";
        requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                String responseStr = result.toString();
                if (responseStr != null) {
                    try {
                        // The whole reply becomes a SubmitReturns, with no separate "result" check
                        // here. A parse failure prints the trace and is reported through
                        // onFailure.
                        SubmitReturns submitReturns = HttpHelper.parseObject(responseStr, SubmitReturns.class);
                        callback.onSuccess(submitReturns);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The message is the exception's own text, not a fixed string as in the
                        // other clients, and Throwable.getMessage can return null.
                        callback.onFailure(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

}
