/*
 * Builds one scrolling list that stacks up to eight single-row sections (specialPaimais, a top ad,
 * todayPrices, hotBrands, a middle ad, groupons, paimaiList, a bottom ad) above one row per sale.
 * The constructor and notifyDataSetChanged turn each list's emptiness, and whether an advert with
 * apos 30015, 30016 or 30017 exists, into cumulative section end positions. getCount,
 * getItemViewType and getItem all read those ends. Each section row hosts a nested adapter that
 * receives the whole list, while sale rows map one to one onto sales. getView fills rows through
 * per-type view holders and then attaches a click listener that opens ad targets and sale details.
 */
package com.norvitix.buycar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.EventActivity;
import com.norvitix.activity.GroupBuyActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarActivity;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.groupon.GrouponNewListActivity;
import com.norvitix.activity.sale.SaleDetailActivity;
import com.norvitix.activity.sale.SaleInfoActivity;
import com.norvitix.activity.sale.SaleWebDetailActivity;
import com.norvitix.adapter.HotBrandAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Advert;
import com.norvitix.entity.BuyCarPaiMai;
import com.norvitix.entity.BuyCarSpecailToday;
import com.norvitix.entity.Groupon;
import com.norvitix.entity.HotBrandBeen;
import com.norvitix.entity.Sale;
import com.norvitix.util.ClickTracker;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.DisplayCompleteGridView;
import com.norvitix.view.DisplayCompleteListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the caller's lists by reference rather than copying them, and getView edits hotBrands in
 * place, so the caller and this adapter see the same contents. Section layout is fixed at
 * construction and changes only when notifyDataSetChanged is called.
 */
public class BuyCarAdapter extends BaseAdapter {
    /**
     * View type codes returned by getItemViewType, listed in the order the sections appear down
     * the list. Every position at or past adBottomEnd gets typeSale.
     */
    private final int typeSpecial = 0;
    private final int typeAdTop = 1;
    private final int typeTodayPrice = 2;
    private final int typeHotBrand = 3;
    private final int typeAdMid = 4;
    private final int typeGroupon = 5;
    private final int typePaimai = 6;
    private final int typeAdBottom = 7;
    private final int typeSale = 8;

    private Context context;
    private List<BuyCarPaiMai> specialPaimais;
    private List<Advert> adverts;
    private List<BuyCarSpecailToday> todayPrices;

    private List<HotBrandBeen> hotBrands;
    private List<Groupon> groupons;
    private List<BuyCarPaiMai> paimaiList;
    private List<Sale> sales;
    /**
     * Server clock value passed to GrouponAdapter, PaimaiAdapter and the groupon 'more' screen. It
     * stays 0 until setServerTime is called.
     */
    private long serverTime;

    /**
     * Exclusive end position of each section: the previous end plus 1 when the section is shown,
     * plus 0 otherwise, so a hidden section takes no position. With only specials and groupons
     * present, specialEnd through adMidEnd are 1, and grouponEnd, paimaiEnd and adBottomEnd are 2.
     */
    private int specialEnd;
    private int adTopEnd;
    private int todayEnd;
    private int hotBrandEnd;
    private int adMidEnd;
    private int grouponEnd;
    private int paimaiEnd;
    private int adBottomEnd;
    /**
     * Nested adapters kept between binds. paimaiAdapter is kept so its countdowns can be cancelled
     * before it is replaced, and hotBrandAdapter so the hot brand row can refresh it after editing
     * hotBrands.
     */
    private SpecialCarAdapter specialAdapter;
    private HotBrandAdapter hotBrandAdapter;
    /**
     * The 'more' entry this adapter appended to hotBrands. It is compared by reference, so a
     * redraw does not append a second one.
     */
    private HotBrandBeen moreBrand;
    private GrouponAdapter grouponAdapter;
    private PaimaiAdapter paimaiAdapter;

