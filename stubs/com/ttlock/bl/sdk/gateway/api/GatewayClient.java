// Stand-in for the lock SDK's gateway client (not served here): the calls the gateway module
// makes, answered by the simulated gateways and Wi-Fi networks in InRange.
package com.ttlock.bl.sdk.gateway.api;

import android.app.Activity;
import android.content.Context;

import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.gateway.callback.ConnectCallback;
import com.ttlock.bl.sdk.gateway.callback.InitGatewayCallback;
import com.ttlock.bl.sdk.gateway.callback.ScanGatewayCallback;
import com.ttlock.bl.sdk.gateway.callback.ScanWiFiByGatewayCallback;
import com.ttlock.bl.sdk.gateway.model.ConfigureGatewayInfo;
import com.ttlock.bl.sdk.gateway.model.DeviceInfo;
import com.ttlock.bl.sdk.gateway.model.GatewayError;
import com.ttlock.bl.sdk.simulation.InRange;

import java.util.ArrayList;

/**
 * Answers gateway calls from the shared simulated state in InRange rather than over Bluetooth as
 * the SDK does: a scan reports every listed gateway at once, on the calling thread; connecting
 * just records the gateway; initGateway and scanWiFiByGateway fail with NOT_CONNECTED unless that
 * recorded gateway's address matches.
 */
public class GatewayClient {
    private static final GatewayClient DEFAULT = new GatewayClient();

    public static GatewayClient getDefault() {
        return DEFAULT;
    }

    public boolean isBLEEnabled(Context context) {
        return TTLockClient.getDefault().isBLEEnabled(context);
    }

    public void requestBleEnable(Activity activity) {
        TTLockClient.getDefault().requestBleEnable(activity);
    }

    public void prepareBTService(Context context) {
        InRange.service = context;
    }

    public void startScanGateway(ScanGatewayCallback callback) {
        InRange.gatewayScan = callback;
        for (InRange.Gateway gateway : new ArrayList<>(InRange.gateways.values())) {
            callback.onScanGatewaySuccess(gateway.device());
        }
    }

    public void stopScanGateway() {
        InRange.gatewayScan = null;
    }

    public void connectGateway(String address, ConnectCallback callback) {
        InRange.connected = InRange.gateways.get(address);
        if (InRange.connected == null) {
            callback.onDisconnected();
        } else {
            callback.onConnectSuccess(InRange.connected.device());
        }
    }

    public void disconnectGateway() {
        InRange.connected = null;
    }

    /** Only the connected gateway, named by plugName, takes its settings. */
    public void initGateway(ConfigureGatewayInfo info, InitGatewayCallback callback) {
        InRange.Gateway gateway = connected(info.plugName);
        if (gateway == null) {
            callback.onFail(GatewayError.NOT_CONNECTED);
            return;
        }
        gateway.settingMode = false;
        callback.onInitGatewaySuccess(new DeviceInfo(gateway.modelNum, gateway.firmwareRevision, gateway.hardwareRevision));
    }

    public void scanWiFiByGateway(String gatewayMac, ScanWiFiByGatewayCallback callback) {
        if (connected(gatewayMac) == null) {
            callback.onFail(GatewayError.NOT_CONNECTED);
            return;
        }
        callback.onScanWiFiByGateway(new ArrayList<>(InRange.wifis));
        callback.onScanWiFiByGatewaySuccess();
    }

    private static InRange.Gateway connected(String address) {
        return InRange.connected != null && InRange.connected.address.equals(address) ? InRange.connected : null;
    }
}
