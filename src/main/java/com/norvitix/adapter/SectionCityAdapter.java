/*
 * Feeds a city list. A row shows its section header only when it is the first row of that section,
 * the stored selected city gets a check icon, and the first row gets a location icon. Section
 * lookups are delegated to a SectionIndexHelper. As a scroll listener, the adapter passes the
 * first visible item to a PinnedHeaderListView, which then asks it for a header state and to fill
 * in the pinned header's title. The contents and headers lists are read with the same row
 * positions.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.SectionIndexHelper;
import com.norvitix.view.PinnedHeaderListView;

import java.util.List;

/**
 * 带header的适配器
 */
public class SectionCityAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer,
        PinnedHeaderListView.PinnedHeaderAdapter
{

    private List<String> contents;
    private List<String> headers;
    private LayoutInflater inflater;
    private SectionIndexHelper sectionIndexer;

    private int clickedPosition = -1;

    public SectionCityAdapter(List<String> contents, SectionIndexHelper sectionIndexer, Context context, List<String> headers)
    {
        this.inflater = LayoutInflater.from(context);
        this.contents = contents;
        this.headers = headers;
        this.sectionIndexer = sectionIndexer;
    }

    @Override
    public int getCount()
    {
        return contents.size();
    }

    @Override
    public Object getItem(int position)
    {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        SectionHeaderViewHolder holder = null;
        if (convertView == null)
        {
            holder = new SectionHeaderViewHolder();
            convertView = inflater.inflate(R.layout.fragment_self_cityselect_listview_item, null);
            holder.header = (LinearLayout) convertView.findViewById(R.id.cityselect_list_item_header);
            holder.headerText = (TextView) convertView.findViewById(R.id.cityselect_list_item_header_text);
            holder.contentText = (TextView) convertView.findViewById(R.id.cityselect_list_item_content_text);
            holder.location = (ImageView) convertView.findViewById(R.id.cityselect_location);
            holder.selectedImg = (ImageView) convertView.findViewById(R.id.selecte_img);
            convertView.setTag(holder);
        }
        else
        {
            holder = (SectionHeaderViewHolder) convertView.getTag();
        }

        // 对选中的城市设置图标显示
        if (LocalApplication.getInstance().prefs.getInt("click", 0) == position) {
            // The selected city is stored as a row position under the "click" preference, with a
            // default of 0, so row 0 is marked when nothing has been stored.
            holder.selectedImg.setVisibility(View.VISIBLE);
        } else {
            holder.selectedImg.setVisibility(View.GONE);
        }

        // 第一项显示定位图标
        if (position == 0) {
            holder.location.setVisibility(View.VISIBLE);
        } else {
            holder.location.setVisibility(View.GONE);
        }

        // get current position's section
        int section = sectionIndexer.getSectionForPosition(position);
        // For example, with sections starting at rows 0, 5 and 9, row 5 maps to section 1, whose
        // first row is 5, so its header shows. Row 6 maps to the same section but is not 5, so its
        // header is hidden.
        if (sectionIndexer.getPositionForSection(section) == position)
        {
            holder.header.setVisibility(View.VISIBLE);
            // headers is indexed by row position, not by section, so it needs an entry at each
            // section's first row.
            holder.headerText.setText(headers.get(position));
        }
        else
        {
            holder.header.setVisibility(View.GONE);
        }
        holder.contentText.setText(contents.get(position));

        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Only a PinnedHeaderListView is updated; other list types ignore these scroll events.
        if (view instanceof PinnedHeaderListView)
        {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public int getPinnedHeaderState(int position)
    {
        // Returns 0 for a negative position or the position held in clickedPosition. Otherwise it
        // resets clickedPosition and returns 2 for the last row before the next section starts,
        // and 1 for any other row. With sections at rows 0, 5 and 9, row 4 is in section 0 and 4
        // == 5 - 1, giving 2, while row 3 gives 1. A -1 from the helper means there is no next
        // section, so rows of the final section give 1.
        int region, nextSectionPosition;
        if ((position < 0) || (clickedPosition != -1 && clickedPosition == position))
        {
            region = 0;
        }
        else
        {
            clickedPosition = -1;
            int section = sectionIndexer.getSectionForPosition(position);
            nextSectionPosition = sectionIndexer.getPositionForSection(section + 1);
            if ((nextSectionPosition != -1) && (position == nextSectionPosition - 1))
            {
                region = 2;
            }
            else
            {
                region = 1;
            }
        }

        return region;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha)
    {
        // The title comes from the helper's own section array, not from this adapter's
        // getSections, and is written into the header's self_setting_list_header text view.
        int section = sectionIndexer.getSectionForPosition(position);
        String title = (String) sectionIndexer.getSections()[section];
        ((TextView) header.findViewById(R.id.self_setting_list_header)).setText(title);
    }

    @Override
    public Object[] getSections()
    {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex)
    {
        // Section-to-position lookups are passed straight to the helper, so fast-scroll and the
        // pinned header use the same mapping.
        return sectionIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position)
    {
        return sectionIndexer.getSectionForPosition(position);
    }

    private class SectionHeaderViewHolder
    {
        public LinearLayout header;
        public TextView headerText;
        public TextView contentText;
        public ImageView location;
        public ImageView selectedImg;
    }

}
