/*
 * Shows one user's profile: a header with avatar, sex, car badge, follow and fan counts, and below
 * it a pull-to-refresh list of that user's posts, requested ten at a time. Whose profile it is
 * comes from the focusUid extra compared with the logged-in uid kept in preferences; when focusUid
 * is empty or equals that uid, the logged-in user's own data is requested. The header button
 * follows, unfollows or edits depending on is_focus, and that value is updated locally after each
 * call. Opening a post records its index in talkingPosition so onActivityResult can replace or
 * remove that entry.
 */
package com.norvitix.activity.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.talkcar.AutoTalkingInfoAction;
import com.norvitix.adapter.TalkCarAdapter;
import com.norvitix.api.BlogApi;
import com.norvitix.api.UserApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AutoTalking;
import com.norvitix.entity.KanCheResponse;
import com.norvitix.entity.MyUserInfo;
import com.norvitix.entity.SubmitReturns;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.pullableview.CListView;
import com.norvitix.view.pullableview.PullableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyProfileAction extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TalkCarAdapter.OnCommentClickListener,
        PullableView.OnRefreshListener {
    private Context context;
    private CListView listView;
    private TalkCarAdapter talkingAdapter;
    /**
     * Takes the server's index_t whenever it is not -1 and is reset to -1 on refresh.
     */
    private int pageIndex = -1;
    /**
     * Index into talkings of the post last opened for detail; updateTalking and removeTalking both
     * act on it.
     */
    private int talkingPosition = -1;
    /**
     * Paging cursor holding the id of the last loaded post, "0" for the first page.
     */
    private String lastId = "0";
    private TextView nickText, carLogoName, signatureText, attentionNum, fansNum;
    private ImageView headImage, carLogoImage, infoImage, sexImage;
    private LinearLayout attentionLayout, fansLayout;
    private String loginUid, focusUid, focusName;
    private MyUserInfo userInfo;
    private KanCheResponse response;
    private List<AutoTalking> talkings = new ArrayList<AutoTalking>();
    private int listType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usermessage);
        readArguments();
        initViews();
    }

    public void readArguments() {
        if (getIntent().getExtras() != null) {
            // loginUid is only filled when extras exist; a stored "0" is treated as not logged in,
            // the same test onClick uses.
            loginUid = LocalApplication.getInstance().prefs.getString("uid", "0");
            focusUid = getIntent().getExtras().getString("focusUid");
            focusName = getIntent().getExtras().getString("name");
        }
        context = getLayoutInflater().getContext();
    }

    private void initViews() {
        String nname = LocalApplication.getInstance().prefs.getString("nick", "");
        // The title is only set when a name was passed: "我的" when that name equals the stored
        // nickname, otherwise the name itself.
        if (focusName != null && !focusName.equals("")) {
            if (focusName.equals(nname)) {
                initUIAcionBar("我的");
            } else {
                initUIAcionBar(focusName);
            }
        }

        listView = (CListView) findViewById(R.id.talk_car_list_listview);
        bindListeners();

        View headView = LayoutInflater.from(this).inflate(
                R.layout.usermessage_head, null);
        // The header takes list position 0, which onItemClick accounts for.
        listView.addHeadView(headView);

        headImage = (ImageView) headView.findViewById(R.id.header_userhead);
        sexImage = (ImageView) headView.findViewById(R.id.sex_image);
        carLogoImage = (ImageView) headView.findViewById(R.id.my_carlogo_image);
        infoImage = (ImageView) headView.findViewById(R.id.my_info_image);
        nickText = (TextView) headView.findViewById(R.id.header_username);
        signatureText = (TextView) headView.findViewById(R.id.header_signature);
        carLogoName = (TextView) headView.findViewById(R.id.my_carlogo_name);
        attentionNum = (TextView) headView.findViewById(R.id.attention_num);
        fansNum = (TextView) headView.findViewById(R.id.fans_num);
        attentionLayout = (LinearLayout) headView
                .findViewById(R.id.attentionlayout);
        fansLayout = (LinearLayout) headView.findViewById(R.id.fanslayout);
        attentionLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        infoImage.setOnClickListener(this);

        loadUserInfo();
        // The adapter wraps the same talkings list that loadTalkings fills, so updates only need
        // notifyDataSetChanged.
        talkingAdapter = new TalkCarAdapter(context, talkings, this, null);
        listView.setAdapter(talkingAdapter);
        loadTalkings(true);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.my_info_image:
            // 判断登录
            if (LocalApplication.getInstance().prefs.getString("uid", "0").equals("0")) {
                Intent intent = new Intent(this, Login2Activity.class);
                startActivity(intent);
            } else if (userInfo != null) {
                // is_focus codes: -1 opens the own-profile editor, 0 follows, 1 and 2 both
                // unfollow; while userInfo is still null the tap does nothing.
                switch (userInfo.is_focus) {
                case -1:
                    Intent intent = new Intent(this, MyProfileActivity.class);
                    startActivity(intent);
                    break;
                case 0:
                    followUser();
                    break;
                case 1:
                    unfollowUser();
                    break;
                case 2:
                    unfollowUser();
                    break;
                default:
                    break;
                }

            }

            break;
        case R.id.attentionlayout:
            if (LocalApplication.getInstance().prefs.getString("uid", "0").equals("0")) {
                Intent loginIntent = new Intent(this, Login2Activity.class);
                startActivity(loginIntent);
            } else {
                Intent intent = new Intent(this, AttentionFansActivity.class);
                // Shows the viewed user's follows unless no other user was given, in which case
                // the logged-in user's own are listed; the fans branch below uses the same rule.
                if (focusUid == null || focusUid.equals("")
                        || focusUid.equals(loginUid)) {
                    intent.putExtra("uid", loginUid);
                } else {
                    intent.putExtra("uid", focusUid);
                }
                intent.putExtra("type", "attention");
                startActivity(intent);
            }
            break;
        case R.id.fanslayout:
            if (LocalApplication.getInstance().prefs.getString("uid", "0").equals("0")) {
                Intent loginIntent = new Intent(this, Login2Activity.class);
                startActivity(loginIntent);
            } else {
                Intent intent = new Intent(this, AttentionFansActivity.class);
                if (focusUid == null || focusUid.equals("")
                        || focusUid.equals(loginUid)) {
                    intent.putExtra("uid", loginUid);
                } else {
                    intent.putExtra("uid", focusUid);
                }

                intent.putExtra("type", "fans");
                startActivity(intent);
            }
            break;
        default:
            break;
        }

    }

    private void loadUserInfo() {
        UserApi api = UserApi.getInstance();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("uid", loginUid);
        if (focusUid != null && !focusUid.equals("")) {
            paramsMap.put("focusUid", focusUid);
        }
        Log.e("EventActivity", loginUid + ">" + focusUid);
        // On success the result goes to showUserInfo as a MyUserInfo; this runs from initViews and
        // again in every onResume.
        api.loadUserInfo(paramsMap, new ResponseCallback() {
            @Override
            public void onSuccess(Object jc) {
                showUserInfo(jc);
            }

            @Override
            public void onFailure(String message) {
                MyProfileAction.this.showToast("获取用户信息失败，请检查网络");
            }
        });
    }

    private void followUser() {
        UserApi api = UserApi.getInstance();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("uid", loginUid);
        // The target's uid, head, nick, badge and signature are read from userInfo, so
        // loadUserInfo must have succeeded first; onClick only reaches this when userInfo is
        // non-null.
        paramsMap.put("focus_uid", String.valueOf(userInfo.uid));
        paramsMap.put("focus_head", userInfo.head);
        paramsMap.put("focus_name", userInfo.nick);
        paramsMap.put("aiche_icon", userInfo.aiche_icon);
        paramsMap.put("focus_signature", userInfo.signature);
        Log.e("EventActivity", loginUid + ">" + focusUid);
        api.addAttention(paramsMap, new ResponseCallback() {
            @Override
            public void onSuccess(Object jc) {
                onFollowSuccess(jc);
            }

            @Override
            public void onFailure(String message) {
                MyProfileAction.this.showToast("关注失败，请检查网络");
            }
        });
    }

    /**
     * The toast is shown for any response; only status 1 (now following) or 2 (mutual) changes the
     * icon and the local is_focus, so the next tap takes the matching branch in onClick.
     */
    private void onFollowSuccess(Object jc) {
        MyUserInfo result = new MyUserInfo();
        result = (MyUserInfo) jc;
        MyProfileAction.this.showToast("关注成功");
        switch (result.status) {
        case 1:
            infoImage.setImageResource(R.drawable.my_isattention);
            userInfo.is_focus = 1;
            break;
        case 2:
            infoImage.setImageResource(R.drawable.my_attention_mutual);
            userInfo.is_focus = 2;
            break;
        default:
            break;
        }
    }

    private void unfollowUser() {
        UserApi api = UserApi.getInstance();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("uid", loginUid);
        paramsMap.put("focus_uid", String.valueOf(userInfo.uid));
        api.cancelAttention(paramsMap, new ResponseCallback() {
            @Override
            public void onSuccess(Object jc) {
                onUnfollowResult(jc);
            }

            @Override
            public void onFailure(String message) {
                MyProfileAction.this.showToast("取消关注失败，请检查网络");
            }
        });
    }

    private void onUnfollowResult(Object jc) {
        SubmitReturns result = (SubmitReturns) jc;
        // A result of 0 means the server refused and its info text is shown; any other value
        // resets the icon and is_focus to 0, so the next tap follows again.
        if (result.result == 0) {
            MyProfileAction.this.showToast(result.info);
        } else {
            MyProfileAction.this.showToast("取消关注");
            infoImage.setImageResource(R.drawable.my_attention);
            userInfo.is_focus = 0;
        }
    }

    private void showUserInfo(Object jc) {
        userInfo = new MyUserInfo();
        userInfo = (MyUserInfo) jc;

        if (userInfo.head != null && !userInfo.head.equals("")) {
            ImageDisplayUtils.displayAvatar(headImage, userInfo.head);
        } else {
            headImage.setImageResource(R.drawable.norvitix_btn_default_pic);
        }
        // sex 0 shows the female icon; every other value shows the male one.
        if (userInfo.sex == 0) {
            sexImage.setImageResource(R.drawable.my_sex_woman);
        } else {
            sexImage.setImageResource(R.drawable.my_sex_man);
        }
        // Uses the same is_focus codes as onClick; unknown values leave the icon unchanged.
        switch (userInfo.is_focus) {
        case -1:
            infoImage.setImageResource(R.drawable.my_chage_info);
            break;
        case 0:
            infoImage.setImageResource(R.drawable.my_attention);
            break;
        case 1:
            infoImage.setImageResource(R.drawable.my_isattention);
            break;
        case 2:
            infoImage.setImageResource(R.drawable.my_attention_mutual);
            break;
        default:
            break;
        }
        // The car badge is hidden entirely when no icon address is given.
        if (userInfo.aiche_icon != null && !userInfo.aiche_icon.equals("")) {
            carLogoImage.setVisibility(View.VISIBLE);
            ImageDisplayUtils.displayLowQualityAlt(carLogoImage,
                    userInfo.aiche_icon);

        } else {
            carLogoImage.setVisibility(View.GONE);
        }
        nickText.setText(userInfo.nick);
        signatureText.setText(userInfo.signature);
        carLogoName.setText(userInfo.aiche_name);
        attentionNum.setText(String.valueOf(userInfo.focus));
        fansNum.setText(String.valueOf(userInfo.fans));
    }

    /**
     * Opens the broadcast post's detail with comments flag 1 and request code 5, as onCommentClick
     * does; positions outside talkings are ignored, e.g. -1 when the extra is missing.
     */
    private BroadcastReceiver commentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lock.cooments")) {
                int position = intent.getIntExtra("position", -1);
                if (position < 0 || position >= talkings.size()) {
                    return;
                }
                Intent intentDetail = new Intent(MyProfileAction.this,
                        AutoTalkingInfoAction.class);
                talkingPosition = position;
                intentDetail.putExtra("auto", talkings.get(position));
                intentDetail.putExtra("type", 5);
                intentDetail.putExtra("comments", 1);
                startActivityForResult(intentDetail, 5);
            }
        }
    };

    private void registerCommentReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lock.cooments");
        // Highest priority, so this receiver runs first among receivers of an ordered broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(commentReceiver, filter);
    }

    /**
     * Paired with the register call in onResume, so the receiver is only active while the screen
     * is resumed.
     */
    private void unregisterCommentReceiver() {
        if (this != null && commentReceiver != null)
            unregisterReceiver(commentReceiver);
    }

    private void bindListeners() {
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        Intent intentDetail = new Intent(this, AutoTalkingInfoAction.class);
        // Position 0 is the header, so list position n maps to talkings index n-1, e.g. tapping
        // position 3 opens talkings[2].
        if (position != 0) {
            talkingPosition = position - 1;
            intentDetail.putExtra("auto", talkings.get(talkingPosition));
            // listType picks type 5, 6 or 7, and the same number is the request code, so
            // onActivityResult can tell which branch to take.
            switch (listType) {
            case 0:
                intentDetail.putExtra("type", 5);
                startActivityForResult(intentDetail, 5);
                break;
            case 1:
                intentDetail.putExtra("type", 6);
                startActivityForResult(intentDetail, 6);
                break;
            case 2:
                intentDetail.putExtra("type", 7);
                startActivityForResult(intentDetail, 7);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onRefresh(PullableView pullableView) {
        // Refresh restarts paging by resetting both cursors; loadTalkings(true) then clears the
        // list before adding the first page.
        pageIndex = -1;
        lastId = "0";
        loadTalkings(true);
    }

    @Override
    public void onLoadMore(PullableView pullableView) {
        loadTalkings(false);
    }

    private void loadTalkings(final boolean refresh) {
        BlogApi api = BlogApi.newInstance();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // Same owner rule as the follow lists: focusUid unless it is empty or equals the logged-in
        // uid.
        if (focusUid == null || focusUid.equals("") || focusUid.equals(loginUid)) {
            paramsMap.put("uid", loginUid);
        } else {
            paramsMap.put("uid", focusUid);
        }
        // Cursor paging, e.g. after a page whose last post has id "120", the next load-more sends
        // id=120 with pageSize=10.
        paramsMap.put("id", lastId);
        paramsMap.put("pageSize", "10");
        api.getBlogsByUid(paramsMap, new ResponseCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object jc) {
                // finishRefresh gets 0 on success and 1 on failure.
                listView.finishRefresh(0);
                response = (KanCheResponse) jc;
                // removeAll on the list itself empties it before a refresh adds the new first
                // page.
                if (refresh) {
                    talkings.removeAll(talkings);
                }
                talkings.addAll(response.autoTalkingList);
                talkingAdapter.notifyDataSetChanged();
                if (response.index_t != -1) {
                    pageIndex = response.index_t;
                }
                // lastId advances to the last post received; an empty page leaves it unchanged, so
                // a further load-more repeats the same request.
                if ((response.autoTalkingList != null)
                        && (response.autoTalkingList.size() != 0)) {
                    AutoTalking autoTalking = response.autoTalkingList
                            .get(response.autoTalkingList.size() - 1);
                    lastId = autoTalking.id;
                }
            }

            @Override
            public void onFailure(String message) {
                listView.finishRefresh(1);
            }
        });
    }

    public void addTalking(AutoTalking autotalking) {
        // New posts go to the top at index 0.
        talkings.add(0, autotalking);
        talkingAdapter.notifyDataSetChanged();
    }

    public void updateTalking(AutoTalking autotalking) {
        // Replaces the entry at talkingPosition in place, so the list must not shift between
        // opening the detail and receiving its result.
        talkings.remove(talkingPosition);
        talkings.add(talkingPosition, autotalking);
        talkingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCommentClick(int position) {
        Intent intentDetail = new Intent(this, AutoTalkingInfoAction.class);
        talkingPosition = position;
        intentDetail.putExtra("auto", talkings.get(position));
        intentDetail.putExtra("type", 5);
        intentDetail.putExtra("comments", 1);
        startActivityForResult(intentDetail, 5);
    }

    public void removeTalking() {
        talkings.remove(talkingPosition);
        talkingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches the header each time the screen comes back and listens for comment broadcasts
        // until onPause.
        loadUserInfo();
        registerCommentReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterCommentReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 0 and 1 add a returned post at the top; 5, 6 and 7 replace the opened post
        // on RESULT_OK or remove it when the result code is 5.
        switch (requestCode) {
        case 0:
            if (resultCode == Activity.RESULT_OK) {
                addTalking((AutoTalking) data.getSerializableExtra("auto"));
            }
            break;
        case 1:
            if (resultCode == Activity.RESULT_OK) {
                addTalking((AutoTalking) data.getSerializableExtra("auto"));
            }
            break;
        case 5:
            if (resultCode == Activity.RESULT_OK) {
                updateTalking((AutoTalking) data.getSerializableExtra("auto"));
            }
            if (resultCode == 5) {// 删除了
                removeTalking();
            }
            break;
        case 6:
            if (resultCode == Activity.RESULT_OK) {
                updateTalking((AutoTalking) data.getSerializableExtra("auto"));
            }
            if (resultCode == 5) {// 删除了
                removeTalking();
            }
            break;
        case 7:
            if (resultCode == Activity.RESULT_OK) {
                updateTalking((AutoTalking) data.getSerializableExtra("auto"));
            }
            if (resultCode == 5) {// 删除了
                removeTalking();
            }
            break;
        default:
            break;
        }
    }

}
