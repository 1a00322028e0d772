/*
 * Shows one group-buy event. onCreate reads the car id, event id, source flag and list position
 * from the intent extras, binds the views, and requests the event from PreferentialApi with those
 * ids plus the stored user id. The success callback fills the header fields and marks the event
 * ended or ongoing by comparing its activity time with the clock. It then binds the car-series
 * list and loads the detail page into the embedded WebView. onResume repeats the request, so the
 * views are refilled each time the screen returns to the front; the menu item shares the event for
 * logged-in users and opens login otherwise.
 */
package com.norvitix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.api.PreferentialApi;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.CarSignUpAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Chexi;
import com.norvitix.entity.GroupBuy;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 团购Activity
 */
public class GroupBuyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Two panels toggled by onClick; after either toggle button is pressed, exactly one of them is
     * visible.
     */
    private LinearLayout manualLayout;
    private LinearLayout webviewLayout;
    private Button webviewButton ;
    private Button manualButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupbuy);
        // The window pans instead of resizing when the soft keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Must run before initViews, because initViews starts loadGroupBuy, which sends groupBuyId
        // and carId as request parameters.
        initFromIntent();
        initViews();
    }

    public TextView preferentialTitle;
    public TextView digestText;
    public TextView sponsorText;
    public TextView alreadyTotalCountText;
    public TextView timeText;
    public TextView addressText;
    public TextView priceText;
    private ListView carsListView;
    private List<Chexi> chexiList;
    private CarSignUpAdapter chexiAdapter;
    /**
     * Set by each successful load and handed to CarSignUpAdapter when the list is rebound.
     */
    public boolean ongoing;  //团购是否进行中
    /**
     * Taken from the "position" extra (0 when extras exist but the key is missing) and passed to
     * the adapter unchanged.
     */
    public int position;
    public Menu optionsMenu;
    public ImageView preferentialImage;
    public TextView eventDetailsView;
    private String carId;  //车型id
    private String groupBuyId; //团购id
    private LinearLayout caveatLayout;
    public TextView caveatText;
    /**
     * Only the value "my" matters: together with status 1 it shows the caveat panel.
     */
    private String source;


    public void initFromIntent(){
        // Without extras the ids and source stay null and position stays 0.
        if(getIntent().getExtras()!= null){
            carId    = getIntent().getExtras().getString("cid");
            groupBuyId = getIntent().getExtras().getString("id");
            source   = getIntent().getExtras().getString("my");
            position = getIntent().getExtras().getInt("position");
        }
        initUIAcionBar(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        // Item id 1 is the value onOptionsItemSelected checks to start sharing.
        MenuItem item = menu.add(Menu.NONE, 1, 0, "分享");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu); 
    }
    
    private String shareUrl;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == 1){
            //判断是否登陆了
            if (TextUtils.isEmpty(mApp.preferences.getString("uid", ""))
            ) {
                Intent intent = new Intent(this, Login2Activity.class);
                startActivity(intent);
            }else {
                // Example: carId "12" and groupBuyId "34" give mainWebsiteUrl +
                // "wap/tuangou_detail/12_34_0/".
                shareUrl =  ApiEndpoints.mainWebsiteUrl +"wap/tuangou_detail/"+this.carId +"_"+groupBuyId+"_0/";
                Intent intent = new Intent(this, ShareAction.class);
                // Title, id and cover image come from whatever groupBuy holds at the moment,
                // normally the last successful load.
                intent.putExtra("title", groupBuy.tuangou.title);
                intent.putExtra("content", " ");
                intent.putExtra("url", shareUrl);
                intent.putExtra("id", groupBuy.tuangou.id+"");
                intent.putExtra("price",  "" );
                intent.putExtra("image", groupBuy.tuangou.cover_image);
                intent.putExtra("commentType",  false );
                intent.putExtra("type", 1);
                startActivity(intent);
            }

        }
        // Every item, the share item included, is still passed to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     *  初始化各个控件
     */
    private void initViews(){
        // "0" stands for no logged-in user.
        userId = LocalApplication.getInstance().preferences.getString("uid", "0");

        preferentialImage = (ImageView)findViewById(R.id.preferential_image);
        preferentialTitle = (TextView) findViewById(R.id.preferential_title);
        digestText        = (TextView) findViewById(R.id.event_digest);
        sponsorText       = (TextView) findViewById(R.id.event_sponsor);
        alreadyTotalCountText = (TextView) findViewById(R.id.event_already_total_count);
        timeText          = (TextView) findViewById(R.id.event_time);
        addressText       = (TextView) findViewById(R.id.event_address);
        priceText         = (TextView) findViewById(R.id.event_price);
        carsListView      = (ListView) findViewById(R.id.carslistview);
        caveatLayout      = (LinearLayout) findViewById(R.id.caveat_linear);
        caveatText        = (TextView) findViewById(R.id.caveat_text);
        eventDetailsView  =(TextView)findViewById(R.id.event_details);
        eventDetailsView.setOnClickListener(this);

        detailWebView         = (WebView) findViewById(R.id.quotation_webView);
        webviewButton =(Button)findViewById(R.id.webview_btn);
        webviewButton.setOnClickListener(this);
        manualButton =(Button)findViewById(R.id.manual_btn);
        manualButton.setOnClickListener(this);
        manualLayout=(LinearLayout)findViewById(R.id.manual_layout);
        webviewLayout=(LinearLayout)findViewById(R.id.webview_layout);
        loadGroupBuy();
        groupBuy = new GroupBuy();
    }

    private GroupBuy groupBuy;
    private String userId;
    /**
     * 获取Activity详情
     */
    private void loadGroupBuy() {
        // Re-read on each call, so a login finished elsewhere is sent the next time onResume
        // reloads.
        userId = LocalApplication.getInstance().preferences.getString("uid", "0");
        PreferentialApi api = PreferentialApi.newInstance();
        Map<String,String> params = new HashMap<String,String>();
        params.put("id",groupBuyId);
        params.put("cid",carId);
        params.put("uid",userId);
        // The result object is cast to GroupBuy; this callback is the only place that fills the
        // header views.
        api.getGroupBuy(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object t) {
                groupBuy = (GroupBuy) t;
                ImageDisplayUtils.displayLowQualityBasic(preferentialImage, groupBuy.tuangou.cover_image);
                preferentialTitle.setText(groupBuy.tuangou.title);
                digestText.setText(groupBuy.tuangou.digest);
                sponsorText.setText(groupBuy.tuangou.sponsor);
                // String.valueOf is needed because setText(int) would treat the count as a string
                // resource id.
                alreadyTotalCountText.setText(String.valueOf(groupBuy.tuangou.already_total_count));
                timeText.setText(String.valueOf(groupBuy.tuangou.activity_time));
                addressText.setText(groupBuy.tuangou.address);
                priceText.setText("团购现场公布");

                // activity_time is compared with System.currentTimeMillis, so it is treated as
                // epoch milliseconds; the comparison is strict, so a time equal to now still
                // counts as ongoing and shows the date without the ended suffix.
                long currentTime = System.currentTimeMillis() ;
                if(groupBuy.tuangou.activity_time < currentTime){
                    timeText.setText(formatDate(groupBuy.tuangou.activity_time)+" 已结束") ;
                    ongoing=false;
                }else{
                    timeText.setText(formatDate(groupBuy.tuangou.activity_time)) ;
                    ongoing=true;
                }
                // The caveat is only shown for events opened from the "my" source with status 1;
                // otherwise the layout keeps the visibility it already has.
                if(source!= null && source.equals("my") && groupBuy.tuangou.status==1){
                    caveatLayout.setVisibility(View.VISIBLE);
                    caveatText.setText(groupBuy.tuangou.disable_content);
                }
                // Binding the list also calls initWebView, so the detail page is loaded only after
                // event data arrives.
                bindChexiList();

            }

            // Failures are ignored; the views keep their previous content.
            @Override
            public void onFailure(String code) {

            }
        });
    }

    /**
     * 绑定车系
     */
    private void bindChexiList() {
        // Runs on every successful load, so each reload reconfigures the WebView and reloads the
        // detail page.
        initWebView();
        chexiList = new ArrayList<Chexi>();
        // The adapter receives ongoing and position as they stand after this load.
        chexiAdapter = new CarSignUpAdapter(this, chexiList,ongoing,position);
        carsListView.setAdapter(chexiAdapter);
        chexiList.addAll(groupBuy.chexi);
        // The ListView is sized to its full content height so every row shows without the list
        // scrolling by itself, then the adapter is notified.
        setListViewHeightToContent(carsListView);
        chexiAdapter.notifyDataSetChanged();
    }

    /**
     * Formats epoch milliseconds as year-month-day in the device's default time zone.
     */
    public String formatDate(long time){
        SimpleDateFormat timeAndDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return timeAndDateFormat.format(time);
    }

    /**
     * 根据内容高度，设置listview高度
     * @param listview
     */
    public static void setListViewHeightToContent(ListView listview) {
        // Adds up the rows' natural heights plus the dividers between them; a null adapter returns
        // early and leaves the height unchanged.
        ListAdapter listAdapter = listview.getAdapter();
        int height = 0;
        int singleHeightPixel = 0;
        if (listAdapter == null) {
            return;
        }
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each measurement.
            View listViewItem = listAdapter.getView(i, null, listview);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
            // unconstrained height.
            listViewItem.measure(0, 0);
            singleHeightPixel = listViewItem.getMeasuredHeight();
            height += singleHeightPixel ;
        }
        ViewGroup.LayoutParams listViewParams = listview.getLayoutParams();
        // Dividers only sit between rows: three rows of 100 px with a 2 px divider give 300 + 2 *
        // 2 = 304; zero rows give 0 because Math.max clamps the divider count.
        listViewParams.height = height + ( listview.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1)) ;
        listview.setLayoutParams(listViewParams);
    }

    /*************************   WebView  ********************************/
    private String detailUrl;
    /**
     * Holds the last URL loaded inside the WebView, starting with detailUrl.
     */
    private String currentUrl = "";
    
    private WebView detailWebView;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.event_details:
                // Same address that initWebView loads, apiBaseUrl +
                // "app/detail/<groupBuyId>/<carId>/", opened in a separate screen.
                detailUrl = ApiEndpoints.apiBaseUrl+"app/detail/"+groupBuyId+"/"+carId+"/";
                Intent intent=new Intent(this,ViewEventDetailsActivity.class);
                intent.putExtra("url",detailUrl);
                startActivity(intent);
                break;
            // The chosen button gets a white background and red text, and the other gets the frame
            // drawable and black text; manual_btn mirrors this.
            case R.id.webview_btn:
                webviewLayout.setVisibility(View.VISIBLE);
                manualLayout.setVisibility(View.GONE);
                webviewButton.setBackgroundResource(R.color.white);
                webviewButton.setTextColor(getResources().getColor(R.color.red));
                manualButton.setBackgroundResource(R.drawable.group_frame);
                manualButton.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.manual_btn:
                webviewLayout.setVisibility(View.GONE);
                manualLayout.setVisibility(View.VISIBLE);
                webviewButton.setBackgroundResource(R.drawable.group_frame);
                webviewButton.setTextColor(getResources().getColor(R.color.black));
                manualButton.setBackgroundResource(R.color.white);
                manualButton.setTextColor(getResources().getColor(R.color.red));
                
                break;
        }
    }
    
    private void initWebView() {
        detailUrl = ApiEndpoints.apiBaseUrl + "app/detail/"+groupBuyId+"/"+carId+"/";
        detailWebView.setVisibility(View.VISIBLE);
        // Downloads are not handled in the WebView but handed to ViewIntentDownloadListener.
        detailWebView.setDownloadListener(new ViewIntentDownloadListener());
        WebSettings webSettings = detailWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        detailWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that are not http(s) on the detail page's host go to another app through
                // ACTION_VIEW; a failure such as no matching app is only logged, and returning
                // true keeps the WebView from loading them.
                if (!isDetailHost(url)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                currentUrl = url;
                // Asks the window to rebuild the options menu on each in-host navigation.
                getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
                view.loadUrl(url);
                return true;
            }
        });
        detailWebView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
        detailWebView.requestFocus();
        currentUrl = detailUrl;
        detailWebView.loadUrl(detailUrl);

    }

    /**
     * True only when the URL's scheme is http or https and its host equals detailUrl's host, both
     * ignoring case; a null input or a URL without a host, such as a tel: link, gives false.
     */
    private boolean isDetailHost(String url) {
        if (url == null || detailUrl == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        return host != null
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && host.equalsIgnoreCase(Uri.parse(detailUrl).getHost());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the event on every resume, including the first one right after onCreate.
        loadGroupBuy();
    }

    /**
     * Passes each download URL to ACTION_VIEW and ignores the MIME type and length; a failure to
     * start an app is only logged.
     */
    private class ViewIntentDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String mimetype, String contentDisposition, String contentType, long contentLength) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
