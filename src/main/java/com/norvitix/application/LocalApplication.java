/*
 * Sets up the app process: push and analytics flags, Rong IM, the image loader, a shared HTTP
 * client, storage folders, screen size, the area list and a default location. onCreate depends on
 * BaseApplication.onCreate having opened prefs first, since it reads the stored cookie and
 * clearPreferences writes through the shared editor. The last step stores the object in the static
 * instance, and other code reads http, screenWidth, location and the login and user fields through
 * getInstance. Rong IM is started only in the main process and in the "io.rong.push" process. The
 * custom message type, its provider and the crash handler are registered in the main process
 * alone.
 */
package com.norvitix.application;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.baidu.mobstat.StatService;
import com.norvitix.entity.CustomizeMessage;
import com.norvitix.entity.LoginInfo;
import com.norvitix.entity.Lottery;
import com.norvitix.entity.UserInfo;
import com.norvitix.util.AuctionCountDownTimer;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StorageUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.rong.imkit.RongIM;
import io.rong.imlib.ipc.RongExceptionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

public class LocalApplication extends BaseApplication {

    private static LocalApplication instance = null;
    public FinalHttp http = null, finalHttp; // finalHttp: the name some callers use for http

    public RongIM.LocationProvider.LocationCallback getLocationCallback() {
        return locationCallback;
    }

    public void setLocationCallback(RongIM.LocationProvider.LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }

    /**
     * Held here so the code that asks for a location and the code that supplies it can share one
     * callback through the getter and setter.
     */
    private RongIM.LocationProvider.LocationCallback locationCallback;
    public FinalDb db = null;

    public List<AuctionCountDownTimer> pendingTasks = new ArrayList<AuctionCountDownTimer>();


    public LoginInfo loginInfo = null;

    public String hostUrl;
    public UserInfo userInfo;
    public AMapLocation location;
    public Lottery lottery;
    public int screenWidth = 0, screenW; // screenW: the name some callers use for screenWidth
    public int screenHeight = 0;
    public float screenDensity;
    public String chatToken;


    public static String appDir = StorageUtil.getSdCardPath() + "/norvitix";

    public static String rootDir;
    public static String cacheDir;
    public static String tempDir;
    public static String imageDir;

    /**
     * Filled once in onCreate from ListUtil.getAreaList.
     */
    public static List<String[]> areaList;

    /** Cars picked for comparison (id text, label), at most two; and the one car picked for a question. */
    public static List<String[]> carMapList = new ArrayList<String[]>();
    public static List<String[]> singleCarList = new ArrayList<String[]>();


    /**
     * Until onCreate reaches its last line, this creates and stores a separate LocalApplication
     * that has not run onCreate, so its fields hold their defaults.
     */
    public static LocalApplication getInstance() {
        if (instance == null) {
            instance = new LocalApplication();
        }

        return instance;
    }

    @Override
    public void onCreate() {
        // Must run first because it assigns prefs and editor, which the cookie read below and
        // clearPreferences both use.
        super.onCreate();

        StatService.setDebugOn(false);
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        initIm();

        initImageLoader(getApplicationContext());

        // http and finalHttp refer to one client, so the timeout and Cookie header set below apply
        // under either name.
        finalHttp = http = new FinalHttp();
        // 设置超时
        http.configTimeout(60 * 1000);
        // 设置头部
        String cookie = prefs.getString("cookie", "");
        // The header is added only when a cookie was stored. With the default "", requests go out
        // with no Cookie header, and a stored value such as abc123 becomes "JSESSIONID=abc123".
        if (!"".equals(cookie)) {
            http.addHeader("Cookie", "JSESSIONID=" + cookie);
        }


        initStorageDirs();

        //获取屏幕宽高
        initScreenSize();

        // isExit is reset to false on every process start, and commit writes it synchronously.
        prefs.edit().putBoolean("isExit", false).commit();

        areaList = ListUtil.getAreaList(this);

        //以成都为默认位置
        initMockLocation();

        // Set only after every init step, so callers that go through getInstance after this point
        // see the measured screen size, the HTTP client and the default location.
        instance = this;


    }

