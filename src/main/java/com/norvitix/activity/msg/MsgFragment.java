/*
 * Implements the message tab by placing the IM library's conversation list into the fl_msg
 * container. The list is attached only when a chat token exists and the stored uid is not "0".
 * This is checked when the view is created and again whenever the fragment is shown, so a user who
 * logs in later sees the list on returning to the tab. currentFragment stays null until the list
 * has been set up, and that null value is what allows the later check to attach it once.
 * initConversationList has to run before the add or show step because it is what sets
 * currentFragment.
 */
package com.norvitix.activity.msg;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.adapter.CustomizeConversationAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.LogUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

/**
 * 消息主页面
 */

public class MsgFragment extends BaseV4Fragment {
    private ConversationListFragment conversationFragment;
    private Fragment currentFragment;
    private TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_msg, container, false);
        titleView = (TextView) rootView.findViewById(R.id.center_title);
        titleView.setText("消息");
        // Both a non-empty chat token and a uid other than the "0" fallback are required.
        if (((!TextUtils.isEmpty(LocalApplication.getInstance().chatToken))) && (!LocalApplication.getInstance().preferences.getString("uid", "0").equals("0"))) {
            showConversationList();
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The null check stops the list from being set up and added again each time the tab is
            // shown once it exists.
            if ((currentFragment == null) && ((!TextUtils.isEmpty(LocalApplication.getInstance().chatToken))) && (!LocalApplication.getInstance().preferences.getString("uid", "0").equals("0"))) {
                showConversationList();
            }
        }
    }

    /**
     * 显示会话列表页面
     */
    public void showConversationList() {
        // The transaction uses the host activity's fragment manager, so fl_msg is resolved in the
        // activity's view hierarchy.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        initConversationList();
        // A list that is already attached is only shown; otherwise it is added to fl_msg.
        if (!currentFragment.isAdded()) {
            transaction.add(R.id.fl_msg, currentFragment);
        } else {
            transaction.show(currentFragment);
        }
        transaction.commit();// 提交事务
    }

    /**
     * 初始化会话列表
     */
    public void initConversationList() {
        conversationFragment = ConversationListFragment.getInstance();
        conversationFragment.setAdapter(new CustomizeConversationAdapter(RongContext.getInstance()));
        Uri uri = Uri.parse("rong://" + activity.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话不聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//设置群组会话不聚合显示
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//设置讨论组会话不聚合显示
                .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")//公共服务号
                .appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                .build();
        conversationFragment.setUri(uri);
        LogUtils.debug("TAG", "加载msgfragment：" + LocalApplication.getInstance().chatToken);
        // Setting currentFragment here is what keeps onHiddenChanged from repeating this setup.
        currentFragment = conversationFragment;

    }

}
