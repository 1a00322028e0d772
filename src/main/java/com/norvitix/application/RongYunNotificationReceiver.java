package com.norvitix.application;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.norvitix.activity.R;
import com.norvitix.activity.msg.MsgAmiShiActivity;
import com.norvitix.activity.msg.MsgAskPriceActivity;
import com.norvitix.activity.msg.MsgDiscussionActivity;
import com.norvitix.activity.msg.MsgNewsActivity;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class RongYunNotificationReceiver extends PushMessageReceiver {

    /**
     * 收到消息通知
     *
     * @param context 上下文
     * @param message 收到的消息
     * @return App 自己发出通知时返回 true，否则返回 false
     */
    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage message) {
        Log.d("TAG", "收到新push:" + message.getPushContent() + "---" + message.getSenderName());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                RongContext.getInstance(), 0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        boolean isPlay = false;
        // Notification.Builder exists only from API 11 (Honeycomb), so older devices build nothing
        // and return false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            isPlay = false;
        } else {
            Log.d("TAG", "收到新push name:" + message.getTargetUserName());

            // contains matches any target id that includes this text, so prefixed or suffixed ids
            // also take this branch.
            if (message.getTargetId().contains("sys_my_xunjia")) {
                Intent notificationIntent = new Intent(context, MsgAskPriceActivity.class);
                PendingIntent contentIntent = PendingIntent.getActivity(RongContext.getInstance(),
                        0, notificationIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                Notification notification = null;

                notification = new Notification.Builder(RongContext.getInstance())
                        .setLargeIcon(getAppIcon())
                        .setSmallIcon(R.drawable.logo_android)
                        .setTicker("通知")
                        .setContentTitle("询价回复")
                        .setContentText(message.getPushContent())
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .build();
                NotificationManager manger = (NotificationManager) RongContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                // Both branches post with id 0, so each new notice replaces the last one shown by
                // either branch rather than stacking.
                manger.notify(0, notification);

                // Returning true tells the SDK the app has posted the notification itself, so the
                // SDK does not show its own.
                return true;
            } else if (message.getTargetId().contains("sys_amishi")) {
                // Same steps as the price-reply branch, but the notice opens MsgAmiShiActivity
                // under its own title.
                Intent notificationIntent = new Intent(context, MsgAmiShiActivity.class);
                PendingIntent contentIntent = PendingIntent.getActivity(RongContext.getInstance(),
                        0, notificationIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                Notification notification = null;
                notification = new Notification.Builder(RongContext.getInstance())
                        .setLargeIcon(getAppIcon())
                        .setSmallIcon(R.drawable.logo_android)
                        .setTicker("通知")
                        .setContentTitle("千城特卖")
                        .setContentText(message.getPushContent())
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .build();
                NotificationManager manger = (NotificationManager) RongContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                manger.notify(0, notification);

                return true;
            }
        }
        // Returns false for old devices and for every other target id.
        return isPlay;
    }

    /**
     * 当通知点击时执行
     *
     * @param context 上下文
     * @param message 收到的消息
     * @return App 自己打开消息页面时返回 true，打开会话页面时返回 false
     */
    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage message) {
        boolean isClick = true;
        if (message.getTargetId().contains("sys_my_taoche")) {
            Intent newsIntent = new Intent(context, MsgNewsActivity.class);
            // The context comes from a broadcast receiver, not an activity, so NEW_TASK is needed
            // to start an activity from it.
            newsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newsIntent);
        } else if (message.getTargetId().contains("sys_my_luntan")) {
            // 打开应用的某个页面
            Intent discussionIntent = new Intent(context, MsgDiscussionActivity.class);
            discussionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(discussionIntent);
        } else {
            // 打开融云的会话页面
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                    .appendPath("conversation")
                    .appendPath(Conversation.ConversationType.PRIVATE.getName())
                    .appendQueryParameter("targetId", message.getSenderId())
                    .appendQueryParameter("title", message.getSenderName())
                    .build();
            intent.setData(uri);
            context.startActivity(intent);
            // false marks that a conversation page, not an app page, was opened.
            isClick = false;
        }
        return isClick;
    }

    /**
     * 得到App图标
     *
     * @return App图标
     */
    private Bitmap getAppIcon() {
        // Loads the app's launcher icon through the Rong context's package manager for use as the
        // large notification icon.
        Drawable drawable = RongContext.getInstance().getApplicationInfo()
                .loadIcon(RongContext.getInstance().getPackageManager());
        BitmapDrawable bd = (BitmapDrawable) drawable;
        return bd.getBitmap();
    }

}
