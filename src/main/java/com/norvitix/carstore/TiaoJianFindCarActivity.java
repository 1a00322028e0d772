/*
 * Lets the user narrow a car search by price range, level, displacement, transfer count and
 * gearbox, and shows how many cars match before handing the choice back to the caller. initViews
 * finds the buttons, tags each one with the value sent to the server, and groups them into one
 * list per filter. bindListeners then attaches one shared listener per list, plus the price
 * slider. Every change to a selection updates a String field and calls queryCars, which posts all
 * current fields with the brand id and writes the returned total onto the result button. Pressing
 * that button packs the same fields into the result intent and finishes.
 */
package com.norvitix.carstore;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.TeJiaCarStoreBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.SeekBarPressure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 条件选车
 */
public class TiaoJianFindCarActivity extends BaseActivity implements View.OnClickListener {
    //	抽屉小图标
    private ImageView indicatorImage;
    //	抽屉左右偏移量
    private int leftOffset, rightOffset;
    //	变速箱标签按钮
    private Button gearboxTabButton1, gearboxTabButton2;
    //	变速箱标签对应的布局
    private LinearLayout gearboxTabLayout1, gearboxTabLayout2;

    //	结果按钮
    private Button resultButton;
    //	价格滑动条
    private SeekBarPressure priceSeekBar;
    //	车型：
    private Button levelButton1, levelButton2, levelButton3,
            levelButton4, levelButton5, levelButton6, levelButton7,
            levelButton8, levelButton9, levelButton10;
    //	排量：
    private Button displacementButton1, displacementButton2,
            displacementButton3, displacementButton4,
            displacementButton5, displacementButton6;
    //	过户：
    private Button transferButton1, transferButton2, transferButton3,
            transferButton4, transferButton5, transferButton6,
            transferButton7, transferButton8;
    //	变速箱：
    private Button gearboxButton1, gearboxButton2, gearboxButton3,
            gearboxButton4, gearboxButton5, gearboxButton6;

    //	展示价格
    private TextView priceText;
    //	车型
    private TextView levelText;
    //	排量
    private TextView displacementText;
    //	过户
    private TextView transferText;
    //	变速箱
    private TextView gearboxText;

    //	车型按钮
    private List<Button> levelButtons = new ArrayList<Button>();
    //	排量按钮
    private List<Button> displacementButtons = new ArrayList<Button>();
    //	过户按钮
    private List<Button> transferButtons = new ArrayList<Button>();
    //	变速箱按钮
    private List<Button> gearboxButtons = new ArrayList<Button>();

    //	价格
    private String priceRange = "5-8";
    //	车型
    private String selectedLevel = "0";
    //	排量
    private String selectedDisplacement = "";
    //	过户
    private String selectedTransfer = "0";
    //	变速箱
    private String selectedGearbox = "0";

    //	车源数
    private int total = 0;

    //	当前选择的车型按钮
    private Button selectedLevelButton;
    //	当前点击的排量按钮
    private Button selectedDisplacementButton;
    //	当前点击的过户按钮
    private Button selectedTransferButton;
    //	当前点击的变速箱按钮
    private Button selectedGearboxButton;

    /**
     * Read once in onCreate from the "cppId" extra and sent unchanged with every query.
     */
    private String carBrandId;//品牌Id

    /**
     * Holds the last parsed query reply; only its total is read here.
     */
    private TeJiaCarStoreBean carStoreBean;//车辆

