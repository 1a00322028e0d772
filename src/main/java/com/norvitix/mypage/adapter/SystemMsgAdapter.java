/*
 * Lists system messages in two row styles chosen by mess_type. Type 0 gives a text row showing the
 * formatted create_time and the title. Any other value gives a picture row with title and cover
 * image that opens NewsInfoActivity when tapped. getViewTypeCount and getItemViewType make the
 * list recycle rows only among rows of the same style, which lets getView cast the tagged holder
 * to the subclass for the current type. A picture row opens point_to_url, or, when that is empty,
 * a page address built from ApiEndpoints.systemMessageUrl and the message id.
 */
package com.norvitix.mypage.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.msg.NewsInfoActivity;
import com.norvitix.entity.SystemMsgBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgAdapter extends BaseAdapter {
    private Context context;
    private List<SystemMsgBean> messages =new ArrayList<>();

    public SystemMsgAdapter(Context context, List<SystemMsgBean> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, 0 and 1; the list
        // keeps a separate recycle pool for each type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any mess_type other than 0, such as 2 or -1, maps to the picture style 1.
        return messages.get(position).mess_type == 0 ? 0 : 1;
    }

    public SystemMsgBean getMessage(int position){
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseMsgViewHolder holder = null;
        // Computed once and used both to choose the layout to inflate and to choose how to bind,
        // so the two switches always agree.
        final int itemViewType = getItemViewType(position);

        if(convertView == null){
            switch (itemViewType){
                case 0:
                    convertView = View.inflate(context,R.layout.system_msg_no_pic,null);
                    TextMsgViewHolder h0 = new TextMsgViewHolder();
                    h0.timeText = (TextView) convertView.findViewById(R.id.tv_msg_time);
                    h0.contentText = (TextView) convertView.findViewById(R.id.tv_msg_content);
                    h0.viewType = 0;
                    holder = h0;
                    break;
                case 1:
                    convertView = View.inflate(context,R.layout.system_msg_one_pic,null);
                    PicMsgViewHolder h1 = new PicMsgViewHolder();
                    h1.carImage = (ImageView) convertView.findViewById(R.id.iv_msg_car);
                    h1.lookInfoText = (TextView) convertView.findViewById(R.id.tv_look_info);
                    h1.titleText = (TextView) convertView.findViewById(R.id.tv_msg_title);
                    h1.viewType =1;
                    holder = h1;
                    break;
            }
            convertView.setTag(holder);
        }else{
            // The cast to a subclass below relies on the list only handing back a convertView that
            // was created for the same view type.
            holder = (BaseMsgViewHolder) convertView.getTag();
        }
        final SystemMsgBean message = getMessage(position);
        switch (itemViewType){
            case 0:
                TextMsgViewHolder h0 = (TextMsgViewHolder) holder;
                h0.timeText.setText(TimeUtils.formatDate(message.create_time));
                h0.contentText.setText(message.title);
                break;
            case 1:
                final PicMsgViewHolder h1 = (PicMsgViewHolder) holder;
                h1.titleText.setText(message.title);
                ImageDisplayUtils.displayUnscaled(h1.carImage,message.cover_image);
                // Only picture rows get a click listener. Text rows come from their own recycle
                // pool, so they never inherit this listener from a picture row.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A local copy lets the fallback replace an empty address without changing
                        // the bean.
                        String point_to_url = message.point_to_url;
                        if (TextUtils.isEmpty(point_to_url)) {
                            // For id 42 this gives the systemMessageUrl prefix followed by
                            // "42.html".
                            point_to_url = ApiEndpoints.systemMessageUrl+message.id + ".html";
                        }
                        LogUtils.log("TAG", point_to_url);
                        Intent in = new Intent();
                        in.setClass(context, NewsInfoActivity.class);
                        // The activity receives the address under the key "web_url".
                        in.putExtra("web_url", point_to_url);
                        context.startActivity(in);
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * The common base lets one variable hold either holder type until the view type decides the
     * cast.
     */
    private class BaseMsgViewHolder{
        int viewType;
    }

    private class TextMsgViewHolder extends BaseMsgViewHolder{
        TextView timeText;
        TextView contentText;
    }

    private class PicMsgViewHolder extends BaseMsgViewHolder{
        TextView titleText;
        ImageView carImage;
        TextView lookInfoText;
    }
}
