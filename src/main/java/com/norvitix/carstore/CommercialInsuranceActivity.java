/*
 * Shows a grid of commercial insurance items for a car price passed in the intent, with a
 * checkbox, a displayed amount and, for three rows, a picker of options. Amounts are derived from
 * price and the compulsoryInsuranceFlag extra. Every checkbox toggle writes its item's amount into
 * a public static field of BuyCarCalculatorAllFragment, so the totals are shared state rather than
 * values this screen owns. The pickers return through onActivityResult, and leaving the screen
 * sends the chosen labels and amount texts back as the activity result.
 */
package com.norvitix.carstore;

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
import com.norvitix.activity.calculator.BuyCarCalculatorAllFragment;
import com.norvitix.activity.calculator.CalculatorData;
import com.norvitix.activity.calculator.CalculatorSelectAction;
import com.norvitix.entity.Calculator;

public class CommercialInsuranceActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Read from the compulsoryInsuranceFlag extra, false when absent; it selects the 550/119 base
	 * amounts over the 459/102 ones, both on screen and in the stored totals.
	 */
	private boolean compulsoryFlag;
	/**
	 * Car price from the price extra, 0 when absent; every price-based amount, label and option
	 * list on this screen is derived from it.
	 */
	private double price;
	private CheckBox threeCheckBox;
	private CheckBox lossCheckBox;
	private CheckBox theftCheckBox;
	private CheckBox glassCheckBox;
	private CheckBox natureCheckBox;
	private CheckBox deductibleCheckBox;
	private CheckBox noCheckBox;
	private CheckBox peopleCheckBox;
	private CheckBox scratchCheckBox;

	private TextView threeText;
	private TextView lossText;
	private TextView theftText;
	private TextView glassText;
	private TextView natureText;
	private TextView deductibleText;
	private TextView noText;
	private TextView peopleText;
	private TextView scratchText;
	/**
	 * Rows whose taps open the pickers for the three-party, glass and scratch options.
	 */
	private RelativeLayout threeLayout;
	private RelativeLayout glassLayout;
	private RelativeLayout scratchLayout;
	/**
	 * Labels of the option picked for each of those rows; returnResult sends them back alongside
	 * the matching amount texts.
	 */
	private TextView threeTypeText;
	private TextView glassTypeText;
	private TextView scratchTypeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculator_insurance_action);

		initUIAcionBar("商业保险");

		// The order matters: showValues reads price from loadExtras and the views from bindViews,
		// and bindListeners must follow bindViews or it would attach listeners to null fields.
		loadExtras();
		this.bindViews();
		this.bindListeners();

		this.showValues();

		// bindViews has just checked threeCheckBox, so this takes the enabling branch; the
		// deductible and no boxes depend on it.
		if (!threeCheckBox.isChecked()) {
			deductibleCheckBox.setEnabled(false);
			noCheckBox.setEnabled(false);
		} else {
			deductibleCheckBox.setEnabled(true);
			noCheckBox.setEnabled(true);
		}

	}

	private void loadExtras() {
		compulsoryFlag = this.getIntent().getBooleanExtra(
				"compulsoryInsuranceFlag", false);
		price = this.getIntent().getDoubleExtra("price", 0d);
	}

	/**
	 * Sets only the amount and label texts; the static totals in BuyCarCalculatorAllFragment are
	 * left untouched until a box is toggled or a pick returns.
	 */
	private void showValues() {
		threeText
				.setText(CalculatorData
						.getInsuranceType(BuyCarCalculatorAllFragment.isLargeVehicle));
		if (!compulsoryFlag) {
			// With price 100000 this shows 459 + round(1088.0) = 1547, and the compulsory branch
			// below shows 550 + 1088 = 1638.
			lossText.setText((459 + (int) Math.round(0.01088d * price)) + "");
			// With price 100000 this shows 102 + round(450.5) = 553, while the compulsory branch
			// uses a different rate and gives 119 + 374 = 493.
			theftText.setText((102 + (int) Math.round(0.004505d * price)) + "");
			// Twenty percent of the third-party amount plus the loss amount just shown, rounded;
			// getInsuranceType must return a whole number as text or Integer.valueOf throws.
			deductibleText
					.setText((Math
							.round(0.2d
									* (Integer
											.valueOf(CalculatorData
													.getInsuranceType(BuyCarCalculatorAllFragment.isLargeVehicle))
											+ 459 + (int) Math
												.round(0.01088d * price)))) + "");
		} else {
			lossText.setText((550 + (int) Math.round(0.01088d * price)) + "");
			theftText.setText((119 + (int) Math.round(0.00374d * price)) + "");
			deductibleText
					.setText((Math
							.round(0.2d
									* (Integer
											.valueOf(CalculatorData
													.getInsuranceType(BuyCarCalculatorAllFragment.isLargeVehicle))
											+ 550 + (int) Math
												.round(0.01088d * price)))) + "");
		}

		glassText.setText(CalculatorData.getImportType(price));
		// For price 100000 this is round(150.0) = 150.
		natureText.setText(Math.round(0.0015d * price) + "");
		noText.setText(Math
				.round(0.2d
						* Integer
								.valueOf(CalculatorData
										.getInsuranceType(BuyCarCalculatorAllFragment.isLargeVehicle)))
				+ "");
		peopleText.setText("50");
		// Fixed scratch amount by price band: below 300000 shows 570, 300000 to 500000 inclusive
		// shows 900, above 500000 shows 1100.
		if (price < 300000) {
			scratchText.setText("570");
		} else if (price >= 300000 && price <= 500000) {
			scratchText.setText("900");
		} else if (price > 500000) {
			scratchText.setText("1100");
		}
		threeTypeText
				.setText(CalculatorData
						.getInsuranceName(BuyCarCalculatorAllFragment.isLargeVehicle));
		glassTypeText.setText(CalculatorData.getImportName(price));
		scratchTypeText.setText(CalculatorData.getCoverageName(price));
	}

	private void bindViews() {
		this.threeCheckBox = (CheckBox) this
				.findViewById(R.id.caculator_insurance_three_ck);
		this.lossCheckBox = (CheckBox) this
				.findViewById(R.id.caculator_insurance_loss_ck);
		this.theftCheckBox = (CheckBox) this
				.findViewById(R.id.caculator_insurance_theft_ck);
		this.glassCheckBox = (CheckBox) this
				.findViewById(R.id.caculator_insurance_glass_ck);
		this.natureCheckBox = (CheckBox) this
				.findViewById(R.id.caculator_insurance_nature_ck);
		this.deductibleCheckBox = (CheckBox) this
				.findViewById(R.id.caculator_insurance_deductible_ck);
		this.noCheckBox = (CheckBox) this
				.findViewById(R.id.caculator_insurance_no_ck);
		this.peopleCheckBox = (CheckBox) this
				.findViewById(R.id.caculator_insurance_poeple_ck);
		this.scratchCheckBox = (CheckBox) this
				.findViewById(R.id.caculator_insurance_scratch_ck);
		// These boxes are checked before bindListeners attaches this activity as their listener,
		// so the initial checks fire no onCheckedChanged and write none of the static totals.
		threeCheckBox.setChecked(true);
		lossCheckBox.setChecked(true);
		theftCheckBox.setChecked(true);
		glassCheckBox.setChecked(true);
		natureCheckBox.setChecked(true);
		deductibleCheckBox.setChecked(true);
		noCheckBox.setChecked(true);
		peopleCheckBox.setChecked(true);
		scratchCheckBox.setChecked(true);

		this.threeText = (TextView) this
				.findViewById(R.id.caculator_insurance_three_text);
		this.lossText = (TextView) this
				.findViewById(R.id.caculator_insurance_loss_text);
		this.theftText = (TextView) this
				.findViewById(R.id.caculator_insurance_theft_text);
		this.glassText = (TextView) this
				.findViewById(R.id.caculator_insurance_glass_text);
		this.natureText = (TextView) this
				.findViewById(R.id.caculator_insurance_nature_text);
		this.deductibleText = (TextView) this
				.findViewById(R.id.caculator_insurance_deductible_text);
		this.noText = (TextView) this
				.findViewById(R.id.caculator_insurance_no_text);
		this.peopleText = (TextView) this
				.findViewById(R.id.caculator_insurance_poeple_text);
		this.scratchText = (TextView) this
				.findViewById(R.id.caculator_insurance_scratch_text);

		this.threeLayout = (RelativeLayout) this
				.findViewById(R.id.caculator_insurance_three_rl);
		this.glassLayout = (RelativeLayout) this
				.findViewById(R.id.caculator_insurance_glass_rl);
		this.scratchLayout = (RelativeLayout) this
				.findViewById(R.id.caculator_insurance_scratch_rl);

		this.threeTypeText = (TextView) this
				.findViewById(R.id.caculator_insurance_three_type);
		this.glassTypeText = (TextView) this
				.findViewById(R.id.caculator_insurance_glass_type);
		this.scratchTypeText = (TextView) this
				.findViewById(R.id.caculator_insurance_scratch_type);

	}

	private void bindListeners() {
		threeLayout.setOnClickListener(this);
		glassLayout.setOnClickListener(this);
		scratchLayout.setOnClickListener(this);
		this.threeCheckBox.setOnCheckedChangeListener(this);
		this.lossCheckBox.setOnCheckedChangeListener(this);
		this.theftCheckBox.setOnCheckedChangeListener(this);
		this.glassCheckBox.setOnCheckedChangeListener(this);
		this.natureCheckBox.setOnCheckedChangeListener(this);
		this.deductibleCheckBox.setOnCheckedChangeListener(this);
		this.noCheckBox.setOnCheckedChangeListener(this);
		this.peopleCheckBox.setOnCheckedChangeListener(this);
		this.scratchCheckBox.setOnCheckedChangeListener(this);
	}

	/**
	 * Back press and the back-layout click both end here, so leaving always reports RESULT_OK with
	 * whatever labels and amounts are currently on screen.
	 */
	private void returnResult() {
		Intent i = new Intent();
		i.putExtra("threeType", threeTypeText.getText().toString());
		i.putExtra("three", threeText.getText().toString());
		i.putExtra("glassType", glassTypeText.getText().toString());
		i.putExtra("glass", glassText.getText().toString());
		i.putExtra("scratchType", scratchTypeText.getText().toString());
		i.putExtra("scratch", scratchText.getText().toString());
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	@Override
	public void onBackPressed() {
		this.returnResult();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request codes 1, 2 and 3 opened here are the cases onActivityResult switches on.
		case R.id.caculator_insurance_three_rl:
			Intent i = new Intent(this, CalculatorSelectAction.class);
			i.putExtra("data",
					CalculatorData.getInsuranceList(compulsoryFlag));
			i.putExtra("title", "第三者责任险");
			startActivityForResult(i, 1);
			break;
		case R.id.caculator_insurance_glass_rl:
			Intent i2 = new Intent(this, CalculatorSelectAction.class);
			i2.putExtra("data", CalculatorData.getImportList(price));
			i2.putExtra("title", "玻璃单独破碎险");
			startActivityForResult(i2, 2);
			break;
		case R.id.caculator_insurance_scratch_rl:
			Intent i3 = new Intent(this, CalculatorSelectAction.class);
			i3.putExtra("data", CalculatorData.getCoverageList(price));
			i3.putExtra("title", "车身划痕险");
			startActivityForResult(i3, 3);
			break;
		case R.id.default_back_layout:
			this.returnResult();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// 第三者责任
			if (resultCode == Activity.RESULT_OK) {
				// The picker returns the chosen Calculator entry and its pos; name becomes the
				// label and type the displayed amount.
				Calculator c = (Calculator) data
						.getSerializableExtra("calculator");
				threeTypeText.setText(c.name);
				threeText.setText(c.type);
				CalculatorData.selectInsurance(data.getIntExtra("pos", -1));

				// Read again after selectInsurance so the new pick drives the amounts;
				// insuranceBase only changes while threeCheckBox is checked, which keeps it 0
				// while that coverage is off.
				int three = Integer.valueOf(CalculatorData
						.getInsuranceType(BuyCarCalculatorAllFragment.isLargeVehicle));
				if (threeCheckBox.isChecked()) {
					BuyCarCalculatorAllFragment.insuranceBase = three;
				}
				// Refreshes the two amounts that depend on the third-party pick, then updates
				// their stored totals only for boxes that are checked, using the insuranceBase
				// just set.
				deductibleText.setText(Math.round(0.2d * (three
						+ (compulsoryFlag ? 550 : 459) + (int) Math
							.round(0.01088d * price))) + "");
				noText.setText(Math.round(0.2d * three) + "");
				if (deductibleCheckBox.isChecked()) {
					BuyCarCalculatorAllFragment.scratchInsurance = (int) Math
							.round(0.2 * (BuyCarCalculatorAllFragment.insuranceBase + BuyCarCalculatorAllFragment.damageInsurance));
				}
				if (noCheckBox.isChecked()) {
					BuyCarCalculatorAllFragment.passengerInsurance = (int) Math
							.round(0.2 * BuyCarCalculatorAllFragment.insuranceBase);
				}
			}
			break;
		case 2:
			// 玻璃单独破碎
			if (resultCode == Activity.RESULT_OK) {
				Calculator c = (Calculator) data
						.getSerializableExtra("calculator");
				glassTypeText.setText(c.name);
				glassText.setText(c.type);
				int pos = data.getIntExtra("pos", -1);
				// Clears the check flag on each entry of the import list for this price and then
				// sets it on the returned position, so a single entry stays marked.
				for (int tt = 0; tt < CalculatorData.getImportList(price).size(); tt++) {
					((Calculator) CalculatorData.getImportList(price).get(tt)).check = false;
				}
				((Calculator) CalculatorData.getImportList(price).get(pos)).check = true;
				// The stored glass amount is re-read for the new selection only while the glass
				// box is checked; otherwise the total stays 0.
				if (glassCheckBox.isChecked()) {
					BuyCarCalculatorAllFragment.theftInsurance = Integer
							.valueOf(CalculatorData.getImportType(price));
				}
			}
			break;
		case 3:
			// 车身划痕
			if (resultCode == Activity.RESULT_OK) {
				Calculator c = (Calculator) data
						.getSerializableExtra("calculator");
				scratchTypeText.setText(c.name);
				scratchText.setText(c.type);
				// Records the picked position before getCoverageType is read, so the stored amount
				// follows the new pick.
				CalculatorData.selectCoverage(data.getIntExtra("pos", -1));
				if (scratchCheckBox.isChecked()) {
					BuyCarCalculatorAllFragment.personalAccidentInsurance = Integer
							.valueOf(CalculatorData.getCoverageType(price));
				}
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each box sets its own static total to its amount when checked and to 0 when unchecked;
		// calls to setChecked inside a branch fire this method again for the affected box, which
		// is how dependent totals get cleared.
		switch (buttonView.getId()) {
		case R.id.caculator_insurance_three_ck:
			// The deductible box needs both this box and the loss box checked, so it is re-enabled
			// only when loss is also on.
			if (isChecked) {
				if (lossCheckBox.isChecked()) {
					deductibleCheckBox.setEnabled(true);
				} else {
					deductibleCheckBox.setEnabled(false);
				}
				noCheckBox.setEnabled(true);
				BuyCarCalculatorAllFragment.insuranceBase = Integer
						.valueOf(CalculatorData
								.getInsuranceType(BuyCarCalculatorAllFragment.isLargeVehicle));
			} else {
				// Unchecking the dependent boxes re-enters this method for each one that was
				// checked, zeroing scratchInsurance and passengerInsurance as well as
				// insuranceBase.
				deductibleCheckBox.setEnabled(false);
				noCheckBox.setEnabled(false);
				deductibleCheckBox.setChecked(false);
				noCheckBox.setChecked(false);
				BuyCarCalculatorAllFragment.insuranceBase = 0;
			}
			break;
		case R.id.caculator_insurance_loss_ck:
			if (isChecked) {
				theftCheckBox.setEnabled(true);
				if (threeCheckBox.isChecked()) {
					deductibleCheckBox.setEnabled(true);
				} else {
					deductibleCheckBox.setEnabled(false);
				}

				// Same amount as the loss text in showValues, e.g. 1547 or 1638 for price 100000.
				if (!compulsoryFlag) {
					BuyCarCalculatorAllFragment.damageInsurance = 459
							+ (int) Math.round(0.01088d * price);
				} else {
					BuyCarCalculatorAllFragment.damageInsurance = 550
							+ (int) Math.round(0.01088d * price);
				}

			} else {
				// Unchecking theft and deductible re-enters this method and zeroes
				// thirdPartyInsurance and scratchInsurance, so no dependent total outlives the
				// loss coverage.
				theftCheckBox.setEnabled(false);
				theftCheckBox.setChecked(false);
				deductibleCheckBox.setEnabled(false);
				deductibleCheckBox.setChecked(false);
				BuyCarCalculatorAllFragment.damageInsurance = 0;
			}

			break;
		case R.id.caculator_insurance_theft_ck:
			if (isChecked) {
				// Matches the theft text shown in showValues for the same flag, e.g. 553 or 493
				// for price 100000.
				if (!compulsoryFlag) {
					BuyCarCalculatorAllFragment.thirdPartyInsurance = 102
							+ (int) Math.round(0.004505d * price);
				} else {
					BuyCarCalculatorAllFragment.thirdPartyInsurance = 119
							+ (int) Math.round(0.00374d * price);
				}
			} else {
				BuyCarCalculatorAllFragment.thirdPartyInsurance = 0;
			}
			break;
		case R.id.caculator_insurance_glass_ck:
			// The glass row's amount for this price is stored in theftInsurance, the same field
			// the glass picker result updates.
			if (isChecked) {
				BuyCarCalculatorAllFragment.theftInsurance = Integer
						.valueOf(CalculatorData.getImportType(price));
			} else {
				BuyCarCalculatorAllFragment.theftInsurance = 0;
			}
			break;
		case R.id.caculator_insurance_nature_ck:
			if (isChecked) {
				// The nature row's amount, round(0.0015 * price), is stored in glassInsurance.
				BuyCarCalculatorAllFragment.glassInsurance = (int) Math
						.round(0.0015 * price);
			} else {
				BuyCarCalculatorAllFragment.glassInsurance = 0;
			}
			break;
		case R.id.caculator_insurance_deductible_ck:
			if (isChecked) {
				// Uses insuranceBase and damageInsurance as they stand now and is recomputed when
				// this box toggles or the third-party pick changes. e.g. 1000 + 1547 gives
				// round(509.4) = 509.
				BuyCarCalculatorAllFragment.scratchInsurance = (int) Math
						.round(0.2 * (BuyCarCalculatorAllFragment.insuranceBase + BuyCarCalculatorAllFragment.damageInsurance));
			} else {
				BuyCarCalculatorAllFragment.scratchInsurance = 0;
			}
			break;
		case R.id.caculator_insurance_no_ck:
			if (isChecked) {
				// Twenty percent of the current insuranceBase, so it is 0 whenever the third-party
				// box is off.
				BuyCarCalculatorAllFragment.passengerInsurance = (int) Math
						.round(0.2 * BuyCarCalculatorAllFragment.insuranceBase);
			} else {
				BuyCarCalculatorAllFragment.passengerInsurance = 0;
			}
			break;
		case R.id.caculator_insurance_poeple_ck:
			if (isChecked) {
				// Fixed at 50, the same value showValues displays for this row.
				BuyCarCalculatorAllFragment.driverInsurance = 50;
			} else {
				BuyCarCalculatorAllFragment.driverInsurance = 0;
			}
			break;
		case R.id.caculator_insurance_scratch_ck:
			// The scratch row's amount for the current coverage pick is stored in
			// personalAccidentInsurance.
			if (isChecked) {
				BuyCarCalculatorAllFragment.personalAccidentInsurance = Integer
						.valueOf(CalculatorData.getCoverageType(price));
			} else {
				BuyCarCalculatorAllFragment.personalAccidentInsurance = 0;
			}
			break;
		}
	}
}
