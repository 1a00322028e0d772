// Stand-in for afinal's AjaxCallBack (library not served): the callbacks FinalHttp calls on the
// main thread; onSuccess gets the body as a String (get/post) or the saved File (download).
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** Download progress: count is the total bytes, current the bytes saved so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status, or 0 when no response came; strMsg describes the error. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
