/*
 * Computes and displays the cost of buying a car on a loan. The car name and price come from the
 * launching Intent. The down-payment percentage, loan term and fee amounts come from the shared
 * CalculatorData, and insurance amounts come from static fields of BuyCarCalculatorAllFragment.
 * calculate() is the one place that derives every figure and writes every result TextView, so each
 * picker result in onActivityResult updates a field and then calls it again. Going back returns
 * the down-payment text, first payment and monthly payment to the caller with result code 20.
 */
package com.norvitix.carstore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarAction;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.activity.calculator.BuyCarCalculatorAllFragment;
import com.norvitix.activity.calculator.CalculatorData;
import com.norvitix.activity.calculator.CalculatorSelectAction;
import com.norvitix.activity.calculator.MustSpendAction;
import com.norvitix.entity.Calculator;
import com.norvitix.util.NumberFormatUtil;

/**
 * 购车计算器
 */
public class BuyCarCalculatorActivity extends BaseFragmentActivity {
    private String carName;//车名
    private double carPrice;//车价格
    private TextView loanPrice;//贷款购车总花费
    private TextView carNameText;//车名字
    private TextView bareText;//裸车价格
    private TextView moneyText;//必须花销
    private TextView insuranceText;//商业保险
    private TextView firstPercentText;//首付额度
    private TextView yearText;//还款年限
    private TextView firstText;//首次支付
    private TextView monthText;//每月支付
    private TextView moreText;//多付利息
    private RelativeLayout moneyLayout;//购车必须花销
    private RelativeLayout insuranceLayout;//商业保险
    private RelativeLayout selectCarLayout;//上方选择车辆
    private RelativeLayout firstLayout;//首付额度
    private RelativeLayout yearLayout;//还款年限

