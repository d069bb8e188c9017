// Stand-in for the lock SDK (not served here): what a Wi-Fi lock tells of its connection.
package com.ttlock.bl.sdk.entity;

public class WifiLockInfo {
    private final String wifiMac;
    private final int wifiRssi;

    public WifiLockInfo(String wifiMac, int wifiRssi) {
        this.wifiMac = wifiMac;
        this.wifiRssi = wifiRssi;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public int getWifiRssi() {
        return wifiRssi;
    }
}
