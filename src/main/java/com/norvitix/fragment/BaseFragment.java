/*
 * Framework fragment base that caches the host activity as context and the application object in
 * onCreate. It offers a short toast and a single loading dialog, which showLoading replaces and
 * hideLoading dismisses.
 */
package com.norvitix.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.norvitix.application.LocalApplication;
import com.norvitix.view.loading.LoadingDialog;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {

    public Context context;
    public LocalApplication application;
    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        application = LocalApplication.getInstance();
    }

    public void showToast(String info) {
        Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
    }

    public void showLoading() {
        // Each call closes the showing dialog before creating a new one.
        hideLoading();
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
    }

    public void hideLoading() {
        // Null before the first showLoading; a dialog already dismissed is left alone.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
