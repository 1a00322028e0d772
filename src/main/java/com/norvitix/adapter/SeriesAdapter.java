/*
 * Lists CarDescriptionSale entries under pinned group headers, where a group is the run of rows
 * sharing one label built from getPai_liang() and getZui_da_ma_li(). labelForPosition builds a
 * row's label and findPositionByLabel finds the first row with that label. getView shows a header
 * on that first row, and getPinnedHeaderState uses the same pair to find the row before a new
 * group. The list must be ordered so equal labels sit next to each other, because only the first
 * occurrence of a label gets a header.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CarDescriptionSale;
import com.norvitix.view.PinnedHeaderListView;

import java.util.List;

public class SeriesAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter
{
    private LayoutInflater inflater;
    private List<CarDescriptionSale> sales;
    private Context context;
    private PinnedHeaderListView listView;

    public SeriesAdapter(Context context, List<CarDescriptionSale> sales, PinnedHeaderListView listView)
    {
        super();
        this.inflater = LayoutInflater.from(context);
        this.sales = sales;
        this.context = context;
        this.listView = listView;
    }

    @Override
    public int getCount()
    {
        return sales.size();
    }

    @Override
    public Object getItem(int position)
    {
        return sales.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SeriesItemHolder holder ;
        if(convertView == null)
        {
            holder = new SeriesItemHolder();
            // With a null root the item layout's own layout_ attributes are not applied from a
            // parent; the SuppressLint above silences the lint warning about this.
            convertView = inflater.inflate(R.layout.item_series_list, null);

            holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.item_series_list_header);
            holder.headerText = (TextView) convertView.findViewById(R.id.item_series_list_header_text);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_series_list_content_name);
            holder.priceText = (TextView) convertView.findViewById(R.id.item_series_list_content_price);

            convertView.setTag(holder);
        }
        else
        {
            holder = (SeriesItemHolder) convertView.getTag();
        }

        // Each bind scans from the top for the row's label, so binding a row takes time linear in
        // the list size.
        CarDescriptionSale sale = sales.get(position);

        // the header is shown on the first row of each label group
        if (findPositionByLabel(labelForPosition(position)) == position)
        {
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.headerText.setText("排量" + sale.getPai_liang() + "L/" + sale.getZui_da_ma_li() + "KW");
        }
        else
        {
            holder.headerLayout.setVisibility(View.GONE);
        }

        holder.nameText.setText(sale.getNian_xian() + "款" + sale.getPinpai_desc());
        // getJia_ge() is divided by 10000.0, so 125800 shows as 12.58 before the fixed suffix; a
        // zero or negative price shows the fixed no-price text.
        if(sale.getJia_ge() > 0)
            holder.priceText.setText("指导价：" + (sale.getJia_ge() / 10000.0) + "万");
        else
            holder.priceText.setText("指导价：暂无");

        return convertView;
    }

    private int lastPinnedPosition = -1;

    public  int findPositionByLabel(String label)
    {
        int index = -1;
        // Linear scan that returns the first row whose label equals the argument, or -1 when none
        // does.
        for (int i = 0; i < getCount(); i++)
        {
            String curLabel = "排量" + sales.get(i).getPai_liang() + "L/" + sales.get(i).getZui_da_ma_li() + "KW";
            if (curLabel.equals(label))
            {
                return i;
            }
        }

        return index;
    }

    public String labelForPosition(int position)
    {
        return "排量" + sales.get(position).getPai_liang() + "L/" + sales.get(position).getZui_da_ma_li() + "KW";
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Passes the first visible row on so the pinned header follows scrolling; other list types
        // are ignored.
        if (view instanceof PinnedHeaderListView)
        {
            ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha)
    {
        TextView headerView = (TextView) header.findViewById(R.id.cover_list_header);
        // Shows the label of the given row, the same text its group header carries in getView.
        headerView.setText("排量" + sales.get(position).getPai_liang() + "L/" + sales.get(position).getZui_da_ma_li() + "KW");
    }

    @Override
    public int getPinnedHeaderState(int position)
    {
        // Returns 0 for a negative position, 2 when the next row starts a new group, and 1
        // otherwise. With labels A, A, B, row 1 gives 2 because the first B is at row 2 and 1 == 2
        // - 1, while row 0 gives 1. A list of at most one row gives 1.
        int realPosition = position;
        int state = 0;
        if (realPosition < 0)
        {
            return state;
        }

        if (lastPinnedPosition == -1 || lastPinnedPosition != realPosition)
        {
            lastPinnedPosition = -1;

            if (getCount() > 1)
            {
                int nextSectionPosition = findPositionByLabel(labelForPosition(realPosition + 1));
                if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1)
                {
                    return 2;
                }
                else
                {
                    return 1;
                }
            }
            else
            {
                return 1;
            }
        }

        return state;
    }

    private class SeriesItemHolder
    {
        public LinearLayout headerLayout;
        public TextView headerText;
        public TextView nameText;
        public TextView priceText;
    }
}
