// Stand-in for the com.custom.vg item-long-click listener under the short name the code uses
// (library not served): CustomListView calls a() when an item view is long-pressed.
package com.custom.vg.list;

import android.view.View;
import android.widget.AdapterView;

public interface c extends AdapterView.OnItemLongClickListener {
	boolean a(AdapterView<?> parent, View view, int position, long id);

	default boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return a(parent, view, position, id);
	}
}
