/*
 * Holds one transfer record. Every field, including transfer_money and account_balance, is a
 * string, so amounts must be parsed before any arithmetic.
 */
package com.norvitix.entity;

import java.io.Serializable;

/**
 * 提现信息
 */
public class WithdrawResultBean  implements Serializable{
    public String id;
    public String transfer_account;
    public String out_biz_no;
    public String transfer_money;
    public String transfer_bank;
    public String transfer_type;
    public String transfer_status;
    public String uid;
    public String create_time;
    public String account_balance;
}
