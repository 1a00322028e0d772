/*
 * Lets the user keep up to two cars to compare, held in LocalApplication.carMapList as String
 * arrays whose index 0 is used as the id and index 1 as the name. strs points at that shared list,
 * so removals here change the shared list too. The label tv_wancheng switches between "编辑" (edit)
 * and "完成" (done). In edit mode, tapping a car marks it, and pressing done removes the marked cars
 * and redraws the slots. The add button opens BrandCarListActivity. On return, initView reads the
 * shared list again, and the compare button passes both cars to MyCarPkingActivity.
 */
package com.norvitix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.BrandCar;
import com.norvitix.util.ListUtil;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 车车对比
 * 
 */
public class MyCarPkActivity extends FinalActivity {
	@ViewInject(click = "onClick", id = R.id.norvitix_btn_mycarpk_add)
	Button norvitix_btn_mycarpk_add;
	@ViewInject(click = "onClick", id = R.id.norvitix_btn_mycarpk_pk)
	Button norvitix_btn_mycarpk_pk;
	@ViewInject(click = "onClick", id = R.id.ll_back)
	LinearLayout ll_back;// 返回
	@ViewInject(click = "onClick", id = R.id.ll_wancheng)
	LinearLayout ll_wancheng;// 完成
	@ViewInject(id = R.id.ll_padding)
	LinearLayout ll_padding;// 车子填充
	@ViewInject(click = "onClick", id = R.id.ll_firstcar)
	LinearLayout ll_firstcar;
	@ViewInject(click = "onClick", id = R.id.ll_secondcar)
	LinearLayout ll_secondcar;
	@ViewInject(id = R.id.tv_car1)
	TextView tv_car1;
	@ViewInject(id = R.id.tv_car2)
	TextView tv_car2;
	@ViewInject(id = R.id.ll_firstcar_img)
	ImageView ll_firstcar_img;
	@ViewInject(id = R.id.ll_secondcar_img)
	ImageView ll_secondcar_img;
	@ViewInject(id = R.id.tv_wancheng)
	TextView tv_wancheng;
	@ViewInject(id = R.id.ll_cutline)
	LinearLayout ll_cutline;

