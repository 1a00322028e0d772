/*
 * A standalone screen that holds the IM library's conversation list in its fl_msg container,
 * titled with the action bar. The list is attached once in onCreate, and only if a chat token
 * exists and the stored uid is not "0". showConversationList first calls initConversationList,
 * which builds the list, sets its adapter and URI, and stores it in currentFragment. It then adds
 * that fragment or shows it if it is already attached.
 */
package com.norvitix.activity.msg;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.adapter.CustomizeConversationAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.LogUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

public class MsgListActivity extends BaseFragmentActivity {
    private ConversationListFragment conversationFragment;
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list);
        initActionBar("消息");
        // Nothing re-checks this condition later, so a user without a token or uid sees an empty
        // container for the life of this activity.
        if (((!TextUtils.isEmpty(LocalApplication.getInstance().chatToken))) && (!LocalApplication.getInstance().preferences.getString("uid", "0").equals("0"))) {
            showConversationList();
        }
    }

    /**
     * 显示会话列表页面
     */
    public void showConversationList() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        initConversationList();
        // isAdded decides between the first add into fl_msg and simply showing the fragment again.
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
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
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
        // showConversationList reads currentFragment right after this call, so this assignment
        // must stay.
        currentFragment = conversationFragment;

    }

}
