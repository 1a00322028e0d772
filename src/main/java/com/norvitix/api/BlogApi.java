/*
 * Wraps the blog endpoints of the server and turns each reply into a typed value for a
 * ResponseCallback. Most methods pass a URL and the caller's map to the inherited
 * requestWithAuthCallback. They wrap the callback with a handler that parses the body with
 * org.json and maps "info" through HttpHelper onto AutoTalking, AutoComment or ZanUser objects;
 * action endpoints report success with null. The two upload methods skip that path: each starts
 * its own thread with a looper, calls fetchDataWithHeaders directly and runs the callback on that
 * thread. BlogApi declares no fields, so instances share no state of their own.
 */
package com.norvitix.api;

import android.os.Looper;

import com.norvitix.entity.AutoComment;
import com.norvitix.entity.AutoTalking;
import com.norvitix.entity.KanCheResponse;
import com.norvitix.entity.ZanUser;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.HttpHelper;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the blog endpoints under zsmc2. Most methods post through requestWithAuthCallback and
 * unwrap the same JSON envelope: a "result" of 1 means success, and any other value sends the
 * "info" text to onFailure. Transport failures and a body that is not JSON reach onFailure from
 * requestWithAuthCallback. A JSON array passes there as success; where a method here parses it as
 * an object, only a stack trace is printed and the caller's callback is never invoked.
 */
public class BlogApi extends NetworkRequest {
    /**
     * The constructor is private, so code outside this class gets an instance only through
     * newInstance, which builds a new object on each call.
     */
    private BlogApi(){}

    public static BlogApi newInstance() {
        return new BlogApi();
    }

