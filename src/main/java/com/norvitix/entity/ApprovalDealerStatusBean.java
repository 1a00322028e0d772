/*
 * Serializable approval record with an int state, a reason, an update time, two manager name
 * strings and a raw json string.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class ApprovalDealerStatusBean implements Serializable {

    public String id;
    public String json;
    public int state;
    public String reason;
    public String update_time;
    public String manager_name;
    public String manager_mess_name;
    
}
