/*
 * Lists the cars of a group sign-up. Each row shows a cover image, a name, a sign-up count and a
 * button whose state depends on whether sign-up is open and whether the user has already signed
 * up. Tapping an enabled button copies the row's ids into adapter fields. For a logged-in user it
 * then opens a bottom dialog where the buyer enters a name and phone and picks one of three
 * purchase ways. Confirming validates the input, saves it to preferences and submits the shared
 * fields as request parameters. A success result marks the matching cars as signed up, disables
 * the tapped button and may send a broadcast.
 */
package com.norvitix.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.R;
import com.norvitix.api.PreferentialApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Chexi;
import com.norvitix.entity.SubmitReturns;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 报名的车的列表
 */
public class CarSignUpAdapter extends BaseAdapter {
	
	private List<Chexi> cars;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * getView appends "<detail id>/<detail id>_4.jpg" to this base to load each row's cover.
	 */
	private String carCoverUrl = "http://www.carshop.example/file/a/carcover/";

	/**
	 * Replaced by every showBuyerDialog call and read by validateInput, so validation only works
	 * after a dialog has been shown.
	 */
	private EditText nameEdit;
	private EditText phoneEdit;
	/**
	 * carName, pid, detailId and cid are filled from the tapped row just before the dialog opens,
	 * and submitSignUp sends them. The dialog and the request therefore act on the row tapped
	 * last.
	 */
	private String carName;
	private String uid;
	private String pid;
	private String detailId;
	private String cid;

	private String userName;
	private String userPhone;
	private String shopWay = "0";	// 0 现车；1 调车；2 代提
	/**
	 * This is the constructor argument, not a row index; getView's own position parameter shadows
	 * it inside that method.
	 */
	private int position = -1;		// 报名成功后随广播发送，小于0则不发送

	/**
	 * Fixed at construction; when false, every row's button shows the ended state.
	 */
	private boolean signUpOpen;


	public CarSignUpAdapter(Context context, List<Chexi> cars, boolean openOrClose, int position) {
		this.inflater = LayoutInflater.from(context);
		this.cars = cars;
		this.context = context;
		this.signUpOpen = openOrClose;
		this.position = position;
	}

	@Override
	public int getCount() {
		return cars.size();
	}

