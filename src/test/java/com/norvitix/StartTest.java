/*
 * Robolectric tests of the launch path. A first launch shows the guide pager, and its start button
 * opens MainActivity. A launch with "times" already at 2 shows LoadingActivity with an ad. That ad
 * is either skipped, times out into MainActivity, or is bypassed when its request fails.
 */
package com.norvitix;

import com.norvitix.activity.main.GuideActivity;
import com.norvitix.activity.main.LoadingActivity;
import com.norvitix.activity.main.MainActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A1: the start, from the launcher to MainActivity. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {
    private final AppHost host = new AppHost();

    @Before
    public void backend() {
        AppHost.backend();
    }

    /**
     * Starts the application first so LocalApplication's instance exists, then commits times=2 so
     * the next launch takes the ad path instead of the guide.
     */
    private void laterLaunch() {
        AppHost.app();
        LocalApplication.getInstance().editor.putInt("times", 2).commit();
    }

    @Test
    public void firstLaunchShowsTheGuideThenMain() {
        host.launch();
        assertTrue(host.current() instanceof GuideActivity);
        host.item("guide_vp", 4);
        host.click("guide_btn_start");
        assertTrue(host.current() instanceof MainActivity);
        // Finishing the guide writes times as 2, the same value laterLaunch seeds.
        assertEquals(2, LocalApplication.getInstance().prefs.getInt("times", 1));
    }

    @Test
    public void laterLaunchShowsTheAdAndSkipOpensMain() {
        laterLaunch();
        host.launch();
        host.waitFor(1000);
        assertTrue(host.current() instanceof LoadingActivity);
        assertTrue(host.find("loading_iv_skip") != null);
        host.click("loading_iv_skip");
        assertTrue(host.current() instanceof MainActivity);
    }

    @Test
    public void laterLaunchOpensMainAfterTheDelay() {
        laterLaunch();
        host.launch();
        // At 3000 ms the ad screen is still showing; by 5500 ms in total it has moved on to main.
        host.waitFor(3000);
        assertTrue(host.current() instanceof LoadingActivity);
        host.waitFor(2500);
        assertTrue(host.current() instanceof MainActivity);
    }

    @Test
    public void failedAdRequestGoesStraightToMain() {
        laterLaunch();
        // Port 1 as the HTTP proxy makes the ad request fail to connect; backend() in finally runs
        // even when the assertion fails.
        System.setProperty("http.proxyPort", "1");
        try {
            host.launch();
            host.waitFor(500);
            assertTrue(host.current() instanceof MainActivity);
        } finally {
            AppHost.backend();
        }
    }
}
