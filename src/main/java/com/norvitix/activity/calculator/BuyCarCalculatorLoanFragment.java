/*
 * Computes and shows a car-loan cost breakdown for one car: the down payment, the monthly
 * installment, the fees and the insurance total. The car comes from the newInstance arguments or
 * from applyCarIntent. The down-payment percent and the loan term are parsed from the shared
 * CalculatorData selections on creation and again each time the fragment is shown. Every path that
 * changes an input ends in calculate(), which rewrites all the result texts, so bindViews must
 * have run before it. Fees and tiers are picked in screens started for results 1 to 4, and the
 * insurance total is read from static premium fields of BuyCarCalculatorAllFragment that
 * CalculatorInsuranceAction writes.
 */
package com.norvitix.activity.calculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarAction;
import com.norvitix.activity.profile.MyCalculatorActivity;
import com.norvitix.entity.Calculator;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.NumberFormatUtil;

public class BuyCarCalculatorLoanFragment extends BaseV4Fragment implements View.OnClickListener {

	private String carName;
	private double carPrice;
	/**
	 * Null until the must-spend screen returns, and sent back to that screen each time it is
	 * opened again.
	 */
	private String travelType;
	private String compulsoryInsuranceType;

	private TextView priceText;
	private TextView nameText;
	private TextView bareText;
	private TextView moneyText;
	private TextView insuranceText;
	private RelativeLayout moneyRl;
	private RelativeLayout insuranceRl;
	private RelativeLayout firstRl;
	private RelativeLayout yearRl;
	private TextView firstPercentText;
	private TextView yearText;
	private TextView firstText;
	private TextView monthText;
	private TextView moreText;
	private RelativeLayout selectCarRl;

	private int loanYears;
	private int loanMonths;
	private double firstPaymentPercent;
	/**
	 * Set by calculate() from loanYears, not an input.
	 */
	private double monthlyRate;
	private double downPayment;
	private double monthlyPayment;
	/**
	 * Holds monthlyPayment times loanMonths, which is the whole repayment including principal;
	 * moreText subtracts the financed part to show only the extra cost.
	 */
	private double totalInterest;

	/**
	 * Whole-currency fees that calculate() sums into otherFees.
	 */
	private int purchaseTax;
	private int fixedFee;
	private int travelFee;
	private int compulsoryInsuranceFee;

	private double totalCost = 0D;
	private double otherFees = 0D;
	private double insuranceTotal = 0D;

	/**
	 * Price and name are held in these fields and also in the arguments bundle, so they survive
	 * recreation by the system.
	 */
	public static BuyCarCalculatorLoanFragment newInstance(double carPrice, String carName) {
		BuyCarCalculatorLoanFragment fragment = new BuyCarCalculatorLoanFragment();
		fragment.carName = carName;
		fragment.carPrice = carPrice;
		Bundle args = new Bundle();
		args.putDouble("carPrice", carPrice);
		args.putString("carName", carName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Runs only when the fragment becomes visible again, so selections stored in
			// CalculatorData while it was hidden are picked up. Each name loses its final
			// character, and the rest must parse as an integer or Integer.valueOf throws
			// NumberFormatException.
			firstPaymentPercent = Integer
					.valueOf(CalculatorData.getDepreciationName().substring(0,
							CalculatorData.getDepreciationName().length() - 1));
			loanYears = Integer.valueOf(CalculatorData.getYearsName().substring(0,
					CalculatorData.getYearsName().length() - 1));
			calculate();
			firstPercentText.setText(CalculatorData.getDepreciationName().substring(0,
					CalculatorData.getDepreciationName().length() - 1));
			yearText.setText(CalculatorData.getYearsName().substring(0, CalculatorData.getYearsName().length() - 1));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_buy_car_calculator_loan, container, false);
		// Values in the arguments win over the fields set in newInstance, so values restored after
		// recreation or rewritten by applyCarIntent are used.
		if (getArguments() != null) {
			carPrice = getArguments().getDouble("carPrice");
			carName = getArguments().getString("carName");
		}
		// This parsing must come before calculate(), which reads both fields.
		firstPaymentPercent = Integer.valueOf(CalculatorData.getDepreciationName().substring(0,
				CalculatorData.getDepreciationName().length() - 1));
		loanYears = Integer.valueOf(CalculatorData.getYearsName().substring(0,
				CalculatorData.getYearsName().length() - 1));
		// Views must be bound before calculate(), which writes to them.
		bindViews(view);
		setClickListeners();
		calculate();
		firstPercentText.setText(CalculatorData.getDepreciationName().substring(0,
				CalculatorData.getDepreciationName().length() - 1));
		yearText.setText(CalculatorData.getYearsName().substring(0, CalculatorData.getYearsName().length() - 1));
		return view;
	}

