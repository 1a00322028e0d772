/*
 * Estimates the full cost of buying one car. It adds the bare price, the must-spend fees (purchase
 * tax, a fixed registration fee, vehicle-vessel tax and compulsory insurance) and a set of
 * commercial insurance items, then shows each subtotal and their sum. calculate derives every item
 * from carPrice and CalculatorData, while updateTotals only re-sums the current field values.
 * Tapping a row opens a screen to choose a car, edit the fees or view the insurance, and each
 * result comes back through onActivityResult under request code 3, 1 or 2. The insurance amounts
 * and isLargeVehicle are static, so all instances share them and they outlive this fragment.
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
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.NumberFormatUtil;

/**
 * 买车计算器 总界面
 *
 */
public class BuyCarCalculatorAllFragment extends BaseV4Fragment implements
		View.OnClickListener {

	private RelativeLayout selectCarLayout;

	//必要花费
	private RelativeLayout mustSpendLayout;
	
	//保险
	private RelativeLayout insuranceLayout;
	
	//车
	private String carName;
	/**
	 * The bare price used in every formula; it stays 0 when the fragment has no arguments.
	 */
	private double carPrice;
	
	//本界面总金额
	private double totalPrice;
	private TextView totalPriceView;
	private TextView carNameView;
	private TextView barePriceView;
	
	//必要花费
	private double mustSpendTotal = 0;
	private TextView mustSpendView;
	
	//保险
	private double insuranceTotal = 0;
	private TextView insuranceView;
	
	/**
	 * Must-spend items, held as whole numbers and passed to the fee screen on click.
	 */
	private int purchaseTax;
	private int registrationFee;
	private int compulsoryInsuranceFee;
	/**
	 * Labels for the chosen displacement and seat class; onCreateView resets them and a fee-screen
	 * result replaces them.
	 */
	private String travelType;
	private String compulsoryInsuranceType;
	private int travelFee;
	public static int insuranceBase;
	/**
	 * Chooses which damage and third-party formulas calculate uses, and is sent to the insurance
	 * screen. A fee-screen result sets it to true unless the compulsory fee is exactly 950.
	 */
	public static boolean  isLargeVehicle ;


	/**
	 * Static, so every instance reads and writes the same amounts, and updateTotals adds up
	 * whatever they hold at the time.
	 */
	public static int glassInsurance;
	public static  int scratchInsurance;
	public static int passengerInsurance;
	public static int driverInsurance;

	public static int damageInsurance;
	public static int thirdPartyInsurance;
	public static int theftInsurance;
	public static int personalAccidentInsurance;
	

	/**
	 * Name and bare price feed every figure below. They are kept in the arguments and read in onCreate.
	 */
	public static BuyCarCalculatorAllFragment newInstance(double price,String carName) {
		BuyCarCalculatorAllFragment fragment = new BuyCarCalculatorAllFragment();
		Bundle args = new Bundle();
		args.putString("carName", carName);
		args.putDouble("carPrice", price);
		fragment.setArguments(args);
		return fragment;
	} 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			carName = args.getString("carName");
			carPrice = args.getDouble("carPrice");
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_buy_car_calculator_all,
				container, false);
		// The default labels are restored each time the view is created, which drops any choice
		// from an earlier fee-screen result.
		travelType = "1.0-1.6L(含)";
		compulsoryInsuranceType = "家用6座以下";
		// bindViews must run before calculate, because calculate writes to the TextViews that
		// bindViews finds.
		bindViews(view);
		bindListeners();
		calculate();
		return view;
	} 

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// Totals are re-summed only when the fragment becomes visible again, so changes made while
		// it was hidden appear.
		if(!hidden){
			updateTotals();
		}
	}
	
	private void bindViews(View view) {
		totalPriceView = (TextView) view.findViewById(R.id.calculator_all_price);
		
		carNameView= (TextView) view.findViewById(R.id.calculator_all_name);
		barePriceView=(TextView) view.findViewById(R.id.calculator_all_bare);
		mustSpendView=(TextView) view.findViewById(R.id.calculator_all_money);
		insuranceView=(TextView) view.findViewById(R.id.calculator_all_insurance);
		
		//条目
		mustSpendLayout=(RelativeLayout)view.findViewById(R.id.calculator_all_money_rl);
		insuranceLayout=(RelativeLayout)view.findViewById(R.id.calculator_all_insurance_rl);
		selectCarLayout=(RelativeLayout)view.findViewById(R.id.calculator_all_select_car_rl);
	}

	private void bindListeners() {
		mustSpendLayout.setOnClickListener(this);
		insuranceLayout.setOnClickListener(this);
		selectCarLayout.setOnClickListener(this);
	}
	
	//计算
	private void calculate(){
		
		//车
		carNameView.setText(carName);
		barePriceView.setText(NumberFormatUtil.format2("##,###,###,###",carPrice));
		
		//必要的花费
			//购置税
		purchaseTax = (int)Math.round(carPrice / 1.17*0.1);
			//注册费
		registrationFee = 500;
			//车船税
		travelFee = Integer.valueOf(CalculatorData.getDisplacementType());
			//其他
		compulsoryInsuranceFee=Integer.valueOf(CalculatorData.getSeatType());
			//总计
		mustSpendTotal = purchaseTax + registrationFee + travelFee + compulsoryInsuranceFee;

		// Purchase tax divides out 1.17 and takes 10%, so 117000 gives 117000 / 1.17 * 0.1 =
		// 10000. The two CalculatorData values are parsed with Integer.valueOf, which throws
		// NumberFormatException unless each is an integer string.
		mustSpendView.setText(NumberFormatUtil.format2("##,###,###,###",mustSpendTotal));
		
		//保险
		insuranceBase = Integer.valueOf(CalculatorData.getInsuranceType(isLargeVehicle));

            // For example, a price of 200000 in the first branch gives damage 2176 + 459 = 2635
            // and third party 901 + 102 = 1003. The other branch uses a higher fixed part for
            // damage and a lower rate for third party.
            if (!isLargeVehicle) {
                //		损失险
                damageInsurance = (int)Math.round(carPrice*0.01088)+459;
                //		第三方责任险
                thirdPartyInsurance=(int)Math.round(carPrice*0.004505)+102;
            }
            else {
                damageInsurance = (int)Math.round(carPrice*0.01088)+550;
                //		第三方责任险
                thirdPartyInsurance=(int)Math.round(carPrice*0.00374)+119;
            }

		//		全车盗抢险
		theftInsurance = (int)Math.round(carPrice*0.0025);
		//		玻璃险
		glassInsurance = (int)Math.round(carPrice*0.0015);

		//车身划痕险
		scratchInsurance = (int)Math.round((insuranceBase+damageInsurance)*0.2);
		//车上人员责任险
		passengerInsurance =(int)Math.round(insuranceBase*0.2);

		//		人员险
		if (carPrice< 300000)
		{  personalAccidentInsurance=570;}

		else if (carPrice>=300000&&carPrice<=500000){
			// The tiers are: below 300000 gives 570, 300000 to 500000 inclusive gives 900, and
			// above 500000 gives 1100.
			personalAccidentInsurance=900;
		}

		else if (carPrice>500000){
			personalAccidentInsurance=1100;
		}

		//		司机责任险
		driverInsurance=50;
		
		// Scratch cover is 20% of the base plus the damage premium, so damageInsurance must be set
		// before it. The sum covers nine items.
		insuranceTotal = insuranceBase + damageInsurance + thirdPartyInsurance+ theftInsurance + glassInsurance + scratchInsurance+passengerInsurance + + personalAccidentInsurance+
		driverInsurance;
		insuranceView.setText(NumberFormatUtil.format2("##,###,###,###", insuranceTotal));		
		
		//合计
		totalPrice = carPrice + mustSpendTotal + insuranceTotal;
		totalPriceView.setText(NumberFormatUtil.format2("##,###,###,###", totalPrice));
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		// The request codes 3, 1 and 2 used below must match the cases in onActivityResult.
		switch (v.getId()){
		
		//选车
		case R.id.calculator_all_select_car_rl:
			intent.setClass(activity, SelectCarAction.class);
			intent.putExtra("type",5);
			startActivityForResult(intent, 3);
			break;
			
		//必要花费
		case R.id.calculator_all_money_rl:
			intent.setClass(getActivity(), MustSpendAction.class);
			intent.putExtra("purchaseTax", purchaseTax);
			intent.putExtra("travel", travelFee);
			intent.putExtra("compulsoryInsurance", compulsoryInsuranceFee);
			intent.putExtra("travelType", travelType);
			intent.putExtra("compulsoryInsuranceType", compulsoryInsuranceType);
			startActivityForResult(intent, 1);
			
			break;
			
		//保险	
		case R.id.calculator_all_insurance_rl:
			intent.setClass(getActivity(), CalculatorInsuranceAction.class);
			
			// The insurance screen receives the vehicle class and the bare price, not the computed
			// amounts.
			intent.putExtra("compulsoryInsuranceFlag",isLargeVehicle);
			intent.putExtra("price", carPrice);
			
			startActivityForResult(intent, 2);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	
		
		switch(requestCode){
		
		//必要花费
		case 1:
			if(resultCode==Activity.RESULT_OK){//如果从必要花费界面返回
				travelType=intent.getStringExtra("travelType");
				// The fee screen returns amounts as strings; a missing or non-numeric extra makes
				// Integer.valueOf throw.
				travelFee=Integer.valueOf(intent.getStringExtra("travel"));
				compulsoryInsuranceType=intent.getStringExtra("compulsoryType");
				compulsoryInsuranceFee=Integer.valueOf(intent.getStringExtra("compulsory"));
				// After this, only the totals are re-summed, so the per-item insurance amounts
				// keep their values from the last calculate even if the vehicle class changed.
				if (compulsoryInsuranceFee==950){isLargeVehicle=false;}
				else isLargeVehicle=true;
				//重新填充几个金额
				updateTotals();
			}
			break;
			
		//保险费
		case 2:
			if(resultCode==Activity.RESULT_OK){//如果从保险的条目界面返回
				//重新填充几个金额
				updateTotals();
			}
			break;

		case 3:
			if (resultCode == Activity.RESULT_OK) {
                //从选车界面返回
                applySelectedCar(intent);
			}
			break;
		}
	}
	
	//设置车的界面和计算器一致
	public void applySelectedCar(Intent intent){
		
		//缓存该车
		((MyCalculatorActivity) getActivity()).carName=intent.getStringExtra("carName");
		((MyCalculatorActivity) getActivity()).carPrice=intent.getDoubleExtra("carPrice", 0.0);
		// The host must be MyCalculatorActivity, or the casts just above throw. The host caches
		// whatever car was returned, but this fragment adopts it only when the name is non-null
		// and the price is positive.
		if ((intent.getStringExtra("carName")!=null)&&(intent.getDoubleExtra("carPrice", -1)>0)){
		this.carName = intent.getStringExtra("carName");
		this.carPrice = intent.getDoubleExtra("carPrice", 0.0);
		// Writing the car back into the arguments lets onCreate restore it if the fragment is
		// re-created.
		getArguments().putString("carName", carName);
		getArguments().putDouble("carPrice", carPrice);}
		
		//重新计算
	calculate();
	}
	
	//更新几个总额
	private void updateTotals(){
		//必要花费总计
		mustSpendTotal = purchaseTax + registrationFee + travelFee + compulsoryInsuranceFee;
		// These are the same sums as at the end of calculate, but no item is re-derived:
		// purchaseTax and the insurance items keep their last values.
		mustSpendView.setText(NumberFormatUtil.format2("##,###,###,###", mustSpendTotal));
		
		//保险，重新写
		insuranceTotal = insuranceBase + damageInsurance + thirdPartyInsurance
                 + theftInsurance + glassInsurance + scratchInsurance + passengerInsurance +personalAccidentInsurance +driverInsurance;
		insuranceView.setText(NumberFormatUtil.format2("##,###,###,###", insuranceTotal));		
		//本界面总额
		totalPrice = carPrice + mustSpendTotal+insuranceTotal;
		totalPriceView.setText(NumberFormatUtil.format2("##,###,###,###", totalPrice));		
		
	}

}
