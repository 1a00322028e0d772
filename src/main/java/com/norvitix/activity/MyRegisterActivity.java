/*
 * Runs phone registration in steps tracked by numindex. In step 1 the phone number is checked,
 * wrapped with device info into a Base64 message plus an MD5 signature, and sent to request a
 * code. When handlerCode gets a 1, step 2 begins: the progress images light up, the same edit
 * field is reused for the code, and the countdown in handler starts. In step 2 the code is sent
 * for checking. If handlerCertainCode reports success, the registered panel is shown. The register
 * button then runs zhuce on a background thread, and handlerzhuce reports its outcome.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.http.AsyncHttpPostCertainCode;
import com.norvitix.http.AsyncHttpPostCode;
import com.norvitix.http.AsyncHttpPostZhuCe;
import com.norvitix.util.ConstantsUtil;
import com.norvitix.util.Base64Util;
import com.norvitix.util.Md5Util;
import com.norvitix.util.StringUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class MyRegisterActivity extends FinalActivity {
	@ViewInject(id = R.id.tv_shoujihao_registed)
	TextView tv_shoujihao_registed;
	@ViewInject(id = R.id.tv_shoujinum_registed)
	TextView tv_shoujinum_registed;
	@ViewInject(id = R.id.et_shezhimima_registed)
	EditText et_shezhimima_registed;
	@ViewInject(id = R.id.et_shezhinicheng_registed)
	EditText et_shezhinicheng_registed;
	@ViewInject(id = R.id.ll_numchange, click = "onClick")
	LinearLayout ll_numchange;
	@ViewInject(id = R.id.ll_downs_registing)
	RelativeLayout ll_downs_registing;
	@ViewInject(id = R.id.ll_downs_registed)
	RelativeLayout ll_downs_registed;
	@ViewInject(id = R.id.tv_num)
	TextView tv_num;
	@ViewInject(id = R.id.kind_tv)
	TextView kind_tv;
	@ViewInject(id = R.id.norvitix_iv_registe_num1)
	ImageView norvitix_iv_registe_num1;
	@ViewInject(id = R.id.norvitix_iv_registe_num2)
	ImageView norvitix_iv_registe_num2;
	@ViewInject(id = R.id.norvitix_iv_registe_num3)
	ImageView norvitix_iv_registe_num3;
	@ViewInject(id = R.id.norvitix_iv_registe_line1)
	ImageView norvitix_iv_registe_line1;
	@ViewInject(id = R.id.norvitix_iv_registe_line2)
	ImageView norvitix_iv_registe_line2;
	@ViewInject(id = R.id.norvitix_iv_registe_line3)
	ImageView norvitix_iv_registe_line3;
	@ViewInject(id = R.id.norvitix_iv_registe_line4)
	ImageView norvitix_iv_registe_line4;
	@ViewInject(id = R.id.norvitix_et_registe_phonenum)
	EditText norvitix_et_registe_phonenum;
	@ViewInject(id = R.id.norvitix_btn_registe_next, click = "onClick")
	Button norvitix_btn_registe_next;
	@ViewInject(id = R.id.norvitix_btn_zhuce, click = "onClick")
	Button norvitix_btn_zhuce;
	@ViewInject(id = R.id.tv_huoqv)
	TextView tv_huoqv;
	@ViewInject(id = R.id.norvitix_ll_registe_back, click = "onClick")
	LinearLayout norvitix_ll_registe_back;

	// Current step: 1 while entering the phone number, 2 while entering the code, 3 after the code
	// is verified.
	private Integer numindex = 1;
	private String msg;
	private String sign;
	private String phone;
	private AsyncHttpPostCode postCode;
	private AsyncHttpPostCertainCode postCertainCode;
	private String device;
	private String content;
	private String time;
	private Integer csid;
	// Seconds left before a code can be requested again; handler counts it down and resets it to
	// the constant when it reaches zero.
	private Integer timenum = ConstantsUtil.SERVER_TIME_NUM;// 计时

	private String yanzhengCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_self_registe);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.norvitix_ll_registe_back:
			finish();
			break;
		// Resend button; it reuses the msg and sign built in step 1, so it depends on that step
		// having run first.
		case R.id.ll_numchange:
			tv_num.setVisibility(View.VISIBLE);
			ll_numchange
					.setBackgroundResource(R.drawable.norvitix_btn_registe_wait);
			tv_huoqv.setTextColor(getResources().getColor(
					R.color.norvitix_cl_mycall_black));

			postCode = new AsyncHttpPostCode(handlerCode);
			postCode.setParams(Base64Util.base64Encode(msg.getBytes()), sign);
			postCode.getCode();
			// Starts the countdown at once; the handlerCode success path clears pending ticks and
			// schedules a new one, so only one tick chain keeps running.
			handler.sendMessage(handler.obtainMessage(1));
			break;
		case R.id.norvitix_btn_registe_next:
			switch (numindex) {
			case 1:
				// The same edit field holds the phone number in step 1 and the code in step 2, so
				// which value it holds depends on numindex.
				if (StringUtil.isNotBlank(norvitix_et_registe_phonenum.getText()
						.toString())) {
					phone = norvitix_et_registe_phonenum.getEditableText()
							.toString();
					if (checkPhone(phone)) {
						// 提交本地信息码
						device = Settings.Secure.getString(
								getBaseContext().getContentResolver(),
								Settings.Secure.ANDROID_ID);
						content = "code";
						time = null;
						csid = 1993;
						// Builds a single-quoted, JSON-like string; time is null, so the text
						// "null" is placed in it. The body sent is the Base64 of msg, and sign is
						// the MD5 of the same plain text.
						msg = "{'content':'" + content + "','phone':'" + phone
								+ "','device':'" + device + "','time':'" + time
								+ "','csid':'" + csid + "'}";
						String upmsg = Base64Util.base64Encode(msg.getBytes());
						sign = Md5Util.md5(msg);
						postCode = new AsyncHttpPostCode(handlerCode);
						postCode.setParams(upmsg, sign);
						postCode.getCode();
					} else {
						Toast.makeText(this, "请检查手机号码的合法性",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 2:
				if (StringUtil.isNotBlank(norvitix_et_registe_phonenum.getText()
						.toString())) {
					yanzhengCode = norvitix_et_registe_phonenum
							.getEditableText().toString();
					// Verification uses the phone saved in step 1, not the field, which now holds
					// the code.
					postCertainCode = new AsyncHttpPostCertainCode(
							handlerCertainCode);
					postCertainCode.setParams(phone, yanzhengCode);
					postCertainCode.getCode();
				} else {
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// Keeps numindex at 3 or below.
			if (numindex > 3) {
				numindex = 3;
			}
			break;
		case R.id.norvitix_btn_zhuce:
			// zhuce runs off the UI thread; results come back through handlerzhuce.
			new Thread(new Runnable() {
				public void run() {
					zhuce();
				}
			}).start();
			break;

		}
	}

	private boolean checkPhone(String phoneNo) {
		boolean isPhone = false;
		if (phoneNo.length() == 11) {
			try {
				Long.parseLong(phoneNo);
				isPhone = true;
			} catch (Exception e) {
				isPhone = false;
			}
		}
		return isPhone;

	}

	// Result of the code request: 0 shows the text the server sent, -1 shows a timeout, and 1
	// moves the screen to step 2.
	@SuppressLint("HandlerLeak")
	private Handler handlerCode = new Handler() {
		public void handleMessage(Message msg) {
			String info;
			switch (msg.what) {
			case 0:
				info = (String) msg.obj;
				Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT)
						.show();
				break;
			case -1:
				Toast.makeText(getApplicationContext(), "连接服务器超时，请检查网络后重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				numindex = 2;
				norvitix_iv_registe_line1
						.setBackgroundResource(R.drawable.norvitix_iv_orange_line);
				norvitix_iv_registe_line3
						.setBackgroundResource(R.drawable.norvitix_iv_orange_line);
				norvitix_iv_registe_num2
						.setBackgroundResource(R.drawable.norvitix_iv_registe_num2_r);

				ll_numchange.setVisibility(View.VISIBLE);
				tv_num.setVisibility(View.VISIBLE);
				kind_tv.setText("验证码");
				norvitix_et_registe_phonenum.setText("");
				norvitix_et_registe_phonenum.setHint("请输入验证码");
				// DigitsKeyListener(false, true) lets the field take digits and a decimal point,
				// with no sign.
				DigitsKeyListener listener = new DigitsKeyListener(false, true);
				norvitix_et_registe_phonenum.setKeyListener(listener);
				// Removes any pending tick before scheduling a new one, so two chains never
				// decrement timenum at the same time.
				handler.removeMessages(1);
				Message message = handler.obtainMessage(1);
				handler.sendMessageDelayed(message, 1000);
				break;
			}
		}
	};

	// Result of code verification: on 1, msg.obj is an Integer, and 1 in it means the code was
	// accepted.
	@SuppressLint("HandlerLeak")
	private Handler handlerCertainCode = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int i = (Integer) msg.obj;
				// 1代表验证码正确
				if (i == 1) {
					// Moves the step from 2 to 3 and swaps the registering panel for the
					// registered one, which shows the phone number.
					numindex++;
					norvitix_iv_registe_line2
							.setBackgroundResource(R.drawable.norvitix_iv_orange_line);
					norvitix_iv_registe_line4
							.setBackgroundResource(R.drawable.norvitix_iv_orange_line);
					norvitix_iv_registe_num3
							.setBackgroundResource(R.drawable.norvitix_iv_registe_num3_r);

					ll_downs_registing.setVisibility(View.GONE);
					ll_downs_registed.setVisibility(View.VISIBLE);

					tv_shoujinum_registed.setText(phone);

				} else {
					Toast.makeText(getApplicationContext(), "验证码验证错误，请重新获取验证码!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 0:
				Toast.makeText(getApplicationContext(), "获取数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(getApplicationContext(), "连接服务器超时，请检查网络后重试",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	// One countdown tick per second: with timenum at N, the first tick shows N-1, and the tick
	// that reaches 0 hides the counter, recolours the resend button, and restores the starting
	// value.
	final Handler handler = new Handler() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 点击获取验证码事件后，倒数计时
				timenum--;
				tv_num.setText("" + String.valueOf(timenum));
				if (timenum > 0) {
					Message message = handler.obtainMessage(1);
					this.sendMessageDelayed(message, 1000);
				} else {
					tv_num.setVisibility(View.GONE);
					tv_huoqv.setTextColor(getResources().getColor(
							R.color.norvitix_cl_mycall_orange));
					ll_numchange
							.setBackgroundResource(R.drawable.norvitix_btn_registe_geted);
					timenum = ConstantsUtil.SERVER_TIME_NUM;
				}
				break;
			}

			super.handleMessage(msg);
		}
	};
	private String password;
	private String account;
	private String nick;
	private Integer plat;
	private Integer type;
	private Integer sex;
	private Integer head;
	private AsyncHttpPostZhuCe postZhuCe;

	// Result of registration: 2 shows the text the server sent, -1 shows a timeout, and 1 reports
	// success and closes the screen.
	@SuppressLint("HandlerLeak")
	private Handler handlerzhuce = new Handler() {
		public void handleMessage(Message msg) {
			String info;
			switch (msg.what) {
			case 2:
				info = (String) msg.obj;
				Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT)
						.show();
				break;
			case -1:
				Toast.makeText(getApplicationContext(), "连接服务器超时，请检查网络后重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "恭喜您，注册成功",
						Toast.LENGTH_SHORT).show();
				finish();
				numindex++;
				break;
			}
		}
	};

	// Reads the password and nickname fields and the phone and device saved in earlier steps, so
	// it expects step 1 to have run.
	private void zhuce() {
		account = "";// 账号
		password = et_shezhimima_registed.getEditableText().toString();
		nick = et_shezhinicheng_registed.getEditableText().toString();
		plat = 1;
		type = 1;
		sex = 1;
		head = null;

		postZhuCe = new AsyncHttpPostZhuCe(handlerzhuce);

		JSONObject json = new JSONObject();
		try {
			json.put("account", account);
			json.put("password", password);
			json.put("nick", nick);
			json.put("device", device);
			json.put("plat", plat);
			json.put("type", type);
			json.put("sex", sex);
			// With org.json, putting a null value removes the key, so "head" is left out of the
			// JSON.
			json.put("head", head);
			json.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Wraps the JSON in an envelope with unquoted keys, e.g. {msgType:T,param:{...}}, and then
		// Base64-encodes the whole string.
		String msg = "{msgType:" + ConstantsUtil.SERVER_REGISTE_TYPE
				+ ",param:" + json.toString() + "}";
		String zhucemsg = Base64Util.base64Encode(msg.getBytes());
		postZhuCe.setParams(zhucemsg);
	}

}
