/*
 * Lists candidate cars for a vote and draws each row in one of two forms: a vote button, or the
 * car's vote count and percentage share of totalVotes with a progress bar. mode picks the form
 * unless variant is 1, which always shows results. Tapping vote checks for a stored uid and either
 * opens the login screen or posts the vote through BlogApi. The outcome goes to the VoteCallback
 * together with the position given at construction and the row index. Tapping the image opens the
 * car's detail screen.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.car.CarSetInfoActivity;
import com.norvitix.api.BlogApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AutoCar;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarVoteAdapter extends BaseAdapter{
    /**
     * A value of 1 always shows results; any other value leaves the choice to mode.
     */
    private int variant=0;
    private Context context;
    private List<AutoCar> cars;
    private int mode; //0:可投票 其他:投票结果
    /**
     * An outer position supplied by the caller. It plays no part in layout and is only passed back
     * as the first argument of onVoteResult.
     */
    private int position;
    private VoteCallback callback;
    /**
     * The denominator for the percentage in every row; the adapter never recomputes it from the
     * list.
     */
    private int totalVotes;

    public CarVoteAdapter(Context context, List<AutoCar> cars, int mode,int totalVotes,int position,VoteCallback callback) {
        this.context=context;
        this.cars=cars;
        this.mode=mode;
        this.totalVotes=totalVotes;
        this.position=position;
        this.callback=callback;
    }

    /**
     * Same as the six-argument constructor, with variant added.
     */
    public CarVoteAdapter(Context context, List<AutoCar> cars, int mode,int totalVotes,int position,VoteCallback callback,int variant) {
        this.context=context;
        this.cars=cars;
        this.mode=mode;
        this.totalVotes=totalVotes;
        this.position=position;
        this.callback=callback;
        this.variant=variant;
    }

    @Override
    public int getCount() {
        return cars!=null?cars.size():0;
    }

    @Override
    public Object getItem(int index) {
        return cars!=null&&index>=0?cars.get(index):null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null) {
            convertView= LayoutInflater.from(context).inflate(R.layout.item_auto_talking_more_car_item,parent,false);
            holder=new ViewHolder();
            holder.imageView=(ImageView) convertView.findViewById(R.id.item_auto_talking_more_car_image);
            holder.nameView=(TextView) convertView.findViewById(R.id.item_auto_talking_more_car_name);
            holder.progressBar=(ProgressBar) convertView.findViewById(R.id.item_auto_talking_more_car_progress);
            holder.voteView=(TextView) convertView.findViewById(R.id.item_auto_talking_more_car_vote);
            holder.resultView=(TextView) convertView.findViewById(R.id.item_auto_talking_more_car_result);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        final AutoCar car=cars.get(index);
        // Each "_6." in the cover URL becomes "_3." before loading, so the row requests a
        // different file name variant of the image.
        ImageDisplayUtils.displayUnscaled(holder.imageView, car.cpp_cover_image.replace("_6.", "_3."));
        holder.nameView.setText(car.cpp_detail_name);
        if(variant==1){
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.resultView.setVisibility(View.VISIBLE);
            holder.voteView.setVisibility(View.GONE);
            // Adds the two vote counters, divides by totalVotes as a float and truncates. For
            // example, 7 of 30 votes gives 23.33, which is shown as 23%.
            int percent= (int) (((car.vote_zsmc_count+car.vote_weixin_count)/(float)totalVotes)*100);
            holder.progressBar.setProgress(percent);
            holder.resultView.setText((car.vote_zsmc_count+car.vote_weixin_count)+"票 "+percent+"%");
        }else {
            if(mode==0) {
                holder.progressBar.setVisibility(View.GONE);
                holder.resultView.setVisibility(View.GONE);
                holder.voteView.setVisibility(View.VISIBLE);
                // A fresh listener is set on every bind, so a recycled row votes for the car and
                // index it currently shows, not the ones it showed first.
                holder.voteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vote(car.bid, car.id, index);
                    }
                });

            }else{
                // The result form for any mode other than 0, computed the same way as in the
                // variant 1 branch.
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.resultView.setVisibility(View.VISIBLE);
                holder.voteView.setVisibility(View.GONE);
                int percent= (int) (((car.vote_zsmc_count+car.vote_weixin_count)/(float)totalVotes)*100);
                holder.progressBar.setProgress(percent);
                holder.resultView.setText((car.vote_zsmc_count+car.vote_weixin_count)+"票 "+percent+"%");
            }
        }

        // This listener is also rebound on every bind, for the same recycling reason.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CarSetInfoActivity.class);
                // Integer.valueOf parses the id string, so an id that is not numeric throws
                // NumberFormatException at this point.
                intent.putExtra("id",Integer.valueOf(car.cpp_detail_id));
                intent.putExtra("name",car.cpp_detail_name);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    static class  ViewHolder{
       ImageView imageView;
       TextView  nameView;
       ProgressBar progressBar;
       TextView  voteView;
       TextView  resultView;
    }

    /**
     *  投票
     * @param bid
     * @param bcxId
     * @param index
     */
    private void vote(String bid,String bcxId,final int index){
        SharedPreferences prefs=LocalApplication.getInstance().prefs;
        String   uid=prefs.getString("uid", "");//未登录
        // An empty or missing uid counts as logged out, so the user is sent to the login screen
        // and no vote is sent.
        if(TextUtils.isEmpty(uid)){
            Intent intent=new Intent(context,Login2Activity.class);
            context.startActivity(intent);
        }else {
            BlogApi blogApi = BlogApi.newInstance();
            Map<String, String> params = new HashMap<String, String>();
            // The uid is read again from the same preferences that were checked above.
            params.put("voteUid", LocalApplication.getInstance().prefs.getString("uid", ""));
            params.put("bid", bid);
            params.put("bcxId", bcxId);
            blogApi.addVote(params, new ResponseCallback() {

                @Override
                public void onSuccess(Object data) {
                    // Success is reported with an empty message and failure with the message
                    // returned by the API.
                    callback.onVoteResult(position, index, "");
                }

                @Override
                public void onFailure(String msg) {
                    callback.onVoteResult(position, index, msg);
                }
            });
        }
    }

    /**
     * position is the value given to the constructor, and index is the row's place in cars.
     */
    public interface VoteCallback{
        public void onVoteResult(int position,int index,String msg);
    }
}
