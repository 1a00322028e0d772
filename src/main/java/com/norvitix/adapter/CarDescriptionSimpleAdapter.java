/*
 * Shows car trims in an expandable list, with one group per inner list of sales. Each header shows
 * the first sale's displacement and horsepower unformatted. Each child row shows title, reference
 * price and guide price, plus buttons for the loan calculator, comparison and asking a price.
 * Compare state is kept through a CarCollectionService and mirrored in an external count TextView
 * set by setCompareCountView, capped at 8 cars. Asking a price opens AskPriceActivity with the
 * cppId given at construction, without a login check.
 */
package com.norvitix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.AskPriceActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.profile.MyCalculatorActivity;
import com.norvitix.entity.CarDescriptionSale;
import com.norvitix.entity.CarPkModel;
import com.norvitix.service.CarCollectionService;
import com.norvitix.util.NumberFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class CarDescriptionSimpleAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    /**
     * Taken from the activity once in the constructor and used for every header and row inflation.
     */
    private LayoutInflater inflater;
    private List<List<CarDescriptionSale>> sales;
    private List<String> groupNames = new ArrayList<String>();

    CarCollectionService compareManager = new CarCollectionService();
    private TextView compareCountView;
    /**
     * Forwarded unchanged as cppid to the ask-price screen.
     */
    private int cppId;

    public CarDescriptionSimpleAdapter(int cppId, List<List<CarDescriptionSale>> sales, Activity activity) {
        this.sales = sales;
        this.activity = activity;
        this.cppId = cppId;
        inflater = this.activity.getLayoutInflater();
        // one placeholder name per group
        for (int i = 0; i < sales.size(); i++) {
            groupNames.add("test" + i);
        }
    }

    /**
     * Must be called before any compare button is tapped, since the click handler writes to this
     * view directly.
     */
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
        View groupView = inflater.inflate(R.layout.car_description_listview_head, null);
        // Uses the first sale of the group, so no group list may be empty. pai_liang is
        // concatenated as-is, without the #.## formatting.
        CarDescriptionSale sale = sales.get(groupPosition).get(0);

        TextView groupName = (TextView) groupView
                .findViewById(R.id.fragment_description_list_header);
        groupName.setText("排量  " + sale.getPai_liang() + "L/"
                +sale.getZui_da_ma_li()+"马力");

        return groupView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        ViewHolder vh = null;
        if (view == null) {
            vh = new ViewHolder();

            view = inflater.inflate(R.layout.car_description_listview_item, null);
            vh.titleView = (TextView) view.findViewById(R.id.fragment_description_list_item_tv_title);
            vh.dealPriceView = (TextView) view.findViewById(R.id.fragment_description_list_item_tv_begin);
            vh.directPriceView = (TextView) view.findViewById(R.id.fragment_description_list_item_tv_direct);
            vh.buyButton = (TextView) view.findViewById(R.id.fragment_description_list_item_btn_buy);
            vh.compareButton = (TextView) view.findViewById(R.id.fragment_description_list_item_btn_add);
            vh.askPriceButton = (TextView) view.findViewById(R.id.fragment_description_list_item_btn_ask_base_price);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        final CarDescriptionSale sale = sales.get(groupPosition).get(childPosition);

        // Re-read on every bind so a recycled row shows this car's compare state.
        if(compareManager.findCarPkModel(sale.getId())==null){
            vh.compareButton.setText("加入对比");
        }else{
            vh.compareButton.setText("取消对比");
        }

        vh.titleView.setText(sale.getNian_xian() + "款 " + sale.getPinpai_desc());
        // merchants_min is divided by 10000.0 to express it in 万, e.g. 189900 becomes 18.99 before
        // formatting.
        vh.dealPriceView.setText(NumberFormatUtil.format2("#.##",sale.getMerchants_min() / 10000.0) + "万");
        vh.directPriceView.setText(NumberFormatUtil.format2("#.##",sale.getJia_ge() / 10000.0) + "万");

        // Listeners are reassigned on every bind so each closure captures the current sale.
        vh.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, MyCalculatorActivity.class);
                intent.putExtra("carName", " " + sale.getNian_xian() + "款" + sale.getPinpai_desc());
                intent.putExtra("carPrice", sale.getJia_ge());
                activity.startActivity(intent);
            }
        });

        vh.compareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;

                // Counted before the change. With 7 saved, adding shows 8; with 8 saved, a toast
                // appears and the badge stays 8; removing the last one shows 0 and hides the
                // badge.
                int totalCount = compareManager.findAllCarPkModels().size();

                CarPkModel carPkModel = new CarPkModel();
                carPkModel.setCarId(sale.getId());
                carPkModel.setName(sale.getNian_xian() + "款" + sale.getPinpai_desc());
                carPkModel.setIsChecked(true);

                if (compareManager.findCarPkModel(carPkModel.getCarId()) == null) {
                    if (totalCount < 8) {
                        compareManager.saveCarPkModel(carPkModel);
                        tv.setText("取消对比");
                        compareCountView.setText(totalCount + 1 + "");
                        compareCountView.setVisibility(View.VISIBLE);

                    } else {
                        compareCountView.setText(totalCount + "");
                        compareCountView.setVisibility(View.VISIBLE);
                        Toast.makeText(activity, "最多选择8辆进行对比", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The model passed in is the one just built from this sale's id and name.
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
                Intent intent = new Intent(activity, AskPriceActivity.class);
                intent.putExtra("cppid", cppId);
                // Sends yi_che_wang_id as carId, and a name joined with a space rather than 款
                // followed directly by the description.
                intent.putExtra("carId", sale.getYi_che_wang_id());
                intent.putExtra("carName", sale.getNian_xian() + " " + sale.getPinpai_desc());
                activity.startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class ViewHolder {
        public TextView titleView;
        public TextView dealPriceView;
        public TextView directPriceView;
        public TextView buyButton;
        public TextView compareButton;
        public TextView askPriceButton;
    }

}
