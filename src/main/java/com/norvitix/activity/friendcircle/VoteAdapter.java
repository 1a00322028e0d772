/*
 * Lists the options of one vote group. Each option shows a cover image, a name, a progress bar for
 * its share of totalVotes and a vote button. The button colour depends on mode and on whether the
 * user has already voted. A tap hands groupIndex, the row position and the option's fcid and id to
 * OnVoteClickListener. totalVotes, mode and myVotes are fixed at construction, and nothing here
 * changes them.
 */
package com.norvitix.activity.friendcircle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.FriendCircleVoteBean;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

/*
 * 投票选项适配器
 * */
public class VoteAdapter extends BaseAdapter{
    private Context context;
    private List<FriendCircleVoteBean> votes;
    private OnVoteClickListener listener;
    /**
     * Denominator for every row's percentage.
     */
    private int totalVotes;
    private int mode;
    /**
     * Index of this group in the caller's data, passed back unchanged with each tap so one
     * listener can serve several groups.
     */
    private int groupIndex;
    /**
     * Only checked for being above zero, and only in mode 0.
     */
    private int myVotes;

    public VoteAdapter(Context context, List<FriendCircleVoteBean> votes, int totalVotes, int mode, int groupIndex, int myVotes, OnVoteClickListener listener){
        this.context = context;
        this.votes = votes;
        this.totalVotes = totalVotes;
        this.mode = mode;
        this.groupIndex = groupIndex;
        this.myVotes = myVotes;
        this.listener = listener;
    }

    @Override
    public int getCount(){
        return votes != null ? votes.size() : 0;
    }

    @Override
    public Object getItem(int position){
        return votes != null && position >= 0 ? votes.get(position) : null;
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        // On a recycled row, this new holder is replaced by the one stored in the tag.
        FourItemViewHolder holder = new FourItemViewHolder();
        LayoutInflater inflater = LayoutInflater.from(context);

        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_friend_circle_vote_four_item, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.item_friend_circle_vote_four_item_image);
            holder.name = (TextView) convertView.findViewById(R.id.item_friend_circle_vote_four_item_name);
            holder.voteNum = (TextView) convertView.findViewById(R.id.item_friend_circle_vote_four_item_vote_num);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_friend_circle_vote_four_item_vote_progressbar);
            holder.voteButton = (TextView) convertView.findViewById(R.id.item_friend_circle_vote_four_item_vote);

            convertView.setTag(holder);
        } else {
            holder = (FourItemViewHolder) convertView.getTag();
        }
        final FriendCircleVoteBean vote = votes.get(position);
        ImageDisplayUtils.displayNoCarImage(holder.image, vote.cover_img);
        holder.name.setText(vote.cppdname);
        // Gives the share as a whole percent, truncated. For example, 3 of 12 votes gives 0.25 ×
        // 100 = 25, and 2 of 3 gives 66.
        int progress = (int) (((float) vote.vote_count / totalVotes) * 100);
        holder.progressBar.setProgress(progress);
        holder.voteNum.setText(vote.vote_count + " 票");
        // In mode 0, a user with no votes gets circle_blue and a user who has voted gets c6; every
        // other mode uses c6.
        if(mode == 0){
            if(myVotes > 0){
                holder.voteButton.setTextColor(context.getResources().getColor(R.color.c6));
            } else {
                holder.voteButton.setTextColor(context.getResources().getColor(R.color.circle_blue));
            }
        } else {
            holder.voteButton.setTextColor(context.getResources().getColor(R.color.c6));
        }
        // Only reports the tap; recording the vote and updating counts is left to the listener.
        holder.voteButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                listener.onVote(groupIndex, position, vote.fcid, vote.id);
            }
        });

        return convertView;
    }

    private static class FourItemViewHolder{
        ImageView image;
        TextView name;
        TextView voteNum;
        ProgressBar progressBar;
        TextView voteButton;
    }

    /**
     * Package-private, so implementations must be in this package.
     */
    interface OnVoteClickListener{
        void onVote(int groupPos, int pos, String fcid, String vid);
    }
}
