/*
 * Robolectric tests of the app's "my" tab drive the real activities through an AppHost, which
 * finds views by resource-id name, clicks, types, picks list items and moves time forward with
 * waitFor. AppHost.backend() runs before each test. Most tests then log in one of three seeded
 * phone numbers from the main screen and walk to a page. Assertions read the current activity,
 * view texts, the latest toast through ShadowToast, a WebView's last loaded URL, or rows that the
 * app's requests wrote to the Store collections (users, orders, payments, applications). A few
 * tests add or edit Store rows before logging in, so that a screen loads that data.
 */
package com.norvitix;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvitix.activity.MySettingAboutActivity;
import com.norvitix.activity.car.CarSetInfoActivity;
import com.norvitix.activity.profile.InfoBinding;
import com.norvitix.activity.profile.MyCarPkResultAction;
import com.norvitix.application.LocalApplication;
import com.norvitix.carstore.MyAllOrders2Activity;
import com.norvitix.carstore.PictureWallActivity;
import com.norvitix.host.AppHost;
import com.norvitix.mypage.ApprovalDealerStatusActivity;
import com.norvitix.mypage.BillActivity;
import com.norvitix.mypage.ChangePwdActivity;
import com.norvitix.mypage.MyAccountActivity;
import com.norvitix.mypage.RechargePayActivity;
import com.norvitix.mypage.WithdrawResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;


