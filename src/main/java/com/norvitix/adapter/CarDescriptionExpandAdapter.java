/*
 * Shows a car series' trims in an expandable list. Each inner list of sales is one group whose
 * header shows displacement and horsepower from its first sale. Each child row shows one sale with
 * prices, an invoice-order count and a nested adviser list, plus buttons for the loan calculator,
 * comparison and asking a price. Compare state is read and written through a CarCollectionService
 * on every bind and click. An external count TextView, supplied by setCompareCountView, is kept in
 * step, with a cap of 8 saved cars. The location passed in feeds the ask-price screen with its
 * first- and third-level ids and names.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.R;
import com.norvitix.activity.car.CarSetInvoiceActivity;
import com.norvitix.activity.car.CarStyleDetailActivity;
import com.norvitix.activity.profile.MyCalculatorActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.buycar.BuyCarAskActivity;
import com.norvitix.entity.CarDescriptionLocation;
import com.norvitix.entity.CarDescriptionSale;
import com.norvitix.entity.CarPkModel;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.service.CarCollectionService;
import com.norvitix.util.NumberFormatUtil;
import com.norvitix.view.DisplayCompleteListView;

import java.util.ArrayList;
import java.util.List;

public class CarDescriptionExpandAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<List<CarDescriptionSale>> sales;
    private List<String> groupNames = new ArrayList<String>();
    private String brandName;
    /**
     * Badge showing how many cars are saved for comparison. It must be set through
     * setCompareCountView before any compare button is tapped, because the click handler writes to
     * it directly.
     */
    private TextView compareCountView;

    /**
     * Saved compare entries are looked up by car id through this instance.
     */
    CarCollectionService compareManager = new CarCollectionService();
    CarDescriptionLocation location;

    public CarDescriptionExpandAdapter(CarDescriptionLocation location, List<List<CarDescriptionSale>> sales,
                                       Context context,String brandName) {
        this.sales = sales;
        this.context = context;
        this.location = location;
        this.brandName = brandName;
        // one placeholder name per group
        for (int i = 0; i < sales.size(); i++) {
            groupNames.add("test" + i);
        }
    }

    public void setCompareCountView(TextView compareCountView) {
        this.compareCountView = compareCountView;
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return sales.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // No group or child object is exposed; the view methods read sales directly.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        // A new header is inflated on every call; the passed view is not reused.
        View groupView = LayoutInflater.from(context).inflate(R.layout.car_description_listview_head, null);
        // Header text comes from the first sale, so every group list must hold at least one sale.
        // pai_liang is formatted with the pattern #.## and followed by L, then zui_da_ma_li and
        // 马力.
        CarDescriptionSale sale = sales.get(groupPosition).get(0);

        TextView groupName = (TextView) groupView
                .findViewById(R.id.fragment_description_list_header);
        groupName.setText("排量  " + NumberFormatUtil.format2("#.##", sale.getPai_liang()) + "L/"
                +sale.getZui_da_ma_li()+"马力");

        return groupView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        ViewHolder vh = null;
        if (view == null) {
            vh = new ViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.car_description_listview_item, null);
            vh.titleView = (TextView) view.findViewById(R.id.fragment_description_list_item_tv_title);
            vh.dealPriceView = (TextView) view.findViewById(R.id.fragment_description_list_item_tv_begin);
            vh.priceHintView = (TextView) view.findViewById(R.id.deal_price_hint);
            vh.directPriceView = (TextView) view.findViewById(R.id.fragment_description_list_item_tv_direct);
            vh.buyButton = (TextView) view.findViewById(R.id.fragment_description_list_item_btn_buy);
            vh.compareButton = (TextView) view.findViewById(R.id.fragment_description_list_item_btn_add);
            vh.askPriceButton = (TextView) view.findViewById(R.id.fragment_description_list_item_btn_ask_base_price);
            vh.saleCountLayout= (LinearLayout) view.findViewById(R.id.lay_sale_count);
            vh.saleCountView= (TextView) view.findViewById(R.id.tv_sale_count);
            vh.adviserListView= (DisplayCompleteListView) view.findViewById(R.id.lv_car_set_adver);
            vh.moreLayout= (LinearLayout) view.findViewById(R.id.lay_more);
            vh.dividerView= view.findViewById(R.id.lay_diver);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        final CarDescriptionSale sale = sales.get(groupPosition).get(childPosition);

        // The label reflects whether this car id is already saved for comparison, and it is
        // re-read on every bind so recycled rows stay correct.
        if(compareManager.findCarPkModel(sale.getId())==null){
            vh.compareButton.setText("加入对比");
        }else{
            vh.compareButton.setText("取消对比");
        }

        vh.titleView.setText(sale.getNian_xian()+"款 "+ sale.getPinpai_desc());
        // A cityMinOffer of 0 means there is no local offer. The row then falls back to
        // merchants_min, labelled as the reference deal price. Either value is divided by 10000.0
        // to show it in 万, e.g. 235000 becomes 23.5 before formatting.
        if(sale.getCityMinOffer() == 0){
            vh.priceHintView.setText("参考成交价");
            vh.dealPriceView.setText(NumberFormatUtil.format2("#.##",sale.getMerchants_min() / 10000.0)  + "万");
        }else{
            vh.priceHintView.setText("本地最低价");
            vh.dealPriceView.setText(NumberFormatUtil.format2("#.##",sale.getCityMinOffer() / 10000.0) + "万");
        }
        vh.directPriceView.setText(NumberFormatUtil.format2("#.##",sale.getJia_ge() / 10000.0) + "万");
        // The invoice-order line appears only for a nonzero reserveCount, and only then is its
        // click listener attached. A GONE layout takes no clicks, so a leftover listener on a
        // recycled row cannot fire.
        if(sale.reserveCount == 0){
            vh.saleCountLayout.setVisibility(View.GONE);
        }else{
            vh.saleCountLayout.setVisibility(View.VISIBLE);
            vh.saleCountView.setText("全国共"+sale.reserveCount+"条有发票的成功订单");
            vh.saleCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context,CarSetInvoiceActivity.class);
                    intent.putExtra("id",sale.getCar_detail_id());
                    intent.putExtra("name",sale.getNian_xian()+"款 "+ sale.getPinpai_desc());
                    context.startActivity(intent);
                }
            });
        }

        // A fresh AdviserListAdapter is built on each bind for the nested list. consultantList
        // must be non-null, since its size is read below.
        AdviserListAdapter mAdviserListAdapter=new AdviserListAdapter(context);
        mAdviserListAdapter.setItems(sale.consultantList);
        vh.adviserListView.setAdapter(mAdviserListAdapter);

        // Ask-price is shown only when no adviser is listed. The next check uses the same
        // condition reversed, so exactly one of ask-price and more is visible.
        if(sale.consultantList.size() > 0){
            vh.askPriceButton.setVisibility(View.GONE);
        }else{
            vh.askPriceButton.setVisibility(View.VISIBLE);
        }


        if( sale.consultantList.size()>=1){
            vh.moreLayout.setVisibility(View.VISIBLE);
            vh.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, CarStyleDetailActivity.class);
                    intent.putExtra("carid", sale.getCar_detail_id());
                    intent.putExtra("name", sale.getNian_xian() + "款 " + sale.getPinpai_desc());
                    context.startActivity(intent);
                }
            });
        }else{
            vh.moreLayout.setVisibility(View.GONE);
        }

        // The divider is hidden under the last child of a group.
        if (isLastChild) {
            vh.dividerView.setVisibility(View.GONE);
        } else {
            vh.dividerView.setVisibility(View.VISIBLE);
        }

        // Opens the loan calculator with a leading-space display name and the raw jia_ge price,
        // not the value divided into 万.
        vh.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MyCalculatorActivity.class);
                intent.putExtra("carName", " "+sale.getNian_xian()+"款" + sale.getPinpai_desc());
                intent.putExtra("carPrice", sale.getJia_ge());
                context.startActivity(intent);
            }
        });

        vh.compareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;

                // The count is read before saving or deleting. The badge therefore shows
                // totalCount+1 after an add and totalCount-1 after a removal.
                int totalCount = compareManager.findAllCarPkModels().size();

                CarPkModel carPkModel = new CarPkModel();
                carPkModel.setCarId(sale.getId());
                carPkModel.setName(brandName + sale.getNian_xian()+"款"+ sale.getPinpai_desc());
                carPkModel.setIsChecked(true);

                // Worked cases: with 7 saved and this car new, it is saved and the badge shows 8.
                // With 8 saved, nothing is saved, the badge stays 8 and a toast states the limit.
                // Removing the only saved car shows 0 and hides the badge.
                if (compareManager.findCarPkModel(carPkModel.getCarId()) == null) {
                    if (totalCount < 8) {
                        compareManager.saveCarPkModel(carPkModel);
                        tv.setText("取消对比");
                        compareCountView.setText(totalCount + 1 + "");
                        compareCountView.setVisibility(View.VISIBLE);

                    } else {
                        compareCountView.setText(totalCount + "");
                        compareCountView.setVisibility(View.VISIBLE);
                        Toast.makeText(context, "最多选择8辆进行对比", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // deleteCarPkModel receives the new model built from this sale above, not an
                    // entry read back from the service.
                    compareManager.deleteCarPkModel(carPkModel);
                    tv.setText("加入对比");
                    compareCountView.setText(totalCount -1 + "");
                    totalCount = totalCount -1;
                    if (totalCount > 0) {
                        compareCountView.setVisibility(View.VISIBLE);
                    } else {
                        compareCountView.setVisibility(View.GONE);
                    }
                }
            }
        });

        vh.askPriceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check as the adviser list: a missing or "0" uid leads to login.
                if (LocalApplication.getInstance().prefs.getString("uid", "0").equals("0")) {
                    Intent intent = new Intent(context,
                            Login2Activity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, BuyCarAskActivity.class);
                    // The third-level id and name go in as cpp_DID and cpp_DName. The first-level
                    // id is sent as a string in cpp_ID, and its name as cpp_Name.
                    intent.putExtra("cpp_DID", location.getThirdId());
                    intent.putExtra("cpp_DName", location.getThirdName());
                    intent.putExtra("cpp_ID", "" + location.getFirstId());
                    intent.putExtra("cpp_Name", location.getFirstName());

                    context.startActivity(intent);
                }
            }
        });

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Cached child views of one sale row, including the nested adviser list and the optional
     * sections.
     */
    private class ViewHolder {
        public TextView titleView;
        public TextView dealPriceView;
        public TextView priceHintView;
        public TextView directPriceView;
        public TextView buyButton;
        public TextView compareButton;
        public TextView askPriceButton;
        LinearLayout moreLayout;
        View dividerView;
        private LinearLayout saleCountLayout;
        private TextView saleCountView;
        private DisplayCompleteListView adviserListView;
    }


}
