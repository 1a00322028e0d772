// Stand-in for the com.custom.vg adapter base class, under the short name the code uses (library
// not served): a BaseAdapter whose subclasses give the count as a() and each view as
// a(position, convertView, parent); CustomListView shows them.
package com.custom.vg.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class a extends BaseAdapter {

	public abstract int a();

	public abstract View a(int position, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		return a();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return a(position, convertView, parent);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Redraws the list, as notifyDataSetChanged. */
	public void refresh() {
		notifyDataSetChanged();
	}
}
