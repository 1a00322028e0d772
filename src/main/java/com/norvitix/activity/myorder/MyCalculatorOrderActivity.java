/*
 * Shows one discounted car's order page and a loan calculator that works out down payment, monthly
 * installment, taxes, insurance and estimated total. onCreate reads the car and store details from
 * the launching Intent, seeds the down-payment percent and loan years from CalculatorData, then
 * refreshPrices computes every figure and fills the views. The row clicks open picker screens
 * under request codes 1 to 4, and onActivityResult feeds their answers back through refreshPrices
 * or recalcTotals. The insurance figures sit in public static fields, so their values live beyond
 * this instance, and the page also closes itself when a "finish_order" broadcast arrives.
 */
package com.norvitix.activity.myorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.calculator.CalculatorData;
import com.norvitix.activity.calculator.CalculatorSelectAction;
import com.norvitix.activity.calculator.MustSpendAction;
import com.norvitix.activity.profile.MyCarPkActivity;
import com.norvitix.activity.special.BuyPopupWindow;
import com.norvitix.activity.special.SpecialOrderPayActivity;
import com.norvitix.carstore.MapsActivity;
import com.norvitix.entity.Calculator;
import com.norvitix.entity.CarPkModel;
import com.norvitix.entity.CarStyleDetailBean;
import com.norvitix.service.CarCollectionService;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.NumberFormatUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;

import java.util.HashMap;
import java.util.List;

/**
 * Clicks from every bound view arrive in onClick, which dispatches on view id; picker results come
 * back through onActivityResult using the same request codes that onClick starts them with.
 */
public class MyCalculatorOrderActivity extends BaseActivity {
	/**
	 * Insurance line items and the high-risk flag are static, so every instance and anything else
	 * reading these fields sees one shared set; refreshPrices rewrites all of them and
	 * recalcTotals sums whatever they currently hold.
	 */
	public static int vehicleTax;
	public static int commercialInsurance;
	public static int thirdPartyInsurance;
	public static int glassInsurance;
	public static int theftInsurance;
	public static int nonDeductibleFee;
	public static int vehicleTaxSurcharge;
	public static int serviceFee;
	public static int plateFee;
	public static boolean isHighRiskCompulsory;

	/**
	 * Values copied from the launching Intent in onCreate; the numeric ones default to 0 and the
	 * strings to null when the extra is absent.
	 */
	private int tid;
	private int s4Id;
	private String color;
	private String storeName;
	private String imageUrl;
	private String carDetailName;
	private String colorValue;
	private int guidePrice;
	private String deposit;
	private String cppDetailName;
	private int priceType;
	private int initialPayment;
	private String monthlyInstallment;
	private int cityId;
	private String cityName;
	private String saleAddress;
	private String lng;
	private String lat;
	private String periods;

	/**
	 * Computed state: refreshPrices writes all of these from price, downPaymentPercent and
	 * loanYears, and recalcTotals recomputes only the two fee totals and totalCost.
	 */
	private String title;
	private double price;
	private double totalCost = 0.0;
	private double extraFeesTotal = 0.0;
	private double totalFees = 0.0;
	private int purchaseTax;
	private int registrationFee;
	private int travelTax;
	private int compulsoryInsurance;
	private String travelType;
	private String compulsoryInsuranceType;
	private double downPayment;
	private double monthlyPayment;
	private double totalInterest;
	private double downPaymentPercent;
	private int loanYears;
	private int loanMonths;
	private double monthlyRate;

