/*
 * Generic base for list adapters that holds a List<T>, a Context and the LayoutInflater built from
 * it, leaving getView to subclasses. setItems and replaceItems both swap the list reference and
 * notify observers, while appendItems adds into the held list in place.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter
{
    protected Context context = null;
    protected LayoutInflater inflater = null;

    protected List<T> items = null;

    public BaseListAdapter(Context context)
    {
	this.context = context;
	inflater = LayoutInflater.from(context);
    }
    
    public BaseListAdapter(Context context, List<T> items)
    {
	this.context = context;
	this.items = items;
	inflater = LayoutInflater.from(context);
    }
    
    public void setItems(List<T> items)
    {
	this.items = items;
	notifyDataSetChanged();
    }

    /**
     * Needs a list to be set already, because it calls addAll on the held list rather than
     * creating one.
     */
    public void appendItems(List<T> otherItems)
    {
	this.items.addAll(otherItems);
	notifyDataSetChanged();
    }

    public void replaceItems(List<T> otherItems)
    {
	this.items = otherItems;
	notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
	return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position)
    {
	return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
	return 0;
    }

}
