/*
 * Decides the first screen after launch. On the first launch, when the stored launch count is 1,
 * it raises the count and forwards to GuideActivity. Otherwise it asks CityAdApi for an ad and
 * schedules a jump to MainActivity after splashDelay. The jumped flag is shared by the skip
 * button, the ad tap, the ad callbacks and the delayed runnable; the callbacks and the runnable do
 * nothing once it is set. createShortcut asks the launcher for a home-screen shortcut only while a
 * separate preferences flag is still true.
 */
package com.norvitix.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.api.CityAdApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * app启动加载界面
 */
public class LoadingActivity extends BaseActivity {

    ImageView adImage;
    /**
     * The target fields are filled from the ad response and forwarded to MainActivity as intent
     * extras when the ad is tapped.
     */
    String targetAction;
    private String targetUrl, targetTitle, targetId;
    TextView skipButton;
    /**
     * Set by every path that leaves this screen, so the timer and the ad callbacks do not start
     * MainActivity a second time.
     */
    private boolean jumped = false;
    /**
     * An ad tap is ignored until the ad response has arrived and the target fields hold its
     * values.
     */
    private boolean adLoaded = false;
    /**
     * The delay is in milliseconds, so the splash waits 5 seconds before the fallback jump.
     */
    int splashDelay = 5 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShareSDK is initialised before the layout is set up.
        ShareSDK.initSDK(this);
        setContentView(R.layout.loading_main);
        adImage = (ImageView) findViewById(R.id.loading_iv_ad);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdDetail();
                // Any image download still in progress for the ad view is cancelled, because the
                // activity is finishing.
                ImageLoader.getInstance().cancelDisplayTask(adImage);
            }
        });
        // Runs on every start, but it broadcasts only while its own preferences flag is still
        // true.
        createShortcut();
        skipButton = (TextView) findViewById(R.id.loading_iv_skip);
        // The skip button stays hidden until an ad with a URL is being shown.
        skipButton.setVisibility(View.GONE);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before navigating, so the pending timer finds it true and does
                // not open MainActivity again.
                jumped = true;
                skipButton.setVisibility(View.GONE);
                goToMain();
                ImageLoader.getInstance().cancelDisplayTask(adImage);
            }
        });

        // A missing key reads as 1, so a fresh install takes the guide branch and stores 2. Later
        // launches read 2 or more and always load the ad instead, because the count is written
        // only in this branch.
        int launchTimes = LocalApplication.getInstance().prefs.getInt("times", 1);
        if (launchTimes == 1) { // 判断APP是否是第一次启动,是则进入导向页
            startActivity(new Intent(this, GuideActivity.class));
            finish();
            LocalApplication.getInstance().editor.putInt("times", ++launchTimes);
            LocalApplication.getInstance().editor.commit();
            jumped = true;
        } else {
            loadAd();
            // Checked in case loadAd's callback has already navigated during the call.
            if (!jumped) {
                startDelayedJump(splashDelay);
            }
        }
    }

    /**
     * On success the map values are turned into strings by concatenation and adLoaded is set. An
     * empty URL sends the user straight to MainActivity unless another path has already left;
     * otherwise the skip button is shown and the image is loaded. On failure the user goes to
     * MainActivity unless jumped is already set.
     */
    private void loadAd() {
        CityAdApi.getInstance().loadAdvert(new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) obj;
                targetUrl = "" + map.get("url");
                targetAction = "" + map.get("action");
                targetTitle = "" + map.get("title");
                targetId = "" + map.get("id");
                adLoaded = true;
                if (TextUtils.isEmpty(targetUrl)) {
                    if (jumped) {
                        return;
                    }
                    jumped = true;
                    skipButton.setVisibility(View.GONE);
                    goToMain();
                    return;
                }
                skipButton.setVisibility(View.VISIBLE);
                // From here the user leaves through the skip button, an ad tap or the delayed
                // runnable, whichever comes first.
                ImageDisplayUtils.displayImageSimple(adImage, targetUrl);
            }

            @Override
            public void onFailure(String errMsg) {
                if (jumped) {
                    return;
                }
                jumped = true;
                skipButton.setVisibility(View.GONE);
                goToMain();
            }
        });
    }

    /**
     * Forwards the ad's action, title, image URL and id to MainActivity and sets jumped so the
     * timer does not start MainActivity as well.
     */
    private void openAdDetail() {
        if (!adLoaded) {
            return;
        }
        jumped = true;
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("action", targetAction);
        intent.putExtra("title", targetTitle);
        intent.putExtra("image", targetUrl);
        intent.putExtra("id", targetId);
        startActivity(intent);
        // The ad bitmap is recycled before finishing, because the view is not used again.
        ImageDisplayUtils.recycleBitmap(adImage);
        finish();
    }

    /**
     * The runnable is posted on the ad view, so it runs on the UI thread after the delay. It
     * cancels any pending ad image load and then navigates only if no other path has already done
     * so.
     */
    private void startDelayedJump(int delay) {
        adImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().cancelDisplayTask(adImage);
                if (!jumped) {
                    jumped = true;
                    goToMain();
                }
            }
        }, delay);
    }

    /**
     * Does not check or set jumped itself; each caller sets the flag before calling.
     */
    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        ImageDisplayUtils.recycleBitmap(adImage);
        finish();
    }

    /**
     * 创建桌面快捷方式
     */
    private void createShortcut() {
        // Uses its own preferences file, separate from the application preferences that hold the
        // launch count. The flag defaults to true, so the first run ever sends the shortcut
        // request.
        SharedPreferences prefs = this.getSharedPreferences("first", Context.MODE_PRIVATE);
        boolean isCreateShortcut = prefs.getBoolean("isCreateShortcut", true);

        if (isCreateShortcut) {
            /*
             * 在应用第一次启动时为它创建一个快捷方式
             */
            Intent shortcut = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");
            // Asks the launcher not to add a second shortcut if one already exists.
            shortcut.putExtra("duplicate", false); // 不允许重复创建
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    getString(R.string.app_name)); // 快捷方式的名称
            shortcut.putExtra(
                    Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(
                            getApplicationContext(), R.drawable.logo_android)); // 快捷方式的图标
            // 快捷方式的动作
            Intent shortcutIntent = new Intent(getApplicationContext(),
                    LoadingActivity.class);
            // The MAIN action and LAUNCHER category make the shortcut start LoadingActivity the
            // same way the app-drawer icon does.
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            sendBroadcast(shortcut);
        }
        // The flag is cleared whether or not a shortcut was requested, and commit writes it
        // synchronously, so later starts skip the broadcast.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isCreateShortcut", false);
        editor.commit();
    }

    @Override
    protected void onResume() {
        // Reports the start and end of the splash page to Baidu StatService under one page name.
        StatService.onPageStart(mContext, "启动页");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(mContext, "启动页");
        super.onPause();
    }
}
