/*
 * Shows monthly sales rankings for seven car classes, one class per tab of a ViewPager. onCreate
 * does not inflate a layout. It first asks the server for the latest ranking month, and only on
 * success sets the layout, the title and the pager; on failure it shows a toast and closes. The
 * chosen month is an options-menu item, and tapping it opens MonthSelectorPopup. A picked month
 * updates the title and code and is sent out as a "com.update.sales.ranking" broadcast, while the
 * pager itself is not rebuilt.
 */
package com.norvitix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.norvitix.api.CarApi;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.fragment.SalesRankingFragment;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.MonthSelectorPopup;
import com.norvitix.view.indicator.TabPageIndicator;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.http.AjaxParams;

public class SalesRankingAction extends BaseFragmentActivity implements MonthSelectorPopup.OnMonthSelectedListener {

    /**
     * Tab titles. Their count of seven matches getCount and the offscreen page limit.
     */
    private static final String[] carTypes = {"紧凑型车", "微型车", "小型车", "中型车", "中大型车", "SUV", "MPV"};

    private TabPageIndicator indicator;
    private ViewPager viewPager;

    /**
     * Year followed by a two-digit month. It is handed to each new page and broadcast on change.
     */
    private String monthCode;
    /**
     * Menu title in the form year 年 month 月. onOptionsItemSelected parses it back into numbers.
     */
    private String monthTitle;
    /**
     * Latest month the server reported. It is passed to the popup alongside the displayed month.
     */
    private int year, month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLastDate();
    }

    private void initViews() {
        indicator = (TabPageIndicator) findViewById(R.id.sales_ranking_indicator);
        viewPager = (ViewPager) findViewById(R.id.sales_ranking_vp);
        // Keeps up to seven pages on each side alive, so all seven class pages stay created once
        // laid out.
        viewPager.setOffscreenPageLimit(7);
    }

    private void broadcastRankingUpdate() {
        Intent intent = new Intent();
        intent.setAction("com.update.sales.ranking");
        // Receivers get the new month only through this "time" extra.
        intent.putExtra("time", monthCode);
        sendBroadcast(intent);
    }

    private void loadLastDate() {
        // Both callbacks below dismiss this dialog.
        showProcessDialog();
        CarApi carApi = CarApi.getInstance();
        AjaxParams params = new AjaxParams();
        params.put("key", "sell_rank_last_date");
        carApi.loadSalesRankDate(params, new ResponseCallback() {

            @Override
            public void onFailure(String msg) {
                dismissProcessDialog();
                showToast(msg);
                // With no ranking month nothing can be shown, so the activity closes.
                finish();
            }

            @Override
            public void onSuccess(Object o) {
                dismissProcessDialog();
                // The layout exists only from here on, so initViews and setupPager must run after
                // this line.
                setContentView(R.layout.activity_sales_ranking_action);
                initActionBar("销量排行");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
                monthTitle = sdf.format(new Date());

                SimpleDateFormat fmt = new SimpleDateFormat("yyyyMM");
                monthTitle = sdf.format(new Date());
                monthCode = fmt.format(new Date());
                // The response is read as four year digits followed by the month digits.
                // Integer.valueOf drops a leading zero, so a month part "07" becomes 7.
                year = Integer.valueOf(((String) o).substring(0, 4));
                month = Integer.valueOf(((String) o).substring(4, ((String) o).length()));
                monthTitle = year + "年" + month + "月";
                // The server's string replaces the code formatted from the current clock above.
                monthCode = (String) o;
                // Triggers onPrepareOptionsMenu so the menu item shows the server month.
                getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
                initViews();
                setupPager();
            }
        });
    }

    private void setupPager() {
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return 7;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return carTypes[position % carTypes.length];
            }

            @Override
            public Fragment getItem(int position) {
                // Each page gets its tab index and the month code current when the fragment is
                // created.
                return SalesRankingFragment.newInstance(position, monthCode);
            }
        });
        viewPager.setCurrentItem(0);
        indicator.setViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the id that onPrepareOptionsMenu looks up and onOptionsItemSelected
        // matches.
        MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, monthTitle);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(1).setTitle(monthTitle);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // Passes the latest available year and month, then the displayed ones parsed from
                // monthTitle: the first four characters, and the digits between 年 and the final
                // character. A title ending "年3月" gives month 3.
                MonthSelectorPopup popup = new MonthSelectorPopup(this, year, month, Integer.valueOf(monthTitle.substring(0, 4)), Integer.valueOf(monthTitle.substring(monthTitle.indexOf("年") + 1, monthTitle.length() - 1)), this);
                popup.togglePopup(actionBarView);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMonthSelected(int y, int m) {
        // m is zero-based, so 1 is added for display.
        monthTitle = y + "年" + (m + 1) + "月";
        // Pads to two digits: m = 2 gives "03", and m = 10 gives "11".
        monthCode = y + "" + (m < 9 ? "0" + (m + 1) : "" + (m + 1));
        // Pages already created learn of the change only through this broadcast.
        broadcastRankingUpdate();
        getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }
}
