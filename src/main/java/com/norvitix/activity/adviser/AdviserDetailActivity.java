/*
 * Shows one adviser's offer for a car: the adviser, the dealer, the car with its price range, the
 * other cars and the reviews. All of it is filled from a single
 * AdviserRequest.fetchServiceOfferDetail call made in onCreate, using ids from the intent extras,
 * which are also used for later navigation. detail stays null until the response arrives, so each
 * click branch that reads it checks for null first. onClick routes taps to the sub-detail, chat or
 * login, dialer, map, car info and review list screens.
 */
package com.norvitix.activity.adviser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.ViolateAddressMapActivity;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.car.CarSetInfoActivity;
import com.norvitix.adapter.AdviserDetailCarAdapter;
import com.norvitix.adapter.AdviserDetailCommentAdapter;
import com.norvitix.api.AdviserRequest;
import com.norvitix.api.LoginRequest;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AdviserDetailBeen;
import com.norvitix.entity.AdviserDetailCarBeen;
import com.norvitix.entity.AdviserDetailCommentBeen;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.DisplayCompleteListView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdviserDetailActivity extends BaseActivity {

    private String dealerId;
    private String dcId;
    private String cppDetailId;
    private String title;
    /**
     * Value of the "count" extra, defaulting to 0; it is only passed on to CarSetInfoActivity.
     */
    private int count;

    private DisplayCompleteListView carListView;
    private DisplayCompleteListView commentListView;
    private AdviserDetailCarAdapter carAdapter;
    private AdviserDetailCommentAdapter commentAdapter;

    /**
     * Response of loadDetail; it stays null until that request succeeds and is not set on failure.
     */
    private AdviserDetailBeen detail;

    private ScrollView scrollView;
    private RelativeLayout detailLayout;
    private LinearLayout commentLayout;

    private TextView onlineButton;
    private TextView phoneButton;
    /**
     * Dealer phone copied from detail.dc_phone on success; the phone button does nothing while it
     * is null.
     */
    private String phone;

    private LinearLayout giftLayout;
    private TextView giftText;
    private ImageView adviserImage;
    private TextView adviserName;
    private TextView starText;
    private RatingBar ratingBar;
    private TextView peopleText;
    private TextView dealerText;
    private TextView addressText;
    private ImageView carImage;
    private TextView carName;
    private TextView brandText;
    private TextView priceText;
    private TextView carKuanText;
    private LinearLayout commentTitleLayout;
    private TextView commentTitle;
    private RelativeLayout addressLayout;

    private List<AdviserDetailCarBeen> carList = new ArrayList<>();
    private List<AdviserDetailCommentBeen> commentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adviser_detail);

        title = getIntent().getStringExtra("title");
        dealerId = getIntent().getStringExtra("dealer_id");
        dcId = getIntent().getStringExtra("dc_id");
        cppDetailId = getIntent().getStringExtra("cppDetailId");
        count = getIntent().getIntExtra("count", 0);
        initUIAcionBar(title);

        initViews();
        // The adapters are built over the empty lists before the request starts; loadDetail later
        // fills those same lists and calls notifyDataSetChanged.
        carAdapter = new AdviserDetailCarAdapter(mContext, carList, dealerId);
        carListView.setAdapter(carAdapter);
        commentAdapter = new AdviserDetailCommentAdapter(mContext, commentList);
        commentListView.setAdapter(commentAdapter);

        // On every global layout pass of the car list's view tree, the scroll view jumps back to
        // the top, so the page is shown from the top even after the lists grow. Nothing removes
        // this listener, so it also runs on every later layout.
        final ViewTreeObserver vto = carListView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.scrollTo(0, 0);
            }
        });

        // Clicks are bound right after the request starts, so taps can arrive before detail is
        // set; the null checks in onClick cover that.
        loadDetail();
        bindClicks();
    }

    private void initViews() {
        carListView = (DisplayCompleteListView) findViewById(R.id.adviser_detail_car_listview);
        commentListView = (DisplayCompleteListView) findViewById(R.id.adviser_detail_comment_listview);
        scrollView = (ScrollView) findViewById(R.id.adviser_detail_scrollview);
        giftLayout = (LinearLayout) findViewById(R.id.adviser_detail_rp_ll);
        giftText = (TextView) findViewById(R.id.adviser_detail_rp_tv);
        adviserImage = (ImageView) findViewById(R.id.adviser_detail_adviser_image);
        adviserName = (TextView) findViewById(R.id.adviser_detail_adviser_name);
        starText = (TextView) findViewById(R.id.adviser_detail_adviser_star);
        ratingBar = (RatingBar) findViewById(R.id.adviser_detail_adviser_ratingbar);
        peopleText = (TextView) findViewById(R.id.adviser_detail_adviser_people);
        dealerText = (TextView) findViewById(R.id.adviser_detail_dealer);
        addressText = (TextView) findViewById(R.id.adviser_detail_address);
        carImage = (ImageView) findViewById(R.id.adviser_detail_car_image);
        carName = (TextView) findViewById(R.id.adviser_detail_car_name);
        priceText = (TextView) findViewById(R.id.adviser_detail_car_price);
        carKuanText = (TextView) findViewById(R.id.adviser_detail_car_kuan);
        commentLayout = (LinearLayout) findViewById(R.id.adviser_detail_comment_ll);
        commentTitleLayout = (LinearLayout) findViewById(R.id.adviser_detail_comment_title_ll);
        commentTitle = (TextView) findViewById(R.id.adviser_detail_comment_title);
        detailLayout = (RelativeLayout) findViewById(R.id.adviser_detail_ll);
        onlineButton = (TextView) findViewById(R.id.adviser_detail_adviser_online);
        phoneButton = (TextView) findViewById(R.id.adviser_detail_adviser_phone);
        brandText = (TextView) findViewById(R.id.item_adviser_detail_head_4s);
        addressLayout = (RelativeLayout) findViewById(R.id.adviser_detail_adviser_address_rl);
    }

    private void bindClicks() {
        detailLayout.setOnClickListener(this);
        onlineButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        findViewById(R.id.lay_car_detail).setOnClickListener(this);
    }

    private void loadDetail() {
        // Sends dcId, dealerId and cppDetailId taken from the intent extras; a missing extra puts
        // a null value in the map.
        showProcessDilaog();
        final AdviserRequest adviserRequest = AdviserRequest.newInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("dcId", dcId);
        params.put("dealerId", dealerId);
        params.put("cppDetailId", cppDetailId);
        adviserRequest.fetchServiceOfferDetail(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                // The callback is expected to deliver an AdviserDetailBeen; this cast throws
                // ClassCastException otherwise.
                detail = (AdviserDetailBeen) response;

                // The gift row appears only when platform_gift is neither null nor empty.
                if (!TextUtils.isEmpty(detail.platform_gift)) {
                    giftLayout.setVisibility(View.VISIBLE);
                    giftText.setText(detail.platform_gift);
                } else {
                    giftLayout.setVisibility(View.GONE);
                }

                phone = detail.dc_phone;

                ImageDisplayUtils.displayAvatar(adviserImage, detail.dc_image);
                adviserName.setText(detail.dc_name);
                starText.setText(detail.service_score + "分");

                // service_score feeds both the score text above and the stars of the rating bar.
                ratingBar.setRating(detail.service_score);

                peopleText.setText("已服务" + detail.service_num + "人");
                dealerText.setText(detail.dealerName);
                addressText.setText(detail.dealerAddress);

                // The cover image URL uses cpp_detail_id twice: for id "123" it ends in
                // "/carcover/123/123_3.jpg".
                ImageDisplayUtils.displayUnscaled(carImage, "http://www.images.example/file/a/carcover/" + detail.cpp_detail_id + "/" + detail.cpp_detail_id + "_3.jpg");
                carName.setText(detail.cpp_detail_name);
                // Both offer bounds go through MoneyFormatUtil.formatWanAmount and are joined as
                // "报价：min-max万".
                priceText.setText("报价：" + MoneyFormatUtil.formatWanAmount(detail.minOffer) + "-" + MoneyFormatUtil.formatWanAmount(detail.maxOffer) + "万");
                carKuanText.setText(detail.cpp_detail_name + "车款");
                // The header count comes from reviewCount rather than from the size of reviewList,
                // while the header's visibility below depends on the loaded list.
                commentTitle.setText("购车评价（" + detail.reviewCount + "）");

                // The lists are appended to, not cleared; they start empty because loadDetail runs
                // only once, from onCreate.
                commentList.addAll(detail.reviewList);
                carList.addAll(detail.carDetail);

                // A bizmode_name of 1 shows "4S"; any other value shows "综合".
                if (detail.bizmode_name == 1) {
                    brandText.setText("4S");
                } else {
                    brandText.setText("综合");
                }

                if (commentList.size() == 0)
                    commentTitleLayout.setVisibility(View.GONE);
                else
                    commentTitleLayout.setVisibility(View.VISIBLE);

                carAdapter.notifyDataSetChanged();
                commentAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(String failure) {
                dissmissDialog();
                showToast(failure);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.adviser_detail_ll:
                // The sub-detail screen gets the raw extras plus "type" set to true; it does not
                // read detail, so this branch works before loading ends.
                Intent intent = new Intent(this, AdviserSubDetailActivity.class);
                intent.putExtra("dealer_id", dealerId);
                intent.putExtra("dc_id", dcId);
                intent.putExtra("type", true);
                startActivity(intent);
                break;
            case R.id.adviser_detail_adviser_online:
                // A stored uid of "0", or no uid at all since "0" is the default, sends the user
                // to Login2Activity. Otherwise a private chat opens only when the RongIM instance
                // exists and detail has loaded.
                if (!"0".equals(LocalApplication.getInstance().prefs.getString("uid", "0"))) {
                    if (RongIM.getInstance() != null && detail != null) {
                        RongIM.getInstance().startPrivateChat(mContext,detail.chat_id,detail.dc_name);
                        // After the chat is started, the adviser's dc_id is reported through
                        // LoginRequest.updateServiceNum.
                        LoginRequest.newInstance().updateServiceNum(detail.dc_id);
                    }
                } else
                    startActivity(new Intent(mContext, Login2Activity.class));
                break;
            case R.id.adviser_detail_adviser_phone:
                if (phone != null) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                }
                break;
            case R.id.adviser_detail_adviser_address_rl:
                if (detail != null) {
                    Intent addressIntent = new Intent(mContext, ViolateAddressMapActivity.class);
                    // The map screen gets the dealer's coordinates, plus its name as "adr" and its
                    // address as "info".
                    addressIntent.putExtra("lng", detail.dealerMapLng);
                    addressIntent.putExtra("lat", detail.dealerMapLat);
                    addressIntent.putExtra("adr", detail.dealerName);
                    addressIntent.putExtra("info", detail.dealerAddress);
                    startActivity(addressIntent);
                }
                break;
            case R.id.lay_car_detail:
                if (detail != null && !TextUtils.isEmpty(detail.cpp_detail_id)) {
                    Intent carIntent = new Intent(mContext, CarSetInfoActivity.class);
                    // cpp_detail_id must be numeric here, because Integer.valueOf throws
                    // NumberFormatException on other text; the empty case is already excluded by
                    // the check above.
                    carIntent.putExtra("id", Integer.valueOf(detail.cpp_detail_id));
                    carIntent.putExtra("name", detail.cpp_detail_name);
                    carIntent.putExtra("count", count);
                    startActivity(carIntent);
                }
                break;
            case R.id.adviser_detail_comment_ll:
                if (detail != null) {
                    Intent commentIntent = new Intent(this, AdviserCommitListActivity.class);
                    // The review list is keyed by the car detail id under "dealer_id", together
                    // with this screen's dcId and a title built as the car name followed by "评论".
                    commentIntent.putExtra("dealer_id", detail.cpp_detail_id);
                    commentIntent.putExtra("dc_id", dcId);
                    commentIntent.putExtra("title", detail.cpp_detail_name + "评论");
                    startActivity(commentIntent);
                }
                break;

            default:
                break;
        }
    }
}
