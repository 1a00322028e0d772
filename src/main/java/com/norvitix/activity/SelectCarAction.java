/*
 * Lets the user pick a car series. Brands are listed on the main screen, and a brand's series list
 * opens in a right-hand drawer. Both loaders post to one shared handler, whose messages carry no
 * source, so drawerOpen must be set before each load to route the result to the right list. After
 * a series tap, the "type" extra decides the outcome. Types 1 and 5 open SeriesListAction and
 * finish in onActivityResult; the other types return the series data straight away. A floating
 * letter label is added to the window for the brand sidebar and removed in onDestroy.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.norvitix.api.BrandCarDetailLoader;
import com.norvitix.api.BrandCarListLoader;
import com.norvitix.api.CarApi;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.BrandAdapter;
import com.norvitix.adapter.BrandCoverAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.BrandCar;
import com.norvitix.entity.BrandCarCover;
import com.norvitix.entity.CarPkModel;
import com.norvitix.entity.ChooseCar;
import com.norvitix.service.CarCollectionService;
import com.norvitix.util.ListUtil;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.PinnedHeaderListView;
import com.norvitix.view.ProgressWheel;
import com.norvitix.view.SelectCarBrandSideBar;

import java.util.List;

public class SelectCarAction extends BaseActivity implements BrandAdapter.BrandClickListener {

    private PinnedHeaderListView brandList;
    private SelectCarBrandSideBar brandSideBar;
    private ProgressWheel brandProgress;

    private PinnedHeaderListView coverList;
    private ProgressWheel coverProgress;

    private DrawerLayout drawerLayout;

    /**
     * Filled by the brand loader. Brand-list clicks and onBrandClick resolve positions and ids
     * against this list.
     */
    public List<BrandCar> brands;

    /**
     * Series of the last brand loaded into the drawer. Item clicks and onActivityResult index into
     * it.
     */
    private List<BrandCarCover> covers;

    private BrandAdapter brandAdapter;
    private ChooseCar chooseCar;
    private BrandCoverAdapter coverAdapter;

    private BrandCarListLoader brandLoader;
    private BrandCarDetailLoader coverLoader;

    /**
     * From the "type" extra, defaulting to 0. Types 1 and 5 go through SeriesListAction, 2 and 6
     * return directly, and any other value returns the extended key set.
     */
    private int pickType;
    /**
     * Remember the tapped series and brand, so results built later, including in onActivityResult,
     * refer to the same rows.
     */
    private int selectedCoverIndex, selectedBrandIndex;
    /**
     * Holds the saved comparison models that type 1 adds to.
     */
    private CarCollectionService compareStore = new CarCollectionService();
    /**
     * Set on each brand tap. It is sent as "carlogo" in type 2 and 6 results.
     */
    private String carLogoUrl;
    /**
     * True while the series drawer is meant to be open. The handler uses it to decide whether a
     * result is brands or series.
     */
    private boolean drawerOpen = false;

    /**
     * Overlay letter label, handed to the sidebar in loadChooseCar.
     */
    private TextView floatingLabel;
    private WindowManager windowManager;

    /**
     * what 0 is a load failure and -1 a timeout, and both stop the active spinner. what 1 carries
     * the list in msg.obj. The target list is chosen by drawerOpen at delivery time, not by the
     * loader that sent the message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!drawerOpen) {
                        brandProgress.stopSpinning();
                        brandProgress.setVisibility(View.GONE);
                    } else {
                        coverProgress.stopSpinning();
                        coverProgress.setVisibility(View.GONE);
                    }
                    showToast("获取数据失败");
                    break;

                case -1:
                    if (!drawerOpen) {
                        brandProgress.stopSpinning();
                        brandProgress.setVisibility(View.GONE);
                    } else {
                        coverProgress.stopSpinning();
                        coverProgress.setVisibility(View.GONE);
                    }
                    showToast("连接服务器超时，请检查网络后重试");
                    break;

                case 1:
                    if (!drawerOpen) {
                        brands = (List<BrandCar>) msg.obj;

                        // An empty list only stops the spinner and shows a toast, so nothing
                        // further loads.
                        if (brands.size() > 0) {
                            showBrandList();
                        } else {
                            brandProgress.stopSpinning();
                            brandProgress.setVisibility(View.GONE);
                            showToast("服务器暂无数据");
                        }
                    } else {
                        covers = (List<BrandCarCover>) msg.obj;

                        if (covers.size() > 0) {
                            showCoverList();
                        } else {
                            coverProgress.stopSpinning();
                            coverProgress.setVisibility(View.GONE);
                            showToast("服务器暂无数据");
                        }
                    }
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_car_action);

        // A missing extra gives 0, which takes the final else branch on a series tap.
        pickType = getIntent().getIntExtra("type", 0);

        initUIAcionBar("选择关联车型");
        brandList = (PinnedHeaderListView) findViewById(R.id.select_car_brand_lv);
        brandSideBar = (SelectCarBrandSideBar) findViewById(R.id.select_car_brand_sb);
        brandProgress = (ProgressWheel) findViewById(R.id.select_car_brand_pw);
        coverList = (PinnedHeaderListView) findViewById(R.id.select_car_cover_lv);
        coverProgress = (ProgressWheel) findViewById(R.id.select_car_cover_pw);
        drawerLayout = (DrawerLayout) findViewById(R.id.select_car_brand_drawer_layout);

        // Locked closed so the drawer cannot be swiped open; it opens only from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Unlocked while open so the user can swipe it shut.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // A swipe close resets the flag, so the next loader result goes to the brand list.
                drawerOpen = false;
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        });
        brandProgress.setText("loading");
        brandProgress.startSpinning();
        // Only the brand spinner starts here; loadCovers starts the series spinner.
        coverProgress.setText("loading");

        // 创建一个TextView
        floatingLabel = (TextView) LayoutInflater.from(SelectCarAction.this).inflate(R.layout.fragment_find_brand_listview_remind, null);
        // Stays invisible until the sidebar shows it.
        floatingLabel.setVisibility(View.INVISIBLE);

        // 获得显示设备的WindowManager
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // 获得WindowManager.LayoutParams，并设置参数
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_APPLICATION, LayoutParams.FLAG_NOT_TOUCHABLE
                | LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Added as a non-touchable, non-focusable overlay. onDestroy removes it.
        windowManager.addView(floatingLabel, layoutParams);
        // Loads brands only when the list is empty; otherwise it shows the list it already has.
        if (ListUtil.isEmpty(brands)) {

            brandLoader = new BrandCarListLoader(handler);
            brandLoader.load();
        } else {
            showBrandList();
        }
    }

    /**
     * Hides the brand spinner and fetches the hot and full brand lists through loadChooseCar. Row
     * clicks open the drawer. Position 0 loads nothing, and row n maps to entry n - 1 of brands.
     */
    private void showBrandList() {

        brandProgress.stopSpinning();
        brandProgress.setVisibility(View.GONE);
        brandList.setVisibility(View.VISIBLE);

        loadChooseCar();

        brandList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Set before the load so the handler routes the series result to the drawer list.
                drawerOpen = true;
                drawerLayout.openDrawer(Gravity.RIGHT);


                if (position > 0) {
                    selectedBrandIndex = position - 1;

                    carLogoUrl = "http://www.autoimages.example/file/a/carlogo/" + brands.get(position - 1).getId() + "/" + brands.get(position - 1).getId() + "_2.png";
                    loadCovers(brands.get(position - 1).getId());
                }
            }
        });
    }

    /**
     * Creates a new loader for each brand and queries it with the brand id and the saved
     * "selectCityCode" preference (default 0). The previous series list stays hidden until the
     * handler calls showCoverList.
     */
    public void loadCovers(int brandId) {

        coverProgress.startSpinning();
        coverProgress.setVisibility(View.VISIBLE);
        coverList.setVisibility(View.GONE);
        coverLoader = new BrandCarDetailLoader(handler);
        coverLoader.setQuery(brandId,
                LocalApplication.getInstance().preferences.getInt("selectCityCode", 0));
        coverLoader.load();

    }

    /**
     * Replaces the adapter on every load. The adapter also serves as scroll listener for the
     * pinned header.
     */
    private void showCoverList() {

        coverProgress.stopSpinning();
        coverProgress.setVisibility(View.GONE);
        coverList.setVisibility(View.VISIBLE);
        coverAdapter = new BrandCoverAdapter(this, covers, coverList);
        coverList.setAdapter(coverAdapter);
        coverList.setOnScrollListener(coverAdapter);
        coverList.setPinnedHeaderView(LayoutInflater.from(SelectCarAction.this).inflate(R.layout.fragment_find_cover_listview_head, coverList, false));

        coverList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Stored so onActivityResult can read the same series once SeriesListAction
                // returns.
                selectedCoverIndex = position;
                if (pickType == 5 || pickType == 1) {

                    // Rows whose dealer price is the "未上市" (not yet on sale) marker ignore the
                    // tap.
                    if (!covers.get(position).getDealer_price().equals("未上市")) {
                        // The series id is saved in shared preferences before SeriesListAction
                        // opens. Request code 1 is the one onActivityResult handles.
                        LocalApplication.getInstance().editor.putInt("cppDetailId", covers.get(position).getId());
                        LocalApplication.getInstance().editor.commit();
                        Intent intent = new Intent(SelectCarAction.this,
                                SeriesListAction.class);
                        intent.putExtra("id", covers.get(position).getAlias_id());
                        intent.putExtra("name", covers.get(position).getAlias_name());
                        startActivityForResult(intent, 1);
                    }

                } else if (pickType == 2) {

                    // Types 2 and 6 build the same result. Ids become strings through ""
                    // concatenation, and a missing picture falls back to a cover image path built
                    // from the alias id with suffix _6.
                    Intent data = new Intent();
                    data.putExtra("cpp_id", "" + covers.get(position).getId());
                    data.putExtra("cpp_name", "" + covers.get(position).getName());
                    data.putExtra("carlogo", carLogoUrl);
                    if (!TextUtils.isEmpty(covers.get(position).getPicture()))
                        data.putExtra("picture", "" + covers.get(position).getPicture());
                    else
                        data.putExtra("picture", "http://www.autoimages.example/file/a/carcover/" + covers.get(position).getAlias_id() + "/" + covers.get(position).getAlias_id() + "_6.jpg");
                    data.putExtra("usercarid", "" + covers.get(position).getAlias_id());
                    data.putExtra("usercarname", covers.get(position).getAlias_name());
                    SelectCarAction.this.setResult(RESULT_OK, data);
                    SelectCarAction.this.finish();
                } else if (pickType == 6) {

                    Intent data = new Intent();
                    data.putExtra("cpp_id", "" + covers.get(position).getId());
                    data.putExtra("cpp_name", "" + covers.get(position).getName());
                    data.putExtra("carlogo", carLogoUrl);
                    if (!TextUtils.isEmpty(covers.get(position).getPicture()))
                        data.putExtra("picture", "" + covers.get(position).getPicture());
                    else
                        data.putExtra("picture", "http://www.autoimages.example/file/a/carcover/" + covers.get(position).getAlias_id() + "/" + covers.get(position).getAlias_id() + "_6.jpg");
                    data.putExtra("usercarid", "" + covers.get(position).getAlias_id());
                    data.putExtra("usercarname", covers.get(position).getAlias_name());
                    SelectCarAction.this.setResult(RESULT_OK, data);
                    SelectCarAction.this.finish();
                } else {
                    // Other types use different keys, add the brand from selectedBrandIndex and
                    // the dealer price, and fall back to the _3 cover image.
                    Intent data = new Intent();
                    data.putExtra("cppId", "" + covers.get(position).getId());
                    data.putExtra("cppName", "" + covers.get(position).getName());

                    data.putExtra("cpp_DID", "" + covers.get(position).getAlias_id());
                    data.putExtra("cpp_DName",
                            "" + covers.get(position).getAlias_name()
                    );

                    // selectedBrandIndex comes from the last brand-row tap or the hot-brand lookup
                    // in onBrandClick.
                    data.putExtra("cppIdA", "" + brands.get(selectedBrandIndex).getId());
                    data.putExtra("cppNameA", "" + brands.get(selectedBrandIndex).getName());

                    if (!TextUtils.isEmpty(covers.get(position).getPicture()))
                        data.putExtra("img", "" + covers.get(position).getPicture());
                    else
                        data.putExtra("img", "http://www.autoimages.example/file/a/carcover/" + covers.get(position).getAlias_id() + "/" + covers.get(position).getAlias_id() + "_3.jpg");

                    data.putExtra("price", "" + covers.get(position).getDealer_price());
                    SelectCarAction.this.setResult(RESULT_OK, data);
                    SelectCarAction.this.finish();
                }

            }

        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the overlay added in onCreate.
        if (windowManager != null)
            windowManager.removeView(floatingLabel);

        drawerOpen = false;
    }

    /**
     * Called on each showBrandList. On success it builds the brand adapter from allList and
     * hotlist, with this activity as the hot-brand click listener, then links the sidebar to the
     * list and the floating label. On failure it shows only a toast, because showBrandList has
     * already hidden the spinner.
     */
    private void loadChooseCar() {
        CarApi carApi = CarApi.getInstance();
        carApi.loadHotBrands(new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                chooseCar = (ChooseCar) o;
                brandAdapter = new BrandAdapter(SelectCarAction.this,
                        chooseCar.allList, chooseCar.hotlist, SelectCarAction.this);
                brandList.setAdapter(brandAdapter);
                brandList.setOnScrollListener(brandAdapter);
                brandList.setPinnedHeaderView(LayoutInflater.from(SelectCarAction.this).inflate(R.layout.fragment_find_brand_listview_head, brandList, false));
                brandProgress.setVisibility(View.GONE);
                brandList.setVisibility(View.VISIBLE);

                brandSideBar.setVisibility(View.VISIBLE);
                brandSideBar.setTextView(floatingLabel);
                brandSideBar.setListView(brandList);
            }

            @Override
            public void onFailure(String msg) {
                showToast("获取数据失败");
            }
        });
    }

    /**
     * Handles a tap on a hot brand. It opens the drawer, finds the matching entry in brands to set
     * selectedBrandIndex, and loads that brand's series.
     */
    @Override
    public void onBrandClick(int position) {

        drawerOpen = true;
        drawerLayout.openDrawer(Gravity.RIGHT);
        carLogoUrl = "http://www.autoimages.example/file/a/carlogo/" + chooseCar.hotlist.get(position).getId() + "/" + chooseCar.hotlist.get(position).getId() + "_2.png";
        // Hot ids are strings and are compared with String.valueOf of each int id. The loop does
        // not stop early, so the last match wins, and with no match the previous index stays.
        for (int i = 0; i < brands.size(); i++)
            if (String.valueOf(brands.get(i).getId()).equals(chooseCar.hotlist.get(position).getId()))
                selectedBrandIndex = i;
        // The string id is converted with Integer.valueOf for the loader.
        loadCovers(Integer.valueOf(chooseCar.hotlist.get(position).getId()));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (pickType == 5) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("carName", data.getStringExtra("carName"));
                        resultIntent.putExtra("carPrice", data.getDoubleExtra("carPrice", 0.0));
                        resultIntent.putExtra("cppId", "" + covers.get(selectedCoverIndex).getId());
                        resultIntent.putExtra("cppName", "" + covers.get(selectedCoverIndex).getName());

                        resultIntent.putExtra("cppIdA", "" + brands.get(selectedBrandIndex).getId());
                        resultIntent.putExtra("cppNameA", "" + brands.get(selectedBrandIndex).getName());

                        resultIntent.putExtra("cpp_DID", "" + covers.get(selectedCoverIndex).getAlias_id());
                        resultIntent.putExtra("cpp_DName",
                                "" + covers.get(selectedCoverIndex).getAlias_name()
                        );
                        resultIntent.putExtra("carDetailId", data
                                .getStringExtra("carDetailId"));
                        resultIntent.putExtra("cppDetailId", data
                                .getStringExtra("cppDetailId"));
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    } else if (pickType == 1) {
                        CarPkModel pk = (CarPkModel) data.getSerializableExtra("model");
                        // Allows at most 8 stored models. With 7 stored, an eighth is saved; with
                        // 8, a toast shows and the activity closes.
                        if (compareStore.findAllCarPkModels().size() < 8) {
                            if (compareStore.findCarPkModel(pk.getCarId()) == null) {
                                compareStore.saveCarPkModel(pk);
                                finish();
                            } else {
                                // A model whose car id is already stored is refused, and the
                                // activity stays open.
                                showToast("不能选择相同的车辆进行对比");
                            }
                        } else {
                            showToast("最多选择8辆进行对比");
                            finish();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open drawer; only a later one closes the activity.
        if (drawerOpen) {
            drawerLayout.closeDrawers();
            drawerOpen = false;
        } else {
            finish();
        }
    }

}
