/*
 * Shows a paged grid of pictures for one car style, filtered by part and by color, with a
 * full-screen swipeable viewer that can save the current picture to local storage. onCreate reads
 * the style id, name and a JSON color list from the intent. initData then starts an
 * AsyncHttpGetCarStylePicture request, and its replies reach handler only if they belong to the
 * newest request. handler appends each page to dataList, which the grid adapter, the pager adapter
 * and the page listener all read. Switching part or color clears dataList and resets pageIndex,
 * isMore and isLoading before page 1 is requested again, and scrolling to the end while idle
 * requests the next page.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.adapter.CarStyleColorAdapter;
import com.norvitix.adapter.CarStylePictureAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.cache.AsyncImageLoader;
import com.norvitix.entity.CarStyleColor;
import com.norvitix.entity.CarStylePicture;
import com.norvitix.http.AsyncHttpGetCarStylePicture;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StorageUtil;
import com.norvitix.view.ProgressWheel;
import com.norvitix.view.photoview.HackyViewPager;
import com.norvitix.view.photoview.PhotoView;
import com.norvitix.view.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalFragmentActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are bound by the ViewInject annotations of FinalFragmentActivity, and each annotation with
 * click = "onClick" routes taps on that view to the public onClick method below.
 */
public class CarStylePictureActivity extends FinalFragmentActivity {

	@ViewInject(id = R.id.car_style_picture_llyt_color, click = "onClick")
	LinearLayout car_style_picture_llyt_color;

	@ViewInject(id = R.id.car_style_picture_llyt_back, click = "onClick")
	LinearLayout car_style_picture_llyt_back;

	@ViewInject(id = R.id.car_style_picture_tv_appearance, click = "onClick")
	TextView car_style_picture_tv_appearance;

	@ViewInject(id = R.id.car_style_picture_tv_interior, click = "onClick")
	TextView car_style_picture_tv_interior;

	@ViewInject(id = R.id.car_style_picture_tv_space, click = "onClick")
	TextView car_style_picture_tv_space;

	@ViewInject(id = R.id.car_style_picture_tv_official, click = "onClick")
	TextView car_style_picture_tv_official;

	@ViewInject(id = R.id.car_style_picture_gv)
	GridView car_style_picture_gv;

	@ViewInject(id = R.id.car_style_picture_llyt_top, click = "onClick")
	LinearLayout car_style_picture_llyt_top;

	@ViewInject(id = R.id.car_style_picture_pw)
	ProgressWheel car_style_picture_pw;

	@ViewInject(id = R.id.car_style_picture_tv)
	TextView car_style_picture_tv;

	@ViewInject(id = R.id.car_style_picture_tv_title)
	TextView car_style_picture_tv_title;
	
	@ViewInject(id = R.id.listview_loading_llyt)
	LinearLayout listview_loading_llyt;

	// 车型ID
	private Integer id;
	// 车型名称
	private String name;
	// 车型颜色
	private String colorInfo;

	// 当前页数
	private int pageIndex = 1;
	// 每页数量
	private int pageSize = 20;

	// 将要下载图片的位置
	private int downloadPosition;
	// 状态栏高度
	private int statusBarHeight;

	// 标识正在加载数据
	private boolean isLoading = false;
	// 标识部位：1=外观，2=内饰，3=空间，6=官图（默认：1）
	private int part = 1;
	// 标识颜色ID，0标识全部颜色
	private int colorId = 0;

	/**
	 * Holds only the latest request object; replies to earlier requests are filtered out by the
	 * requestSeq check in initData.
	 */
	private AsyncHttpGetCarStylePicture getCarPicture;
	// 当前请求序号
	private int requestSeq = 0;
	private CarStylePictureAdapter carPictureAdapter;

	/**
	 * All pictures loaded so far for the current part and color, in page order; grid positions,
	 * pager positions and downloadPosition all index this list.
	 */
	private List<CarStylePicture> dataList = ListUtil.newArrayList();
	/**
	 * Cleared when a later page comes back empty, which stops further page requests until the part
	 * or color changes.
	 */
	private boolean isMore = true;

