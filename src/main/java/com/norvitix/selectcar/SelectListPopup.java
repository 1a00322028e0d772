/*
 * Shows a full-width drop-down list of CarShopTitleItemBean entries under an anchor view as soon
 * as it is constructed, so the anchor must already be laid out when the popup is created.
 * CarShopTitleAdapter renders the rows over the caller's own list. Tapping a row that is not yet
 * checked reports it through OnItemCheckListener and then flags it checked in that shared list,
 * and any tap closes the popup. The constructor's position is passed back unchanged with each
 * report, so one listener can serve several popups.
 */
package com.norvitix.selectcar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvitix.activity.R;
import com.norvitix.entity.CarShopTitleItemBean;
import com.norvitix.selectcar.adapter.CarShopTitleAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectListPopup extends PopupWindow {
	private List<CarShopTitleItemBean> items = new ArrayList<CarShopTitleItemBean>();
	private CarShopTitleAdapter adapter;
	private Context context;
	private ListView listView;
	public SelectListPopup(final Context context, View anchor,List<CarShopTitleItemBean> items,final OnItemCheckListener listener,final int position) {
		super(context);
		this.context = context;
		this.items = items;
		this.listener = listener;
		this.position = position;

		View contentView = View.inflate(this.context, R.layout.dialog_select_list_new, null);
		setContentView(contentView);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		listView = (ListView) contentView.findViewById(R.id.lv_select_list);
		adapter = new CarShopTitleAdapter(this.context,items);
		listView.setAdapter(adapter);
		setAnimationStyle(R.style.MyPopupWindow);// 设置动画
		// A background drawable is set here; ColorDrawable with no argument is fully transparent.
		setBackgroundDrawable(new ColorDrawable());
		
		// 设置点击窗口外边窗口消失
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		// Returning true marks outside-touch events as handled by this interceptor; every other
		// event returns false and goes on to the popup's normal touch handling.
		setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					return true;
				}
				return false;
			}
		});
		// Shown with an x offset of 80 pixels and no y offset relative to the anchor; the item
		// listener below is attached in the same call, before any tap can arrive.
		showAsDropDown(anchor,80, 0,0);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The inner position is the clicked row and shadows the field, hence
				// SelectListPopup.this.position for the caller's value. The listener runs before
				// isCheck is set, so it still sees the bean unchecked; a row already checked skips
				// the listener and only dismisses.
				if(!items.get(position).isCheck){
					listener.onCheck(position,SelectListPopup.this.position,items.get(position));
					items.get(position).isCheck = true;
				}
				SelectListPopup.this.dismiss();
			}
		});
	}
	
	private int position;
	private OnItemCheckListener listener;
	public interface OnItemCheckListener{
		public void onCheck(int index,int position,CarShopTitleItemBean bean);
	}

}
