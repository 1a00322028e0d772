/*
 * Screen for confirming an order on a SpecialCar passed in as the "data" extra. onCreate binds the
 * views, then fills prices, buy type, colours and dealer from that car and the saved contact
 * prefs. Clicks open the dealer picker (its result updates the car's dealer fields), bottom-menu
 * pickers for buy type and colour, an SMS code request with a one-second countdown on the button,
 * or submission. Submitting saves name and phone, sends logged-out users to login, and otherwise
 * validates and posts the order, then opens payment with the returned order_id and closes.
 */
package com.norvitix.specialcar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.PayActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.SelectDealerActivity;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.SpecialCar;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.Act;
import com.norvitix.util.Base64Util;
import com.norvitix.util.PhoneUtil;
import com.norvitix.util.Md5Util;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.BottomMenuDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class OrderConfirmActivity extends BaseActivity implements BottomMenuDialog.OnItemSelectedListener {

	/**
	 * The car's dealer fields are overwritten by onActivityResult and read by validateForm and
	 * submitOrder.
	 */
	private SpecialCar specialCar;
	private ImageView carImage;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText codeEdit;
	private TextView carNameText;
	private TextView guidePriceText;
	private EditText dealerEdit;
	private TextView discountPriceText;
	private TextView depositText;
	private TextView payMoneyText;
	private TextView savingText;
	private TextView orderMoneyText;
	private TextView buyTypeText;
	private TextView colorText;
	private Button orderButton;
	private Button codeButton;
	private ArrayList<String> buyTypes;
	private ArrayList<String> colors;
	/**
	 * Request code for the dealer picker; onActivityResult switches on it.
	 */
	private final int requestCode = 1001;
	/**
	 * Seconds left on the code button. It counts down from ApiEndpoints.countdownStart and is
	 * reset to that value when it reaches zero.
	 */
	private Integer countdown = ApiEndpoints.countdownStart;
	/**
	 * Buy-type code sent as shop_way; "0" matches the first buy type shown by default.
	 */
	private String shopWay = "0";
	/**
	 * Set to the first colour in bindData, changed by the colour picker, and sent as color.
	 */
	private String selectedColor = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order_confirm);
		initUIAcionBar("确认订单");
		
		// Views must be bound before bindData writes into them.
		bindViews();
		bindData();
	}

	private void bindData() {
		// Requires the "data" extra; every field read below assumes specialCar is present.
		specialCar = (SpecialCar) getIntent().getSerializableExtra("data");
		// 展示车图片
		ImageDisplayUtils.displayUnscaled(carImage, specialCar.cpp_detail_image);
		
		// 展示联系人
		nameEdit.setText(LocalApplication.getInstance().prefs.getString("uName", ""));
		// Name and phone come from prefs written on the last submit attempt, or empty if none were
		// saved.
		phoneEdit.setText(LocalApplication.getInstance().prefs.getString("uPhone", ""));
		
		// 展示车款
		carNameText.setText(specialCar.car_detail_name);
		// 展示官方指导价格
		guidePriceText.setText("官方指导价："+"\u00A5" + MoneyFormatUtil.formatAmount(String.valueOf(specialCar.zhi_dao_jia/10000f))+ "万");
		
		// 优惠活动
		// 购车优惠
		discountPriceText.setText("\u00A5" + MoneyFormatUtil.formatAmount(String.valueOf(specialCar.current_price)));
		// 下单金额
		orderMoneyText.setText("\u00A5" + MoneyFormatUtil.formatAmount(String.valueOf(specialCar.ding_jin)));
		
		// When ding_jin_status is 0, the deposit adds to the amount paid: pay = ding_jin +
		// current_price, and saving = zhi_dao_jia − current_price − ding_jin, floored at 0.
		// Otherwise the deposit is shown as a deduction: pay = current_price − ding_jin, and
		// saving = zhi_dao_jia − current_price, floored at 0. Example with guide 150000, price
		// 140000 and deposit 5000: status 0 gives pay 145000 and saving 5000; any other status
		// gives pay 135000 and saving 10000.
		if (specialCar.ding_jin_status == 0) {
			// 定金
			depositText.setText("\u00A5" + MoneyFormatUtil.formatAmount(String.valueOf(specialCar.ding_jin)));
			// 实际支付
			payMoneyText.setText("\u00A5" + MoneyFormatUtil.formatAmount(String.valueOf(specialCar.ding_jin + specialCar.current_price)));
			// 节省
			savingText.setText("\u00A5" + MoneyFormatUtil.formatAmount(String.valueOf(specialCar.zhi_dao_jia - specialCar.current_price - specialCar.ding_jin < 0 ? 0 : specialCar.zhi_dao_jia - specialCar.current_price - specialCar.ding_jin)));
		} else {
			// 定金
			depositText.setText("-\u00A5" + MoneyFormatUtil.formatAmount(String.valueOf(specialCar.ding_jin)));
			// 实际支付
			payMoneyText.setText("\u00A5" + MoneyFormatUtil.formatAmount(String.valueOf(specialCar.current_price - specialCar.ding_jin)));
			// 节省
			savingText.setText("\u00A5" + MoneyFormatUtil.formatAmount(String.valueOf(specialCar.zhi_dao_jia - specialCar.current_price < 0 ? 0 : specialCar.zhi_dao_jia - specialCar.current_price)));
		}
		
		// 购车方式
		buyTypes = new ArrayList<String>();
		// List order must match onItemSelected, where position 0 maps to shop_way "0" and position
		// 1 to "1".
		buyTypes.add("全款");
		buyTypes.add("贷款");
		buyTypeText.setText(buyTypes.get(0));
		
		// 车辆颜色
		colors = new ArrayList<String>();
		// Colours are "/"-separated, so "red/white" gives two choices. A string made only of
		// slashes yields no entries, which is why the size checks below fall back to "".
		String color[] = specialCar.cheshen_color.split("/");
		for (String item : color) {
			colors.add(item);
		}
		colorText.setText(colors.size() > 0 ? colors.get(0) : "");
		selectedColor = colors.size() > 0 ? colors.get(0) : "";
		//购车4S店
		if (!TextUtils.isEmpty(specialCar.s4Name)) {
			dealerEdit.setText(specialCar.s4Name);
		}
		
	}

	private void bindViews() {
		carImage = (ImageView) findViewById(R.id.price_detail_image);
		nameEdit = (EditText) findViewById(R.id.price_detail_people);
		phoneEdit = (EditText) findViewById(R.id.price_detail_phone);
		codeEdit = (EditText) findViewById(R.id.price_detail_code);
		carNameText = (TextView) findViewById(R.id.price_detail_name);
		guidePriceText = (TextView) findViewById(R.id.price_detail_price);
		dealerEdit = (EditText) findViewById(R.id.price_detail_4s);
		discountPriceText = (TextView) findViewById(R.id.price_detail_ams_tejia);
		depositText = (TextView) findViewById(R.id.price_detail_deposit);
		payMoneyText = (TextView) findViewById(R.id.price_detail_money);
		savingText = (TextView) findViewById(R.id.price_detail_economize);
		orderMoneyText = (TextView) findViewById(R.id.tv_order_money);
		orderButton = (Button) findViewById(R.id.bt_order);
		codeButton = (Button) findViewById(R.id.code_bt);
		buyTypeText = (TextView) findViewById(R.id.price_detail_buy);
		colorText = (TextView) findViewById(R.id.price_detail_color);
		
		// This activity is the click listener for all five views, and onClick dispatches on the
		// view id.
		dealerEdit.setOnClickListener(this);
		orderButton.setOnClickListener(this);
		buyTypeText.setOnClickListener(this);
		colorText.setOnClickListener(this);
		codeButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Lets the base class handle the click before this switch runs.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.price_detail_4s:
			Intent intent = new Intent(OrderConfirmActivity.this, SelectDealerActivity.class);
			// Ids go to the picker as strings, together with the current dealer and location.
			intent.putExtra("id", specialCar.cpp_detail_id + "");
			intent.putExtra("dealerId", specialCar.s4id + "");
			intent.putExtra("province", specialCar.s4Provinces_name);
			intent.putExtra("city", specialCar.s4City_name);
			startActivityForResult(intent, requestCode);
			break;
		case R.id.bt_order:
			// Name and phone are saved before the login check, so bindData can restore them if the
			// user goes off to log in and comes back.
			LocalApplication.getInstance().editor.putString("uName", nameEdit.getText().toString());
			LocalApplication.getInstance().editor.putString("uPhone", phoneEdit.getText().toString());
			LocalApplication.getInstance().editor.commit();
			// A uid of "0", or no stored uid, means the user is not logged in.
			String uid = LocalApplication.getInstance().prefs.getString("uid", "0");
			if (uid.equals("0")) {
				//未登录跳转到登录页面
				startActivity(new Intent(OrderConfirmActivity.this,Login2Activity.class));
			} else {
				if (validateForm()) {
					submitOrder();
				}
			}
			break;
		case R.id.code_bt:
			// The phone must pass the same check validateForm applies before a code is requested.
			if (!TextUtils.isEmpty(phoneEdit.getText().toString()) && PhoneUtil.isValidPhone(phoneEdit.getText().toString())) {
				// 发送手机验证码
				sendVerificationCode();
			} else {
				showToast("请输入正确的手机号");
			}
			break;
		case R.id.price_detail_buy:
			// 选择购车方式
			BottomMenuDialog dialog = new BottomMenuDialog(mContext, buyTypes, this);
			dialog.show();
			break;
		case R.id.price_detail_color:
			// 选择车身颜色
			BottomMenuDialog bottomMenuDialog = new BottomMenuDialog(mContext, colors, colorSelectListener);
			bottomMenuDialog.show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * @Descripiton 发送手机验证码
	 */
	private void sendVerificationCode(){
		// 将按钮改变成灰色
		codeButton.setBackgroundResource(R.drawable.shap_gray_4);
		// Disabling the button stops repeated requests until the countdown ends.
		codeButton.setClickable(false);
		// The first tick runs right away and then reschedules itself every second. The countdown
		// runs whether the request succeeds or fails.
		Message msg = countdownHandler.obtainMessage(1);
		countdownHandler.sendMessage(msg);
		String androidId = Settings.Secure.getString( getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID );  
		// The payload is a single-quoted JSON-like string whose time field is the literal text
		// "null". The same string is Base64-encoded as msg and MD5-hashed as sign, so both must
		// come from identical text.
		String content = "{'content':'code','phone':'"+phoneEdit.getText().toString()+"','device':'"+androidId+"','time':'"+null+"','csid':'CSID_PLACEHOLDER'}";
		
		String _msg = Base64Util.base64Encode(content.getBytes());
		String _sign = Md5Util.md5(content);
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("msg", _msg);
		map.put("sign", _sign);
		map.put("type", 4);

		NetworkRequest.getInstance().requestWithAuthCallback(ApiEndpoints.smsServerUrl, map, new ResponseCallback() {

			@Override
			public void onSuccess(Object data) {
				showToast("验证码已发送至您的手机...");
			}
			
			@Override
			public void onFailure(String msg) {
				showToast(msg);
			}
		});
	}
	
	/**
	 * Bound to the main thread's looper when the activity is created, so it can update codeButton
	 * directly.
	 */
	final Handler countdownHandler = new Handler() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Example with a start of 60: the first tick shows "59秒". The tick that reaches 0
				// sets the text to "获取", re-enables the button, restores the red background and
				// resets countdown.
				countdown--;
				codeButton.setText(String.valueOf(countdown) + "秒");
				if (countdown > 0) {
					Message msg2 = countdownHandler.obtainMessage(1);
					countdownHandler.sendMessageDelayed(msg2, 1000); 
				} else {
					codeButton.setText("获取");
					codeButton.setClickable(true);
					codeButton.setBackgroundResource(R.drawable.shap_red_4);
					countdown = ApiEndpoints.countdownStart;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * 校验表单输入
	 */
	private boolean validateForm() {
		// Checks run in order, and only the first failing field gets a toast. Returns true only
		// when name, phone and dealer all pass.
		if (TextUtils.isEmpty(nameEdit.getText().toString())) {
			showToast("请输入购车人姓名");
		} else if (TextUtils.isEmpty(phoneEdit.getText().toString()) || !PhoneUtil.isValidPhone(phoneEdit.getText().toString())) {
			showToast("请输入正确的手机号");
		} else if (TextUtils.isEmpty(specialCar.s4Name)) {
			showToast("请选择4S店");
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * @Descripiton 提交订单
	 */
	private void submitOrder() {
		// The progress dialog is dismissed in both callbacks.
		showProcessDilaog();
		
		String url = ApiEndpoints.apiBaseUrl + "tejiache/addorder.x";
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Dealer, colour and shop_way come from current state, so choices made in the pickers are
		// included.
		map.put("tid", specialCar.id + "");
		map.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
		map.put("u_name", nameEdit.getText().toString());
		map.put("u_phone", phoneEdit.getText().toString());
		map.put("s4_id", specialCar.s4id + "");
		map.put("color", selectedColor);
		map.put("shop_way", shopWay);
		
		NetworkRequest.getInstance().requestWithAuthCallback(url, map, new ResponseCallback() {
			
			@Override
			public void onSuccess(Object data) {
				dissmissDialog();
				
				try {
					// optString returns an empty string when order_id is absent. Only a body that
					// cannot be parsed reaches the catch.
					String order_id = new JSONObject(data.toString()).optString("order_id");
					
					Intent intent = new Intent(mContext,PayActivity.class);
					intent.putExtra("id",specialCar.id+"");
					intent.putExtra("order_id",order_id);
					intent.putExtra("money",specialCar.ding_jin+"");
					intent.putExtra("type","3");
					intent.putExtra("name",nameEdit.getText().toString());
					intent.putExtra("phone",phoneEdit.getText().toString());
					intent.putExtra("prompt",true);
					intent.putExtra("act", Act.SPECIALORDER);
					startActivity(intent);
					// RESULT_OK tells the caller the order was placed before this screen closes.
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					showToast("订单号获取失败");
				}
			}
			
			@Override
			public void onFailure(String msg) {
				showToast(msg);
				dissmissDialog();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int req, int res, Intent data) {
		// Only successful results for the dealer request are handled. An empty "id" leaves the
		// current dealer unchanged.
		if(res==RESULT_OK){
			switch(req){
			case requestCode:
				if (data != null){
					if (!TextUtils.isEmpty(data.getStringExtra("id"))) {
						String id = data.getStringExtra("id");
						String dealerName = data.getStringExtra("name");
						specialCar.s4Provinces_name = data.getStringExtra("province");
						specialCar.s4City_name = data.getStringExtra("city");
						dealerEdit.setText(dealerName);
						// s4id and s4Name are updated together, so submitOrder sends the chosen
						// dealer and validateForm sees a name.
						specialCar.s4id = Integer.parseInt(id);
						specialCar.s4Name = dealerName;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * 选中购车方式回调
	 */
	@Override
	public void onItemSelected(int position) {
		buyTypeText.setText(buyTypes.get(position));
		// The position maps directly to the shop_way code; for example, choosing "贷款" (position 1)
		// sends "1".
		switch (position) {
		case 0:
			// 全款
			shopWay = "0";
			break;
		case 1:
			// 贷款
			shopWay = "1";
			break;
		case 2:
			shopWay = "2";
			break;
		case 3:
			shopWay = "3";
			break;
		default:
			break;
		}
	}
	
	/**
	 * 选中车身颜色回调
	 */
	private BottomMenuDialog.OnItemSelectedListener colorSelectListener = new BottomMenuDialog.OnItemSelectedListener() {

		@Override
		public void onItemSelected(int position) {
			// Stores the colour text rather than its index, because submitOrder sends color as
			// text.
			selectedColor = colors.get(position);
			colorText.setText(selectedColor);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown ticks so none touch the button after the activity is destroyed.
		countdownHandler.removeCallbacksAndMessages(null);
	}
}
