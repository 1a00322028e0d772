/*
 * A small popup with a single report option, shown just above an anchor view. Tapping the option
 * only shows a confirmation toast and closes the popup; no request is sent.
 */
package com.norvitix.activity.circle;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.norvitix.activity.R;

public class ReportPopupWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View contentView;

    public ReportPopupWindow(Context context) {
        super();
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pop_report, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable so that a tap elsewhere or the back key closes the
        // popup. The transparent background set below gives the popup the background that older
        // Android versions need for this.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        contentView.findViewById(R.id.pop_report_text).setOnClickListener(this);
    }

    public void showAtAnchor(View v) {
        if (!isShowing()) {
            // Drops below the anchor, shifted 30 px left and 50 dp up, with the dp value converted
            // to pixels. A call made while the popup is already showing is ignored.
            showAsDropDown(v, -30, -com.almetor.arcmenulibrary.util.ViewUtils.dpToPx(50));
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        // The toast is shown first and the popup then dismisses itself, so showing the option
        // again needs another showAtAnchor call.
        Toast.makeText(context, "举报成功", Toast.LENGTH_SHORT).show();
        this.dismiss();
    }
}
