/*
 * Shows a paged grid of pictures for one car model, fetched from the network by
 * AsyncHttpGetCarPicture for a chosen part tab and color. Users can open any picture full screen
 * and save it to local storage. onCreate reads the model id, name and a JSON color list from the
 * intent, then initData starts the first request; handler receives each result, appends the page
 * to dataList and switches between the spinner, the grid and a message text. Scrolling to the end
 * of the grid asks for the next page, while a tab click or a color pick clears dataList, resets
 * pageIndex, isLoading and isMore, and starts over; requestSeq makes sure only the latest
 * request's response is applied. Tapping a grid item opens a dialog whose ViewPager reads the same
 * dataList, and downloadPic saves the shown picture on a background thread, reporting back through
 * downloadHandler.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.R;
import com.norvitix.adapter.CarColorAdapter;
import com.norvitix.adapter.CarPictureAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.cache.AsyncImageLoader;
import com.norvitix.entity.CarStyleColor;
import com.norvitix.entity.CarPicture;
import com.norvitix.http.AsyncHttpGetCarPicture;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StorageUtil;
import com.norvitix.view.ProgressWheel;
import com.norvitix.view.photoview.HackyViewPager;
import com.norvitix.view.photoview.PhotoView;
import com.norvitix.view.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalFragmentActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车型图片界面
 */
public class CarPictureActivity extends FinalFragmentActivity {

    //车型名称id、名称、颜色信息
    private Integer id;
    /**
     * Model name from the intent; in this class it is only used as the title text.
     */
    private String name;
    /**
     * JSON array text from the intent; onCreate turns each element into a CarStyleColor for the
     * color menu and does not read it again.
     */
    private String colorInfo;

    //显示车型名称TextView
    @ViewInject(id = R.id.car_picture_tv_title)
    TextView car_picture_tv_title;

    //返回LinearLayout
    @ViewInject(id = R.id.car_picture_llyt_back, click = "onClick")
    LinearLayout car_picture_llyt_back;

    //顶部的外观、内饰、空间、官图LinearLayout
    @ViewInject(id = R.id.car_picture_llyt_top, click = "onClick")
    LinearLayout car_picture_llyt_top;

    //外观、内饰、空间、官图TextView
    @ViewInject(id = R.id.car_picture_tv_appearance, click = "onClick")
    TextView car_picture_tv_appearance;
    @ViewInject(id = R.id.car_picture_tv_interior, click = "onClick")
    TextView car_picture_tv_interior;
    @ViewInject(id = R.id.car_picture_tv_space, click = "onClick")
    TextView car_picture_tv_space;
    @ViewInject(id = R.id.car_picture_tv_official, click = "onClick")
    TextView car_picture_tv_official;

    //显示数据GridView、下拉及进度条LinearLayout
    @ViewInject(id = R.id.car_picture_gv)
    GridView car_picture_gv;
    /**
     * Footer row that the scroll listener shows while a next-page load runs; handler hides it when
     * that load ends.
     */
    @ViewInject(id = R.id.listview_loading_llyt)
    LinearLayout listview_loading_llyt;

    //显示信息TextView、进度条ProgressWheel
    @ViewInject(id = R.id.car_picture_tv)
    TextView car_picture_tv;
    @ViewInject(id = R.id.car_picture_pw)
    ProgressWheel car_picture_pw;

    //右上选择颜色LinearLayout、用于显示选择界面
    @ViewInject(id = R.id.car_picture_llyt_color, click = "onClick")
    LinearLayout car_picture_llyt_color;
    /**
     * Built on the first color button press when colors exist (see initMenu) and reused after
     * that, so it always shows the colors parsed in onCreate.
     */
    private PopupWindow menuPop;

    /**
     * Replaced on every initData call; initData does not cancel the previous request, and its late
     * result is dropped by the requestSeq check instead.
     */
    private AsyncHttpGetCarPicture getCarPicture;

