/*
 * Shows one dealer's promotional price for a car, using a CarSetPirce object and two other values
 * passed in the launching Intent, and lets the user expand a list of further offers that is
 * fetched on demand. onCreate reads the extras, and initData fills the header once. onClick
 * handles each clickable view, and most of its branches start another screen with values taken
 * from carPirce. Expanding the more-offers panel starts an AsyncHttpGetCarMorePrice request whose
 * reply arrives as a Message at handler, which calls addMorePrice once per returned item.
 * Together, isShow, isLoading and the getCarMorePrice reference decide whether a request is sent.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.cache.AsyncImageLoader;
import com.norvitix.entity.CarSetPirce;
import com.norvitix.http.AsyncHttpGetCarMorePrice;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.DateUtil;
import com.norvitix.util.StringUtil;
import com.norvitix.view.ProgressWheel;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CarPriceDetailActivity extends FinalActivity {

	// 返回
	@ViewInject(id = R.id.car_price_detail_llyt_back, click = "onClick")
	LinearLayout car_price_detail_llyt_back;
	@ViewInject(id = R.id.car_price_detail_llyt_style, click = "onClick")
	LinearLayout car_price_detail_llyt_style;
	@ViewInject(id = R.id.car_price_detail_tv_title)
	TextView car_price_detail_tv_title;
	@ViewInject(id = R.id.car_price_detail_tv_min)
	TextView car_price_detail_tv_min;
	@ViewInject(id = R.id.car_price_detail_tv_max)
	TextView car_price_detail_tv_max;
	@ViewInject(id = R.id.car_price_detail_tv_distance)
	TextView car_price_detail_tv_distance;
	@ViewInject(id = R.id.car_price_detail_tv_time)
	TextView car_price_detail_tv_time;
	@ViewInject(id = R.id.car_price_detail_tv_day)
	TextView car_price_detail_tv_day;
	@ViewInject(id = R.id.car_price_detail_tv_range)
	TextView car_price_detail_tv_range;
	@ViewInject(id = R.id.car_price_detail_tv_type)
	TextView car_price_detail_tv_type;
	@ViewInject(id = R.id.car_price_detail_tv_name)
	TextView car_price_detail_tv_name;
	@ViewInject(id = R.id.car_price_detail_tv_address)
	TextView car_price_detail_tv_address;
	@ViewInject(id = R.id.car_price_detail_llyt_other)
	LinearLayout car_price_detail_llyt_other;
	@ViewInject(id = R.id.car_price_detail_iv_more)
	ImageView car_price_detail_iv_more;
	@ViewInject(id = R.id.car_price_detail_pw)
	ProgressWheel car_price_detail_pw;
	@ViewInject(id = R.id.car_price_detail_llyt_more, click = "onClick")
	LinearLayout car_price_detail_llyt_more;
	@ViewInject(id = R.id.car_price_detail_llyt_map, click = "onClick")
	LinearLayout car_price_detail_llyt_map;
	@ViewInject(id = R.id.car_price_detail_btn_buy, click = "onClick")
	Button car_price_detail_btn_buy;
	@ViewInject(id = R.id.car_price_detail_btn_call, click = "onClick")
	Button car_price_detail_btn_call;
	@ViewInject(id = R.id.car_price_detail_btn_ask, click = "onClick")
	Button car_price_detail_btn_ask;

	private boolean isShow = false; // 更多优惠内容是否展开
	private boolean isLoading = false; // 更多内容是否已经加载过

	/**
	 * The offer shown at the top; the header fields and the launched screens read from it, so it
	 * must be set before initData runs.
	 */
	private CarSetPirce carPirce;
	/**
	 * Passed as the first argument of the more-offers request.
	 */
	private int id;
	/**
	 * Leading part of the title text, and of the car name passed to the calculator and ask-price
	 * screens.
	 */
	private String name;
	private List<CarSetPirce> priceList;
	/**
	 * Non-null only while a more-offers request is outstanding; the handler clears it on any
	 * reply, so a second tap in the meantime cannot start a parallel request.
	 */
	private AsyncHttpGetCarMorePrice getCarMorePrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.car_price_detail_main);
		// The launching Intent must carry extras with the keys carprice, id and name.
		carPirce = (CarSetPirce) this.getIntent().getExtras().get("carprice");
		id = this.getIntent().getExtras().getInt("id");
		name = this.getIntent().getExtras().getString("name");
		initData();
	}

	// 根据传值进行初始化
	private void initData() {
		// 最上面的标题
		car_price_detail_tv_title.setText(name + " "
				+ carPirce.getCarYearType() + "款 " + carPirce.getCarName());
		// Sale and reference prices are shown in units of ten thousand, the unit written after
		// each number.
		car_price_detail_tv_min.setText("¥" + carPirce.getSalePrice() + "万");
		car_price_detail_tv_max.setText("¥" + carPirce.getCarReferPrice() + "万");
		// Strike-through is added to the paint flags; the others, such as anti-alias, are kept.
		car_price_detail_tv_max.setPaintFlags(car_price_detail_tv_max.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		car_price_detail_tv_distance.setText("↓"
				+ carPirce.getFavorablePrice() + "万");
		// Only the first ten characters of each date-time string are parsed.
		Date sdata = DateUtil.parseDate(carPirce.getStartDateTime()
				.substring(0, 10));
		Date edata = DateUtil.parseDate(carPirce.getEndDateTime()
				.substring(0, 10));
		car_price_detail_tv_time.setText("促销时间："
				+ DateUtil.formatDate("yyyy.MM.dd", sdata) + "-"
				+ DateUtil.formatDate("yyyy.MM.dd", edata));
		// Stays 0 if daysBetween throws a ParseException, so the label then reads as zero days
		// left.
		int day = 0;
		try {
			day = DateUtil.daysBetween(new Date(), edata);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		car_price_detail_tv_day.setText("剩余 " + day + " 天");
		// Region codes 0, 1 and 2 map to nationwide, this province and this city; any other code
		// leaves the label's layout text unchanged.
		if (carPirce.getSaleRegionType() == 0) {
			car_price_detail_tv_range.setText("售全国");
		} else if (carPirce.getSaleRegionType() == 1) {
			car_price_detail_tv_range.setText("售本省");
		} else if (carPirce.getSaleRegionType() == 2) {
			car_price_detail_tv_range.setText("售本市");
		}

		// Same pattern for the dealer type: codes 1 to 3 set a label, and other codes leave it
		// untouched.
		if (carPirce.getBusinessModelID() == 1) {
			car_price_detail_tv_type.setText("4S店");
		} else if (carPirce.getBusinessModelID() == 2) {
			car_price_detail_tv_type.setText("4S");
		} else if (carPirce.getBusinessModelID() == 3) {
			car_price_detail_tv_type.setText("一般经销商");
		}

		car_price_detail_tv_name.setText(carPirce.getDealerName());
		car_price_detail_tv_address.setText(carPirce.getVendorSaleAddr());

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_price_detail_llyt_back:
			finish();
			break;

		case R.id.car_price_detail_llyt_style:
			// The style name passed on is the year and model only, without the series prefix used
			// in the title.
			Intent intent = new Intent(this, CarStyleDetailActivity.class);
			intent.putExtra("carid", carPirce.getCarId());
			intent.putExtra("name", carPirce.getCarYearType() + "款 "
					+ carPirce.getCarName());
			this.startActivity(intent);
			break;
		case R.id.car_price_detail_btn_buy:
			Intent calculatorIntent = new Intent(this,
					MyCalculatorActivity.class);
			calculatorIntent.putExtra("carName", name + " "
					+ carPirce.getCarYearType() + "款 " + carPirce.getCarName());
			// Converts the reference price from ten-thousand units to a whole amount, dropping any
			// fraction; 15.5 becomes 155000.
			calculatorIntent.putExtra("carPrice",
					(int) (carPirce.getCarReferPrice() * 10000));
			this.startActivity(calculatorIntent);
			break;
		case R.id.car_price_detail_btn_call:
			// Opens the dialer with the dealer's number filled in rather than placing the call.
			Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri
					.parse("tel:" + carPirce.getDealerTel400().toString()));
			this.startActivity(callIntent);
			break;
		case R.id.car_price_detail_btn_ask:
			Intent askIntent = new Intent(this, AskPriceActivity.class);
			askIntent.putExtra("bid", carPirce.getVendorId());
			askIntent.putExtra("carId", carPirce.getCarId());
			askIntent.putExtra("carName", name + " "
					+ carPirce.getCarYearType() + "款 " + carPirce.getCarName());
			this.startActivity(askIntent);
			break;
		case R.id.car_price_detail_llyt_map:
			Intent mapIntent = new Intent(this, SalerLocationActivity.class);
			mapIntent.putExtra("salename", carPirce.getDealerName());
			mapIntent.putExtra("latitude", carPirce.getLatitude());
			mapIntent.putExtra("longitude", carPirce.getLongitude());
			mapIntent.putExtra("address", carPirce.getVendorSaleAddr());
			this.startActivity(mapIntent);
			break;
		case R.id.car_price_detail_llyt_more:
			// Expanding swaps the icon and shows the panel, then fetches only if no earlier fetch
			// returned items and none is pending. Collapsing just hides the panel and keeps the
			// rows already added.
			if (!isShow) {
				car_price_detail_iv_more.setImageDrawable(getResources()
						.getDrawable(R.drawable.car_price_detail_ic_retract));
				car_price_detail_llyt_other.setVisibility(View.VISIBLE);
				isShow = true;
				if (!isLoading && getCarMorePrice == null) {
					car_price_detail_pw.setVisibility(View.VISIBLE);
					car_price_detail_pw.setText("loading");
					car_price_detail_pw.spin();
					getCarMorePrice = new AsyncHttpGetCarMorePrice(handler);
					// The arguments are the id from the Intent, this dealer's vendor id, and the
					// fixed values 1 and 20.
					getCarMorePrice.setParams(id, carPirce.getVendorId(), 1, 20);
					getCarMorePrice.getPriceMore();
				}
			} else {
				car_price_detail_iv_more.setImageDrawable(getResources()
						.getDrawable(R.drawable.car_price_detail_ic_open));
				car_price_detail_llyt_other.setVisibility(View.GONE);
				isShow = false;
			}
			break;

		default:
			break;
		}
	}

	// 添加更多优惠的item
	@SuppressLint("InflateParams")
	private void addMorePrice(final CarSetPirce carSetPirce) {
		// Builds one row per extra offer and appends it to the panel; the handler calls it in list
		// order.
		LinearLayout moreItem = (LinearLayout) getLayoutInflater().inflate(
				R.layout.car_price_detail_more_item, null);
		TextView car_price_more_tv_title = (TextView) moreItem
				.findViewById(R.id.car_price_more_tv_title);
		ImageView car_price_more_iv_car = (ImageView) moreItem
				.findViewById(R.id.car_price_more_iv_car);
		TextView car_price_more_tv_price = (TextView) moreItem
				.findViewById(R.id.car_price_more_tv_price);
		TextView car_price_more_tv_jiang = (TextView) moreItem
				.findViewById(R.id.car_price_more_tv_jiang);
		TextView car_price_more_tv_distance = (TextView) moreItem
				.findViewById(R.id.car_price_more_tv_distance);

		// Tapping a row opens the style detail screen for that row's car, like the header's style
		// link does.
		moreItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CarPriceDetailActivity.this,
						CarStyleDetailActivity.class);
				intent.putExtra("carid", carSetPirce.getCarId());
				intent.putExtra("name", carSetPirce.getCarYearType() + "款 "
						+ carSetPirce.getCarName());
				CarPriceDetailActivity.this.startActivity(intent);
			}
		});

		car_price_more_tv_title
				.setText(carSetPirce.getCsShowName() + " "
						+ carSetPirce.getCarYearType() + "款 "
						+ carSetPirce.getCarName());
		// The small-image URL is stored as the view's tag and also given to the image loader with
		// a 90 by 60 dp target size.
		car_price_more_iv_car.setTag(getSmallImg(carSetPirce.getCarImage()));
		AsyncImageLoader.getInstance(this).loadBitmaps(moreItem,
				car_price_more_iv_car, getSmallImg(carSetPirce.getCarImage()),
				DensityUtil.dip2px(this, 90), DensityUtil.dip2px(this, 60));
		car_price_more_tv_price.setText("¥" + carSetPirce.getSalePrice() + "万");
		car_price_more_tv_jiang.setText("¥" + carSetPirce.getCarReferPrice()
				+ "万");
		// Same as the header: strike-through is added to the paint's flags.
		car_price_more_tv_jiang.setPaintFlags(car_price_more_tv_jiang.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		car_price_more_tv_distance.setText("↓"
				+ carSetPirce.getFavorablePrice() + "万");

		car_price_detail_llyt_other.addView(moreItem);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Cleared before handling either outcome, so a later expand can send a new request
			// after a failure or an empty list.
			getCarMorePrice = null;
			switch (msg.what) {
			case 1:
				priceList = (List<CarSetPirce>) msg.obj;
				// Only a non-empty list sets isLoading. An empty result lets the next expand ask
				// again, while a filled one blocks further fetches, since rows are appended and
				// would otherwise repeat.
				if (priceList.size() > 0) {
					car_price_detail_pw.stopSpinning();
					car_price_detail_pw.setVisibility(View.GONE);
					for (CarSetPirce tmp : priceList) {
						addMorePrice(tmp);
					}
					isLoading = true;
				} else {
					car_price_detail_pw.stopSpinning();
					car_price_detail_pw.setVisibility(View.GONE);
					Toast.makeText(CarPriceDetailActivity.this, "服务器暂无数据",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// A what of -1 means the request failed; the spinner is hidden and a timeout message
			// is shown.
			case -1:
				car_price_detail_pw.stopSpinning();
				car_price_detail_pw.setVisibility(View.GONE);
				Toast.makeText(CarPriceDetailActivity.this, "连接服务器超时，请检查网络后重试",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	// 得到更多内容小图片URL
	private String getSmallImg(String imgUrl) {
		// Replaces the last five characters with 1.jpg: car_2.jpg, which has nine characters,
		// keeps car_ and becomes car_1.jpg. When StringUtil.isNotBlank rejects the URL, it is
		// returned unchanged.
		if (StringUtil.isNotBlank(imgUrl)) {
			String tmp = imgUrl.substring(0, imgUrl.length() - 5);
			imgUrl = tmp + "1.jpg";
		}
		return imgUrl;
	}
}
