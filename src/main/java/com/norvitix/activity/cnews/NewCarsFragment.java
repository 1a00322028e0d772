/*
 * Shows one feed type's news as a paged pull-to-refresh list, with a banner pager as its header
 * row. onCreateView builds the list and header and connects the refresh and load-more callbacks to
 * loadNews. loadNews asks NewsApi for page `page` of `pageSize` items and fills the same newsList
 * the adapter reads. On a first-page response it also rebuilds the banners through setupBanners.
 * Taps on rows or banners are routed by set_type and by point_to_url to detail, special, web,
 * event or group-buy screens, and setUserVisibleHint sends paired page start and end statistics
 * calls.
 */
package com.norvitix.activity.cnews;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mobstat.StatService;
import com.norvitix.adapter.ImportantNewsAdapter;
import com.norvitix.api.NewsApi;
import com.norvitix.activity.EventActivity;
import com.norvitix.activity.GroupBuyActivity;
import com.norvitix.activity.ImageScanAction;
import com.norvitix.activity.R;
import com.norvitix.entity.ImageItem;
import com.norvitix.entity.NewsItemPic;
import com.norvitix.entity.NewsListItem;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.service.NewsItemService;
import com.norvitix.util.ClickTracker;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.MyViewPagerBanners;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NewCarsFragment extends BaseV4Fragment {

    private XListView listView;
    private ImportantNewsAdapter newsAdapter;
    private View headerView;
    private MyViewPagerBanners bannerPager;
    private ArrayList<NewsListItem> bannerList = null;
    /**
     * The adapter is given this exact list instance in onCreateView, and loadNews changes it in
     * place before calling notifyDataSetChanged, so assigning a new list here would cut the
     * adapter off from new data.
     */
    public List<NewsListItem> newsList = null;
    private int pageSize = 20;
    /**
     * The next page to request. It starts at 1, is reset to 1 by onRefresh, and goes up only after
     * a full page arrives.
     */
    private int page = 1;
    /**
     * The feed key. It is passed to getNewsDetail, picks the statistics page name, and enables the
     * image-gallery path for row taps.
     */
    private String type;
    /**
     * Turns a row tap into a screen to open. The choice depends first on set_type and, when
     * set_type is null, on the feed type and the item's image list.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // list positions include the XListView header rows
            final int pos = position - listView.getHeaderViewsCount();
            // pos is negative for the banner header row, so header taps skip both branches. A null
            // set_type moves the tap to the else branch below.
            if (pos >= 0 && newsList.get(pos).getSet_type() != null) {
                switch (newsList.get(pos).getSet_type()) {
                    // The item is stamped with the current time and saved through NewsItemService
                    // before its detail screen opens by id.
                    case 0:
                        NewsListItem item = newsList.get(pos);
                        item.setInsert_time(new Date());
                        NewsItemService.getInstance().saveNewsItem(item);
                        Intent intent = new Intent(activity, NewsDetailAction.class);
                        intent.putExtra("id", item.getId());
                        startActivity(intent);
                        break;
                    case 1:
                        // The special screen gets the id as a String under "aid", unlike the int
                        // id sent to NewsDetailAction.
                        Intent specialIntent = new Intent(activity, SpecialAction.class);
                        specialIntent.putExtra("aid", newsList.get(pos).getId() + "");
                        specialIntent.putExtra("shareTitle", newsList.get(pos).getTitle());
                        specialIntent.putExtra("shareImage", newsList.get(pos).getCover_image());
                        startActivity(specialIntent);
                        break;
                    case 3:
                        // For set_type 3, point_to_url holds JSON, and its integer "type" picks
                        // the target. For example, {"type":1,"id":42} opens NewsDetailAction with
                        // id 42. The click is recorded before the switch, so an unmatched type is
                        // still counted but opens nothing.
                        JSONObject jsonObject = JSON.parseObject(newsList.get(pos).getPoint_to_url());
                        ClickTracker.recordClick(newsList.get(pos).getId() + "");
                        switch (jsonObject.getInteger("type")) {
                            case 0:
                                Intent webIntent = new Intent(activity, AdInfoAction.class);
                                webIntent.putExtra("url", jsonObject.getString("url"));
                                webIntent.putExtra("title", newsList.get(pos).getTitle());
                                webIntent.putExtra("image", newsList.get(pos).getCover_image());
                                webIntent.putExtra("id", newsList.get(pos).getId());
                                startActivity(webIntent);
                                break;
                            case 1:
                                Intent newsIntent = new Intent(activity, NewsDetailAction.class);
                                newsIntent.putExtra("id", jsonObject.getInteger("id"));
                                startActivity(newsIntent);
                                break;
                            case 2:
                                Intent eventDetailIntent = new Intent(activity, EventActivity.class);
                                // Event and group-buy screens both get cid "0", and the id as a
                                // String, while case 1 reads id as an Integer.
                                eventDetailIntent.putExtra("cid", "0");
                                eventDetailIntent.putExtra("id", jsonObject.getString("id"));
                                startActivity(eventDetailIntent);
                                break;
                            case 3:
                                Intent dealDetailIntent = new Intent(activity, GroupBuyActivity.class);
                                dealDetailIntent.putExtra("cid", "0");
                                dealDetailIntent.putExtra("id", jsonObject.getString("id"));
                                startActivity(dealDetailIntent);
                                break;
                        }
                        break;
                    case 4:
                        // Opens the same detail screen as case 0, but adds the "yiren" flag and
                        // does not save the item. A set_type with no matching case, such as 2,
                        // does nothing on tap.
                        Intent intent_4 = new Intent(activity, NewsDetailAction.class);
                        intent_4.putExtra("id", newsList.get(pos).getId());
                        intent_4.putExtra("yiren", true);
                        startActivity(intent_4);
                        break;
                }
            } else if (pos >= 0){
                // Items with no set_type end up here.
                NewsListItem item = newsList.get(pos);
                ArrayList<ImageItem> list = (ArrayList<ImageItem>)item.getImage_list();
                // The gallery opens only for this one feed type, and only when the item has at
                // least one image. Any other case falls through to saving the item and opening its
                // detail screen.
                if("zsmc3_daogou.x".equals(type) && list != null && list.size() > 0){
                    Intent intent = new Intent();
                    intent.setClass(activity, ImageScanAction.class);
                    intent.putExtra("shareId", "" + item.getId());
                    intent.putExtra("shareType", 1);
                    intent.putExtra("list", list);
                    intent.putExtra("shareTitle", item.getTitle());
                    intent.putExtra("image", item.getCover_image());
                    startActivity(intent);
                }else {
                    item.setInsert_time(new Date());
                    NewsItemService.getInstance().saveNewsItem(item);
                    Intent intent = new Intent(activity, NewsDetailAction.class);
                    intent.putExtra("id", newsList.get(pos).getId());
                    startActivity(intent);
                }
            }
        }
    };
    /**
     * type is stored in the field and in the arguments Bundle. onCreateView does not read the
     * arguments and relies on the field or on saved state.
     */
    public static NewCarsFragment newInstance(String type){
        NewCarsFragment fragment = new NewCarsFragment();
        fragment.type = type;
        Bundle data = new Bundle();
        data.putString("type", type);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving type lets onCreateView restore it when the fragment is recreated, at which point
        // the field would otherwise be empty.
        outState.putString("type", type);
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(savedInstanceState != null){
            type = savedInstanceState.getString("type");
        }
        View root = inflater.inflate(R.layout.fragment_news_car_main, container, false);
        // Each new view gets a fresh list and adapter, so earlier rows are not kept across view
        // recreation.
        newsList = new ArrayList<>();
        newsAdapter = new ImportantNewsAdapter(activity, newsList);
        listView = (XListView) root.findViewById(R.id.news_car_lv);
        // Load-more stays off until loadNews receives a full page.
        listView.setPullLoadEnable(false);
        headerView = inflater.inflate(R.layout.fragment_important_news_head, null);
        // The header is screen-wide and half as tall. For example, a screenWidth of 1080 gives a
        // 1080 by 540 banner.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(application.screenWidth, application.screenWidth / 2);
        headerView.setLayoutParams(layoutParams);
        bannerPager = (MyViewPagerBanners) headerView.findViewById(R.id.important_news_viewpager);
        bannerList = new ArrayList<>();
        // Added once, before setAdapter (older ListView versions reject a header after it).
        listView.addHeaderView(headerView);
        listView.setAdapter(newsAdapter);
        listView.setXListViewListener(new XListView.XListViewListener() {

            @Override
            public void onRefresh() {
                // Resetting to 1 makes loadNews clear the list and rebuild the banners.
                page = 1;
                loadNews(false);
            }

            @Override
            public void onLoadMore() {
                // Requests the current page. A previous full page has already advanced it past the
                // rows shown.
                loadNews(true);
            }
        });
        listView.setOnItemClickListener(onItemClickListener);
        listView.startRefresh();
        return root;
    }

    /**
     * more is true for load-more, which appends rows, and false for refresh, which replaces them.
     */
    private void loadNews(final boolean more){
        HashMap<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        NewsApi.newInstance().getNewsDetail(type, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                // Both indicators are stopped, whichever action started the request.
                listView.stopRefresh();
                listView.stopLoadMore();
                NewsItemPic pic = (NewsItemPic) data;
                List<NewsListItem> list = pic.newsList;
                // A refresh empties the shared list before the new rows are appended.
                if(!more){
                    newsList.removeAll(newsList);
                }
                // The banner check runs before page++ below, so a first-page response still sees
                // page 1 here. Load-more responses never touch the banners.
                if(pic != null && pic.picList != null && page == 1){
                    bannerList.clear();
                    bannerList.addAll(pic.picList);
                    setupBanners();
                }
                // Only a full page counts as "more may follow". For example, 20 items at pageSize
                // 20 move page from 1 to 2 and enable load-more; 15 items leave page unchanged and
                // turn load-more off, so the short page is not fetched again.
                if(list.size() >= pageSize){
                    page ++;
                    listView.setPullLoadEnable(true);
                }else {
                    listView.setPullLoadEnable(false);
                }
                // Rows are appended after the banner and paging updates, then the adapter is told
                // to redraw.
                newsList.addAll(list);
                newsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
                // The list and page stay as they were on failure, so the next attempt requests the
                // same page again.
                showToast("连接服务器超时，请检查网络后重试");
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    /**
     * Hands bannerList to the pager. Images are loaded through ImageDisplayUtils, and each click
     * reads its item from the clicked view's tag.
     */
    private void setupBanners() {
        bannerPager.setData(bannerList, new MyViewPagerBanners.BannerListener() {
            @Override
            public void loadImage(String imageUrl, ImageView imageView) {
                ImageDisplayUtils.displayDefault(imageView, imageUrl);
            }

            @Override
            public void onItemClick(int position, View v) {
                // Expects each banner view's tag to hold its NewsListItem.
                NewsListItem info = (NewsListItem) v.getTag();
                // The checks run in a fixed order of precedence: set_type 3 JSON routing, then the
                // image gallery, then source_id, then extended_id1, and finally point_to_url
                // opened as a plain web URL.
                if (info.getSet_type() != null && info.getSet_type() == 3) {
                    JSONObject jsonObject = JSON.parseObject(info.getPoint_to_url());
                    ClickTracker.recordClick(info.getId() + "");
                    switch (jsonObject.getInteger("type")) {
                        case 0:
                            Intent webIntent = new Intent(activity, AdInfoAction.class);
                            webIntent.putExtra("url", jsonObject.getString("url"));
                            webIntent.putExtra("title", info.getTitle());
                            webIntent.putExtra("image", info.getCover_image());
                            webIntent.putExtra("id", info.getId());
                            startActivity(webIntent);
                            break;
                        case 1:
                            Intent newsIntent = new Intent(activity, NewsDetailAction.class);
                            newsIntent.putExtra("id", jsonObject.getInteger("id"));
                            startActivity(newsIntent);
                            break;
                        case 2:
                            Intent eventDetailIntent = new Intent(activity, EventActivity.class);
                            eventDetailIntent.putExtra("cid", "0");
                            eventDetailIntent.putExtra("id", jsonObject.getString("id"));
                            startActivity(eventDetailIntent);
                            break;
                        case 3:
                            Intent dealDetailIntent = new Intent(activity, GroupBuyActivity.class);
                            dealDetailIntent.putExtra("cid", "0");
                            dealDetailIntent.putExtra("id", jsonObject.getString("id"));
                            startActivity(dealDetailIntent);
                            break;
                    }
                }else if (info.getImage_list()!=null&&info.getImage_list().size()!=0){
                    ArrayList<ImageItem> list = (ArrayList<ImageItem>) info.getImage_list();
                    Intent intent = new Intent();
                    intent.setClass(activity, ImageScanAction.class);
                    intent.putExtra("list", list);
                    intent.putExtra("shareId", "" + info.getId());
                    intent.putExtra("shareType", 1);
                    intent.putExtra("shareTitle", info.getTitle());
                    intent.putExtra("image", info.getCover_image());
                    startActivity(intent);
                }else if(info.getSource_id() != 0){
                    Intent intent = new Intent(activity, NewsDetailAction.class);
                    intent.putExtra("id", info.getSource_id());
                    intent.putExtra("yiren", true);
                    startActivity(intent);
                }else if(info.getExtended_id1() != 0){
                    // The banner item's id is replaced by extended_id1 before saving, so the saved
                    // record and the "id" extra both carry that value. The same object stays in
                    // bannerList.
                    info.setId(info.getExtended_id1());
                    info.setInsert_time(new Date());
                    NewsItemService.getInstance().saveNewsItem(info);
                    Intent intent = new Intent(activity, NewsDetailAction.class);
                    intent.putExtra("id", info.getId());
                    intent.putExtra("url", info.getPoint_to_url());
                    intent.putExtra("extendedId", info.getExtended_id1());
                    startActivity(intent);
                }else {
                    // In the fallback, point_to_url is passed as the URL itself. Under set_type 3
                    // it is parsed as JSON.
                    Intent intent = new Intent(activity, AdInfoAction.class);
                    intent.putExtra("url", info.getPoint_to_url());
                    intent.putExtra("title", info.getTitle());
                    intent.putExtra("image", info.getCover_image());
                    intent.putExtra("id", info.getId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Set only by a visible hint, so onPageEnd is sent only after a matching onPageStart. A hidden
     * hint before any visible one sends nothing.
     */
    private boolean pageStarted;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            pageStarted = true;
            // Only these three feed types send statistics. Any other type makes no start or end
            // call.
            if (type.equals("zsmc3_daogou.x")){
                StatService.onPageStart(activity, "买车帮-导购");
            }else if (type.equals("zsmc3_chexun.x")){
                StatService.onPageStart(activity, "买车帮-车讯");
            }else if (type.equals("zsmc3_hangye.x")){
                StatService.onPageStart(activity, "买车帮-行业");
            }
        }else {
            if(pageStarted){
                pageStarted = false;
                if (type.equals("zsmc3_daogou.x")){
                    StatService.onPageEnd(activity, "买车帮-导购");
                }else if (type.equals("zsmc3_chexun.x")){
                    StatService.onPageEnd(activity, "买车帮-车讯");
                }else if (type.equals("zsmc3_hangye.x")){
                    StatService.onPageEnd(activity, "买车帮-行业");
                }
            }
        }
    }
}
