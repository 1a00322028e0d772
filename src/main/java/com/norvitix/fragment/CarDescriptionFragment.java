/*
 * Shows one car's description page inside CarDetailActivity. On view creation it starts a spinner,
 * builds a header view and requests description data through AsyncHttpGetCarDescription, sending
 * the stored uid only when the saved login state is true. The reply arrives on the handler. The
 * handler stores colour info, the favourite flag, the price range and the location on this
 * fragment and the host activity, then sets the star. It then fills the header and the
 * pinned-header list of sale entries. An empty sale list or a failure code replaces the spinner
 * with a message text.
 */
package com.norvitix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.CarDetailActivity;
import com.norvitix.activity.CarPictureActivity;
import com.norvitix.activity.CarQuestionActivity;
import com.norvitix.activity.CarStyleDetailActivity;
import com.norvitix.activity.R;
import com.norvitix.adapter.CarDescriptionAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.cache.AsyncImageLoader;
import com.norvitix.entity.CarDescriptionJiaGe;
import com.norvitix.entity.CarDescriptionLocation;
import com.norvitix.entity.CollectCar;
import com.norvitix.http.AsyncHttpGetCarDescription;
import com.norvitix.service.CollectCarService;
import com.norvitix.util.NumberFormatUtil;
import com.norvitix.view.PinnedHeaderListView;
import com.norvitix.view.ProgressWheel;

import java.util.List;

public class CarDescriptionFragment extends Fragment {

	private ProgressWheel fragment_description_pw;
	private TextView fragment_description_tv;
	private PinnedHeaderListView fragment_description_lv;
	private CarDescriptionAdapter carDescriptionAdapter;

	private ImageView fragment_description_iv_car;
	private TextView fragment_description_tv_level;
	private TextView fragment_description_tv_num;
	private TextView fragment_description_tv_range;
	private TextView fragment_description_tv_guide;
	private Button fragment_description_btn_ask;

