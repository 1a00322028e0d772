/*
 * Car-selection requests: each public method posts to one endpoint under ApiEndpoints.apiBaseUrl
 * and hands the parsed reply to the caller's ResponseCallback. Four methods (loadHotBrands,
 * queryCarTotal, loadNewCars and loadSalesRankDate) post through the application's shared
 * finalHttp client, using an AjaxCallBack whose onSuccess forwards to a local handleResponse.
 * loadMyAttention and loadSalesRanking instead go through the inherited requestWithAuthCallback
 * and parse the string form of the data it delivers. Replies are read with HttpHelper's list and
 * value helpers or with org.json; in loadSalesRanking and loadSalesRankDate a result of 1 marks
 * success, and any other value makes the info text the failure message. The class declares no
 * fields, so nothing is shared between calls.
 */
package com.norvitix.api;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Advert;
import com.norvitix.entity.AllBrandBeen;
import com.norvitix.entity.BrandCarCover;
import com.norvitix.entity.CarBrandBeen;
import com.norvitix.entity.ChooseCar;
import com.norvitix.entity.HotBrandBeen;
import com.norvitix.entity.SalesRanking;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.HttpHelper;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 汽车模型
 */
public class CarApi extends NetworkRequest {

    /**
     * Private, so instances come only from getInstance.
     */
    private CarApi() {
    }

    /**
     * Builds a new instance on every call; since the class has no fields, any two instances behave
     * alike.
     */
    public static CarApi getInstance() {
        return new CarApi();
    }

