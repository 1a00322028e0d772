/*
 * Shows a list of Calculator entries, each row with the entry's name and a check icon that is
 * visible while its check flag is set; rows are recycled through a CalculatorHolder kept in the
 * view's tag.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.Calculator;

import java.util.List;

/**
 * 计算器-选择adapter
 */
public class CalculatorSelectAdapter extends BaseAdapter {
    private Context context;
    private List<Calculator> calculators;

    public CalculatorSelectAdapter(Context context, List<Calculator> calculators) {
        this.context = context;
        this.calculators = calculators;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks getView for a row.
        return (null != calculators ? calculators.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or a negative position; a position past the end still
        // throws from the list.
        return (null == calculators || position < 0 ? null : calculators.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CalculatorHolder holder;

        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_calculator_select, parent, false);
            holder = new CalculatorHolder();
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.calculator_select_check);
            holder.nameText = (TextView) convertView.findViewById(R.id.calculator_select_name);
            convertView.setTag(holder);
        } else {
            holder = (CalculatorHolder) convertView.getTag();
        }

        Calculator calculator = calculators.get(position);
        holder.nameText.setText(calculator.name);

        if (calculator.check) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether
            // checked or not.
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    static class CalculatorHolder {
        ImageView checkIcon;
        TextView nameText;
    }
}
