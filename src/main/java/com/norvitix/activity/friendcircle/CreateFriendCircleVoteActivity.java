/*
 * Builds a "help me choose a car" vote post. The user writes a message, picks two to four
 * different car models through SelectCarAction and picks a duration through VoteTimeActivity. The
 * chosen cars live in selectedCars, and the grid adapter holds that same list, so every add or
 * delete here only needs a notifyDataSetChanged. onActivityResult tells the two pickers apart by
 * request code: 1 is the duration and 100 is a car. On submit, the model IDs, message and days go
 * to the publish endpoint; on success a refresh broadcast is sent and the screen closes.
 */
package com.norvitix.activity.friendcircle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.dialog.PromptDialog;
import com.norvitix.entity.AddAutoCar;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.DisplayCompleteGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreateFriendCircleVoteActivity extends BaseActivity implements
		TextWatcher, AdapterView.OnItemClickListener, VotePictureAdapter.OnVotePictureDeleteListener, 
			PromptDialog.PromptListener{

	private EditText editText;
	private TextView wordCountText;
	private DisplayCompleteGridView carGridView;
	/**
	 * Found in the custom action bar view by initUIAcionBar, not in the content layout; its colour
	 * shows whether the post looks ready.
	 */
	private TextView submitButton;
	private LinearLayout timeLayout;
	private TextView timeText;
	/**对应的时间内容*/
	private int days;
	/**已经选中的车辆*/
	private List<AddAutoCar> selectedCars = new ArrayList<AddAutoCar>();
	/**对应的gridview的适配器*/
	private VotePictureAdapter adapter;
	/**是否退出本页面的对话框*/
	private PromptDialog exitDialog;
	
	/**选中车的cppid*/
	private String selectedCppId;
	/**选中的cppname*/
	private String selectedCppName;
	/**选中的cpp_DID(车型ID)*/
	private String selectedCppDid;
	/**选中的cpp_DName(车型名称)*/
	private String selectedCppDName;
	/**选中的img(车型图片)*/
	private String selectedImg;
	/**选中的price*/
	private String selectedPrice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_create_friend_circle_vote);
	    initUIAcionBar("帮我选车");
	    initViews();
	    bindListeners();
	    
	    // The adapter gets the same selectedCars list rather than a copy, and this activity as the
	    // listener, so grid delete taps come back to onDelete.
	    adapter = new VotePictureAdapter(mContext, selectedCars, this);
	    carGridView.setAdapter(adapter);
	}
	
	@Override
	public void initUIAcionBar(String title) {
		actionBar = getActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(false);
	    actionBar.setDisplayShowCustomEnabled(true);
	    View view = getLayoutInflater().inflate(R.layout.create_circle_actionbar, null);
	    actionBar.setCustomView(view);
	    view.findViewById(R.id.create_circle_actionbar_back_layout)
	    		.setOnClickListener(this);
	    submitButton = (TextView) view
	    			.findViewById(R.id.create_circle_actionbar_submit);
	    submitButton.setOnClickListener(this);
	    TextView textView = (TextView) view
	    			.findViewById(R.id.create_circle_actionbar_title);
	    textView.setText(title);
	}
	
	private void initViews() {
		editText = (EditText) findViewById(R.id.create_friend_circle_vote_edit);
		wordCountText = (TextView) findViewById(R.id.create_friend_circle_vote_num);
		carGridView = (DisplayCompleteGridView) findViewById(R.id.create_friend_circle_vote_gridview);
		timeLayout = (LinearLayout) findViewById(R.id.create_friend_circle_vote_time_layout);
		timeText = (TextView) findViewById(R.id.create_friend_circle_vote_time);
	}
	
	private void bindListeners() {
		editText.addTextChangedListener(this);
		carGridView.setOnItemClickListener(this);
		timeLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_friend_circle_vote_time_layout:
			// Request code 1 marks the duration picker in onActivityResult.
			startActivityForResult(new Intent(mContext, VoteTimeActivity.class), 1);
			break;
		case R.id.create_circle_actionbar_back_layout:
			onBackPressed();
			break;
		case R.id.create_circle_actionbar_submit:
			// At least two cars are required; text alone never reaches submitVote, so selectedCars
			// is never empty inside it.
			if(selectedCars.size() < 2){
				showToast("请至少选择2款不同车辆");
			}else{
				submitVote();
			}
			break;
		default:break;
		}
	}
	
	private void submitVote() {
		showProcessDilaog();
		NetworkRequest request = NetworkRequest.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", LocalApplication.getInstance().prefs.getString("token", ""));
		params.put("type", "3");
		// Joins model IDs with a trailing comma and then cuts the last character, e.g. IDs 11 and
		// 25 build "11,25," and send "11,25"; the two-car check keeps substring's end index from
		// going negative.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < selectedCars.size(); i++) {
			sb.append(selectedCars.get(i).cpp_DID).append(",");
		}
		String cppDids = sb.toString();
		params.put("cppdids", cppDids.substring(0, cppDids.length()-1));
		params.put("message", editText.getText().toString());
		// days stays 0 if no duration was ever picked, the same value the label mapping shows as
		// permanent.
		params.put("days", days + "");
		
		HashMap<String, File> fileParams = new HashMap<String, File>();
		request.fetchWithCallback(ApiEndpoints.fcircleNewPublishUrl, 
				params, fileParams, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				showToast("发帖成功");
				dissmissDialog();
				// Sent before finish so any receiver of this action can reload and show the new
				// post.
				Intent intent = new Intent("com.circle_list.refresh");
				sendBroadcast(intent);
				finish();
			}
			@Override
			public void onFailure(String error) {
				showToast(error);
				dissmissDialog();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Whitespace-only text counts as empty; a screen with no text and no cars closes at once,
		// anything else asks first and only onConfirm closes it.
		if(TextUtils.isEmpty(editText.getText().toString().trim()) 
				&& selectedCars.size() == 0){
			hiddenSoftInputmethod(editText);
			finish();
		}else{
			exitDialog = new PromptDialog(mContext, "是否退出圈子编辑？", this);
			exitDialog.show();
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Counts raw length including spaces, e.g. "hi " shows 3/140.
		wordCountText.setText(editText.getText().toString().length() + "/140");
		// Red as soon as there is non-blank text or at least two cars; grey only when both are
		// missing.
		if(editText.getText().toString().trim().length() < 1 && selectedCars.size() < 2){
			submitButton.setTextColor(getResources().getColor(R.color.gray_color));
		}else{
			submitButton.setTextColor(getResources().getColor(R.color.red));
		}
		if (editText.getText().toString().length() == 140) {
			showToast("最大内容字数为140字");
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only a tap on the cell just past the last chosen car opens the picker, and only below
		// four cars, e.g. with two cars position 2 opens it while positions 0 and 1 do nothing.
		if(selectedCars.size() < 4 && position == selectedCars.size()){
			startActivityForResult(new Intent(mContext, SelectCarAction.class), 100);
		}
	}

	@Override
	public void onDelete(int position) {
		// The position comes from the adapter and indexes the shared list directly.
		selectedCars.remove(position);
		adapter.notifyDataSetChanged();;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// A missing extra gives 1; a value outside 0, 1, 3, 7 and 30 is still stored in
				// days but leaves the label as it was.
				days = data.getIntExtra("time", 1);
				//0是永久，1是1天，3是3天，7是7天，30是一个月
				switch (days) {
				case 0:
					timeText.setText("永久");
					break;
				case 1:
					timeText.setText("一天");
					break;
				case 3:
					timeText.setText("三天");
					break;
				case 7:
					timeText.setText("一周");
					break;
				case 30:
					timeText.setText("一个月");
					break;
				}
			}
			break;
		case 100:
			if(resultCode == RESULT_OK){
				// The selected fields are filled before the duplicate check, so they hold the
				// latest pick even when it is rejected.
				selectedCppId = data.getStringExtra("cppId");
				selectedCppName = data.getStringExtra("cppName");
				selectedCppDid = data.getStringExtra("cpp_DID");
				selectedCppDName = data.getStringExtra("cpp_DName");
				selectedImg = data.getStringExtra("img");
				selectedPrice = data.getStringExtra("price");
				
				AddAutoCar car = new AddAutoCar();
				car.cppId = selectedCppId;
				car.cppName = selectedCppName;
				car.cpp_DID = selectedCppDid;
				car.cpp_DName = selectedCppDName;
				car.img = selectedImg;
				car.price = selectedPrice;
				
				for (AddAutoCar temCar : selectedCars) {
					// Duplicates are matched by model ID (cpp_DID); the early return skips both
					// the add and the button recolour.
					if(temCar.cpp_DID.equals(selectedCppDid)){
						showToast("请不要选择相同车型");
						return;
					}
				}
				
				selectedCars.add(car);
				adapter.notifyDataSetChanged();
				//判断是否改变发布button颜色
				if(selectedCars.size() >= 2){
					submitButton.setTextColor(getResources().getColor(R.color.red));
				}else{
					submitButton.setTextColor(getResources().getColor(R.color.gray_color));
				}
			}
			break;
		}
	}

	@Override
	public void onConfirm() {
		finish();
	}
	
}
