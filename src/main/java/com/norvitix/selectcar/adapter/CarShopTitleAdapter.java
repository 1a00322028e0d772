/*
 * Renders a list of title options, each row a single text view showing the bean's key, drawn in
 * the red color when the bean's isCheck flag is set and in the login_title color otherwise. Rows
 * are inflated once and then reused through a holder stored in the view's tag.
 */
package com.norvitix.selectcar.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CarShopTitleItemBean;

import java.util.ArrayList;
import java.util.List;

public class CarShopTitleAdapter extends BaseAdapter {
    private Context context;
    private List<CarShopTitleItemBean> items = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    /**
     * Keeps the caller's list by reference, so later changes to it show once the adapter is told
     * the data changed.
     */
    public CarShopTitleAdapter(Context context, List<CarShopTitleItemBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public CarShopTitleItemBean getBean(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TitleItemHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.dialog_select_list_new_item, null);
            holder = new TitleItemHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_dialog_select_item);
            convertView.setTag(holder);
        } else {
            holder = (TitleItemHolder) convertView.getTag();
        }
        CarShopTitleItemBean bean = getBean(position);
        // The color is set in both branches on every bind, because a recycled row may still carry
        // the color of the item it showed before.
        if (bean.isCheck) {
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.login_title));
        }
        holder.titleText.setText(bean.key);
        return convertView;
    }

    private class TitleItemHolder {
        TextView titleText;
    }

}
