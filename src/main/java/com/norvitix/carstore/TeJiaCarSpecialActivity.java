/*
 * Shows one special-offer topic as a list of cars under a header image. The topic id arrives as
 * the "tsid" extra. loadSubjectData fetches it and parses the "info" object into a
 * TejiaCarSpecialBean with fastjson, which then supplies the adapter rows, the action bar title
 * and the header image. Tapping a row opens the car detail screen. The right-hand action bar icon
 * opens the rules screen once data has loaded.
 */
package com.norvitix.carstore;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.groupon.SubjectRuleActivity;
import com.norvitix.adapter.TeJiaAdapter;
import com.norvitix.entity.TejiaCarSpecialBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TeJiaCarSpecialActivity extends BaseActivity{
	
    private ListView listView;
	private View backLayout;
    private TextView titleView;
    private String subjectId;
    private ImageView backRightView;
    private TeJiaAdapter adapter;
    private ImageView headImageView;
    /**
     * Null until the request succeeds. onClick checks for that, and rows can only be tapped once
     * the adapter exists, which is set in the same success path.
     */
    private TejiaCarSpecialBean subjectBean;

    /**
     * The order is required. initActionBar finds the views that bindClickListeners uses, and the
     * header is added before any adapter is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_te_jia_car_special);
        /**
         * 使自定义的ActionBar起作用。
         */
        initActionBar();
        bindClickListeners();
        listView = (ListView) findViewById(R.id.lv_tejia_special);
        initHeaderView();
        // 获取专题id
        subjectId = getIntent().getStringExtra("tsid");
        // 加载数据
        loadSubjectData();
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            	// Positions count the header rows. With one header, position 3 maps to list index
            	// 2, and taps on the header itself are ignored.
            	if (position >= listView .getHeaderViewsCount()) {
					Intent intent = new Intent(TeJiaCarSpecialActivity.this,CarsStyleDetailNewActivity.class);
					intent.putExtra("tid", Integer.valueOf(subjectBean.tejiacheList.get(position - listView.getHeaderViewsCount()).id));
					startActivity(intent);
				}
            }
        });
    }


	/**
	 * Inflated with no parent. headImageView is filled only after the topic loads.
	 */
	private void initHeaderView(){
    	View headView = View.inflate(mContext, R.layout.headview_tejia_car_special, null);
        headImageView  = (ImageView) headView.findViewById(R.id.iv_tejia_car_special_headview);
		listView.addHeaderView(headView);
    }
    
    /**
     * backLayout and backRightView are null until initActionBar has run.
     */
    private void bindClickListeners() {
    	backLayout.setOnClickListener(this);
    	backRightView.setOnClickListener(this);
	}

	/**
     * 使自定义的ActionBar起作用。
     */
    public void initActionBar() {
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View customActionBarView = getLayoutInflater().inflate(
                R.layout.subject_actionbar, null);
        actionBar.setCustomView(customActionBarView);
        backLayout = customActionBarView.findViewById(R.id.subject_back_layout);
        titleView = (TextView) customActionBarView.findViewById(R.id.subject_actionbar_title);
        backRightView = (ImageView) customActionBarView.findViewById(R.id.subject_back_right);
    }

    /**
     * 加载专题车接口
     */
    private void loadSubjectData() {
    	showProcessDilaog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("tsid", subjectId);
		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.tejiache4TopicListUrl,
				params, new ResponseCallback() {
					@Override
					public void onSuccess(Object object) {
						Log.e("haha", "object = " + object);
						dissmissDialog();
						 try {
	                          // Only the "info" object is handed to fastjson. A response without
	                          // it throws JSONException, which is only printed, leaving the list
	                          // empty and subjectBean null.
	                          subjectBean = JSON.parseObject(new JSONObject(object.toString()).getJSONObject("info").toString(),TejiaCarSpecialBean.class);
	                          // The adapter is replaced on each successful load, along with the
	                          // title and header image.
	                          adapter = new TeJiaAdapter(mContext,subjectBean.tejiacheList);
	                          listView.setAdapter(adapter);
	                          titleView.setText(subjectBean.zhuanti.name);
	                          ImageDisplayUtils.displayUnscaled(headImageView, subjectBean.zhuanti.image);
	                      } catch (JSONException e) {
	                          e.printStackTrace();
	                      }
					}

					@Override
					public void onFailure(String message) {
						dissmissDialog();
						showToast(message);
					}
				});
    }
    
    /**
     * Unlike the order screen, this does not call the base class onClick, so only these two ids
     * react.
     */
    @Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.subject_back_layout:
			finish();
			break;
		case R.id.subject_back_right:
			// Ignored until the topic has loaded.
			if (subjectBean == null || subjectBean.zhuanti == null) {
				break;
			}
			Intent ruleIntent = new Intent(mContext, SubjectRuleActivity.class);
			ruleIntent.putExtra("id", subjectBean.zhuanti.id);
			// Type 1 is passed alongside the topic id for the rules screen.
			ruleIntent.putExtra("type", 1);
			startActivity(ruleIntent);
			break;
		default:
			break;
		}
    }

    @Override
    protected void onResume() {
        // Paired with onPageEnd under the same page name in onPause.
        StatService.onPageStart(mContext, "特价车专题");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(mContext, "特价车专题");
        super.onPause();
    }
}
