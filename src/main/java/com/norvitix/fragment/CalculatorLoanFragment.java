/*
 * Runs a car-loan cost calculator inside its host activity. A form page takes a car, a price, a
 * down-payment share and a loan term; the car is either picked in ChooseCarStyleActivity or preset
 * by the activity. The calculate button switches to a result page and fills every fee and
 * insurance amount from the price. refresh() then derives the down payment, the monthly
 * instalment, the loan total and how much the loan total exceeds a cash purchase. Switches and
 * bottom dialogs on the result page change single amounts in the shared running totals spendTotal
 * and insureTotal, always by taking out the old value and adding the new one, then call refresh().
 * Those totals start at 0 and rely on clear() to reset them, the views and the cached dialogs
 * before a new calculation.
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
import android.view.View.OnClickListener;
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
 * All state lives in fields changed from UI callbacks on the main thread, so an amount and the
 * view text that mirrors it must always be updated together.
 */
public class CalculatorLoanFragment extends Fragment {

	/**
	 * Cached by showThirdDialog and reused on later taps, so its radio state persists between
	 * opens; a power-class change and clear() set it to null so the next tap inflates it again.
	 */
	private Dialog thirdDialog;
	/**
	 * Each of these is built once by its show method and shown again on later taps; clear() sets
	 * all of them to null.
	 */
	private Dialog carDialog;
	private Dialog powerDialog;
	private Dialog glassDialog;
	private Dialog bodyDialog;

	/**
	 * The calculate button and clear() swap which of these two pages is visible.
	 */
	private LinearLayout loan_llyt_form;
	private ScrollView loan_slyt_result;
	/**
	 * rgrp_first and rgrp_year sit on the form and only record the choice; the result_ groups on
	 * the result page record it and also call refresh().
	 */
	private RadioGroup rgrp_first;
	private RadioGroup rgrp_year;
	private RadioGroup result_rbtn_first;
	private RadioGroup result_rbtn_year;
	private RadioButton rbtn_first12, rbtn_first22, rbtn_first32, rbtn_first42;
	private RadioButton rbtn_year12, rbtn_year22, rbtn_year32, rbtn_year42,
			rbtn_year52;
	/**
	 * Each switch moves one insurance amount into or out of insureTotal through changMoney; the
	 * matching result_tv_ view holds the amount that is added or removed.
	 */
	private Switch result_st_third, result_st_aoad, result_st_lose,
			result_st_thief, result_st_glass, result_st_burn, result_st_body,
			result_st_duty, result_st_member;
	private TextView loan_tv_choose, loan_tv_choose2, loan_tv_bare,
			loan_tv_price, loan_tv_first, loan_tv_month_dec, loan_tv_month,
			loan_tv_more;
	private TextView result_tv_buy, result_tv_spend, result_tv_business,
			result_tv_third, result_tv_aoad, result_tv_lose, result_tv_thief,
			result_tv_glass, result_tv_burn, result_tv_car, result_tv_power;
	private TextView result_tv_body, result_tv_duty, result_tv_member,
			result_tv_up;
	private EditText loan_et_input;
	private Button loan_btn_calculator;
	private RelativeLayout loan_rlly_choose, result_rlyt_third, result_rlyt_body,
			result_rlly_car, result_rlly_power, result_rlly_glass;

	/**
	 * refresh() recomputes this as carPrice + spendTotal + insureTotal, so changes made to it
	 * elsewhere do not persist.
	 */
	private int moneyTotal = 0;// 全款总计
	/**
	 * Set by refresh() to firstTotal plus yearNum monthly payments.
	 */
	private int loanMoneyTotal = 0;// 总计
	private int firstTotal = 0;// 首付
	/**
	 * Running sum of the buy amount, the fixed 500, carMoney and the power fee; an item is swapped
	 * by subtracting its old amount and adding the new one.
	 */
	private int spendTotal = 0;// 必要花费

	/**
	 * Holds only the switched-on insurance amounts; offMoney() gives the switched-off ones, which
	 * the dialogs add back while they recompute.
	 */
	private int insureTotal = 0;// 营业保险总计

	/**
	 * firstChoose 0 to 3 indexes the share 0.3, 0.4, 0.5 or 0.6 held in firstScale; both
	 * first-payment radio groups set the two together.
	 */
	private int firstChoose = 0;// 首付比例0,1,2,3
	private double firstScale = 0.3;
	/**
	 * yearChoose 0 to 4 matches yearNum 12, 24, 36, 48 or 60 months.
	 */
	private int yearChoose = 0;// 月供数0,1,2,3,4
	private int yearNum = 12;
	/**
	 * Set only by the calculate button and the result term group: 0.005125 for 12 to 36 months,
	 * 0.005333 for 48 and 60. It stays 0 until one of them runs.
	 */
	private double monthRate = 0;// 利率
	private int monthPay = 0;// 月还
	/**
	 * Replaced as a whole by the car dialog, which subtracts the old value from spendTotal before
	 * adding the new one.
	 */
	private int carMoney = 0;// 车船税
	/**
	 * Set in the power dialog; when true the third-party tiers use their second amount, and lose
	 * and thief use 550 and 119 in place of 459 and 102.
	 */
	private boolean isSixUp = false;// 是否6座以上

	/**
	 * These amounts are recomputed from other values, so they are kept in fields to let the old
	 * value be subtracted from insureTotal before the new one is added.
	 */
	private int thirdMoney = 0;// 第三者责任险
	private int aoadMoney = 0;// 不计免赔险
	private int dutyMoney = 0;// 无过失责任险
	private int bodyMoney = 0;// 车身划痕险


	/**
	 * Host activity, set in onAttach; it supplies the defaults, the layout inflater and the
	 * context for dialogs and toasts.
	 */
	private MyCalculatorActivity calculatorActivity;

