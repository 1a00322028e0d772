package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.util.ConstantsUtil;

import java.io.File;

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
}
