/*
 * Shows one dealer's price-drop offer passed in by the launching intent and, on demand, lists
 * further offers queried by series id and vendor id. onCreate reads the extras, initViews looks up
 * the views and sends most clicks to onClick, and bindData fills the header once from the carprice
 * extra. Opening the more section starts a CarPriceLoader, whose reply comes back through handler,
 * which builds one row per entry with addPriceItem. The expanded, loaded and loader fields
 * together decide whether an expansion sends a new query.
 */
package com.norvitix.activity.car;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.AskPriceActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.SalerLocationActivity;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.api.CarPriceLoader;
import com.norvitix.entity.CarSetPirce;
import com.norvitix.util.DateUtil;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.ProgressWheel;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class CarPriceDetailActivity extends BaseActivity {
    /**
     * Offer shown on this screen, taken from the carprice extra; bindData and every click branch
     * dereference it, so that extra is required.
     */
    private CarSetPirce carPrice;
    /**
     * Series id from the id extra, used only as the first argument of the more-offers query;
     * navigation uses the offer's own car id instead.
     */
    private int carId;
    /**
     * Series name from the name extra, prefixed to the title and to the name sent to the ask-price
     * screen.
     */
    private String carName;

    TextView titleView;
    TextView minPriceView;
    TextView maxPriceView;
    TextView distanceView;
    TextView timeView;
    TextView dayView;
    TextView rangeView;
    Button callButton;
    Button askButton;

    ImageView typeImage;
    TextView nameView;
    LinearLayout styleLayout;

    TextView addressView;
    LinearLayout mapLayout;

    View moreView;
    LinearLayout otherLayout;
    private ScrollView scrollView;
    ProgressWheel priceProgress;
    ImageView moreArrow;

    /**
     * Whether the other-offers section is open; toggled only by the more row in onClick, where it
     * picks the arrow icon and the section's visibility.
     */
    private boolean expanded = false;
    /**
     * Once true, expansions never query again, which keeps the rows already in otherLayout from
     * being added a second time.
     */
    private boolean loaded = false;

    private String coverUrl;

    /**
     * Non-null only while a query is pending; handler clears it on every message, whatever its
     * what value.
     */
    private CarPriceLoader loader;

    /**
     * Last non-null result list; used only as the source of the rows built in handler.
     */
    private List<CarSetPirce> carPrices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_price_detail_main);
        initUIAcionBar("降价详情");
        // getExtras() is used without a null check, so launching without extras fails here; the
        // carprice extra must hold a CarSetPirce.
        carPrice = (CarSetPirce) getIntent().getExtras().get("carprice");
        carId = getIntent().getExtras().getInt("id");
        carName = getIntent().getExtras().getString("name");
        // getStringExtra gives null when cover_url is absent, and that null is passed on to the
        // image helper unchanged.
        coverUrl = getIntent().getStringExtra("cover_url");
        // initViews must run before bindData, which writes into the views it looks up.
        initViews();
        bindData();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.car_price_detail_tv_title);
        minPriceView = (TextView) findViewById(R.id.car_price_detail_tv_min);
        maxPriceView = (TextView) findViewById(R.id.car_price_detail_tv_max);
        distanceView = (TextView) findViewById(R.id.car_price_detail_tv_distance);
        timeView = (TextView) findViewById(R.id.car_price_detail_tv_time);
        dayView = (TextView) findViewById(R.id.car_price_detail_tv_day);
        rangeView = (TextView) findViewById(R.id.car_price_detail_tv_range);
        callButton = (Button) findViewById(R.id.car_price_detail_btn_call);
        // Views registered with this are dispatched by id in onClick.
        callButton.setOnClickListener(this);
        moreArrow = (ImageView) findViewById(R.id.car_price_detail_llyt_more_img);
        askButton = (Button) findViewById(R.id.car_price_detail_btn_ask);
        askButton.setOnClickListener(this);
        typeImage = (ImageView) findViewById(R.id.car_price_detail_tv_type);
        nameView = (TextView) findViewById(R.id.car_price_detail_tv_name);
        styleLayout = (LinearLayout) findViewById(R.id.car_price_detail_llyt_style);
        styleLayout.setOnClickListener(this);
        addressView = (TextView) findViewById(R.id.car_price_detail_tv_address);
        mapLayout = (LinearLayout) findViewById(R.id.car_price_detail_llyt_map);
        mapLayout.setOnClickListener(this);
        moreView = findViewById(R.id.car_price_detail_llyt_more);
        moreView.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.price_main_layout);
        otherLayout = (LinearLayout) findViewById(R.id.car_price_detail_llyt_other);
        priceProgress = (ProgressWheel) findViewById(R.id.car_price_detail_pw);

        // The phone row dials directly instead of going through onClick, building the same intent
        // as the call button; ACTION_DIAL only opens the dialer with the number filled in and
        // places no call itself.
        findViewById(R.id.car_price_detail_tv_tel_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                                + carPrice.getDealerTel400().toString()));
                        startActivity(it);
                    }
                });

    }

    private void bindData() {
        // Example: series name A, year type 2015 and car name B give the title "A 2015款 B".
        titleView.setText(carName + " " + carPrice.getCarYearType() + "款 "
                + carPrice.getCarName());
        // Prices are shown exactly as returned with a 万 suffix; no rounding or formatting happens
        // here.
        minPriceView.setText(carPrice.getSalePrice() + "万");
        maxPriceView.setText("指导价:  " + carPrice.getCarReferPrice() + "万");
        distanceView.setText(carPrice.getFavorablePrice() + "万");

        // Image
        ImageView imageView = (ImageView) findViewById(R.id.car_cover);

        ImageDisplayUtils.displayImageSimple(imageView, coverUrl);

        TextView tv = (TextView) findViewById(R.id.car_price_detail_tv_tel);
        tv.setText(carPrice.getDealerTel400() + "");

        // Only the first ten characters of each timestamp are parsed, so both fields must start
        // with a full date; a string shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        Date sDate = DateUtil.parseDate(carPrice.getStartDateTime().substring(0, 10));
        Date eDate = DateUtil.parseDate(carPrice.getEndDateTime().substring(0, 10));
        this.timeView.setText(DateUtil.formatDate("yyyy/MM/dd", sDate) + "-"
                + DateUtil.formatDate("yyyy/MM/dd", eDate));
        // day stays 0 when daysBetween throws ParseException, so the label then reads 0 days left.
        int day = 0;
        try {
            day = DateUtil.daysBetween(new Date(), eDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.dayView.setText("剩余 " + day + " 天");

        // Region types other than 0, 1 and 2 leave rangeView with whatever text the layout gave
        // it.
        if (carPrice.getSaleRegionType() == 0) {
            rangeView.setText("售全国");
        } else if (carPrice.getSaleRegionType() == 1) {
            rangeView.setText("售本省");
        } else if (carPrice.getSaleRegionType() == 2) {
            rangeView.setText("售本市");
        }

        nameView.setText(carPrice.getDealerName());
        addressView.setText(carPrice.getVendorSaleAddr());
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs for every click before the switch handles this screen's own ids.
        super.onClick(v);
        Intent it;
        switch (v.getId()) {
            // Opens the style detail for the offer's car id, passing type 1 and the year-plus-name
            // label.
            case R.id.car_price_detail_llyt_style:
                it = new Intent(this, CarStyleDetailActivity.class);
                it.putExtra("carid", carPrice.getCarId());
                it.putExtra("type", 1);
                it.putExtra("name", carPrice.getCarYearType() + "款 "
                        + carPrice.getCarName());
                startActivity(it);
                break;
            case R.id.car_price_detail_btn_call:
                // 打电话
                it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + carPrice.getDealerTel400().toString()));
                startActivity(it);
                break;
            case R.id.car_price_detail_btn_ask:
                // 询价
                it = new Intent(this, AskPriceActivity.class);
                // The vendor id is passed as bid, together with a full title built the same way as
                // titleView's.
                it.putExtra("bid", carPrice.getVendorId());
                it.putExtra("carId", carPrice.getCarId());
                it.putExtra("carName", carName + " " + carPrice.getCarYearType() + "款 " + carPrice.getCarName());
                startActivity(it);
                break;
            case R.id.car_price_detail_llyt_map:
                // 查看位置信息
                it = new Intent(this, SalerLocationActivity.class);
                it.putExtra("salename", carPrice.getDealerName());
                // The dealer's coordinates and address are forwarded unchanged to the location
                // screen.
                it.putExtra("latitude", carPrice.getLatitude());
                it.putExtra("longitude", carPrice.getLongitude());
                it.putExtra("address", carPrice.getVendorSaleAddr());
                startActivity(it);
                break;
            case R.id.car_price_detail_llyt_more:
                if (!expanded) {
                    this.moreArrow
                            .setBackgroundResource(R.drawable.price_ic_up);

                    this.otherLayout.setVisibility(View.VISIBLE);
                    this.expanded = true;
                    // The scroll is posted 100 ms later so it runs after otherLayout has been laid
                    // out as visible; scrolling at once would measure the old content height. The
                    // offset is in pixels.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, 400);
                        }
                    }, 100);


                    // loaded becomes true only after a non-empty page arrives. Until then every
                    // expansion with no query pending issues a fresh query, so an empty result or
                    // a timeout can be retried by collapsing and expanding again.
                    if (!loaded && loader == null) {
                        priceProgress.setVisibility(View.VISIBLE);
                        priceProgress.setText("loading");
                        priceProgress.spin();
                        // The loader replies through handler; page 1 with 20 rows is the only page
                        // this screen ever requests.
                        loader = new CarPriceLoader(handler);
                        loader.setQuery(carId, carPrice.getVendorId(), 1, 20);
                        loader.load();
                    }
                } else {
                    // Collapsing only hides the rows; they stay in otherLayout, and a query still
                    // pending completes and adds its rows while the section is hidden.
                    this.moreArrow
                            .setBackgroundResource(R.drawable.price_ic_down);
                    this.otherLayout.setVisibility(View.GONE);
                    this.expanded = false;
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cleared first for every message, so the next expansion can start a new query after a
            // success, an empty result or a timeout.
            loader = null;
            switch (msg.what) {
                case 1:
                    carPrices = (List<CarSetPirce>) msg.obj;
                    // Rows are appended in list order, and only a non-empty list marks the section
                    // as loaded.
                    if (carPrices.size() > 0) {
                        priceProgress.stopSpinning();
                        priceProgress.setVisibility(View.GONE);
                        for (CarSetPirce sCarInfo : carPrices) {
                            addPriceItem(sCarInfo);
                        }
                        loaded = true;
                    } else {
                        priceProgress.stopSpinning();
                        priceProgress.setVisibility(View.GONE);
                        Toast.makeText(CarPriceDetailActivity.this, "服务器暂无数据", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // On a timeout the section stays open with no rows; collapsing and expanding again
                // retries.
                case -1:
                    priceProgress.stopSpinning();
                    priceProgress.setVisibility(View.GONE);
                    Toast.makeText(CarPriceDetailActivity.this, "连接服务器超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Builds one row for another offer and appends it to otherLayout. The row is inflated with a
     * null parent, so the root's layout attributes are ignored and addView gives it default layout
     * params; the annotation silences that lint warning.
     */
    @SuppressLint("InflateParams")
    private void addPriceItem(final CarSetPirce price) {
        // show more item
        LinearLayout item = (LinearLayout) getLayoutInflater().inflate(
                R.layout.car_price_detail_more_item, null);
        TextView tv_title = (TextView) item.findViewById(R.id.car_price_more_tv_title);
        TextView tv_price = (TextView) item.findViewById(R.id.car_price_more_tv_price);
        TextView tv_jiang = (TextView) item.findViewById(R.id.car_price_more_tv_jiang);
        TextView tv_distance = (TextView) item.findViewById(R.id.car_price_more_tv_distance);

        // Each row opens the style detail for its own entry's car id, captured through the final
        // parameter.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(CarPriceDetailActivity.this, CarStyleDetailActivity.class);
                it.putExtra("carid", price.getCarId());
                it.putExtra("name", price.getCarYearType() + "款 "
                        + price.getCarName());
                it.putExtra("type", 1);
                startActivity(it);
            }
        });

        // Row titles begin with the entry's own show name, not the carName extra used in the
        // header.
        tv_title.setText(price.getCsShowName() + " " + price.getCarYearType()
                + "款 " + price.getCarName());
        tv_price.setText(price.getSalePrice() + "万");
        tv_jiang.setText("指导价: " + price.getCarReferPrice() + "万");
        tv_distance.setText(price.getFavorablePrice() + "万");
        otherLayout.addView(item);
    }
}
