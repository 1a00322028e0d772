package com.baidu.location;

/**
 * Stand-in for Baidu's location options (its location service can't be had here): kept only.
 */
public class LocationClientOption {
    private LocationMode locationMode;
    private String coorType;
    private boolean needAddress;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public enum LocationMode {
        Hight_Accuracy
    }
}
