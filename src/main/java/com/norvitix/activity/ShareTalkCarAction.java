/*
 * Posts a car or link item, described by Intent extras, to the app's blog backend through BlogApi.
 * onCreate reads the extras in InitValues, binds the views, then shows the image and name. It
 * shows the price only for type 5, and shows the comment section only when the "commentType" extra
 * is true. The submit menu item chooses the path: type 5 goes to shareToCar (addCheXiBlog); any
 * other type may first broadcast the comment and then calls submitComment (addLinkBlog). Both
 * paths show a progress dialog and build a string map from the user id in the app preferences and
 * the location held by LocalApplication. On success they finish; on failure they toast the error.
 */
package com.norvitix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.api.BlogApi;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.HashMap;

import org.json.JSONArray;

public class ShareTalkCarAction extends BaseActivity {
	private EditText contentEdit;
	private ImageView image;
	private TextView nameText;
	private TextView priceText;
	private RelativeLayout commentsLayout;
	private CheckBox checkBox;
	private String imageUrl;
	private String name;
	private String price;
	private String carId;
	private boolean commentEnabled;
	private LocalApplication app;
	/**
	 * Holds -1 when the "type" extra is absent; the value 5 selects the car path in both initData
	 * and onOptionsItemSelected.
	 */
	private int  type;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_talk_car_action);
		app = (LocalApplication) getApplication();
		// 初始化标题栏显示内容
		initUIAcionBar("分享到侃车");
		// InitValues must run before initData, because initData reads the fields it sets.
		InitValues();
		initViews();
		initData();
	}

	private void initViews() {
		contentEdit = (EditText) findViewById(R.id.share_talkcar_edit);
		image = (ImageView) findViewById(R.id.share_talkcar_image);
		nameText = (TextView) findViewById(R.id.share_talkcar_name);
		priceText = (TextView) findViewById(R.id.share_talkcar_price);
		commentsLayout = (RelativeLayout) findViewById(R.id.share_talkcar_omments_rl);
		checkBox = (CheckBox) findViewById(R.id.share_talkcar_checkbox);
	}

	private void initData() {
		ImageDisplayUtils.displayUnscaled(image, imageUrl);
		nameText.setText(name);
		// The price is shown only for type 5, which is also the only type whose post sends the
		// price.
		if (type==5) {
			priceText.setVisibility(View.VISIBLE);
			priceText.setText(price);
		}else {
			priceText.setVisibility(View.GONE);
		}
		
		if (commentEnabled) {
			commentsLayout.setVisibility(View.VISIBLE);
		} else {
			commentsLayout.setVisibility(View.GONE);
		}
	}

	private void InitValues() {
		name = getIntent().getStringExtra("name");
		price = getIntent().getStringExtra("price");
		imageUrl = getIntent().getStringExtra("image");
		carId = getIntent().getStringExtra("id");
		commentEnabled = getIntent().getBooleanExtra("commentType", false);
		type = getIntent().getIntExtra("type", -1);
		url=getIntent().getStringExtra("url");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "提交").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// The empty-comment check applies only when the comment section is visible and the box
			// is checked; trim makes whitespace-only text count as empty. Returning false here
			// skips both submission paths and the super call.
			if (commentsLayout.getVisibility() == View.VISIBLE
					&& checkBox.isChecked()
					&& TextUtils
							.isEmpty(contentEdit.getText().toString().trim())) {
				showToast("请输入评论内容");
				return false;
			}
			
			if (type==5) {
				shareToCar();
			} else {
				// The comment broadcast goes out before the network call, so receivers get it
				// whether or not the post later succeeds.
				if (checkBox.isChecked()) {
					Intent intent = new Intent();
					intent.setAction("com.synchronization.comments");
					intent.putExtra("comment", contentEdit.getText().toString()
							.trim());
					sendBroadcast(intent);
				}
				submitComment();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void submitComment() {
		showProcessDilaog();
		BlogApi blogApi = BlogApi.newInstance();
		HashMap<String, String> map = new HashMap<String, String>();
		// The user id comes from the LocalApplication preferences and is "" when none is stored.
		map.put("uid", app.preferences.getString("uid", ""));
		map.put("content", contentEdit.getText().toString().trim());
		map.put("mapLng", app.location.getLongitude() + "");
		map.put("mapLat", app.location.getLatitude() + "");
		String province = app.location.getProvince();
		// A blank or null province or city falls back to a fixed default, so mapName always has
		// three parts.
		if (province == null || "".equals(province)) {
			province = "四川";
		}
		String city = app.location.getCity();
		if (city == null || "".equals(city)) {
			city = "成都";
		}
		// The "省" and "市" suffixes are stripped and the city is repeated, so province "四川省" with
		// city "成都市" gives "四川,成都,成都".
		map.put("mapName", province.replace("省", "") + ","
				+ city.replace("市", "") + "," + city.replace("市", ""));
		map.put("newsId", carId);
		map.put("title", name);
		map.put("img", imageUrl);
		// newsArgs is a JSON array string made of the type as text followed by the url; type 3
		// with url "u" gives ["3","u"].
		JSONArray array = new JSONArray();
		array.put(type+"");
		array.put(url);
		map.put("newsArgs", array.toString());
		
		
		blogApi.addLinkBlog(map, new ResponseCallback() {
			@Override
			public void onSuccess(Object obj) {
				dissmissDialog();
				showToast("分享到侃车成功！");
				ShareTalkCarAction.this.finish();
			}

			@Override
			public void onFailure(String error) {
				dissmissDialog();
				showToast(error);
			}
		});
	}

	private void shareToCar() {
		showProcessDilaog();
		BlogApi blogApi = BlogApi.newInstance();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid",
				LocalApplication.getInstance().preferences
						.getString("uid", ""));
		// Here the content is sent as typed, without the trim that submitComment applies.
		map.put("content", contentEdit.getText().toString());
		map.put("mapLng", app.location.getLongitude() + "");
		map.put("mapLat", app.location.getLatitude() + "");
		String province = app.location.getProvince();
		if (province == null || "".equals(province)) {
			province = "四川";
		}
		String city = app.location.getCity();
		if (city == null || "".equals(city)) {
			city = "成都";
		}
		map.put("mapName", province.replace("省", "") + ","
				+ city.replace("市", "") + "," + city.replace("市", ""));
		// The car path sends the id, name and price under its own keys (carId, carName,
		// jiaGeQuJian) instead of newsId and title.
		map.put("carId", carId);
		map.put("carName", name);
		map.put("img", imageUrl);
		map.put("jiaGeQuJian", price);
		blogApi.addCheXiBlog(map, null, new ResponseCallback() {

			@Override
			public void onSuccess(Object obj) {
				dissmissDialog();
				showToast("分享成功！");
				ShareTalkCarAction.this.finish();
			}

			@Override
			public void onFailure(String error) {
				processDialog.dismiss();
				showToast(error);
			}
		});
	}
}
