/*
 * Bottom-anchored dialog that lists the given colors as tags, remembers the last one tapped, and
 * on submit passes its name and id to the caller's listener. The constructor only stores its
 * inputs. onCreate builds the tag adapter from the same list that the click handler indexes, so
 * tag positions match list positions. show() sets up the window before displaying it.
 */
package com.norvitix.activity.buycar;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.R;
import com.norvitix.entity.FlagColorBean;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class SelectColorDialog extends Dialog {

	private List<FlagColorBean> colors;
	private ColorTagAdapter colorAdapter;
	private TagFlowLayout tagLayout;
	private TextView submitButton;
	private Context context;
	private OnColorSelectedListener listener;
	private String selectedName;
	private String selectedId;

	private Window window = null;

	/**
	 * The list is kept by reference, so it must not change between construction and a tap, or the
	 * tapped position would point at a different color.
	 */
	public SelectColorDialog(Context context, List<FlagColorBean> color, OnColorSelectedListener listener) {
		super(context, R.style.Customdialog);
		this.colors = color;
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_color);
		tagLayout = (TagFlowLayout) findViewById(R.id.dialog_select_color_flag);
		submitButton = (TextView) findViewById(R.id.dialog_select_color_submit);
		colorAdapter = new ColorTagAdapter(context, colors);
		tagLayout.setAdapter(colorAdapter);
		tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int i, FlowLayout flowLayout) {
				// Position i indexes the same list given to ColorTagAdapter, and a later tap
				// replaces the earlier choice.
				selectedId = colors.get(i).id;
				selectedName = colors.get(i).name;
				return true;
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the name decides whether a color was chosen, and the dialog is dismissed
				// before the listener runs.
				if (!TextUtils.isEmpty(selectedName)) {
					dismiss();
					listener.onColorSelected(selectedName, selectedId);
				} else {
					Toast.makeText(context, "请选择颜色", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void show() {
		// The animation and offset are set before super.show, so they apply to the first display.
		adjustWindowToBottom();
		setCanceledOnTouchOutside(true);
		super.show();
	}

	public void adjustWindowToBottom() {
		window = this.getWindow();
		window.setWindowAnimations(R.style.BottomMenuAnim);  // 添加动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = window.getWindowManager().getDefaultDisplay().getHeight();
		window.setAttributes(wl);
	}
	
	public interface OnColorSelectedListener {
		void onColorSelected(String name,String id);
	}
}
