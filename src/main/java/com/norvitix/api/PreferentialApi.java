/*
 * Fetches marketing lists, event details, group-buy details and market quotes, and submits event
 * sign-ups. Each method maps the body straight to an entity through HttpHelper.parseValue (one
 * key) or parseJson (the whole body), and none checks a result code. getPreferentialList picks its
 * endpoint from a type string. It returns either the plain list or the list paired with raffle
 * data, so callers must check which of the two objects they received. addHuodongSignup is the only
 * call that uses authentication.
 */
package com.norvitix.api;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.norvitix.entity.AllPreferential;
import com.norvitix.entity.AllPreferentialLottery;
import com.norvitix.entity.Event;
import com.norvitix.entity.GroupBuy;
import com.norvitix.entity.Lottery;
import com.norvitix.entity.PushQuotes;
import com.norvitix.entity.SubmitReturns;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.HttpHelper;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PreferentialApi extends NetworkRequest {

    public static PreferentialApi newInstance(){
        return new PreferentialApi();
    }

    private PreferentialApi(){
    }


    /**
     * 获取营销策略列表
     */
    public void getPreferentialList(HashMap map, String type, final ResponseCallback callback) {
        // Worked cases: "9" goes to preferential_list, "3" or "4" to get_baoming_byuid, and null
        // or any other value to preferential_type_list.
        String hostUrl;
        if (type != null && type.equals("9")) {
            hostUrl = ApiEndpoints.apiBaseUrl + "zsmc2/preferential_list.x";
        } else if ("3".equals(type) || "4".equals(type)) {
            hostUrl = ApiEndpoints.apiBaseUrl + "zsmc2/get_baoming_byuid.x";
        } else {
            hostUrl = ApiEndpoints.apiBaseUrl + "zsmc2/preferential_type_list.x";
        }
        requestWithCallback(hostUrl, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                String json = result.toString();

                AllPreferential allPreferential;
                try {
                    AllPreferentialLottery allPreferentialLottery = new AllPreferentialLottery();
                    allPreferential = HttpHelper.parseValue(json, "info", AllPreferential.class);
                    // contains scans the raw text, so "raffle" appearing anywhere, in a value or
                    // as a key, selects the lottery branch.
                    if (json.contains("raffle")) {
                        Lottery lottery = HttpHelper.parseValue(json, "raffle", Lottery.class);
                        allPreferentialLottery.lottery = lottery;
                        allPreferentialLottery.allPreferential = allPreferential;
                        // In this branch the callback receives an AllPreferentialLottery wrapping
                        // both parts; otherwise it receives the AllPreferential alone.
                        callback.onSuccess(allPreferentialLottery);
                    } else
                        callback.onSuccess(allPreferential);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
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

    public void getHuodong(Map map, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/preferential_huodong.x";
        requestWithCallback(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                String json = result.toString();
                if (json != null) {
                    Event event;
                    try {
                        // The "info" object is mapped to Event and passed on.
                        event = HttpHelper.parseValue(json, "info", Event.class);
                        callback.onSuccess(event);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    public void addHuodongSignup(Map map, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/add_huodong_baoming.x";
        requestWithAuthCallback(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                String json = result.toString();
                if (json != null) {
                    SubmitReturns submitReturns;
                    try {
                        // The whole response body, not one key of it, is mapped to SubmitReturns.
                        submitReturns = HttpHelper.parseJson(json, SubmitReturns.class);
                        callback.onSuccess(submitReturns);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                        callback.onFailure(e.getMessage());
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                        callback.onFailure(e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * 获取团购信息
     */
    public void getGroupBuy(Map map, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/preferential_tuangou.x";
        requestWithCallback(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                String json = result.toString();
                if (json != null) {
                    GroupBuy groupBuy;
                    try {
                        // The "info" object is mapped to GroupBuy.
                        groupBuy = HttpHelper.parseValue(json, "info", GroupBuy.class);
                        callback.onSuccess(groupBuy);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * 获取行情优惠
     */
    public void getQuotesById(HashMap map, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/hangqingbyid.x";
        requestWithCallback(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                String json = result.toString();
                if (json != null) {
                    PushQuotes quotes;
                    try {
                        // The whole body is mapped to PushQuotes.
                        quotes = HttpHelper.parseJson(json, PushQuotes.class);
                        callback.onSuccess(quotes);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }


}