    /**
     * Created with no items; handler hands it the whole dataList through replaceItems after each
     * non-empty page.
     */
    private CarPictureAdapter carPictureAdapter;
    /**
     * Holds the newest big-image dialog so its back button can dismiss it; each showBigImage call
     * builds a fresh one.
     */
    private Dialog bigImageDialog;

    //页号、每页数据量、当前最后一项位置、当前是否正在加载数据、部位id、颜色id
    private int pageIndex = 1;
    /**
     * Page size sent with every request. Paging stops only when a later page comes back empty, not
     * when a page holds fewer items than this.
     */
    private int pageSize = 20;
    /**
     * One past the last visible grid position, written by onScroll and compared with
     * dataList.size() to detect that the grid is scrolled to its end.
     */
    private int lastItem;
    /**
     * Stops a second next-page request from starting while one is running; the scroll listener
     * sets it and handler clears it after any result, success or error.
     */
    private boolean isLoading = false;
    /**
     * Part code sent with requests: the four tabs set 1, 2, 3 and 6, and the starting value 1
     * matches the first tab.
     */
    private int part = 1;
    /**
     * Color id sent with requests; 0 is used when the first color menu entry, the null
     * placeholder, is picked, and the value is kept when switching tabs.
     */
    private int colorId = 0;
    //当前请求序号
    private int requestSeq;

    //用于显示的数据集合
    private List<CarPicture> dataList = ListUtil.newArrayList();
    //是否还有更多数据
    private boolean isMore = true;

    /**
     * Entry 0 is always the null placeholder added in onCreate and parsed colors follow, so color
     * menu positions match list indexes.
     */
    private List<CarStyleColor> colorList = ListUtil.newArrayList();

    //状态条高度
    private int statusBarHeight;

    //当前下载项
    private int downloadPosition;

