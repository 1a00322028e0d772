/*
 * Binds a three-column grid of car photos. The constructor sizes each cell from the screen width.
 * getView reuses cell views through a holder and sets the image height. It then tags the image
 * with a shortened URL and hands that URL, the grid and the target size to AsyncImageLoader. The
 * shortened URL is derived from each item's full URL by getSmallImageUrl.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.cache.AsyncImageLoader;
import com.norvitix.entity.CarStylePicture;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.StringUtil;

import java.util.List;

/**
 * 车款--美图库Adapter(Grid)
 */
public class CarStylePictureAdapter extends SimpleBaseAdapter<CarStylePicture> {
	/**
	 * Passed to the image loader with every request, together with the cell's ImageView.
	 */
	private GridView gridView;
	private int itemW;// 图片宽度
	private int itemH;// 图片高度

	public CarStylePictureAdapter(Context context, List<CarStylePicture> datas, GridView gridView) {
		super(context, datas);
		this.gridView = gridView;
		int screenW = LocalApplication.getInstance().screenW;	// 屏幕宽度
		// Three columns and four 10dp gaps; e.g. screenW 1080 with a 30px gap gives
		// (1080-120)/3=320.
		itemW = (screenW - DensityUtil.dip2px(context, 10) * 4) / 3;// 计算Item宽度
		// Divides before multiplying, so 320 gives 106*2=212, not 213.
		itemH = (itemW / 3) * 2;										// 计算Item高度
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntityHolder holder;
		if (convertView == null) {
			holder = new EntityHolder();
			convertView = layoutInflater.inflate(R.layout.car_picture_gridview_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.gridView_iv_item);
			convertView.setTag(holder);
		} else {
			holder = (EntityHolder) convertView.getTag();
		}
		// 动态设置height属性为宽度的2/3
		if (holder.imageView.getLayoutParams().height != itemH) {
			holder.imageView.getLayoutParams().height = itemH;
		}

		// The tag and the load request carry the same string, so the view records the URL it was
		// last asked to show.
		holder.imageView.setTag(getSmallImageUrl(datas.get(position).getUrl()));
		// itemW and itemH are passed as the target size for the decoded bitmap.
		AsyncImageLoader.getInstance(c).loadBitmaps(gridView, holder.imageView, getSmallImageUrl(datas.get(position).getUrl()), itemW, itemH);
		
		return convertView;
	}

	
	/**
	 * 将大图地址替换成小图地址: 取第一个"_"之前的部分并拼接"_1.jpg"
	 */
	private String getSmallImageUrl(String url){
		if(StringUtil.isNotBlank(url)){
			String smallImage = null;
			String[] tmp = url.split("_");
			smallImage = tmp[0] + "_1.jpg";
			return smallImage;
		}
		return url;
	}
	
	private class EntityHolder {
		public ImageView imageView;
	}
	
}
