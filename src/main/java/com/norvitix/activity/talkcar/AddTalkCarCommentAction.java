/*
 * Lets the user write a comment on one post, received as the "auto" extra with its list
 * "position", and send it from a single menu item. A successful send prepends a locally built
 * comment to the post's comment list, raises its count and returns the updated post with the
 * position as RESULT_OK. Leaving by back or the header back layout returns the post the same way.
 */
package com.norvitix.activity.talkcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.api.BlogApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AutoComment;
import com.norvitix.entity.AutoTalking;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

public class AddTalkCarCommentAction extends BaseActivity {
    private EditText commentEdit;
    private AutoTalking autoTalking;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_talk_car_comment);
        autoTalking= (AutoTalking) getIntent().getSerializableExtra("auto");
        // Defaults to -1 when absent. It is passed back unchanged so the caller can locate the row
        // it opened.
        position=getIntent().getIntExtra("position",-1);
        initUIAcionBar("写评论");
        commentEdit=(EditText)findViewById(R.id.add_talk_car_comment_edt);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is what onOptionsItemSelected matches to send.
        MenuItem item=menu.add(Menu.NONE,1,0,"发送");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==1){
            submitComment();
        }
        return super.onOptionsItemSelected(item);
    }

    private void submitComment(){
        final String content=commentEdit.getText().toString();
        // Empty text gives a toast and sends no request.
        if (TextUtils.isEmpty(content)){
            showToast("请输入评论内容");
        }else {
            showProcessDilaog();
            BlogApi api=BlogApi.newInstance();
            HashMap<String,String>params=new HashMap<String, String>();
            params.put("uid",LocalApplication.getInstance().preferences.getString("uid",""));
            params.put("bid",autoTalking.id);
            params.put("content",content);
            api.addBlogComment(params, new ResponseCallback() {
                @Override
                public void onSuccess(Object t) {
                    dissmissDialog();
                    showToast("评论成功");
                    // The new comment is built locally from the stored uid and nick, the entered
                    // text and the current time in milliseconds, not from the response.
                    AutoComment autoComment=new AutoComment();
                    autoComment.bid= autoTalking.id;
                    autoComment.create_time=System.currentTimeMillis()+"";
                    autoComment.uid=LocalApplication.getInstance().preferences.getString("uid","");
                    autoComment.u_nick=LocalApplication.getInstance().preferences.getString("nick","");
                    autoComment.content=content;
                    // Inserting at the front and raising the count lets the caller show the
                    // comment without reloading the post.
                    autoTalking.commentList.add(0,autoComment);
                    autoTalking.comment_count++;
                    commentEdit.setText("");
                    finishWithResult();
                }

                @Override
                public void onFailure(String errorMsg) {
                    dissmissDialog();
                    showToast(errorMsg);
                }
            });
        }
    }

    private void finishWithResult(){
        Intent intent=new Intent();
        intent.putExtra("auto",autoTalking);
        intent.putExtra("position",position);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back also returns the post through finishWithResult, whether or not a comment was sent.
        super.onBackPressed();
        finishWithResult();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.default_back_layout:
                finishWithResult();
                break;
        }
    }
}
