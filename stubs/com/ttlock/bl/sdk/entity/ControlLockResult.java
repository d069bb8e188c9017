// Stand-in for the lock SDK (not served here): what a lock answers to controlLock.
package com.ttlock.bl.sdk.entity;

public class ControlLockResult {
    private final int controlAction;
    private final int battery;
    private final long lockTime;
    private final int uniqueid;

    public ControlLockResult(int controlAction, int battery, long lockTime, int uniqueid) {
        this.controlAction = controlAction;
        this.battery = battery;
        this.lockTime = lockTime;
        this.uniqueid = uniqueid;
    }

    public int getControlAction() {
        return controlAction;
    }

    public int getBattery() {
        return battery;
    }

    public long getLockTime() {
        return lockTime;
    }

    /** The id of the record that the lock wrote to its operation log. */
    public int getUniqueid() {
        return uniqueid;
    }
}
