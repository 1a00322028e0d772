/*
 * Downloads the app package from the API base URL to a local path and reports to the supplied
 * Handler by message code: 2222 with a progress percentage, 2000 on success, -2000 on failure.
 */
package com.norvitix.api;

import android.os.Handler;

import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class ApkDownloader extends NetworkRequest {
	private Handler handler;
	private String url = ApiEndpoints.apiBaseUrl + "file/d/amishii.apk";
	private String savePath = ApiEndpoints.appPackageUrl;

	public ApkDownloader(Handler handler) {
		this.handler = handler;
	}

	public void download() {
		FinalHttp fh = new FinalHttp();
		fh.download(url, savePath, true, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				handleDownloaded((File) t);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				// Fraction of bytes received; for example 512 of 2048 gives 0.25, which is sent as
				// 25.
				double i = (double) current / count;
				// The percentage travels in msg.obj as a boxed Integer.
				handler.obtainMessage(2222, (int) (i * 100)).sendToTarget();
			}

			public void handleDownloaded(File f) {
				handler.sendEmptyMessage(2000);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				handler.sendEmptyMessage(-2000);
			}
		});
	}

}