    /**
     * 加载热门品牌
     */
    public void loadHotBrands(final ResponseCallback callback) {
        // Posted with no parameters; the reply is read for three top-level keys: pinpai, hot and
        // advert.
        String url = ApiEndpoints.apiBaseUrl + "getaichetong/car/pinpai_hot.x";
        LocalApplication.getInstance().finalHttp.post(url,
                new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        handleResponse(t);
                    }

                    // The base class hook gets the raw text before any parsing starts. A parse
                    // error below is printed and passed to the caller's onFailure.
                    protected void handleResponse(String t) {
                        super.onSuccess(t);
                        try {
                            ChooseCar chooseCar = new ChooseCar();
                            List<CarBrandBeen> list = HttpHelper.parseList(t, "pinpai",
                                    CarBrandBeen.class);

                            List<HotBrandBeen> hotList = HttpHelper.parseList(t, "hot",
                                    HotBrandBeen.class);
                            Advert advert = HttpHelper.parseValue(t, "advert", Advert.class);
                            // Flattens the grouped brands. Each CarBrandBeen holds a list of
                            // AllBrandBeen, and these lists are appended in order. For example,
                            // groups of 3 and 2 brands give one allList of 5, with the first
                            // group's brands first.
                            ArrayList<AllBrandBeen> allBrands = new ArrayList<AllBrandBeen>();
                            for (CarBrandBeen carBrand : list) {
                                allBrands.addAll(carBrand.getValue());
                            }
                            chooseCar.allList = allBrands;
                            chooseCar.hotlist = hotList;
                            chooseCar.advert = advert;
                            // The callback gets a single ChooseCar that holds the flat brand list,
                            // the hot list and the advert together.
                            callback.onSuccess(chooseCar);
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // The check is case-sensitive and matches the text anywhere in the
                        // message. A null message skips it and is passed on as null, and any other
                        // message reaches the caller unchanged.
                        if (strMsg != null && strMsg.indexOf("unknownHostException") != -1) {
                            strMsg = "网络访问错误";
                        }
                        callback.onFailure(strMsg);
                    }
                });
    }

    /**
     * 组合查询浏览
     */
    public void queryCarTotal(AjaxParams params, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "xuanche/m_total_tiaojianXuanche.x";
        // The caller's params are posted as given; this method adds none of its own.
        LocalApplication.getInstance().finalHttp.post(url, params,
                new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        handleResponse(t);
                    }

                    protected void handleResponse(String t) {
                        super.onSuccess(t);
                        LogUtils.log("my", t);
                        try {
                            // Only the total field is passed on, as a string, and optString yields
                            // an empty string when it is absent. Malformed JSON is printed and
                            // passed to onFailure.
                            JSONObject jsonObject = new JSONObject(t);
                            // For example, a reply of {"total":42} yields the string "42", not a
                            // number.
                            callback.onSuccess(jsonObject.optString("total"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        LogUtils.log("my", "出错" + strMsg);
                        callback.onFailure(strMsg);
                    }
                });
    }

    /**
     * 加载上市新车
     */
    public void loadNewCars(AjaxParams params, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "xuanche/new_car.x";

        LocalApplication.getInstance().finalHttp.post(url, params,
                new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        handleResponse(t);
                    }

                    protected void handleResponse(String t) {
                        super.onSuccess(t);
                        LogUtils.log("my", t);
                        try {
                            // Only the info array is read; any other keys in the reply are
                            // ignored.
                            List<BrandCarCover> list = HttpHelper.parseList(t, "info", BrandCarCover.class);
                            // Every parsed cover gets the same display name, which replaces
                            // whatever name the server sent. An empty or null list skips the loop
                            // and is passed on as it is.
                            if (list != null && list.size() != 0) {
                                for (BrandCarCover brand : list) {
                                    brand.setName("上市新车");
                                }
                            }
                            callback.onSuccess(list);
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.onFailure(e.getMessage());
                        }

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        LogUtils.log("my", "出错" + strMsg);
                        callback.onFailure(strMsg);
                    }
                });

    }

    /**
     * 我的关注
     */
    public void loadMyAttention(int type, Map<String, Object> params, final ResponseCallback callback) {
        // The inherited buildMessage turns the type and params into the string map that is posted
        // to requestmsg.x.
        HashMap<String, String> hashMap = buildMessage(type, params);
        requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "requestmsg.x", hashMap, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String dataStr = data.toString();
                try {
                    // The list sits one level deeper than in loadNewCars. The reply's data object
                    // is written back to text, and the info array is then read from that text.
                    List<BrandCarCover> list = HttpHelper.parseList(HttpHelper.mapper.readTree(dataStr).path("data").toString(), "info", BrandCarCover.class);
                    if (list != null && list.size() != 0) {
                        for (BrandCarCover brand : list) {
                            // As in loadNewCars, each cover is given one fixed label, here the
                            // attention heading.
                            brand.setName("我的关注");
                        }
                    }
                    callback.onSuccess(list);
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }


    /**
     * 销量排行
     */
    public void loadSalesRanking(HashMap map, final ResponseCallback callback) {
        // The caller's map is posted as is, typed as a raw HashMap.
        requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "zsmc2/sellrank.x", map, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String dataStr = data.toString();
                try {
                    // The reply is parsed twice. org.json first checks the result flag, then
                    // HttpHelper reads the info array from the same text. A malformed reply fails
                    // in the first parse, reports the error and returns, so the callback is called
                    // once.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(dataStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(e.getMessage());
                        return;
                    }
                    // optInt returns 0 for a missing or non-numeric result, so such a reply takes
                    // the failure branch. There, optString gives an empty message when info is
                    // absent.
                    if (1 == jsonObject.optInt("result")) {
                        List<SalesRanking> list = HttpHelper.parseList(dataStr, "info", SalesRanking.class);
                        callback.onSuccess(list);
                    } else {
                        callback.onFailure(jsonObject.optString("info"));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 最后销量排行数据日期
     */
    public void loadSalesRankDate(AjaxParams params, final ResponseCallback callback) {
        // The reply's info object is read for sell_rank_last_date, which gives the date of the
        // latest sales ranking data.
        String url = ApiEndpoints.apiBaseUrl + "queryconfig.x";
        LocalApplication.getInstance().finalHttp.post(url, params,
                new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        handleResponse(t);
                    }

                    protected void handleResponse(String t) {
                        super.onSuccess(t);
                        LogUtils.log("my", t);
                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            if (1 == jsonObject.optInt("result")) {
                                // getJSONObject and getString throw when info or the date field is
                                // missing. That exception is printed and passed to onFailure.
                                String lastTime = jsonObject.getJSONObject("info").getString("sell_rank_last_date");
                                // The date is passed on as the raw string from the server, with no
                                // parsing or formatting.
                                callback.onSuccess(lastTime);
                            } else {
                                callback.onFailure(jsonObject.optString("info"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        LogUtils.log("my", "出错" + strMsg);
                        // The transport error text goes to the caller unchanged. Unlike
                        // loadHotBrands, there is no substitution for unknown-host errors here.
                        callback.onFailure(strMsg);
                    }
                });
    }
}
