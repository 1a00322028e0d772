/*
 * Support-library fragment base that stores its host activity in onCreate and takes its whole view
 * from the subclass's createView. It calls onContentReady from onActivityCreated, so subclasses
 * build their views first and fill them once the host activity exists.
 */
package com.norvitix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseCarFragment extends Fragment {
    public Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 创建根布局View

        return createView();

    }

    // 子类必须重写此方法,生成自己的布局View
    public abstract View createView();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onContentReady();
    }

    // Activity创建完成后调用，子类可重写
    public void onContentReady() {

    }
}