    public BuyCarAdapter(Context context,
                         List<BuyCarPaiMai> specialPaimais,
                         List<BuyCarSpecailToday> todayPrices,
                         List<HotBrandBeen> hotBrands,
                         List<Groupon> groupons,
                         List<BuyCarPaiMai> paimaiList,
                         List<Sale> sales,
                         List<Advert> adverts) {
        this.context = context;
        this.specialPaimais = specialPaimais;

        this.hotBrands = hotBrands;
        this.groupons = groupons;
        this.paimaiList = paimaiList;
        this.sales = sales;
        this.adverts = adverts;
        this.todayPrices = todayPrices;
        // specialPaimais may be null here, and its section is then hidden. The other lists are
        // dereferenced directly and must be non-null.
        this.specialEnd = specialPaimais != null && specialPaimais.size() > 0 ? 1 : 0;
        // An ad section counts only when findAdIndex finds an advert with the slot's apos. 30015,
        // 30016 and 30017 select the top, middle and bottom slots.
        this.adTopEnd = specialEnd + (findAdIndex(30015) >= 0 ? 1 : 0);
        this.todayEnd = adTopEnd + (todayPrices.size() > 0 ? 1 : 0);
        this.hotBrandEnd = todayEnd + (hotBrands.size() > 0 ? 1 : 0);
        this.adMidEnd = hotBrandEnd + (findAdIndex(30016) >= 0 ? 1 : 0);
        this.grouponEnd = adMidEnd + (groupons.size() > 0 ? 1 : 0);
        this.paimaiEnd = grouponEnd + (paimaiList.size() > 0 ? 1 : 0);
        // Example: specials, a top ad, hot brands, groupons and a bottom ad are present,
        // todayPrices and paimaiList are empty, and there is no middle ad. The ends become 1, 2,
        // 2, 3, 3, 4, 4 and 5, so the first sale sits at position 5.
        this.adBottomEnd = paimaiEnd + (findAdIndex(30017) >= 0 ? 1 : 0);
    }

