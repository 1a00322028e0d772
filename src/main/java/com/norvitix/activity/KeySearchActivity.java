/*
 * Keyword search screen: while the box is empty it lists saved past picks plus a trailing
 * clear-history row, and while it holds text it shows results from a KeyQueryRequest. Each request
 * gets a Handler that forwards its reply to messageHandler, which refills the shared results list
 * and resultAdapter. The text watcher, the reply handler and the item click listener all read or
 * change results, resultAdapter and showClearHistory. The click listener uses showClearHistory to
 * decide whether the last row is the clear-history row. Tapping a real row saves it back to
 * history and opens either the adviser list or the car set info screen.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.norvitix.api.KeyQueryRequest;
import com.norvitix.activity.adviser.AdviserListActivity;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.car.CarSetInfoActivity;
import com.norvitix.adapter.KeySearchAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.KeyResult;
import com.norvitix.service.KeyResultService;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;

import java.util.Date;
import java.util.List;

/**
 * 关键字查询
 */
public class KeySearchActivity extends BaseActivity{

    ListView listView;
    private KeySearchAdapter resultAdapter;
    /**
     * Shared with resultAdapter; while showClearHistory is true its last element is a blank
     * KeyResult standing for the clear-history row, not a real entry.
     */
    private List<KeyResult> results = ListUtil.newArrayList();
    private ActionBar actionBar;
    private EditText searchEdit;
    private ImageView deleteButton ;
    private KeyQueryRequest keySearchRequest;
    private boolean showClearHistory = false;
    /**
     * Raised on every new search and on every return to history; a reply is shown only if the
     * number it captured still equals this value.
     */
    private int searchSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.key_search_main);
        actionBar = this.getActionBar();
        listView = findViewById(R.id.key_search_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The blank row appended after the history sits at the last position, so tapping
                // it wipes stored history and empties the list.
                if (showClearHistory && position == results.size() - 1) {
                    KeyResultService.getInstance().deleteAllKeyResults();
                    results.clear();
                    resultAdapter.replaceItems(results);
                } else {
                    KeyResult result = results.get(position);
                    //更新点击时间
                    result.setCreate_time(new Date());
                    KeyResultService.getInstance().saveKeyResult(result);
                    // Rows whose dealer price is one of these two status strings only get a toast
                    // naming that status, and no screen opens.
                    if (results.get(position).getDealer_price().equals("未上市") || results.get(position).getDealer_price().equals("停售")) {
                        KeySearchActivity.this.showToast("此车款" + results.get(position).getDealer_price());
                    } else {
                        // Rows with at least one offer open the adviser list keyed by the first
                        // and third ids; rows with zero offers open the car set info screen for
                        // the third id.
                        if (results.get(position).getOfferCount() > 0){
                            Intent intent = new Intent(mContext, AdviserListActivity.class);
                            intent.putExtra("cppId",""+ results.get(position).getFirstId());
                            intent.putExtra("title",results.get(position).getThirdName()+"销售顾问");
                            intent.putExtra("cppDetailId",""+results.get(position).getThirdId());
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(mContext, CarSetInfoActivity.class);
                            intent.putExtra("id",results.get(position).getThirdId());
                            intent.putExtra("name",results.get(position).getThirdName());
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        // Must run before the watcher is attached: searchEdit and deleteButton are assigned only
        // inside initActionBar, so they would still be null here otherwise.
        initActionBar();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // The delete button is visible only while the box holds text.
                if (charSequence.length() == 0){
                    deleteButton.setVisibility(View.GONE);
                }else{
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Whitespace-only text counts as blank, so the list falls back to history instead
                // of searching.
                if (StringUtil.isNotBlank(searchEdit.getText().toString())) {
                    searchKeyword();
                } else {
                    // Raising the counter makes any search still in flight stale, so its late
                    // reply cannot overwrite the history shown here.
                    searchSeq++;
                    results.clear();
                    results = KeyResultService.getInstance().findAllKeyResults();
                    if (ListUtil.isNotEmpty(results)){
                        // History gets a trailing blank entry as the clear-history row, and edit
                        // mode is switched on to mark it.
                        KeyResult keyResult = new KeyResult();
                        results.add(keyResult);
                        resultAdapter.replaceItems(results);
                        showClearHistory = true;
                        resultAdapter.setEditMode(showClearHistory);
                    } else if (resultAdapter != null) {
                        resultAdapter.replaceItems(results);
                        showClearHistory = false;
                        resultAdapter.setEditMode(showClearHistory);
                    }
                }
            }
        });

        //加载可能存在的历史纪录
        results = KeyResultService.getInstance().findAllKeyResults();
        // The adapter is created here only when history exists; otherwise it stays null until the
        // first non-empty search reply builds it in messageHandler.
        if (ListUtil.isNotEmpty(results)) {
            KeyResult keyResult = new KeyResult();
            results.add(keyResult);
            resultAdapter = new KeySearchAdapter(this, results);
            listView.setAdapter(resultAdapter);
            showClearHistory = true;
            resultAdapter.setEditMode(showClearHistory);
        }


    }


    @SuppressLint("HandlerLeak")
    private void searchKeyword() {
        // Each call takes a fresh number that the reply handler keeps. Example: typing "a" sends
        // request 1 and "ab" sends request 2; if reply 1 arrives afterwards, 1 != 2 and it is
        // dropped.
        final int seq = ++searchSeq;
        keySearchRequest = new KeyQueryRequest(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only the reply to the latest request is shown.
                if (seq == searchSeq) {
                    messageHandler.handleMessage(msg);
                }
            }
        });
        // The term is trimmed before sending; the city id is read from preferences as an int,
        // defaulting to 2501, and sent as text.
        keySearchRequest.setKey(searchEdit.getText().toString().trim());
        keySearchRequest.setCityId(""+LocalApplication.getInstance().preferences.getInt("selectCityCode", 2501));
        keySearchRequest.send();
    }

    /**
     * 统一设置ActionBar格式
     */
    public void initActionBar() {
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // The custom view replaces the title with the search box; the delete button routes its
        // clicks to this activity's onClick.
        View customView = getLayoutInflater().inflate(R.layout.search_actionbar, null);
        actionBar.setCustomView(customView);
        deleteButton = customView.findViewById(R.id.search_actionbar_delete);
        searchEdit = customView.findViewById(R.id.search_actionbar_edt);
        deleteButton.setOnClickListener(this);
    }

    /**
     * 设置OptionsMenu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        // Item id 1 is matched in onOptionsItemSelected.
        paramMenu.add(0, 1, 0, "取消").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(paramMenu);

    }

    /**
     * ActionBar点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        switch (paramMenuItem.getItemId()) {
            // The cancel item closes the screen, and the super call still runs for every item.
            case 1:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(paramMenuItem);
    }

    /**
     * 界面上控件的点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_actionbar_delete:
                // Clearing the text fires the watcher's blank branch, which brings back the
                // history list.
                searchEdit.setText("");
                break;

            default:
                break;
        }
    }


    /**
     * Receives replies forwarded from searchKeyword: what 1 carries a List of KeyResult in obj,
     * what -1 signals a timeout, and any other code is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    List<KeyResult> list = (List<KeyResult>) msg.obj;
                    if (list.size() > 0) {
                        // The list is refilled in place, so the results reference stays the same
                        // object that was handed to the adapter.
                        results.clear();
                        results.addAll(list);
                        // The adapter is built on the first reply when onCreate found no history
                        // to build it with.
                        if (resultAdapter == null) {
                            resultAdapter = new KeySearchAdapter(KeySearchActivity.this, results);
                            listView.setAdapter(resultAdapter);
                        } else {
                            resultAdapter.replaceItems(results);
                            // Scrolling back to the top is posted so it runs after the list has
                            // taken the new items.
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(0);
                                }
                            });

                        }

                        // Search results carry no clear-history row, so the click listener must
                        // not treat the last row as one.
                        showClearHistory = false;
                        resultAdapter.setEditMode(showClearHistory);
                    }else{
                        // An empty reply leaves the rows currently shown untouched and only shows
                        // a toast.
                        Toast.makeText(KeySearchActivity.this, "没有找到符合条件的数据", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case -1:
                    Toast.makeText(KeySearchActivity.this, "连接服务器超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };


}
