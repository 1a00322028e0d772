/*
 * Pops a small window next to an anchor view; its one button opens BuyActivity and then closes the
 * popup. Because it is focusable and outside-touchable and has a background, a touch outside its
 * content closes it.
 */
package com.norvitix.activity.special;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.norvitix.activity.R;

public class BuyPopupWindow extends PopupWindow implements View.OnClickListener{
    private View contentView;
    private Context context;

    public BuyPopupWindow(Context context){
        this.context = context;
        LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView=inflater.inflate(R.layout.pop_buy, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置触摸外面时消失
        setFocusable(true);
        // Works with focusable and the background drawable set below so that touches outside the
        // content dismiss the window.
        setOutsideTouchable(true);
        update();
        //设置弹出窗体的背景
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        contentView.findViewById(R.id.pop_buy_go_shop).setOnClickListener(this);
    }

    public void showAt(View view){
        // Skipped while already showing, so repeated taps do not show it twice; the offsets move
        // it 60dp left and 100dp up from the anchor's lower-left corner.
        if(!isShowing()){
            showAsDropDown(view, -com.almetor.arcmenulibrary.util.ViewUtils.dpToPx(60), -com.almetor.arcmenulibrary.util.ViewUtils.dpToPx(100));
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Only the go-to-shop view has this listener, so every click here opens BuyActivity before
        // closing.
        context.startActivity(new Intent(context, BuyActivity.class));
        dismiss();
    }
}