    /**
     * Order matters here: initViews must fill the button lists before bindListeners iterates them,
     * or no button gets a listener, and the offsets must be set before initIndicator uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.headview_tianjian_find_car);

        initUIAcionBar("条件选车");

        //获取品牌ID
        carBrandId = getIntent().getStringExtra("cppId");
        Log.e("haha", "cppId = " + carBrandId);

        //计算抽屉图标位置
        leftOffset = -LocalApplication.getInstance().screenWidth / 4;
        // The indicator slides between a quarter of the screen width left and right of its layout
        // position; a 1080 px wide screen gives -270 and 270.
        rightOffset = LocalApplication.getInstance().screenWidth / 4;

        initViews();

        bindListeners();

        //	初始化抽屉图标
        initIndicator();
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        priceSeekBar = (SeekBarPressure) findViewById(R.id.filter_find_car_price_seekBar);
        indicatorImage = (ImageView) findViewById(R.id.filter_find_car_image_flag);

        //车型
        levelButton1 = (Button) findViewById(R.id.filter_find_car_level1);
        levelButton2 = (Button) findViewById(R.id.filter_find_car_level2);
        levelButton3 = (Button) findViewById(R.id.filter_find_car_level3);
        levelButton4 = (Button) findViewById(R.id.filter_find_car_level4);
        levelButton5 = (Button) findViewById(R.id.filter_find_car_level5);
        levelButton6 = (Button) findViewById(R.id.filter_find_car_level6);
        levelButton7 = (Button) findViewById(R.id.filter_find_car_level7);
        levelButton8 = (Button) findViewById(R.id.filter_find_car_level8);
        levelButton9 = (Button) findViewById(R.id.filter_find_car_level9);
        levelButton10 = (Button) findViewById(R.id.filter_find_car_level10);

        // The value sent for a level is the button's tag, not its position: levelButton4 sends "5"
        // and levelButton8 sends "4", so reordering buttons means moving their tags with them.
        levelButton1.setTag("1");
        levelButton2.setTag("2");
        levelButton3.setTag("3");
        levelButton4.setTag("5");
        levelButton5.setTag("6");
        levelButton6.setTag("7");
        levelButton7.setTag("8");
        levelButton8.setTag("4");
        levelButton9.setTag("9");
        levelButton10.setTag("10");

        //排量
        displacementButton1 = (Button) findViewById(R.id.filter_find_car_pai1);
        displacementButton2 = (Button) findViewById(R.id.filter_find_car_pai2);
        displacementButton3 = (Button) findViewById(R.id.filter_find_car_pai3);
        displacementButton4 = (Button) findViewById(R.id.filter_find_car_pai4);
        displacementButton5 = (Button) findViewById(R.id.filter_find_car_pai5);
        displacementButton6 = (Button) findViewById(R.id.filter_find_car_pai6);

        // Displacement tags are "min-max" ranges. The last one has -1 as its upper bound, the same
        // form the price slider writes for its open top end, giving "5.0--1".
        displacementButton1.setTag("0-1.3");
        displacementButton2.setTag("1.3-1.6");
        displacementButton3.setTag("1.6-2.0");
        displacementButton4.setTag("2.0-3.0");
        displacementButton5.setTag("3.0-5.0");
        displacementButton6.setTag("5.0--1");

        //过户
        transferButton1 = (Button) findViewById(R.id.filter_find_car_guo1);
        transferButton2 = (Button) findViewById(R.id.filter_find_car_guo2);
        transferButton3 = (Button) findViewById(R.id.filter_find_car_guo3);
        transferButton4 = (Button) findViewById(R.id.filter_find_car_guo4);
        transferButton5 = (Button) findViewById(R.id.filter_find_car_guo5);
        transferButton6 = (Button) findViewById(R.id.filter_find_car_guo6);
        transferButton7 = (Button) findViewById(R.id.filter_find_car_guo7);
        transferButton8 = (Button) findViewById(R.id.filter_find_car_guo8);

        // Transfer tags are also out of button order, and each is sent unchanged as the "c"
        // parameter.
        transferButton1.setTag("2");
        transferButton2.setTag("3");
        transferButton3.setTag("1");
        transferButton4.setTag("10");
        transferButton5.setTag("9");
        transferButton6.setTag("12");
        transferButton7.setTag("11");
        transferButton8.setTag("1000");

        //变速箱
        gearboxButton1 = (Button) findViewById(R.id.filter_find_car_btn_bian1);
        gearboxButton2 = (Button) findViewById(R.id.filter_find_car_btn_bian2);
        gearboxButton3 = (Button) findViewById(R.id.filter_find_car_btn_bian3);
        gearboxButton4 = (Button) findViewById(R.id.filter_find_car_btn_bian4);
        gearboxButton5 = (Button) findViewById(R.id.filter_find_car_btn_bian5);
        gearboxButton6 = (Button) findViewById(R.id.filter_find_car_btn_bian6);

        // Gearbox tags are sent as "bsx"; note that gearboxButton2 carries "3" and gearboxButton3
        // carries "2".
        gearboxButton1.setTag("1");
        gearboxButton2.setTag("3");
        gearboxButton3.setTag("2");
        gearboxButton4.setTag("4");
        gearboxButton5.setTag("5");
        gearboxButton6.setTag("6");

        //结果
        resultButton = (Button) findViewById(R.id.filter_find_car_result);

        //价格
        priceText = (TextView) findViewById(R.id.filter_find_car_price);
        //车型
        levelText = (TextView) findViewById(R.id.filter_find_car_level);
        //排量
        displacementText = (TextView) findViewById(R.id.filter_find_car_pai);
        //过户
        transferText = (TextView) findViewById(R.id.filter_find_car_guo);
        //变速箱
        gearboxText = (TextView) findViewById(R.id.filter_find_car_bian);

        //    变速箱
        gearboxTabButton1 = (Button) findViewById(R.id.filter_find_car_bian1);
        gearboxTabButton2 = (Button) findViewById(R.id.filter_find_car_bian2);
        gearboxTabLayout1 = (LinearLayout) findViewById(R.id.filter_find_car_llyt_bian1);
        gearboxTabLayout2 = (LinearLayout) findViewById(R.id.filter_find_car_llyt_bian2);

        // The two tab buttons also act as gearbox choices: they are added to gearboxButtons below,
        // so pressing a tab sets selectedGearbox to "1" or "100".
        gearboxTabButton1.setTag("1");
        gearboxTabButton2.setTag("100");

        // These lists drive both listener binding and the exclusive highlight loops; a button left
        // out of its list gets no listener and is never reset to the default look.
        levelButtons.add(levelButton1);
        levelButtons.add(levelButton2);
        levelButtons.add(levelButton3);
        levelButtons.add(levelButton4);
        levelButtons.add(levelButton5);
        levelButtons.add(levelButton6);
        levelButtons.add(levelButton7);
        levelButtons.add(levelButton8);
        levelButtons.add(levelButton9);
        levelButtons.add(levelButton10);

        displacementButtons.add(displacementButton1);
        displacementButtons.add(displacementButton2);
        displacementButtons.add(displacementButton3);
        displacementButtons.add(displacementButton4);
        displacementButtons.add(displacementButton5);
        displacementButtons.add(displacementButton6);

        transferButtons.add(transferButton1);
        transferButtons.add(transferButton2);
        transferButtons.add(transferButton3);
        transferButtons.add(transferButton4);
        transferButtons.add(transferButton5);
        transferButtons.add(transferButton6);
        transferButtons.add(transferButton7);
        transferButtons.add(transferButton8);

        // The tabs share exclusive selection with the six gearbox buttons, so picking a tab clears
        // any highlighted gearbox button and the reverse.
        gearboxButtons.add(gearboxTabButton1);
        gearboxButtons.add(gearboxTabButton2);
        gearboxButtons.add(gearboxButton1);
        gearboxButtons.add(gearboxButton2);
        gearboxButtons.add(gearboxButton3);
        gearboxButtons.add(gearboxButton4);
        gearboxButtons.add(gearboxButton5);
        gearboxButtons.add(gearboxButton6);

    }

    /**
     * 初始化抽屉图标
     */
    private void initIndicator() {
        //	默认位置
        indicatorImage.setTranslationX(rightOffset);
    }

