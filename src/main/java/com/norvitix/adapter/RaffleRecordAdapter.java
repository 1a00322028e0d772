/*
 * Lists prize-win records and lets the user confirm that an unclaimed prize was collected. getView
 * binds the image, the name, the win date and an action button whose style and enabled state
 * depend on whether award_time is empty. Tapping the button opens a warning dialog, and confirming
 * it calls claimAward, which sends the uid and record id to RaffleApi. On success a dialog is
 * shown. Only when that dialog is confirmed is award_time set locally and the list redrawn, which
 * switches the row to its disabled claimed style. On failure only an error dialog appears.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.api.RaffleApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.RaffleRecord;
import com.norvitix.util.LogUtils;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.sweetalert.SweetAlertDialog;

import java.util.HashMap;
import java.util.List;

/**
 * 中奖纪录列表适配器
 */
public class RaffleRecordAdapter extends BaseAdapter {

    private Context context;
    private List<RaffleRecord> records;
    /**
     * Written by claimAward on every call and read only there.
     */
    private String userId;

    /**
     * The list is held as passed in, and getCount and getView read it directly.
     */
    public RaffleRecordAdapter(Context context, List<RaffleRecord> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records != null ? records.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // A null list or a negative index returns null.
        return records != null && i >= 0 ? records.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        //首次加载
        if (view == null) {
            // Passing the parent with attachToRoot false applies its layout params without
            // attaching the row.
            view = LayoutInflater.from(context).inflate(R.layout.item_lottery_record, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) view.findViewById(R.id.item_lottery_record_image);
            viewHolder.title = (TextView) view.findViewById(R.id.item_lottery_record_title);
            viewHolder.time = (TextView) view.findViewById(R.id.item_lottery_record_time);
            viewHolder.actionButton = (TextView) view.findViewById(R.id.item_lottery_record_ok);
            //设置标签
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        //取出数据
        final RaffleRecord record = records.get(i);
        //设置商品主图
        ImageDisplayUtils.displayUnscaled(viewHolder.image, record.g_image);
        //设置商品名称
        viewHolder.title.setText(record.g_name);
        //设置中奖日期
        viewHolder.time.setText("中奖日期：" + TimeUtils.formatTime(record.open_time));
        //设置是否领奖
        if (TextUtils.isEmpty(record.award_time)) {
            //未领取
            viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
            // Unclaimed style is white text on red. A null or empty award_time both count as
            // unclaimed.
            viewHolder.actionButton.setBackgroundResource(R.color.red);
            viewHolder.actionButton.setText("确认领取");
            // The enabled flag is set in both branches because a recycled button keeps the
            // previous row's state.
            viewHolder.actionButton.setEnabled(true);
        } else {
            //已领奖
            viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.red));
            viewHolder.actionButton.setBackgroundResource(R.color.red_re);
            viewHolder.actionButton.setText("已领取");
            // While disabled, the button does not deliver clicks, so the listener set below only
            // acts on unclaimed rows.
            viewHolder.actionButton.setEnabled(false);
        }
        //领奖按钮点击事件
        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            // A listener is set on each bind, and its captured final record ties the click to the
            // item this row shows now, not the one the view showed before it was recycled.
            @Override
            public void onClick(View view) {
                //弹出确认对话框（类型3：警告）
                new SweetAlertDialog(context, 3)
                        .setTitleText("提示")
                        .setContentText("点击“确定”表明你已到活动现场，且已经拿到相应的奖品！")
                        .setConfirmText("确定")
                        .showCancelButton(false)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The confirm dialog is closed before the request is sent.
                                sweetAlertDialog.dismiss();
                                //领奖
                                claimAward(record.id, record);
                            }
                        })
                        .show();
            }
        });
        return view;
    }

    /**
     * 确认领奖
     */
    private void claimAward(String rrid, final RaffleRecord record) {
        //获取用户uid
        userId = LocalApplication.getInstance().prefs.getString("uid", "0");
        // userId comes from prefs, with "0" when no uid is saved.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("rrid", rrid);
        // The request carries only uid and rrid, and the success handler ignores the response
        // object.
        RaffleApi.getInstance().confirmAward(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                //类型2：成功
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, 2);
                // The dialog cannot be cancelled, so the user must press confirm, which is where
                // the local claimed state is applied.
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.setTitleText("恭喜")
                        .setContentText("领取奖品成功！")
                        .setConfirmText("确定")
                        .showCancelButton(false)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                // Any non-empty value marks the row as claimed, because getView
                                // only tests for emptiness.
                                record.award_time = "1";
                                // Redraws the list so the claimed style and disabled button show.
                                notifyDataSetChanged();
                            }
                        })
                        .show();
            }

            @Override
            public void onFailure(String error) {
                // The record is left unchanged here, so the button stays enabled for another
                // attempt.
                LogUtils.log("my", "确定领奖错误信息" + error);
                //类型1：错误
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, 1);
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.setTitleText("失败")
                        .setContentText("领取奖品失败！")
                        .setConfirmText("确定")
                        .showCancelButton(false)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Caches the four row views in the row's tag so that rebinding skips findViewById.
     */
    static class ViewHolder {
        ImageView image;
        TextView title;
        TextView time;
        TextView actionButton;
    }
}
