/*
 * Wraps the car reservation, review, upload and sale-cancel endpoints behind asynchronous
 * ResponseCallback calls. The form-post methods pass a URL and parameter map to the inherited
 * requestWithAuthCallback, then read the JSON envelope in its success callback: a "result" of 1 is
 * success, and any other value sends the "info" node to onFailure. The multipart methods instead
 * start a new thread. Each one prepares a Looper, makes a blocking fetchDataWithHeaders call on
 * NetworkRequest.getInstance(), reports through the callback on that same thread and then enters
 * Looper.loop. One static upload listener is shared by every instance and is passed to setUser
 * before three of the uploads.
 */
package com.norvitix.api;

import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.norvitix.entity.OrderDetailBeen;
import com.norvitix.entity.OrderInfoBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.UploadHelper;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.HttpHelper;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarReserveApi extends NetworkRequest {
    /**
     * Static, so it is one value for all instances; setUser writes it through an instance
     * reference, which changes it for every instance at once.
     */
    private static UploadHelper.UploadListener user;

    /**
     * The constructor is private, so callers outside the class get instances only through this
     * factory, and each call returns a fresh object.
     */
    public static CarReserveApi newInstance() {
        return new CarReserveApi();
    }

    private CarReserveApi() {
    }

    /**
     * Posts the map with authentication. A "result" of 1 maps the "info" object to OrderInfoBeen
     * and passes that object to onSuccess.
     */
    public void getReservationDeposit(HashMap map, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "zsmc3_getCarReservation_deposit.x";
        requestWithAuthCallback(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                String json = result.toString();
                try {
                    JsonNode node = HttpHelper.mapper.readTree(json);
                    // intValue returns 0 for a missing node and for non-numeric nodes, so a
                    // missing "result" or a text "1" both take the failure branch.
                    if (node.path("result").intValue() == 1) {
                        OrderInfoBeen info = HttpHelper.parseValue(json, "info", OrderInfoBeen.class);
                        callback.onSuccess(info);
                    } else {
                        // JsonNode.toString gives JSON text, so a text info such as full arrives
                        // as "full" with its quotes, and an object arrives as its JSON.
                        callback.onFailure(node.path("info").toString());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Covers a body that Jackson cannot parse; the caller receives the exception's
                    // class name and message.
                    callback.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * On success this passes the "info" node's JSON text as a String, not a parsed entity, so a
     * text info keeps its quotes.
     */
    public void addCarReserve(HashMap map, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "zsmc3_addCarReserve.x";
        requestWithAuthCallback(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                String json = result.toString();
                try {
                    JsonNode node = HttpHelper.mapper.readTree(json);
                    if (node.path("result").intValue() == 1) {
                        String returnStr = node.path("info").toString();
                        callback.onSuccess(returnStr);
                    } else {
                        String returnStr = node.path("info").toString();
                        callback.onFailure(returnStr);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * 查看预订详情
     */
    public void getReservationInfo(HashMap map, final ResponseCallback callback) {
        // Uses the same envelope handling as getReservationDeposit, but maps "info" to
        // OrderDetailBeen.
        String url = ApiEndpoints.apiBaseUrl + "zsmc3_getCarReservationInfo.x";
        requestWithAuthCallback(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                String json = result.toString();
                try {
                    JsonNode node = HttpHelper.mapper.readTree(json);
                    if (node.path("result").intValue() == 1) {
                        OrderDetailBeen info = HttpHelper.parseValue(json, "info", OrderDetailBeen.class);
                        callback.onSuccess(info);
                    } else {
                        callback.onFailure(node.path("info").toString());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }


    /**
     * The text fields and the named files go in one multipart request on a new thread, so the
     * caller returns at once and the callback fires on that thread.
     */
    public void addReview(final HashMap<String, String> map,
                          final HashMap<String, File> uploadFiles,
                          final ResponseCallback callback) {
        final String url = ApiEndpoints.apiBaseUrl + "zsmc3_addreview_addvalidation.x";
        new Thread() {
            @Override
            public void run() {
                // prepare gives this thread a Looper, so code that the callback runs here can
                // create a Handler without throwing.
                Looper.prepare();
                try {

                    // Blocks until the server answers; this call is the reason the work runs off
                    // the calling thread.
                    String result = NetworkRequest.getInstance().fetchDataWithHeaders(url, map, uploadFiles);

                    try {
                        // This method reads the envelope with org.json; optInt returns 0 when
                        // "result" is absent, which takes the failure branch.
                        JSONObject object = new JSONObject(result);
                        int code = object.optInt("result");
                        if (1 == code) {
                            // A successful review carries no payload, so the value passed on is
                            // null.
                            callback.onSuccess(null);
                        } else {
                            callback.onFailure(object.optString("info"));
                        }
                    } catch (JSONException e) {
                        // A body that is not a JSON object gets the fixed failure text instead of
                        // the parser message.
                        callback.onFailure("发送失败");
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // loop keeps the thread alive and processes messages posted to its Looper; it
                // returns only after that Looper is quit.
                Looper.loop();
            }
        }.start();
    }

    /**
     * The URL ends in "?", unlike addReview's URL. One outer catch turns any failure, from the
     * fetch or from parsing, into the fixed failure text.
     */
    public void verifyTemaihuiPurchase(final HashMap<String, String> map, final HashMap<String, File> uploadFiles,
                              final ResponseCallback callback) {
        final String url = ApiEndpoints.apiBaseUrl + "zsmc3/temaihuigoucheyanzheng.x?";
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    CarReserveApi.this.setUser(user);
                    String result = NetworkRequest.getInstance().fetchDataWithHeaders(url, map, uploadFiles);

                    JSONObject object;

                        // The JSONObject constructor throws on a null or non-object body, and the
                        // outer catch handles that.
                        object = new JSONObject(result);

                    int code = object.optInt("result");
                    if (1 == code) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure(object.optString("info"));
                    }

                } catch (Exception e) {
                    callback.onFailure("发送失败");
                    e.printStackTrace();
                }
                Looper.loop();
            }
        }.start();
    }
    /**
     * 文件上传接口
     */
    public void uploadFile(final HashMap<String, String> map,
                           final HashMap<String, File> uploadFiles,
                           final ResponseCallback callback) {
        // This endpoint uses a different envelope. An "error" of 0 is success and passes the whole
        // JSONObject on; any other value sends the "message" field to onFailure.
        final String url = ApiEndpoints.apiBaseUrl + "uploadserver.x?";
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    CarReserveApi.this.setUser(user);
                    String result = NetworkRequest.getInstance().fetchDataWithHeaders(url, map, uploadFiles);
                    JSONObject object = new JSONObject(result);
                    // optInt gives 0 when "error" is absent, so {} counts as success and
                    // {"error":2,"message":"x"} fails with x.
                    int errorCode = object.optInt("error");
                    if (errorCode == 0) {
                        callback.onSuccess(object);
                    } else {
                        callback.onFailure(object.optString("message"));
                    }
                } catch (Exception e) {
                    callback.onFailure("发送失败");
                    // Logs through LogUtils under the tag "TAG" instead of printing a stack trace.
                    LogUtils.error("TAG", e.toString());
                }
                Looper.loop();
            }
        }.start();
    }


    /**
     * 修改头像
     */
    public void updateHead(final HashMap<String, String> map,
                           final HashMap<String, File> uploadFiles,
                           final ResponseCallback callback) {
        // Uses the same error/message envelope as uploadFile, but only JSON parsing sits inside a
        // try block.
        final String url = ApiEndpoints.apiBaseUrl + "zsmc2/userExt/updateHead.x";
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                // Starting at null lets a failed parse be detected below, where null selects the
                // fixed failure text.
                JSONObject object = null;
                CarReserveApi.this.setUser(user);
                String result = NetworkRequest.getInstance().fetchDataWithHeaders(url, map, uploadFiles);
                try {
                    object = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (object == null) {
                    callback.onFailure("发送失败");
                } else {
                    // optInt returns 0 when "error" is missing, so that case passes the object to
                    // onSuccess.
                    int errorCode = object.optInt("error");
                    if (errorCode == 0) {
                        callback.onSuccess(object);
                    } else {
                        callback.onFailure(object.optString("message"));
                    }
                }
                Looper.loop();
            }
        }.start();
    }


    public void setUser(UploadHelper.UploadListener user) {
        this.user = user;
    }


    public void reset() {
    }


    /**
     * 取消抢购
     */
    public void cancelTemaihui(Map map, final ResponseCallback callback) {
        // Takes a plain Map; a "result" of 1 calls onSuccess with null, and any other value sends
        // the quoted "info" JSON text to onFailure.
        String url = ApiEndpoints.apiBaseUrl + "zsmc3/temaihui_canceldetail.x";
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
                    callback.onFailure(e.toString());
                }

            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

}
