/*
 * Shows a form for posting a car review: eight star ratings that each show a wording for the
 * score, a comment box, and two grids of checkable good and bad tags. readIntentData builds the
 * tag lists, padding each to six with built-in names, before initViews binds them to the grids.
 * The car picker and the add-tag screens reply through onActivityResult under request codes 1, 2
 * and 3. The submit menu item runs validateAndSubmit, which fills the shared fields that
 * submitComment posts; handleSubmitResult closes the screen once the server reports success. Both
 * adapters read and change the activity's tag lists and selected-name lists directly.
 */
package com.norvitix.activity.car;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.api.CarDetailApi;
import com.norvitix.activity.SeriesListAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.BaseListAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarAlibiTag;
import com.norvitix.entity.CarPkModel;
import com.norvitix.entity.SubmitReturns;
import com.norvitix.util.http.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发表口碑
 */
@SuppressWarnings("rawtypes")
public class SendCommentsReputation extends BaseActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    /**
     * Clicking this row opens the car picker, whose reply under request code 1 sets carDetailId
     * and carSeriesText.
     */
    private RelativeLayout carSelectLayout;

    private RatingBar exteriorRating;
    private RatingBar interiorRating;
    private RatingBar spaceRating;
    private RatingBar powerRating;
    private RatingBar handlingRating;
    private RatingBar configRating;
    private RatingBar comfortRating;
    private RatingBar priceRating;
    //评分显示
    private TextView exteriorLabel;
    private TextView interiorLabel;
    private TextView spaceLabel;
    private TextView powerLabel;
    private TextView handlingLabel;
    private TextView configLabel;
    private TextView comfortLabel;
    private TextView priceLabel;
    //评分的描述
    private TextView exteriorDesc;
    private TextView interiorDesc;
    private TextView spaceDesc;
    private TextView powerDesc;
    private TextView handlingDesc;
    private TextView configDesc;
    private TextView comfortDesc;
    private TextView priceDesc;

    private EditText contentInput;//评论内容

    private Button addGoodButton;//添加亮点
    private Button addBadButton;

    private GridView goodGrid;
    private GridView badGrid;

    private GoodTagAdapter goodAdapter;
    private BadTagAdapter badAdapter;
    private TextView carSeriesText;


    /**
     * Built in readIntentData and extended in onActivityResult; each tag's check flag is the state
     * its checkbox shows when the grid is redrawn.
     */
    private List<CarAlibiTag> goodTagList;
    private List<CarAlibiTag> badTagList;

    public Menu optionsMenu;


    /**
     * Names of the checked good and bad tags in the order chosen; validateAndSubmit joins them,
     * and the checks in onClick and the adapters stop a fourth from being added.
     */
    private ArrayList<String> selectedGoodTags = new ArrayList<String>();
    private ArrayList<String> selectedBadTags = new ArrayList<String>();


    /**
     * Read from the "carid" extra and 0 when there are no extras; it is passed to the picker as
     * "id" and posted as cppDetailId.
     */
    private int carId;
    private String carName;

    /**
     * Stays null until the picker returns a car; validateAndSubmit refuses to submit while it is
     * null.
     */
    private String carDetailId;//车款id
    private String userId;
    /**
     * This field and the two below are filled by validateAndSubmit just before submitComment reads
     * them.
     */
    private String content;//评论内容
    private String goodTags;//优点
    private String badTags;//缺点

    /**
     * Whole-star values cut from the rating bars in validateAndSubmit; 0 means the bar was left
     * unrated.
     */
    private int exteriorScore, interiorScore, spaceScore, powerScore, handlingScore, configScore, comfortScore, priceScore;
    //外观 内饰 空间 动力 操控 配置 舒适度 性价比

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendcommentsreputation);

        // Must run before initViews, because the adapters are created on the lists this method
        // builds.
        readIntentData();

        initViews();

        initUIAcionBar("发表评论");
    }

    public void readIntentData() {

        // Without extras carName stays unset and carId stays 0; the tag lists get the defaults.
        if (getIntent().getExtras() != null) {
            carName = getIntent().getExtras().getString("carname");
            carId = getIntent().getExtras().getInt("carid");
        }
        //获取默认标签
        goodTagList = (ArrayList<CarAlibiTag>) getIntent().getSerializableExtra("good");
        badTagList = (ArrayList<CarAlibiTag>) getIntent().getSerializableExtra("bad");

        if (goodTagList == null) {
            goodTagList = new ArrayList<CarAlibiTag>();
        }
        String noodname[] = {"性价比高", "外观好看", "配置丰富", "乘坐舒适", "物有所值", "动力充沛"};
        // Pads the list up to six from the defaults at the same positions: with 2 supplied tags, i
        // runs 2 to 5 and the last four defaults are added. With six or more tags nothing is
        // added.
        if (goodTagList.size() < 6) {
            for (int i = goodTagList.size(); i < 6; i++) {
                CarAlibiTag carAlibiTag = new CarAlibiTag();
                carAlibiTag.setName(noodname[i]);
                goodTagList.add(carAlibiTag);
            }
        }

        if (badTagList == null) {
            badTagList = new ArrayList<CarAlibiTag>();
        }
        String nooddname[] = {"性价比低", "油耗过高", "外形过时", "舒适性差", "噪音过大", "配置过低"};
        // Same padding as the good list, using the bad-tag defaults.
        if (badTagList.size() < 6) {
            for (int i = badTagList.size(); i < 6; i++) {
                CarAlibiTag carAlibiTag = new CarAlibiTag();
                carAlibiTag.setName(nooddname[i]);
                badTagList.add(carAlibiTag);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void initViews() {

        goodGrid = (GridView) findViewById(R.id.car_alibi_gv_good);//喜欢亮点
        badGrid = (GridView) findViewById(R.id.car_alibi_gv_bad);

        // getView in each adapter reads the check state from these same activity lists, so tags
        // added later show up after notifyDataSetChanged.
        goodAdapter = new GoodTagAdapter(this, goodTagList);
        badAdapter = new BadTagAdapter(this, badTagList);

        goodGrid.setAdapter(goodAdapter);
        badGrid.setAdapter(badAdapter);

        // With the six default tags each grid gets the middle height of 330.
        setGridHeight(goodGrid, goodTagList);
        setGridHeight(badGrid, badTagList);

        goodAdapter.notifyDataSetChanged();
        badAdapter.notifyDataSetChanged();


        carSelectLayout = (RelativeLayout) findViewById(R.id.usercar_layout);//选择车款

        addGoodButton = (Button) findViewById(R.id.add_good);
        addBadButton = (Button) findViewById(R.id.add_bad);

        exteriorRating = (RatingBar) findViewById(R.id.waiguan_ratingbar);

        interiorRating = (RatingBar) findViewById(R.id.neishi_ratingbar);

        spaceRating = (RatingBar) findViewById(R.id.kongjian_ratingbar);

        powerRating = (RatingBar) findViewById(R.id.dongli_ratingbar);

        handlingRating = (RatingBar) findViewById(R.id.caokong_ratingbar);

        configRating = (RatingBar) findViewById(R.id.peizhi_ratingbar);

        comfortRating = (RatingBar) findViewById(R.id.shushidu_ratingbar);

        priceRating = (RatingBar) findViewById(R.id.xingjiabi_ratingbar);

        exteriorLabel = (TextView) findViewById(R.id.car_alibi_tv_waiguan);

        interiorLabel = (TextView) findViewById(R.id.car_alibi_tv_neishi);

        spaceLabel = (TextView) findViewById(R.id.car_alibi_tv_kongjian);

        powerLabel = (TextView) findViewById(R.id.car_alibi_tv_dongli);

        handlingLabel = (TextView) findViewById(R.id.car_alibi_tv_caokong);

        configLabel = (TextView) findViewById(R.id.car_alibi_tv_peizhi);

        comfortLabel = (TextView) findViewById(R.id.car_alibi_tv_shushidu);

        priceLabel = (TextView) findViewById(R.id.car_alibi_tv_xingjiabi);

        exteriorDesc = (TextView) findViewById(R.id.car_alibi_tv_des1);

        interiorDesc = (TextView) findViewById(R.id.car_alibi_tv_des2);

        spaceDesc = (TextView) findViewById(R.id.car_alibi_tv_des3);

        powerDesc = (TextView) findViewById(R.id.car_alibi_tv_des4);

        handlingDesc = (TextView) findViewById(R.id.car_alibi_tv_des5);

        configDesc = (TextView) findViewById(R.id.car_alibi_tv_des6);

        comfortDesc = (TextView) findViewById(R.id.car_alibi_tv_des7);

        priceDesc = (TextView) findViewById(R.id.car_alibi_tv_des8);

        carSeriesText = (TextView) findViewById(R.id.chekuan_text);

        //获取默认值 以下开始
        exteriorDesc.setText("暂无评分");

        interiorDesc.setText("暂无评分");

        spaceDesc.setText("暂无评分");

        powerDesc.setText("暂无评分");

        handlingDesc.setText("暂无评分");

        configDesc.setText("暂无评分");

        comfortDesc.setText("暂无评分");

        priceDesc.setText("暂无评分");

        // The activity is the single click handler; onClick tells the sources apart by view id.
        carSelectLayout.setOnClickListener(this);

        addGoodButton.setOnClickListener(this);
        addBadButton.setOnClickListener(this);

        // One listener serves all eight bars; onRatingChanged picks the matching description view
        // by the bar's id.
        exteriorRating.setOnRatingBarChangeListener(this);
        interiorRating.setOnRatingBarChangeListener(this);
        spaceRating.setOnRatingBarChangeListener(this);
        powerRating.setOnRatingBarChangeListener(this);
        handlingRating.setOnRatingBarChangeListener(this);
        configRating.setOnRatingBarChangeListener(this);
        comfortRating.setOnRatingBarChangeListener(this);
        priceRating.setOnRatingBarChangeListener(this);

        contentInput = (EditText) findViewById(R.id.comment_et_input);//评论内容
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        // Item id 1 is the id onOptionsItemSelected matches to start validation and submission.
        menu.add(Menu.NONE, 1, Menu.NONE, "提交").setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case 1:
                // All the checks live in validateAndSubmit; nothing is sent unless every one of
                // them passes.
                validateAndSubmit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //控制gridview的高度

    public static void setGridHeight(GridView gridView, List<CarAlibiTag> list) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Chooses one of three fixed heights, in pixels, from the tag count: 3 tags give 180, 4 to
        // 6 give 330, and 7 or more give 510. For example, the six defaults plus one added tag
        // make 7, so the grid grows to 510.
        if (list.size() < 4) {
            params.height = 180;
        } else if (list.size() > 3 && list.size() < 7) {
            params.height = 330;
        } else {
            params.height = 510;
        }
        // Set height
        gridView.setLayoutParams(params);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Each bar maps its value onto bands: 0 shows the no-score text, then (0,1], (1,2], (2,3],
        // (3,4] and (4,5] each get one wording. A value that falls in no band leaves the text as
        // it was.
        switch (ratingBar.getId()) {

            case R.id.waiguan_ratingbar:
                // Reads the value back from the field rather than the rating parameter; both
                // belong to the same bar here. Example: 3.5 is above 3 and at most 4, so the
                // fourth wording is shown.
                if (exteriorRating.getRating() == 0) {

                    exteriorDesc.setText("暂无评分");
                } else if (exteriorRating.getRating() > 0 && exteriorRating.getRating() <= 1) {
                    exteriorDesc.setText("惨不忍睹");
                } else if (exteriorRating.getRating() > 1 && exteriorRating.getRating() <= 2) {
                    exteriorDesc.setText("毫无亮点");

                } else if (exteriorRating.getRating() > 2 && exteriorRating.getRating() <= 3) {
                    exteriorDesc.setText("中庸平和");
                } else if (exteriorRating.getRating() > 3 && exteriorRating.getRating() <= 4) {
                    exteriorDesc.setText("眼前一亮");
                } else if (exteriorRating.getRating() > 4 && exteriorRating.getRating() <= 5) {
                    exteriorDesc.setText("倾国倾城");
                }
                break;
            // Same bands as the exterior bar, with interior wording.
            case R.id.neishi_ratingbar:
                if (interiorRating.getRating() == 0) {

                    interiorDesc.setText("暂无评分");
                } else if (interiorRating.getRating() > 0 && interiorRating.getRating() <= 1) {
                    interiorDesc.setText("难以忍受");
                } else if (interiorRating.getRating() > 1 && interiorRating.getRating() <= 2) {
                    interiorDesc.setText("廉价十足");

                } else if (interiorRating.getRating() > 2 && interiorRating.getRating() <= 3) {
                    interiorDesc.setText("朴实无华");
                } else if (interiorRating.getRating() > 3 && interiorRating.getRating() <= 4) {
                    interiorDesc.setText("精致舒适");
                } else if (interiorRating.getRating() > 4 && interiorRating.getRating() <= 5) {
                    interiorDesc.setText("豪华高档");
                }
                break;
            case R.id.kongjian_ratingbar:
                if (spaceRating.getRating() == 0) {

                    spaceDesc.setText("暂无评分");
                } else if (spaceRating.getRating() > 0 && spaceRating.getRating() <= 1) {
                    spaceDesc.setText("难以立臀");
                } else if (spaceRating.getRating() > 1 && spaceRating.getRating() <= 2) {
                    spaceDesc.setText("略显拥挤");

                } else if (spaceRating.getRating() > 2 && spaceRating.getRating() <= 3) {
                    spaceDesc.setText("恰到好处");
                } else if (spaceRating.getRating() > 3 && spaceRating.getRating() <= 4) {
                    spaceDesc.setText("绰绰有余");
                } else if (spaceRating.getRating() > 4 && spaceRating.getRating() <= 5) {
                    spaceDesc.setText("宽敞通透");
                }
                break;
            // Same bands, with power wording.
            case R.id.dongli_ratingbar:
                if (powerRating.getRating() == 0) {

                    powerDesc.setText("暂无评分");
                } else if (powerRating.getRating() > 0 && powerRating.getRating() <= 1) {
                    powerDesc.setText("柔弱无力");
                } else if (powerRating.getRating() > 1 && powerRating.getRating() <= 2) {
                    powerDesc.setText("力不从心");

                } else if (powerRating.getRating() > 2 && powerRating.getRating() <= 3) {
                    powerDesc.setText("满足家用");
                } else if (powerRating.getRating() > 3 && powerRating.getRating() <= 4) {
                    powerDesc.setText("冲劲十足");
                } else if (powerRating.getRating() > 4 && powerRating.getRating() <= 5) {
                    powerDesc.setText("澎湃强劲");
                }
                break;
            case R.id.caokong_ratingbar:
                if (handlingRating.getRating() == 0) {

                    handlingDesc.setText("暂无评分");
                } else if (handlingRating.getRating() > 0 && handlingRating.getRating() <= 1) {
                    handlingDesc.setText("指向模糊");
                } else if (handlingRating.getRating() > 1 && handlingRating.getRating() <= 2) {
                    handlingDesc.setText("指向不明");

                } else if (handlingRating.getRating() > 2 && handlingRating.getRating() <= 3) {
                    handlingDesc.setText("指向明确");
                } else if (handlingRating.getRating() > 3 && handlingRating.getRating() <= 4) {
                    handlingDesc.setText("指向精准");
                } else if (handlingRating.getRating() > 4 && handlingRating.getRating() <= 5) {
                    handlingDesc.setText("人车合一");
                }
                break;
            case R.id.peizhi_ratingbar:
                if (configRating.getRating() == 0) {

                    configDesc.setText("暂无评分");
                } else if (configRating.getRating() > 0 && configRating.getRating() <= 1) {
                    configDesc.setText("要啥没啥");
                } else if (configRating.getRating() > 1 && configRating.getRating() <= 2) {
                    configDesc.setText("少的可怜");

                } else if (configRating.getRating() > 2 && configRating.getRating() <= 3) {
                    configDesc.setText("标准配置");
                } else if (configRating.getRating() > 3 && configRating.getRating() <= 4) {
                    configDesc.setText("配置丰富");
                } else if (configRating.getRating() > 4 && configRating.getRating() <= 5) {
                    configDesc.setText("丰富易用");
                }
                break;
            // Same bands, with comfort wording.
            case R.id.shushidu_ratingbar:
                if (comfortRating.getRating() == 0) {

                    comfortDesc.setText("暂无评分");
                } else if (comfortRating.getRating() > 0 && comfortRating.getRating() <= 1) {
                    comfortDesc.setText("将就乘坐");
                } else if (comfortRating.getRating() > 1 && comfortRating.getRating() <= 2) {
                    comfortDesc.setText("一切刚好");

                } else if (comfortRating.getRating() > 2 && comfortRating.getRating() <= 3) {
                    comfortDesc.setText("惬意感觉");
                } else if (comfortRating.getRating() > 3 && comfortRating.getRating() <= 4) {
                    comfortDesc.setText("尊贵体验");
                } else if (comfortRating.getRating() > 4 && comfortRating.getRating() <= 5) {
                    comfortDesc.setText("奢华享受");
                }
                break;
            case R.id.xingjiabi_ratingbar:
                if (priceRating.getRating() == 0) {

                    priceDesc.setText("暂无评分");
                } else if (priceRating.getRating() > 0 && priceRating.getRating() <= 1) {
                    priceDesc.setText("真想退货");
                } else if (priceRating.getRating() > 1 && priceRating.getRating() <= 2) {
                    priceDesc.setText("不值此价");

                } else if (priceRating.getRating() > 2 && priceRating.getRating() <= 3) {
                    priceDesc.setText("马马虎虎");
                } else if (priceRating.getRating() > 3 && priceRating.getRating() <= 4) {
                    priceDesc.setText("物有所值");
                } else if (priceRating.getRating() > 4 && priceRating.getRating() <= 5) {
                    priceDesc.setText("物超所值");
                }
                break;

        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.usercar_layout://选择车

                Intent intent = new Intent(SendCommentsReputation.this, SeriesListAction.class);
                // Hands the current car to the picker; its reply comes back in onActivityResult as
                // request code 1.
                intent.putExtra("id", carId);
                intent.putExtra("name", carName);
                startActivityForResult(intent, 1);
                break;
            case R.id.add_good://点赞
                // A size above 2 means three tags are already selected, so the add screen is not
                // opened; the cap is 3 per grid.
                if (selectedGoodTags.size() > 2) {
                    showToast("最多添加3个");
                } else {

                    Intent goodintent = new Intent(SendCommentsReputation.this, AddGoodorBad.class);
                    goodintent.putExtra("type", "good");
                    // Request code 2 marks the reply as a new good tag; the bad button below uses
                    // 3.
                    startActivityForResult(goodintent, 2);
                }
                break;
            case R.id.add_bad://点踩
                if (selectedBadTags.size() > 2) {
                    showToast("最多添加3个");
                } else {
                    Intent badintent = new Intent(SendCommentsReputation.this, AddGoodorBad.class);
                    badintent.putExtra("type", "bad");
                    startActivityForResult(badintent, 3);
                }

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reply with no data is ignored, and each branch also requires RESULT_OK, so a cancelled
        // screen changes nothing.
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (resultCode == RESULT_OK && requestCode == 1) {
                // The picker is expected to return a CarPkModel under "model"; its car id becomes
                // carDetailId as a string, which clears the first check in validateAndSubmit.
                CarPkModel model = (CarPkModel) data.getSerializableExtra("model");
                carDetailId = model.getCarId() + "";
                carSeriesText.setText(model.getName());
            }
            if (resultCode == RESULT_OK && requestCode == 2) {
                // The new tag is added already checked and is counted in selectedGoodTags, using
                // the "addstring" text from the add screen's extras.
                CarAlibiTag goodtag = new CarAlibiTag();
                goodtag.setName(bundle.getString("addstring"));
                goodtag.check = true;
                goodTagList.add(goodtag);
                selectedGoodTags.add(bundle.getString("addstring"));
                // Adding a tag can cross a size threshold in setGridHeight, so the height is
                // recomputed before the redraw.
                setGridHeight(goodGrid, goodTagList);
                goodAdapter.notifyDataSetChanged();
            }
            if (resultCode == RESULT_OK && requestCode == 3) {
                CarAlibiTag bagtag = new CarAlibiTag();
                bagtag.setName(bundle.getString("addstring"));
                badTagList.add(bagtag);
                // Setting check after the add still takes effect, because the list holds this same
                // object.
                bagtag.check = true;
                selectedBadTags.add(bundle.getString("addstring"));
                setGridHeight(badGrid, badTagList);
                badAdapter.notifyDataSetChanged();
            }
        }
    }

    private void submitComment() {
        CarDetailApi carDetailApi = CarDetailApi.getInstance();
        HashMap<String, String> params = new HashMap<>();
        // carId from the launching intent and carDetailId from the picker are sent as separate
        // keys; the eight score keys follow in a fixed order.
        params.put("cppDetailId", carId + "");
        params.put("carDetailId", carDetailId + "");
        params.put("uid", userId + "");
        params.put("wgs", exteriorScore + "");
        params.put("nss", interiorScore + "");
        params.put("kjs", spaceScore + "");
        params.put("dls", powerScore + "");
        params.put("cks", handlingScore + "");
        params.put("pzs", configScore + "");
        params.put("ssd", comfortScore + "");
        params.put("xjbs", priceScore + "");
        // These three values come from the latest validateAndSubmit run.
        params.put("content", content);
        params.put("goodTag", goodTags);
        params.put("badTag", badTags);
        // A success hands the raw reply to handleSubmitResult; a failure only shows the error
        // text, so the form stays open for another try.
        carDetailApi.addWordOfMouth(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object model) {
                handleSubmitResult(model);
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
            }
        });
    }

    private void handleSubmitResult(Object o) {
        // The reply is turned into text and parsed as JSON into SubmitReturns.
        SubmitReturns submitReturns = JSON.parseObject(o.toString(), SubmitReturns.class);
        // A result of 0 counts as rejection and shows the server's info message; any other value
        // counts as success and closes the screen.
        if (submitReturns.result == 0) {
            showToast(submitReturns.info);
        } else {
            showToast("提交成功");
            finish();
        }

    }

    private void validateAndSubmit() {
        // Both strings are reset on every run so a second tap does not append to the previous
        // joined text.
        badTags = "";
        goodTags = "";
        // Falls back to "0" when no uid is stored.
        userId = LocalApplication.getInstance().sharedPreferences.getString("uid", "0");
        content = contentInput.getText().toString();
        // Appends each name followed by a comma: ["A","B"] becomes "A,B,".
        for (int i = 0; i < selectedGoodTags.size(); i++) {
            if (goodTags == null) {
                goodTags = selectedGoodTags.get(i) + ",";
            } else {
                goodTags = goodTags + selectedGoodTags.get(i) + ",";
            }
        }
        // Removes the final comma, so "A,B," becomes "A,B"; with no selections the string stays
        // empty and nothing is cut.
        if (goodTags.length() > 0) {
            goodTags = goodTags.substring(0, goodTags.length() - 1);
        }
        // Same joining for the bad tags.
        for (int i = 0; i < selectedBadTags.size(); i++) {
            if (badTags == null) {
                badTags = selectedBadTags.get(i) + ",";
            } else {
                badTags = badTags + selectedBadTags.get(i) + ",";
            }
        }
        if (badTags.length() > 0) {
            badTags = badTags.substring(0, badTags.length() - 1);
        }
        // The cast drops any half star: 4.5 becomes 4, and 0.5 becomes 0, so a bar holding only
        // half a star fails its check below.
        exteriorScore = (int) exteriorRating.getRating();
        interiorScore = (int) interiorRating.getRating();
        spaceScore = (int) spaceRating.getRating();
        powerScore = (int) powerRating.getRating();
        handlingScore = (int) handlingRating.getRating();
        configScore = (int) configRating.getRating();
        comfortScore = (int) comfortRating.getRating();
        priceScore = (int) priceRating.getRating();

        // Checks run in a fixed order and only the first failure is shown; submitComment runs only
        // when the car is chosen, the comment is not empty and all eight scores are above 0.
        if (carDetailId == null) {
            showToast("请选择车款");
        } else if (content == null || content.length() == 0) {
            showToast("评论不可为空");
        } else if (exteriorScore == 0) {
            showToast("请为外观打分");
        } else if (interiorScore == 0) {
            showToast("请为内饰打分");
        } else if (spaceScore == 0) {
            showToast("请为空间打分");
        } else if (powerScore == 0) {
            showToast("请为动力打分");
        } else if (handlingScore == 0) {
            showToast("请为操控打分");
        } else if (configScore == 0) {
            showToast("请为配置打分");
        } else if (comfortScore == 0) {
            showToast("请为舒适度打分");
        } else if (priceScore == 0) {
            showToast("请为性价比打分");
        } else {

            submitComment();
        }
    }

    /**
     * Draws one checkbox per good tag; the checked state lives in each tag's check flag and the
     * chosen names in selectedGoodTags.
     */
    public class GoodTagAdapter extends BaseListAdapter<CarAlibiTag> {


        public GoodTagAdapter(Context ct, List<CarAlibiTag> lst) {
            super(ct, lst);
        }

        @SuppressLint("InflateParams")
        public View getView(final int position, View convertView, ViewGroup parent) {

            GoodTagHolder holder = new GoodTagHolder();
            // A new row is inflated on every call and convertView is not reused, so the checkbox
            // has no listener yet when setChecked runs below.
            convertView = inflater.inflate(R.layout.good_badchoose, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.car_alibi_gv_item);
            convertView.setTag(holder);

            CarAlibiTag tag = goodTagList.get(position);
            // The label comes from the adapter's items, while the checked state comes from the
            // activity's goodTagList.
            holder.checkBox.setText(items.get(position).getName());
            holder.checkBox.setTag(Integer.valueOf(position));
            // State is restored before the listener is attached, so redrawing a row never adds its
            // name to the selection again.
            holder.checkBox.setChecked(tag.check);

            ((CheckBox) holder.checkBox).setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // When the cap is reached nothing is stored and check stays false;
                                // the redraw below rebuilds the row from that flag, which unchecks
                                // the box the user just ticked.
                                if (selectedGoodTags.size() > 2) {
                                    showToast("最多添加3个");
                                } else {

                                    String liediangood = goodTagList.get(position).getName();
                                    selectedGoodTags.add(liediangood);
                                    goodTagList.get(position).check = true;
                                }
                            } else {
                                String string = goodTagList.get(position).getName();
                                // Removes the name by value, which takes out its first matching
                                // entry in the list.
                                selectedGoodTags.remove(string);
                                goodTagList.get(position).check = false;
                            }
                            // Redraws every row from the tag flags, so all boxes stay in step with
                            // the stored state.
                            GoodTagAdapter.this.notifyDataSetChanged();
                        }
                    }
            );

            return convertView;
        }

        private class GoodTagHolder {
            public CheckBox checkBox;
        }
    }


    /**
     * Works like the good-tag adapter on badTagList and selectedBadTags, and also recolours the
     * label when its box changes.
     */
    public class BadTagAdapter extends BaseListAdapter<CarAlibiTag> {


        public BadTagAdapter(Context ct, List<CarAlibiTag> lst) {
            super(ct, lst);
        }

        @SuppressLint("InflateParams")
        public View getView(final int position, View convertView, ViewGroup parent) {

            BadTagHolder holder = new BadTagHolder();
            convertView = inflater.inflate(R.layout.good_badchoose, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.car_alibi_gv_item);
            convertView.setTag(holder);

            CarAlibiTag tag = badTagList.get(position);
            holder.checkBox.setText(items.get(position).getName());
            holder.checkBox.setTag(Integer.valueOf(position));
            holder.checkBox.setChecked(tag.check);

            ((CheckBox) holder.checkBox).setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // Same cap of three as the good tags; a refused tick is undone by
                                // the redraw from check=false.
                                if (selectedBadTags.size() > 2) {
                                    showToast("最多添加3个");
                                } else {

                                    String liediangood = badTagList.get(position).getName();
                                    selectedBadTags.add(liediangood);
                                    badTagList.get(position).check = true;
                                    // The label turns white when the tag is selected and goes back
                                    // to text_color when it is cleared.
                                    buttonView.setTextColor(getResources().getColor(R.color.white));

                                }
                            } else {
                                String string = badTagList.get(position).getName();
                                selectedBadTags.remove(string);
                                badTagList.get(position).check = false;
                                buttonView.setTextColor(getResources().getColor(R.color.text_color));
                            }
                            BadTagAdapter.this.notifyDataSetChanged();
                        }
                    }
            );

            return convertView;
        }

        private class BadTagHolder {
            public CheckBox checkBox;
        }
    }

}