	@Override
	public Object getItem(int position) {
		return cars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Chexi chexi = cars.get(position);
		final CarViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.carslist_item, null);
			holder = new CarViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.cars_image);
			holder.name = (TextView) convertView.findViewById(R.id.cars_name);
			holder.num = (TextView) convertView.findViewById(R.id.cars_num);
			holder.registration = (TextView) convertView.findViewById(R.id.registration);
			convertView.setTag(holder);
		} else {
			holder = (CarViewHolder) convertView.getTag();
		}

		uid = LocalApplication.getInstance().prefs.getString("uid", "0");

		// Images are loaded at low quality from the base URL plus the row's detail id.
		ImageDisplayUtils.displayLowQualityBasic(holder.image, carCoverUrl + chexi.cpp_detail_id + "/" + chexi.cpp_detail_id + "_4.jpg");
		holder.name.setText(chexi.cpp_detail_name);
		holder.num.setText("已有" + String.valueOf(chexi.already_count) + "报名");

		if (signUpOpen) {
			// 显示“立即报名”的标签
			holder.registration.setBackgroundResource(R.color.red);
			// Views are recycled, so both branches set the text, background and enabled state;
			// this stops state from an earlier row leaking in.
			holder.registration.setText("立即报名");
			holder.registration.setClickable(true);
			holder.registration.setEnabled(true);
		} else {
			// 显示“已结束”
			holder.registration.setBackgroundResource(R.color.hint_color);
			holder.registration.setText("已结束");
			holder.registration.setClickable(false);
			holder.registration.setEnabled(false);
		}

		// The listener is attached on every bind, but a disabled view does not deliver clicks. It
		// rereads the row through cars.get(position) at click time and rereads uid from
		// preferences, so a login after binding is seen.
		holder.registration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				carName = cars.get(position).cpp_detail_name;
				pid = String.valueOf(cars.get(position).pid);
				detailId = String.valueOf(cars.get(position).id);
				cid = String.valueOf(cars.get(position).cid);
				uid = String.valueOf(LocalApplication.getInstance().prefs.getString("uid", "0"));

				// A uid of "0" is the preference default and means no login. In that case the
				// login screen opens instead of the dialog.
				if (!uid.equals("0")) {
					showBuyerDialog(holder.registration);
				} else {
					Intent intent = new Intent(context, Login2Activity.class);
					context.startActivity(intent);
				}
			}
		});

		// 已报名则禁用按钮
		if (chexi.isBaoming != 0) {
			// This runs after the open/closed styling, so an already signed-up row overrides it
			// even while sign-up is open.
			holder.registration.setEnabled(false);
			holder.registration.setClickable(false);
			holder.registration.setBackgroundColor(Color.parseColor("#F8F8F8"));
			holder.registration.setTextColor(Color.parseColor("#c40000"));
			holder.registration.setText("已报名");
		}

		return convertView;
	}


	private void showBuyerDialog(final TextView registration) {
		// 底部弹出框
		View dialogView = LayoutInflater.from(context).
				inflate(R.layout.groupbuy_car_dialog, null);
		// A new dialog, along with new edit fields, is built on each tap; nothing is reused from
		// the previous one.
		final Dialog dialog = new AlertDialog.Builder(context).setView(dialogView).create();

		TextView buyer = (TextView) dialogView.findViewById(R.id.btn_ok);
		TextView buyerNO = (TextView) dialogView.findViewById(R.id.btn_cancel);
		TextView car_type = (TextView) dialogView.findViewById(R.id.car_type);
		final Button newCar = (Button) dialogView.findViewById(R.id.newcar);
		final Button changeCar = (Button) dialogView.findViewById(R.id.changecar);
		final Button placesCar = (Button) dialogView.findViewById(R.id.placescar);

		nameEdit = (EditText) dialogView.findViewById(R.id.mname);
		phoneEdit = (EditText) dialogView.findViewById(R.id.mphone);

		// Prefilled with the values validateInput saved after the last valid entry, or empty if
		// none were saved.
		nameEdit.setText(LocalApplication.getInstance().prefs.getString("uName", ""));
		phoneEdit.setText(LocalApplication.getInstance().prefs.getString("uPhone", ""));
		car_type.setText(carName);

		// Each of the three choice buttons highlights itself, resets the other two to the plain
		// style and sets shopWay to 0, 1 or 2 as the field comment lists.
		newCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newCar.setBackgroundColor(Color.parseColor("#c40000"));
				newCar.setTextColor(Color.parseColor("#FFFFFF"));
				changeCar.setBackgroundColor(Color.parseColor("#F8F8F8"));
				changeCar.setTextColor(Color.parseColor("#000000"));
				placesCar.setBackgroundColor(Color.parseColor("#F8F8F8"));
				placesCar.setTextColor(Color.parseColor("#000000"));
				shopWay = "0";
			}
		});

		changeCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newCar.setBackgroundColor(Color.parseColor("#F8F8F8"));
				newCar.setTextColor(Color.parseColor("#000000"));
				changeCar.setBackgroundColor(Color.parseColor("#c40000"));
				changeCar.setTextColor(Color.parseColor("#FFFFFF"));
				placesCar.setBackgroundColor(Color.parseColor("#F8F8F8"));
				placesCar.setTextColor(Color.parseColor("#000000"));
				shopWay = "1";
			}
		});

		placesCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newCar.setBackgroundColor(Color.parseColor("#F8F8F8"));
				newCar.setTextColor(Color.parseColor("#000000"));
				changeCar.setBackgroundColor(Color.parseColor("#F8F8F8"));
				changeCar.setTextColor(Color.parseColor("#000000"));
				placesCar.setBackgroundColor(Color.parseColor("#c40000"));
				placesCar.setTextColor(Color.parseColor("#FFFFFF"));
				shopWay = "2";
			}
		});
		buyer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				carName = null;
				// Submission needs both fields non-empty and a phone of exactly 11 characters
				// after trimming. Otherwise a toast is shown and nothing is sent. The dialog is
				// cancelled in every case, so retrying means tapping the row's button again.
				if (validateInput()) {
					if (userPhone.length() == 11) {
						submitSignUp(registration);		// 提交报名
					} else {
						Toast.makeText(context, "请输入正确手机号", Toast.LENGTH_SHORT).show();
					}
				}
				dialog.cancel();
			}
		});

		buyerNO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		// Opens the dialog at the bottom with the AnimBottom animation. Its width is set to the
		// display width in pixels taken from Display.getSize.
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.AnimBottom);
		window.setGravity(Gravity.BOTTOM);
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		Point size = new Point();
		display.getSize(size);
		lp.width = size.x;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}

	/**
	 * 提交报名申请
	 */
	private void submitSignUp(final TextView registration) {

		// Sends the row's id under the key pcid and its pid and cid under their own names, along
		// with the user and buyer fields.
		PreferentialApi preferentialApi = PreferentialApi.newInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pid", pid);
		params.put("pcid", detailId);
		params.put("cid", cid);
		params.put("uid", uid);
		params.put("u_name", userName);
		params.put("u_phone", userPhone);
		params.put("shop_way", shopWay);
		Log.e("CarsListAdapet", pid + "-" + detailId + "-" + cid + "-" + uid + "-" + userName + "-" + userPhone + "-" + shopWay);

		// Captured now, so the callback marks the car that was submitted even if a later tap has
		// overwritten detailId.
		final String signedId = detailId;
		preferentialApi.addHuodongSignup(params, new ResponseCallback() {
			@Override
			public void onSuccess(Object data) {
				SubmitReturns signupResult = (SubmitReturns) data;
				Log.e("EventActivity", signupResult.info + ">" + signupResult.result + ">>" + uid + ">" + cid);

				// Only a result of 1 counts as success; any other value shows the server's info
				// text as a toast.
				if (signupResult.result == 1) {      // 报名提交成功
					Toast.makeText(context, "报名成功", Toast.LENGTH_SHORT).show();
					// Marks every car with the same id, so later binds of recycled views show the
					// signed-up state through isBaoming.
					for (Chexi c : cars) {
						if (String.valueOf(c.id).equals(signedId)) {
							c.isBaoming = 1;
						}
					}

					// Restyles the button captured when the dialog opened. This matches what
					// getView applies when isBaoming is non-zero.
					registration.setEnabled(false);
					registration.setClickable(false);
					registration.setBackgroundColor(Color.parseColor("#F8F8F8"));
					registration.setTextColor(Color.parseColor("#c40000"));
					registration.setText("已报名");

					if (position >= 0) {
						Intent intent = new Intent("com.have.signed");
						intent.putExtra("position", position);
						context.sendBroadcast(intent);		// 发送广播，报名成功
					}

				} else {
					Toast.makeText(context, signupResult.info, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String msg) {
				// On request failure the row and its button are left unchanged, so the user can
				// try again.
				Toast.makeText(context, "报名失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}


	/**
	 * 检验输入
	 * @return boolean  检验是否通過
	 */
	public boolean validateInput() {
		// Checks the name before the phone, so only the first problem is reported as a toast. It
		// returns true only when both trimmed values are non-empty.
		boolean valid = false;
		userName = nameEdit.getText().toString().trim();
		userPhone = phoneEdit.getText().toString().trim();

		if (userName == null || userName.equals("")) {
			Toast.makeText(context, "购车人姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (userPhone == null || userPhone.equals("")) {
			Toast.makeText(context, "购车人手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// Saves the untrimmed text and commits synchronously before returning, so the next
			// dialog prefills these values.
			LocalApplication.getInstance().editor.putString("uName", nameEdit.getText().toString());
			LocalApplication.getInstance().editor.putString("uPhone", phoneEdit.getText().toString());
			LocalApplication.getInstance().editor.commit();
			valid = true;
		}
		return valid;
	}

	public class CarViewHolder {
		public ImageView image;
		public TextView name;
		private TextView num;
		private TextView registration;
	}

}