	/**
	 * findviews
	 * 
	 * @param view
	 */
	private void bindViews(View view) {
		priceText = (TextView) view.findViewById(R.id.calculator_loan_price);
		nameText = (TextView) view.findViewById(R.id.calculator_loan_name);
		bareText = (TextView) view.findViewById(R.id.calculator_loan_bare);
		moneyText = (TextView) view.findViewById(R.id.calculator_loan_money);
		insuranceText = (TextView) view.findViewById(R.id.calculator_loan_insurance);
		moneyRl = (RelativeLayout) view.findViewById(R.id.calculator_loan_money_rl);
		insuranceRl = (RelativeLayout) view.findViewById(R.id.calculator_loan_insurance_rl);
		firstRl = (RelativeLayout) view.findViewById(R.id.calculator_loan_first_rl);
		yearRl = (RelativeLayout) view.findViewById(R.id.calculator_loan_year_rl);
		firstPercentText = (TextView) view.findViewById(R.id.calculator_loan_first_bai);
		yearText = (TextView) view.findViewById(R.id.calculator_loan_year);
		firstText = (TextView) view.findViewById(R.id.calculator_loan_first);
		monthText = (TextView) view.findViewById(R.id.calculator_loan_month);
		moreText = (TextView) view.findViewById(R.id.calculator_loan_more);
		selectCarRl = (RelativeLayout) view.findViewById(R.id.calculator_loan_select_car_rl);
	}

	/**
	 * setListeners
	 */
	private void setClickListeners() {
		moneyRl.setOnClickListener(this);
		insuranceRl.setOnClickListener(this);
		firstRl.setOnClickListener(this);
		yearRl.setOnClickListener(this);
		selectCarRl.setOnClickListener(this);
	}

