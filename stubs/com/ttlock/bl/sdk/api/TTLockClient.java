// Stand-in for the lock SDK's client (not served here): the calls the modules make, answered by
// the simulated locks in InRange instead of over Bluetooth. Callbacks come at once, on the
// calling thread.
package com.ttlock.bl.sdk.api;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ttlock.bl.sdk.callback.*;
import com.ttlock.bl.sdk.entity.ControlLockResult;
import com.ttlock.bl.sdk.entity.LockError;
import com.ttlock.bl.sdk.entity.PassageModeConfig;
import com.ttlock.bl.sdk.entity.TTLockConfigType;
import com.ttlock.bl.sdk.entity.WifiLockInfo;
import com.ttlock.bl.sdk.gateway.model.WiFi;
import com.ttlock.bl.sdk.simulation.InRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TTLockClient {
    /** getOperationLog's logType for every record; any other value gives the unread ones. */
    public static final int LOG_ALL = 2;

    private static final TTLockClient DEFAULT = new TTLockClient();

    public static TTLockClient getDefault() {
        return DEFAULT;
    }

    /**
     * This stub only stores the context, which is how the simulated devices know a service is
     * ready; the SDK's own method prepares its Bluetooth service.
     */
    public void prepareBTService(Context context) {
        InRange.service = context;
    }

    public void stopBTService() {
        InRange.service = null;
        InRange.lockScan = null;
    }

    public boolean isBLEEnabled(Context context) {
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void requestBleEnable(Activity activity) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
    }

    public void startScanLock(ScanLockCallback callback) {
        if (InRange.service == null) {
            callback.onFail(LockError.SERVICE_NOT_READY);
            return;
        }
        InRange.lockScan = callback;
        // This stub reports only the locks already in InRange, one callback each in map order; a
        // real scan reports devices as their broadcasts are received.
        for (InRange.Lock lock : new ArrayList<>(InRange.locks.values())) {
            callback.onScanLockSuccess(lock.device());
        }
    }

    public void stopScanLock() {
        InRange.lockScan = null;
    }

    public void initLock(ExtendedBluetoothDevice device, InitLockCallback callback) {
        InRange.Lock lock = reach(device.getAddress(), callback);
        if (lock == null) {
            return;
        }
        if (!lock.settingMode) {
            callback.onFail(LockError.NOT_IN_SETTING_MODE);
            return;
        }
        lock.settingMode = false;
        lock.key = UUID.randomUUID().toString();
        callback.onInitLockSuccess(lock.lockData());
    }

    public void controlLock(int action, String lockData, String lockMac, ControlLockCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            int recordId = lock.log.size() + 1;
            lock.log.add(new JSONObject().fluentPut("recordId", recordId).fluentPut("recordType", action).fluentPut("operateDate", lock.time()));
            callback.onControlLockSuccess(new ControlLockResult(action, lock.battery, lock.time(), recordId));
        }
    }

    public void connectLock(String lockData, ConnectLockCallback callback) {
        if (lock(lockData, callback) != null) {
            callback.onConnectSuccess();
        }
    }

    public void getBatteryLevel(String lockData, String lockMac, GetBatteryLevelCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            callback.onGetBatteryLevelSuccess(lock.battery);
        }
    }

    /** Puts the lock back into setting mode; every lockData of it goes stale. */
    public void resetLock(String lockData, String lockMac, ResetLockCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            lock.key = null;
            lock.settingMode = true;
            callback.onResetLockSuccess();
        }
    }

    public void resetEkey(String lockData, String lockMac, ResetKeyCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            lock.key = UUID.randomUUID().toString();
            callback.onResetKeySuccess(lock.lockData());
        }
    }

    public void createCustomPasscode(String passcode, long startDate, long endDate, String lockData, String lockMac, CreateCustomPasscodeCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock == null) {
            return;
        }
        if (lock.passcodes.containsKey(passcode)) {
            callback.onFail(LockError.DUPLICATE);
            return;
        }
        lock.passcodes.put(passcode, period("passcode", passcode, startDate, endDate));
        callback.onCreateCustomPasscodeSuccess(lock.lockData());
    }

    public void getAllValidPasscodes(String lockData, String lockMac, GetAllValidPasscodeCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            callback.onGetAllValidPasscodeSuccess(JSON.toJSONString(lock.passcodes.values()));
        }
    }

    public void modifyPasscode(String originalPasscode, String newPasscode, long startDate, long endDate, String lockData, String lockMac, ModifyPasscodeCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null && known(lock.passcodes, originalPasscode, callback)) {
            lock.passcodes.remove(originalPasscode);
            lock.passcodes.put(newPasscode, period("passcode", newPasscode, startDate, endDate));
            callback.onModifyPasscodeSuccess();
        }
    }

    public void deletePasscode(String passcode, String lockData, String lockMac, DeletePasscodeCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null && known(lock.passcodes, passcode, callback)) {
            lock.passcodes.remove(passcode);
            callback.onDeletePasscodeSuccess();
        }
    }

    public void resetPasscode(String lockData, String lockMac, ResetPasscodeCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            lock.passcodes.clear();
            callback.onResetPasscodeSuccess(lock.lockData());
        }
    }

    public void modifyAdminPasscode(String adminPasscode, String lockData, String lockMac, ModifyAdminPasscodeCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            lock.adminPasscode = adminPasscode;
            callback.onModifyAdminPasscodeSuccess(adminPasscode);
        }
    }

    public void addICCard(long startDate, long endDate, String lockData, String lockMac, AddICCardCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            // This stub adds the card at once and numbers it from lastNumber; with the SDK, the
            // lock waits in add mode for a card to be swiped and reports that card's number.
            callback.onEnterAddMode();
            long cardNum = ++lock.lastNumber;
            lock.cards.put(String.valueOf(cardNum), period("cardNumber", cardNum, startDate, endDate));
            callback.onAddICCardSuccess(cardNum);
        }
    }

    public void getAllValidICCards(String lockData, String lockMac, GetAllValidICCardCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            callback.onGetAllValidICCardSuccess(JSON.toJSONString(lock.cards.values()));
        }
    }

    public void deleteICCard(String cardNum, String lockData, String lockMac, DeleteICCardCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null && known(lock.cards, cardNum, callback)) {
            lock.cards.remove(cardNum);
            callback.onDeleteICCardSuccess();
        }
    }

    public void clearAllICCard(String lockData, String lockMac, ClearAllICCardCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            lock.cards.clear();
            callback.onClearAllICCardSuccess();
        }
    }

    /** The finger is pressed four times before the lock gives the fingerprint its number. */
    public void addFingerprint(long startDate, long endDate, String lockData, String lockMac, AddFingerprintCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock == null) {
            return;
        }
        // This stub uses a fixed four presses, all reported at once; with the SDK, the lock gives
        // the count, and each press arrives as the finger is placed.
        int presses = 4;
        callback.onEnterAddMode(presses);
        for (int count = 1; count <= presses; count++) {
            callback.onCollectFingerprint(count);
        }
        long fingerprintNumber = ++lock.lastNumber;
        lock.fingerprints.put(String.valueOf(fingerprintNumber), period("fingerprintNumber", fingerprintNumber, startDate, endDate));
        callback.onAddFingerpintFinished(fingerprintNumber);
    }

    public void getAllValidFingerprints(String lockData, String lockMac, GetAllValidFingerprintCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            callback.onGetAllFingerprintsSuccess(JSON.toJSONString(lock.fingerprints.values()));
        }
    }

    public void modifyFingerprintValidityPeriod(long startDate, long endDate, String fingerprintNumber, String lockData, String lockMac, ModifyFingerprintPeriodCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null && known(lock.fingerprints, fingerprintNumber, callback)) {
            lock.fingerprints.get(fingerprintNumber).fluentPut("startDate", startDate).fluentPut("endDate", endDate);
            callback.onModifyPeriodSuccess();
        }
    }

    public void deleteFingerprint(String fingerprintNumber, String lockData, String lockMac, DeleteFingerprintCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null && known(lock.fingerprints, fingerprintNumber, callback)) {
            lock.fingerprints.remove(fingerprintNumber);
            callback.onDeleteFingerprintSuccess();
        }
    }

    public void clearAllFingerprints(String lockData, String lockMac, ClearAllFingerprintCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            lock.fingerprints.clear();
            callback.onClearAllFingerprintSuccess();
        }
    }

    public void setPassageMode(PassageModeConfig config, String lockData, String lockMac, SetPassageModeCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            lock.passageModes.add(config);
            callback.onSetPassageModeSuccess();
        }
    }

    public void getPassageMode(String lockData, String lockMac, GetPassageModeCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            callback.onGetPassageModeSuccess(JSON.toJSONString(lock.passageModes));
        }
    }

    /** Deletes the passage mode that was set with the same values. */
    public void deletePassageMode(PassageModeConfig config, String lockData, String lockMac, DeletePassageModeCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock == null) {
            return;
        }
        String values = JSON.toJSONString(config);
        if (lock.passageModes.removeIf(mode -> JSON.toJSONString(mode).equals(values))) {
            callback.onDeletePassageModeSuccess();
        } else {
            callback.onFail(LockError.NOT_EXIST);
        }
    }

    public void clearPassageMode(String lockData, String lockMac, ClearPassageModeCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            lock.passageModes.clear();
            callback.onClearPassageModeSuccess();
        }
    }

    public void setLockTime(long timestamp, String lockData, String lockMac, SetLockTimeCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            // This stub stores only an offset from the phone's clock; a real lock sets its own
            // clock to the timestamp.
            lock.clockOffset = timestamp - System.currentTimeMillis();
            callback.onSetTimeSuccess();
        }
    }

    public void getLockTime(String lockData, String lockMac, GetLockTimeCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            callback.onGetLockTimeSuccess(lock.time());
        }
    }

    public void setAutomaticLockingPeriod(int seconds, String lockData, String lockMac, SetAutoLockingPeriodCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            lock.autoLockSeconds = seconds;
            callback.onSetAutoLockingPeriodSuccess();
        }
    }

    public void setMuteMode(boolean enable, String lockData, String lockMac, SetLockMuteModeCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            lock.mute = enable;
            callback.onSetMuteModeSuccess(lock.mute);
        }
    }

    public void getMuteModeState(String lockData, String lockMac, GetLockMuteModeStateCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            callback.onGetMuteModeStateSuccess(lock.mute);
        }
    }

    /** The switch is carried in lockData, so the lock answers with its new lockData. */
    public void setRemoteUnlockSwitchState(boolean enable, String lockData, String lockMac, SetRemoteUnlockSwitchCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            lock.remoteUnlock = enable;
            callback.onSetRemoteUnlockSwitchSuccess(lock.lockData());
        }
    }

    public void getRemoteUnlockSwitchState(String lockData, String lockMac, GetRemoteUnlockStateCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            callback.onGetRemoteUnlockSwitchStateSuccess(lock.remoteUnlock);
        }
    }

    /** Hands out all records (LOG_ALL) or those not handed out before; all are read afterwards. */
    public void getOperationLog(int logType, String lockData, String lockMac, GetOperationLogCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            List<Object> records = lock.log.subList(logType == LOG_ALL ? 0 : lock.logRead, lock.log.size());
            String log = JSON.toJSONString(records);
            lock.logRead = lock.log.size();
            callback.onGetLogSuccess(log);
        }
    }

    public void setLockConfig(TTLockConfigType type, boolean switchOn, String lockData, SetLockConfigCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            lock.configs.put(type, switchOn);
            callback.onSetLockConfigSuccess(type);
        }
    }

    public void scanWifi(String lockData, ScanWifiCallback callback) {
        if (lock(lockData, callback) != null) {
            callback.onScanWifi(new ArrayList<>(InRange.wifis), InRange.wifis.size());
        }
    }

    /** Joins a network in range. */
    public void configWifi(String ssid, String password, String lockData, ConfigWifiCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock == null) {
            return;
        }
        // This stub ignores the password and joins any in-range network with this SSID, whereas a
        // real lock must authenticate with the password.
        for (WiFi wifi : InRange.wifis) {
            if (wifi.getSsid().equals(ssid)) {
                lock.wifi = wifi;
                callback.onConfigWifiSuccess();
                return;
            }
        }
        callback.onFail(LockError.NOT_EXIST);
    }

    public void getWifiInfo(String lockData, GetWifiInfoCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock == null) {
            return;
        }
        if (lock.wifi == null) {
            callback.onFail(LockError.NOT_EXIST);
        } else {
            callback.onGetWiFiInfoSuccess(new WifiLockInfo(lock.address, lock.wifi.getRssi()));
        }
    }

    public void configServer(String host, int port, String lockData, ConfigServerCallback callback) {
        InRange.Lock lock = lock(lockData, callback);
        if (lock != null) {
            lock.server = host + ":" + port;
            callback.onConfigServerSuccess();
        }
    }

    /** The lock in range at this address, or null once the callback has been told why not. */
    static InRange.Lock reach(String address, LockCallback callback) {
        InRange.Lock lock = InRange.service == null ? null : InRange.locks.get(address);
        if (lock == null) {
            callback.onFail(InRange.service == null ? LockError.SERVICE_NOT_READY : LockError.LOCK_OUT_OF_RANGE);
        }
        return lock;
    }

    /** The lock that lockData was handed out for, or null when it is unknown or stale. */
    static InRange.Lock lock(String lockData, LockCallback callback) {
        String[] fields = String.valueOf(lockData).split("\\|");
        InRange.Lock lock = reach(fields[0], callback);
        if (lock != null && (fields.length < 3 || !fields[2].equals(lock.key))) {
            callback.onFail(LockError.NO_PERMISSION);
            return null;
        }
        return lock;
    }

    private static boolean known(Map<String, JSONObject> entries, String number, LockCallback callback) {
        if (!entries.containsKey(number)) {
            callback.onFail(LockError.NOT_EXIST);
        }
        return entries.containsKey(number);
    }

    private static JSONObject period(String name, Object number, long startDate, long endDate) {
        return new JSONObject(true).fluentPut(name, number).fluentPut("startDate", startDate).fluentPut("endDate", endDate);
    }
}
