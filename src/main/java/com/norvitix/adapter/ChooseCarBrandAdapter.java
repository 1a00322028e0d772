/*
 * Backs the car-choosing list. Row 0 is a head with four shortcut areas, row 1 holds a grid of hot
 * brands, and each later row n shows brands[n - 2] with its name and logo, plus a letter header on
 * the first brand of each initial. Layouts are chosen by getItemViewType and recycled through
 * holders kept in the view tag, whose viewType drives the binding switch. Sections are the
 * upper-cased first char of each brand's letter; getSectionForPosition and getPositionForSection
 * turn rows into sections and back, both for the in-row letter headers and for the pinned header
 * that onScroll keeps in step. The sales shortcut starts SalesRankingAction itself; the other
 * shortcuts and hot-grid taps go to ChooseCarListener.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.norvitix.activity.SalesRankingAction;
import com.norvitix.entity.AllBrandBeen;
import com.norvitix.entity.HotBrandBeen;
import com.norvitix.view.DisplayCompleteGridView;
import com.norvitix.view.PinnedHeaderListView;

import java.util.List;
import java.util.Locale;

public class ChooseCarBrandAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {
    //三种type
    private final int headType = 0;
    /**
     * Row-type codes returned by getItemViewType and recorded in each holder; a recycled view is
     * only handed back for rows of the same code.
     */
    private final int hotType = 1;
    private final int itemType = 2;
    private final int footerType = 3;

    /**
     * The lists are kept by reference, not copied. brands must be non-null and keep brands with
     * the same initial next to each other, or later groups of an initial get no letter header.
     */
    private Context context;
    private List<AllBrandBeen> brands;
    private List<HotBrandBeen> hotBrands;

    //接口
    private ChooseCarListener listener;

    /**
     * Compared in getPinnedHeaderState, which returns 0 when it equals the asked position; it
     * starts at -1 and is reset to -1 there.
     */
    private int lastPosition = -1;

    public ChooseCarBrandAdapter(Context context, List<AllBrandBeen> brands, List<HotBrandBeen> hotBrands, ChooseCarListener listener) {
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
        // The head and hot rows are added to the brand count: 4 brands give 6 rows.
        return brands.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 0 gives the head, 1 the hot grid, and 5 the brand row for brands[3].
        return position == 0 ? headType : (position == 1 ? hotType : itemType);
    }

    @Override
    public Object getItem(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChooseCarBaseHolder baseHolder = null;
        int type = getItemViewType(position);
        // Views for the row type are inflated and cached only when nothing is recycled; a recycled
        // view keeps the holder it was built with.
        if (null == convertView) {
            switch (type) {
                //head
                case headType:
                    convertView = LayoutInflater.from(context).inflate(R.layout.choose_car_head_item, parent, false);
                    ChooseCarHeadHolder headHolder = new ChooseCarHeadHolder();
                    headHolder.volumeLayout = (LinearLayout) convertView.findViewById(R.id.choose_car_head_volume);
                    headHolder.newCarLayout = (LinearLayout) convertView.findViewById(R.id.choose_car_head_newcar);
                    headHolder.attentionLayout = (LinearLayout) convertView.findViewById(R.id.choose_car_head_attention);
                    headHolder.historyLayout = (LinearLayout) convertView.findViewById(R.id.choose_car_head_history);
                    headHolder.viewType = headType;
                    baseHolder = headHolder;
                    break;

                //热门
                case hotType:
                    convertView = LayoutInflater.from(context).inflate(R.layout.choose_car_listview_hot_item, parent, false);
                    ChooseCarHotHolder hotHolder = new ChooseCarHotHolder();
                    hotHolder.hotGrid = (DisplayCompleteGridView) convertView.findViewById(R.id.list_item_hot_grid);

                    hotHolder.hotHeaderLayout = (LinearLayout) convertView.findViewById(R.id.list_item_hot_header);
                    hotHolder.hotHeaderText = (TextView) convertView.findViewById(R.id.list_item_hot_header_text);

                    hotHolder.viewType = hotType;
                    baseHolder = hotHolder;
                    break;

                //品牌列表
                case itemType:
                    convertView = LayoutInflater.from(context).inflate(R.layout.fragment_find_brand_listview_item, parent, false);
                    ChooseCarBrandHolder brandHolder = new ChooseCarBrandHolder();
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
            baseHolder = (ChooseCarBaseHolder) convertView.getTag();
        }

        switch (baseHolder.viewType) {
            //选车Head
            case headType:
                ChooseCarHeadHolder headHolder = (ChooseCarHeadHolder) baseHolder;
                // Click listeners are set again on every bind, and each replaces the previous one
                // on the same view.
                headHolder.volumeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sales ranking opens directly from this adapter's context, while the
                        // other three shortcuts leave navigation to the listener.
                        Intent intent = new Intent(context, SalesRankingAction.class);
                        context.startActivity(intent);
                    }
                });
                headHolder.newCarLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onNewCarClick();
                    }
                });
                headHolder.attentionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAttentionClick();
                    }
                });
                headHolder.historyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onHistoryClick();
                    }
                });
                break;

            case hotType:
                ChooseCarHotHolder hotHolder = (ChooseCarHotHolder) baseHolder;

                // A new HotBrandAdapter over the current hotBrands is set on each bind, and the
                // grid's own tap index goes to onHotBrandClick.
                HotBrandAdapter hotBrandAdapter = new HotBrandAdapter(context, hotBrands);
                hotHolder.hotGrid.setAdapter(hotBrandAdapter);
                hotHolder.hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        listener.onHotBrandClick(position);
                    }
                });
                if (1 == position) {
                    hotHolder.hotHeaderLayout.setVisibility(View.VISIBLE);
                    hotHolder.hotHeaderText.setText("热门");
                } else {
                    hotHolder.hotHeaderLayout.setVisibility(View.GONE);
                }
                break;

            //品牌
            case itemType:
                ChooseCarBrandHolder brandHolder = (ChooseCarBrandHolder) baseHolder;

                if (position <= 1) {
                    return convertView;
                }

                // Example: letters b, c, c at rows 2, 3, 4. Row 4's section 'C' first appears at
                // index 1, not 2, so its header is hidden, while row 3 shows "C".
                int section = getSectionForPosition(position);
                if (getPositionForSection(section) == position - 2) {
                    brandHolder.letterLayout.setVisibility(View.VISIBLE);
                    brandHolder.letterText.setText("" + brands.get(position - 2).getLetter().toUpperCase(Locale.CHINA).charAt(0));
                } else {
                    brandHolder.letterLayout.setVisibility(View.GONE);
                }

                AllBrandBeen brand = brands.get(position - 2);
                brandHolder.nameText.setText(brand.getName());
                // The logo path is built from the image base and the id: base "img/" and id 12
                // give "img/12/12_2.png".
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
        // must be 2 or more; a letter "a" gives 'A' (65).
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
        // Returns 0 for the head row and for negative positions. It returns 2 only when the next
        // row is the first brand of its initial (its adapter position is that brand index plus 2),
        // and 1 otherwise.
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
            // Only brand rows look ahead; the hot row and lists with one or no brand get 1.
            if (position > 1) {
                // Example: letters a, a, b at rows 2, 3, 4. For position 3 the next row's section
                // 'B' starts at index 2, and 3 == 2 + 1, so 2 is returned. For position 2 the next
                // section 'A' starts at 0, and 2 != 1, giving 1. The look-ahead reads
                // brands[position - 1], so position must be below getCount() - 1.
                int section = getSectionForPosition(position + 1);
                int nextSectionPosition = getPositionForSection(section);
                if (-1 != nextSectionPosition && position == nextSectionPosition + 1) {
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
    private static class ChooseCarBrandHolder extends ChooseCarBaseHolder {
        //品牌首字母
        LinearLayout letterLayout;
        TextView letterText;

        TextView nameText;
        ImageView logoImage;
    }

    /**
     * 热门
     */
    private static class ChooseCarHotHolder extends ChooseCarBaseHolder {
        /**
         * The grid shows hotBrands through its own adapter; the header row above it is shown only
         * at position 1.
         */
        DisplayCompleteGridView hotGrid;
        LinearLayout hotHeaderLayout;
        TextView hotHeaderText;
    }

    /**
     * 选车头部
     */
    private static class ChooseCarHeadHolder extends ChooseCarBaseHolder {
        /**
         * The four tappable shortcut areas of the head row, bound to their click actions in
         * getView.
         */
        LinearLayout volumeLayout;
        LinearLayout newCarLayout;
        LinearLayout attentionLayout;
        LinearLayout historyLayout;
    }

    /**
     * Base of all holders. viewType records which layout the tagged view was inflated with, so
     * getView knows which subtype to cast the tag to.
     */
    public static class ChooseCarBaseHolder {
        int viewType;
    }

    /**
     * Callbacks for the three head shortcuts that are not handled here and for hot-grid taps,
     * whose position is the grid index into hotBrands.
     */
    public interface ChooseCarListener {
        public void onNewCarClick();

        public void onAttentionClick();

        public void onHistoryClick();

        public void onHotBrandClick(int position);
    }

}
