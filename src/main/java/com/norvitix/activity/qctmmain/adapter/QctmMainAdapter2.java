/*
 * Drives the main list, where each QctmTempBean becomes one of three row kinds chosen by its type
 * field. Type 0 is a line of up to two discounted car models, 1 is a banner row holding a
 * horizontal RecyclerView of AdvertAdapter cards, and 2 is a city grid backed by CityAdapter with
 * a head count. Any other type gets an empty placeholder View. getView inflates a layout and a
 * matching holder subclass only when no recycled view is given, and stores the row kind in the
 * holder. Binding then follows that stored kind, so recycling relies on ListView returning a view
 * of the same item view type.
 */
package com.norvitix.activity.qctmmain.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.view.DisplayCompleteGridView;
import com.norvitix.view.decoration.SpacingDecoration;

import java.util.List;

/**
 * 按类型显示广告、城市和特价车型的列表adapter
 */
public class QctmMainAdapter2 extends BaseAdapter {

    private Context context;
    private List<QctmTempBean> items;
    /**
     * Created once and shared by every banner RecyclerView this adapter binds.
     */
    private RecyclerView.ItemDecoration itemDecoration;


    public QctmMainAdapter2(Context context, List<QctmTempBean> items) {
        this.context = context;
        this.items = items;
        // SpacingDecoration gets 10 as its argument; this single instance is what banner rows add
        // and remove.
        itemDecoration = new SpacingDecoration(10);
    }

    /**
     * Row-kind codes, returned as item view types and stored in holders; their numbering differs
     * from the bean type values that map to them.
     */
    private final int viewTypeBanner = 0;
    private final int viewTypeCity = 1;
    private final int viewTypeSpecial = 2;
    /**
     * Never returned by getItemViewType; it only marks the placeholder holders made for unknown
     * bean types.
     */
    private final int viewTypeExtra = 3;

    @Override
    public int getViewTypeCount() {
        // Counts the three real row kinds: banner, city and special.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Maps bean type to view type: 0 gives viewTypeSpecial (2), 1 gives viewTypeBanner (0) and
        // 2 gives viewTypeCity (1). Any other value gives -1, which reaches the placeholder branch
        // in getView.
        switch (items.get(position).type) {
            case 0:
                type = viewTypeSpecial;
                break;
            case 1:
                type = viewTypeBanner;
                break;
            case 2:
                type = viewTypeCity;
                break;
            default:
                type = -1;
                break;
        }
        return type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null && position >= 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder viewHolder = null;
        // The position's type is used only to choose what to inflate; binding below uses the type
        // saved in the holder.
        int type = getItemViewType(position);
        if (convertView == null) {
            View view;
            switch (type) {
                case viewTypeBanner:
                    BannerViewHolder bannerHolder = new BannerViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.item_qctm_main_qctm, parent, false);
                    bannerHolder.titleLayout = (LinearLayout) view.findViewById(R.id.item_qctm_main_qctm_xingcheng);
                    bannerHolder.bannerRecycler = (RecyclerView) view.findViewById(R.id.item_qctm_main_qctm_recyclerview);
                    bannerHolder.viewType = viewTypeBanner;
                    viewHolder = bannerHolder;
                    break;
                case viewTypeCity:
                    CityGridViewHolder cityHolder = new CityGridViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.item_qctm_main_city, parent, false);
                    cityHolder.cityGrid = (DisplayCompleteGridView) view.findViewById(R.id.item_qctm_main_city_gridview);
                    cityHolder.countText = (TextView) view.findViewById(R.id.item_qctm_main_qctm_num);
                    cityHolder.viewType = viewTypeCity;
                    viewHolder = cityHolder;
                    break;
                case viewTypeSpecial:
                    SpecialLineViewHolder specialHolder = new SpecialLineViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.item_qctm_main_special_one_line, parent, false);
                    specialHolder.layout1 = (LinearLayout) view.findViewById(R.id.item_qctm_main_special_one_layout);
                    specialHolder.image1 = (ImageView) view.findViewById(R.id.item_qctm_main_special_one_image);
                    specialHolder.title1 = (TextView) view.findViewById(R.id.item_qctm_main_special_one_title);
                    specialHolder.price1 = (TextView) view.findViewById(R.id.item_qctm_main_special_one_price);
                    specialHolder.oldPrice1 = (TextView) view.findViewById(R.id.item_qctm_main_special_one_delete);
                    specialHolder.discount1 = (TextView) view.findViewById(R.id.item_qctm_main_special_one_jiang);

