/*
 * Adapts news entries for a list view from one of two sources selected by sourceType. 0 reads the
 * listItems list passed to the first constructor; any other value reads newsBean, of which at most
 * three rows are shown. getNewsAt is the one lookup that getItem, getItemViewType and getView
 * share, while getCount applies the same source choice on its own. getItemViewType maps each entry
 * to one of four layouts by menu_id and imgs. getView builds a layout and holder only when there
 * is no recycled view, then binds the entry's text and images and a click listener that opens a
 * detail screen chosen by row type.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.cnews.NoviceDetailActivity;
import com.norvitix.activity.cnews.VideoWebDetailActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.NewsBean;
import com.norvitix.entity.NewsBean.NewsList;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter2 extends BaseAdapter {
	private Context context;
	private NewsBean newsBean;
	/**
	 * 0 selects listItems and anything else selects newsBean. The constructor used must supply the
	 * matching source, because the other keeps its default: a null newsBean, or an empty list.
	 */
	private int sourceType = 1;
	/**
	 * Starts as an empty list, so an adapter built from a NewsBean reads no rows from here.
	 */
	private List<NewsList> listItems = new ArrayList<NewsList>();
	// item类型
	private final int viewTypeFour = 0;
	private final int viewTypeOne = 1;
	private final int viewTypeTwo = 2;
	private final int viewTypeThree = 3;



	/**
	 * For sourceType 0; newsBean stays null.
	 */
	public NewsListAdapter2(Context context, int sourceType,List<NewsList> listItems) {
		this.context = context;
		this.sourceType = sourceType;
		this.listItems = listItems;
	}

	/**
	 * For a non-zero sourceType; newsBean must not be null, because getCount reads its total.
	 */
	public NewsListAdapter2(Context context, NewsBean newsBean, int sourceType) {
		this.context = context;
		this.newsBean = newsBean;
		this.sourceType = sourceType;
	}

	@Override
	public int getCount() {
		// 3 is the cap for the NewsBean source: total 0 gives 0, total 2 gives 2, and total 10
		// gives 3. The count follows total rather than the list size, so newsBean.list must hold
		// at least that many entries for getNewsAt to succeed.
		int count = 3;

		if(0 != sourceType){
			if (newsBean.total == 0) {
				count = 0;
			} else if (newsBean.total <= 3) {
				count = newsBean.total;
			}
		}else{
			// With sourceType 0, every entry of listItems is shown, with no cap.
			count = listItems.size();
		}

		return count;
	}

	/**
	 * Both branches index directly, so position must be below the count returned by getCount.
	 */
	public NewsList getNewsAt(int position) {
		if( 0 != sourceType)
			return newsBean.list.get(position);
		else
			return listItems.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	// 得到item类型
	@Override
	public int getItemViewType(int position) {
		// The menu_id tests run first, so an entry with menu_id "-9999" or "239" gets the forum or
		// video layout even if imgs is set. Otherwise non-empty imgs selects the three-image
		// layout, and the rest get the single-image layout.
		return "-9999".equals(getNewsAt(position).menu_id) ? viewTypeFour
				: "239".equals(getNewsAt(position).menu_id) ? viewTypeTwo
				: (getNewsAt(position).imgs != null  && !TextUtils.isEmpty(getNewsAt(position).imgs)? viewTypeThree
				: viewTypeOne);
	}

	@Override
	public Object getItem(int position) {
		return getNewsAt(position);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int type = getItemViewType(position);

		// New holders are built only without a recycled view. A recycled view comes from the same
		// type's pool, so its tag already holds the matching holder subclass.
		if (convertView == null) {
			switch (type) {
				case viewTypeFour:
					holder = new FourItemHolder();
					// View.inflate with a null root, as in every branch here, so the layout's root
					// params are not resolved against the parent.
					convertView = View.inflate(context, R.layout.search_result_taoche_four, null);
					((FourItemHolder) holder).picTag = (TextView) convertView.findViewById(R.id.tv_tiezi_pic);
					((FourItemHolder) holder).jingTag = (TextView) convertView.findViewById(R.id.tv_tiezi_jing);
					((FourItemHolder) holder).voteTag = (TextView) convertView.findViewById(R.id.tv_tiezi_toupiao);
					((FourItemHolder) holder).hotTag = (TextView) convertView.findViewById(R.id.tv_tiezi_hot);
					((FourItemHolder) holder).titleView = (TextView) convertView.findViewById(R.id.tv_tiezi_title);
					((FourItemHolder) holder).tabName = (TextView) convertView.findViewById(R.id.tv_tiezi_tab_name);
					((FourItemHolder) holder).commentCountView = (TextView) convertView.findViewById(R.id.tv_tiezi_comment_count);
					((FourItemHolder) holder).dianzanCountView = (TextView) convertView.findViewById(R.id.tv_tiezi_dianzan_count);
					((FourItemHolder) holder).likeCountView = (TextView) convertView.findViewById(R.id.tv_tiezi_like_count);
					((FourItemHolder) holder).type = viewTypeFour;
					break;
				case viewTypeOne:
					holder = new OneImageHolder();
					convertView = View.inflate(context, R.layout.search_result_taoche_one, null);
					((OneImageHolder) holder).imageView = (ImageView) convertView.findViewById(R.id.iv_taoche);
					((OneImageHolder) holder).tabName = (TextView) convertView.findViewById(R.id.tv_teb_name);
					((OneImageHolder) holder).likeCountView = (TextView) convertView.findViewById(R.id.tv_hostory_look_count);
					((OneImageHolder) holder).commentCountView = (TextView) convertView.findViewById(R.id.tv_comment_result_count);
					((OneImageHolder) holder).titleView = (TextView) convertView.findViewById(R.id.tv_taoche_title);
					((OneImageHolder) holder).type = viewTypeOne;
					break;
				case viewTypeTwo:
					holder = new TwoImageHolder();
					convertView = View.inflate(context, R.layout.search_result_taoche_two, null);
					((TwoImageHolder) holder).imageView = (ImageView) convertView.findViewById(R.id.iv_taoche_two);
					((TwoImageHolder) holder).tabName = (TextView) convertView.findViewById(R.id.tv_tab_name_two);
					((TwoImageHolder) holder).likeCountView = (TextView) convertView.findViewById(R.id.tv_hostory_look_count_two);
					((TwoImageHolder) holder).commentCountView = (TextView) convertView.findViewById(R.id.tv_comment_result_count_two);
					((TwoImageHolder) holder).titleView = (TextView) convertView.findViewById(R.id.tv_taoche_title_two);
					((TwoImageHolder) holder).type = viewTypeTwo;
					break;
				case viewTypeThree:
					holder = new ThreeImageHolder();
					convertView = View.inflate(context, R.layout.search_result_taoche_three, null);
					((ThreeImageHolder) holder).titleView = (TextView) convertView.findViewById(R.id.tv_taoche_title_three);
					((ThreeImageHolder) holder).imageOne = (ImageView) convertView.findViewById(R.id.iv_taoche_1);
					((ThreeImageHolder) holder).imageTwo = (ImageView) convertView.findViewById(R.id.iv_taoche_2);
					((ThreeImageHolder) holder).imageThree = (ImageView) convertView.findViewById(R.id.iv_taoche_3);
					((ThreeImageHolder) holder).tabName = (TextView) convertView.findViewById(R.id.tv_tab_name_three);
					((ThreeImageHolder) holder).likeCountView = (TextView) convertView.findViewById(R.id.tv_hostory_look_count_three);
					((ThreeImageHolder) holder).commentCountView = (TextView) convertView.findViewById(R.id.tv_comment_result_count_three);
					((ThreeImageHolder) holder).type = viewTypeThree;
					break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listeners created below can capture this position's entry.
		final NewsList news = getNewsAt(position);

		// Branches on the type stored when the holder was built, which is the same type computed
		// above for this position.
		switch (holder.type) {
			case viewTypeFour:
				FourItemHolder fourItemHolder = (FourItemHolder) holder;
				// Only hot == 1 shows the hot tag; 0 and every other value hide it.
				if (news.hot == 0) {
					fourItemHolder.hotTag.setVisibility(View.GONE);
				} else if (news.hot == 1) {
					fourItemHolder.hotTag.setVisibility(View.VISIBLE);
				} else {
					fourItemHolder.hotTag.setVisibility(View.GONE);
				}
				if (news.jing == 1) {
					fourItemHolder.jingTag.setVisibility(View.VISIBLE);
				} else {
					fourItemHolder.jingTag.setVisibility(View.GONE);
				}
				// show_flag 0 shows only the picture tag, 1 shows only the vote tag, and any other
				// value shows both.
				if (news.show_flag == 0) {
					fourItemHolder.picTag.setVisibility(View.VISIBLE);
					fourItemHolder.voteTag.setVisibility(View.GONE);
				} else if (news.show_flag == 1) {
					fourItemHolder.picTag.setVisibility(View.GONE);
					fourItemHolder.voteTag.setVisibility(View.VISIBLE);
				} else {
					fourItemHolder.picTag.setVisibility(View.VISIBLE);
					fourItemHolder.voteTag.setVisibility(View.VISIBLE);
				}
				fourItemHolder.titleView.setText(news.content);
				fourItemHolder.tabName.setText(news.menu_name);
				fourItemHolder.likeCountView.setText(news.click_count);
				fourItemHolder.dianzanCountView.setText(news.zan_random);
				fourItemHolder.commentCountView.setText(news.comment_count);
				// A new listener is set on every bind, replacing the one a recycled view carried,
				// so the click opens this position's entry and not an earlier one.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Forum entries pass id to their detail screen as it is stored, without
						// conversion.
						Intent intent = new Intent(context, NoviceDetailActivity.class);
						intent.putExtra("id", news.id);
						context.startActivity(intent);
					}
				});
				break;
			case viewTypeOne:
				OneImageHolder oneImageHolder = (OneImageHolder) holder;
				// An empty cover URL is passed as "", and otherwise every "_6." is rewritten to
				// "_w210." before loading.
				ImageDisplayUtils.displayUnscaled(oneImageHolder.imageView, TextUtils.isEmpty(news.cover_image)?"":news.cover_image.replace("_6.", "_w210."));
				oneImageHolder.titleView.setText(news.title);
				oneImageHolder.tabName.setText(news.menu_name);
				oneImageHolder.likeCountView.setText(news.like_count);
				oneImageHolder.commentCountView.setText(news.comment_count);
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, NewsDetailAction.class);
						// The id is boxed through Integer.valueOf before being put in the intent,
						// unlike the forum and video rows.
						intent.putExtra("id", Integer.valueOf(news.id));
						context.startActivity(intent);
					}
				});
				break;
			case viewTypeTwo:
				TwoImageHolder twoImageHolder = (TwoImageHolder) holder;
				ImageDisplayUtils.displayUnscaled(twoImageHolder.imageView, TextUtils.isEmpty(news.cover_image)?"":news.cover_image.replace("_6.", "_w210."));
				twoImageHolder.titleView.setText(news.title);
				twoImageHolder.tabName.setText(news.menu_name);
				twoImageHolder.likeCountView.setText(news.like_count);
				twoImageHolder.commentCountView.setText(news.comment_count);
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The video screen receives the title as well as the id.
						Intent intent = new Intent(context, VideoWebDetailActivity.class);
						intent.putExtra("id", news.id);
						intent.putExtra("title", news.title);
						context.startActivity(intent);
					}
				});
				break;
			case viewTypeThree:
				ThreeImageHolder threeImageHolder = (ThreeImageHolder) holder;
				threeImageHolder.titleView.setText(news.title);
				threeImageHolder.tabName.setText(news.menu_name);
				threeImageHolder.likeCountView.setText(news.like_count);
				threeImageHolder.commentCountView.setText(news.comment_count);
				// Same sizing as the three-image row of ImportantNewsAdapter: a third of the
				// screen width less 32 dp wide, and two thirds of that high, in integer
				// arithmetic.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((LocalApplication.getInstance().screenWidth - DensityUtil.dpToPx(context, 32.0F)) / 3,
						(((LocalApplication.getInstance().screenWidth - DensityUtil.dpToPx(context, 32.0F)) / 3) / 3) * 2);

				threeImageHolder.imageOne.setLayoutParams(params);
				threeImageHolder.imageTwo.setLayoutParams(params);
				threeImageHolder.imageThree.setLayoutParams(params);

				// imgs is a JSON array of URLs. Images load when it holds one to three, and views
				// without a URL are cleared; other counts leave the three views showing whatever
				// they last showed.
				List<String> images = JSON.parseArray(news.imgs, String.class);
				if (null != images && !images.isEmpty() && images.size() <= 3) {
					ImageDisplayUtils.displayUnscaled(threeImageHolder.imageOne, TextUtils.isEmpty(images.get(0))?"":images.get(0).replace("_6.", "_w210."));
					// The size test short-circuits before get(1), so a one-entry array never
					// indexes past its end. The third view uses the same guard with size below 3.
					ImageDisplayUtils.displayUnscaled(threeImageHolder.imageTwo, images.size() < 2 || TextUtils.isEmpty(images.get(1))?"":images.get(1).replace("_6.", "_w210."));
					ImageDisplayUtils.displayUnscaled(threeImageHolder.imageThree, images.size() < 3 || TextUtils.isEmpty(images.get(2))?"":images.get(2).replace("_6.", "_w210."));
				}

				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Three-image rows open the same detail screen as single-image rows, with
						// the id boxed the same way.
						Intent intent = new Intent(context, NewsDetailAction.class);
						intent.putExtra("id", Integer.valueOf(news.id));
						context.startActivity(intent);
					}
				});
				break;
		}
		return convertView;
	}

	/**
	 * Common base so getView can read the row type from any tag before casting to the concrete
	 * holder.
	 */
	private static class ViewHolder {
		int type;
	}

	/**
	 * The forum layout has no image, only text counts and four tag labels whose visibility is
	 * driven by hot, jing and show_flag.
	 */
	private static class FourItemHolder extends ViewHolder {
		TextView titleView;
		TextView tabName;
		TextView likeCountView;
		TextView commentCountView;
		TextView dianzanCountView;
		TextView hotTag;
		TextView jingTag;
		TextView voteTag;
		TextView picTag;
	}

	private static class OneImageHolder extends ViewHolder {
		TextView titleView,tabName,likeCountView,commentCountView;
		ImageView imageView;
	}

	private static class TwoImageHolder extends ViewHolder {
		TextView titleView,tabName,likeCountView,commentCountView;
		ImageView imageView;
	}

	private static class ThreeImageHolder extends ViewHolder {
		TextView titleView,tabName,likeCountView,commentCountView;
		ImageView imageOne, imageTwo, imageThree;
	}
}
