/*
 * Base for fragment screens built on FinalFragmentActivity. It adds the slide animations,
 * AppManager registration and CUEHandler init, plus a custom action bar, toasts, one loading
 * dialog and keyboard hiding. When the system recreates the activity from saved state, onCreate
 * also starts LoadingActivity. finish always closes the screen; there is no "tomain" handling
 * here.
 */
package com.norvitix.activity.base;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.R;
import com.norvitix.activity.main.LoadingActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.exception.AppManager;
import com.norvitix.exception.CUEHandler;
import com.norvitix.view.loading.LoadingDialog;

import net.tsz.afinal.FinalFragmentActivity;

public class BaseFragmentActivity extends FinalFragmentActivity implements View.OnClickListener{

	public LoadingDialog processDialog;
	
	public Context context;
	
	public LocalApplication app;
	
	/**
	 * Private and first read in onCreate; hideActionBar dereferences it, so the theme must supply
	 * an action bar.
	 */
	private ActionBar actionBar;
	
	/**
	 * Stays null until initActionBar runs; subclasses can look up extra views in it after that.
	 */
	public View  actionBarView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		app = (LocalApplication) getApplication();
		context = this;
		actionBar = getActionBar();
		AppManager.getInstance().addActivity(this);
		CUEHandler.getInstance().init(context);
		// A non-null bundle means the activity is being rebuilt from saved state rather than
		// opened fresh; LoadingActivity is started on top while this activity carries on with its
		// own setup.
		if(savedInstanceState!=null){
			startActivity(new Intent(context,LoadingActivity.class));
		}
		
		
	}
	
	
	/**  Initial the Action bar */
	public void initActionBar(String titleText){
		actionBar =  getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBarView = getLayoutInflater().inflate(R.layout.default_actionbar, null);
		actionBar.setCustomView(actionBarView);
		// The back area routes clicks to onClick, which finishes the screen.
		actionBarView.findViewById(R.id.default_back_layout).setOnClickListener(this);
		TextView titleTv = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		titleTv.setText(titleText);
	}
	
	public void hideActionBar(){
		actionBar.hide();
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
		if (view == null) {
			// A null argument falls back to the focused view; with no focus, nothing is hidden.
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
	public void finish() {
		super.finish();
		// Mirrors the enter animation set in onCreate.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

}