	/**
	 * Brand car list received from the launching Intent, passed on unchanged to
	 * BrandCarListActivity.
	 */
	private List<BrandCar> carList;
	// 双重数组，记录用户选择的车
	private List<String[]> strs = ListUtil.newArrayList();
	private Integer carsize;// 已选车型数量
	/**
	 * Set when the matching slot is tapped in edit mode and cleared when done is pressed; these
	 * flags mark the slots that done removes.
	 */
	private Boolean clickFirst = false;
	private Boolean clickSecond = false;
	private String ids;
	private String names;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_self_mycarpk);

		carList = (List<BrandCar>) getIntent().getSerializableExtra("brandcar");
		initView();
	}


	// 读取全局已选车型列表,更新本页面数据
	private void initView() {
		// Points at the shared list itself; the slots and divider are shown only when it holds
		// cars.
		strs = LocalApplication.getInstance().carMapList;
		if (strs.size() > 0) {
			ll_padding.setVisibility(View.VISIBLE);
			ll_cutline.setVisibility(View.VISIBLE);
			initCars();
		}
	}

	private void initCars() {
		carsize = strs.size();
		// Only one or two cars are drawn; any other count leaves the slots unchanged.
		switch (carsize) {
		case 1:
			ll_firstcar.setVisibility(View.VISIBLE);
			tv_car1.setText(strs.get(0)[1]);
			break;
		case 2:
			ll_firstcar.setVisibility(View.VISIBLE);
			ll_secondcar.setVisibility(View.VISIBLE);
			tv_car1.setText(strs.get(0)[1]);
			tv_car2.setText(strs.get(1)[1]);
			break;

		default:
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			this.finish();
			break;
		case R.id.ll_wancheng:
			// Edit mode starts only when there is at least one car, and every shown slot gets the
			// btn_wait icon.
			if (tv_wancheng.getText().equals("编辑")) {
				if (strs.size() > 0) {
					tv_wancheng.setText("完成");
					switch (strs.size()) {
					case 1:
						ll_firstcar_img.setImageResource(R.drawable.btn_wait);
						break;
					case 2:
						ll_firstcar_img.setImageResource(R.drawable.btn_wait);
						ll_secondcar_img.setImageResource(R.drawable.btn_wait);
						break;
					default:
						break;
					}
				}
			} else if (tv_wancheng.getText().equals("完成")) {
				if (clickFirst) {
					clickFirst = false;
					// Removing index 0 shifts any second car down to index 0. That is why the
					// second-slot removal checks the size: with both marked, the list first drops
					// to one entry and then to none, while with only the second marked, index 1 is
					// removed.
					strs.remove(0);
					ll_firstcar.setVisibility(View.GONE);
				}
				if (clickSecond) {
					clickSecond = false;
					if (strs.size() == 1) {
						strs.remove(0);
					} else if (strs.size() == 2) {
						strs.remove(1);
					}
					ll_secondcar.setVisibility(View.GONE);
				}
				if (strs.size() == 0) {
					ll_padding.setVisibility(View.GONE);
					ll_cutline.setVisibility(View.GONE);
				}
				initEditedView();
				tv_wancheng.setText("编辑");
			}
			break;
		case R.id.ll_firstcar:
			// Slot taps count only in edit mode; the slot's icon changes to the delete icon.
			if (tv_wancheng.getText().equals("完成")) {
				clickFirst = true;
				ll_firstcar_img.setImageResource(R.drawable.btn_delete);
			}
			break;
		case R.id.ll_secondcar:
			if (tv_wancheng.getText().equals("完成")) {
				clickSecond = true;
				ll_secondcar_img.setImageResource(R.drawable.btn_delete);
			}
			break;
		case R.id.norvitix_btn_mycarpk_add:
			Intent addIntent = new Intent(this, BrandCarListActivity.class);
			addIntent.putExtra("brandcar", (Serializable)carList);
			addIntent.putExtra("from", "PkActivity");
			// On return, onActivityResult rereads the shared list, so cars added there show up
			// here.
			startActivityForResult(addIntent, 1);
			break;
		case R.id.norvitix_btn_mycarpk_pk:
			// Comparison needs exactly two cars; ids and names are sent joined by commas, in slot
			// order, for example "id1,id2".
			if (strs.size() == 2) {
				ids = strs.get(0)[0] + "," + strs.get(1)[0];
				names = strs.get(0)[1] + "," + strs.get(1)[1];
				Intent intent = new Intent(this, MyCarPkingActivity.class);
				intent.putExtra("ids", ids);
				intent.putExtra("names", names);
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(), "请添加两款车型后,再进行对比",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Redraws the slots for the remaining count after removals and puts both icons back to the
	 * default image.
	 */
	private void initEditedView() {
		switch (strs.size()) {
		case 0:
			ll_firstcar.setVisibility(View.GONE);
			ll_secondcar.setVisibility(View.GONE);
			break;
		case 1:
			ll_firstcar.setVisibility(View.VISIBLE);
			ll_secondcar.setVisibility(View.GONE);
			tv_car1.setText(strs.get(0)[1]);
			break;
		case 2:
			ll_firstcar.setVisibility(View.VISIBLE);
			ll_secondcar.setVisibility(View.VISIBLE);
			tv_car1.setText(strs.get(0)[1]);
			tv_car2.setText(strs.get(1)[1]);
			break;
		default:
			break;
		}
		ll_firstcar_img.setImageResource(R.drawable.fragment_im_gender_choose);
		ll_secondcar_img.setImageResource(R.drawable.fragment_im_gender_choose);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			initView();
			break;

		default:
			break;
		}
	}
}
