/*
 * Serializable validation data for an order: owner contact, address, invoice, price and audit
 * text.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class OrderDetailValidationBeen implements Serializable {
    public String id;
    public String address;
    public String car_invoice;
    public String owner_name;
    public String owner_phone;
    public int price;
    public int is_invoice;
    public String audit_content;
}
