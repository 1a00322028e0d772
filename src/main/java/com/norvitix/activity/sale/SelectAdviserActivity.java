/*
 * Lets the user pick a sales adviser from two lists: shops on the left, and the advisers of the
 * selected shop on the right. onCreate must bind the views, then read the intent extras, then load
 * shops, because loadShops sends the tid that initAdapters reads. The shop response starts the
 * first adviser load for the preset shop or the first shop. The firstLoad flag, shared by both
 * callbacks, applies the incoming preselection only once. Tapping an adviser returns the shop and
 * adviser to the caller and closes the activity.
 */
package com.norvitix.activity.sale;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.DealerSelectAdapter;
import com.norvitix.adapter.AdviserS4Adapter;
import com.norvitix.entity.AdviserAdviser;
import com.norvitix.entity.AdviserS4;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectAdviserActivity extends BaseActivity{
	private String tid;
	private String shopId;
	private String adviserId;
	
	private DealerSelectAdapter adviserAdapter;
	private AdviserS4Adapter shopAdapter;
	
	private ListView leftListView;
	private ListView rightListView;
	
	/**
	 * These are the same list objects handed to the adapters, so they back what each list shows.
	 */
	private List<AdviserS4> shops = new ArrayList<AdviserS4>();
	private List<AdviserAdviser> advisers = new ArrayList<AdviserAdviser>();
	
	/**
	 * firstLoad stays true until an adviser response is parsed without an exception, so the
	 * preselection from the intent is applied at most once.
	 */
	private boolean firstLoad = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_adviser);
		initUIAcionBar("选择顾问");
		bindViews();
		initAdapters();
		loadShops();
		
	}
	
	@SuppressWarnings("unchecked")
	private void initAdapters(){
		// The intent supplies tid, plus an optional shop and adviser to preselect; an empty or
		// missing value means no preselection.
		tid = getIntent().getStringExtra("id");
		shopId = getIntent().getStringExtra("s4id");
		adviserId = getIntent().getStringExtra("adviserId");
		
		shopAdapter = new AdviserS4Adapter(this);
		adviserAdapter = new DealerSelectAdapter(this);
		
		shopAdapter.setItems(shops);
		adviserAdapter.setItems(advisers);
		
		leftListView.setAdapter(shopAdapter);
		rightListView.setAdapter(adviserAdapter);
	}
	
	private void bindViews(){
		leftListView = (ListView)findViewById(R.id.lv_left);
		rightListView = (ListView)findViewById(R.id.lv_right);
		
		leftListView.setOnItemClickListener(shopClickListener);
		rightListView.setOnItemClickListener(adviserClickListener);
	}
	
	private void loadShops(){	
		final HashMap<String,String> paramsMap = new HashMap<String,String>();
		paramsMap.put("tid", tid);
		
		final NetworkRequest request = NetworkRequest.getInstance();
		request.requestWithCallback(ApiEndpoints.apiBaseUrl + "zsmc3/temaihui/get4sinfo.x", paramsMap, new ResponseCallback(){
			@Override
			public void onSuccess(Object object) {
				Log.e("haha","顾问object = "+object);
				try {
					shops.addAll(NetworkRequest.parseList(object.toString(), "info", AdviserS4.class));
					shopAdapter.replaceItems(shops);
					// With no preset shop, the first shop's advisers load. With a preset shop, its
					// row is highlighted (the last match wins if several rows share the id), and
					// its advisers load even when no row matches. An empty shop list loads no
					// advisers and leaves firstLoad true.
					if(firstLoad && shops.size()>0){
						if(TextUtils.isEmpty(shopId)){
							loadAdvisers(shops.get(0).s4id);
						} else {
							for(int i=0; i<shops.size(); i++){
								if(shopId.equals(shops.get(i).s4id)){
									shopAdapter.setSelectedIndex(i);
								}
							}
							loadAdvisers(shopId);
						}
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					showToast(e.toString());
				}
			}
			
			@Override
			public void onFailure(String error) {
				showToast(error);
			}
		});
	}
	
	private void loadAdvisers(String s4id){

		final HashMap<String,String> paramsMap = new HashMap<String,String>();
		paramsMap.put("tid", tid);
		paramsMap.put("s4id", s4id);
		
		final NetworkRequest request = NetworkRequest.getInstance();
		request.requestWithCallback(ApiEndpoints.apiBaseUrl + "zsmc3/temaihui/getguwenlist.x", paramsMap, new ResponseCallback(){
			@Override
			public void onSuccess(Object object) {
				try {
					// Clearing first makes the right list show only the advisers of the shop just
					// requested.
					advisers.clear();
					advisers.addAll(NetworkRequest.parseList(object.toString(), "info", AdviserAdviser.class));
					adviserAdapter.replaceItems(advisers);
					
					if(firstLoad){
						if(!TextUtils.isEmpty(adviserId)){
							// index stays -1 when no adviser matches, so the adapter's selection
							// is left untouched.
							int index = -1;
							for(int i=0; i<advisers.size(); i++){
								if(adviserId.equals(advisers.get(i).id)){
									index = i;
								}
							}
							
							if(index>-1){
								adviserAdapter.setSelectedIndex(index);
							}
						}
						
						firstLoad = false;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					showToast(e.toString());
				}
			}
			
			@Override
			public void onFailure(String error) {
				showToast(error);
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	private AdapterView.OnItemClickListener shopClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The shop highlight moves at once, but the adviser list changes only when the
			// response arrives.
			loadAdvisers(shops.get(position).s4id);
			
			shopAdapter.setSelectedIndex(position);
		}
		
	};
	
	private AdapterView.OnItemClickListener adviserClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			adviserAdapter.setSelectedIndex(position);	
			Intent intent = new Intent();
			// The shop id is read from the highlighted shop row. The adviser id and name are each
			// sent under two keys: adviserId and seller_id, adviserName and seller.
			intent.putExtra("s4id", shops.get(shopAdapter.selectedIndex).s4id);
			intent.putExtra("adviserId", advisers.get(position).id);
			intent.putExtra("adviserName", advisers.get(position).name);
			intent.putExtra("seller_id", advisers.get(position).id);
			intent.putExtra("seller",advisers.get(position).name);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
}
