/*
 * Computes the full cost of buying a car from a bare price. The form view takes a car name and
 * price, and the calculate button fills a result view with purchase tax, fixed fees and a set of
 * commercial insurance amounts. Three running sums held in fields (spendTotal for fees,
 * insureTotal for switched-on insurance, moneyTotal for the grand total) are changed by the item
 * switches and the bottom dialogs, and refresh() rewrites the three total labels from them. Each
 * item's current amount lives in its TextView text, which offMoney() and the switch listeners
 * parse back. Dialogs are built on first open and kept until clear() drops them.
 */
package com.norvitix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.ChooseCarStyleActivity;
import com.norvitix.activity.MyCalculatorActivity;
import com.norvitix.activity.R;
import com.norvitix.util.NumberFormatUtil;
import com.norvitix.util.StringUtil;

/**
 * 全价购车成本计算器
 */
public class CalculatorAllFragment extends Fragment {

	/**
	 * Host activity, set in onAttach. It supplies the default car name and price, and it is the
	 * context for toasts, dialogs and the layout inflater.
	 */
	private MyCalculatorActivity calculatorActivity;

	private LinearLayout all_llyt_form;// 输入节点表单
	private ScrollView all_slyt_result;// 结果节点
	private Button all_btn_calculator;// 计算按钮
	private RelativeLayout all_rlly_choose;// 选择车型点击区域
	private TextView all_tv_choose;// 选择后车型
	private TextView all_tv_choose2;// 结果页车型
	private EditText all_et_input;// 输入裸车价格
	private TextView all_tv_bare; // 裸车价格
	private TextView all_tv_price;// 总费用

	// 结果列表Item
	private TextView result_tv_car; // 选牌
	private RelativeLayout result_rlly_car;// 选牌点击区域
	private TextView result_tv_spend;// 购车费用
	private TextView result_tv_buy;// 车辆购置费
	private TextView result_tv_up;// 上牌费
	private TextView result_tv_power;// 交强险
	private RelativeLayout result_rlly_power;// 交强险点击区域 
	private RelativeLayout result_rlyt_third;// 商业第三者点击区域
	private Switch result_st_third;// 商业第三者开关
	private TextView result_tv_third;// 商业第三者
	private Switch result_st_lose;// 车辆损失险开关
	private TextView result_tv_lose;// 车辆损失险
	private Switch result_st_thief;// 盗抢险开关
	private TextView result_tv_thief;// 盗抢险
	private Switch result_st_glass;// 玻璃险开关
	private TextView result_tv_glass;// 玻璃险
	private RelativeLayout result_rlly_glass;// 玻璃险点击区域
	private Switch result_st_burn;// 自燃损失险开关
	private TextView result_tv_burn;// 自燃损失险
	private Switch result_st_aoad;// 无法找到三者险开关
	private TextView result_tv_aoad;// 无法找到三者险
	private Switch result_st_duty;// 第三者责任人险开关
	private TextView result_tv_duty;// 第三者责任人险
	private Switch result_st_member;// 司机乘客险开关
	private TextView result_tv_member;// 司机乘客险
	private RelativeLayout result_rlyt_body;// 车身划痕险点击区域
	private Switch result_st_body;// 车身划痕险开关
	private TextView result_tv_body;// 车身划痕险
	private TextView result_tv_business;// 商业保险费用

	/** 全局变量 */
	private int moneyTotal = 0; // 总费用
	/**
	 * Fees added on calculate: purchase tax, 500 registration, the plate fee carMoney and
	 * compulsory insurance. The plate and compulsory dialogs swap their own part out and in.
	 */
	private int spendTotal = 0; // 叠加购车费用
	/**
	 * Sum of the commercial insurance amounts whose switches are on. Every handler keeps it in
	 * step by subtracting an item's old amount before adding the new one.
	 */
	private int insureTotal = 0; // 叠加保险费用

	private String carName; // 车型名称
	private int carPrice; // 总裸车价格

	/**
	 * Plate fee currently counted in spendTotal. The plate dialog subtracts this value before
	 * adding its new one, so it has to match the amount spendTotal holds.
	 */
	private int carMoney = 0;// 牌照费
	/**
	 * Set by the compulsory dialog's second option. It selects the 478 to 1425 third-party tiers,
	 * the 550 vehicle-loss base and, inside that dialog, the 0.00374 plus 119 theft rate.
	 */
	private boolean isSixUp = false; // 是否六座以上
	/**
	 * The third-party, not-found, duty and body amounts are kept in fields so that a later change
	 * can subtract exactly what was added earlier.
	 */
	private int thirdMoney = 0;// 商业第三者
	private int aoadMoney = 0;// 无法找到三者险
	private int dutyMoney = 0;// 第三者责任人险
	private int bodyMoney = 0;// 车身划痕险

	/**
	 * Each dialog is inflated lazily on first open and only shown again on later opens. A null
	 * here means the next open builds a new one with no earlier selection.
	 */
	private Dialog carDialog;// 选择牌照Dialog
	private Dialog powerDialog;// 交强险Dialog
	private Dialog thirdDialog;// 商业第三者Dialog
	private Dialog glassDialog;// 玻璃险Dialog
	private Dialog bodyDialog;// 车身划痕险Dialog

