package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Rong IM SDK's message list (its servers can't be had here): shows the messages
 * kept by RongIM for one conversation in a plain ListView (id rc_message_list). The conversation
 * comes from setUri or, failing that, the host activity's intent data
 * (rong://<package>/<screen>/<type>?targetId=...).
 * On screen, its conversation is read and a message shows as it arrives.
 * A registered template draws its messages; others show "sender: text". A click goes to the app's
 * ConversationBehaviorListener first, then to the template.
 */
public class MessageListFragment extends Fragment {
    protected Conversation.ConversationType conversationType;
    protected String targetId;
    private ListView listView;
    private List<Message> shown = new ArrayList<>();
    private final Runnable refresher = this::refresh;

    public void setUri(Uri uri) {
        if (uri == null || uri.getLastPathSegment() == null) return;
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(inflater.getContext());
        listView.setId(R.id.rc_message_list);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onClick(view, position, false));
        listView.setOnItemLongClickListener((parent, view, position, id) -> onClick(view, position, true));
        if (conversationType == null && getActivity() != null) setUri(getActivity().getIntent().getData());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (RongIM.getInstance() != null) RongIM.getInstance().showScreen(refresher, conversationType, targetId);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (RongIM.getInstance() != null) RongIM.getInstance().hideScreen(refresher);
    }

    protected void refresh() {
        if (listView == null || conversationType == null || RongIM.getInstance() == null) return;
        shown = RongIM.getInstance().getMessages(conversationType, targetId);
        adapter.notifyDataSetChanged();
        listView.setSelection(shown.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private boolean onClick(View row, int position, boolean longClick) {
        Message m = shown.get(position);
        View view = ((ViewGroup) row).getChildAt(0);
        RongIM.ConversationBehaviorListener l = RongIM.getConversationBehaviorListener();
        if (l != null && (longClick ? l.onMessageLongClick(getActivity(), view, m) : l.onMessageClick(getActivity(), view, m))) return true;
        IContainerItemProvider.MessageProvider p = RongIM.getTemplate(m.getContent());
        if (p != null && longClick) p.onItemLongClick(view, position, m.getContent(), UIMessage.obtain(m));
        else if (p != null) p.onItemClick(view, position, m.getContent(), UIMessage.obtain(m));
        return p != null;
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            Context c = parent.getContext();
            Message m = shown.get(position);
            LinearLayout row = new LinearLayout(c);
            IContainerItemProvider.MessageProvider p = RongIM.getTemplate(m.getContent());
            if (p != null) {
                View v = p.newView(c, row);
                row.addView(v);
                p.bindView(v, position, m.getContent(), UIMessage.obtain(m));
            } else {
                TextView t = new TextView(c);
                t.setId(R.id.rc_message_text);
                int pad = (int) (8 * c.getResources().getDisplayMetrics().density);
                t.setPadding(pad, pad, pad, pad);
                String name = RongIM.getInstance().getUserName(m.getSenderUserId(), MessageListFragment.this::refresh);
                t.setText((name != null && name.length() > 0 ? name : m.getSenderUserId()) + ": " + RongIM.summary(m.getContent()));
                row.addView(t);
            }
            return row;
        }
    };
}
