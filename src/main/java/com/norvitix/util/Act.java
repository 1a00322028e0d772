package com.norvitix.util;

/**
 * 支付页的来源，决定支付完成后的去向（PayActivity、RechargePayActivity 由 "act" 传入）
 */
public enum Act {
	/** 秒杀订单 */
	ORDER,
	/** 特价车订单、充值 */
	SPECIALORDER
}
