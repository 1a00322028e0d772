/*
 * Downloads the app package to ConstantsUtil.LOCAL_APK_PATH and reports the result to the handler.
 * On success it reports the file only if its package name and signatures match the installed app;
 * otherwise it deletes the file. It sends what 1 with the saved path as obj, or what -1 for a
 * mismatch or a failed download.
 */
package com.norvitix.http;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.util.ConstantsUtil;

import java.io.File;
import java.util.Arrays;

import net.tsz.afinal.http.AjaxCallBack;

public class AsyncHttpDownloadApk {

	private String url = "http://www.carportal.example/file/d/norvitix.apk";
	private String savePath = ConstantsUtil.LOCAL_APK_PATH;

	private Handler handler;

	public AsyncHttpDownloadApk(Handler handler) {
		this.handler = handler;
	}

	public void downloadFile() {

		LocalApplication
				.getInstance()
				.finalHttp
				.download(url, savePath, true,
						new AjaxCallBack<File>() {

							@Override
							public void onLoading(long count, long current) {
								super.onLoading(count, current);
							}

							@Override
							public void onSuccess(File t) {
								// A mismatching package is deleted so the stale file at savePath
								// is not used later; the handler sees the same -1 as a network
								// failure.
								if (!isSignedLikeThisApp(savePath)) {
									new File(savePath).delete();
									handler.sendEmptyMessage(-1);
									return;
								}
								Message message = handler.obtainMessage(1,
										savePath);
								handler.sendMessage(message);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								handler.sendEmptyMessage(-1);
							}

						});
	}

	private static boolean isSignedLikeThisApp(String path) {
		try {
			PackageManager pm = LocalApplication.getInstance().getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(LocalApplication.getInstance().getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Requires at least one archive signature so two empty arrays cannot count as equal.
			// Arrays.equals compares the signatures pairwise in order. Any exception while reading
			// either package yields false.
			return archive != null && archive.signatures != null && archive.signatures.length > 0
					&& installed.packageName.equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}
}
