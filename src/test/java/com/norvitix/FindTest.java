/*
 * Robolectric tests that drive the car-finding tab through an AppHost and check screens, toasts
 * and the records the backend keeps in Store. Each test starts the backend in the @Before method,
 * returns to the main screen with toMain, and then taps its way forward through the private
 * helpers. brandAndSeries and toReserve chain these taps into shared routes, and popup, menu,
 * toast and count read back state that the host does not reach directly. Order matters throughout:
 * login comes before any step that acts for an account, and each assertion follows the step whose
 * toast or screen it reads.
 */
package com.norvitix;

import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvitix.activity.FindResultActivity;
import com.norvitix.activity.SalesRankingAction;
import com.norvitix.activity.adviser.AdviserDetailActivity;
import com.norvitix.activity.adviser.AdviserListActivity;
import com.norvitix.activity.adviser.AdviserSubDetailActivity;
import com.norvitix.activity.car.CarFuelAction;
import com.norvitix.activity.car.CarSetInfoActivity;
import com.norvitix.activity.car.SendCommentsReputation;
import com.norvitix.activity.main.MainActivity;
import com.norvitix.activity.order.OrderAssessActivity;
import com.norvitix.activity.order.OrderCarActivity;
import com.norvitix.activity.order.OrderDetailActivity;
import com.norvitix.activity.order.PayOrderActivity;
import com.norvitix.buycar.BuyCarAskActivity;
import com.norvitix.entity.CarPicture;
import com.norvitix.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C: tab 1, find a car (brand and filter find, sales ranking, advisers, reserving, asking a price); H1 the car picker. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FindTest {
    /**
     * JUnit 4 builds a fresh instance for each test method, so each test gets its own host and no
     * navigation state carries over from an earlier test.
     */
    private final AppHost host = new AppHost();

    /**
     * Runs before every test; the sales ranking test makes the same call again partway through,
     * after it breaks the connection.
     */
    @Before
    public void backend() {
        AppHost.backend();
    }

    /** Find tab, a brand of the A-Z list (from position 2), then a series of its drawer. */
    private void brandAndSeries(int brand, int series) {
        // The tap on the series list must follow the tap on the brand list, because the series
        // offered depend on the brand: brand 2 with series 0 and series 1 open two different
        // series of one brand, while brand 6 with series 0 lands on an adviser list instead of a
        // series page.
        host.click("norvitix_llyt_find");
        host.waitFor(1500);
        host.item("fragment_find_brand_lv", brand);
        host.waitFor(1000);
        host.frames();
        host.item("fragment_find_cover_lv", series);
        host.waitFor(2000);
    }

    /** A shown view of a popup window (the host sees dialogs only). */
    private View popup(String name) {
        // Popup windows get their own view roots, so the search covers every root
        // WindowManagerGlobal knows and not only the current activity's. It returns the first
        // match that is shown, or null when nothing matches. Callers cast the result without a
        // null check, so a popup that is absent fails at the caller.
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        for (String root : g.getViewRootNames()) {
            View v = g.getRootView(root).findViewById(host.id(name));
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    /** Taps an item of the action bar. */
    private void menu(int id) {
        // Every caller passes id 1, and what it does depends on the page: it follows a series on
        // the series page, submits on the review and validation forms, and opens the month
        // selector on the ranking page.
        shadowOf(host.current()).clickMenuItem(id);
        host.waitFor(1500);
    }

    private static String toast() {
        // Only the most recent toast is returned, so each check has to come straight after the
        // step that should raise it, or an older toast could be read instead.
        return ShadowToast.getTextOfLatestToast();
    }

    private int count(String list) {
        // For a ListView, getCount also counts header and footer rows, which is why some tests
        // subtract 2 before comparing against the number of data rows.
        return ((AdapterView<?>) host.find(list)).getCount();
    }

    // ---- C1 brand find ----

    @Test
    public void brandFindOpensTheSeriesPageWithItsTabs() {
        host.toMain();
        brandAndSeries(2, 0);
        assertTrue(host.current() instanceof CarSetInfoActivity);
        assertEquals("奥迪A4L", host.text("actionbar_title"));
        assertEquals("中型车", host.text("fragment_description_tv_level"));
        // The summary list must hold more than one row; its footer alone would give a count of 1.
        assertTrue(count("fragment_description_lv") >= 2);
        host.click("car_set_info_tv_alibi");
        assertTrue(host.text("car_alibi_tv_num").startsWith("基于"));
        // The fuel page for the series lists exactly two rows.
        host.click("goto_carset_fuel_layout");
        host.waitFor(1500);
        assertTrue(host.current() instanceof CarFuelAction);
        assertEquals(2, count("car_fuel_listview"));
    }

    @Test
    public void picturesFollowTheLastPartTapped() {
        host.toMain();
        brandAndSeries(2, 0);
        host.click("fragment_description_iv_car");
        host.waitFor(1500);
        // The number of pictures in the first part is kept so the grid can be compared after the
        // tab switches.
        int part = count("car_picture_gv");
        assertTrue(part > 0);
        host.find("car_picture_tv_interior").performClick(); // a second tap before the first answer
        // Two part taps are now in flight. The test expects the grid to settle on the last part
        // tapped, with its count and the marker in the first picture's URL, and not on whichever
        // answer arrives last.
        host.click("car_picture_tv_space");
        host.frames(1500);
        assertEquals(part, count("car_picture_gv"));
        assertTrue(((CarPicture) ((GridView) host.find("car_picture_gv")).getItemAtPosition(0)).getYi_che_url().contains("_3_"));
    }

    /** The same-level grid in the summary list's footer (below the screen). */
    private int sameLevelCount() {
        // The footer is the list's last adapter row and sits below the screen, so getView builds
        // it fresh with no recycled view instead of reading a laid-out child.
        ListView list = (ListView) host.find("fragment_description_lv");
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return ((GridView) footer.findViewById(host.id("car_same_grid"))).getCount();
    }

    @Test
    public void wordOfMouthKeepsItsReviewsWhenItsTabComesBack() {
        host.toMain();
        host.click("norvitix_llyt_find");
        host.waitFor(1500);
        host.click("choose_car_head_volume");
        host.waitFor(1500);
        // Position 1 is the first ranked series, because position 0 is the list's header row.
        host.item("fragment_saler_ranking_listview", 1);
        host.waitFor(2000);
        // This count is captured on the first load and compared again after the info tab's page
        // has been rebuilt.
        int same = sameLevelCount();
        assertTrue(same > 0);
        // Word of mouth, then test, then word of mouth again: the second visit must still show its
        // review rows and not an empty list.
        host.click("car_set_info_tv_alibi");
        host.frames(1500);
        host.click("car_set_info_tv_test");
        host.frames(1500);
        host.click("car_set_info_tv_alibi");
        host.frames(1500);
        assertEquals(4, count("car_alibi_lv")); // refresh header, head, 速腾's one review, footer
        host.click("car_set_info_tv_info"); // its page was made again, and loaded again
        host.frames(1500);
        assertEquals(same, sameLevelCount());
    }

    @Test
    public void followedAndViewedSeriesAreListedInTheHead() {
        host.toMain();
        // Login comes first because following a series is done for the logged-in account.
        host.login("13800138000", "123456");
        brandAndSeries(2, 1);
        menu(1);
        assertEquals("关注成功", toast());
        // Back returns to the find tab, whose head buttons open the followed list and the history
        // list; both must name the series just followed.
        host.back();
        host.click("choose_car_head_attention");
        host.waitFor(1500);
        host.frames();
        assertTrue(host.show().contains("我的关注"));
        assertTrue(host.show().contains("奥迪Q5L"));
        host.click("choose_car_head_history");
        host.waitFor(1500);
        host.frames();
        assertTrue(host.show().contains("历史记录"));
        assertTrue(host.show().contains("奥迪Q5L"));
    }

    @Test
    public void reviewWithTagsIsPosted() {
        host.toMain();
        host.login("13800138000", "123456");
        brandAndSeries(2, 0);
        // nothing live opens the review form: started by intent from the series page
        host.current().startActivity(new Intent(host.current(), SendCommentsReputation.class).putExtra("carid", 101).putExtra("carname", "奥迪A4L"));
        host.settle();
        menu(1);
        // Submitting before a model is chosen is refused with a toast and the form stays open.
        assertEquals("请选择车款", toast());
        host.click("usercar_layout");
        // Model position 1 of this series is stored as style_id 1012, while position 0 gives 1011,
        // as the price request test from the series page shows.
        host.item("series_list_lv", 1);
        assertEquals("奥迪A4L 2023款45 TFSI quattro 臻选动感型", host.text("chekuan_text"));
        // The first good tag is ticked through its CheckBox, and its text is the one stored under
        // good.
        GridView good = (GridView) host.find("car_alibi_gv_good");
        ((CheckBox) good.getChildAt(0).findViewById(host.id("car_alibi_gv_item"))).performClick();
        // A custom bad tag is typed and added, and it is stored as the bad value.
        host.click("add_bad");
        host.type("add_good_or_bad_et", "后排窄");
        host.click("add_good_or_bad_btn");
        String[] bars = {"waiguan", "neishi", "kongjian", "dongli", "caokong", "peizhi", "shushidu", "xingjiabi"};
        // Eight bars are filled in the listed order, the first with 5 stars and the rest with 3.
        // The stored scores keep that order, giving [5,3,3,3,3,3,3,3], and the five-star first bar
        // sets the description text checked next.
        for (int i = 0; i < bars.length; i++) ((RatingBar) host.find(bars[i] + "_ratingbar")).setRating(i == 0 ? 5 : 3);
        assertEquals("倾国倾城", host.text("car_alibi_tv_des1"));
        host.type("comment_et_input", "开了半年，底盘扎实，后排略窄");
        menu(1);
        assertEquals("提交成功", toast());
        // The posted review is found by its unique content text.
        JSONObject r = Store.first("reviews", x -> "开了半年，底盘扎实，后排略窄".equals(x.getString("content")));
        assertEquals(1012, r.getIntValue("style_id"));
        assertEquals("性价比高", r.getString("good"));
        assertEquals("后排窄", r.getString("bad"));
        assertEquals("[5,3,3,3,3,3,3,3]", r.getJSONArray("scores").toJSONString());
    }

    // ---- C2 filter find ----

    @Test
    public void filterCountsLiveAndListsTheMatchingSeries() {
        host.toMain();
        host.click("norvitix_llyt_find");
        host.waitFor(1000);
        host.click("fragment_find_tv_filter");
        host.drag("filter_find_car_price_seekBar", 0.17f, 1); // the upper thumb (8) to the end (100+)
        host.waitFor(1000);
        assertEquals("5万以上", host.text("filter_find_car_price"));
        // The match counter updates after each tap, without any submit: the level option narrows
        // the result to 5 series, and the next option narrows it to 1.
        host.click("filter_find_car_level3");
        host.waitFor(1000);
        assertEquals("有5款车型符合当前搜索条件", host.text("filter_find_car_result"));
        host.click("filter_find_car_guo1");
        host.waitFor(1000);
        assertEquals("有1款车型符合当前搜索条件", host.text("filter_find_car_result"));
        // The result line is itself the button that opens the matching series list.
        host.click("filter_find_car_result");
        host.waitFor(1500);
        assertTrue(host.current() instanceof FindResultActivity);
        assertEquals("速腾", host.text("result_list_item_tv_name"));
        host.item("find_result_lv_result", 0);
        host.waitFor(1500);
        assertEquals("速腾", host.text("actionbar_title"));
    }

    // ---- C3 sales ranking ----

    @Test
    public void salesRankingByMonthOpensTheTappedSeries() {
        host.toMain();
        host.click("norvitix_llyt_find");
        host.waitFor(1500);
        System.setProperty("http.proxyPort", "1"); // the network is down: the ranking says so and closes
        host.click("choose_car_head_volume");
        host.waitFor(1500);
        // The backend call is repeated before the retry. The checks that follow still read the
        // main screen and the error toast left behind by the failed attempt.
        AppHost.backend();
        assertTrue(host.current() instanceof MainActivity);
        assertTrue(toast().contains("Connection refused"));
        host.click("choose_car_head_volume");
        host.waitFor(1500);
        assertTrue(host.current() instanceof SalesRankingAction);
        menu(1);
        // The month grid sits in a popup window, so it is found through the window roots; position
        // 0 is January, and the menu title then reads the current year followed by that month.
        GridView months = (GridView) popup("pop_month_selector_gridview");
        months.performItemClick(months.getChildAt(0), 0, 0);
        host.waitFor(1500);
        String year = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
        assertEquals(year + "年1月", shadowOf(host.current()).getOptionsMenu().findItem(1).getTitle().toString());
        // compact cars, the most sold first: the first row opens its own series
        ListView list = (ListView) host.find("fragment_saler_ranking_listview");
        // Header and footer rows are removed from the count, leaving 5 ranked series, and position
        // 1 holds the best seller.
        assertEquals(5, list.getCount() - 2);
        String first = ((com.norvitix.entity.SalesRanking) list.getItemAtPosition(1)).csName;
        assertEquals("速腾", first);
        host.item("fragment_saler_ranking_listview", 1);
        host.waitFor(1500);
        assertTrue(host.current() instanceof CarSetInfoActivity);
        assertEquals(first, host.text("actionbar_title"));
    }

    // ---- C4 adviser quotes ----

    @Test
    public void adviserQuotesSortDetailCommentsAndDial() {
        host.toMain();
        brandAndSeries(6, 0);
        assertTrue(host.current() instanceof AdviserListActivity);
        assertEquals("速腾销售顾问", host.text("actionbar_title"));
        host.click("adviser_list_round_ll");
        ((AdapterView<?>) popup("pop_adviser_list")).performItemClick(null, 2, 2);
        host.waitFor(1500);
        assertEquals("报价最低", host.text("adviser_list_round_text"));
        assertEquals("13.18万-16.28万", host.text("item_adviser_list_price"));
        host.click("adviser_list_4s_ll");
        ((AdapterView<?>) popup("pop_adviser_4s_list")).performItemClick(null, 0, 0);
        host.waitFor(1500);
        // Position 1 is the first adviser after the list's header.
        host.item("adviser_list_listview", 1);
        host.waitFor(1500);
        assertTrue(host.current() instanceof AdviserDetailActivity);
        assertEquals("报价：13.18-16.28万", host.text("adviser_detail_car_price"));
        assertEquals(2, count("adviser_detail_car_listview"));
        host.click("adviser_detail_comment_ll");
        host.waitFor(1500);
        // The comment list, minus its header and footer, must hold at least two comments.
        assertTrue(count("lv_my_orders") - 2 >= 2);
        host.back();
        host.click("adviser_detail_ll");
        host.waitFor(1500);
        assertTrue(host.current() instanceof AdviserSubDetailActivity);
        assertEquals("李明", host.text("adviser_sub_detail_head_adviser_name"));
        host.back();
        // Robolectric records the started intent instead of running it, so the dial action and the
        // tel: URI can be read back from the application's shadow.
        host.find("adviser_detail_adviser_phone").performClick();
        Intent dial = shadowOf(AppHost.app()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900139000", dial.getDataString());
    }

    // ---- C5 reserve from an adviser ----

    /** Series 速腾, its first adviser (李明), then 预订 on his first quote. */
    private void toReserve() {
        // Both reserve tests share this path: login, then the adviser list, the first adviser, and
        // the reservation button on his first quote.
        host.toMain();
        host.login("13800138000", "123456");
        brandAndSeries(6, 0);
        host.item("adviser_list_listview", 1);
        host.waitFor(1500);
        host.click("item_adviser_detail_car_reservations");
        host.waitFor(1500);
    }

    @Test
    public void reserveWithDepositEndsAtTheUnpaidResult() {
        toReserve();
        assertTrue(host.current() instanceof OrderCarActivity);
        assertEquals("¥13.18万", host.text("order_car_final_price"));
        // With the check box ticked, the deposit button goes on to a payment page for a 500
        // deposit.
        host.click("order_car_check");
        host.click("order_car_earnest_money_pay");
        host.waitFor(1500);
        assertTrue(host.current() instanceof PayOrderActivity);
        assertEquals("¥500元", host.text("tv_money"));
        // Paying before a payment method is chosen is refused.
        host.click("order_car_earnest_money_pay");
        assertEquals("请选择一种付款方式", toast());
        host.click("lay_ali");
        host.click("order_car_earnest_money_pay");
        // The payment ends cancelled and the payment page stays open, yet the reserve order has
        // already been stored with money 500; the last matching order is the one checked.
        host.waitFor(2000);
        assertEquals("取消支付", toast());
        assertTrue(host.current() instanceof PayOrderActivity);
        List<JSONObject> orders = Store.where("orders", o -> "reserve".equals(o.getString("kind")));
        assertEquals(500, orders.get(orders.size() - 1).getIntValue("money"));
    }

    @Test
    public void reserveThenValidateWithInvoiceAndReview() throws Exception {
        toReserve();
        host.click("order_car_color_ll");
        // Colour position 1 is chosen, and the order detail page later shows that same colour.
        host.item("calculator_select_listview", 1);
        assertEquals("极地蓝", host.text("order_car_color"));
        // Without the check box ticked, the same button leads straight to the order detail page
        // instead of to payment.
        host.click("order_car_earnest_money_pay");
        host.waitFor(1500);
        assertTrue(host.current() instanceof OrderDetailActivity);
        assertEquals("购车成功，提交验证", host.text("order_detail_submit"));
        host.click("order_detail_submit");
        assertTrue(host.current() instanceof OrderAssessActivity);
        ((RatingBar) host.find("order_assess_ratingbar")).setRating(0);
        assertEquals("1", host.text("order_assess_star"));
        host.type("order_assess_name", "王先生");
        host.type("order_assess_phone", "13800138000");
        host.type("order_assess_price", "13");
        host.type("order_assess_address", "成都市武侯区");
        host.type("order_assess_content", "李顾问服务很好，价格实在");
        menu(1);
        // A filled form with no invoice picture is refused.
        assertEquals("请上传您的购车发票", toast());
        // the phone's gallery hands back the album's picture
        host.album(1);
        host.click("order_assess_pic_ll");
        host.click("dialog_select_pic_album");
        host.waitFor(2000);
        menu(1);
        host.waitFor(2000);
        assertTrue(host.current() instanceof OrderDetailActivity);
        assertEquals("已提交验证，正在审核，点击修改", host.text("order_detail_submit"));
        assertEquals("李顾问服务很好，价格实在", host.text("order_detail_comment_assess"));
        assertEquals("极地蓝", host.text("order_detail_color"));
        // The stored validation carries an invoice path that ends in .jpg.
        assertTrue(Store.where("validations", "owner_name", "王先生").get(0).getString("car_invoice").endsWith(".jpg"));
    }

    // ---- C6 ask for a price, through H1's picker (brand, series, model) ----

    @Test
    public void askForAPriceWithTheCarPicker() {
        host.toMain();
        host.click("norvitix_llyt_find");
        host.waitFor(1000);
        host.click("fragment_find_iv_xunjia");
        assertTrue(host.current() instanceof BuyCarAskActivity);
        host.click("lay_select_car");
        host.waitFor(1500);
        // the hot brands, then each of the 8 brands under its own initial (奥迪 first, under A)
        assertEquals(9, count("select_car_brand_lv"));
        AdapterView<?> brands = (AdapterView<?>) host.find("select_car_brand_lv");
        // Row 1 is built off-screen so its header letter can be read even if the row is not laid
        // out.
        View audi = brands.getAdapter().getView(1, null, brands);
        assertEquals("A", ((TextView) audi.findViewById(host.id("list_item_header_text"))).getText().toString());
        host.item("select_car_brand_lv", 4);
        host.waitFor(1000);
        host.frames();
        host.item("select_car_cover_lv", 0);
        host.waitFor(1500);
        host.item("series_list_lv", 0);
        assertEquals("宋PLUS 2023款DM-i 110KM 旗舰型", host.text("tv_car"));
        host.type("et_name", "张三");
        host.type("et_phone", "13812345678");
        host.click("bt_submit");
        host.waitFor(1500);
        assertEquals("询价成功", toast());
        assertTrue(host.current() instanceof MainActivity);
        // The request stores three ids for brand, series and model. Model position 0 of series 701
        // becomes 7011, following the same pattern as 1011 for series 101.
        JSONObject ask = Store.first("asks", "uPhone", "13812345678");
        assertEquals("701", ask.getString("cppDetailId"));
        assertEquals("7011", ask.getString("carDetailId"));
        assertEquals("7", ask.getString("cppId"));
    }

    @Test
    public void askForAPriceWithAHotBrandNamesThatBrand() {
        host.toMain();
        host.click("norvitix_llyt_find");
        host.waitFor(1000);
        host.click("fragment_find_iv_xunjia");
        // pickSeries chains the picker's steps; hot grid position 3 stores brand id 4 together
        // with that brand's own name.
        host.pickSeries("lay_select_car", "list_item_hot_grid", 3, 0);
        host.item("series_list_lv", 0);
        host.type("et_name", "张三");
        host.type("et_phone", "13812345678");
        host.click("bt_submit");
        host.waitFor(1500);
        JSONObject ask = Store.first("asks", "uPhone", "13812345678");
        assertEquals("4", ask.getString("cppId"));
        assertEquals("大众", ask.getString("cppName"));
    }

    @Test
    public void carPickerSwipedShutLeavesOnOneBack() {
        host.toMain();
        host.click("norvitix_llyt_find");
        host.waitFor(1000);
        host.click("fragment_find_iv_xunjia");
        host.click("lay_select_car");
        host.waitFor(1000);
        host.item("list_item_hot_grid", 3);
        host.frames();
        // a finger swipes the series drawer shut, then back leaves the picker
        host.drag("select_car_brand_drawer_layout", 0.4f, 0.98f);
        host.frames();
        // After the drawer is swiped shut, a single back leaves the picker instead of first
        // closing the drawer.
        host.back();
        assertTrue(host.current() instanceof BuyCarAskActivity);
    }

    @Test
    public void askFromTheSeriesPageKeepsTheChosenModel() {
        host.toMain();
        host.login("13800138000", "123456");
        brandAndSeries(2, 0);
        host.click("tv_ask_price");
        host.waitFor(1500);
        // Picking a model from the series page opens the price form already filled with it.
        host.item("series_list_lv", 1);
        assertTrue(host.current() instanceof BuyCarAskActivity);
        // a second pick from the prefilled form
        host.click("lay_select_car");
        host.waitFor(1500);
        host.item("series_list_lv", 0);
        // The second pick replaces the prefilled model, and the stored ids are those of the later
        // choice, position 0 of series 101, which becomes 1011.
        assertEquals("奥迪A4L 2023款40 TFSI 时尚动感型", host.text("tv_car"));
        host.type("et_name", "王先生");
        host.type("et_phone", "13800138000");
        host.click("bt_submit");
        host.waitFor(1500);
        List<JSONObject> asks = Store.where("asks", "uPhone", "13800138000");
        JSONObject ask = asks.get(asks.size() - 1);
        assertEquals("101", ask.getString("cppDetailId"));
        assertEquals("1011", ask.getString("carDetailId"));
    }

    @Test
    public void askRefusesMissingFieldsAndShowsTheServerInfo() {
        host.toMain();
        host.click("norvitix_llyt_find");
        host.waitFor(1000);
        host.click("fragment_find_iv_xunjia");
        host.type("et_name", "李四");
        // The local checks run in this order: phone first, then model. Neither refusal stores a
        // request.
        host.click("bt_submit");
        assertEquals("请输入手机号", toast());
        host.type("et_phone", "13812345678");
        host.click("bt_submit");
        assertEquals("请选择车型", toast());
        assertTrue(Store.where("asks", "uName", "李四").isEmpty());
        host.pickSeries("lay_select_car", "select_car_brand_lv", 4, 1);
        host.item("series_list_lv", 0);
        // A short phone number gets past the local checks, and the server's own message is shown
        // while the form stays open.
        host.type("et_phone", "1381234");
        host.click("bt_submit");
        host.waitFor(1500);
        assertEquals("请填写姓名和手机号", toast());
        assertTrue(host.current() instanceof BuyCarAskActivity);
    }

    @Test
    public void aVoteOnAReviewIsAddedToItsCount() {
        host.toMain();
        host.click("norvitix_llyt_find");
        host.waitFor(1500);
        host.click("choose_car_head_volume");
        host.waitFor(1500);
        host.item("fragment_saler_ranking_listview", 1);
        host.waitFor(2000);
        host.click("car_set_info_tv_alibi");
        host.frames(1500);
        ((ListView) host.find("car_alibi_lv")).setSelection(2); // the finger scrolls to the review
        host.frames(500);
        // The vote count is read before the tap, and after the vote it must be exactly one higher.
        int agrees = Integer.parseInt(host.text("comment_tv_count"));
        host.click("comment_iv_count_layout");
        host.waitFor(1000);
        assertEquals("赞成功", toast());
        assertEquals(String.valueOf(agrees + 1), host.text("comment_tv_count"));
    }

    @Test
    public void filterGearTabsSwitchTheirPanels() {
        host.toMain();
        host.click("norvitix_llyt_find");
        host.waitFor(1000);
        host.click("fragment_find_tv_filter");
        // Each gear tab shows its own panel and removes the other one, and find returns null for a
        // view that is no longer present.
        host.click("filter_find_car_bian2"); // 自动
        host.waitFor(1000);
        assertTrue(host.find("filter_find_car_llyt_bian1") == null);
        assertNotNull(host.find("filter_find_car_btn_bian3"));
        host.click("filter_find_car_bian1"); // 手动
        host.waitFor(1000);
        assertNotNull(host.find("filter_find_car_btn_bian1"));
        assertTrue(host.find("filter_find_car_llyt_bian2") == null);
    }

    /** The review form started without extras (nothing live opens it) shows the default tags. */
    @Test
    public void reviewFormWithoutExtrasShowsTheDefaultTags() {
        host.toMain();
        // With no extras, the form shows its default tag sets, six good and six bad.
        host.current().startActivity(new Intent(host.current(), SendCommentsReputation.class));
        host.settle();
        assertTrue(host.current() instanceof SendCommentsReputation);
        assertEquals(6, ((GridView) host.find("car_alibi_gv_good")).getCount());
        assertEquals(6, ((GridView) host.find("car_alibi_gv_bad")).getCount());
    }
}
