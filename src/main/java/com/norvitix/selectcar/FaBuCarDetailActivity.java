/*
 * Shows one purchase request fetched from the server and lets the user dial its contact number.
 * onCreate reads the carDemandId extra, binds the views and the button, then calls loadDetail.
 * loadDetail shows a progress dialog and posts the id to the detail endpoint through
 * requestWithAuthCallback. On success the JSON "info" object is parsed into detailBean and copied
 * into the text views, and the call button later reads contact_number from that same field.
 */
package com.norvitix.selectcar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.entity.FaBuDetailBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FaBuCarDetailActivity extends BaseActivity {
	private TextView carNameView;
	private TextView effectiveDaysView;
	private TextView guidePriceView;
	private TextView colorView;
	private TextView inventoryView;
	private TextView addressView;
	private TextView remarkView;
	private Button contactButton;

	/**
	 * Read from the launching Intent and sent unchanged as the only request parameter.
	 */
	private String carDemandId;

	/**
	 * Starts as an empty bean so onClick can read contact_number before the request returns; each
	 * successful parse replaces it entirely.
	 */
	private FaBuDetailBean detailBean = new FaBuDetailBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fa_bu_car_detail);
		initUIAcionBar("求购详情");
		carDemandId = getIntent().getStringExtra("carDemandId");
		initViews();
		setListeners();
		loadDetail();
	}

	private void setListeners() {
		contactButton.setOnClickListener(this);

	}

	private void initViews() {
		effectiveDaysView = (TextView) findViewById(R.id.tv_car_fabu_detail_effective_days);
		guidePriceView = (TextView) findViewById(R.id.tv_car_fabu_detail_zhidaojia);
		colorView = (TextView) findViewById(R.id.tv_car_fabu_detail_color);
		inventoryView = (TextView) findViewById(R.id.tv_car_fabu_detail_count);
		addressView = (TextView) findViewById(R.id.tv_car_fabu_detail_address);
		remarkView = (TextView) findViewById(R.id.tv_car_fabu_detail_remark);
		contactButton = (Button) findViewById(R.id.btn_car_fabu_detail);
		carNameView = (TextView) findViewById(R.id.tv_car_fabu_detail_car_name);
	}

	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_car_fabu_detail:
			Intent intent = new Intent(Intent.ACTION_DIAL); 
			// ACTION_DIAL only opens the dialer with the number filled in, so no call permission
			// is needed and the user still places the call.
			Uri data = Uri.parse("tel:" + detailBean.contact_number); 
			intent.setData(data); 
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void loadDetail() {
		showProcessDilaog();
		HashMap<String, Object> params = new HashMap<>();
		params.put("carDemandId", carDemandId);
		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.merchantSeekDetailUrl, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				// The dialog is dismissed first on both the success and failure paths, so it does
				// not stay up after a reply.
				dissmissDialog();
				try {
					JSONObject jo = new JSONObject(object.toString());
					detailBean = JSON.parseObject(jo.getJSONObject("info").toString(), FaBuDetailBean.class);
					// Joining with a space and then trimming drops the stray space when one name
					// is empty, e.g. "" + " " + "A4" is shown as "A4".
					String carName = detailBean.cppdName + " " + detailBean.carDetailName;
					carNameView.setText(carName.trim());
					effectiveDaysView.setText(detailBean.effective_days);
					// guide_price comes in yuan and is shown in units of 10,000 yuan (万) with a ¥ prefix.
					guidePriceView.setText("¥" + MoneyFormatUtil.formatWanAmount(detailBean.guide_price) + "万");
					colorView.setText(detailBean.color_string);
					inventoryView.setText(detailBean.inventory);
					addressView.setText(detailBean.city_string);
					remarkView.setText(detailBean.remark);

				} catch (JSONException e) {
					// On malformed JSON or a missing "info" key the views keep their layout text
					// and detailBean keeps its previous value.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error) {
				dissmissDialog();
				showToast(error);
			}
		});
	}

}
