// Stand-in for the lock SDK (not served here): a lock or gateway that a scan found.
package com.ttlock.bl.sdk.api;

public class ExtendedBluetoothDevice {
    private final String name;
    private final String address;
    private final int rssi;
    private final boolean settingMode;
    private final String lockVersionJson;
    private final int gatewayType;
    private final int number;
    private boolean remoteControlDevice;

    public ExtendedBluetoothDevice(String name, String address, int rssi, boolean settingMode, String lockVersionJson, int gatewayType, int number) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.settingMode = settingMode;
        this.lockVersionJson = lockVersionJson;
        this.gatewayType = gatewayType;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    public boolean isSettingMode() {
        return settingMode;
    }

    public String getLockVersionJson() {
        return lockVersionJson;
    }

    public int getGatewayType() {
        return gatewayType;
    }

    public int getNumber() {
        return number;
    }

    public void setRemoteControlDevice(boolean remoteControlDevice) {
        this.remoteControlDevice = remoteControlDevice;
    }
}
