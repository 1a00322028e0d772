/*
 * Paged list screen showing one of six categories of search results for a keyword, with
 * pull-to-refresh and load-more. The name extra picks both the endpoint and the adapter in
 * onCreate, and loadData repeats the same name checks to choose which list to fill from the parsed
 * reply. The page field is shared state: onRefresh resets it to 1, onLoadMore advances it, and
 * failed loads step it back. Each list backs its adapter, so loadData changes the list first and
 * then notifies that adapter.
 */
package com.norvitix.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.AuctionAdapter;
import com.norvitix.adapter.NewsListAdapter2;
import com.norvitix.adapter.SpecialCarAdapter;
import com.norvitix.adapter.SaleAdapter;
import com.norvitix.adapter.GrouponAdapter;
import com.norvitix.adapter.CarModelAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.JingPaisList;
import com.norvitix.entity.NewsBean;
import com.norvitix.entity.PinPaisBean;
import com.norvitix.entity.SearchSomethingBean;
import com.norvitix.entity.TeJiaChesBean;
import com.norvitix.entity.TeMaiHuiBean;
import com.norvitix.entity.TuanGousBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MoreAcitivity extends BaseActivity implements
        XListView.XListViewListener {

    private XListView listView;

    private AuctionAdapter auctionAdapter;
    private NewsListAdapter2 buyCarHelpAdapter;  //买车帮adapter
    private GrouponAdapter groupBuyAdapter; //团购 adapter
    private CarModelAdapter brandAdapter; //品牌
    private SaleAdapter saleAdapter; //特卖
    private SpecialCarAdapter specialPriceAdapter; //特价
    /**
     * Last parsed reply; it has one field per category, and only the field matching name is read.
     */
    private SearchSomethingBean searchResult;

    private String key;
    private String name; //页面的类型 名称
    /**
     * Stays empty when name matches none of the six labels.
     */
    private String requestUrl = "";
    /**
     * Page number sent with each request, starting at 1; page 1 means a fresh load that clears the
     * current rows.
     */
    private int page = 1 ;

    private ArrayList<JingPaisList> auctionList = new ArrayList<>(); //竞拍
    private ArrayList<NewsBean.NewsList> newsList = new ArrayList<>(); //买车帮
    private ArrayList<TuanGousBean.TuanGousList> groupBuyList = new ArrayList<>(); //团购
    private ArrayList<PinPaisBean.PinPaisList> brandList = new ArrayList<>(); //品牌
    private ArrayList<TeMaiHuiBean.TeMaiHuiList> saleList = new ArrayList<>(); //特卖
    private ArrayList<TeJiaChesBean.TeJiaChesList> specialPriceList = new ArrayList<>(); //特价
    /**
     * Also the load-more threshold: a page shorter than this means there are no further pages.
     */
    private int pageSize = 10; //默认加载个数


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_acitivity);

        key = getIntent().getStringExtra("key");
        name = getIntent().getStringExtra("name");
        // The same six labels are checked again when choosing the adapter and in loadData, so
        // adding a category means changing all three chains.
        if ("竞拍".equals(name)){
            requestUrl = ApiEndpoints.queryTuangouAltUrl;
        }else if("买车帮".equals(name)){
            requestUrl = ApiEndpoints.queryTaocheUrl;
        }else if("团购".equals(name)){
            requestUrl = ApiEndpoints.queryTuangouUrl;
        }else if("询价买车".equals(name)){
            requestUrl = ApiEndpoints.queryInquiryUrl;
        }else if ("特卖汇".equals(name)){
            requestUrl = ApiEndpoints.queryTemaihuiUrl;
        }else if("特价车".equals(name)){
            requestUrl = ApiEndpoints.queryTejiaMallUrl;
        }

        initUIAcionBar(name);
        listView = (XListView) findViewById(R.id.lv_more_list);

        listView.setXListViewListener(this);

        if ("竞拍".equals(name)){
            auctionAdapter = new AuctionAdapter(mContext, 0, auctionList);
            listView.setAdapter(auctionAdapter);
        }else if("买车帮".equals(name)){
            buyCarHelpAdapter = new NewsListAdapter2(mContext, 0, newsList);
            listView.setAdapter(buyCarHelpAdapter);
        }else if("团购".equals(name)){
            groupBuyAdapter = new GrouponAdapter(mContext, 0, groupBuyList);
            listView.setAdapter(groupBuyAdapter);
        }else if("询价买车".equals(name)){
            brandAdapter = new CarModelAdapter(mContext, 0, brandList);
            listView.setAdapter(brandAdapter);
        }else if ("特卖汇".equals(name)){
            saleAdapter = new SaleAdapter(mContext, 0, saleList);
            listView.setAdapter(saleAdapter);
        }else if("特价车".equals(name)){
            specialPriceAdapter = new SpecialCarAdapter(mContext, 0, specialPriceList);
            listView.setAdapter(specialPriceAdapter);
        }
        // Load-more stays off until a reply shows a full page. loadData is reached only through
        // onRefresh and onLoadMore, so autoRefresh is the only call here that can lead to the
        // first load.
        listView.setPullLoadEnable(false);
        listView.autoRefresh();

    }

    private void  loadData(){
        HashMap<String, Object> params = new HashMap<String, Object>();
        // uid falls back to "0" when none is stored; key is null if the intent had no such extra.
        params.put("uid", LocalApplication.getInstance().preferences.getString("uid","0"));
        params.put("key", key);
        params.put("page", page);
        params.put("pageSize", pageSize);

        NetworkRequest client = new NetworkRequest();
        client.requestWithAuthCallback(requestUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // The reply text is parsed as JSON and only its info object is mapped onto
                    // SearchSomethingBean by fastjson; a missing info key throws into the catch
                    // below.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    jsonObject = jsonObject.getJSONObject("info");

                    searchResult = JSON.parseObject(jsonObject.toString(), SearchSomethingBean.class);
                    if("竞拍".equals(name)){
                        // Page 1 replaces the rows, and later pages append to them.
                        if(page == 1){
                            auctionList.clear();
                        }
                        // A missing section or list adds nothing.
                        if (searchResult.jingPais != null && searchResult.jingPais.list != null) auctionList.addAll(searchResult.jingPais.list);

                        auctionAdapter.notifyDataSetChanged();
                        // With pageSize 10, a page of 7 items turns load-more off and a page of 10
                        // keeps it on. When the section or its list is missing, the else branch
                        // runs and load-more is turned on.
                        if (searchResult.jingPais != null && searchResult.jingPais.list!= null && searchResult.jingPais.list.size() < pageSize) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                    }else if("买车帮".equals(name)){
                        // Same clear, append, notify and page-size check as the branch above.
                        if(page == 1){
                            newsList.clear();
                        }
                        if (searchResult.news != null && searchResult.news.list != null) newsList.addAll(searchResult.news.list);
                        buyCarHelpAdapter.notifyDataSetChanged();
                        if (searchResult.news != null && searchResult.news.list!= null && searchResult.news.list.size() < pageSize) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }

                    }else if("团购".equals(name)){
                        // Same clear, append and page-size check as above; the adapter is notified
                        // at the end.
                        if (page == 1){
                            groupBuyList.clear();
                        }
                        if (searchResult.tuanGous != null && searchResult.tuanGous.list != null) groupBuyList.addAll(searchResult.tuanGous.list);
                        if (searchResult.tuanGous != null && searchResult.tuanGous.list!= null && searchResult.tuanGous.list.size() < pageSize) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                        groupBuyAdapter.notifyDataSetChanged();
                    }else if("询价买车".equals(name)){
                        // Same clear, append, notify and page-size check as the first branch.
                        if (page == 1){
                            brandList.clear();
                        }
                        if (searchResult.pinPais != null && searchResult.pinPais.list != null) brandList.addAll(searchResult.pinPais.list);
                        brandAdapter.notifyDataSetChanged();
                        if (searchResult.pinPais != null && searchResult.pinPais.list!= null && searchResult.pinPais.list.size() < pageSize) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                    }else if ("特卖汇".equals(name)){
                        // Same clear, append, notify and page-size check as the first branch.
                        if (page == 1){
                            saleList.clear();
                        }
                        if (searchResult.teMaiHuis != null && searchResult.teMaiHuis.list != null) saleList.addAll(searchResult.teMaiHuis.list);
                        saleAdapter.notifyDataSetChanged();
                        if (searchResult.teMaiHuis != null && searchResult.teMaiHuis.list!= null && searchResult.teMaiHuis.list.size() < pageSize) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                    }else{
                        // Taken for the special-price label and also for any name not matched
                        // above.
                        if (page == 1){
                            specialPriceList.clear();
                        }
                        if (searchResult.teJiaChes != null && searchResult.teJiaChes.list != null) specialPriceList.addAll(searchResult.teJiaChes.list);

                        specialPriceAdapter.notifyDataSetChanged();
                        if (searchResult.teJiaChes != null && searchResult.teJiaChes.list!= null && searchResult.teJiaChes.list.size() < pageSize) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                    }

                } catch (Exception e) {
                    // Parse errors are logged and a load-more page is stepped back. The finally
                    // block still stops both the refresh and load-more indicators.
                    e.printStackTrace();
                    if (page > 1) page--;
                } finally {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onFailure(String errorInfo) {
                //加载失败
                showToast(errorInfo);
                // Stepping back keeps page in line with what is actually loaded: if loading page 3
                // fails, page returns to 2, so the next load-more asks for 3 again.
                if (page > 1) page--;
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });

    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1, which makes loadData clear the list before
        // appending.
        page = 1 ;

        loadData();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request is sent; the failure paths in loadData undo this
        // step.
        page++ ;

        loadData();
    }
}
