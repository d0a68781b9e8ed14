// Stand-in for the Baidu Location SDK, written for this project; does only what the app calls.
package com.baidu.location;

public class LocationClientOption {
    private int scanSpan;
    private String coorType;
    private boolean needAddress;
    private boolean openGps;

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    boolean isNeedAddress() {
        return needAddress;
    }
}
