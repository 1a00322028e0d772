/*
 * Binds NewsListItem rows from the inherited items list into one of three row layouts: a wide
 * banner row, a single-thumbnail row with counts and a tag, or a three-image row. getItemViewType
 * picks the layout from the cover image URL and the imgs field. getView inflates that layout only
 * when no recycled view is passed, keeps the found child views in a holder stored as the view's
 * tag, and then fills the holder from the item at that position. The binding branch is chosen by
 * the holder's stored viewType, which is set in the same case that built the layout, so the fields
 * it reads always exist. Screen width from the application object sizes the banner and the three
 * thumbnails.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.NewsListItem;
import com.norvitix.util.DateUtil;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.Date;
import java.util.List;

/**
 * 重要新闻适配器
 * */

public class ImportantNewsAdapter extends BaseListAdapter<NewsListItem> {

	/**
	 * Obtained by casting the context's application context in the constructor; its screenWidth
	 * gives the banner image its width and height.
	 */
	private LocalApplication application;

	// item类型
	private final int viewTypeLong = 0;
	/**
	 * The values 0 to 2 are what getItemViewType returns and what both switch statements in
	 * getView branch on.
	 */
	private final int viewTypeSingle = 1;
	private final int viewTypeTriple = 2;
	private final int viewTypeSpare = 3;


	/**
	 * BaseListAdapter receives the context and list that getView later reads as context, inflater
	 * and items. The application context must be a LocalApplication, or the cast throws
	 * ClassCastException.
	 */
	public ImportantNewsAdapter(Context context, List<NewsListItem> list) {
		super(context, list);
		application = (LocalApplication) context.getApplicationContext();
	}

