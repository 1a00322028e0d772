/*
 * Fills a CListView with 20 TestEntity items whose times are one second apart, the first ten
 * seconds after launch, and logs when each row is bound. The inline adapter reuses row views
 * through a holder and uses each entity's isStart flag to tell a row's first binding from later
 * ones. A 30-second CountDownTimer with one-second ticks is also started, and both of its
 * callbacks are empty.
 */
package com.norvitix.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.BaseListAdapter;
import com.norvitix.entity.TestEntity;
import com.norvitix.util.LogUtils;
import com.norvitix.view.pullableview.CListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TestActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_clistview);
		CListView lv = (CListView) findViewById(R.id.lv);

		List<TestEntity> list = new ArrayList<TestEntity>();
		final long time = new Date().getTime();
		for (int i = 0; i < 20; i++) {
			TestEntity entity = new TestEntity();
			// Item times run from time + 10000 at i = 0 to time + 29000 milliseconds at i = 19.
			entity.time = time + 10000 + i * 1000;
			entity.isStart=false;
			list.add(entity);
		}

		BaseListAdapter adapter = new BaseListAdapter<TestEntity>(mContext,
				list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ItemViewHolder holder = null;
				// A new row is inflated only when no recycled view is given; otherwise the holder
				// stored in the view's tag is reused.
				if (convertView == null) {
					holder = new ItemViewHolder();
					convertView = inflater.inflate(R.layout.view_test, null);
					holder.guidePriceView = (TextView) convertView
							.findViewById(R.id.tv_business_list_item_zhidaojia);

					convertView.setTag(holder);
				} else {
					holder = (ItemViewHolder) convertView.getTag();
				}
				
				LogUtils.debug("TAG", "-----:"+position);
				
				// The first binding of a position sets isStart and logs the item's offset from
				// launch, such as 12000 for position 2; every later binding logs "nostart"
				// instead.
				if (!items.get(position).isStart) {
					LogUtils.debug("TAG", "satrt"+position);
					items.get(position).isStart = true;
					LogUtils.debug("TAG", "satrt"+(items.get(position).time-time));
				}else {
					LogUtils.debug("TAG", "nostart"+position);
				}
				
				return convertView;
			}

			class ItemViewHolder {
				TextView guidePriceView;
			}
		};

		// The timer runs 30 seconds with 1-second ticks, but onTick and onFinish do nothing, so it
		// has no visible effect.
		CountDownTimer timer = new CountDownTimer(30000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {

			}
		};
		timer.start();

		lv.setAdapter(adapter);

	}
}
