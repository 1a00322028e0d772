/*
 * Runs a keyword search screen: on start it loads the user's recent searches and hot words, and
 * tapping either one or pressing the confirm button sends the trimmed text as a query. The query
 * response is split into six sections (auction, news, groupon, special sale, brand and special
 * car), each shown in its own list with a header view added once in initViews and a footer
 * inflated on first use. A section with more than three hits shows a count, a hint and a footer,
 * and its header and end rows open MoreAcitivity with the key, total and name. SearchTextWatcher
 * switches the top button between cancel and confirm and brings the history back when the text is
 * emptied. The response callbacks share searchBean, total and the footer fields, so later
 * responses reuse the views set up by earlier ones.
 */
package com.norvitix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.custom.vg.list.CustomListView;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.AuctionAdapter;
import com.norvitix.adapter.CarModelAdapter;
import com.norvitix.adapter.GrouponAdapter;
import com.norvitix.adapter.NewsListAdapter2;
import com.norvitix.adapter.SaleAdapter;
import com.norvitix.adapter.SearchHistoryAdapter;
import com.norvitix.adapter.SearchTipAdapter;
import com.norvitix.adapter.SpecialCarAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.dialog.CustomDialog;
import com.norvitix.entity.DeleteHostorySearchBean;
import com.norvitix.entity.HostorySearchBean;
import com.norvitix.entity.SearchSomethingBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.DisplayCompleteListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the cancel/confirm button through onClick, and relies on the
 * inherited mContext and progress-dialog and toast helpers used by all three network calls.
 */
public class SearchSomethingActivity extends BaseActivity {

	/** 取消或确定 */
	private TextView cancelButton;
	// 搜索输入框
	private EditText searchEdit;
	// 清除文字按钮
	private LinearLayout clearButton;
	// 历史布局
	private LinearLayout historyLayout;
	// 搜素内容标题
	private TextView historyTitle;
	// 历史搜索列表
	private CustomListView historyList;

	// 分割线
	private View historyDivider;

	// 热门
	private TextView hotTitle;
	// 热门搜索列表
	private CustomListView hotList;

	/**
	 * Last history response parsed by loadHistory. userHistory and hotWords below are its uList
	 * and hotList, and the item click listeners index into them by position.
	 */
	private HostorySearchBean historyBean;

	private ArrayList<String> userHistory;

	private ArrayList<String> hotWords;

	/**
	 * Adapter for the hot-word list, held as a SearchHistoryAdapter; the recent-history list uses
	 * the SearchTipAdapter below. Both are rebuilt on every loadHistory success.
	 */
	private SearchHistoryAdapter hotAdapter;

	private SearchTipAdapter historyAdapter;

	// 删除搜索历史
	private LinearLayout deleteHistoryButton;
	// 删除搜索历史返回字段
	private DeleteHostorySearchBean deleteBean;
	// 最近的搜索布局
	private LinearLayout historySearchLayout;

	/**
	 * Confirmation dialog, replaced by showDeleteDialog on each call. deleteHistory's callbacks
	 * cancel it through this field, so it must already be set when deleteHistory runs, as it is
	 * when called from the dialog's OK button.
	 */
	private CustomDialog dialog;

	// 搜索后返回的内容
	private RelativeLayout resultLayout;
	// 搜索结果
	private SearchSomethingBean searchBean;
	// 搜索失败布局
	private LinearLayout failLayout;

	// 竞拍
	private DisplayCompleteListView auctionList;
	/**
	 * Header views are attached once in initViews. Footers stay null until search() first finds
	 * more than three hits in that section, and are then reused.
	 */
	private View auctionHeader;
	private View auctionFooter;
	// 买车帮
	private DisplayCompleteListView newsList;
	private View buyCarHeader;
	private View newsFooter;
	// 团购
	private DisplayCompleteListView groupBuyList;
	private View groupBuyHeader;
	private View groupBuyFooter;
	// 特卖汇
	private DisplayCompleteListView teMaiHuiList;
	private View specialSaleHeader;
	private View teMaiHuiFooter;
	// 品牌
	private DisplayCompleteListView pinPaiList;
	private View inquiryHeader;
	private View pinPaiFooter;
	// 特价车
	private DisplayCompleteListView teJiaCheList;
	private View specialCarHeader;
	private View teJiaCheFooter;

