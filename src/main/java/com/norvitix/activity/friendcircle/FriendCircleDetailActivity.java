/*
 * Shows one friend-circle post with its comments and lets the user like, follow, share, delete,
 * report, vote on it and reply to it. The intent's "type" extra picks one of three header layouts
 * (plain post, two-car vote, vote list), which sits above the comment XListView; circleType then
 * steers every later UI update. loadCircleDetail fills circleBean and commentList, which every
 * other action reads. Likes and follows patch circleBean and the header in place, while votes and
 * new comments fetch the whole detail again. Pull-up loading appends further comment pages by
 * pageNum, and finish broadcasts the final circleBean so other screens can refresh.
 */
package com.norvitix.activity.friendcircle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.ImageScanAction;
import com.norvitix.activity.R;
import com.norvitix.activity.ShareAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.circle.CirclePictureAdapter;
import com.norvitix.activity.circle.ReportPopupWindow;
import com.norvitix.activity.msg.CircleReplyDialog;
import com.norvitix.application.LocalApplication;
import com.norvitix.dialog.CustomDialog;
import com.norvitix.entity.CarStylePicture;
import com.norvitix.entity.FriendCircleBean;
import com.norvitix.entity.FriendCircleCommentBean;
import com.norvitix.entity.FriendCircleVoteBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.DisplayCompleteGridView;
import com.norvitix.view.DisplayCompleteListView;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity acts as its own dismiss, item-click, vote, reply-dialog and list refresh/load
 * callback, so those dialogs and views call straight back into the methods below.
 */
