/*
 * Robolectric tests of the want-to-buy tab, the special-car order flow, picture picking and
 * viewing, and map screens, driven through AppHost by view-id names. Results are checked against
 * screen text, toasts, the current activity and Store rows. Where the host has no direct hook,
 * private helpers reach in: tag clicks children of flow layouts and grids, and page hands a JSON
 * call to a WebView's prompt handler the way the page's script bridge does. tapInDialog clicks a
 * dialog button by its text, and assertAt reads the map camera's target. Photos serves the paths a
 * test lists as the device's media store, and each test seeds any extra rows or files itself.
 */
package com.norvitix;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.norvitix.activity.ImageBigAction;
import com.norvitix.activity.ImageScanAction;
import com.norvitix.activity.PictureStoriesAction;
import com.norvitix.activity.PoiSearchAction;
import com.norvitix.activity.R;
import com.norvitix.activity.SelectTimeAction;
import com.norvitix.activity.ViolateAddressMapActivity;
import com.norvitix.activity.buycar.BuyCarShopActivity;
import com.norvitix.activity.chat.ChatActivity;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.activity.friendcircle.CreateFriendCircleActivity;
import com.norvitix.activity.lottery.CarInformationAction;
import com.norvitix.activity.special.SpecialCarNewDetailActivity;
import com.norvitix.activity.talkcar.AddAutoTalkingActivity;
import com.norvitix.album.ui.PhotoAlbumActivity;
import com.norvitix.album.ui.PhotoWallActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.application.RongChatManager;
import com.norvitix.carstore.AMiShiTreatyActivity;
import com.norvitix.carstore.Car4SStoreAdressActivity;
import com.norvitix.carstore.CarsStyleDetailNewActivity;
import com.norvitix.carstore.MapsActivity;
import com.norvitix.carstore.OrderPayActivity;
import com.norvitix.carstore.SubmitOrder2Activity;
import com.norvitix.host.AppHost;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.view.MapDetailActivity;

