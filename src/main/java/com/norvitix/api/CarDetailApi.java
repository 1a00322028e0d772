/*
 * Wraps the car-series detail endpoints and turns each reply into entity objects for a
 * ResponseCallback. Requests go through the inherited requestWithAuthCallback, with parameter maps
 * built here from typed arguments or taken from the caller; the two requestmsg.x calls build
 * theirs with buildMessage. Replies are read as Jackson trees or mapped through HttpHelper onto
 * CarAllInfo, CarInfoModel, CarFuelModel, CarStyleColor, WordOfMouth or BrandCarCover. Where a
 * handler checks "result", it compares it with 1, and most handlers report a parse failure as the
 * fixed message "数据异常". CarDetailApi declares no fields, so instances share no state of their own.
 */
package com.norvitix.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.norvitix.entity.BrandCarCover;
import com.norvitix.entity.CarAllInfo;
import com.norvitix.entity.CarStyleColor;
import com.norvitix.entity.CarFuelModel;
import com.norvitix.entity.CarInfoModel;
import com.norvitix.entity.SubmitReturns;
import com.norvitix.entity.WordOfMouth;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.HttpHelper;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarDetailApi extends NetworkRequest {
    /**
     * The constructor is private, so instances come only from newInstance or getInstance.
     */
    private CarDetailApi(){}

    public static CarDetailApi newInstance() {
        return new CarDetailApi();
    }

    /**
     * getInstance only calls newInstance, so each call returns a new object, not a shared one. A
     * call written CarDetailApi.getInstance() reaches this static method, not
     * NetworkRequest.getInstance().
     */
    public static CarDetailApi getInstance() {
        return newInstance();
    }

    /**
     * 获取车系_详情信息
     *
     * @param cppDetailId 车系id
     * @param uid         不为空时一并提交
     */
    public void getCarAllInfo(int type, int cppDetailId, String uid, final ResponseCallback callback) {
        // Numbers are sent as decimal strings; for example, cppDetailId 42 becomes "42".
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/cardetail/m_zongshu.x";
        HashMap<String, String> attrMap = new HashMap<String, String>();
        attrMap.put("cppDetailId", cppDetailId + "");
        attrMap.put("type", type + "");
        // A null or empty uid is omitted from the request.
        if(uid != null && !"".equals(uid)){
            // Appending "" to a non-null String leaves its value unchanged.
            attrMap.put("uid", uid + "");
        }
        requestWithAuthCallback(url, attrMap, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                JsonNode resultNode = null;
                try {
                    // readTree parses the whole reply; malformed JSON throws a Jackson exception,
                    // which is an IOException and lands in the catch below.
                    resultNode = HttpHelper.mapper.readTree(response.toString());
                    // intValue returns 0 unless the node is numeric, so a missing "result" and a
                    // textual "1" both take the failure branch; {"result":"1"} is reported as a
                    // failure.
                    int result = resultNode.path("result").intValue();
                    if (result == 1) {
                        // The tree is written back to JSON text for parseValue, which maps its
                        // "info" onto CarAllInfo.
                        CarAllInfo carAllInfo = HttpHelper.parseValue(resultNode.toString(), "info", CarAllInfo.class);
                        callback.onSuccess(carAllInfo);
                    } else {
                        // toString gives the JSON text of the "info" node, so
                        // {"result":0,"info":"no data"} reaches onFailure as no data wrapped in
                        // double quotes, and an object arrives as its JSON.
                        callback.onFailure(resultNode.path("info").toString());
                    }
                } catch (IOException e) {
                    // A parse failure prints the trace and reports a fixed message, as in
                    // getCarFuelModels.
                    callback.onFailure("数据异常");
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
     * 根据城市id获取车系_详情信息
     *
     * @param cppDetailId 车系id
     * @param uid         不为空时一并提交
     */
    public void getCarAllInfoByCity(int cityId, int type, int cppDetailId, String uid, final ResponseCallback callback) {
        // This zsmc3 endpoint also sends cityId; the uid rule, the parsing and the error messages
        // match getCarAllInfo.
        String url = ApiEndpoints.apiBaseUrl + "zsmc3/m_zongshu.x";
        HashMap<String, String> attrMap = new HashMap<String, String>();
        attrMap.put("cppDetailId", cppDetailId + "");
        attrMap.put("type", type + "");
        attrMap.put("cityId", cityId + "");
        if(uid != null && !"".equals(uid)){
            attrMap.put("uid", uid + "");
        }
        requestWithAuthCallback(url, attrMap, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                JsonNode resultNode = null;
                try {
                    resultNode = HttpHelper.mapper.readTree(response.toString());
                    int result = resultNode.path("result").intValue();
                    if (result == 1) {
                        CarAllInfo carAllInfo = HttpHelper.parseValue(resultNode.toString(), "info", CarAllInfo.class);
                        callback.onSuccess(carAllInfo);
                    } else {
                        callback.onFailure(resultNode.path("info").toString());
                    }
                } catch (IOException e) {
                    callback.onFailure("数据异常");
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
     * 获取车系_油耗
     */
    public void getCarFuelModels(String cppDetailId, final ResponseCallback callback) {
        HashMap<String, String> attrMap = new HashMap<String, String>();
        // The id string is sent as given, with no conversion.
        attrMap.put("cppDetailId", cppDetailId);
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/cardetail/youhao.x";
        requestWithAuthCallback(url, attrMap, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                JsonNode resultNode = null;
                try {
                    resultNode = HttpHelper.mapper.readTree(response.toString());
                    int result = resultNode.path("result").intValue();
                    if (result == 1) {
                        // Unlike getCarAllInfo, the raw reply string is passed on; parseList maps
                        // its "info" array onto CarFuelModel objects.
                        List<CarFuelModel> carFuelModels = HttpHelper.parseList(response.toString(), "info", CarFuelModel.class);
                        callback.onSuccess(carFuelModels);
                    } else {
                        callback.onFailure(resultNode.path("info").toString());
                    }
                } catch (IOException e) {
                    callback.onFailure("数据异常");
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
     * 获取车系_车型
     *
     * @param cityId 城市id
     */
    public void getCarInfoModel(int carDetailId, int cityId, int type, final ResponseCallback callback) {
        // This endpoint takes the id under the key carDetailId, not cppDetailId as the other
        // car-detail calls do.
        String url = ApiEndpoints.apiBaseUrl + "zsmc3/m_cardetailid.x";
        HashMap<String, String> attrMap = new HashMap<String, String>();
        attrMap.put("carDetailId", carDetailId + "");
        attrMap.put("cityId", cityId + "");
        attrMap.put("type", type + "");
        requestWithAuthCallback(url, attrMap, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                JsonNode resultNode = null;
                try {
                    resultNode = HttpHelper.mapper.readTree(response.toString());
                    int result = resultNode.path("result").intValue();
                    if (result == 1) {
                        // "info" is mapped onto a single CarInfoModel.
                        CarInfoModel carInfoModel = HttpHelper.parseValue(response.toString(), "info", CarInfoModel.class);
                        callback.onSuccess(carInfoModel);
                    } else {
                        callback.onFailure(resultNode.path("info").toString());
                    }
                } catch (IOException e) {
                    callback.onFailure("数据异常");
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
     * 获取车系_图片颜色
     */
    public void getCarColors(int cppDetailId, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/cardetail/picture_color.x";
        HashMap<String, String> attrMap = new HashMap<String, String>();
        attrMap.put("cppDetailId", cppDetailId + "");
        requestWithAuthCallback(url, attrMap, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                JsonNode resultNode = null;
                try {
                    resultNode = HttpHelper.mapper.readTree(response.toString());
                    int result = resultNode.path("result").intValue();
                    if (result == 1) {
                        // "info" becomes a list of CarStyleColor.
                        List<CarStyleColor> carColors = HttpHelper.parseList(response.toString(), "info", CarStyleColor.class);
                        callback.onSuccess(carColors);
                    } else {
                        callback.onFailure(resultNode.path("info").toString());
                    }
                } catch (IOException e) {
                    callback.onFailure("数据异常");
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
     * 获取车系_口碑
     */
    public void getWordOfMouth(HashMap parameter, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/cardetail/m_koubei_list.x";
        // The caller's map is sent unchanged.
        requestWithAuthCallback(url, parameter, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    if (result.toString() != null) {
                        // "result" is not checked: the entire body, not only "info", is mapped
                        // onto WordOfMouth, so any reply that maps reaches onSuccess.
                        WordOfMouth wordOfMouth = HttpHelper.parseObject(result.toString(), WordOfMouth.class);
                        callback.onSuccess(wordOfMouth);
                    }
                } catch (IOException e) {
                    callback.onFailure("数据异常");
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
     * 提交requestmsg请求，成功时回调null，不解析返回内容
     */
    public void submitRequestMsg(int method, Map<String, Object> properties, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "requestmsg.x";
        // buildMessage, inherited from NetworkRequest, turns method and properties into the posted
        // map; getBrandCarCovers posts to the same URL the same way.
        HashMap map = buildMessage(method, properties);
        requestWithAuthCallback(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                // The body is ignored: any reply that requestWithAuthCallback accepts leads to
                // onSuccess(null).
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 通过requestmsg获取车系列表，并将每项名称设为“历史记录”
     */
    public void getBrandCarCovers(int method, Map<String, Object> properties, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "requestmsg.x";
        HashMap map = buildMessage(method, properties);
        requestWithAuthCallback(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                JsonNode resultNode = null;
                try {
                    resultNode = HttpHelper.mapper.readTree(result.toString());
                    // The list sits one level deeper here: the "data" node is written back to text
                    // and its "info" is parsed, so a reply shaped {"data":{"info":[...]}} yields
                    // the covers. "result" is not checked.
                    List<BrandCarCover> brandCarCovers = HttpHelper.parseList(resultNode.path("data").toString(), "info", BrandCarCover.class);
                    // Every item's name is replaced with "历史记录", whatever the server sent; a null
                    // or empty list skips the loop and is delivered as it is.
                    if (brandCarCovers != null && brandCarCovers.size() != 0) {
                        for (BrandCarCover cover : brandCarCovers) {
                            cover.setName("历史记录");
                        }
                    }
                    callback.onSuccess(brandCarCovers);
                } catch (IOException e) {
                    callback.onFailure("数据异常");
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
     * 口碑赞
     */
    public void addWordOfMouthZan(int id, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/cardetail/koubei_addzan.x";
        HashMap attr = new HashMap();
        // The id travels as a decimal string in a raw HashMap.
        attr.put("id", id + "");
        requestWithAuthCallback(url, attr, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                JsonNode resultNode = null;
                try {
                    resultNode = HttpHelper.mapper.readTree(result.toString());
                    // asInt, unlike the intValue used elsewhere here, converts text, so both 1 and
                    // "1" count as success.
                    if (resultNode.path("result").asInt() == 1) {
                        callback.onSuccess(null);
                    } else {
                        // Both failure cases pass null as the message, so callers get no server
                        // text.
                        callback.onFailure(null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure(null);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });

    }

    /**
     * 增加口碑
     */
    public void addWordOfMouth(HashMap attrMap, final ResponseCallback callback) {
        // attrMap is sent unchanged.
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/cardetail/addkoubei.x";
        requestWithAuthCallback(url, attrMap, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    try {
                        // The parsed SubmitReturns is not used. Parsing only checks that the body
                        // maps onto it, and onSuccess receives the raw response string. If parsing
                        // fails, onFailure runs; if the response is null, no callback runs.
                        SubmitReturns submitReturns = HttpHelper.parseObject(response.toString(), SubmitReturns.class);
                        callback.onSuccess(response.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure("数据异常");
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
