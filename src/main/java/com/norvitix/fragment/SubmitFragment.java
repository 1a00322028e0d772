/*
 * Abstract base fragment whose view is a single TextView with a fixed string, plus an empty
 * refresh hook.
 */
package com.norvitix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.activity.R;

public abstract class SubmitFragment extends BaseFragment {

    /**
     * Does nothing; subclasses may override it.
     */
    public void refresh() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        textView.setText(R.string.hello_blank_fragment);
        return textView;
    }
}
