/*
 * Shows the detail page for one car series. The page has a header with the cover image, level,
 * picture count, rating, price range and fuel use. Below it is an expandable list of sale entries,
 * and a footer grid lists cars of the same level. onCreateView wires the list and buttons and
 * builds the header views with initHeaderView, then loadData requests a CarAllInfo through
 * CarDetailApi. On success the callback writes results into fields of the parent
 * CarSetInfoActivity (followId, carLocation, carId, saleLists), fills the header through
 * bindHeaderData, attaches the list adapter and adds the footer. On failure it only hides the
 * spinner and shows a message.
 */
package com.norvitix.activity.car;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvitix.adapter.CarDescriptionSimpleAdapter;
import com.norvitix.activity.R;
import com.norvitix.activity.profile.MyCarPkActivity;
import com.norvitix.api.CarDetailApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.cache.CacheManager;
import com.norvitix.entity.CarAllInfo;
import com.norvitix.entity.CarDescriptionSale;
import com.norvitix.entity.SameCarModel;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.NumberFormatUtil;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.ProgressWheel;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class CarSetInfoFragment extends BaseV4Fragment {

	/**
	 * Response of loadData; null until onSuccess runs, and read afterwards by the child click
	 * listener, bindHeaderData and the delayed group expansion.
	 */
	private CarAllInfo carInfo;

    /**
     * Set in onAttach; state flows both ways, as the fragment reads type, carId and carName from
     * the activity and writes the loaded fields back to it.
     */
    private CarSetInfoActivity parentActivity;
    private ExpandableListView listView;
    private ProgressWheel progressWheel;

    /**
     * 车的基本信息
     */
    private LinearLayout headerView;
    private ImageView carImage;
    private TextView levelText;
    private TextView numText;
    private TextView priceText;
    /**
     * Download percentage shown while the cover image loads; the progress listener in
     * bindHeaderData updates it.
     */
    public TextView progressText;

    /**
     * Backing list for SameCarAdapter; it is filled from sameLevelCarList only when saleList has
     * at least one group, otherwise it stays empty and no footer is added.
     */
    private List<SameCarModel> sameCarList = new ArrayList<SameCarModel>();
    private SameCarAdapter sameCarAdapter;
    /**
     * Default-locale formatter for the image download percentage; initHeaderView sets it to zero
     * fraction digits.
     */
    NumberFormat percentFormat=NumberFormat.getInstance();

    /**
     * Button that opens the comparison screen; it is also handed to the list adapter as its
     * compare-count view.
     */
    private TextView pkButton;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a CarSetInfoActivity; any other host throws
        // ClassCastException here.
        parentActivity = (CarSetInfoActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.car_detail_description_main,
                container, false);
        pkButton = (TextView)layout.findViewById(R.id.start_pk_tv);
        pkButton.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		        intent.setClass(getActivity(), MyCarPkActivity.class);
		        startActivity(intent);
			}
		});
        progressWheel = (ProgressWheel) layout
                .findViewById(R.id.fragment_description_pw);
        listView = (ExpandableListView) layout
                .findViewById(R.id.fragment_description_lv);
        // Hides the default expand arrow, since groups are expanded by code after loading rather
        // than by the user.
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                // Returning true consumes group taps, so groups stay expanded and the user cannot
                // collapse them.
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {

                // saleList is a list of groups, each a list of sale entries, indexed like the
                // adapter's groups and children; carInfo is already set because the adapter is
                // only attached after a successful load.
                CarDescriptionSale sale = carInfo.saleList.get(groupPosition)
                        .get(childPosition);
                Intent intent = new Intent();
                intent.setClass(activity, CarStyleDetailActivity.class);
                intent.putExtra("carid", sale.getCar_detail_id());
                // The title joins the model year, fixed text and the brand description.
                intent.putExtra("name", sale.getNian_xian() + "款 "
                        + sale.getPinpai_desc());
                startActivity(intent);

                return true;
            }
        });
        // The wheel is stopped in onSuccess and in onFailure.
        progressWheel.startSpinning();
        // add headView
        initHeaderView();
        // The header views must exist before loadData starts, because the success callback binds
        // data into them.
        loadData();
        return layout;
    }

    @SuppressLint("InflateParams")
	private void initHeaderView() {
        // Zero fraction digits make the percentage whole, e.g. 512 of 2048 bytes gives 25.0, shown
        // as "25%".
        percentFormat.setMaximumFractionDigits(0);
        // Inflated without a parent so it can be added to the list as a header later.
        headerView = (LinearLayout) parentActivity.getLayoutInflater().inflate(
                R.layout.car_detail_description_head, null);
        carImage = (ImageView) headerView
                .findViewById(R.id.fragment_description_iv_car);
        levelText = (TextView) headerView
                .findViewById(R.id.fragment_description_tv_level);
        numText = (TextView) headerView
                .findViewById(R.id.fragment_description_tv_num);
        priceText = (TextView) headerView
                .findViewById(R.id.fragment_description_tv_guide);
        progressText = (TextView) headerView
                .findViewById(R.id.progress_tv);
        carImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads parentActivity.carId at tap time, so after a load with a location it uses
                // the replaced id; the cover image address is built from that id too.
                Intent intent = new Intent(parentActivity,
                        CarPictureActivity.class);
                intent.putExtra("id", parentActivity.carId);
                intent.putExtra("name", parentActivity.carName);
                intent.putExtra("image","http://www.cars.example/file/a/carcover/"
                                + parentActivity.carId + "/"
                                + parentActivity.carId + "_3.jpg");
                startActivity(intent);
            }
        });
        headerView.findViewById(R.id.goto_alibi_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the parent activity to its reputation tab instead of starting a new
				// screen.
				parentActivity.showReputationTab();
			}
		});
        headerView.findViewById(R.id.goto_carset_fuel_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), CarFuelAction.class);
				// The fuel screen receives carId as a String extra, unlike the picture screen.
				intent.putExtra("id", parentActivity.carId+"");
				startActivity(intent);
			}
		});
    }

    private void loadData() {

        // The uid falls back to "-1" when no user id is stored in preferences.
        CarDetailApi.getInstance().getCarAllInfo(parentActivity.type,parentActivity.carId,LocalApplication.getInstance().prefs.getString("uid", "-1"),
				new ResponseCallback() {
					@Override
					public void onSuccess(Object responseBody) {
						carInfo = (CarAllInfo) responseBody;
						// A null body counts as an error: the user sees a message and the whole
						// parent screen closes.
						if (carInfo == null) {
							showToast("获取信息异常");
							parentActivity.finish();
							return;
						}
						parentActivity.followId = carInfo.favorit;
						parentActivity.carLocation = carInfo.location;
						// When a location is present, the parent's carId is replaced by its third
						// id, so the adapter below and the picture and fuel screens use that id
						// rather than the one the screen was opened with. These fields must be
						// set before bindHeaderData, which reads parentActivity.carLocation.
						if (carInfo.location != null) {
							parentActivity.carId = carInfo.location.getThirdId();
						}

                        try{
                            if(getActivity() != null) {
                                // Panel 0 is Window.FEATURE_OPTIONS_PANEL, so the options menu is
                                // rebuilt after the parent's fields change; this is skipped when
                                // detached, and any exception is ignored.
                                getActivity().getWindow().invalidatePanelMenu(0);
                            }
                        }catch (Exception e){
                        }
						// These steps match onFailure, so the spinner started in onCreateView
						// stops on either result.
						progressWheel.stopSpinning();
						progressWheel.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);

						// bind headview data
						bindHeaderData();

						// The sale groups are shared with the parent through saleLists; the
						// adapter, group expansion and same-level list are only set up when there
						// is at least one group.
						parentActivity.saleLists = carInfo.saleList;
						if (parentActivity.saleLists != null && parentActivity.saleLists.size() > 0) {
							// The adapter gets carId after the possible replacement by the
							// location's third id.
							CarDescriptionSimpleAdapter adapter = new CarDescriptionSimpleAdapter(parentActivity.carId, carInfo.saleList, parentActivity);
							listView.setAdapter(adapter);
							adapter.setCompareCountView(pkButton);
				            
					        // The list is cleared before refilling, so a repeated load does not
					        // duplicate entries.
					        sameCarList.clear();
					        sameCarList.addAll(carInfo.sameLevelCarList);
					        adapter.notifyDataSetChanged();
					        // Expansion is posted 50 ms later on this thread's looper, after the
					        // adapter is attached; it expands each group index from 0 to
					        // saleList.size()-1.
					        new Handler().postDelayed(new Runnable() {
					            @Override
					            public void run() {
					            	int count = carInfo.saleList.size();
					            	for(int i  = 0 ; i < count ; i++){
					            		listView.expandGroup(i);
					            	}
					            }
					        }, 50);
						}
						// This also runs when saleList was empty; sameCarList then received
						// nothing from this load and addSameCarFooter adds no footer.
						addSameCarFooter(sameCarList);
					}

					@Override
					public void onFailure(String errorBody) {
						progressWheel.stopSpinning();
						progressWheel.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						showToast("获取信息异常");
					}
				});

    }

    private void bindHeaderData() {
        // onSuccess copies carInfo.location into carLocation just before this call, so this block
        // and the one below run or skip together.
        if (parentActivity.carLocation != null) {
            // The picture address is stored as the image view's tag, and both display calls are
            // given the same address.
            carImage.setTag(parentActivity.carLocation.getPicture());
            CacheManager.getInstance(parentActivity).displayImage(headerView, carImage,
                    parentActivity.carLocation.getPicture());
            ImageDisplayUtils.displayWithListeners(carImage,
                    parentActivity.carLocation.getPicture(),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        	progressText.setVisibility(View.VISIBLE);
                        	headerView.findViewById(R.id.progress_pw).setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
                        	// Failure and completion both hide the progress text and wheel;
                        	// cancellation leaves them visible.
                        	progressText.setVisibility(View.GONE);
                        	headerView.findViewById(R.id.progress_pw).setVisibility(View.GONE);
                        }
                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {
                        	progressText.setVisibility(View.GONE);
                        	headerView.findViewById(R.id.progress_pw).setVisibility(View.GONE);
                        }
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view,
                                int current, int total) {
                        	try{
	                        	// e.g. current 300 of total 1200 gives 25.0, shown as "25%"; any
	                        	// exception is caught and the previous text stays.
	                        	String result = percentFormat.format((((float)current)/total*100));  
	                            progressText.setText(result+"%");
                        	}catch (Exception e) {
							}
                        }
                    });
            // Level codes 1 to 10 map to fixed labels; any other value leaves levelText unchanged.
            switch(parentActivity.carLocation.getLevel()){
            case 1:
                levelText.setText("微型车");
            	break;
            case 2:
                levelText.setText("小型车");
            	break;
            case 3:
                levelText.setText("紧凑型");
            	break;
            case 4:
                levelText.setText("中大型");
            	break;
            case 5:
                levelText.setText("中型车");
            	break;
            case 6:
                levelText.setText("豪华车");
            	break;
            case 7:
                levelText.setText("MPV");
            	break;
            case 8:
                levelText.setText("SUV");
            	break;
            case 9:
                levelText.setText("跑车");
            	break;
            case 10:
                levelText.setText("面包车");
            	break;
            }
            // Picture count followed by a unit suffix.
            numText.setText("" + parentActivity.carLocation.getImage_total() + "张");
        }

        if (carInfo.location != null) {
            ((TextView) headerView.findViewById(R.id.car_alibi_tv_score))
                    .setText(carInfo.location.zong_he_score + "");
            ((TextView) headerView.findViewById(R.id.car_alibi_tv_num))
                    .setText("基于" + carInfo.location.getReview_count() + "评价");
            ((RatingBar) headerView.findViewById(R.id.car_alibi_rb))
                    .setRating(carInfo.location.zong_he_score);
            ((TextView) headerView.findViewById(R.id.car_name))
                    .setText(carInfo.location.getThirdName() + "车款");
            if(carInfo.jiage != null){
            // Prices are divided by 10000 before formatting with the pattern "#.##", e.g. 123450
            // becomes 12.345, then a unit suffix is appended; without jiage a fixed no-quote text
            // is shown instead.
            String min = NumberFormatUtil.format("#.##", carInfo.jiage.getMin() / 10000.0) + "万";
            String max = NumberFormatUtil.format("#.##", carInfo.jiage.getMax() / 10000.0) + "万";
            priceText.setText(min + "-" + max);
            }else{
            	priceText.setText("暂无报价");
            }
        }

        // The fuel range is shown only when carmodel is present, independent of location.
        if (carInfo.carmodel != null) {
            ((TextView) headerView
                    .findViewById(R.id.fragment_description_tv_cc))
                    .setText("油耗：" + carInfo.carmodel.youhao_min + "L" + " - "
                            + carInfo.carmodel.youhao_max + "L");
        }
        // The header is added here, which runs in onSuccess before the adapter is set.
        listView.addHeaderView(headerView);
    }

    private void addSameCarFooter(final List<SameCarModel> cars){
        if (cars != null && cars.size() > 0 ) {
            View footerView = parentActivity.getLayoutInflater().inflate(R.layout.car_same_footer,null);
            // Each cell is half the screen width minus 4 px: on a 1080 px screen that is 536, so
            // the grid is 1076 wide and 536*3+12 = 1620 tall, room for three rows.
            int width = application.screenWidth / 2 - 4;
			GridView gridView = (GridView) footerView.findViewById(R.id.car_same_grid);
			gridView.setNumColumns(2);
			gridView.setHorizontalSpacing(4);
			gridView.setVerticalSpacing(4);
			gridView.setLayoutParams(new LinearLayout.LayoutParams(application.screenWidth - 4, width * 3 + 6 * 2));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// cars is the same object as sameCarList, so the grid position indexes it
					// directly.
					SameCarModel sameCar = cars.get(position);
					Intent intent = new Intent();
					intent.setClass(activity, CarSetInfoActivity.class);
					// Opens a new instance of this same screen for the tapped car.
					intent.putExtra("id", sameCar.id);
					intent.putExtra("name", sameCar.alias_name);
					startActivity(intent);
				}
			});
			sameCarAdapter = new SameCarAdapter();
			gridView.setAdapter(sameCarAdapter);
			listView.addFooterView(footerView);
        }
    }
    
    /**
     * Feeds sameCarList to the footer grid by position; the click listener reads items from the
     * list directly rather than through getItem.
     */
    private class SameCarAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return sameCarList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell view is inflated on every call; convertView is not reused.
			View view = getActivity().getLayoutInflater().inflate(R.layout.same_car_item, null);
			ImageView imageView = (ImageView)view.findViewById(R.id.same_car_item_img);
			TextView nameText = (TextView)view.findViewById(R.id.same_car_item_name);
			TextView priceText = (TextView)view.findViewById(R.id.same_car_item_price);
			SameCarModel car = sameCarList.get(position);
			// Cells are half the screen width minus 4 wide and 4 px shorter than that, matching
			// the grid's column width set in addSameCarFooter.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(application.screenWidth / 2 - 4, application.screenWidth / 2 - 8);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setLayoutParams(params);
			nameText.setText(car.alias_name+"");
			priceText.setText(car.dealer_price+"");
			ImageDisplayUtils.displayUnscaled(imageView, sameCarList.get(position).picture);
			return view;
		}
    	
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    };
   
}
