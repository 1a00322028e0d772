/*
 * Shows the list of Calculator rows that arrives in the starting intent, titled by the "title"
 * extra, and returns the row the user taps. A tap moves the single check to that row, refreshes
 * the adapter, then finishes with RESULT_OK, passing the row under "calculator" and its index
 * under "pos".
 */
package com.norvitix.activity.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.CalculatorSelectAdapter;
import com.norvitix.entity.Calculator;

import java.util.ArrayList;
import java.util.List;

public class CalculatorSelectAction extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private CalculatorSelectAdapter adapter;
    private List<Calculator> calculators = new ArrayList<Calculator>();
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator_select_action);
        title = getIntent().getStringExtra("title");
        initUIAcionBar(title);
        listView = (ListView) findViewById(R.id.calculator_select_listview);
        // The list arrives serialized through the intent, so changes to its check flags do not
        // reach the caller's lists; the caller uses pos to mark its own rows.
        calculators = (List<Calculator>) getIntent().getSerializableExtra("data");
        adapter = new CalculatorSelectAdapter(this, calculators);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clearing every row first leaves exactly one row checked.
        for (int i = 0; i < calculators.size(); i++) {
            calculators.get(i).check = false;
        }
        calculators.get(position).check = true;
        adapter.notifyDataSetChanged();
        Intent intent = new Intent();
        intent.putExtra("calculator", calculators.get(position));
        intent.putExtra("pos", position);
        setResult(RESULT_OK, intent);
        finish();
    }
}