    /**
     * Created on the main thread along with the activity, so the worker thread in downloadPic can
     * send its result here and the toast runs on the UI thread; what 1 is success, -1 failure,
     * other codes are ignored.
     */
    @SuppressLint("HandlerLeak") //处理下载图片数据
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(CarPictureActivity.this, "下载图片成功，图片保存路径/norvitix/download", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(CarPictureActivity.this, "下载图片失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Receives every load result forwarded by the per-request handler in initData. Stale results
     * are dropped there, so pageIndex here still refers to the page that was asked for.
     */
    @SuppressLint("HandlerLeak") //处理获取网络数据
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //将读取的数据放入全局的数据集合
                    List<CarPicture> pictures = (List<CarPicture>) msg.obj;
                    // Items are appended before the size check, so an empty page leaves dataList
                    // unchanged.
                    dataList.addAll(pictures);
                    //判断是否有数据
                    if (pictures.size() > 0) {
                        // First page of a fresh load: the spinner is swapped for the grid, and the
                        // grid is posted back to position 0 so it starts at the top rather than at
                        // any earlier scroll position.
                        if (pageIndex == 1) {
                            //隐藏进度条，显示数据GridView
                            car_picture_pw.stopSpinning();
                            car_picture_pw.setVisibility(View.GONE);
                            car_picture_gv.setVisibility(View.VISIBLE);
                            //更新数据
                            carPictureAdapter.replaceItems(dataList);
                            //显示顶部数据
                            car_picture_gv.post(new Runnable() {
                                @Override
                                public void run() {
                                    car_picture_gv.setSelection(0);
                                }
                            });
                        } else {
                            //关闭下拉视图，更新数据
                            carPictureAdapter.replaceItems(dataList);
                            // The footer shown by the scroll listener is hidden once the next page
                            // has been merged into the adapter.
                            listview_loading_llyt.setVisibility(View.GONE);
                        }
                    } else {
                        // An empty first page means there is nothing to show at all; an empty
                        // later page only marks the end of the data, so the scroll listener stops
                        // asking.
                        if (pageIndex == 1) {
                            //隐藏进度条，显示信息TextView
                            car_picture_pw.stopSpinning();
                            car_picture_pw.setVisibility(View.GONE);
                            car_picture_tv.setText("服务器暂无数据");
                            car_picture_tv.setVisibility(View.VISIBLE);
                        } else {
                            //设置没有更多数据不再加载，关闭下拉视图，显示信息
                            isMore = false;
                            listview_loading_llyt.setVisibility(View.GONE);
                            Toast.makeText(CarPictureActivity.this, "已没有更多图片", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // Error result. On a first load the message replaces the spinner. On a later page
                // the footer closes, a toast is shown and the page number goes back so the same
                // page is asked for again, and the loaded items stay as they are.
                case -1:
                    if (pageIndex == 1) {
                        //显示错误信息
                        car_picture_pw.stopSpinning();
                        car_picture_pw.setVisibility(View.GONE);
                        car_picture_tv.setText("连接服务器超时，请检查网络后重试");
                        car_picture_tv.setVisibility(View.VISIBLE);
                    } else {
                        //关闭下拉视图，显示错误信息
                        listview_loading_llyt.setVisibility(View.GONE);
                        // Example: a failed request for page 3 sets pageIndex back to 2, so the
                        // next scroll to the bottom raises it to 3 again and retries that page.
                        pageIndex--;
                        Toast.makeText(CarPictureActivity.this, "连接服务器超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            //重置加载状态
            isLoading = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_picture_main);
        //获取intent传值
        id = getIntent().getExtras().getInt("id");
        // The extras must be present; a missing id reads as 0 through getInt, and a missing name
        // or colorInfo as null.
        name = getIntent().getExtras().getString("name");
        colorInfo = getIntent().getExtras().getString("colorInfo");
        //初始化界面
        car_picture_tv_title.setText(name);
        //计算状态条高度
        car_picture_tv_title.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the first layout pass, when the decor view has a window
                // frame; frame.top is then taken as the status bar height used to size the
                // big-image dialog, and until it runs statusBarHeight stays 0.
                Rect frame = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                statusBarHeight = frame.top;
            }
        });
        //初始化ProgressWheel
        car_picture_pw.setText("loading");
        // The spinner stays until the first page result arrives in handler.
        car_picture_pw.spin();
        //初始化GridView
        carPictureAdapter = new CarPictureAdapter(this, null, car_picture_gv);
        car_picture_gv.setAdapter(carPictureAdapter);
        //读取下一页
        car_picture_gv.setOnScrollListener(new GridViewOnScrollListener());
        //显示大图
        car_picture_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position is used directly as an index into dataList, the same list the grid
                // adapter was given through replaceItems.
                showBigImage(position);
            }
        });
        //初始化颜色选择List
        colorList.add(null);
        // Each JSON object is serialized back to text and mapped by Jackson into a CarStyleColor.
        // Any parse or mapping error ends the loop and is only logged, so colorList keeps the
        // placeholder plus the colors read before the failure, and loading continues either way.
        try {
            //遍历车型颜色字符串
            ObjectMapper om = new ObjectMapper();
            JSONArray jsonArray = new JSONArray(colorInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObject = jsonArray.getJSONObject(i);
                String object = jObject.toString();
                CarStyleColor carColor = new CarStyleColor();
                carColor = om.readValue(object, CarStyleColor.class);
                colorList.add(carColor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //获取数据
        initData();
    }

    //初始化数据
    @SuppressLint("HandlerLeak")
    private void initData() {
        // A new request object is made for every load. Results of the latest request come back
        // through handler as what 1 (a list of CarPicture) or what -1 (an error).
        final int seq = ++requestSeq;
        getCarPicture = new AsyncHttpGetCarPicture(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // seq is fixed when this request starts; any later initData call raises
                // requestSeq, so a response from an older request, such as page 2 of the previous
                // tab arriving after a tab switch, no longer matches and is ignored.
                if (seq == requestSeq) {
                    // Calls handleMessage directly instead of sending a new message, so the result
                    // is handled at once on the thread that delivered this one.
                    handler.handleMessage(msg);
                }
            }
        });
        // part, colorId and pageIndex are read at call time, so callers must set them before
        // calling initData.
        getCarPicture.setParams(id, part, colorId, pageIndex, pageSize);
        getCarPicture.getPicture();
    }

