package com.norvitix.activity.car;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;

/**
 * 发口碑时自定义一个优点（"type" 为 "good"）或缺点标签，输入的文字以 "addstring" 返回。
 */
public class AddGoodorBad extends BaseActivity {
    private EditText tagEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_good_or_bad);
        initUIAcionBar("good".equals(getIntent().getStringExtra("type")) ? "添加优点" : "添加缺点");
        tagEdit = (EditText) findViewById(R.id.add_good_or_bad_et);
        findViewById(R.id.add_good_or_bad_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.add_good_or_bad_btn) {
            String tag = tagEdit.getText().toString().trim();
            if (TextUtils.isEmpty(tag)) {
                showToast("请输入标签内容");
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("addstring", tag));
            finish();
        }
    }
}
