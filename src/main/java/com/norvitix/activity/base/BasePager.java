/*
 * Base for pages shown inside a pager. The constructor inflates pager_base and keeps its flContent
 * frame in contentFrame, where subclasses put their content. It also provides one loading dialog
 * bound to the host activity.
 */
package com.norvitix.activity.base;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.norvitix.activity.R;
import com.norvitix.view.loading.LoadingDialog;

public class BasePager {
	public Activity activity;

	public View rootView;
	public FrameLayout contentFrame;
	public LoadingDialog processDialog;

	public BasePager(Activity activity) {
		this.activity = activity;
		// createView runs inside this constructor, before any subclass constructor body, so an
		// override must not rely on subclass fields and must still set contentFrame.
		this.rootView = createView();
	}

	/**
	 * 返回布局视图
	 */
	public View createView() {
		View view = View.inflate(activity, R.layout.pager_base, null);
		contentFrame = (FrameLayout) view.findViewById(R.id.flContent);
		return view;
	}

	/**
	 * 当页面被加载时的处理的逻辑
	 */
	public void onLoad() {
	}

	public void showProcessDialog() {
		try {
			// Exceptions are swallowed, and each call closes and replaces the stored dialog.
			dismissProcessDialog();
			processDialog = new LoadingDialog(activity);
			processDialog.show();
		} catch (Exception e) {
		}

	}

	public void dismissProcessDialog() {
		// No-op when no dialog exists or it is already closed.
		if (processDialog != null && processDialog.isShowing()) {
			processDialog.dismiss();
		}
	}

}
