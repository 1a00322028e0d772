package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.Message;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Rong IM SDK's conversation list (its servers can't be had here): one row per
 * conversation among the messages RongIM keeps (a ListView, id rc_conversation_list), latest
 * first, limited to the types named as query keys in setUri's uri. A click goes to the app's
 * ConversationListBehaviorListener; unhandled, it opens the conversation (RongIM.startConversation).
 * On screen, a message shows as it arrives.
 */
public class ConversationListFragment extends Fragment {
    private ConversationListAdapter adapter;
    private Set<String> types;
    private ListView listView;
    private final Runnable refresher = this::refresh;

    public static ConversationListFragment getInstance() {
        return new ConversationListFragment();
    }

    public void setAdapter(ConversationListAdapter adapter) {
        this.adapter = adapter;
        if (listView != null) listView.setAdapter(adapter);
    }

    public void setUri(Uri uri) {
        types = uri == null ? null : uri.getQueryParameterNames();
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setId(R.id.rc_conversation_list);
        if (adapter == null) adapter = new ConversationListAdapter(inflater.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            UIConversation c = adapter.getItem(position);
            RongIM.ConversationListBehaviorListener l = RongIM.getConversationListBehaviorListener();
            if (l == null || !l.onConversationClick(getActivity(), view, c)) {
                RongIM.getInstance().startConversation(getActivity(), c.getConversationType(), c.getConversationTargetId(), c.getUIConversationTitle());
            }
        });
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            RongIM.ConversationListBehaviorListener l = RongIM.getConversationListBehaviorListener();
            return l != null && l.onConversationLongClick(getActivity(), view, adapter.getItem(position));
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (RongIM.getInstance() != null) RongIM.getInstance().showScreen(refresher, null, null);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (RongIM.getInstance() != null) RongIM.getInstance().hideScreen(refresher);
    }

    private void refresh() {
        if (listView == null || RongIM.getInstance() == null) return;
        Map<String, Message> latest = new LinkedHashMap<>();
        List<Message> all = RongIM.getInstance().getMessages(null, null);
        for (int i = all.size() - 1; i >= 0; i--) {
            Message m = all.get(i);
            String key = m.getConversationType() + "/" + m.getTargetId();
            if ((types == null || types.contains(m.getConversationType().getName())) && !latest.containsKey(key)) latest.put(key, m);
        }
        adapter.clear();
        for (Message m : latest.values()) {
            String name = RongIM.getInstance().getUserName(m.getTargetId(), this::refresh);
            adapter.add(UIConversation.obtain(m, name != null && name.length() > 0 ? name : m.getTargetId()));
        }
        adapter.notifyDataSetChanged();
    }
}
