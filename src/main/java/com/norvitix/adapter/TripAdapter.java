/*
 * Shows a timeline of Sale entries with a year-month header on the first row of each month. Each
 * row also shows the place, the date range and a colored dot for ended, upcoming or running. A
 * header is shown only when the row's position is the first index whose start_time falls in the
 * same calendar month, found by scanning the list from the top with findPositionByKey and
 * getMonthKey. The dot compares the sale's times against the device clock minus a stored "offset"
 * preference. Tapping a row opens one of three detail screens chosen by the sale's version.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.sale.SaleDetailActivity;
import com.norvitix.activity.sale.SaleInfoActivity;
import com.norvitix.activity.sale.SaleWebDetailActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Sale;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 路书adapter
 */
public class TripAdapter extends BaseAdapter{

    /**
     * One formatter is shared by all rows. It is created once with the default time zone and only
     * used on the calling thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
    private Context context;
    private List<Sale> sales;
    private OnTripClickListener listener;
    /**
     * year and month are scratch fields that are overwritten on every getView call. They hold only
     * the values for the row being bound.
     */
    private String year;
    private String month;

    public interface OnTripClickListener {
        void onClick(int position, boolean isfirst);
    }

    public TripAdapter(Context context, List<Sale> sales,OnTripClickListener listener) {
        this.context = context;
        this.sales = sales;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return sales == null ? 0 : sales.size();
    }

    @Override
    public Object getItem(int position) {
        // A negative position gives null. Positions past the end still throw from List.get.
        return sales == null || position < 0 ? null : sales.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TripViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.iitem_sale_new_trip, parent, false);
            holder = new TripViewHolder();
            // tripView is kept as a plain View because the adapter only changes its visibility.
            holder.tripView = convertView.findViewById(R.id.item_sale_new_trip_view);
            holder.yearView = (TextView) convertView.findViewById(R.id.item_sale_new_trip_year);
            holder.flagView = (ImageView) convertView.findViewById(R.id.item_sale_new_trip_flag);
            holder.cityView = (TextView) convertView.findViewById(R.id.item_sale_new_trip_city);
            holder.timeView = (TextView) convertView.findViewById(R.id.item_sale_new_trip_time);
            convertView.setTag(holder);
        } else {
            holder = (TripViewHolder) convertView.getTag();
        }
        final   Sale sale = sales.get(position);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(sale.start_time));
        year = "" + c.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added to show months from 1 to 12.
        month = "" + (c.get(Calendar.MONTH) + 1);

        // The header appears only on the first index with this row's month. If rows of one month
        // are split by other months, the later group gets no header. For example, rows 0 and 1 in
        // one month and row 2 in the next show headers on rows 0 and 2. Each call scans from index
        // 0, so the cost grows with the row's position.
        if (findPositionByKey(getMonthKey(position)) == position) {
            holder.tripView.setVisibility(View.VISIBLE);
            holder.yearView.setVisibility(View.VISIBLE);
            holder.yearView.setText(year + "年" + month + "月");
        } else {
            // Rows that are not first in their month hide tripView completely. The year label is
            // set to INVISIBLE, so it keeps its space and the row contents stay aligned.
            holder.tripView.setVisibility(View.GONE);
            holder.yearView.setVisibility(View.INVISIBLE);
        }
        // A tab separates the province from the city.
        holder.cityView.setText(sale.map_province+"\t"+sale.map_city);
        holder.timeView.setText(dateFormat.format(sale.start_time)+"至"+dateFormat.format(sale.end_time));
        // The current time is the device clock minus the stored "offset" preference, which
        // defaults to 0. A sale that ended before that time gets the red dot, one that starts
        // after it gets the orange dot, and anything else, including the exact boundaries, gets
        // the green dot.
        if(sale.end_time<System.currentTimeMillis()-LocalApplication.getInstance().prefs.getLong("offset",0)){
            holder.flagView.setBackgroundResource(R.drawable.icon_reddot);
        }else if(sale.start_time>System.currentTimeMillis()-LocalApplication.getInstance().prefs.getLong("offset",0)){
            holder.flagView.setBackgroundResource(R.drawable.icon_orangedot);
        }else{
            holder.flagView.setBackgroundResource(R.drawable.icon_greendot);
        }

        // The handler is assigned again on each bind, so a recycled row opens the sale it now
        // shows.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Version 1 passes the whole Sale, which must therefore be Serializable or
                // Parcelable. Versions 2 and 3 pass only the id as a string, under the keys
                // "saleId" and "tid". Any other version ignores the tap.
                switch(sale.version)
                {
                    case 1:
                        Intent intent = new Intent();
                        intent.setClass(context, SaleInfoActivity.class);
                        intent.putExtra("sale", sale);
                        context.startActivity(intent);
                        break;
                    case 2:
                        Intent web = new Intent();
                        web.setClass(context, SaleWebDetailActivity.class);
                        web.putExtra("saleId", sale.id + "");
                        context.startActivity(web);
                        break;
                    case 3:
                        Intent video = new Intent(context, SaleDetailActivity.class);
                        video.putExtra("tid", sale.id + "");
                        context.startActivity(video);
                        break;
                }
            }
        });

        return convertView;
    }


    // 根据年月查找该月第一条的下标
    private int findPositionByKey(String key) {
        Calendar c = Calendar.getInstance();

        // Returns the first match. For a key built from an existing position, that is never after
        // the position itself, so the -1 result is only reached for keys that no row has.
        for (int i = 0; i < getCount(); i++) {
            c.setTime(new Date(sales.get(i).start_time));
            String monthKey = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1);
            if (monthKey.equals(key)) {
                return i;
            }
        }
        return -1;
    }


    // 根据下标获取年月
    private String getMonthKey(int position) {
        // Builds the key in the same unpadded "year-month" form as findPositionByKey, so the two
        // strings can be compared with equals.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(sales.get(position).start_time));
        int yearCount = c.get(Calendar.YEAR);
        int monthCount = c.get(Calendar.MONTH) + 1;

        return yearCount + "-" + monthCount;
    }


    /**
     * Caches the five child views of a timeline row.
     */
    static class TripViewHolder {
        View tripView;
        TextView yearView;
        ImageView flagView;
        TextView cityView;
        TextView timeView;
    }
}