	/**
	 * Set by the cast in onAttach, which throws ClassCastException for any other host. Its id,
	 * name, location and saleList fields are shared: this fragment reads them and also writes
	 * location and saleList from the reply.
	 */
	private CarDetailActivity carDetailActivity;
	private LinearLayout headLayout;
	private AsyncHttpGetCarDescription getCarDescription;
	private CarDescriptionJiaGe jiaGe;
	private String colorInfo;
	/**
	 * Replaced by the reply's "favorit" int, and passed to changeStar only for a logged-in user.
	 */
	private Integer favorit = 0;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		carDetailActivity = (CarDetailActivity) activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.car_detail_description_main,
				container, false);

		fragment_description_pw = (ProgressWheel) view
				.findViewById(R.id.fragment_description_pw);
		fragment_description_tv = (TextView) view
				.findViewById(R.id.fragment_description_tv);
		fragment_description_lv = (PinnedHeaderListView) view
				.findViewById(R.id.fragment_description_lv);

		// The spinner keeps turning until the handler stops it on success, on an empty result or
		// on failure.
		fragment_description_pw.setText("loading");
		fragment_description_pw.spin();

		// The header views must exist before the reply reaches the handler, because initHeadData
		// writes into them.
		initHead();

		getCarDescription = new AsyncHttpGetCarDescription(handler);

		// Logged-in users also send their stored uid, so the reply can carry their own favourite
		// state.
		if (LocalApplication.getInstance().sharereferences.getBoolean(
				"loginState", false)) {

			getCarDescription
					.setLoginParams(carDetailActivity.id,
							LocalApplication.getInstance().sharereferences
									.getString("uid", ""));

		} else {

			getCarDescription.setParams(carDetailActivity.id);
		}
		// The result comes back through the handler: what 1 carries the data and what -1 signals a
		// failure.
		getCarDescription.getDescription();

		return view;
	}

	/**
	 * The header is inflated with no parent, so it stays detached until initHeadData adds it to
	 * the list.
	 */
	@SuppressLint("InflateParams")
	private void initHead() {

		headLayout = (LinearLayout) carDetailActivity.getLayoutInflater()
				.inflate(R.layout.car_detail_description_head, null);
		fragment_description_iv_car = (ImageView) headLayout
				.findViewById(R.id.fragment_description_iv_car);
		fragment_description_tv_level = (TextView) headLayout
				.findViewById(R.id.fragment_description_tv_level);
		fragment_description_tv_num = (TextView) headLayout
				.findViewById(R.id.fragment_description_tv_num);
		fragment_description_tv_range = (TextView) headLayout
				.findViewById(R.id.fragment_description_tv_range);
		fragment_description_tv_guide = (TextView) headLayout
				.findViewById(R.id.fragment_description_tv_guide);
		fragment_description_btn_ask = (Button) headLayout
				.findViewById(R.id.fragment_description_btn_ask);

		fragment_description_iv_car.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(carDetailActivity,
						CarPictureActivity.class);

				intent.putExtra("id", carDetailActivity.id);
				intent.putExtra("name", carDetailActivity.name);
				// colorInfo is read when the click happens, so it is still null if the user taps
				// before the reply has arrived.
				intent.putExtra("colorInfo", colorInfo);
				startActivity(intent);
			}
		});

		fragment_description_btn_ask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(carDetailActivity,
						CarQuestionActivity.class);
				intent.putExtra("id", carDetailActivity.id);
				intent.putExtra("name", carDetailActivity.name);
				startActivity(intent);
			}
		});
	}

	/**
	 * Fills the header from the activity's location and the price range, then attaches the header
	 * to the list; each part is skipped when its source is null.
	 */
	private void initHeadData() {

		if (carDetailActivity.location != null) {

			// The image view gets the same picture value as its tag that is then passed to
			// loadBitmaps.
			fragment_description_iv_car.setTag(carDetailActivity.location
					.getPicture());

			AsyncImageLoader.getInstance(carDetailActivity).loadBitmaps(
					headLayout, fragment_description_iv_car,
					carDetailActivity.location.getPicture());

			// Level codes 1 to 10 each pick a fixed category label. Any other code leaves the text
			// as the layout set it.
			switch (carDetailActivity.location.getLevel()) {
			case 1:

				fragment_description_tv_level.setText("微型车");
				break;

			case 2:

				fragment_description_tv_level.setText("小型车");
				break;

			case 3:

				fragment_description_tv_level.setText("紧凑型");
				break;

			case 4:

				fragment_description_tv_level.setText("中大型");
				break;

			case 5:

				fragment_description_tv_level.setText("中型车");
				break;

			case 6:

				fragment_description_tv_level.setText("豪华车");
				break;

			case 7:

				fragment_description_tv_level.setText("MPV");
				break;

			case 8:

				fragment_description_tv_level.setText("SUV");
				break;

			case 9:

				fragment_description_tv_level.setText("跑车");
				break;

			case 10:

				fragment_description_tv_level.setText("面包车");
				break;

			default:

				break;

			}

			// Shows the image total followed by a unit suffix.
			fragment_description_tv_num.setText(carDetailActivity.location
					.getImage_total() + "张");

			fragment_description_tv_range.setText("¥"
					+ carDetailActivity.location.getDealer_price());

		}
		// The guide range divides the raw minimum and maximum by 10000. The int is cast to double
		// first, so for example 123456 becomes 12.3456 rather than the 12 of integer division, and
		// format2 then applies "#.##".
		if (jiaGe != null) {

			fragment_description_tv_guide
					.setText("¥"
							+ NumberFormatUtil.format2(
									"#.##",
									(double) jiaGe.getMin().intValue() / 10000)
							+ "万-¥"
							+ NumberFormatUtil.format2(
									"#.##",
									(double) jiaGe.getMax().intValue() / 10000)
							+ "万");
			// Strike-through is added to the flag set; the other paint flags on this text stay.
			fragment_description_tv_guide.setPaintFlags(fragment_description_tv_guide.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		}

		// The caller runs this before setAdapter; on older platform versions, adding a header
		// after an adapter is set throws an exception.
		fragment_description_lv.addHeaderView(headLayout);

	}

	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs the
	 * fragment, so handleMessage runs on that thread and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Success: the scalar fields come from the message Bundle and the sale list from
			// msg.obj.
			case 1:
				colorInfo = msg.getData().getString("colorInfo");
				favorit = msg.getData().getInt("favorit");
				jiaGe = (CarDescriptionJiaGe) msg.getData().getSerializable(
						"jiage");
				carDetailActivity.location = (CarDescriptionLocation) msg
						.getData().getSerializable("location");
				// Raw, unchecked cast; the adapter and the click handler below read its elements
				// as sale entries.
				carDetailActivity.saleList = (List) msg.obj;

				if (carDetailActivity.saleList.size() > 0) {

					// Logged-in users get the server's favourite flag. Otherwise the star is 1
					// when a local collect record exists for this car id and 0 when none does.
					if (LocalApplication.getInstance().sharereferences
							.getBoolean("loginState", false)) {

						carDetailActivity.changeStar(favorit);

					} else {

						CollectCar collectCar = CollectCarService.getInstance()
								.queryByCarId(carDetailActivity.id);

						if (collectCar == null) {

							carDetailActivity.changeStar(0);
						} else {

							carDetailActivity.changeStar(1);
						}

					}
					fragment_description_pw.stopSpinning();
					fragment_description_pw.setVisibility(View.GONE);
					fragment_description_lv.setVisibility(View.VISIBLE);
					// Must run before setAdapter so that the header is added in time; see
					// initHeadData.
					initHeadData();
					carDescriptionAdapter = new CarDescriptionAdapter(
							carDetailActivity,
							carDetailActivity.saleList,
							carDetailActivity.name);
					fragment_description_lv.setAdapter(carDescriptionAdapter);
					// The adapter itself is registered as the list's scroll listener.
					fragment_description_lv
							.setOnScrollListener(carDescriptionAdapter);
					// Inflated with the list as the parent but not attached (false), so the list's
					// layout params apply to it.
					fragment_description_lv
							.setPinnedHeaderView(LayoutInflater.from(
									carDetailActivity).inflate(
									R.layout.car_description_listview_head,
									fragment_description_lv, false));

					fragment_description_lv
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									// Position 0 is the header view, so sale entries are shifted
									// by one: tapping position 3 opens saleList.get(2).
									if (position < 1) {
										return;
									}
									Intent intent = new Intent(
											carDetailActivity,
											CarStyleDetailActivity.class);
									intent.putExtra(
											"carid",
											carDetailActivity.saleList.get(
													position - 1)
													.getYi_che_wang_id());
									// The title joins the car name, the entry's year with a
									// suffix, and the entry's description.
									intent.putExtra(
											"name",
											carDetailActivity.name
													+ " "
													+ carDetailActivity.saleList
															.get(position - 1)
															.getNian_xian()
													+ "款 "
													+ carDetailActivity.saleList
															.get(position - 1)
															.getPinpai_desc());
									startActivity(intent);
								}
							});
				} else {

					// A successful reply with no sale entries shows a text in place of the list.
					fragment_description_pw.stopSpinning();
					fragment_description_pw.setVisibility(View.GONE);
					fragment_description_tv.setVisibility(View.VISIBLE);
					fragment_description_tv.setText("服务器暂无数据");
				}
				break;

			// On failure the list stays hidden and only the timeout text is shown.
			case -1:

				fragment_description_pw.stopSpinning();
				fragment_description_pw.setVisibility(View.GONE);
				fragment_description_tv.setText("连接服务器超时，请检查网络后重试");
				fragment_description_tv.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}

	};

}
