/*
 * Holds the list that a ListView-style adapter shows and answers the count, item and id queries
 * from it. Subclasses supply getView and use the shared layoutInflater, which is built once from
 * the constructor's context.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：保存上下文、数据和 LayoutInflater，子类只写 getView。
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {
	protected Context c;
	protected List<T> datas;
	protected LayoutInflater layoutInflater;

	public SimpleBaseAdapter(Context c, List<T> datas) {
		this.c = c;
		this.datas = datas;
		this.layoutInflater = LayoutInflater.from(c);
	}

	/** 换成新的数据并刷新 */
	public void refreshDatas(List<T> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an id points to a different item after the list is
		// replaced or reordered.
		return position;
	}
}
