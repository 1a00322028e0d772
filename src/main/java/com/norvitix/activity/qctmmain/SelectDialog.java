/*
 * Shows a list dialog with a title, reports the tapped row to a listener and then closes. The
 * constructor only stores its arguments; onCreate builds the list view and adapter, so the items
 * are first read when the dialog is created. show sets the window animation and outside-touch
 * cancelling before the dialog appears.
 */
package com.norvitix.activity.qctmmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvitix.activity.R;
import com.norvitix.activity.qctmmain.adapter.SelectListAdapter;
import com.norvitix.entity.SelectListBean;

import java.util.List;

public class SelectDialog extends Dialog {
    private ListView listView;
    private List<SelectListBean> items;
    private SelectListAdapter adapter;
    private Window window = null;
    private SelectDialogListener listener;
    private Context context;
    /**
     * A tag chosen by the caller and handed back unchanged, so one listener can tell several
     * dialogs apart.
     */
    private int position;
    private String title;

    public SelectDialog(Context context, List<SelectListBean> items,
                        SelectDialogListener listener, int position, String title) {
        super(context, R.style.Customdialog);
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.position = position;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_list);
        listView = (ListView) findViewById(R.id.dialog_select_list_listview);
        adapter = new SelectListAdapter(context, items, title);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Here the bare position is the tapped row index, which hides the field, so the
                // field is reached through SelectDialog.this; the listener runs before the dialog
                // closes.
                listener.onItemChosen(position, SelectDialog.this.position);
                dismiss();
            }
        });

    }

    @Override
    public void show() {

        // Runs before super.show so the animation applies to this showing.
        initWindow();
        this.setCanceledOnTouchOutside(true);
        super.show();
    }

    public void initWindow() {
        window = getWindow();
        window.setWindowAnimations(R.style.BottomMenuAnim);
    }

    /**
     * 选择监听
     */
    public interface SelectDialogListener {
        /**
         * The second argument receives the dialog's constructor position.
         */
        void onItemChosen(int position, int type);
    }

}
