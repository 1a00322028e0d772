/*
 * Each outer row holds one List<NewsList> group and displays it in a nested
 * DisplayCompleteListView. That inner list is driven by the same-named adapter from the msg
 * package. Every getView builds a fresh inner adapter from the row's group and the type string
 * given to the constructor. A recycled row therefore never keeps the previous group's adapter.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.activity.R;
import com.norvitix.entity.NewsList;
import com.norvitix.view.DisplayCompleteListView;

import java.util.List;

public class NewsListAdapter extends BaseListAdapter<List<NewsList>> {
    private com.norvitix.activity.msg.NewsListAdapter innerAdapter;
    private String type;

    public NewsListAdapter(Context context, String type) {
        super(context);
        this.type = type;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news_list, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.listView = (DisplayCompleteListView) convertView.findViewById(R.id.item_news_listview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The innerAdapter field ends up holding only the adapter of the most recently bound row.
        innerAdapter = new com.norvitix.activity.msg.NewsListAdapter(context, getItem(i), type);
        viewHolder.listView.setAdapter(innerAdapter);
        return convertView;
    }

    private class ViewHolder {
        DisplayCompleteListView listView;
    }
}
