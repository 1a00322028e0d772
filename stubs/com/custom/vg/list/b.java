// Stand-in for the com.custom.vg item-click listener under the short name some callers use
// (library not served): the same listener as OnItemClickListener, with the callback named a().
package com.custom.vg.list;

import android.view.View;
import android.widget.AdapterView;

public interface b extends OnItemClickListener {
	void a(AdapterView<?> parent, View view, int position, long id);

	default void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		a(parent, view, position, id);
	}
}
