/*
 * Gives AppCompatActivity screens the same lifecycle wiring as the framework base: slide-in
 * animation, AppManager registration removed in onDestroy, CUEHandler init, and the "tomain" extra
 * read at creation. It offers toasts, one loading dialog in processDialog, keyboard hiding and a
 * back area that calls finish. finish either closes the screen or starts MainActivity, then plays
 * the reverse animation.
 */
package com.norvitix.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.norvitix.activity.R;
import com.norvitix.activity.main.MainActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.exception.AppManager;
import com.norvitix.exception.CUEHandler;
import com.norvitix.view.loading.LoadingDialog;

public class BaseAppCompatActivity extends AppCompatActivity implements View.OnClickListener {

	public LoadingDialog processDialog;
	
	public Context context;

	public android.support.v7.app.ActionBar actionBar;
	public LocalApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		app = (LocalApplication) getApplication();
		context = this;
		// getSupportActionBar returns null when the theme has no action bar, and showActionBar
		// dereferences this field, so it needs such a theme.
		actionBar = getSupportActionBar();
		 // When the extra is absent this stays false and finish closes the screen normally.
		 isToMain = getIntent().getBooleanExtra("tomain",false);
		AppManager.getInstance().addActivity(this);
		CUEHandler.getInstance().init(context);

	}
	
	public void showActionBar(){
		actionBar.show();
	}

	/**
	 * toast text
	 * 
	 * @param text
	 */
	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();

	}
	

	public void showProcessDialog() {
		try {
			// Exceptions are swallowed. Each call closes and replaces processDialog, so only one
			// dialog is ever on screen.
			dismissProcessDialog();
			processDialog = new LoadingDialog(this);
			processDialog.show();
		} catch (Exception e) {
		}

	}

	/**
	 * 关闭加载过程
	 */
	public void dismissProcessDialog() {
		if (processDialog != null && processDialog.isShowing()) {
			processDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.default_back_layout:
			finish();
			break;
		}
	}

	/**
	 * 强制隐藏软键盘
	 * 
	 * @param view
	 */
	public void hiddenSoftInputmethod(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// A null argument falls back to the focused view; with no focus, nothing is hidden.
		if (view == null) {
			view = getWindow().getCurrentFocus();
		}
		if (view != null) {
			IBinder token = view.getWindowToken();
			imm.hideSoftInputFromWindow(token, 0);
		}
	}

	@Override
	protected void onDestroy() {
		AppManager.getInstance().removeActivity(this);

		super.onDestroy();
	}
	
	@Override
    public Context getApplicationContext() {
        return LocalApplication.getInstance();
    }
	
	//是否返回首页
	private boolean isToMain=false;
	
	@Override
	public void finish() {
		 if(isToMain){
			 // The screen is not finished here; MainActivity opens on top of it. Unlike the
			 // framework base, this finish does not hide the keyboard.
			 startActivity(new Intent(context,MainActivity.class));
			
		 }else{
		super.finish();
		 }
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

}
