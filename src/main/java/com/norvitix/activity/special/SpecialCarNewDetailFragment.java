/*
 * Hosts a WebView that loads a given URL with a JavaScript bridge and, for detail pages, decides
 * on each touch-down whether parent views may take over the gesture. A broadcast supplies the
 * rectangle of a region in the page, stored in x, y, width and height. On ACTION_DOWN that
 * rectangle becomes a vertical range, scaled by screen density and shifted by a fixed margin, and
 * touches inside it ask parents not to intercept. The receiver is registered when the view is
 * created and unregistered in onDestroy, after the WebView is destroyed.
 */
package com.norvitix.activity.special;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.activity.R;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;

public class SpecialCarNewDetailFragment extends BaseV4Fragment {
    private View rootView;
    private WebView webView;
    private String url;
    /**
     * Set only by the broadcast receiver and all 0 until one arrives; in that case start and end
     * both scale to margin, and no y is both above and below it, so parents keep interception.
     */
    private int x, y, width, height;
    private TouchRange touchRange;
    /**
     * 50dp in pixels, added to both ends of the range, which is compared with raw screen
     * coordinates.
     */
    private int margin;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_special_car_new_detail, viewGroup, false);
        margin = DensityUtil.dpToPx(activity, 50.0F);
        // Falls back to the arguments when the field is unset, as after the system recreates the
        // fragment.
        if (url == null && getArguments() != null) {
            url = getArguments().getString("url");
        }
        bindViews();
        initWebView();
        registerReceiver();
        return rootView;
    }

    /**
     * Use this factory: url is also kept in the arguments so onCreateView can read it after recreation.
     */
    public static SpecialCarNewDetailFragment newInstance(String url) {
        SpecialCarNewDetailFragment newDetailFragment = new SpecialCarNewDetailFragment();
        newDetailFragment.url = url;
        Bundle args = new Bundle();
        args.putString("url", url);
        newDetailFragment.setArguments(args);
        return newDetailFragment;
    }

    private void bindViews() {
        webView = (WebView) rootView.findViewById(R.id.fragment_special_car_new_webview);
    }

    /**
     * Usable only after onCreateView has bound the WebView.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        //桥梁
        webView.setWebChromeClient(new JsBridgeChromeClient("HostApp",JsBridge.class));
        webView.loadUrl(url);
        if(url.contains(ApiEndpoints.tjcDetailUrl)){
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Raw screen y; this local hides the field y that the broadcast sets.
                    float y = event.getRawY();
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            computeTouchRange();
                            if(touchRange != null){
                                int startDis = touchRange.start;
                                // Works out to touchRange.end, that is y + height.
                                int endDis = startDis + touchRange.end - touchRange.start;

                                // Example: region y 100, height 200, density 3, margin 150 gives
                                // 450 and 1050, so a touch at raw y 600 keeps the gesture inside
                                // the WebView.
                                int pacedStartDis = (int) (startDis * application.screenDensity) + margin;
                                int pacedEndDis = (int) (endDis * application.screenDensity) + margin;
                                if(y > pacedStartDis && y < pacedEndDis){
                                    webView.requestDisallowInterceptTouchEvent(true);
                                }else{
                                    webView.requestDisallowInterceptTouchEvent(false);
                                }
                            }
                            break;
                    }
                    // Returning false lets the WebView still handle the event; this listener only
                    // changes parent interception.
                    return false;
                }
            });
        }
    }

    private void computeTouchRange(){
        int start = y;
        int left = x;
        int right = x + width;
        int end = y + height;
        touchRange = new TouchRange(start, left, right, end);
    }

    class TouchRange{
        public TouchRange(int start, int left, int right, int end){
            this.start = start;
            this.end = end;
        }

        private int start, end;
    }

    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.special.webview.pager");
        // Highest priority, so this receiver runs first if the action is sent as an ordered
        // broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        activity.registerReceiver(receiver, filter);
    }

    private void unregisterReceiver(){
        activity.unregisterReceiver(receiver);
    }


    @Override
    public void onDestroy() {
        webView.destroy();
        unregisterReceiver();
        super.onDestroy();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras missing from the intent read as 0.
            if(intent.getAction() != null && intent.getAction().equals("com.special.webview.pager")){
                x = intent.getIntExtra("x", 0);
                y = intent.getIntExtra("y", 0);
                width = intent.getIntExtra("width", 0);
                height = intent.getIntExtra("height", 0);
            }
        }
    };

}
