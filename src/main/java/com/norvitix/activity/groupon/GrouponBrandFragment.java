package com.norvitix.activity.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norvitix.activity.R;
import com.norvitix.adapter.GrouponBrandAdapter;
import com.norvitix.entity.GrouponBrandBeen;
import com.norvitix.fragment.BaseV4Fragment;

import java.io.Serializable;
import java.util.List;

/**
 * 底价团购品牌栏的一屏（最多 10 个品牌）。点品牌广播 "click_gridview_refresh"，
 * GrouponNewListActivity 按该品牌的 cpp_id 重新加载列表。
 */
public class GrouponBrandFragment extends BaseV4Fragment {
    private List<GrouponBrandBeen> brands;
    private GrouponBrandAdapter adapter;

    /** highlightFirst：只有一屏时默认选中第一个（全部） */
    public static GrouponBrandFragment newInstance(List<GrouponBrandBeen> brands, boolean highlightFirst) {
        GrouponBrandFragment fragment = new GrouponBrandFragment();
        Bundle args = new Bundle();
        args.putSerializable("brands", (Serializable) brands);
        args.putBoolean("highlightFirst", highlightFirst);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        brands = (List<GrouponBrandBeen>) getArguments().getSerializable("brands");
        View view = inflater.inflate(R.layout.fragment_groupon_brand, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.groupon_brand_gv);
        adapter = new GrouponBrandAdapter(getActivity(), brands, getArguments().getBoolean("highlightFirst"));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
                Intent intent = new Intent("click_gridview_refresh");
                intent.putExtra("id", brands.get(position).cpp_id);
                getActivity().sendBroadcast(intent);
            }
        });
        return view;
    }
}
