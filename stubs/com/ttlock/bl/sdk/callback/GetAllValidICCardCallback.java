// Stand-in for the lock SDK (not served here): the callback of one lock call, as the modules use it.
package com.ttlock.bl.sdk.callback;

public interface GetAllValidICCardCallback extends LockCallback {
    void onGetAllValidICCardSuccess(String cardNumbers);
}
