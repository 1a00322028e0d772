/*
 * Fills one list row per PinpaiList brand with a banner image, the brand's title and three car
 * cards taken from the first three elements of the brand's list. Each row is inflated once, and
 * its child views are looked up and cached in a BrandAreaHolder kept as the view's tag, so
 * recycled rows skip the lookups. Every bind also sets fresh click listeners. The banner opens
 * CarsShopListActivity with the brand's id and name, and each card opens
 * SpecialCarNewDetailActivity with that car's id.
 */
package com.norvitix.activity.qctmmain.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.special.SpecialCarNewDetailActivity;
import com.norvitix.entity.PinpaiList;
import com.norvitix.selectcar.CarsShopListActivity;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class BrandAreaAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and to start the detail activities from click listeners.
     */
    private Context context;

    /**
     * The constructor replaces this default list with the one passed in, so a null argument would
     * make getCount throw.
     */
    private List<PinpaiList> brands = new ArrayList<>();

    public BrandAreaAdapter(Context context, List<PinpaiList> brands) {
        this.context = context;
        this.brands = brands;
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Object getItem(int position) {
        return getBrand(position);
    }

    public PinpaiList getBrand(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BrandAreaHolder holder;
        // No recycled view is available, so a new row is inflated and its children are looked up
        // once.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.brand_area_item, null);
            holder = new BrandAreaHolder();

            holder.carInfo1Layout = (LinearLayout) convertView.findViewById(R.id.ll_qctm_car_info_1);
            holder.carName1 = (TextView) convertView.findViewById(R.id.tv_qctm_car_name_1);
            holder.carDesc1 = (TextView) convertView.findViewById(R.id.tv_qctm_car_des_1);
            holder.carPrice1 = (TextView) convertView.findViewById(R.id.tv_qctm_car_price_1);
            holder.carPic1 = (ImageView) convertView.findViewById(R.id.iv_qctm_car_pic_1);

            holder.carInfo2Layout = (LinearLayout) convertView.findViewById(R.id.ll_qctm_car_info_2);
            holder.carName2 = (TextView) convertView.findViewById(R.id.tv_qctm_car_name_2);
            holder.carDesc2 = (TextView) convertView.findViewById(R.id.tv_qctm_car_des_2);
            holder.carPrice2 = (TextView) convertView.findViewById(R.id.tv_qctm_car_price_2);
            holder.carPic2 = (ImageView) convertView.findViewById(R.id.iv_qctm_car_pic_2);

            holder.carInfo3Layout = (LinearLayout) convertView.findViewById(R.id.ll_qctm_car_info_3);
            holder.carName3 = (TextView) convertView.findViewById(R.id.tv_qctm_car_name_3);
            holder.carDesc3 = (TextView) convertView.findViewById(R.id.tv_qctm_car_des_3);
            holder.carPrice3 = (TextView) convertView.findViewById(R.id.tv_qctm_car_price_3);
            holder.carPic3 = (ImageView) convertView.findViewById(R.id.iv_qctm_car_pic_3);

            holder.areaTitle = (TextView) convertView.findViewById(R.id.tv_brand_area_title);
            holder.areaImage = (ImageView) convertView.findViewById(R.id.iv_brand_area);

            // Storing the holder as the tag lets the else branch recover these views without any
            // further lookups.
            convertView.setTag(holder);
        } else {
            holder = (BrandAreaHolder) convertView.getTag();
        }

        // Declared final so the click listeners below can capture the brand bound at this moment.
        final PinpaiList brand = getBrand(position);
        ImageDisplayUtils.displayUnscaled(holder.areaImage, brand.image);
        holder.areaTitle.setText(brand.name);

        // The brand's list must have at least three entries, because get(2) throws
        // IndexOutOfBoundsException otherwise. index_desc1 fills the name, index_desc3 the
        // description and index_desc2 the price.
        holder.carName1.setText(brand.list.get(0).index_desc1);
        holder.carDesc1.setText(brand.list.get(0).index_desc3);
        holder.carPrice1.setText(brand.list.get(0).index_desc2);
        ImageDisplayUtils.displayUnscaled(holder.carPic1, brand.list.get(0).cpp_detail_image);

        holder.carName2.setText(brand.list.get(1).index_desc1);
        holder.carDesc2.setText(brand.list.get(1).index_desc3);
        holder.carPrice2.setText(brand.list.get(1).index_desc2);
        ImageDisplayUtils.displayUnscaled(holder.carPic2, brand.list.get(1).cpp_detail_image);

        holder.carName3.setText(brand.list.get(2).index_desc1);
        holder.carDesc3.setText(brand.list.get(2).index_desc3);
        holder.carPrice3.setText(brand.list.get(2).index_desc2);
        ImageDisplayUtils.displayUnscaled(holder.carPic3, brand.list.get(2).cpp_detail_image);

        // Listeners are set again on every bind, so a recycled row drops the previous brand's
        // handlers instead of opening that brand.
        holder.areaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CarsShopListActivity.class);
                // Concatenating with an empty string sends the id as a String extra, so an id of
                // 12 goes out as "12".
                intent.putExtra("carId", "" + brand.cpp_id);
                intent.putExtra("carName", brand.name);
                context.startActivity(intent);
            }
        });

        holder.carInfo1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each card passes its own list element's id under the "tid" key.
                Intent intent = new Intent(context, SpecialCarNewDetailActivity.class);
                intent.putExtra("tid", brand.list.get(0).id);
                context.startActivity(intent);
            }
        });

        holder.carInfo2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SpecialCarNewDetailActivity.class);
                intent.putExtra("tid", brand.list.get(1).id);
                context.startActivity(intent);
            }
        });

        holder.carInfo3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SpecialCarNewDetailActivity.class);
                intent.putExtra("tid", brand.list.get(2).id);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches the child views of one inflated row. It is created only in getView and read back
     * through the view tag.
     */
    private class BrandAreaHolder {
        LinearLayout carInfo1Layout, carInfo2Layout, carInfo3Layout;
        ImageView carPic1, carPic2, carPic3;
        TextView carName1, carDesc1, carPrice1;
        TextView carName2, carDesc2, carPrice2;
        TextView carName3, carDesc3, carPrice3;
        TextView areaTitle;
        ImageView areaImage;
    }
}
