/*
 * Hosts an auction list fragment, created with newInstance(true), in the my_aution_fragment
 * container under the "My auctions" action bar title, replacing any fragment already in that
 * container.
 */
package com.norvitix.activity.my;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.norvitix.activity.R;
import com.norvitix.activity.auction.AuctionListFragment;
import com.norvitix.activity.base.BaseFragmentActivity;

public class MyAuctionActivity extends BaseFragmentActivity {
	private AuctionListFragment auctionFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_auction);
		initActionBar("我的竞拍");
		auctionFragment = AuctionListFragment.newInstance(true);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.my_aution_fragment, auctionFragment);
		transaction.commit();
	}
	
}
