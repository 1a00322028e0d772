/*
 * Robolectric tests that drive the app's deal screens through AppHost and then check what the
 * screen, the latest toast and the server-side Store show. AppHost does the driving: it taps views
 * by their id names, types text, picks list rows and waits for loads. Most tests start at the main
 * screen, log in, open the home tab and walk a flow up to a cancelled payment or a saved request.
 * They then read the newest matching Store row and compare its fields with what was entered. The
 * private helpers cover steps AppHost lacks: picking a city or list row by its text, tapping a
 * popup, firing the web page's prompt() bridge and tapping a list's load-more footer.
 */
package com.norvitix;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.norvitix.activity.PayActivity;
import com.norvitix.activity.ShareAction;
import com.norvitix.activity.main.LoadingActivity;
import com.norvitix.activity.myorder.MyCalculatorOrderActivity;
import com.norvitix.activity.profile.MyCarPkActivity;
import com.norvitix.activity.special.BuyActivity;
import com.norvitix.activity.special.SpecialCarNewDetailActivity;
import com.norvitix.carstore.OrderPayActivity;
import com.norvitix.host.AppHost;
import com.norvitix.mypage.JoinTheMerchantActivity;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.selectcar.BusinessmanMainActivity;
import com.norvitix.selectcar.CarSourceDetailActivity;
import com.norvitix.selectcar.FaBuCarDetailActivity;
import com.norvitix.selectcar.NeedBuyCarActivity;
import com.norvitix.selectcar.NeedBuyCarResultActivity;
import com.norvitix.selectcar.ShopNoCarDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B3-B6, B8: flash sale, special-offer car, special-price mall, purchase request, merchant area. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DealTest {
    /**
     * JUnit makes a new test object for each test, so each test drives the app through its own
     * AppHost.
     */
    private final AppHost host = new AppHost();

    /**
     * Runs before each test so that every flow starts after AppHost's backend setup, whatever the
     * previous test wrote to the Store.
     */
    @Before
    public void backend() {
        AppHost.backend();
    }

    @Test
    public void flashSaleSignUpEndsAtTheUnpaidDeposit() {
        host.toMain();
        host.login("13800138000", "123456");
        // The home tab is tapped after login; the seckill pager tapped below belongs to that tab.
        host.click("norvitix_llyt_news");
        host.waitFor(1000);
        tapSeckillPage();
        host.waitFor(1000);
        // Before signing up, the detail button offers the reservation text; the assertion also
        // proves the tapped pager page opened the seckill detail.
        assertEquals("预约报名", host.text("btn_seckill_detail"));
        host.click("btn_seckill_detail");
        // Submitting with nothing filled checks the form's order of validation: the name is asked
        // for first, then the phone number.
        host.click("btn_join_seckill");
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        host.type("et_seckill_name", "张三");
        host.click("btn_join_seckill");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        host.type("et_seckill_phone", "13800138000");
        // The city must be picked before the series, because the assertions below read both from
        // the one saved order.
        pickCity("ll_seckill_city", "成都");
        assertEquals("成都", host.text("tv_seckill_city"));
        host.pickSeries("ll_seckill_other", "list_item_hot_grid", 0, 0);
        assertEquals("奥迪A4L", host.text("tv_join_car"));
        host.click("btn_join_seckill");
        host.waitFor(1000);
        // A complete form goes straight to PayActivity, which means the seckill order was written
        // before any payment happened.
        assertTrue(host.current() instanceof PayActivity);
        // Only seckill orders are searched, and the newest of them is taken as the one this form
        // just wrote.
        JSONObject order = last(Store.where("orders", "kind", "seckill"));
        assertEquals("张三", order.getString("name"));
        // The order keeps ids rather than the names shown: the city picked above is stored as
        // city_id 2501 and the grid's first series as cppd_id 101, next to that series' name.
        assertEquals(2501, order.getIntValue("city_id"));
        assertEquals(101, order.getIntValue("cppd_id"));
        assertEquals("奥迪A4L", order.getString("cppd_name"));
        host.click("lay_ali");
        // Picking the ali row and then paying ends with the 取消支付 toast, which is how the payment
        // step is left unfinished here.
        host.click("order_car_earnest_money_pay");
        host.waitFor(1000);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof PayActivity);
        // The cancelled payment leaves the order's status at 0, and the user stays on PayActivity.
        assertEquals(0, order.getIntValue("status"));
    }

    @Test
    public void specialCarReservedWithALoanPlanEndsAtTheUnpaidDeposit() {
        openSpecialCar();
        // Stands in for the special-car web page's own button: the bridge call getSpecification
        // opens the specification dialog whose color, city and address rows are filled below.
        page("getSpecification");
        host.click("dialog_special_detail_ok");
        // The OK button checks the color first and the pick-up city second, and each check has its
        // own toast.
        assertEquals("请选择颜色", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) host.find("dialog_special_detail_color")).getChildAt(0).performClick();
        host.click("dialog_special_detail_ok");
        assertEquals("请选择提车城市", ShadowToast.getTextOfLatestToast());
        host.click("dialog_special_detail_city_LL");
        host.waitFor(1000);
        pick("selectcity_pinnedheader_lv", "成都");
        host.waitFor(1000);
        host.click("dialog_special_detail_address_ll");
        host.waitFor(1000);
        // Row 1 of the dealer list is the dealer the next screen shows next to the city (asserted
        // just below).
        host.item("elv_carstore_address_list", 1);
        host.click("dialog_special_detail_ok");
        host.waitFor(1000);
        assertTrue(host.current() instanceof MyCalculatorOrderActivity);
        assertEquals("成都 成都一汽-大众龙华4S店", host.text("my_ca_order_map"));
        host.click("my_ca_order_year_ll");
        // Row 1 of the loan-years list becomes "2 年". It is saved as fq_year "2", as a string
        // (asserted further down).
        host.item("calculator_select_listview", 1);
        assertEquals("2 年", host.text("my_ca_order_year"));
        // The fee total is read before the travel-tax option changes. Only its digits are kept, so
        // a text such as "950元" becomes 950.
        String fees = host.text("my_ca_order_money");
        host.click("my_ca_order_money_ll");
        host.click("must_spend_compulsory_insurance_rl");
        assertEquals("交强险", host.text("actionbar_title"));
        host.back();
        host.click("must_spend_travel_rl");
        // Item 2 of the travel-tax list is the 1.6-2.0L bracket. Going back must add exactly 40 to
        // the digit value of my_ca_order_money.
        host.item("calculator_select_listview", 2);
        assertEquals("1.6-2.0L(含)", host.text("must_spend_travel_type"));
        host.back();
        assertEquals(Integer.parseInt(fees.replaceAll("\\D", "")) + 40, Integer.parseInt(host.text("my_ca_order_money").replaceAll("\\D", "")));
        // 6 seats or more: the high-risk rates apply to the insurance figures
        String insurance = host.text("my_ca_order_insurance");
        host.click("my_ca_order_money_ll");
        host.click("must_spend_compulsory_insurance_rl");
        host.item("calculator_select_listview", 1);
        host.back();
        assertTrue(!insurance.equals(host.text("my_ca_order_insurance")));
        // Confirming the loan plan leads to the deposit form, whose button shows a fixed deposit
        // of 500.
        host.click("my_ca_order_ok");
        host.waitFor(1000);
        assertEquals("支付定金 500", host.text("special_order_pay_btn"));
        host.type("special_order_pay_name", "张三");
        host.type("special_order_pay_phone", "13800138000");
        host.click("special_order_pay_btn");
        host.waitFor(1000);
        assertTrue(host.current() instanceof OrderPayActivity);
        // The reservation is saved as an order of kind tejiache. It holds the first color chip's
        // name, s4_id 1 for the picked dealer and the loan years.
        JSONObject order = last(Store.where("orders", "kind", "tejiache"));
        assertEquals("珍珠白", order.getString("color"));
        assertEquals(1, order.getIntValue("s4_id"));
        assertEquals("2", order.getString("fq_year"));
        host.click("lay_ali");
        host.click("order_car_earnest_money_pay");
        host.waitFor(1000);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof OrderPayActivity);
    }

    @Test
    public void specialCarGoesToTheCartWhichListsAndDeletesIt() {
        openSpecialCar();
        host.click("special_detail_buy_ll");
        host.waitFor(500);
        // The buy row opens a popup; its go-to-cart button opens BuyActivity.
        popup("pop_buy_go_shop");
        host.waitFor(1000);
        assertTrue(host.current() instanceof BuyActivity);
        int count = ((AdapterView<?>) host.find("buy_listview")).getCount();
        // The cart list has exactly one row for each Store cart row of uid 1, so no other user's
        // carts are listed.
        assertEquals(Store.where("carts", "uid", 1).size(), count);
        assertEquals("速腾2023款 280TSI DSG 超越版", host.text("buy_name"));
        // The delete button is not in the view tree until menu item 1 is clicked, which is why
        // find returns null here.
        assertEquals(null, host.find("buy_change_delete"));
        shadowOf(host.current()).clickMenuItem(1);
        host.click("buy_change_delete");
        host.waitFor(1000);
        assertEquals(count - 1, ((AdapterView<?>) host.find("buy_listview")).getCount());
        // Deleting removes the Store cart row itself (uid 1, tid 1), not only the list row.
        assertTrue(Store.where("carts", x -> x.getIntValue("uid") == 1 && x.getIntValue("tid") == 1).isEmpty());
    }

    @Test
    public void specialCarDetailTabsPkListAndShare() {
        openSpecialCar();
        host.click("special_detail_allocation_rl");
        // The allocation row switches the detail pager to page 2, counted from 0.
        assertEquals(2, ((ViewPager) host.find("special_detail_viewpager")).getCurrentItem());
        // The PK button appears only after the contrast row has been tapped.
        assertEquals(null, host.find("special_detail_pk"));
        host.click("special_detail_contrast_ll");
        host.click("special_detail_pk");
        assertTrue(host.current() instanceof MyCarPkActivity);
        host.back();
        host.click("special_detail_share_fl");
        assertTrue(host.current() instanceof ShareAction);
    }

    @Test
    public void mallFiltersAndAnEmptyResultLeadsToAPurchaseRequest() {
        host.toMain();
        host.click("ll_temai_shangcheng");
        host.waitFor(1000);
        // The third filter opens a popup list. Its item 0 filters the mall by a brand, and the
        // label and the first car both show that brand.
        host.click("ll_select_3");
        popupItem("lv_select_list", 0);
        host.waitFor(1000);
        assertEquals("奥迪", host.text("tv_car_shop_label_des"));
        assertTrue(host.text("tv_cars_shop_list_des").startsWith("奥迪A4L"));
        host.click("ll_select_2");
        // Item 4 of the second filter leaves no cars, so ShopNoCarDialog opens to take a purchase
        // request instead.
        popupItem("lv_select_list", 4);
        host.waitFor(1000);
        assertTrue(host.current() instanceof ShopNoCarDialog);
        host.click("btn_dialog_submit");
        // The dialog refuses to submit without a series, and the toast says so before any city or
        // phone is asked for.
        assertEquals("请选择车系", ShadowToast.getTextOfLatestToast());
        host.pickSeries("ll_dialog_select_brand", "list_item_hot_grid", 3, 0);
        pickCity("ll_dialog_select_city", "成都");
        host.type("et_dialog_phone", "13800138000");
        host.click("btn_dialog_submit");
        host.waitFor(1000);
        assertTrue(host.current() instanceof NeedBuyCarResultActivity);
        // The request saves the series picked from the grid as a string id, here "401" for grid
        // group 3, item 0.
        assertEquals("401", last(Store.all("seeks")).getString("cppDetailId"));
    }

    @Test
    public void mallSearchOpensTheSpecialCar() {
        host.toMain();
        host.click("ll_temai_shangcheng");
        host.waitFor(1000);
        host.click("ll_cars_shop_search");
        host.type("search_des", "帕萨特");
        host.click("search_cancle");
        host.waitFor(1000);
        assertEquals("帕萨特 2023款 330TSI 精英版", host.text("tv_cars_shop_list_des"));
        host.tapRow("tv_cars_shop_list_des");
        host.waitFor(1000);
        assertTrue(host.current() instanceof SpecialCarNewDetailActivity);
    }

    @Test
    public void purchaseRequestIsSentAndMatchingCarsShown() {
        host.toMain();
        host.click("ll_want_buy_car");
        host.waitFor(1000);
        assertTrue(host.current() instanceof NeedBuyCarActivity);
        // The screen opens with a positive count of requests already made, read as a plain number.
        assertTrue(Integer.parseInt(host.text("tv_need_car_count")) > 0);
        host.click("btn_need_car_submit");
        assertEquals("请选择车系", ShadowToast.getTextOfLatestToast());
        host.pickSeries("ll_select_car_style", "list_item_hot_grid", 4, 0);
        host.click("btn_need_car_submit");
        // After the series, the registration city is the next required field.
        assertEquals("请选择上牌城市", ShadowToast.getTextOfLatestToast());
        pickCity("ll_formalities_city", "成都");
        host.type("et_need_car_phone", "13800138000");
        host.type("et_need_car_price", "12");
        host.click("btn_need_car_submit");
        host.waitFor(1000);
        assertTrue(host.current() instanceof NeedBuyCarResultActivity);
        // The result list holds more than two adapter rows once the request has been sent.
        assertTrue(((AdapterView<?>) host.find("xlv_buy_car_result")).getCount() > 2);
        JSONObject seek = last(Store.all("seeks"));
        assertEquals("501", seek.getString("cppDetailId"));
        // The seek row keeps both ids as strings, unlike the orders above, which keep int ids.
        assertEquals("2501", seek.getString("cityId"));
    }

    @Test
    public void merchantEntryNeedsALoginAndAnApprovedMerchant() {
        host.toMain();
        host.click("ll_my_shangjia");
        // Without a login, the merchant entry opens the login screen instead of any merchant page.
        assertTrue(host.current() instanceof Login2Activity);
        host.back();
        host.login("13800138000", "123456");
        host.click("norvitix_llyt_news");
        host.waitFor(500);
        host.click("ll_my_shangjia");
        // Account 13800138000 is logged in but is not a merchant, so the same entry now opens the
        // join-the-merchant form.
        assertTrue(host.current() instanceof JoinTheMerchantActivity);
    }

    @Test
    public void merchantAreaListsCarSourcesAndWantedCars() {
        toMerchantArea();
        assertTrue(host.current() instanceof BusinessmanMainActivity);
        // The first list row's name and price are kept so they can be matched on the detail page
        // it opens.
        String name = host.text("tv_business_list_item_car_name"), price = host.text("tv_business_list_item_car_price");
        // Prices show two decimals in units of 万, for example "¥12.50万"; the price itself is the
        // failure message.
        assertTrue(price, price.matches("¥\\d+\\.\\d\\d万"));
        host.click("ll_businessman");
        host.waitFor(1000);
        assertTrue(host.current() instanceof CarSourceDetailActivity);
        assertEquals(name, host.text("tv_car_source_detail_car_name"));
        assertEquals(price, host.text("tv_car_source_detail_car_price"));
        host.back();
        host.click("ll_business_qiugou_info");
        host.click("ll_cars_shop_list");
        host.waitFor(1000);
        assertTrue(host.current() instanceof FaBuCarDetailActivity);
        host.back();
        host.click("ll_all_car_source");
        host.waitFor(1000);
        // The adapter holds two rows more than the Store has car sources, so its count less two
        // must equal the number of all sources.
        assertEquals(Store.all("sources").size(), ((AdapterView<?>) host.find("xlv_all_car_source_list")).getAdapter().getCount() - 2);
        host.pickSeries("ll_select_car_style", "list_item_hot_grid", 3, 2);
        // Grid group 3, item 2 filters the list by that series, and the series name replaces the
        // picker's label.
        assertEquals("途观L", host.text("tv_select_car_style"));
        assertEquals("途观L 2023款 330TSI 两驱智享版", host.text("tv_business_list_item_car_name"));
        // Only sources whose style_id falls in the picked series are left. Integer division drops
        // the last digit (4031 / 10 = 403), so every style 4030-4039 counts.
        assertEquals(Store.where("sources", x -> x.getIntValue("style_id") / 10 == 403).size(),
                ((AdapterView<?>) host.find("xlv_all_car_source_list")).getAdapter().getCount() - 2);
        // the 途观L source stands in 成都
        pickCity("ll_select_city", "北京");
        // Changing the city to 北京 empties the list, because the city and series filters apply
        // together.
        assertEquals(0, ((AdapterView<?>) host.find("xlv_all_car_source_list")).getAdapter().getCount() - 2);
    }

    @Test
    public void merchantPublishesACarSourceAndAWantedCar() {
        toMerchantArea();
        host.click("ll_release_car_source");
        host.click("btn_launch_vehicle");
        // Publishing with nothing picked asks for a car style first.
        assertEquals("请选择车款", ShadowToast.getTextOfLatestToast());
        host.pickSeries("ll_launch_vehicle_car_style", "list_item_hot_grid", 3, 0);
        // Row 1 of the style list after grid group 3, item 0 is saved as style_id 4012 (asserted
        // below).
        host.item("series_list_lv", 1);
        host.waitFor(500);
        host.type("et_launch_vehicle_car_color", "白色");
        // The price is typed in 万. "12.5" is saved as real_price 125000 (12.5 × 10000) and shown
        // again as "¥12.50万" in the search results.
        host.type("et_launch_vehicle_car_price", "12.5");
        host.type("et_launch_vehicle_sell_address", "全国");
        host.type("et_launch_vehicle_car_address", "成都");
        host.type("et_launch_vehicle_car_count", "3");
        host.click("btn_launch_vehicle");
        host.waitFor(1000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Rows written by this merchant are looked up under uid 4, the user the merchant login
        // yields.
        JSONObject source = last(Store.where("sources", "uid", 4));
        assertEquals(125000, source.getIntValue("real_price"));
        assertEquals(4012, source.getIntValue("style_id"));
        host.back();
        host.click("ll_business_search");
        host.type("search_des", "速腾");
        host.click("search_cancle");
        host.waitFor(1000);
        // The merchant search for the series finds the source just published, with its price
        // formatted from real_price.
        assertEquals("¥12.50万", host.text("tv_business_list_item_car_price"));
        host.back();
        host.click("ll_qiugou_car_source");
        host.pickSeries("ll_purchase_car_style", "list_item_hot_grid", 4, 0);
        host.item("series_list_lv", 1);
        host.waitFor(500);
        host.type("et_purchase_car_count", "2");
        pickCity("ll_purchase_car_city", "成都");
        host.type("et_purchase_car_color", "黑色");
        // The expiry date is typed as a number of days and saved as the int 10 in the demand row.
        host.type("et_purchase_expiry_date", "10");
        host.click("btn_purchase_submit");
        host.waitFor(1000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject demand = last(Store.where("demands", "uid", 4));
        assertEquals(2501, demand.getIntValue("city_id"));
        assertEquals(10, demand.getIntValue("days"));
    }

    // ---- the user's ways in ----

    /** Home tab, the first of today's special cars. */
    private void openSpecialCar() {
        // Logs in as the ordinary user, not the merchant, so cart and order rows are written under
        // uid 1.
        host.toMain();
        host.login("13800138000", "123456");
        host.click("norvitix_llyt_news");
        host.waitFor(1000);
        // The first special-car card on the home tab opens SpecialCarNewDetailActivity, and every
        // caller depends on that.
        host.click("ll_qctm_car_info_1");
        host.waitFor(1000);
        assertTrue(host.current() instanceof SpecialCarNewDetailActivity);
    }

    /** The merchant logs in (the home tab loads again for them) and taps its merchant entry. */
    private void toMerchantArea() {
        host.toMain();
        // Logs in as the merchant account; the home tab is tapped again before the merchant entry,
        // as the comment above says.
        host.login("13600136000", "123456");
        host.click("norvitix_llyt_news");
        host.waitFor(500);
        host.click("ll_my_shangjia");
        host.waitFor(1000);
    }

    /**
     * Returns the list's final element, taken as the newest row. An empty list fails the test with
     * an assertion instead of an index error.
     */
    private static JSONObject last(List<JSONObject> l) {
        assertTrue(!l.isEmpty());
        return l.get(l.size() - 1);
    }

    // ---- the pickers ----

    private void pickCity(String row, String city) {
        host.click(row);
        host.waitFor(1000);
        pick("selectcity_pinnedheader_lv", city);
        host.waitFor(1000);
    }

    /** Taps the list's item whose text is that. */
    private void pick(String listId, String text) {
        // The search runs over the adapter's items, not over the laid-out rows, so a city below
        // the screen is still found.
        AdapterView<?> list = (AdapterView<?>) host.find(listId);
        for (int i = 0; i < list.getCount(); i++)
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                host.item(listId, i);
                return;
            }
        // Failing with the list id and the missing text makes a renamed city or dealer show up
        // clearly.
        throw new AssertionError("no item " + text + " in " + listId);
    }

    // ---- what the host doesn't do yet ----

    /** Taps the shown page of the home tab's seckill pager. */
    private void tapSeckillPage() {
        // The pager lays its pages side by side and scrolls by whole pages. The page on screen is
        // the child whose left edge equals the pager's scrollX; if none matches, nothing is
        // clicked.
        ViewPager pager = (ViewPager) host.find("bvp_main_fragment");
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
                break;
            }
        // Runs the work the click queued, so the detail screen is open when the caller's wait
        // starts.
        host.settle();
    }

    /** What the special car page's script does on its button: calls the bridge through prompt(). */
    private void page(String method) {
        WebView web = (WebView) host.find("fragment_special_car_new_webview");
        // Hands the client the same JSON prompt() message the page's script sends. The method name
        // is filled in, the types are empty and the args are an empty array.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(),
                "{\"method\":\"" + method + "\",\"types\":\"\",\"args\":[]}", "", new JsPromptResult(null) {
                    @Override
                    public void confirm(String result) {
                    }
                });
        host.settle();
    }

    private PopupWindow popupWindow() {
        // Robolectric keeps the latest popup window the app showed. It must still be showing, or
        // the taps below would go to a closed window.
        PopupWindow w = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(w != null && w.isShowing());
        return w;
    }

    private void popup(String id) {
        // The view is found inside the popup's own content; the activity's host.find cannot reach
        // views in a popup window.
        popupWindow().getContentView().findViewById(host.id(id)).performClick();
        host.settle();
    }

    private void popupItem(String listId, int pos) {
        AdapterView<?> list = (AdapterView<?>) popupWindow().getContentView().findViewById(host.id(listId));
        // getChildAt takes a laid-out row index, so pos must be a row on screen; pos is also
        // passed as the click's id.
        list.performItemClick(list.getChildAt(pos), pos, pos);
        host.settle();
    }

    @Test
    public void specialCarPagesAreMadeAgainWhenThePhoneTurns() {
        openSpecialCar();
        // Rotating recreates the activity from its saved state.
        host.rotate(); // its three web pages come back from the saved state with their addresses
        assertTrue(host.current() instanceof LoadingActivity); // what BaseFragmentActivity starts on a recreation
    }

    @Test
    public void selectAllInTheCartClearsTheOneCheckedCar() {
        openSpecialCar();
        host.click("special_detail_buy_ll");
        host.waitFor(500);
        popup("pop_buy_go_shop");
        host.waitFor(1000);
        shadowOf(host.current()).clickMenuItem(1); // edit: the one car is checked, and so is "all"
        // Menu item 1 checks the one cart car and the all box together. Tapping the all row then
        // unchecks both, so the delete removes nothing and one row stays.
        host.click("buy_change_all_ll");
        host.click("buy_change_delete");
        host.waitFor(1000);
        assertEquals(1, ((AdapterView<?>) host.find("buy_listview")).getCount());
    }

    @Test
    public void aDeclinedInsuranceItemStaysOutOfTheLoanPlanWhenItsOptionIsPicked() {
        openSpecialCar();
        page("getSpecification");
        ((ViewGroup) host.find("dialog_special_detail_color")).getChildAt(0).performClick();
        host.click("dialog_special_detail_city_LL");
        host.waitFor(1000);
        pick("selectcity_pinnedheader_lv", "成都");
        host.waitFor(1000);
        host.click("dialog_special_detail_address_ll");
        host.waitFor(1000);
        host.item("elv_carstore_address_list", 1);
        host.click("dialog_special_detail_ok");
        host.waitFor(1000);
        // The insurance total is read as its digits before the scratch cover is touched.
        int insurance = Integer.parseInt(host.text("my_ca_order_insurance").replaceAll("\\D", ""));
        host.click("my_ca_order_insurance_ll");
        // 车身划痕险 (570 at this price) declined, then its cover changed all the same
        host.click("caculator_insurance_scratch_ck");
        host.click("caculator_insurance_scratch_rl");
        host.item("calculator_select_listview", 2);
        host.back();
        // With the scratch cover declined, a new option picked for it must not count again: the
        // total is 570 lower than before.
        assertEquals(insurance - 570, Integer.parseInt(host.text("my_ca_order_insurance").replaceAll("\\D", "")));
    }

    @Test
    public void mallPageThatFailedToLoadComesWhenMoreIsAskedAgain() {
        host.toMain();
        host.click("ll_temai_shangcheng");
        host.waitFor(1000);
        AdapterView<?> list = (AdapterView<?>) host.find("xlv_cars_shop_list");
        // The first page's row count, kept for comparison after the second page loads.
        int firstPage = list.getCount();
        // With the HTTP proxy port set to 1, the next request cannot connect, so this load-more
        // fails.
        System.setProperty("http.proxyPort", "1"); // the network is down
        try {
            loadMore(list);
        } finally {
            // Runs in finally so the backend setup is back before the retry, even if the failing
            // load throws.
            AppHost.backend();
        }
        loadMore(list);
        // The retried load-more must still bring the second page, so the first failure did not
        // skip or lose it.
        assertEquals(firstPage + 3, list.getCount()); // the 13 cars' second page
    }

    /** Taps the list's "load more" footer (below the screen). */
    private void loadMore(AdapterView<?> list) {
        // Builds the adapter's last row, the footer, directly through getView, because it lies
        // below the screen and has no laid-out row.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        ((ViewGroup) footer).getChildAt(0).performClick();
        host.waitFor(1000);
    }
}