    /**
     * 重新计算各分区的位置后刷新
     */
    @Override
    public void notifyDataSetChanged() {
        // Repeats the constructor's computation so that sections or ads added or removed since
        // then shift every later position. Callers that change any of the lists or adverts must
        // call this for the row layout to follow.
        this.specialEnd = specialPaimais.size() > 0 ? 1 : 0;
        this.adTopEnd = specialEnd + (findAdIndex(30015) >= 0 ? 1 : 0);
        this.todayEnd = adTopEnd + (todayPrices.size() > 0 ? 1 : 0);
        this.hotBrandEnd = todayEnd + (hotBrands.size() > 0 ? 1 : 0);
        this.adMidEnd = hotBrandEnd + (findAdIndex(30016) >= 0 ? 1 : 0);
        this.grouponEnd = adMidEnd + (groupons.size() > 0 ? 1 : 0);
        this.paimaiEnd = grouponEnd + (paimaiList.size() > 0 ? 1 : 0);
        this.adBottomEnd = paimaiEnd + (findAdIndex(30017) >= 0 ? 1 : 0);

        // The recompute has to come first, because the base call makes the list re-read getCount
        // and getItemViewType, which depend on the new ends.
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // A section row stands for its whole list, so it returns that list's first element, or the
        // slot's advert for ad rows. Only sale rows index their list, offset by adBottomEnd: with
        // adBottomEnd 5, position 7 returns sales.get(2).
        switch (getItemViewType(position)) {
            case typeSpecial:
                return specialPaimais.get(0);
            case typeAdTop:
                return adverts.get(findAdIndex(30015));
            case typeTodayPrice:
                return todayPrices.get(0);
            case typeHotBrand:
                return hotBrands.get(0);
            case typeAdMid:
                return adverts.get(findAdIndex(30016));
            case typeGroupon:
                return groupons.get(0);
            case typePaimai:
                return paimaiList.get(0);
            case typeAdBottom:
                return adverts.get(findAdIndex(30017));
            case typeSale:
                return sales.get(position - adBottomEnd);
            default:
                return sales.get(position - adBottomEnd);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in section order, and each end is at least the one before it. A
        // zero-width section is therefore skipped: its test fails whenever the test before it
        // failed.
        if (position < specialEnd) {
            return typeSpecial;
        }
        if (position < adTopEnd) {
            return typeAdTop;
        }
        if (position < todayEnd) {
            return typeTodayPrice;
        }
        if (position < hotBrandEnd) {
            return typeHotBrand;
        }
        if (position < adMidEnd) {
            return typeAdMid;
        }
        if (position < grouponEnd) {
            return typeGroupon;
        }
        if (position < paimaiEnd) {
            return typePaimai;
        }
        if (position < adBottomEnd) {
            return typeAdBottom;
        }
        return typeSale;
    }

    /**
     * Linear scan that returns the first advert whose apos matches, or -1 when none does. It runs
     * for every ad-row getItem call and three times on each layout recompute.
     */
    private int findAdIndex(int apos) {
        for (int i = 0; i < adverts.size(); i++) {
            if (adverts.get(i).apos == apos) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        // Section rows fill positions 0 to adBottomEnd - 1, and each sale adds one row after them.
        // Example: adBottomEnd 5 with 3 sales gives 8 rows.
        return adBottomEnd + sales.size();
    }

    /**
     * Call this before the groupon and auction rows are built, since getView hands the current
     * value to their new adapters at creation.
     */
    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // getViewTypeCount is not overridden, so BaseAdapter reports a single type and the list
        // may hand back a recycled view from any section. Each case therefore checks the tag's
        // holder class and inflates its own layout when the class does not match.
        switch (getItemViewType(position)) {
            case typeSpecial: {
                SpecialViewHolder holder;
                if (convertView != null && convertView.getTag() instanceof SpecialViewHolder) {
                    holder = (SpecialViewHolder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.buycar_tejia_item, null);
                    holder = new SpecialViewHolder();
                    holder.titleText = (TextView) convertView.findViewById(R.id.tv_buycar_title);
                    holder.specialList = (DisplayCompleteListView) convertView.findViewById(R.id.buycar_special_grid);
                    holder.moreButton = (Button) convertView.findViewById(R.id.buycar_more_tejiache);
                    convertView.setTag(holder);
                }
                // A fresh SpecialCarAdapter is made on every bind and overwrites the field. It is
                // given the full specialPaimais list.
                specialAdapter = new SpecialCarAdapter(context);
                holder.specialList.setAdapter(specialAdapter);
                holder.titleText.setText("特价商城");
                holder.titleText.setVisibility(View.VISIBLE);
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SpecialActivity.class);
                        context.startActivity(intent);
                    }
                });
                specialAdapter.setItems(specialPaimais);
            }
            break;
            case typeAdTop:
            case typeAdMid:
            case typeAdBottom: {
                AdViewHolder holder;
                if (convertView != null && convertView.getTag() instanceof AdViewHolder) {
                    holder = (AdViewHolder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.ad_iv_60dp, null);
                    holder = new AdViewHolder();
                    holder.adImage = (ImageView) convertView.findViewById(R.id.iv_ad);
                    convertView.setTag(holder);
                }
                // getItem resolves the slot's advert through findAdIndex, which lets the three ad
                // cases share one holder and layout.
                final Advert advert = (Advert) getItem(position);
                ImageDisplayUtils.displayUnscaled(holder.adImage, advert.cover_image);
            }
            break;
            case typeTodayPrice: {
                TodayPriceViewHolder holder;
                if (convertView != null && convertView.getTag() instanceof TodayPriceViewHolder) {
                    holder = (TodayPriceViewHolder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.buycar_special_item, null);
                    holder = new TodayPriceViewHolder();
                    holder.titleText = (TextView) convertView.findViewById(R.id.tv_buycar_title);
                    holder.priceGrid = (DisplayCompleteGridView) convertView.findViewById(R.id.buycar_special_grid);
                    convertView.setTag(holder);
                }
                holder.titleText.setText("今日报价");
                holder.titleText.setVisibility(View.VISIBLE);
                // Grid settings are applied on every bind, not only at inflation, because the
                // holder may come from a recycled row.
                holder.priceGrid.setNumColumns(2);
                holder.priceGrid.setVerticalSpacing(1);
                holder.priceGrid.setHorizontalSpacing(1);
                // Like the special row, this builds a new adapter on each bind and hands it the
                // whole todayPrices list.
                BuyCarTodayAdapter adapter = new BuyCarTodayAdapter(context);
                holder.priceGrid.setAdapter(adapter);
                adapter.setItems(todayPrices);
            }
            break;
            case typeHotBrand: {
                HotBrandViewHolder holder;
                if (convertView != null && convertView.getTag() instanceof HotBrandViewHolder) {
                    holder = (HotBrandViewHolder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.buycar_special_item, null);
                    holder = new HotBrandViewHolder();
                    holder.titleText = (TextView) convertView.findViewById(R.id.tv_buycar_title);
                    holder.brandGrid = (DisplayCompleteGridView) convertView.findViewById(R.id.buycar_special_grid);
                    // Unlike the other sections, the hot brand adapter is created only when the
                    // row is inflated. It shares the hotBrands list, so later in-place edits reach
                    // it through notifyDataSetChanged.
                    hotBrandAdapter = new HotBrandAdapter(context, hotBrands);
                    holder.brandGrid.setAdapter(hotBrandAdapter);
                    convertView.setTag(holder);
                }
                holder.titleText.setText("热卖品牌");
                holder.titleText.setVisibility(View.VISIBLE);
                // hotBrands is changed in place, and it is the same list handed to
                // HotBrandAdapter. With more than 14 brands, the 15th entry is renamed to the
                // "more" entry. Otherwise a "more" entry is appended to the end unless it is
                // already there.
                if (hotBrands.size() > 14) {
                    hotBrands.get(14).setName("更多");
                    hotBrands.get(14).setImage("more");
                } else if (hotBrands.get(hotBrands.size() - 1) != moreBrand) {
                    HotBrandBeen hotBrand = new HotBrandBeen();
                    hotBrand.setName("更多");
                    hotBrand.setImage("more");
                    hotBrands.add(hotBrand);
                    moreBrand = hotBrand;
                }
                holder.brandGrid.setNumColumns(5);
                holder.brandGrid.setVerticalSpacing(0);
                holder.brandGrid.setHorizontalSpacing(0);
                holder.brandGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The "more" entry opens car selection. Every other entry sends the
                        // "OPEN_LIST" broadcast with its grid position.
                        if (position == Math.min(14, hotBrands.size() - 1)) {
                            Intent intent = new Intent(context, SelectCarActivity.class);
                            context.startActivity(intent);
                        } else {
                            context.sendBroadcast(new Intent("OPEN_LIST").putExtra("position", position));
                        }
                    }
                });
                // Refreshes the grid after the in-place edit of hotBrands above.
                hotBrandAdapter.notifyDataSetChanged();
            }
            break;
            case typeGroupon: {
                GrouponViewHolder holder;
                if (convertView != null && convertView.getTag() instanceof GrouponViewHolder) {
                    holder = (GrouponViewHolder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.buy_car_groupon_list_item, null);
                    holder = new GrouponViewHolder();
                    holder.titleText = (TextView) convertView.findViewById(R.id.tv_buycar_title);
                    holder.grouponList = (DisplayCompleteListView) convertView.findViewById(R.id.groupon_listview);
                    holder.moreButton = (Button) convertView.findViewById(R.id.buycar_more_groupon);
                    convertView.setTag(holder);
                }
                holder.titleText.setText("团购购车");
                holder.titleText.setVisibility(View.VISIBLE);
                // The listener reads the serverTime field when tapped, so it carries the latest
                // value set.
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, GrouponMainActivity.class);
                        intent.putExtra("serverTime", serverTime);
                        context.startActivity(intent);
                    }
                });
                // GrouponAdapter receives serverTime at creation, so a later setServerTime reaches
                // it only on the next bind.
                grouponAdapter = new GrouponAdapter(context, serverTime);
                holder.grouponList.setAdapter(grouponAdapter);
                grouponAdapter.setItems(groupons);

                holder.grouponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(context, GrouponNewListActivity.class);
                        // Nested list positions index groupons directly, since grouponAdapter was
                        // handed that same list.
                        intent.putExtra("tid", groupons.get(position).id);
                        intent.putExtra("title", groupons.get(position).title);
                        context.startActivity(intent);
                    }
                });
            }
            break;
            case typePaimai: {
                PaimaiViewHolder holder;
                if (convertView != null && convertView.getTag() instanceof PaimaiViewHolder) {
                    holder = (PaimaiViewHolder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.buycar_paimai_grid_item, null);
                    holder = new PaimaiViewHolder();
                    holder.titleText = (TextView) convertView.findViewById(R.id.tv_buycar_title);
                    holder.paimaiGrid = (DisplayCompleteGridView) convertView.findViewById(R.id.buycar_special_grid);
                    convertView.setTag(holder);
                }
                holder.titleText.setText("限时竞拍");
                holder.titleText.setVisibility(View.VISIBLE);
                // The grid's former adapter stops its countdowns before it is replaced.
                if (paimaiAdapter != null) {
                    paimaiAdapter.cancelCountDownTimers();
                }
                // Each bind builds a new adapter from the current serverTime. Storing it in the
                // field lets the next bind cancel its timers.
                paimaiAdapter = new PaimaiAdapter(context, serverTime);
                holder.paimaiGrid.setAdapter(paimaiAdapter);
                paimaiAdapter.setItems(paimaiList);
            }
            break;
            case typeSale: {
                SaleViewHolder holder;
                if (convertView != null && convertView.getTag() instanceof SaleViewHolder) {
                    holder = (SaleViewHolder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.sale_list_versions_1_item, null);
                    holder = new SaleViewHolder();
                    holder.saleImage = (ImageView) convertView.findViewById(R.id.iv_sale);
                    holder.locationIcon = (ImageView) convertView.findViewById(R.id.iv_location);
                    holder.titleText = (TextView) convertView.findViewById(R.id.tv_buycar_title);
                    holder.nameText = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.cityText = (TextView) convertView.findViewById(R.id.tv_city);
                    holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                    holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
                    holder.signupText = (TextView) convertView.findViewById(R.id.tv_baoming);

                    holder.layoutOne = (RelativeLayout) convertView.findViewById(R.id.sale_list_item_ll_1);
                    holder.layoutTwo = (RelativeLayout) convertView.findViewById(R.id.sale_list_item_ll_2);
                    holder.locationIcon2 = (ImageView) convertView.findViewById(R.id.iv_location2);
                    holder.saleImage2 = (ImageView) convertView.findViewById(R.id.iv_sale2);
                    holder.nameText2 = (TextView) convertView.findViewById(R.id.tv_title2);
                    holder.cityText2 = (TextView) convertView.findViewById(R.id.tv_city2);
                    holder.timeText2 = (TextView) convertView.findViewById(R.id.tv_time2);
                    holder.descText2 = (TextView) convertView.findViewById(R.id.tv_desc2);
                    convertView.setTag(holder);
                }
                // Sales split by version. Version 1 fills layoutTwo and leaves the switch early.
                // Every other version fills layoutOne with a status button: version 3 shows a
                // details label, and version 2 opens a web detail page on click.
                final Sale sale = (Sale) getItem(position);
                if (sale.version == 1) {
                    holder.layoutOne.setVisibility(View.GONE);
                    holder.layoutTwo.setVisibility(View.VISIBLE);
                    // Without a cover image, the bundled sale_pic1 drawable is shown instead.
                    if (TextUtils.isEmpty(sale.cover_image)) {
                        holder.saleImage2.setImageResource(R.drawable.sale_pic1);
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sale_pic1);
                        setSaleImage(holder.saleImage2, bitmap);
                    } else {
                        ImageDisplayUtils.displayUnscaled(holder.saleImage2, sale.cover_image);
                    }
                    holder.nameText2.setText(sale.title);
                    // start_time and end_time are epoch milliseconds, the same scale as
                    // Date.getTime() below. A new SimpleDateFormat built on each bind formats them
                    // as month/day in the device's default time zone.
                    SimpleDateFormat sdf_date = new SimpleDateFormat("MM/dd");
                    holder.cityText2.setText(sale.map_province + " " + sale.map_city + " " + sdf_date.format(sale.start_time) +
                            "-" + sdf_date.format(sale.end_time));
                    holder.descText2.setText(sale.desc);
                    // The count shown is baoming_count_gm plus baoming_count, inserted into the
                    // sale_register_count string resource.
                    holder.timeText2.setText(context.getResources().
                            getString(R.string.sale_register_count, sale.baoming_count_gm + sale.baoming_count));

                    // Only the first sale row, at position adBottomEnd, shows the section title.
                    // Other rows hide it explicitly because a recycled row may still be showing
                    // it.
                    if (position == adBottomEnd) {
                        holder.titleText.setText("千城特卖汇");
                        holder.titleText.setVisibility(View.VISIBLE);
                    } else {
                        holder.titleText.setVisibility(View.GONE);
                    }

                    // The location icon appears when the sale's map_city contains the city saved
                    // under 'selectCity' in the application preferences, with the given default
                    // used when nothing is saved. This is a substring test, so a saved name
                    // contained in a longer city value also matches.
                    String mcurrentCity = LocalApplication.getInstance().prefs.getString("selectCity", "成都");
                    if (sale.map_city.contains(mcurrentCity)) {
                        holder.locationIcon2.setVisibility(View.VISIBLE);
                    } else {
                        holder.locationIcon2.setVisibility(View.GONE);
                    }
//                   item 点击监听
                    convertView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(context, SaleInfoActivity.class);
                            intent.putExtra("sale", sale);
                            context.startActivity(intent);
                        }
                    });
                    // This break leaves the whole switch, skipping the layoutOne code below.
                    break;
                } else {
                    // Both layouts are toggled every time, because a recycled holder may have last
                    // shown the other one.
                    holder.layoutTwo.setVisibility(View.GONE);
                    holder.layoutOne.setVisibility(View.VISIBLE);
                }

                String mcurrentCity = LocalApplication.getInstance().prefs.getString("selectCity", "成都");
                if (sale.map_city.contains(mcurrentCity)) {
                    holder.locationIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.locationIcon.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(sale.cover_image)) {
                    holder.saleImage.setImageResource(R.drawable.sale_pic1);
                } else {
                    ImageDisplayUtils.displayUnscaled(holder.saleImage, sale.cover_image);
                }
                if (position == adBottomEnd) {
                    holder.titleText.setText("千城特卖汇");
                    holder.titleText.setVisibility(View.VISIBLE);
                } else {
                    holder.titleText.setVisibility(View.GONE);
                }
                holder.nameText.setText(context.getResources().
                        getString(R.string.sale_register_count, sale.baoming_count_gm + sale.baoming_count));
                holder.cityText.setText(sale.map_city + " ");
                SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd");
                holder.timeText.setText(sdf_date.format(sale.start_time) +
                        " 至 " + sdf_date.format(sale.end_time));

                // The status button depends on the time. Before start_time, and again strictly
                // between start_time and end_time, it offers signup; otherwise it shows the ended
                // label on a gray background. Example: a sale in its window with baoming_flag 0
                // shows the red signed-up style.
                long nowTime = new java.util.Date().getTime();
                if (nowTime < sale.start_time) {
                    holder.descText.setText("立即报名");
                    holder.descText.setTextColor(context.getResources().getColor(R.color.white));
                    holder.descText.setBackground(context.getResources().getDrawable(R.drawable.sale_list_but_bg));
                    // Case -1 repeats the defaults set just above. Any other flag value, 0
                    // included, marks the user as signed up.
                    switch (sale.baoming_flag) {
                        case -1:
                            holder.descText.setText("立即报名");
                            holder.descText.setTextColor(context.getResources().getColor(R.color.white));
                            holder.descText.setBackground(context.getResources().getDrawable(R.drawable.sale_list_but_bg));
                            break;
                        default:
                            holder.descText.setText("已报名");
                            holder.descText.setTextColor(context.getResources().getColor(R.color.red));
                            holder.descText.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_red_sing));
                    }

                    // This check comes after the flag switch, so version 3 overrides the signed-up
                    // style with the details label.
                    if (sale.version == 3) {
                        holder.descText.setText("查看详情");
                        holder.descText.setTextColor(context.getResources().getColor(R.color.white));
                        holder.descText.setBackground(context.getResources().getDrawable(R.drawable.sale_list_but_bg));
                    }
                } else if (nowTime > sale.start_time && nowTime < sale.end_time) {
                    holder.descText.setText("立即报名");
                    holder.descText.setTextColor(context.getResources().getColor(R.color.white));
                    holder.descText.setBackground(context.getResources().getDrawable(R.drawable.sale_list_but_bg));
                    switch (sale.baoming_flag) {
                        case -1:
                            holder.descText.setText("立即报名");
                            holder.descText.setTextColor(context.getResources().getColor(R.color.white));
                            holder.descText.setBackground(context.getResources().getDrawable(R.drawable.sale_list_but_bg));
                            break;
                        default:
                            holder.descText.setText("已报名");
                            holder.descText.setTextColor(context.getResources().getColor(R.color.red));
                            holder.descText.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_red_sing));
                    }
                    if (sale.version == 3) {
                        holder.descText.setText("查看详情");
                        holder.descText.setTextColor(context.getResources().getColor(R.color.white));
                        holder.descText.setBackground(context.getResources().getDrawable(R.drawable.sale_list_but_bg));
                    }
                } else {
                    holder.descText.setTextColor(context.getResources().getColor(R.color.white));
                    holder.descText.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_red_gray));
                    holder.descText.setText("已结束");
                }
