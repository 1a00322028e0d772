/*
 * Turns calls from web pages shown in a WebView into native app actions, and holds no state of its
 * own. Each entry point is static and gets the hosting WebView first, usually followed by a JSON
 * string from the page. Most parse that string with org.json, with Jackson through
 * NetworkRequest.objectMapper, or with fastjson, copy chosen fields into Intent extras, and start
 * an activity from the WebView's Context. Others send broadcasts limited to this app's package,
 * show toasts or dialogs, or change the shared selection flags in CalculatorData's lists. Several
 * lottery and sharing entries first read "uid" from the application's preferences and open the
 * login screen when it is empty.
 */
package com.norvitix.util.jsbridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.JsonNode;
import com.norvitix.activity.ImageScanAction;
import com.norvitix.activity.MySetttingSuggestActivity;
import com.norvitix.activity.PictureStoriesAction;
import com.norvitix.activity.SeriesListAction;
import com.norvitix.activity.ShareImageAction;
import com.norvitix.activity.calculator.CalculatorData;
import com.norvitix.activity.car.CarStyleSettingAction;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.activity.cnews.CommentDetailActivity;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.lottery.CarInformationAction;
import com.norvitix.activity.lottery.LotteryChanceAction;
import com.norvitix.activity.lottery.LotteryRecordAction;
import com.norvitix.activity.sale.SaleInfoActivity;
import com.norvitix.activity.sale.SaleWebDetailActivity;
import com.norvitix.activity.special.SpecialCarNewDetailActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.buycar.BuyCarAskActivity;
import com.norvitix.carstore.MoreNewsActivity;
import com.norvitix.entity.Calculator;
import com.norvitix.entity.CarPicture;
import com.norvitix.entity.PictureBeen;
import com.norvitix.mypage.BillDetailActivity;
import com.norvitix.mypage.IntegralRulesActivity;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.http.NetworkRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most entry points use only the WebView's Context, to start activities, send broadcasts, or build
 * dialogs and toasts; a few echo or sample methods ignore it.
 */
public class JsBridge {

    /**
     * Plain holder returned inside a list by retJavaObject; its three public fields are assigned
     * directly, with no constructor logic.
     */
    public static class JavaObjectSample {
        public int number;
        public String label;
        public boolean enabled;
    }

    /**
     * 大图查看
     */
    @JavascriptInterface
    public static void showImage(WebView webView, String data) {
        // Null or empty input does nothing; otherwise the same string is read twice, once as a
        // tree for index and once by NetworkRequest.parseList for the list array.
        if (data != null && !"".equals(data)) {
            try {
                JsonNode jsonNode = NetworkRequest.objectMapper.readTree(data);
                // path never returns null, so a missing index, or one sent as a quoted string,
                // gives intValue 0 and the viewer opens at the first picture.
                int index = jsonNode.path("index").intValue();
                // The cast throws ClassCastException unless parseList returns an ArrayList; with
                // the cast, the list goes into the Intent through putExtra's Serializable
                // overload.
                ArrayList<CarPicture> carList = (ArrayList<CarPicture>) NetworkRequest.parseList(data, "list", CarPicture.class);
                // A missing or empty list skips the launch entirely, so the viewer is never opened
                // without pictures.
                if (carList !=null && carList.size() > 0) {
                        Intent intent = new Intent();
                        intent.setClass(webView.getContext(), ImageScanAction.class);
                        intent.putExtra("index", index);
                        intent.putExtra("list",carList);
                        intent.putExtra("title", "图测试");
                    webView.getContext().startActivity(intent);
                }
            } catch (IOException e) {
                // Jackson's parse errors are IOExceptions, so malformed JSON is printed here and
                // nothing opens.
                e.printStackTrace();
            }
        }
    }