	private PopupWindow menuPop;
	/**
	 * Index 0 holds null and stands for all colors, so real colors start at index 1 and the size
	 * is one more than the number of parsed colors.
	 */
	private List<CarStyleColor> colorList = ListUtil.newArrayList();

	private Dialog bigImageDialog;

	/**
	 * Index just past the last visible grid item, written by onScroll and compared with
	 * dataList.size() in onScrollStateChanged.
	 */
	private int lastItem;

	/**
	 * Created on the main thread as a field, so messages sent from the download thread are handled
	 * on the main thread, where a Toast can be shown; 1 means saved and 0 means failed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(CarStylePictureActivity.this, "下载图片成功，图片保存路径/norvitix/download", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(CarStylePictureActivity.this, "下载图片失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Handles one page reply: what 1 carries the page list in obj, and what -1 signals a failed
	 * request. pageIndex tells a first page from a later one, because a first page controls the
	 * spinner and the empty text, while later pages only touch the footer.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<CarStylePicture> tmp = (List<CarStylePicture>) msg.obj;
				// Pages are appended, never replaced; the reset before page 1 comes from the
				// callers clearing dataList.
				dataList.addAll(tmp);
				if (tmp.size() > 0) {
					if (pageIndex == 1) {
						car_style_picture_pw.stopSpinning();
						car_style_picture_pw.setVisibility(View.GONE);
						car_style_picture_gv.setVisibility(View.VISIBLE);
						// The whole accumulated list is passed each time, not just the new page.
						carPictureAdapter.refreshDatas(dataList);
						// Posted so the jump to the top runs after the grid has taken in the new
						// data.
						car_style_picture_gv.post(new Runnable() {
							@Override
							public void run() {
								car_style_picture_gv.setSelection(0);
							}
						});
					} else {
						carPictureAdapter.refreshDatas(dataList);
						listview_loading_llyt.setVisibility(View.GONE);
					}
				} else {
					if (pageIndex == 1) {
						car_style_picture_pw.stopSpinning();
						car_style_picture_pw.setVisibility(View.GONE);
						car_style_picture_tv.setText("服务器暂无数据");
						car_style_picture_tv.setVisibility(View.VISIBLE);
					} else {
						// An empty later page means the end was reached, and the scroll listener
						// checks isMore before asking again.
						isMore = false;
						listview_loading_llyt.setVisibility(View.GONE);
						Toast.makeText(CarStylePictureActivity.this, "已没有更多图片", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case -1:
				if (pageIndex == 1) {
					car_style_picture_pw.stopSpinning();
					car_style_picture_pw.setVisibility(View.GONE);
					car_style_picture_tv.setText("连接服务器超时，请检查网络后重试");
					car_style_picture_tv.setVisibility(View.VISIBLE);
				} else {
					// Rolls back the increment made by the scroll listener, so the next scroll to
					// the end retries the same page; a failed page 3 leaves pageIndex at 2, and
					// the retry asks for 3 again.
					pageIndex--;
					listview_loading_llyt.setVisibility(View.GONE);
					Toast.makeText(CarStylePictureActivity.this, "连接服务器超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			// Runs for every message, so a new page can be requested after either outcome.
			isLoading = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_style_picture_main);

		// The intent must carry extras: id and name go into the request and the title, and
		// colorInfo is a JSON array of colors.
		id = getIntent().getExtras().getInt("id");
		name = getIntent().getExtras().getString("name");
		colorInfo = getIntent().getExtras().getString("colorInfo");
		car_style_picture_tv_title.setText(name);
		// Posted so it runs after layout, when frame.top gives the status bar height that later
		// sizes the big-image dialog.
		car_style_picture_tv_title.post(new Runnable() {
			@Override
			public void run() {
				Rect frame = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				statusBarHeight = frame.top;
			}
		});
		
		car_style_picture_pw.setText("loading");
		car_style_picture_pw.spin();

		// Starts with no data; handler fills it through refreshDatas once the first page arrives.
		carPictureAdapter = new CarStylePictureAdapter(this, null, car_style_picture_gv);
		car_style_picture_gv.setAdapter(carPictureAdapter);
		car_style_picture_gv.setOnScrollListener(new GridViewOnScrollListener());
		car_style_picture_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showBigImage(position);
			}
		});

		// This null entry is the all-colors choice at position 0 of the color menu.
		colorList.add(null);
		try {
			ObjectMapper om = new ObjectMapper();
			JSONArray jsonArray = new JSONArray(colorInfo);
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element is turned back into a JSON string and mapped by Jackson into a
				// CarStyleColor.
				JSONObject jObject = jsonArray.getJSONObject(i);
				String object = jObject.toString();
				CarStyleColor carStyleColor = new CarStyleColor();
				carStyleColor = om.readValue(object, CarStyleColor.class);
				colorList.add(carStyleColor);
			}
		} catch (JSONException e) {
			// A parse error ends the loop and is only printed. Colors parsed before it stay in
			// colorList, and if there are none the color button shows a toast instead of the menu.
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Loads page 1 of the default part with all colors.
		initData();
	}

	/**
	 * 初始化数据
	 */
	@SuppressLint("HandlerLeak")
	private void initData() {
		// Each call takes a new sequence number, and the anonymous Handler captures it to compare
		// with the field when the reply arrives.
		final int seq = ++requestSeq;
		getCarPicture = new AsyncHttpGetCarStylePicture(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Replies to requests made before the latest one are dropped.
				if (seq == requestSeq) {
					// Calls the shared handler's handleMessage directly instead of posting again,
					// so the reply is processed at once on this Handler's thread.
					handler.handleMessage(msg);
				}
			}
		});
		// pageIndex is 1-based, pageSize stays at 20 and colorId 0 asks for all colors.
		getCarPicture.setParams(id, part, colorId, pageIndex, pageSize);
		getCarPicture.getPicture();
	}
	
	
	@SuppressLint("InflateParams")
	private void initMenu() {
		// Built once, on the first tap of the color button with colors present; later taps only
		// show or hide the popup.
		View popView = getLayoutInflater().inflate(R.layout.menu_pop_main, null);
		GridView menu_pop_gv = (GridView) popView.findViewById(R.id.menu_pop_gv);
		CarStyleColorAdapter carStyleColorAdapter = new CarStyleColorAdapter(this, colorList);
		menu_pop_gv.setAdapter(carStyleColorAdapter);
		menu_pop_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the null entry, so it maps to colorId 0 without calling getId.
				if(position == 0) {
					colorId = 0;
				} else {
					colorId = colorList.get(position).getId();
				}
				menuPop.dismiss();
				
				
				car_style_picture_pw.spin();
				car_style_picture_pw.setVisibility(View.VISIBLE);
				car_style_picture_gv.setVisibility(View.GONE);
				car_style_picture_tv.setVisibility(View.GONE);
				// Same reset as a part switch: loaded pictures are dropped and paging restarts
				// from page 1 with the new colorId, keeping the current part.
				dataList.clear();
				pageIndex = 1;
				isLoading = false;
				isMore = true;
				
				initData();
			}
		});

		// Full width and as tall as its content; onClick shows it below the top bar.
		menuPop = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		menuPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent_pop));
		menuPop.setAnimationStyle(R.style.MenuAnim);
		menuPop.setFocusable(true);
		menuPop.update();
	}

	/**
	 * 下载大图
	 */
	private void downloadPic(final String picUrl) {
		// Network and file work run on a new thread, and results reach the UI only through
		// downloadHandler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection mHttpURLConnection = null;
				InputStream httpInputStream = null;
				FileOutputStream fos = null;
				try {
					URL url = new URL(picUrl);
					mHttpURLConnection = (HttpURLConnection) url.openConnection();
					mHttpURLConnection.setRequestMethod("GET");
					mHttpURLConnection.setDoInput(true);
					mHttpURLConnection.setRequestProperty("Charset", "UTF-8");
					httpInputStream = mHttpURLConnection.getInputStream();
					// Creates <rootDir>/download if it is missing, before the file is opened.
					File pifFile = new File(LocalApplication.rootDir, "/download");
					if (!pifFile.exists()) {
						pifFile.mkdirs();
					}
					// Each download gets a timestamp name from getImgName under rootDir/download.
					fos = new FileOutputStream(LocalApplication.rootDir + "/download/" + getImgName());
					// Copies the response in chunks of at most 10 bytes until read returns -1 at
					// end of stream.
					byte[] buffer = new byte[10];
					int count = 0;
					while ((count = httpInputStream.read(buffer)) != -1) {
						fos.write(buffer, 0, count);
					}
					fos.close();
					httpInputStream.close();
					// Only reached after the whole stream has been written. Failures are printed
					// and send message 0, so a failure toast is shown instead.
					downloadHandler.sendEmptyMessage(1);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					downloadHandler.sendEmptyMessage(0);
				} catch (ProtocolException e) {
					e.printStackTrace();
					downloadHandler.sendEmptyMessage(0);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					downloadHandler.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
					downloadHandler.sendEmptyMessage(0);
				} finally {
					// Runs on success and failure alike, so streams are closed and the connection
					// is released even when an exception left them open.
					StorageUtil.closeQuietly(fos);
					StorageUtil.closeQuietly(httpInputStream);
					if (mHttpURLConnection != null) {
						mHttpURLConnection.disconnect();
					}
				}
			}
		}).start();
	}
	
	/**
	 * 图片格式化后名称
	 */
	private String getImgName() {
		// A timestamp at one-second resolution from the device clock, 14 digits, followed by the
		// .jpg suffix.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		Date date = new Date();
		return sdf.format(date) + ".jpg";
	}

	/**
	 * 查看大图
	 */
	@SuppressLint("InflateParams")
	public void showBigImage(final int position) {
		// The download target starts at the tapped picture, and the page listener moves it as the
		// user swipes.
		downloadPosition = position;
		// A new dialog and layout are built on every call.
		bigImageDialog = new Dialog(this, R.style.Customdialog);
		View layout = LayoutInflater.from(this).inflate(R.layout.car_picture_big_main, null);

		LinearLayout car_picture_llyt_top = (LinearLayout) layout.findViewById(R.id.car_picture_llyt_top);
		LinearLayout car_picture_llyt_bottom = (LinearLayout) layout.findViewById(R.id.car_picture_llyt_bottom);
		LinearLayout car_picture_llyt_back = (LinearLayout) layout.findViewById(R.id.car_picture_llyt_back);
		LinearLayout car_picture_llyt_download = (LinearLayout) layout.findViewById(R.id.car_picture_llyt_download);
		HackyViewPager car_picture_vp = (HackyViewPager) layout.findViewById(R.id.car_picture_vp);
		TextView car_picture_tv_num = (TextView) layout.findViewById(R.id.car_picture_tv_num);
		TextView car_picture_tv_big = (TextView) layout.findViewById(R.id.car_picture_tv_big);
		
		car_picture_llyt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bigImageDialog.dismiss();
			}
		});
		
		car_picture_llyt_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(CarStylePictureActivity.this, "开始下载图片", Toast.LENGTH_SHORT).show();
				// Reads downloadPosition at tap time, so it saves the picture on screen, not
				// necessarily the one first opened.
				downloadPic(dataList.get(downloadPosition).getUrl());
			}
		});
		
		car_picture_tv_big.setText(dataList.get(position).getDesc());
		// The adapter gets the top and bottom bars so that a tap on a photo can hide or show them.
		car_picture_vp.setAdapter(new ViewPagerAdapter(car_picture_llyt_top, car_picture_llyt_bottom));
		car_picture_vp.setCurrentItem(position);
		car_picture_vp.setOnPageChangeListener(new ViewPagerChangeListener(car_picture_tv_big, car_picture_tv_num));
		// The counter is 1-based: tapping position 4 with 20 pictures loaded shows 5/20.
		car_picture_tv_num.setText((position + 1) +"/"+ dataList.size());
		// The dialog fills the screen below the status bar. For example, a screenHeight of 1920 with a
		// 75 px status bar gives a height of 1845.
		bigImageDialog.setContentView(layout, new LinearLayout.LayoutParams(LocalApplication.getInstance().screenW, LocalApplication.getInstance().screenHeight - statusBarHeight));
		bigImageDialog.show();
	}
	
	/**
	 * Target of the click attribute in the ViewInject annotations; it dispatches on the view id.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.car_style_picture_llyt_back:
			finish();
			break;
		case R.id.car_style_picture_llyt_color:
			// More than one entry means at least one real color besides the null all-colors entry.
			if(colorList.size() > 1) {
				if (menuPop != null) {
					if (menuPop.isShowing()) {
						menuPop.dismiss();
					} else {
						menuPop.showAsDropDown(car_style_picture_llyt_top);
					}
				} else {
					initMenu();
					menuPop.showAsDropDown(car_style_picture_llyt_top);
				}
			} else {
				Toast.makeText(this, "无颜色选项", Toast.LENGTH_SHORT).show();
			}
			break;
		// The four part tabs follow one pattern: highlight the tapped tab, clear the others, show
		// the spinner, drop loaded pictures, set part and reload page 1 with the current colorId.
		case R.id.car_style_picture_tv_appearance:
			car_style_picture_tv_appearance.setBackgroundResource(R.drawable.car_detail_ic_selected);
			car_style_picture_tv_interior.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			car_style_picture_tv_space.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			car_style_picture_tv_official.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			car_style_picture_tv_appearance.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
			car_style_picture_tv_interior.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			car_style_picture_tv_space.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			car_style_picture_tv_official.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			
			car_style_picture_pw.spin();
			car_style_picture_pw.setVisibility(View.VISIBLE);
			car_style_picture_tv.setVisibility(View.GONE);
			car_style_picture_gv.setVisibility(View.GONE);
			dataList.clear();
			part = 1;
			pageIndex = 1;
			// isLoading is cleared so scroll loading is not blocked, and a late reply to the
			// previous request is dropped by the sequence check in initData.
			isLoading = false;
			isMore = true;
			initData();
			break;
		case R.id.car_style_picture_tv_interior:
			car_style_picture_tv_interior.setBackgroundResource(R.drawable.car_detail_ic_selected);
			car_style_picture_tv_appearance.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			car_style_picture_tv_space.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			car_style_picture_tv_official.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			car_style_picture_tv_interior.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
			car_style_picture_tv_appearance.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			car_style_picture_tv_space.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			car_style_picture_tv_official.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			
			car_style_picture_pw.spin();
			car_style_picture_pw.setVisibility(View.VISIBLE);
			car_style_picture_tv.setVisibility(View.GONE);
			car_style_picture_gv.setVisibility(View.GONE);
			dataList.clear();
			part = 2;
			pageIndex = 1;
			isLoading = false;
			isMore = true;
			initData();
			break;
		case R.id.car_style_picture_tv_space:
			car_style_picture_tv_space.setBackgroundResource(R.drawable.car_detail_ic_selected);
			car_style_picture_tv_interior.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			car_style_picture_tv_appearance.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			car_style_picture_tv_official.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			car_style_picture_tv_space.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
			car_style_picture_tv_interior.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			car_style_picture_tv_appearance.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			car_style_picture_tv_official.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			
			car_style_picture_pw.spin();
			car_style_picture_pw.setVisibility(View.VISIBLE);
			car_style_picture_tv.setVisibility(View.GONE);
			car_style_picture_gv.setVisibility(View.GONE);
			dataList.clear();
			part = 3;
			pageIndex = 1;
			isLoading = false;
			isMore = true;
			initData();
			break;
		case R.id.car_style_picture_tv_official:
			car_style_picture_tv_official.setBackgroundResource(R.drawable.car_detail_ic_selected);
			car_style_picture_tv_interior.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			car_style_picture_tv_space.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			car_style_picture_tv_appearance.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			car_style_picture_tv_official.setTextColor(getResources().getColor(R.color.car_detail_cl_choose));
			car_style_picture_tv_interior.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			car_style_picture_tv_space.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			car_style_picture_tv_appearance.setTextColor(getResources().getColor(R.color.car_detail_cl_unchoose));
			
			car_style_picture_pw.spin();
			car_style_picture_pw.setVisibility(View.VISIBLE);
			car_style_picture_tv.setVisibility(View.GONE);
			car_style_picture_gv.setVisibility(View.GONE);
			dataList.clear();
			part = 6;
			pageIndex = 1;
			isLoading = false;
			isMore = true;
			initData();
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the next page when the grid comes to rest with its last loaded item visible.
	 */
	private class GridViewOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// With 20 pictures loaded, a first visible item of 12 and 8 visible items give
			// lastItem 20, so an idle stop requests page 2.
			if (lastItem == dataList.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (isMore && !isLoading) {
					// Set before the request so that later idle events do nothing until handler
					// clears it.
					isLoading = true;
					listview_loading_llyt.setVisibility(View.VISIBLE);
					pageIndex++;
					initData();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount;
		}
	}

	/**
	 * 适配器
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		
		/**
		 * The top and bottom bars of the dialog, which are toggled together.
		 */
		LinearLayout topLayout;
		LinearLayout bottomLayout;
		/**
		 * One flag for all pages, so the bars keep their state while the user swipes.
		 */
		boolean isShow = true;
		
		public ViewPagerAdapter(LinearLayout topLayout, LinearLayout bottomLayout) {
			this.topLayout = topLayout;
			this.bottomLayout = bottomLayout;
		}
		
		@Override
		public int getCount() {
			// Counts only the pictures loaded so far, so the viewer cannot reach pictures beyond
			// them.
			return dataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = getLayoutInflater().inflate(R.layout.car_picture_big_item, null);
			final PhotoView car_picture_iv_item = (PhotoView) view.findViewById(R.id.car_picture_iv_item);
			car_picture_iv_item.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					if(!isShow) {
						topLayout.setVisibility(View.VISIBLE);
						bottomLayout.setVisibility(View.VISIBLE);
						isShow = true;
					} else {
						topLayout.setVisibility(View.GONE);
						bottomLayout.setVisibility(View.GONE);
						isShow = false;
					}
				}
			});
			
			// The picture URL is set as the view tag, then loading starts at the screen width.
			car_picture_iv_item.setTag(dataList.get(position).getUrl());
			AsyncImageLoader.getInstance(CarStylePictureActivity.this).loadBitmaps(view, car_picture_iv_item, dataList.get(position).getUrl(), LocalApplication.getInstance().screenW, 0);
			// The inflated page itself is returned as the key, which is why isViewFromObject
			// compares by identity.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			// Removes the page view that instantiateItem added, using the view returned as its
			// key.
			container.removeView(view);
		}

	}
	
	/**
	 * Keeps the counter, the description and the download target in step with the visible page.
	 */
	private class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {
		
		TextView textView;
		TextView car_picture_tv_num;
		
		public ViewPagerChangeListener(TextView textView, TextView car_picture_tv_num) {
			this.textView = textView;
			this.car_picture_tv_num = car_picture_tv_num;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Updating downloadPosition here makes the download button save the page in view.
			downloadPosition = position;
			car_picture_tv_num.setText((position + 1) +"/"+ dataList.size());
			textView.setText(dataList.get(position).getDesc());
		}
	}
}
