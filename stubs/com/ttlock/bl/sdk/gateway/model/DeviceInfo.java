// Stand-in for the lock SDK (not served here): what an initialised gateway reports of itself.
package com.ttlock.bl.sdk.gateway.model;

public class DeviceInfo {
    private final String modelNum;
    private final String firmwareRevision;
    private final String hardwareRevision;

    public DeviceInfo(String modelNum, String firmwareRevision, String hardwareRevision) {
        this.modelNum = modelNum;
        this.firmwareRevision = firmwareRevision;
        this.hardwareRevision = hardwareRevision;
    }

    public String getModelNum() {
        return modelNum;
    }

    public String getFirmwareRevision() {
        return firmwareRevision;
    }

    public String getHardwareRevision() {
        return hardwareRevision;
    }
}
