/*
 * Shows a topic detail screen from the "aid", "shareTitle" and "shareImage" intent extras, with a
 * header (digest text and banner image) above a list of project entries. The topic is fetched when
 * the screen is created and again on each pull-to-refresh. A successful response fills the header,
 * replaces the list rows and stores pid and shareUrl in fields. It then invalidates the options
 * panel so onPrepareOptionsMenu can show or hide the sign-up item (id 1) and the share item (id 2)
 * from those fields. Tapping a row opens a news detail only when the row's t_id is 0.
 */
package com.norvitix.activity.cnews;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.adapter.SpecialListAdapter;
import com.norvitix.activity.EventActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.ShareImageAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.api.NewsApi;
import com.norvitix.entity.Special;
import com.norvitix.entity.SpecialList;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.ProgressWheel;
import com.norvitix.view.xlistview.XListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 专题活动详情页
 */
public class SpecialAction extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private View rootLayout = null;
	private XListView listView;
	private View headView;
	private TextView headText;
	private ImageView headImage;
	private SpecialListAdapter adapter;
	/**
	 * The adapter holds this same list, so loadData replaces its contents in place instead of
	 * assigning a new list.
	 */
	private ArrayList<SpecialList> specialLists = new ArrayList<SpecialList>();
	private ProgressWheel progressWheel;
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd :HH:mm");
	private Special special;
	private String articleId;
	private String pid;
	private String shareUrl;
	private String shareTitle;  //分享的标题
	private String shareImage;  //分享的图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_action);
		// Passed to getProDetail on every load; it stays null if the launching intent has no "aid"
		// extra.
		this.articleId = this.getIntent().getStringExtra("aid");
		this.shareTitle = this.getIntent().getStringExtra("shareTitle");
		this.shareImage = this.getIntent().getStringExtra("shareImage");
		initUIAcionBar("专题活动");
		initViews();
		initListView();
		loadData();
	}

	private void initViews() {
		rootLayout = this.findViewById(R.id.special_root_layout);
		listView = (XListView) findViewById(R.id.special_listview);
		progressWheel = (ProgressWheel) findViewById(R.id.special_progressbar);
		headView = getLayoutInflater().inflate(R.layout.special_head_item,
				null);
		headImage = (ImageView) headView.findViewById(R.id.special_head_item_image);
		headText = (TextView) headView.findViewById(R.id.special_head_item_text);
	}

	private void initListView() {
		// The content stays hidden until the first response; both the success and failure
		// callbacks make it visible.
		rootLayout.setVisibility(View.INVISIBLE);
		listView.setOnItemClickListener(this);
		listView.setRefreshTime(dateFormat.format(new Date()));
		// Load-more is off and onLoadMore below is empty, so the only reload path is
		// pull-to-refresh, which fetches the whole topic again.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		// The header is added before setAdapter; on older platform versions ListView rejects
		// headers added after an adapter is set.
		listView.addHeaderView(headView);
		adapter = new SpecialListAdapter(mContext, specialLists);
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				loadData();
				
			}

			@Override
			public void onLoadMore() {
				
			}
		});
		
	}

	private void loadData() {
		final NewsApi api = NewsApi.newInstance();
		api.getProDetail(articleId, new ResponseCallback() {
			@Override
			public void onFailure(String response) {
				rootLayout.setVisibility(View.VISIBLE);
				progressWheel.setVisibility(View.GONE);
				listView.stopRefresh();
				Toast.makeText(mContext, "加载失败，请下拉重试", Toast.LENGTH_SHORT).show();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object datas) {
				// The cast assumes getProDetail delivers the raw JSON text as a String.
				String jsonString = (String) datas;
				rootLayout.setVisibility(View.VISIBLE);
				progressWheel.setVisibility(View.GONE);
				listView.setRefreshTime(dateFormat.format(new Date()));
				listView.stopRefresh();
				try {
					special = NewsApi.parseValue(jsonString, "article",
							Special.class);
					ArrayList<SpecialList> list = (ArrayList<SpecialList>) NewsApi
							.parseList(jsonString, "project",
									SpecialList.class);
					pid = NewsApi.parseValue(jsonString, "pid", String.class);
					shareUrl = NewsApi.parseValue(jsonString, "shareUrl", String.class);
	
					// Clearing before addAll makes a refresh replace the rows rather than append
					// duplicates.
					specialLists.clear();
					specialLists.addAll(list);
					adapter.notifyDataSetChanged();
					headText.setText("        \t\t" + special.digest);
					
					String imageUrl = special.extended_pic1; 
					//图片地址中带有 &w宽&h高，按屏幕宽度等比算出图片高度
					if(!TextUtils.isEmpty(imageUrl) && imageUrl.contains("&w")){
						// The width is the text between "&w" and "&h", and the height runs from
						// "&h" to the last dot. For a URL ending "&w640&h360.jpg", that gives
						// width 640 and height 360.
						String _width = imageUrl.substring(imageUrl.indexOf("&w")+2, imageUrl.indexOf("&h"));
						String _height = imageUrl.substring(imageUrl.indexOf("&h")+2, imageUrl.lastIndexOf("."));
						int width = Integer.valueOf(_width); 
						int height = Integer.valueOf(_height); 
						// The ratio is computed as a float so it keeps its fraction. With 360/640
						// and a screen width of 1080, the result is 0.5625 * 1080 = 607.5,
						// truncated to 607; integer division would have given 0.
						int scaledHeight = (int)( (height * 1.0f / width) * mApp.screenWidth);
						int screenWidth = mApp.screenWidth;
						// The minimum size reserves the proportional space in the header before
						// the image finishes loading.
						headImage.setMinimumHeight(scaledHeight);
						headImage.setMinimumWidth(screenWidth);
						ImageDisplayUtils.displayUnscaled(headImage, imageUrl);
					}
					// Invalidating the panel makes the framework call onPrepareOptionsMenu again
					// with the newly parsed pid and shareUrl.
					if(!TextUtils.isEmpty(pid) && !pid.equals("0"))
						getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
					
					if(!TextUtils.isEmpty(shareUrl))
						getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据解析失败", Toast.LENGTH_SHORT).show();
				}
			}

		});

	}

	/**
	 * 在ActionBar中初始化menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both items start with empty titles; onPrepareOptionsMenu gives them titles or hides
		// them, and onOptionsItemSelected dispatches on these ids.
		menu.add(Menu.NONE, 2, Menu.NONE, "")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, 1, Menu.NONE, "").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * menu选项的点击监听
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case 2:
			intent = new Intent(this, ShareImageAction.class);
			intent.putExtra("shareTitle", shareTitle);
			intent.putExtra("url", shareUrl);
			intent.putExtra("image", shareImage);
			// Type 1 is passed unchanged to the share screen.
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case 1:
			(intent = new Intent(this, EventActivity.class)).putExtra("id",
					pid);
			// The sign-up screen receives the parsed pid as "id" and a fixed cid of 0.
			intent.putExtra("cid", 0);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 在菜单选项显示之前会被调用，无活动则隐藏报名item，无分享地址则隐藏分享item
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// An empty pid or "0" means there is no event to sign up for, so item 1 is hidden. Before
		// the first load both fields are null, so both items start hidden.
		if(!TextUtils.isEmpty(pid) && !pid.equals("0"))
			menu.findItem(1).setTitle("立即报名");
		else
			menu.findItem(1).setVisible(false);
		if(!TextUtils.isEmpty(shareUrl))
			menu.findItem(2).setTitle("分享");
		else
			menu.findItem(2).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0 and 1 are treated as header rows, so a data row sits at position minus 2;
		// for example, position 2 maps to specialLists index 0.
		if(position>1){
			SpecialList value = specialLists.get(position-2);
			// Rows with any other t_id ignore the tap; the row's id is converted to an Integer
			// extra.
			if (value.t_id == 0) {
				Intent intent = new Intent(mContext, NewsDetailAction.class);
				intent.putExtra("id", Integer.valueOf(value.id));
				startActivity(intent);
			}
		}
	}
}