    /**
     * Percentage points, not a fraction: calculate divides the price by 100 before multiplying, so
     * 30 means 30% down.
     */
    private double firstPercent;//首付额度
    /**
     * Fraction per month, picked from loanYears inside calculate and set nowhere else.
     */
    private double monthlyRate;//月利率
    private int loanYears;//还款年限
    private double downPayment;//首付款
    private int loanMonths;//还款月数
    private double monthlyPayment;//每月还款额
    /**
     * Sum of all installments (monthlyPayment times loanMonths), so it includes the borrowed
     * principal as well as interest.
     */
    private double totalInterest;//还款总额
    private int purchaseTax;//购置税
    private int miscFee;//其他费用
    private int travelFee;//车船使用税
    private int compulsoryInsurance;//交通强制险
    /**
     * Stored from the MustSpendAction result and passed back to it on the next open; null until
     * that screen has returned once.
     */
    private String travelType;//车船使用税类型
    private String compulsoryInsuranceType;//交通强制险类别
    private Calculator selectedCalculator;//当前点击的计算数据
    /**
     * Sum of purchaseTax, miscFee, travelFee and compulsoryInsurance, rebuilt on every calculate.
     */
    private double taxAndFees=0.0;//购车必须支出费
    private  double insuranceTotal=0.0;//商业保险费用
    private double totalCostValue=0.0;//购车总花销


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_car_calculator);
        initActionBar("计算结果");
        // A missing carPrice extra defaults to 0, which makes the down payment, installments and
        // purchase tax all 0.
        carName = getIntent().getStringExtra("carName");
        carPrice = getIntent().getDoubleExtra("carPrice", 0);
        // Views must be bound before calculate runs, because it writes straight into these
        // TextViews.
        initViews();
        initListeners();
        // Both selections are stored as display names with one trailing character; dropping that
        // character and parsing the rest gives the number, and a remainder that is not an integer
        // throws NumberFormatException here.
        firstPercent = Integer.valueOf(CalculatorData.getDepreciationName().substring(0, CalculatorData.getDepreciationName().length() - 1));
        loanYears = Integer.valueOf(CalculatorData.getYearsName().substring(0, CalculatorData.getYearsName().length() - 1));
        calculate();
        // The labels show the same stripped text, without the final character.
        firstPercentText.setText(CalculatorData.getDepreciationName().substring(0, CalculatorData.getDepreciationName().length() - 1));
        yearText.setText(CalculatorData.getYearsName().substring(0, CalculatorData.getYearsName().length() - 1));
    }
    private void initViews() {
        loanPrice= (TextView) findViewById(R.id.calculator_loan_price);
        carNameText= (TextView) findViewById(R.id.calculator_loan_name);
        bareText= (TextView) findViewById(R.id.calculator_loan_bare);
        moneyText= (TextView) findViewById(R.id.calculator_loan_money);
        insuranceText= (TextView) findViewById(R.id.calculator_loan_insurance);
        moneyLayout = (RelativeLayout) findViewById(R.id.calculator_loan_money_rl);
        insuranceLayout = (RelativeLayout) findViewById(R.id.calculator_loan_insurance_rl);
        firstLayout = (RelativeLayout) findViewById(R.id.calculator_loan_first_rl);
        yearLayout = (RelativeLayout) findViewById(R.id.calculator_loan_year_rl);
        firstPercentText= (TextView) findViewById(R.id.calculator_loan_first_bai);
        yearText= (TextView) findViewById(R.id.calculator_loan_year);
        firstText= (TextView) findViewById(R.id.calculator_loan_first);
        monthText= (TextView) findViewById(R.id.calculator_loan_month);
        moreText= (TextView) findViewById(R.id.calculator_loan_more);
        selectCarLayout= (RelativeLayout) findViewById(R.id.calculator_loan_select_car_rl);
    }
    private void initListeners(){
        moneyLayout.setOnClickListener(this);
        insuranceLayout.setOnClickListener(this);
        firstLayout.setOnClickListener(this);
        yearLayout.setOnClickListener(this);
        selectCarLayout.setOnClickListener(this);
    }
    //计算结果
    private void calculate() {
        // Terms of 1 to 3 years share the lower rate; any other value, including 0 or more than 3,
        // takes 0.005333.
        if (loanYears == 1) {
            monthlyRate = 0.005125;
        } else if (loanYears == 2) {
            monthlyRate = 0.005125;
        } else if (loanYears == 3) {
            monthlyRate = 0.005125;
        } else {
            monthlyRate = 0.005333;
        }
        // Example: price 100000 with firstPercent 30 gives a down payment of 30000, leaving 70000
        // to borrow.
        downPayment = carPrice / 100 * firstPercent;
        loanMonths = loanYears * 12;
        // Equal-installment formula: principal × r × (1+r)^n / ((1+r)^n − 1). With 70000, r =
        // 0.005125 and n = 36, (1+r)^n is about 1.2021, giving about 2134 a month and about 76830
        // over the term. A 100% down payment leaves no principal and a payment of 0.
        monthlyPayment = (carPrice - downPayment) * monthlyRate * Math.pow(monthlyRate + 1, loanMonths) / (Math.pow(monthlyRate + 1, loanMonths) - 1);
        totalInterest = monthlyPayment * loanMonths;

        carNameText.setText(carName);
        bareText.setText(NumberFormatUtil.format2("##,###,###,###",carPrice));
        // Price divided by 1.17, times 0.1, rounded to a whole number: 100000 becomes 8547.
        purchaseTax = (int) Math.round(carPrice / (1 + 0.17) * 0.1);//购置税
        miscFee = 500;//其他费用
        // Both amounts are parsed from CalculatorData strings on every call, so the totals follow
        // whatever CalculatorData holds when calculate runs; a non-numeric string throws
        // NumberFormatException.
        travelFee = Integer.valueOf(CalculatorData.getDisplacementType());//车船使用税
        compulsoryInsurance = Integer.valueOf(CalculatorData.getSeatType());//交通强制保险费
        taxAndFees = purchaseTax + miscFee + travelFee + compulsoryInsurance;
        moneyText.setText(NumberFormatUtil.format2("##,###,###,###",taxAndFees));
        // The insurance total is the sum of static fields shared with BuyCarCalculatorAllFragment,
        // read fresh each time. The result for request 2 recomputes without reading its Intent, so
        // these statics are the only source of the insurance total.
        insuranceTotal = BuyCarCalculatorAllFragment.insuranceBase + BuyCarCalculatorAllFragment.damageInsurance + BuyCarCalculatorAllFragment.thirdPartyInsurance
                + BuyCarCalculatorAllFragment.theftInsurance + BuyCarCalculatorAllFragment.glassInsurance + BuyCarCalculatorAllFragment.scratchInsurance
                + BuyCarCalculatorAllFragment.passengerInsurance + BuyCarCalculatorAllFragment.personalAccidentInsurance + BuyCarCalculatorAllFragment.driverInsurance;

        insuranceText.setText(NumberFormatUtil.format2("##,###,###,###",insuranceTotal));
        totalCostValue=carPrice+taxAndFees+insuranceTotal;

        // Loan total = taxes and fees + insurance + down payment + all installments; in the
        // example that is about 8547 + 500 + fees + insurance + 30000 + 76830.
        loanPrice.setText(NumberFormatUtil.format2("##,###,###,###", taxAndFees+insuranceTotal+downPayment + totalInterest));

        //购车后第一次花的钱= 首付款+购置税+其他费用+车船使用税+交强险+商业险
        firstText.setText(NumberFormatUtil.format2("##,###,###,###",downPayment + taxAndFees + insuranceTotal));
        monthText.setText(NumberFormatUtil.format2("##,###,###,###",monthlyPayment));
        //购车多付的钱
        moreText.setText(NumberFormatUtil.format2("##,###,###,###",downPayment + totalInterest - carPrice));
    }
    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first. Each case then opens a screen whose request
        // code (1 to 5) picks the branch in onActivityResult.
        super.onClick(v);
        switch (v.getId()){
            case R.id.calculator_loan_select_car_rl://上方的选择车辆
                Intent intent = new Intent(context, SelectCarAction.class);
                intent.putExtra("type", 5);
                startActivityForResult(intent, 5);
                break;
            case R.id.calculator_loan_first_rl:
                intent = new Intent(context, CalculatorSelectAction.class);
                // The picker receives the whole shared list; onActivityResult later rewrites its
                // check flags.
                intent.putExtra("data",CalculatorData.getDepreciationList());
                intent.putExtra("title","首付额度");
                startActivityForResult(intent, 3);//首付额度
                break;
            case R.id.calculator_loan_year_rl:
                intent = new Intent(context, CalculatorSelectAction.class);
                intent.putExtra("data",CalculatorData.getYearsList());
                intent.putExtra("title","还款年限");
                startActivityForResult(intent, 4);//还款年限
                break;
            case R.id.calculator_loan_money_rl:
                intent = new Intent(context, MustSpendAction.class);
                intent.putExtra("purchaseTax", purchaseTax);
                intent.putExtra("travel", travelFee);
                intent.putExtra("compulsoryInsurance", compulsoryInsurance);
                intent.putExtra("travelType", travelType);
                intent.putExtra("compulsoryInsuranceType", compulsoryInsuranceType);
                startActivityForResult(intent, 1);//购车必须支出费用
                break;
            case R.id.calculator_loan_insurance_rl:
                intent = new Intent(context, CommercialInsuranceActivity.class);
                intent.putExtra("compulsoryInsuranceFlag", false);
                intent.putExtra("price", carPrice);
                startActivityForResult(intent, 2);//商业保险
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1://购车必须花销
                if (resultCode == RESULT_OK) {
                    travelType = data.getStringExtra("travelType");
                    // travel and compulsory come back as strings and are parsed, so a non-numeric
                    // value throws NumberFormatException.
                    travelFee = Integer.valueOf(data.getStringExtra("travel"));
                    compulsoryInsuranceType = data.getStringExtra("compulsoryType");
                    compulsoryInsurance = Integer.valueOf(data.getStringExtra("compulsory"));
                    // A compulsory insurance of exactly 950 clears the shared isLargeVehicle flag;
                    // any other amount sets it.
                    if (compulsoryInsurance == 950) {
                        BuyCarCalculatorAllFragment.isLargeVehicle = false;
                    } else {
                        BuyCarCalculatorAllFragment.isLargeVehicle = true;
                    }
                    calculate();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    calculate();
                }
                break;
            case 3:// 首付额度
                if(resultCode==RESULT_OK){
                    selectedCalculator = (Calculator) data.getSerializableExtra("calculator");
                    firstPercentText.setText(selectedCalculator.name.substring(0, selectedCalculator.name.length() - 1));
                    // The picker must return a valid "pos"; with the -1 default, get would throw
                    // IndexOutOfBoundsException.
                    int pos = data.getIntExtra("pos", -1);
                    // All flags are cleared first so that exactly one entry of the shared list is
                    // checked afterwards.
                    for(int i=0;i<CalculatorData.getDepreciationList().size();i++){
                        CalculatorData.getDepreciationList().get(i).check=false;
                    }
                    CalculatorData.getDepreciationList().get(pos).check=true;
                    // Parsed with Double.valueOf here, whereas onCreate uses Integer.valueOf, so
                    // only this path accepts a fractional percentage.
                    firstPercent = Double.valueOf(selectedCalculator.name.substring(0, selectedCalculator.name.length() - 1));
                    calculate();
                }
                break;
            case 4://还款年限
                if(resultCode==RESULT_OK){
                    Calculator yearCalculator = (Calculator) data.getSerializableExtra("calculator");
                    yearText.setText(yearCalculator.name.substring(0, yearCalculator.name.length() - 1));
                    int pos = data.getIntExtra("pos", -1);
                    for(int i=0;i<CalculatorData.getYearsList().size();i++){
                        CalculatorData.getYearsList().get(i).check=false;
                    }
                    CalculatorData.getYearsList().get(pos).check=true;
                    // Changing the term also changes monthlyRate, which calculate picks from
                    // loanYears.
                    loanYears = Integer.valueOf(yearCalculator.name.substring(0, yearCalculator.name.length() - 1));
                    calculate();
                }
                break;
            case 5:
                // The car picker reports success with result code 1, not RESULT_OK.
                if(resultCode==1){
                    handleCarResult(data);
                }
                break;
        }
    }
    public void handleCarResult(Intent data){
        // The new car replaces the old one only when both a name and a positive price came back.
        // calculate runs either way, so a rejected result just redraws the old figures.
        if (data.getStringExtra("carName") != null && data.getDoubleExtra("carPrice", -1) > 0) {
            carName = data.getStringExtra("carName");
            carPrice = data.getDoubleExtra("carPrice", 0);
        }
        calculate();
    }

    @Override
    protected void onDestroy() {
        // onCreate parses names from CalculatorData, so clearing it here affects what the next
        // launch reads.
        CalculatorData.clearAll();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent data=new Intent();
        // The label already lacks the final character, so "limit" carries the bare percentage
        // text.
        String shoufu=firstPercentText.getText().toString().trim();
        data.putExtra("limit",shoufu);
        // Same first-payment sum as firstText: down payment + taxes and fees + insurance.
        data.putExtra("shoufu",downPayment+taxAndFees+insuranceTotal);
        data.putExtra("yuegong",monthlyPayment);
        // Result code 20 is set before super.onBackPressed finishes the activity, so the result
        // reaches the caller.
        setResult(20,data);
        super.onBackPressed();
    }
}
