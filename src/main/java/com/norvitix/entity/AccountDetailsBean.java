/*
 * Serializable record whose account, password and amount fields are all plain public strings.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class AccountDetailsBean implements Serializable{

    public String Id;
    public String withdraw_account;
    public String withdraw_account_password;
    public String tixian_gold;
    public String gold;
}
