/*
 * Drives an expandable list where each group is a DealerCity and each child is one entry of its
 * s4_info list. Group rows show the city name with its num in full-width parentheses. Child rows
 * show a dealer name, plus a check icon for the dealer whose id matches the one read under
 * "checkId" from the application's prefs. That id is read once in the constructor, so later
 * changes to it appear only in a new adapter.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.DealerCity;

import java.util.List;

public class DealerCityAdapter extends BaseExpandableListAdapter
{
    private Context context;
    private List<DealerCity> cities;
    private String checkedId;
    
    public DealerCityAdapter(Context context, List<DealerCity> cities)
    {
	super();
	this.context = context;
	this.cities = cities;
	checkedId = LocalApplication.getInstance().prefs.getString("checkId", "");
    }
    
    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
	
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
	
    }

    @Override
    public int getGroupCount()
    {
	return cities!=null?cities.size():0;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
	int count = 0;
	// A city with a null or empty s4_info has no children and expands to nothing.
	if(cities.get(groupPosition).s4_info!=null && cities.get(groupPosition).s4_info.size()!=0)
	    count = cities.get(groupPosition).s4_info.size();
	return count;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
	Object sh = null;
	// A negative position or a null city list yields null instead of throwing.
	if(cities!=null && groupPosition >=0)
	    sh = cities.get(groupPosition);
	return sh;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
	Object ch = null;
	if(cities.get(groupPosition).s4_info!=null && childPosition >=0)
	    ch = cities.get(groupPosition).s4_info.get(childPosition);
	return ch;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
	// Ids are plain positions, so with hasStableIds true they keep their meaning only while the
	// order of cities and dealers stays the same.
	return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
	return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
	return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
	GroupHolder groupHolder;
	if(convertView == null )
	{
	    convertView = LayoutInflater.from(context).inflate(R.layout.item_select_dealer_exlist_city, parent, false);
	    groupHolder = new GroupHolder();
	    groupHolder.cityText = (TextView) convertView.findViewById(R.id.item_select_dealer_exlist_city);
	    convertView.setTag(groupHolder);
	}else
	{
	    groupHolder = (GroupHolder) convertView.getTag();
	}
	

	// A city named Foo with num 5 renders as Foo（5）, and the parentheses are full-width
	// characters.
	groupHolder.cityText.setText(cities.get(groupPosition).city_name + "\uFF08"
		        + cities.get(groupPosition).num + "\uFF09");

	return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
	    ViewGroup parent)
    {
	// Binding compares each dealer's id with checkedId. The matching row shows the check icon, and
	// every other row sets it INVISIBLE, which keeps its space so names stay aligned.
	ChildHolder childHolder;
	if(convertView == null )
	{
	    convertView = LayoutInflater.from(context).inflate(R.layout.item_select_dealer_exlist_4s, parent, false);
	    childHolder = new ChildHolder();
	    convertView.setTag(childHolder);
	    childHolder.checkIcon = (ImageView) convertView.findViewById(R.id.item_select_dealer_exlist_4s_check);
	    childHolder.nameText = (TextView) convertView.findViewById(R.id.item_select_dealer_exlist_4s);
	}else
	{
	    childHolder = (ChildHolder) convertView.getTag();
	}
	
	//设置4s店名称
	if(checkedId.equals(cities.get(groupPosition).s4_info.get(childPosition).id))
	    childHolder.checkIcon.setVisibility(View.VISIBLE);
	else
	    childHolder.checkIcon.setVisibility(View.INVISIBLE);
	childHolder.nameText.setText(cities.get(groupPosition).s4_info.get(childPosition).name);

	return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
	// Every dealer row is selectable, so the list reports child clicks for all of them.
	return true;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
	return false;
    }

    @Override
    public boolean isEmpty()
    {
	return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition)
    {
	
    }

    @Override
    public void onGroupCollapsed(int groupPosition)
    {
	
    }

    @Override
    public long getCombinedChildId(long groupId, long childId)
    {
	return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId)
    {
	return 0;
    }

    static class GroupHolder
    {
	TextView cityText;
    }
    static class ChildHolder
    {
	ImageView checkIcon;
	TextView nameText;
    }
}
