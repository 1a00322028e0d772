/*
 * Lets the user choose commercial insurance coverages for a car and keeps each chosen premium in a
 * static field of BuyCarCalculatorAllFragment, where zero means not chosen. The car price and the
 * compulsoryInsuranceFlag extra feed the premium formulas, and the flag picks between two sets of
 * constants. onCreate restores check states from the static fields before any listener is
 * attached, then fills the premium texts and enables the deductible options. Each check change
 * writes or zeroes its static field at once, and three rows open CalculatorSelectAction to pick a
 * tier. Leaving by the back key or the back layout always returns RESULT_OK with the chosen tier
 * names and amounts.
 */
package com.norvitix.activity.calculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.entity.Calculator;

public class CalculatorInsuranceAction extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private CheckBox threeCheck;
	private CheckBox lossCheck;
	private CheckBox theftCheck;
	private CheckBox glassCheck;
	private CheckBox natureCheck;
	private CheckBox deductibleCheck;
	private CheckBox noDeductibleCheck;
	private CheckBox peopleCheck;
	private CheckBox scratchCheck;

	private TextView threeText;
	private TextView lossText;
	private TextView theftText;
	private TextView glassText;
	private TextView natureText;
	private TextView deductibleText;
	private TextView noDeductibleText;
	private TextView peopleText;
	private TextView scratchText;

	private RelativeLayout threeRl;
	private RelativeLayout glassRl;
	private RelativeLayout scratchRl;

	private TextView threeType;
	private TextView glassType;
	private TextView scratchType;

	/**
	 * Copy of the vehicle flag sent by the caller; it picks between the two sets of loss and theft
	 * constants.
	 */
	private boolean compulsoryFlag;

	/**
	 * Car price, which drives the percentage premiums and the price-tiered lists.
	 */
	private double price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculator_insurance_action);
		initUIAcionBar("商业保险");
		// readIntent must come before fillValues, which reads price and compulsoryFlag. findViews
		// sets the check states before setListeners attaches the listener, so restoring them does
		// not overwrite the static premiums.
		readIntent();
		findViews();
		setListeners();
		fillValues();
		// Both deductible options need third-party cover checked, and deductibleCheck also needs
		// loss cover.
		if (!threeCheck.isChecked()) {
			deductibleCheck.setEnabled(false);
			noDeductibleCheck.setEnabled(false);
		} else {
			deductibleCheck.setEnabled(lossCheck.isChecked());
			noDeductibleCheck.setEnabled(true);
		}
	}

	private void readIntent() {
		compulsoryFlag = getIntent().getBooleanExtra("compulsoryInsuranceFlag", false);
		// A missing extra gives 0, so each percentage premium falls back to its fixed part.
		price = getIntent().getDoubleExtra("price", 0L);

	}

	/**
	 * fillValues
	 */
	private void fillValues() {
		threeText.setText(CalculatorData.getInsuranceType(BuyCarCalculatorAllFragment.isLargeVehicle));
		// Example with a price of 100000 and the flag false: loss is 1088 + 459 = 1547, theft is
		// round(450.5) + 102 = 553, and deductible is 20 percent of the third-party amount plus
		// 1547, rounded.
		if (!compulsoryFlag) {
			lossText.setText(((int) Math.round(price * 0.01088) + 459) + "");
			theftText.setText(((int) Math.round(price * 0.004505) + 102) + "");
			deductibleText.setText(Math.round(
					(Integer.valueOf(CalculatorData.getInsuranceType(BuyCarCalculatorAllFragment.isLargeVehicle))
							+ ((int) Math.round(price * 0.01088) + 459)) * 0.2) + "");
		} else {
			lossText.setText(((int) Math.round(price * 0.01088) + 550) + "");
			theftText.setText(((int) Math.round(price * 0.00374) + 119) + "");
			deductibleText.setText(Math.round(
					(Integer.valueOf(CalculatorData.getInsuranceType(BuyCarCalculatorAllFragment.isLargeVehicle))
							+ ((int) Math.round(price * 0.01088) + 550)) * 0.2) + "");
		}

		glassText.setText(CalculatorData.getImportType(price));
		// Example: a price of 100000 gives 150.
		natureText.setText((Math.round(price * 0.0015) + ""));
		// 20 percent of the third-party amount, rounded; 1000 gives 200.
		noDeductibleText
				.setText((Math.round(Integer.valueOf(CalculatorData.getInsuranceType(BuyCarCalculatorAllFragment.isLargeVehicle)) * 0.2))
						+ "");
		peopleText.setText("50");
		// Scratch tiers by price: below 300000 gives 570, 300000 to 500000 inclusive gives 900,
		// and above 500000 gives 1100.
		if (price < 300000) {
			scratchText.setText("570");
		} else if (price >= 300000 && price <= 500000) {
			scratchText.setText("900");
		} else if (price > 500000) {
			scratchText.setText("1100");
		}

		// 商业险类型名称
		threeType.setText(CalculatorData.getInsuranceName(BuyCarCalculatorAllFragment.isLargeVehicle));
		// 进口车多少款名称
		glassType.setText(CalculatorData.getImportName(price));
		scratchType.setText(CalculatorData.getCoverageName(price));

	}

	/**
	 * findViews
	 */
	private void findViews() {
		threeCheck = (CheckBox) findViewById(R.id.caculator_insurance_three_ck);
		lossCheck = (CheckBox) findViewById(R.id.caculator_insurance_loss_ck);
		theftCheck = (CheckBox) findViewById(R.id.caculator_insurance_theft_ck);
		glassCheck = (CheckBox) findViewById(R.id.caculator_insurance_glass_ck);
		natureCheck = (CheckBox) findViewById(R.id.caculator_insurance_nature_ck);
		deductibleCheck = (CheckBox) findViewById(R.id.caculator_insurance_deductible_ck);
		noDeductibleCheck = (CheckBox) findViewById(R.id.caculator_insurance_no_ck);
		peopleCheck = (CheckBox) findViewById(R.id.caculator_insurance_poeple_ck);
		scratchCheck = (CheckBox) findViewById(R.id.caculator_insurance_scratch_ck);

		// Each box starts checked when its static premium is nonzero. onCheckedChanged uses the
		// same pairing: threeCheck–insuranceBase, lossCheck–damageInsurance,
		// theftCheck–thirdPartyInsurance, glassCheck–theftInsurance, natureCheck–glassInsurance,
		// deductibleCheck–scratchInsurance, noDeductibleCheck–passengerInsurance,
		// peopleCheck–driverInsurance, scratchCheck–personalAccidentInsurance.
		if (BuyCarCalculatorAllFragment.insuranceBase == 0) {
			threeCheck.setChecked(false);
		} else {
			threeCheck.setChecked(true);
		}
		if (BuyCarCalculatorAllFragment.damageInsurance == 0) {
			lossCheck.setChecked(false);
		} else {
			lossCheck.setChecked(true);
		}
		if (BuyCarCalculatorAllFragment.thirdPartyInsurance == 0) {
			theftCheck.setChecked(false);
		} else {
			theftCheck.setChecked(true);
		}
		if (BuyCarCalculatorAllFragment.theftInsurance == 0) {
			glassCheck.setChecked(false);
		} else {
			glassCheck.setChecked(true);
		}
		if (BuyCarCalculatorAllFragment.glassInsurance == 0) {
			natureCheck.setChecked(false);
		} else {
			natureCheck.setChecked(true);
		}
		if (BuyCarCalculatorAllFragment.scratchInsurance == 0) {
			deductibleCheck.setChecked(false);
		} else {
			deductibleCheck.setChecked(true);
		}
		if (BuyCarCalculatorAllFragment.passengerInsurance == 0) {
			noDeductibleCheck.setChecked(false);
		} else {
			noDeductibleCheck.setChecked(true);
		}
		if (BuyCarCalculatorAllFragment.driverInsurance == 0) {
			peopleCheck.setChecked(false);
		} else {
			peopleCheck.setChecked(true);
		}
		if (BuyCarCalculatorAllFragment.personalAccidentInsurance == 0) {
			scratchCheck.setChecked(false);
		} else {
			scratchCheck.setChecked(true);
		}

		threeText = (TextView) findViewById(R.id.caculator_insurance_three_text);
		lossText = (TextView) findViewById(R.id.caculator_insurance_loss_text);
		theftText = (TextView) findViewById(R.id.caculator_insurance_theft_text);
		glassText = (TextView) findViewById(R.id.caculator_insurance_glass_text);
		natureText = (TextView) findViewById(R.id.caculator_insurance_nature_text);
		deductibleText = (TextView) findViewById(R.id.caculator_insurance_deductible_text);
		noDeductibleText = (TextView) findViewById(R.id.caculator_insurance_no_text);
		peopleText = (TextView) findViewById(R.id.caculator_insurance_poeple_text);
		scratchText = (TextView) findViewById(R.id.caculator_insurance_scratch_text);

		threeRl = (RelativeLayout) findViewById(R.id.caculator_insurance_three_rl);
		glassRl = (RelativeLayout) findViewById(R.id.caculator_insurance_glass_rl);
		scratchRl = (RelativeLayout) findViewById(R.id.caculator_insurance_scratch_rl);

		threeType = (TextView) findViewById(R.id.caculator_insurance_three_type);
		glassType = (TextView) findViewById(R.id.caculator_insurance_glass_type);
		scratchType = (TextView) findViewById(R.id.caculator_insurance_scratch_type);
	}

	/**
	 * setListeners
	 */
	private void setListeners() {
		// Row clicks are handled in onClick and check changes in onCheckedChanged.
		threeRl.setOnClickListener(this);
		glassRl.setOnClickListener(this);
		scratchRl.setOnClickListener(this);
		threeCheck.setOnCheckedChangeListener(this);
		lossCheck.setOnCheckedChangeListener(this);
		theftCheck.setOnCheckedChangeListener(this);
		glassCheck.setOnCheckedChangeListener(this);
		natureCheck.setOnCheckedChangeListener(this);
		deductibleCheck.setOnCheckedChangeListener(this);
		noDeductibleCheck.setOnCheckedChangeListener(this);
		peopleCheck.setOnCheckedChangeListener(this);
		scratchCheck.setOnCheckedChangeListener(this);

	}

	/**
	 * 点击返回键
	 */
	private void returnResult() {
		// Only display strings are returned, because the premiums themselves are already in the
		// static fields.
		Intent info = new Intent();
		info.putExtra("threeType", threeType.getText().toString());
		info.putExtra("three", threeText.getText().toString());
		info.putExtra("glassType", glassType.getText().toString());
		info.putExtra("glass", glassText.getText().toString());
		info.putExtra("scratchType", scratchType.getText().toString());
		info.putExtra("scratch", scratchText.getText().toString());
		setResult(Activity.RESULT_OK, info);
		finish();
	}

	/**
	 * 点击返回键
	 */
	@Override
	public void onBackPressed() {
		// The back key never cancels; it always returns RESULT_OK through returnResult.
		returnResult();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.caculator_insurance_three_rl:
			Intent three = new Intent(this, CalculatorSelectAction.class);
			// compulsoryFlag chooses which third-party list is offered; request codes 1 to 3 come
			// back to onActivityResult.
			three.putExtra("data", CalculatorData.getInsuranceList(compulsoryFlag));
			three.putExtra("title", "第三者责任险");
			startActivityForResult(three, 1);
			break;
		case R.id.caculator_insurance_glass_rl:
			Intent glass = new Intent(this, CalculatorSelectAction.class);
			glass.putExtra("data", CalculatorData.getImportList(price));
			glass.putExtra("title", "玻璃单独破碎险");
			startActivityForResult(glass, 2);
			break;
		case R.id.caculator_insurance_scratch_rl:
			Intent scratch = new Intent(this, CalculatorSelectAction.class);
			scratch.putExtra("data", CalculatorData.getCoverageList(price));
			scratch.putExtra("title", "车身划痕险");
			startActivityForResult(scratch, 3);
			break;
		case R.id.default_back_layout:
			returnResult();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				Calculator calculator = (Calculator) data.getSerializableExtra("calculator");
				threeType.setText(calculator.name);
				threeText.setText(calculator.type);
				int pos = data.getIntExtra("pos", -1);
				// Records the chosen tier in CalculatorData so that getInsuranceType returns its
				// premium below; pos is -1 if the extra is missing.
				CalculatorData.selectInsurance(pos);
				int three = Integer.valueOf(CalculatorData
						.getInsuranceType(BuyCarCalculatorAllFragment.isLargeVehicle));
				// The new premium is stored only while third-party cover is checked; otherwise
				// insuranceBase stays 0.
				if (threeCheck.isChecked()) {
					BuyCarCalculatorAllFragment.insuranceBase = three;
				}
				// Both texts are always refreshed, but the two dependent premiums are recomputed
				// from the stored base only for boxes that are checked.
				deductibleText.setText(Math.round((three + ((int) Math.round(price * 0.01088) + (compulsoryFlag ? 550 : 459))) * 0.2) + "");
				noDeductibleText.setText(Math.round(three * 0.2) + "");
				if (deductibleCheck.isChecked()) {
					BuyCarCalculatorAllFragment.scratchInsurance = (int) Math
							.round((BuyCarCalculatorAllFragment.insuranceBase + BuyCarCalculatorAllFragment.damageInsurance) * 0.2);
				}
				if (noDeductibleCheck.isChecked()) {
					BuyCarCalculatorAllFragment.passengerInsurance = (int) Math.round(BuyCarCalculatorAllFragment.insuranceBase * 0.2);
				}
			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				Calculator calculator = (Calculator) data.getSerializableExtra("calculator");
				glassType.setText(calculator.name);
				glassText.setText(calculator.type);
				int pos = data.getIntExtra("pos", -1);
				// Clears every mark and then marks the chosen entry so that getImportType(price)
				// reads it; a pos of -1 would make get throw.
				for (int i = 0; i < CalculatorData.getImportList(price).size(); i++) {
					CalculatorData.getImportList(price).get(i).check = false;
				}
				CalculatorData.getImportList(price).get(pos).check = true;
				// Stored in theftInsurance, the field paired with glassCheck.
				if (glassCheck.isChecked()) {
					BuyCarCalculatorAllFragment.theftInsurance = Integer.valueOf(CalculatorData.getImportType(price));
				}
			}
			break;
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				Calculator calculator = (Calculator) data.getSerializableExtra("calculator");
				scratchType.setText(calculator.name);
				scratchText.setText(calculator.type);
				int pos = data.getIntExtra("pos", -1);
				// Records the chosen tier so that getCoverageType(price) returns its amount.
				CalculatorData.selectCoverage(pos);
				if (scratchCheck.isChecked()) {
					BuyCarCalculatorAllFragment.personalAccidentInsurance = Integer.valueOf(CalculatorData.getCoverageType(price));
				}
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.caculator_insurance_three_ck:
			// Third-party cover enables the no-deductible option, and it enables the deductible
			// option only when loss cover is also checked.
			if (isChecked) {
				if (lossCheck.isChecked()) {
					deductibleCheck.setEnabled(true);
				} else {
					deductibleCheck.setEnabled(false);
				}
				noDeductibleCheck.setEnabled(true);
				BuyCarCalculatorAllFragment.insuranceBase = Integer
						.valueOf(CalculatorData.getInsuranceType(BuyCarCalculatorAllFragment.isLargeVehicle));
			} else {
				// Unchecking the two dependent boxes fires this listener for each of them, which
				// zeroes scratchInsurance and passengerInsurance.
				deductibleCheck.setEnabled(false);
				noDeductibleCheck.setEnabled(false);
				deductibleCheck.setChecked(false);
				noDeductibleCheck.setChecked(false);
				BuyCarCalculatorAllFragment.insuranceBase = 0;
			}
			break;
		case R.id.caculator_insurance_loss_ck:
			if (isChecked) {
				// Theft cover can be picked only while loss cover is checked, and the deductible
				// option also needs third-party cover.
				theftCheck.setEnabled(true);
				if (threeCheck.isChecked()) {
					deductibleCheck.setEnabled(true);
				} else {
					deductibleCheck.setEnabled(false);
				}
				if (!compulsoryFlag) {
					// Same formula as the loss text in fillValues: a price of 100000 gives 1547
					// without the flag and 1638 with it.
					BuyCarCalculatorAllFragment.damageInsurance = (int) Math.round(price * 0.01088) + 459;

				} else {
					BuyCarCalculatorAllFragment.damageInsurance = (int) Math.round(price * 0.01088) + 550;
				}
			} else {
				// Unchecking theftCheck and deductibleCheck fires their own cases, which zero
				// thirdPartyInsurance and scratchInsurance.
				theftCheck.setEnabled(false);
				theftCheck.setChecked(false);
				deductibleCheck.setEnabled(false);
				deductibleCheck.setChecked(false);
				BuyCarCalculatorAllFragment.damageInsurance = 0;
			}
			break;
		case R.id.caculator_insurance_theft_ck:
			if (isChecked) {
				if (!compulsoryFlag) {
					// Example at a price of 100000: 553 without the flag, or round(374) + 119 =
					// 493 with it.
					BuyCarCalculatorAllFragment.thirdPartyInsurance = (int) Math.round(price * 0.004505) + 102;

				} else {
					BuyCarCalculatorAllFragment.thirdPartyInsurance = (int) Math.round(price * 0.00374) + 119;
				}
			} else {
				BuyCarCalculatorAllFragment.thirdPartyInsurance = 0;
			}
			break;
		case R.id.caculator_insurance_glass_ck:
			if (isChecked) {
				// Amount of the entry currently marked in the import list for this price, parsed
				// as an integer.
				BuyCarCalculatorAllFragment.theftInsurance = Integer.valueOf(CalculatorData.getImportType(price));
			} else {
				BuyCarCalculatorAllFragment.theftInsurance = 0;
			}
			break;
		case R.id.caculator_insurance_nature_ck:
			if (isChecked) {
				BuyCarCalculatorAllFragment.glassInsurance = (int) Math.round(price * 0.0015);
			} else {
				BuyCarCalculatorAllFragment.glassInsurance = 0;
			}
			break;
		case R.id.caculator_insurance_deductible_ck:
			if (isChecked) {
				// Computed from the premiums at the moment of checking, and again on a new
				// third-party pick. Example: base 1000 and loss 1547 give round(509.4) = 509.
				BuyCarCalculatorAllFragment.scratchInsurance = (int) Math
						.round((BuyCarCalculatorAllFragment.insuranceBase + BuyCarCalculatorAllFragment.damageInsurance) * 0.2);
			} else {
				BuyCarCalculatorAllFragment.scratchInsurance = 0;
			}
			break;
		case R.id.caculator_insurance_no_ck:
			if (isChecked) {
				// Uses insuranceBase as it is when the box is checked; a new third-party pick in
				// onActivityResult recomputes it.
				BuyCarCalculatorAllFragment.passengerInsurance = (int) Math.round(BuyCarCalculatorAllFragment.insuranceBase * 0.2);
			} else {
				BuyCarCalculatorAllFragment.passengerInsurance = 0;
			}
			break;
		case R.id.caculator_insurance_poeple_ck:
			if (isChecked) {
				// Fixed amount, matching the text set in fillValues.
				BuyCarCalculatorAllFragment.driverInsurance = 50;
			} else {
				BuyCarCalculatorAllFragment.driverInsurance = 0;
			}
			break;
		case R.id.caculator_insurance_scratch_ck:
			if (isChecked) {
				// Amount of the marked coverage tier for this price, parsed as an integer.
				BuyCarCalculatorAllFragment.personalAccidentInsurance = Integer.valueOf(CalculatorData.getCoverageType(price));
			} else {
				BuyCarCalculatorAllFragment.personalAccidentInsurance = 0;
			}
			break;
		}

	}

}