import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F4 settings, F5 orders, favourites and compare, F6 account, adviser, merchant, team and web pages: the "my" tab. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyPageTest {
    /**
     * JUnit builds a new instance for each test method, so each test drives its own AppHost.
     */
    private final AppHost host = new AppHost();

    @Before
    public void backend() {
        // Runs before each test method; tests that need extra Store rows add or edit them after
        // it, so their changes sit on top of what it sets up.
        AppHost.backend();
    }

    /**
     * Opens the main screen first, then logs in with the password every caller here shares; the
     * tabs the tests click next are reached from that main screen.
     */
    private void loggedIn(String phone) {
        host.toMain();
        host.login(phone, "123456");
    }

    /**
     * Reads the row straight from Store rather than from the screen, so a test can check what a
     * request actually saved, such as the withdraw password or the gold balance.
     */
    private JSONObject user(String phone) {
        return Store.first("users", "phone", phone);
    }

    /**
     * Returns the adapter's item count; for a ListView with header or footer views that count
     * includes them, so an expected count can exceed the number of data rows.
     */
    private int count(String list) {
        return ((AdapterView<?>) host.find(list)).getCount();
    }

    /** Scrolls a list to show the row at that position, as a user's swipe does. */
    private void scrollTo(String list, int position) {
        ((AdapterView<?>) host.find(list)).setSelection(position);
        // The short wait lets the list lay out the rows around the new selection, so a later
        // lookup by id can reach views in that row.
        host.waitFor(100);
    }

    /**
     * Robolectric's shadow records the URL a WebView was asked to load without fetching it, so
     * tests check the address and its token rather than any page content.
     */
    private String page(String webView) {
        return shadowOf((WebView) host.find(webView)).getLastLoadedUrl();
    }

    private void menu(int id) {
        // Clicks an options-menu item of the current activity by its numeric id; settle lets the
        // item's handler, and any screen change it starts, finish before the caller asserts.
        shadowOf(host.current()).clickMenuItem(id);
        host.settle();
    }

    // ---- F4 settings ----

    @Test
    public void settingsShowAboutAndMessagesAndClearTheCache() {
        loggedIn("13800138000");
        host.click("ll_my_setting");
        host.click("norvitix_re_setting_about");
        assertTrue(host.current() instanceof MySettingAboutActivity);
        assertEquals("v3.1.0", host.text("vserion"));
        host.back();
        host.click("norvitix_re_setting_account_msg");
        // The wait lets the system-message list load before it is counted; the count includes any
        // header and footer rows the list adds.
        host.waitFor(1000);
        assertEquals(2 + 2, count("xlv_system_msg"));
        host.back();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        host.click("norvitix_re_setting_clear");
        assertEquals("0M", host.text("norvitix_tv_setting_clear"));
    }

    @Test
    public void accountManagementChangesTheWithdrawPasswordAndBindsNoWechat() {
        loggedIn("13800138000");
        host.click("ll_my_setting");
        host.click("norvitix_re_setting_account_management");
        host.click("ll_change_withdraw_pwd");
        assertTrue(host.current() instanceof ChangePwdActivity);
        // A confirmation that differs by one digit is refused with a mismatch toast; the second
        // attempt then corrects only the confirmation field.
        host.type("et_change_pwd_new", "654321");
        host.type("et_change_pwd_confirm", "654320");
        host.click("btn_change_pwd_ok");
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        host.type("et_change_pwd_confirm", "654321");
        host.click("btn_change_pwd_ok");
        host.waitFor(1000);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Both fields are read back from the user's row: the withdraw password holds the new value
        // while the login password keeps 123456, so the change touched only the withdraw password.
        assertEquals("654321", user("13800138000").getString("withdraw_pass"));
        assertEquals("123456", user("13800138000").getString("pass"));

        // Tapping the bind row ends in the authorisation-cancelled toast, so no binding is made.
        host.click("ll_bind_weixin");
        host.waitFor(500);
        assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
    }

    // ---- F5 orders, favourites, compare ----

    @Test
    public void orderDetailThenCancelIt() {
        loggedIn("13800138000");
        host.click("ll_order");
        host.waitFor(1000);
        // The first row loads as awaiting payment before its detail is opened.
        assertEquals("待支付", host.text("tv_order_item_pay_state"));
        host.item("lv_my_orders", 1);
        host.waitFor(1000);
        assertEquals("订单未支付", host.text("actionbar_title"));
        assertEquals("速腾", host.text("tv_cpp_detail_name"));
        assertEquals("￥12.88万", host.text("tv_order_car_price"));
        // Cancelling goes through a confirmation dialog whose confirm button has the id
        // btn_dialog_upload; after the request the app is back on the order list.
        host.click("btn_cancel_bill");
        host.click("btn_dialog_upload");
        host.waitFor(1000);
        assertTrue(host.current() instanceof MyAllOrders2Activity);
        assertEquals("订单已取消", host.text("tv_order_item_pay_state"));
        // The stored order moves to status 2 and gets a cancel reason even though the test types
        // none, so that reason comes from the cancel flow itself.
        JSONObject order = Store.byId("orders", 1);
        assertEquals(2, order.getIntValue("status"));
        assertEquals("不想购买了", order.getString("cancel_reason"));
    }

    @Test
    public void commentAPurchasedOrder() {
        loggedIn("13800138000");
        host.click("ll_order");
        host.waitFor(1000);
        // Order 2's row is scrolled into view so its review button is the one clicked; an empty
        // review is refused with a toast before any text is typed.
        scrollTo("lv_my_orders", 2);
        host.click("tv_my_assess");
        host.click("tv_order_comment_submit");
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        host.type("et_order_comment", "提车顺利，顾问服务好");
        host.click("tv_order_comment_submit");
        host.waitFor(1000);
        // After a saved review the app returns to the order list, and the text lands on order 2 in
        // Store.
        assertTrue(host.current() instanceof MyAllOrders2Activity);
        assertEquals("提车顺利，顾问服务好", Store.byId("orders", 2).getString("comment"));
        // The list is scrolled again after returning, so the lookup reaches order 2's row, whose
        // button now reads as already reviewed.
        scrollTo("lv_my_orders", 2);
        assertEquals("已评论", host.text("tv_my_assess"));
    }

    @Test
    public void favouritesListSeriesAndOpenOne() {
        loggedIn("13800138000");
        host.click("ll_Collection");
        host.waitFor(1000);
        // The favourite-series tab shows a series title; tapping that row opens the series page,
        // and the car-style tab answers with an empty-list toast.
        assertEquals("速腾", host.text("item_my_collection_car_title"));
        host.tapRow("item_my_collection_car_title");
        host.waitFor(1000);
        assertTrue(host.current() instanceof CarSetInfoActivity);
        host.back();
        host.click("my_collection_car_layout");
        host.waitFor(1000);
        assertEquals("暂无收藏的车款", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Adds one model to the comparison list: brand at position 5, then the series at the given
     * position, then that series' first style, each pick waiting for the next list to load. Calls
     * with series 1 and then 0 give two rows in car_add_listview.
     */
    private void addPkCar(int series) {
        host.click("norvitix_btn_mycarpk_add");
        host.waitFor(1000);
        host.item("select_car_brand_lv", 5);
        host.waitFor(1000);
        host.frames();
        host.item("select_car_cover_lv", series);
        host.waitFor(1000);
        host.item("series_list_lv", 0);
        host.waitFor(500);
    }

    @Test
    public void compareTwoModelsFromAFavouriteSeries() {
        loggedIn("13800138000");
        host.click("ll_Collection");
        host.waitFor(1000);
        host.tapRow("item_my_collection_car_title");
        host.waitFor(1000);
        host.click("start_pk_tv");
        addPkCar(1);
        host.item("car_add_listview", 0);
        // With one model in the list, the compare button refuses with a toast asking for at least
        // two.
        host.click("norvitix_btn_mycarpk_pk");
        assertEquals("请添加至少两款车型,再进行对比", ShadowToast.getTextOfLatestToast());
        addPkCar(0);
        assertEquals(2, count("car_add_listview"));
        host.item("car_add_listview", 0);
        // With two models the result screen opens; its left-hand list has more than one row, and
        // its description names the model compared.
        host.click("norvitix_btn_mycarpk_pk");
        host.waitFor(1000);
        assertTrue(host.current() instanceof MyCarPkResultAction);
        assertTrue(count("car_set_lv_left") > 1);
        assertEquals("速腾 2023款280TSI DSG 超越版", host.text("car_set_tv_dec"));
    }

    // ---- F6 account ----

    @Test
    public void rechargeEndsUnpaid() {
        loggedIn("13800138000");
        host.click("ll_account");
        host.waitFor(1000);
        // The balance is kept as the string stored in the user's row and compared as text, both
        // with the screen and again after the cancelled payment, so it must not change.
        String balance = user("13800138000").getString("gold");
        assertEquals(balance, host.text("tv_account_balance"));
        host.click("ll_recharge");
        // Next stays disabled until an amount is typed.
        assertFalse(host.find("btn_next_step").isEnabled());
        host.type("et_pay_num", "100");
        host.click("btn_next_step");
        host.click("lay_ali");
        // Paying through the picked method ends in a cancelled-payment toast while the recharge
        // screen stays current.
        host.click("order_car_earnest_money_pay");
        host.waitFor(1000);
        assertTrue(host.current() instanceof RechargePayActivity);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        // The payment row is found by order_type "6" and money "100", both stored as strings; the
        // row exists but is not marked paid.
        JSONObject pay = Store.first("payments", p -> "6".equals(p.getString("order_type")) && "100".equals(p.getString("money")));
        assertNotNull(pay);
        assertFalse(pay.getBooleanValue("paid"));
        assertEquals(balance, user("13800138000").getString("gold"));
    }

    @Test
    public void withdrawToACardThenSeeTheBill() {
        loggedIn("13800138000");
        // The balance is parsed to a double before the withdrawal, so the drop can be checked with
        // a 0.001 tolerance at the end.
        double before = Double.parseDouble(user("13800138000").getString("gold"));
        host.click("ll_account");
        host.waitFor(1000);
        host.click("ll_withdraw");
        host.waitFor(1000);
        host.click("btn_next_step");
        host.type("et_withdraw_count", "99");
        host.click("btn_withdraw");
        // 99 is refused with a below-100 toast and 100 then passes, so the minimum of 100 is
        // inclusive.
        assertEquals("小于100元", ShadowToast.getTextOfLatestToast());
        host.type("et_withdraw_count", "100");
        host.type("et_bank_name", "王小明");
        host.type("et_bank_code", "6222021234567890");
        host.type("tv_open_bank", "工商银行成都分行");
        host.click("btn_withdraw");
        host.waitFor(1000);
        assertTrue(host.current() instanceof WithdrawResultActivity);
        assertEquals("100", host.text("tv_application_money"));
        // The result shows the bank name followed by the card number's last four digits:
        // 6222021234567890 gives 7890.
        assertEquals("工商银行成都分行 7890", host.text("tv_application_bank_code"));
        assertEquals(before - 100, Double.parseDouble(user("13800138000").getString("gold")), 0.001);

        host.click("btn_ok");
        host.click("ll_bill");
        assertTrue(host.current() instanceof BillActivity);
        // The bill is a web page whose URL carries the session token as a query parameter.
        assertTrue(page("mypage_webview").contains("qctm/user/myBill.x?token="));
    }

    @Test
    public void becomeAnAdviser() {
        loggedIn("13800138000");
        host.click("ll_upgrade_advisor");
        // The phone field is filled from the logged-in account.
        assertEquals("13800138000", host.text("et_advisor_phone"));
        host.click("btn_get_code");
        host.waitFor(500);
        // The code is read from Store's first config row, so the test types whatever value is
        // seeded there and never hard-codes it.
        host.type("et_verification_code", Store.all("config").get(0).getString("sms_code"));
        host.click("btn_to_verification");
        host.waitFor(1000);
        host.click("ll_advisor_addre");
        host.waitFor(500);
        host.item("selectcity_pinnedheader_lv", 1);
        host.waitFor(1000);
        host.type("et_advisor_name", "王小明");
        host.type("et_advisor_id_card", "510104199005011234");
        host.click("ll_submit");
        host.waitFor(1000);
        assertTrue(host.current() instanceof ApprovalDealerStatusActivity);
        assertEquals("审核中", host.text("actionbar_title"));
        // The application row is matched by uid 1 and kind adviser, so the test expects this phone
        // to be user 1; its json field is a JSON string that is parsed again to read the name.
        JSONObject a = Store.first("applications", x -> x.getIntValue("uid") == 1 && "adviser".equals(x.getString("kind")));
        assertEquals("王小明", JSONObject.parseObject(a.getString("json")).getString("name"));
    }

    @Test
    public void joinAsAMerchant() {
        loggedIn("13800138000");
        host.click("ll_join_the_merchant");
        host.type("et_legal_person_name", "王小明");
        host.type("et_legal_person_phone", "13800138000");
        host.type("et_company_name", "成都好车汽车销售有限公司");
        host.type("et_company_simple_name", "好车汽车");
        host.click("ll_car_dealers_style");
        host.item("dialog_bottonmenu_list", 0);
        host.click("ll_main_brand");
        host.click("add_brand_add");
        host.waitFor(1000);
        host.item("find_brand_lv", 5); // 大众: 一汽-大众 and 上汽大众
        host.waitFor(1000);
        // Both child brands are ticked before submitting; menu item 1 then confirms the brand
        // screen, and the main-brand field shows the parent brand.
        host.item("add_child_brand_listview", 0);
        host.item("add_child_brand_listview", 1);
        host.click("add_child_brand_submit");
        menu(1);
        assertEquals("大众", host.text("tv_main_brand"));
        host.click("ll_select_address");
        host.waitFor(500);
        host.item("selectcity_pinnedheader_lv", 1);
        host.waitFor(1000);
        // The map pick selects row 1 of the nearby places, and menu item 1 confirms it before the
        // street address is typed.
        host.click("creat_dealer_mark_map");
        host.waitFor(500);
        host.item("select_map_listview", 1);
        menu(1);
        host.type("et_company_address", "成都市武侯区天府大道100号");
        host.click("ll_submit");
        host.waitFor(1000);
        assertTrue(host.current() instanceof ApprovalDealerStatusActivity);
        assertEquals("审核中", host.text("actionbar_title"));
        // The submitted form is stored as a JSON string in the application's json field.
        JSONObject json = JSONObject.parseObject(Store.first("applications", x -> x.getIntValue("uid") == 1 && "merchant".equals(x.getString("kind"))).getString("json"));
        assertEquals("成都好车汽车销售有限公司", json.getString("fName"));
        // Each entry joins parent id, parent name, child id and child name with hyphens; entries
        // are joined by commas in the order the children were ticked, which here is also their
        // list order, so 41 comes before 42.
        assertEquals("4-大众-41-一汽-大众,4-大众-42-上汽大众", json.getString("dealerCpps")); // a child's own hyphen stays in its name
    }

    @Test
    public void anAdvisersTeamAndInviteCode() {
        // Uses the second seeded account, whose team page shows its team name and, on the
        // new-member page, its invite code.
        loggedIn("13900139000");
        host.click("ll_team");
        host.waitFor(1000);
        assertEquals("车友小王", host.text("tv_my_team_name"));
        host.click("tv_new_member");
        host.waitFor(1000);
        assertEquals("QC1002", host.text("tv_Invitation_code"));
    }

    @Test
    public void myAccountManager() {
        // The first account's account-manager page names its assigned adviser.
        loggedIn("13800138000");
        host.click("ll_account_manager");
        host.waitFor(1000);
        assertEquals("顾问李明", host.text("tv_manager_name"));
    }

    @Test
    public void aMerchantSeesCustomersPurchaseRequests() {
        // The third seeded account sees the purchase requests customers sent, with the buyer's
        // name and the requested style.
        loggedIn("13600136000");
        host.click("ll_my_tongzhi");
        host.waitFor(1000);
        assertEquals("小雨", host.text("tv_buy_name"));
        assertEquals("2023款 280TSI DSG 超越版", host.text("tv_buy_car_name"));
    }

    @Test
    public void aRequestForASeriesShowsTheSeries() {
        loggedIn("13600136000");
        host.click("norvitix_llyt_news");
        host.click("ll_want_buy_car");
        host.waitFor(1000);
        // Only brand 4's first series is picked, with no style, so the request names a series.
        host.pickSeries("ll_select_car_style", "list_item_hot_grid", 4, 0);
        host.click("ll_formalities_city");
        host.waitFor(1000);
        host.item("selectcity_pinnedheader_lv", 0);
        host.waitFor(1000);
        host.type("et_need_car_phone", "13800138000");
        host.click("btn_need_car_submit");
        host.waitFor(1000);
        host.back(); // the matching cars, the request form
        host.back();
        host.click("norvitix_llyt_self");
        host.click("ll_my_tongzhi");
        host.waitFor(1000);
        // getChildAt counts laid-out child views, not adapter positions, so index 2 is the third
        // row on screen.
        View row = ((AdapterView<?>) host.find("xlv_customers_buying")).getChildAt(2); // after the header and the seed's request
        assertEquals("卡罗拉", ((TextView) row.findViewById(host.id("tv_buy_car_name"))).getText().toString());
    }

    @Test
    public void agreementCustomerServiceAndPrizesPages() {
        host.toMain();
        host.click("norvitix_llyt_self");
        // Without a session, the agreement page is opened from the login screen; its URL ends with
        // the agreement path.
        host.click("ll_not_login");
        host.click("ll_login_agreement");
        assertTrue(page("wv_serviceAgreement").endsWith("wap/addons/user_agreement.x"));
        host.back();
        host.back();
        host.back();
        host.login("13800138000", "123456");
        // The token stored in preferences at login is the one the customer-service and prizes URLs
        // must end with.
        String token = LocalApplication.getInstance().prefs.getString("token", "");
        host.click("ll_customer_service");
        assertTrue(page("wv_customer_service").endsWith("qctm/user/customer.x?token=" + token));
        host.back();
        host.click("ll_qctm_get_prizes");
        assertTrue(page("wv_qctm_prizes").endsWith("qctm/zhuanti/qctm_receive.x?token=" + token));
    }

    @Test
    public void passwordChangeRefusesEmptyFields() {
        loggedIn("13800138000");
        Activity from = host.current();
        // The binding screen is started directly with bindingtype 5; menu item 1 with the fields
        // left empty is refused by a toast.
        from.startActivity(new Intent(from, InfoBinding.class).putExtra("bindingtype", 5));
        host.settle();
        assertTrue(host.current() instanceof InfoBinding);
        menu(1);
        assertEquals("密码不得为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seckillTabKeepsItsRowsWhenTheOrderListIsRefreshed() {
        // An order of kind seckill for user 1 with status 0 is added before logging in, so the
        // seckill tab has a row to show.
        Store.add("orders", Store.with(new JSONObject(), "uid", 1, "kind", "seckill", "ref_id", 1, "name", "王先生",
                "status", 0, "create_time", System.currentTimeMillis()));
        loggedIn("13800138000");
        host.click("ll_order");
        host.waitFor(1000);
        host.click("rl_seckill_order");
        host.waitFor(1000);
        assertNotNull(host.find("tv_seckill_state"));
        // The fresh_order_list broadcast makes the order screen reload; the seckill row must still
        // be found afterwards.
        AppHost.app().sendBroadcast(new Intent("fresh_order_list"));
        host.waitFor(1000);
        assertNotNull(host.find("tv_seckill_state"));
    }

    @Test
    public void invoiceUploadAfterThePermissionPromptOpensThePictureWallWithTheOrder() {
        // Order 2 gets audit_status 0 before login, so its detail offers the invoice upload.
        Store.byId("orders", 2).put("audit_status", 0);
        loggedIn("13800138000");
        host.click("ll_order");
        host.waitFor(1000);
        host.item("lv_my_orders", 2);
        host.waitFor(1000);
        host.click("ll_upload_bill");
        host.waitFor(500);
        assertTrue(host.current() instanceof PictureWallActivity);
        // The picture wall receives the order as a serializable extra named bean.
        assertNotNull(host.current().getIntent().getSerializableExtra("bean"));
    }

    @Test
    public void aLoneDecimalPointIsNoAmount() {
        loggedIn("13800138000");
        host.click("ll_account");
        host.waitFor(1000);
        host.click("ll_recharge");
        // A lone . is refused on both screens, each with its own toast: recharge names the 0.01
        // minimum, and withdraw asks for an amount.
        host.type("et_pay_num", ".");
        host.click("btn_next_step");
        assertEquals("价钱不能少于0.01元", ShadowToast.getTextOfLatestToast());
        host.back();
        host.click("ll_withdraw");
        host.waitFor(1000);
        host.click("btn_next_step");
        host.type("et_withdraw_count", ".");
        host.click("btn_withdraw");
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWithdrawAccountOfOnlySpacesIsNotSent() {
        loggedIn("13800138000");
        Activity from = host.current();
        // The account screen is started directly; an account of three spaces leaves next disabled,
        // so whitespace counts as no input.
        from.startActivity(new Intent(from, MyAccountActivity.class));
        host.settle();
        host.type("et_alipay_account", "   ");
        assertFalse(host.find("btn_next_step").isEnabled());
    }

    @Test
    public void aNewMapAreaCanLoadMoreAgain() {
        loggedIn("13800138000");
        host.click("ll_join_the_merchant");
        host.click("ll_select_address");
        host.waitFor(500);
        host.item("selectcity_pinnedheader_lv", 1);
        host.waitFor(1000);
        host.click("creat_dealer_mark_map");
        host.waitFor(500);
        // The footer is taken as the first child of the list's last laid-out child; the same View
        // object is checked again after the new search, so the test relies on the list keeping
        // that footer view rather than rebuilding it.
        AdapterView<?> list = (AdapterView<?>) host.find("select_map_listview");
        View more = ((android.view.ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0); // the footer's "查看更多"
        more.performClick(); // the area's last page: no more to load
        host.settle();
        assertFalse(more.isShown());
        host.click("select_map_location"); // back to the starting point: a new area's search
        host.waitFor(500);
        assertTrue(more.isShown());
        host.item("select_map_listview", 1); // the 当前位置 row: its address, not its label, is marked
        host.menu(0);
        assertEquals(LocalApplication.getInstance().location.getAddress(), host.text("et_company_address"));
    }
}
