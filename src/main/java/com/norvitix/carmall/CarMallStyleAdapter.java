/*
 * Shows the cells of one CarMallStyleBeen as full-width banner images. A tap is routed first by
 * the style's type and then by the cell's type. Style 0 leads to a car model, a special page or an
 * ad. Style 1 leads to a groupon, a groupon subject or an ad. Style 2 leads to an auction, an
 * auction subject or an ad. A type outside 0 to 2 at either level makes the tap do nothing.
 */
package com.norvitix.carmall;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvitix.activity.R;
import com.norvitix.activity.auction.AuctionDetailActivity;
import com.norvitix.activity.auction.AuctionSubjectActivity;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.activity.groupon.GrouponDetailActivity;
import com.norvitix.activity.groupon.GrouponSubjectActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.carstore.CarsStyleDetailNewActivity;
import com.norvitix.carstore.TeJiaCarSpecialActivity;
import com.norvitix.entity.CarMallItemBeen;
import com.norvitix.entity.CarMallStyleBeen;
import com.norvitix.util.image.ImageDisplayUtils;

public class CarMallStyleAdapter extends BaseAdapter {

	private Context context;

	private CarMallStyleBeen style;

	public CarMallStyleAdapter(Context context, CarMallStyleBeen style) {
		this.context = context;
		this.style = style;
	}

	@Override
	public int getCount() {
		// A null style counts as empty. A non-null style is expected to have a non-null cellList.
		return (style != null) ? style.cellList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (style != null && position >= 0) ? style.cellList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.car_mall_ad_type_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.car_mall_ad_type_image_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CarMallItemBeen item = style.cellList.get(position);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LocalApplication.getInstance().screenWidth, LocalApplication.getInstance().screenWidth / 32 * 9);
		holder.imageView.setLayoutParams(params);
		ImageDisplayUtils.displayUnscaled(holder.imageView, item.image);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both type fields are read when the tap happens, not when the row is bound.
				switch (style.type) {
					case 0://专场样式
						switch (item.type) {
							case 0://车型
								Intent intent = new Intent(context,
										CarsStyleDetailNewActivity.class);
								// Only this destination receives tid wrapped by Integer.valueOf.
								// The others pass it unchanged.
								intent.putExtra("tid", Integer.valueOf(item.tid));
								context.startActivity(intent);
								break;
							case 1://专场
								Intent intent1 = new Intent(context, TeJiaCarSpecialActivity.class);
								intent1.putExtra("tsid", item.tid);
								context.startActivity(intent1);
								break;
							// The ad branch is the same in all three styles: url, name as "title",
							// image, and tid as "id".
							case 2://广告
								Intent intent2 = new Intent(context, AdInfoAction.class);
								intent2.putExtra("url", item.url);
								intent2.putExtra("title", item.name);
								intent2.putExtra("image", item.image);
								intent2.putExtra("id", item.tid);
								context.startActivity(intent2);
								break;
							default:
								break;
						}
						break;
					case 1://拼团样式
						switch (item.type) {
							case 0://拼团
								Intent intent = new Intent(context,
										GrouponDetailActivity.class);
								intent.putExtra("id", item.tid);
								context.startActivity(intent);
								break;
							case 1://厂商
								Intent intent1 = new Intent(context, GrouponSubjectActivity.class);
								intent1.putExtra("tgsId", item.tid);
								context.startActivity(intent1);
								break;
							case 2://广告
								Intent intent2 = new Intent(context, AdInfoAction.class);
								intent2.putExtra("url", item.url);
								intent2.putExtra("title", item.name);
								intent2.putExtra("image", item.image);
								intent2.putExtra("id", item.tid);
								context.startActivity(intent2);
								break;
							default:
								break;
						}
						break;
					case 2://竞拍样式
						switch (item.type) {
							case 0://竞拍
								Intent intent = new Intent(context,
										AuctionDetailActivity.class);
								// The auction detail screen gets cpp_detail_image rather than the
								// cell's banner image.
								intent.putExtra("aid", item.tid);
								intent.putExtra("image", item.cpp_detail_image);
								context.startActivity(intent);
								break;
							case 1://厂商
								Intent intent1 = new Intent(context, AuctionSubjectActivity.class);
								// Auction subjects get the tid under "tgsId", the same key that
								// groupon subjects use.
								intent1.putExtra("tgsId", item.tid);
								context.startActivity(intent1);
								break;
							case 2://广告
								Intent intent2 = new Intent(context, AdInfoAction.class);
								intent2.putExtra("url", item.url);
								intent2.putExtra("title", item.name);
								intent2.putExtra("image", item.image);
								intent2.putExtra("id", item.tid);
								context.startActivity(intent2);
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView imageView;
	}
}
