// Stand-in for the com.custom.vg adapter base class CustomAdapter (library not served): a BaseAdapter
// whose subclasses give the count and each view; CustomListView shows them.
package com.custom.vg.list;

import android.widget.BaseAdapter;

public abstract class CustomAdapter extends BaseAdapter {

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