    /*
     * showPicture--查看图片
     */
    @JavascriptInterface
    public static void showPicture(WebView webView, String data) {
        // Unlike showImage, fastjson binds the whole payload straight to PictureBeen, and the
        // story viewer always starts at position 0.
        if (data != null && !"".equals(data)) {
            // fastjson signals bad JSON with an unchecked exception, which this method does not
            // catch.
            PictureBeen pictureBeen = JSON.parseObject(data, PictureBeen.class);
            Intent intent = new Intent();
            intent.setClass(webView.getContext(),PictureStoriesAction.class);
            intent.putExtra("index", 0);
            intent.putExtra("shareId", pictureBeen.shareId);
            // The list extra is set only when it has entries, so the receiving activity sees no
            // list key at all rather than an empty list.
            if(pictureBeen.list != null && pictureBeen.list.size() != 0) {
                intent.putExtra("list", pictureBeen.list);
            }
            intent.putExtra("title",pictureBeen.title);
            intent.putExtra("shareTitle",pictureBeen.shareTitle);
            intent.putExtra("image",pictureBeen.image);
            webView.getContext().startActivity(intent);
        }
    }

    /*
     * 打开内容详情页面
     */
    @JavascriptInterface
    public static void remoteClientWithNews(WebView webView, String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            // optInt returns 0 when id is missing or not numeric, and that 0 is still passed on to
            // NewsDetailAction.
            int aId = json.optInt("id");
            String title = json.optString("url");
            Intent intent = new Intent();
            intent.setClass(webView.getContext(), NewsDetailAction.class);
            intent.putExtra("id",aId);
            webView.getContext().startActivity(intent);
        } catch (JSONException e) {
            // A malformed string is printed and no screen opens.
            e.printStackTrace();
        }
    }

    /*
     * 车系页询价界面
     * @cpp_DID:子车系DID
     * @String cpp_DName:子车系名字
     * @String cpp_ID:主车系ID
     * @String cpp_Name:主车系名字
     */
    @JavascriptInterface
    public static void askAutoPrice(WebView webView,String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            // The opt getters never throw for missing keys: absent ids become 0 and absent names
            // become empty strings.
            int cppDetailId = json.optInt("cppDetailId");
            int cppId= json.optInt("cppId");
            String cpp_DName = json.optString("cppDetailName");
            String cpp_Name = json.optString("cppName");
            Intent intent = new Intent();
            intent.setClass(webView.getContext(), BuyCarAskActivity.class);
            intent.putExtra("cpp_DID", cppDetailId);//子车系ID
            intent.putExtra("cpp_DName", cpp_DName);//子车系名
            // The sub-series id goes as an int extra, while the main series id is turned into a
            // String, e.g. 12 becomes "12", so BuyCarAskActivity must read each with the matching
            // getter.
            intent.putExtra("cpp_ID", cppId + "");
            intent.putExtra("cpp_Name", cpp_Name);
            webView.getContext().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    * 打开促销信息页面
    * @webView web视图
    * @jsonString 对应json
     */
    @JavascriptInterface
    public static void promotionSales(WebView webView,String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            // tid is read as an int and then sent as a String under the key id, so a missing tid
            // opens SaleInfoActivity with "0".
            int tid = json.optInt("tid");
            String url = json.optString("url");
            Intent intent = new Intent();
            intent.setClass(webView.getContext(), SaleInfoActivity.class);
            intent.putExtra("id",tid + "");
            webView.getContext().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    * 车系：询价
     */
    @JavascriptInterface
    public static void toModelAskAutoPrice(WebView webView,String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            int id = json.optInt("cppDetailId");
            String cppDetailName = json.optString("cppDetailName");
            int cppId = json.optInt("cppId");
            String cppName = json.optString("cppName");
            Intent intent = new Intent();
            // Reads the same four fields as askAutoPrice but opens SeriesListAction under
            // different keys (id, name, cppId, cppName), with isToAsk set so it goes on to the
            // inquiry.
            intent.setClass(webView.getContext(), SeriesListAction.class);
            intent.putExtra("id",id);
            intent.putExtra("name",cppDetailName);
            intent.putExtra("cppId",cppId);
            intent.putExtra("cppName",cppName);
            intent.putExtra("isToAsk", true);//跳转询价
            webView.getContext().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    * 特价车：跳转到详情页
     */
    @JavascriptInterface
    public static void goTejiaCar(WebView webView,String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            // tid is read as text; a JSON number such as 42 comes back as "42", which converts
            // fine below.
            String tid = json.optString("tid");
            Intent intent = new Intent();
            intent.setClass(webView.getContext(), SpecialCarNewDetailActivity.class);
            // A missing tid (optString gives "") or non-numeric text makes Integer.valueOf throw
            // NumberFormatException; only JSONException is caught, so that exception reaches the
            // caller.
            intent.putExtra("tid",Integer.valueOf(tid));
            webView.getContext().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    * 特卖会：跳转到详情页
     */
    @JavascriptInterface
    public static void goTeMaiHui(WebView webView, String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            String tid = json.optString("tid");
            Intent intent = new Intent();
            intent.setClass(webView.getContext(), SaleWebDetailActivity.class);
            // Unlike goTejiaCar, tid stays a String here, so a missing tid is passed as an empty
            // saleId instead of throwing.
            intent.putExtra("saleId",tid);
            webView.getContext().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    * 车资讯：跳转到详情页
     */
    @JavascriptInterface
    public static void goNews(WebView webView,String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            // Reads aid, where remoteClientWithNews reads id, but both open NewsDetailAction with
            // the value under the same id extra.
            int aid = json.optInt("aid");
            Intent intent = new Intent();
            intent.setClass(webView.getContext(), NewsDetailAction.class);
            intent.putExtra("id",aid);
            webView.getContext().startActivity(intent);//开始进入资讯页面
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    * 更多资讯
     */
    @JavascriptInterface
    public static void moreNews(WebView webView,String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            int cppDetailId = json.optInt("cppDetailId");
            Intent intent = new Intent();
            intent.setClass(webView.getContext(),MoreNewsActivity.class);
            // A missing cppDetailId is passed on as 0.
            intent.putExtra("cppDetailId",cppDetailId);
            webView.getContext().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    * 回复评论
     */
    @JavascriptInterface
    public static void replyComment(WebView webView, String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            //{cid：回复目标，nick:昵称}
            int cid = json.optInt("cid");
            String nick = json.optString("nick");
            //发送回复评论广播
            Intent intent = new Intent("broad_reply");
            // setPackage restricts delivery to receivers inside this app's own package; the reply
            // itself is done by whatever registers for broad_reply.
            intent.setPackage(webView.getContext().getPackageName());
            intent.putExtra("cid",cid);
            intent.putExtra("nick",nick);
            webView.getContext().sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    * 评论
     */
    @JavascriptInterface
    public static void videoComment(WebView webView, String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            //{cid：回复目标，nick:昵称}
            int cid = json.optInt("cid");
            String nick = json.optString("nick");
            //发送评论广播
            Intent intent = new Intent("video_comment");
            // Same cid and nick payload as replyComment, sent under a different action so a
            // separate receiver handles it.
            intent.setPackage(webView.getContext().getPackageName());
            intent.putExtra("cid",cid);
            intent.putExtra("nick",nick);
            webView.getContext().sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    * 查看所有评论
     */
    @JavascriptInterface
    public static void showAllComments(WebView webView) {
        //发送查看所有评论广播
        Intent intent = new Intent("all_reply");
        // Carries no extras; receivers only learn that all comments were requested.
        intent.setPackage(webView.getContext().getPackageName());
        webView.getContext().sendBroadcast(intent);
    }

    @JavascriptInterface
    public static void share2WXContacts(WebView wv, String imgData) {
    }

    @JavascriptInterface
    public static void share2WXMoments(WebView wv, String imgData) {
    }

    @JavascriptInterface
    public static void toast(WebView wv, String text, int duration) {
        // duration goes straight to Toast.makeText, which expects Toast.LENGTH_SHORT (0) or
        // Toast.LENGTH_LONG (1).
        Toast.makeText(wv.getContext(), text, duration).show();
    }

    @JavascriptInterface
    public static void testLossTime(WebView wv, long start) {
        long now = System.currentTimeMillis();
        // start must be in the same epoch milliseconds as System.currentTimeMillis; e.g. now 5250
        // and start 5000 shows 250 in the alert dialog.
        long duration = now - start;
        alert(wv, String.valueOf(duration));
    }

    @JavascriptInterface
    public static void alert(WebView webView, String s) {
        AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
        // The title is fixed to "time" for every message, including those from the int and boolean
        // overloads.
        builder.setTitle("time");
        builder.setMessage(s);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so back presses and outside taps leave it open; only the OK button
        // dismisses it.
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    public static void alert(WebView webView, int i) {
        alert(webView, String.valueOf(i));
    }

    public static void alert(WebView webView, boolean b) {
        // Same pattern for booleans, e.g. true is shown as "true".
        alert(webView, String.valueOf(b));
    }

    public static String getIMSI(WebView offlineWebView) {
        Context context = offlineWebView.getContext();
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSubscriberId needs the phone-state permission, throwing SecurityException without it,
        // and can return null when no subscriber ID is available.
        return telManager.getSubscriberId();
    }

    public static int getOsSdk(WebView offlineWebView) {
        // The WebView is ignored; only the device's API level is returned.
        return Build.VERSION.SDK_INT;
    }

    public static void goBack(WebView offlineWebView) {
        Context context = offlineWebView.getContext();
        // Finishes only when the WebView's Context is an Activity; with any other Context the call
        // does nothing.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.finish();
        }
    }

    public static String passJson2Java(WebView offlineWebView, JSONObject data) {
        String retMsg = null;

        Iterator<String> it = data.keys();
        // Only the first key the iterator yields is used, e.g. {"name":"x"} returns "name: x"; an
        // empty object skips the block and returns null.
        if (it.hasNext()) {
            try {
                String key = it.next();
                String value = data.getString(key);
                retMsg = key + ": " + value;
            } catch (JSONException e) {
                // A failing getString gives the same null result as an empty object.
                retMsg = null;
            }
        }
        return retMsg;
    }

    public static JSONObject retBackPassJson(WebView offlineWebView, JSONObject data) {
        // Returns the very object it was given; nothing is copied or checked.
        return data;
    }

    public static int overloadMethod(WebView offlineWebView, int param1) {
        // Both overloads differ only in parameter type and hand their argument back unchanged.
        return param1;
    }

    public static String overloadMethod(WebView offlineWebView, String param1) {
        return param1;
    }

    public static List<JavaObjectSample> retJavaObject(WebView offlineWebView) {
        // Each call builds a fresh one-element list holding a sample with number 1, label "mine
        // str" and enabled true.
        JavaObjectSample obj = new JavaObjectSample();
        obj.number = 1;
        obj.label = "mine str";
        obj.enabled = true;

        List<JavaObjectSample> lst = new ArrayList<JavaObjectSample>();
        lst.add(obj);

        return lst;
    }

    /**
     * 获取更多机会
     */
    @JavascriptInterface
    public static void getMoreOpportunities(WebView webView) {
        // Login check: uid is read from the application's shared preferences with "" as default,
        // so an absent or empty uid opens Login2Activity with type 1 instead.
        String uid = LocalApplication.getInstance().prefs.getString("uid", "");
        if (TextUtils.isEmpty(uid)) {
            Intent i = new Intent(webView.getContext(), Login2Activity.class);
            i.putExtra("type", 1);
            webView.getContext().startActivity(i);
        } else {
            Intent intent = new Intent(webView.getContext(), LotteryChanceAction.class);
            webView.getContext().startActivity(intent);
        }

    }

    /**
     * 中奖记录
     */
    @JavascriptInterface
    public static void winningRecord(WebView webView,int type) {
        // Same login check as getMoreOpportunities before anything else happens.
        String uid = LocalApplication.getInstance().prefs.getString("uid", "");
        if(TextUtils.isEmpty(uid)) {
            Intent i = new Intent(webView.getContext(), Login2Activity.class);
            i.putExtra("type", 1);
            webView.getContext().startActivity(i);
        } else {
            Intent intent = new Intent(webView.getContext(), LotteryRecordAction.class);
            // The page's type value is passed on unchanged to LotteryRecordAction.
            intent.putExtra("type", type);
            webView.getContext().startActivity(intent);
        }
    }

    /**
     * 设置车辆信息
     */
    @JavascriptInterface
    public static void setCarInfo(WebView webView) {
        // Same login check; logged-in users go to CarInformationAction with no extras.
        String uid = LocalApplication.getInstance().prefs.getString("uid", "");
        if(TextUtils.isEmpty(uid)) {
            Intent i = new Intent(webView.getContext(), Login2Activity.class);
            i.putExtra("type", 1);
            webView.getContext().startActivity(i);
        } else {
            Intent intent = new Intent(webView.getContext(), CarInformationAction.class);
            webView.getContext().startActivity(intent);
        }
    }

    /**
     * 登录注册
     */
    @JavascriptInterface
    public static void login(WebView webView){
        // Opens the login screen without checking uid, always with type 1.
        Intent i = new Intent(webView.getContext(), Login2Activity.class);
        i.putExtra("type",1);
        webView.getContext().startActivity(i);
    }

    @JavascriptInterface
    public static void loginNovice(WebView webView){
        // Differs from login only in passing type 2 to Login2Activity.
        Intent i = new Intent(webView.getContext(), Login2Activity.class);
        i.putExtra("type",2);
        webView.getContext().startActivity(i);
    }


    /**
     * 提示窗
     * @param webView
     * @param message
     */
    @JavascriptInterface
    public static void promptBox(WebView webView, final String message) {
        // Same login check; the dialog is only built for logged-in users.
        final String uid = LocalApplication.getInstance().prefs.getString("uid", "");
        if (TextUtils.isEmpty(uid)) {
            Intent i = new Intent(webView.getContext(), Login2Activity.class);
            i.putExtra("type", 1);
            webView.getContext().startActivity(i);
        } else {
            //对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
            builder.setMessage(message);
            builder.setTitle("提示");
            // The positive button opens LotteryChanceAction directly, without checking uid again.
            builder.setPositiveButton("获取更多机会", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(webView.getContext(), LotteryChanceAction.class);
                    webView.getContext().startActivity(intent);
                }
            });

            // Cancel only dismisses the dialog and starts nothing.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * 成功分享
     * @param webView
     */
    @JavascriptInterface
    public static void successShare(WebView webView,String data){
        // Logged-out users go to login; logged-in users with empty data get nothing.
        String uid = LocalApplication.getInstance().prefs.getString("uid", "");
        if (TextUtils.isEmpty(uid)) {
            Intent i = new Intent(webView.getContext(), Login2Activity.class);
            i.putExtra("type", 1);
            webView.getContext().startActivity(i);
        } else if(!TextUtils.isEmpty(data)) {
            try {
                JsonNode jsonNode = NetworkRequest.objectMapper.readTree(data);
                // textValue returns null for a missing or non-text field, so the matching extra is
                // null rather than an empty string.
                String title = jsonNode.path("title").textValue();
                String imageUrl = jsonNode.path("image").textValue();
                String url = jsonNode.path("url").textValue();
                Intent intent = new Intent(webView.getContext(),ShareImageAction.class);
                intent.putExtra("url",url);
                intent.putExtra("shareTitle",title);
                intent.putExtra("image",imageUrl);
                // type 1 is fixed here; ShareImageAction also gets the page's url, title and
                // image.
                intent.putExtra("type",1);
                webView.getContext().startActivity(intent);
            } catch(IOException ex){
                ex.printStackTrace();
            }
        }
    }


    /**
     * 跳转广告
     * @param webView
     * @param data
     */
    @JavascriptInterface
    public static void JumpAd(WebView webView, String data) {
        if (data != null && !"".equals(data)) {
            try {
                // Parse failures are caught below; missing fields do not fail, they become null
                // extras.
                JsonNode jsonNode = NetworkRequest.objectMapper.readTree(data);
                String url = jsonNode.path("url").textValue();
                String title = jsonNode.path("title").textValue();
                String shareImage = jsonNode.path("image").textValue();
                // id is read with textValue, so a numeric id such as 7 yields null rather than
                // "7"; the page must send it as a string.
                String shareId = jsonNode.path("id").textValue();
                Intent intent = new Intent();
                intent.setClass(webView.getContext(), AdInfoAction.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                intent.putExtra("image", shareImage);
                intent.putExtra("id", shareId);
                webView.getContext().startActivity(intent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 评论详情
     */
    @JavascriptInterface
    public static void commentDetail(WebView webView, String data) {
        if (data != null && !"".equals(data)) {
            try {
                JsonNode jsonNode = NetworkRequest.objectMapper.readTree(data);
                int aid = jsonNode.path("aid").intValue();
                int cid = jsonNode.path("cid").intValue();
                // The JSON key is topic_id; a missing or quoted number gives 0, like aid and cid.
                int topicId = jsonNode.path("topic_id").intValue();

                Intent intent = new Intent();
                intent.setClass(webView.getContext(), CommentDetailActivity.class);
                intent.putExtra("aid", aid);
                intent.putExtra("cid", cid);
                intent.putExtra("topic_id",topicId);
                webView.getContext().startActivity(intent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 评论删除
     */
    @JavascriptInterface
    public static void commentDelete(WebView webView, String data) {
        if (data != null && !"".equals(data)) {
            try {
                JsonNode jsonNode = NetworkRequest.objectMapper.readTree(data);
                int bid = jsonNode.path("bid").intValue();
                int cid = jsonNode.path("cid").intValue();

                // The delete itself is done by whatever receives this broadcast; only the ids are
                // sent.
                Intent intent = new Intent("com.novice.comment_delete");
                intent.setPackage(webView.getContext().getPackageName());
                // bid and cid go out as Strings, e.g. 15 becomes "15", and missing values as "0".
                intent.putExtra("bid","" + bid);
                intent.putExtra("cid","" + cid);
                webView.getContext().sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 点赞
     */
    @JavascriptInterface
    public static void blogZanCount(WebView webView) {
        //发送点赞广播
        Intent intent = new Intent("com.novice_detail_like");
        // The like broadcast carries no extras, so receivers must already know which item is
        // shown.
        intent.setPackage(webView.getContext().getPackageName());
        webView.getContext().sendBroadcast(intent);
    }


    /**
     * 积分规则
     */
    @JavascriptInterface
    public static void integralRules(WebView webView) {
        // Opens the points-rules screen with no login check and no extras.
        Intent intent = new Intent(webView.getContext(),IntegralRulesActivity.class);
        webView.getContext().startActivity(intent);
    }

    /**
     * 意见反馈
     */
    @JavascriptInterface
    public static void yijianfankui(WebView webView){
        Intent intent = new Intent();
        // Opens the feedback screen with no extras.
        intent.setClass(webView.getContext(),MySetttingSuggestActivity.class);
        webView.getContext().startActivity(intent);
    }

    /**
     * 拨打电话
     */
    public static void callTel(WebView webView,String num){
        // Not annotated with @JavascriptInterface; ACTION_DIAL only opens the dialer with the
        // number filled in and does not place the call.
        Intent it = new Intent(Intent.ACTION_DIAL);
        // num is joined as is, so a null num gives "tel:null".
        it.setData(Uri.parse("tel:" + num));
        webView.getContext().startActivity(it);
    }


    /**
     * 发送登录成功广播
     */
    @JavascriptInterface
    public static void guangbo(WebView webView) {
        //发送登录广播
        Intent loginIntent = new Intent("auth_login_status_success");
        // Announces login success only to receivers in this package; no user data is attached.
        loginIntent.setPackage(webView.getContext().getPackageName());
        webView.getContext().sendBroadcast(loginIntent);
    }

    /*
     * 账单情况
     */
    @JavascriptInterface
    public static void recordInfo(WebView webView,String bill_url){
        Intent intent = new Intent(webView.getContext(), BillDetailActivity.class);
        // bill_url is forwarded exactly as received, with no check.
        intent.putExtra("bill_url",bill_url);
        webView.getContext().startActivity(intent);
    }

    /**
     * 特价车详情跳转，触发Activity弹框
     */
    @JavascriptInterface
    public static void getSpecification(WebView webView){
        //发送弹框广播
        Intent intent = new Intent("com.special.car.detail.dialog");
        // Only triggers the dialog through a broadcast; the activity that receives it decides what
        // to show.
        intent.setPackage(webView.getContext().getPackageName());
        webView.getContext().sendBroadcast(intent);
    }

    /**
     * 跳转到车型详情页
     */
    @JavascriptInterface
    public static void goCarDetailId(WebView webView,String carId){
        Intent intent = new Intent();
        intent.setClass(webView.getContext(), CarStyleSettingAction.class);
        // Integer.valueOf throws NumberFormatException when carId is null or not a decimal
        // integer, and nothing here catches it.
        intent.putExtra("id",Integer.valueOf(carId));
        webView.getContext().startActivity(intent);
    }

    /**
     * 选择计算器中的首付
     */
    @JavascriptInterface
    public static void selectFirst(WebView webView,int id){
        // Single-choice selection on the shared depreciation list: every entry's check is cleared,
        // then only index id is set, e.g. id 2 leaves just the third entry checked. id is 0-based;
        // if get(id) fails because id is out of range, every flag has already been cleared.
        for (int i = 0 ;i <CalculatorData.getDepreciationList().size();i++){
            ((Calculator) CalculatorData.getDepreciationList().get(i)).check = false;
        }
        ((Calculator) CalculatorData.getDepreciationList().get(id)).check = true;
    }

    /**
     * 选择计算器中年限
     */
    @JavascriptInterface
    public static void selectYear(WebView webView,int id){
        // Same single-choice pattern as selectFirst, applied to the shared years list.
        for (int i = 0 ;i <CalculatorData.getYearsList().size();i++){
            ((Calculator) CalculatorData.getYearsList().get(i)).check = false;
        }
        ((Calculator) CalculatorData.getYearsList().get(id)).check = true;
    }

    /**
     * H5给Android传递viewpager数据
     */
    @JavascriptInterface
    public static void getH5ViewPagerInfo(WebView webView,int left,int top,int width,int height){
        //发送viewpager位置广播
        Intent intent = new Intent("com.special.webview.pager");
        // Sent only within this package; the receiver gets the pager's position and size as
        // reported by the page.
        intent.setPackage(webView.getContext().getPackageName());
        intent.putExtra("x",left);
        // top is negated before it is sent, e.g. top 120 arrives as y -120, while left, width and
        // height pass through unchanged.
        intent.putExtra("y",-top);
        intent.putExtra("width",width);
        intent.putExtra("height",height);
        webView.getContext().sendBroadcast(intent);
    }


}
