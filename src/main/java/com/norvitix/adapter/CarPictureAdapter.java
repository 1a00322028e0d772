/*
 * Binds car pictures to grid cells of a fixed height computed from the screen width, loading each
 * image from its URL after rewriting one part of the file name.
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
import com.norvitix.entity.CarPicture;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.StringUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

/**
 * 车型图片网格列表适配器
 * 
 */
public class CarPictureAdapter extends BaseListAdapter<CarPicture> {
    // 该列表项的宽度：(屏幕宽度 - 4个10dp间距)/3，高度为宽度的2/3
	private int itemWidth;
    private int itemHeight;
    // 该列表项的宿主列表
    private GridView gridView;

	public CarPictureAdapter(Context context, List<CarPicture> list,GridView gridView) {
		super(context, list);
        this.gridView = gridView;
        LocalApplication app = LocalApplication.getInstance();
        // Integer math: a 1080 px screen with 10 dp = 30 px gives (1080 - 120) / 3 = 320 wide and
        // 320 / 3 * 2 = 212 high.
        itemWidth = (app.screenWidth - DensityUtil.dip2px(context,10.0F) * 4) / 3;
        itemHeight = itemWidth / 3 * 2;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ImageViewHolder holder;

		if (view == null) {
			holder = new ImageViewHolder();
			view = inflater.inflate(R.layout.car_picture_gridview_item, null);
			holder.image = (ImageView) view
					.findViewById(R.id.gridView_iv_item);
			view.setTag(holder);
		} else {
			holder = (ImageViewHolder) view.getTag();
		}

        // Only the height is applied; recycled cells keep it, so it is written only when it
        // differs.
        if(holder.image.getLayoutParams().height != itemHeight){
            holder.image.getLayoutParams().height = itemHeight;
        }

		CarPicture item = items.get(position);

        // 通过URL显示图片
        String url = adjustUrl(item.getUrl());
        ImageDisplayUtils.displayImageSimple(holder.image, url);

		return view;
	}

    // 将URL中的"_6."替换为"_1."
    private String adjustUrl(String url){
        // Every _6. occurrence becomes _1., e.g. a_6.jpg becomes a_1.jpg; a URL that
        // StringUtil.isNotBlank rejects is passed through unchanged.
        return StringUtil.isNotBlank(url) ? url.replace("_6.", "_1.") : url;
    }

	private class ImageViewHolder {
		public ImageView image;
	}
}
