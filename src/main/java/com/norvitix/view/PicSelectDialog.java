/*
 * Asks whether a picture should come from the camera or the album, and hands the tapped view to a
 * single listener callback.
 */
package com.norvitix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norvitix.activity.R;

/**
 * 选择图片来源(拍照或相册)的对话框 实现 OnClickListener
 * 
 */
public class PicSelectDialog extends Dialog implements View.OnClickListener {

	private TextView photoView;
	private TextView albumView;

	private Window window = null;
	private OnPicSourceListener listener;
	private Context context;

	public PicSelectDialog(Context context, OnPicSourceListener listener) {
		super(context, R.style.Customdialog);
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_pic);
		photoView = (TextView) findViewById(R.id.dialog_select_pic_photo);
		albumView = (TextView) findViewById(R.id.dialog_select_pic_album);

		photoView.setOnClickListener(this);
		albumView.setOnClickListener(this);
	}

	public void showDialog() {
		// 设置点击对话框外部可以取消
		setCanceledOnTouchOutside(true);
		show();
	}

	public interface OnPicSourceListener {
		/**
		 * One callback serves both choices; implementers tell them apart by v.getId(), which is
		 * either the photo view's id or the album view's id.
		 */
		public void selectPicClick(View v);
	}

	@Override
	public void onClick(View v) {
		// Closes the dialog first, then passes the tapped view through unchanged; the listener
		// must be non-null.
		dismiss();
		listener.selectPicClick(v);
	}

}