	/*
	 * fragment和关联的activity“绑定”
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a MyCalculatorActivity. Any other host throws
		// ClassCastException here.
		calculatorActivity = (MyCalculatorActivity) activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.calculator_all_main, container, false);

		all_llyt_form = (LinearLayout) view.findViewById(R.id.all_llyt_form);// 输入节点表单
		all_slyt_result = (ScrollView) view.findViewById(R.id.all_slyt_result);// 结果节点
		all_btn_calculator = (Button) view.findViewById(R.id.all_btn_calculator);// 计算按钮
		all_rlly_choose = (RelativeLayout) view.findViewById(R.id.all_rlly_choose);// 选择车型点击区域
		all_tv_choose = (TextView) view.findViewById(R.id.all_tv_choose);// 选择后车型
		all_et_input = (EditText) view.findViewById(R.id.all_et_input);// 输入裸车价格
		all_tv_price = (TextView) view.findViewById(R.id.all_tv_price);// 总费用
		all_tv_choose2 = (TextView) view.findViewById(R.id.all_tv_choose2);// 选择后车型
		all_tv_bare = (TextView) view.findViewById(R.id.all_tv_bare);// 裸车价格
		result_tv_spend = (TextView) view.findViewById(R.id.result_tv_spend);// 购车费用
		result_tv_buy = (TextView) view.findViewById(R.id.result_tv_buy);// 车辆购置费
		result_tv_up = (TextView) view.findViewById(R.id.result_tv_up);// 上牌费
		result_tv_car = (TextView) view.findViewById(R.id.result_tv_car);// 选牌
		result_rlly_car = (RelativeLayout) view.findViewById(R.id.result_rlly_car);// 选牌点击区域
		result_tv_power = (TextView) view.findViewById(R.id.result_tv_power);// 交强险
		result_rlly_power = (RelativeLayout) view.findViewById(R.id.result_rlly_power);// 交强险点击区域
		result_tv_business = (TextView) view.findViewById(R.id.result_tv_business);// 商业保险费用

		// 默认车型
		if (StringUtil.isNotBlank(calculatorActivity.defaultCarName)) {
			carName = calculatorActivity.defaultCarName;
			all_tv_choose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			all_tv_choose.setText(carName);
		}

		// 默认裸车价格
		if (calculatorActivity.defaultCarPrice != 0) {
			carPrice = calculatorActivity.defaultCarPrice;
			all_et_input.setText(carPrice + "");
			// Puts the cursor after the prefilled digits.
			all_et_input.setSelection(all_et_input.getText().toString().length());
		}

		result_rlly_car.setOnClickListener(new View.OnClickListener() {// 弹出选牌Dialog

			@Override
			public void onClick(View v) {
				showCarDialog();
			}
		});

		result_rlly_power.setOnClickListener(new View.OnClickListener() {// 弹出选择交强险费用Dialog

			@Override
			public void onClick(View v) {
				showPowerDialog();
			}
		});

		result_st_third = (Switch) view.findViewById(R.id.result_st_third);// 商业第三者开关
		result_tv_third = (TextView) view.findViewById(R.id.result_tv_third);// 商业第三者
		result_rlyt_third = (RelativeLayout) view.findViewById(R.id.result_rlyt_third);// 商业第三者点击区域

		// Turning third-party off also switches off and locks the two items derived from it.
		// setChecked(false) fires their own listeners first, so their amounts leave insureTotal
		// before they are disabled.
		result_st_third.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { // 商业第三者开关监听

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The amount switched in or out is parsed from the label, so the labels have to
				// hold plain integers, as the calculate button and the dialogs write them.
				changMoney(isChecked, Integer.parseInt(result_tv_third.getText().toString().trim()), result_tv_third);
				// 关闭第三者关闭无法找到三者险和第三者责任人险
				if (!isChecked) {
					result_st_aoad.setChecked(false);
					result_st_aoad.setEnabled(false);
					result_st_duty.setChecked(false);
					result_st_duty.setEnabled(false);
				} else {
					result_st_aoad.setEnabled(true);
					result_st_duty.setEnabled(true);
				}
			}
		});

		result_rlyt_third.setOnClickListener(new View.OnClickListener() { // 商业第三者

			@Override
			public void onClick(View v) {
				showThirdDialog();
			}
		});

		result_st_lose = (Switch) view.findViewById(R.id.result_st_lose);// 车辆损失险开关
		result_tv_lose = (TextView) view.findViewById(R.id.result_tv_lose);// 车辆损失险
		// Only the not-found item depends on vehicle loss, so only that item is switched off and
		// locked when vehicle loss goes off.
		result_st_lose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {// 车辆损失险开关监听

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				changMoney(isChecked, Integer.parseInt(result_tv_lose.getText().toString().trim()), result_tv_lose);
				// 关闭车辆损失险关闭无法找到三者险
				if (!isChecked) {
					result_st_aoad.setChecked(false);
					result_st_aoad.setEnabled(false);
				} else {
					result_st_aoad.setEnabled(true);
				}
			}
		});

		result_st_thief = (Switch) view.findViewById(R.id.result_st_thief);// 盗抢险开关
		result_tv_thief = (TextView) view.findViewById(R.id.result_tv_thief);// 盗抢险
		result_st_thief.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {// 盗抢险开关监听

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				changMoney(isChecked, Integer.parseInt(result_tv_thief.getText().toString().trim()), result_tv_thief);
			}
		});

		result_st_glass = (Switch) view.findViewById(R.id.result_st_glass);// 玻璃险开关
		result_tv_glass = (TextView) view.findViewById(R.id.result_tv_glass);// 玻璃险
		result_rlly_glass = (RelativeLayout) view.findViewById(R.id.result_rlly_glass);// 玻璃险点击区域

		result_rlly_glass.setOnClickListener(new View.OnClickListener() { // 玻璃险

			@Override
			public void onClick(View v) {
				showGlassDialog();
			}
		});

		result_st_glass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {// 玻璃险开关监听

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				changMoney(isChecked, Integer.parseInt(result_tv_glass.getText().toString().trim()), result_tv_glass);
			}
		});

		result_st_burn = (Switch) view.findViewById(R.id.result_st_burn);// 自燃损失险开关
		result_tv_burn = (TextView) view.findViewById(R.id.result_tv_burn);// 自燃损失险
		result_st_burn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {// 自燃损失险监听

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				changMoney(isChecked, Integer.parseInt(result_tv_burn.getText().toString().trim()), result_tv_burn);
			}
		});

		// This amount is derived from both third-party and vehicle loss, so either parent switch
		// can turn it off and lock it.
		result_st_aoad = (Switch) view.findViewById(R.id.result_st_aoad);// 无法找到三者险开关
		result_tv_aoad = (TextView) view.findViewById(R.id.result_tv_aoad);// 无法找到三者险
		result_st_aoad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {// 无法找到三者险开关监听

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				changMoney(isChecked, Integer.parseInt(result_tv_aoad.getText().toString().trim()), result_tv_aoad);
			}
		});

		result_st_duty = (Switch) view.findViewById(R.id.result_st_duty);// 第三者责任人险开关
		result_tv_duty = (TextView) view.findViewById(R.id.result_tv_duty);// 第三者责任人险
		result_st_duty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {// 第三者责任人险开关监听

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				changMoney(isChecked, Integer.parseInt(result_tv_duty.getText().toString().trim()), result_tv_duty);
			}
		});

		result_st_member = (Switch) view.findViewById(R.id.result_st_member);// 司机乘客险开关
		result_tv_member = (TextView) view.findViewById(R.id.result_tv_member);// 司机乘客险
		result_st_member.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {// 司机乘客险开关监听

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				changMoney(isChecked, Integer.parseInt(result_tv_member.getText().toString().trim()), result_tv_member);
			}
		});

		result_st_body = (Switch) view.findViewById(R.id.result_st_body);// 车身划痕险开关
		result_tv_body = (TextView) view.findViewById(R.id.result_tv_body);// 车身划痕险
		result_rlyt_body = (RelativeLayout) view.findViewById(R.id.result_rlyt_body);// 车身划痕险点击区域
		// Tapping the row opens the tier dialog; the switch beside it only includes or excludes
		// the current amount.
		result_rlyt_body.setOnClickListener(new View.OnClickListener() { // 车身划痕险点击事件

			@Override
			public void onClick(View v) {
				showBodyDialog();
			}
		});
		result_st_body.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {// 车身划痕险开关监听

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				changMoney(isChecked, Integer.parseInt(result_tv_body.getText().toString().trim()), result_tv_body);
			}
		});

		all_rlly_choose.setOnClickListener(new View.OnClickListener() {// 选择车型点击事件

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(calculatorActivity, ChooseCarStyleActivity.class);
				// Request code 1. onActivityResult picks out the returned car by result code, not
				// by this request code.
				startActivityForResult(intent, 1);
			}
		});

		all_btn_calculator.setOnClickListener(new View.OnClickListener() {// 计算结果

			@Override
			public void onClick(View v) {
				// Text that Integer.valueOf cannot read as an int, such as non-numeric text or values
				// beyond int range, gets the same prompt as blank input.
				if (StringUtil.isNotBlank(all_et_input.getText().toString())) {
					try {
						carPrice = Integer.valueOf(all_et_input.getText().toString().trim());// 获取裸车价格
					} catch (NumberFormatException e) {
						Toast.makeText(calculatorActivity, "请先输入裸车价格", Toast.LENGTH_SHORT).show();
						return;
					}
					// Swaps the form for the result view and scrolls it back to the top for the
					// new figures.
					all_llyt_form.setVisibility(View.GONE);
					all_slyt_result.setVisibility(View.VISIBLE);
					all_slyt_result.scrollTo(0, 0);
					all_tv_choose2.setText(carName);
					all_tv_bare.setText(NumberFormatUtil.format2("##,###,###,###", carPrice));
					// Purchase tax is price / 1.17 * 0.1, truncated. A price of 120000 gives
					// 102564.1 * 0.1 = 10256.4, so 10256. This adds onto spendTotal and
					// insureTotal as they stand; clear() is what sets them back to zero.
					result_tv_buy.setText((int) ((carPrice / 1.17) * 0.1) + "");// 车辆购置费
					spendTotal += (int) ((carPrice / 1.17) * 0.1);
					result_tv_up.setText("500");// 上牌费
					spendTotal += 500;
					// The default 420 equals the plate dialog's second option.
					carMoney = 420;// 牌照费
					result_tv_car.setText(carMoney + "");
					spendTotal += carMoney;
					// The default 950 equals the compulsory dialog's first option.
					result_tv_power.setText(950 + "");// 交强险
					spendTotal += 950;
					// 746 is the second non-six-seat tier of the third-party dialog.
					thirdMoney = 746;// 商业第三者
					result_tv_third.setText(thirdMoney + "");
					insureTotal += thirdMoney;
					// Vehicle loss is price * 0.01088, truncated, plus a 459 base. A price of
					// 120000 gives 1305 + 459 = 1764.
					result_tv_lose.setText((int) (carPrice * 0.01088) + 459 + "");// 车辆损失险
					insureTotal += (int) (carPrice * 0.01088) + 459;
					result_tv_thief.setText((int) (carPrice * 0.004505) + 102 + "");// 盗抢险
					insureTotal += (int) (carPrice * 0.004505) + 102;
					result_tv_glass.setText((int) (carPrice * 0.0015) + "");// 玻璃险
					insureTotal += (int) (carPrice * 0.0015);
					result_tv_burn.setText((int) (carPrice * 0.0015) + "");// 自燃损失险
					insureTotal += (int) (carPrice * 0.0015);
					// Not-found is 20% of third-party plus vehicle loss, using the untruncated
					// loss. A price of 120000 gives (746 + 459 + 1305.6) * 0.2 = 502.12, so 502.
					aoadMoney = (int) ((thirdMoney + 459 + (carPrice) * 0.01088) * 0.2);
					result_tv_aoad.setText(aoadMoney + "");// 无法找到三者险
					insureTotal += aoadMoney;
					// Duty is 20% of third-party, truncated: 746 * 0.2 = 149.2 gives 149.
					dutyMoney = (int) (thirdMoney * 0.2);
					result_tv_duty.setText(dutyMoney + "");// 第三者责任人险
					insureTotal += dutyMoney;
					result_tv_member.setText("50");// 司机乘客险
					insureTotal += 50;
					// Three price bands: under 300000 gives 570, 300000 to 500000 inclusive gives
					// 900, and the last branch catches every higher price with 1100. For example,
					// 300000 falls in the middle band.
					if (carPrice < 300000) {// 车身划痕险
						bodyMoney = 570;
					} else if (carPrice >= 300000 && carPrice <= 500000) {
						bodyMoney = 900;
					} else if (carPrice > 500000) {
						bodyMoney = 1100;
					}
					result_tv_body.setText(bodyMoney + ""); // 车身划痕险
					insureTotal += bodyMoney;
					// Rebuilds the grand total from the two sums just filled and the bare price.
					refresh();
				} else {
					Toast.makeText(calculatorActivity, "请先输入裸车价格", Toast.LENGTH_SHORT).show();
				}
			}
		});

		return view;
	}

	/**
	 * 清空结果
	 */
	public void clear() {
		// Returns to the form. carPrice itself is kept, but the price box is emptied, so the next
		// calculate needs a new entry.
		all_llyt_form.setVisibility(View.VISIBLE);
		all_slyt_result.setVisibility(View.GONE);
		all_tv_choose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		all_tv_choose.setText("请选择车款");
		all_et_input.setText("");
		carName = null;
		// Switches are turned back on before the totals are zeroed. Each setChecked(true) that
		// changes a switch fires changMoney and adds its amount back, and zeroing afterwards
		// discards those additions.
		result_st_third.setChecked(true);
		result_st_lose.setChecked(true);
		result_st_aoad.setChecked(true);
		result_st_duty.setChecked(true);
		result_st_member.setChecked(true);
		result_st_body.setChecked(true);
		result_st_thief.setChecked(true);
		result_st_glass.setChecked(true);
		result_st_burn.setChecked(true);
		isSixUp = false;
		// Dropping the dialogs makes the next open inflate them again, so they no longer show
		// selections from the last calculation.
		thirdDialog = null;
		powerDialog = null;
		glassDialog = null;
		bodyDialog = null;
		carDialog = null;
		spendTotal = 0;
		moneyTotal = 0;
		insureTotal = 0;
	}

