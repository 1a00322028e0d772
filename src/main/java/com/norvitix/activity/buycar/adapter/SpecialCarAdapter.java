/*
 * Binds a list of QctmDataTejiaBean to rows that each show two discounted cars: one from the
 * bean's plain fields and one from its fields ending in 2. getView reuses a ViewHolder kept in the
 * row's tag and fills each half according to that car's price type. It hides the second half when
 * that car has no name, and wires each half to open CarsStyleDetailNewActivity with that car's id
 * as the tid extra. The bean list is used as passed, so its size is the row count.
 */
package com.norvitix.activity.buycar.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.carstore.CarsStyleDetailNewActivity;
import com.norvitix.entity.QctmDataTejiaBean;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.util.MoneyFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 特价车列表 adapter，每项显示两辆车
 *
 */
public class SpecialCarAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The constructor overwrites this, and a null list passed there makes getCount throw.
	 */
	private List<QctmDataTejiaBean> items = new ArrayList<>();

	@Override
	public Object getItem(int i) {
		return getItemAt(i);
	}

	public SpecialCarAdapter(Context context, List<QctmDataTejiaBean> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public QctmDataTejiaBean getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}


    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        // Child views are looked up only when a row is inflated; a recycled row gets its holder
        // back from the tag set below.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.want_buy_car_list, null);
            holder = new ViewHolder();
            holder.oneLayout = (LinearLayout) convertView.findViewById(R.id.item_qctm_main_special_one_layout);
            holder.oneImage = (ImageView) convertView.findViewById(R.id.item_qctm_main_special_one_image);
            holder.oneTitle = (TextView) convertView.findViewById(R.id.item_qctm_main_special_one_title);
            holder.onePrice = (TextView) convertView.findViewById(R.id.item_qctm_main_special_one_price);
            holder.oneDelete = (TextView) convertView.findViewById(R.id.item_qctm_main_special_one_delete);
            holder.oneJiang = (TextView) convertView.findViewById(R.id.item_qctm_main_special_one_jiang);

            holder.twoLayout = (LinearLayout) convertView.findViewById(R.id.item_qctm_main_special_two_layout);
            holder.twoImage = (ImageView) convertView.findViewById(R.id.item_qctm_main_special_two_image);
            holder.twoTitle = (TextView) convertView.findViewById(R.id.item_qctm_main_special_two_title);
            holder.twoPrice = (TextView) convertView.findViewById(R.id.item_qctm_main_special_two_price);
            holder.twoDelete = (TextView) convertView.findViewById(R.id.item_qctm_main_special_two_delete);
            holder.twoJiang = (TextView) convertView.findViewById(R.id.item_qctm_main_special_two_jiang);
			holder.oneGuidePrice = (TextView) convertView.findViewById(R.id.item_qctm_main_special_one_zhidaojia);
			holder.twoGuidePrice = (TextView) convertView.findViewById(R.id.item_qctm_main_special_two_zhidaojia);

            holder.specialImage = (ImageView)convertView.findViewById(R.id.iv_qctm_specialcar_info_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final QctmDataTejiaBean bean = getItemAt(position);

        //第一行
        ImageDisplayUtils.displayUnscaled(holder.oneImage, bean.cpp_detail_image);
        holder.oneTitle.setText(bean.cpp_detail_name + " " + bean.car_detail_name);
        // Type 0 shows the special price, the struck-through guide price and the drop; type 1
        // shows the down payment and the monthly payment. Any other value matches no case, so
        // these texts keep whatever a recycled row last showed.
        switch (bean.price_type) {
            case 0:
                holder.onePrice.setText("特价" + MoneyFormatUtil.formatWanAmount(bean.current_price) + "万");
                holder.oneJiang.setVisibility(View.VISIBLE);
                holder.oneDelete.setText("¥ " + MoneyFormatUtil.formatWanAmount(bean.zhi_dao_jia) + "万");
                // OR-ing the flag adds strike-through while keeping the view's other paint flags.
                holder.oneDelete.setPaintFlags(holder.oneDelete.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.oneGuidePrice.setText("指导价" + MoneyFormatUtil.formatWanAmount(bean.zhi_dao_jia) + "万");
                break;
            case 1:
                holder.onePrice.setText("首付" + MoneyFormatUtil.formatWanAmount(bean.shoufu) + "万");
                holder.oneJiang.setVisibility(View.GONE);
                holder.oneDelete.setText("月供" + bean.monthFor + "元");
                // Strike-through is cleared because a recycled view may still carry it from
                // a type 0 row.
                holder.oneDelete.setPaintFlags(holder.oneDelete.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				holder.oneGuidePrice.setText("月供" + bean.monthFor + "元");
                break;
        }
		// The drop is the guide price minus the current price; for example, 200000 and 180000 pass
		// 20000 to formatWanAmount. It is set for every type but shown only for type 0.
		holder.oneJiang.setText("↓ " + MoneyFormatUtil.formatWanAmount(bean.zhi_dao_jia - bean.current_price) + "万");
        // Visibility is set again after the switch, so it also holds for types that no case
        // matches.
        holder.oneJiang.setVisibility(bean.price_type == 0 ? View.VISIBLE : View.GONE);

        //第二行
        if (!TextUtils.isEmpty(bean.cpp_detail_name2)) {
            // Reached only when the second car's name is non-empty; both null and empty hide the
            // second half.
            holder.twoLayout.setVisibility(View.VISIBLE);
            ImageDisplayUtils.displayUnscaled(holder.twoImage, bean.cpp_detail_image2);
            holder.twoTitle.setText(bean.cpp_detail_name2 + " " + bean.car_detail_name2);
            switch (bean.price_type2) {
                case 0:
                    holder.twoPrice.setText("特价" + MoneyFormatUtil.formatWanAmount(bean.current_price2) + "万");
                    holder.twoJiang.setVisibility(View.VISIBLE);
                    holder.twoDelete.setText("¥ " + MoneyFormatUtil.formatWanAmount(bean.zhi_dao_jia2) + "万");
                    holder.twoDelete.setPaintFlags(holder.twoDelete.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					holder.twoGuidePrice.setText("指导价" + MoneyFormatUtil.formatWanAmount(bean.zhi_dao_jia2) + "万");
                    break;
                case 1:
                    holder.twoPrice.setText("首付" + MoneyFormatUtil.formatWanAmount(bean.shoufu2) + "万");
                    holder.twoJiang.setVisibility(View.GONE);
                    holder.twoDelete.setText("月供" + bean.monthFor2 + "元");
                    holder.twoDelete.setPaintFlags(holder.twoDelete.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					holder.twoGuidePrice.setText("月供" + bean.monthFor2 + "元");
                    break;
            }
			holder.twoJiang.setText("↓ " + MoneyFormatUtil.formatWanAmount(bean.zhi_dao_jia2 - bean.current_price2) + "万");
            holder.twoJiang.setVisibility(bean.price_type2 == 0 ? View.VISIBLE : View.GONE);
        } else {
            // INVISIBLE rather than GONE keeps the empty half's space in the row.
            holder.twoLayout.setVisibility(View.INVISIBLE);
        }

       
        // Listeners are set on every bind, not only on inflate, because a recycled row must open
        // the car of its current bean. The bean is final so the anonymous classes can capture it.
        holder.oneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                
				Intent intent2specialcar = new Intent(context, CarsStyleDetailNewActivity.class);
				intent2specialcar.putExtra("tid", bean.id);
				context.startActivity(intent2specialcar);

			}
		});

		holder.twoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent intent2specialcar = new Intent(context, CarsStyleDetailNewActivity.class);
				// The second half sends id2, the id that goes with the second car's fields.
				intent2specialcar.putExtra("tid", bean.id2);
				context.startActivity(intent2specialcar);
			}
		});

		return convertView;
	}

    /**
     * Holds a row's child views so that scrolling avoids repeated findViewById calls; each
     * inflated row keeps one instance in its tag.
     */
    private static class ViewHolder {

        LinearLayout oneLayout;
        ImageView oneImage;
        TextView oneTitle;
        TextView onePrice;
        TextView oneDelete;
        TextView oneJiang;

        LinearLayout twoLayout;
        ImageView twoImage;
        TextView twoTitle;
        TextView twoPrice;
        TextView twoDelete;
        TextView twoJiang;
        ImageView specialImage;
		TextView oneGuidePrice;
		TextView twoGuidePrice;

    }
}
