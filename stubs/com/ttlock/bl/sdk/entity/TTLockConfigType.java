// Stand-in for the lock SDK (not served here): the lock settings that setLockConfig switches.
package com.ttlock.bl.sdk.entity;

public enum TTLockConfigType {
    TAMPER_ALERT,
    RESET_BUTTON,
    PRIVACY_LOCK
}
