/*
 * Feeds an alphabetic brand list with a sticky letter header. Adapter position 0 is a head row,
 * position 1 holds a grid of hot brands, and each later position n shows brands[n - 2]. getView
 * picks a layout through getItemViewType, caches the found child views in a holder stored as the
 * view's tag, and binds data by the holder's viewType. getSectionForPosition and
 * getPositionForSection map rows to the upper-cased first char of each brand's letter and back,
 * which decides where an in-row letter header appears and what the pinned header shows. onScroll
 * hands the first visible position to a PinnedHeaderListView, and taps in the hot grid go to
 * BrandFindListener with the grid index.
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
import com.norvitix.view.DisplayCompleteGridView;
import com.norvitix.view.PinnedHeaderListView;

import java.util.List;
import java.util.Locale;

public class BrandFindAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {
    //三种type
    private final int headType = 0;
    /**
     * Row-type codes returned by getItemViewType and recorded in each holder; the list recycles a
     * convertView only into rows of the same code.
     */
    private final int hotType = 1;
    private final int itemType = 2;
    private final int footerType = 3;

    /**
     * brands and hotBrands are kept by reference, not copied. brands must be non-null and keep
     * brands with the same initial next to each other, or later groups of an initial get no letter
     * header.
     */
    private Context context;
    private List<AllBrandBeen> brands;
    private List<HotBrandBeen> hotBrands;

    //接口
    private BrandFindListener listener;

    /**
     * Compared in getPinnedHeaderState, which returns 0 when it equals the asked position; it
     * starts at -1 and is reset to -1 there.
     */
    private int lastPosition = -1;

    public BrandFindAdapter(Context context, List<AllBrandBeen> brands, List<HotBrandBeen> hotBrands, BrandFindListener listener) {
        this.context = context;
        this.brands = brands;
        this.hotBrands = hotBrands;
        this.listener = listener;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        // The head and hot rows come before the brands, so 3 brands give 5 rows.
        return brands.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 0 gives the head, 1 the hot grid, and 2 or more a brand row.
        return position == 0 ? headType : (position == 1 ? hotType : itemType);
    }

    @Override
    public Object getItem(int position) {
        // Rows 0 and 1 have no brand and return null; row 5 returns brands.get(3).
        return position > 1 ? brands.get(position - 2) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BrandFindBaseHolder baseHolder = null;
        int type = getItemViewType(position);
        // A view is inflated for its type only when the list has none to recycle; otherwise the
        // holder saved in the tag is reused, which avoids repeating the findViewById lookups.
        if (null == convertView) {
            switch (type) {
                case headType:
                    convertView = LayoutInflater.from(context).inflate(R.layout.headview_brand_find_car, parent, false);
                    BrandFindHeadHolder headHolder = new BrandFindHeadHolder();
                    headHolder.titleText = (TextView) convertView.findViewById(R.id.brand_find_car_title);
                    headHolder.viewType = headType;
                    baseHolder = headHolder;
                    break;

                case hotType:
                    convertView = LayoutInflater.from(context).inflate(R.layout.choose_car_listview_hot_item, parent, false);
                    BrandFindHotHolder hotHolder = new BrandFindHotHolder();
                    hotHolder.hotGrid = (DisplayCompleteGridView) convertView.findViewById(R.id.list_item_hot_grid);

                    hotHolder.hotHeaderLayout = (LinearLayout) convertView.findViewById(R.id.list_item_hot_header);
                    hotHolder.hotHeaderText = (TextView) convertView.findViewById(R.id.list_item_hot_header_text);

                    hotHolder.viewType = hotType;
                    baseHolder = hotHolder;
                    break;

                case itemType:
                    convertView = LayoutInflater.from(context).inflate(R.layout.fragment_find_brand_listview_item, parent, false);
                    BrandFindBrandHolder brandHolder = new BrandFindBrandHolder();
                    brandHolder.letterLayout = (LinearLayout) convertView.findViewById(R.id.list_item_header);
                    brandHolder.letterText = (TextView) convertView.findViewById(R.id.list_item_header_text);
                    brandHolder.nameText = (TextView) convertView.findViewById(R.id.list_item_content_text);
                    brandHolder.logoImage = (ImageView) convertView.findViewById(R.id.list_item_content_logo);

                    brandHolder.viewType = itemType;
                    baseHolder = brandHolder;
                    break;
            }
            convertView.setTag(baseHolder);
        } else {
            baseHolder = (BrandFindBaseHolder) convertView.getTag();
        }

        // Binding follows the type recorded in the holder; only hot and brand rows get data here.
        switch (baseHolder.viewType) {
            case hotType:
                BrandFindHotHolder hotHolder = (BrandFindHotHolder) baseHolder;

                // A fresh HotBrandAdapter over the current hotBrands is set on every bind.
                HotBrandAdapter hotBrandAdapter = new HotBrandAdapter(context, hotBrands);
                hotHolder.hotGrid.setAdapter(hotBrandAdapter);
                if (1 == position) {
                    hotHolder.hotHeaderLayout.setVisibility(View.VISIBLE);
                    hotHolder.hotHeaderText.setText("热门");
                } else {
                    hotHolder.hotHeaderLayout.setVisibility(View.GONE);
                }
                // The grid's own index is passed on, not the outer list position, so the listener
                // must map it into hotBrands.
                hotHolder.hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        listener.onHotBrandClick(position);
                    }
                });
                break;

            case itemType:
                BrandFindBrandHolder brandHolder = (BrandFindBrandHolder) baseHolder;

                if (position <= 1) {
                    return convertView;
                }

                // The letter header shows only on the first brand with its initial. Example:
                // letters a, a, b at rows 2, 3, 4. Row 4 has section 'B', whose first index is 2 =
                // 4 - 2, so the header shows "B". Row 3 has section 'A', which starts at index 0,
                // not 1, so its header is hidden.
                int section = getSectionForPosition(position);
                if (getPositionForSection(section) == position - 2) {
                    brandHolder.letterLayout.setVisibility(View.VISIBLE);
                    brandHolder.letterText.setText("" + brands.get(position - 2).getLetter().toUpperCase(Locale.CHINA).charAt(0));
                } else {
                    brandHolder.letterLayout.setVisibility(View.GONE);
                }

                AllBrandBeen brand = brands.get(position - 2);
                brandHolder.nameText.setText(brand.getName());
                // The logo path is built from the image base and the id: base "img/" and id 7 give
                // "img/7/7_2.png".
                com.norvitix.util.image.ImageDisplayUtils.displayUnscaled(brandHolder.logoImage, brand.getImage() + brand.getId() + "/" + brand.getId() + "_2.png");
                break;
        }

        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    //根据section找出对应的第一个位置
    @Override
    public int getPositionForSection(int section) {
        // Returns a brand index, not an adapter position (add 2 for the row), or -1 when no brand
        // has that initial. The scan starts at index 0, so the first match wins, and each call
        // walks the list. Every letter must be non-empty or charAt(0) throws.
        for (int i = 0; i < getCount() - 2; i++) {
            char first = brands.get(i).getLetter().toUpperCase(Locale.CHINA).charAt(0);
            if (first == section) {
                return i;
            }
        }
        return -1;
    }

    //根据adapter的position找出对应的section
    @Override
    public int getSectionForPosition(int position) {
        // The section is the upper-cased first char of brands[position - 2] as an int, so position
        // must be 2 or more. For example, row 2 with letter "b" gives 'B' (66).
        char first = brands.get(position - 2).getLetter().toUpperCase(Locale.CHINA).charAt(0);
        return first;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Each scroll event hands the first visible position to the list so the pinned header can
        // follow; other list types are ignored.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updateHeader(firstVisibleItem);
        }
    }


    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 0 for the head row, for negative positions and when the position equals
        // lastPosition. Otherwise it returns 2 when the next row starts a new initial and 1 in all
        // other cases, including the hot row and lists of 0 or 1 brands.
        if (position == 0) {
            return 0;
        }

        if (position < 0) {
            return 0;
        }

        if (-1 != lastPosition && lastPosition == position) {
            return 0;
        }

        lastPosition = -1;
        if (brands.size() > 1) {
            // The bound keeps the look-ahead in range, so the last row gets 1. Example: letters a,
            // a, b at rows 2, 3, 4. For position 3 the look-ahead is row 4, whose section 'B'
            // starts at index 2, and 3 - 2 == 2 - 1, so 2 is returned.
            if (position > 1 && position + 1 < getCount()) {
                int section = getSectionForPosition(position + 1);
                int nextSectionPosition = getPositionForSection(section);
                if (-1 != nextSectionPosition && position - 2 == nextSectionPosition - 1) {
                    return 2;
                }
            }
        }
        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // Nothing is set when there are no brands. A brand row gives the header the row's initial,
        // the hot row gives it the same "热门" label as the grid, and the head row hides it.
        if (brands.size() <= 0) {
            return;
        }
        if (position > 1) {
            String title = "" + brands.get(position - 2).getLetter().toUpperCase(Locale.CHINA).charAt(0);
            ((TextView) header.findViewById(R.id.list_header)).setText(title);
        } else if (position == 1) {
            ((TextView) header.findViewById(R.id.list_header)).setText("热门");
        } else if (position == 0) {
            header.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for a brand row: an optional initial header above the name and logo.
     */
    private static class BrandFindBrandHolder extends BrandFindBaseHolder {
        //品牌首字母
        LinearLayout letterLayout;
        TextView letterText;

        TextView nameText;
        ImageView logoImage;
    }

    /**
     * 热门
     */
    private static class BrandFindHotHolder extends BrandFindBaseHolder {
        DisplayCompleteGridView hotGrid;
        LinearLayout hotHeaderLayout;
        TextView hotHeaderText;
    }

    /**
     * 头部
     */
    private static class BrandFindHeadHolder extends BrandFindBaseHolder {
        TextView titleText;
    }

    /**
     * Base of all holders. viewType records which layout the tagged view was inflated with, so
     * getView knows which subtype to cast the tag to.
     */
    public static class BrandFindBaseHolder {
        int viewType;
    }


    /**
     * Callback for taps in the hot grid; position is the grid index into hotBrands.
     */
    public interface BrandFindListener {
        public void onHotBrandClick(int position);
    }
}
