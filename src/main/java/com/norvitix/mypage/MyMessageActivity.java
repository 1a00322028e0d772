/*
 * Menu of message categories. onCreate reads an int "show_type" extra and hides the
 * customer-buying entry and its divider when the value is not positive. Each of the three rows
 * uses the activity as its click listener, and onClick opens the matching screen by view id.
 */
package com.norvitix.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.msg.MsgListActivity;

/**
 * 我的消息
 */
public class MyMessageActivity extends BaseActivity {

    private LinearLayout systemInfoLayout;      // 系统消息
    private LinearLayout customersBuyingLayout; // 客户采买
    private LinearLayout chatListLayout;        // 聊天记录
    private int showType;
    private View dividerLine;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        initUIAcionBar("消息");
        // The default of -1 applies when the extra is absent, so that case takes the hidden branch
        // below. For example, 0 or -1 hide the row, and 1 shows it.
        showType = getIntent().getIntExtra("show_type", -1);
        initViews();
        if (showType <= 0) {
            customersBuyingLayout.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        } else {
            customersBuyingLayout.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
        }
        bindClickListeners();
    }

    private void bindClickListeners() {
        // The activity itself is the listener. onClick below first passes the view to
        // BaseActivity's onClick, then routes by id.
        systemInfoLayout.setOnClickListener(this);
        customersBuyingLayout.setOnClickListener(this);
        chatListLayout.setOnClickListener(this);
    }

    private void initViews() {
        systemInfoLayout = (LinearLayout) findViewById(R.id.ll_system_information);
        customersBuyingLayout = (LinearLayout) findViewById(R.id.ll_customers_buying);
        chatListLayout = (LinearLayout) findViewById(R.id.ll_chat_list);
        dividerLine = findViewById(R.id.line_1);
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_system_information:
                startActivity(new Intent(mContext,
                        SystemMsgActivity.class));
                break;
            case R.id.ll_customers_buying:
                startActivity(new Intent(mContext,
                        CustomersBuyingActivity.class));
                break;
            case R.id.ll_chat_list:
                startActivity(new Intent(mContext,
                        MsgListActivity.class));
                break;
            default:
                break;
        }
    }
}
