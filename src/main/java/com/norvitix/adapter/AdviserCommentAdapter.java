/*
 * Binds one adviser review per list row. Each row shows the reviewing user's side: avatar,
 * nickname, post time, invoice badge, service-attitude score with stars, city and text. It also
 * shows the reviewed adviser's card: avatar, name, score with stars, served count, dealer and
 * business mode. The first bind of a row inflates the layout, caches its child views in a
 * ViewHolder and stores that holder as the row's tag. Later binds of a recycled row read the tag
 * back and only overwrite values. Items come from the inherited getItem.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.AdviserDetailCommentBeen;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.image.ImageDisplayUtils;

public class AdviserCommentAdapter extends BaseListAdapter<AdviserDetailCommentBeen> {

    public AdviserCommentAdapter(Context context) {
        super(context);
    }

    /**
     * Holds the child views of one row so a recycled row skips the findViewById lookups. The
     * instance lives in the row's tag and is filled once per inflation.
     */
    public class ViewHolder {
        ImageView userAvatarView;  //头像
        TextView userNameView;  //名字
        TextView timeView;  // 发表于
        TextView invoiceView;
        RatingBar attitudeRatingBar; // ratingbar
        TextView attitudeScoreView; // 分数
        TextView cityView;
        TextView contentView;  // content
        ImageView adviserAvatarView;
        TextView adviserNameView;
        TextView bizModeView;
        TextView adviserScoreView;
        TextView serviceCountView;
        TextView dealerNameView;
        RatingBar adviserRatingBar;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // The parent is passed with attachToRoot false, so the parent's layout params apply
            // while the list itself adds the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_car_set_invoice_all, parent,false);
            holder.userAvatarView= (ImageView) convertView.findViewById(R.id.item_adviser_detail_comment_image);
            holder.adviserAvatarView= (ImageView) convertView.findViewById(R.id.item_adviser_list_image);
            holder.userNameView= (TextView) convertView.findViewById(R.id.item_adviser_detail_comment_name);
            holder.timeView= (TextView) convertView.findViewById(R.id.item_adviser_detail_comment_time);
            holder.invoiceView= (TextView) convertView.findViewById(R.id.item_adviser_detail_comment_fapiao);
            holder.attitudeRatingBar= (RatingBar) convertView.findViewById(R.id.item_adviser_detail_comment_ratingbar);
            holder.attitudeScoreView= (TextView) convertView.findViewById(R.id.item_adviser_detail_comment_star);
            holder.contentView= (TextView) convertView.findViewById(R.id.item_adviser_detail_comment_assess);
            holder.adviserNameView= (TextView) convertView.findViewById(R.id.item_adviser_list_name);
            holder.bizModeView= (TextView) convertView.findViewById(R.id.tv_is_4s);
            holder.dealerNameView= (TextView) convertView.findViewById(R.id.item_adviser_list_4sname);
            holder.adviserScoreView= (TextView) convertView.findViewById(R.id.item_adviser_list_star);
            holder.serviceCountView= (TextView) convertView.findViewById(R.id.item_adviser_list_num);
            holder.cityView= (TextView) convertView.findViewById(R.id.item_adviser_detail_comment_address);
            holder.adviserRatingBar= (RatingBar) convertView.findViewById(R.id.item_adviser_list_ratingbar);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        final AdviserDetailCommentBeen item = getItem(position);
        ImageDisplayUtils.displayAvatar(holder.userAvatarView,item.u_image);
        holder.userNameView.setText(item.u_nick);
        holder.timeView.setText("发表于："+ TimeUtils.formatTime(item.create_time));
        // Only is_invoice equal to 2 shows the badge. Both branches set visibility because a
        // recycled row keeps whatever visibility its previous item left.
        if (item.is_invoice == 2){
            holder.invoiceView.setVisibility(View.VISIBLE);
        }else {
            holder.invoiceView.setVisibility(View.GONE);
        }
        holder.attitudeScoreView.setText(item.service_attitude+"分");
        // One service_attitude value feeds both the text and the stars, e.g. 4 shows as 4分 and
        // four stars.
        holder.attitudeRatingBar.setRating(item.service_attitude);
        holder.contentView.setText(item.content);
        holder.cityView.setText(item.buy_city);
        ImageDisplayUtils.displayAvatar(holder.adviserAvatarView,item.dc_image);
        holder.adviserNameView.setText(item.dc_name);
        holder.adviserScoreView.setText(item.service_score+"分");
        holder.serviceCountView.setText("已服务"+item.service_num+"人");
        holder.dealerNameView.setText(item.dealerName);
        holder.adviserRatingBar.setRating(item.service_score);
        // A value of 1 shows 4S; any other value, including 0, shows 综合.
        if (item.bizmode_name == 1){
            holder.bizModeView.setText("4S");
        }else {
            holder.bizModeView.setText("综合");
        }
        return convertView;
    }
}
