/*
 * Exposes static methods to page JavaScript, each taking the hosting WebView first and using its
 * context to show a toast or alert or to start an activity. Most methods parse a JSON string
 * argument, copy selected fields into Intent extras and launch the target screen. With org.json, a
 * parse error is printed and nothing starts, except in tmhAutoDetail, which still launches. The
 * methods share no state. Only tmhAutoVoucher checks the stored uid, then chooses among the login
 * screen, a free or paid coupon dialog, and the coupon detail screen.
 */
package com.norvitix.activity.sale;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.PictureStoriesAction;
import com.norvitix.activity.ShareImageAction;
import com.norvitix.activity.ViolateAddressMapActivity;
import com.norvitix.activity.auction.AuctionDetailActivity;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.coupon.CouponDetailActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.PictureBeen;
import com.norvitix.mypage.Login2Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

    @JavascriptInterface
    public static void login(WebView view) {
        Intent intent = new Intent(view.getContext(), Login2Activity.class);
        // Sends type 1 to the login screen, the same extra that tmhAutoVoucher uses for a
        // logged-out user.
        intent.putExtra("type", 1);
        view.getContext().startActivity(intent);
    }

    @JavascriptInterface
    public static void toast(WebView view, String content) {
        Toast.makeText(view.getContext(), content, Toast.LENGTH_SHORT).show();
    }


    @JavascriptInterface
    public static void alert(WebView view, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Back and outside touches do not close the alert; only the OK button, which dismisses it,
        // does.
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    @JavascriptInterface
    public static void tmhAddress(WebView view, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            // optDouble returns NaN for a missing or non-numeric lat or lng, and that NaN is
            // passed to the map screen unchanged; a missing address becomes an empty string.
            double lng = jsonObject.optDouble("lng");
            double lat = jsonObject.optDouble("lat");
            String adr = jsonObject.optString("address");

            Intent intent = new Intent();
            intent.setClass(view.getContext(), ViolateAddressMapActivity.class);

            intent.putExtra("lat", lat);
            intent.putExtra("lng", lng);
            intent.putExtra("adr", adr);

            view.getContext().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public static void tmhAutoVoucher(WebView view, String json) {
        boolean isLogin = true;
        // A uid of 0, which is also the default when none is stored, counts as logged out and
        // sends the user to login instead.
        if (LocalApplication.getInstance().prefs.getString("uid", "0").equals("0")) {
            isLogin = false;
        }
        if (isLogin) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                String id = jsonObject.optString("id");
                // optInt gives 0 for a missing or non-numeric status, so such input opens the
                // coupon detail screen rather than a purchase dialog.
                int status = jsonObject.optInt("status");
                String time = jsonObject.optString("time");
                String money = jsonObject.optString("money");
                String con1 = jsonObject.optString("con1");

                switch (status) {
                    case -1:
                        // Only the exact string 0 counts as free; 0.00 or a missing money, which
                        // optString turns into an empty string, opens the paid dialog. The paid
                        // dialog takes money before time, while the free one takes only time and
                        // con1.
                        if (money.equals("0")) {
                            //免费的
                            CouponDialog couponDialog = new CouponDialog(view.getContext(), id, time, con1);
                            couponDialog.showDialog();
                        } else {
                            //收费的
                            CouponPayDialog couponPayDialog = new CouponPayDialog(view.getContext(), id, money, time, con1);
                            couponPayDialog.showDialog();
                        }
                        break;
                    case 0:
                        // The coupon id travels as yid, the same key CouponPayDialog uses when
                        // reporting a purchase.
                        Intent intent = new Intent();
                        intent.setClass(view.getContext(), CouponDetailActivity.class);
                        intent.putExtra("yid", id);
                        view.getContext().startActivity(intent);
                        break;
                    // Any status other than -1 or 0 is ignored.
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(view.getContext(), Login2Activity.class);
            intent.putExtra("type", 1);
            view.getContext().startActivity(intent);
        }
    }

    @JavascriptInterface
    public static void tmhAutoDetail(WebView view, String json)//tmhAutoDetail
    {
        // The intent is built before parsing, so on bad JSON the screen still starts, only without
        // a tcdid extra.
        Intent intent = new Intent(view.getContext(), DiscountDetailActivity.class);
        try {
            JSONObject jsonObject = new JSONObject(json);
            intent.putExtra("tcdid", jsonObject.optString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        view.getContext().startActivity(intent);
    }

    /**
     * 进入竞拍详情
     *
     * @param view
     * @param json
     */
    @JavascriptInterface
    public static void tmhAutoAuction(WebView view, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            // Missing fields become empty strings and the auction screen still opens.
            String aid = jsonObject.optString("id");
            String image = jsonObject.optString("image");

            Intent intent = new Intent();
            intent.setClass(view.getContext(), AuctionDetailActivity.class);
            intent.putExtra("aid", aid);
            intent.putExtra("image", image);
            view.getContext().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public static void tmhNewsDetail(WebView view, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Sent as an int extra; a missing or non-numeric id becomes 0.
            int id = jsonObject.optInt("id");

            Intent intent = new Intent();
            intent.setClass(view.getContext(), NewsDetailAction.class);
            intent.putExtra("id", id);
            view.getContext().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片故事
     *
     * @param view
     * @param json
     */
    @JavascriptInterface
    public static void tmhPictureDetail(WebView view, String json) {
        // Null or empty input returns without any action; other input is mapped by fastjson onto
        // PictureBeen, whose fields fill the extras.
        if (json == null || "".equals(json))
            return;
        PictureBeen been = JSON.parseObject(json, PictureBeen.class);

        Intent intent = new Intent();
        intent.setClass(view.getContext(), PictureStoriesAction.class);
        intent.putExtra("index", been.index);
        intent.putExtra("shareId", been.shareId);
        // The list extra is added only when it has items, so the receiving screen must handle its
        // absence.
        if (been.list != null && been.list.size() != 0) {
            intent.putExtra("list", been.list);
        }

        intent.putExtra("title", been.title);
        intent.putExtra("shareTitle", been.shareTitle);
        intent.putExtra("image", been.image);
        view.getContext().startActivity(intent);

    }

    @JavascriptInterface
    public static void tmhMorePicture(WebView view, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            String id = jsonObject.optString("id");

            Intent intent = new Intent();
            intent.setClass(view.getContext(), MorePictureActivity.class);
            intent.putExtra("id", id);
            view.getContext().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public static void tmhGouCheRaffle(WebView view, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String id = jsonObject.optString("id");

            Intent intent = new Intent();
            intent.setClass(view.getContext(), BuyCarLotteryActivity.class);
            intent.putExtra("id", id);
            view.getContext().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public static void tmhLotteryAutoInfor(WebView view, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String id = jsonObject.optString("id");

            Intent intent = new Intent();
            intent.setClass(view.getContext(), CarVerificationActivity.class);
            // The id is passed to the target screen under the key tid.
            intent.putExtra("tid", id);
            view.getContext().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击弹出所需要分享的数据
     *
     * @param view
     * @param json
     */
    @JavascriptInterface
    public static void tmhLotteryShare(WebView view, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            String title = jsonObject.optString("title");
            String image = jsonObject.optString("image");
            String url = jsonObject.optString("url");

            Intent intent = new Intent();
            intent.setClass(view.getContext(), ShareImageAction.class);
            // The title goes out as shareTitle, and type is fixed at 1 for the share screen.
            intent.putExtra("shareTitle", title);
            intent.putExtra("url", url);
            intent.putExtra("image", image);
            intent.putExtra("type", 1);
            view.getContext().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