    /**
     * Only resultButton is bound directly to this method. The two tab cases are reached through
     * gearboxClickListener, which forwards tab presses here after recording them as a gearbox
     * choice.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            //     第一个变速箱标签
            case R.id.filter_find_car_bian1:
                // Disabling the pressed tab stops it from receiving clicks until the other tab is
                // pressed, so the two tabs alternate.
                gearboxTabButton1.setEnabled(false);
                gearboxTabButton2.setEnabled(true);

                gearboxTabLayout1.setVisibility(View.VISIBLE);
                gearboxTabLayout2.setVisibility(View.GONE);

                // The animation always starts from rightOffset, not from the current translation,
                // so it relies on the indicator sitting on the right, where initIndicator and the
                // second tab leave it.
                ObjectAnimator.ofFloat(indicatorImage, "translationX", rightOffset, leftOffset).setDuration(500).start();
                break;

            //     第二个变速箱标签
            case R.id.filter_find_car_bian2:
                gearboxTabButton1.setEnabled(true);
                gearboxTabButton2.setEnabled(false);

                gearboxTabLayout1.setVisibility(View.GONE);
                gearboxTabLayout2.setVisibility(View.VISIBLE);

                // Mirror of the first tab: slides from leftOffset back to rightOffset over 500 ms.
                ObjectAnimator.ofFloat(indicatorImage, "translationX", leftOffset, rightOffset).setDuration(500).start();
                break;

            //展示结果
            case R.id.filter_find_car_result:
                // The caller reads these keys under result code 10. total is the count from the
                // latest successful query, or 0 if none has completed.
                Intent intent = new Intent();
                intent.putExtra("priceChoose", priceRange);
                intent.putExtra("levelChoose", selectedLevel);
                intent.putExtra("paiChoose", selectedDisplacement);
                intent.putExtra("bianChoose", selectedGearbox);
                intent.putExtra("guoChoose", selectedTransfer);
                intent.putExtra("total", total);
                setResult(10, intent);
                finish();
                break;
        }
    }

    /**
     * 车型
     */
    private View.OnClickListener levelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast holds because bindListeners attaches this listener only to the level
            // buttons.
            Button button = (Button) v;
            onLevelSelected(button);
        }
    };

    /**
     * 车型被点击
     */
    private void onLevelSelected(Button button) {
        // A second press on the selected button clears the filter back to "0" and forgets the
        // button. Any other press makes that button the only highlighted one and takes its tag.
        // Example: pressing levelButton8 sets selectedLevel to "4", and pressing it again resets
        // it to "0".
        if (selectedLevelButton != null && selectedLevelButton == button) {
            //	点击的是同一个
            button.setBackgroundResource(R.drawable.fragment_find_filter_ic_normal);
            button.setTextColor(getResources().getColor(R.color.text_color));
            levelText.setText("");
            selectedLevel = "0";
            selectedLevelButton = null;
        } else {
            selectedLevelButton = button;
            //	其余按钮置为默认状态
            for (Button btn : levelButtons) {
                if (btn == button) {
                    //	当前点击的置为红色
                    btn.setBackgroundResource(R.color.red);
                    btn.setTextColor(getResources().getColor(android.R.color.white));
                    selectedLevel = (String) btn.getTag();
                } else {
                    btn.setBackgroundResource(R.drawable.fragment_find_filter_ic_normal);
                    btn.setTextColor(getResources().getColor(R.color.text_color));
                }
            }
        }

        // The query runs after every press, deselection included, so the count on the result
        // button is refreshed for the new fields.
        queryCars();
    }

    /**
     * 排量
     */
    private View.OnClickListener displacementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button button = (Button) v;
            onDisplacementSelected(button);
        }
    };

    /**
     * 排量被点击
     */
    private void onDisplacementSelected(Button button) {
        // Same toggle as onLevelSelected, except the cleared value is an empty string rather than
        // "0", so an unset displacement is sent as an empty "pl".
        if (selectedDisplacementButton != null && selectedDisplacementButton == button) {
            // 点击的是同一个
            button.setBackgroundResource(R.drawable.fragment_find_filter_ic_normal);
            button.setTextColor(getResources().getColor(R.color.text_color));
            displacementText.setText("");
            selectedDisplacement = "";
            selectedDisplacementButton = null;
        } else {
            selectedDisplacementButton = button;
            //	其余按钮置为默认状态
            for (Button btn : displacementButtons) {
                if (btn == button) {
                    //	当前点击的置为红色
                    btn.setBackgroundResource(R.color.red);
                    btn.setTextColor(getResources().getColor(android.R.color.white));
                    selectedDisplacement = (String) btn.getTag();
                } else {
                    btn.setBackgroundResource(R.drawable.fragment_find_filter_ic_normal);
                    btn.setTextColor(getResources().getColor(R.color.text_color));
                }
            }
        }
        queryCars();
    }

    /**
     * 过户
     */
    private View.OnClickListener transferClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button button = (Button) v;
            onTransferSelected(button);
        }
    };

    /**
     * 过户被点击
     */
    private void onTransferSelected(Button button) {
        // Same toggle over the transfer buttons; clearing resets selectedTransfer to "0".
        if (selectedTransferButton != null && selectedTransferButton == button) {
            // 点击的是同一个
            button.setBackgroundResource(R.drawable.fragment_find_filter_ic_normal);
            button.setTextColor(getResources().getColor(R.color.text_color));
            transferText.setText("");
            selectedTransfer = "0";
            selectedTransferButton = null;
        } else {
            selectedTransferButton = button;
            //	其余按钮置为默认状态
            for (Button btn : transferButtons) {
                if (btn == button) {
                    //	当前点击的置为红色
                    btn.setBackgroundResource(R.color.red);
                    btn.setTextColor(getResources().getColor(android.R.color.white));
                    selectedTransfer = (String) btn.getTag();
                } else {
                    btn.setBackgroundResource(R.drawable.fragment_find_filter_ic_normal);
                    btn.setTextColor(getResources().getColor(R.color.text_color));
                }
            }
        }
        queryCars();
    }

    /**
     * 变速箱
     */
    private View.OnClickListener gearboxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button button = (Button) v;
            onGearboxSelected(button);
            // A tab is recorded as a gearbox choice first and only then forwarded to the
            // activity's onClick, which switches the visible layout and slides the indicator.
            if (button == gearboxTabButton1 || button == gearboxTabButton2) {
                TiaoJianFindCarActivity.this.onClick(button);
            }
        }
    };

    /**
     * 变速箱被点击
     */
    private void onGearboxSelected(Button button) {
        // Same toggle over gearboxButtons, which includes both tabs; clearing resets
        // selectedGearbox to "0".
        if (selectedGearboxButton != null && selectedGearboxButton == button) {
            //	点击的是同一个
            button.setBackgroundResource(R.drawable.fragment_find_filter_ic_normal);
            button.setTextColor(getResources().getColor(R.color.text_color));
            gearboxText.setText("");
            selectedGearbox = "0";
            selectedGearboxButton = null;
        } else {
            selectedGearboxButton = button;
            //	其余按钮置为默认状态
            for (Button btn : gearboxButtons) {
                if (btn == button) {
                    //	当前点击的置为红色
                    btn.setBackgroundResource(R.color.red);
                    btn.setTextColor(getResources().getColor(android.R.color.white));
                    selectedGearbox = (String) btn.getTag();
                } else {
                    btn.setBackgroundResource(R.drawable.fragment_find_filter_ic_normal);
                    btn.setTextColor(getResources().getColor(R.color.text_color));
                }
            }
        }
        queryCars();
    }

    /**
     * 添加监听器
     */
    private void bindListeners() {
        // Each list shares a single listener, so the handlers identify the pressed button by
        // reference, not by id.
        for (Button button : levelButtons) {
            button.setOnClickListener(levelClickListener);
        }
        for (Button button : displacementButtons) {
            button.setOnClickListener(displacementClickListener);
        }
        for (Button button : transferButtons) {
            button.setOnClickListener(transferClickListener);
        }
        for (Button button : gearboxButtons) {
            button.setOnClickListener(gearboxClickListener);
        }
        resultButton.setOnClickListener(this);

        // onRangeChanged only updates the label and priceRange while the thumbs move. The network
        // query waits for onRangeReleased, so a drag does not send a request at every step.
        priceSeekBar.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
            @Override
            public void onRangeChanged(SeekBarPressure seekBar, double minValue, double maxValue, int minPosition, int maxPosition, double minRate, double maxRate, String currentMinValue, String currentMaxValue) {
                // Branch order matters: the full range must be caught before the min "0" branch.
                // Examples: 0 and "100+" give "不限" with "0--1"; 0 and 20 give "0-20"; 10 and
                // "100+" give "10--1"; 10 and 20 give "10-20". An upper bound of -1 is written
                // whenever the top end "100+" is reached.
                if (currentMinValue.equals("0") && currentMaxValue.equals("100+")) {
                    priceText.setText("不限");
                    priceRange = "0--1";
                } else if (currentMinValue.equals("0")) {
                    priceText.setText(currentMaxValue + "万以下");
                    priceRange = "0" + "-" + currentMaxValue;
                } else if (currentMinValue.equals("100+")) {
                    priceText.setText("100万以上");
                    priceRange = "100--1";
                } else if (currentMaxValue.equals("100+")) {
                    priceText.setText(currentMinValue + "万以上");
                    priceRange = currentMinValue + "--1";
                } else {
                    priceText.setText(currentMinValue + "-" + currentMaxValue + "万");
                    priceRange = currentMinValue + "-" + currentMaxValue;
                }
            }

            @Override
            public void onRangeReleased() {
                queryCars();
            }
        });

        // These set the initial thumb positions. priceRange keeps its "5-8" default until
        // onRangeChanged is called.
        priceSeekBar.setProgressLowInt(1);
        priceSeekBar.setProgressHighInt(2);
        priceSeekBar.refresh();
    }

    /**
     * 查询车源
     */
    private void queryCars() {
        //	查询车源
        HashMap<String, String> params = new HashMap<String, String>();
        // The full filter is rebuilt from the current fields on each call, so every request
        // carries all five selections plus the brand id.
        params.put("l", selectedLevel);//车型
        params.put("cppId", carBrandId);//品牌ID
        //	价格区间为0-0时改为0-1
        if ("0-0".equals(priceRange)) {
            priceRange = "0-1";
        }
        params.put("p", priceRange);//	价格区间
        params.put("pl", selectedDisplacement);//	选排量
        params.put("bsx", selectedGearbox);//	选变速箱
        params.put("c", selectedTransfer);//	选过户
        params.put("pageSize", "0");
        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.tejiache4IndexUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.e("haha", "条件筛选 object == " + object);
                dissmissDialog();
                try {
                    // The reply's "info" object is mapped onto TeJiaCarStoreBean with fastjson. An
                    // org.json JSONException is logged and leaves total and the button text as
                    // they were.
                    JSONObject response = new JSONObject(object.toString());
                    //车辆
                    carStoreBean = JSON.parseObject(response.getJSONObject("info").toString(), TeJiaCarStoreBean.class);

                    total = carStoreBean.total;
                    resultButton.setText("有" + carStoreBean.total + "款车型符合当前搜索条件");
                    // With no matches the result button stops taking clicks, so no empty result is
                    // returned through it; the next query with matches makes it clickable again.
                    if (carStoreBean.total == 0) {
                        resultButton.setClickable(false);
                    } else {
                        resultButton.setClickable(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String error) {
                // On failure the previous total and button text stay unchanged, and the error text
                // is shown.
                dissmissDialog();
                showToast(error);
            }
        });
    }
}
