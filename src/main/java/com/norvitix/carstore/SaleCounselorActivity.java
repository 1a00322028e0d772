package com.norvitix.carstore;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.SaleCounselorAdapter;
import com.norvitix.entity.SaleCounselorBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the sales counselors of one 4S shop and returns the one tapped to the caller. The shop id
 * from the s4Id extra is sent to the dealer consultant list endpoint, and the reply's info array
 * becomes SaleCounselorBean objects shown through an adapter. A tap returns that counselor's name
 * and id with result code 12, then the screen finishes.
 */
public class SaleCounselorActivity extends BaseActivity {

    private ListView counselorList;
    private List<SaleCounselorBean> counselors;
    private int shopId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_counselor);
        initUIAcionBar("4S店");
        // Defaults to 0 when the caller passes no s4Id.
        shopId = getIntent().getIntExtra("s4Id", 0);

        Log.e("haha", "合同哈哈哈");
        initViews();
        loadCounselors();
    }

    @Override
    public void initUIAcionBar(String title) {
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View view = getLayoutInflater().inflate(R.layout.white_actionbar, null);
        actionBar.setCustomView(view);
        View backLayout = view.findViewById(R.id.default_back_layout);
        backLayout.setOnClickListener(this);
        TextView actionBarTitle = (TextView) view.findViewById(R.id.actionbar_title);
        actionBarTitle.setText(title);
    }

    private void initViews() {
        counselorList = (ListView) findViewById(R.id.lv_counselor);
    }

    private void loadCounselors() {
        showProcessDilaog();
        HashMap params = new HashMap<>();
        // The id is sent as an int value under s4Id.
        params.put("s4Id", shopId);
        new NetworkRequest().requestWithAuthCallback(
                ApiEndpoints.dealerConsultantListUrl, params, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        Log.e("haha", "object11 == " +object);
                        dissmissDialog();
                        JSONObject jsonObject = null;
                        try {
                            // The reply is parsed with org.json to pull out the info array, which
                            // is turned back into text and mapped to beans by fastjson. A reply
                            // without info, or one that is not JSON, ends in the catch with no
                            // adapter set.
                            jsonObject = new JSONObject(object.toString());
                            String saleListStr = jsonObject.getJSONArray("info").toString();
                            counselors = JSONArray.parseArray(saleListStr, SaleCounselorBean.class);
                            SaleCounselorAdapter counselorAdapter = new SaleCounselorAdapter(mContext, counselors);
                            counselorList.setAdapter(counselorAdapter);
                            counselorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The check mark on the tapped row is shown just before the
                                    // screen finishes with result code 12 and the name and id of
                                    // the counselor at that position.
                                    ImageView imageView = (ImageView)view.findViewById(R.id.iv_is_ok);
                                    imageView.setVisibility(View.VISIBLE);
                                    Intent intent = new Intent();
                                    intent.putExtra("name", counselors.get(position).name);
                                    intent.putExtra("id", counselors.get(position).id);
                                    setResult(12, intent);
                                    finish();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        dissmissDialog();
                        showToast(error);
                    }
                }
        );
    }
}