                    specialHolder.layout2 = (LinearLayout) view.findViewById(R.id.item_qctm_main_special_two_layout);
                    specialHolder.image2 = (ImageView) view.findViewById(R.id.item_qctm_main_special_two_image);
                    specialHolder.title2 = (TextView) view.findViewById(R.id.item_qctm_main_special_two_title);
                    specialHolder.price2 = (TextView) view.findViewById(R.id.item_qctm_main_special_two_price);
                    specialHolder.oldPrice2 = (TextView) view.findViewById(R.id.item_qctm_main_special_two_delete);
                    specialHolder.discount2 = (TextView) view.findViewById(R.id.item_qctm_main_special_two_jiang);
                    specialHolder.viewType = viewTypeSpecial;
                    viewHolder = specialHolder;
                    break;
                default:
                    // Unknown bean types get a bare View with a BaseViewHolder, so the bind switch
                    // below meets viewTypeExtra and leaves the row empty.
                    view = new View(context);
                    viewHolder = new BaseViewHolder();
                    viewHolder.viewType = viewTypeExtra;
                    break;
            }
            convertView = view;
            // The holder travels in the tag so a recycled view can be bound without looking up its
            // children again.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BaseViewHolder) convertView.getTag();
        }
        // A new LinearLayoutManager is built on each call because a layout manager can be attached
        // to only one RecyclerView; only banner rows use it.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        final QctmTempBean bean = items.get(position);
        // Dispatch is on the holder's stored kind, so the cast in each case matches the holder
        // subclass created for this view.
        switch (viewHolder.viewType) {
            case viewTypeSpecial:
                SpecialLineViewHolder specialHolder = (SpecialLineViewHolder) viewHolder;
                ImageDisplayUtils.displayUnscaled(specialHolder.image1, bean.cpp_detail_image);
                // The title joins cpp_detail_name and car_detail_name with a space.
                specialHolder.title1.setText(bean.cpp_detail_name + " " + bean.car_detail_name);
                // price_type 0 shows the current price, the struck-through zhi_dao_jia and a
                // visible discount. Type 1 shows shoufu after 首付 and monthFor as a monthly figure,
                // with the discount hidden. Other values change neither price text.
                switch (bean.price_type) {
                    case 0:
                        specialHolder.price1.setText("¥ " + MoneyFormatUtil.formatWanAmount(bean.current_price) + "万");
                        specialHolder.discount1.setVisibility(View.VISIBLE);
                        specialHolder.oldPrice1.setText("¥ " + MoneyFormatUtil.formatWanAmount(bean.zhi_dao_jia) + "万");
                        // Only the strike-through flag is added here. The type 1 branch clears it,
                        // so a recycled row switching to installments loses the strike-through.
                        specialHolder.oldPrice1.getPaint().setFlags(specialHolder.oldPrice1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        break;
                    case 1:
                        specialHolder.price1.setText("首付 ¥ " + MoneyFormatUtil.formatWanAmount(bean.shoufu) + "万");
                        specialHolder.discount1.setVisibility(View.GONE);
                        specialHolder.oldPrice1.setText("月供" + bean.monthFor + "元");
                        specialHolder.oldPrice1.getPaint().setFlags(specialHolder.oldPrice1.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        break;
                    default:
                        break;
                }
                // The discount text is always computed, even when it will be hidden. For example,
                // zhi_dao_jia 200000 and current_price 185000 pass 15000 to formatWanAmount.
                specialHolder.discount1.setText("↓ " + MoneyFormatUtil.formatWanAmount(bean.zhi_dao_jia - bean.current_price) + "万");
                // Visibility is set again after the switch so it depends only on price_type == 0;
                // this also hides the discount for price types the switch ignores.
                specialHolder.discount1.setVisibility(bean.price_type == 0 ? View.VISIBLE : View.GONE);
                // The second car is shown only when cpp_detail_name2 is non-empty. Its fields
                // mirror the first car's with a 2 suffix and follow the same price_type rules,
                // driven by price_type2.
                if (!TextUtils.isEmpty(bean.cpp_detail_name2)) {
                    specialHolder.layout2.setVisibility(View.VISIBLE);
                    ImageDisplayUtils.displayUnscaled(specialHolder.image2, bean.cpp_detail_image2);
                    specialHolder.title2.setText(bean.cpp_detail_name2 + " " + bean.car_detail_name2);
                    switch (bean.price_type2) {
                        case 0:
                            specialHolder.price2.setText("¥ " + MoneyFormatUtil.formatWanAmount(bean.current_price2) + "万");
                            specialHolder.discount2.setVisibility(View.VISIBLE);
                            specialHolder.oldPrice2.setText("¥ " + MoneyFormatUtil.formatWanAmount(bean.zhi_dao_jia2) + "万");
                            specialHolder.oldPrice2.getPaint().setFlags(specialHolder.oldPrice2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            break;
                        case 1:
                            specialHolder.price2.setText("首付 ¥ " + MoneyFormatUtil.formatWanAmount(bean.shoufu2) + "万");
                            specialHolder.discount2.setVisibility(View.GONE);
                            specialHolder.oldPrice2.setText("月供" + bean.monthFor2 + "元");
                            specialHolder.oldPrice2.getPaint().setFlags(specialHolder.oldPrice2.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                            break;
                        default:
                            break;
                    }
                    specialHolder.discount2.setText("↓ " + MoneyFormatUtil.formatWanAmount(bean.zhi_dao_jia2 - bean.current_price2) + "万");
                    specialHolder.discount2.setVisibility(bean.price_type2 == 0 ? View.VISIBLE : View.GONE);
                } else {
                    // INVISIBLE rather than GONE keeps the empty slot's space in the row.
                    specialHolder.layout2.setVisibility(View.INVISIBLE);
                }
                // Both slot listeners are set again on every bind so recycled rows open the cars
                // they now show. layout1 sends id and layout2 sends id2, each as "tid".
                specialHolder.layout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            Intent intent = new Intent(context, CarsStyleDetailNewActivity.class);
                            intent.putExtra("tid", bean.id);
                            context.startActivity(intent);
                    }
                });
                specialHolder.layout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            Intent intent = new Intent(context, CarsStyleDetailNewActivity.class);
                            intent.putExtra("tid", bean.id2);
                            context.startActivity(intent);
                    }
                });
                break;
            case viewTypeCity:
                CityGridViewHolder cityHolder = (CityGridViewHolder) viewHolder;
                // A new CityAdapter is made on each bind so the grid reflects this bean's
                // cityInfo.
                cityAdapter = new CityAdapter(context, bean.cityInfo);
                cityHolder.cityGrid.setAdapter(cityAdapter);
                // The count shown is peoNum turned into text by concatenation.
                cityHolder.countText.setText("" + bean.peoNum);
                break;
            case viewTypeBanner:
                BannerViewHolder bannerHolder = (BannerViewHolder) viewHolder;
                advertAdapter = new AdvertAdapter(context, bean.qctmList);
                // Each bind gives the banner its own horizontal layout manager and a fresh
                // AdvertAdapter over this bean's qctmList.
                bannerHolder.bannerRecycler.setLayoutManager(manager);
                bannerHolder.bannerRecycler.setAdapter(advertAdapter);
                // Removing the shared decoration before adding it keeps a recycled banner from
                // carrying the same spacing twice.
                bannerHolder.bannerRecycler.removeItemDecoration(itemDecoration);
                bannerHolder.bannerRecycler.addItemDecoration(itemDecoration);
                bannerHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title strip opens SaleListActivity with no extras.
                        Intent intent = new Intent(context, SaleListActivity.class);
                        context.startActivity(intent);
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Hold the child adapters most recently created in getView; each city or banner bind
     * overwrites them.
     */
    private CityAdapter cityAdapter;
    private AdvertAdapter advertAdapter;

    /**
     * Base of every holder; viewType tells getView which subclass the tag holds.
     */
    static class BaseViewHolder {
        int viewType;
    }

    static class BannerViewHolder extends BaseViewHolder {
        LinearLayout titleLayout;
        RecyclerView bannerRecycler;
    }

    static class CityGridViewHolder extends BaseViewHolder {
        DisplayCompleteGridView cityGrid;
        TextView countText;
    }

    /**
     * Two car slots side by side; the second is made invisible when the bean has no second car.
     */
    static class SpecialLineViewHolder extends BaseViewHolder {
        public LinearLayout layout1;
        ImageView image1;
        TextView title1;
        TextView price1;
        TextView oldPrice1;
        TextView discount1;

        public LinearLayout layout2;
        ImageView image2;
        TextView title2;
        TextView price2;
        TextView oldPrice2;
        TextView discount2;
    }

}
