/*
 * Shows car model search results in one of two modes chosen at construction: listType 1 reads from
 * a PinPaisBean and shows at most three entries, any other value reads from a plain list of
 * models. getModel hides that choice from getItem and getView, so only getCount and getModel test
 * listType. Each row shows a picture, a title, a dealer price and a body-type label mapped from
 * the numeric level, and tapping it opens the model's detail screen with its id and name.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.car.CarSetInfoActivity;
import com.norvitix.entity.PinPaisBean;
import com.norvitix.entity.PinPaisBean.PinPaisList;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;

public class CarModelAdapter extends BaseAdapter {

    private Context context;
    /**
     * 为 1 时使用 pinPaisBean（最多 3 项），否则使用 models
     */
    private int listType;
    /**
     * Starts as an empty list, but the first constructor replaces it with the caller's list; the
     * second constructor leaves it empty and pinPaisBean null, so listType must match the
     * constructor used.
     */
    private ArrayList<PinPaisList> models = new ArrayList<>();
    private PinPaisBean pinPaisBean;

    public CarModelAdapter(Context context, int listType, ArrayList<PinPaisList> models) {
        this.context = context;
        this.listType = listType;
        this.models = models;
    }

    public CarModelAdapter(Context context, PinPaisBean pinPaisBean, int listType) {
        this.context = context;
        this.pinPaisBean = pinPaisBean;
        this.listType = listType;
    }

    @Override
    public int getCount() {
        // In mode 1 the count is total capped at 3: total 0 gives 0, total 2 gives 2, total 7
        // gives 3. pinPaisBean.list must hold at least that many entries for getModel to succeed.
        return listType == 1 ? (pinPaisBean.total == 0 ? 0 : (pinPaisBean.total <= 3 ? pinPaisBean.total : 3)) : models.size();
    }

    @Override
    public Object getItem(int position) {
        return getModel(position);
    }

    public PinPaisList getModel(int pos) {
        // Uses the same listType test as getCount, so positions index the bean's list in mode 1
        // and models otherwise.
        return listType == 1 ? pinPaisBean.list.get(pos) : models.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarModelHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.search_result_xunjia, null);
            holder = new CarModelHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_xunjia);
            holder.title = (TextView) convertView.findViewById(R.id.tv_xunjia_title);
            holder.price = (TextView) convertView.findViewById(R.id.tv_xunjia_price);
            holder.type = (TextView) convertView.findViewById(R.id.tv_car_style);
            convertView.setTag(holder);
        } else {
            holder = (CarModelHolder) convertView.getTag();
        }
        // final so the click listener below can capture the model bound to this row.
        final PinPaisList model = getModel(position);
        ImageDisplayUtils.displayUnscaled(holder.image, model.picture);
        // The title is cpp_name, a space, then the detail name with every occurrence of cpp_name
        // removed: name "Alpha" with detail "Alpha 2.0T" gives "Alpha  2.0T".
        holder.title.setText(model.cpp_name + " " + model.cpp_detail_name.replace(model.cpp_name, ""));
        holder.price.setText("￥" + model.dealer_price);
        String type = "";
        // Levels 1 to 16 each map to a body-type label; any other value, including 0 or a negative
        // one, falls to the default label.
        switch (model.level) {
            case 1:
                type = "微型车";
                break;
            case 2:
                type = "小型车";
                break;
            case 3:
                type = "紧凑型";
                break;
            case 4:
                type = "中大型";
                break;
            case 5:
                type = "中型车";
                break;
            case 6:
                type = "豪华车";
                break;
            case 7:
                type = "MVP";
                break;
            case 8:
                type = "SUV";
                break;
            case 9:
                type = "跑车";
                break;
            case 10:
                type = "面包车";
                break;
            case 11:
                type = "皮卡";
                break;
            case 12:
                type = "客车";
                break;
            case 13:
                type = "轻客";
                break;
            case 14:
                type = "轻卡";
                break;
            case 15:
                type = "微卡";
                break;
            case 16:
                type = "重卡";
                break;
            default:
                type = "其他";
                break;
        }
        holder.type.setText("车型：" + type);
        // The listener is replaced on every bind so a recycled row opens the model it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CarSetInfoActivity.class);
                // The id extra is put as an Integer obtained from Integer.valueOf on
                // cpp_detail_id.
                intent.putExtra("id", Integer.valueOf(model.cpp_detail_id));
                intent.putExtra("name", model.cpp_detail_name);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches one row's child views; static so it keeps no reference to the adapter.
     */
    private static class CarModelHolder {
        ImageView image;
        TextView title;
        TextView price;
        TextView type;
    }
}
