/*
 * Collects a buyer's name and phone to ask for a price on one car, optionally from dealers the
 * user ticks in a list. onCreate reads bid, cppid, carId and carName from the intent extras. When
 * bid is below 1 it loads dealers through CarSalerLoader into loadHandler, which fills the shared
 * dealers list and attaches DealerAdapter; otherwise the list is hidden. Ticking rows keeps each
 * CarPirce's selected flag and selectedDealerIds in step. The submit menu item validates the input
 * and sends an OrderRequest whose reply reaches submitHandler, which closes the activity on code
 * 1.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.api.CarSalerLoader;
import com.norvitix.api.OrderRequest;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarPirce;
import com.norvitix.util.StringUtil;
import com.norvitix.view.loading.LoadingDialog;
import com.norvitix.view.pullableview.CListView;

import java.util.ArrayList;
import java.util.List;

public class AskPriceActivity extends BaseActivity {

    TextView carNameView;
    EditText nameEdit;
    EditText phoneEdit;

    private int cppId;
    private int carId;
    private String carName;
    /**
     * When above 0, submission targets only this id as "[bid]" and the dealer list is hidden
     * without loading; below 1, the user picks dealers from the loaded list instead.
     */
    private int bid;

    private OrderRequest askRequest;
    private LoadingDialog loadingDialog;
    private View listLayout;
    private CListView listView;
    private DealerAdapter adapter;

    /**
     * Paging state passed to CarSalerLoader; page stays at 1 in this class, and loadHandler clears
     * hasMore only when a page after the first comes back empty.
     */
    private int page = 1;
    private int pageSize = 20;
    private boolean loading = false;
    private boolean hasMore = true;
    /**
     * Replaced by each successful load and read directly by DealerAdapter, so it must be set
     * before the adapter is attached, which loadHandler does on page 1.
     */
    List<CarPirce> dealers;
    /**
     * Dealer ids of ticked rows in tick order, capped at five by the row listener and joined into
     * "[id1,id2]" on submit.
     */
    private ArrayList<String> selectedDealerIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_main);
        initUIAcionBar("询问底价");
        loadingDialog = new LoadingDialog(this);

        bindViews();
        // Bundle.getInt yields 0 for a missing key, so an intent without bid falls into the
        // dealer-list path; getExtras itself must not be null.
        bid = getIntent().getExtras().getInt("bid");
        cppId = getIntent().getExtras().getInt("cppid");
        carId = getIntent().getExtras().getInt("carId");
        carName = getIntent().getExtras().getString("carName");
        carNameView.setText(carName);

        listLayout = this.findViewById(R.id.ask_list_layout);
        listView = (CListView) this.findViewById(R.id.ask_listview);
        // Flipping the box fires the OnCheckedChangeListener set in getView, so tapping a row and
        // ticking the box go through the same selection rules.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.ask_cpp_ck);
                if (checkBox != null) {
                    Boolean checked = checkBox.isChecked();
                    if (checked) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }
                }
            }
        });
        // Pull gestures are off, so the list shows only what loadDealers fetched.
        listView.setCanPullDown(false);
        listView.setCanPullUp(false);
        if (bid < 1) {
            loadDealers();
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * getItem and getItemId return null and 0, so anything needing a row's dealer indexes dealers
     * by position.
     */
    private class DealerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dealers.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            // convertView is ignored and a row is inflated on every call, so each bind gets a
            // fresh checkbox carrying only the listener set below.
            View vi = getLayoutInflater().inflate(R.layout.ask_cpp_item_layout, null);

            holder.checkBox = (CheckBox) vi.findViewById(R.id.ask_cpp_ck);
            holder.nameView = (TextView) vi.findViewById(R.id.ask_cpp_tv);
            holder.addressView = (TextView) vi.findViewById(R.id.ask_cpp_address);

            vi.setTag(holder);

            final CarPirce saler = dealers.get(position);
            // Checked state comes from CarPirce.getSelected(), so every rebind redraws the boxes
            // from the model.
            holder.checkBox.setChecked(saler.getSelected());
            holder.checkBox.setTag(position);
            // The box is set from the model before this listener is attached, so rebinding a row
            // never counts as a user tick.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton checkbox, boolean checked) {
                    // The tag holds the Integer set above; appending "" and parsing turns it back
                    // into an int.
                    int p = Integer.parseInt(checkbox.getTag() + "");
                    //保证是同一个checkBox
                    if (p == position) {
                        if (checked) {
                            // With 5 ids held, 5 > 4 so a sixth tick is refused: no id is added,
                            // the flag stays false, and the redraw below re-inflates the row
                            // unticked. With 4 held, the tick is accepted and the count becomes 5.
                            if (selectedDealerIds.size() > 4) {
                                showToast("最多添加5个");
                            } else {
                                String id = saler.getDealerId();
                                selectedDealerIds.add(id);
                                dealers.get(position).setIsSelected(true);
                            }
                        } else {
                            String id = saler.getDealerId();
                            // Removes the first id equal to this dealer's id.
                            selectedDealerIds.remove(id);
                            dealers.get(position).setIsSelected(false);
                        }
                        // Rebuilds every row from the model flags, which is what reverts a refused
                        // tick on screen.
                        DealerAdapter.this.notifyDataSetChanged();
                    }
                }
            });

            holder.nameView.setText(saler.getDealerShortName());
            holder.addressView.setText(saler.getAddress());
            return vi;
        }

        private class ViewHolder {
            public CheckBox checkBox;
            public TextView nameView;
            public TextView addressView;
        }
    }

    private void bindViews() {
        carNameView = (TextView) findViewById(R.id.ask_tv_name);
        nameEdit = (EditText) findViewById(R.id.ask_et_name);
        phoneEdit = (EditText) findViewById(R.id.ask_et_phone);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu.FIRST doubles as the item id that onOptionsItemSelected matches.
        menu.add(Menu.NONE, Menu.FIRST, 0, "提交").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST:
                // Both fields must be non-blank; the phone is then checked trimmed, and both
                // values are trimmed again when placed in the request.
                if (StringUtil.isNotBlank(nameEdit.getText().toString()) && StringUtil.isNotBlank(phoneEdit.getText().toString())) {
                    boolean validPhone = isValidPhone(phoneEdit.getText().toString().trim());
                    if (validPhone) {
                        askRequest = new OrderRequest(submitHandler);
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < selectedDealerIds.size(); i++) {
                            sb.append(selectedDealerIds.get(i));
                            if (i < (selectedDealerIds.size() - 1)) {
                                sb.append(",");
                            }
                        }
                        // Dealers are sent bracketed: bid 12 becomes "[12]", ticked ids 3 and 7
                        // become "[3,7]", and no ticks give an empty string. The city code falls
                        // back to 2501 when the preference is unset.
                        if (bid > 0) {
                            askRequest.setOrderParams(1, carId, nameEdit.getText().toString().trim(),
                                    phoneEdit.getText().toString().trim(), "[" + bid + "]", LocalApplication.getInstance().sharedPreferences.getInt("selectCityCode", 2501));
                        } else {
                            StringBuffer sbRank = new StringBuffer();
                            if (selectedDealerIds.size() > 0){
                                sbRank.append("[");
                                for (int i = 0; i < selectedDealerIds.size(); i++) {
                                    sbRank.append(selectedDealerIds.get(i));
                                    if (i < (selectedDealerIds.size() - 1)) {
                                        sbRank.append(",");
                                    }
                                }
                                sbRank.append("]");
                            }
                            askRequest.setOrderParams(1, carId, nameEdit.getText().toString().trim(),
                                    phoneEdit.getText().toString().trim(), sbRank.toString(), LocalApplication.getInstance().sharedPreferences.getInt("selectCityCode", 2501));
                        }

                        // Each code submitHandler handles dismisses this dialog.
                        loadingDialog.show();
                        askRequest.fetch();
                    } else {
                        Toast.makeText(this, "请检查手机号码的合法性", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请输入姓名和手机", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True only for exactly 11 characters that Long.parseLong accepts: "13800138000" passes, while
     * "1380013800a" and any 10-digit number fail.
     */
    private boolean isValidPhone(String phoneNum) {
        boolean lengthOk = false;
        boolean valid = false;

        if (phoneNum.length() == 11) {
            lengthOk = true;
        }

        if (lengthOk) {
            try {
                Long.parseLong(phoneNum);
                valid = true;
            } catch (Exception e) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * The no-arg Handler binds to the creating thread's looper, the main thread for an activity
     * field, so replies run on the UI thread. Only code 1 closes the activity; 0 and -1 leave the
     * form open for another try.
     */
    @SuppressLint("HandlerLeak")
    private Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadingDialog.dismiss();
                    showToast("提交失败，请稍后重试");
                    break;
                case 1:
                    loadingDialog.dismiss();
                    showToast("已提交成功，请等待商家联系");
                    finish();
                    break;
                case -1:
                    loadingDialog.dismiss();
                    showToast("连接服务器失败，请检查网络后重试");
                    break;
            }
        }
    };

    /**
     * Queries dealers for cppId in the saved city (2501 when unset) at the current page; the reply
     * arrives in loadHandler, which dismisses the dialog.
     */
    private void loadDealers() {
        loadingDialog.show();
        CarSalerLoader carSalerLoader = new CarSalerLoader(loadHandler);
        carSalerLoader.setQuery(cppId, LocalApplication.getInstance().sharedPreferences.getInt("selectCityCode", 2501), page, pageSize);
        carSalerLoader.load();
    }

    @SuppressLint("HandlerLeak")
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingDialog.dismiss();
                    // This branch relies on obj being a List<CarPirce>; the cast is unchecked.
                    dealers = (List<CarPirce>) msg.obj;
                    if(dealers.size() > 0) {
                        // Only the first page creates and attaches the adapter; it reads dealers
                        // directly, so attaching it is enough to show the rows.
                        if (page == 1) {
                            adapter = new DealerAdapter();
                            listView.setAdapter(adapter);
                        }
                    } else {
                        if (page == 1) {
                            showToast("服务器暂无数据");
                        } else {
                            showToast("已没有更多信息");
                            hasMore = false;
                        }
                    }
                    break;
                case -1:
                    loadingDialog.dismiss();
                    showToast("连接服务器超时，请检查网络后重试");
                    break;
                // Shows the text carried in obj and closes the activity.
                case -2:
                    loadingDialog.dismiss();
                    showToast(msg.obj + "");
                    finish();
                    break;
            }
            // Cleared after every message, including codes no case handles.
            loading = false;
        }
    };

}