	/**
	 * Parsed from the input by the calculate button or delivered by ChooseCarStyleActivity; every
	 * price-based amount derives from it.
	 */
	private int carPrice;
	private String carName;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be MyCalculatorActivity; any other activity throws
		// ClassCastException here.
		calculatorActivity = (MyCalculatorActivity) activity;
	}

	/**
	 * Inflates the page, binds the views, applies the host's defaults and wires every listener;
	 * all calculation happens later, inside those listeners.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching; the FragmentManager adds the returned view to the container
		// itself.
		View view = inflater.inflate(R.layout.calculator_loan_main, container,
				false);

		rgrp_first = (RadioGroup) view.findViewById(R.id.rgrp_first);
		rgrp_year = (RadioGroup) view.findViewById(R.id.rgrp_year);

		result_rbtn_first = (RadioGroup) view
				.findViewById(R.id.result_rbtn_first);
		result_rbtn_year = (RadioGroup) view
				.findViewById(R.id.result_rbtn_year);
		rbtn_first12 = (RadioButton) view.findViewById(R.id.rbtn_first12);
		rbtn_first22 = (RadioButton) view.findViewById(R.id.rbtn_first22);
		rbtn_first32 = (RadioButton) view.findViewById(R.id.rbtn_first32);
		rbtn_first42 = (RadioButton) view.findViewById(R.id.rbtn_first42);
		rbtn_year12 = (RadioButton) view.findViewById(R.id.rbtn_year12);
		rbtn_year22 = (RadioButton) view.findViewById(R.id.rbtn_year22);
		rbtn_year32 = (RadioButton) view.findViewById(R.id.rbtn_year32);
		rbtn_year42 = (RadioButton) view.findViewById(R.id.rbtn_year42);
		rbtn_year52 = (RadioButton) view.findViewById(R.id.rbtn_year52);

		loan_llyt_form = (LinearLayout) view.findViewById(R.id.loan_llyt_form);
		loan_slyt_result = (ScrollView) view
				.findViewById(R.id.loan_slyt_result);

		loan_btn_calculator = (Button) view
				.findViewById(R.id.loan_btn_calculator);
		loan_rlly_choose = (RelativeLayout) view
				.findViewById(R.id.loan_rlly_choose);
		loan_tv_choose = (TextView) view.findViewById(R.id.loan_tv_choose);
		loan_et_input = (EditText) view.findViewById(R.id.loan_et_input);
		loan_tv_price = (TextView) view.findViewById(R.id.loan_tv_price);
		loan_tv_first = (TextView) view.findViewById(R.id.loan_tv_first);
		loan_tv_month_dec = (TextView) view
				.findViewById(R.id.loan_tv_month_dec);
		loan_tv_month = (TextView) view.findViewById(R.id.loan_tv_month);
		loan_tv_more = (TextView) view.findViewById(R.id.loan_tv_more);
		loan_tv_choose2 = (TextView) view.findViewById(R.id.loan_tv_choose2);
		loan_tv_bare = (TextView) view.findViewById(R.id.loan_tv_bare);

		result_tv_spend = (TextView) view.findViewById(R.id.result_tv_spend);
		result_tv_buy = (TextView) view.findViewById(R.id.result_tv_buy);
		result_tv_up = (TextView) view.findViewById(R.id.result_tv_up);
		result_tv_car = (TextView) view.findViewById(R.id.result_tv_car);
		result_rlly_car = (RelativeLayout)view.findViewById(R.id.result_rlly_car);
		result_tv_power = (TextView) view.findViewById(R.id.result_tv_power);
		result_rlly_power = (RelativeLayout)view.findViewById(R.id.result_rlly_power);
		result_tv_business = (TextView) view
				.findViewById(R.id.result_tv_business);

		// Applies the host's preset car, if any. The 16sp size marks a chosen name; clear()
		// restores 18sp together with the placeholder text.
		if (StringUtil.isNotBlank(calculatorActivity.defaultCarName)) {
			carName = calculatorActivity.defaultCarName;
			loan_tv_choose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			loan_tv_choose.setText(carName);
		}

		// A preset price of 0 counts as none. After filling the text, the cursor moves to its end.
		if (calculatorActivity.defaultCarPrice != 0) {
			carPrice = calculatorActivity.defaultCarPrice;
			loan_et_input.setText(carPrice + "");
			loan_et_input.setSelection(loan_et_input.getText().toString()
					.length());
		}

		// On the form page the choice is only recorded, because nothing on the result page is
		// shown yet; the calculate button copies it to the result group.
		rgrp_first
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// An id that matches no case, such as -1 for a cleared group, leaves the
						// previous choice in place.
						switch (group.getCheckedRadioButtonId()) {
						case R.id.rbtn_first1:
							firstChoose = 0;
							firstScale = 0.3;
							break;
						case R.id.rbtn_first2:
							firstChoose = 1;
							firstScale = 0.4;
							break;
						case R.id.rbtn_first3:
							firstChoose = 2;
							firstScale = 0.5;
							break;
						case R.id.rbtn_first4:
							firstChoose = 3;
							firstScale = 0.6;
							break;
						}
					}
				});

		// A share change on the result page updates firstScale and recomputes at once. The
		// calculate button also checks one of these buttons, but that fires this listener only
		// when the checked button actually changes.
		result_rbtn_first
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (group.getCheckedRadioButtonId()) {
						case R.id.rbtn_first12:
							firstChoose = 0;
							firstScale = 0.3;
							break;
						case R.id.rbtn_first22:
							firstChoose = 1;
							firstScale = 0.4;
							break;
						case R.id.rbtn_first32:
							firstChoose = 2;
							firstScale = 0.5;
							break;
						case R.id.rbtn_first42:
							firstChoose = 3;
							firstScale = 0.6;
							break;
						}
						refresh();
					}
				});

		// Unlike the result group, this one leaves monthRate alone; the calculate button derives
		// the rate from yearChoose.
		rgrp_year
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (group.getCheckedRadioButtonId()) {
						case R.id.rbtn_year1:
							yearChoose = 0;
							yearNum = 12;
							break;
						case R.id.rbtn_year2:
							yearChoose = 1;
							yearNum = 24;
							break;
						case R.id.rbtn_year3:
							yearChoose = 2;
							yearNum = 36;
							break;
						case R.id.rbtn_year4:
							yearChoose = 3;
							yearNum = 48;
							break;
						case R.id.rbtn_year5:
							yearChoose = 4;
							yearNum = 60;
							break;
						}
					}
				});

		// The rate is set together with the term because refresh() reads monthRate directly.
		result_rbtn_year
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (group.getCheckedRadioButtonId()) {
						case R.id.rbtn_year12:
							yearChoose = 0;
							yearNum = 12;
							monthRate = 0.005125;
							break;
						case R.id.rbtn_year22:
							yearChoose = 1;
							yearNum = 24;
							monthRate = 0.005125;
							break;
						case R.id.rbtn_year32:
							yearChoose = 2;
							yearNum = 36;
							monthRate = 0.005125;
							break;
						case R.id.rbtn_year42:
							yearChoose = 3;
							yearNum = 48;
							monthRate = 0.005333;
							break;
						case R.id.rbtn_year52:
							yearChoose = 4;
							yearNum = 60;
							monthRate = 0.005333;
							break;
						}
						refresh();
					}
				});

		// Tapping the car-fee row opens the fee picker; tapping the power row opens the
		// power-class picker.
		result_rlly_car.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCarDialog();
			}
		});
		
		result_rlly_power.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPowerDialog();
			}
		});
		
		// ************************保险*************************//
		// 第三者责任险
		result_st_third = (Switch) view.findViewById(R.id.result_st_third);
		result_tv_third = (TextView) view.findViewById(R.id.result_tv_third);
		result_rlyt_third = (RelativeLayout) view
				.findViewById(R.id.result_rlyt_third);

		// Turning third-party off also unchecks and locks aoad and duty, whose own listeners then
		// remove their amounts. Turning it on unlocks them but leaves them unchecked.
		result_st_third
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						// The amount comes from the row's text, which the calculate button and the
						// dialogs keep in step with thirdMoney. parseInt throws
						// NumberFormatException if that text is not a plain integer.
						changMoney(isChecked, Integer
								.parseInt(result_tv_third.getText().toString()
										.trim()), result_tv_third);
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

		result_rlyt_third.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showThirdDialog();
			}
		});

		// 不计免赔险
		result_st_aoad = (Switch) view.findViewById(R.id.result_st_aoad);
		result_tv_aoad = (TextView) view.findViewById(R.id.result_tv_aoad);

		// A plain toggle: changMoney adds or removes whatever amount the row currently shows.
		result_st_aoad
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						changMoney(isChecked, Integer.parseInt(result_tv_aoad
								.getText().toString().trim()), result_tv_aoad);
					}
				});

		// 无过失责任险
		result_st_duty = (Switch) view.findViewById(R.id.result_st_duty);
		result_tv_duty = (TextView) view.findViewById(R.id.result_tv_duty);

		result_st_duty
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						changMoney(isChecked, Integer.parseInt(result_tv_duty
								.getText().toString().trim()), result_tv_duty);
					}
				});

		// 车上人员责任险
		result_st_member = (Switch) view.findViewById(R.id.result_st_member);
		result_tv_member = (TextView) view.findViewById(R.id.result_tv_member);

		result_st_member
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						changMoney(isChecked, Integer
								.parseInt(result_tv_member.getText().toString()
										.trim()), result_tv_member);
					}
				});

		// 车身划痕险
		result_st_body = (Switch) view.findViewById(R.id.result_st_body);
		result_tv_body = (TextView) view.findViewById(R.id.result_tv_body);
		result_rlyt_body = (RelativeLayout) view
				.findViewById(R.id.result_rlyt_body);

		result_rlyt_body.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showBodyDialog();
			}
		});

		// The amount removed or restored is whatever the body dialog last wrote to result_tv_body.
		result_st_body
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						changMoney(isChecked, Integer.parseInt(result_tv_body
								.getText().toString().trim()), result_tv_body);
					}
				});

		// 车损险
		result_st_lose = (Switch) view.findViewById(R.id.result_st_lose);
		result_tv_lose = (TextView) view.findViewById(R.id.result_tv_lose);

		// Turning lose off also unchecks and locks aoad. Turning it back on re-enables aoad
		// without checking it, whatever state the third-party switch is in.
		result_st_lose
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						changMoney(isChecked, Integer.parseInt(result_tv_lose
								.getText().toString().trim()), result_tv_lose);
						if (!isChecked) {
							result_st_aoad.setChecked(false);
							result_st_aoad.setEnabled(false);
						} else {
							result_st_aoad.setEnabled(true);
						}
					}
				});

		// 盗抢险
		result_st_thief = (Switch) view.findViewById(R.id.result_st_thief);
		result_tv_thief = (TextView) view.findViewById(R.id.result_tv_thief);

		result_st_thief
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						changMoney(isChecked, Integer
								.parseInt(result_tv_thief.getText().toString()
										.trim()), result_tv_thief);
					}
				});

		// 玻璃险
		result_st_glass = (Switch) view.findViewById(R.id.result_st_glass);
		result_tv_glass = (TextView) view.findViewById(R.id.result_tv_glass);
		result_rlly_glass = (RelativeLayout)view.findViewById(R.id.result_rlly_glass);
		
		result_rlly_glass.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showGlassDialog();
			}
		});
		
		result_st_glass
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						changMoney(isChecked, Integer
								.parseInt(result_tv_glass.getText().toString()
										.trim()), result_tv_glass);
					}
				});

		// 自燃险
		result_st_burn = (Switch) view.findViewById(R.id.result_st_burn);
		result_tv_burn = (TextView) view.findViewById(R.id.result_tv_burn);

		result_st_burn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						changMoney(isChecked, Integer.parseInt(result_tv_burn
								.getText().toString().trim()), result_tv_burn);
					}
				});

		// Starts the car picker with request code 1; onActivityResult reads back the chosen name
		// and price.
		loan_rlly_choose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(calculatorActivity,
						ChooseCarStyleActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		loan_btn_calculator.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank input is rejected below. Text that Integer.valueOf cannot read as an int,
				// such as non-numeric text or values beyond int range, gets the same prompt.
				if (StringUtil
						.isNotBlank(loan_et_input.getText().toString())) {
					try {
						carPrice = Integer.valueOf(loan_et_input.getText()
								.toString().trim());
					} catch (NumberFormatException e) {
						Toast.makeText(calculatorActivity, "请先输入裸车价格",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Swaps to the result page and scrolls it to the top, so an earlier scroll
					// position is not kept.
					loan_llyt_form.setVisibility(View.GONE);
					loan_slyt_result.setVisibility(View.VISIBLE);
					loan_slyt_result.scrollTo(0, 0);
					loan_tv_choose2.setText(carName);
					loan_tv_bare.setText(NumberFormatUtil.format2("##,###,###,###",
							carPrice));

					// Mirrors the form choice onto the result group. Its listener fires, and so
					// refreshes, only if the checked button actually changes.
					switch (firstChoose) {
					case 0:
						rbtn_first12.setChecked(true);
						break;
					case 1:
						rbtn_first22.setChecked(true);
						break;
					case 2:
						rbtn_first32.setChecked(true);
						break;
					case 3:
						rbtn_first42.setChecked(true);
						break;
					}

					// Mirrors the term the same way, and also sets the label and the rate.
					// monthRate is assigned after setChecked, so the final refresh() below sees it
					// even when the listener did not fire.
					switch (yearChoose) {
					case 0:
						rbtn_year12.setChecked(true);
						loan_tv_month_dec.setText("月供（12个月）");
						monthRate = 0.005125;
						break;
					case 1:
						rbtn_year22.setChecked(true);
						loan_tv_month_dec.setText("月供（24个月）");
						monthRate = 0.005125;
						break;
					case 2:
						rbtn_year32.setChecked(true);
						loan_tv_month_dec.setText("月供（36个月）");
						monthRate = 0.005125;
						break;
					case 3:
						rbtn_year42.setChecked(true);
						loan_tv_month_dec.setText("月供（48个月）");
						monthRate = 0.005333;
						break;
					case 4:
						rbtn_year52.setChecked(true);
						loan_tv_month_dec.setText("月供（60个月）");
						monthRate = 0.005333;
						break;
					}

					// Example with carPrice 123456: 123456 / 1.17 is about 105517.95, and times
					// 0.1 that is 10551.79, truncated to 10551. The totals grow by +=, so they
					// rely on starting at 0, as the field defaults and clear() leave them.
					result_tv_buy.setText((int) (carPrice / 1.17 * 0.1) + "");
					spendTotal = spendTotal + (int) (carPrice / 1.17 * 0.1);

					// Fixed starting amounts: 500, the car fee 420 and the power fee 950. The car
					// and power dialogs later swap 420 and 950 out by subtraction.
					result_tv_up.setText("500");
					spendTotal = spendTotal + 500;

					carMoney = 420;
					result_tv_car.setText(carMoney + "");
					spendTotal = spendTotal + carMoney;
					
					result_tv_power.setText("950");
					spendTotal = spendTotal + 950;

					// The insurance defaults match a car without isSixUp and the 746 third-party
					// tier. Each item is added in full here; the switch states are not read.
					thirdMoney = 746;
					result_tv_third.setText(thirdMoney + "");
					insureTotal = insureTotal + thirdMoney;

					// With carPrice 123456: 123456 × 0.01088 = 1343.2, truncated to 1343, plus 459
					// gives 1802.
					result_tv_lose
							.setText((int) (carPrice * 0.01088) + 459 + "");
					insureTotal = insureTotal
							+ (int) (carPrice * 0.01088) + 459;

					result_tv_thief.setText((int) (carPrice * 0.004505) + 102
							+ "");
					insureTotal = insureTotal
							+ (int) (carPrice * 0.004505) + 102;

					result_tv_glass.setText((int) (carPrice * 0.0015) + "");
					insureTotal = insureTotal
							+ (int) (carPrice * 0.0015);

					result_tv_burn.setText((int) (carPrice * 0.0015) + "");
					insureTotal = insureTotal
							+ (int) (carPrice * 0.0015);
					
					// For 123456: (746 + 459 + 1343.20) × 0.2 = 509.64, truncated to 509. The
					// dialogs recompute this whenever thirdMoney or the seat class changes.
					aoadMoney = (int) ((thirdMoney + 459 + carPrice * 0.01088) * 0.2);
					result_tv_aoad.setText(aoadMoney + "");
					insureTotal = insureTotal + aoadMoney;
					
					// 746 × 0.2 = 149.2, truncated to 149.
					dutyMoney = (int) (thirdMoney  * 0.2);
					result_tv_duty.setText(dutyMoney + "");
					insureTotal = insureTotal + dutyMoney;
					
					result_tv_member.setText(50 + "");
					insureTotal = insureTotal + 50;

					// The three branches cover every int, so bodyMoney is always set; 300000 and
					// 500000 both fall in the middle tier of 900.
					if (carPrice < 300000){
						bodyMoney = 570;
					} else if (carPrice >= 300000 && carPrice <= 500000){
						bodyMoney = 900;
					}else if(carPrice > 500000){
						bodyMoney = 1100;
					}
					result_tv_body.setText(bodyMoney + "");
					insureTotal = insureTotal + bodyMoney;
					
					// Derives the headline figures once all the items are in.
					refresh();
				} else {
					Toast.makeText(calculatorActivity, "请先输入裸车价格",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		return view;
	}

	/**
	 * Restores the form page and the default choices for a fresh calculation. Re-checking the
	 * switches fires changMoney for any that were off, and checking the form groups fires their
	 * listeners. The totals are zeroed afterwards, so those additions do not survive. carPrice,
	 * carMoney, monthRate and the dependent insurance amounts are left as they are; the calculate
	 * button reassigns them.
	 */
	public void clear() {
		loan_llyt_form.setVisibility(View.VISIBLE);
		loan_slyt_result.setVisibility(View.GONE);
		loan_tv_choose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		loan_tv_choose.setText("请选择车款");
		loan_et_input.setText("");
		carName = null;
		rgrp_first.check(R.id.rbtn_first1);
		rgrp_year.check(R.id.rbtn_year1);
		// Third-party and lose are re-checked before aoad and duty, so their listeners have
		// already re-enabled those two switches.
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
		// With the dialogs dropped, the next open inflates fresh ones that start from their
		// layout's default selections.
		thirdDialog = null;
		powerDialog = null;
		glassDialog = null;
		bodyDialog = null;
		carDialog = null;
		spendTotal = 0;
		moneyTotal = 0;
		insureTotal = 0;
		loanMoneyTotal = 0;
		firstTotal = 0;
		firstChoose = 0;
		firstScale = 0.3;
		yearChoose = 0;
		yearNum = 12;
	}

	/**
	 * Adds or removes one insurance amount and shows or hides its value view. Only the insureTotal
	 * change lasts, because refresh() rebuilds moneyTotal from carPrice, spendTotal and
	 * insureTotal.
	 */
	private void changMoney(boolean isPlus, int money, TextView textView) {
		if (isPlus) {
			moneyTotal = moneyTotal + money;
			insureTotal = insureTotal + money;
			textView.setVisibility(View.VISIBLE);
		} else {
			moneyTotal = moneyTotal - money;
			insureTotal = insureTotal - money;
			textView.setVisibility(View.GONE);
		}
		refresh();
	}

	/**
	 * Sum of the amounts of the switched-off items, as their text views show them.
	 */
	private int offMoney() {
		// The two arrays pair by index: each switch's amount is in the text view at the same
		// position. member and burn are left out, and no dialog changes their amounts.
		Switch[] switches = { result_st_third, result_st_aoad, result_st_duty,
				result_st_lose, result_st_thief, result_st_glass, result_st_body };
		TextView[] texts = { result_tv_third, result_tv_aoad, result_tv_duty,
				result_tv_lose, result_tv_thief, result_tv_glass, result_tv_body };
		int money = 0;
		// Example: with lose (1802) and glass (185) off and the rest on, the result is 1987.
		for (int i = 0; i < switches.length; i++) {
			if (!switches[i].isChecked()) {
				money = money + Integer.parseInt(texts[i].getText().toString()
						.trim());
			}
		}
		return money;
	}

	/**
	 * Derives every headline figure from carPrice, firstScale, monthRate, yearNum and the two
	 * running totals, and writes each one formatted with grouping separators.
	 */
	private void refresh() {
		moneyTotal = carPrice;
		moneyTotal = moneyTotal + spendTotal + insureTotal;
		// The down payment is the price share plus all fees and insurance, since those are paid up
		// front. For example, 100000 at 0.3 with no other items gives 30000.
		firstTotal = (int) (carPrice * firstScale + spendTotal + insureTotal);
		loan_tv_first.setText(NumberFormatUtil.format2("##,###,###,###", firstTotal));

		// Level-payment annuity on the financed part P = carPrice × (1 − firstScale): P·r·(1+r)^n
		// / ((1+r)^n − 1). For P 70000, r 0.005125 and n 12, (1+r)^12 ≈ 1.06326, which gives
		// roughly 6,030 a month after truncation. While monthRate is still 0 the expression is
		// 0/0, which is NaN, and the int cast turns that into 0.
		monthPay = (int) ((carPrice - carPrice * firstScale) * monthRate
				* Math.pow(monthRate + 1, yearNum) / (Math.pow(monthRate + 1,
				yearNum) - 1));
		loan_tv_month
				.setText(NumberFormatUtil.format2("##,###,###,###", monthPay));

		// loanMoneyTotal is the total paid on credit, and loan_tv_more shows how much it exceeds
		// moneyTotal. Continuing the example: 30000 + 12 × about 6030 ≈ 102360, which is about
		// 2360 more than the cash total of 100000.
		loanMoneyTotal = firstTotal + yearNum * monthPay;
		loan_tv_price.setText(NumberFormatUtil.format2("##,###,###,###",
				loanMoneyTotal));
		loan_tv_more.setText(NumberFormatUtil.format2("##,###,###,###",
				loanMoneyTotal - moneyTotal));
		result_tv_spend.setText(NumberFormatUtil.format2("##,###,###,###",
				spendTotal));
		result_tv_business.setText(NumberFormatUtil.format2("##,###,###,###",
				insureTotal));
	}

	/**
	 * Builds the bottom car-fee picker on first use and reuses it afterwards. Each of the seven
	 * buttons unchecks the others by hand and sets carMoney to its fixed amount. It subtracts the
	 * previous carMoney from spendTotal first, so spendTotal stays consistent for any sequence of
	 * picks.
	 */
	@SuppressLint("InflateParams")
	private void showCarDialog() {
		if (carDialog == null) {
			View view = calculatorActivity.getLayoutInflater().inflate(
					R.layout.calculator_car_dialog, null);
			final RadioButton car_rbtn1 = (RadioButton) view
					.findViewById(R.id.car_rbtn1);
			final RadioButton car_rbtn2 = (RadioButton) view
					.findViewById(R.id.car_rbtn2);
			final RadioButton car_rbtn3 = (RadioButton) view
					.findViewById(R.id.car_rbtn3);
			final RadioButton car_rbtn4 = (RadioButton) view
					.findViewById(R.id.car_rbtn4);
			final RadioButton car_rbtn5 = (RadioButton) view
					.findViewById(R.id.car_rbtn5);
			final RadioButton car_rbtn6 = (RadioButton) view
					.findViewById(R.id.car_rbtn6);
			final RadioButton car_rbtn7 = (RadioButton) view
					.findViewById(R.id.car_rbtn7);
			LinearLayout car_llyt = (LinearLayout) view
					.findViewById(R.id.car_llyt);

			car_rbtn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					car_rbtn2.setChecked(false);
					car_rbtn3.setChecked(false);
					car_rbtn4.setChecked(false);
					car_rbtn5.setChecked(false);
					car_rbtn6.setChecked(false);
					car_rbtn7.setChecked(false);

					// For example, going from the default 420 to 300: spendTotal drops by 420 and
					// then rises by 300, a net change of −120.
					spendTotal = spendTotal - carMoney;
					carMoney = 300;
					spendTotal = spendTotal + carMoney;
					result_tv_car.setText(carMoney + "");

					carDialog.dismiss();
					refresh();
				}
			});

			car_rbtn2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					car_rbtn1.setChecked(false);
					car_rbtn3.setChecked(false);
					car_rbtn4.setChecked(false);
					car_rbtn5.setChecked(false);
					car_rbtn6.setChecked(false);
					car_rbtn7.setChecked(false);

					spendTotal = spendTotal - carMoney;
					carMoney = 420;
					spendTotal = spendTotal + carMoney;
					result_tv_car.setText(carMoney + "");

					carDialog.dismiss();
					refresh();
				}
			});

			car_rbtn3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					car_rbtn1.setChecked(false);
					car_rbtn2.setChecked(false);
					car_rbtn4.setChecked(false);
					car_rbtn5.setChecked(false);
					car_rbtn6.setChecked(false);
					car_rbtn7.setChecked(false);

					spendTotal = spendTotal - carMoney;
					carMoney = 480;
					spendTotal = spendTotal + carMoney;
					result_tv_car.setText(carMoney + "");

					carDialog.dismiss();
					refresh();
				}
			});

			car_rbtn4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					car_rbtn1.setChecked(false);
					car_rbtn2.setChecked(false);
					car_rbtn3.setChecked(false);
					car_rbtn5.setChecked(false);
					car_rbtn6.setChecked(false);
					car_rbtn7.setChecked(false);

					spendTotal = spendTotal - carMoney;
					carMoney = 900;
					spendTotal = spendTotal + carMoney;
					result_tv_car.setText(carMoney + "");

					carDialog.dismiss();
					refresh();
				}
			});

			car_rbtn5.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					car_rbtn1.setChecked(false);
					car_rbtn2.setChecked(false);
					car_rbtn3.setChecked(false);
					car_rbtn4.setChecked(false);
					car_rbtn6.setChecked(false);
					car_rbtn7.setChecked(false);

					spendTotal = spendTotal - carMoney;
					carMoney = 1920;
					spendTotal = spendTotal + carMoney;
					result_tv_car.setText(carMoney + "");

					carDialog.dismiss();
					refresh();
				}
			});

			car_rbtn6.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					car_rbtn1.setChecked(false);
					car_rbtn2.setChecked(false);
					car_rbtn3.setChecked(false);
					car_rbtn4.setChecked(false);
					car_rbtn5.setChecked(false);
					car_rbtn7.setChecked(false);

					spendTotal = spendTotal - carMoney;
					carMoney = 3480;
					spendTotal = spendTotal + carMoney;
					result_tv_car.setText(carMoney + "");

					carDialog.dismiss();
					refresh();
				}
			});

			car_rbtn7.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					car_rbtn1.setChecked(false);
					car_rbtn2.setChecked(false);
					car_rbtn3.setChecked(false);
					car_rbtn4.setChecked(false);
					car_rbtn5.setChecked(false);
					car_rbtn6.setChecked(false);

					spendTotal = spendTotal - carMoney;
					carMoney = 5280;
					spendTotal = spendTotal + carMoney;
					result_tv_car.setText(carMoney + "");

					carDialog.dismiss();
					refresh();
				}
			});

			// A tap on car_llyt closes the dialog without changing any amount.
			car_llyt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					carDialog.dismiss();
				}
			});

			// Applies the custom style and the bottom animation. The window spans the full width,
			// wraps its content height and is offset down by the display height; a touch outside
			// it cancels it.
			carDialog = new Dialog(calculatorActivity, R.style.Customdialog);
			carDialog.setContentView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			Window window = carDialog.getWindow();
			window.setWindowAnimations(R.style.BottomMenuAnim);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = calculatorActivity.getWindowManager().getDefaultDisplay()
					.getHeight();
			wl.width = LinearLayout.LayoutParams.MATCH_PARENT;
			wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			carDialog.onWindowAttributesChanged(wl);
			carDialog.setCanceledOnTouchOutside(true);
			carDialog.show();

		} else {
			// The reused dialog keeps its last radio state.
			carDialog.show();
		}
	}
	
	/**
	 * Bottom picker for the power class. Choosing an option moves the power fee, third-party,
	 * lose, thief, aoad and duty between the two sets of class constants, and sets isSixUp for the
	 * third-party dialog.
	 */
	@SuppressLint("InflateParams")
	private void showPowerDialog(){
		if (powerDialog == null) {
			View view = calculatorActivity.getLayoutInflater().inflate(
					R.layout.calculator_power_dialog, null);

			RadioGroup power_rgrp = (RadioGroup) view
					.findViewById(R.id.power_rgrp);
			LinearLayout power_llytLayout = (LinearLayout) view
					.findViewById(R.id.power_llyt);

			power_rgrp
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// offMoney() is added first so insureTotal includes the switched-off
							// items at their displayed amounts, and the fixed deltas below then
							// apply to the full set. Subtracting offMoney() at the end, with the
							// new texts, removes the off items again at their new amounts.
							insureTotal = insureTotal + offMoney();
							switch (group.getCheckedRadioButtonId()) {
							case R.id.power_rbtn1:
								// These fixed swaps take the previous selection to be the other
								// option, because the group reports only a change of checked
								// button. For example, moving to rbtn1 from rbtn2 changes
								// spendTotal by −1100 +950.
								spendTotal = spendTotal - 1100;
								spendTotal = spendTotal + 950;
								result_tv_power.setText("950");
								
								isSixUp = false;
								insureTotal = insureTotal - thirdMoney;
								// Third-party is reset to this class's first-tier amount, whatever
								// tier the third-party dialog had picked before.
								thirdMoney = 516;
								insureTotal = insureTotal + thirdMoney;
								result_tv_third.setText(thirdMoney + "");
								
								insureTotal = insureTotal - 550;
								insureTotal = insureTotal + 459;
								result_tv_lose.setText((int) (carPrice * 0.01088) + 459 + "");
								
								// Swaps the thief formula. With carPrice 123456 that is −(461 +
								// 119) + (556 + 102).
								insureTotal = insureTotal - ((int)(carPrice * 0.00374) + 119);
								insureTotal = insureTotal + ((int) (carPrice * 0.004505) + 102);
								result_tv_thief.setText((int) (carPrice * 0.004505) + 102 + "");
								
								// aoad depends on thirdMoney and on the lose constant, so it is
								// recomputed after both have changed.
								insureTotal = insureTotal - aoadMoney;
								aoadMoney = (int) ((thirdMoney + 459 + carPrice * 0.01088) * 0.2);
								insureTotal = insureTotal + aoadMoney;
								result_tv_aoad.setText(aoadMoney + "");
								
								insureTotal = insureTotal - dutyMoney;
								dutyMoney = (int) (thirdMoney  * 0.2);
								insureTotal = insureTotal + dutyMoney;
								result_tv_duty.setText(dutyMoney + "");
								break;
							case R.id.power_rbtn2:
								spendTotal = spendTotal - 950;
								spendTotal = spendTotal + 1100;
								result_tv_power.setText("1100");
								
								isSixUp = true;
								insureTotal = insureTotal - thirdMoney;
								thirdMoney = 478;
								insureTotal = insureTotal + thirdMoney;
								result_tv_third.setText(thirdMoney + "");
								
								insureTotal = insureTotal - 459;
								insureTotal = insureTotal + 550;
								result_tv_lose.setText((int) (carPrice * 0.01088) + 550 + "");
								
								insureTotal = insureTotal - ((int)(carPrice * 0.004505) + 102);
								insureTotal = insureTotal + ((int) (carPrice * 0.00374) + 119);
								result_tv_thief.setText((int) (carPrice * 0.00374) + 119 + "");
								
								insureTotal = insureTotal - aoadMoney;
								aoadMoney = (int) ((thirdMoney + 550 + carPrice * 0.01088) * 0.2);
								insureTotal = insureTotal + aoadMoney;
								result_tv_aoad.setText(aoadMoney + "");
								
								insureTotal = insureTotal - dutyMoney;
								dutyMoney = (int) (thirdMoney  * 0.2);
								insureTotal = insureTotal + dutyMoney;
								result_tv_duty.setText(dutyMoney + "");
								break;

							}
							// Drops the cached third-party dialog, so its next open starts from
							// the layout defaults and not from a tier picked for the other class.
							thirdDialog = null;
							insureTotal = insureTotal - offMoney();
							powerDialog.dismiss();
							refresh();
						}
					});

			power_llytLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					powerDialog.dismiss();
				}
			});

			powerDialog = new Dialog(calculatorActivity, R.style.Customdialog);
			powerDialog.setContentView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			Window window = powerDialog.getWindow();
			window.setWindowAnimations(R.style.BottomMenuAnim);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = calculatorActivity.getWindowManager().getDefaultDisplay()
					.getHeight();
			wl.width = LinearLayout.LayoutParams.MATCH_PARENT;
			wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			powerDialog.onWindowAttributesChanged(wl);
			powerDialog.setCanceledOnTouchOutside(true);
			powerDialog.show();
		} else {
			powerDialog.show();
		}
	}

	/**
	 * Bottom picker for the third-party tier, with five buttons unchecked by hand. Each pick sets
	 * thirdMoney from its tier, using the second value when isSixUp is true. It then recomputes
	 * aoad, using the class's lose constant, and duty, since both derive from thirdMoney.
	 */
	@SuppressLint("InflateParams")
	private void showThirdDialog() {
		if (thirdDialog == null) {
			View view = calculatorActivity.getLayoutInflater().inflate(
					R.layout.calculator_third_dialog, null);
			final RadioButton third_rbtn1 = (RadioButton) view
					.findViewById(R.id.third_rbtn1);
			final RadioButton third_rbtn2 = (RadioButton) view
					.findViewById(R.id.third_rbtn2);
			final RadioButton third_rbtn3 = (RadioButton) view
					.findViewById(R.id.third_rbtn3);
			final RadioButton third_rbtn4 = (RadioButton) view
					.findViewById(R.id.third_rbtn4);
			final RadioButton third_rbtn5 = (RadioButton) view
					.findViewById(R.id.third_rbtn5);
			LinearLayout third_llyt = (LinearLayout) view
					.findViewById(R.id.third_llyt);

			third_rbtn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					third_rbtn2.setChecked(false);
					third_rbtn3.setChecked(false);
					third_rbtn4.setChecked(false);
					third_rbtn5.setChecked(false);

					// Uses the same offMoney bracket as the power dialog. Here the add comes after
					// the siblings are unchecked, which does not change the sum, because those are
					// dialog buttons and not switches.
					insureTotal = insureTotal + offMoney();
					insureTotal = insureTotal - thirdMoney;

					// Tier 1 is 516, or 478 when isSixUp is true.
					if (!isSixUp){
						thirdMoney = 516;						
					} else {
						thirdMoney = 478;
					}
					
					insureTotal = insureTotal + thirdMoney;
					result_tv_third.setText(thirdMoney + "");
					
					insureTotal = insureTotal - aoadMoney;
					if (!isSixUp){
						// With carPrice 123456 and tier 1: (516 + 459 + 1343.20) × 0.2 = 463.64,
						// truncated to 463.
						aoadMoney = (int) ((thirdMoney + 459 + carPrice * 0.01088) * 0.2);						
					} else {
						aoadMoney = (int) ((thirdMoney + 550 + carPrice * 0.01088) * 0.2);
					}
					insureTotal = insureTotal + aoadMoney;
					result_tv_aoad.setText(aoadMoney + "");
					
					insureTotal = insureTotal - dutyMoney;
					// 516 × 0.2 = 103.2, truncated to 103.
					dutyMoney = (int) (thirdMoney  * 0.2);
					insureTotal = insureTotal + dutyMoney;
					result_tv_duty.setText(dutyMoney + "");
					
					insureTotal = insureTotal - offMoney();
					thirdDialog.dismiss();
					refresh();
				}
			});

			third_rbtn2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					insureTotal = insureTotal + offMoney();
					third_rbtn1.setChecked(false);
					third_rbtn3.setChecked(false);
					third_rbtn4.setChecked(false);
					third_rbtn5.setChecked(false);

					insureTotal = insureTotal - thirdMoney;

					if (!isSixUp){
						thirdMoney = 746;
					} else {
						thirdMoney = 674;
					}
					
					insureTotal = insureTotal + thirdMoney;
					result_tv_third.setText(thirdMoney + "");
					
					insureTotal = insureTotal - aoadMoney;
					if (!isSixUp){
						aoadMoney = (int) ((thirdMoney + 459 + carPrice * 0.01088) * 0.2);												
					} else {
						aoadMoney = (int) ((thirdMoney + 550 + carPrice * 0.01088) * 0.2);
					}					
					insureTotal = insureTotal + aoadMoney;
					result_tv_aoad.setText(aoadMoney + "");
					
					insureTotal = insureTotal - dutyMoney;
					dutyMoney = (int) (thirdMoney  * 0.2);
					insureTotal = insureTotal + dutyMoney;
					result_tv_duty.setText(dutyMoney + "");
					
					insureTotal = insureTotal - offMoney();
					thirdDialog.dismiss();
					refresh();
				}
			});

			third_rbtn3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					insureTotal = insureTotal + offMoney();
					third_rbtn1.setChecked(false);
					third_rbtn2.setChecked(false);
					third_rbtn4.setChecked(false);
					third_rbtn5.setChecked(false);

					insureTotal = insureTotal - thirdMoney;
					
					if (!isSixUp){
						thirdMoney = 924;
					} else {
						thirdMoney = 821;
					}
					
					insureTotal = insureTotal + thirdMoney;
					result_tv_third.setText(thirdMoney + "");
					
					insureTotal = insureTotal - aoadMoney;
					if (!isSixUp){
						aoadMoney = (int) ((thirdMoney + 459 + carPrice * 0.01088) * 0.2);												
					} else {
						aoadMoney = (int) ((thirdMoney + 550 + carPrice * 0.01088) * 0.2);
					}				
					insureTotal = insureTotal + aoadMoney;
					result_tv_aoad.setText(aoadMoney + "");
					
					insureTotal = insureTotal - dutyMoney;
					dutyMoney = (int) (thirdMoney  * 0.2);
					insureTotal = insureTotal + dutyMoney;
					result_tv_duty.setText(dutyMoney + "");
					
					insureTotal = insureTotal - offMoney();
					thirdDialog.dismiss();
					refresh();
				}
			});

			third_rbtn4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					insureTotal = insureTotal + offMoney();
					third_rbtn1.setChecked(false);
					third_rbtn2.setChecked(false);
					third_rbtn3.setChecked(false);
					third_rbtn5.setChecked(false);

					insureTotal = insureTotal - thirdMoney;
					
					if (!isSixUp){
						thirdMoney = 1252;
					} else {
						thirdMoney = 1094;
					}
					
					insureTotal = insureTotal + thirdMoney;
					result_tv_third.setText(thirdMoney + "");
					
					insureTotal = insureTotal - aoadMoney;
					if (!isSixUp){
						aoadMoney = (int) ((thirdMoney + 459 + carPrice * 0.01088) * 0.2);												
					} else {
						aoadMoney = (int) ((thirdMoney + 550 + carPrice * 0.01088) * 0.2);
					}					
					insureTotal = insureTotal + aoadMoney;
					result_tv_aoad.setText(aoadMoney + "");
					
					insureTotal = insureTotal - dutyMoney;
					dutyMoney = (int) (thirdMoney  * 0.2);
					insureTotal = insureTotal + dutyMoney;
					result_tv_duty.setText(dutyMoney + "");
					
					insureTotal = insureTotal - offMoney();
					thirdDialog.dismiss();
					refresh();
				}
			});

			third_rbtn5.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					insureTotal = insureTotal + offMoney();
					third_rbtn1.setChecked(false);
					third_rbtn2.setChecked(false);
					third_rbtn3.setChecked(false);
					third_rbtn4.setChecked(false);
					
					insureTotal = insureTotal - thirdMoney;
					if (!isSixUp){
						thirdMoney = 1630;
					} else {
						thirdMoney = 1425;
					}
					insureTotal = insureTotal + thirdMoney;
					result_tv_third.setText(thirdMoney + "");
					
					insureTotal = insureTotal - aoadMoney;
					if (!isSixUp){
						aoadMoney = (int) ((thirdMoney + 459 + carPrice * 0.01088) * 0.2);												
					} else {
						aoadMoney = (int) ((thirdMoney + 550 + carPrice * 0.01088) * 0.2);
					}	
					insureTotal = insureTotal + aoadMoney;
					result_tv_aoad.setText(aoadMoney + "");
					
					insureTotal = insureTotal - dutyMoney;
					dutyMoney = (int) (thirdMoney  * 0.2);
					insureTotal = insureTotal + dutyMoney;
					result_tv_duty.setText(dutyMoney + "");
					
					
					insureTotal = insureTotal - offMoney();
					thirdDialog.dismiss();
					refresh();
				}
			});

			third_llyt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					thirdDialog.dismiss();
				}
			});

			// The window is built the same way as for the other pickers.
			thirdDialog = new Dialog(calculatorActivity, R.style.Customdialog);
			thirdDialog.setContentView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			Window window = thirdDialog.getWindow();
			window.setWindowAnimations(R.style.BottomMenuAnim);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = calculatorActivity.getWindowManager().getDefaultDisplay()
					.getHeight();
			wl.width = LinearLayout.LayoutParams.MATCH_PARENT;
			wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			thirdDialog.onWindowAttributesChanged(wl);
			thirdDialog.setCanceledOnTouchOutside(true);
			thirdDialog.show();

		} else {
			thirdDialog.show();
		}

	}
	
	
	/**
	 * Bottom picker between two glass rates of the price: 0.0025 for glass_rbtn1 and 0.0015 for
	 * glass_rbtn2. Each swap takes the previous rate to be the other one; the calculate button
	 * starts from 0.0015.
	 */
	@SuppressLint("InflateParams")
	private void showGlassDialog(){
		if(glassDialog == null){
			View view = calculatorActivity.getLayoutInflater().inflate(R.layout.calculator_glass_dialog, null);
			RadioGroup glass_rgrp = (RadioGroup)view.findViewById(R.id.glass_rgrp);
			LinearLayout glass_llyt = (LinearLayout)view.findViewById(R.id.glass_llyt);
			
			glass_rgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// The offMoney bracket removes a switched-off glass item again at its new
					// amount.
					insureTotal = insureTotal + offMoney();
					switch(group.getCheckedRadioButtonId()){
					case R.id.glass_rbtn1:
						// With carPrice 123456, switching to the higher rate is −185 + 308.
						insureTotal = insureTotal - (int)(carPrice * 0.0015);
						insureTotal = insureTotal + (int)(carPrice * 0.0025);
						result_tv_glass.setText((int)(carPrice * 0.0025)+"");
						break;
					case R.id.glass_rbtn2:
						insureTotal = insureTotal - (int)(carPrice * 0.0025);
						insureTotal = insureTotal + (int)(carPrice * 0.0015);
						result_tv_glass.setText((int)(carPrice * 0.0015)+"");
						break;
					}
					insureTotal = insureTotal - offMoney();
					glassDialog.dismiss();
					refresh();
				}
			});
			
			glass_llyt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					glassDialog.dismiss();
				}
			});
			
			glassDialog = new Dialog(calculatorActivity, R.style.Customdialog);
			glassDialog.setContentView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			Window window = glassDialog.getWindow();
			window.setWindowAnimations(R.style.BottomMenuAnim);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = calculatorActivity.getWindowManager().getDefaultDisplay()
					.getHeight();
			wl.width = LinearLayout.LayoutParams.MATCH_PARENT;
			wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			glassDialog.onWindowAttributesChanged(wl);
			glassDialog.setCanceledOnTouchOutside(true);
			glassDialog.show();
		}else{
			glassDialog.show();
		}
	}
	
	
	
	/**
	 * Bottom picker for four body-scratch options, each with one amount per price band: below
	 * 300000, 300000 to 500000, and above 500000. The stored bodyMoney is subtracted before the
	 * new amount is added, so any previous pick is undone.
	 */
	@SuppressLint("InflateParams")
	private void showBodyDialog(){
		if(bodyDialog == null){
			View view = calculatorActivity.getLayoutInflater().inflate(R.layout.calculator_body_dialog, null);
			RadioGroup body_rgrp = (RadioGroup)view.findViewById(R.id.body_rgrp);
			LinearLayout body_llyt = (LinearLayout)view.findViewById(R.id.body_llyt);
			
			body_rgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					insureTotal = insureTotal + offMoney();
					switch(group.getCheckedRadioButtonId()){
					case R.id.body_rbtn1:
						// For example, with carPrice 123456 and option 3: 570 goes out and 760
						// comes in.
						insureTotal = insureTotal - bodyMoney;
						if (carPrice < 300000){
							bodyMoney = 400;
						} else if (carPrice >= 300000 && carPrice <= 500000){
							bodyMoney = 585;
						}else if(carPrice > 500000){
							bodyMoney = 850;
						}
						break;
					case R.id.body_rbtn2:						
						insureTotal = insureTotal - bodyMoney;
						if (carPrice < 300000){
							bodyMoney = 570;
						} else if (carPrice >= 300000 && carPrice <= 500000){
							bodyMoney = 900;
						}else if(carPrice > 500000){
							bodyMoney = 1100;
						}
						break;
					case R.id.body_rbtn3:
						insureTotal = insureTotal - bodyMoney;
						if (carPrice < 300000){
							bodyMoney = 760;
						} else if (carPrice >= 300000 && carPrice <= 500000){
							bodyMoney = 1170;
						}else if(carPrice > 500000){
							bodyMoney = 1500;
						}
						break;
					case R.id.body_rbtn4:
						insureTotal = insureTotal - bodyMoney;
						if (carPrice < 300000){
							bodyMoney = 1140;
						} else if (carPrice >= 300000 && carPrice <= 500000){
							bodyMoney = 1780;
						}else if(carPrice > 500000){
							bodyMoney = 2250;
						}
						break;
					}
					insureTotal = insureTotal + bodyMoney;
					result_tv_body.setText(bodyMoney+"");
					// If the body switch is off, the amount is removed again, now at its new
					// value.
					insureTotal = insureTotal - offMoney();
					bodyDialog.dismiss();
					refresh();
				}
			});
			
			body_llyt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					bodyDialog.dismiss();
				}
			});
			
			bodyDialog = new Dialog(calculatorActivity, R.style.Customdialog);
			bodyDialog.setContentView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			Window window = bodyDialog.getWindow();
			window.setWindowAnimations(R.style.BottomMenuAnim);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = calculatorActivity.getWindowManager().getDefaultDisplay()
					.getHeight();
			wl.width = LinearLayout.LayoutParams.MATCH_PARENT;
			wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			bodyDialog.onWindowAttributesChanged(wl);
			bodyDialog.setCanceledOnTouchOutside(true);
			bodyDialog.show();
		} else {
			bodyDialog.show();
		}
	}

	/**
	 * Handles the car picker's result. A result code of 1 is taken to carry both the carPrice and
	 * carName extras. The price is written into the input, so the calculate button parses it again
	 * from there.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1) {
			carPrice = data.getExtras().getInt("carPrice");
			carName = data.getExtras().getString("carName");
			loan_tv_choose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			loan_tv_choose.setText(carName);
			loan_et_input.setText(carPrice + "");
			loan_et_input.setSelection(loan_et_input.getText().toString()
					.length());
		}
		// The super call runs for every result, including the ones this method ignores.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
