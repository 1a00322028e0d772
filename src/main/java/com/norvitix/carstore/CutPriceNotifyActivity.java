/*
 * A drop-price alert form for one car: the header holds the car's name, price, struck-through
 * guide price and the user's wished price, pickup city, name and phone, and a list below it shows
 * similar cars fetched by tid. Car details arrive as intent extras; the city comes back from a
 * city-picker activity with its code. On submit the fields are checked in order and posted with
 * auth to addDropPriceUrl, and the screen closes on success. createHeaderView must run before
 * fillHeader and bindListeners because it assigns the header views they use.
 */
package com.norvitix.carstore;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.carstore.adapter.CutPriceAdapter;
import com.norvitix.entity.CutPriceNotifyBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 降价通知
 * 
 */
public class CutPriceNotifyActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private LinearLayout backLayout;
	private TextView carNameText;
	private TextView carStyleText;
	private TextView carPriceText;
	private TextView guidePriceText;
	private EditText hopePriceEdit;
	private TextView cityText;
	private LinearLayout cityLayout;
	private EditText userNameEdit;
	private EditText userPhoneEdit;
	private LinearLayout existLayout;
	private XListView cutPriceList;
	private CutPriceAdapter adapter;
	private LinearLayout submitLayout;
	private List<CutPriceNotifyBean> cutPriceBeans;
	/**
	 * The single list instance handed to the adapter; loadCutPriceList refills it in place so
	 * notifyDataSetChanged is enough to redraw.
	 */
	private ArrayList<CutPriceNotifyBean> cutPriceItems = new ArrayList<CutPriceNotifyBean>();
	private String cppDetailName;
	private String carDetailName;
	private int guidePrice;
	private int minPrice;
	private int maxPrice;
	private int currentPrice;
	/**
	 * Car id from the intent (0 when absent) used to ask the server for the similar-car list.
	 */
	private int tid;
	private String carDetailId;
	private String hopePrice;
	/**
	 * Set only by the city picker result, so it is 0 until a city has been chosen there.
	 */
	private int cityCode;
	private String cityName;
	private String userName;
	private String userPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cut_price_notify);
		getActionBar().hide();

		cppDetailName = getIntent().getStringExtra("cpp_detail_name");
		carDetailName = getIntent().getStringExtra("car_detail_name");
		minPrice = getIntent().getIntExtra("minPrice", 0);
		currentPrice = getIntent().getIntExtra("current_price", 0);
		maxPrice = getIntent().getIntExtra("maxPrice", 0);
		guidePrice = getIntent().getIntExtra("zhi_dao_jia", 0);
		tid = getIntent().getIntExtra("tid", 0);
		carDetailId = getIntent().getStringExtra("car_detail_id");
		
		cutPriceList = (XListView)findViewById(R.id.xlv_cut_price);
		backLayout = (LinearLayout)findViewById(R.id.ll_back);
		submitLayout = (LinearLayout)findViewById(R.id.ll_submit);
		
		// Pull refresh and load-more are off; the list is filled once by loadCutPriceList.
		cutPriceList.setPullLoadEnable(false);
		cutPriceList.setPullRefreshEnable(false);
		// Inflating the header assigns the form fields, so this has to happen before fillHeader
		// and bindListeners below.
		cutPriceList.addHeaderView(createHeaderView());
		adapter = new CutPriceAdapter(mContext, cutPriceItems);
		cutPriceList.setAdapter(adapter);
		
		fillHeader();
		bindListeners();
		loadCutPriceList();
	}

	private void bindListeners() {
		cityLayout.setOnClickListener(this);
		cutPriceList.setOnItemClickListener(this);
		backLayout.setOnClickListener(this);
		submitLayout.setOnClickListener(this);
	}
	
	private void fillHeader(){
		carNameText.setText(cppDetailName);
		carStyleText.setText(carDetailName);
		// A minPrice of 0 shows the single current price, otherwise the minPrice to maxPrice
		// range, both run through formatWanAmount.
		if(minPrice == 0){
			carPriceText.setText("￥" + MoneyFormatUtil.formatWanAmount(currentPrice) + "万");
		}else{
			carPriceText.setText("￥" + MoneyFormatUtil.formatWanAmount(minPrice) + "-" + MoneyFormatUtil.formatWanAmount(maxPrice)+"万");
		}
		guidePriceText.setText("￥" + MoneyFormatUtil.formatWanAmount(guidePrice) + "万");
		// Adds the strike-through flag to the existing paint flags so the guide price is crossed
		// out without dropping other flags.
		guidePriceText.setPaintFlags(guidePriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}
	
	private View createHeaderView(){
		View headView = View.inflate(mContext, R.layout.head_cut_price, null);
		carNameText = (TextView)headView.findViewById(R.id.tv_cut_price_car_name);
		carStyleText = (TextView)headView.findViewById(R.id.tv_cut_price_car_style);
		carPriceText = (TextView)headView.findViewById(R.id.tv_cut_price_car_price);
		guidePriceText = (TextView)headView.findViewById(R.id.tv_cut_price_zhidaojia);
		hopePriceEdit = (EditText)headView.findViewById(R.id.et_cut_price_hope_price);
		cityText = (TextView)headView.findViewById(R.id.tv_cut_price_city);
		userNameEdit = (EditText)headView.findViewById(R.id.et_cut_price_user_name);
		userPhoneEdit = (EditText)headView.findViewById(R.id.et_cut_price_user_phone);
		existLayout = (LinearLayout)headView.findViewById(R.id.ll_cut_price_is_exist);
		cityLayout = (LinearLayout)headView.findViewById(R.id.ll_cut_price_city);
		return headView;
	}
	
	@Override
	public void onClick(View v){
		// The base class handles its own clicks first; the cases below then handle this screen's
		// views.
		super.onClick(v);
		switch(v.getId()){
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_submit:
			userName = userNameEdit.getText().toString().trim();
			userPhone = userPhoneEdit.getText().toString().trim();
			cityName = cityText.getText().toString().trim();
			hopePrice = hopePriceEdit.getText().toString().trim();
			// Checks run in order and stop at the first empty field, so only one prompt is shown
			// per tap.
			if(TextUtils.isEmpty(hopePrice)){
				showToast("请输入期望价格");
				return;
			}
			if(TextUtils.isEmpty(cityName)){
				showToast("请输入提车城市");
				return;
			}
			if(TextUtils.isEmpty(userName)){
				showToast("请输入您的姓名");
				return;
			}
			if(TextUtils.isEmpty(userPhone)){
				showToast("请输入您的手机号");
				return;
			}
			// The wished price must be strictly below currentPrice: with a current price of
			// 150000, entering 150000 is rejected and 149999 goes through.
			if(Long.valueOf(hopePrice) >= currentPrice){
				showToast("输入价格大于当前价格");
				return;
			}
			submitCutPrice();
			break;
		case R.id.ll_cut_price_city:
			Intent intent = new Intent(this, MySetting_selectCityActivity.class);
			intent.putExtra("type", "MyProfileActivity_city");
			// Request code 1 here is the case onActivityResult reads the city name and code from.
			startActivityForResult(intent, 1);
			break;
		}
	}
	
	private void submitCutPrice(){
		showProcessDilaog();
		Map<String, Object> params = new HashMap<String, Object>();
		// cityCode is sent as picked from the city picker, or 0 if none was picked there.
		params.put("car_id", carDetailId);
		params.put("price", hopePrice);
		params.put("city_id", cityCode);
		params.put("city_name", cityName);
		params.put("name", userName);
		params.put("phone", userPhone);
		new NetworkRequest().requestWithAuthCallback(ApiEndpoints.addDropPriceUrl, params, new ResponseCallback() {
			
			@Override
			public void onSuccess(Object data) {
				dissmissDialog();
				showToast("提交成功");
				finish();
			}
			
			@Override
			public void onFailure(String errMsg) {
				// On failure only the dialog is dismissed; the form stays filled so the user can
				// submit again.
				dissmissDialog();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK){
				cityText.setText(data.getStringExtra("selectCity"));
				cityCode = data.getIntExtra("cityCode", 0);
			}
			break;
		}
	}
	
	private void loadCutPriceList(){
		showProcessDilaog();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tid", tid);
		new NetworkRequest().requestWithAuthCallback(ApiEndpoints.similarCarUrl, params, new ResponseCallback() {
			
			@Override
			public void onSuccess(Object data) {
				// The dialog is dismissed before parsing, so a parse error still leaves the screen
				// usable.
				dissmissDialog();
				JSONObject res;
				try {
					res = new JSONObject(data.toString());
					JSONArray info = res.optJSONArray("info");
					// A response without an info array yields an empty list rather than null, so
					// the refill below clears any earlier rows.
					cutPriceBeans = info == null ? new ArrayList<CutPriceNotifyBean>()
							: JSON.parseArray(info.toString(), CutPriceNotifyBean.class);
					cutPriceItems.clear();
					cutPriceItems.addAll(cutPriceBeans);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// On a malformed response the list keeps its previous items.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String errMsg) {
				dissmissDialog();
				showToast(errMsg);
			}
		}); 
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the first two rows are the list's headers
		int index = position - 2;
		// Header taps give a negative index and are ignored, e.g. position 2 opens the first
		// similar car.
		if(index >= 0 && index < cutPriceItems.size()){
			Intent intent = new Intent(mContext, CarsStyleDetailNewActivity.class);
			intent.putExtra("tid", cutPriceItems.get(index).id);
			startActivity(intent);
		}
	}
}