    /**
     * getProcessName is compared with the package name to tell the main process from the push
     * process. If it returns null, neither comparison matches and nothing is initialized.
     */
    private void initIm() {
        //多个进程导致程序初始化多次
        if (getApplicationInfo().packageName.equals(getProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getProcessName(getApplicationContext()))) {

            /*
             * 融云SDK初始化
             */
            RongIM.init(this);

            // The custom notice type and CustomizeMessageProvider are registered only in the main
            // process. A failure there is printed and does not stop onCreate.
            if (getApplicationInfo().packageName.equals(getProcessName(getApplicationContext()))) {
                RongChatManager.init(this);
                Thread.setDefaultUncaughtExceptionHandler(new RongExceptionHandler(this));
                //注册自定义消息类型
                try {
                    RongIM.registerMessageType(CustomizeMessage.class);
                    RongIM.registerMessageTemplate(new CustomizeMessageProvider());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //获取进程名
    public static String getProcessName(Context context) {
        // Scans the running app processes for this pid. Returns null when the list holds no match.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) return processInfo.processName;
        }
        return null;
    }

    //初始化屏幕宽高
    private void initScreenSize() {
        Display displayer;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        displayer = wm.getDefaultDisplay();
        Point size = new Point();
        displayer.getSize(size);
        screenHeight = size.y;
        // screenW and screenWidth get the same pixel width. getSize gives the display's usable
        // area.
        screenW = screenWidth = size.x;
        screenDensity = getResources().getDisplayMetrics().density;
    }


    /**
     * If external storage is not mounted, this returns early and the static directory paths stay
     * null. Otherwise it creates norvitix and its Cache, Temp and img subfolders. The results of
     * mkdirs are not checked.
     */
    public void initStorageDirs() {
        //  初始化SD卡存储
        String sdState = Environment.getExternalStorageState();
        // Returns early when external storage is not mounted, leaving all four static paths null.
        if (!Environment.MEDIA_MOUNTED.equals(sdState)) {
            return;
        }
        rootDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "norvitix";
        File root = new File(rootDir);
        if (!root.exists()) {
            root.mkdirs();
        }
        cacheDir = rootDir + File.separator + "Cache";
        File cache = new File(cacheDir);
        if (!cache.exists()) {
            cache.mkdirs();
        }
        tempDir = rootDir + File.separator + "Temp";
        File temp = new File(tempDir);
        if (!temp.exists()) {
            temp.mkdirs();
        }
        imageDir = rootDir + File.separator + "img";
        File images = new File(imageDir);
        if (!images.exists()) {
            images.mkdirs();
        }
    }


    /**
     * Replaces location with a fixed point in Chengdu, Sichuan, so location is set once onCreate
     * finishes even if no real fix ever arrives.
     */
    private void initMockLocation() {
        Location location = new Location("default");
        location.setLatitude(30.61765267304443);
        location.setLongitude(104.0698280952794);
        this.location = new AMapLocation(location);
        this.location.setCountry("中国");
        this.location.setCity("成都");
        this.location.setProvince("四川");
        this.location.setDistrict("成都");
    }

    /**
     * UniversalImageLoader配置
     *
     * @param context
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 100 * 1024 * 1024 = 104,857,600 bytes of disk cache, with file names hashed by MD5.
        config.diskCacheSize(100 * 1024 * 1024); // 100 MiB
        // LIFO loads the most recently requested image first, so images the user has just scrolled
        // to are not queued behind older ones.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Writes logged-out values through the shared editor: cityId becomes -1, uid becomes "0",
     * loginState becomes false, and the other keys become "". With cookie emptied, the next
     * onCreate adds no Cookie header. The http client already built keeps the header it was given.
     */
    public void clearPreferences() {

        editor.putInt("cityId", -1);
        editor.putString("headUrl", "");
        editor.putBoolean("loginState", false);
        editor.putString("uid", "0");
        editor.putString("session", "");
        editor.putString("account", "");
        editor.putString("nick", "");
        editor.putString("sex", "");
        editor.putString("phone", "");
        editor.putString("loginType", "");
        editor.putString("cookie", "");
        editor.putString("token", "");
        editor.commit();
    }

}
