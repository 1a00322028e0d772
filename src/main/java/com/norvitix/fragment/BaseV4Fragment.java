/*
 * Support-library fragment base that registers a receiver for connectivity changes on the host
 * activity when networkListening is true at onCreate, and unregisters it in onDestroy. Each change
 * is classified by getNetworkType. onNetworkChanged, which is empty here, runs only when a Wi-Fi
 * or mobile connection is up. The class also keeps one loading dialog at a time, shows toasts
 * through the application context and offers a keyboard toggle.
 */
package com.norvitix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.norvitix.application.LocalApplication;
import com.norvitix.view.loading.LoadingDialog;

/**
 * V4包下的Fragment基类，用于实现监听网络等功能
 */
public class BaseV4Fragment extends Fragment implements View.OnClickListener {

    public LocalApplication application;
    public Context activity;
    public LoadingDialog loadingDialog;
    public boolean networkListening;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        application = LocalApplication.getInstance();
        // The flag is read only here, so a subclass must set networkListening or override
        // isNetworkListening before onCreate runs.
        if (isNetworkListening()) {
            // 注册网络监听广播
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            activity.registerReceiver(networkReceiver, filter);
        }
    }

    public boolean isNetworkListening() {
        return networkListening;
    }

    public void showToast(String info) {
        // Uses the application context rather than the activity, so the call does not depend on
        // the fragment still being attached.
        Toast.makeText(LocalApplication.getInstance(), info, Toast.LENGTH_SHORT).show();
    }

    public void showLoading() {
        // Any failure while closing the old dialog or building and showing the new one is
        // swallowed and not reported.
        try {
            hideLoading();
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
        }catch (Exception e){

        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);//没有显示则显示
        }
    }

    @Override
    public void onClick(View v) {

    }

    // 广播接收器
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 监听网络的该广播能同时监听到移动网络的变化和WIFI的网络变化
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // A disconnect yields -1 and falls to default, so losing the connection never
                // reaches onNetworkChanged.
                int networkType = getNetworkType(context);
                switch (networkType) {
                    case 0: // 移动网络
                        onNetworkChanged();
                        break;
                    case 1: // WIFI
                        onNetworkChanged();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    // 获取当前网络类型 0 移动网络 | 1 WIFI | -1 UNKNOWN
    public int getNetworkType(Context context) {
        // A connected Wi-Fi network returns 1 and a connected mobile network returns 0. No active
        // network, an unconnected one, or any other type stays -1.
        int netType = -1;
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected())
            return netType;
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            netType = 1;
        else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
            netType = 0;
        return netType;
    }

    // 网络状态变化监听器
    public void onNetworkChanged() {

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registration test in onCreate, because unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        if (networkReceiver != null && isNetworkListening())
            activity.unregisterReceiver(networkReceiver);
    }
}
