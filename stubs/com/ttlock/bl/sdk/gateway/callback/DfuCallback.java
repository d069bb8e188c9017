// Stand-in for the lock SDK (not served here): the callback of a gateway's firmware upgrade.
package com.ttlock.bl.sdk.gateway.callback;

public interface DfuCallback {
    void onDfuSuccess(String deviceAddress);

    void onDfuAborted(String deviceAddress);

    void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal);

    void onError();
}
