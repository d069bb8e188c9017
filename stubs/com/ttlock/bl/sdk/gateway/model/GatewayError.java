// Stand-in for the lock SDK (not served here): why a gateway call failed.
package com.ttlock.bl.sdk.gateway.model;

public enum GatewayError {
    NOT_CONNECTED(0x30, "the gateway is not connected");

    private final int errorCode;
    private final String description;

    GatewayError(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }
}
