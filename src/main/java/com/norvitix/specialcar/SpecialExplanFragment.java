/*
 * Inflates the fixed fragment_special_explan layout as a fragment's view. onCreate copies optional
 * "param1" and "param2" string arguments into two fields; with no argument bundle both stay null.
 */
package com.norvitix.specialcar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.activity.R;
import com.norvitix.fragment.BaseV4Fragment;

public class SpecialExplanFragment extends BaseV4Fragment {

    private String firstParam;
    private String secondParam;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_special_explan, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
