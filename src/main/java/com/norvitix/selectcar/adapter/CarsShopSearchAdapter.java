/*
 * Feeds a ListView with two kinds of rows from one list of search beans: a regular car row for
 * beans whose type is 0, and a row of three hot entries for any other type. getItemViewType picks
 * the kind, getView inflates the matching layout and tags it with a holder that records that kind,
 * and binding then dispatches on the recorded kind. Each row kind attaches click listeners that
 * open a detail screen, choosing the screen and its extras from the bean's fields.
 */
package com.norvitix.selectcar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.special.SpecialCarNewDetailActivity;
import com.norvitix.entity.CarsShopSearchBean;
import com.norvitix.selectcar.NeedBuyCarActivity;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CarsShopSearchAdapter extends BaseAdapter {

    private Context context;
    private List<CarsShopSearchBean> items = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    /**
     * Stores the given list reference, replacing the empty default; the list must not be null
     * because getCount reads its size.
     */
    public CarsShopSearchAdapter(Context context, List<CarsShopSearchBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than 0 maps to 1, so a bean with type 2 or -1 is drawn as a hot row; the
        // two results match the count of 2 from getViewTypeCount, which ListView uses to keep
        // recycled views of each kind apart.
        return items.get(position).type == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public CarsShopSearchBean getBean(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CarsShopSearchAdapter.BaseHolder holder = null;
        // Computed before checking convertView so that a freshly inflated view gets the layout for
        // this position's kind; ListView hands back only views of the same kind, so a reused
        // view's holder already fits.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = View.inflate(context, R.layout.cars_shop_list_item, null);
                    CarsShopSearchAdapter.CarItemHolder carViewHolder = new CarItemHolder();
                    // The kind is stored in the holder so the bind switch below can use it whether
                    // the view was just made or reused.
                    carViewHolder.viewType = 0;
                    carViewHolder.picture = (ImageView) convertView.findViewById(R.id.iv_cars_shop_list_pic);
                    carViewHolder.desc = (TextView) convertView.findViewById(R.id.tv_cars_shop_list_des);
                    carViewHolder.price = (TextView) convertView.findViewById(R.id.tv_cars_shop_list_price);
                    carViewHolder.reducedPrice = (TextView) convertView.findViewById(R.id.tv_cars_shop_list_zhidaojia);
                    carViewHolder.sellOver = (TextView) convertView.findViewById(R.id.tv_sell_over);
                    carViewHolder.yuding = (TextView) convertView.findViewById(R.id.tv_yuding);
                    carViewHolder.noYuding = (LinearLayout) convertView.findViewById(R.id.ll_no_yuding);
                    holder = carViewHolder;
                    break;
                case 1:
                    convertView = View.inflate(context, R.layout.cars_shop_list_item_bottom, null);

                    HotCarsHolder hotViewHolder = new HotCarsHolder();
                    hotViewHolder.viewType = 1;

                    hotViewHolder.firstLayout = (LinearLayout) convertView.findViewById(R.id.ll_cars_shop_list_info_1);
                    hotViewHolder.name1 = (TextView) convertView.findViewById(R.id.tv_cars_shop_list_name_1);
                    hotViewHolder.desc1 = (TextView) convertView.findViewById(R.id.tv_cars_shop_list_des_1);
                    hotViewHolder.price1 = (TextView) convertView.findViewById(R.id.tv_cars_shop_list_price_1);
                    hotViewHolder.picture1 = (ImageView) convertView.findViewById(R.id.iv_cars_shop_list_pic_1);

                    hotViewHolder.secondLayout = (LinearLayout) convertView.findViewById(R.id.ll_cars_shop_list_info_2);
                    hotViewHolder.name2 = (TextView) convertView.findViewById(R.id.tv_cars_shop_list_name_2);
                    hotViewHolder.desc2 = (TextView) convertView.findViewById(R.id.tv_cars_shop_list_des_2);
                    hotViewHolder.price2 = (TextView) convertView.findViewById(R.id.tv_cars_shop_list_price_2);
                    hotViewHolder.picture2 = (ImageView) convertView.findViewById(R.id.iv_cars_shop_list_pic_2);

                    hotViewHolder.thirdLayout = (LinearLayout) convertView.findViewById(R.id.ll_cars_shop_list_info_3);
                    hotViewHolder.name3 = (TextView) convertView.findViewById(R.id.tv_cars_shop_list_name_3);
                    hotViewHolder.desc3 = (TextView) convertView.findViewById(R.id.tv_cars_shop_list_des_3);
                    hotViewHolder.price3 = (TextView) convertView.findViewById(R.id.tv_cars_shop_list_price_3);
                    hotViewHolder.picture3 = (ImageView) convertView.findViewById(R.id.iv_cars_shop_list_pic_3);

                    holder = hotViewHolder;
                    break;
                default:
                    break;
            }
            // The tag links the view to its holder, letting later calls skip the findViewById
            // lookups.
            convertView.setTag(holder);

        } else {
            holder = (BaseHolder) convertView.getTag();
        }
        final CarsShopSearchBean bean = getBean(position);
        // The holder's recorded kind equals this position's type, because recycled views come only
        // from rows of the same kind.
        switch (holder.viewType) {
            case 0:
                CarItemHolder itemholder = (CarItemHolder) holder;
                itemholder.desc.setText(bean.cpp_detail_name + " " + bean.car_detail_name);
                itemholder.price.setText("特价" + MoneyFormatUtil.formatWanAmount(bean.current_price) + "万");
                // The amount is zhi_dao_jia minus current_price, concatenated as it is, while the
                // price line above passes current_price through MoneyFormatUtil.formatWanAmount.
                itemholder.reducedPrice.setText("厂价直降" + (bean.zhi_dao_jia - bean.current_price) + "元");
                ImageDisplayUtils.displayUnscaled(itemholder.picture, bean.cpp_detail_image);

                // Status 0 shows the noYuding block and hides sellOver and yuding, and any other
                // status does the reverse; the click handler below uses the same test to pick its
                // target screen.
                if (bean.status == 0) {
                    itemholder.sellOver.setVisibility(View.GONE);
                    itemholder.noYuding.setVisibility(View.VISIBLE);
                    itemholder.yuding.setVisibility(View.GONE);
                } else {
                    itemholder.sellOver.setVisibility(View.VISIBLE);
                    itemholder.noYuding.setVisibility(View.GONE);
                    itemholder.yuding.setVisibility(View.VISIBLE);
                }
                // A new listener is set on each bind because the view may be reused for another
                // position; the final bean it captures is the one for this position.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        if (bean.status == 0) {

                            // Status 0 opens SpecialCarNewDetailActivity with the bean id under
                            // "tid"; otherwise NeedBuyCarActivity gets the id as a string under
                            // "cppId" and the same joined name shown in the row under "cppName".
                            Intent intent = new Intent(context, SpecialCarNewDetailActivity.class);
                            intent.putExtra("tid", bean.id);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, NeedBuyCarActivity.class);
                            intent.putExtra("cppId", bean.id + "");
                            intent.putExtra("cppName", bean.cpp_detail_name + " " + bean.car_detail_name);
                            context.startActivity(intent);
                        }
                    }
                });
                break;

            case 1:
                HotCarsHolder hotholder = (HotCarsHolder) holder;
                // The hot row reads hotList entries 0, 1 and 2 directly, so hotList must hold at
                // least three entries or List.get throws IndexOutOfBoundsException; entries past
                // the third are not shown.
                hotholder.name1.setText(bean.hotList.get(0).index_desc1);
                hotholder.name2.setText(bean.hotList.get(1).index_desc1);
                hotholder.name3.setText(bean.hotList.get(2).index_desc1);

                hotholder.desc1.setText(bean.hotList.get(0).index_desc3);
                hotholder.desc2.setText(bean.hotList.get(1).index_desc3);
                hotholder.desc3.setText(bean.hotList.get(2).index_desc3);

                hotholder.price1.setText(bean.hotList.get(0).index_desc2);
                hotholder.price2.setText(bean.hotList.get(1).index_desc2);
                hotholder.price3.setText(bean.hotList.get(2).index_desc2);

                ImageDisplayUtils.displayUnscaled(hotholder.picture1, bean.hotList.get(0).cpp_detail_image);
                ImageDisplayUtils.displayUnscaled(hotholder.picture2, bean.hotList.get(1).cpp_detail_image);
                ImageDisplayUtils.displayUnscaled(hotholder.picture3, bean.hotList.get(2).cpp_detail_image);

                // Each of the three blocks opens SpecialCarNewDetailActivity with its own entry's
                // id under "tid", read from the captured bean at tap time.
                hotholder.firstLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, SpecialCarNewDetailActivity.class);
                        intent.putExtra("tid", bean.hotList.get(0).id);
                        context.startActivity(intent);
                    }
                });

                hotholder.secondLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, SpecialCarNewDetailActivity.class);
                        intent.putExtra("tid", bean.hotList.get(1).id);
                        context.startActivity(intent);
                    }
                });

                hotholder.thirdLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, SpecialCarNewDetailActivity.class);
                        intent.putExtra("tid", bean.hotList.get(2).id);
                        context.startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Common parent so one tag type serves both row kinds; the casts in the bind switch rely on
     * viewType agreeing with the concrete holder class.
     */
    private class BaseHolder {
        int viewType;   // 0:普通 1 底部3个品牌
    }

    /**
     * Views of a regular car row, looked up once when the row is inflated.
     */
    private class CarItemHolder extends BaseHolder {
        ImageView picture;
        TextView desc;
        TextView price;
        TextView reducedPrice;
        TextView sellOver;
        LinearLayout noYuding;
        TextView yuding;
    }

    /**
     * Views of a hot row: one layout, name, description, price and picture for each of the three
     * entries, numbered to match hotList indices 0 to 2.
     */
    private class HotCarsHolder extends BaseHolder {
        LinearLayout firstLayout;
        TextView name1;
        TextView desc1;
        TextView price1;
        ImageView picture1;

        LinearLayout secondLayout;
        TextView name2;
        TextView desc2;
        TextView price2;
        ImageView picture2;

        LinearLayout thirdLayout;
        TextView name3;
        TextView desc3;
        TextView price3;
        ImageView picture3;
    }
}
