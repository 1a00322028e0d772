package com.norvitix.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.activity.calculator.BuyCarCalculatorAllFragment;
import com.norvitix.activity.calculator.BuyCarCalculatorLoanFragment;

/**
 * 购车计算器：全款、贷款两个标签。"carName"、"carPrice" 为初始车辆，"type" 为 1 时先显示贷款。
 * 两个标签页选车后把车缓存在 carName、carPrice，切换标签时带给另一页。
 */
public class MyCalculatorActivity extends BaseFragmentActivity {
    public String carName;
    public double carPrice;

    private BuyCarCalculatorAllFragment allFragment;
    private BuyCarCalculatorLoanFragment loanFragment;
    private TextView allText, loanText;
    private LinearLayout switchLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_self_mycalculator);
        carName = getIntent().getStringExtra("carName");
        carPrice = getIntent().getDoubleExtra("carPrice", 0);

        findViewById(R.id.calculator_llyt_back).setOnClickListener(this);
        switchLayout = (LinearLayout) findViewById(R.id.calculator_llyt_switch);
        allText = (TextView) findViewById(R.id.calculator_tv_all);
        loanText = (TextView) findViewById(R.id.calculator_tv_loan);
        allText.setOnClickListener(this);
        loanText.setOnClickListener(this);

        allFragment = BuyCarCalculatorAllFragment.newInstance(carPrice, carName);
        loanFragment = BuyCarCalculatorLoanFragment.newInstance(carPrice, carName);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.calculator_flyt_content, allFragment)
                .add(R.id.calculator_flyt_content, loanFragment).commitNow();
        showTab(getIntent().getIntExtra("type", 0) == 1);
    }

    private void showTab(boolean loan) {
        Fragment shown = loan ? loanFragment : allFragment;
        getSupportFragmentManager().beginTransaction()
                .hide(loan ? allFragment : loanFragment).show(shown).commit();
        switchLayout.setBackgroundResource(loan ? R.drawable.fragment_find_ic_right : R.drawable.fragment_find_ic_left);
        allText.setTextColor(getResources().getColor(loan ? R.color.fragment_find_cl_unchoose : R.color.fragment_find_cl_choose));
        loanText.setTextColor(getResources().getColor(loan ? R.color.fragment_find_cl_choose : R.color.fragment_find_cl_unchoose));
    }

    /** 把另一页选过的车带到将要显示的一页 */
    private Intent cachedCar() {
        return new Intent().putExtra("carName", carName).putExtra("carPrice", carPrice);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calculator_llyt_back:
                finish();
                break;
            case R.id.calculator_tv_all:
                allFragment.applySelectedCar(cachedCar());
                showTab(false);
                break;
            case R.id.calculator_tv_loan:
                loanFragment.applyCarIntent(cachedCar());
                showTab(true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 贷款页的选车由本 Activity 发起（请求码 5），选车页以结果码 1 返回
        if (requestCode == 5 && resultCode == 1 && data != null) {
            loanFragment.applyCarIntent(data);
        }
    }
}