	@Override
	public int getViewTypeCount() {
		// Matches the three values getItemViewType can return, so the list keeps a separate
		// recycle pool for each layout.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// A cover URL containing "w600&h120" marks the banner row and is checked first. Otherwise
		// a non-empty imgs string selects the three-image row, and everything else uses the
		// single-image row. The cover URL is dereferenced before any other test, so every item
		// needs a non-null cover image here.
		if(items.get(position).getCover_image().contains("w600&h120")){
			return viewTypeLong;
		}else if(!TextUtils.isEmpty(items.get(position).getImgs())){
			return viewTypeTriple;
		}else{

			return viewTypeSingle;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseHolder holder = null;
		int type = getItemViewType(position);
		// A row is built only when there is nothing to recycle. A recycled view comes from the
		// pool of the same view type, so its tag already holds a holder of the matching kind.
		if (convertView == null) {
			switch (type) {
				case viewTypeLong:
					holder = new LongHolder();

					// Inflated with a null root, so the layout's root params are not resolved
					// against the parent. The three-image branch instead passes parent with
					// attachToRoot false.
					convertView = inflater.inflate(
							R.layout.news_important_listview_item_long, null);
					((LongHolder) holder).imageView = (ImageView) convertView
							.findViewById(R.id.important_list_item_long_iv_img);
					((LongHolder) holder).titleView = (TextView) convertView
							.findViewById(R.id.important_list_item_long_tv_title);
					((LongHolder) holder).timeView = (TextView) convertView
							.findViewById(R.id.important_list_item_long_tv_time);
					holder.viewType = viewTypeLong;


					break;

				case viewTypeSingle:
					holder = new ItemHolder();
					convertView = inflater
							.inflate(R.layout.news_important_listview_item,
									null);
					((ItemHolder) holder).imageView = (ImageView) convertView
							.findViewById(R.id.important_list_item_iv_img);
					((ItemHolder) holder).titleView = (TextView) convertView
							.findViewById(R.id.important_list_item_tv_title);
					((ItemHolder) holder).timeView = (TextView) convertView
							.findViewById(R.id.important_list_item_tv_time);
					((ItemHolder) holder).commentCountView = (TextView) convertView
							.findViewById(R.id.important_list_item_tv_count);
					((ItemHolder) holder).likeCountView = (TextView) convertView
							.findViewById(R.id.important_list_item_vote_count);
					((ItemHolder) holder).specialLayout = (RelativeLayout) convertView
							.findViewById(R.id.important_list_item_rl_special);
					((ItemHolder) holder).specialTag = (TextView) convertView
							.findViewById(R.id.important_list_item_tv_special);
					holder.viewType = viewTypeSingle;
					break;
				case viewTypeTriple:
					holder = new ThreeImageHolder();
					convertView = LayoutInflater.from(context)
							.inflate(R.layout.news_important_three_image_item, parent, false);

					((ThreeImageHolder) holder).titleView = (TextView) convertView.findViewById(R.id.news_important_three_image_title);
					((ThreeImageHolder) holder).imageOne = (ImageView) convertView.findViewById(R.id.news_important_three_image_one);
					((ThreeImageHolder) holder).imageTwo = (ImageView) convertView.findViewById(R.id.news_important_three_image_two);
					((ThreeImageHolder) holder).imageThree = (ImageView) convertView.findViewById(R.id.news_important_three_image_three);
					((ThreeImageHolder) holder).flagView = (TextView) convertView.findViewById(R.id.news_important_three_image_flag);
					((ThreeImageHolder) holder).commentCountView = (TextView) convertView.findViewById(R.id.news_important_three_image_comment);
					((ThreeImageHolder) holder).likeCountView = (TextView) convertView.findViewById(R.id.news_important_three_image_look);
					holder.viewType=viewTypeTriple;
					break;
			}
			// Keeping the holder on the tag lets later binds of a recycled view skip every
			// findViewById lookup.
			convertView.setTag(holder);
		} else {
			holder = (BaseHolder) convertView.getTag();
		}

		switch (holder.viewType) {
			case viewTypeLong:
				LongHolder longHolder = (LongHolder) holder;

				longHolder.titleView.setText(items.get(position).getTitle());
				// create_time is passed straight to Date as epoch milliseconds before DateUtil
				// formats it.
				Date date = new Date(items.get(position).getCreate_time());
				longHolder.timeView.setText(DateUtil.formatDate(date));

				String bitmapUrl = items.get(position).getCover_image();
					if(!TextUtils.isEmpty(bitmapUrl)){
						// Every "_6." in the URL becomes "_w210.", so ".../a_6.jpg" is requested
						// as ".../a_w210.jpg". Items whose set_type is 3, or null, keep the URL
						// unchanged.
						if(items.get(position).getSet_type()!=null && items.get(position).getSet_type()!=3){
							bitmapUrl = bitmapUrl.replace ( "_6.", "_w210." ) ;
						}

						// The banner keeps the 600:120 proportion against full screen width. A
						// 1080 px screen gives 120 / 600 * 1080 = 216 px. The float cast matters,
						// because 120 / 600 in int arithmetic is 0.
						int height = (int) ((float) 120 / 600 *application.screenWidth);


						int width = application.screenWidth;
						longHolder.imageView.setMinimumHeight ( height ) ;//根据图片的宽高比例计算高
						longHolder.imageView.setMinimumWidth ( width ) ;//根据屏幕宽度
						ImageDisplayUtils.displayLowQuality ( longHolder.imageView, bitmapUrl ) ;
					}
				break;

			case viewTypeSingle:
				ItemHolder itemHolder = (ItemHolder) holder;
				// Unlike the banner row, the title is parsed as HTML, so markup in it is rendered
				// rather than shown as text.
				itemHolder.titleView.setText(Html.fromHtml(items.get(position).getTitle()));
				// With no name, the time view shows the formatted creation time; otherwise it
				// shows the name instead. Both branches set VISIBLE, so a recycled row never stays
				// hidden.
				if (TextUtils.isEmpty(items.get(position).getName())){
					itemHolder.timeView.setVisibility(View.VISIBLE);
					itemHolder.timeView.setText(TimeUtils.formatTime(items.get(position).getCreate_time() + ""));
				} else {
					itemHolder.timeView.setVisibility(View.VISIBLE);
					itemHolder.timeView.setText(items.get(position).getName());
				}
				// Concatenating with "" hands setText a String.
				itemHolder.commentCountView.setText(items.get(position) .getComment_count() + "");
				itemHolder.likeCountView.setText(items.get(position).getLike_count() + "");
				// A null or empty cover leaves the image view showing whatever the recycled row
				// last loaded.
				if (items.get(position).getCover_image() != null) {
					bitmapUrl = items.get(position).getCover_image();
					if (bitmapUrl != null && !bitmapUrl.equals("")) {
						if(items.get(position).getSet_type()!=null && items.get(position).getSet_type()!=3){
							bitmapUrl = bitmapUrl.replace ( "_6.", "_w210." ) ;
						}
						ImageDisplayUtils.displayLowQuality(itemHolder.imageView, bitmapUrl);
					}
				}
				//显示是否有小标t
				if (items.get(position).getSet_type()!=null){
					switch (items.get(position).getSet_type()){
						//无
						case 0:
							itemHolder.specialLayout.setVisibility(View.VISIBLE);
							itemHolder.specialTag.setVisibility(View.GONE);
							break;
						//专题
						case 1:
							itemHolder.specialTag.setText("专题");
							itemHolder.specialTag.setTextColor(context.getResources().getColor(R.color.white));
							itemHolder.specialTag.setBackgroundResource(R.color.red);
							itemHolder.specialLayout.setVisibility(View.GONE);
							itemHolder.specialTag.setVisibility(View.VISIBLE);
							break;
						//广告
						case 3:
							itemHolder.specialTag.setText("推广");
							itemHolder.specialTag.setTextColor(context.getResources().getColor(R.color.text_blue));
							itemHolder.specialTag.setBackgroundResource(R.drawable.blue_box);
							itemHolder.specialLayout.setVisibility(View.GONE);
							itemHolder.specialTag.setVisibility(View.VISIBLE);
							break;
					}
				}
				break;

			case viewTypeTriple:

				ThreeImageHolder threeImageHolder = (ThreeImageHolder) holder;

				// Each thumbnail is a third of the screen width less 32 dp, with height two thirds
				// of that width, in integer division. For example, a 1080 px screen with dpToPx
				// returning 96 gives 984 / 3 = 328 wide and 328 / 3 * 2 = 218 high.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((LocalApplication.getInstance().screenWidth - DensityUtil.dpToPx(context, 32.0F)) / 3,
						(((LocalApplication.getInstance().screenWidth - DensityUtil.dpToPx(context, 32.0F)) / 3) / 3) * 2);

				((ThreeImageHolder) holder).imageOne.setLayoutParams(params);
				((ThreeImageHolder) holder).imageTwo.setLayoutParams(params);
				((ThreeImageHolder) holder).imageThree.setLayoutParams(params);

				((ThreeImageHolder) holder).titleView.setText(Html.fromHtml(items.get(position).getTitle()));

				if (TextUtils.isEmpty(items.get(position).getName())){
					((ThreeImageHolder) holder).flagView.setVisibility(View.VISIBLE);
					((ThreeImageHolder) holder).flagView.setText(TimeUtils.formatTime(items.get(position).getCreate_time() + ""));
				} else {
					((ThreeImageHolder) holder).flagView.setVisibility(View.VISIBLE);
					((ThreeImageHolder) holder).flagView.setText(items.get(position).getName());
				}
				((ThreeImageHolder) holder).commentCountView.setText(items.get(position).getComment_count()+""); //评论数
				((ThreeImageHolder) holder).likeCountView.setText(items.get(position).getLike_count()+""); ; //观看数

				// imgs is read as a JSON array of URLs. Images load only when it holds exactly
				// three entries; any other count leaves all three views as last shown. An empty
				// entry is passed as "" instead of being rewritten.
				List<String> images = JSON.parseArray(items.get(position).getImgs(), String.class);
				if(images!=null && images.size()==3){
					ImageDisplayUtils.displayUnscaled(threeImageHolder.imageOne, TextUtils.isEmpty(images.get(0))?"":images.get(0).replace("_6.", "_w210."));
					ImageDisplayUtils.displayUnscaled(threeImageHolder.imageTwo, TextUtils.isEmpty(images.get(1))?"":images.get(1).replace("_6.", "_w210."));
					ImageDisplayUtils.displayUnscaled(threeImageHolder.imageThree, TextUtils.isEmpty(images.get(2))?"":images.get(2).replace("_6.", "_w210."));
				}

				break;

		}
		return convertView;
	}

	/**
	 * getView casts every tag to this common base so it can read viewType before casting to the
	 * concrete holder.
	 */
	public static class BaseHolder {
		int viewType;
	}

	private class ItemHolder extends BaseHolder {
		public TextView timeView;
		public TextView titleView;
		public ImageView imageView;
		public TextView commentCountView;
		public TextView likeCountView;
		private TextView specialTag;
		private RelativeLayout specialLayout;
	}

	private class LongHolder extends BaseHolder{
		public TextView timeView;
		public TextView titleView;
		public ImageView imageView;
	}
	/**
	 * flagView shows either the item's name or its formatted creation time, as in the single-image
	 * row's time view.
	 */
	private class ThreeImageHolder extends BaseHolder {
		TextView titleView, likeCountView, commentCountView, flagView;
		ImageView imageOne, imageTwo, imageThree;
	}

}
