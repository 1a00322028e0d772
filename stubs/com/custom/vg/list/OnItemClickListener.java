// Stand-in for the com.custom.vg item-click listener (library not served): CustomListView calls
// onItemClick when one of its item views is tapped.
package com.custom.vg.list;

import android.widget.AdapterView;

public interface OnItemClickListener extends AdapterView.OnItemClickListener {
}
