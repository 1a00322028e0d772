/*
 * Shows up to three comment previews for one item. When the count passed in is over three, a
 * fourth row links to the full list. Comment rows put the author's nick name in front of the text
 * as a clickable span that opens that user's profile. In the reply form, a second span covers the
 * reply target name. The fourth row sends a broadcast that carries the position given at
 * construction.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.profile.OtherProfileAction;
import com.norvitix.entity.AutoComment;
import com.norvitix.util.ClickableLinkSpan;

import java.util.List;

public class CommentPreviewAdapter extends BaseAdapter{
    /**
     * The total comment count given by the caller. It sets the row count and the number shown in
     * the fourth row, and it need not equal comments.size().
     */
    private int maxCount;
    private int position;
    private Context context;
    private List<AutoComment> comments;



    public CommentPreviewAdapter(Context context,List<AutoComment> comments,int maxCount,int position) {
        this.context=context;
        this.comments=comments;
        this.maxCount=maxCount;
        this.position=position;
    }

    @Override
    public int getCount() {
       // When maxCount is over 3 the count is fixed at 4, three comment rows plus the fourth, and
       // the list must then hold at least three comments. Otherwise each list entry gets a row,
       // and row 3, if there is one, is still drawn as the fourth row.
       return 	comments!=null?(maxCount>3?4:comments.size()):0;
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
            convertView=LayoutInflater.from(context).inflate(R.layout.item_auto_talking_list_comment,parent,false);
            holder=new ViewHolder();
            holder.contentView=(TextView)convertView.findViewById(R.id.item_auto_talking_comments_content);
            holder.msgLayout=(LinearLayout) convertView.findViewById(R.id.item_auto_talking_comments_ll_msg);
            holder.moreLayout=(LinearLayout) convertView.findViewById(R.id.item_auto_talking_comments_ll_more);
            holder.numView=(TextView)convertView.findViewById(R.id.item_auto_talking_comments_num);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }

        // Row 3 is always drawn as the link row whatever the list holds, and its label shows
        // maxCount.
        if(position==3){
            holder.msgLayout.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.VISIBLE);
            holder.numView.setText("查看全部评论（"+maxCount+"）");
            holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("com.lock.cooments");
                    // The qualified this selects the adapter's position field rather than the row
                    // position of getView.
                    intent.putExtra("position",CommentPreviewAdapter.this.position);
                    context.sendBroadcast(intent);
                }
            });
        }

        if(position<3) {
           final AutoComment comment = comments.get(position);
           // Visibility is reset on every bind because a recycled row may have been the link row
           // before.
           holder.msgLayout.setVisibility(View.VISIBLE);
           holder.moreLayout.setVisibility(View.GONE);
           // arr[0] is the text before the first full-width colon, and arr[1] is the text after
           // it.
           String[] arr=comment.content.split("：");
           String aaa = arr[0];
            // This is the reply form: a colon exists and the prefix contains the reply marker.
            // replyName is whatever follows the first marker in that prefix.
            if(arr.length>1&& aaa.contains("回复")){
               String replyName=aaa.split("回复")[1];
               holder.contentView.setText(arr[1]);
               // The nick and content are joined with no separator, and the first span covers the
               // nick.
               SpannableString spannableString=new SpannableString(comment.u_nick+comment.content);
                spannableString.setSpan(new ClickableLinkSpan(context) {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(context, OtherProfileAction.class);
                        intent.putExtra("focusUid", comment.uid);
                        intent.putExtra("name", comment.u_nick);
                        context.startActivity(intent);
                    }
                }, 0, comment.u_nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

               // The offsets assume the content begins with the two-character marker. A nick "Ann"
               // and content "回复Bob：hi" give a span from 5 to 8, which covers "Bob".
               spannableString.setSpan(new ClickableLinkSpan(context) {
                   @Override
                   public void onClick(View widget) {
                   }
               }, comment.u_nick.length() + 2, comment.u_nick.length() + 2+replyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
               holder.contentView.setText(spannableString);
               holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
           }else{
               // The plain form puts the full-width colon between nick and content, and only the
               // nick is clickable.
               SpannableString spannableString=new SpannableString(comment.u_nick+"："+comment.content);
               spannableString.setSpan(new ClickableLinkSpan(context) {
                   @Override
                   public void onClick(View widget) {
                       Intent intent = new Intent(context, OtherProfileAction.class);
                       intent.putExtra("focusUid", comment.uid);
                       intent.putExtra("name", comment.u_nick);
                       context.startActivity(intent);
                   }
               }, 0, comment.u_nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.contentView.setText(spannableString);
                holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());

           }

        }

        return convertView;
    }


    static class  ViewHolder{
        TextView contentView;
        LinearLayout msgLayout;
        LinearLayout moreLayout;
        TextView numView;
    }
}
