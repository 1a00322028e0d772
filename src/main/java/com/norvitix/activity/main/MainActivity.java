package com.norvitix.activity.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mobstat.StatService;
import com.norvitix.api.CityAdApi;
import com.norvitix.api.VersionRequest;
import com.norvitix.activity.EventActivity;
import com.norvitix.activity.GroupBuyActivity;
import com.norvitix.activity.QuotationActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.auth.UnreadCountListener;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.activity.buycar.WantBuyCarFragment;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.friendcircle.FriendCircleFragment;
import com.norvitix.activity.qctmmain.QcMainFragment;
import com.norvitix.application.LocalApplication;
import com.norvitix.application.RongChatManager;
import com.norvitix.cache.CacheManager;
import com.norvitix.entity.BrandCar;
import com.norvitix.entity.CarSetPirce;
import com.norvitix.entity.FilterCar;
import com.norvitix.entity.Version;
import com.norvitix.exception.CUEHandler;
import com.norvitix.fragment.FindFragment;
import com.norvitix.mypage.MyPageFragment;
import com.norvitix.service.DownloadService;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.ClickTracker;
import com.norvitix.util.ListUtil;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * Host screen with five bottom tabs. Each tab's fragment is created on first use, added once, and
 * afterwards only hidden or shown, so its state survives tab switches. Also receives location
 * fixes and local database upgrade callbacks.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseFragmentActivity implements
        AMapLocationListener, FinalDb.DbUpdateListener {
    private VersionRequest versionChecker;
    private FindFragment findFragment;// 找车Fragment
    private FriendCircleFragment circleFragment;
    private MyPageFragment myOwnFragment;
    private Fragment cachedFragment;
    ImageView findIcon;
    TextView findText;
    TextView unreadText;
    ImageView newsIcon;
    TextView newsText;
    ImageView favorableIcon;
    TextView favorableText;
    ImageView kancheIcon;
    TextView kancheText;
    // 圈子消息
    private TextView circleMsgText;
    /**
     * 我的
     */
    ImageView selfIcon;
    TextView selfText;
    /**
     * 品牌信息
     */
    public List<BrandCar> brandCars;// 品牌
    /**
     * Fragment事务管理器
     */
    private FragmentTransaction transaction;
    /**
     * Fragment
     */
    private QcMainFragment qcMainFragment;// 车商城
    // 想买车
    private WantBuyCarFragment wantBuyCarFragment;
    /**
     * 返回键计时
     */
    private long lastBackPressTime = 0;
    /**
     * 地图定位
     */
    public AMapLocationClientOption locationOption = null;
    private AMapLocationClient locationClient = null;
    private Handler handler = new Handler();
    private Fragment currentFragment;// 当前选中的Fragment
    public List<FilterCar> filterCars = ListUtil.newArrayList();
    public List<List<CarSetPirce>> carSetPrices = ListUtil.newArrayList();
    private boolean switchToFind = false;
    private int fragmentIndex = 0;// 启动时选中的页面
    private PackageManager packageManager;
    private PackageInfo packageInfo;
    private String currentVersion;
    private Version latestVersion = new Version();
    private LocalApplication app2;
    // 升级
    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            //msg.obj记录服务端最新的版本信息
            switch (msg.what) {
                // what is -1 when the request fails and 1 when msg.obj holds the server Version.
                // Any other value is ignored.
                case -1:
                    Toast.makeText(getApplicationContext(),"连接服务器超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    latestVersion = (Version) msg.obj;
                    // latestVersion is stored before this check so onRequestPermissionsResult can
                    // show the prompt after the grant. Returning here leaves the dialog to that
                    // callback.
                    if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1);
                        return;
                    }

                    // Plain string inequality, not an ordering: any different versionName, older
                    // or newer, triggers the prompt.
                    if (!currentVersion.equals(latestVersion.getVersion())) {//依据版本信息，给出是否需要升级的判断
                        // isDownload is set once the user taps the update button. Nothing in this
                        // class clears it, so after that the prompt is not shown again.
                        if (!LocalApplication.getInstance().prefs.getBoolean("isDownload", false)) {
                            new AlertDialog.Builder(MainActivity.this)
                                    .setMessage(Html
                                            .fromHtml("<p><font color='#c40000'><strong>发现新版本！</strong></font></p>"
                                                    + latestVersion
                                                    .getUpdate_content()))
                                    .setPositiveButton("更新",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent startIntent = new Intent(
                                                            MainActivity.this,
                                                            DownloadService.class);
                                                    // The flag is written only on the positive button.
                                                    // Cancelling leaves it false, so the prompt returns
                                                    // on the next version check.
                                                    startService(startIntent);
                                                    LocalApplication
                                                            .getInstance().editor
                                                            .putBoolean(
                                                                    "isDownload",
                                                                    true);
                                                    LocalApplication
                                                            .getInstance().editor
                                                            .commit();
                                                }
                                            })
                                    .setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                    .create().show();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.norvitix_main);
        app2 = (LocalApplication) this.getApplicationContext();
        bindViews();
        registerFriendCircleReceiver();

        // Without read-storage permission, the database, location and city sync are deferred to
        // onRequestPermissionsResult.
        if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1);
        } else {
            // Version 6 with this activity as listener: opening an older database file routes
            // through onUpgrade.
            LocalApplication.getInstance().db = FinalDb.create(this, "norvitix",
                    true, 6, this);

            initLocation();

            CityAdApi.getInstance().syncCities();
        }

        reportDeviceInfo();
        // 版本号
        packageManager = getApplicationContext().getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(
                    this.getPackageName(), 0);
            currentVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        transaction = getSupportFragmentManager().beginTransaction();
        removeFragments();
        // Tab indices match selectTab: 0 mall, 1 find, 2 the tab under norvitix_llyt_kanche, 3
        // circle, 4 self. A missing extra or any other value opens tab 0.
        fragmentIndex = getIntent().getIntExtra("fragmentNum", 0);
        switch (fragmentIndex) {
            case 0:
                onClick(findViewById(R.id.norvitix_llyt_news));
                break;
            case 1:
                onClick(findViewById(R.id.norvitix_llyt_find));
                break;
            case 2:
                onClick(findViewById(R.id.norvitix_llyt_kanche));
                break;
            case 3:
                onClick(findViewById(R.id.norvitix_llyt_favorable));
                break;
            case 4:
                onClick(findViewById(R.id.norvitix_llyt_self));
                break;
            default:
                onClick(findViewById(R.id.norvitix_llyt_news));
                break;
        }

        // fetch version update
        versionChecker = new VersionRequest(updateHandler);
        versionChecker.appendType(1);
        versionChecker.fetch();

        // Set only after the startup connect has been issued. onResume therefore never reconnects
        // before onCreate has finished.
        initialized = true;

        connectRongIm();

        handlePushIntent();

        if (!TextUtils.isEmpty(getIntent().getStringExtra("action"))) {
            handleActionIntent();
        }

        CUEHandler.getInstance().init(this);


        registerUnreadListener();
    }

    private void initLocation() {
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationClient.setLocationListener(this);
        locationOption
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 10 × 60 × 1000 = 600000 ms, one fix every ten minutes in battery-saving mode.
        locationOption.setInterval(10 * 60 * 1000L);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    private void updateUnreadCount() {

        // This listener covers SYSTEM and PRIVATE conversations only. The total count is broadcast
        // as "get_rongim_msg_count" with the extra "totalUnreadCount", and any count above zero
        // shows the red dot.
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new UnreadBadgeListener(), Conversation.ConversationType.SYSTEM, Conversation.ConversationType.PRIVATE);
        int count = RongIM.getInstance().getRongIMClient().getTotalUnreadCount();
        Intent intent = new Intent();
        intent.setAction("get_rongim_msg_count");
        intent.putExtra("totalUnreadCount", count);
        sendBroadcast(intent);

        if (count > 0) {
            msgRedCircle.setVisibility(View.VISIBLE);
        } else {
            msgRedCircle.setVisibility(View.GONE);
        }
    }

    /**
     * Only ever hides the unread label, when the count drops to zero. It never makes the label
     * visible.
     */
    private class UnreadBadgeListener extends UnreadCountListener {

        @Override
        public void onMessageIncreased(int count) {
            super.onMessageIncreased(count);

            if (count == 0) {
                unreadText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * pOldVersion is not consulted; every ALTER is attempted on every upgrade. Each one sits in
     * its own try so that a column that already exists fails alone and the remaining columns are
     * still added.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int pOldVersion, int pNewVersion) {
        LogUtils.debug("TAG", "开始升级数据库 version:" + pNewVersion);
        try {
            db.execSQL("ALTER TABLE search_record ADD COLUMN offerCount integer");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("ALTER TABLE search_record ADD COLUMN dealer_price varchar(32)");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both create calls in this class pass 6, so these version 3 blocks always run here.
        if (pNewVersion >= 3) {
            try {
                db.execSQL("ALTER TABLE car_history ADD COLUMN cppId integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (pNewVersion >= 3) {
            try {
                db.execSQL("ALTER TABLE car_history ADD COLUMN offerCount integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (pNewVersion >= 3) {
            try {
                db.execSQL("ALTER TABLE news_historys ADD COLUMN name varchar(32)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (pNewVersion >= 3) {
            try {
                db.execSQL("ALTER TABLE ALLCITY ADD COLUMN city_spell varchar(32)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void bindViews() {

        findViewById(R.id.norvitix_llyt_find).setOnClickListener(this);
        findIcon = (ImageView) findViewById(R.id.norvitix_iv_find);
        findText = (TextView) findViewById(R.id.norvitix_tv_find);
        unreadText = (TextView) findViewById(R.id.norvitix_tv_unread);

        findViewById(R.id.norvitix_llyt_news).setOnClickListener(this);
        newsIcon = (ImageView) findViewById(R.id.norvitix_iv_news);
        newsText = (TextView) findViewById(R.id.norvitix_tv_news);

        findViewById(R.id.norvitix_llyt_favorable).setOnClickListener(this);
        favorableIcon = (ImageView) findViewById(R.id.norvitix_iv_favorable);
        favorableText = (TextView) findViewById(R.id.norvitix_tv_favorable);

        findViewById(R.id.norvitix_llyt_kanche).setOnClickListener(this);
        kancheIcon = (ImageView) findViewById(R.id.norvitix_iv_kanche);
        kancheText = (TextView) findViewById(R.id.norvitix_tv_kanche);
        circleMsgText = (TextView) findViewById(R.id.norvitix_iv_circle_msg);

        findViewById(R.id.norvitix_llyt_self).setOnClickListener(this);
        selfIcon = (ImageView) findViewById(R.id.norvitix_iv_self);
        selfText = (TextView) findViewById(R.id.norvitix_tv_self);

        msgRedCircle  = findViewById(R.id.view_msg_red_circle);

    }

    @Override
    public void onClick(View view) {

        // A FragmentTransaction can be committed only once, so every click begins a new one.
        transaction = getSupportFragmentManager().beginTransaction();
        switch (view.getId()) {
            // 车商城
            case R.id.norvitix_llyt_news:
                selectTab(0);
                if (null == qcMainFragment) {
                    qcMainFragment = new QcMainFragment();
                }
                // Tapping the tab that is already current hides and then shows the same fragment
                // in one transaction. It ends up visible.
                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                }
                currentFragment = qcMainFragment;
                // Adding only when the fragment is not attached keeps a second copy out of the
                // container, including fragments re-linked by onAttachFragment.
                if (!currentFragment.isAdded()) {
                    transaction.add(R.id.norvitix_flyt_content, currentFragment);
                } else {
                    transaction.show(currentFragment);
                }
                transaction.commit();
                StatService.onEvent(context, "Tabbar_MallC", "车商城");
                break;
            case R.id.norvitix_llyt_find:
                selectTab(1);
                if (null == findFragment) {
                    findFragment = new FindFragment();
                }
                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                }
                currentFragment = findFragment;
                if (!currentFragment.isAdded()) {
                    transaction.add(R.id.norvitix_flyt_content, currentFragment);
                } else {
                    transaction.show(currentFragment);
                }
                transaction.commit();
                StatService.onEvent(context, "Tabbar_inquiryC", "选车询价");
                break;
            case R.id.norvitix_llyt_kanche:
                selectTab(2);
                if (null == wantBuyCarFragment) {
                    wantBuyCarFragment = new WantBuyCarFragment();
                }
                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                }
                currentFragment = wantBuyCarFragment;
                if (!currentFragment.isAdded()) {
                    transaction.add(R.id.norvitix_flyt_content, currentFragment);
                } else {
                    transaction.show(currentFragment);
                }
                transaction.commit();
                break;
            case R.id.norvitix_llyt_favorable:
                selectTab(3);
                if (null == circleFragment) {
                    circleFragment = new FriendCircleFragment();
                }
                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                }
                currentFragment = circleFragment;
                if (!currentFragment.isAdded()) {
                    transaction.add(R.id.norvitix_flyt_content, currentFragment);
                } else {
                    transaction.show(currentFragment);
                }
                transaction.commit();
                break;
            case R.id.norvitix_llyt_self:
                selectTab(4);
                if (null == myOwnFragment) {
                    myOwnFragment = new MyPageFragment();
                }
                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                }
                currentFragment = myOwnFragment;
                if (!currentFragment.isAdded()) {
                    transaction.add(R.id.norvitix_flyt_content, currentFragment);
                } else {
                    transaction.show(currentFragment);
                }
                transaction.commit();
                break;
            default:
                break;
        }
    }

    /**
     * Fragment移除
     */
    private void removeFragments() {
        if (null != qcMainFragment) {
            transaction.remove(qcMainFragment);
        }
        if (null != findFragment) {
            transaction.remove(findFragment);
        }
        if (null != circleFragment) {
            transaction.remove(circleFragment);
        }
        if (null != cachedFragment) {
            transaction.remove(cachedFragment);
        }
        if (null != myOwnFragment) {
            transaction.remove(myOwnFragment);
        }
    }

    /**
     * Sets the chosen tab's selected icon and colour and resets the other four. An index outside
     * 0..4 changes nothing. Adding a tab means editing every case.
     */
    private void selectTab(int index) {
        switch (index) {
            case 0:
                newsIcon.setImageResource(R.drawable.norvitix_ic_news_selected);
                newsText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_choose));
                findIcon.setImageResource(R.drawable.norvitix_ic_find);
                findText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_unchoose));
                favorableIcon
                        .setImageResource(R.drawable.norvitix_ic_favorable);
                favorableText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_unchoose));

                kancheIcon.setImageResource(R.drawable.norvitix_ic_kanche);
                kancheText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_unchoose));

                selfIcon.setImageResource(R.drawable.norvitix_ic_self);
                selfText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_unchoose));
                break;
            case 1:
                findIcon.setImageResource(R.drawable.norvitix_ic_find_selected);
                findText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_choose));
                newsIcon.setImageResource(R.drawable.norvitix_ic_news);
                newsText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_unchoose));
                favorableIcon
                        .setImageResource(R.drawable.norvitix_ic_favorable);
                favorableText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_unchoose));

                kancheIcon.setImageResource(R.drawable.norvitix_ic_kanche);
                kancheText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_unchoose));

                selfIcon.setImageResource(R.drawable.norvitix_ic_self);
                selfText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_unchoose));
                break;
            case 2:

                kancheIcon
                        .setImageResource(R.drawable.norvitix_ic_kanche_selected);
                kancheText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_choose));

                findIcon.setImageResource(R.drawable.norvitix_ic_find);
                findText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_unchoose));

                newsIcon.setImageResource(R.drawable.norvitix_ic_news);
                newsText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_unchoose));
                favorableIcon
                        .setImageResource(R.drawable.norvitix_ic_favorable);
                favorableText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_unchoose));


                selfIcon.setImageResource(R.drawable.norvitix_ic_self);
                selfText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_unchoose));
                break;
            case 3:
                favorableIcon
                        .setImageResource(R.drawable.norvitix_ic_favorable_selected);
                favorableText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_choose));
                findIcon.setImageResource(R.drawable.norvitix_ic_find);
                findText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_unchoose));
                newsIcon.setImageResource(R.drawable.norvitix_ic_news);
                newsText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_unchoose));


                kancheIcon.setImageResource(R.drawable.norvitix_ic_kanche);
                kancheText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_unchoose));

                selfIcon.setImageResource(R.drawable.norvitix_ic_self);
                selfText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_unchoose));
                break;
            case 4:
                selfIcon.setImageResource(R.drawable.norvitix_ic_self_selected);
                selfText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_choose));
                findIcon.setImageResource(R.drawable.norvitix_ic_find);
                findText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_unchoose));
                newsIcon.setImageResource(R.drawable.norvitix_ic_news);
                newsText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_unchoose));
                favorableIcon
                        .setImageResource(R.drawable.norvitix_ic_favorable);
                favorableText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_unchoose));


                kancheIcon.setImageResource(R.drawable.norvitix_ic_kanche);
                kancheText.setTextColor(getResources().getColor(
                        R.color.norvitix_cl_unchoose));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // 选车询价页自行处理返回键时不退出
        if (currentFragment != findFragment || !findFragment.isBrandFilterActive()) {
            // Clearing the pending push target here keeps handlePushIntent from replaying an old
            // notification on the next start.
            LocalApplication.getInstance().editor.putInt("zsmc_push_id", -1);// 重置消息跳转页面。
            LocalApplication.getInstance().editor.putInt("zsmc_push_type", -1);// 重置消息跳转页面。
            LocalApplication.getInstance().editor.commit();

            long nowBackPressTime = System.currentTimeMillis();
            // Two-second window. Presses at 0 ms and 1500 ms exit. Presses at 0 ms and 2500 ms
            // give a second toast and restart the window from 2500. lastBackPressTime starts at 0,
            // so the first press always toasts.
            if (nowBackPressTime - lastBackPressTime > 2 * 1000) {
                showToast("再按一次退出程序");
                lastBackPressTime = nowBackPressTime;

            } else {
                // quit
                RongIM.getInstance().disconnect();

                // The chat connection is closed before the process is ended.
                finish();
                System.exit(0);
            }
        }

    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }

    /**
     * 定位回调
     */

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Only error code 0 counts as a fix. Anything else, or a null location, is only logged.
        if (aLocation != null && aLocation.getErrorCode() == 0) {
            Double geoLat = aLocation.getLatitude();
            Double geoLng = aLocation.getLongitude();
            String cityCode = "";
            String desc = "";
            Bundle bundle = aLocation.getExtras();
            if (bundle != null) {
                cityCode = bundle.getString("citycode");
                desc = bundle.getString("desc");
            }
            String str = ("定位成功:(" + geoLng + "," + geoLat + ")"
                    + "\n精    度    :" + aLocation.getAccuracy() + "米"
                    + "\n定位方式:" + aLocation.getProvider() + "\n定位时间:"
                    + aLocation.getTime() + "\n城市编码:" + cityCode + "\n位置描述:"
                    + desc + "\n省:" + aLocation.getProvince() + "\n市:"
                    + aLocation.getCity() + "\n区(县):" + aLocation.getDistrict()
                    + "\n区域编码:" + aLocation.getAdCode());
            Log.e("TAG","location:" + str);
            // Read before the auto-save below. On the very first fix this is still empty, so the
            // switch prompt is skipped.
            String tmpCity = LocalApplication.getInstance().prefs.getString(
                    "selectCity", "");
            String currentDate = new SimpleDateFormat("yyyy-MM-dd")
                    .format(new Date());
            String hasShow = LocalApplication.getInstance().prefs.getString(
                    "changeCity", "");
            // The trailing city character is stripped before the name is looked up, e.g. "北京市"
            // becomes "北京".
            String selectCity = aLocation.getCity().replace("市", "");
            int regionCode = CityAdApi.getInstance().getRegionIdByName(
                    selectCity);
            int selectCode = Integer.valueOf(LocalApplication.getInstance().prefs
                    .getInt("selectCityCode", -1));
            // The stored code defaults to -1. Zero or below means no city has been chosen yet, so
            // the located city and its looked-up code are saved as-is.
            if (selectCode <= 0) {
                LocalApplication.getInstance().editor.putString("selectCity",
                        selectCity);
                LocalApplication.getInstance().editor.putInt("selectCityCode",
                        regionCode);
                LocalApplication.getInstance().editor.commit();
            }

            // Prompt only when a city was saved earlier, it differs from the located one, and no
            // prompt has been shown today.
            if (!TextUtils.isEmpty(tmpCity) && !tmpCity.equals(selectCity)
                    && !currentDate.equals(hasShow)) {
                // The date is stored before the dialog appears, so cancelling also suppresses the
                // prompt until the next calendar day.
                LocalApplication.getInstance().editor.putString("changeCity",
                        currentDate);
                LocalApplication.getInstance().editor.commit();

                // The message re-reads the saved city from prefs when the dialog is built.
                new AlertDialog.Builder(this)
                        .setMessage(
                                "您上次选择的地址是"
                                        + LocalApplication.getInstance().prefs
                                        .getString("selectCity", "")
                                        + "，当前位置是" + selectCity + "，是否需要切换？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The code is looked up again when the user confirms, not
                                        // taken from the earlier lookup.
                                        int regionCode = CityAdApi.getInstance().getRegionIdByName(selectCity);
                                        LocalApplication.getInstance().editor
                                                .putString("selectCity",
                                                        selectCity);
                                        LocalApplication.getInstance().editor
                                                .putInt("selectCityCode",
                                                        regionCode);
                                        // "click" is reset with the city, then REFRESH_CITY tells
                                        // listeners to reload.
                                        LocalApplication.getInstance().editor
                                                .putInt("click", 0);
                                        LocalApplication.getInstance().editor
                                                .commit();

                                        Intent it = new Intent();
                                        it.setAction("REFRESH_CITY");
                                        MainActivity.this.sendBroadcast(it);
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).create().show();
            }

            // Only successful fixes are kept. A failed fix leaves the previous location in place.
            app2.location = aLocation;

        } else {
            Log.e("TAG","location is null");

        }
    }

    private void reportDeviceInfo() {
        // ANDROID_ID is sent with uid and push token. Missing prefs are sent as empty strings.
        // This runs on every onCreate, with or without permission.
        String deviceId =Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String uid =  LocalApplication.getInstance().prefs.getString("uid", "");
        String token =  LocalApplication.getInstance().prefs.getString("push_token", "");
        CityAdApi.getInstance().bindDevice(deviceId, uid, token);
    }

    /**
     * Activity onStart
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Activity onPause
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with release() in onDestroy.
        CacheManager.getInstance(MainActivity.this).pause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handlePushIntent();
        LogUtils.info("main_main", "onNewIntent");
        handleConversationIntent(intent);

    }

    /**
     * Only a URI whose first path segment is "conversationlist" switches to the circle tab.
     * Intents without data are ignored.
     */
    private void handleConversationIntent(Intent intent) {
        Uri data = intent.getData();
        if (data == null) return;
        String path = data.getPathSegments().get(0);
        if (path.equals("conversationlist")) {
            onClick(findViewById(R.id.norvitix_llyt_favorable));

        }
    }

    /**
     * Consumes the push target saved in prefs. It is read and then cleared before anything opens,
     * so each stored push opens at most once.
     */
    private void handlePushIntent() {
        int id = LocalApplication.getInstance().prefs.getInt("zsmc_push_id", -1);
        int type = LocalApplication.getInstance().prefs.getInt("zsmc_push_type", -1);

        LocalApplication.getInstance().editor.putInt("zsmc_push_id", -1);
        LocalApplication.getInstance().editor.putInt("zsmc_push_type", -1);
        LocalApplication.getInstance().editor.commit();

        LogUtils.info("main_main", id + " " + type);
        // -1 is the cleared state. The other listed ids are skipped as well.
        if (id == -1 || id == 0 || id == 5 || id == 6 || id == 7) return;
        Class<?> targetCls = null;
        Intent intentJump = new Intent();
        // Type 1 passes the id as an int. Types 2 and 4 pass it as a string. Type 3 always passes
        // the same fixed id.
        if (type == 1) {
            targetCls = NewsDetailAction.class;
            intentJump.putExtra("id", id);
        } else if (type == 2) {
            targetCls = QuotationActivity.class;
            intentJump.putExtra("id", "" + id);
        } else if (type == 3) {
            targetCls = QuotationActivity.class;
            intentJump.putExtra("id", "9045");
        } else if (type == 4) {
            targetCls = QuotationActivity.class;
            intentJump.putExtra("id", "" + id);
        }
        // NEW_TASK is added to every push jump.
        intentJump.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intentJump.setClass(context, targetCls);
        startActivity(intentJump);
    }

    /**
     * The "action" extra is a JSON object whose "type" picks the screen. Types outside 0..3 open
     * nothing.
     */
    private void handleActionIntent() {
        JSONObject p = JSON.parseObject(getIntent().getStringExtra("action"));
        // String concatenation turns a missing id into the text "null".
        ClickTracker.trackClick(getIntent().getStringExtra("id") + "");

        switch (p.getInteger("type")) {
            case 0: {
                // The url comes from the JSON, but title, image and id come from the launching
                // intent's own extras.
                Intent intent = new Intent(context, AdInfoAction.class);
                intent.putExtra("url", p.getString("url"));
                intent.putExtra("title", getIntent().getStringExtra("title"));
                intent.putExtra("image", getIntent().getStringExtra("image"));
                intent.putExtra("id", getIntent().getStringExtra("id"));

                startActivity(intent);
                break;
            }
            case 1: {
                Intent intent = new Intent(context, NewsDetailAction.class);
                intent.putExtra("id", p.getInteger("id"));
                startActivity(intent);
                break;
            }
            case 2: {
                Intent intent = new Intent(context, EventActivity.class);
                intent.putExtra("cid", "0");
                intent.putExtra("id", p.getString("id"));
                startActivity(intent);
                break;
            }
            case 3: {
                Intent intent = new Intent(context, GroupBuyActivity.class);
                intent.putExtra("cid", "0");
                intent.putExtra("id", p.getString("id"));
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Activity onDestroy
     */

    @Override
    protected void onDestroy() {
        // Before the process is ended: the receiver is unregistered, location is stopped, the
        // cache is released, isExit is set and the pending push target is cleared.
        super.onDestroy();
        unregisterFriendCircleReceiver();
        stopLocation();
        CacheManager.getInstance(MainActivity.this).release();
        LocalApplication.getInstance().editor.putBoolean("isExit", true);
        LocalApplication.getInstance().editor.putInt("zsmc_push_id", -1);// 重置消息跳转页面。
        LocalApplication.getInstance().editor.putInt("zsmc_push_type", -1);// 重置消息跳转页面。
        LocalApplication.getInstance().editor.commit();
        System.exit(0);
    }

    /**
     * Activity onActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 循环登录
     */
    @Override
    public void onResume() {
        super.onResume();

        // The version field is emptied at the start of connectRongIm and receives the chat token
        // from a successful reply. An empty value means no token yet, so each resume asks again.
        if (TextUtils.isEmpty(LocalApplication.getInstance().chatToken) && initialized) {
            connectRongIm();
        }
    }

    public void connectRongIm() {
        // Emptied before the request, so a failed or still-pending request leaves it empty and
        // lets onResume retry.
        LocalApplication.getInstance().chatToken = "";
        // No chat connection is attempted unless a login token is saved.
        if (!TextUtils.isEmpty(LocalApplication.getInstance().prefs.getString("token", ""))) {
            final HashMap<String, String> params = new HashMap<String, String>();

            // A missing uid is sent as "0". Missing nick and head are sent as empty strings.
            params.put("uid",
                    LocalApplication.getInstance().prefs.getString("uid",
                            "0"));
            params.put("userName",
                    LocalApplication.getInstance().prefs.getString("nick",
                            ""));
            params.put("head",
                    LocalApplication.getInstance().prefs.getString("headUrl", ""));


            String endpoint = ApiEndpoints.apiBaseUrl + "chat/gettoken.x?";
            NetworkRequest urlRequest = new NetworkRequest();
            LogUtils.debug("TAG", endpoint + params.toString());
            urlRequest.requestWithAuthCallback(endpoint, params, new ResponseCallback() {
                @Override
                public void onSuccess(final Object response) {
                    // 响应中含聊天token，不写入日志
                    LogUtils.debug("TAG", "gettoken response received");
                    try {

                        org.json.JSONObject jobj = new org.json.JSONObject(response.toString());

                        // "1" marks success. info.result is itself a JSON string, so it is parsed
                        // a second time to get the token.
                        if ("1".equals(jobj.optString("result"))) {

                            org.json.JSONObject infoJobj = new org.json.JSONObject(jobj.getJSONObject("info").optString("result"));

                            app2.chatToken = infoJobj.optString("token");

                            RongIM.connect(app2.chatToken, new RongIMClient.ConnectCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    onConnectSuccess((String) o);
                                }

                                @Override
                                public void onTokenIncorrect() {
                                    LogUtils.debug("TAG", "chat connect fail");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            connectRongIm();
                                        }
                                    });
                                }

                                public void onConnectSuccess(String userId) {

                                    LogUtils.debug("TAG", "chat connect success" + params.toString());
                                    // Re-reads the launching intent once connected, so a
                                    // conversation-list link that arrived earlier still switches
                                    // tabs.
                                    handleConversationIntent(getIntent());

                                    if (null != RongIM.getInstance()) {
                                        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new UnreadCountListener());
                                        RongChatManager.getInstance().initRongIm();
                                        LogUtils.debug("TAG", "set other listener");
                                        updateUnreadCount();
                                    }
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                    LogUtils.debug("TAG", "chat connect error" + errorCode.getMessage());
                                }
                            });

                        } else {
                            showToast("获取token失败");
                        }
                    } catch (Exception e) {
                        LogUtils.info("TAG", "token..............." + e.getMessage());
                    }
                }

                // Network failures are silent. The empty version lets the next onResume try again.
                @Override
                public void onFailure(final String error) {


                }
            });
        }
    }

    /**
     * 选车询价tab
     */
    public void switchToFind() {
        this.switchToFind = true;
        onClick(findViewById(R.id.norvitix_llyt_find));
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // After recreation the framework reattaches the saved fragments. Linking them back to the
        // fields lets onClick show them instead of adding duplicates, and only the first fragment
        // of each type is kept. The one restored visible becomes current, so onClick hides it.
        if (null == currentFragment && !fragment.isHidden()) {
            currentFragment = fragment;
        }
        if (null == qcMainFragment && fragment instanceof QcMainFragment) {
            qcMainFragment = (QcMainFragment) fragment;
        } else if (null == circleFragment && fragment instanceof FriendCircleFragment) {
            circleFragment = (FriendCircleFragment) fragment;
        } else if (null == findFragment && fragment instanceof FindFragment) {
            findFragment = (FindFragment) fragment;
        } else if (null == wantBuyCarFragment
                && fragment instanceof WantBuyCarFragment) {
            wantBuyCarFragment = (WantBuyCarFragment) fragment;
        } else if (null == myOwnFragment
                && fragment instanceof MyPageFragment) {
            myOwnFragment = (MyPageFragment) fragment;
        }
    }

    private boolean needsRuntimePermission() {
        // Above API 22, i.e. API 23 and later, where permissions are granted at runtime.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    private boolean hasPermission(String permission) {
        // Short-circuit: checkSelfPermission is called only on API 23 and later, where it exists.
        return !needsRuntimePermission() || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Request code 1 is used both by the startup request in onCreate and by the update
                // handler, so either result lands here. The database, location client and city
                // sync are started before the grant result is checked, so they run whether the
                // user allows or denies. That is the work onCreate skipped when the permission was
                // missing.
                LocalApplication.getInstance().db = FinalDb.create(this, "norvitix", true, 6, this);

                if (locationClient == null) {
                    initLocation();
                }

                CityAdApi.getInstance().syncCities();

                // An empty result array returns here, after the startup work above has already run
                // but before any update prompt.
                if (grantResults == null || grantResults.length == 0) {
                    return;
                }

                // Only one permission is ever requested with this code, so the first entry decides
                // the outcome.
                boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    // latestVersion is whatever the update handler stored before it asked for
                    // permission. This repeats that handler's comparison, so the prompt still
                    // appears once the grant arrives.
                    if (!TextUtils.isEmpty(latestVersion.getVersion()) && !currentVersion.equals(latestVersion.getVersion())) {//依据版本信息，给出是否需要升级的判断
                        if (!LocalApplication.getInstance().prefs.getBoolean("isDownload", false)) {
                            new AlertDialog.Builder(MainActivity.this)
                                    .setMessage(Html
                                            .fromHtml("<p><font color='#c40000'><strong>发现新版本！</strong></font></p>"
                                                    + latestVersion
                                                    .getUpdate_content()))
                                    .setPositiveButton("更新",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent startIntent = new Intent(
                                                            MainActivity.this,
                                                            DownloadService.class);
                                                    startService(startIntent);
                                                    LocalApplication
                                                            .getInstance().editor
                                                            .putBoolean(
                                                                    "isDownload",
                                                                    true);
                                                    LocalApplication
                                                            .getInstance().editor
                                                            .commit();
                                                }
                                            })
                                    .setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                    .create().show();
                        }
                    }
                } else {
                    // After a denial, a false rationale flag means the system will not show the
                    // request dialog again. The toast then sends the user to the system settings
                    // page.
                    boolean hasShowedDisallow = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (!hasShowedDisallow) {
                        Toast.makeText(context, "权限已拒绝请到设置页面手动开启", Toast.LENGTH_LONG).show();

                    }
                }
                break;
        }
    }

    private void registerFriendCircleReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.get.new.friend.circle");
        intentFilter.addAction("com.clean.friend.circle.news");
        // Priority only changes delivery order for ordered broadcasts.
        intentFilter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(friendCircleReceiver, intentFilter);
    }

    private void unregisterFriendCircleReceiver() {
        if (null != friendCircleReceiver) {
            context.unregisterReceiver(friendCircleReceiver);
        }
    }

    private BroadcastReceiver friendCircleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The new-post action shows the circle badge. The clean action hides it.
            if (intent.getAction().equals("com.get.new.friend.circle")) {
                circleMsgText.setVisibility(View.VISIBLE);
            }
            if (intent.getAction().equals("com.clean.friend.circle.news")) {
                circleMsgText.setVisibility(View.GONE);
            }
        }
    };

    private View msgRedCircle;

    private boolean initialized;

    private void registerUnreadListener() {
        Conversation.ConversationType[] conversationTypes = {
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.DISCUSSION,
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.SYSTEM,
                Conversation.ConversationType.PUBLIC_SERVICE,
                Conversation.ConversationType.APP_PUBLIC_SERVICE
        };
        // Registration runs 500 ms after onCreate. This listener covers six conversation types,
        // unlike the two used in updateUnreadCount.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(unreadCountListener, conversationTypes);
            }
        }, 500);
    }

    public RongIM.OnReceiveUnreadCountChangedListener unreadCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
        @Override
        public void onMessageIncreased(int i) {
            // A zero count hides the red dot. Any other count shows it.
            if (0 == i) {
                msgRedCircle.setVisibility(View.GONE);
            } else {
                msgRedCircle.setVisibility(View.VISIBLE);
            }
        }
    };
}
