// Stand-in for the lock SDK's gateway firmware upgrade client (not served here): upgrades a
// simulated gateway in InRange; the firmware server is not reached.
package com.ttlock.bl.sdk.gateway.api;

import android.content.Context;

import com.ttlock.bl.sdk.gateway.callback.DfuCallback;
import com.ttlock.bl.sdk.simulation.InRange;

public class GatewayDfuClient {
    private static final GatewayDfuClient DEFAULT = new GatewayDfuClient();

    public static GatewayDfuClient getDefault() {
        return DEFAULT;
    }

    /** gatewayMac names the gateway in range to upgrade. */
    public void startDfu(Context context, String clientId, String accessToken, Integer gatewayId, String gatewayMac, DfuCallback callback) {
        InRange.Gateway gateway = InRange.gateways.get(gatewayMac);
        if (gateway == null) {
            callback.onError();
            return;
        }
        for (int part = 1; part <= 2; part++) {
            callback.onProgressChanged(gateway.address, part * 50, 1f, 1f, part, 2);
        }
        callback.onDfuSuccess(gateway.address);
    }
}
