/*
 * Shows a fixed page, ApiEndpoints.apiBaseUrl plus "sj_lianmeng", in a WebView with JavaScript and
 * a JS bridge, keeping link navigation inside the view. Downloads the page starts are passed to an
 * ACTION_VIEW intent so another app handles them. Once the first link has been followed, the
 * fragment's root view gets a key listener that makes BACK walk the WebView history and finish the
 * host activity when no history is left.
 */
package com.norvitix.activity.cnews;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.activity.R;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;

public class AppDetailsFragment extends BaseV4Fragment{
    private String url;
    private long backPressTime = 0;
    private WebView webView;

    public AppDetailsFragment(){
        url = ApiEndpoints.apiBaseUrl + "sj_lianmeng";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_app_details, container, false);
        initWebView(rootView);
        setupWebView();
        return rootView;
    }

    private void setupWebView(){
        webView.setVisibility(View.VISIBLE);
        webView.setDownloadListener(new AppDownloadListener());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading in the same view and returning true keeps links out of the external
                // browser; the key listener is installed again on each navigation, each call
                // replacing the previous one, and before the first link BACK is left to the
                // activity.
                view.loadUrl(url);
                setupKeyListener();
                return true;
            }
        });
        webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
        webView.requestFocus();
        webView.loadUrl(url);
    }

    private void initWebView(View view){
        webView = (WebView)view.findViewById(R.id.app_details_webView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupKeyListener(){
        // The root view must be focusable and focused, or it never receives the key events the
        // listener below waits for.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of BACK is acted on; every other event returns false and passes
                // on to the next handler.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                    else {
                        System.currentTimeMillis();
                        getActivity().finish();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private class AppDownloadListener implements DownloadListener{
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Failures, such as there being no app that can handle the url, are printed and
            // otherwise ignored.
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
