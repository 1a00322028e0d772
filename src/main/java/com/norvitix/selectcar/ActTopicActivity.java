/*
 * Shows one activity topic as a header image above a list of cars, fetched page by page from the
 * special-list endpoint with the sid and title taken from the Intent. onRefresh resets pageNum to
 * 1 and onLoadMore advances it, and both then call loadTopic. The loadTopic callback rebuilds or
 * extends items, the same list PinpaiListAdapter was built on. Raw cars are packed two per list
 * row. Load-more is switched on only when a reply holds exactly 20 cars, and a failed request
 * moves pageNum back so the same page is asked for again.
 */
package com.norvitix.selectcar;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.ActTopicBean;
import com.norvitix.entity.PinpailistItemList;
import com.norvitix.selectcar.adapter.PinpaiListAdapter;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActTopicActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView listView;
    private PinpaiListAdapter adapter;
    private View headerView;
    private ImageView headerImage;
    /**
     * Topic id from the "sid" extra. It is 0 when the extra is absent and is sent unchanged as the
     * sid parameter.
     */
    private int topicId;
    private String title;
    private ActTopicBean topicBean = new ActTopicBean();
    /**
     * Row models shared with the adapter. The list is changed in place and then
     * notifyDataSetChanged is called, so it must never be replaced by a new list.
     */
    private List<PinpailistItemList> items = new ArrayList<PinpailistItemList>();
    /**
     * One-based page index sent as "page". It is raised before a load-more request and lowered
     * again if that request fails.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_topic);
        topicId = getIntent().getIntExtra("sid", 0);
        title = getIntent().getStringExtra("title");
        // The title extra is joined to a fixed suffix, so a missing extra shows as "null" before
        // the suffix.
        initUIAcionBar(title + "活动");
        initViews();
        // The header is attached before the adapter, so it sits above the first row.
        listView.addHeaderView(headerView);
        adapter = new PinpaiListAdapter(mContext, items);
        listView.setAdapter(adapter);
        // Load-more stays off until a loaded page shows whether more cars may follow.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        // onCreate never calls loadTopic directly. The first page comes through the refresh path,
        // which resets pageNum to 1.
        listView.startRefresh();
    }

    private void initViews() {
        listView = (XListView)findViewById(R.id.xlv_act_topic);
        headerView = View.inflate(mContext, R.layout.act_topic_headview, null);
        headerImage = (ImageView)headerView.findViewById(R.id.iv_act_topic_pic);
    }

    /**
     * Fetches the current pageNum for topicId and merges it into items. The progress dialog opened
     * here is closed in both callbacks.
     */
    private void loadTopic() {
        showProcessDilaog();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sid", topicId);
        params.put("page", pageNum);
        NetworkRequest request = new NetworkRequest();
        request.requestWithAuthCallback(ApiEndpoints.specialListUrl, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                try {
                    JSONObject json = new JSONObject(response.toString());
                    // The header image and the car list both come from the "info" object. If that
                    // key is missing, a JSONException skips the merge, but the finally block still
                    // stops the pull indicators.
                    topicBean = JSON.parseObject(json.getJSONObject("info").toString(), ActTopicBean.class);
                    // The header height is two fifths of the screen width, with the integer
                    // division done first. A width of 1080 gives 1080/5*2 = 432.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LocalApplication.getInstance().screenWidth, LocalApplication.getInstance().screenWidth/5*2);
                    headerImage.setLayoutParams(params);
                    ImageDisplayUtils.displayUnscaled(headerImage, topicBean.image);
                    // Page 1 replaces all rows, while later pages append to them.
                    if (pageNum == 1) {
                        items.clear();
                    }

                    // Two cars per row: the first item of a pair fills the plain fields, the second the "2" fields
                    for (int i = 0; i < (topicBean.list.size() + 1)/2; i++) {
                        // The row count is the car count divided by two, rounded up. With 5 cars,
                        // (5+1)/2 = 3 rows, holding indexes 0-1, 2-3, and 4 alone.
                        PinpailistItemList pItem = new PinpailistItemList();
                        pItem.cpp_detail_image = topicBean.list.get(i*2).cpp_detail_image;
                        pItem.cpp_name = topicBean.list.get(i*2).cpp_name;
                        pItem.yi_chu_shou= topicBean.list.get(i*2).yi_chu_shou;
                        pItem.current_price = topicBean.list.get(i*2).current_price;
                        pItem.index_desc3 = topicBean.list.get(i*2).index_desc3;
                        pItem.index_desc2 = topicBean.list.get(i*2).index_desc2;
                        pItem.index_desc1 = topicBean.list.get(i*2).index_desc1;
                        pItem.id = topicBean.list.get(i*2).id;
                        pItem.zhi_dao_jia = topicBean.list.get(i*2).zhi_dao_jia;
                        pItem.cpp_detail_name = topicBean.list.get(i*2).cpp_detail_name;
                        pItem.car_detail_name = topicBean.list.get(i*2).car_detail_name;
                        // The second half is filled only when a partner car exists. With an odd
                        // count, the last row leaves its "2" fields unset.
                        if(i*2 +1 < topicBean.list.size()){
                            pItem.cpp_detail_image2 = topicBean.list.get(i*2+1).cpp_detail_image;
                            pItem.cpp_name2 = topicBean.list.get(i*2 +1).cpp_name;
                            pItem.yi_chu_shou2= topicBean.list.get(i*2 +1).yi_chu_shou;
                            pItem.current_price2 = topicBean.list.get(i*2 +1).current_price;
                            pItem.index_desc3_2 = topicBean.list.get(i*2+1).index_desc3;
                            pItem.index_desc2_2 = topicBean.list.get(i*2+1).index_desc2;
                            pItem.index_desc1_2 = topicBean.list.get(i*2+1).index_desc1;
                            pItem.id2 = topicBean.list.get(i * 2 + 1).id;
                            pItem.zhi_dao_jia2 = topicBean.list.get(i * 2 + 1).zhi_dao_jia;
                            pItem.cpp_detail_name2 = topicBean.list.get(i * 2 + 1).cpp_detail_name;
                            pItem.car_detail_name2 = topicBean.list.get(i * 2 + 1).car_detail_name;
                        }
                        // ziying and price_type are copied only from the first car of each pair.
                        pItem.ziying = topicBean.list.get(i*2).ziying;
                        pItem.price_type = topicBean.list.get(i*2).price_type;
                        items.add(pItem);
                    }
                    // This counts raw cars, not rows. Exactly 20 cars, which is 10 rows, enables
                    // load-more; any other count turns it off.
                    if (topicBean.list.size() == 20) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // This runs whether or not parsing succeeded, so the refresh and load-more
                    // indicators stop either way.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onFailure(String msg) {
                dissmissDialog();
                showToast(msg);
                // Undoes the increment made in onLoadMore, so the next attempt asks for the same
                // page. Page 1 is never lowered.
                if (pageNum > 1) {
                    pageNum--;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1, which also makes the success callback clear items.
        pageNum = 1;
        loadTopic();
    }

    @Override
    public void onLoadMore() {
        pageNum++;
        loadTopic();
    }

}
