/*
 * User profile, follow, SMS and feedback requests. Each method posts the caller's map to one
 * endpoint. loadUserInfo, loadFocusList, sendSms, bindPhone and cancelAttention use
 * requestWithCallback; the other methods use the inherited requestWithAuthCallback. Only
 * loadUserInfo and loadBlogCount check the result field themselves. sendSms, bindPhone,
 * cancelAttention and submitFeedback map the whole reply onto SubmitReturns, and requestMessage
 * maps only its data field, so the caller reads the outcome from that object. loadUserInfo also
 * calls LocalApplication.clearPreferences when the result is not 1.
 */
package com.norvitix.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AttentionFans;
import com.norvitix.entity.BlogNum;
import com.norvitix.entity.MyUserInfo;
import com.norvitix.entity.SubmitReturns;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.HttpHelper;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserApi extends NetworkRequest {

    private UserApi() {
    }

    public static UserApi getInstance() {
        // A new instance per call; nothing is held between requests.
        return new UserApi();
    }

    /**
     * 加载用户信息
     */
    public void loadUserInfo(HashMap map, final ResponseCallback callback) {
        requestWithCallback(ApiEndpoints.apiBaseUrl + "zsmc2/userExt/getMyByUid.x", map, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String dataStr = data.toString();
                JsonNode node = null;
                if (dataStr != null) {
                    try {
                        node = HttpHelper.mapper.readTree(dataStr);
                        // asInt gives 0 when result is missing, which counts as a rejection below.
                        int result = node.path("result").asInt();
                        if (result == 1) {
                            MyUserInfo info = HttpHelper.parseValue(dataStr, "info", MyUserInfo.class);
                            callback.onSuccess(info);
                        } else {
                            // clearPreferences runs before the failure is reported. The side
                            // effect therefore happens even if the caller ignores onFailure.
                            LocalApplication.getInstance().clearPreferences();
                            String resultMsg = node.path("info").asText();
                            callback.onFailure(resultMsg);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The failure message is e.toString(), which includes the exception class
                        // name. RaffleApi passes the getMessage text instead.
                        callback.onFailure(e.toString());
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 加载我的粉丝/关注列表
     */
    public void loadFocusList(HashMap map, String type, final ResponseCallback callback) {
        String url = "";
        // Only the exact string attention selects the focus list. Any other type selects the fans
        // endpoint, and a null type throws here.
        if (type.equals("attention")) {
            url = ApiEndpoints.apiBaseUrl + "zsmc2/userFocus/getUserFocusCoolByPageUid.x";
        } else {
            url = ApiEndpoints.apiBaseUrl + "zsmc2/userFans/getUserFansByPageUid.x";
        }

        requestWithCallback(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String dataStr = data.toString();
                if (dataStr != null) {
                    try {
                        // There is no result check: whatever the info array holds is parsed and
                        // passed on.
                        List<AttentionFans> list = HttpHelper.parseList(dataStr, "info", AttentionFans.class);
                        callback.onSuccess(list);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 获取手机验证码
     */
    public void sendSms(HashMap map, final ResponseCallback callback) {
        requestWithCallback(ApiEndpoints.apiBaseUrl + "smsserver.x", map, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String dataStr = data.toString();
                if (dataStr != null) {
                    try {
                        // The whole reply is mapped onto SubmitReturns, and the caller reads the
                        // outcome from that object.
                        SubmitReturns returns = HttpHelper.parseJson(dataStr, SubmitReturns.class);
                        callback.onSuccess(returns);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    public void bindPhone(HashMap map, final ResponseCallback callback) {
        requestWithCallback(ApiEndpoints.apiBaseUrl + "zsmc2/bindPhone.x", map, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String dataStr = data.toString();
                if (dataStr != null) {
                    try {
                        // Parsed the same way as in sendSms, but for the phone-binding endpoint.
                        SubmitReturns returns = HttpHelper.parseJson(dataStr, SubmitReturns.class);
                        callback.onSuccess(returns);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 用户请求消息
     */
    public void requestMessage(int type, Map<String, Object> params, final ResponseCallback callback) {
        // The request body comes from the inherited buildMessage, the same way as in
        // CarApi.loadMyAttention.
        HashMap<String, String> hashMap = buildMessage(type, params);
        requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "requestmsg.x", hashMap, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String dataStr = data.toString();
                if (dataStr != null) {
                    try {
                        JsonNode node = HttpHelper.mapper.readTree(dataStr);
                        // Only the reply's data object is mapped onto SubmitReturns; fields
                        // outside data are ignored.
                        SubmitReturns returns = HttpHelper.parseJson(node.path("data").toString(), SubmitReturns.class);
                        callback.onSuccess(returns);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure(e.toString());
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });

    }

    // 关注
    public void addAttention(Map map, final ResponseCallback callback) {
        requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "zsmc2/userFocus/addUserFocusCool.x", map, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String dataStr = data.toString();
                if (dataStr != null) {
                    try {
                        LogUtils.log("sendAttention", dataStr);
                        // The info object is mapped onto MyUserInfo without checking result first.
                        MyUserInfo info = HttpHelper.parseValue(dataStr, "info", MyUserInfo.class);
                        callback.onSuccess(info);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    // 取消关注
    public void cancelAttention(Map map, final ResponseCallback callback) {
        // Unlike addAttention, this request goes through requestWithCallback, and it returns the
        // whole reply as SubmitReturns rather than a MyUserInfo.
        requestWithCallback(ApiEndpoints.apiBaseUrl + "zsmc2/userFocus/cancelFocusCool.x", map, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String dataStr = data.toString();
                if (dataStr != null) {
                    try {
                        SubmitReturns returns = HttpHelper.parseJson(dataStr, SubmitReturns.class);
                        callback.onSuccess(returns);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 获取用户的博文等数量
     */
    public void loadBlogCount(HashMap map, final ResponseCallback callback) {
        requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "zsmc2/getblogcountsbyuid.x?", map, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String dataStr = data.toString();
                JsonNode node = null;
                if (dataStr != null) {
                    try {
                        node = HttpHelper.mapper.readTree(dataStr);
                        int result = node.path("result").asInt();
                        // On result 1, info is mapped onto BlogNum; otherwise the info text
                        // becomes the failure message, empty if info is absent.
                        if (result == 1) {
                            BlogNum info = HttpHelper.parseValue(dataStr, "info", BlogNum.class);
                            callback.onSuccess(info);
                        } else {
                            String resultMsg = node.path("info").asText();
                            callback.onFailure(resultMsg);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 提交反馈意见
     */
    public void submitFeedback(Map map, final ResponseCallback callback) {
        requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "zsmc2/opinionFeedback/add.x", map, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String dataStr = data.toString();
                if (dataStr != null) {
                    try {
                        // Uses the same SubmitReturns parsing as sendSms, so the feedback outcome
                        // is read from the returned object.
                        SubmitReturns returns = HttpHelper.parseJson(dataStr, SubmitReturns.class);
                        callback.onSuccess(returns);
                    } catch (IOException e) {
                        e.printStackTrace();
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
