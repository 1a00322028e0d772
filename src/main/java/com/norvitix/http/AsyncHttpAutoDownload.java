/*
 * Downloads the app package to ConstantsUtil.LOCAL_APK_PATH through the shared finalHttp client
 * and reports to the given handler. Progress percentages are sent with what 2222, success with
 * 2000 and failure with -2000.
 */
package com.norvitix.http;

import android.os.Handler;

import com.norvitix.application.LocalApplication;
import com.norvitix.util.ConstantsUtil;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;

public class AsyncHttpAutoDownload {

	private String url = "http://www.carportal.example/file/d/norvitix.apk";
	private String savePath = ConstantsUtil.LOCAL_APK_PATH;

	private Handler handler;

	public AsyncHttpAutoDownload(Handler handler) {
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
								// Percent done as an int; 512 of 2048 bytes gives 0.25 times 100,
								// which is 25.
								int progress = (int) (((double) current / count) * 100);
								handler.obtainMessage(2222, progress).sendToTarget();
							}

							@Override
							public void onSuccess(File t) {
								handler.sendEmptyMessage(2000);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								handler.sendEmptyMessage(-2000);
							}

						});
	}
}
