/*
 * Shows one image loaded from the URL given at construction, with a close button on top. The views
 * are looked up and the image is loaded in onCreate, so onClick relies on onCreate having run.
 * Each dismissing path writes the formatted current time through the application-wide editor and
 * commits it right away. Only an image tap then notifies the AdClosedListener, after the commit.
 */
package com.norvitix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.Date;

/**
 * Full-screen ad dialog. Tapping the image, tapping close and pressing back all record the current
 * date under "dialog_time". Only tapping the image calls the listener.
 */
public class AdDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private ImageView adImage;
    private ImageView closeButton;

    private AdClosedListener listener;
    private String imageUrl;

    public AdDialog(Context context, String url, AdClosedListener listener) {
        super(context, R.style.Dialog_Fullscreen);
        this.imageUrl = url;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_main_ad);
        closeButton = (ImageView) this.findViewById(R.id.iv_dialog_ad_delete);
        adImage = (ImageView) this.findViewById(R.id.iv_dialog_ad);
        ImageDisplayUtils.displayUnscaledDefault(adImage, imageUrl);

        setListeners();
    }


    private void setListeners() {
        closeButton.setOnClickListener(this);
        adImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dialog_ad:
                // The dialog is dismissed first, then the time is saved. The listener is called
                // last, so it sees the value already committed.
                this.dismiss();
                // The millisecond count goes to TimeUtils.formatDate as a decimal string through
                // now + "".
                Date date = new Date(System.currentTimeMillis());
                long now = date.getTime();
                LocalApplication.getInstance().editor.putString("dialog_time",
                        TimeUtils.formatDate(now + ""));
                LocalApplication.getInstance().editor.commit();
                // The listener is used without a null check, so a non-null one is needed before
                // the image can be tapped.
                listener.onClosed();
                break;
            case R.id.iv_dialog_ad_delete:
                this.dismiss();
                Date date1 = new Date(System.currentTimeMillis());
                long now1 = date1.getTime();
                LocalApplication.getInstance().editor.putString("dialog_time",
                        TimeUtils.formatDate(now1 + ""));
                LocalApplication.getInstance().editor.commit();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The base method closes the dialog. The time is then recorded just as on the close path.
        super.onBackPressed();
        Date date = new Date(System.currentTimeMillis());
        long now = date.getTime();
        LocalApplication.getInstance().editor.putString("dialog_time",
                TimeUtils.formatDate(now + ""));
        LocalApplication.getInstance().editor.commit();
    }

    /**
     * Receives only image taps. Closing with the button or back gives no callback.
     */
    public interface AdClosedListener {
        void onClosed();
    }

}
