/*
 * Lets the user search for places by keyword in the city passed as the "city" extra, pick one, and
 * return its coordinates and snippet to the caller. A search-key press calls searchPoi, which
 * starts page 0 of an asynchronous POI query. onPoiSearched fills poiList for the adapter, and
 * pulling to load more runs onLoadMore and then loadNextPage for the following page. The
 * refreshing flag tells onPoiSearched whether to replace or append rows. The readyToLoad flag
 * stops a second page request from starting until the previous reply arrives. Tapping a row
 * returns RESULT_OK with "lat", "lng" and "address" and finishes.
 */
package com.norvitix.mypage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.PoiSearchAdapter;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class SelectMapResultListActivity extends BaseActivity implements
		TextWatcher, AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
		PoiSearch.OnPoiSearchListener, XListView.XListViewListener {
	private EditText searchEdit;
	private ImageView clearImage;
	private TextView cancelText;
	private XListView resultList;
	
	private String city;// 搜索所在的城市
	/**
	 * The query last sent. onPoiSearched drops any reply whose query is not equal to it, and
	 * loadNextPage reuses it with a higher page number.
	 */
	private PoiSearch.Query query;
	/**
	 * The last accepted reply. Its page count sets the limit for loadNextPage.
	 */
	private PoiResult result;
	
	private PoiSearch poiSearch;
	private List<PoiItem> currentPois;
	
	/**
	 * Zero-based page last requested for the current query.
	 */
	private int pageIndex = 0;
	/**
	 * The adapter is built on this same list, so it is changed in place and never reassigned.
	 */
	private List<PoiItem> poiList = new ArrayList<PoiItem>();
	/**
	 * True for a fresh search, which tells onPoiSearched to clear poiList before adding. False for
	 * a load-more page, which appends.
	 */
	private boolean refreshing;
	/**
	 * Cleared when a load-more starts, and set again at the end of every onPoiSearched reply,
	 * whatever its result code.
	 */
	private boolean readyToLoad = true;
	private PoiSearchAdapter adapter ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_select_map_result_list);
		actionBar.hide();
		
		city = getIntent().getStringExtra("city");
		
		initViews();
		bindListeners();
		
		adapter = new PoiSearchAdapter(mContext, poiList);
		resultList.setAdapter(adapter);
	}
	
	private void initViews() {
		searchEdit = (EditText)findViewById(R.id.select_map_result_edt_search);
		clearImage = (ImageView)findViewById(R.id.select_map_result_delete);
		cancelText = (TextView)findViewById(R.id.select_map_result_cancel);
		resultList = (XListView)findViewById(R.id.select_map_result_listview);
	}
	
	private void bindListeners() {
		searchEdit.setOnEditorActionListener(this);
		searchEdit.addTextChangedListener(this);
		clearImage.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		resultList.setOnItemClickListener(this);
		resultList.setXListViewListener(this);
		// Load-more stays off until a search returns at least one item.
		resultList.setPullLoadEnable(false);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.select_map_result_delete:
			searchEdit.setText("");
			break;
		case R.id.select_map_result_cancel:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	  搜素的回调
	  */
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		boolean isSearch = false;
        // Only the search action with non-blank text starts a query. Returning false otherwise
        // leaves the action unconsumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                && !TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            isSearch = true;
            InputMethodManager inputManager = (InputMethodManager) view
                    .getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            if (inputManager.isActive()) {
                // 隐藏软键盘
                inputManager.hideSoftInputFromWindow(view
                        .getApplicationWindowToken(), 0);
            }
            searchPoi(searchEdit.getText().toString().trim());
        }
		return isSearch;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear icon is shown only while the trimmed text is non-empty.
		if (searchEdit.getText().toString().trim().length() > 0) {
			clearImage.setVisibility(View.VISIBLE);
		} else {
			clearImage.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	/**
	 * 搜索的请求
	 * 
	 * @param keyStr
	 */
	protected void searchPoi(String keyStr) {
		this.showProcessDilaog();
		// A new search resets to page 0 and marks the coming reply as a replacement for the
		// current rows.
		pageIndex = 0;
		refreshing = true;
		query = new PoiSearch.Query(keyStr, "", city);
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(pageIndex);// 设置查第一页

		// A new PoiSearch is built for each keyword, and it replaces the object that loadNextPage
		// reuses.
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}
	/**
	 * 下一页的请求
	 */
	public void loadNextPage() {
		// Does nothing until a first search has been answered, since result is set only in
		// onPoiSearched.
		if (query != null && poiSearch != null && result != null) {
			// Pages are zero-based. With 3 pages and pageIndex 0, the check 2 > 0 requests page 1.
			// At pageIndex 2, the check 2 > 2 fails, so load-more is turned off and the no-data
			// toast shows.
			if (result.getPageCount() -1 > pageIndex) {
				pageIndex++;
				query.setPageNum(pageIndex);// 设置查后一页
				poiSearch.searchPOIAsyn();
			} else {
				resultList.setPullLoadEnable(false);
				android.widget.Toast.makeText(this, "对不起，没有搜索到相关数据！",Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		dissmissDialog();
		// 1000 is handled as success. 27 and 32 get the network and key messages below, and any
		// other code appears in the generic message.
		if (rCode == 1000) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// A reply for an earlier query, such as one answered after the user started a new
				// search, fails this check and is ignored.
				if (result.getQuery().equals(query)) {// 是否是同一条
					this.result = result;
					currentPois = this.result.getPois();// 取得当前页的poiitem数据

					List<SuggestionCity> suggestionCities = this.result
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字相关的建议
					if (currentPois != null && currentPois.size() > 0) {
						if (refreshing) {
							poiList.clear();
						}
						poiList.addAll(currentPois);
						adapter.notifyDataSetChanged();
						// Load-more is enabled after every non-empty page. An empty reply or
						// reaching the last page in loadNextPage turns it off again.
						resultList.setPullLoadEnable(true);
					} else {
						if ( suggestionCities != null && suggestionCities.size() > 0) {
						}else{
							resultList.setPullLoadEnable(false);
							android.widget.Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
						}
					}
				}
			} else {
				android.widget.Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
			}
		} else if (rCode == 27) {
			android.widget.Toast.makeText(this, "搜索失败,请检查网络连接！", Toast.LENGTH_LONG).show();
		} else if (rCode == 32) {
			android.widget.Toast.makeText(this, "key验证无效！", Toast.LENGTH_LONG).show();
		} else {
			android.widget.Toast.makeText(this, "未知错误，请稍后重试!错误码为" + rCode, Toast.LENGTH_LONG).show();

		}
		readyToLoad = true;
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
		
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// While a page request is outstanding, further pull events only stop the footer's loading
		// state.
		if(readyToLoad){
			refreshing = false;
			readyToLoad = false;
			loadNextPage();
		}
		resultList.stopLoadMore();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions run one ahead of poiList, so position 0 is ignored and position 1 maps to
		// poiList.get(0).
		if(position > 0){
			Intent i = new Intent();
			i.putExtra("lat", poiList.get(position-1).getLatLonPoint().getLatitude());
			i.putExtra("lng", poiList.get(position-1).getLatLonPoint().getLongitude());
			i.putExtra("address", poiList.get(position-1).getSnippet());
			setResult(RESULT_OK,i);
			finish();
		}
	}
}
