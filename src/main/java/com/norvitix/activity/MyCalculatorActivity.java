/*
 * Shows a purchase calculator with two modes, full payment and loan, each a fragment created once
 * in onCreate and swapped into calculator_flyt_content by onClick. Switching modes recolours the
 * toggle and clears the mode being left, while the clear button empties whichever mode chooseIndex
 * points to. The car name and price from the intent extras are kept in public fields.
 */
package com.norvitix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.fragment.CalculatorAllFragment;
import com.norvitix.fragment.CalculatorLoanFragment;

import net.tsz.afinal.FinalFragmentActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 购车计算器
 */
public class MyCalculatorActivity extends FinalFragmentActivity {

	@ViewInject(click = "onClick", id = R.id.calculator_llyt_back)
	LinearLayout calculator_llyt_back;
	@ViewInject(click = "onClick", id = R.id.calculator_tv_all)
	TextView calculator_tv_all;
	@ViewInject(id = R.id.calculator_llyt_switch)
	LinearLayout calculator_llyt_switch;
	@ViewInject(click = "onClick", id = R.id.calculator_tv_loan)
	TextView calculator_tv_loan;
	@ViewInject(click = "onClick", id = R.id.calculator_llyt_clear)
	LinearLayout calculator_llyt_clear;

	private FragmentTransaction ft;
	private CalculatorAllFragment allFragment;
	private CalculatorLoanFragment loanFragment;
	/**
	 * Decides which fragment the clear button empties.
	 */
	private int chooseIndex = 0;// 当前选中的tab,0为全款，1为贷款

	public String defaultCarName;// 默认载入车辆
	public int defaultCarPrice;// 默认载入车辆价格
	/**
	 * True only until the first switch to full payment, which onCreate makes; that first pass
	 * skips loanFragment.clear() because the loan fragment has not been put in the frame yet, and
	 * every later switch back clears it.
	 */
	private boolean isDefault = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_self_mycalculator);

		// getExtras() must return a bundle; missing keys give "" for the name and 0 for the price.
		defaultCarName = getIntent().getExtras().getString("carName", "");
		defaultCarPrice = getIntent().getExtras().getInt("carPrice", 0);

		allFragment = new CalculatorAllFragment();
		loanFragment = new CalculatorLoanFragment();

		onClick(calculator_tv_all);
	}

	/********************************************************** 按钮响应 ****************************************************************/
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calculator_llyt_back:
			finish();
			break;
		case R.id.calculator_tv_all:
			if (!isDefault) {
				loanFragment.clear();
			}
			chooseIndex = 0;
			calculator_llyt_switch
					.setBackgroundResource(R.drawable.fragment_find_ic_left);
			calculator_tv_all.setTextColor(getResources().getColor(
					R.color.fragment_find_cl_choose));
			calculator_tv_loan.setTextColor(getResources().getColor(
					R.color.fragment_find_cl_unchoose));

			ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.calculator_flyt_content, allFragment);
			ft.commit();
			isDefault = false;
			break;
		case R.id.calculator_tv_loan:
			// The full-payment fragment is always attached by then, since onCreate shows it first,
			// so it can be cleared on every switch to loan.
			allFragment.clear();
			chooseIndex = 1;
			calculator_llyt_switch
					.setBackgroundResource(R.drawable.fragment_find_ic_right);
			calculator_tv_all.setTextColor(getResources().getColor(
					R.color.fragment_find_cl_unchoose));
			calculator_tv_loan.setTextColor(getResources().getColor(
					R.color.fragment_find_cl_choose));

			ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.calculator_flyt_content, loanFragment);
			ft.commit();
			break;
		case R.id.calculator_llyt_clear:
			// Clears only the visible mode: 0 empties the full-payment fragment, any other value
			// the loan fragment.
			if (chooseIndex == 0) {
				allFragment.clear();
			} else {
				loanFragment.clear();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
