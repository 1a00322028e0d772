/*
 * Declares two setters, public and internal, that take an empty view.
 */
package com.norvitix.view.listview;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);
}
