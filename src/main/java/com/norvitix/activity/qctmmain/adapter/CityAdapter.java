/*
 * Feeds the city grid with one cell per QctmDataCityBean, showing map_city and baoming_gift.
 * Tapping a cell starts SaleCityActivity with that city's id. Cells are recycled through a
 * CityViewHolder kept in the view's tag.
 */
package com.norvitix.activity.qctmmain.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.qctmmain.SaleCityActivity;
import com.norvitix.entity.QctmDataCityBean;

import java.util.List;

public class CityAdapter extends BaseAdapter {

    private List<QctmDataCityBean> cities;
    private Context context;

    public CityAdapter(Context context, List<QctmDataCityBean> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return cities != null ? cities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Gives null for a null list or a negative position.
        return cities != null && position >= 0 ? cities.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder viewHolder = null;
        // Inflates only when no recycled view is handed in. The two TextViews are cached in the
        // tag so later binds skip findViewById.
        if (convertView == null) {
            viewHolder = new CityViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qctm_main_city_item, parent, false);
            viewHolder.cityName = (TextView) convertView.findViewById(R.id.item_qctm_main_city_city);
            viewHolder.cityMsg = (TextView) convertView.findViewById(R.id.item_qctm_main_city_msg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CityViewHolder) convertView.getTag();
        }
        final QctmDataCityBean city = cities.get(position);
        viewHolder.cityName.setText(city.map_city);
        viewHolder.cityMsg.setText(city.baoming_gift);
        // A fresh listener that captures this city is set on every call, so a recycled cell opens
        // the city it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //jump to city
                Intent intent = new Intent(context, SaleCityActivity.class);
                // The id is sent as a String extra, built by concatenating with an empty string.
                intent.putExtra("id", "" + city.id);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    static class CityViewHolder {
        TextView cityName;
        TextView cityMsg;
    }
}
