/*
 * Base screen for activities built on FinalActivity. onCreate plays the slide-in animation,
 * registers the activity with AppManager, initialises CUEHandler and reads the "tomain" intent
 * extra, and onDestroy removes the registration. Subclasses get shared helpers: a custom action
 * bar whose back area calls finish, toasts, alert dialogs, one loading dialog held in
 * processDialog, and soft keyboard control. finish either closes the screen or, when "tomain" was
 * true, starts MainActivity instead; either way it then plays the reverse animation and hides the
 * keyboard.
 */
package com.norvitix.activity.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.R;
import com.norvitix.activity.main.MainActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.exception.AppManager;
import com.norvitix.exception.CUEHandler;
import com.norvitix.view.loading.LoadingDialog;
import com.norvitix.view.sweetalert.SweetAlertDialog;

import java.lang.ref.WeakReference;

import net.tsz.afinal.FinalActivity;

public class BaseActivity extends FinalActivity implements View.OnClickListener {
	private static final String TAG = "haha";
	public LocalApplication mApp;
	public TextView titleTv;
	/**
	 * Static, so this one slot is shared by every instance of this class and its subclasses, not
	 * held per screen.
	 */
	protected static MessageHandler mHandler;

	public LoadingDialog processDialog;
	
	public Context mContext;

	public ActionBar actionBar;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The new screen slides in from the right while the old one leaves to the left; finish
		// plays the mirror pair, so the two calls must stay matched.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		mApp = (LocalApplication) getApplication();
		mContext = this;
		actionBar = getActionBar();
		 // Read once at creation; a missing extra gives false, so finish closes the screen
		 // normally.
		 isToMain = getIntent().getBooleanExtra("tomain",false);

		// Each activity added here is removed in onDestroy, so AppManager only tracks activities
		// that have not yet been destroyed.
		AppManager.getInstance().addActivity(this);

		CUEHandler.getInstance().init(mContext);

	}

	/** Initial the Action bar */
	public void initUIAcionBar(String titleText) {
		// getActionBar returns null when the theme has no action bar, so this needs a theme that
		// provides one; the inflated layout replaces the default title bar.
		actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View mActionBarView = getLayoutInflater().inflate(
				R.layout.default_actionbar, null);
		actionBar.setCustomView(mActionBarView);
		mActionBarView.findViewById(R.id.default_back_layout)
				.setOnClickListener(this);
		// Kept as a field so subclasses can change the title after setup.
		titleTv = (TextView) mActionBarView.findViewById(R.id.actionbar_title);
		titleTv.setText(titleText);
	}

	/**
	 * toast text
	 * 
	 * @param text
	 */
	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Error Dialog
	 * 
	 * @param message
	 */
	public void showErrorDialog(String message) {
		new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
				.setTitleText(getString(R.string.alert_title))
				.setContentText(message).show();
	}

	public void showErrorDialog() {
		new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
				.setTitleText(getString(R.string.alert_title))
				.setContentText("操作失败").show();
	}

	/**
	 * Succes Dialog
	 * 
	 * @param message
	 */
	public void showSuccessDialog(String message) {
		new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
				.setTitleText(getString(R.string.alert_title))
				.setContentText(message).show();
	}

	public void showSuccessDialog() {
		new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
				.setTitleText(getString(R.string.alert_title))
				.setContentText("操作成功").show();
	}

	/**
	 * Any exception from creating or showing the dialog is swallowed. Each call dismisses any
	 * showing dialog and replaces processDialog, so only one loading dialog is ever on screen.
	 */
	public void showProcessDilaog() {
		try {
			dissmissDialog();
			processDialog = new LoadingDialog(this);
			processDialog.show();
		} catch (Exception e) {
		}

	}

	/**
	 * 关闭加载过程
	 */
	public void dissmissDialog() {
		// The isShowing check makes this a no-op when no dialog was created or it is already
		// closed; the reference stays set and is replaced on the next show.
		if (processDialog != null && processDialog.isShowing()) {
			processDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the action bar back area is handled here; other ids fall through, and subclasses
		// override this to add their own.
		switch (v.getId()) {
		case R.id.default_back_layout:
			finish();
			break;
		}
	}


	public void showKeyBoard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the current state, so calling this while the keyboard is already
		// up hides it.
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void closeKeyBoard(){
		InputMethodManager m = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's token belongs to the whole window, so this works whichever view holds
		// focus.
		m.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0); 
	}
	
	/**
	 * 隐藏软键盘
	 * 
	 * */
	public void hiddenSoftInputmethod() {
		// Nothing is hidden when no view has focus.
		View focusView = getCurrentFocus();
		if (focusView != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focusView.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 强制隐藏软键盘
	 * 
	 * @param view
	 */
	public void hiddenSoftInputmethod(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// A null argument falls back to the window's focused view; if nothing is focused either,
		// the call does nothing.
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

	/**
	 * 处理消息，通过弱引用持有Activity和回调
	 * 
	 */
	protected static class MessageHandler extends Handler {
		/**
		 * Weak references let a queued message outlive the activity without keeping it in memory;
		 * handleMessage drops the message once either reference has been cleared.
		 */
		protected WeakReference<Activity> activityRef;
		protected WeakReference<MessageCallback> callbackRef;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final Activity activity = activityRef.get();
			final MessageCallback mc = callbackRef.get();
			if (activity != null && mc != null) {
				mc.handle(activity, msg);
			}
		}
	}

	private interface MessageCallback {
		void handle(Activity act, Message msg);
	}
	
	/**
	 * Callers get the LocalApplication singleton rather than the framework's value.
	 */
	@Override
    public Context getApplicationContext() {
        return LocalApplication.getInstance();
    }
	
	private boolean isToMain=false;
	
	@Override
	public void finish() {
		 // In this branch super.finish is never called, so this screen stays in the back stack
		 // under MainActivity.
		 if(isToMain){
		
			 startActivity(new Intent(mContext,MainActivity.class));
			
		 }else{
		super.finish();
		 }
		// Runs on both branches, so the exit animation and keyboard hiding also happen when
		// MainActivity is opened.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		closeKeyBoard();
	}

}