    /**
     * 获取博文列表：type为0时按类型获取，否则按用户和类型获取
     */
    public void getBlogsByType(Map params, int type, final ResponseCallback callback) {
        // The URL depends only on type: 0 selects getblogbytype.x, and any other value, negative
        // ones included, selects getblogbyuidtype.x. params is sent unchanged to either endpoint.
        String url;
        if (type == 0) {
            url = ApiEndpoints.apiBaseUrl + "zsmc2/getblogbytype.x";
        } else {
            url = ApiEndpoints.apiBaseUrl + "zsmc2/getblogbyuidtype.x";
        }
        requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // The object is parsed here only to read index_t. "result" is not checked, so
                    // a reply whose result is not 1 still reaches onSuccess with whatever
                    // parseList makes of its "info".
                    JSONObject jsonObject = new JSONObject(result.toString());
                    List<AutoTalking> talkingList = null;
                    try {
                        // On IOException the list stays null and the response is still delivered,
                        // so callers may receive a KanCheResponse whose autoTalkingList is null.
                        talkingList = HttpHelper.parseList(result.toString(), "info", AutoTalking.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    KanCheResponse response = new KanCheResponse();
                    response.autoTalkingList = talkingList;
                    // optInt yields 0 when index_t is absent or not a number; for example, a reply
                    // without index_t gives index_t 0.
                    response.index_t = jsonObject.optInt("index_t");
                    callback.onSuccess(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // Errors that requestWithAuthCallback reports pass through with their message
                // unchanged.
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 获取未读博文数目
     */
    public void getUnreadBlogNum(Map params, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/getunreadblognum.x";
        requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // A reply with no "result", or with one that is not numeric, reads as 0 and
                    // takes the failure branch.
                    int resuleCode = jsonObject.optInt("result");
                    if (1 == resuleCode) {
                        // The count is delivered as a String, not a number; optString returns ""
                        // when "total" is absent, so {"result":1} gives onSuccess("").
                        String total = jsonObject.optString("total");
                        callback.onSuccess(total);
                    } else {
                        // optString returns "" when "info" is absent, so onFailure can receive an
                        // empty message.
                        callback.onFailure(jsonObject.optString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 获取某用户的博文
     */
    public void getBlogsByUid(HashMap params, final ResponseCallback callback) {
        // Parsing matches getBlogsByType: there is no "result" check, the list is null after an
        // IOException, and index_t defaults to 0.
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/getblogbyuid.x";
        requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    List<AutoTalking> talkingList = null;
                    try {
                        talkingList = HttpHelper.parseList(result.toString(), "info", AutoTalking.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    KanCheResponse response = new KanCheResponse();
                    response.autoTalkingList = talkingList;
                    response.index_t = jsonObject.optInt("index_t");
                    callback.onSuccess(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 赞
     */
    public void addBlogZan(HashMap params, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/addblogzan.x";
        requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    int resuleCode = jsonObject.optInt("result");
                    if (1 == resuleCode) {
                        // The like endpoint's success carries no data; onSuccess receives null, so
                        // callers must not dereference the argument.
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure(jsonObject.optString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 取消赞
     */
    public void delBlogZan(HashMap params, final ResponseCallback callback) {
        // Mirrors addBlogZan against delblogzan.x: success is onSuccess(null), and any other
        // result sends "info" to onFailure.
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/delblogzan.x";
        requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    int resuleCode = jsonObject.optInt("result");
                    if (1 == resuleCode) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure(jsonObject.optString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 发送问答博客
     *
     * @param attrMap   属性值
     * @param fileNames 文件
     */
    public void addWendaBlog(final HashMap<String, String> attrMap, final HashMap<String, File> fileNames, final ResponseCallback callback) {
        // Declared final so the anonymous thread below can read it.
        final String url = ApiEndpoints.apiBaseUrl + "zsmc2/addwendablog.x";
        // The upload runs on a new thread because fetchDataWithHeaders returns the reply directly
        // and would otherwise block the caller. Both callbacks run on this thread, not on the
        // caller's or the main thread, so UI work in them has to be posted elsewhere.
        new Thread() {
            @Override
            public void run() {
                // Looper.prepare gives this thread a message queue so that a callback may create a
                // Handler here; Android throws when a Handler is created on a thread without a
                // looper. It runs once, before any callback.
                Looper.prepare();
                try {
                    // The call blocks this thread until the reply has been read; attrMap and
                    // fileNames are passed as given.
                    String result = NetworkRequest.getInstance().fetchDataWithHeaders(url, attrMap, fileNames);
                    try {
                        // An empty reply comes back as null: String.valueOf makes it "null", which
                        // fails as JSON and is reported below.
                        JSONObject jsonObject = new JSONObject(String.valueOf(result));
                        int resuleCode = jsonObject.optInt("result");
                        if (1 == resuleCode) {
                            // On success the whole body is read again, and its "info" object
                            // becomes the AutoTalking that onSuccess receives.
                            AutoTalking talking = HttpHelper.parseValue(result, "info", AutoTalking.class);
                            callback.onSuccess(talking);
                        } else {
                            callback.onFailure(jsonObject.optString("info"));
                        }
                    } catch (IOException e) {
                        // An IOException from parsing "info", or a reply that is not JSON (the
                        // upload failed: an error status, the network or an empty reply), is
                        // reported with a fixed message. Below, only an exception thrown by the
                        // callback itself is caught, and it is only printed.
                        callback.onFailure("发送失败");
                        e.printStackTrace();
                    } catch (JSONException e) {
                        callback.onFailure("发送失败");
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Looper.loop processes messages posted to this thread, including any that a
                // callback queued, and returns only when the looper is quit. Nothing in this
                // method quits it, so the thread keeps running after the callback.
                Looper.loop();
            }
        }.start();
    }

    /**
     * 发送车系博客
     *
     * @param attrMap   属性值
     * @param fileNames 文件
     */
    public void addCheXiBlog(final HashMap<String, String> attrMap, final HashMap<String, File> fileNames, final ResponseCallback callback) {
        // Same flow as addWendaBlog, against the car-series endpoint. It uses its own thread with
        // a looper, runs callbacks on that thread, and sends the fixed "发送失败" message when the
        // reply is not JSON or parsing "info" fails.
        final String url = ApiEndpoints.apiBaseUrl + "zsmc2/addchexiblog.x";
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // The same blocking call as in addWendaBlog; only the URL differs.
                    String result = NetworkRequest.getInstance().fetchDataWithHeaders(url, attrMap, fileNames);
                    try {
                        JSONObject jsonObject = new JSONObject(String.valueOf(result));
                        int resuleCode = jsonObject.optInt("result");
                        if (1 == resuleCode) {
                            AutoTalking talking = HttpHelper.parseValue(result, "info", AutoTalking.class);
                            callback.onSuccess(talking);
                        } else {
                            callback.onFailure(jsonObject.optString("info"));
                        }
                    } catch (IOException e) {
                        callback.onFailure("发送失败");
                        e.printStackTrace();
                    } catch (JSONException e) {
                        callback.onFailure("发送失败");
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after each outcome handled above, so the looper starts whether the
                // upload succeeded or failed.
                Looper.loop();
            }
        }.start();
    }

    /**
     * 发布投票博文
     */
    public void addVoteBlog(Map params, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/addvoteblog.x";
        requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // Unlike the like and delete endpoints, success here yields data: "info" is
                    // parsed into an AutoTalking and handed to onSuccess.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    int resuleCode = jsonObject.optInt("result");
                    if (1 == resuleCode) {
                        AutoTalking talking = HttpHelper.parseValue(result.toString(), "info", AutoTalking.class);
                        callback.onSuccess(talking);
                    } else {
                        callback.onFailure(jsonObject.optString("info"));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 获取某个博文的评论
     */
    public void getBlogComments(HashMap params, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/getblogcomments.x";
        requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    int resuleCode = jsonObject.optInt("result");
                    if (1 == resuleCode) {
                        // An IOException from parseList is only printed and no callback runs,
                        // unlike getBlogsByType, which delivers a null list.
                        List<AutoComment> commentList = HttpHelper.parseList(result.toString(), "info", AutoComment.class);
                        callback.onSuccess(commentList);
                    } else {
                        callback.onFailure(jsonObject.optString("info"));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 增加评论
     */
    public void addBlogComment(HashMap params, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/addblogcomment.x";
        requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    int resuleCode = jsonObject.optInt("result");
                    if (1 == resuleCode) {
                        // The reply's "info" is mapped onto a single AutoComment, which onSuccess
                        // receives.
                        AutoComment comment = HttpHelper.parseValue(result.toString(), "info", AutoComment.class);
                        callback.onSuccess(comment);
                    } else {
                        callback.onFailure(jsonObject.optString("info"));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 投票
     */
    public void addVote(Map params, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/addvote.x";
        requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    int resuleCode = jsonObject.optInt("result");
                    if (1 == resuleCode) {
                        // Success carries no data and is reported as onSuccess(null).
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure(jsonObject.optString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 获取某个博文的点赞用户列表
     */
    public void getBlogZanList(HashMap params, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/getblogzanlist.x";
        requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    int resuleCode = jsonObject.optInt("result");
                    if (1 == resuleCode) {
                        // "info" is mapped onto a list of ZanUser; an IOException leaves the
                        // caller without any callback.
                        List<ZanUser> list = HttpHelper.parseList(result.toString(), "info", ZanUser.class);
                        callback.onSuccess(list);
                    } else {
                        callback.onFailure(jsonObject.optString("info"));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 删除博文
     */
    public void delBlog(HashMap params, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/delblog.x";
        requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    int resuleCode = jsonObject.optInt("result");
                    if (1 == resuleCode) {
                        // Success carries no data and is reported as onSuccess(null).
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure(jsonObject.optString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 添加链接博文
     */
    public void addLinkBlog(HashMap params, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/addlinkblog.x";
        requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    int resuleCode = jsonObject.optInt("result");
                    if (1 == resuleCode) {
                        // Same handling as delBlog: onSuccess(null) on result 1, otherwise "info"
                        // goes to onFailure.
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure(jsonObject.optString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 根据uid获取单篇博文
     */
    public void getOneBlogWithUid(HashMap params, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/getoneblogwithuid.x";
        requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    int resuleCode = jsonObject.optInt("result");
                    if (1 == resuleCode) {
                        // The nested try catches a mapping IOException inside the success branch;
                        // it is only printed and no callback runs. A JSONException from the outer
                        // parse also ends without a callback.
                        try {
                            AutoTalking infos = HttpHelper.parseValue(result.toString(), "info", AutoTalking.class);
                            callback.onSuccess(infos);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        callback.onFailure(jsonObject.optString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 关闭投票
     */
    public void closeVoteResult(HashMap params, final ResponseCallback callback) {
        // The path is spelled with capitals, unlike the other endpoints; changing its case changes
        // the URL that is requested.
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/closeVoteResult.x";
        requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    int resuleCode = jsonObject.optInt("result");
                    if (1 == resuleCode) {
                        // Success carries no data and is reported as onSuccess(null).
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure(jsonObject.optString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

}