public class FriendCircleDetailActivity extends BaseActivity implements
		DialogInterface.OnDismissListener, AdapterView.OnItemClickListener,
		VoteAdapter.OnVoteClickListener, CircleReplyDialog.ReplyCallback,
		XListView.IXListViewListener {

	private LinearLayout replyLayout;
	private TextView replyContentText;
	private CircleReplyDialog commentDialog;
	private TextView replySubmitText;
	private XListView commentListView;
	/**
	 * Shared with CommentAdapter by reference: loadCircleDetail replaces its contents with the
	 * first page, and loadMoreComments appends later pages, each followed by notifyDataSetChanged.
	 */
	private List<FriendCircleCommentBean> commentList = new ArrayList<FriendCircleCommentBean>();
	private CommentAdapter commentAdapter;

	private TextView voteTwoContentText;
	private ImageView voteTwoZanImage;
	private TextView voteTwoZanNumText;
	private ImageView voteTwoShareImage;
	private ImageView voteTwoDeleteImage;
	private ImageView voteTwoReportImage;
	private TextView voteTwoCommentText;
	private ImageView voteFourHeadImage;
	private TextView voteFourNameText;
	private TextView voteFourAdviserText;
	private TextView voteFourTimeText;
	private TextView voteFourFollowText;
	private DisplayCompleteListView voteFourListView;
	private TextView voteFourContentText;
	private ImageView voteFourZanImage;
	private TextView voteFourZanNumText;
	private ImageView voteFourShareImage;
	private ImageView voteFourDeleteImage;
	private ImageView voteFourReportImage;
	private TextView voteFourCommentText;
	/**
	 * Only the header for the current circleType is inflated (headView, voteTwoHeadView or
	 * voteFourHeadView); the other two and their child views stay null.
	 */
	private View headView;
	private VoteAdapter voteAdapter;

	/**
	 * Hint passed to the next CircleReplyDialog: either the default "post a comment" text or
	 * "reply:" plus a comment author's nick.
	 */
	private String replyHint;
	/**
	 * cid of the comment being replied to; 0 means a top-level comment, and postComment only sends
	 * parentid when this is above 0.
	 */
	private int replyParentId;
	/**
	 * Unsent draft saved by the reply dialog through onDraftSaved; an empty value decides whether
	 * the bar and hint reset on dismiss.
	 */
	private String pendingComment = "";
	/**
	 * 1 for a plain post, 2 for the two-car vote header, 3 for the vote-list header; any other
	 * value attaches no header.
	 */
	private int circleType;
	private String circleId;
	/**
	 * Null until the first detail request succeeds, which is why each click branch checks it
	 * before use.
	 */
	private FriendCircleBean circleBean;
	private CustomDialog deleteDialog;
	// follow state when the detail was loaded, compared on finish
	private int originalWatchedState;
	/**
	 * Set only in finish, just before the broadcast that carries it.
	 */
	private FriendCircleBean lastCircle;
	private CirclePictureAdapter picAdapter;
	private ReportPopupWindow reportPopup;
	/**
	 * Comment page most recently requested; onRefresh resets it to 1, and onLoadMore advances it
	 * before loadMoreComments reads it.
	 */
	private int pageNum=1;
	/**
	 * Set after a comment is posted so the next detail load scrolls to the list's first item;
	 * refresh and voting clear it.
	 */
	private boolean needScrollToTop;

	private View voteTwoHeadView;
	private View voteFourHeadView;
	private ImageView headImage;
	private TextView nameText;
	private TextView adviserText;
	private TextView timeText;
	private TextView headFollowText;
	private ImageView picImage;
	private DisplayCompleteGridView picGridView;
	private TextView contentText;
	private ImageView headZanImage;
	private TextView headZanNumText;
	private ImageView headShareImage;
	private ImageView headDeleteImage;
	private ImageView headReportImage;
	private TextView headCommentText;
	private ImageView voteTwoHeadImage;
	private TextView voteTwoNameText;
	private TextView voteTwoAdviserText;
	private TextView voteTwoTimeText;
	private TextView voteTwoFollowText;
	private TextView firstCarNameText;
	private ImageView firstCarImage;
	private TextView firstCarVoteText;
	private TextView firstCarVoteNumText;
	private ProgressBar firstCarProgress;
	private TextView secondCarNameText;
	private ImageView secondCarImage;
	private TextView secondCarVoteText;
	private TextView secondCarVoteNumText;
	private ProgressBar secondCarProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_circle_detail);
		initUIAcionBar("详情");
		// A missing "type" extra falls back to 1, the plain-post header.
		circleType = getIntent().getIntExtra("type", 1);
		circleId = getIntent().getStringExtra("fcid");
		// circleType must be read before initHeaderViews and setListeners, because both switch on
		// it to decide which header views exist.
		initHeaderViews();
		setListeners();
		// The header is added before setAdapter, an order older ListView versions require for
		// header views.
		switch (circleType) {
		case 1:
			commentListView.addHeaderView(headView);
			break;
		case 2:
			commentListView.addHeaderView(voteTwoHeadView);
			break;
		case 3:
			commentListView.addHeaderView(voteFourHeadView);
			break;
		}
		commentAdapter = new CommentAdapter(mContext, commentList);
		commentListView.setAdapter(commentAdapter);
		loadCircleDetail();
	}

	/**
	 * Binds the child views of the one header matching circleType, then the list and the reply
	 * bar, which live in the activity's own layout rather than in the header.
	 */
	private void initHeaderViews() {
		switch (circleType) {
		case 1:
			headView = View.inflate(mContext,R.layout.fragment_friend_circle_detail_head, null);
			headImage = (ImageView) headView.findViewById(R.id.friend_circle_detail_head_head);
			nameText = (TextView) headView.findViewById(R.id.friend_circle_detail_head_name);
			adviserText = (TextView) headView.findViewById(R.id.friend_circle_detail_head_adviser);
			timeText = (TextView) headView.findViewById(R.id.friend_circle_detail_head_time);
			headFollowText = (TextView) headView.findViewById(R.id.friend_circle_detail_head_follow);
			picImage = (ImageView) headView.findViewById(R.id.friend_circle_detail_head_image);
			picGridView = (DisplayCompleteGridView) headView.findViewById(R.id.friend_circle_detail_head_gridview);
			contentText = (TextView) headView.findViewById(R.id.friend_circle_detail_head_content);
			headZanImage = (ImageView) headView.findViewById(R.id.friend_circle_detail_head_zan);
			headZanNumText = (TextView) headView.findViewById(R.id.friend_circle_detail_head_zan_num);
			headShareImage = (ImageView) headView.findViewById(R.id.friend_circle_detail_head_share);
			headDeleteImage = (ImageView) headView.findViewById(R.id.friend_circle_detail_head_delete);
			headReportImage = (ImageView) headView.findViewById(R.id.friend_circle_detail_head_report);
			headCommentText = (TextView) headView.findViewById(R.id.friend_circle_detail_head_comment);
			break;
		case 2:
			voteTwoHeadView = View.inflate(mContext,R.layout.fragment_friend_circle_detail_vote_two_head, null);
			voteTwoHeadImage = (ImageView) voteTwoHeadView.findViewById(R.id.friend_circle_detail_head_vote_two_head);
			voteTwoNameText = (TextView) voteTwoHeadView.findViewById(R.id.friend_circle_detail_head_vote_two_name);
			voteTwoAdviserText = (TextView) voteTwoHeadView.findViewById(R.id.friend_circle_detail_head_vote_two_adviser);
			voteTwoTimeText = (TextView) voteTwoHeadView.findViewById(R.id.friend_circle_detail_head_vote_two_time);
			voteTwoFollowText = (TextView) voteTwoHeadView.findViewById(R.id.friend_circle_detail_head_vote_two_follow);
			firstCarNameText = (TextView) voteTwoHeadView.findViewById(R.id.friend_circle_detail_head_vote_two_one_car_name);
			firstCarImage = (ImageView) voteTwoHeadView.findViewById(R.id.friend_circle_detail_head_vote_two_one_car_image);
			firstCarVoteText = (TextView) voteTwoHeadView.findViewById(R.id.friend_circle_detail_head_vote_two_one_car_vote);
			firstCarVoteNumText = (TextView) voteTwoHeadView.findViewById(R.id.friend_circle_detail_head_vote_two_one_car_vote_num);
			firstCarProgress = (ProgressBar) voteTwoHeadView.findViewById(R.id.friend_circle_detail_head_vote_two_one_car_vote_progressbar);
			secondCarNameText = (TextView) voteTwoHeadView.findViewById(R.id.friend_circle_detail_head_vote_two_two_car_name);
			secondCarImage = (ImageView) voteTwoHeadView.findViewById(R.id.friend_circle_detail_head_vote_two_two_car_image);
			secondCarVoteText = (TextView) voteTwoHeadView.findViewById(R.id.friend_circle_detail_head_vote_two_two_car_vote);
			secondCarVoteNumText = (TextView) voteTwoHeadView.findViewById(R.id.friend_circle_detail_head_vote_two_two_car_vote_num);
			secondCarProgress = (ProgressBar) voteTwoHeadView.findViewById(R.id.friend_circle_detail_head_vote_two_two_car_vote_progressbar);
			voteTwoContentText = (TextView) voteTwoHeadView.findViewById(R.id.friend_circle_detail_head_vote_two_content);
			voteTwoZanImage = (ImageView) voteTwoHeadView.findViewById(R.id.friend_circle_detail_head_vote_two_zan);
			voteTwoZanNumText = (TextView) voteTwoHeadView.findViewById(R.id.friend_circle_detail_head_vote_two_zan_num);
			voteTwoShareImage = (ImageView) voteTwoHeadView.findViewById(R.id.friend_circle_detail_head_vote_two_share);
			voteTwoDeleteImage = (ImageView) voteTwoHeadView.findViewById(R.id.friend_circle_detail_head_vote_two_delete);
			voteTwoReportImage = (ImageView) voteTwoHeadView.findViewById(R.id.friend_circle_detail_head_vote_two_report);
			voteTwoCommentText = (TextView) voteTwoHeadView.findViewById(R.id.friend_circle_detail_head_vote_two_comment);
			break;
		case 3:
			voteFourHeadView = View.inflate(mContext,R.layout.fragment_friend_circle_detail_vote_four_head, null);
			voteFourHeadImage = (ImageView) voteFourHeadView.findViewById(R.id.friend_circle_detail_head_vote_four_head);
			voteFourNameText = (TextView) voteFourHeadView.findViewById(R.id.friend_circle_detail_head_vote_four_name);
			voteFourAdviserText = (TextView) voteFourHeadView.findViewById(R.id.friend_circle_detail_head_vote_four_adviser);
			voteFourTimeText = (TextView) voteFourHeadView.findViewById(R.id.friend_circle_detail_head_vote_four_time);
			voteFourFollowText = (TextView) voteFourHeadView.findViewById(R.id.friend_circle_detail_head_vote_four_follow);
			voteFourListView = (DisplayCompleteListView) voteFourHeadView.findViewById(R.id.friend_circle_detail_head_vote_four_listview);
			voteFourContentText = (TextView) voteFourHeadView.findViewById(R.id.friend_circle_detail_head_vote_four_content);
			voteFourZanImage = (ImageView) voteFourHeadView.findViewById(R.id.friend_circle_detail_head_vote_four_zan);
			voteFourZanNumText = (TextView) voteFourHeadView.findViewById(R.id.friend_circle_detail_head_vote_four_zan_num);
			voteFourShareImage = (ImageView) voteFourHeadView.findViewById(R.id.friend_circle_detail_head_vote_four_share);
			voteFourDeleteImage = (ImageView) voteFourHeadView.findViewById(R.id.friend_circle_detail_head_vote_four_delete);
			voteFourReportImage = (ImageView) voteFourHeadView.findViewById(R.id.friend_circle_detail_head_vote_four_report);
			voteFourCommentText = (TextView) voteFourHeadView.findViewById(R.id.friend_circle_detail_head_vote_four_comment);
			break;
		}
		commentListView = (XListView) findViewById(R.id.fragment_friend_circle_detail_listview);
		replyLayout = (LinearLayout) findViewById(R.id.fragment_friend_circle_detail_reply_layout);
		replyContentText = (TextView) findViewById(R.id.fragment_friend_circle_detail_content);
		replySubmitText = (TextView) findViewById(R.id.fragment_friend_circle_detail_submit);
	}

	/**
	 * Registers this activity for the list callbacks, the reply bar and the header buttons of the
	 * active type only, since the other headers' views are null.
	 */
	public void setListeners() {
		// Loading more stays off until a detail load returns at least 10 comments.
		commentListView.setPullLoadEnable(false);
		commentListView.setXListViewListener(this);
		commentListView.setOnItemClickListener(this);
		replyContentText.setOnClickListener(this);
		replySubmitText.setOnClickListener(this);
		switch (circleType) {
		case 1:
			headImage.setOnClickListener(this);
			headZanImage.setOnClickListener(this);
			headZanNumText.setOnClickListener(this);
			headShareImage.setOnClickListener(this);
			headFollowText.setOnClickListener(this);
			headDeleteImage.setOnClickListener(this);
			headReportImage.setOnClickListener(this);
			break;
		case 2:
			voteTwoHeadImage.setOnClickListener(this);
			voteTwoZanImage.setOnClickListener(this);
			voteTwoZanNumText.setOnClickListener(this);
			voteTwoShareImage.setOnClickListener(this);
			voteTwoFollowText.setOnClickListener(this);
			voteTwoDeleteImage.setOnClickListener(this);
			voteTwoReportImage.setOnClickListener(this);
			break;
		case 3:
			voteFourHeadImage.setOnClickListener(this);
			voteFourZanImage.setOnClickListener(this);
			voteFourZanNumText.setOnClickListener(this);
			voteFourShareImage.setOnClickListener(this);
			voteFourFollowText.setOnClickListener(this);
			voteFourDeleteImage.setOnClickListener(this);
			voteFourReportImage.setOnClickListener(this);
			break;
		}
	}

	/**
	 * Calls BaseActivity's handler first, then dispatches on view id; the plain, two-vote and
	 * vote-list variants of each header button share one branch.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.fragment_friend_circle_detail_content:
			if (circleBean != null) {
				// The default hint is restored only when there is no draft; with a draft, the
				// previous hint (for example a reply target) is kept to match it.
				if (TextUtils.isEmpty(pendingComment)) {
					replyHint = "发表评论";
				}
				commentDialog = new CircleReplyDialog(mContext,
						circleBean.fcid, replyHint, pendingComment,
						replyParentId, this);
				commentDialog.show();
				commentDialog.setOnDismissListener(this);
				// Shows the keyboard 200 ms after the dialog opens; the task cancels its own
				// Timer, which ends that Timer's thread after the single run.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						showKeyBoard();
						timer.cancel();
					}
				}, 200);
			}
			break;
		case R.id.fragment_friend_circle_detail_submit:
			if (circleBean != null) {
				// Sends the saved draft as a reply to replyParentId, or as a top-level comment
				// when that is 0.
				postComment(circleBean.fcid, pendingComment, replyParentId);
			}
			break;
		case R.id.friend_circle_detail_head_head:
		case R.id.friend_circle_detail_head_vote_two_head:
		case R.id.friend_circle_detail_head_vote_four_head:
			if (circleBean != null) {
				Intent i = new Intent(mContext, PersonFriendCircleActivity.class);
				i.putExtra("uid", circleBean.uid);
				mContext.startActivity(i);
			}
			break;
		case R.id.friend_circle_detail_head_follow:
		case R.id.friend_circle_detail_head_vote_two_follow:
		case R.id.friend_circle_detail_head_vote_four_follow:
			if (circleBean != null) {
				// watched values 1 and 2 both count as followed, so a tap unfollows; 0 or any
				// other value follows.
				if (circleBean != null && circleBean.watched >= 1) {
					unfollowUser(circleBean.uid, 0);
				} else {
					followUser(circleBean.uid, 0);
				}
			}
			break;
		case R.id.friend_circle_detail_head_zan:
		case R.id.friend_circle_detail_head_zan_num:
		case R.id.friend_circle_detail_head_vote_two_zan:
		case R.id.friend_circle_detail_head_vote_two_zan_num:
		case R.id.friend_circle_detail_head_vote_four_zan:
		case R.id.friend_circle_detail_head_vote_four_zan_num:
			if (circleBean != null) {
				// is_zan 0 sends op 1 to add a like, is_zan 1 sends op 0 to remove it; any other
				// value does nothing.
				switch (circleBean.is_zan) {
				case 0:
					praiseCircle(circleBean.fcid, 1);
					break;
				case 1:
					praiseCircle(circleBean.fcid, 0);
					break;
				}
			}
			break;
		case R.id.friend_circle_detail_head_share:
		case R.id.friend_circle_detail_head_vote_two_share:
		case R.id.friend_circle_detail_head_vote_four_share:
			if (circleBean != null) {
				String content = circleBean.message;
				// The shared link is fcircleDetailNewUrl with the post id as the fcid query
				// parameter; ShareAction also gets type 1, a title and the post text.
				String url = ApiEndpoints.fcircleDetailNewUrl + "?fcid="
						+ circleBean.fcid;
				Intent intent = new Intent(mContext, ShareAction.class);
				intent.putExtra("type", 1);
				intent.putExtra("title", "示例商店圈子详情");
				intent.putExtra("content", content);
				intent.putExtra("url", url);
				mContext.startActivity(intent);
			}
			break;
		case R.id.friend_circle_detail_head_delete:
		case R.id.friend_circle_detail_head_vote_two_delete:
		case R.id.friend_circle_detail_head_vote_four_delete:
			if (circleBean != null) {
				showDeleteDialog(circleBean.fcid);
			}
			break;
		case R.id.friend_circle_detail_head_report:
			// A new popup is built on every tap and anchored to the report icon of the header that
			// was tapped.
			reportPopup = new ReportPopupWindow(mContext);
			reportPopup.showAtAnchor(headReportImage);
			break;
		case R.id.friend_circle_detail_head_vote_four_report:
			reportPopup = new ReportPopupWindow(mContext);
			reportPopup.showAtAnchor(voteFourReportImage);
			break;
		case R.id.friend_circle_detail_head_vote_two_report:
			reportPopup = new ReportPopupWindow(mContext);
			reportPopup.showAtAnchor(voteTwoReportImage);
			break;
		}
	}

	/**
	 * Pull-down refresh reloads the detail, which replaces the comment list with the first page.
	 */
	@Override
	public void onRefresh() {
		pageNum=1;
		needScrollToTop=false;
		loadCircleDetail();
	}

	/**
	 * pageNum is advanced before the request; loadMoreComments steps it back if the request fails.
	 */
	@Override
	public void onLoadMore() {
		pageNum++;
		loadMoreComments();
	}

	/**
	 * Fetches the post and its first comments, then fills the header for circleType and replaces
	 * commentList. It is also called again after a vote or a new comment.
	 */
	private void loadCircleDetail() {
		showProcessDilaog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mApp.prefs.getString("token", ""));
		params.put("fcid", circleId);
		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.fcircleDetailUrl, params,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object obj) {
						LogUtils.printLog("TAG", obj.toString());
						dissmissDialog();
						try {
							// The post is read from info.fcdetail and mapped to FriendCircleBean
							// by the JSON library, replacing any earlier circleBean.
							JSONObject json = new JSONObject(obj.toString());
							JSONObject jobj = json.getJSONObject("info")
									.getJSONObject("fcdetail");
							circleBean = JSON.parseObject(jobj.toString(),
									FriendCircleBean.class);
							// Records the follow state as loaded: watched 1 and 2 both map to 1
							// and 0 maps to 0; other values leave the previous value.
							switch (circleBean.watched) {
							case 0:
								originalWatchedState = 0;
								break;
							case 1:
							case 2:
								originalWatchedState = 1;
								break;
							}
							switch (circleType) {
							case 1:
								// The stored uid (default "0") is compared with the author's uid:
								// the author sees delete, everyone else sees report.
								if (mApp.prefs
										.getString("uid", "0")
										.equals(circleBean.uid)) {
									headDeleteImage.setVisibility(View.VISIBLE);
									headReportImage.setVisibility(View.GONE);
								} else {
									headDeleteImage.setVisibility(View.GONE);
									headReportImage.setVisibility(View.VISIBLE);
								}
								ImageDisplayUtils.displayHeadAvatar(headImage,
										circleBean.head);
								nameText.setText(circleBean.nick);
								// role 1 and 2 get their own labels; every other value, including
								// 0, shows the generic user label.
								switch (circleBean.role) {
								case 1:
									adviserText.setText("顾问");
									break;
								case 2:
									adviserText.setText("商户");
									break;
								default:
									adviserText.setText("用户");
									break;
								}
								timeText.setText(TimeUtils
										.formatTime(circleBean.create_time));
								contentText.setText(circleBean.message);
								// "a,b,c" gives three URLs for the grid, while a lone URL fills
								// the single image view. A string of only commas yields zero
								// elements and hides both.
								final String[] pictureUrls = circleBean.pictures
										.split(",");
								switch (pictureUrls.length) {
								case 0:
									picImage.setVisibility(View.GONE);
									picGridView.setVisibility(View.GONE);
									break;
								case 1:
									picImage.setVisibility(View.VISIBLE);
									picGridView.setVisibility(View.GONE);
									ImageDisplayUtils.displayUnscaled(picImage,
											pictureUrls[0]);
									break;
								default:
									picImage.setVisibility(View.GONE);
									picGridView.setVisibility(View.VISIBLE);
									List<String> pictureList = new ArrayList<String>();
									for (int i = 0; i < pictureUrls.length; i++) {
										pictureList.add(pictureUrls[i]);
									}
									picAdapter = new CirclePictureAdapter(
											mContext, pictureList);
									picGridView.setAdapter(picAdapter);
									break;
								}
								// Splitting an empty string yields one empty element, so the
								// switch above would show the single image view; this check hides
								// both views for that case.
								if (TextUtils.isEmpty(circleBean.pictures)) {
									picImage.setVisibility(View.GONE);
									picGridView.setVisibility(View.GONE);
								}
								headZanNumText
										.setText(circleBean.zan_count + "");
								// Opens the image viewer on the first URL only, index 0, wrapped
								// as a one-item CarStylePicture list.
								picImage.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										ArrayList<CarStylePicture> list = new ArrayList<CarStylePicture>();
										CarStylePicture stylePic = new CarStylePicture();
										stylePic.setUrl(pictureUrls[0]);
										list.add(stylePic);
										Intent intent = new Intent();
										intent.setClass(mContext,
												ImageScanAction.class);
										intent.putExtra("index", 0);
										intent.putExtra("list", list);
										mContext.startActivity(intent);
									}
								});
								switch (circleBean.is_zan) {
								case 0:
									headZanImage
											.setImageResource(R.drawable.btn_zan);
									break;
								case 1:
									headZanImage
											.setImageResource(R.drawable.btn_dzan);
									break;
								}
								// The follow button is hidden on the user's own post, using the
								// same uid comparison as the delete/report choice.
								if (LocalApplication
										.getInstance()
										.prefs
										.getString("uid", "0")
										.equals(circleBean.uid)) {
									headFollowText.setVisibility(View.GONE);
								} else {
									headFollowText.setVisibility(View.VISIBLE);
								}
								// Same mapping as the follow click: 0 shows the follow prompt, 1
								// and 2 show the followed label in grey.
								switch (circleBean.watched) {
								case 0:
									headFollowText.setText("+ 关注");
									headFollowText.setTextColor(mContext
											.getResources()
											.getColor(R.color.text_titile));
									break;
								case 1:
								case 2:
									headFollowText.setText("已关注");
									headFollowText.setTextColor(mContext
											.getResources()
											.getColor(R.color.c6));
									break;
								}
								headCommentText.setText("评论（"
										+ circleBean.comment_count + "）");
								break;
							case 2:
								if (mApp.prefs
										.getString("uid", "0")
										.equals(circleBean.uid)) {
									voteTwoDeleteImage
											.setVisibility(View.VISIBLE);
									voteTwoReportImage.setVisibility(View.GONE);
								} else {
									voteTwoDeleteImage.setVisibility(View.GONE);
									voteTwoReportImage
											.setVisibility(View.VISIBLE);
								}
								ImageDisplayUtils.displayHeadAvatar(
										voteTwoHeadImage, circleBean.head);
								voteTwoNameText.setText(circleBean.nick);
								switch (circleBean.role) {
								case 1:
									voteTwoAdviserText.setText("顾问");
									break;
								case 2:
									voteTwoAdviserText.setText("商户");
									break;
								default:
									voteTwoAdviserText.setText("用户");
									break;
								}
								voteTwoTimeText.setText(TimeUtils
										.formatTime(circleBean.create_time));
								voteTwoContentText.setText(circleBean.message);
								if (TextUtils.isEmpty(circleBean.message)) {
									voteTwoContentText.setVisibility(View.GONE);
								} else {
									voteTwoContentText
											.setVisibility(View.VISIBLE);
								}
								voteTwoZanNumText.setText(circleBean.zan_count
										+ "");
								voteTwoCommentText.setText("评论（"
										+ circleBean.comment_count + "）");
								switch (circleBean.is_zan) {
								case 0:
									voteTwoZanImage
											.setImageResource(R.drawable.btn_zan);
									break;
								case 1:
									voteTwoZanImage
											.setImageResource(R.drawable.btn_dzan);
									break;
								}
								if (LocalApplication
										.getInstance()
										.prefs
										.getString("uid", "0")
										.equals(circleBean.uid)) {
									voteTwoFollowText.setVisibility(View.GONE);
								} else {
									voteTwoFollowText
											.setVisibility(View.VISIBLE);
								}
								switch (circleBean.watched) {
								case 0:
									voteTwoFollowText.setText("+ 关注");
									voteTwoFollowText.setTextColor(mContext
											.getResources()
											.getColor(R.color.text_titile));
									break;
								case 1:
								case 2:
									voteTwoFollowText.setText("已关注");
									voteTwoFollowText.setTextColor(mContext
											.getResources()
											.getColor(R.color.c6));
									break;
								}
								// The two-car header reads voteList entries 0 and 1 directly.
								final FriendCircleVoteBean firstVote = circleBean.voteList
										.get(0);
								firstCarNameText.setText(firstVote.cppdname);
								ImageDisplayUtils.displayNoCarImage(
										firstCarImage, firstVote.cover_img);
								firstCarVoteNumText.setText(firstVote.vote_count
										+ " 票");
								// The count is cast to float before dividing, so integer division
								// cannot truncate to 0: 3 votes of 8 gives 0.375 * 100 = 37.5,
								// stored as 37.
								int firstProgress = (int) ((float) firstVote.vote_count
										/ circleBean.allVoteCount * 100);
								firstCarProgress.setProgress(firstProgress);
								final FriendCircleVoteBean secondVote = circleBean.voteList
										.get(1);
								secondCarNameText.setText(secondVote.cppdname);
								ImageDisplayUtils.displayNoCarImage(
										secondCarImage, secondVote.cover_img);
								secondCarVoteNumText
										.setText(secondVote.vote_count + " 票");
								int secondProgress = (int) ((float) secondVote.vote_count
										/ circleBean.allVoteCount * 100);
								secondCarProgress.setProgress(secondProgress);
								// vote buttons stay active only while the vote is open and not yet cast
								if (circleBean.isEnd == 0) {
									if (firstVote.isVote <= 0
											&& secondVote.isVote <= 0) {
										firstCarVoteText
												.setTextColor(mContext
														.getResources()
														.getColor(
																R.color.circle_blue));
										secondCarVoteText
												.setTextColor(mContext
														.getResources()
														.getColor(
																R.color.circle_blue));
									} else {
										firstCarVoteText.setTextColor(mContext
												.getResources().getColor(
														R.color.c6));
										secondCarVoteText.setTextColor(mContext
												.getResources().getColor(
														R.color.c6));
									}
								} else {
									firstCarVoteText.setTextColor(mContext
											.getResources().getColor(R.color.c6));
									secondCarVoteText.setTextColor(mContext
											.getResources()
											.getColor(R.color.c6));
								}
								// Both vote buttons are wired whatever their colour; voteCar sends
								// only fcid and the option id, and the reply reloads the detail.
								firstCarVoteText
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												voteCar(0, 0,
														circleBean.fcid,
														firstVote.id);
											}
										});
								secondCarVoteText
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												voteCar(0, 1,
														circleBean.fcid,
														secondVote.id);
											}
										});
								break;
							case 3:
								// Filled below with the isVote value of the first option the user
								// voted for, staying 0 when none has isVote above 0.
								int position = 0;
								if (mApp.prefs
										.getString("uid", "0")
										.equals(circleBean.uid)) {
									voteFourDeleteImage
											.setVisibility(View.VISIBLE);
									voteFourReportImage
											.setVisibility(View.GONE);
								} else {
									voteFourDeleteImage
											.setVisibility(View.GONE);
									voteFourReportImage
											.setVisibility(View.VISIBLE);
								}
								ImageDisplayUtils.displayHeadAvatar(
										voteFourHeadImage, circleBean.head);
								voteFourNameText.setText(circleBean.nick);
								switch (circleBean.role) {
								case 1:
									voteFourAdviserText.setText("顾问");
									break;
								case 2:
									voteFourAdviserText.setText("商户");
									break;
								default:
									voteFourAdviserText.setText("用户");
									break;
								}
								voteFourTimeText.setText(TimeUtils
										.formatTime(circleBean.create_time));
								voteFourContentText.setText(circleBean.message);
								if (TextUtils.isEmpty(circleBean.message)) {
									voteFourContentText.setVisibility(View.GONE);
								} else {
									voteFourContentText
											.setVisibility(View.VISIBLE);
								}
								for (FriendCircleVoteBean bean : circleBean.voteList) {
									if (bean.isVote > 0) {
										position = bean.isVote;
										break;
									}
								}
								// The adapter gets the options, the total count, the end flag and
								// the chosen option value, and calls back to onVote through this
								// activity.
								voteAdapter = new VoteAdapter(mContext,
										circleBean.voteList,
										circleBean.allVoteCount,
										circleBean.isEnd, 0, position, FriendCircleDetailActivity.this);
								voteFourListView.setAdapter(voteAdapter);
								voteFourZanNumText.setText(circleBean.zan_count
										+ "");
								voteFourCommentText.setText("评论（"
										+ circleBean.comment_count + "）");
								switch (circleBean.is_zan) {
								case 0:
									voteFourZanImage
											.setImageResource(R.drawable.btn_zan);
									break;
								case 1:
									voteFourZanImage
											.setImageResource(R.drawable.btn_dzan);
									break;
								}
								if (LocalApplication
										.getInstance()
										.prefs
										.getString("uid", "0")
										.equals(circleBean.uid)) {
									voteFourFollowText.setVisibility(View.GONE);
								} else {
									voteFourFollowText
											.setVisibility(View.VISIBLE);
								}
								switch (circleBean.watched) {
								case 0:
									voteFourFollowText.setText("+ 关注");
									voteFourFollowText.setTextColor(mContext
											.getResources()
											.getColor(R.color.text_titile));
									break;
								case 1:
								case 2:
									voteFourFollowText.setText("已关注");
									voteFourFollowText.setTextColor(mContext
											.getResources()
											.getColor(R.color.c6));
									break;
								}
								break;
							}
							// Comments are replaced rather than appended, so a reload after
							// posting does not duplicate entries already shown.
							commentList.clear();
							commentList.addAll(circleBean.commentList);
							commentAdapter.notifyDataSetChanged();
							// A first page shorter than 10 means there is nothing more to load, so
							// pull-up loading is turned off; 10 or more turns it on.
							if(circleBean.commentList.size()<10){
								commentListView.setPullLoadEnable(false);
							}else{
								commentListView.setPullLoadEnable(true);
							}
							commentListView.stopRefresh();
							commentListView.stopLoadMore();
							// Posted to the list so the scroll runs after the adapter change has
							// been laid out; position 1 is the first row after the list's own top
							// header.
							if(needScrollToTop){
								commentListView.post(new Runnable() {
									@Override
									public void run() {
										commentListView.smoothScrollToPosition(1);
									}
								});
							}
						} catch (JSONException e) {
							// Parse errors are only printed, and the screen keeps whatever it
							// showed before.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String msg) {
						dissmissDialog();
						showToast(msg);
						commentListView.stopRefresh();
						commentListView.stopLoadMore();
					}
				});
	}

	/**
	 * Appends page pageNum of 10 comments to commentList without touching the header.
	 */
	private void loadMoreComments() {
		showProcessDilaog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", LocalApplication.getInstance().prefs
				.getString("token", ""));
		params.put("fcid", circleId);
		params.put("pageSize", 10);
		params.put("pageNum", pageNum);
		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.fcircleCommentListUrl,
				params, new ResponseCallback() {

					@Override
					public void onSuccess(Object obj) {
						dissmissDialog();
						try {
							JSONObject json = new JSONObject(obj.toString());
							JSONArray jarray = json.getJSONArray("info");
							List<FriendCircleCommentBean> list = JSON
									.parseArray(jarray.toString(),
											FriendCircleCommentBean.class);
							// Later pages are appended after the existing rows, so the list grows
							// in page order.
							commentList.addAll(list);
							commentAdapter.notifyDataSetChanged();
							// A short page ends paging: for example, a page 3 that returns 4
							// comments turns pull-up loading off.
							if(list.size()<10){
								commentListView.setPullLoadEnable(false);
							}else{
								commentListView.setPullLoadEnable(true);
							}
							commentListView.stopRefresh();
							commentListView.stopLoadMore();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String msg) {
						dissmissDialog();
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
						// Steps back the page that onLoadMore advanced, so the next pull-up asks
						// for the same page again; it never goes below 1.
						if (pageNum > 1) {
							pageNum--;
						}
						commentListView.stopRefresh();
						commentListView.stopLoadMore();
					}
				});
	}
	
	@Override
	public void onVote(int index, int position, String fcid, String fcvid) {
		voteCar(index, position, fcid, fcvid);
	}

	/**
	 * Casts a vote for option fcvid. On success the whole detail is reloaded, so counts, progress
	 * bars and button colours come from the server instead of being patched locally.
	 */
	private void voteCar(int index, int position, String fcid, String fcvid) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", LocalApplication.getInstance().prefs
				.getString("token", ""));
		params.put("fcid", fcid);
		params.put("fcvid", fcvid);
		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.fcircleVoteUrl, params,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object obj) {
						LogUtils.printLog("TAG", obj.toString());
						Toast.makeText(mContext, "投票成功", Toast.LENGTH_SHORT)
								.show();
						// The reload after a vote keeps the current scroll position.
						needScrollToTop=false;
						loadCircleDetail();
					}

					@Override
					public void onFailure(String msg) {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Follows the post's author, then switches the active header's button to the followed label
	 * and sets watched to 1.
	 */
	private void followUser(String uid, int op) {
		showProcessDilaog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mApp.prefs.getString("token", ""));
		params.put("focus_uid", uid);
		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.addUserFocusUrl, params,new ResponseCallback() {

					@Override
					public void onSuccess(Object obj) {
						dissmissDialog();
						showToast("关注成功");
						switch (circleType) {
						case 1:
							headFollowText.setText("已关注");
							headFollowText.setTextColor(mContext
									.getResources().getColor(R.color.c6));
							break;
						case 2:
							voteTwoFollowText.setText("已关注");
							voteTwoFollowText.setTextColor(mContext
									.getResources().getColor(R.color.c6));
							break;
						case 3:
							voteFourFollowText.setText("已关注");
							voteFourFollowText.setTextColor(mContext
									.getResources().getColor(R.color.c6));
							break;
						}
						// Updating watched lets the next tap take the unfollow branch and lets
						// sendRefreshBroadcast detect the change.
						circleBean.watched = 1;
					}

					@Override
					public void onFailure(String msg) {
						dissmissDialog();
						showToast(msg);
					}
				});
	}

	/**
	 * Mirror of followUser against cancelFocusUrl, restoring the follow prompt and setting watched
	 * to 0.
	 */
	private void unfollowUser(String uid, int op) {
		showProcessDilaog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mApp.prefs.getString("token", ""));
		params.put("focus_uid", uid);
		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.cancelFocusUrl, params,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object obj) {
						dissmissDialog();
						showToast("取消关注成功");
						switch (circleType) {
						case 1:
							headFollowText.setText("+ 关注");
							headFollowText.setTextColor(mContext
									.getResources().getColor(R.color.text_titile));
							break;
						case 2:
							voteTwoFollowText.setText("+ 关注");
							voteTwoFollowText.setTextColor(mContext
									.getResources().getColor(R.color.text_titile));
							break;
						case 3:
							voteFourFollowText.setText("+ 关注");
							voteFourFollowText.setTextColor(mContext
									.getResources().getColor(R.color.text_titile));
							break;
						}
						// Setting watched to 0 makes the next tap follow again and feeds the
						// followchange comparison on finish.
						circleBean.watched = 0;
					}

					@Override
					public void onFailure(String msg) {
						dissmissDialog();
						showToast(msg);
					}
				});
	}

	/**
	 * Builds a confirm dialog from its own layout; only the OK button calls deleteCircle, and both
	 * buttons close the dialog.
	 */
	private void showDeleteDialog(final String fcid) {
		View dialogView = View.inflate(mContext, R.layout.dialog_delete_circle,
				null);
		Button cancelBtn = (Button) dialogView
				.findViewById(R.id.btn_dialog_cancle);
		Button okBtn = (Button) dialogView.findViewById(R.id.btn_dialog_ok);
		deleteDialog = new CustomDialog(mContext, 0, 0, dialogView,
				R.style.DialogTheme);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.cancel();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request starts before the dialog closes; its callbacks then handle the busy
				// dialog and the toast.
				deleteCircle(fcid);
				deleteDialog.cancel();
			}
		});
		deleteDialog.show();
	}

	/**
	 * Deletes the post and, on success, closes this screen.
	 */
	private void deleteCircle(String fcid) {
		showProcessDilaog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mApp.prefs.getString("token", ""));
		params.put("fcid", fcid);
		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.fcircleDeleteUrl, params,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object obj) {
						LogUtils.printLog("TAG", obj.toString());
						dissmissDialog();
						showToast("删除圈子成功");
						// Marks the bean deleted before finish, so the refresh broadcast carries
						// the flag in its "data" extra.
						circleBean.isDelete = true;
						finish();
					}

					@Override
					public void onFailure(String msg) {
						dissmissDialog();
						showToast(msg);
					}
				});
	}

	/**
	 * op 1 adds a like and op 0 removes it. On success the like flag and count are patched locally
	 * instead of reloading: for example, 5 likes with op 1 becomes 6 with the filled icon.
	 */
	private void praiseCircle(String fcid, final int op) {
		showProcessDilaog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mApp.prefs.getString("token", ""));
		params.put("fcid", fcid);
		params.put("op", op);
		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.fcircleZanUrl, params,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object obj) {
						LogUtils.printLog("TAG", obj.toString());
						dissmissDialog();
						try {
							JSONObject json = new JSONObject(obj.toString());
							// The server's "info" string is shown as the toast. If it cannot be
							// parsed, the local update below still runs.
							showToast(json.getString("info"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The update follows op rather than the server reply, then refreshes the
						// count and icon of the active header only.
						switch (op) {
						case 0:
							circleBean.is_zan = 0;
							circleBean.zan_count = circleBean.zan_count - 1;
							switch (circleType) {
							case 1:
								headZanNumText.setText(circleBean.zan_count
										+ "");
								headZanImage
										.setImageResource(R.drawable.btn_zan);
								break;
							case 2:
								voteTwoZanNumText.setText(circleBean.zan_count
										+ "");
								voteTwoZanImage
										.setImageResource(R.drawable.btn_zan);
								break;
							case 3:
								voteFourZanNumText.setText(circleBean.zan_count
										+ "");
								voteFourZanImage
										.setImageResource(R.drawable.btn_zan);
								break;
							}
							break;
						case 1:
							circleBean.is_zan = 1;
							circleBean.zan_count = circleBean.zan_count + 1;
							switch (circleType) {
							case 1:
								headZanNumText.setText(circleBean.zan_count
										+ "");
								headZanImage
										.setImageResource(R.drawable.btn_dzan);
								break;
							case 2:
								voteTwoZanNumText.setText(circleBean.zan_count
										+ "");
								voteTwoZanImage
										.setImageResource(R.drawable.btn_dzan);
								break;
							case 3:
								voteFourZanNumText.setText(circleBean.zan_count
										+ "");
								voteFourZanImage
										.setImageResource(R.drawable.btn_dzan);
								break;
							}
							break;
						}
					}

					@Override
					public void onFailure(String msg) {
						dissmissDialog();
						showToast(msg);
					}
				});
	}

	/**
	 * Sends a comment on fcid, as a reply when parentId is above 0. On success the draft and reply
	 * bar are reset and the detail is reloaded, so the new comment appears.
	 */
	private void postComment(String fcid, String content, int parentId) {
		showProcessDilaog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mApp.prefs.getString("token", ""));
		// Leaving parentid out, rather than sending 0, marks a top-level comment.
		if (parentId > 0) {
			params.put("parentid", parentId);
		}
		params.put("fcid", fcid);
		params.put("message", content);
		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.fcircleCommentUrl, params,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object obj) {
						LogUtils.printLog("TAG", obj.toString());
						dissmissDialog();
						showToast("评论成功");
						// The dialog may already be closed when the comment was sent from the
						// reply bar after dismissing it.
						if (commentDialog.isShowing()) {
							commentDialog.dismiss();
						}
						// Clears the draft so the next dialog opens empty and the next dismiss
						// resets the hint and parent id.
						pendingComment = "";
						replyContentText.setText("发表评论");
						replyContentText.setTextColor(mContext.getResources()
								.getColor(R.color.c6));
						replySubmitText.setTextColor(mContext.getResources()
								.getColor(R.color.gray_color));
						// Asks the reload that follows to scroll back to the top of the comments,
						// where the new one is shown.
						needScrollToTop=true;
						loadCircleDetail();
					}

					@Override
					public void onFailure(String msg) {
						dissmissDialog();
						showToast(msg);
						// The draft is cleared on failure too, so a later dismiss or dialog starts
						// without it.
						pendingComment = "";
					}
				});
	}

	@Override
	public void onReplySubmitted(String draft, String fcid, int parentId) {
		postComment(fcid, draft, parentId);
	}

	@Override
	public void onDraftSaved(String draft) {
		pendingComment = draft;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (TextUtils.isEmpty(pendingComment)) {
			replyHint = "发表评论";
			replyParentId = 0;
			replyContentText.setText("发表评论");
			replyContentText.setTextColor(mContext.getResources().getColor(
					R.color.c6));
			replySubmitText.setTextColor(mContext.getResources().getColor(
					R.color.gray_color));
		} else {
			replyContentText.setText(pendingComment);
			replyContentText.setTextColor(mContext.getResources().getColor(
					R.color.title_text));
			replySubmitText.setTextColor(mContext.getResources().getColor(
					R.color.red));
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions include header rows, so the header count is subtracted: with two headers,
		// position 3 maps to commentList index 1. Taps on headers give a negative index and are
		// ignored.
		if((position-commentListView.getHeaderViewsCount())>=0){
			replyHint = "回复："+commentList.get(position-commentListView.getHeaderViewsCount()).nick;
			replyParentId = commentList.get(position-commentListView.getHeaderViewsCount()).cid;
			commentDialog = new CircleReplyDialog(mContext,circleBean.fcid, replyHint, pendingComment,replyParentId, this);
			commentDialog.show();
			commentDialog.setOnDismissListener(this);
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				
					@Override
					public void run() {
						showKeyBoard();
						timer.cancel();
					}
			}, 200);
		}
	}

	/**
	 * Broadcasts the post's final state before the activity closes, including after a delete.
	 */
	@Override
	public void finish() {
		lastCircle = circleBean;
		sendRefreshBroadcast();
		super.finish();
	}

	/**
	 * Sends the "com.refresh.friend.circle" broadcast with the bean under "data", adding
	 * "followchange" only when a loaded bean's watched differs from the state recorded at load.
	 */
	private void sendRefreshBroadcast() {
		Intent intent = new Intent("com.refresh.friend.circle");
		intent.putExtra("data", lastCircle);
		// Follow and unfollow set watched to exactly 1 or 0, so a follow state changed on this
		// screen differs from the recorded value.
		if (circleBean != null
				&& originalWatchedState != circleBean.watched) {
			intent.putExtra("followchange", true);
		}
		sendBroadcast(intent);
	}
}
