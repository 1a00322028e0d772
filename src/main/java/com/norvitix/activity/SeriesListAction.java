/*
 * Shows the car models of one series in a list with a pinned header, loaded through
 * CarSaleListRequest, whose results come back as messages on messageHandler. The series id, series
 * name and isToAsk flag arrive as intent extras in onCreate. The request is built with the series
 * id and fetched last, after the adapter and listeners are wired. carList is handed to the
 * adapter, filled by the handler, and followed by notifyDataSetChanged. A tap either returns the
 * chosen model to the caller with RESULT_OK or, when isToAsk is set, opens BuyCarAskActivity with
 * it.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.norvitix.api.CarSaleListRequest;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.SeriesAdapter;
import com.norvitix.buycar.BuyCarAskActivity;
import com.norvitix.entity.CarDescriptionSale;
import com.norvitix.entity.CarPkModel;
import com.norvitix.view.PinnedHeaderListView;
import com.norvitix.view.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

public class SeriesListAction extends BaseActivity implements AdapterView.OnItemClickListener {

    private ProgressWheel progressWheel;
    private PinnedHeaderListView listView;
    private SeriesAdapter adapter;

    private List<CarDescriptionSale> carList = new ArrayList<>();
    private CarSaleListRequest seriesRequest;
    private int seriesId;
    private String seriesName;
    /**
     * When true, a tap forwards the selection to BuyCarAskActivity instead of returning a result.
     */
    private boolean toAsk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_list_action);
        initUIAcionBar("选择车款");
        // A missing extra gives series id 0, which is still used as the query.
        seriesId = getIntent().getIntExtra("id", 0);
        seriesName = getIntent().getStringExtra("name");
        toAsk = getIntent().getBooleanExtra("isToAsk", false);
        progressWheel = (ProgressWheel) findViewById(R.id.series_list_pw);
        listView = (PinnedHeaderListView) findViewById(R.id.series_list_lv);
        adapter = new SeriesAdapter(mContext, carList, listView);
        listView.setAdapter(adapter);
        seriesRequest = new CarSaleListRequest(messageHandler);
        // The series id must be appended before fetch() at the end of onCreate, which runs only
        // after the list, adapter and listeners exist.
        seriesRequest.appendQuery(seriesId);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(adapter);
        // Inflated against the list with attachToRoot false, so the header gets the list's layout
        // params without being added as a child.
        listView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.fragment_find_cover_listview_head,
                listView, false));
        seriesRequest.fetch();
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 carries the loaded list in obj; what -1 only shows a timeout toast.
            switch (msg.what) {
                case 1://请求服务器成功
                    // Results are appended, not swapped, so each success message adds to what is
                    // already in the list.
                    carList.addAll((List<CarDescriptionSale>) msg.obj);
                    adapter.notifyDataSetChanged();
                    // An empty result hides the spinner and shows a "no models" toast instead of
                    // revealing the list.
                    if (carList.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);
                    } else {
                        showToast("暂无车款信息");
                        progressWheel.setVisibility(View.GONE);
                    }
                    break;
                case -1:
                    Toast.makeText(getApplicationContext(), "连接服务器超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 回传车款Id和车款名
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The display name is the series name, a space, the year, "款", then the description; e.g.
        // "S", 2015 and "1.8T" give "S 2015款1.8T". The same string is rebuilt for the model and
        // for cppName.
        intent.putExtra("carName", seriesName + " " + carList.get(position).getNian_xian() + "款" + carList.get(position).getPinpai_desc());
        intent.putExtra("carPrice", carList.get(position).getJia_ge());
        CarPkModel carPkModel = new CarPkModel();
        carPkModel.setCarId(carList.get(position).getCar_detail_id());
        carPkModel.setName(seriesName + " " + carList.get(position).getNian_xian() + "款" + carList.get(position).getPinpai_desc());
        intent.putExtra("model", carPkModel);
        // Numeric ids are turned into strings by concatenating them with "".
        intent.putExtra("carDetailId", carList.get(position).getCar_detail_id() + "");
        intent.putExtra("cppDetailId", carList.get(position).getCpp_detail_id() + "");
        intent.putExtra("cppId", carList.get(position).getId() + "");
        intent.putExtra("cppName", seriesName + " " + carList.get(position).getNian_xian() + "款" + carList.get(position).getPinpai_desc());
        if (toAsk) {
            // The outer cppId and cppName come from this activity's own intent (id -1 if absent)
            // and are passed on with the series id and name under the cpp_ prefixed keys.
            intent.putExtra("cpp_ID", getIntent().getIntExtra("cppId", -1));
            intent.putExtra("cpp_Name", getIntent().getStringExtra("cppName"));
            intent.putExtra("cpp_DID", seriesId);
            intent.putExtra("cpp_DName", seriesName);
            intent.setClass(this, BuyCarAskActivity.class);
            startActivity(intent);
            // Finishing here removes the picker, so going back from the ask screen skips it.
            finish();
        } else {
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