	/**
	 * 计算叠加
	 * 
	 * @param isPlus
	 *            是否叠加
	 * @param money
	 *            购车费用
	 * @param textView
	 *            对应textview
	 */
	private void changMoney(boolean isPlus, int money, TextView textView) {
		// Callers pass the value parsed from the item's own label, so the amount removed on
		// switch-off is exactly what the label showed. Hiding the label marks the item as
		// excluded.
		if (isPlus) {
			moneyTotal += money;
			insureTotal += money;
			textView.setVisibility(View.VISIBLE);
		} else {
			moneyTotal -= money;
			insureTotal -= money;
			textView.setVisibility(View.GONE);
		}
		// Refreshes at once, so every switch flip shows updated totals.
		refresh();
	}

	/**
	 * Sum of the amounts of the switched-off items, as their text views show them.
	 */
	private int offMoney() {
		// Lists the seven items whose labels a dialog can rewrite; burn and member labels are
		// written only by the calculate button. Dialog handlers add this sum before changing
		// amounts and subtract it afterwards. Example: with theft off at 642, insureTotal lacks
		// 642; adding offMoney puts it back, the dialog swaps 642 for the new theft amount, and
		// subtracting offMoney removes that new amount, so theft stays excluded at its new value.
		Switch[] switches = { result_st_third, result_st_aoad, result_st_duty, result_st_lose,
				result_st_thief, result_st_glass, result_st_body };
		TextView[] texts = { result_tv_third, result_tv_aoad, result_tv_duty, result_tv_lose,
				result_tv_thief, result_tv_glass, result_tv_body };
		int money = 0;
		// The two arrays are index-aligned: switches[i] governs texts[i].
		for (int i = 0; i < switches.length; i++) {
			if (!switches[i].isChecked()) {
				money += Integer.parseInt(texts[i].getText().toString().trim());
			}
		}
		return money;
	}

