/*
 * Renders each QctmCarsInfoBean as a row with a title image and three car cards built from the
 * first three entries of its cars list. Every price text is tinted with the bean's hex color.
 * Child views are looked up once per inflated row and cached in a CarInfoHolder stored as the view
 * tag, so recycled rows go straight to binding. Tapping any card opens CarsStyleDetailNewActivity
 * with that card's tid.
 */
package com.norvitix.activity.qctmmain.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.carstore.CarsStyleDetailNewActivity;
import com.norvitix.entity.QctmCarsInfoBean;
import com.norvitix.entity.QctmCarsInfoListBean;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CarInfoAdapter extends BaseAdapter {

    private Context context;

    /**
     * The constructor replaces this default list with the list passed in, and getCount and getCar
     * read it directly.
     */
    private List<QctmCarsInfoBean> cars = new ArrayList<>();

    public CarInfoAdapter(Context context, List<QctmCarsInfoBean> cars) {
        this.context = context;
        this.cars = cars;
    }

    @Override
    public int getCount() {
        return cars.size();
    }

    @Override
    public Object getItem(int position) {
        return getCar(position);
    }

    public QctmCarsInfoBean getCar(int position) {
        return cars.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarInfoHolder holder;
        // Only a fresh row pays for inflation and view lookups. A recycled row takes its holder
        // from the tag.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.main_qctm_car_info_item, null);
            holder = new CarInfoHolder();
            holder.titleImage = (ImageView) convertView.findViewById(R.id.iv_qctm_car_info_title);
            holder.carName1 = (TextView) convertView.findViewById(R.id.tv_qctm_car_name_1);
            holder.carName2 = (TextView) convertView.findViewById(R.id.tv_qctm_car_name_2);
            holder.carName3 = (TextView) convertView.findViewById(R.id.tv_qctm_car_name_3);
            holder.carDesc1 = (TextView) convertView.findViewById(R.id.tv_qctm_car_des_1);
            holder.carDesc2 = (TextView) convertView.findViewById(R.id.tv_qctm_car_des_2);
            holder.carDesc3 = (TextView) convertView.findViewById(R.id.tv_qctm_car_des_3);
            holder.carPrice1 = (TextView) convertView.findViewById(R.id.tv_qctm_car_price_1);
            holder.carPrice2 = (TextView) convertView.findViewById(R.id.tv_qctm_car_price_2);
            holder.carPrice3 = (TextView) convertView.findViewById(R.id.tv_qctm_car_price_3);
            holder.carPic1 = (ImageView) convertView.findViewById(R.id.iv_qctm_car_pic_1);
            holder.carPic2 = (ImageView) convertView.findViewById(R.id.iv_qctm_car_pic_2);
            holder.carPic3 = (ImageView) convertView.findViewById(R.id.iv_qctm_car_pic_3);
            holder.carLayout1 = (LinearLayout) convertView.findViewById(R.id.ll_qctm_car_info_1);
            holder.carLayout2 = (LinearLayout) convertView.findViewById(R.id.ll_qctm_car_info_2);
            holder.carLayout3 = (LinearLayout) convertView.findViewById(R.id.ll_qctm_car_info_3);

            convertView.setTag(holder);
        } else {
            holder = (CarInfoHolder) convertView.getTag();
        }

        // Each card's fields come from this bean's cars list rather than from the adapter's list.
        final QctmCarsInfoBean bean = getCar(position);

        ImageDisplayUtils.displayUnscaled(holder.titleImage, bean.image);

        // The cars list needs at least three entries, because get(2) throws
        // IndexOutOfBoundsException otherwise. con1 fills the name, con2 the description and con3
        // the price.
        final QctmCarsInfoListBean car = bean.cars.get(0);
        holder.carName1.setText(car.con1);
        holder.carDesc1.setText(car.con2);
        holder.carPrice1.setText(car.con3);
        // The color is stored without its hash, so "FF5500" becomes "#FF5500". Color.parseColor
        // throws IllegalArgumentException on text it cannot parse.
        holder.carPrice1.setTextColor(Color.parseColor("#" + bean.color));
        ImageDisplayUtils.displayUnscaled(holder.carPic1, car.image);

        final QctmCarsInfoListBean car2 = bean.cars.get(1);
        holder.carName2.setText(car2.con1);
        holder.carDesc2.setText(car2.con2);
        holder.carPrice2.setText(car2.con3);
        holder.carPrice2.setTextColor(Color.parseColor("#" + bean.color));
        ImageDisplayUtils.displayUnscaled(holder.carPic2, car2.image);

        final QctmCarsInfoListBean car3 = bean.cars.get(2);
        holder.carName3.setText(car3.con1);
        holder.carDesc3.setText(car3.con2);
        holder.carPrice3.setText(car3.con3);
        holder.carPrice3.setTextColor(Color.parseColor("#" + bean.color));
        ImageDisplayUtils.displayUnscaled(holder.carPic3, car3.image);

        // Each listener captures a final card reference and is replaced on every bind, so a
        // recycled row opens the car it currently shows.
        holder.carLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CarsStyleDetailNewActivity.class);
                intent.putExtra("tid", car.tid);
                context.startActivity(intent);
            }
        });

        holder.carLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CarsStyleDetailNewActivity.class);
                intent.putExtra("tid", car2.tid);
                context.startActivity(intent);
            }
        });

        holder.carLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CarsStyleDetailNewActivity.class);
                intent.putExtra("tid", car3.tid);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter. It only caches the row's child views.
     */
    private static class CarInfoHolder {
        ImageView titleImage, carPic1, carPic2, carPic3;
        TextView carName1, carName2, carName3, carDesc1, carDesc2, carDesc3, carPrice1, carPrice2, carPrice3;
        LinearLayout carLayout1, carLayout2, carLayout3;
    }
}