import io.rong.imkit.RongIM;
import io.rong.message.LocationMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D: tab 2, want to buy; H4 pictures; H5 maps and places. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WantBuyTest {
    private final AppHost host = new AppHost();

    @Before
    public void backend() {
        // Runs before each test method; tests that need extra rows or files add them after it.
        AppHost.backend();
    }

    // ---- D1 ----

    @Test
    public void wantToBuyRequestIsPostedWithTheCarColourAndCityPicked() {
        toWantBuy(true);
        host.type("fragment_want_buy_car_phone", "13900001111");
        host.type("fragment_want_buy_car_name", "张三");
        host.type("fragment_want_buy_car_price", "150000");
        // pickCar chooses brand position 3, its first series and that series' second style; the
        // label then names the series, model year and trim.
        pickCar();
        assertEquals("速腾 2023款300TSI DSG 卓越版", host.text("fragment_want_buy_car_car_tv"));
        host.click("fragment_want_buy_car_color");
        host.waitFor(1000);
        // The colour is the second flag of the dialog's flow layout, clicked directly because the
        // flags are not list items.
        tag("dialog_select_color_flag", 1);
        host.click("dialog_select_color_submit");
        // picking the car again drops the colour picked for the old one
        pickCar();
        assertEquals("", host.text("fragment_want_buy_car_color_tv"));
        host.click("fragment_want_buy_car_color");
        host.waitFor(1000);
        tag("dialog_select_color_flag", 1);
        host.click("dialog_select_color_submit");
        host.click("fragment_want_buy_car_city");
        host.waitFor(1000);
        // City position 2 in the picker fills the city label.
        host.item("selectcity_pinnedheader_lv", 2);
        host.waitFor(1000);
        assertEquals("武汉", host.text("fragment_want_buy_car_city_tv"));
        host.type("fragment_want_buy_car_msg", "尽快提车");
        host.click("fragment_want_buy_car_submit");
        host.waitFor(1000);
        assertEquals("求购信息提交成功", ShadowToast.getTextOfLatestToast());
        // A successful post clears the form, checked here on the phone field.
        assertEquals("", host.text("fragment_want_buy_car_phone"));
        // The posted request is looked up by phone; its id fields are stored as strings, so they
        // are compared with string values.
        JSONObject seek = Store.first("seeks", "phoneNum", "13900001111");
        assertEquals("张三", seek.get("name"));
        assertEquals("4012", seek.get("carDetailId"));
        assertEquals("2", seek.get("colorId"));
        assertEquals("180", seek.get("cityId"));
        assertEquals("尽快提车", seek.get("remark"));
    }

    @Test
    public void wantToBuyFormAsksForLoginPhoneAndCarFirst() {
        toWantBuy(false);
        host.type("fragment_want_buy_car_name", "李四");
        // Without a session, submitting sends the user to the login screen; after logging in, the
        // tab is opened again before retrying.
        host.click("fragment_want_buy_car_submit");
        assertTrue(host.current() instanceof Login2Activity);
        host.back();
        host.login("13800138000", "123456");
        host.click("norvitix_llyt_kanche");
        host.type("fragment_want_buy_car_name", "李四");
        host.click("fragment_want_buy_car_submit");
        // The phone is checked before anything is posted, and the colour picker refuses to open
        // until a car is chosen; the wait gives a request time to arrive before the check that no
        // row was stored.
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        host.click("fragment_want_buy_car_color");
        assertEquals("请先选择车款", ShadowToast.getTextOfLatestToast());
        host.waitFor(500);
        assertNull(Store.first("seeks", "name", "李四"));
    }

    @Test
    public void wantToBuyRemarkWithAnAmpersandIsPostedWhole() {
        toWantBuy(true);
        host.type("fragment_want_buy_car_phone", "13900002222");
        host.type("fragment_want_buy_car_name", "王五");
        host.type("fragment_want_buy_car_msg", "白色&黑色都可以");
        host.click("fragment_want_buy_car_submit");
        host.waitFor(1000);
        // The stored remark is matched exactly, so the & must arrive as part of the value and not
        // split it.
        assertEquals("白色&黑色都可以", Store.first("seeks", "phoneNum", "13900002222").get("remark"));
    }

    // ---- D2 ----

    @Test
    public void nearbyStoresListTheDealersOfTheCityPicked() {
        toWantBuy(false);
        host.click("fragment_want_buy_car_more");
        host.waitFor(1500);
        assertTrue(host.current() instanceof BuyCarShopActivity);
        // The store list opens on the default city with its nearby dealer; the header image opens
        // an ad page whose url is passed as an intent extra.
        assertEquals("成都", host.text("buy_car_shop_head_city"));
        assertEquals("成都一汽-大众龙华4S店", host.text("item_buy_car_shop_name"));
        host.click("buy_car_shop_head_image");
        assertTrue(host.current() instanceof AdInfoAction);
        assertEquals("http://www.carsale.example/wap/qiangdan.html", host.current().getIntent().getStringExtra("url"));
        host.click("default_back_layout");
        host.click("buy_car_shop_head_city_layout");
        host.waitFor(1000);
        // Switching to city position 2, which has no stores, empties the list and shows the
        // no-store toast.
        host.item("selectcity_pinnedheader_lv", 2);
        host.waitFor(1500);
        assertEquals("武汉", host.text("buy_car_shop_head_city"));
        assertNull(host.find("item_buy_car_shop_name"));
        assertEquals("很抱歉，您所在的城市附近没有千城特卖门店", ShadowToast.getTextOfLatestToast());
    }

    // ---- D3 ----

    @Test
    public void specialCarsShowASpecialPriceOrALoan() {
        toWantBuy(false);
        assertEquals("特价12.88万", host.text("item_qctm_main_special_one_price"));
        // The drop is the guide price less the special price: the favourites test shows a guide
        // price of 14.98, and 14.98 − 12.88 = 2.10, shown with two decimals.
        assertEquals("↓ 2.10万", host.text("item_qctm_main_special_one_jiang"));
    }

    @Test
    public void specialCarOrderEndsAtTheUnpaidDeposit() {
        toSpecification();
        host.click("ll_car_city");
        host.waitFor(1000);
        // City position 0 comes first, then store row 1 of the expandable store list; choosing a
        // store returns to the specification sheet, where the colour grid is.
        host.item("selectcity_pinnedheader_lv", 0);
        host.waitFor(1000);
        host.click("ll_4S_store");
        host.waitFor(1000);
        assertTrue(host.current() instanceof Car4SStoreAdressActivity);
        host.item("elv_carstore_address_list", 1);
        host.waitFor(500);
        // Colour cell 1 is tapped directly; buying then opens the order form with the picked
        // colour, the store and the special price.
        tag("gv_color", 1);
        host.click("btn_dialog_to_buy");
        host.waitFor(1000);
        assertTrue(host.current() instanceof SubmitOrder2Activity);
        assertEquals("极地蓝", host.text("tv_order_car_color"));
        assertEquals("成都一汽-大众龙华4S店", host.text("tv_car_city"));
        assertEquals("￥12.88万", host.text("tv_order_car_price")); // a price cut orders at the special price, as listed
        host.click("tv_qcte_purchase_agreement");
        assertTrue(host.current() instanceof AMiShiTreatyActivity);
        host.back();
        // The map button opens the store on a map centred on the store's coordinates.
        host.click("ll_to_map");
        assertTrue(host.current() instanceof MapsActivity);
        assertEquals("成都市武侯区二环路西一段88号", host.text("tv_map_4s_address"));
        assertAt(30.64, 104.03);
        host.back();
        host.type("et_user_name", "张三");
        host.type("et_user_phone_num", "13900001111");
        // Points and an invite code are typed here so the order detail can be checked for them at
        // the end.
        host.type("et_integrate", "200");
        host.type("et_invite_code", "QC1002");
        host.click("btn_pay_dingjin");
        host.waitFor(1500);
        assertTrue(host.current() instanceof OrderPayActivity);
        assertEquals("500", host.text("tv_money"));
        host.click("lay_ali");
        host.click("order_car_earnest_money_pay");
        host.waitFor(1500);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        // The unpaid order is found by kind and phone: status 0 and the colour fields come from
        // the form, and s4_id 1 from the store picked.
        JSONObject order = Store.first("orders", o -> "tejiache".equals(o.get("kind")) && "13900001111".equals(o.get("phone")));
        assertEquals(0, order.getIntValue("status"));
        assertEquals("极地蓝", order.get("color"));
        assertEquals("2D4A7A", order.get("color_value")); // the colour's code goes with its name
        assertEquals(1, order.getIntValue("s4_id"));
        // the order list and the order's detail show the special price; the detail the invite code and the points used
        host.back(); // the payment, the specification sheet, the car
        host.back();
        host.back();
        host.click("norvitix_llyt_self");
        host.click("ll_order");
        host.waitFor(1000);
        assertEquals("￥12.88万", host.text("tv_order_item_qishu"));
        host.item("lv_my_orders", 1);
        host.waitFor(1000);
        assertEquals("QC1002", host.text("tv_invite_code"));
        assertEquals("200", host.text("tv_integrate"));
        assertEquals("￥12.88万", host.text("tv_order_car_price"));
    }

    @Test
    public void specialCarNeedsAColourAndACityBeforeBuying() {
        toSpecification();
        host.click("btn_dialog_to_buy");
        // Each missing choice gets its own toast, colour checked first and then city, and the
        // detail screen stays current.
        assertEquals("请选择颜色", ShadowToast.getTextOfLatestToast());
        tag("gv_color", 0);
        host.click("btn_dialog_to_buy");
        assertEquals("请选择提车城市", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof CarsStyleDetailNewActivity);
    }

    @Test
    public void specialCarIsAddedToAndRemovedFromFavourites() {
        toWantBuy(true);
        host.click("item_qctm_main_special_one_layout");
        host.waitFor(1000);
        host.click("ll_collect");
        host.waitFor(1000);
        assertEquals("已收藏", host.text("tv_favorate"));
        // Exactly one attention row of type 2 for car 1 exists after the first tap, so a duplicate
        // row would fail the count.
        assertEquals(1, Store.where("attentions", o -> o.getIntValue("type") == 2 && o.getIntValue("value_id") == 1).size());
        // 我的 > 收藏 > 车款: a price cut shows its price and the guide price
        host.back();
        host.click("norvitix_llyt_self");
        host.click("ll_Collection");
        host.waitFor(1000);
        host.click("my_collection_car_layout");
        host.waitFor(1000);
        // In the favourites list the price shows without a unit, while the guide price keeps its
        // unit.
        assertEquals("12.88", host.text("item_my_collection_price"));
        assertEquals("14.98万", host.text("item_my_collection_zhidao_price"));
        host.back();
        host.click("norvitix_llyt_kanche");
        host.click("item_qctm_main_special_one_layout");
        host.waitFor(1000);
        // A second tap on the same control removes the favourite: the label goes back, and the row
        // count drops to 0.
        host.click("ll_collect");
        host.waitFor(1000);
        assertEquals("收藏", host.text("tv_favorate"));
        assertEquals(0, Store.where("attentions", o -> o.getIntValue("type") == 2 && o.getIntValue("value_id") == 1).size());
    }

    // ---- H4 ----

    @Test
    public void photoPickerTakesAPictureFromAnAlbumAndTheViewerShowsIt() throws Exception {
        // paths is static and outlives a single test, so it is cleared before the two photos are
        // added in folder order.
        Photos.paths.clear();
        Photos.paths.add(photo("DCIM", "a.jpg"));
        Photos.paths.add(photo("Pictures", "b.jpg"));
        // Registering under the authority media makes MediaStore queries from the app reach Photos
        // instead of the device's store.
        Robolectric.setupContentProvider(Photos.class, "media");
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        host.toMain();
        host.login("13800138000", "123456");
        host.click("norvitix_llyt_favorable");
        host.waitFor(1000);
        // The write menu's items have no ids, so they are clicked by child position, the last one
        // and then the first.
        ViewGroup menu = (ViewGroup) host.find("fragment_friend_circle_write_image");
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        menu.getChildAt(0).performClick();
        host.waitFor(500);
        assertTrue(host.current() instanceof CreateFriendCircleActivity);
        host.item("create_friend_circle_gridview", 0);
        assertTrue(host.current() instanceof PhotoWallActivity);
        assertEquals(3, ((AdapterView<?>) host.find("photo_wall_grid")).getCount());
        host.click("topbar_left_btn");
        assertTrue(host.current() instanceof PhotoAlbumActivity);
        // Both photos count as recent; album row 1 is the Pictures folder, named after the photo's
        // parent directory.
        assertEquals("最近照片(2)", host.text("photo_album_latest_count"));
        host.item("photo_album_lv", 1);
        assertEquals("Pictures", host.text("topbar_title_tv"));
        // Selecting one cell updates the next button's count to 1.
        tag("photo_wall_grid", 1);
        assertEquals("下一步（1）", host.text("photo_wall_ok"));
        host.click("photo_wall_ok");
        host.waitFor(1500);
        assertTrue(host.current() instanceof CreateFriendCircleActivity);
        assertEquals(2, ((AdapterView<?>) host.find("create_friend_circle_gridview")).getCount());
        host.item("create_friend_circle_gridview", 0);
        assertTrue(host.current() instanceof ImageScanAction);
        assertEquals("1/1", host.text("image_scan_desc"));
        // A picture viewed from a post being written shows position 1/1 and offers no delete
        // button.
        assertNull(host.find("image_scan_delete"));
    }

    @Test
    public void pagePicturesOpenInTheStoryViewer() {
        host.toMain();
        host.waitFor(1000);
        host.click("ll_qctm_car_info_1");
        host.waitFor(1500);
        // The picture list is given as single-quoted JSON, which page re-serialises before
        // passing; the viewer shows index, total and each picture's description, and swiping to
        // page 1 moves to the second picture.
        page("fragment_special_car_new_webview", "showPicture",
                "{'title':'外观','list':[{'url':'http://www.autoimages.example/file/a/1.jpg','desc':'正面'},{'url':'http://www.autoimages.example/file/a/2.jpg','desc':'侧面'}]}");
        assertTrue(host.current() instanceof PictureStoriesAction);
        assertEquals("外观", host.text("picture_stories_title"));
        assertEquals("1/2  正面", host.text("picture_stories_desc"));
        host.item("picture_stories_viewpager", 1);
        assertEquals("2/2  侧面", host.text("picture_stories_desc"));
        host.back();
        // a page without pictures sends no list: the viewer has nothing to show and closes
        page("fragment_special_car_new_webview", "showPicture", "{'title':'外观'}");
        assertTrue(host.current() instanceof SpecialCarNewDetailActivity);
    }

    @Test
    public void invoicePictureIsShownLargeAndCanBeReplaced() {
        host.toMain();
        host.login("13800138000", "123456");
        host.click("norvitix_llyt_news");
        host.waitFor(1000);
        host.click("ll_temai_chezhan");
        host.waitFor(1500);
        host.banner("成都冬季特卖会");
        host.waitFor(1500);
        ((ListView) host.find("lv_sale_info")).setSelection(1);
        host.settle();
        host.click("lay_raffle");
        host.waitFor(1500);
        // the buyer's data with the invoice picture, as sent in an earlier visit
        Store.add("buyers", JSONObject.parseObject("{'uid':1,'rid':" + LocalApplication.getInstance().lottery.id + ",'name':'车友小王','phone':'13800138000',"
                + "'seller':'李明','address':'成都','car_invoice':'http://www.autoimages.example/file/invoice/1_6.jpg','cppName':'大众','cppDetailName':'速腾'}"));
        // setCarInfo is called with no argument after a buyer row for user 1 and the app's current
        // lottery id was added, so the info screen loads that row with its invoice picture.
        page("lottery_webview", "setCarInfo", null);
        host.waitFor(1000);
        assertTrue(host.current() instanceof CarInformationAction);
        host.click("car_information_pic");
        assertTrue(host.current() instanceof ImageBigAction);
        assertEquals("1/1", host.text("image_scan_desc"));
        // Deleting goes through two dialogs, the re-upload choice and then the confirmation; the
        // info screen then shows the upload text in place of the picture.
        host.click("image_scan_delete");
        tapInDialog("重新上传");
        tapInDialog("确定");
        assertTrue(host.current() instanceof CarInformationAction);
        assertNull(host.find("car_information_pic"));
        assertTrue(host.find("car_information_pic_text") != null);
    }

    // ---- H5 ----

    @Test
    public void adviserAddressOpensOnTheMap() {
        host.toMain();
        host.click("norvitix_llyt_find");
        host.waitFor(1500);
        // Brand position 6, its first series, then adviser row 1; the adviser's address row opens
        // a map centred on that address's coordinates.
        host.item("fragment_find_brand_lv", 6);
        host.waitFor(1000);
        host.frames();
        host.item("fragment_find_cover_lv", 0);
        host.waitFor(1500);
        host.item("adviser_list_listview", 1);
        host.waitFor(1500);
        host.click("adviser_detail_adviser_address_rl");
        assertTrue(host.current() instanceof ViolateAddressMapActivity);
        assertEquals("成都市武侯区二环路西一段88号", host.text("violate_address_msg"));
        assertAt(30.64, 104.03);
    }

    @Test
    public void chatLocationOpensOnTheMap() {
        host.toMain();
        host.login("13800138000", "123456");
        // A phone starts each launch in a new process; here RongIM's statics are reset by every
        // test's application while the app's chat manager registers itself once per JVM.
        RongIM.setLocationProvider(RongChatManager.getInstance());
        RongIM.setConversationBehaviorListener(RongChatManager.getInstance());
        // the conversation screen, as the chat library opens it (rong://.../conversation/private)
        AppHost.app().startActivity(new Intent(AppHost.app(), ChatActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setData(Uri.parse("rong://com.norvitix.activity/conversation/private?targetId=2&title=李明")));
        host.waitFor(1000);
        // A location is sent by picking place row 1; tapping the sent message opens the map detail
        // centred on it, with the address row showing the message's place name.
        host.click("rc_location");
        host.waitFor(1500);
        host.item("poi_search_listview", 1);
        host.waitFor(1000);
        host.item("rc_message_list", 0);
        host.waitFor(500);
        assertTrue(host.current() instanceof MapDetailActivity);
        assertAt(30.61765267304443, 104.0698280952794);
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.lay_address).getVisibility());
        assertEquals(((LocationMessage) host.current().getIntent().getParcelableExtra("location")).getPoi(),
                host.text("violate_address_msg"));
    }

    @Test
    public void helpChooseFormTakesAValidityAndAPlace() {
        host.toMain();
        // an old-version screen nothing live starts: opened by intent
        AppHost.app().startActivity(new Intent(AppHost.app(), AddAutoTalkingActivity.class).putExtra("type", 1).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.waitFor(500);
        host.click("add_auto_talking_choose_car_time_ll");
        assertTrue(host.current() instanceof SelectTimeAction);
        // Picking one week fills the validity field; the place search then offers the city as its
        // first row, and choosing it fills both the place and city fields.
        host.click("select_time_one_week");
        assertEquals("一周", host.text("add_auto_talking_choose_car_time"));
        host.click("add_auto_talking_choose_car_address_ll");
        host.waitFor(1000);
        assertTrue(host.current() instanceof PoiSearchAction);
        assertEquals("[成都]", host.text("item_poi_search_title"));
        host.item("poi_search_listview", 0);
        assertEquals("所在位置", host.text("add_auto_talking_choose_car_address"));
        assertEquals("成都", host.text("add_auto_talking_choose_car_city"));
    }

    // ---- helpers ----

    /** Tab 2, which loads on the system's sticky network broadcast (the host holds it). */
    private void toWantBuy(boolean login) {
        host.toMain();
        // Logging in happens on the main screen before the tab is opened; the wait lets the tab's
        // content load.
        if (login) host.login("13800138000", "123456");
        host.click("norvitix_llyt_kanche");
        host.waitFor(1500);
    }

    /** The first special car of tab 2, with its page asking for the specification sheet. */
    private void toSpecification() {
        toWantBuy(true);
        host.click("item_qctm_main_special_one_layout");
        host.waitFor(1000);
        assertTrue(host.current() instanceof CarsStyleDetailNewActivity);
        // The deposit button's text is checked before the sheet is requested; the payment screen
        // later shows the same 500.
        assertEquals("支付定金 ￥ 500", host.text("btn_zhifu_subscription"));
        // what the page's button does (no script runs here): HostApp.getSpecification()
        WebView page = (WebView) host.find("wv_cars_style_new");
        ((CarsStyleDetailNewActivity) shadowOf(page).getJavascriptInterface("HostApp")).getSpecification();
        host.settle();
    }

    /** Brand 大众 -> series 速腾 -> its second style. */
    private void pickCar() {
        host.pickSeries("fragment_want_buy_car_car", "list_item_hot_grid", 3, 0);
        host.item("series_list_lv", 1);
        host.waitFor(500);
    }

    /** Taps a tag of a flow layout or a cell of a grid whose cells take the tap themselves. */
    private void tag(String group, int pos) {
        ((ViewGroup) host.find(group)).getChildAt(pos).performClick();
        // settle lets handlers posted by the click run before the caller asserts.
        host.settle();
    }

    /** The map is centred on the point (and holds its marker). */
    private void assertAt(double lat, double lng) {
        // The camera target is compared within 1e-9, so the map must be moved to the given point
        // without rounding.
        LatLng at = ((MapView) host.find("violate_address_map")).getMap().getCameraPosition().target;
        assertEquals(lat, at.latitude, 1e-9);
        assertEquals(lng, at.longitude, 1e-9);
    }

    /** The first view of that type and text (views the chat and alert stand-ins draw have no id). */
    private static View byText(View v, String text) {
        // Defaults to TextView, which also matches buttons because Button extends TextView.
        return byText(v, text, TextView.class);
    }

    private static View byText(View v, String text, Class<? extends TextView> type) {
        // Searches depth-first in child order, and only shown views match, so hidden views with
        // the same text are skipped; String.valueOf turns a null text into "null" rather than
        // failing.
        if (type.isInstance(v) && v.isShown() && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text, type);
                if (f != null) return f;
            }
        return null;
    }

    /**
     * Writes a 40×30 JPEG at quality 90 under the cache directory, creating its folder first; the
     * folder name is what the album list shows.
     */
    private static String photo(String dir, String name) throws Exception {
        File f = new File(AppHost.app().getCacheDir(), dir + "/" + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    /** The device's media store: the pictures in paths, oldest first. */
    public static class Photos extends ContentProvider {
        /**
         * Static so the test can fill it before Robolectric creates the provider.
         */
        static final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri u, String[] projection, String s, String[] a, String o) {
            // The uri, selection and sort order are ignored, and each row holds one value, so the
            // caller's projection must name exactly one column; MatrixCursor rejects a row of any
            // other length.
            MatrixCursor c = new MatrixCursor(projection);
            for (String p : paths) c.addRow(new Object[] {p});
            return c;
        }

        @Override public String getType(Uri u) { return null; }

        @Override public Uri insert(Uri u, ContentValues v) { return null; }

        @Override public int delete(Uri u, String s, String[] a) { return 0; }

        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Calls the app's bridge as the web page's script does (prompt with {method, types, args}). */
    private void page(String web, String method, String arg) {
        WebView w = (WebView) host.find(web);
        JSONObject call = new JSONObject();
        call.put("method", method);
        // With no argument the call carries empty types and args; otherwise types is s, and args
        // holds one string, the argument re-serialised as standard JSON, which also turns single
        // quotes into double ones.
        call.put("types", arg == null ? "" : "s");
        call.put("args", arg == null ? new ArrayList<>() : List.of(JSONObject.parseObject(arg).toJSONString()));
        // The JSON goes to the WebView's chrome client as the prompt message, with a result whose
        // listener does nothing; settle then lets whatever the handler started finish.
        shadowOf(w).getWebChromeClient().onJsPrompt(w, w.getUrl(), call.toJSONString(), "", new JsPromptResult(r -> { }));
        host.settle();
    }

    /** Taps the button with that text in a showing dialog. */
    private void tapInDialog(String text) {
        // ShadowDialog lists every dialog shown so far, so each one is checked for still showing;
        // the first matching button is clicked, and no match throws.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.isShowing() ? byText(d.getWindow().getDecorView(), text, android.widget.Button.class) : null;
            if (v != null) { v.performClick(); host.settle(); return; }
        }
        throw new IllegalArgumentException("no " + text);
    }

    @Test
    public void specialCarOrderDropsTheStoreOfAnEarlierCity() {
        toSpecification();
        host.click("ll_car_city");
        host.waitFor(1000);
        host.item("selectcity_pinnedheader_lv", 0);
        host.waitFor(1000);
        host.click("ll_4S_store");
        host.waitFor(1000);
        host.item("elv_carstore_address_list", 1);
        host.waitFor(500);
        // then 北京, where the car has no store
        host.click("ll_car_city");
        host.waitFor(1000);
        host.item("selectcity_pinnedheader_lv", 1);
        host.waitFor(1000);
        tag("gv_color", 1);
        host.click("btn_dialog_to_buy");
        host.waitFor(1000);
        // The city label shows the later city, and the stored order carries that city's id with
        // s4_id 0, so the store picked for the first city is dropped.
        assertEquals("北京", host.text("tv_car_city"));
        host.type("et_user_name", "张三");
        host.type("et_user_phone_num", "13900002222");
        host.click("btn_pay_dingjin");
        host.waitFor(1500);
        JSONObject order = Store.first("orders", o -> "tejiache".equals(o.get("kind")) && "13900002222".equals(o.get("phone")));
        assertEquals(52, order.getIntValue("city_id"));
        assertEquals(0, order.getIntValue("s4_id"));
    }
}
