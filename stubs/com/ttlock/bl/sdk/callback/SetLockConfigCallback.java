// Stand-in for the lock SDK (not served here): the callback of one lock call, as the modules use it.
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.TTLockConfigType;

public interface SetLockConfigCallback extends LockCallback {
    void onSetLockConfigSuccess(TTLockConfigType lockConfigType);
}
