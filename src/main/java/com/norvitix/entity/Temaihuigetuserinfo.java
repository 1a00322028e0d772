package com.norvitix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Groups a BaoMingInfo, a list of CheXiInfo and a MaiCheUser with three int fields: yxjNum,
 * yxjStatus and maiche_show.
 */
public class Temaihuigetuserinfo implements Serializable {
    public BaoMingInfo baoMingInfo;
    public List<CheXiInfo> cheXiInfo;
    public int yxjNum;
    public MaiCheUser maiCheInfo;
    public int yxjStatus;
    public int maiche_show;
}
