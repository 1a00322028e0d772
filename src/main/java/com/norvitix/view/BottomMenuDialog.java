/*
 * Bottom-anchored dialog that lists strings; tapping a row reports its index to a listener and
 * closes the dialog, while the button only closes it. The constructors store the items and an
 * optional preselected index, which onCreate hands to the adapter. show() sets the window's
 * position and animation before the dialog appears.
 */
package com.norvitix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.norvitix.activity.R;
import com.norvitix.adapter.BottomMenuAdapter;

import java.util.List;

/**
 * 底部弹出菜单
 * 
 */
public class BottomMenuDialog extends Dialog {
	private ListView listView;
	private Button confirmButton;

	private Window window = null;
	private List<String> items;
	private BottomMenuAdapter adapter;
	private OnItemSelectedListener listener;
	private Context context;
	/**
	 * The adapter is given this index as the preselected row; it stays 0 when the three-argument
	 * constructor is used.
	 */
	private int selectedIndex;

	public BottomMenuDialog(Context context, List<String> items,
			OnItemSelectedListener listener) {
		super(context, R.style.Customdialog);
		this.items = items;
		this.context = context;
		this.listener = listener;
	}

	public BottomMenuDialog(Context context, List<String> items,
			OnItemSelectedListener listener, int selectedIndex) {
		super(context, R.style.Customdialog);
		this.items = items;
		this.context = context;
		this.listener = listener;
		this.selectedIndex = selectedIndex;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bottom_menu);
		listView = (ListView) findViewById(R.id.dialog_bottonmenu_list);
		confirmButton = (Button) findViewById(R.id.dialog_bottonmenu_btn);
		adapter = new BottomMenuAdapter(context, items, selectedIndex);
		listView.setAdapter(adapter);

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is the zero-based row index into items, and it is reported before the
				// dialog is dismissed.
				listener.onItemSelected(position);
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		// Window attributes and the animation are set before super.show(), so the first appearance
		// already uses them; a touch outside the dialog cancels it.
		adjustWindow();
		setCanceledOnTouchOutside(true);
		super.show();
	}

	public void adjustWindow() {
		window = getWindow();
		window.setWindowAnimations(R.style.BottomMenuAnim); // 设置窗口弹出动画
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.x = 0;
		// The y offset is set to the full display height to push the window toward the bottom of
		// the screen.
		attributes.y = window.getWindowManager().getDefaultDisplay().getHeight();
		window.setAttributes(attributes);
	}

	public interface OnItemSelectedListener {
		public void onItemSelected(int index);
	}

}