//                   item 点击监听
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (sale.version == 2) {
                            Intent intent = new Intent();
                            intent.setClass(context, SaleWebDetailActivity.class);
                            intent.putExtra("saleId", "" + sale.id);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(context, SaleDetailActivity.class);
                            intent.putExtra("tid", "" + ((Sale)getItem(position)).id);
                            context.startActivity(intent);
                        }
                    }
                });
            }
            break;


        }
        // Attached after the switch to every row type. Rows other than ads and sales match no case
        // in the inner switch, so tapping them does nothing here.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is recomputed from position at tap time, so it follows the section ends
                // current when the user taps.
                int typeId = getItemViewType(position);
                Intent intent = new Intent();

                switch (typeId) {
                    case typeAdTop:
                    case typeAdMid:
                    case typeAdBottom: {

                        try {
                            Advert advert = (Advert) getItem(position);
                            String action = advert.action;
                            // An advert without an action is ignored before anything is tracked.
                            // An advert whose cover_image equals the fixed address below is
                            // ignored too.
                            if (TextUtils.isEmpty(action))
                                return;
                            if (advert.cover_image.equals("http://www.autoportal.example/file/a/news/151229/ajhFaB&w640&h300.jpg")){
                                return;
                            }
                            // action must be a JSON object string. optInt and optString return 0
                            // and an empty string for missing keys, so an action without a type
                            // opens the external-URL page with an empty url.
                            JSONObject json = new JSONObject(action);
                            int type = json.optInt("type");
                            int id = json.optInt("id");
                            String url = json.optString("url");
                            // Tracking runs for every action that parses, even when type matches
                            // no case below and nothing opens.
                            ClickTracker.track(id+"");
                            switch (type) {
                                case 0:// 传递外网URL
                                    // Type 0 passes the advert's own title, image and id along
                                    // with the url. The other types pass only the id parsed from
                                    // the action.
                                    intent = new Intent(context, AdInfoAction.class);
                                    intent.putExtra("url", url);
                                    intent.putExtra("title", advert.title);
                                    intent.putExtra("image", advert.cover_image);
                                    intent.putExtra("id", advert.id);
                                    context.startActivity(intent);
                                    break;
                                case 1:// 传递ID 资讯详情
                                    intent = new Intent(context, NewsDetailAction.class);
                                    intent.putExtra("id", id);
                                    context.startActivity(intent);
                                    break;
                                case 2:// 传递ID 活动
                                    intent = new Intent(context, EventActivity.class);
                                    // EventActivity and GroupBuyActivity take the id as a string,
                                    // with cid fixed to "0".
                                    intent.putExtra("cid", "0");
                                    intent.putExtra("id", String.valueOf(id));
                                    context.startActivity(intent);
                                    break;
                                case 3:// 传递ID 团购
                                    intent = new Intent(context, GroupBuyActivity.class);
                                    intent.putExtra("cid", "0");
                                    intent.putExtra("id", String.valueOf(id));
                                    context.startActivity(intent);
                                    break;
                                case 4:// 传递ID 特卖
                                    intent = new Intent(context, SaleInfoActivity.class);
                                    intent.putExtra("id", String.valueOf(id));
                                    context.startActivity(intent);
                                    break;
                            }
                        } catch (JSONException ex) {
                            // A malformed action only prints its stack trace; the tap has no other
                            // effect.
                            ex.printStackTrace();
                        }
                    }
                    break;

                    case typeSale: {
                        // Sale taps choose the screen by version. Version 1 passes the whole Sale,
                        // version 2 passes the id as a string under saleId, and any other version
                        // passes it as tid.
                        if (((Sale)getItem(position)).version == 1) {
                            intent.setClass(context, SaleInfoActivity.class);
                            intent.putExtra("sale", (Sale)getItem(position));
                            context.startActivity(intent);
                        } else if (((Sale)getItem(position)).version == 2) {
                            intent.setClass(context, SaleWebDetailActivity.class);
                            intent.putExtra("saleId", "" + ((Sale)getItem(position)).id);
                            context.startActivity(intent);
                        } else {
                            intent.setClass(context, SaleDetailActivity.class);
                            intent.putExtra("tid", "" + ((Sale)getItem(position)).id);
                            context.startActivity(intent);
                        }
                    }
                    break;
                }
            }
        });
        return convertView;
    }

    private void setSaleImage(ImageView imageView, Bitmap bitmap) {
    }

    /**
     * Each holder caches one layout's view lookups and is stored as the row's tag. getView checks
     * the tag's class to decide whether a recycled view can be reused.
     */
    private class AdViewHolder {
        ImageView adImage;
    }

    private class SpecialViewHolder {
        TextView titleText;
        DisplayCompleteListView specialList;
        Button moreButton;
    }

    private class TodayPriceViewHolder {
        TextView titleText;
        DisplayCompleteGridView priceGrid;
    }

    private class HotBrandViewHolder {
        TextView titleText;
        DisplayCompleteGridView brandGrid;
    }

    private class GrouponViewHolder {
        TextView titleText;
        DisplayCompleteListView grouponList;
        Button moreButton;
    }

    private class PaimaiViewHolder {
        TextView titleText;
        DisplayCompleteGridView paimaiGrid;
    }

    /**
     * Fields ending in 2 belong to layoutTwo, which is used for version 1 sales, and the rest
     * belong to layoutOne. titleText is shared by both. Both layouts live in the same inflated
     * view, so one holder serves either.
     */
    private class SaleViewHolder {
        ImageView saleImage;
        ImageView locationIcon;
        TextView titleText;
        TextView nameText;
        TextView cityText;
        TextView timeText;
        TextView descText;
        TextView signupText;

        RelativeLayout layoutOne;
        RelativeLayout layoutTwo;
        ImageView saleImage2;
        TextView nameText2;
        TextView cityText2;
        TextView timeText2;
        TextView descText2;
        ImageView locationIcon2;
    }
}
