/*
 * Robolectric tests of the home tab's sale events, raffle, auction and group buy, run through
 * AppHost. Most tests log in as 13800138000 and open the sale-event list or the home search; some
 * first add Store rows so that a screen opens in a given state. Each test drives the screens by
 * view id names and the JS bridge (host.page), then checks the current activity, the shown texts,
 * the latest toast and the Store rows written. The helpers toSaleList, search and pickSeries hold
 * the shared ways in, and AppHost.backend() runs before each test.
 */
package com.norvitix;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvitix.activity.R;
import com.norvitix.activity.auction.AuctionDetailActivity;
import com.norvitix.activity.auction.AuctionPayActivity;
import com.norvitix.activity.groupon.GrouponDetailActivity;
import com.norvitix.activity.groupon.GrouponSignupActivity;
import com.norvitix.activity.lottery.LotteryAction;
import com.norvitix.activity.lottery.LotteryChanceAction;
import com.norvitix.activity.order.OrderDetailsActivity;
import com.norvitix.activity.sale.CarRegistrationActivity;
import com.norvitix.activity.sale.CarVerificationActivity;
import com.norvitix.activity.sale.DiscountDetailActivity;
import com.norvitix.activity.sale.RegistrationDetailsActivity;
import com.norvitix.activity.sale.SaleCheckActivity;
import com.norvitix.activity.sale.SaleCouponActivity;
import com.norvitix.activity.sale.SaleCouponDetailActivity;
import com.norvitix.activity.sale.SaleDetailActivity;
import com.norvitix.activity.sale.SaleInvDetailActivity;
import com.norvitix.activity.sale.SaleInvitationActivity;
import com.norvitix.activity.sale.SaleWebDetailActivity;
import com.norvitix.host.AppHost;
import com.norvitix.mypage.Login2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B9-B12: sale events, raffle, auction and group buy, from the home tab. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EventTest {
    /**
     * JUnit makes a new test object for each test, so every test starts with a fresh AppHost.
     */
    private final AppHost host = new AppHost();

    @Before
    public void backend() {
        AppHost.backend();
    }

    /** Logged in, on the sale-event list (home: 特卖车展). */
    private void toSaleList() {
        // Logs in before opening 特卖车展, so sign-ups below are stored under the logged-in user.
        host.toMain();
        host.login("13800138000", "123456");
        host.click("norvitix_llyt_news");
        host.waitFor(1000);
        host.click("ll_temai_chezhan");
        host.waitFor(1500);
    }

    /** Logged in, the home search run with a key. */
    private void search(String key) {
        host.toMain();
        host.login("13800138000", "123456");
        host.click("norvitix_llyt_news");
        host.waitFor(1000);
        host.click("ll_main_search");
        // The key is typed into the search box, and the search_cancle view is what runs the
        // search.
        host.type("search_des", key);
        host.click("search_cancle");
        host.waitFor(1500);
    }

    /** Opens the car picker from that view and picks 比亚迪's first series (宋PLUS). */
    private void pickSeries(String opener) {
        // Opens the brand list from the given view and picks brand row 4, series 0 of that brand.
        host.pickSeries(opener, "select_car_brand_lv", 4, 0);
    }

    /**
     * Reads the text of the latest toast Robolectric caught, so a check passes on any earlier flow
     * that ended with the same toast.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signUpForASaleFromTheList() throws Exception {
        toSaleList();
        host.tapRow("tv_special_sale_item_city");
        host.waitFor(1500);
        assertTrue(host.current() instanceof SaleWebDetailActivity);
        assertEquals("成都金秋特卖会", host.text("sale_web_detail_actionbar_title"));
        // the page's car 4011 before signing up: sign up, with or without the deposit
        host.page("sale_web_detail_webview", "tmhAutoDetail", "['{\"id\":\"4011\"}']");
        host.waitFor(1000);
        assertTrue(host.current() instanceof DiscountDetailActivity);
        assertEquals("速腾", host.text("discount_detail_tv_car_name"));
        // The discount detail shows the deposit for car 4011, which the user can still pay or skip
        // when signing up.
        assertEquals("订金：¥99", host.text("discount_detail_bottom_money"));
        host.back();
        host.click("sale_web_detail_buy");
        host.waitFor(1500);
        host.type("include_edt_name", "王先生");
        host.type("include_edt_iphone", "13800138000");
        host.click("include_rl_way");
        // Row 1 of the bottom menu sets the purchase way, which the details screen then shows as
        // 贷款.
        host.item("dialog_bottonmenu_list", 1);
        host.click("car_refis_btn_submit");
        host.waitFor(1500);
        assertTrue(host.current() instanceof RegistrationDetailsActivity);
        assertEquals("王先生", host.text("include_edt_name"));
        assertEquals("贷款", host.text("include_txt_way"));
        // Once a sign-up exists, the details screen replaces the sign-up form and shows the name
        // and way just entered.
        assertEquals("立即领取", host.text("include_txt_btn_arrived"));
        host.click("include_rl_area");
        host.waitFor(500);
        // Row 1 of the pinned-header city list is 北京; picking it only updates the area text, and
        // the sign-up row keeps u_name.
        host.item("selectcity_pinnedheader_lv", 1);
        host.waitFor(1000);
        assertEquals("北京", host.text("include_txt_area"));
        assertEquals("王先生", Store.first("salesignups", "u_phone", "13800138000").getString("u_name"));
        // signed up without a car: the same car now offers to be added
        host.back();
        host.page("sale_web_detail_webview", "tmhAutoDetail", "['{\"id\":\"4011\"}']");
        // The sign-up had no car, so car 4011's bottom button now offers to add that car to the
        // existing sign-up.
        assertEquals("你已报名，但未添加该车系，立即添加", host.text("discount_detail_bottom_ok"));
    }

    @Test
    public void signUpFormsAreaRowPicksTheCity() {
        toSaleList();
        host.tapRow("tv_special_sale_item_city");
        host.waitFor(1500);
        host.click("sale_web_detail_buy");
        host.waitFor(1500);
        host.click("include_rl_area");
        host.waitFor(500);
        host.item("selectcity_pinnedheader_lv", 1);
        host.waitFor(1000);
        // The picker returns to the sign-up form rather than closing it, and the picked city shows
        // in its area row.
        assertTrue(host.current() instanceof CarRegistrationActivity);
        assertEquals("北京", host.text("include_txt_area"));
    }

    @Test
    public void orderACarAtAWeekendShowFromItsBanner() {
        toSaleList();
        host.banner("成都周末车展");
        host.waitFor(1500);
        assertTrue(host.current() instanceof SaleDetailActivity);
        // the news at the page's foot: a one-picture article, then a three-picture one
        ListView page = (ListView) host.find("sale_detail_listview");
        // Scrolling to the end lays out the news rows at the foot, so their titles can be read by
        // id.
        page.setSelection(page.getCount() - 1);
        host.waitFor(500);
        assertEquals("卡罗拉双擎到店实拍，油耗低至4.1L", host.text("important_list_item_tv_title"));
        assertEquals("20万级中型车怎么选？雅阁、凯美瑞、帕萨特对比", host.text("news_important_three_image_title"));
        page.setSelection(0);
        host.waitFor(500);
        // Two taps, at rows 1 and 2 of the sale list, come before the detail's tabs; the same two
        // taps open them in the other tests too.
        host.item("sale_detail_listview", 1);
        host.item("sale_detail_listview", 2);
        host.waitFor(1500);
        // While the style tab has not been opened, a tap on rb_car_conformation leaves
        // rb_car_style_introduce checked.
        host.click("rb_car_conformation");
        assertTrue(((RadioButton) host.find("rb_car_style_introduce")).isChecked());
        host.click("rb_car_style");
        assertEquals("立即预定", host.text("btn_buy"));
        host.click("rb_car_conformation");
        host.waitFor(1500);
        // After the style tab, the same tap shows the configuration for the 280TSI style of car
        // 4011.
        assertEquals("速腾 2023款 280TSI DSG 超越版", host.text("tv_v"));
        host.click("rb_car_mouth");
        host.waitFor(1500);
        ListView mouth = (ListView) host.find("car_alibi_lv");
        assertTrue(mouth.getHeight() > 0); // the loading wheel above it leaves it room
        // Adapter position 1 is built with getView and read without being on screen; its score
        // line counts the one review in the Store.
        assertEquals("综合评分 基于1篇点评", ((TextView) mouth.getAdapter().getView(1, null, mouth).findViewById(R.id.tv_dianping)).getText().toString());
        host.click("btn_buy");
        host.waitFor(1500);
        host.click("rl_counselor");
        host.waitFor(1500);
        // Row 0 of the right list is the adviser whose name the order details then show.
        host.item("lv_right", 0);
        host.click("btn_upload");
        host.waitFor(1500);
        assertTrue(host.current() instanceof OrderDetailsActivity);
        assertEquals("李明", host.text("tv_counselor_name"));
        // The verify row for sale 3 and user 1 holds car 4011 as car_detail_id, stored as a
        // string.
        assertEquals("4011", Store.first("saleverifies", x -> x.getIntValue("tid") == 3 && x.getIntValue("uid") == 1).getString("car_detail_id"));
        host.click("tv_cancle");
        host.waitFor(1500);
        assertEquals("取消订单成功", toast());
        host.click("btn_buy");
        host.waitFor(1500);
        // After cancelling, the buy button no longer starts a new order: it shows the cancelled
        // state.
        assertEquals("订单已取消", host.text("tv_suc"));
    }

    @Test
    public void takeTheWeekendShowsCoupon() {
        toSaleList();
        host.banner("成都周末车展");
        host.waitFor(1500);
        // The gift head area opens the coupon screen, whose button reads 领取 until the coupon is
        // taken.
        host.click("sale_detail_head_gift_click");
        host.waitFor(1500);
        assertEquals("领取", host.text("sale_coupon_ok"));
        host.click("sale_coupon_ok");
        host.waitFor(1500);
        assertTrue(host.current() instanceof SaleCouponDetailActivity);
        pickSeries("sale_coupon_detail_car_ll");
        host.click("sale_coupon_detail_ok");
        host.waitFor(1500);
        assertEquals("优惠券领取成功！", toast());
        assertTrue(host.current() instanceof SaleCouponActivity);
        // Taking the coupon goes back to the coupon screen, whose button now shows it as taken.
        assertEquals("已领取", host.text("sale_coupon_ok"));
    }

    @Test
    public void signUpAtTheWinterSaleThenProveThePurchase() throws Exception {
        toSaleList();
        host.banner("成都冬季特卖会");
        host.waitFor(1500);
        host.click("lay_baoming");
        host.waitFor(1500);
        assertTrue(host.current() instanceof SaleInvitationActivity);
        pickSeries("et_inv_car");
        host.type("et_inv_name", "王先生");
        host.type("et_inv_phone", "13800138000");
        // rb_nopay signs up without a deposit; menu item 1 then submits the invitation.
        host.click("rb_nopay");
        shadowOf(host.current()).clickMenuItem(1);
        host.waitFor(2000);
        assertTrue(host.current() instanceof SaleInvDetailActivity);
        assertEquals("宋PLUS", host.text("tv_car_name"));
        // no deposit paid: no refund offered
        assertFalse(host.find("bt_refund").isEnabled());
        host.click("bt_submit");
        assertTrue(host.current() instanceof SaleCheckActivity);
        host.type("order_assess_address", "成都市武侯区");
        host.type("et_consultant", "李明");
        // Prepares one album picture, so the album choice in the picker dialog returns an image.
        host.album(1);
        host.click("order_assess_pic_ll");
        host.click("dialog_select_pic_album");
        host.waitFor(2000);
        // Menu item 1 submits the purchase check with the address, adviser and picture.
        shadowOf(host.current()).clickMenuItem(1);
        host.waitFor(2000);
        assertEquals("提交验证成功，请耐心等待验证结果", toast());
        host.click("lay_baoming");
        host.waitFor(1500);
        // Opening the sign-up again shows the check as under review, with the adviser typed above.
        assertEquals("审核中", host.text("bt_status"));
        assertEquals("李明", host.text("tv_car_cons"));
    }

    @Test
    public void raffleInviteCodeGivesAnotherChance() throws Exception {
        toSaleList();
        host.banner("成都冬季特卖会");
        host.waitFor(1500);
        ((ListView) host.find("lv_sale_info")).setSelection(1);
        host.settle();
        host.click("lay_raffle");
        host.waitFor(1500);
        assertTrue(host.current() instanceof LotteryAction);
        // The getMoreOpportunities bridge call is sent with no arguments and opens the invite-code
        // screen.
        host.page("lottery_webview", "getMoreOpportunities", null);
        assertTrue(host.current() instanceof LotteryChanceAction);
        // The screen shows the user's own code. Entering another user's code, QC1003, records an
        // invite with owner 3 for user 1.
        assertEquals("QC1001", host.text("lottery_chance_number"));
        host.type("lottery_chance_num_edit", "QC1003");
        host.click("lottery_chance_submit");
        host.waitFor(1000);
        assertTrue(host.current() instanceof LotteryAction);
        assertNotNull(Store.first("invites", x -> x.getIntValue("uid") == 1 && x.getIntValue("owner") == 3));
        // winningRecord is called with [1] and lists two prizes, the first row's title being the
        // fuel card.
        host.page("lottery_webview", "winningRecord", "[1]");
        host.waitFor(1000);
        assertEquals(2, ((ListView) host.find("lottery_record_listview")).getCount());
        assertEquals("加油卡500元", host.text("item_lottery_record_title"));
    }

    @Test
    public void refundIsAskedForAPaidDepositFromTheSignUp() {
        // the deposit paid (the test's own call), a purchase check sent (报名详细 shows the deposit
        // row only then) and the stand-in's refund flag: yxjStatus 2, the status that offers 申请退款
        JSONObject pay = Store.add("payments", Store.with(new JSONObject(), "uid", 1, "aid", 1, "paid", true));
        // The sign-up points at the paid payment through pay_id and carries the refund flag, so
        // the earnest row offers a refund.
        Store.add("salesignups", Store.with(new JSONObject(), "tid", 1, "uid", 1, "u_name", "王先生", "u_phone", "13800138000", "shop_way", 0,
                "cppdetail_ids", "401", "pay_id", pay.getString("id"), "refund", true));
        // The verify row has to exist for the details screen to show the deposit row at all, as
        // the comment above says.
        Store.add("saleverifies", Store.with(new JSONObject(), "tid", 1, "uid", 1, "name", "王先生", "phone", "13800138000", "audit_status", 0));
        toSaleList();
        host.tapRow("tv_special_sale_item_city");
        host.waitFor(1500);
        host.click("sale_web_detail_buy");
        host.waitFor(1500);
        assertTrue(host.current() instanceof RegistrationDetailsActivity);
        host.click("include_txt_earnest");
        host.waitFor(1000);
        // Tapping the earnest text asks for the refund straight away, and its success toast ends
        // the test.
        assertEquals("申请退款成功", toast());
    }

    @Test
    public void auctionBidNeedsADepositThatStaysUnpaid() {
        search("凯美瑞");
        host.tapRow("tv_jingpai_title");
        host.waitFor(1500);
        assertTrue(host.current() instanceof AuctionDetailActivity);
        // The bid starts at the value in the edit box, read as a long.
        long bid = Long.parseLong(host.text("dialog_auction_detail_edit"));
        // no deposit yet: the stepper stays off, and submitting opens the deposit's payment
        host.click("dialog_auction_detail_jia");
        // A tap on the plus stepper leaves the bid unchanged, because no deposit is paid yet.
        assertEquals(bid, Long.parseLong(host.text("dialog_auction_detail_edit")));
        host.click("dialog_auction_detail_submit");
        assertTrue(host.current() instanceof AuctionPayActivity);
        host.type("auction_pay_user_name", "王先生");
        host.type("auction_pay_user_phone", "13800138000");
        host.click("auction_pay_zhi_rl");
        host.click("auction_pay_submit");
        host.waitFor(1500);
        assertEquals("取消支付", toast());
        // aid is compared through getString, so a payment stored with aid as a number or as the
        // string "1" both match.
        List<JSONObject> payments = Store.where("payments", x -> "1".equals(x.getString("aid")) && x.getIntValue("uid") == 1);
        // The newest payment for this auction and user stays unpaid after the cancelled payment.
        assertFalse(payments.get(payments.size() - 1).getBooleanValue("paid"));
    }

    @Test
    public void auctionCountdownStopsWhenTheDetailCloses() {
        search("凯美瑞");
        host.tapRow("tv_jingpai_title");
        host.waitFor(1500);
        assertTrue(host.current() instanceof AuctionDetailActivity);
        TextView countdown = (TextView) host.find("auction_detail_countdown");
        host.back();
        // The text is read after the detail has closed, so any tick after that would change it
        // during the two-second wait.
        String shown = countdown.getText().toString();
        host.waitFor(2000);
        assertEquals(shown, countdown.getText().toString());
    }

    @Test
    public void groupBuySignUpStopsAtTheUnpaidDeposit() {
        // The count is taken before the flow, so rows already in the Store don't affect the check
        // at the end.
        int signups = Store.where("gbsignups", "gid", 1).size();
        search("速腾");
        host.tapRow("tv_tuangou_title");
        host.waitFor(1500);
        assertTrue(host.current() instanceof GrouponDetailActivity);
        // The detail shows the group price in 万, as 16.88万.
        assertEquals("16.88万", host.text("groupon_detail_money"));
        host.click("groupon_detail_bottom_ok");
        host.waitFor(1000);
        assertTrue(host.current() instanceof GrouponSignupActivity);
        // The sign-up form opens with the group's dealer already filled in.
        assertEquals("成都一汽-大众龙华4S店", host.text("txt_regist_4s"));
        host.type("group_edt_name", "王先生");
        host.type("group_edt_phone", "13800138000");
        host.click("group_btn_yzm");
        host.waitFor(1000);
        // The code is requested before it is typed; the toast confirms that the request went out.
        assertEquals("验证码已发送至您的手机...", toast());
        host.type("group_edt_yzm", "123456");
        host.click("group_edt_gcfs");
        host.item("dialog_bottonmenu_list", 0);
        host.click("car_regis_rl_alipay");
        host.click("groupon_btn_submit");
        host.waitFor(1500);
        assertEquals("取消支付", toast());
        assertTrue(host.current() instanceof GrouponSignupActivity);
        // A cancelled deposit payment adds no sign-up row for group 1.
        assertEquals(signups, Store.where("gbsignups", "gid", 1).size());
    }

    @Test
    public void groupBuyGoneBeforeItsDetailLeavesItsAreasHarmless() {
        search("速腾");
        // The group buy is removed after the search has listed it, so the detail finds nothing.
        Store.remove("groupbuys", Store.byId("groupbuys", 1));
        host.tapRow("tv_tuangou_title");
        host.waitFor(1500);
        assertEquals("团购不存在", toast());
        // The area taps on an empty detail must leave GrouponDetailActivity open.
        host.click("groupon_detail_city_layout");
        host.click("groupon_detail_dealer_layout");
        host.click("groupon_detail_select");
        assertTrue(host.current() instanceof GrouponDetailActivity);
    }

    @Test
    public void groupBuyCityPickerOpensAtThePickedCity() {
        search("速腾");
        host.tapRow("tv_tuangou_title");
        host.waitFor(1500);
        host.click("groupon_detail_city_layout");
        host.waitFor(1000);
        // Row 3 of the left list is the province, and row 1 of the right list is the city.
        host.item("lv_left", 3); // 四川
        host.waitFor(1000);
        host.item("lv_right", 1); // 绵阳
        assertEquals("绵阳", host.text("groupon_detail_city"));
        host.click("groupon_detail_city_layout");
        host.waitFor(1000);
        ListView cities = (ListView) host.find("lv_right");
        // On reopening, the right list marks the picked row with a white background and the other
        // rows with a grey one.
        assertEquals(0xFFFFFFFF, rowColor(cities, 1));
        assertEquals(0xFFDDDDDD, rowColor(cities, 0));
    }

    private static int rowColor(ListView list, int position) {
        // getChildAt counts laid-out rows from the top, so position is a visible row and not an
        // adapter position. The row's background has to be a ColorDrawable for the cast.
        View row = list.getChildAt(position).findViewById(R.id.item_select_dealer_list_province_layout);
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void saleSignUpAsksForLoginThenForAPhone() {
        host.toMain();
        host.click("ll_temai_chezhan");
        host.waitFor(1500);
        host.tapRow("tv_special_sale_item_city");
        host.waitFor(1500);
        host.click("sale_web_detail_buy");
        // Without a login, the sign-up button opens the login screen; password login then returns
        // to the sale page.
        assertTrue(host.current() instanceof Login2Activity);
        host.click("ll_password_login");
        host.type("et_login_phone", "13800138000");
        host.type("et_login_password", "123456");
        host.click("btn_to_login");
        host.waitFor(1500);
        assertTrue(host.current() instanceof SaleWebDetailActivity);
        host.click("sale_web_detail_buy");
        host.waitFor(1500);
        host.type("include_edt_name", "李女士");
        host.click("car_refis_btn_submit");
        // With only a name, the form stops at the phone check; it stays open and no sign-up row is
        // written.
        assertEquals("请输入手机号", toast());
        assertTrue(host.current() instanceof CarRegistrationActivity);
        assertTrue(Store.where("salesignups", "u_name", "李女士").isEmpty());
    }

    @Test
    public void saleDetailPageIsAskedForItsOwnSale() {
        toSaleList();
        host.tapRow("tv_special_sale_item_city");
        host.waitFor(1500);
        String url = shadowOf((WebView) host.find("sale_web_detail_webview")).getLastLoadedUrl();
        // The page is loaded with the sale's tid 1 and the user's uid 1 in its query. The URL
        // itself is the failure message.
        assertTrue(url, url.endsWith("app_temaihui_detail.x?tid=1&uid=1"));
    }

    @Test
    public void adviserPickerOpensAtThePickedShop() {
        toSaleList();
        host.banner("成都周末车展");
        host.waitFor(1500);
        host.item("sale_detail_listview", 1);
        host.item("sale_detail_listview", 2);
        host.waitFor(1500);
        host.click("btn_buy");
        host.waitFor(1500);
        host.click("rl_counselor");
        host.waitFor(1500);
        // Left row 1 is the shop; the adviser row then picks the first adviser of that shop.
        host.item("lv_left", 1); // 成都一汽丰田锦江4S店
        host.waitFor(1000);
        host.item("lv_right", 0);
        host.click("rl_counselor");
        host.waitFor(1500);
        // Reopening the adviser picker shows the shop picked before with a white background.
        assertEquals(0xFFFFFFFF, rowColor((ListView) host.find("lv_left"), 1));
    }

    @Test
    public void purchaseCheckWithItsInvoiceDeletedAsksForAPicture() {
        // The sign-up row has an empty pay_id, so no deposit is involved; the verify row carries
        // an invoice picture.
        Store.add("salesignups", Store.with(new JSONObject(), "tid", 1, "uid", 1, "u_name", "王先生", "u_phone", "13800138000", "shop_way", 0,
                "cppdetail_ids", "401", "pay_id", ""));
        Store.add("saleverifies", Store.with(new JSONObject(), "tid", 1, "uid", 1, "name", "王先生", "phone", "13800138000", "seller", "李明",
                "car_invoice", "http://www.autoimages.example/file/invoice/1_6.jpg", "audit_status", 0));
        toSaleList();
        host.tapRow("tv_special_sale_item_city");
        host.waitFor(1500);
        host.click("sale_web_detail_buy");
        host.waitFor(1500);
        host.click("car_refis_btn_submit");
        host.waitFor(1500);
        assertTrue(host.current() instanceof CarVerificationActivity);
        host.click("order_assess_pic");
        host.click("image_scan_delete");
        // Deletion takes two dialogs. Each pass taps the buttons of the current dialog whose text
        // equals the label, then settles so the next dialog appears.
        for (String label : new String[] {"删除", "确定"}) {
            for (View b : host.dialog().getWindow().getDecorView().getTouchables())
                if (b instanceof Button && label.contentEquals(((Button) b).getText())) b.performClick();
            host.settle();
        }
        assertTrue(host.current() instanceof CarVerificationActivity);
        host.click("car_refis_btn_submit");
        host.waitFor(1500);
        // With the invoice deleted, the check cannot be submitted until a picture is added again.
        assertEquals("请上传图片", toast());
    }

    /** The sale-event list's banner turns no more once the list is closed. */
    @Test
    public void saleListBannerStopsWhenTheListCloses() {
        toSaleList();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) host.find("adv_pager");
        host.back();
        // The pager's page is read after the list closes; six seconds later it must be the same
        // page.
        int shown = pager.getCurrentItem();
        host.waitFor(6000);
        assertEquals(shown, pager.getCurrentItem());
    }

    @Test
    public void mouthListEndsAtAnExactMultipleAndASortStartsAtItsFirstPage() {
        // 速腾 280TSI gets eleven more reviews: twelve, two full pages of six
        long now = System.currentTimeMillis();
        // Eleven reviews of style 4011, each created a minute earlier than the one before. The
        // last one gets 99 agrees and its own text, so a sort by heat puts it first.
        for (int i = 0; i < 11; i++) {
            Store.add("reviews", Store.with(new JSONObject(), "uid", 3, "style_id", 4011, "title", "口碑" + i,
                    "content", i == 10 ? "最热的一条口碑" : "第" + i + "条口碑", "scores", JSON.parseArray("[4,4,4,4,4,4,4,4]"),
                    "good", "省油", "bad", "隔音一般", "agree", i == 10 ? 99 : i, "create_time", now - (i + 1) * 60000L));
        }
        toSaleList();
        host.banner("成都周末车展");
        host.waitFor(1500);
        host.item("sale_detail_listview", 1);
        host.item("sale_detail_listview", 2);
        host.waitFor(1500);
        host.click("rb_car_mouth");
        host.waitFor(1500);
        ListView mouth = (ListView) host.find("car_alibi_lv");
        // HeaderViewListAdapter returns the footer's own view for its position. So more is the
        // real footer's button, which can be clicked again later.
        View more = ((android.view.ViewGroup) mouth.getAdapter().getView(mouth.getAdapter().getCount() - 1, null, mouth)).getChildAt(0);
        more.performClick(); // pulled up: the second page
        host.waitFor(1500);
        // The wrapped adapter counts reviews only, without the header and footer: 1 + 11 = 12.
        assertEquals(12, ((android.widget.HeaderViewListAdapter) mouth.getAdapter()).getWrappedAdapter().getCount());
        more.performClick(); // twelve were all of them
        host.waitFor(1500);
        assertEquals("最后一页了", toast());
        host.click("rb_hot");
        host.waitFor(1500);
        // the hottest from its first page, and the list can be pulled up again
        View first = mouth.getAdapter().getView(mouth.getHeaderViewsCount(), null, mouth);
        assertEquals("最热的一条口碑", ((TextView) first.findViewById(R.id.tv_comment)).getText().toString());
        // The sort must reload from the first page and show the footer button again, even though
        // the last page had been reached.
        assertEquals(View.VISIBLE, more.getVisibility());
        host.back(); // the sale page closes, so FragmentFactory makes its tabs anew for the next one
    }
}