	private DisplayCompleteListView listView;
	// 标题内容
	private LinearLayout resultTitleLayout;
	// 搜索结果总数
	private int total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because Android rejects window
		// feature requests once the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_someting);
		// Every later step uses the views found here, so this must run before loadHistory and
		// before the listeners are set.
		initViews();
		// The screen opens on history and hot words; results only show after a search.
		resultLayout.setVisibility(View.GONE);
		loadHistory();
		searchEdit.addTextChangedListener(new SearchTextWatcher());
		// Deleting history always asks for confirmation first; the server call happens from the
		// dialog's OK button.
		deleteHistoryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
	}

	/**
	 * 选择搜索信息
	 */
	private void search() {
		showProcessDilaog();
		// The uid falls back to "0" when no uid is stored in preferences; the key is the trimmed
		// input, so "  suv " is sent as "suv".
		String url = ApiEndpoints.queryUrl;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", LocalApplication.getInstance().prefs.getString("uid",
				"0"));
		params.put("key", searchEdit.getText().toString().trim());
		NetworkRequest nr = new NetworkRequest();
		nr.requestWithAuthCallback(url, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object response) {
				try {
					// The payload is read from the "info" object. If it is missing, getJSONObject
					// throws, the catch below logs it, no view changes, and the progress dialog is
					// still dismissed.
					JSONObject jObject = new JSONObject(response.toString());
					String jInfo = jObject.getJSONObject("info").toString();
					// Each section of the bean (jingPais, news, pinPais, teJiaChes, teMaiHuis,
					// tuanGous) carries a total and a name, used below for the header count and
					// the MoreAcitivity extras.
					searchBean = JSON.parseObject(jInfo,
							SearchSomethingBean.class);
					failLayout.setVisibility(View.GONE);
					resultLayout.setVisibility(View.VISIBLE);
					historyLayout.setVisibility(View.GONE);
					// Writing the trimmed text back fires SearchTextWatcher, which keeps the
					// button in its "确定" state because the text is not empty.
					String search = searchEdit.getText().toString().trim();
					searchEdit.setText(search);
					// All six lists are hidden first, so a section absent from this response does
					// not linger from an earlier search; each block below shows its list again
					// only when its total is nonzero.
					auctionList.setVisibility(View.GONE);
					newsList.setVisibility(View.GONE);
					groupBuyList.setVisibility(View.GONE);
					teMaiHuiList.setVisibility(View.GONE);
					pinPaiList.setVisibility(View.GONE);
					teJiaCheList.setVisibility(View.GONE);
					if (searchBean.jingPais != null
							&& searchBean.jingPais.total != 0) {
						auctionList.setVisibility(View.VISIBLE);
						// total is shared by all six blocks and is overwritten by each section
						// shown, so after the callback it holds the count of the last section
						// handled (tuanGous when present).
						total = searchBean.jingPais.total;
						if (auctionFooter == null) {
							auctionFooter = createResultFooter(0);
						}
						TextView tv_result = (TextView) auctionHeader
								.findViewById(R.id.tv_result);
						// With total 12 the hint shows and the text becomes "12条结果". With total 3
						// or less the hint is hidden and the old count text is left as is, out of
						// sight.
						if (total > 3) {
							auctionHeader.findViewById(R.id.ll_maybe_hint)
									.setVisibility(View.VISIBLE);
							tv_result.setText(total + "条结果");
						} else {
							auctionHeader.findViewById(R.id.ll_maybe_hint)
									.setVisibility(View.GONE);
						}

						// The footer count check stops a repeated search from adding a second
						// footer. The header and item listeners are set only when the footer is
						// added, and they read searchBean when clicked, so they use the newest
						// response.
						if (total > 3
								&& auctionList.getFooterViewsCount() == 0) {
							auctionList.addFooterView(auctionFooter);
							auctionHeader.findViewById(R.id.ll_result_title)
									.setOnClickListener(
											new OnClickListener() {

												@Override
												public void onClick(View v) {
													// Opens the full list for this section, passing the
													// current trimmed text as key plus this section's
													// total and name.
													Intent intent = new Intent(
															SearchSomethingActivity.this,
															MoreAcitivity.class);
													intent.putExtra(
															"key",
															searchEdit
																	.getText()
																	.toString()
																	.trim());
													intent.putExtra(
															"total",
															searchBean.jingPais.total);
													intent.putExtra(
															"name",
															searchBean.jingPais.name);
													startActivity(intent);
												}
											});

							auctionList
									.setOnItemClickListener(new OnItemClickListener() {

										// Position 0 is the header row added in initViews, and
										// position 4 sits right after three adapter rows, which is
										// where the footer is when the adapter yields three rows;
										// other positions do nothing here.
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// ListView的第一个条目是头布局，第
											// 一个item的position不是0
											if (position == 0 || position == 4) {
												Intent intent = new Intent(
														SearchSomethingActivity.this,
														MoreAcitivity.class);
												intent.putExtra(
														"key",
														searchEdit.getText()
																.toString()
																.trim());
												intent.putExtra("total",
														searchBean.jingPais.total);
												intent.putExtra("name",
														searchBean.jingPais.name);
												startActivity(intent);
											}
										}
									});

						} else if (total <= 3) {
							auctionList.removeFooterView(auctionFooter);
						}
						// A new adapter is built for every response; the third argument 1 is
						// passed the same way to all six section adapters.
						AuctionAdapter auctionAdapter = new AuctionAdapter(
								mContext, searchBean.jingPais, 1);
						auctionList.setAdapter(auctionAdapter);
						auctionAdapter.notifyDataSetChanged();
					}
					// Same steps as the auction block, using the news section, buyCarHeader and
					// newsFooter.
					if (searchBean.news != null && searchBean.news.total != 0) {
						newsList.setVisibility(View.VISIBLE);
						total = searchBean.news.total;
						if (newsFooter == null) {
							newsFooter = createResultFooter(1);
						}
						TextView tv_result = (TextView) buyCarHeader
								.findViewById(R.id.tv_result);
						if (total > 3) {
							buyCarHeader.findViewById(R.id.ll_maybe_hint)
									.setVisibility(View.VISIBLE);
							tv_result.setText(total + "条结果");
						} else {
							buyCarHeader.findViewById(R.id.ll_maybe_hint)
									.setVisibility(View.GONE);
						}
						
						if (total > 3 && newsList.getFooterViewsCount() == 0) {
							newsList.addFooterView(newsFooter);
							buyCarHeader.findViewById(R.id.ll_result_title)
							.setOnClickListener(
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(SearchSomethingActivity.this, MoreAcitivity.class);
											intent.putExtra("key", searchEdit.getText().toString().trim());
											intent.putExtra("total", searchBean.news.total);
											intent.putExtra("name", searchBean.news.name);
											startActivity(intent);
										}
									});

							newsList.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// ListView的第一个条目是头布局，第
									// 一个item的position不是0
									if (position == 0 || position == 4) {
										Intent intent = new Intent(SearchSomethingActivity.this, MoreAcitivity.class);
										intent.putExtra("key", searchEdit.getText().toString().trim());
										intent.putExtra("total", searchBean.news.total);
										intent.putExtra("name", searchBean.news.name);
										startActivity(intent);
									}
								}
							});

						} else if (total <= 3) {
							newsList.removeFooterView(newsFooter);
						}
						NewsListAdapter2 newsListAdapter2 = new NewsListAdapter2(
								mContext, searchBean.news, 1);
						newsList.setAdapter(newsListAdapter2);
						newsListAdapter2.notifyDataSetChanged();
					}
					// Same steps as the auction block for the brand section shown under the "询价买车"
					// header, except for the item test below.
					if (searchBean.pinPais != null
							&& searchBean.pinPais.total != 0) {
						pinPaiList.setVisibility(View.VISIBLE);
						total = searchBean.pinPais.total;
						if (pinPaiFooter == null) {
							pinPaiFooter = createResultFooter(3);
						}
						TextView tv_result = (TextView) inquiryHeader
								.findViewById(R.id.tv_result);
						if (total > 3) {
							inquiryHeader.findViewById(R.id.ll_maybe_hint)
									.setVisibility(View.VISIBLE);
							tv_result.setText(total + "条结果");
						} else {
							inquiryHeader.findViewById(R.id.ll_maybe_hint)
									.setVisibility(View.GONE);
						}
						
						if (total > 3 && pinPaiList.getFooterViewsCount() == 0) {
							pinPaiList.addFooterView(pinPaiFooter);
							inquiryHeader.findViewById(
									R.id.ll_result_title).setOnClickListener(
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													SearchSomethingActivity.this,
													MoreAcitivity.class);
											intent.putExtra("key", searchEdit
													.getText().toString()
													.trim());
											intent.putExtra("total",
													searchBean.pinPais.total);
											intent.putExtra("name",
													searchBean.pinPais.name);
											startActivity(intent);
										}
									});

							pinPaiList
									.setOnItemClickListener(new OnItemClickListener() {

										// Instead of fixed positions 0 and 4, this compares with
										// the first and last visible positions; when every row is
										// on screen these are the header and the footer.
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// ListView的第一个条目是头布局，第
											// 一个item的position不是0

											if (position == parent
													.getFirstVisiblePosition()
													|| position == parent
															.getLastVisiblePosition()) {
												Intent intent = new Intent(
														SearchSomethingActivity.this,
														MoreAcitivity.class);
												intent.putExtra(
														"key",
														searchEdit.getText()
																.toString()
																.trim());
												intent.putExtra("total",
														searchBean.pinPais.total);
												intent.putExtra("name",
														searchBean.pinPais.name);
												startActivity(intent);
											}
										}
									});

						} else if (total <= 3) {
							pinPaiList.removeFooterView(pinPaiFooter);
						}
						CarModelAdapter carModelAdapter = new CarModelAdapter(
								mContext, searchBean.pinPais, 1);
						pinPaiList.setAdapter(carModelAdapter);
						carModelAdapter.notifyDataSetChanged();
					}
					// Same steps as the brand block, for the special car section and
					// specialCarHeader.
					if (searchBean.teJiaChes != null
							&& searchBean.teJiaChes.total != 0) {
						teJiaCheList.setVisibility(View.VISIBLE);
						total = searchBean.teJiaChes.total;
						if (teJiaCheFooter == null) {
							teJiaCheFooter = createResultFooter(5);
						}
						TextView tv_result = (TextView) specialCarHeader
								.findViewById(R.id.tv_result);
						if (total > 3) {
							specialCarHeader.findViewById(R.id.ll_maybe_hint)
									.setVisibility(View.VISIBLE);
							tv_result.setText(total + "条结果");
						} else {
							specialCarHeader.findViewById(R.id.ll_maybe_hint)
									.setVisibility(View.GONE);
						}

						if (total > 3
								&& teJiaCheList.getFooterViewsCount() == 0) {
							teJiaCheList.addFooterView(teJiaCheFooter);
							specialCarHeader.findViewById(R.id.ll_result_title)
									.setOnClickListener(
											new OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent intent = new Intent(
															SearchSomethingActivity.this,
															MoreAcitivity.class);
													intent.putExtra(
															"key",
															searchEdit.getText()
																	.toString()
																	.trim());
													intent.putExtra(
															"total",
															searchBean.teJiaChes.total);
													intent.putExtra(
															"name",
															searchBean.teJiaChes.name);
													startActivity(intent);
												}
											});

							teJiaCheList
									.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// ListView的第一个条目是头布局，第
											// 一个item的position不是0

											if (position == parent
													.getFirstVisiblePosition()
													|| position == parent
															.getLastVisiblePosition()) {
												Intent intent = new Intent(
														SearchSomethingActivity.this,
														MoreAcitivity.class);
												intent.putExtra(
														"key",
														searchEdit.getText()
																.toString()
																.trim());
												intent.putExtra("total",
														searchBean.teJiaChes.total);
												intent.putExtra("name",
														searchBean.teJiaChes.name);
												startActivity(intent);
											}
										}
									});

						} else if (total <= 3) {
							teJiaCheList.removeFooterView(teJiaCheFooter);
						}
						SpecialCarAdapter specialCarAdapter = new SpecialCarAdapter(
								mContext, searchBean.teJiaChes, 1);
						teJiaCheList.setAdapter(specialCarAdapter);
						specialCarAdapter.notifyDataSetChanged();
					}
					// Same steps as the brand block, for the special sale section and
					// specialSaleHeader.
					if (searchBean.teMaiHuis != null
							&& searchBean.teMaiHuis.total != 0) {
						teMaiHuiList.setVisibility(View.VISIBLE);
						total = searchBean.teMaiHuis.total;
						if (teMaiHuiFooter == null) {
							// createResultFooter does not read its argument, so 10 here, like 0,
							// 1, 2, 3 and 5 in the other blocks, yields the same footer layout.
							teMaiHuiFooter = createResultFooter(10);
						}
						TextView tv_result = (TextView) specialSaleHeader
								.findViewById(R.id.tv_result);
						if (total > 3) {
							specialSaleHeader.findViewById(R.id.ll_maybe_hint)
									.setVisibility(View.VISIBLE);
							tv_result.setText(total + "条结果");
						} else {
							specialSaleHeader.findViewById(R.id.ll_maybe_hint)
									.setVisibility(View.GONE);
						}

						if (total > 3
								&& teMaiHuiList.getFooterViewsCount() == 0) {
							teMaiHuiList.addFooterView(teMaiHuiFooter);
							specialSaleHeader.findViewById(R.id.ll_result_title)
									.setOnClickListener(
											new OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent intent = new Intent(
															SearchSomethingActivity.this,
															MoreAcitivity.class);
													intent.putExtra(
															"key",
															searchEdit.getText()
																	.toString()
																	.trim());
													intent.putExtra(
															"total",
															searchBean.teMaiHuis.total);
													intent.putExtra(
															"name",
															searchBean.teMaiHuis.name);
													startActivity(intent);
												}
											});

							teMaiHuiList
									.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// ListView的第一个条目是头布局，第
											// 一个item的position不是0

											if (position == parent
													.getFirstVisiblePosition()
													|| position == parent
															.getLastVisiblePosition()) {
												Intent intent = new Intent(
														SearchSomethingActivity.this,
														MoreAcitivity.class);
												intent.putExtra(
														"key",
														searchEdit.getText()
																.toString()
																.trim());
												intent.putExtra("total",
														searchBean.teMaiHuis.total);
												intent.putExtra("name",
														searchBean.teMaiHuis.name);
												startActivity(intent);
											}
										}
									});

						} else if (total <= 3) {
							teMaiHuiList.removeFooterView(teMaiHuiFooter);
						}
						SaleAdapter saleAdapter = new SaleAdapter(mContext,
								searchBean.teMaiHuis, 1);
						teMaiHuiList.setAdapter(saleAdapter);
						saleAdapter.notifyDataSetChanged();
					}
					// Same steps as the brand block, for the group buy section and groupBuyHeader.
					if (searchBean.tuanGous != null
							&& searchBean.tuanGous.total != 0) {
						groupBuyList.setVisibility(View.VISIBLE);
						total = searchBean.tuanGous.total;
						if (groupBuyFooter == null) {
							groupBuyFooter = createResultFooter(2);
						}
						TextView tv_result = (TextView) groupBuyHeader
								.findViewById(R.id.tv_result);
						if (total > 3) {
							groupBuyHeader.findViewById(R.id.ll_maybe_hint)
									.setVisibility(View.VISIBLE);
							tv_result.setText(total + "条结果");
						} else {
							groupBuyHeader.findViewById(R.id.ll_maybe_hint)
									.setVisibility(View.GONE);
						}

						if (total > 3
								&& groupBuyList.getFooterViewsCount() == 0) {
							groupBuyList.addFooterView(groupBuyFooter);
							groupBuyHeader.findViewById(R.id.ll_result_title)
									.setOnClickListener(
											new OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent intent = new Intent(
															SearchSomethingActivity.this,
															MoreAcitivity.class);
													intent.putExtra(
															"key",
															searchEdit.getText()
																	.toString()
																	.trim());
													intent.putExtra(
															"total",
															searchBean.tuanGous.total);
													intent.putExtra(
															"name",
															searchBean.tuanGous.name);
													startActivity(intent);
												}
											});

							groupBuyList
									.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// ListView的第一个条目是头布局，第
											// 一个item的position不是0

											if (position == parent
													.getFirstVisiblePosition()
													|| position == parent
															.getLastVisiblePosition()) {
												Intent intent = new Intent(
														SearchSomethingActivity.this,
														MoreAcitivity.class);
												intent.putExtra(
														"key",
														searchEdit.getText()
																.toString()
																.trim());
												intent.putExtra("total",
														searchBean.tuanGous.total);
												intent.putExtra("name",
														searchBean.tuanGous.name);
												startActivity(intent);
											}
										}
									});

						} else if (total <= 3) {
							groupBuyList.removeFooterView(groupBuyFooter);
						}
						GrouponAdapter grouponAdapter = new GrouponAdapter(
								mContext, searchBean.tuanGous, 1);
						groupBuyList.setAdapter(grouponAdapter);
						grouponAdapter.notifyDataSetChanged();
					}
					// Since all six lists were hidden above, all of them still being hidden means
					// no section had a nonzero total, and the failure layout is shown instead.
					if (auctionList.getVisibility() == View.GONE
							&& newsList.getVisibility() == View.GONE
							&& groupBuyList.getVisibility() == View.GONE
							&& teMaiHuiList.getVisibility() == View.GONE
							&& pinPaiList.getVisibility() == View.GONE
							&& teJiaCheList.getVisibility() == View.GONE) {
						failLayout.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after both a parsed response and a caught JSONException, so the progress
				// dialog closes either way.
				dissmissDialog();
			}

			// On a network failure the previous views are left untouched and only the message is
			// shown.
			@Override
			public void onFailure(String msg) {
				dissmissDialog();
				showToast(msg);
			}
		});
	}

	private void initViews() {
		cancelButton = (TextView) findViewById(R.id.search_cancle);
		searchEdit = (EditText) findViewById(R.id.search_des);
		clearButton = (LinearLayout) findViewById(R.id.iv_search_cancle);
		historyLayout = (LinearLayout) findViewById(R.id.ll_2_search);
		historyTitle = (TextView) findViewById(R.id.tv_hostory);
		historyList = (CustomListView) findViewById(R.id.search_history_list);
		historyDivider = findViewById(R.id.hostory2down);

		hotTitle = (TextView) findViewById(R.id.tv_hot);
		hotList = (CustomListView) findViewById(R.id.search_hot_list);
		deleteHistoryButton = (LinearLayout) findViewById(R.id.ib_delete_hostory);
		historySearchLayout = (LinearLayout) findViewById(R.id.ll_hostory_search);
		resultLayout = (RelativeLayout) findViewById(R.id.rl_search_result);
		failLayout = (LinearLayout) findViewById(R.id.ll_search_fail);
		// The six section lists are fixed to their layout ids here; search() refers to them only
		// through these fields.
		auctionList = (DisplayCompleteListView) findViewById(R.id.lv_search_result);
		newsList = (DisplayCompleteListView) findViewById(R.id.lv_search_result1);
		groupBuyList = (DisplayCompleteListView) findViewById(R.id.lv_search_result2);
		teMaiHuiList = (DisplayCompleteListView) findViewById(R.id.lv_search_result3);
		pinPaiList = (DisplayCompleteListView) findViewById(R.id.lv_search_result4);
		teJiaCheList = (DisplayCompleteListView) findViewById(R.id.lv_search_result5);
		listView = (DisplayCompleteListView) findViewById(R.id.lv_list);
		// createResultTitle reads only its title; the list and number arguments passed here do not
		// change the header.
		auctionHeader = createResultTitle("竞拍", auctionList, 5);
		// Headers are added here, before search() ever calls setAdapter, because older Android
		// versions refuse addHeaderView after an adapter is set.
		auctionList.addHeaderView(auctionHeader);

		buyCarHeader = createResultTitle("买车帮", auctionList, 0);
		newsList.addHeaderView(buyCarHeader);

		groupBuyHeader = createResultTitle("团购", auctionList, 0);
		groupBuyList.addHeaderView(groupBuyHeader);

		inquiryHeader = createResultTitle("询价买车", auctionList, 0);
		pinPaiList.addHeaderView(inquiryHeader);

		specialSaleHeader = createResultTitle("特卖汇", auctionList, 0);
		teMaiHuiList.addHeaderView(specialSaleHeader);

		specialCarHeader = createResultTitle("特价车", auctionList, 0);
		teJiaCheList.addHeaderView(specialCarHeader);
		// Routes the top button to this activity's onClick; SearchTextWatcher sets the same
		// listener again on each edit.
		cancelButton.setOnClickListener(this);
	}

	/**
	 * 创建搜索结果的标题布局
	 * 
	 * @param title
	 *            模块标题
	 * @return 标题布局
	 */
	public View createResultTitle(String title, ListView list, int i) {
		// Inflates a fresh title view and sets its label. resultTitleLayout is overwritten on each
		// call, so after initViews it points at the last header made; search() looks up
		// ll_result_title in each header instead.
		View view = View.inflate(mContext, R.layout.search_result_item_title,
				null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		LinearLayout ll_maybe_hint = (LinearLayout) view
				.findViewById(R.id.ll_maybe_hint);
		resultTitleLayout = (LinearLayout) view
				.findViewById(R.id.ll_result_title);
		TextView tv_result = (TextView) view.findViewById(R.id.tv_result);
		tv_title.setText(title);

		return view;
	}

	/**
	 * Inflates a new footer view on every call. search() calls it once per section, the first time
	 * that section is non-empty, and reuses that footer for later responses.
	 */
	public View createResultFooter(int i) {
		// Returns a new unattached view each time; search() attaches it with addFooterView and
		// keeps it in a field for reuse.
		View view = View.inflate(mContext, R.layout.search_result_item_foot,
				null);
		return view;
	}

	/**
	 * 删除全部历史搜索词语
	 */
	private void deleteHistory() {
		// Only the uid is sent, so the server side decides what "all history" covers.
		showProcessDilaog();
		String url = ApiEndpoints.deleteHistoryUrl;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", LocalApplication.getInstance().prefs.getString("uid",
				"0"));
		NetworkRequest nr = new NetworkRequest();
		nr.requestWithAuthCallback(url, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object response) {
				dissmissDialog();
				// Unlike search(), this response is parsed as a whole, with no "info" wrapper.
				deleteBean = JSON.parseObject(response.toString(),
						DeleteHostorySearchBean.class);
				// A result of "1" hides the whole recent-search layout; userHistory still holds
				// the old words until loadHistory runs again. Any other value leaves the layout
				// visible and shows "删除失败".
				if (deleteBean.result.equals("1")) {
					historySearchLayout.setVisibility(View.GONE);
				} else {
					Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
				}
				// Both callbacks cancel the dialog through the field, so it closes whatever the
				// outcome.
				dialog.cancel();
			}

			@Override
			public void onFailure(String msg) {
				dissmissDialog();
				showToast(msg);
				dialog.cancel();
			}
		});
	}

	/**
	 * 加载历史热门搜索的词汇
	 */
	private void loadHistory() {
		showProcessDilaog();
		String url = ApiEndpoints.queryHistoryUrl;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", LocalApplication.getInstance().prefs.getString("uid",
				"0"));
		NetworkRequest nr = new NetworkRequest();
		nr.requestWithAuthCallback(url, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object response) {
				dissmissDialog();
				// The whole response body is parsed; uList feeds the recent list and hotList the
				// hot-word list.
				historyBean = JSON.parseObject(response.toString(),
						HostorySearchBean.class);
				userHistory = historyBean.uList;
				hotWords = historyBean.hotList;
				// A null or empty history hides the recent-search layout and the divider in the
				// else branch.
				if (userHistory != null && userHistory.size() != 0) {
					historySearchLayout.setVisibility(View.VISIBLE);
					historyDivider.setVisibility(View.VISIBLE);
					historyAdapter = new SearchTipAdapter(mContext,
							userHistory);
					// Sets the gaps between word chips, 10 vertically and 8 horizontally, on the
					// custom list.
					historyList.setDividerHeight(10);
					historyList.setDividerWidth(8);
					historyList.setAdapter(historyAdapter);

					historyList.setOnItemClickListener(new com.custom.vg.list.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Setting the text first matters: search() reads the query from
							// searchEdit, and the watcher switches the button to "确定".
							searchEdit.setText(userHistory.get(position));
							search();
						}
					});
					historyList.setOnItemLongClickListener(new com.custom.vg.list.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Returning false leaves long presses unconsumed, so they have no
							// effect of their own.
							return false;
						}
					});

				} else {
					historySearchLayout.setVisibility(View.GONE);
					historyDivider.setVisibility(View.GONE);
				}

				// This block runs after the history block and sets the same divider, so its
				// outcome wins: with history present but no hot words the divider ends up hidden.
				if (hotWords != null && hotWords.size() != 0) {
					hotTitle.setVisibility(View.VISIBLE);
					historyDivider.setVisibility(View.VISIBLE);
					hotAdapter = new SearchHistoryAdapter(mContext,
							hotWords);
					hotList.setDividerHeight(10);
					hotList.setDividerWidth(8);
					hotList.setAdapter(hotAdapter);
					hotList.setOnItemClickListener(new com.custom.vg.list.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							searchEdit.setText(hotWords.get(position));
							search();
						}
					});

					hotList.setOnItemLongClickListener(new com.custom.vg.list.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view,
								int position, long id) {
							return false;
						}
					});

				} else {
					hotTitle.setVisibility(View.GONE);
					historyDivider.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailure(String msg) {
				// On failure the history and hot-word views keep whatever visibility they had.
				dissmissDialog();
				showToast(msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the top button is routed here; other ids fall through to the empty default.
		switch (v.getId()) {
		case R.id.search_cancle:
			// Empty or blank text makes the button act as "取消" and close the screen; otherwise it
			// acts as "确定" and runs the search.
			if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
				finish();
			} else {
				historyLayout.setVisibility(View.GONE);
				resultLayout.setVisibility(View.VISIBLE);
				search();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 清空搜索历史
	 */
	private void showDeleteDialog() {
		// A new dialog is built on every call and replaces the field, so deleteHistory's callbacks
		// cancel the one last shown.
		View view = View.inflate(mContext, R.layout.dialog_style, null);
		Button btn_cancle = (Button) view.findViewById(R.id.btn_dialog_cancle);
		Button btn_ok = (Button) view.findViewById(R.id.btn_dialog_ok);
		dialog = new CustomDialog(SearchSomethingActivity.this, 0, 0, view,
				R.style.DialogTheme);
		btn_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is cancelled at once here and again by deleteHistory's callback when
				// the response arrives.
				deleteHistory();
				dialog.cancel();
			}
		});

		dialog.show();
	}

	/**
	 * Only afterTextChanged does work; it keeps the top button, clear button and history/result
	 * layouts in step with whether the trimmed text is empty.
	 */
	private class SearchTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Text of only spaces counts as empty: the clear button and results are hidden,
			// history returns and the button reads "取消".
			if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
				clearButton.setVisibility(View.GONE);
				resultLayout.setVisibility(View.GONE);
				historyLayout.setVisibility(View.VISIBLE);
				cancelButton.setText("取消");
				cancelButton.setTextColor(getResources().getColor(
						R.color.text_titile));
				// Both branches register the same listener; onClick then tells cancel from confirm
				// by checking the text again.
				cancelButton.setOnClickListener(SearchSomethingActivity.this);
			} else {
				cancelButton.setText("确定");
				cancelButton.setTextColor(getResources().getColor(
						R.color.item_red));
				clearButton.setVisibility(View.VISIBLE);
				cancelButton.setOnClickListener(SearchSomethingActivity.this);
				// A new clear listener is installed on every non-empty edit, each replacing the
				// last.
				clearButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing fires this watcher again with empty text, which already shows
						// history; loadHistory then refreshes the recent and hot words.
						searchEdit.getText().clear();
						resultLayout.setVisibility(View.GONE);
						historyLayout.setVisibility(View.VISIBLE);
						loadHistory();
					}
				});
			}
		}
	}
	@Override
	protected void onResume() {
		// Starts the page timing under the name "搜索"; onPause ends it under the same name so the
		// two calls pair up.
		StatService.onPageStart(mContext, "搜索");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatService.onPageEnd(mContext, "搜索");
		super.onPause();
	}
}
