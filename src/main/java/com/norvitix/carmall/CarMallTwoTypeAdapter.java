/*
 * Binds CarMallItemBeen records to a ListView using two row layouts. Type-0 records become car
 * rows showing an image, a title, a price with an optional down-payment label and a struck-through
 * guide price; all other records become one image row. That image is resized on each bind to the
 * full screen width, with a height of 15/32 of that width. getItemViewType chooses the layout, and
 * getView inflates a tagged holder only when it gets no recycled view, then binds by the holder's
 * stored type. Taps open the car detail screen for car rows, the special-offer screen for type 1
 * or an ad page for type 2.
 */
package com.norvitix.carmall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.application.LocalApplication;
import com.norvitix.carstore.CarsStyleDetailNewActivity;
import com.norvitix.carstore.TeJiaCarSpecialActivity;
import com.norvitix.entity.CarMallItemBeen;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

public class CarMallTwoTypeAdapter extends BaseAdapter {
    private Context context;
    private List<CarMallItemBeen> items;

    /**
     * View-type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1
     * for ListView recycling.
     */
    private final int typeItem = 0;//车型项
    private final int typeImage = 1;//大图片（广告图等）
    private final int typeOther = 2;

    public CarMallTwoTypeAdapter(Context context, List<CarMallItemBeen> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, matching the only values getItemViewType returns; ListView keeps one
        // recycle pool per type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts as the image layout, so any type except 0, including unknown values, renders as
        // an image row.
        int type = typeImage;
        switch (items.get(position).type) {
            case 0:
                type = typeItem;
                break;
            default:
                break;
        }

        return type;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Null for a null list or a negative position; positions past the end are passed to
        // List.get unchecked.
        return items != null && position >= 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarMallTwoTypeHolder holder = null;
        int viewType = getItemViewType(position);

        // Inflates and looks up child views only for a fresh row; recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            switch (viewType) {
                case typeItem:
                    CarMallTwoTypeItemHolder itemHolder = new CarMallTwoTypeItemHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.car_mall_special_two_type_item, parent, false);
                    itemHolder.image = (ImageView) convertView.findViewById(R.id.car_mall_speical_two_type_image);
                    itemHolder.title = (TextView) convertView.findViewById(R.id.car_mall_speical_two_type_title);
                    itemHolder.startLabel = (TextView) convertView.findViewById(R.id.car_mall_speical_two_type_start);
                    itemHolder.price = (TextView) convertView.findViewById(R.id.car_mall_speical_two_type_price);
                    itemHolder.zhidaoPrice = (TextView) convertView.findViewById(R.id.car_mall_speical_two_type_zhidao_price);
                    itemHolder.jiangjiaLabel = (TextView) convertView.findViewById(R.id.car_mall_speical_two_type_jiangjia);
                    itemHolder.viewType = typeItem;
                    holder = itemHolder;
                    break;
                case typeImage:
                    CarMallTwoTypeImageHolder imageHolder = new CarMallTwoTypeImageHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.car_mall_special_two_type_image_item, parent, false);
                    imageHolder.image = (ImageView) convertView.findViewById(R.id.car_mall_speical_two_type_image_image);
                    imageHolder.viewType = typeImage;
                    holder = imageHolder;
                    break;
            }
            convertView.setTag(holder);
        } else {
            // Recycled views come only from the same view type, so the tag holds the matching
            // holder subclass.
            holder = (CarMallTwoTypeHolder) convertView.getTag();
        }

        final CarMallItemBeen item = items.get(position);

        // Binds by the holder's stored type, which equals viewType because recycling is done per
        // type.
        switch (holder.viewType) {
            case typeItem:
                CarMallTwoTypeItemHolder itemHolder = (CarMallTwoTypeItemHolder) holder;
                ImageDisplayUtils.displayUnscaled(itemHolder.image, item.cpp_detail_image);
                itemHolder.title.setText(item.cpp_detail_name + " " + item.car_detail_name);

                // price_type 1 shows the down payment and reveals the start label; otherwise the
                // current price is shown and the label hidden. Setting visibility both ways clears
                // state left over from a recycled row.
                if (item.price_type == 1) {//首付
                    itemHolder.startLabel.setVisibility(View.VISIBLE);
                    itemHolder.price.setText(MoneyFormatUtil.formatWanAmount(item.shoufu));
                } else {
                    itemHolder.startLabel.setVisibility(View.GONE);
                    itemHolder.price.setText(MoneyFormatUtil.formatWanAmount(item.current_price));
                }
                itemHolder.zhidaoPrice.setText("\u00a5" + MoneyFormatUtil.formatWanAmount(item.zhi_dao_jia) + "万");
                // ORs in strike-through while keeping the other paint flags; repeating it on each
                // bind has no further effect.
                itemHolder.zhidaoPrice.setPaintFlags(itemHolder.zhidaoPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // The price-cut label only shows when the guide price exceeds the current price.
                // For example, guide 20 and current 18.5 give 1.5 followed by 万. The comparison
                // uses current_price even when the down payment is displayed.
                if (item.zhi_dao_jia - item.current_price > 0) {
                    itemHolder.jiangjiaLabel.setVisibility(View.VISIBLE);
                    itemHolder.jiangjiaLabel.setText(MoneyFormatUtil.formatWanAmount(item.zhi_dao_jia - item.current_price) + "万");
                } else {
                    itemHolder.jiangjiaLabel.setVisibility(View.GONE);
                }
                // A new listener is set on every bind and captures the final item, so a recycled
                // row opens the record it now shows.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CarsStyleDetailNewActivity.class);
                        // The detail screen is keyed by tid under the key tid, converted through
                        // Integer.valueOf.
                        intent.putExtra("tid", Integer.valueOf(item.tid));
                        context.startActivity(intent);
                    }
                });
                break;
            case typeImage:
                CarMallTwoTypeImageHolder imageHolder = (CarMallTwoTypeImageHolder) holder;
                // Width is the screen width and height is width / 32 * 15, with integer division
                // done first: a 1080 px screen gives 1080 / 32 = 33, then 33 * 15 = 495 px,
                // slightly under the exact 506.25.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LocalApplication.getInstance().screenWidth, LocalApplication.getInstance().screenWidth / 32 * 15);
                imageHolder.image.setLayoutParams(params1);
                ImageDisplayUtils.displayUnscaled(imageHolder.image, item.image);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads item.type at tap time; type 0 cannot occur here because those
                        // records use the car-row layout.
                        switch (item.type) {
                            case 1:
                                Intent intent = new Intent(context, TeJiaCarSpecialActivity.class);
                                // The special-offer screen gets the record's tid under the key
                                // tsid.
                                intent.putExtra("tsid", item.tid);
                                context.startActivity(intent);
                                break;
                            case 2:
                                // The ad page gets the url, the name as its title, the image, and
                                // the tid as id.
                                Intent adIntent = new Intent(context, AdInfoAction.class);
                                adIntent.putExtra("url", item.url);
                                adIntent.putExtra("title", item.name);
                                adIntent.putExtra("image", item.image);
                                adIntent.putExtra("id", item.tid);
                                context.startActivity(adIntent);
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            default:
                break;
        }
        return convertView;

    }

    /**
     * Base holder kept in the view tag; viewType selects which subclass getView casts to.
     */
    private static class CarMallTwoTypeHolder {
        /**
         * item 的view类型
         */
        int viewType;
    }

    private static class CarMallTwoTypeImageHolder extends CarMallTwoTypeHolder {
        ImageView image;
    }

    /**
     * Car-row holder, filled once at inflation and rebound on each getView.
     */
    private static class CarMallTwoTypeItemHolder extends CarMallTwoTypeHolder {
        ImageView image; // 图片
        TextView title;// 标题
        TextView startLabel;// 首付
        TextView price;//现价
        TextView zhidaoPrice;//原价
        TextView jiangjiaLabel;//降价
    }
}
