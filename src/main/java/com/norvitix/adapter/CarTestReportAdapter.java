/*
 * Binds CarTestReport items to list rows that show the title, the formatted creation time, the
 * comment count, the like count and an optional cover image. inflater and items come from
 * BaseListAdapter. Row views are inflated once and cached in a ReportHolder tag.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CarTestReport;
import com.norvitix.util.DateUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.Date;
import java.util.List;

/**
 * @Description: 车型测试报告列表的Adapter
 */
public class CarTestReportAdapter extends BaseListAdapter<CarTestReport> {

	private ListView listView;

	public CarTestReportAdapter(Context context, List<CarTestReport> items, ListView listView) {
		super(context, items);
		this.listView = listView;
	}

	@Override
	@SuppressLint("InflateParams") 
	public View getView(int position, View convertView, ViewGroup parent) {
		ReportHolder holder = null;
		if (null == convertView) {
			holder = new ReportHolder();
			convertView = inflater.inflate(R.layout.car_test_listview_item, null);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.test_list_item_llyt_one);
			holder.coverImage = (ImageView) convertView.findViewById(R.id.test_list_item_iv_img);
			holder.titleView = (TextView) convertView.findViewById(R.id.test_list_item_tv_title);
			holder.timeView = (TextView) convertView.findViewById(R.id.test_list_item_tv_time);
			holder.countView = (TextView) convertView.findViewById(R.id.test_list_item_tv_count);
			holder.voteCountView = (TextView) convertView.findViewById(R.id.important_list_item_vote_count);
			convertView.setTag(holder);
		} else {
			holder = (ReportHolder) convertView.getTag();
		}
		
		CarTestReport object = items.get(position);
		// The count is joined to an empty string so TextView receives text. Passing the int itself
		// would be read as a string resource ID.
		holder.voteCountView.setText(""+object.getLike_count());
		holder.titleView.setText(object.getTitle());

		// create_time is handed to Date as milliseconds and formatted by DateUtil.
		holder.timeView.setText(DateUtil.formatDate(new Date(object.getCreate_time())));

		holder.countView.setText(""+object.getComment_count());
		//加载图片
		if(object.getCover_image()!=null &&object.getCover_image().length()>0){
			holder.coverImage.setTag(object.getCover_image());
			ImageDisplayUtils.displayImageSimple(holder.coverImage, object.getCover_image());
		} else {
			holder.coverImage.setTag(null);
			holder.coverImage.setImageDrawable(null);
		}
		
		return convertView;
	}

	/** ListView界面中的元素布局管理 */
	private class ReportHolder {
		public LinearLayout layout;
		public ImageView coverImage;
		public TextView titleView;
		public TextView timeView;
		public TextView countView;
		public TextView voteCountView;
	}
}
