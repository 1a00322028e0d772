package com.norvitix;

import android.view.View;
import android.widget.ListView;

import com.norvitix.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** B9-B12: sale events, raffle, auction, group buy. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EventTest {
    private final AppHost host = new AppHost();

    @Before
    public void backend() {
        AppHost.backend();
    }

    /** Taps a list row whose own click listener opens the next screen. */
    private void row(String list, int position) {
        ListView l = (ListView) host.find(list);
        View v = l.getChildAt(position - l.getFirstVisiblePosition());
        v.performClick();
        host.settle();
    }

    /** Taps the banner of the ad with that title (its page holds the ad as tag). */
    private void banner(String title) {
        android.view.ViewGroup p = (android.view.ViewGroup) host.find("adv_pager");
        for (int i = 0; i < p.getChildCount(); i++) {
            Object tag = p.getChildAt(i).getTag();
            if (tag instanceof com.norvitix.entity.Advert && title.equals(((com.norvitix.entity.Advert) tag).title)) {
                p.getChildAt(i).performClick();
                break;
            }
        }
        host.settle();
    }

    @Test
    public void probe3() {
        host.toMain();
        host.login("13800138000", "123456");
        host.click("norvitix_llyt_news");
        host.waitFor(1000);
        host.click("ll_temai_chezhan");
        host.waitFor(1500);
        banner("成都周末车展");
        host.waitFor(1500);
        host.item("sale_detail_listview", 1);
        host.item("sale_detail_listview", 2);
        host.waitFor(1500);
        host.click("btn_buy");
        host.waitFor(1500);
        System.out.println(host.show());
        host.click("rl_counselor");
        host.waitFor(1500);
        System.out.println(host.show());
        host.item("lv_right", 0);
        host.click("btn_upload");
        host.waitFor(1500);
        System.out.println(host.show());
    }

    @Test
    public void probe1() {
        host.toMain();
        host.login("13800138000", "123456");
        host.click("norvitix_llyt_news");
        host.waitFor(1000);
        host.click("ll_temai_chezhan");
        host.waitFor(1500);
        banner("成都冬季特卖会");
        host.waitFor(1500);
        System.out.println(host.show());
        host.click("lay_baoming");
        host.waitFor(1500);
        System.out.println(host.show());
        host.back();
        host.waitFor(1500);
        ((android.widget.ListView) host.find("lv_sale_info")).setSelection(1);
        host.settle();
        System.out.println(host.show());
        host.click("lay_raffle");
        host.waitFor(1500);
        System.out.println(host.show());
    }

    /** Calls the app's bridge as the web page's script does (prompt with {method, types, args}). */
    private void page(String web, String call) {
        android.webkit.WebView w = (android.webkit.WebView) host.find(web);
        org.robolectric.Shadows.shadowOf(w).getWebChromeClient().onJsPrompt(w, w.getUrl(), call, "", new android.webkit.JsPromptResult(r -> { }));
        host.settle();
    }

    @Test
    public void probe10() {
        host.toMain();
        host.login("13800138000", "123456");
        host.click("norvitix_llyt_news");
        host.waitFor(1000);
        host.click("ll_temai_chezhan");
        host.waitFor(1500);
        banner("成都冬季特卖会");
        host.waitFor(1500);
        ((android.widget.ListView) host.find("lv_sale_info")).setSelection(1);
        host.settle();
        host.click("lay_raffle");
        host.waitFor(1500);
        System.out.println("UID=[" + com.norvitix.application.LocalApplication.getInstance().prefs.getString("uid", "") + "] " + host.current());
        page("lottery_webview", "{\"method\":\"getMoreOpportunities\",\"types\":\"\",\"args\":[]}");
        host.waitFor(1000);
        System.out.println(host.show());
        host.type("lottery_chance_num_edit", "QC1003");
        host.click("lottery_chance_submit");
        host.waitFor(1000);
        System.out.println(host.show());
        System.out.println(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        host.back();
        page("lottery_webview", "{\"method\":\"winningRecord\",\"types\":\"n\",\"args\":[1]}");
        host.waitFor(1000);
        System.out.println(host.show());
        host.back();
        page("lottery_webview", "{\"method\":\"setCarInfo\",\"types\":\"\",\"args\":[]}");
        host.waitFor(1000);
        System.out.println(host.show());
    }

    @Test
    public void probe11() {
        host.toMain();
        host.login("13800138000", "123456");
        host.click("norvitix_llyt_news");
        host.waitFor(1000);
        host.click("ll_main_search");
        host.type("search_des", "凯美瑞");
        host.click("search_cancle");
        host.waitFor(1500);
        System.out.println(host.show());
        row("lv_search_result", 1);
        host.waitFor(1500);
        System.out.println(host.show());
        host.click("dialog_auction_detail_jia");
        System.out.println(host.text("dialog_auction_detail_edit"));
        host.click("dialog_auction_detail_submit");
        host.waitFor(1500);
        System.out.println(host.show());
    }

    @Test
    public void probe12() {
        host.toMain();
        host.login("13800138000", "123456");
        host.click("norvitix_llyt_news");
        host.waitFor(1000);
        host.click("ll_main_search");
        host.type("search_des", "速腾");
        host.click("search_cancle");
        host.waitFor(1500);
        System.out.println(host.show());
        row("lv_search_result2", 1);
        host.waitFor(1500);
        System.out.println(host.show());
        host.click("groupon_detail_bottom_ok");
        host.waitFor(1500);
        System.out.println(host.show());
        host.type("group_edt_name", "王先生");
        host.type("group_edt_phone", "13800138000");
        host.click("group_btn_yzm");
        host.waitFor(1000);
        System.out.println(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        host.type("group_edt_yzm", "123456");
        host.click("group_edt_gcfs");
        host.item("dialog_bottonmenu_list", 0);
        host.click("car_regis_rl_alipay");
        host.click("groupon_btn_submit");
        host.waitFor(1500);
        System.out.println(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println(host.show());
    }

    public void probe() {
        host.toMain();
        host.login("13800138000", "123456");
        host.click("norvitix_llyt_news");
        host.waitFor(1000);
        host.click("ll_temai_chezhan");
        host.waitFor(1500);
        System.out.println(host.show());
        row("xlv_special_sale", 2);
        host.waitFor(1500);
        System.out.println(host.show());
        host.click("sale_web_detail_buy");
        host.waitFor(1500);
        host.type("include_edt_name", "王先生");
        host.type("include_edt_iphone", "13800138000");
        host.click("include_rl_way");
        host.item("dialog_bottonmenu_list", 1);
        host.click("car_refis_btn_submit");
        host.waitFor(2000);
        System.out.println(host.show());
        host.click("include_txt_btn_arrived");
        System.out.println(host.show());
        host.type("dialog_coupon_phone", "13800138000");
        host.click("dialog_coupon_ok");
        host.waitFor(1500);
        System.out.println(host.show());
        host.click("include_txt_btn_arrived");
        host.waitFor(1500);
        System.out.println(host.show());
        host.back();
        host.click("car_refis_btn_submit");
        host.waitFor(1500);
        System.out.println(host.show());
    }
}
