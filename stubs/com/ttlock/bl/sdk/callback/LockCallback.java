// Stand-in for the lock SDK (not served here): what every lock call's callback has, its failure.
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.LockError;

public interface LockCallback {
    void onFail(LockError error);
}
