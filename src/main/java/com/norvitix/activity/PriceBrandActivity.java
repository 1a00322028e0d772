/*
 * Shows a searchable brand list, then a slide-in list of sub-brands for the tapped brand, and
 * returns the chosen sub-brand to the caller as the activity result. onCreate starts the brand
 * request. The shared handler receives both requests' replies and uses isCover to decide which
 * list the message is for. Typing in the search box filters brandList in place against the full
 * copy in tmpBrandList. A brand tap sets isCover, slides in the content panel and starts the
 * sub-brand request. While the panel is open, a rightward fling closes it.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.R;
import com.norvitix.adapter.BrandCarAdapter;
import com.norvitix.adapter.BrandCoverAdapter;
import com.norvitix.entity.BrandCar;
import com.norvitix.entity.BrandCarCover;
import com.norvitix.http.AsyncHttpGetBrandCar;
import com.norvitix.http.AsyncHttpGetBrandCoverCar;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;
import com.norvitix.view.PinnedHeaderListView;
import com.norvitix.view.ProgressWheel;
import com.norvitix.view.SelectCarBrandSideBar;

import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 报价品牌选择列表
 */
@SuppressWarnings("unchecked")
public class PriceBrandActivity extends FinalActivity {

    @ViewInject(id = R.id.price_brand_activity_pw)
    ProgressWheel price_brand_activity_pw;

    @ViewInject(id = R.id.price_brand_activity_llyt_back, click = "onClick")
    LinearLayout price_brand_activity_llyt_back;

    @ViewInject(id = R.id.price_brand_activity_lv)
    PinnedHeaderListView price_brand_activity_lv;

    @ViewInject(id = R.id.price_brand_activity_et)
    EditText price_brand_activity_et;

    @ViewInject(id = R.id.price_brand_activity_llyt_content)
    LinearLayout price_brand_activity_llyt_content;

    /**
     * Second pinned-header list, inside the slide-in content panel; it shows the sub-brands of the
     * tapped brand and has its own progress wheel, price_brand_activity_pw2.
     */
    @ViewInject(id = R.id.price_brand_activity_lv2)
    PinnedHeaderListView price_brand_activity_lv2;

    @ViewInject(id = R.id.price_brand_activity_sb)
    SelectCarBrandSideBar price_brand_activity_sb;

    @ViewInject(id = R.id.price_brand_activity_pw2)
    ProgressWheel price_brand_activity_pw2;

    private AsyncHttpGetBrandCar getBrandCar; //查询品牌网络请求
    private AsyncHttpGetBrandCoverCar getBrandCoverCar; //查询子品牌网络请求
    private List<BrandCar> brandList; //品牌的列表数据
    /**
     * Replaced by each successful sub-brand reply; item clicks index into this list by position.
     */
    private List<BrandCarCover> dataList; //子品牌列表数据

    /**
     * Set to true on the first brand tap and reset only in onDestroy, so after the first tap the
     * handler treats every later message as a sub-brand reply.
     */
    private boolean isCover = false; //是否请求的是子品牌列表
    /**
     * Unfiltered copy of every brand received; the search filter rebuilds brandList from it, so it
     * must never be cleared while filtering.
     */
    private List<BrandCar> tmpBrandList = ListUtil.newArrayList(); //品牌列表临时存放的数据

    private BrandCarAdapter brandCarAdapter; //品牌的Adapter
    private BrandCoverAdapter brandCarCoverAdapter; //子品牌的Adapter

    private WindowManager windowManager;
    private TextView dialogText;
    /**
     * Tracks whether the content panel is on screen; dispatchTouchEvent and the search watcher
     * read it.
     */
    private boolean isShow = false; //子品牌展示界面的开关

