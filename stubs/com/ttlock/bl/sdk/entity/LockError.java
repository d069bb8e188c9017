// Stand-in for the lock SDK (not served here): why a lock call failed.
package com.ttlock.bl.sdk.entity;

/**
 * Holds only six failures, whereas the SDK's own LockError lists many more.
 */
public enum LockError {
    SERVICE_NOT_READY(0x10, "service not ready", "the Bluetooth service is not prepared"),
    LOCK_OUT_OF_RANGE(0x11, "lock out of range", "no lock with this address is in range"),
    NO_PERMISSION(0x12, "no permission", "the lockData is unknown or stale"),
    NOT_IN_SETTING_MODE(0x13, "not in setting mode", "the lock is not in setting mode"),
    DUPLICATE(0x14, "duplicate", "the lock already holds this passcode"),
    NOT_EXIST(0x15, "not exist", "the lock holds or sees no such entry");

    private final int errorCode;
    private final String errorMsg;
    private final String description;

    LockError(int errorCode, String errorMsg, String description) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.description = description;
    }

    public int getIntErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getDescription() {
        return description;
    }
}