	/**
	 * fillValues
	 */
	private void calculate() {
		// Terms of 1 to 3 years use 0.005125 per month, and any other term uses 0.005333.
		if (loanYears == 1) {
			monthlyRate = 0.005125;
		} else if (loanYears == 2 || loanYears == 3) {
			monthlyRate = 0.005125;
		} else {
			monthlyRate = 0.005333;
		}
		// Example: a price of 100000 at 30 percent gives a 30000 down payment and 70000 financed.
		downPayment = carPrice / 100 * firstPaymentPercent;
		loanMonths = loanYears * 12;
		// Annuity payment on the financed amount. Example: 70000 over 36 months at 0.005125 gives
		// (1.005125)^36 ≈ 1.2021 and a payment of about 2134. A loanYears of 0 makes the
		// denominator zero.
		monthlyPayment = (carPrice - downPayment) * monthlyRate * Math.pow(1 + monthlyRate, loanMonths)
				/ (Math.pow(1 + monthlyRate, loanMonths) - 1);
		totalInterest = monthlyPayment * loanMonths;

		nameText.setText(carName);
		bareText.setText(NumberFormatUtil.format2("##,###,###,###", Double.valueOf(carPrice)));
		// Rounded to whole units; for example, a price of 117000 gives 117000 / 1.17 × 0.1 =
		// 10000.
		purchaseTax = (int) Math.round(carPrice / 1.17 * 0.1);
		fixedFee = 500;
		// Both values are CalculatorData strings parsed as integers, so non-numeric text throws
		// NumberFormatException.
		travelFee = Integer.valueOf(CalculatorData.getDisplacementType());
		compulsoryInsuranceFee = Integer.valueOf(CalculatorData.getSeatType());
		otherFees = purchaseTax + fixedFee + travelFee + compulsoryInsuranceFee;

		moneyText.setText(NumberFormatUtil.format2("##,###,###,###", Double.valueOf(otherFees)));

		// Adds the nine static premiums. CalculatorInsuranceAction sets each one to 0 when its box
		// is unchecked, so only chosen coverages count.
		insuranceTotal = BuyCarCalculatorAllFragment.insuranceBase + BuyCarCalculatorAllFragment.damageInsurance
				+ BuyCarCalculatorAllFragment.thirdPartyInsurance + BuyCarCalculatorAllFragment.theftInsurance
				+ BuyCarCalculatorAllFragment.glassInsurance + BuyCarCalculatorAllFragment.scratchInsurance
				+ BuyCarCalculatorAllFragment.passengerInsurance + BuyCarCalculatorAllFragment.personalAccidentInsurance
				+ BuyCarCalculatorAllFragment.driverInsurance;
		insuranceText.setText(NumberFormatUtil.format2("##,###,###,###", Double.valueOf(insuranceTotal)));

		totalCost = carPrice + otherFees + insuranceTotal;
		// Total outlay is fees, insurance, down payment and every installment; the example with no
		// fees gives 30000 + 76830 = 106830.
		priceText.setText(
				NumberFormatUtil.format2("##,###,###,###", Double.valueOf(otherFees + insuranceTotal + downPayment + totalInterest)));
		firstText.setText(NumberFormatUtil.format2("##,###,###,###", Double.valueOf(downPayment + otherFees + insuranceTotal)));
		monthText.setText(NumberFormatUtil.format2("##,###,###,###", Double.valueOf(monthlyPayment)));
		// Extra paid over the price because of the loan; in the example, 30000 + 76830 − 100000 ≈
		// 6830.
		moreText.setText(NumberFormatUtil.format2("##,###,###,###", Double.valueOf((downPayment + totalInterest) - carPrice)));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calculator_loan_select_car_rl:
			// Started through the activity, so the result with request code 5 is delivered to the
			// host activity's onActivityResult rather than to this fragment's.
			Intent info = new Intent(activity, SelectCarAction.class);
			info.putExtra("type", 5);
			getActivity().startActivityForResult(info, 5);
			break;
		case R.id.calculator_loan_first_rl:
			// Started from the fragment, so request codes 1 to 4 return to this fragment's
			// onActivityResult.
			Intent first = new Intent(getActivity(), CalculatorSelectAction.class);
			first.putExtra("data", CalculatorData.getDepreciationList());
			first.putExtra("title", "首付额度");
			startActivityForResult(first, 3);
			break;
		case R.id.calculator_loan_year_rl:
			Intent year = new Intent(getActivity(), CalculatorSelectAction.class);
			year.putExtra("data", CalculatorData.getYearsList());
			year.putExtra("title", "还款年限");
			startActivityForResult(year, 4);
			break;
		case R.id.calculator_loan_money_rl:
			Intent money = new Intent(getActivity(), MustSpendAction.class);
			money.putExtra("purchaseTax", purchaseTax);
			money.putExtra("travel", travelFee);
			money.putExtra("compulsoryInsurance", compulsoryInsuranceFee);
			money.putExtra("travelType", travelType);
			money.putExtra("compulsoryInsuranceType", compulsoryInsuranceType);
			startActivityForResult(money, 1);
			break;
		case R.id.calculator_loan_insurance_rl:
			Intent insurance = new Intent(getActivity(), CalculatorInsuranceAction.class);
			// The shared vehicle flag picks which set of constants CalculatorInsuranceAction uses
			// for its premiums.
			insurance.putExtra("compulsoryInsuranceFlag", BuyCarCalculatorAllFragment.isLargeVehicle);
			insurance.putExtra("price", carPrice);
			startActivityForResult(insurance, 2);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// The must-spend screen returns its amounts as strings; a missing or non-numeric
				// extra makes Integer.valueOf throw.
				travelType = data.getStringExtra("travelType");
				travelFee = Integer.valueOf(data.getStringExtra("travel"));
				compulsoryInsuranceType = data.getStringExtra("compulsoryType");
				compulsoryInsuranceFee = Integer.valueOf(data.getStringExtra("compulsory"));

				// A compulsory fee of exactly 950 clears the shared large-vehicle flag, and any
				// other amount sets it; the insurance screen reads this flag.
				if (compulsoryInsuranceFee == 950) {
					BuyCarCalculatorAllFragment.isLargeVehicle = false;
				} else {
					BuyCarCalculatorAllFragment.isLargeVehicle = true;
				}
				calculate();
			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				// The insurance screen has already written its choices to the static premium
				// fields, so only a recalculation is needed.
				calculate();
			}
			break;
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				Calculator calculator = (Calculator) data.getSerializableExtra("calculator");
				firstPercentText.setText(calculator.name.substring(0, calculator.name.length() - 1));
				// pos is -1 when the extra is missing, and get(-1) would then throw
				// IndexOutOfBoundsException.
				int pos = data.getIntExtra("pos", -1);
				// Clears every flag before setting the chosen one, so one entry of the shared list
				// stays marked.
				for (int i = 0; i < CalculatorData.getDepreciationList().size(); i++) {
					CalculatorData.getDepreciationList().get(i).check = false;
				}
				CalculatorData.getDepreciationList().get(pos).check = true;
				// Same suffix stripping as elsewhere, but the percent is parsed as a double here.
				firstPaymentPercent = Double.valueOf(calculator.name.substring(0, calculator.name.length() - 1));
				calculate();
			}
			break;
		case 4:
			if (resultCode == Activity.RESULT_OK) {
				Calculator calculator = (Calculator) data.getSerializableExtra("calculator");
				yearText.setText(calculator.name.substring(0, calculator.name.length() - 1));
				int pos = data.getIntExtra("pos", -1);
				for (int i = 0; i < CalculatorData.getYearsList().size(); i++) {
					CalculatorData.getYearsList().get(i).check = false;
				}
				CalculatorData.getYearsList().get(pos).check = true;
				loanYears = Integer.valueOf(calculator.name.substring(0, calculator.name.length() - 1));
				calculate();
			}
			break;
		case 5:
			if (resultCode == Activity.RESULT_OK) {
				applyCarIntent(data);
			}
			break;
		}

	}

	public void applyCarIntent(Intent data) {
		((MyCalculatorActivity) getActivity()).carName = data.getStringExtra("carName");
		((MyCalculatorActivity) getActivity()).carPrice = data.getDoubleExtra("carPrice", 0);
		// With the -1 default a missing price fails the test, so the fragment keeps its current
		// car unless both a name and a positive price arrive.
		if (data.getStringExtra("carName") != null && data.getDoubleExtra("carPrice", -1) > 0) {
			carName = data.getStringExtra("carName");
			carPrice = data.getDoubleExtra("carPrice", 0);
			// Rewriting the arguments keeps the new car across recreation, because onCreateView
			// reloads from them.
			if (getArguments() != null) {
				getArguments().putString("carName", carName);
				getArguments().putDouble("carPrice", carPrice);
			}
		}
		calculate();
	}

}
