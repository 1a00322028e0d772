/*
 * Asks the server to update the like count for one aid and reports the outcome as the message's
 * what code. like sends the GET through the shared FinalHttp client, and analysisData maps the
 * body to a result code.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;

import net.tsz.afinal.http.AjaxCallBack;

public class AsyncHttpGetLike {

	private String url = "http://www.carapp.example/chexing/updatelikecount.x";
	private Handler handler;

	private int result;

	public AsyncHttpGetLike(Handler handler) {
		this.handler = handler;
	}

	public void setParams(int aid) {
		url = url + "?aid=" + aid;
	}

	public void like() {

		LocalApplication.getInstance().finalHttp.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				analysisData(t);

				// The Handler sees 1 or 2 from analysisData here, and -1 from the failure path.
				Message message = handler.obtainMessage(result);
				handler.sendMessage(message);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Message message = handler.obtainMessage(-1);
				handler.sendMessage(message);
			}
		});
	}

	public void analysisData(String resultJson) {

		// Only a body exactly equal to "true" gives 1; any other text, including "true" with
		// surrounding whitespace, gives 2.
		if (resultJson.equals("true")) {
			result = 1;
		} else {
			result = 2;
		}

	}
}
