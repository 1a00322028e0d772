/*
 * Shows a message with cancel and OK buttons. The message is kept by the constructor and shown in
 * onCreate. Cancel dismisses the dialog. OK only calls the PromptListener and leaves the dialog
 * open, so the listener has to dismiss it if it should close.
 */
package com.norvitix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvitix.activity.R;

public class PromptDialog extends Dialog implements View.OnClickListener {

    private TextView messageText;
    private TextView cancelButton;
    private TextView okButton;

    private PromptListener listener;
    private String message;

    public PromptDialog(Context context, String message, PromptListener listener) {
        super(context, R.style.Customdialog);
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_prompt);
        messageText = (TextView) findViewById(R.id.dialog_prompt_msg);
        cancelButton = (TextView) findViewById(R.id.dialog_prompt_cancle);
        okButton = (TextView) findViewById(R.id.dialog_prompt_ok);
        messageText.setText(message);

        setListeners();
    }

    private void setListeners() {
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_prompt_cancle:
                PromptDialog.this.dismiss();
                break;
            case R.id.dialog_prompt_ok:
                // The dialog stays open here, and a null listener would throw on OK.
                listener.onConfirm();
                break;
            default:
                break;
        }
    }

    /**
     * Called only for OK. Cancel gives no callback.
     */
    public interface PromptListener {
        void onConfirm();
    }


}