    //初始化菜单
    @SuppressLint("InflateParams")
    private void initMenu() {
        //加载界面
        View popView = getLayoutInflater().inflate(R.layout.menu_pop_main, null);
        //初始化颜色选择Gridview
        GridView menu_pop_gv = (GridView) popView.findViewById(R.id.menu_pop_gv);
        // The adapter is given colorList including its null first entry; the click handler below
        // handles position 0 without reading that entry.
        CarColorAdapter carColorAdapter = new CarColorAdapter(this, colorList);
        menu_pop_gv.setAdapter(carColorAdapter);
        //设置Item的点击事件
        menu_pop_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //获取颜色id
                if (position == 0) {
                    // Position 0 is the null placeholder, so getId is never called on it.
                    colorId = 0;
                } else {
                    colorId = colorList.get(position).getId();
                }
                //关闭选择菜单，显示进度条
                menuPop.dismiss();
                // Reloads from page 1 with the chosen color while keeping the current part; any
                // pending page result for the old color fails the requestSeq check and is dropped.
                car_picture_pw.spin();
                car_picture_pw.setVisibility(View.VISIBLE);
                car_picture_gv.setVisibility(View.GONE);
                car_picture_tv.setVisibility(View.GONE);
                //清空数据，重新加载数据
                dataList.clear();
                // The same four fields are reset together by every tab click in onClick: a stale
                // pageIndex would ask for the wrong page, and a stale isMore of false would block
                // paging.
                pageIndex = 1;
                isLoading = false;
                isMore = true;
                initData();
            }
        });
        //初始化选择菜单
        menuPop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent_pop));
        menuPop.setAnimationStyle(R.style.MenuAnim);
        // Focusable so the popup takes input focus while it is shown.
        menuPop.setFocusable(true);
        menuPop.update();
    }

    /**
     * 下载图片
     */
    private void downloadPic(final String picUrl) {
        // The whole transfer runs on a new thread, since Android does not allow network I/O on the
        // main thread; the result reaches the UI only through downloadHandler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection mHttpURLConnection = null;
                InputStream httpInputStream = null;
                FileOutputStream fos = null;
                File outFile = null;
                // done turns true only after both streams have closed without error; the finally
                // block uses it to tell success from every failure path, including exceptions not
                // caught below.
                boolean done = false;
                try {
                    URL url = new URL(picUrl);
                    //打开连接
                    mHttpURLConnection = (HttpURLConnection) url
                            .openConnection();
                    //使用GET请求
                    mHttpURLConnection.setRequestMethod("GET");
                    //设置输入流
                    mHttpURLConnection.setDoInput(true);
                    //请求参数设置
                    mHttpURLConnection.setRequestProperty("Charset", "UTF-8");
                    //获取图片数据
                    httpInputStream = mHttpURLConnection.getInputStream();
                    // The download folder under rootDir is created when it is first needed.
                    File pifFile = new File(LocalApplication.rootDir, "/download");
                    if (!pifFile.exists()) {
                        pifFile.mkdirs();
                    }
                    //生成文件
                    File target = new File(LocalApplication.rootDir + "/download/" + getImgName());
                    // outFile is set only once the stream is open, so a failure before this point
                    // leaves no file to delete.
                    fos = new FileOutputStream(target);
                    outFile = target;
                    // Copies the response in chunks of at most 10 bytes until read returns -1 at
                    // end of stream.
                    byte[] buffer = new byte[10];
                    int count = 0;
                    while ((count = httpInputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                    // Closed here so that a write error surfaces as an IOException before success
                    // is reported; the closeQuietly calls in finally then act on streams that are
                    // already closed.
                    fos.close();
                    httpInputStream.close();
                    done = true;
                    downloadHandler.sendEmptyMessage(1);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The streams and the connection are released on every path; on failure a
                    // partly written file is also deleted so no truncated image is left in the
                    // download folder.
                    StorageUtil.closeQuietly(fos);
                    StorageUtil.closeQuietly(httpInputStream);
                    if (mHttpURLConnection != null) {
                        mHttpURLConnection.disconnect();
                    }
                    // Only failures send -1, and success already sent 1 inside the try, so each
                    // download sends exactly one message.
                    if (!done) {
                        if (outFile != null) {
                            outFile.delete();
                        }
                        downloadHandler.sendEmptyMessage(-1);
                    }
                }
            }
        }).start();
    }

    /**
     * 生成文件名
     */
    private String getImgName() {
        // 以当前时间为文件名保存
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        // The name is local time as fourteen digits, year through second, followed by .jpg; two
        // downloads whose files are created within the same second get the same name, and the
        // later one overwrites the earlier file.
        Date date = new Date();
        return format.format(date) + ".jpg";
    }

    /**
     * 显示大图
     */
    @SuppressLint("InflateParams")
    public void showBigImage(int position) {
        // Starts at the tapped item; the page listener keeps it in step as the user swipes, so the
        // download button saves the picture that is on screen.
        downloadPosition = position;
        //初始化dialog
        bigImageDialog = new Dialog(CarPictureActivity.this, R.style.Customdialog);
        //设置布局
        View view = LayoutInflater.from(CarPictureActivity.this).inflate(R.layout.car_picture_big_main, null);
        //初始化控件
        LinearLayout car_picture_llyt_top = (LinearLayout) view.findViewById(R.id.car_picture_llyt_top);
        LinearLayout car_picture_llyt_bottom = (LinearLayout) view.findViewById(R.id.car_picture_llyt_bottom);
        LinearLayout car_picture_llyt_back = (LinearLayout) view.findViewById(R.id.car_picture_llyt_back);
        LinearLayout car_picture_llyt_download = (LinearLayout) view.findViewById(R.id.car_picture_llyt_download);
        HackyViewPager car_picture_vp = (HackyViewPager) view.findViewById(R.id.car_picture_vp);
        TextView car_picture_tv_num = (TextView) view.findViewById(R.id.car_picture_tv_num);
        TextView car_picture_tv_big = (TextView) view.findViewById(R.id.car_picture_tv_big);

        //设置返回按钮的点击事件
        car_picture_llyt_back.setOnClickListener(new View.OnClickListener() {
            // The back button in the dialog's own top bar closes only the dialog, unlike the
            // activity's back button, which onClick handles by finishing.
            @Override
            public void onClick(View v) {
                bigImageDialog.dismiss();
            }
        });
        //设置下载按钮的点击事件
        car_picture_llyt_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(CarPictureActivity.this, "开始下载图片", Toast.LENGTH_SHORT).show();
                // dataList is read at click time, and the URL passed is the same one the pager
                // loads for that position.
                downloadPic(dataList.get(downloadPosition).getYi_che_url());
            }
        });
        //初始化图片信息
        car_picture_tv_big.setText(dataList.get(position).getDesc());
        //初始化ViewPager
        car_picture_vp.setAdapter(new ViewPagerAdapter(car_picture_llyt_top, car_picture_llyt_bottom));
        // setAdapter comes first so setCurrentItem has pages to select; the listener is attached
        // afterwards, so the first description and counter are set directly here rather than by
        // onPageSelected.
        car_picture_vp.setCurrentItem(position);
        car_picture_vp.setOnPageChangeListener(new ViewPagerChangeListener(car_picture_tv_big, car_picture_tv_num));
        // The counter is 1-based, e.g. tapping position 4 with 20 items loaded shows 5/20; the
        // total counts only the pictures loaded so far.
        car_picture_tv_num.setText((position + 1) + "/" + dataList.size());

        //设置view
        bigImageDialog.setContentView(view, new LinearLayout.LayoutParams(LocalApplication.getInstance()
                .screenW, LocalApplication.getInstance().screenHeight - statusBarHeight));
        // The dialog is sized to screenW by screenHeight minus the status bar height measured in
        // onCreate.
        bigImageDialog.show();
    }

    //图片界面的点击事件
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.car_picture_llyt_back:
                finish();
                break;
            case R.id.car_picture_llyt_color:
                // onCreate always inserts the null placeholder first, so only a size above 1 means
                // the model has colors.
                if (colorList.size() > 1) {
                    //判断是否已初始化选择菜单，是否正在显示
                    if (menuPop != null) {
                        // A press while the popup is showing closes it, so the button works as a
                        // toggle.
                        if (menuPop.isShowing()) {
                            menuPop.dismiss();
                        } else {
                            menuPop.showAsDropDown(car_picture_llyt_top);
                        }
                    } else {
                        // initMenu must run before the first show, since it is what creates
                        // menuPop.
                        initMenu();
                        menuPop.showAsDropDown(car_picture_llyt_top);
                    }
                } else {
                    Toast.makeText(CarPictureActivity.this, "无颜色选项", Toast.LENGTH_SHORT).show();
                }
                break;
            // Each of the four tab cases highlights its own tab, clears the other three, shows the
            // spinner and reloads from page 1 with its part code, leaving colorId as it is.
            case R.id.car_picture_tv_appearance:
                //更改颜色并加载数据
                car_picture_tv_appearance.setBackgroundResource(R.drawable.car_detail_ic_selected);
                car_picture_tv_interior.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                car_picture_tv_space.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                car_picture_tv_official.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                car_picture_tv_appearance.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
                car_picture_tv_interior.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
                car_picture_tv_space.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
                car_picture_tv_official.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
                car_picture_pw.spin();
                car_picture_pw.setVisibility(View.VISIBLE);
                car_picture_tv.setVisibility(View.GONE);
                car_picture_gv.setVisibility(View.GONE);
                dataList.clear();
                // The appearance tab uses part 1, the same value the field starts with.
                part = 1;
                pageIndex = 1;
                // isLoading is cleared even if a next-page request is still pending; that
                // request's result fails the requestSeq check, so it cannot touch the new list.
                isLoading = false;
                isMore = true;
                initData();
                break;
            case R.id.car_picture_tv_interior:
                //更改颜色并加载数据
                car_picture_tv_interior.setBackgroundResource(R.drawable.car_detail_ic_selected);
                car_picture_tv_appearance.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                car_picture_tv_space.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                car_picture_tv_official.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                car_picture_tv_interior.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
                car_picture_tv_appearance.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
                car_picture_tv_space.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
                car_picture_tv_official.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
                car_picture_pw.spin();
                car_picture_pw.setVisibility(View.VISIBLE);
                car_picture_tv.setVisibility(View.GONE);
                car_picture_gv.setVisibility(View.GONE);
                dataList.clear();
                // The interior tab uses part 2.
                part = 2;
                pageIndex = 1;
                isLoading = false;
                isMore = true;
                initData();
                break;
            case R.id.car_picture_tv_space:
                //更改颜色并加载数据
                car_picture_tv_space.setBackgroundResource(R.drawable.car_detail_ic_selected);
                car_picture_tv_interior.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                car_picture_tv_appearance.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                car_picture_tv_official.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                car_picture_tv_space.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
                car_picture_tv_interior.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
                car_picture_tv_appearance.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
                car_picture_tv_official.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
                car_picture_pw.spin();
                car_picture_pw.setVisibility(View.VISIBLE);
                car_picture_tv.setVisibility(View.GONE);
                car_picture_gv.setVisibility(View.GONE);
                dataList.clear();
                // The space tab uses part 3.
                part = 3;
                pageIndex = 1;
                isLoading = false;
                isMore = true;
                initData();
                break;
            case R.id.car_picture_tv_official:
                //更改颜色并加载数据
                car_picture_tv_official.setBackgroundResource(R.drawable.car_detail_ic_selected);
                car_picture_tv_interior.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                car_picture_tv_space.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                car_picture_tv_appearance.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                car_picture_tv_official.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
                car_picture_tv_interior.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
                car_picture_tv_space.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
                car_picture_tv_appearance.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
                car_picture_pw.spin();
                car_picture_pw.setVisibility(View.VISIBLE);
                car_picture_tv.setVisibility(View.GONE);
                car_picture_gv.setVisibility(View.GONE);
                dataList.clear();
                // The official tab uses part 6, not 4; the code is sent in the request exactly as
                // set.
                part = 6;
                pageIndex = 1;
                isLoading = false;
                isMore = true;
                initData();
                break;
        }
    }

    /**
     * 实现滚动监听接口
     */
    private class GridViewOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Example: first visible item 12 with 8 items visible gives lastItem 20, which equals
            // the size of one full first page of 20.
            lastItem = firstVisibleItem + visibleItemCount;
        }

        /**
         * Checked only when scrolling stops, so a fling past the end starts a single load once it
         * settles.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            //判断是否到底部，是否有更多数据，是否正在加载数据
            if (lastItem == dataList.size()
                    && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && isMore && !isLoading) {
                // Set before initData so further idle events at the bottom do nothing until
                // handler clears the flag.
                isLoading = true;
                listview_loading_llyt.setVisibility(View.VISIBLE);
                //页号+1，重新获取数据
                pageIndex++;
                // pageIndex is raised before the request so initData sends the next page number;
                // handler lowers it again if that page fails.
                initData();
            }
        }
    }

    //自定义ViewPager的Adapter
    private class ViewPagerAdapter extends PagerAdapter {
        //是否显示顶部和底部的布局
        boolean isShow = true;
        //顶部和底部的布局实例
        LinearLayout topLayout;
        LinearLayout bottomLayout;

        /**
         * 构造方法以及初始化属性
         */
        public ViewPagerAdapter(LinearLayout topLayout, LinearLayout bottomLayout) {
            this.topLayout = topLayout;
            this.bottomLayout = bottomLayout;
        }

        /**
         * A new page view is inflated for each position, and destroyItem removes it from the
         * container when the pager drops that page.
         */
        @Override
        @SuppressLint("InflateParams")
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = getLayoutInflater().inflate(R.layout.car_picture_big_item, null);
            PhotoView car_picture_iv_item = (PhotoView) view.findViewById(R.id.car_picture_iv_item);
            //设置点击事件
            car_picture_iv_item.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    //显示或隐藏顶部和底部布局
                    if (!isShow) {
                        // isShow belongs to the adapter, not to one page, so a tap on any picture
                        // toggles the same top and bottom bars and the state carries across
                        // swipes.
                        topLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        isShow = true;
                    } else {
                        topLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        isShow = false;
                    }
                }
            });
            //加载图片
            car_picture_iv_item.setTag(dataList.get(position).getYi_che_url());
            // Tag and load both use the URL at this position in dataList, and the screen width is
            // passed to the loader.
            AsyncImageLoader.getInstance(CarPictureActivity.this).loadBitmaps(view, car_picture_iv_item,
                    dataList.get(position).getYi_che_url(),
                    LocalApplication.getInstance().screenW, 0);
            // The view added to the container is also the returned object, which is what lets
            // isViewFromObject match by identity.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // The page count is the number of pictures loaded in the grid so far, not the model's
            // full total.
            return dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // The object is the view that instantiateItem added, so it can be removed directly.
            container.removeView(view);
        }
    }

    //自定义ViewPager切换的事件管理类
    private class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Both views belong to the dialog built in showBigImage, which passes them in.
         */
        TextView textView;
        TextView car_picture_tv_num;

        public ViewPagerChangeListener(TextView textView, TextView car_picture_tv_num) {
            this.textView = textView;
            this.car_picture_tv_num = car_picture_tv_num;
        }

        /**
         * Scroll state and offsets need no handling; only page selection updates the dialog.
         */
        @Override
        //状态改变
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        //位置改变
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            //更改页码
            downloadPosition = position;
            // Keeps downloadPosition, the 1-based counter and the description in step with the
            // selected page, e.g. position 0 shows 1 followed by the loaded total.
            car_picture_tv_num.setText((position + 1) + "/" + dataList.size());
            textView.setText(dataList.get(position).getDesc());
        }
    }
}
