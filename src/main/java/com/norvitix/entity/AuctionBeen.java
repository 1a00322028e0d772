/*
 * Groups the paimai list of AuctionListBeen with an int total and a long serverTime.
 */
package com.norvitix.entity;

import java.util.List;

public class AuctionBeen {

	public int total;
	public long serverTime;
	public List<AuctionListBeen> paimai;
}
