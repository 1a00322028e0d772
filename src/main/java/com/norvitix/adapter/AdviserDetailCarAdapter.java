/*
 * Lists a dealer's car offers; each row shows the year and description, the offered price and the
 * reference price in units of 万, an optional gift, and a group header for each displacement and
 * power combination. Rows are grouped by the string joined from pai_liang and zui_da_ma_li, and a
 * row shows the header only when a linear scan finds it is the first row with that key, so rows of
 * one group should sit next to each other. Each row's two buttons open the loan calculator for
 * that car or, when a stored uid other than "0" exists, the order screen with the car's dsId and
 * the dealerId given at construction; otherwise the login screen opens.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.order.OrderCarActivity;
import com.norvitix.activity.profile.MyCalculatorActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AdviserDetailCarBeen;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.MoneyFormatUtil;

import java.util.List;

public class AdviserDetailCarAdapter extends BaseAdapter {

    private Context context;
    private List<AdviserDetailCarBeen> cars;
    /**
     * Dealer id passed unchanged to the order screen on every reservation click.
     */
    private String dealerId;

    public AdviserDetailCarAdapter(Context context, List<AdviserDetailCarBeen> cars, String dealerId) {
        this.context = context;
        this.cars = cars;
        this.dealerId = dealerId;
    }

    @Override
    public int getCount() {
        return cars != null ? cars.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return cars != null && position >= 0 ? cars.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        AdviserCarHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adviser_detail_car, parent, false);
            holder = new AdviserCarHolder();
            holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.item_adviser_detail_car_title_ll);
            holder.title = (TextView) convertView.findViewById(R.id.item_adviser_detail_car_title);
            holder.carName = (TextView) convertView.findViewById(R.id.item_adviser_detail_car_name);
            holder.adviserPrice = (TextView) convertView.findViewById(R.id.item_adviser_detail_car_adviser_price);
            holder.zhidaoPrice = (TextView) convertView.findViewById(R.id.item_adviser_detail_car_zhidao_price);
            holder.gift = (TextView) convertView.findViewById(R.id.item_adviser_detail_car_gift);
            holder.calculate = (TextView) convertView.findViewById(R.id.item_adviser_detail_car_calculate);
            holder.reservations = (TextView) convertView.findViewById(R.id.item_adviser_detail_car_reservations);
            holder.flag = (TextView) convertView.findViewById(R.id.item_adviser_detail_flag);
            convertView.setTag(holder);
        } else {
            holder = (AdviserCarHolder) convertView.getTag();
        }
        final AdviserDetailCarBeen car = cars.get(pos);
        holder.carName.setText(car.nian_xian + "款 " + car.pinpai_desc);
        // The offer and the reference price jia_ge both go through formatWanAmount and get the 万
        // suffix.
        holder.adviserPrice.setText(MoneyFormatUtil.formatWanAmount(car.offer) + "万");
        holder.zhidaoPrice.setText(MoneyFormatUtil.formatWanAmount(car.jia_ge) + "万");
        // An empty or null gift hides both the gift text and its flag; the visible branch sets
        // both again because a recycled row may have had them hidden.
        if (TextUtils.isEmpty(car.gift)) {
            holder.flag.setVisibility(View.GONE);
            holder.gift.setVisibility(View.GONE);
        } else {
            holder.flag.setVisibility(View.VISIBLE);
            holder.gift.setVisibility(View.VISIBLE);
            holder.gift.setText(car.gift);
        }

        // 同一排量/功率分组中的第一项显示分组标题
        int i_car = indexOfCar(getCarKey(pos));
        // Example: keys "1.6"+"90" at rows 0 and 1 and "2.0"+"110" at row 2 give indexOfCar
        // results 0, 0 and 2, so only rows 0 and 2 show a header. A later row with an earlier key
        // that is not adjacent to its group gets no header.
        if (i_car == pos) {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.title.setText("排量 " + car.pai_liang + "L/" + car.zui_da_ma_li + "KW");
        } else {
            holder.titleLayout.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind so a recycled row's buttons act on the car now at
        // this position, not the one it showed before.
        holder.calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyCalculatorActivity.class);
                // The car name starts with a space, and the price passed is the reference price
                // jia_ge rather than the offer.
                intent.putExtra("carName", " " + car.nian_xian + "款 " + car.pinpai_desc);
                intent.putExtra("carPrice", Double.valueOf(car.jia_ge));
                context.startActivity(intent);
            }
        });
        holder.reservations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored uid defaults to "0" when absent, so both a missing uid and a uid of
                // "0" lead to the login screen.
                if (!"0".equals(LocalApplication.getInstance().prefs.getString("uid", "0"))) {
                    Intent intent = new Intent(context, OrderCarActivity.class);
                    // Reads the list at click time with the captured pos rather than using the
                    // captured car, so it reflects the list's current content at that position.
                    intent.putExtra("dsId", cars.get(pos).dsId);
                    intent.putExtra("dealerId", dealerId);
                    context.startActivity(intent);
                } else {
                    context.startActivity(new Intent(context, Login2Activity.class));
                }
            }
        });

        return convertView;
    }

    /**
     * Returns the first index whose key equals carModel, or -1 when none does; the scan starts
     * from row 0 on every call, so each header check costs time linear in the list size.
     */
    private int indexOfCar(String carModel) {
        for (int i = 0; i < getCount(); i++) {
            String key = cars.get(i).pai_liang + cars.get(i).zui_da_ma_li;
            if (key.equals(carModel)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Builds the grouping key by plain string concatenation of displacement and power, the same
     * way indexOfCar does; the two must stay in step for header detection to match.
     */
    private String getCarKey(int pos) {
        return cars.get(pos).pai_liang + cars.get(pos).zui_da_ma_li;
    }

    public class AdviserCarHolder {
        LinearLayout titleLayout;
        TextView title;
        TextView carName;
        TextView adviserPrice;
        TextView zhidaoPrice;
        TextView flag;
        TextView gift;
        TextView calculate;
        TextView reservations;
    }
}
