// Stand-in for the lock SDK (not served here): the callback of a lock's firmware upgrade.
package com.ttlock.bl.sdk.callback;

public interface DfuCallback {
    void onDfuSuccess(String deviceAddress);

    void onStatusChanged(int status);

    void onDfuAborted(String deviceAddress);

    void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal);

    void onError(int errorCode, String errorContent);
}
