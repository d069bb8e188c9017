// Stand-in for the lock SDK (not served here): the callback of one lock call, as the modules use it.
package com.ttlock.bl.sdk.callback;

public interface ModifyAdminPasscodeCallback extends LockCallback {
    void onModifyAdminPasscodeSuccess(String adminPasscode);
}
