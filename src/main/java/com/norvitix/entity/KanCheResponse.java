/*
 * Response wrapping a list of AutoTalking items with an index_t count.
 */
package com.norvitix.entity;

import java.util.List;

public class KanCheResponse {

    public List<AutoTalking> autoTalkingList;

    public int index_t;//未读消息数量

}
