// Stand-in for the com.custom.vg item-long-click listener (library not served): CustomListView
// calls onItemLongClick when one of its item views is long-pressed.
package com.custom.vg.list;

import android.widget.AdapterView;

public interface OnItemLongClickListener extends AdapterView.OnItemLongClickListener {
}
