/*
 * Supplies a JDAdverView with rows built from an order list. createView inflates a loop_item row,
 * and bindView writes an order's phone and car detail name into it. The constructor throws on a
 * null or empty list, so no provider is ever built without at least one order.
 */
package com.norvitix.activity.qctmmain.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.OrderList;
import com.norvitix.view.JDAdverView;

import java.util.ArrayList;
import java.util.List;

public class OrderLoopProvider {

    private List<OrderList> orders = new ArrayList<>();

    public OrderLoopProvider(List<OrderList> orders) {
        this.orders = orders;
        if (orders == null || orders.isEmpty()) {
            throw new RuntimeException("nothing to show");
        }

    }

    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    /**
     * Positions outside 0 to getCount() - 1 throw IndexOutOfBoundsException.
     */
    public OrderList getOrder(int position) {
        return orders.get(position);
    }

    /**
     * Inflates with the JDAdverView's context and no parent, so the row is not attached by this
     * call.
     */
    public View createView(JDAdverView view) {
        return LayoutInflater.from(view.getContext()).inflate(R.layout.loop_item, null);
    }

    /**
     * Both text views receive the same text, the phone and the detail name separated by a space.
     */
    public void bindView(View view, OrderList order) {
        ((TextView) view.findViewById(R.id.tv_ok_order)).setText(order.u_phone + " " + order.cppDetailName);
        ((TextView) view.findViewById(R.id.tv_order_user)).setText(order.u_phone + " " + order.cppDetailName);
    }

}
