/*
 * Shows the commercial insurance options for an order, works out each option's displayed premium
 * from the vehicle price and the compulsoryInsuranceFlag extra, and keeps the chosen amounts in
 * static fields of MyCalculatorOrderActivity. Setup runs in a fixed order: read extras, bind views
 * and preset checkboxes from those static fields, attach listeners, then fill the price texts.
 * Each checkbox toggle writes or zeroes its static amount, and some toggles cascade into dependent
 * boxes. Third-party, glass and scratch rows open CalculatorSelectAction pickers, whose results
 * update the texts, the CalculatorData selection and any checked amounts. Leaving the screen
 * returns the type and price texts of those three rows.
 */
package com.norvitix.activity.myorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.calculator.CalculatorSelectAction;
import com.norvitix.activity.calculator.CalculatorData;
import com.norvitix.entity.Calculator;

/**
 * Passes itself as both click listener and checked-change listener, so every row and box is routed
 * through onClick and onCheckedChanged below.
 */
public class MyOrderInsuranceActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private CheckBox threePartyCheck, lossCheck, theftCheck, glassCheck, natureCheck, deductibleCheck, noDeductibleCheck,
			passengerCheck, scratchCheck;
	private TextView threePartyText, lossText, theftText, glassText, natureText, deductibleText, noDeductibleText, passengerText,
			scratchText;
	private RelativeLayout threePartyLayout, glassLayout, scratchLayout;
	private TextView threePartyType, glassType, scratchType;
	/**
	 * Selects between the two sets of base constants for loss (459 or 550) and theft (102 or 119,
	 * with a different rate).
	 */
	private boolean compulsoryFlag;
	/**
	 * Vehicle price from the intent, defaulting to 0; every price-based premium and the picker
	 * lists are derived from it.
	 */
	private double price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_insurance);
		initUIAcionBar("商业保险");

		// readExtras must run before updatePrices, which reads price and compulsoryFlag; bindViews
		// must run before setListeners and updatePrices, which use the bound views.
		readExtras();
		bindViews();
		setListeners();
		updatePrices();

		// Enabling here follows the listener: deductible needs both third party and loss.
		if (!threePartyCheck.isChecked()) {
			deductibleCheck.setEnabled(false);
			noDeductibleCheck.setEnabled(false);
		} else {
			deductibleCheck.setEnabled(lossCheck.isChecked());
			noDeductibleCheck.setEnabled(true);
		}
	}

	private void readExtras() {
		compulsoryFlag = getIntent().getBooleanExtra("compulsoryInsuranceFlag", false);
		price = getIntent().getDoubleExtra("price", 0);
	}

	private void updatePrices() {
		// The third-party amount comes from CalculatorData as a string and is parsed with
		// Integer.valueOf further down, so it must be numeric or a NumberFormatException is
		// thrown.
		threePartyText.setText(CalculatorData.getInsuranceType(MyCalculatorOrderActivity.isHighRiskCompulsory));
		if (!compulsoryFlag) {
			// Example at price 200000: round(200000 * 0.01088) = 2176, so loss shows 459 + 2176 =
			// 2635, and theft shows 102 + round(901.0) = 1003.
			lossText.setText("" + (459 + (int) Math.round(price * 0.01088)));
			theftText.setText("" + (102 + (int) Math.round(price * 0.004505)));
			// Deductible is 20% of loss plus third party; with loss 2635 and a third-party amount
			// of 1000 it shows round(3635 * 0.2) = 727.
			deductibleText.setText("" + Math.round((459 + (int) Math.round(price * 0.01088)
					+ Integer.valueOf(CalculatorData.getInsuranceType(MyCalculatorOrderActivity.isHighRiskCompulsory))) * 0.2));
		} else {
			// Same price of 200000 with the flag set: loss is 550 + 2176 = 2726 and theft is 119 +
			// round(748.0) = 867.
			lossText.setText("" + (550 + (int) Math.round(price * 0.01088)));
			theftText.setText("" + (119 + (int) Math.round(price * 0.00374)));
			deductibleText.setText("" + Math
					.round((550 + (int) Math.round(price * 0.01088) + Integer.valueOf(CalculatorData.getInsuranceType(MyCalculatorOrderActivity.isHighRiskCompulsory))) * 0.2));
		}
		glassText.setText(CalculatorData.getImportType(price));
		// Example: price 200000 gives round(300.0) = 300.
		natureText.setText("" + Math.round(price * 0.0015));
		noDeductibleText.setText(
				"" + Math.round(Integer.valueOf(CalculatorData.getInsuranceType(MyCalculatorOrderActivity.isHighRiskCompulsory)) * 0.2));
		passengerText.setText("50");
		// Tiers are below 300000, 300000 to 500000 inclusive, and above 500000; the default price
		// of 0 falls in the first tier and shows 570.
		if (price < 300000) {
			scratchText.setText("570");
		} else if (price >= 300000 && price <= 500000) {
			scratchText.setText("900");
		} else if (price > 500000) {
			scratchText.setText("1100");
		}

		threePartyType.setText(CalculatorData.getInsuranceName(MyCalculatorOrderActivity.isHighRiskCompulsory));
		glassType.setText(CalculatorData.getImportName(price));
		scratchType.setText(CalculatorData.getCoverageName(price));
	}

	private void bindViews() {
		threePartyCheck = (CheckBox) findViewById(R.id.caculator_insurance_three_ck);
		lossCheck = (CheckBox) findViewById(R.id.caculator_insurance_loss_ck);
		theftCheck = (CheckBox) findViewById(R.id.caculator_insurance_theft_ck);
		glassCheck = (CheckBox) findViewById(R.id.caculator_insurance_glass_ck);
		natureCheck = (CheckBox) findViewById(R.id.caculator_insurance_nature_ck);
		deductibleCheck = (CheckBox) findViewById(R.id.caculator_insurance_deductible_ck);
		noDeductibleCheck = (CheckBox) findViewById(R.id.caculator_insurance_no_ck);
		passengerCheck = (CheckBox) findViewById(R.id.caculator_insurance_poeple_ck);
		scratchCheck = (CheckBox) findViewById(R.id.caculator_insurance_scratch_ck);

		// Listeners are not yet attached here, so these setChecked calls only mirror the stored
		// amounts: any non-zero static value ticks its box, and no amount is rewritten.
		if(MyCalculatorOrderActivity.vehicleTax == 0){
			threePartyCheck.setChecked(false);
		}else{
			threePartyCheck.setChecked(true);
		}
		if(MyCalculatorOrderActivity.commercialInsurance == 0){
			lossCheck.setChecked(false);
		}else{
			lossCheck.setChecked(true);
		}
		if(MyCalculatorOrderActivity.thirdPartyInsurance == 0){
			theftCheck.setChecked(false);
		}else{
			theftCheck.setChecked(true);
		}
		if(MyCalculatorOrderActivity.glassInsurance == 0){
			glassCheck.setChecked(false);
		}else{
			glassCheck.setChecked(true);
		}
		if(MyCalculatorOrderActivity.theftInsurance == 0){
			natureCheck.setChecked(false);
		}else{
			natureCheck.setChecked(true);
		}
		if(MyCalculatorOrderActivity.nonDeductibleFee == 0){
			deductibleCheck.setChecked(false);
		}else{
			deductibleCheck.setChecked(true);
		}
		if(MyCalculatorOrderActivity.vehicleTaxSurcharge == 0){
			noDeductibleCheck.setChecked(false);
		}else{
			noDeductibleCheck.setChecked(true);
		}
		if(MyCalculatorOrderActivity.serviceFee == 0){
			passengerCheck.setChecked(false);
		}else{
			passengerCheck.setChecked(true);
		}
		if(MyCalculatorOrderActivity.plateFee == 0){
			scratchCheck.setChecked(false);
		}else{
			scratchCheck.setChecked(true);
		}
		threePartyText = (TextView) findViewById(R.id.caculator_insurance_three_text);
		lossText = (TextView) findViewById(R.id.caculator_insurance_loss_text);
		theftText = (TextView) findViewById(R.id.caculator_insurance_theft_text);
		glassText = (TextView) findViewById(R.id.caculator_insurance_glass_text);
		natureText = (TextView) findViewById(R.id.caculator_insurance_nature_text);
		deductibleText = (TextView) findViewById(R.id.caculator_insurance_deductible_text);
		noDeductibleText = (TextView) findViewById(R.id.caculator_insurance_no_text);
		passengerText = (TextView) findViewById(R.id.caculator_insurance_poeple_text);
		scratchText = (TextView) findViewById(R.id.caculator_insurance_scratch_text);
		threePartyLayout = (RelativeLayout) findViewById(R.id.caculator_insurance_three_rl);
		glassLayout = (RelativeLayout) findViewById(R.id.caculator_insurance_glass_rl);
		scratchLayout = (RelativeLayout) findViewById(R.id.caculator_insurance_scratch_rl);
		threePartyType = (TextView) findViewById(R.id.caculator_insurance_three_type);
		glassType = (TextView) findViewById(R.id.caculator_insurance_glass_type);
		scratchType = (TextView) findViewById(R.id.caculator_insurance_scratch_type);
	}

	private void setListeners() {
		// Only these three rows open pickers; the back layout handled in onClick must be wired
		// elsewhere, because it is not registered here.
		threePartyLayout.setOnClickListener(this);
		glassLayout.setOnClickListener(this);
		scratchLayout.setOnClickListener(this);
		threePartyCheck.setOnCheckedChangeListener(this);
		lossCheck.setOnCheckedChangeListener(this);
		theftCheck.setOnCheckedChangeListener(this);
		glassCheck.setOnCheckedChangeListener(this);
		natureCheck.setOnCheckedChangeListener(this);
		deductibleCheck.setOnCheckedChangeListener(this);
		noDeductibleCheck.setOnCheckedChangeListener(this);
		passengerCheck.setOnCheckedChangeListener(this);
		scratchCheck.setOnCheckedChangeListener(this);
	}

	/**
	 * Returns only the type and price texts of the three pickable rows; all other choices reach
	 * the caller through the static fields already updated by the listeners.
	 */
	private void returnResult() {
		Intent data = new Intent();
		String threeType = threePartyType.getText().toString();
		data.putExtra("threeType", threeType);
		String three = threePartyText.getText().toString();
		data.putExtra("three", three);
		String gType = glassType.getText().toString();
		data.putExtra("glassType", gType);
		String glass = glassText.getText().toString();
		data.putExtra("glass", glass);
		String sType = scratchType.getText().toString();
		data.putExtra("scratchType", sType);
		String scratch = scratchText.getText().toString();
		data.putExtra("scratch", scratch);
		// setResult must come before finish for the caller to receive RESULT_OK and this data.
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The system back key goes through returnResult instead of plain finishing, so the result
		// is always set.
		returnResult();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.caculator_insurance_three_rl:
				Intent thirdIntent = new Intent(MyOrderInsuranceActivity.this, CalculatorSelectAction.class);
				// Request codes 1, 2 and 3 tie each picker to its branch in onActivityResult.
				thirdIntent.putExtra("data", CalculatorData.getInsuranceList(compulsoryFlag));
				thirdIntent.putExtra("title", "第三者责任险");
				startActivityForResult(thirdIntent, 1);
				break;

			case R.id.caculator_insurance_glass_rl:
				Intent glassIntent = new Intent(MyOrderInsuranceActivity.this, CalculatorSelectAction.class);
				glassIntent.putExtra("data", CalculatorData.getImportList(price));
				glassIntent.putExtra("title", "玻璃单独破碎险");
				startActivityForResult(glassIntent, 2);
				break;

			case R.id.caculator_insurance_scratch_rl:
				Intent scratchIntent = new Intent(MyOrderInsuranceActivity.this, CalculatorSelectAction.class);
				scratchIntent.putExtra("data", CalculatorData.getCoverageList(price));
				scratchIntent.putExtra("title", "车身划痕险");
				startActivityForResult(scratchIntent, 3);
				break;

			case R.id.default_back_layout:
				returnResult();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				// data is only read when the picker returned RESULT_OK, so a cancelled picker
				// leaves every text and amount unchanged.
				if (resultCode == RESULT_OK) {
					Calculator threePartyOption = (Calculator) data.getSerializableExtra("calculator");
					threePartyType.setText(threePartyOption.name);
					threePartyText.setText(threePartyOption.type);
					// A missing pos extra yields -1, which is handed to CalculatorData as is.
					int pos = data.getIntExtra("pos", -1);
					CalculatorData.selectInsurance(pos);
					int three = Integer.valueOf(CalculatorData.getInsuranceType(MyCalculatorOrderActivity.isHighRiskCompulsory));
					if (threePartyCheck.isChecked()) {
						MyCalculatorOrderActivity.vehicleTax = three;
					}
					// Recomputes the deductible text with the new third-party amount, using the
					// same constants as updatePrices.
					deductibleText.setText("" + Math.round(((compulsoryFlag ? 550 : 459) + (int) Math.round(price * 0.01088) + three) * 0.2));
					noDeductibleText.setText("" + Math.round(three * 0.2));
					// Stored fees change only for boxes that are ticked; unticked ones stay 0 and
					// take the new amount when they are ticked later.
					if (deductibleCheck.isChecked()) {
						MyCalculatorOrderActivity.nonDeductibleFee = (int) Math.round(
								(MyCalculatorOrderActivity.vehicleTax + MyCalculatorOrderActivity.commercialInsurance) * 0.2);
					}
					if (noDeductibleCheck.isChecked()) {
						// Must run after vehicleTax is updated above, or the surcharge would use
						// the old third-party amount.
						MyCalculatorOrderActivity.vehicleTaxSurcharge = (int) Math.round(MyCalculatorOrderActivity.vehicleTax * 0.2);
					}
				}
				break;

			case 2:
				if (resultCode == RESULT_OK) {
					Calculator glassOption = (Calculator) data.getSerializableExtra("calculator");
					glassType.setText(glassOption.name);
					glassText.setText(glassOption.type);
					int pos = data.getIntExtra("pos", -1);
					// Clears every check flag before setting the chosen index, so at most one
					// import option stays marked.
					for (int i = 0; i < CalculatorData.getImportList(price).size(); i++) {
						CalculatorData.getImportList(price).get(i).check = false;
					}
					CalculatorData.getImportList(price).get(pos).check = true;
					if (glassCheck.isChecked()) {
						// Uses CalculatorData's current import type rather than glassOption.type,
						// so it relies on the selection just marked above.
						MyCalculatorOrderActivity.glassInsurance = Integer.valueOf(CalculatorData.getImportType(price));
					}
				}
				break;

			case 3:
				if (resultCode == RESULT_OK) {
					Calculator scratchOption = (Calculator) data.getSerializableExtra("calculator");
					scratchType.setText(scratchOption.name);
					scratchText.setText(scratchOption.type);
					int pos = data.getIntExtra("pos", -1);
					// The selection must be updated before getCoverageType is read below, or
					// plateFee would take the previous coverage amount.
					CalculatorData.selectCoverage(pos);
					if (scratchCheck.isChecked()) {
						MyCalculatorOrderActivity.plateFee = Integer.valueOf(CalculatorData.getCoverageType(price));
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.caculator_insurance_three_ck:
				if (isChecked) {
					if (lossCheck.isChecked()) {
						deductibleCheck.setEnabled(true);
					} else {
						deductibleCheck.setEnabled(false);
					}
					noDeductibleCheck.setEnabled(true);
					// Stores the parsed third-party amount, so dependent fees computed later use
					// it.
					MyCalculatorOrderActivity.vehicleTax = Integer.valueOf(CalculatorData.getInsuranceType(MyCalculatorOrderActivity.isHighRiskCompulsory));
				} else {
					deductibleCheck.setEnabled(false);
					noDeductibleCheck.setEnabled(false);
					// Unticking the dependent boxes calls this listener again for each one, which
					// zeroes nonDeductibleFee and vehicleTaxSurcharge.
					deductibleCheck.setChecked(false);
					noDeductibleCheck.setChecked(false);
					// Set after the cascade above; the cascade zeroes the dependent fees whatever
					// vehicleTax is, so this order is harmless.
					MyCalculatorOrderActivity.vehicleTax = 0;
				}
				break;

			case R.id.caculator_insurance_loss_ck:
				if (isChecked) {
					theftCheck.setEnabled(true);
					if (threePartyCheck.isChecked()) {
						deductibleCheck.setEnabled(true);
					} else {
						deductibleCheck.setEnabled(false);
					}
					// Same formula as the loss text in updatePrices, so the stored amount equals
					// the shown one.
					if (!compulsoryFlag) {
						MyCalculatorOrderActivity.commercialInsurance = 459 + (int) Math.round(price * 0.01088);
					} else {
						MyCalculatorOrderActivity.commercialInsurance = 550 + (int) Math.round(price * 0.01088);
					}
				} else {
					theftCheck.setEnabled(false);
					// Unticking re-enters this listener for theft and deductible, zeroing
					// thirdPartyInsurance and nonDeductibleFee.
					theftCheck.setChecked(false);
					deductibleCheck.setEnabled(false);
					deductibleCheck.setChecked(false);
					MyCalculatorOrderActivity.commercialInsurance = 0;
				}
				break;

			case R.id.caculator_insurance_theft_ck:
				if (isChecked) {
					if (!compulsoryFlag) {
						MyCalculatorOrderActivity.thirdPartyInsurance = 102 + (int) Math.round(price * 0.004505);
					} else {
						MyCalculatorOrderActivity.thirdPartyInsurance = 119 + (int) Math.round(price * 0.00374);
					}
				} else {
					MyCalculatorOrderActivity.thirdPartyInsurance = 0;
				}
				break;

			case R.id.caculator_insurance_glass_ck:
				if (isChecked) {
					// Reads the currently selected import type, so a later glass pick while ticked
					// overwrites it in onActivityResult.
					MyCalculatorOrderActivity.glassInsurance = Integer.valueOf(CalculatorData.getImportType(price));
				} else {
					MyCalculatorOrderActivity.glassInsurance = 0;
				}
				break;

			case R.id.caculator_insurance_nature_ck:
				if (isChecked) {
					// Example: price 200000 stores round(300.0) = 300, matching the displayed
					// text.
					MyCalculatorOrderActivity.theftInsurance = (int) Math.round(price * 0.0015);
				} else {
					MyCalculatorOrderActivity.theftInsurance = 0;
				}
				break;

			case R.id.caculator_insurance_deductible_ck:
				if (isChecked) {
					// Uses vehicleTax and commercialInsurance as stored at the moment of checking;
					// a new third-party pick updates it too. Example: (1000 + 1547) * 0.2 = 509.4,
					// which rounds to 509.
					MyCalculatorOrderActivity.nonDeductibleFee = (int) Math.round(
							(MyCalculatorOrderActivity.vehicleTax + MyCalculatorOrderActivity.commercialInsurance) * 0.2);
				} else {
					MyCalculatorOrderActivity.nonDeductibleFee = 0;
				}
				break;

			case R.id.caculator_insurance_no_ck:
				if (isChecked) {
					// Example: a third-party amount of 1000 stores round(200.0) = 200; if third
					// party is unticked, vehicleTax is 0 and the surcharge is 0.
					MyCalculatorOrderActivity.vehicleTaxSurcharge = (int) Math.round(MyCalculatorOrderActivity.vehicleTax * 0.2);
				} else {
					MyCalculatorOrderActivity.vehicleTaxSurcharge = 0;
				}
				break;

			case R.id.caculator_insurance_poeple_ck:
				if (isChecked) {
					// Fixed amount, equal to the passenger text set in updatePrices.
					MyCalculatorOrderActivity.serviceFee = 50;
				} else {
					MyCalculatorOrderActivity.serviceFee = 0;
				}
				break;

			case R.id.caculator_insurance_scratch_ck:
				if (isChecked) {
					// Uses the coverage type selected in CalculatorData, which a scratch pick
					// updates through selectCoverage.
					MyCalculatorOrderActivity.plateFee = Integer.valueOf(CalculatorData.getCoverageType(price));
				} else {
					MyCalculatorOrderActivity.plateFee = 0;
				}
				break;

			default:
				break;
		}
	}
}
