/*
 * Lists provinces by name and marks one as selected: the row at selectedIndex gets the white
 * background and every other row gets line_color. The index starts at 0, so the first province
 * stays highlighted until setSelectedIndex moves the mark and redraws.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.Province;

import java.util.List;

public class ProvinceAdapter extends BaseAdapter
{
    private Context context;
    private List<Province> provinces;
    private int selectedIndex = 0;
    
    public ProvinceAdapter(Context context, List<Province> provinces)
    {
	super();
	this.context = context;
	this.provinces = provinces;
    }

    @Override
    public int getCount()
    {
	return provinces!=null?provinces.size():0;
    }

    @Override
    public Object getItem(int position)
    {
	Object object = null;
	// A null list or negative position gives null rather than an exception.
	if (provinces != null && position >= 0)
	    object = provinces.get(position);
	return object;
    }

    @Override
    public long getItemId(int position)
    {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
	ProvinceHolder provinceHolder;
	if(convertView == null)
	{
	    convertView = LayoutInflater.from(context).inflate(R.layout.item_select_dealer_list, parent, false);
	    provinceHolder = new ProvinceHolder();
	    provinceHolder.nameText = (TextView) convertView.findViewById(R.id.item_select_dealer_list_province);
	    provinceHolder.layout = (RelativeLayout) convertView.findViewById(R.id.item_select_dealer_list_province_layout);
	    convertView.setTag(provinceHolder);
	}else
	{
	    provinceHolder =(ProvinceHolder) convertView.getTag();
	}
	
	Province province = provinces.get(position);
	provinceHolder.nameText.setText(province.provinces_name);
	// The background is set in both branches, so a recycled row never keeps the highlight of the
	// row it showed before.
	if(selectedIndex == position)
	    provinceHolder.layout.setBackgroundResource(R.color.white);
	else
	    provinceHolder.layout.setBackgroundResource(R.color.line_color);
	
	return convertView;
    }
    
    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
        // Notifies observers so visible rows rebind and the old highlight clears; an index outside
        // the list leaves no row highlighted.
        notifyDataSetChanged();
    }

    static class ProvinceHolder
    {
	TextView nameText;
	RelativeLayout layout;
    }

}
