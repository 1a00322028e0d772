/*
 * Feeds a pinned-header brand list whose first row is a grid of hot brands and whose other rows
 * are brands grouped by the first letter of getLetter(). List position p maps to brands index p -
 * 1, since row 0 belongs to the hot grid. Section numbers are the character codes of each brand's
 * uppercased first letter. getView, getPinnedHeaderState and configurePinnedHeader all use these
 * codes to find where a letter group starts. As scroll listener it passes the first visible row to
 * PinnedHeaderListView.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.AllBrandBeen;
import com.norvitix.entity.HotBrandBeen;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.DisplayCompleteGridView;
import com.norvitix.view.PinnedHeaderListView;

import java.util.List;
import java.util.Locale;

public class BrandAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter
{
    private Context context;
    private List<AllBrandBeen> brands;
    private List<HotBrandBeen> hotBrands;
    /**
     * Receives clicks from the hot brand grid only; brand rows get no click handler in this class.
     */
    private BrandClickListener listener;

    // view types: the hot brand grid in the first row, the brand rows below it
    private final int hotType = 0;
    private final int brandType = 1;
    private final int extraType = 2;

    public BrandAdapter(Context context, List<AllBrandBeen> brands, List<HotBrandBeen> hotBrands, BrandClickListener listener)
    {
        this.context = context;
        this.brands = brands;
        this.hotBrands = hotBrands;
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        // One extra row holds the hot grid at position 0, so 3 brands make 4 rows.
        return brands.size() + 1;
    }

    @Override
    public Object getItem(int position)
    {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // Must match the distinct values getItemViewType returns, hotType and brandType, which
        // ListView uses to recycle each row only into a view of the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        if (position == 0)
        {
            return hotType;
        }

        return brandType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder viewHolder;
        int itemViewType = getItemViewType(position);

        if (convertView == null)
        {
            switch (itemViewType)
            {
                case hotType:
                    convertView = LayoutInflater.from(context).inflate(R.layout.choose_car_listview_hot_item, parent, false);

                    HotHeaderHolder hotHeaderHolder = new HotHeaderHolder();
                    hotHeaderHolder.gridView = (DisplayCompleteGridView) convertView.findViewById(R.id.list_item_hot_grid);
                    hotHeaderHolder.headerLayout = (LinearLayout) convertView.findViewById(R.id.list_item_hot_header);
                    hotHeaderHolder.headerText = (TextView) convertView.findViewById(R.id.list_item_hot_header_text);
                    hotHeaderHolder.viewType = hotType;

                    viewHolder = hotHeaderHolder;

                    break;
                case brandType:
                    convertView = LayoutInflater.from(context).inflate(R.layout.fragment_find_brand_listview_item, parent, false);

                    BrandItemHolder itemHolder = new BrandItemHolder();
                    itemHolder.headerLayout = (LinearLayout) convertView.findViewById(R.id.list_item_header);
                    itemHolder.letterText = (TextView) convertView.findViewById(R.id.list_item_header_text);
                    itemHolder.nameText = (TextView) convertView.findViewById(R.id.list_item_content_text);
                    itemHolder.logoImage = (ImageView) convertView.findViewById(R.id.list_item_content_logo);
                    itemHolder.viewType = brandType;

                    viewHolder = itemHolder;
                    break;
                default:
                    viewHolder = null;
            }

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // set data
        switch (viewHolder.viewType)
        {
            case hotType:
                final HotHeaderHolder hotHeaderHolder = (HotHeaderHolder) viewHolder;
                // A new HotBrandAdapter is built from the held hotBrands list on every bind of row
                // 0.
                HotBrandAdapter hotBrandAdapter = new HotBrandAdapter(context, hotBrands);
                hotHeaderHolder.gridView.setAdapter(hotBrandAdapter);
                hotHeaderHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // The value passed on is the index inside the hot grid, that is into
                        // hotBrands, not a list row.
                        listener.onBrandClick(position);
                    }
                });

                if (position == 0)
                {
                    hotHeaderHolder.headerLayout.setVisibility(View.VISIBLE);
                    hotHeaderHolder.headerText.setText("热门");
                }
                else
                {
                    hotHeaderHolder.headerLayout.setVisibility(View.GONE);
                }

                break;
            case brandType:
                BrandItemHolder brandItemHolder = (BrandItemHolder) viewHolder;

                if (position > 0)
                {
                    int section = getSectionForPosition(position);
                    // A row gets a letter header when it holds the first brand of its letter. With
                    // letters a, a, b at brand indexes 0 to 2, row 3 maps to index 2, its section
                    // is 'B', the first 'B' is at index 2 and 2 == 3 - 1, so the header shows. Row
                    // 2 finds the first 'A' at 0, not 1, and hides it.
                    if (getPositionForSection(section) == position - 1)
                    {
                        brandItemHolder.headerLayout.setVisibility(View.VISIBLE);
                        // Prepending "" makes a String, since setText with a char would widen it
                        // to an int resource id.
                        brandItemHolder.letterText.setText("" + brands.get(position - 1).getLetter().toUpperCase(Locale.CHINA).charAt(0));
                    }
                    else
                    {
                        brandItemHolder.headerLayout.setVisibility(View.GONE);
                    }


                    AllBrandBeen brand = brands.get(position - 1);
                    brandItemHolder.nameText.setText(brand.getName());

                    // The logo path is getImage() followed by id/id_2.png; with id 12 it ends in
                    // 12/12_2.png.
                    ImageDisplayUtils.displayUnscaled(brandItemHolder.logoImage, brand.getImage() + brand.getId() + "/" + brand.getId() + "_2.png");
                }

                break;
        }

        return convertView;
    }

    private int lastPinnedPosition = -1;

    @Override
    public int getPinnedHeaderState(int position)
    {
        // Returns 0 for a negative position and 2 when the row at position starts a letter group,
        // by the same test as getView. Otherwise it returns 1, which covers row 0 and lists with
        // one brand or none.
        int realPosition = position;
        int state = 0;
        if (realPosition < 0)
        {
            return state;
        }

        if (lastPinnedPosition == -1 || lastPinnedPosition != realPosition)
        {
            lastPinnedPosition = -1;

            if (brands.size() > 1)
            {
                if (realPosition <= 0)
                {
                    return 1;
                }
                else
                {
                    int realSection = getSectionForPosition(realPosition);
                    int realNextSectionPosition = getPositionForSection(realSection);
                    if (realNextSectionPosition != -1 && realNextSectionPosition == realPosition - 1)
                    {
                        return 2;
                    }
                    else
                    {
                        return 1;
                    }
                }
            }

            return 1;
        }

        return state;
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Only a PinnedHeaderListView is told the first visible row; other list views get no
        // pinned-header update.
        if (view instanceof PinnedHeaderListView)
        {
            ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
        }

    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha)
    {
        // With no brands nothing is set, so the header keeps its current text. Row 0 shows the
        // fixed hot label, and any later row shows the uppercased first letter of brands[position
        // - 1].
        if (brands.size() > 0)
        {
            if (position > 0) // first header is hot car
            {
                TextView textView = (TextView) header.findViewById(R.id.list_header);
                textView.setText("" + brands.get(position - 1).getLetter().toUpperCase(Locale.CHINA).charAt(0));
            }
            else if (position == 0)
            {
                TextView textView = (TextView) header.findViewById(R.id.list_header);
                textView.setText("热门");
            }
        }
    }

    @Override
    public Object[] getSections()
    {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex)
    {
        for (int i = 0; i < brands.size(); i++)
        {
            // The char is compared to sectionIndex as its int code, so sectionIndex must come from
            // getSectionForPosition. The first matching brand index wins, and -1 means no brand
            // has that letter.
            if (brands.get(i).getLetter().toUpperCase(Locale.CHINA).charAt(0) == sectionIndex)
            {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position)
    {
        // Takes a list position, not a brands index, so it expects position >= 1; row 1 with
        // letter "b" returns 'B', that is 66.
        return brands.get(position - 1).getLetter().toUpperCase(Locale.CHINA).charAt(0);
    }

    public static class ViewHolder
    {
        int viewType;
    }

    private static class HotHeaderHolder extends ViewHolder
    {
        DisplayCompleteGridView gridView;
        LinearLayout headerLayout;
        TextView headerText;
    }

    private static class BrandItemHolder extends ViewHolder
    {
        LinearLayout headerLayout;
        TextView letterText;
        TextView nameText;
        ImageView logoImage;
    }

    public interface BrandClickListener
    {
        public void onBrandClick(int id);
    }
}
