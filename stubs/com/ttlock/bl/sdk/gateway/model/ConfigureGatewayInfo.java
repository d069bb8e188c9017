// Stand-in for the lock SDK (not served here): what initGateway is told.
package com.ttlock.bl.sdk.gateway.model;

public class ConfigureGatewayInfo {
    public int uid;
    public String userPwd;
    public String ssid;
    public String wifiPwd;
    /** The address of the gateway to initialise. */
    public String plugName;
}
