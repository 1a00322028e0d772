/*
 * Android service that downloads an app package in the background and shows progress in a custom
 * notification. Each start command builds the notification, deletes any existing file at
 * ApiEndpoints.appPackageUrl, and gives downloadHandler to an ApkDownloader. The downloader posts
 * messages back that drive the handler. On success the handler opens the installer for that file;
 * on failure it shows an error. Both outcomes clear the shared "isDownload" flag and stop the
 * service.
 */
package com.norvitix.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.norvitix.activity.R;
import com.norvitix.activity.main.MainActivity;
import com.norvitix.api.ApkDownloader;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.ConstantsUtil;
import com.norvitix.util.VersionManager;

import java.io.File;

public class DownloadService extends Service {

	/**
	 * These four fields are set in onStartCommand and dereferenced by the handler, so download
	 * messages must only arrive after a start command has run.
	 */
	private NotificationManager notificationManager;
	private RemoteViews remoteViews;
	private ApkDownloader fileDownloader;
	private Notification notification;

	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ConstantsUtil.DOWNLOADING:
				// 通知栏显示
				int i = (Integer) msg.obj;
				remoteViews.setTextViewText(R.id.tv_business_list_item_zhidaojia, "正在下载：" + i + "%");
				remoteViews.setProgressBar(R.id.pb, 100, i, false);
				notification.contentView = remoteViews;
				// Clearing defaults drops the sound set on the first notify, so progress updates
				// re-post silently.
				notification.defaults = 0;
				// Uses the same id as the initial notify, so each update replaces the one
				// notification instead of adding another.
				notificationManager.notify(R.drawable.ic_launcher, notification);
				break;
			case ConstantsUtil.DOWNLOAD_SUCCESS:
				// 通知栏下载完成,下载栏取消，弹出安装界面
				notificationManager.cancel(R.drawable.ic_launcher);
				Toast.makeText(DownloadService.this, "下载成功", Toast.LENGTH_SHORT).show();
				VersionManager.installApk(new File(ApiEndpoints.appPackageUrl), DownloadService.this);
				// Clearing the shared flag lets a later check start a new download; commit writes
				// it synchronously.
				LocalApplication.getInstance().editor.putBoolean("isDownload", false);
				LocalApplication.getInstance().editor.commit();
				DownloadService.this.stopSelf();
				break;
			case ConstantsUtil.DOWNLOAD_FAIL:
				// 弹出错误提示
				notificationManager.cancel(R.drawable.ic_launcher);
				Toast.makeText(DownloadService.this, "下载失败", Toast.LENGTH_SHORT).show();
				LocalApplication.getInstance().editor.putBoolean("isDownload", false);
				LocalApplication.getInstance().editor.commit();
				DownloadService.this.stopSelf();
				break;
			}
		}
	};

	public DownloadService() {

	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// 弹出一个通知,对下载状态进行提醒
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 下载开始后点击通知会进入这个页面
		Intent intent2 = new Intent(this, MainActivity.class);
		// Request code 0 and no flags; tapping the notification opens MainActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent2, 0);
		remoteViews = new RemoteViews(getPackageName(), R.layout.download_notification);
		Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).setTicker("开始下载").setDefaults(Notification.DEFAULT_SOUND)
				.setContent(remoteViews).setContentIntent(contentIntent);
		notification = builder.build();
		notificationManager.notify(R.drawable.ic_launcher, notification);
		File file = new File(ApiEndpoints.appPackageUrl);
		// Removes a package left at the same path before the new download begins.
		if (file.exists()) {
			file.delete();
		}
		fileDownloader = new ApkDownloader(downloadHandler);
		fileDownloader.download();
		Toast.makeText(DownloadService.this, "开始下载", Toast.LENGTH_SHORT).show();
		// START_STICKY asks the system to restart the service if it is killed; a restart runs this
		// method again and starts a fresh download.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
