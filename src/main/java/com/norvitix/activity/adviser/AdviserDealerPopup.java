/*
 * Shows the 4S dealer list as a full-screen drop-down window under an anchor view and reports the
 * tapped row back to its owner. The caller passes in the dealer list, which the adapter renders as
 * given, plus an arrow image. The window switches that arrow to the up icon when shown and back to
 * the down icon whenever it is dismissed. Tapping the backdrop or a row closes the window, and a
 * row tap also hands its position to the listener, which indexes the same list.
 */
package com.norvitix.activity.adviser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvitix.activity.R;
import com.norvitix.adapter.AdviserDealerAdapter;
import com.norvitix.entity.AdviserDealerBeen;

import java.util.ArrayList;
import java.util.List;

/** 4S店筛选弹框 */
public class AdviserDealerPopup extends PopupWindow implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private Context context;
    private View contentView;
    private ListView listView;
    private View emptyView;

    private List<AdviserDealerBeen> dealers = new ArrayList<AdviserDealerBeen>();
    private AdviserDealerAdapter adapter;
    private OnDealerSelectListener listener;
    private ImageView arrowImage;

    public AdviserDealerPopup(Context context, ImageView arrowImage, List<AdviserDealerBeen> dealers,
            OnDealerSelectListener listener) {
        this.context = context;
        this.arrowImage = arrowImage;
        // The list is kept by reference, so the owner's dealer list and the adapter's data are the
        // same object.
        this.dealers = dealers;
        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pop_adviser_4s_list, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // The transparent background lets the layout's own backdrop show, and together with the
        // outside-touchable flag lets a touch outside close the window.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        listView = (ListView) contentView.findViewById(R.id.pop_adviser_4s_list);
        emptyView = contentView.findViewById(R.id.pop_adviser_4s_empty);
        // The empty area acts as a backdrop, so tapping it closes the window.
        emptyView.setOnClickListener(this);

        adapter = new AdviserDealerAdapter(context, this.dealers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /** 在给定控件正下方显示popupwindow*/
    public void showBelow(View anchor) {
        // The isShowing check keeps a second tap on the tab from showing the window again while it
        // is open.
        if (!isShowing()) {
            showAsDropDown(anchor, 0, 0);
            arrowImage.setImageResource(R.drawable.icon_up_arrow);
        }
    }

    @Override
    public void dismiss() {
        // Because dismiss is overridden, the arrow is reset however the window closes: by a row,
        // the backdrop or an outside touch.
        arrowImage.setImageResource(R.drawable.icon_down_arrow);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /** ListView 的OnItemClick事件*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Closing first restores the arrow before the listener starts its reload. The popup list
        // adds no header rows, so position maps directly onto the owner's dealer list.
        dismiss();
        listener.onDealerSelected(position);
    }

    /** 接口回调 */
    public interface OnDealerSelectListener {

        public void onDealerSelected(int pos);
    }

}
