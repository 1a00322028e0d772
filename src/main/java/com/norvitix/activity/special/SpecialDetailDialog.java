/*
 * Bottom-sheet dialog for choosing options on a car offer. It shows the car's image and price, a
 * single-choice color list, and rows for pickup city and store, and forwards each choice and
 * button press to a SpecialDetailCallback. The dialog keeps only the chosen color; the caller
 * pushes in the city and store text and the store row's visibility through the setters after it
 * handles the callbacks. Views exist only after onCreate, which Dialog runs when it is first
 * shown, so the setters must not be called before showWindow or show.
 */
package com.norvitix.activity.special;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.carstore.adapter.ColorTagAdapter;
import com.norvitix.entity.CarStyleDetailBean;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

public class SpecialDetailDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private CarStyleDetailBean detail;

    private ImageView image;
    private TextView priceText;
    private LinearLayout cancelLayout;
    private TagFlowLayout colorLayout;
    private LinearLayout cityLayout, addressLayout;
    private View divider;
    private TextView cityText, addressText;
    private Button okButton;

    private SpecialDetailCallback callback;

    private String selectedColor, selectedColorValue;
    /**
     * Index of the chosen color in detail.colors, or -1 when none is chosen; it is how a repeat
     * tap is told apart from a new choice.
     */
    private int selectedIndex = -1;

    public SpecialDetailDialog(Context context, CarStyleDetailBean detail, SpecialDetailCallback callback) {
        super(context, R.style.Theme_Light_Dialog);
        this.context = context;
        this.detail = detail;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_special_detail);
        // Views are bound first because both following steps use these fields.
        bindViews();
        bindListeners();
        fillData();
    }

    private void bindViews() {
        image = (ImageView) findViewById(R.id.dialog_special_detail_iamge);
        priceText = (TextView) findViewById(R.id.dialog_special_detail_price);
        cancelLayout = (LinearLayout) findViewById(R.id.dialog_special_detail_cancel);
        colorLayout = (TagFlowLayout) findViewById(R.id.dialog_special_detail_color);
        cityLayout = (LinearLayout) findViewById(R.id.dialog_special_detail_city_LL);
        addressLayout = (LinearLayout) findViewById(R.id.dialog_special_detail_address_ll);
        divider = findViewById(R.id.dialog_special_detail_line);
        cityText = (TextView) findViewById(R.id.dialog_special_detail_city);
        addressText = (TextView) findViewById(R.id.dialog_special_detail_address);
        okButton = (Button) findViewById(R.id.dialog_special_detail_ok);
    }

    private void fillData() {
        ImageDisplayUtils.displayUnscaled(image, detail.cpp_detail_image);
        // The price is put in units of ten thousand before formatting, e.g. 125000 becomes "12.5",
        // and then gets the 万 suffix.
        priceText.setText("¥ " + MoneyFormatUtil.formatAmount(String.valueOf(detail.current_price/10000.0)) + "万");
        // Allows one selected tag, matching the single selectedIndex kept here.
        colorLayout.setMaxSelectCount(1);
        // The adapter is built from detail.colors, so tag position i in the click handler indexes
        // that same list.
        ColorTagAdapter adapter = new ColorTagAdapter(context, detail.colors);
        colorLayout.setAdapter(adapter);
    }

    private void bindListeners() {
        cancelLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);

        colorLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int i, FlowLayout parent) {
                // Tapping the chosen tag again clears the choice and reports empty strings, so the
                // caller can tell a cleared color from a new one.
                if (selectedIndex == i){
                    // 代表取消了这个颜色
                    selectedColor = "";
                    selectedColorValue = "";
                    callback.onColorSelected(selectedColor, selectedColorValue);
                    selectedIndex = -1;
                }else{
                    // 代表选择了这个颜色
                    selectedColor = detail.colors.get(i).color;
                    selectedColorValue = detail.colors.get(i).value;
                    callback.onColorSelected(selectedColor, selectedColorValue);
                    selectedIndex = i;
                }
                // Returning true marks the tap as handled.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_special_detail_cancel:
                callback.onCancelClick();
                break;
            case R.id.dialog_special_detail_city_LL:
                callback.onCityClick();
                break;
            case R.id.dialog_special_detail_address_ll:
                callback.onAddressClick();
                break;
            case R.id.dialog_special_detail_ok:
                callback.onConfirm();
                break;
            default:
                break;
        }
    }

    public void setCityText(String text){
        // Null or empty text shows a prompt instead of a blank row.
        if (TextUtils.isEmpty(text)) {
            cityText.setText("选择提车城市");
        } else {
            cityText.setText(text);
        }
    }

    public void setAddressText(String text){
        if (TextUtils.isEmpty(text)) {
            addressText.setText("选择提车门店");
        } else {
            addressText.setText(text);
        }
    }

    /**
     * The divider is hidden together with the store row so no stray line remains.
     */
    public void setAddressVisible(boolean isVisable){
        if(isVisable){
            addressLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }else{
            addressLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    public void showWindow(){
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        // Clears the decor view's padding so the full-width layout set below reaches both screen
        // edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        show();
    }

    public interface SpecialDetailCallback{
        void onColorSelected(String color, String value);
        void onCityClick();
        void onAddressClick();
        void onCancelClick();
        void onConfirm();
    }
}
