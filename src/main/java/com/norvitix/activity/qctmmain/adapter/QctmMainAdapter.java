/*
 * Builds the main feed list. Each QctmTempBean becomes one of three row layouts, chosen from its
 * type field: a horizontal RecyclerView strip, a nested list driven by CarInfoAdapter, or a pair
 * of special-price car cards. getItemViewType maps the bean type to a layout type. getView
 * inflates a holder subclass that records that layout type in viewType, and binding switches on
 * the holder's viewType. One SpacingDecoration instance is shared by every strip row. Card taps
 * open CarsStyleDetailNewActivity with the car's id, and tapping a strip row's layout opens
 * SaleListActivity.
 */
package com.norvitix.activity.qctmmain.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.sale.SaleListActivity;
import com.norvitix.carstore.CarsStyleDetailNewActivity;
import com.norvitix.entity.QctmTempBean;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.DisplayCompleteListView;
import com.norvitix.view.decoration.SpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class QctmMainAdapter extends BaseAdapter {

    private Context context;
    List<QctmTempBean> items = new ArrayList<>();
    /**
     * Created once per adapter, so the remove-then-add in getView always refers to the same
     * instance.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    /**
     * These layout types must stay within 0 to typeCount - 1 because getViewTypeCount returns
     * typeCount. They are not the bean's own type values, which getItemViewType translates.
     */
    private final int typeRoute = 0;
    private final int typeSpecial = 2;
    private final int typeList = 1;
    private final int typeCount = 3;

    public QctmMainAdapter(Context context, List<QctmTempBean> items) {
        this.context = context;
        this.items = items;
        itemDecoration = new SpacingDecoration(10);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must read items directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return typeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Left at -1 when the bean's type matches no case.
        int type = -1;
        Log.e("haha", "type == " + items.get(position).type);
        // maps the bean's type to one of the row layouts; unknown types give -1
        switch (items.get(position).type) {
            case 0:
                type = typeSpecial;
                break;
            case 1:
                type = typeRoute;
                break;
            case 3:
                type = typeList;
                break;
            default:
                break;
        }
        return type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        QctmMainAdapter2.BaseViewHolder holder = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case typeRoute:
                    RouteHolder routeHolder = new RouteHolder();
                    // Passing the parent with attach set to false gives the row the parent's
                    // layout params without adding it. The ListView adds it itself.
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_qctm_main_qctm_2, parent, false);
                    routeHolder.routeLayout = (LinearLayout) convertView.findViewById(R.id.item_qctm_main_qctm_xingcheng);
                    routeHolder.routeList = (RecyclerView) convertView.findViewById(R.id.item_qctm_main_qctm_recyclerview);
                    routeHolder.viewType = typeRoute;
                    holder = routeHolder;
                    break;
                case typeList:
                    ListHolder listHolder = new ListHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_qctm_main_three_line, parent, false);
                    listHolder.listView = (DisplayCompleteListView) convertView.findViewById(R.id.lv_item_qctm_main);
                    listHolder.viewType = typeList;
                    holder = listHolder;
                    break;
                case typeSpecial:
                    SpecialCarHolder specialHolder = new SpecialCarHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_qctm_main_special_one_line_2, parent, false);
                    specialHolder.specialLayout1 = (LinearLayout) convertView.findViewById(R.id.item_qctm_main_special_one_layout);
                    specialHolder.specialImage1 = (ImageView) convertView.findViewById(R.id.item_qctm_main_special_one_image);
                    specialHolder.specialTitle1 = (TextView) convertView.findViewById(R.id.item_qctm_main_special_one_title);
                    specialHolder.specialPrice1 = (TextView) convertView.findViewById(R.id.item_qctm_main_special_one_price);
                    specialHolder.specialDelete1 = (TextView) convertView.findViewById(R.id.item_qctm_main_special_one_delete);
                    specialHolder.specialDiscount1 = (TextView) convertView.findViewById(R.id.item_qctm_main_special_one_jiang);

                    specialHolder.specialLayout2 = (LinearLayout) convertView.findViewById(R.id.item_qctm_main_special_two_layout);
                    specialHolder.specialImage2 = (ImageView) convertView.findViewById(R.id.item_qctm_main_special_two_image);
                    specialHolder.specialTitle2 = (TextView) convertView.findViewById(R.id.item_qctm_main_special_two_title);
                    specialHolder.specialPrice2 = (TextView) convertView.findViewById(R.id.item_qctm_main_special_two_price);
                    specialHolder.specialDelete2 = (TextView) convertView.findViewById(R.id.item_qctm_main_special_two_delete);
                    specialHolder.specialDiscount2 = (TextView) convertView.findViewById(R.id.item_qctm_main_special_two_jiang);

                    specialHolder.guidePrice1 = (TextView) convertView.findViewById(R.id.item_qctm_main_special_one_zhidaojia);
                    specialHolder.guidePrice2 = (TextView) convertView.findViewById(R.id.item_qctm_main_special_two_zhidaojia);

                    specialHolder.specialTag = (ImageView) convertView.findViewById(R.id.iv_qctm_specialcar_info_title);

                    specialHolder.viewType = typeSpecial;
                    holder = specialHolder;
                    break;
            }
            convertView.setTag(holder);
        } else {
            // The ListView hands back only views of the same layout type, so the cached holder's
            // viewType matches the type computed above.
            holder = (QctmMainAdapter2.BaseViewHolder) convertView.getTag();
        }
        // A fresh horizontal manager is made on every call, even for rows that are not strips.
        // setLayoutManager on a recycled strip swaps out the manager it held before.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        final QctmTempBean item = items.get(position);
        switch (holder.viewType) {
            case typeRoute:
                RouteHolder routeHolder = (RouteHolder) holder;
                // A new adapter is built on each bind from this item's qctmList, replacing
                // whatever the recycled strip showed.
                AdvertAdapter advertAdapter = new AdvertAdapter(context, item.qctmList);
                routeHolder.routeList.setLayoutManager(manager);
                routeHolder.routeList.setAdapter(advertAdapter);
                // Removing first stops the shared decoration from being added twice to a recycled
                // RecyclerView, which would apply its spacing twice.
                routeHolder.routeList.removeItemDecoration(itemDecoration);
                routeHolder.routeList.addItemDecoration(itemDecoration);

                routeHolder.routeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SaleListActivity.class);
                        context.startActivity(intent);
                    }
                });
                break;
            case typeList:
                ListHolder listHolder = (ListHolder) holder;
                // The nested list gets a new CarInfoAdapter over this item's indexCars on every
                // bind.
                CarInfoAdapter carInfoAdapter = new CarInfoAdapter(context, items.get(position).indexCars);
                listHolder.listView.setAdapter(carInfoAdapter);
                break;
            case typeSpecial:
                SpecialCarHolder specialHolder = (SpecialCarHolder) holder;
                ImageDisplayUtils.displayUnscaled(specialHolder.specialImage1, item.cpp_detail_image);
                specialHolder.specialTitle1.setText(item.cpp_detail_name + " " + item.car_detail_name);

                // Only the row at position 0 shows the tag image, and every other row hides it so
                // recycled rows do not keep it.
                if (position == 0) {
                    specialHolder.specialTag.setVisibility(View.VISIBLE);
                } else {
                    specialHolder.specialTag.setVisibility(View.GONE);
                }

                // Only price types 0 and 1 are handled. Any other value leaves the price texts
                // from the row's previous binding.
                switch (item.price_type) {
                    case 0:
                        specialHolder.specialPrice1.setText("特价" + MoneyFormatUtil.formatWanAmount(item.current_price) + "万");
                        specialHolder.specialDiscount1.setVisibility(View.VISIBLE);
                        specialHolder.specialDelete1.setText("¥ " + MoneyFormatUtil.formatWanAmount(item.zhi_dao_jia) + "万");
                        // Strike-through is added to the paint flags. The Paint stays with the
                        // recycled TextView, so type 1 must clear it again.
                        specialHolder.specialDelete1.setPaintFlags(specialHolder.specialDelete1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        specialHolder.guidePrice1.setText("指导价" + MoneyFormatUtil.formatWanAmount(item.zhi_dao_jia) + "万");
                        break;
                    case 1:
                        specialHolder.specialPrice1.setText("首付" + MoneyFormatUtil.formatWanAmount(item.shoufu) + "万");
                        specialHolder.specialDiscount1.setVisibility(View.GONE);
                        specialHolder.specialDelete1.setText("月供" + item.monthFor + "元");
                        specialHolder.specialDelete1.setPaintFlags(specialHolder.specialDelete1.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        specialHolder.guidePrice1.setText("月供" + item.monthFor + "元");
                        break;
                }

                // The discount is the guide price minus the current price. For example,
                // zhi_dao_jia 20 and current_price 18 pass 2 to formatWanAmount. It is computed
                // for every price type, and the next line hides it unless the type is 0.
                specialHolder.specialDiscount1.setText("↓ " + MoneyFormatUtil.formatWanAmount(item.zhi_dao_jia - item.current_price) + "万");
                specialHolder.specialDiscount1.setVisibility(item.price_type == 0 ? View.VISIBLE : View.GONE);

                // TextUtils.isEmpty treats null and "" alike, so either value hides the second
                // card.
                if (!TextUtils.isEmpty(item.cpp_detail_name2)) {
                    specialHolder.specialLayout2.setVisibility(View.VISIBLE);
                    ImageDisplayUtils.displayUnscaled(specialHolder.specialImage2, item.cpp_detail_image2);
                    specialHolder.specialTitle2.setText(item.cpp_detail_name2 + " " + item.car_detail_name2);
                    switch (item.price_type2) {
                        case 0:
                            specialHolder.specialPrice2.setText("特价" + MoneyFormatUtil.formatWanAmount(item.current_price2) + "万");
                            specialHolder.specialDiscount2.setVisibility(View.VISIBLE);
                            specialHolder.specialDelete2.setText("¥ " + MoneyFormatUtil.formatWanAmount(item.zhi_dao_jia2) + "万");
                            specialHolder.specialDelete2.setPaintFlags(specialHolder.specialDelete2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            specialHolder.guidePrice2.setText("指导价" + MoneyFormatUtil.formatWanAmount(item.zhi_dao_jia2) + "万");
                            break;
                        case 1:
                            specialHolder.specialPrice2.setText("首付" + MoneyFormatUtil.formatWanAmount(item.shoufu2) + "万");
                            specialHolder.specialDiscount2.setVisibility(View.GONE);
                            specialHolder.specialDelete2.setText("月供" + item.monthFor2 + "元");
                            specialHolder.specialDelete2.setPaintFlags(specialHolder.specialDelete2.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                            specialHolder.guidePrice2.setText("月供" + item.monthFor2 + "元");
                            break;
                    }
                    specialHolder.specialDiscount2.setText("↓ " + MoneyFormatUtil.formatWanAmount(item.zhi_dao_jia2 - item.current_price2) + "万");
                    specialHolder.specialDiscount2.setVisibility(item.price_type2 == 0 ? View.VISIBLE : View.GONE);
                } else {
                    // INVISIBLE, unlike GONE, keeps the second card's space in the layout while
                    // hiding it.
                    specialHolder.specialLayout2.setVisibility(View.INVISIBLE);
                }

                // Each listener captures the final item, so it opens the car of the row as bound
                // here.
                specialHolder.specialLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CarsStyleDetailNewActivity.class);
                        intent.putExtra("tid", item.id);
                        context.startActivity(intent);
                    }
                });

                specialHolder.specialLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CarsStyleDetailNewActivity.class);
                        // The second card opens its own id2, not the first card's id.
                        intent.putExtra("tid", item.id2);
                        context.startActivity(intent);
                    }
                });
                break;
        }

        return convertView;
    }

    /**
     * The three holder subclasses add the views each layout needs to the viewType carried by the
     * shared base holder.
     */
    static class RouteHolder extends QctmMainAdapter2.BaseViewHolder {
        LinearLayout routeLayout;
        RecyclerView routeList;
    }

    static class ListHolder extends QctmMainAdapter2.BaseViewHolder {
        DisplayCompleteListView listView;
    }

    static class SpecialCarHolder extends QctmMainAdapter2.BaseViewHolder {
        LinearLayout specialLayout1, specialLayout2;
        ImageView specialImage1, specialImage2, specialTag;
        TextView specialTitle1, specialPrice1, specialDelete1, specialTitle2, specialPrice2, specialDelete2,
                specialDiscount1, specialDiscount2, guidePrice1, guidePrice2;
    }
}
