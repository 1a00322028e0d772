/*
 * Raffle and voucher requests, each sent through the inherited requestWithAuthCallback with the
 * caller's map posted as is. Every reply is parsed with Jackson; a result of 1 is success, and any
 * other value makes the info text the failure message. confirmAward, submitInviteCode and
 * addVoucherInfo report success with null data. loadAwardRecords parses info into a list of
 * RaffleRecord, and loadVoucherInfo parses it into a MaiCheUser. loadVoucherInfo alone treats a
 * parse error as a success.
 */
package com.norvitix.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.norvitix.entity.MaiCheUser;
import com.norvitix.entity.RaffleRecord;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.HttpHelper;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class RaffleApi extends NetworkRequest {

    private RaffleApi() {
    }

    public static RaffleApi getInstance() {
        // Returns a new instance on each call; the class has no fields to share.
        return new RaffleApi();
    }

    /**
     * 获取预约抽奖记录
     */
    public void loadAwardRecords(HashMap map, final ResponseCallback callback) {
        requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "raffle/getawardrecord.x", map, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String dataStr = data.toString();
                JsonNode node = null;
                if (dataStr != null) {
                    try {
                        node = HttpHelper.mapper.readTree(dataStr);
                        // asInt gives 0 for a missing or non-numeric result, so such a reply is a
                        // failure. asText on a missing info gives an empty message.
                        int result = node.path("result").asInt();
                        if (result == 1) {
                            // The list parsed from info is cast to ArrayList before it is passed
                            // on.
                            ArrayList<RaffleRecord> list = (ArrayList<RaffleRecord>) HttpHelper.parseList(dataStr, "info", RaffleRecord.class);
                            callback.onSuccess(list);
                        } else {
                            callback.onFailure(node.path("info").asText());
                        }
                    } catch (IOException e) {
                        // A parse error is printed and reported to the caller as a failure.
                        e.printStackTrace();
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

    /**
     * 确认获奖
     */
    public void confirmAward(HashMap map, final ResponseCallback callback) {
        requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "raffle/sureaward.x", map, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String dataStr = data.toString();
                JsonNode node = null;
                if (dataStr != null) {
                    try {
                        // Parsing is kept apart from the result check so that a malformed reply
                        // reports its error and returns before node, still null, is read.
                        node = HttpHelper.mapper.readTree(dataStr);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure(e.getMessage());
                        return;
                    }
                    int result = node.path("result").asInt();
                    if (result == 1) {
                        // Success carries no payload; the caller learns only that result was 1.
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure(node.path("info").asText());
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
     * 填写抽奖邀请码
     */
    public void submitInviteCode(HashMap map, final ResponseCallback callback) {
        requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "raffle/inputinvitecode.x", map, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String dataStr = data.toString();
                JsonNode node = null;
                if (dataStr != null) {
                    try {
                        // Follows the same steps as confirmAward: a parse error reports its
                        // message, result 1 is a success with null data, and anything else passes
                        // on the info text.
                        node = HttpHelper.mapper.readTree(dataStr);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure(e.getMessage());
                        return;
                    }
                    int result = node.path("result").asInt();
                    if (result == 1) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure(node.path("info").asText());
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
     * 新增代金券个人信息
     */
    public void addVoucherInfo(HashMap map, final ResponseCallback callback) {
        requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "raffle/addgouchereninfo.x", map, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String dataStr = data.toString();
                JsonNode node = null;
                if (dataStr != null) {
                    try {
                        // Same handling again: a parse error, result 1 and any other result each
                        // lead to exactly one callback.
                        node = HttpHelper.mapper.readTree(dataStr);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure(e.getMessage());
                        return;
                    }
                    int result = node.path("result").asInt();
                    if (result == 1) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure(node.path("info").asText());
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
     * 获取已填写代金券信息
     */
    public void loadVoucherInfo(HashMap map, final ResponseCallback callback) {
        requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "raffle/getgouchereninfo_inputed.x", map, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String dataStr = data.toString();
                JsonNode node = null;
                if (dataStr != null) {
                    try {
                        node = HttpHelper.mapper.readTree(dataStr);
                        int result = node.path("result").asInt();
                        if (result == 1) {
                            // On result 1, the info object is mapped onto a MaiCheUser and passed
                            // on whole.
                            MaiCheUser info = HttpHelper.parseValue(dataStr, "info", MaiCheUser.class);
                            callback.onSuccess(info);
                        } else {
                            callback.onFailure(node.path("info").asText());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onSuccess(new MaiCheUser()); // 解析出错时按未填写状态返回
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