	/**
	 * 刷新数据
	 */
	private void refresh() {
		// The grand total always restarts from the bare price, so it never drifts from the two
		// sums.
		moneyTotal = carPrice;
		moneyTotal += spendTotal + insureTotal;
		// The pattern groups digits in threes for the three total labels.
		all_tv_price.setText(NumberFormatUtil.format2("##,###,###,###", moneyTotal));
		result_tv_spend.setText(NumberFormatUtil.format2("##,###,###,###", spendTotal));
		result_tv_business.setText(NumberFormatUtil.format2("##,###,###,###", insureTotal));
	}

	@SuppressLint("InflateParams")
	private void showCarDialog() {
		// The seven plate buttons are not in a RadioGroup. Each handler unchecks the other six by
		// hand, so they act as one exclusive choice.
		if (carDialog == null) {
			View view = calculatorActivity.getLayoutInflater().inflate(R.layout.calculator_car_dialog, null);

			final RadioButton car_rbtn1 = (RadioButton) view.findViewById(R.id.car_rbtn1);
			final RadioButton car_rbtn2 = (RadioButton) view.findViewById(R.id.car_rbtn2);
			final RadioButton car_rbtn3 = (RadioButton) view.findViewById(R.id.car_rbtn3);
			final RadioButton car_rbtn4 = (RadioButton) view.findViewById(R.id.car_rbtn4);
			final RadioButton car_rbtn5 = (RadioButton) view.findViewById(R.id.car_rbtn5);
			final RadioButton car_rbtn6 = (RadioButton) view.findViewById(R.id.car_rbtn6);
			final RadioButton car_rbtn7 = (RadioButton) view.findViewById(R.id.car_rbtn7);
			LinearLayout car_llyt = (LinearLayout) view.findViewById(R.id.car_llyt);

			car_rbtn1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					car_rbtn2.setChecked(false);
					car_rbtn3.setChecked(false);
					car_rbtn4.setChecked(false);
					car_rbtn5.setChecked(false);
					car_rbtn6.setChecked(false);
					car_rbtn7.setChecked(false);

					// Swaps the fee: the old carMoney leaves spendTotal and the new one enters.
					// Going from 420 to 900 raises spendTotal by 480.
					spendTotal -= carMoney;
					carMoney = 300;
					spendTotal += carMoney;
					result_tv_car.setText(carMoney + "");
					carDialog.dismiss();
					refresh();
				}
			});

			car_rbtn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					car_rbtn1.setChecked(false);
					car_rbtn3.setChecked(false);
					car_rbtn4.setChecked(false);
					car_rbtn5.setChecked(false);
					car_rbtn6.setChecked(false);
					car_rbtn7.setChecked(false);

					spendTotal -= carMoney;
					carMoney = 420;
					spendTotal += carMoney;
					result_tv_car.setText(carMoney + "");
					carDialog.dismiss();
					refresh();
				}
			});

			car_rbtn3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					car_rbtn1.setChecked(false);
					car_rbtn2.setChecked(false);
					car_rbtn4.setChecked(false);
					car_rbtn5.setChecked(false);
					car_rbtn6.setChecked(false);
					car_rbtn7.setChecked(false);

					spendTotal -= carMoney;
					carMoney = 480;
					spendTotal += carMoney;
					result_tv_car.setText(carMoney + "");
					carDialog.dismiss();
					refresh();
				}
			});

			car_rbtn4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					car_rbtn1.setChecked(false);
					car_rbtn2.setChecked(false);
					car_rbtn3.setChecked(false);
					car_rbtn5.setChecked(false);
					car_rbtn6.setChecked(false);
					car_rbtn7.setChecked(false);

					spendTotal -= carMoney;
					carMoney = 900;
					spendTotal += carMoney;
					result_tv_car.setText(carMoney + "");
					carDialog.dismiss();
					refresh();
				}
			});

			car_rbtn5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					car_rbtn1.setChecked(false);
					car_rbtn2.setChecked(false);
					car_rbtn3.setChecked(false);
					car_rbtn4.setChecked(false);
					car_rbtn6.setChecked(false);
					car_rbtn7.setChecked(false);

					spendTotal -= carMoney;
					carMoney = 1920;
					spendTotal += carMoney;
					result_tv_car.setText(carMoney + "");
					carDialog.dismiss();
					refresh();
				}
			});

			car_rbtn6.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					car_rbtn1.setChecked(false);
					car_rbtn2.setChecked(false);
					car_rbtn3.setChecked(false);
					car_rbtn4.setChecked(false);
					car_rbtn5.setChecked(false);
					car_rbtn7.setChecked(false);

					spendTotal -= carMoney;
					carMoney = 3480;
					spendTotal += carMoney;
					result_tv_car.setText(carMoney + "");
					carDialog.dismiss();
					refresh();
				}
			});

			car_rbtn7.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					car_rbtn1.setChecked(false);
					car_rbtn2.setChecked(false);
					car_rbtn3.setChecked(false);
					car_rbtn4.setChecked(false);
					car_rbtn5.setChecked(false);
					car_rbtn6.setChecked(false);

					spendTotal -= carMoney;
					carMoney = 5280;
					spendTotal += carMoney;
					result_tv_car.setText(carMoney + "");
					carDialog.dismiss();
					refresh();
				}
			});

			// Tapping the dialog's outer layout closes it without changing the fee.
			car_llyt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					carDialog.dismiss();
				}
			});

			// The window is pushed to the bottom by setting y to the display height, stretched to
			// full width, and animated with BottomMenuAnim. The same setup is repeated for the
			// other four dialogs.
			carDialog = new Dialog(calculatorActivity, R.style.Customdialog);
			carDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			Window window = carDialog.getWindow();
			window.setWindowAnimations(R.style.BottomMenuAnim);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = calculatorActivity.getWindowManager().getDefaultDisplay().getHeight();
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
			carDialog.onWindowAttributesChanged(wl);
			// Touching outside the window also closes it without a change.
			carDialog.setCanceledOnTouchOutside(true);
			carDialog.show();
		} else {
			carDialog.show();
		}
	}

	@SuppressLint("InflateParams")
	private void showPowerDialog() {
		if (powerDialog == null) {
			View view = calculatorActivity.getLayoutInflater().inflate(R.layout.calculator_power_dialog, null);
			RadioGroup power_rgrp = (RadioGroup) view.findViewById(R.id.power_rgrp);
			LinearLayout power_llytLayout = (LinearLayout) view.findViewById(R.id.power_llyt);

			// Two options. The first gives 950 compulsory and the standard rates; the second gives
			// 1100 and the six-seat rates. Each case removes the other option's amounts before
			// adding its own, so it relies on the previous state being the other option, which
			// holds because the group fires only on a change of button.
			power_rgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Counts switched-off items in for the swap; they are taken out again at their
					// new values near the end.
					insureTotal += offMoney();
					switch (group.getCheckedRadioButtonId()) {
					case R.id.power_rbtn1:
						spendTotal -= 1100;
						spendTotal += 950;
						result_tv_power.setText(950 + "");
						isSixUp = false;
						// Third-party goes back to the first tier, 516 here or 478 below, whatever
						// tier the third-party dialog had set.
						insureTotal -= thirdMoney;
						thirdMoney = 516;
						insureTotal += thirdMoney;
						result_tv_third.setText(thirdMoney + "");
						// Vehicle loss swaps its base: the six-seat 550 (written as 500 + 50) out,
						// 459 in. The price-based part is unchanged, so only the base moves.
						insureTotal -= (500 + 50);
						insureTotal += 459;
						result_tv_lose.setText((int) (carPrice * 0.01088) + 459 + "");
						// Theft swaps rates. At 120000 the six-seat 448 + 119 = 567 goes out and
						// the standard 540 + 102 = 642 comes in.
						insureTotal -= ((int) (carPrice * 0.00374) + 119);
						insureTotal += (int) (carPrice * 0.004505) + 102;
						result_tv_thief.setText((int) (carPrice * 0.004505) + 102 + "");
						// Not-found and duty are recomputed from the new third-party amount and
						// base, using the same formulas as the calculate button.
						insureTotal -= aoadMoney;
						aoadMoney = (int) ((thirdMoney + 459 + (carPrice) * 0.01088) * 0.2);
						insureTotal += aoadMoney;
						result_tv_aoad.setText(aoadMoney + "");// 无法找到三者险
						insureTotal -= dutyMoney;
						dutyMoney = (int) (thirdMoney * 0.2);
						insureTotal += dutyMoney;
						result_tv_duty.setText(dutyMoney + "");// 第三者责任人险
					break;
					case R.id.power_rbtn2:
						spendTotal -= 950;
						spendTotal += 1100;
						result_tv_power.setText(1100 + "");
						isSixUp = true;
						insureTotal -= thirdMoney;
						thirdMoney = 478;
						insureTotal += thirdMoney;
						result_tv_third.setText(thirdMoney + "");
						// Vehicle loss swaps base 459 for 550: a price of 120000 now shows 1305 +
						// 550 = 1855.
						insureTotal -= 459;
						insureTotal += 550;
						result_tv_lose.setText((int) (carPrice * 0.01088) + 550 + "");
						insureTotal -= ((int) (carPrice * 0.004505) + 102);
						insureTotal += (int) (carPrice * 0.00374) + 119;
						result_tv_thief.setText((int) (carPrice * 0.00374) + 119 + "");
						insureTotal -= aoadMoney;
						aoadMoney = (int) ((thirdMoney + 550 + (carPrice) * 0.01088) * 0.2);
						insureTotal += aoadMoney;
						result_tv_aoad.setText(aoadMoney + "");// 无法找到三者险
						insureTotal -= dutyMoney;
						dutyMoney = (int) (thirdMoney * 0.2);
						insureTotal += dutyMoney;
						result_tv_duty.setText(dutyMoney + "");// 第三者责任人险
					break;
					default:
					break;
					}
					// The third-party dialog is dropped because thirdMoney is back to the first
					// tier. The next open rebuilds it, so it no longer shows an earlier tier as
					// chosen.
					thirdDialog = null;
					insureTotal -= offMoney();
					powerDialog.dismiss();
					refresh();
				}
			});

			power_llytLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					powerDialog.dismiss();
				}
			});

			powerDialog = new Dialog(calculatorActivity, R.style.Customdialog);
			powerDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			Window window = powerDialog.getWindow();
			window.setWindowAnimations(R.style.BottomMenuAnim);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = calculatorActivity.getWindowManager().getDefaultDisplay().getHeight();
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
			powerDialog.onWindowAttributesChanged(wl);
			powerDialog.setCanceledOnTouchOutside(true);
			powerDialog.show();
		} else {
			powerDialog.show();
		}
	}

	@SuppressLint("InflateParams")
	private void showThirdDialog() {
		// Five tiers, each in a standard and a six-seat version picked by isSixUp: 516/478,
		// 746/674, 924/821, 1252/1094 and 1630/1425. Each handler replaces third-party, then
		// recomputes not-found and duty from it.
		if (thirdDialog == null) {
			View view = calculatorActivity.getLayoutInflater().inflate(R.layout.calculator_third_dialog, null);
			final RadioButton third_rbtn1 = (RadioButton) view.findViewById(R.id.third_rbtn1);
			final RadioButton third_rbtn2 = (RadioButton) view.findViewById(R.id.third_rbtn2);
			final RadioButton third_rbtn3 = (RadioButton) view.findViewById(R.id.third_rbtn3);
			final RadioButton third_rbtn4 = (RadioButton) view.findViewById(R.id.third_rbtn4);
			final RadioButton third_rbtn5 = (RadioButton) view.findViewById(R.id.third_rbtn5);
			LinearLayout third_llyt = (LinearLayout) view.findViewById(R.id.third_llyt);

			third_rbtn1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					third_rbtn2.setChecked(false);
					third_rbtn3.setChecked(false);
					third_rbtn4.setChecked(false);
					third_rbtn5.setChecked(false);

					// offMoney bracket, so that a switched-off not-found or duty item is removed
					// at its recomputed amount.
					insureTotal += offMoney();
					insureTotal -= thirdMoney;
					if (!isSixUp) {
						thirdMoney = 516;
					} else {
						thirdMoney = 478;
					}
					insureTotal += thirdMoney;
					result_tv_third.setText(thirdMoney + "");

					insureTotal -= aoadMoney;
					if (!isSixUp) {
						// At 120000 on the third tier: (924 + 459 + 1305.6) * 0.2 = 537.72 gives
						// 537 for not-found, and 924 * 0.2 = 184.8 gives 184 for duty.
						aoadMoney = (int) ((thirdMoney + 459 + (carPrice) * 0.01088) * 0.2);
					} else {
						aoadMoney = (int) ((thirdMoney + 550 + (carPrice) * 0.01088) * 0.2);
					}
					insureTotal += aoadMoney;
					result_tv_aoad.setText(aoadMoney + "");// 无法找到三者险

					insureTotal -= dutyMoney;
					dutyMoney = (int) (thirdMoney * 0.2);
					insureTotal += dutyMoney;
					result_tv_duty.setText(dutyMoney + "");// 第三者责任人险

					insureTotal -= offMoney();
					thirdDialog.dismiss();
					refresh();
				}
			});

			third_rbtn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					third_rbtn1.setChecked(false);
					third_rbtn3.setChecked(false);
					third_rbtn4.setChecked(false);
					third_rbtn5.setChecked(false);

					insureTotal += offMoney();
					insureTotal -= thirdMoney;
					if (!isSixUp) {
						thirdMoney = 746;
					} else {
						thirdMoney = 674;
					}
					insureTotal += thirdMoney;
					result_tv_third.setText(thirdMoney + "");

					insureTotal -= aoadMoney;
					if (!isSixUp) {

						aoadMoney = (int) ((thirdMoney + 459 + (carPrice) * 0.01088) * 0.2);
					} else {
						aoadMoney = (int) ((thirdMoney + 550 + (carPrice) * 0.01088) * 0.2);
					}
					insureTotal += aoadMoney;
					result_tv_aoad.setText(aoadMoney + "");// 无法找到三者险

					insureTotal -= dutyMoney;
					dutyMoney = (int) (thirdMoney * 0.2);
					insureTotal += dutyMoney;
					result_tv_duty.setText(dutyMoney + "");// 第三者责任人险

					insureTotal -= offMoney();
					thirdDialog.dismiss();
					refresh();
				}
			});

			third_rbtn3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					third_rbtn1.setChecked(false);
					third_rbtn2.setChecked(false);
					third_rbtn4.setChecked(false);
					third_rbtn5.setChecked(false);

					insureTotal += offMoney();
					insureTotal -= thirdMoney;
					if (!isSixUp) {
						thirdMoney = 924;
					} else {
						thirdMoney = 821;
					}
					insureTotal += thirdMoney;
					result_tv_third.setText(thirdMoney + "");

					insureTotal -= aoadMoney;
					if (!isSixUp) {
						aoadMoney = (int) ((thirdMoney + 459 + (carPrice) * 0.01088) * 0.2);
					} else {
						aoadMoney = (int) ((thirdMoney + 550 + (carPrice) * 0.01088) * 0.2);
					}
					insureTotal += aoadMoney;
					result_tv_aoad.setText(aoadMoney + "");// 无法找到三者险

					insureTotal -= dutyMoney;
					dutyMoney = (int) (thirdMoney * 0.2);
					insureTotal += dutyMoney;
					result_tv_duty.setText(dutyMoney + "");// 第三者责任人险

					insureTotal -= offMoney();
					thirdDialog.dismiss();
					refresh();
				}
			});

			third_rbtn4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					third_rbtn1.setChecked(false);
					third_rbtn2.setChecked(false);
					third_rbtn3.setChecked(false);
					third_rbtn5.setChecked(false);

					insureTotal += offMoney();
					insureTotal -= thirdMoney;
					if (!isSixUp) {
						thirdMoney = 1252;
					} else {
						thirdMoney = 1094;
					}
					insureTotal += thirdMoney;
					result_tv_third.setText(thirdMoney + "");

					insureTotal -= aoadMoney;
					if (!isSixUp) {
						aoadMoney = (int) ((thirdMoney + 459 + (carPrice) * 0.01088) * 0.2);
					} else {
						aoadMoney = (int) ((thirdMoney + 550 + (carPrice) * 0.01088) * 0.2);
					}
					insureTotal += aoadMoney;
					result_tv_aoad.setText(aoadMoney + "");// 无法找到三者险

					insureTotal -= dutyMoney;
					dutyMoney = (int) (thirdMoney * 0.2);
					insureTotal += dutyMoney;
					result_tv_duty.setText(dutyMoney + "");// 第三者责任人险

					insureTotal -= offMoney();
					thirdDialog.dismiss();
					refresh();
				}
			});

			third_rbtn5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					third_rbtn1.setChecked(false);
					third_rbtn2.setChecked(false);
					third_rbtn3.setChecked(false);
					third_rbtn4.setChecked(false);

					insureTotal += offMoney();
					insureTotal -= thirdMoney;
					if (!isSixUp) {
						thirdMoney = 1630;
					} else {
						thirdMoney = 1425;
					}
					insureTotal += thirdMoney;
					result_tv_third.setText(thirdMoney + "");

					insureTotal -= aoadMoney;
					if (!isSixUp) {
						aoadMoney = (int) ((thirdMoney + 459 + (carPrice) * 0.01088) * 0.2);
					} else {
						aoadMoney = (int) ((thirdMoney + 550 + (carPrice) * 0.01088) * 0.2);
					}
					insureTotal += aoadMoney;
					result_tv_aoad.setText(aoadMoney + "");// 无法找到三者险

					insureTotal -= dutyMoney;
					dutyMoney = (int) (thirdMoney * 0.2);
					insureTotal += dutyMoney;
					result_tv_duty.setText(dutyMoney + "");// 第三者责任人险

					insureTotal -= offMoney();
					thirdDialog.dismiss();
					refresh();
				}
			});

			third_llyt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					thirdDialog.dismiss();
				}
			});

			thirdDialog = new Dialog(calculatorActivity, R.style.Customdialog);
			thirdDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			Window window = thirdDialog.getWindow();
			window.setWindowAnimations(R.style.BottomMenuAnim);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = calculatorActivity.getWindowManager().getDefaultDisplay().getHeight();
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
			thirdDialog.onWindowAttributesChanged(wl);
			thirdDialog.setCanceledOnTouchOutside(true);
			thirdDialog.show();
		} else {
			thirdDialog.show();
		}
	}

	@SuppressLint("InflateParams")
	private void showGlassDialog() {
		if (glassDialog == null) {
			View view = calculatorActivity.getLayoutInflater().inflate(R.layout.calculator_glass_dialog, null);
			RadioGroup glass_rgrp = (RadioGroup) view.findViewById(R.id.glass_rgrp);
			LinearLayout glass_llyt = (LinearLayout) view.findViewById(R.id.glass_llyt);

			glass_rgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// The first option moves glass to the 0.25% rate and the second to the 0.15%
					// rate that the calculate button uses. Each case subtracts the other rate's
					// amount, so it relies on the other option having been in effect.
					insureTotal += offMoney();
					switch (group.getCheckedRadioButtonId()) {
					case R.id.glass_rbtn1:
						insureTotal -= (int) (carPrice * 0.0015);
						insureTotal += (int) (carPrice * 0.0025);
						result_tv_glass.setText((int) (carPrice * 0.0025) + "");// 玻璃险
						break;
					case R.id.glass_rbtn2:
						insureTotal -= (int) (carPrice * 0.0025);
						insureTotal += (int) (carPrice * 0.0015);
						result_tv_glass.setText((int) (carPrice * 0.0015) + "");// 玻璃险
						break;
					default:
						break;
					}
					insureTotal -= offMoney();
					glassDialog.dismiss();
					refresh();
				}
			});

			glass_llyt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					glassDialog.dismiss();
				}
			});

			glassDialog = new Dialog(calculatorActivity, R.style.Customdialog);
			glassDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			Window window = glassDialog.getWindow();
			window.setWindowAnimations(R.style.BottomMenuAnim);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = calculatorActivity.getWindowManager().getDefaultDisplay().getHeight();
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
			glassDialog.onWindowAttributesChanged(wl);
			glassDialog.setCanceledOnTouchOutside(true);
			glassDialog.show();
		} else {
			glassDialog.show();
		}
	}

	@SuppressLint("InflateParams")
	private void showBodyDialog() {
		if (bodyDialog == null) {
			View view = calculatorActivity.getLayoutInflater().inflate(R.layout.calculator_body_dialog, null);
			RadioGroup body_rgrp = (RadioGroup) view.findViewById(R.id.body_rgrp);
			LinearLayout body_llyt = (LinearLayout) view.findViewById(R.id.body_llyt);

			body_rgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Four options, each priced by the same three price bands as the calculate
					// button; the second option equals those defaults. Unlike glass, each case
					// subtracts the stored bodyMoney, so whichever tier was in effect before is
					// removed.
					insureTotal += offMoney();
					switch (group.getCheckedRadioButtonId()) {
					case R.id.body_rbtn1:
						insureTotal -= bodyMoney;
						// Worked case: 400000 falls in the middle band, so the options give 585,
						// 900, 1170 or 1780.
						if (carPrice < 300000) {
							bodyMoney = 400;
						} else if (carPrice >= 300000 && carPrice <= 500000) {
							bodyMoney = 585;
						} else if (carPrice > 500000) {
							bodyMoney = 850;
						}
					break;
					case R.id.body_rbtn2:
						insureTotal -= bodyMoney;
						if (carPrice < 300000) {
							bodyMoney = 570;
						} else if (carPrice >= 300000 && carPrice <= 500000) {
							bodyMoney = 900;
						} else if (carPrice > 500000) {
							bodyMoney = 1100;
						}
					break;
					case R.id.body_rbtn3:
						insureTotal -= bodyMoney;
						if (carPrice < 300000) {
							bodyMoney = 760;
						} else if (carPrice >= 300000 && carPrice <= 500000) {
							bodyMoney = 1170;
						} else if (carPrice > 500000) {
							bodyMoney = 1500;
						}
					break;
					case R.id.body_rbtn4:
						insureTotal -= bodyMoney;
						if (carPrice < 300000) {
							bodyMoney = 1140;
						} else if (carPrice >= 300000 && carPrice <= 500000) {
							bodyMoney = 1780;
						} else if (carPrice > 500000) {
							bodyMoney = 2250;
						}
					break;
					default:
					break;
					}

					// Adds the new amount once after the switch, so each case only has to set
					// bodyMoney.
					insureTotal += bodyMoney;
					result_tv_body.setText(bodyMoney + ""); // 车身划痕险
					insureTotal -= offMoney();
					bodyDialog.dismiss();
					refresh();
				}
			});

			body_llyt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bodyDialog.dismiss();
				}
			});

			bodyDialog = new Dialog(calculatorActivity, R.style.Customdialog);
			bodyDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			Window window = bodyDialog.getWindow();
			window.setWindowAnimations(R.style.BottomMenuAnim);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = calculatorActivity.getWindowManager().getDefaultDisplay().getHeight();
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
			bodyDialog.onWindowAttributesChanged(wl);
			bodyDialog.setCanceledOnTouchOutside(true);
			bodyDialog.show();
		} else {
			bodyDialog.show();
		}
	}

	/*
	 * 选择车型返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is handled. It is read as carrying carPrice and carName extras; any
		// other result leaves the form unchanged.
		switch (resultCode) {
		case 1:
			carPrice = data.getExtras().getInt("carPrice");
			carName = data.getExtras().getString("carName");
			all_tv_choose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			all_tv_choose.setText(carName);
			// The price goes into the input box, and the cursor is placed after it, because the
			// calculate button re-reads the price from the box.
			all_et_input.setText(carPrice + "");
			all_et_input.setSelection(all_et_input.getText().toString().length());
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
