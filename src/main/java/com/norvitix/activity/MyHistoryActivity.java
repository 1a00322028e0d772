/*
 * Hosts the browsing-history screen, switching one content container between a car-history
 * fragment and a news-history fragment with two tab texts. Both fragments are created once in
 * onCreate and swapped in by replace on each tab click. A simulated click on the car tab chooses
 * the initial page.
 */
package com.norvitix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.fragment.MyHistroyCarFragment;
import com.norvitix.fragment.MyHistroyZiXunFragment;

import net.tsz.afinal.FinalFragmentActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的浏览历史界面
 */
public class MyHistoryActivity extends FinalFragmentActivity {

	@ViewInject(click = "onClick", id = R.id.norvitix_re_myhistory_back)
	RelativeLayout norvitix_re_myhistory_back;
	@ViewInject(id = R.id.norvitix_llyt_myhistory_switch)
	LinearLayout norvitix_llyt_myhistory_switch;
	@ViewInject(click = "onClick", id = R.id.norvitix_tv_myhistory_che)
	TextView norvitix_tv_myhistory_che;
	@ViewInject(click = "onClick", id = R.id.norvitix_tv_myhistory_zixun)
	TextView norvitix_tv_myhistory_zixun;

	private MyHistroyCarFragment carFragment;
	private MyHistroyZiXunFragment zixunFragment;
	private FragmentTransaction ft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_self_myhistory);
		carFragment = new MyHistroyCarFragment();
		zixunFragment = new MyHistroyZiXunFragment();
		// performClick runs the car-tab branch of onClick, so the first page and its tab styling
		// come from the same code as a user tap.
		norvitix_tv_myhistory_che.performClick();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.norvitix_re_myhistory_back:
			finish();
			break;
		// Each tab branch swaps the switch background between the left and right drawables and
		// flips the text colors, so the selected tab is highlighted.
		case R.id.norvitix_tv_myhistory_che:
			norvitix_llyt_myhistory_switch.setBackgroundResource(R.drawable.fragment_find_ic_left);
			norvitix_tv_myhistory_che.setTextColor(getResources().getColor(R.color.fragment_find_cl_choose));
			norvitix_tv_myhistory_zixun.setTextColor(getResources().getColor(R.color.fragment_find_cl_unchoose));
			// A new transaction is begun on every click because a FragmentTransaction can be
			// committed only once; replace removes whatever fragment fr_content held.
			ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fr_content, carFragment);
			ft.commit();
			break;
		case R.id.norvitix_tv_myhistory_zixun:
			norvitix_llyt_myhistory_switch.setBackgroundResource(R.drawable.fragment_find_ic_right);
			norvitix_tv_myhistory_che.setTextColor(getResources().getColor(R.color.fragment_find_cl_unchoose));
			norvitix_tv_myhistory_zixun.setTextColor(getResources().getColor(R.color.fragment_find_cl_choose));
			ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fr_content, zixunFragment);
			ft.commit();
			break;
		}

	}
}
