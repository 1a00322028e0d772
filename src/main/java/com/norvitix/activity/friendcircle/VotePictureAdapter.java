/*
 * Feeds the grid of up to four chosen cars used when creating a vote. Each cell shows the car's
 * image and cpp_DName, and a trailing add cell appears while fewer than four are chosen. Delete
 * taps go to OnVotePictureDeleteListener by position. The listener owns changes to cars and must
 * call notifyDataSetChanged afterwards.
 */
package com.norvitix.activity.friendcircle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AddAutoCar;
import com.norvitix.util.LogUtils;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

/*
 * 投票图片适配器
 * */
public class VotePictureAdapter extends BaseAdapter{
    private Context context;
    private LocalApplication application;
    private List<AddAutoCar> cars;
    private OnVotePictureDeleteListener listener;

    public VotePictureAdapter(Context context, List<AddAutoCar> cars, OnVotePictureDeleteListener listener){
        this.context = context;
        this.cars = cars;
        this.listener = listener;
        this.application = (LocalApplication) this.context.getApplicationContext();
    }

    @Override
    public int getCount(){
        // For example, 2 cars give 3 cells, the last being the add cell, and 4 cars give 4 cells
        // with no add cell.
        return cars != null ? (cars.size() < 4 ? cars.size() + 1 : cars.size()) : 0;
    }

    @Override
    public Object getItem(int position){
        return cars != null && position >= 0 ? cars.get(position) : null;
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        VotePictureViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_create_friend_circle_vote_picture, parent, false);
            holder = new VotePictureViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_create_friend_circle_vote_picture_image);
            holder.name = (TextView) convertView.findViewById(R.id.item_create_friend_circle_vote_picture_name);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.item_create_friend_circle_vote_picture_delete);
            convertView.setTag(holder);
        } else {
            holder = (VotePictureViewHolder) convertView.getTag();
        }
        // The delete button and name are made visible first so that a recycled add cell shows them
        // again when it turns into a car cell.
        if(position < 4){
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.VISIBLE);
            if(position < cars.size()){
                AddAutoCar car = cars.get(position);
                holder.name.setText(car.cpp_DName);
                ImageDisplayUtils.displayNoCarImage(holder.image, car.img);
            } else {
                // 最后一格为添加按钮
                holder.deleteButton.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the name's space in the layout.
                holder.name.setVisibility(View.INVISIBLE);
                // A fixed remote image serves as the add icon, loaded through the same no-car
                // image helper.
                ImageDisplayUtils.displayNoCarImage(holder.image, "http://img.example/file/a/news/171222/rnzgOJ&w360&h240_6.png");
            }
        }

        LogUtils.log("TAG", "POS:" + position);
        // Attached even to the add cell, where the button is hidden.
        holder.deleteButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                listener.onDelete(position);
            }
        });

        return convertView;
    }

    static class VotePictureViewHolder{
        ImageView image, deleteButton;
        TextView name;
    }

    public interface OnVotePictureDeleteListener{
        public void onDelete(int position);
    }
}
