// Stand-in for the zhy TagAdapter (library not served): the data of a TagFlowLayout; subclasses
// build each tag's view in getView.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {
	private final List<T> datas;

	/** The list is kept as given, not copied. */
	public TagAdapter(List<T> datas) {
		this.datas = datas;
	}

	int getCount() {
		return datas == null ? 0 : datas.size();
	}

	T getItem(int position) {
		return datas.get(position);
	}

	public abstract View getView(FlowLayout parent, int position, T t);
}
