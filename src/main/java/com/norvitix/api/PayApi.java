/*
 * Creates payment orders for WeChat Pay and Alipay and queries a WeChat order's status. Each
 * method posts its parameters with authentication to one endpoint and reads the JSON envelope. A
 * "result" of 1 maps "info" to WechatPayBeen or AlipayaddBeen, or passes null for the query; any
 * other value sends the info node's JSON text to onFailure. Each provider has two order methods,
 * and they differ only in endpoint and in the parameter map type they accept.
 */
package com.norvitix.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.norvitix.entity.AlipayaddBeen;
import com.norvitix.entity.WechatPayBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.HttpHelper;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PayApi extends NetworkRequest {

    /**
     * Every factory here builds a new instance; none of them caches one, so getInstance does not
     * return a shared object.
     */
    public static PayApi newInstance() {
        return new PayApi();
    }

    public static PayApi getInstance11() {
        return newInstance();
    }

    public static PayApi getInstance() {
        return newInstance();
    }

    private PayApi() {
    }

    /**
     * The _qctm variant of the WeChat order; on success the caller receives the parsed
     * WechatPayBeen.
     */
    public void addQctmWechatOrder(HashMap map, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "weixin/pay/addorder_qctm.x";
        requestWithAuthCallback(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                String json = result.toString();
                try {
                    JsonNode node = HttpHelper.mapper.readTree(json);
                    // intValue returns 0 for a missing or text "result", so only a numeric 1
                    // counts as success.
                    if (node.path("result").intValue() == 1) {
                        WechatPayBeen info = HttpHelper.parseValue(json, "info", WechatPayBeen.class);
                        callback.onSuccess(info);
                    } else {
                        callback.onFailure(node.path("info").toString());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // getMessage can be null, so onFailure may receive null here.
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Uses the same handling as addQctmWechatOrder but posts to the plain addorder endpoint and
     * accepts any Map.
     */
    public void addWechatOrder(Map map, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "weixin/pay/addorder.x";
        requestWithAuthCallback(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                String json = result.toString();
                try {
                    JsonNode node = HttpHelper.mapper.readTree(json);
                    if (node.path("result").intValue() == 1) {
                        WechatPayBeen info = HttpHelper.parseValue(json, "info", WechatPayBeen.class);
                        callback.onSuccess(info);
                    } else {
                        callback.onFailure(node.path("info").toString());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * On success the Alipay order's "info" is mapped to AlipayaddBeen for the caller.
     */
    public void addAlipayOrder(Map map, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "alipayaddorder.x";
        requestWithAuthCallback(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                String json = result.toString();
                try {
                    JsonNode node = HttpHelper.mapper.readTree(json);
                    if (node.path("result").intValue() == 1) {
                        AlipayaddBeen info = HttpHelper.parseValue(json, "info", AlipayaddBeen.class);
                        callback.onSuccess(info);
                    } else {
                        callback.onFailure(node.path("info").toString());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * The _qctm Alipay variant, with the same envelope handling as addAlipayOrder.
     */
    public void addAlipayOrderQctm(HashMap map, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "alipayaddorder_qctm.x";
        requestWithAuthCallback(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                String json = result.toString();
                try {
                    JsonNode node = HttpHelper.mapper.readTree(json);
                    if (node.path("result").intValue() == 1) {
                        AlipayaddBeen info = HttpHelper.parseValue(json, "info", AlipayaddBeen.class);
                        callback.onSuccess(info);
                    } else {
                        callback.onFailure(node.path("info").toString());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * A paid order gives onSuccess(null), and any other result sends the info JSON text to
     * onFailure.
     */
    public void queryWechatOrder(HashMap map, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "weixin/pay/queryorder.x";
        requestWithAuthCallback(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                String json = result.toString();
                try {
                    JsonNode node = HttpHelper.mapper.readTree(json);
                    if (node.path("result").intValue() == 1) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure(node.path("info").toString());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }
}
