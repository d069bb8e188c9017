// Stand-in for the lock SDK's firmware upgrade client (not served here): upgrades a simulated
// lock in InRange; the firmware server is not reached.
package com.ttlock.bl.sdk.api;

import android.content.Context;

import com.ttlock.bl.sdk.callback.DfuCallback;
import com.ttlock.bl.sdk.simulation.InRange;

public class LockDfuClient {
    /** onStatusChanged's status while the lock takes the firmware. */
    public static final int STATUS_UPGRADING = 1;

    private static final LockDfuClient DEFAULT = new LockDfuClient();

    public static LockDfuClient getDefault() {
        return DEFAULT;
    }

    public void startDfu(Context context, String clientId, String accessToken, Integer lockId, String lockData, String lockMac, DfuCallback callback) {
        InRange.Lock lock = TTLockClient.lock(lockData, error -> callback.onError(error.getIntErrorCode(), error.getDescription()));
        if (lock != null) {
            callback.onStatusChanged(STATUS_UPGRADING);
            for (int part = 1; part <= 2; part++) {
                callback.onProgressChanged(lock.address, part * 50, 1f, 1f, part, 2);
            }
            callback.onDfuSuccess(lock.address);
        }
    }
}
