/*
 * Offers download and share actions for an image and reports the tapped one, with its view, to a
 * listener. The path passed in only decides whether share is offered, and the listener must be
 * non-null.
 */
package com.norvitix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norvitix.activity.R;

/**
 * 图片是否转发
 * 
 */
public class ImageScanDialog extends Dialog implements View.OnClickListener {
	private TextView downloadView;
	private TextView shareView;

	private Window window = null;
	private OnImageActionListener listener;
	private Context context;
	/**
	 * Read only in onCreate and never passed on to the listener.
	 */
	private String path;

	public ImageScanDialog(String path, Context context,
			OnImageActionListener listener) {
		super(context, R.style.Customdialog);
		this.context = context;
		this.listener = listener;
		this.path = path;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_scan_dialog_layout);
		downloadView = (TextView) findViewById(R.id.image_download);
		shareView = (TextView) findViewById(R.id.image_share);

		downloadView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		// TextUtils.isEmpty is true for null as well as for an empty string, so with no path only
		// the download option remains.
		if (TextUtils.isEmpty(path)) {
			shareView.setVisibility(View.GONE);
		}
	}

	public void showDialog() {
		setCanceledOnTouchOutside(true);
		show();
	}

	public interface OnImageActionListener {
		void onDownload(View v);

		void onShare(View v);
	}

	@Override
	public void onClick(View v) {
		// Every tap closes the dialog before the switch on the view id runs.
		dismiss();
		switch (v.getId()) {
		case R.id.image_download:
			listener.onDownload(v);
			break;
		case R.id.image_share:
			listener.onShare(v);
			break;

		default:
			break;
		}
	}
}
