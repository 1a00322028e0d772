/*
 * Shows the must-pay amounts passed in as int extras, and lets the user pick a displacement band
 * and a seat band through CalculatorSelectAction. The labels start from the rows currently checked
 * in CalculatorData. Each pick replaces both the label and the amount shown, and its index is
 * written back into CalculatorData's shared list. Leaving through the back press or the back
 * layout returns the shown labels and amounts as strings.
 */
package com.norvitix.activity.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.entity.Calculator;

public class MustSpendAction extends BaseActivity {

    private int purchaseTax;
    private int travel;
    private int compulsoryInsurance;
    private String travelType;
    private String compulsoryInsuranceType;

    private TextView purchaseTaxView;
    private TextView travelView;
    private TextView compulsoryInsuranceView;
    private TextView travelTypeView;
    private TextView compulsoryInsuranceTypeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_must_spend_action);
        // When the caller omits an amount, it defaults to 0.
        purchaseTax = getIntent().getIntExtra("purchaseTax", 0);
        travel = getIntent().getIntExtra("travel", 0);
        compulsoryInsurance = getIntent().getIntExtra("compulsoryInsurance", 0);
        travelType = getIntent().getStringExtra("travelType");
        compulsoryInsuranceType = getIntent().getStringExtra("compulsoryInsuranceType");
        initUIAcionBar("必要花费");
        initViews();
        fillViews();
    }

    private void initViews() {
        purchaseTaxView = (TextView) findViewById(R.id.must_spend_purchase_tax);
        travelView = (TextView) findViewById(R.id.must_spend_travel);
        compulsoryInsuranceView = (TextView) findViewById(R.id.must_spend_compulsory_insurance);
        travelTypeView = (TextView) findViewById(R.id.must_spend_travel_type);
        compulsoryInsuranceTypeView = (TextView) findViewById(R.id.must_spend_compulsory_insurance_type);
    }

    private void fillViews() {
        purchaseTaxView.setText(purchaseTax + "");
        travelView.setText(travel + "");
        compulsoryInsuranceView.setText(compulsoryInsurance + "");
        // The labels come from CalculatorData's checked rows rather than from the travelType and
        // compulsoryInsuranceType extras, so they match the row the picker shows as checked.
        travelTypeView.setText(CalculatorData.getDisplacementName());
        compulsoryInsuranceTypeView.setText(CalculatorData.getSeatName());
    }

    /**
     * The values are read back from the views, so they include any picks made here; purchaseTax is
     * not part of the result.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("travelType", travelTypeView.getText().toString());
        intent.putExtra("travel", travelView.getText().toString());
        intent.putExtra("compulsoryType", compulsoryInsuranceTypeView.getText().toString());
        intent.putExtra("compulsory", compulsoryInsuranceView.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The back layout returns a result the same way onBackPressed does, rather than simply
        // closing.
        if (v.getId() == R.id.default_back_layout) {
            returnResult();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called; returnResult sets RESULT_OK and finishes
        // instead.
        returnResult();
    }

    public void onJumpClick(View view) {
        switch (view.getId()) {
            case R.id.must_spend_travel_rl:
                Intent travelIntent = new Intent(MustSpendAction.this, CalculatorSelectAction.class);
                // Request code 1 marks the displacement pick and code 2 the seat pick;
                // onActivityResult dispatches on these codes.
                travelIntent.putExtra("data", CalculatorData.getDisplacementList());
                travelIntent.putExtra("title", "车船使用税");
                startActivityForResult(travelIntent, 1);
                break;

            case R.id.must_spend_compulsory_insurance_rl:
                Intent compulsoryIntent = new Intent(MustSpendAction.this, CalculatorSelectAction.class);
                compulsoryIntent.putExtra("data", CalculatorData.getSeatList());
                compulsoryIntent.putExtra("title", "交强险");
                startActivityForResult(compulsoryIntent, 2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Calculator calculator = (Calculator) data.getSerializableExtra("calculator");
                    travelTypeView.setText(calculator.name);
                    // The row's type becomes the displayed amount; for example, picking the
                    // "2.0-2.5L(含)" row shows 600.
                    travelView.setText(calculator.type);
                    // The picker puts pos with every RESULT_OK it sends; without it, the -1
                    // default would make get(pos) throw.
                    int pos = data.getIntExtra("pos", -1);
                    // The picker changed a copy, so the check is applied again here to the shared
                    // list. getDisplacementList reloads only when the list is empty, so each call
                    // in the loop returns the same list.
                    for (int i=0; i<CalculatorData.getDisplacementList().size(); i++) {
                        CalculatorData.getDisplacementList().get(i).check = false;
                    }
                    CalculatorData.getDisplacementList().get(pos).check = true;
                }
                break;

            case 2:
                if (resultCode == RESULT_OK) {
                    Calculator calculator = (Calculator) data.getSerializableExtra("calculator");
                    compulsoryInsuranceTypeView.setText(calculator.name);
                    compulsoryInsuranceView.setText(calculator.type);
                    // The seat pick follows the same steps as the displacement pick, against the
                    // seat list.
                    int pos = data.getIntExtra("pos", -1);
                    for (int i=0; i<CalculatorData.getSeatList().size(); i++) {
                        CalculatorData.getSeatList().get(i).check = false;
                    }
                    CalculatorData.getSeatList().get(pos).check = true;
                }
                break;
        }
    }
}
