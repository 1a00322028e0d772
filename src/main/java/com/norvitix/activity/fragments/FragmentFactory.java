package com.norvitix.activity.fragments;

import android.support.v4.app.Fragment;

import com.norvitix.fragment.CarDetailsFragment;
import com.norvitix.fragment.CarMouthFragment;
import com.norvitix.fragment.CarStyleFragment;

import java.util.HashMap;

public class FragmentFactory {
	
	/**承载所有Fragment的集合*/
	private static HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
	
	/**
	 * Keeps one instance per position in a static map shared by all callers; an instance without a
	 * live host is replaced. Positions other than
	 * 0, 1 and 2 return null, and that null is stored.
	 */
	public static Fragment getFragment(int position){
		Fragment fragment = fragments.get(position);
		//判断是否存在
		if(fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()){
			switch (position) {
			case 0:
				fragment = new CarStyleFragment();
				break;
				
			case 1:
				fragment = new CarDetailsFragment();
				break;
				
			case 2:
				fragment = new CarMouthFragment();
				break;

			default:
				break;
			}
			
			fragments.put(position, fragment);
		}
		
		return fragment;
	}
}
