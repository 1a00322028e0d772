/*
 * Serializable pair of Strings carrying an invite code and its QR code value.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class NewMumberBean implements Serializable{

    public String invite_code;
    public String invite_qrcode;

}
