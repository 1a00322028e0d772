/*
 * Confirms a finished registration on a screen with no action bar and no back navigation. Its
 * confirm button broadcasts "auth_login_status_success" and then "need_to_finish", which
 * RegisteredUserActivity listens for to close itself, and sets RESULT_OK. It then calls
 * connectRongIm, which fetches a chat token for the stored uid, connects RongIM with it and opens
 * MainActivity on fragment 4. The chat token's response nests a second JSON document inside a
 * string field, so it is parsed twice.
 */
package com.norvitix.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.auth.UnreadCountListener;
import com.norvitix.activity.main.MainActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.application.RongChatManager;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.ApiEndpoints;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterOkActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_ok);
        getActionBar().hide();
        findViewById(R.id.btn_is_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login-status broadcast goes out first; need_to_finish then closes the
                // registration screen that registered for it.
                Intent intent = new Intent();
                intent.setAction("auth_login_status_success");
                sendBroadcast(intent);
                setResult(RESULT_OK);

                Intent intent1 = new Intent();
                intent1.setAction("need_to_finish");
                sendBroadcast(intent1);

                // finish only schedules the close, so connectRongIm still runs, and its
                // asynchronous callbacks later start MainActivity from this activity's context.
                finish();
                connectRongIm();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //不做任何处理
    }

    public void connectRongIm() {
        // The token is cleared before the request, so it stays empty unless the server returns a
        // new one.
        LocalApplication.getInstance().chatToken = "";
        String uid = LocalApplication.getInstance().prefs
                .getString("uid", "0");
        String url;
        // The uid "0" is the default when none is stored. In that case no request is made and the
        // method neither navigates nor finishes anything.
        if (!"0".equals(uid)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
            // The nick and headUrl values fall back to empty strings when missing.
            params.put("userName", LocalApplication.getInstance().prefs.getString("nick", ""));
            params.put("head", LocalApplication.getInstance().prefs.getString("headUrl", ""));
            url = ApiEndpoints.apiBaseUrl + "chat/gettoken.x?";
            NetworkRequest networkRequest = new NetworkRequest();
            LogUtils.debug("TAG", url + params.toString());
            networkRequest.requestWithAuthCallback(url, params, new ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    try {
                        // The top-level result must equal "1". In that case info.result is itself
                        // a JSON string and is parsed again to get the token. For example,
                        // {"result":"1","info":{"result":"{\"token\":\"T\"}"}} yields T.
                        if ("1".equals(new JSONObject(result.toString()).optString("result"))) {
                            mApp.chatToken = new JSONObject(new JSONObject(result.toString()).getJSONObject("info").optString("result")).optString("token");
                            // onSuccess and onTokenIncorrect both set up the unread listener,
                            // initialise RongChatManager and open MainActivity on fragment 4, but
                            // onSuccess does so only when RongIM.getInstance is non-null. onError
                            // does nothing.
                            RongIM.connect(mApp.chatToken, new RongIMClient.ConnectCallback() {
                                @Override
                                public void onSuccess(String userId) {
                                    LogUtils.debug("TAG", "chat connect success");
                                    if (RongIM.getInstance() != null) {
                                        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new UnreadCountListener());
                                        RongChatManager.getInstance().initRongIm();
                                        LogUtils.debug("TAG", "set other listener");
                                        dissmissDialog();
                                        startActivity(new Intent(mContext, MainActivity.class).putExtra("fragmentNum", 4));
                                        finish();
                                    }
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }

                                @Override
                                public void onTokenIncorrect() {
                                    LogUtils.debug("TAG", "chat connect fail");
                                    RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new UnreadCountListener());
                                    RongChatManager.getInstance().initRongIm();
                                    LogUtils.debug("TAG", "set other listener");
                                    dissmissDialog();
                                    startActivity(new Intent(mContext, MainActivity.class).putExtra("fragmentNum", 4));
                                    finish();
                                }
                            });
                        } else {
                            // Any result other than "1" still opens MainActivity, just without a
                            // chat connection.
                            dissmissDialog();
                            startActivity(new Intent(mContext, MainActivity.class).putExtra("fragmentNum", 4));
                            finish();
                        }
                    } catch (Exception e) {
                        // A malformed response or a missing info object lands here and also
                        // continues to MainActivity.
                        LogUtils.error("TAG","token..............."+e.getMessage());
                        dissmissDialog();
                        startActivity(new Intent(mContext, MainActivity.class).putExtra("fragmentNum", 4));
                        finish();
                    }
                }

                @Override
                public void onFailure(String error) {
                }
            });
        }
    }
}
