/*
 * Shows a bottom-anchored, full-width input panel for writing a reply and hands the text back to
 * its host through ReplyCallback. The constructor only stores values; onCreate inflates the
 * layout, wires the listeners and restores any initial text, and show() then resizes the window.
 * The dialog watches its own field and turns the submit label red once the trimmed text is
 * non-empty. Submitting checks the trimmed length before calling onReplySubmitted, and every
 * dismiss reports the current trimmed text through onDraftSaved so the host can keep it as a
 * draft.
 */
package com.norvitix.activity.msg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.R;

public class CircleReplyDialog extends Dialog implements TextWatcher {

    private EditText inputField;
    private TextView submitButton;
    private Window dialogWindow = null;
    private Context context;
    private String replyTarget;
    private String hintText;
    private ReplyCallback callback;
    private String initialText;
    /**
     * Only the six-argument constructor sets this, so dialogs built with the five-argument one
     * pass 0 to onReplySubmitted.
     */
    private int position;

    public CircleReplyDialog(Context context, String replyTarget, String hintText, String initialText, int position, ReplyCallback callback) {
        super(context, R.style.MsgDialog);
        this.context = context;
        this.replyTarget = replyTarget;
        this.hintText = hintText;
        this.callback = callback;
        this.initialText = initialText;
        this.position = position;
    }

    public CircleReplyDialog(Context context, String replyTarget, String hintText, String initialText, ReplyCallback callback) {
        super(context, R.style.MsgDialog);
        this.context = context;
        this.replyTarget = replyTarget;
        this.hintText = hintText;
        this.callback = callback;
        this.initialText = initialText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_circle_reply);
        inputField = findViewById(R.id.dialog_msg_discussion_edittext);
        submitButton = findViewById(R.id.dialog_msg_discussion_submit);
        // The hint is replaced only for a non-empty value, so a null or empty hintText leaves the
        // layout's own hint in place.
        if (!TextUtils.isEmpty(hintText)) {
            inputField.setHint(hintText);
        }
        inputField.addTextChangedListener(this);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text must be 1 to 99 characters to pass. For example, "  hi  " trims
                // to "hi" of length 2 and is submitted as "hi", while blank input gets the "enter
                // content" toast.
                if (inputField.getText().toString().trim().length() >= 100) {
                    Toast.makeText(context, "最大评论字数为100字", Toast.LENGTH_LONG).show();
                } else if (inputField.getText().toString().trim().length() < 1) {
                    Toast.makeText(context, "请输入评论内容", Toast.LENGTH_LONG).show();
                } else {
                    // The dialog stays open after a submit, so the host decides when to close it.
                    callback.onReplySubmitted(inputField.getText().toString().trim(), replyTarget, position);
                }
            }
        });
        // The draft is restored after the text watcher is attached, so onTextChanged fires and the
        // submit colour matches the restored text. The cursor is then moved to the end.
        if (!TextUtils.isEmpty(initialText)) {
            inputField.setText(initialText);
            inputField.setSelection(initialText.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Input that is only whitespace counts as empty and keeps the label gray.
        if (inputField.getText().toString().trim().length() < 1) {
            submitButton.setTextColor(context.getResources().getColor(R.color.gray_color));
        } else {
            submitButton.setTextColor(context.getResources().getColor(R.color.red));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void show() {
        // On the first call, super.show() creates the dialog and runs onCreate, so the window's
        // layout attributes are changed only after the content exists.
        super.show();
        applyWindowLayout();
    }

    /**
     * Pins the window to the bottom edge at full screen width and wraps its height. The decor
     * view's padding is cleared so the panel touches both sides.
     */
    public void applyWindowLayout() {
        dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void dismiss() {
        // The draft is reported on every dismissal, including one that follows a successful
        // submit, so a host that wants an empty draft must clear it after calling dismiss.
        callback.onDraftSaved(inputField.getText().toString().trim());
        super.dismiss();
    }

    public interface ReplyCallback {
        void onReplySubmitted(String reply, String replyTarget, int position);

        void onDraftSaved(String text);
    }
}
