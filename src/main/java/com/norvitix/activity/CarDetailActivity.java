/*
 * Shows the detail screen for one car model: a five-page ViewPager of fragments, a title, a city
 * label and a collect star. The tab text views and swipes move between pages, and onPageSelected
 * restyles the tabs and decides whether the star or the city label is shown. Tapping the star
 * toggles the collected state in one of two ways. Logged-in users get a Base64-encoded request
 * built on a worker thread, with the outcome handled by handler on the main thread. Other users
 * have the car stored in or removed from a local CollectCarService store capped at six cars. The
 * favorit field holds the collected state that both paths read and update.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarDescriptionLocation;
import com.norvitix.entity.CarDescriptionSale;
import com.norvitix.entity.CollectCar;
import com.norvitix.fragment.CarAlibiFragment;
import com.norvitix.fragment.CarDescriptionFragment;
import com.norvitix.fragment.CarPriceFragment;
import com.norvitix.fragment.CarSetFragment;
import com.norvitix.fragment.CarTestFragment;
import com.norvitix.http.AsyncHttpPostCollect;
import com.norvitix.service.CollectCarService;
import com.norvitix.util.Base64Util;
import com.norvitix.util.ListUtil;

import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalFragmentActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class CarDetailActivity extends FinalFragmentActivity {

	/**
	 * The order of adds in initView fixes the page indices 0 to 4, which the tab clicks in onClick
	 * and the cases in onPageSelected both rely on.
	 */
	private  List<Fragment> fragmentList = ListUtil.newArrayList();

	@ViewInject(click = "onClick", id = R.id.car_detail_llyt_back)
	LinearLayout car_detail_llyt_back;
	@ViewInject(click = "onClick", id = R.id.car_detail_tv_location)
	TextView car_detail_tv_location;
	@ViewInject(click = "onClick", id = R.id.car_detail_iv_collect)
	ImageView car_detail_iv_collect;
	@ViewInject(id = R.id.car_detail_tv_title)
	TextView car_detail_tv_title;

	@ViewInject(id = R.id.car_detail_vp)
	ViewPager car_detail_vp;
	@ViewInject(click = "onClick", id = R.id.car_detail_tv_zs)
	TextView car_detail_tv_zs;
	@ViewInject(click = "onClick", id = R.id.car_detail_tv_jj)
	TextView car_detail_tv_jj;
	@ViewInject(click = "onClick", id = R.id.car_detail_tv_kb)
	TextView car_detail_tv_kb;
	@ViewInject(click = "onClick", id = R.id.car_detail_tv_pc)
	TextView car_detail_tv_pc;
	@ViewInject(click = "onClick", id = R.id.car_detail_tv_pz)
	TextView car_detail_tv_pz;

	private CarSetFragment setFragment;
	private CarTestFragment testFragment;
	private CarAlibiFragment alibiFragment;
	private CarPriceFragment priceFragment;
	private CarDescriptionFragment descriptionFragment;
	private LinearLayout collectLayout;
	private TextView collect_tv_remind;
	private AlertDialog alertDialog;

	// 跳转页面获取的数据
	public Integer id;
	public String name;

	/**
	 * onClick reads the dealer price from location when a logged-out user adds a favourite, so
	 * location must be set by then.
	 */
	public CarDescriptionLocation location;
	public List<CarDescriptionSale> saleList;
	/**
	 * 0 means not collected. Otherwise it holds the server's record id after a remote add, or 1
	 * after a local add. changeStar can also set it from outside.
	 */
	private int favorit = 0;// 是否被收藏
	/**
	 * Replaced by a new request object on every remote star tap.
	 */
	private AsyncHttpPostCollect postCollect;

	/**
	 * Runs on the main thread and takes the outcome of a remote collect request. -1 is a
	 * connection failure, 0 carries a server message string in obj, and 1 carries the record id
	 * string. The star is re-enabled first for every code, so a failed request never leaves it
	 * locked. In case 1 the branch follows the current favorit. When it is 0 this was an add, and
	 * an obj of "57" sets favorit to 57, so the next tap sends a delete for record 57. Otherwise
	 * this was a delete, and favorit returns to 0.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			car_detail_iv_collect.setEnabled(true);
			switch (msg.what) {
			case -1:
				Toast.makeText(CarDetailActivity.this, "连接服务器失败，请检查网络后重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				String info = (String) msg.obj;
				Toast.makeText(CarDetailActivity.this, info, Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:

				String recordId = (String) msg.obj;
				if (favorit == 0) {
					collect_tv_remind.setText("收藏成功");
					car_detail_iv_collect
							.setImageResource(R.drawable.car_detail_ic_star_hover);
					favorit = Integer.parseInt(recordId);
				} else {
					collect_tv_remind.setText("删除收藏成功");
					car_detail_iv_collect
							.setImageResource(R.drawable.car_detail_ic_star);
					favorit = 0;
				}

				// The same dialog is reused for both outcomes. Only the remind text differs, so it
				// is set before each show. A reply that comes after the user has left the screen
				// shows no dialog, as the finished activity's window can no longer hold one.
				if (!isFinishing()) {
					alertDialog.show();
				}

				break;
			}
		}
	};

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_detail_main);
		// Both values come from the launching Intent's extras. getInt gives 0 if "id" is absent,
		// and that 0 would then be sent as the car id.
		id = this.getIntent().getExtras().getInt("id");
		name = this.getIntent().getExtras().getString("name");
		this.car_detail_tv_title.setText(name);
		collectLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.collect_remind, null);
		collect_tv_remind = (TextView) collectLayout
				.findViewById(R.id.collect_tv_remind);
		// Built once and reused by both collect paths. The text of collect_tv_remind is changed
		// before each show, and the positive button only dismisses the dialog.
		alertDialog = new AlertDialog.Builder(this)
				.setView(collectLayout)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								alertDialog.dismiss();
							}
						}).create();
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rerun whenever the screen becomes visible, so a city chosen elsewhere appears on return.
		// If nothing is stored, the given default city is shown.
		car_detail_tv_location.setText(LocalApplication.getInstance().sharereferences.getString("selectCity", "成都"));
	}

	private void initView() {
		descriptionFragment = new CarDescriptionFragment();
		priceFragment = new CarPriceFragment();
		alibiFragment = new CarAlibiFragment();
		testFragment = new CarTestFragment();
		setFragment = new CarSetFragment();
		fragmentList.add(descriptionFragment);
		fragmentList.add(priceFragment);
		fragmentList.add(alibiFragment);
		fragmentList.add(testFragment);
		fragmentList.add(setFragment);
		// getItem hands out the instances created above rather than new ones. instantiateItem
		// below corrects the field when the pager restores its own instances.
		car_detail_vp.setAdapter(new FragmentStatePagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragmentList.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return fragmentList.get(arg0);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// After recreation the pager restores its own instances, so keep the field on them.
				Fragment fragment = (Fragment) super.instantiateItem(container, position);
				// Position 1 is the price page. onActivityResult calls refreshList on
				// priceFragment, so this field must point at the instance the pager is actually
				// showing.
				if (position == 1) {
					priceFragment = (CarPriceFragment) fragment;
				}
				return fragment;
			}
		});
		// The listener is attached after this call, so the first page's tab styling comes from the
		// layout and not from onPageSelected.
		car_detail_vp.setCurrentItem(0);
		car_detail_vp.setOnPageChangeListener(new DefineOnPageChangeListener());
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.car_detail_llyt_back:
			finish();
			break;
		// Request code 1 opens the city picker. onActivityResult acts only on result code 2 and
		// ignores the request code.
		case R.id.car_detail_tv_location://车型所在地
			Intent intent = new Intent(this, MySetting_selectCityActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.car_detail_iv_collect:
			// The login flag in shared preferences chooses between the server round trip and the
			// local store.
			if (LocalApplication.getInstance().sharereferences.getBoolean(
					"loginState", false)) {
				// The request is built off the main thread. The outcome comes back through
				// handler, and the star takes no tap until it does.
				car_detail_iv_collect.setEnabled(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						String uid = LocalApplication.getInstance().sharereferences
								.getString("uid", "");
						String session = LocalApplication.getInstance().sharereferences
								.getString("session", "");
						String param = "";
						// Not collected sends msgType 102 with uid, valueId and type 0. Collected
						// sends msgType 104 with the stored record id. For example, uid "9",
						// session "s" and car 5 give
						// {msgType:102,session:'s',uid:9,clientType:1,param:{"uid":"9","valueId":5,"type":0}}.
						// The uid goes into the outer string unquoted and the session in single
						// quotes.
						if (favorit == 0) {
							JSONObject json = new JSONObject();
							try {
								json.put("uid", uid);
								json.put("valueId", id);
								json.put("type", 0);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							param = "{msgType:102,session:'" + session + "'"
									+ ",uid:" + uid + ",clientType:1"
									+ ",param:" + json.toString() + "}";

						} else {
							JSONObject json = new JSONObject();
							try {
								json.put("id", favorit);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							param = "{msgType:104,session:'" + session + "'"
									+ ",uid:" + uid + ",clientType:1"
									+ ",param:" + json.toString() + "}";
						}
						// getBytes uses the platform default charset before Base64Util encodes the
						// payload.
						String codeParam = Base64Util.base64Encode(param.getBytes());
						postCollect = new AsyncHttpPostCollect(handler);
						postCollect.setParams(codeParam);
					}
				}).start();
			} else {
				if (favorit == 0) {
					// Adding is allowed only while fewer than six cars are stored. With five
					// stored, a sixth is added. With six stored, a toast is shown and nothing
					// changes.
					if (CollectCarService.getInstance().queryByAll().size() < 6) {
						CollectCar car = new CollectCar();
						car.setId(id);
						car.setAlias_name(name);
						// The cover picture path repeats the car id as both the folder and the
						// file prefix and always ends in _4.jpg. For id 12 it ends in
						// carcover/12/12_4.jpg.
						car.setPicture("http://img.carapp.example/file/a/carcover/"+id+"/"+id+"_4.jpg");
						car.setDealer_price(location.getDealer_price());
						car.setMerchants_min(0.0);// 经销商最低价
						car.setCreate_time(new Date());
						CollectCarService.getInstance().insertCollectCar(car);
						collect_tv_remind.setText("收藏成功");
						car_detail_iv_collect
								.setImageResource(R.drawable.car_detail_ic_star_hover);
						// A local add has no server record id, so 1 only marks the car as
						// collected. A later tap takes the delete branch by car id.
						favorit = 1;
						alertDialog.show();
					} else {
						Toast.makeText(this, "亲，收藏的车不能超过6辆哦",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Local removal goes by the car id, not by a record id, and no size check is
					// needed here.
					CollectCarService.getInstance().deleteCollectCar(id);
					collect_tv_remind.setText("删除收藏成功");
					car_detail_iv_collect
							.setImageResource(R.drawable.car_detail_ic_star);
					favorit = 0;
					alertDialog.show();
				}

			}

			break;
		case R.id.car_detail_tv_zs:
			car_detail_vp.setCurrentItem(0);
			break;
		case R.id.car_detail_tv_jj:
			car_detail_vp.setCurrentItem(1);
			break;
		case R.id.car_detail_tv_kb:
			car_detail_vp.setCurrentItem(2);
			break;
		case R.id.car_detail_tv_pc:
			car_detail_vp.setCurrentItem(3);
			break;
		case R.id.car_detail_tv_pz:
			car_detail_vp.setCurrentItem(4);
			break;

		default:
			break;
		}
	}

	/**
	 * Only onPageSelected does any work. Each case gives the selected tab the selected drawable
	 * and the choose colour, and every other tab a transparent background and the unchoose colour.
	 * The star is visible only on page 0 and the city label only on page 1, the price page. Pages
	 * 2 to 4 hide both.
	 */
	public class DefineOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				car_detail_tv_zs
						.setBackgroundResource(R.drawable.car_detail_ic_selected);
				car_detail_tv_jj.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_detail_tv_kb.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_detail_tv_pc.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_detail_tv_pz.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_detail_tv_zs.setTextColor(getResources().getColor(
						R.color.car_detail_cl_choose));
				car_detail_tv_jj.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_detail_tv_kb.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_detail_tv_pc.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_detail_tv_pz.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_detail_iv_collect.setVisibility(View.VISIBLE);
				car_detail_tv_location.setVisibility(View.GONE);
				break;
			case 1:
				car_detail_tv_jj
						.setBackgroundResource(R.drawable.car_detail_ic_selected);
				car_detail_tv_zs.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_detail_tv_kb.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_detail_tv_pc.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_detail_tv_pz.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_detail_tv_jj.setTextColor(getResources().getColor(
						R.color.car_detail_cl_choose));
				car_detail_tv_zs.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_detail_tv_kb.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_detail_tv_pc.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_detail_tv_pz.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_detail_iv_collect.setVisibility(View.GONE);
				car_detail_tv_location.setVisibility(View.VISIBLE);
				break;
			case 2:
				car_detail_tv_kb
						.setBackgroundResource(R.drawable.car_detail_ic_selected);
				car_detail_tv_jj.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_detail_tv_zs.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_detail_tv_pc.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_detail_tv_pz.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_detail_tv_kb.setTextColor(getResources().getColor(
						R.color.car_detail_cl_choose));
				car_detail_tv_jj.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_detail_tv_zs.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_detail_tv_pc.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_detail_tv_pz.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_detail_iv_collect.setVisibility(View.GONE);
				car_detail_tv_location.setVisibility(View.GONE);
				break;
			case 3:
				car_detail_tv_pc
						.setBackgroundResource(R.drawable.car_detail_ic_selected);
				car_detail_tv_jj.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_detail_tv_kb.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_detail_tv_zs.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_detail_tv_pz.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_detail_tv_pc.setTextColor(getResources().getColor(
						R.color.car_detail_cl_choose));
				car_detail_tv_jj.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_detail_tv_kb.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_detail_tv_zs.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_detail_tv_pz.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_detail_iv_collect.setVisibility(View.GONE);
				car_detail_tv_location.setVisibility(View.GONE);
				break;
			case 4:
				car_detail_tv_pz
						.setBackgroundResource(R.drawable.car_detail_ic_selected);
				car_detail_tv_jj.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_detail_tv_kb.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_detail_tv_pc.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_detail_tv_zs.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				car_detail_tv_pz.setTextColor(getResources().getColor(
						R.color.car_detail_cl_choose));
				car_detail_tv_jj.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_detail_tv_kb.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_detail_tv_pc.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_detail_tv_zs.setTextColor(getResources().getColor(
						R.color.car_detail_cl_unchoose));
				car_detail_iv_collect.setVisibility(View.GONE);
				car_detail_tv_location.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Lets other code that holds this activity show a short toast in its context.
	 */
	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Lets outside callers set the collected state and keep the star in step. 0 shows the plain
	 * star and any other value the highlighted one. The value passed becomes the next tap's
	 * decision between add and delete.
	 */
	public void changeStar(int favorit) {
		this.favorit = favorit;
		if (favorit ==0) {
			car_detail_iv_collect.setImageResource(R.drawable.car_detail_ic_star);
		}else {
			car_detail_iv_collect.setImageResource(R.drawable.car_detail_ic_star_hover);
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Result code 2 comes back from city selection. The label is reloaded from shared
		// preferences, and the price page refreshes through priceFragment, which the
		// instantiateItem override keeps pointing at the live instance.
		if(arg1 == 2){//从选择城市返回，就需要获取城市，并且刷新数据
			 car_detail_tv_location.setText(LocalApplication.getInstance().sharereferences.getString("selectCity", "成都"));
			 priceFragment.refreshList();
		}
		super.onActivityResult(arg0, arg1, arg2);
	}
}
