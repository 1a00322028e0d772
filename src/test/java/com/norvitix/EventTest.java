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

    @Test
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
        System.out.println(host.show());
    }
}
