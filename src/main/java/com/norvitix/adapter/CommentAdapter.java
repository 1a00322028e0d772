/*
 * Shows a list of comments, each with an avatar, an optional brand logo, a nick name, a formatted
 * time and the message text. mode sets the starting visibility of the brand logo and of a second
 * icon. The logo's image-loading listener then hides the logo when loading fails or returns no
 * bitmap. When the message's text before the first full-width colon contains the reply marker, the
 * reply target name is wrapped in a clickable span. Otherwise only the text after the first colon
 * is shown.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.AutoComment;
import com.norvitix.util.ClickableLinkSpan;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.image.ImageDisplayUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class CommentAdapter extends BaseAdapter{
    private Context context;
    private List<AutoComment> comments;
    /**
     * 2 hides the brand logo and shows the other icon, and 0 or 1 show the logo and hide the icon.
     * Any other value leaves both as the recycled row last had them.
     */
    private int mode; //2:没有品牌logo

    public CommentAdapter(Context context,List<AutoComment> comments,int mode) {
        this.context=context;
        this.comments=comments;
        this.mode=mode;
    }

    @Override
    public int getCount() {
        return comments!=null?comments.size():0;
    }

    @Override
    public Object getItem(int position) {
        return comments!=null&&position>=0?comments.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null) {
            convertView=LayoutInflater.from(context).inflate(R.layout.item_auto_talking_info,parent,false);
            holder=new ViewHolder();
            holder.avatarView= (ImageView) convertView.findViewById(R.id.item_auto_talking_info_head);
            holder.brandView= (ImageView) convertView.findViewById(R.id.item_auto_talking_info_brand);
            holder.nameView= (TextView) convertView.findViewById(R.id.item_auto_talking_info_name);
            holder.timeView= (TextView) convertView.findViewById(R.id.item_auto_talking_info_time);
            holder.msgView= (TextView) convertView.findViewById(R.id.item_auto_talking_info_msg);
            holder.zhuanView=(ImageView) convertView.findViewById(R.id.item_auto_talking_info_zhuan);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder) convertView.getTag();
        }

        if(mode==2){
            holder.brandView.setVisibility(View.GONE);
            holder.zhuanView.setVisibility(View.VISIBLE);
        }else{
            if(mode==0||mode==1){
                holder.brandView.setVisibility(View.VISIBLE);
                holder.zhuanView.setVisibility(View.GONE);
            }
        }
         final AutoComment comment=comments.get(position);
        ImageDisplayUtils.displayAvatar(holder.avatarView, comment.u_head);
        // A final copy of holder for the anonymous listener below. The listener runs later, so it
        // changes the logo of whichever comment the row shows at that time.
        final ViewHolder finalHolder = holder;
        ImageDisplayUtils.displayRoundedWithListener(holder.brandView, comment.u_cppdetail_logo,new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                finalHolder.brandView.setVisibility(View.GONE);

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A finished load with no bitmap is treated like a failure. Otherwise the logo is
                // shown again unless mode 2 keeps it hidden, which undoes a hide left by an
                // earlier failed load on a recycled row.
                if(loadedImage==null){
                    finalHolder.brandView.setVisibility(View.GONE);
                }else if(mode!=2){
                    finalHolder.brandView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        holder.nameView.setText(comment.u_nick);
        holder.timeView.setText(TimeUtils.formatTime(comment.create_time));
        // This text is provisional; one of the two branches below always replaces it.
        holder.msgView.setText(comment.content);

        String commentText=comment.content;
        // Splits on the full-width colon, so arr[0] is the text before the first colon, or the
        // whole text if there is none.
        String[] arr=commentText.split("：");
        // More than one piece means the reply marker occurs in that prefix.
        String[] repeatArr=arr[0].split("回复");
        int pointIndex=0;
        try {
            // With no colon, indexOf returns -1 and substring starts at 0, so the whole text is
            // kept. With a colon, everything after the first one remains.
            pointIndex = commentText.indexOf("：");
            commentText = commentText.substring(pointIndex + 1, commentText.length());
        }catch (Exception e){

        }
        // For "回复Tom：hi", repeatArr is ["", "Tom"] and the span covers offsets 2 to 5, which is
        // "Tom". The span starts right after the first two-character "回复".
        if(repeatArr.length>1){
            String replayName=repeatArr[1];
            // The span is placed on the full original content rather than the shortened text, so
            // the reply prefix stays visible in this branch.
            SpannableString spannableString=new SpannableString(comment.content);
            spannableString.setSpan(new ClickableLinkSpan(context) {
                @Override
                public void onClick(View widget) {
                }
            }, repeatArr[0].length() + 2, repeatArr[0].length() + replayName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.msgView.setText(spannableString);
            // LinkMovementMethod is needed for the span's clicks to reach it.
            holder.msgView.setMovementMethod(LinkMovementMethod.getInstance());
        }else {
            // Without the reply marker, only the part after the first colon is shown; a comment
            // with no colon appears unchanged.
            holder.msgView.setText(commentText);
        }

        return convertView;
    }


    static class  ViewHolder{
        ImageView  avatarView;
        ImageView  brandView;
        TextView   nameView;
        TextView   timeView;
        TextView   msgView;
        ImageView  zhuanView;
    }
}
