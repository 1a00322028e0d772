package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Rong IM SDK's conversation-list adapter (the SDK can't be had here): one row
 * per conversation, its title over its latest content, drawn in code.
 */
public class ConversationListAdapter extends BaseAdapter {
    private final Context context;
    private final List<UIConversation> items = new ArrayList<>();

    public ConversationListAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        items.clear();
    }

    public void add(UIConversation conversation) {
        items.add(conversation);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : newView(context != null ? context : parent.getContext(), position, parent);
        bindView(v, position, getItem(position));
        return v;
    }

    /**
     * Rows are built in code with only a bold title and one content line, where the SDK's
     * conversation rows also show a portrait, a time and unread marks.
     */
    protected View newView(Context context, int position, ViewGroup group) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setId(R.id.rc_conversation_title);
        row.addView(title);
        TextView content = new TextView(context);
        content.setId(R.id.rc_conversation_content);
        row.addView(content);
        return row;
    }

    protected void bindView(View v, int position, UIConversation data) {
        ViewGroup row = (ViewGroup) v;
        ((TextView) row.getChildAt(0)).setText(data.getUIConversationTitle());
        ((TextView) row.getChildAt(1)).setText(data.getConversationContent() != null
                ? data.getConversationContent() : RongIM.summary(data.getMessageContent()));
    }
}
