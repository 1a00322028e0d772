/*
 * Shows a user's saved favourites in one list that mixes three row layouts: plain car series,
 * discounted special offers, and news articles. getItemViewType picks the layout from the item's
 * fields. getView inflates that layout once, records the type in the holder, and on later binds
 * dispatches on holder.type to fill the row. The same recorded type then decides which detail
 * screen a tap opens. Each screen receives the item's id.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.car.CarSetInfoActivity;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.carstore.CarsStyleDetailNewActivity;
import com.norvitix.entity.CollectionBeen;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

public class CollectionAdapter extends BaseAdapter{
    /**
     * These constants double as view-type indices for ListView recycling. getItemViewType only
     * ever returns 0, 1 or 2, which keeps every returned type below the count of 3.
     */
    private final int TYPE_SPECIAL = 0;
    private final int TYPE_CAR = 1;
    private final int TYPE_NEWS = 2;
    private final int TYPE_OTHER = 3;

    private Context context;
    private List<CollectionBeen> items;

    public CollectionAdapter(Context context, List<CollectionBeen> list){
        this.context = context;
        this.items = list;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every value from getItemViewType to be at least 0 and less than this
        // count. Otherwise recycled views of the wrong layout could be handed back.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        CollectionBeen item = items.get(position);
        if(!TextUtils.isEmpty(item.title)){
            return TYPE_NEWS;
        }
        if(item.zhi_dao_jia == 0 && item.price_type != 1){
            return TYPE_CAR;
        }
        return TYPE_SPECIAL;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no list or the position is negative, instead of indexing.
        return (items != null && position >= 0 ? items.get(position) : null);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        BaseHolder holder = null;
        // The type is computed before the recycle check, so a newly inflated view gets the
        // matching layout and holder subclass.
        int type = getItemViewType(position);
        if(contentView == null){
            switch (type){
                case TYPE_CAR:
                    holder = new CarHolder();
                    contentView = LayoutInflater.from(context).inflate(R.layout.item_my_collection_car, parent, false);
                    ((CarHolder)holder).image = (ImageView)contentView.findViewById(R.id.item_my_collection_car_image);
                    ((CarHolder)holder).title = (TextView)contentView.findViewById(R.id.item_my_collection_car_title);
                    ((CarHolder)holder).price = (TextView)contentView.findViewById(R.id.item_my_collection_car_price);
                    holder.type = TYPE_CAR;
                    break;
                case TYPE_SPECIAL:
                    holder = new SpecialHolder();
                    contentView = LayoutInflater.from(context).inflate(R.layout.item_my_collection_tejia, parent, false);
                    ((SpecialHolder)holder).image = (ImageView)contentView.findViewById(R.id.item_my_collection_image);
                    ((SpecialHolder)holder).start = (TextView)contentView.findViewById(R.id.item_my_collection_start);
                    ((SpecialHolder)holder).title = (TextView)contentView.findViewById(R.id.item_my_collection_title);
                    ((SpecialHolder)holder).price = (TextView)contentView.findViewById(R.id.item_my_collection_price);
                    ((SpecialHolder)holder).buyCount = (TextView)contentView.findViewById(R.id.item_my_collection_count);
                    ((SpecialHolder)holder).originalPrice = (TextView)contentView.findViewById(R.id.item_my_collection_zhidao_price);
                    ((SpecialHolder)holder).downPrice = (TextView)contentView.findViewById(R.id.item_my_collection_down_price);
                    holder.type = TYPE_SPECIAL;
                    break;
                case TYPE_NEWS:
                    holder = new RecommendHolder();
                    contentView = LayoutInflater.from(context).inflate(R.layout.recommend_novice_item, parent, false);
                    ((RecommendHolder)holder).title = (TextView)contentView.findViewById(R.id.item_recommend_name);
                    ((RecommendHolder)holder).flag = (TextView)contentView.findViewById(R.id.item_recommend_flag);
                    ((RecommendHolder)holder).comment = (TextView)contentView.findViewById(R.id.item_recommend_comment);
                    ((RecommendHolder)holder).look = (TextView)contentView.findViewById(R.id.item_recommend_look);
                    ((RecommendHolder)holder).cover = (ImageView)contentView.findViewById(R.id.item_recommend_image);
                    holder.type = TYPE_NEWS;
                default:
                    break;
            }
            // The tag stores the typed holder. A recycled view is only reused for the same view
            // type, so later casts of the holder match its layout.
            contentView.setTag(holder);
        }else{
            holder = (BaseHolder)contentView.getTag();
        }
        final CollectionBeen item = items.get(position);
        // Dispatches on the holder's stored type rather than recomputing it. This stays consistent
        // because recycled views come back only for the same type.
        switch (holder.type){
            case TYPE_CAR:
                ImageDisplayUtils.displayUnscaled(((CarHolder)holder).image, item.picture);
                ((CarHolder)holder).price.setText(item.dealer_price);
                ((CarHolder)holder).title.setText(item.alias_name);
                break;
            case TYPE_SPECIAL:
                ImageDisplayUtils.displayUnscaled(((SpecialHolder)holder).image,item.cpp_detail_image);
                ((SpecialHolder)holder).title.setText(item.cpp_detail_name + " " + item.car_detail_name.replace(item.cpp_detail_name, ""));
                // price_type 0 shows the current price in ten-thousands with the guide price
                // struck through. price_type 1 shows the start label, the down payment and the
                // monthly payment instead.
                switch (item.price_type) {
                    case 0:
                        ((SpecialHolder)holder).start.setVisibility(View.GONE);
                        ((SpecialHolder)holder).price.setText(MoneyFormatUtil.formatWanAmount(item.current_price));
                        ((SpecialHolder)holder).originalPrice.setText(MoneyFormatUtil.formatWanAmount(item.zhi_dao_jia) + "万");
                        ((SpecialHolder)holder).originalPrice.getPaint().setFlags(((SpecialHolder)holder).originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        break;
                    case 1:
                        ((SpecialHolder)holder).start.setVisibility(View.VISIBLE);
                        ((SpecialHolder)holder).price.setText(MoneyFormatUtil.formatAmount(item.shoufu));
                        ((SpecialHolder)holder).originalPrice.setText("月供:" + item.yg);
                        ((SpecialHolder)holder).originalPrice.getPaint().setFlags(((SpecialHolder)holder).originalPrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        break;
                    default:
                        break;
                }
                // The drop is computed for both price types as guide price minus current price, in
                // the same unit as both fields. For example, 200000 - 180000 gives 20000 before it
                // is formatted as ten-thousands.
                int downMoney = item.zhi_dao_jia - item.current_price;
                ((SpecialHolder)holder).downPrice.setText("直降" + MoneyFormatUtil.formatWanAmount(downMoney) + "万");
                ((SpecialHolder)holder).buyCount.setText(item.yi_chu_shou + "人已购");
                break;
            case TYPE_NEWS:
                ((RecommendHolder)holder).title.setText(item.title);
                ((RecommendHolder)holder).flag.setText(item.name);
                ((RecommendHolder)holder).comment.setText(item.comment_count);
                ImageDisplayUtils.displayUnscaled(((RecommendHolder)holder).cover, item.cover_image);
                break;
            default:
                break;
        }
        // A final copy is needed because the anonymous listener must capture a final variable, and
        // holder is reassigned above.
        final BaseHolder clickHolder = holder;
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the row's layout type to choose the target screen. Car rows also pass
                // alias_name, while special rows use the "tid" key instead of "id".
                switch (clickHolder.type){
                    case TYPE_CAR:
                        Intent carIntent = new Intent(context, CarSetInfoActivity.class);
                        carIntent.putExtra("id", Integer.valueOf(item.id));
                        carIntent.putExtra("name", item.alias_name);
                        context.startActivity(carIntent);
                        break;
                    case TYPE_SPECIAL:
                        Intent spenIntent = new Intent(context, CarsStyleDetailNewActivity.class);
                        spenIntent.putExtra("tid", Integer.valueOf(item.id));
                        context.startActivity(spenIntent);
                        break;
                    case TYPE_NEWS:
                        Intent newsIntent = new Intent(context, NewsDetailAction.class);
                        newsIntent.putExtra("id", Integer.valueOf(item.id));
                        context.startActivity(newsIntent);
                    default:
                        break;
                }
            }
        });
        return contentView;
    }

    /**
     * Base class for all holders. It records the layout type so that binding and click handling
     * can cast to the right subclass.
     */
    static class BaseHolder{
        int type;
    }

    static class SpecialHolder extends BaseHolder{
        ImageView image;
        TextView start;
        TextView title;
        TextView originalPrice;
        TextView price;
        TextView downPrice;
        TextView buyCount;
    }

    static class CarHolder extends BaseHolder{
        ImageView image;
        TextView title;
        TextView price;
    }

    static class RecommendHolder extends BaseHolder{
        TextView title;
        TextView flag;
        TextView comment;
        TextView look;
        ImageView cover;
    }
}
