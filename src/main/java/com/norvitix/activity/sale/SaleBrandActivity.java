/*
 * Shows one brand's sale models in an expandable list below a header that holds the brand logo and
 * name, all taken from the launching intent. Tapping a child row starts another screen, passing
 * the record id and the chosen group and car detail ids.
 */
package com.norvitix.activity.sale;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.SaleDetailExpandableAdapter;
import com.norvitix.entity.SaleDetailCarBeen;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;

public class SaleBrandActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {
    private ExpandableListView       listView;
    private SaleDetailExpandableAdapter adapter;
    private View headerView;
    private ImageView                brandImage;
    private TextView                 brandNameView;
    private String                   brandId, brand, tid;
    private ArrayList<SaleDetailCarBeen> carList = new ArrayList<SaleDetailCarBeen>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_brand);
        tid = getIntent().getStringExtra("tid");
        brand = getIntent().getStringExtra("brand");
        brandId = getIntent().getStringExtra("brandId");
        // The list arrives as a serialized ArrayList and replaces the empty default. onChildClick
        // indexes into this same list, so it must match what the adapter shows.
        carList = (ArrayList<SaleDetailCarBeen>) getIntent().getSerializableExtra("list");
        initUIAcionBar("品牌专场");
        initViews();
        // The logo URL is built by inserting brandId twice into a fixed path.
        ImageDisplayUtils.displayUnscaled(brandImage, "http://www.carlogos.example/file/a/carlogo/" + brandId + "/" + brandId + "_2.png");
        brandNameView.setText(brand);
        // The header is added before setAdapter, which ListView-based widgets require on platform
        // versions before KitKat.
        listView.addHeaderView(headerView);
        adapter = new SaleDetailExpandableAdapter(mContext, carList);
        listView.setAdapter(adapter);

    }

    private void initViews() {
        headerView = LayoutInflater.from(mContext).inflate(R.layout.sale_brand_head, null);
        brandImage = (ImageView) headerView.findViewById(R.id.sale_brand_image);
        brandNameView = (TextView) headerView.findViewById(R.id.sale_brand_brand);
        listView = (ExpandableListView) findViewById(R.id.sale_brand_listview);
        listView.setGroupIndicator(null);
        listView.setOnChildClickListener(this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Intent intent = new Intent(mContext, CarInformationFragment.class);
        // tid arrives as a string but is sent as an Integer; Integer.valueOf throws
        // NumberFormatException if it is null or not a decimal number.
        intent.putExtra("tid", Integer.valueOf(tid));
        intent.putExtra("car_detail_id", carList.get(groupPosition).car_list.get(childPosition).car_detail_id);
        intent.putExtra("cpp_detail_id", carList.get(groupPosition).cpp_detail_id);
        startActivity(intent);
        return false;
    }
}