	/**
	 * Closes the page when the "finish_order" action is broadcast; it is registered in onCreate
	 * and unregistered in onDestroy on the same mContext.
	 */
	private BroadcastReceiver finishOrderReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("finish_order")) {
				finish();
			}
		}
	};

	/**
	 * Percent and year choices kept as digit strings (display text minus its last character) and
	 * forwarded as "sfNum" and "fqYear" when the order is confirmed.
	 */
	private String firstPaymentValue;
	private String loanYearValue;
	private Calculator selectedDownPayment;

	private WebView webView;
	private ScrollView scrollView;
	private ImageView detailImage;
	private TextView nameText;
	private TextView priceText;
	private TextView discountText;

	private LinearLayout backLayout;
	private RelativeLayout orderLayout;
	private RelativeLayout explainLayout;
	private TextView firstText;
	private TextView yearText;
	private TextView moneyText;
	private TextView insuranceText;

	private TextView orderTabText;
	private TextView explainTabText;
	private View orderLine;
	private View explainLine;
	private LinearLayout mapLayout;
	private TextView mapText;
	private LinearLayout firstLayout;
	private LinearLayout yearLayout;
	private LinearLayout moneyLayout;
	private LinearLayout insuranceLayout;
	private TextView firstResultText;
	private TextView monthResultText;
	private TextView yearResultText;
	private TextView priceResultText;
	private LinearLayout phoneLayout;
	private LinearLayout contrastLayout;
	private ImageView pkImage;
	private LinearLayout buyLayout;
	private ImageView buyImage;
	private Button okButton;

	/**
	 * Local store of cars picked for comparison, read by refreshPkVisibility and changed by
	 * toggleContrast.
	 */
	private CarCollectionService carPkService = new CarCollectionService();
	private CarStyleDetailBean carStyleDetail = new CarStyleDetailBean();
	
	private BuyPopupWindow specialOrderPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_calculator_order);
		actionBar.hide();

		// The "bean" extra must be present: its fields supply the title, the price used in every
		// calculation, the dial number and the comparison id.
		carStyleDetail = (CarStyleDetailBean) getIntent().getSerializableExtra("bean");
		title = carStyleDetail.cpp_detail_name + " " + carStyleDetail.car_detail_name;
		price = carStyleDetail.current_price;

		tid = getIntent().getIntExtra("tid", 0);
		s4Id = getIntent().getIntExtra("s4_id", 0);
		imageUrl = getIntent().getStringExtra("img");
		carDetailName = getIntent().getStringExtra("car_detail_name");
		cppDetailName = getIntent().getStringExtra("cpp_detail_name");

		guidePrice = getIntent().getIntExtra("zhidaojia", 0);
		deposit = getIntent().getStringExtra("dingjin");
		priceType = getIntent().getIntExtra("price_type", 0);
		initialPayment = getIntent().getIntExtra("shoufu", 0);
		cityId = getIntent().getIntExtra("city_id", 0);
		monthlyInstallment = getIntent().getStringExtra("yuegong");
		periods = getIntent().getStringExtra("qishu");
		cityName = getIntent().getStringExtra("city_name");
		saleAddress = getIntent().getStringExtra("sale_address");

		lng = getIntent().getStringExtra("lng");
		lat = getIntent().getStringExtra("lat");
		color = getIntent().getStringExtra("color");
		colorValue = getIntent().getStringExtra("colorValue");
		storeName = getIntent().getStringExtra("4S_name");

		// Default tax and insurance categories shown until the must-spend picker returns other
		// ones.
		travelType = "1.0-1.6L(含)";
		compulsoryInsuranceType = "家用6座以下";

		// Views must be looked up before listeners are bound and before refreshPrices writes text
		// into them.
		initViews();
		bindClickListeners();
		initWebView();
		registerFinishReceiver();

		// 财务默认
		firstPaymentValue = CalculatorData.getDepreciationName().substring(0, CalculatorData.getDepreciationName().length() - 1);
		// Each default name has its last character dropped and the rest parsed, so it must end in
		// one suffix character after an integer; otherwise Integer.valueOf throws
		// NumberFormatException.
		loanYearValue = CalculatorData.getYearsName().substring(0, CalculatorData.getYearsName().length() - 1);
		downPaymentPercent = Integer.valueOf(CalculatorData.getDepreciationName().substring(0, CalculatorData.getDepreciationName().length() - 1));
		loanYears = Integer.valueOf(CalculatorData.getYearsName().substring(0, CalculatorData.getYearsName().length() - 1));

		// downPaymentPercent and loanYears are set just above because refreshPrices reads them.
		refreshPrices();

		firstText.setText(CalculatorData.getDepreciationName().substring(0, CalculatorData.getDepreciationName().length() - 1) + " %");
		yearText.setText(CalculatorData.getYearsName().substring(0, CalculatorData.getYearsName().length() - 1) + " 年");
		// Re-sums the totals refreshPrices just produced, so the shown figures match what the
		// picker results later update.
		recalcTotals();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on every resume because the comparison list can change while another screen is
		// in front.
		refreshPkVisibility();
	}

	private void initViews() {
		webView = (WebView) findViewById(R.id.my_order_calculator_web);
		scrollView = (ScrollView) findViewById(R.id.my_order_calculator_sc);

		detailImage = (ImageView) findViewById(R.id.my_order_detail_image);
		nameText = (TextView) findViewById(R.id.my_ca_order_name);
		priceText = (TextView) findViewById(R.id.my_ca_order_price);
		discountText = (TextView) findViewById(R.id.my_ca_order_jiang);

		backLayout = (LinearLayout) findViewById(R.id.my_ca_order_back_layout);
		orderLayout = (RelativeLayout) findViewById(R.id.my_ca_order_order_ll);
		explainLayout = (RelativeLayout) findViewById(R.id.my_ca_order_explain_ll);

		orderTabText = (TextView) findViewById(R.id.my_ca_order_order_tv);
		explainTabText = (TextView) findViewById(R.id.my_ca_order_explain_tv);
		orderLine = (View) findViewById(R.id.my_ca_order_order_line);
		explainLine = (View) findViewById(R.id.my_ca_order_explain_line);
		mapLayout = (LinearLayout) findViewById(R.id.my_ca_order_map_ll);
		mapText = (TextView) findViewById(R.id.my_ca_order_map);
		firstLayout = (LinearLayout) findViewById(R.id.my_ca_order_first_ll);
		yearLayout = (LinearLayout) findViewById(R.id.my_ca_order_year_ll);
		moneyLayout = (LinearLayout) findViewById(R.id.my_ca_order_money_ll);
		insuranceLayout = (LinearLayout) findViewById(R.id.my_ca_order_insurance_ll);

		firstText = (TextView) findViewById(R.id.my_ca_order_first);
		yearText = (TextView) findViewById(R.id.my_ca_order_year);
		moneyText = (TextView) findViewById(R.id.my_ca_order_money);
		insuranceText = (TextView) findViewById(R.id.my_ca_order_insurance);

		firstResultText = (TextView) findViewById(R.id.my_ca_order_first_result);
		monthResultText = (TextView) findViewById(R.id.my_ca_order_month_result);
		yearResultText = (TextView) findViewById(R.id.my_ca_order_year_result);
		priceResultText = (TextView) findViewById(R.id.my_ca_order_price_result);

		phoneLayout = (LinearLayout) findViewById(R.id.my_ca_order_phone_ll);
		contrastLayout = (LinearLayout) findViewById(R.id.my_ca_order_contrast_ll);
		pkImage = (ImageView) findViewById(R.id.my_ca_order_pk);
		buyLayout = (LinearLayout) findViewById(R.id.my_ca_order_buy_ll);
		buyImage = (ImageView) findViewById(R.id.my_ca_order_buy_iv);
		okButton = (Button) findViewById(R.id.my_ca_order_ok);
	}

	private void bindClickListeners() {
		backLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		explainLayout.setOnClickListener(this);

		firstLayout.setOnClickListener(this);
		yearLayout.setOnClickListener(this);
		moneyLayout.setOnClickListener(this);
		insuranceLayout.setOnClickListener(this);

		phoneLayout.setOnClickListener(this);
		contrastLayout.setOnClickListener(this);
		pkImage.setOnClickListener(this);
		buyLayout.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The superclass sees every click first; the switch then acts only on ids bound here.
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.my_ca_order_back_layout:
			finish();
			break;
		case R.id.my_ca_order_order_ll:
			orderTabText.setTextColor(getResources().getColor(R.color.red));
			explainTabText.setTextColor(getResources().getColor(R.color.text_color));
			orderLine.setVisibility(View.VISIBLE);
			explainLine.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			break;
		case R.id.my_ca_order_explain_ll:
			orderTabText.setTextColor(getResources().getColor(R.color.text_color));
			explainTabText.setTextColor(getResources().getColor(R.color.red));
			orderLine.setVisibility(View.GONE);
			explainLine.setVisibility(View.VISIBLE);
			webView.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			break;
		// Reached only when storeName is non-empty, since refreshPrices attaches this listener
		// only then; lng and lat must be numeric strings or Double.valueOf throws.
		case R.id.my_ca_order_map_ll:
			Intent mapIntent = new Intent(mContext, MapsActivity.class);
			mapIntent.putExtra("lng", Double.valueOf(lng));
			mapIntent.putExtra("lat", Double.valueOf(lat));
			mapIntent.putExtra("adr", storeName);
			mapIntent.putExtra("info", saleAddress);
			startActivity(mapIntent);
			break;
		case R.id.my_ca_order_first_ll:
			intent = new Intent(mContext, CalculatorSelectAction.class);
			intent.putExtra("data", CalculatorData.getDepreciationList());
			intent.putExtra("title", "首付额度");
			// Request codes 3 and 4 return a chosen Calculator plus its list position, handled in
			// onActivityResult.
			startActivityForResult(intent, 3);
			break;
		case R.id.my_ca_order_year_ll:
			intent = new Intent(mContext, CalculatorSelectAction.class);
			intent.putExtra("data", CalculatorData.getYearsList());
			intent.putExtra("title", "还款年限");
			startActivityForResult(intent, 4);
			break;
		case R.id.my_ca_order_money_ll:
			intent = new Intent(mContext, MustSpendAction.class);
			// Current tax and insurance values and category labels go to the picker, which returns
			// replacements under request code 1.
			intent.putExtra("purchaseTax", purchaseTax);
			intent.putExtra("travel", travelTax);
			intent.putExtra("compulsoryInsurance", compulsoryInsurance);
			intent.putExtra("travelType", travelType);
			intent.putExtra("compulsoryInsuranceType", compulsoryInsuranceType);
			startActivityForResult(intent, 1);
			break;
		case R.id.my_ca_order_insurance_ll:
			intent = new Intent(mContext, MyOrderInsuranceActivity.class);
			intent.putExtra("compulsoryInsuranceFlag", false);
			// The insurance screen gets the car price and is told not to include the compulsory
			// item; request code 2 only triggers a re-sum on return.
			intent.putExtra("price", price);
			startActivityForResult(intent, 2);
			break;
		case R.id.my_ca_order_phone_ll:
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			// Opens the dialer with the number filled in; the user still places the call.
			callIntent.setData(Uri.parse("tel:" + carStyleDetail.cusPhone));
			startActivity(callIntent);
			break;
		case R.id.my_ca_order_contrast_ll:
			toggleContrast();
			break;
		case R.id.my_ca_order_buy_ll:
			requestBuy();
			break;
		case R.id.my_ca_order_ok:
			// Passes the car, city, store, colour and the chosen down-payment and year strings on
			// to the payment screen.
			intent = new Intent(mContext, SpecialOrderPayActivity.class);
			intent.putExtra("tid", tid);
			intent.putExtra("cityId", cityId);
			intent.putExtra("s4id", s4Id);
			intent.putExtra("carColor", color);
			intent.putExtra("carColorValue", colorValue);
			intent.putExtra("sfNum", firstPaymentValue);
			intent.putExtra("fqYear", loanYearValue);
			startActivity(intent);
			break;
		case R.id.my_ca_order_pk:
			Intent carPkIntent = new Intent(mContext, MyCarPkActivity.class);
			startActivity(carPkIntent);
			break;
		}
	}

	private void initWebView() {
		WebSettings webSettings = webView.getSettings();// 获取webview配置对象
		webSettings.setJavaScriptEnabled(true);// 设置js可用
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		// Pages in the WebView can reach JsBridge under the name "HostApp" through the chrome
		// client.
		webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
		webView.loadUrl(ApiEndpoints.calculatorUrl);
	}

	private void refreshPrices() {
		ImageDisplayUtils.displayNoCarImage(detailImage, imageUrl);
		nameText.setText(title);
		// price is cast to int before formatting, so any fraction is dropped; the discount line
		// subtracts that same truncated value from guidePrice, and shows a negative amount if the
		// price is above the guide price.
		priceText.setText("特价" + MoneyFormatUtil.formatWanAmount((int) price) + "万");

		discountText.setText("厂价直降" + (guidePrice - (int) price) + "元");

		// With no store name the map row shows only the city and stops responding to taps.
		if (TextUtils.isEmpty(storeName)) {
			mapText.setText(cityName);
			mapLayout.setOnClickListener(null);
		} else {
			mapText.setText(cityName + " " + storeName);
			mapLayout.setOnClickListener(this);
		}

		// 还款年限
		if (loanYears == 1) {
			// Loans of 1 to 3 years share one monthly rate; any other year count uses the higher
			// one.
			monthlyRate = 0.005125;
		} else if (loanYears == 2 || loanYears == 3) {
			monthlyRate = 0.005125;
		} else {
			monthlyRate = 0.005333;
		}
		// 计算每月还款额：
		downPayment = price / 100 * downPaymentPercent;
		loanMonths = loanYears * 12;
		// Standard annuity payment on the amount left after the down payment. Example: price
		// 100000, 30 percent down, 3 years gives downPayment 30000, 36 months, (1.005125)^36 about
		// 1.20205, so 70000 × 0.005125 × 1.20205 / 0.20205 is about 2134 a month.
		monthlyPayment = (price - downPayment) * monthlyRate * Math.pow(1 + monthlyRate, loanMonths) / (Math.pow(1 + monthlyRate, loanMonths) - 1);
		// Sum of all installments, principal included; with the example above about 2134 × 36 =
		// 76834.
		totalInterest = monthlyPayment * loanMonths;

		// Example: price 117000 gives 117000 / 1.17 × 0.1 = 10000.
		purchaseTax = (int) Math.round(price / 1.17 * 0.1);
		registrationFee = 500;
		// Tax and compulsory insurance come from CalculatorData as strings and must parse as
		// integers.
		travelTax = Integer.valueOf(CalculatorData.getDisplacementType());
		// 强制险
		compulsoryInsurance = Integer.valueOf(CalculatorData.getSeatType());
		// 费用合计
		extraFeesTotal = (purchaseTax + registrationFee + travelTax + compulsoryInsurance);

		vehicleTax = Integer.valueOf(CalculatorData.getInsuranceType(isHighRiskCompulsory));
		if (!isHighRiskCompulsory) {
			// Example, price 100000 and not high risk: round(1088) + 459 = 1547 and round(450.5) +
			// 102 = 451 + 102 = 553.
			commercialInsurance = (int) Math.round(price * 0.01088) + 459;
			thirdPartyInsurance = (int) Math.round(price * 0.004505) + 102;
		} else {
			commercialInsurance = (int) Math.round(price * 0.01088) + 550;
			thirdPartyInsurance = (int) Math.round(price * 0.00374) + 119;
		}
		glassInsurance = (int) Math.round(price * 0.0025);
		theftInsurance = (int) Math.round(price * 0.0015);
		// Derived from vehicleTax and commercialInsurance, so those two must be set first; with
		// vehicleTax 0 and commercial 1547 this is round(309.4) = 309.
		nonDeductibleFee = (int) Math.round((vehicleTax + commercialInsurance) * 0.2);
		vehicleTaxSurcharge = (int) Math.round(vehicleTax * 0.2);
		// Boundaries: below 300000 gives 570, 300000 through 500000 inclusive gives 900, above
		// 500000 gives 1100.
		if (price < 300000) {
			plateFee = 570;
		} else if (price >= 300000 && price <= 500000) {
			plateFee = 900;
		} else if (price > 500000) {
			plateFee = 1100;
		}
		serviceFee = 50;

		totalFees = (vehicleTax + commercialInsurance + thirdPartyInsurance + glassInsurance + theftInsurance + nonDeductibleFee + vehicleTaxSurcharge + plateFee + serviceFee);

		moneyText.setText(NumberFormatUtil.format2("##,###,###,###", extraFeesTotal) + " 元");
		insuranceText.setText(NumberFormatUtil.format2("##,###,###,###", totalFees) + " 元");

		// totalCost is stored but not displayed; the shown total on the next line adds the down
		// payment and all installments instead of the cash price.
		totalCost = price + extraFeesTotal + totalFees;

		priceResultText.setText("预计总价：" + NumberFormatUtil.format2("##,###,###,###", (extraFeesTotal + totalFees + downPayment + totalInterest)) + " 元");
		// The shown upfront payment covers the down payment plus every tax and insurance item, all
		// due before the first installment.
		firstResultText.setText("首付：" + NumberFormatUtil.format2("##,###,###,###", downPayment + extraFeesTotal + totalFees) + " 元");
		monthResultText.setText("月供：" + NumberFormatUtil.format2("##,###,###,###", monthlyPayment) + " 元");
		yearResultText.setText("分期：" + loanYears + " 年");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// Picker results arrive as strings; travel and compulsory must parse as integers
				// or Integer.valueOf throws.
				travelType = data.getStringExtra("travelType");
				travelTax = Integer.valueOf(data.getStringExtra("travel"));
				compulsoryInsuranceType = data.getStringExtra("compulsoryType");
				compulsoryInsurance = Integer.valueOf(data.getStringExtra("compulsory"));
				// Exactly 950 clears the high-risk flag and any other value sets it. The static
				// insurance figures that depend on this flag are recomputed here, as in
				// refreshPrices, except those left out (0) on the insurance screen; recalcTotals
				// below then re-sums the stored values.
				if (compulsoryInsurance == 950) {
					isHighRiskCompulsory = false;
				} else {
					isHighRiskCompulsory = true;
				}
				if (vehicleTax != 0) {
					vehicleTax = Integer.valueOf(CalculatorData.getInsuranceType(isHighRiskCompulsory));
				}
				if (commercialInsurance != 0) {
					commercialInsurance = (int) Math.round(price * 0.01088) + (isHighRiskCompulsory ? 550 : 459);
				}
				if (thirdPartyInsurance != 0) {
					thirdPartyInsurance = isHighRiskCompulsory ? (int) Math.round(price * 0.00374) + 119
							: (int) Math.round(price * 0.004505) + 102;
				}
				if (nonDeductibleFee != 0) {
					nonDeductibleFee = (int) Math.round((vehicleTax + commercialInsurance) * 0.2);
				}
				if (vehicleTaxSurcharge != 0) {
					vehicleTaxSurcharge = (int) Math.round(vehicleTax * 0.2);
				}
				// Only the fee totals and upfront figures are re-summed; the loan figures are
				// untouched because price and loan terms did not change.
				recalcTotals();
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// No fields are read from the result; the totals are rebuilt from the static
				// values as they stand now.
				recalcTotals();
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				selectedDownPayment = (Calculator) data.getSerializableExtra("calculator");
				// The chosen name loses its final character in the same way as the defaults in
				// onCreate.
				firstPaymentValue = selectedDownPayment.name.substring(0, selectedDownPayment.name.length() - 1);
				firstText.setText(firstPaymentValue + "%");

				// pos must be a valid index into the list; the fallback of -1 would make get throw
				// IndexOutOfBoundsException.
				int pos = data.getIntExtra("pos", -1);
				// Clears every check mark and then sets only the returned position, so exactly one
				// entry stays marked for the next time the picker opens.
				for (int i = 0; i < CalculatorData.getDepreciationList().size(); i++) {
					CalculatorData.getDepreciationList().get(i).check = false;
				}
				CalculatorData.getDepreciationList().get(pos).check = true;

				downPaymentPercent = Double.valueOf(selectedDownPayment.name.substring(0, selectedDownPayment.name.length() - 1));
				// A full refresh is needed because the down payment changes the loan amount; it
				// also recomputes every static insurance value, so any that were 0 take their
				// computed values again.
				refreshPrices();
			}
			break;
		case 4:
			if (resultCode == RESULT_OK) {
				Calculator yearCal = (Calculator) data.getSerializableExtra("calculator");
				loanYearValue = yearCal.name.substring(0, yearCal.name.length() - 1);
				yearText.setText(loanYearValue + " 年");

				int pos = data.getIntExtra("pos", -1);
				for (int i = 0; i < CalculatorData.getYearsList().size(); i++) {
					CalculatorData.getYearsList().get(i).check = false;
				}
				// Same single-selection rule as the down-payment list above.
				CalculatorData.getYearsList().get(pos).check = true;

				loanYears = Integer.valueOf(yearCal.name.substring(0, yearCal.name.length() - 1));
				// loanYears also picks the monthly rate inside refreshPrices, so the installment
				// and total interest change together.
				refreshPrices();
			}
			break;
		}
	}

	/**
	 * Recomputes both fee totals from the current fields and statics and refreshes only the labels
	 * that depend on them, leaving the down payment, installment and interest as refreshPrices
	 * last set them.
	 */
	private void recalcTotals() {
		// 总费用
		extraFeesTotal = purchaseTax + registrationFee + travelTax + compulsoryInsurance;
		moneyText.setText(NumberFormatUtil.format2("##,###,###,###", extraFeesTotal) + " 元");
		totalFees = (vehicleTax + commercialInsurance + thirdPartyInsurance + glassInsurance + theftInsurance + nonDeductibleFee + vehicleTaxSurcharge + plateFee + serviceFee);
		insuranceText.setText(NumberFormatUtil.format2("##,###,###,###", totalFees) + " 元");
		totalCost = price + extraFeesTotal + totalFees;
		firstResultText.setText("首付：" + NumberFormatUtil.format2("##,###,###,###", downPayment + extraFeesTotal + totalFees) + " 元");
		priceResultText.setText("预计总价：" + NumberFormatUtil.format2("##,###,###,###", (extraFeesTotal + totalFees + downPayment + totalInterest)) + " 元");
	}

	private void refreshPkVisibility() {
		List<CarPkModel> carPkModels = carPkService.findAllCarPkModels();
		// An empty list hides the icon; otherwise the loop leaves it visible only if some stored
		// id, as text, equals this car's id, and hidden if none does.
		if (carPkModels.size() == 0) {
			pkImage.setVisibility(View.GONE);
		}
		for (CarPkModel model : carPkModels) {
			if (model.getCarId().toString().equals(carStyleDetail.car_detail_id)) {
				pkImage.setVisibility(View.VISIBLE);
				break;
			} else {
				pkImage.setVisibility(View.GONE);
			}
		}
	}

	private void toggleContrast() {
		// Nothing happens when the car has no id; otherwise the id must parse as an integer.
		if (!TextUtils.isEmpty(carStyleDetail.car_detail_id)) {
			CarPkModel carPkModel = new CarPkModel();
			carPkModel.setCarId(Integer.valueOf(carStyleDetail.car_detail_id));
			carPkModel.setName(carStyleDetail.cpp_detail_name + " " + carStyleDetail.car_detail_name);
			carPkModel.setIsChecked(true);
			// The same tap adds the car when its id is not stored and removes it when it is,
			// keeping the icon's visibility equal to whether the car is in the list.
			if (carPkService.findCarPkModel(carPkModel.getCarId()) == null) {
				pkImage.setVisibility(View.VISIBLE);
				carPkService.saveCarPkModel(carPkModel);
			} else {
				pkImage.setVisibility(View.GONE);
				carPkService.deleteCarPkModel(carPkModel);
			}
		}
	}

	private void requestBuy() {
		// The progress dialog is dismissed on both success and failure, so each request ends with
		// the dialog closed.
		this.showProcessDilaog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("tid", tid);
		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.addCartUrl, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object response) {
				dissmissDialog();
				specialOrderPopup = new BuyPopupWindow(mContext);
				// A new popup is built on each successful response and anchored to the buy icon.
				specialOrderPopup.showAt(buyImage);
			}

			@Override
			public void onFailure(String errorString) {
				dissmissDialog();
				showToast(errorString);
			}
		});
	}

	private void registerFinishReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish_order");
		// The highest priority puts this receiver first among receivers of an ordered
		// "finish_order" broadcast.
		filter.setPriority(Integer.MAX_VALUE);
		mContext.registerReceiver(finishOrderReceiver, filter);
	}

	private void unregisterFinishReceiver() {
		mContext.unregisterReceiver(finishOrderReceiver);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed and the receiver removed before the superclass teardown.
		webView.destroy();
		unregisterFinishReceiver();
		super.onDestroy();
	}
}