    /**
     * Receives replies from both network requests on the main thread: what 1 carries a list in
     * obj, 0 means failure and -1 means timeout.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 获取数据成功
                    if (!isCover) {
                        brandList = (List<BrandCar>) msg.obj;
                        // addAll appends rather than replaces, so a second brand reply would add
                        // duplicate rows to the filter source.
                        tmpBrandList.addAll(brandList);
                        if (brandList.size() > 0) {
                            // An empty reply never builds brandCarAdapter, so the search watcher
                            // returns early for the whole lifetime of the activity.
                            initListView();
                        } else {
                            price_brand_activity_pw.stopSpinning();
                            price_brand_activity_pw.setVisibility(View.GONE);
                            Toast.makeText(PriceBrandActivity.this, "服务器暂无数据", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        dataList = (List<BrandCarCover>) msg.obj;
                        if (dataList.size() > 0) {
                            initCoverListView();
                        } else {
                            price_brand_activity_pw2.stopSpinning();
                            price_brand_activity_pw2.setVisibility(View.GONE);
                            // An empty sub-brand reply also slides the panel shut, leaving the
                            // brand list showing.
                            closeContent();
                            Toast.makeText(PriceBrandActivity.this, "服务器暂无数据", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // Failure and timeout take the same steps, hiding whichever wheel belongs to the
                // pending request; they differ only in the toast text.
                case 0: // 获取数据失败
                    if (!isCover) {
                        price_brand_activity_pw.stopSpinning();
                        price_brand_activity_pw.setVisibility(View.GONE);
                    } else {
                        price_brand_activity_pw2.stopSpinning();
                        price_brand_activity_pw2.setVisibility(View.GONE);
                        closeContent();
                    }
                    Toast.makeText(PriceBrandActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case -1: // 连接超时
                    if (!isCover) {
                        price_brand_activity_pw.stopSpinning();
                        price_brand_activity_pw.setVisibility(View.GONE);
                    } else {
                        price_brand_activity_pw2.stopSpinning();
                        price_brand_activity_pw2.setVisibility(View.GONE);
                        closeContent();
                    }
                    Toast.makeText(PriceBrandActivity.this, "连接服务器超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @ViewInject fields are filled when the content view is set, so no view field can be
        // used before this call.
        setContentView(R.layout.price_brand_activity_main);
        // 进度轮相关
        price_brand_activity_pw.setText("loading");
        price_brand_activity_pw.spin();
        // The second wheel only gets its label here; initCoverData starts it spinning.
        price_brand_activity_pw2.setText("loading");

        // A letter bubble is added straight to the WindowManager as an overlay; the side bar
        // receives it in initListView. It starts invisible and must be removed in onDestroy.
        dialogText = (TextView) getLayoutInflater().inflate(
                R.layout.fragment_find_brand_listview_remind, null);
        dialogText.setVisibility(View.INVISIBLE);
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // The not-focusable and not-touchable flags let touches pass through the overlay to the
        // list beneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(dialogText, lp);

        price_brand_activity_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any edit to the search box closes an open sub-brand panel first.
                if (isShow) {
                    closeContent();
                }

                // 品牌列表尚未加载完成时不做过滤
                if (brandList == null || brandCarAdapter == null) {
                    return;
                }

                // Input is uppercased so that it can match the spell field. For example, typing
                // "ab" becomes "AB", which keeps a brand whose spell is "ABC" and also any brand
                // whose name contains "AB".
                String input = s.toString().toUpperCase(Locale.CHINA);
                if (StringUtil.isNotBlank(input)) {
                    // With non-blank input and an empty source list, brandList is left as it is.
                    if (ListUtil.isNotEmpty(tmpBrandList)) {
                        brandList.clear();
                        for (BrandCar brandCar : tmpBrandList) {
                            // Spell is matched by prefix and name by substring. Both getters are
                            // called without a null check.
                            if (brandCar.getNameSpell().startsWith(input) ||
                                    brandCar.getName().contains(input)) {
                                brandList.add(brandCar);
                            }
                        }

                        // When nothing matches, the list and the side bar are hidden and a toast
                        // is shown. Notifying the adapter below still runs.
                        if (ListUtil.isEmpty(brandList)) {
                            price_brand_activity_lv.setVisibility(View.GONE);
                            price_brand_activity_sb.setVisibility(View.GONE);

                            Toast.makeText(PriceBrandActivity.this, "没有找到符合条件的数据", Toast.LENGTH_SHORT).show();
                        } else {
                            price_brand_activity_lv.setVisibility(View.VISIBLE);
                            price_brand_activity_sb.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    price_brand_activity_lv.setVisibility(View.VISIBLE);
                    price_brand_activity_sb.setVisibility(View.VISIBLE);

                    // Blank input restores the full list by copying every brand back from
                    // tmpBrandList.
                    brandList.clear();
                    brandList.addAll(tmpBrandList);
                }

                // The adapter was built over brandList, and the filter changes that list in place,
                // so the adapter is notified here rather than rebuilt.
                brandCarAdapter.notifyDataSetChanged();
            }
        });

        // 获取品牌车型
        getBrandCar = new AsyncHttpGetBrandCar(this.handler);
        // The reply arrives through the handler as a what-1 message with isCover still false.
        getBrandCar.getCar();
    }

    @Override
    protected void onStart() {
        // The detector is rebuilt on each onStart; dispatchTouchEvent uses it only while the panel
        // is shown.
        gestureDetector = new GestureDetector(this, onGestureListener);
        super.onStart();
    }

    /**
     * Named in the back view's ViewInject click attribute; the back button finishes the activity
     * without setting a result.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.price_brand_activity_llyt_back:
                finish();
                break;
        }
    }

    /**
     * 加载品牌ListView
     */
    private void initListView() {
        price_brand_activity_pw.stopSpinning();
        price_brand_activity_pw.setVisibility(View.GONE);
        price_brand_activity_lv.setVisibility(View.VISIBLE);

        // brandList is passed in, so the filter in afterTextChanged changes what this adapter
        // shows.
        brandCarAdapter = new BrandCarAdapter(this, brandList, price_brand_activity_lv);
        // 绑定适配器
        price_brand_activity_lv.setAdapter(brandCarAdapter);
        // The adapter also acts as the scroll listener, which the pinned header list needs in
        // order to update its header.
        price_brand_activity_lv.setOnScrollListener(brandCarAdapter);
        View header = getLayoutInflater().inflate(R.layout.fragment_find_brand_listview_head,
                price_brand_activity_lv, false);
        price_brand_activity_lv.setPinnedHeaderView(header);

        price_brand_activity_sb.setVisibility(View.VISIBLE);
        // 字母选择效果
        price_brand_activity_sb.setTextView(dialogText);
        // The side bar receives both the letter bubble and the list to jump to when a letter is
        // touched.
        price_brand_activity_sb.setListView(price_brand_activity_lv);

        // 事件处理
        price_brand_activity_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                // This flag is set before the request starts, so the reply is routed to the
                // sub-brand branch of the handler.
                isCover = true;
                if (!isShow) {
                    showContent();
                }
                // position indexes the current, possibly filtered brandList, so the id belongs to
                // the row that was visible.
                initCoverData(brandList.get(position).getId());
            }
        });
    }

    /**
     * 调用子品牌查询，并显示进度条
     */
    public void initCoverData(int parent_id) {
        // The sub-brand list is hidden while its wheel spins, so stale rows from an earlier brand
        // are not shown.
        price_brand_activity_pw2.spin();
        price_brand_activity_pw2.setVisibility(View.VISIBLE);
        price_brand_activity_lv2.setVisibility(View.GONE);
        // A new request object is made for each tap, and each one replies to the same handler.
        getBrandCoverCar = new AsyncHttpGetBrandCoverCar(this.handler);
        getBrandCoverCar.setParams(parent_id);
        getBrandCoverCar.getCoverCar();
    }

    /**
     * 加载子品牌ListView
     */
    private void initCoverListView() {
        price_brand_activity_pw2.stopSpinning();
        price_brand_activity_pw2.setVisibility(View.GONE);
        price_brand_activity_lv2.setVisibility(View.VISIBLE);

        // A new adapter is made for each reply because dataList is replaced, not mutated.
        brandCarCoverAdapter = new BrandCoverAdapter(this, dataList, price_brand_activity_lv2);
        // 绑定适配器
        price_brand_activity_lv2.setAdapter(brandCarCoverAdapter);
        price_brand_activity_lv2.setOnScrollListener(brandCarCoverAdapter);
        View header = getLayoutInflater().inflate(R.layout.fragment_find_cover_listview_head,
                price_brand_activity_lv2, false);
        price_brand_activity_lv2.setPinnedHeaderView(header);

        price_brand_activity_lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                    final int position, final long id) {

                Intent intent = new Intent();
                // The chosen sub-brand's id, name and dealer price are returned to the caller with
                // result code 1, and the activity then finishes.
                intent.putExtra("carId", dataList.get(position).getAlias_id());
                intent.putExtra("carName", dataList.get(position).getAlias_name());
                intent.putExtra("carPrice", dataList.get(position).getDealer_price());
                PriceBrandActivity.this.setResult(1, intent);
                PriceBrandActivity.this.finish();
            }
        });
    }
    /**
     * 显示详细品牌选择页
     */
    public void showContent() {
        // The slide-in animation plays while the panel becomes visible.
        price_brand_activity_llyt_content.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.in_from_right));
        price_brand_activity_llyt_content.setVisibility(View.VISIBLE);
        isShow = true;
    }

    /**
     * 隐藏详细品牌页
     */
    public void closeContent() {
        price_brand_activity_llyt_content.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.out_to_right));
        // GONE is set at once, while the slide-out animation runs on the panel.
        price_brand_activity_llyt_content.setVisibility(View.GONE);
        isShow = false;
    }

    private GestureDetector gestureDetector;
    /**
     * Only the horizontal distance of a fling is checked. For example, a fling from x=100 to x=300
     * moves 200 pixels, which is more than 150, so the panel closes. Leftward or short flings do
     * nothing, but the method still returns true.
     */
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (e2.getX() - e1.getX() > 150) {
                closeContent();
            }

            return true;
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // While the panel is shown, the event is first sent to the views so that the lists still
        // scroll and click. It then goes to the gesture detector, whose result is returned.
        if (isShow) {
            super.dispatchTouchEvent(ev);

            return gestureDetector.onTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDestroy() {
        // The overlay bubble was added to the WindowManager, so it is removed here by hand. The
        // flags are then reset to their starting values.
        super.onDestroy();
        // 移除WindowManager的控件
        if (windowManager != null)
            windowManager.removeView(dialogText);

        this.isCover = false;
        this.isShow = false;
    }

}
