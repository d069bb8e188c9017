// Stand-in only, no part of the lock SDK: the simulated devices that the SDK stand-in talks to
// instead of Bluetooth. The example and tests place here the locks, gateways and Wi-Fi networks
// that are "in range", and may read back what a lock was told.
package com.ttlock.bl.sdk.simulation;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.callback.ScanLockCallback;
import com.ttlock.bl.sdk.entity.PassageModeConfig;
import com.ttlock.bl.sdk.entity.TTLockConfigType;
import com.ttlock.bl.sdk.gateway.callback.ScanGatewayCallback;
import com.ttlock.bl.sdk.gateway.model.WiFi;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class InRange {
    public static final Map<String, Lock> locks = new LinkedHashMap<>();
    public static final Map<String, Gateway> gateways = new LinkedHashMap<>();
    public static final List<WiFi> wifis = new ArrayList<>();
    /** The context that prepareBTService was given; null while the Bluetooth service is stopped. */
    public static Context service;
    /** The scans running now, told of each device placed while they run. */
    public static ScanLockCallback lockScan;
    public static ScanGatewayCallback gatewayScan;
    public static Gateway connected;

    private InRange() {
    }

    /** Places a new lock, in setting mode, and has a running scan report it. */
    public static Lock lock(String address, String name) {
        Lock lock = new Lock(address, name);
        locks.put(address, lock);
        if (lockScan != null) {
            lockScan.onScanLockSuccess(lock.device());
        }
        return lock;
    }

    public static Gateway gateway(String address, String name) {
        Gateway gateway = new Gateway(address, name);
        gateways.put(address, gateway);
        if (gatewayScan != null) {
            gatewayScan.onScanGatewaySuccess(gateway.device());
        }
        return gateway;
    }

    public static void wifi(String ssid, int rssi) {
        wifis.add(new WiFi(ssid, rssi));
    }

    /** Takes every device away and stops the service, scans and connection. */
    public static void clear() {
        locks.clear();
        gateways.clear();
        wifis.clear();
        service = null;
        lockScan = null;
        gatewayScan = null;
        connected = null;
    }

    public static final class Lock {
        public final String address;
        public final String name;
        public int rssi = -60;
        public int battery = 100;
        /** Feature bits, carried in lockData. */
        public long features;
        public String lockVersion = "{\"protocolType\":5,\"protocolVersion\":3}";
        public boolean settingMode = true;
        /** Set by initLock and resetEkey; only lockData carrying it reaches the lock. */
        public String key;
        public String adminPasscode;
        /** Passcodes, IC cards and fingerprints, each {number, startDate, endDate}, by number. */
        public final Map<String, JSONObject> passcodes = new LinkedHashMap<>();
        public final Map<String, JSONObject> cards = new LinkedHashMap<>();
        public final Map<String, JSONObject> fingerprints = new LinkedHashMap<>();
        /** The last card or fingerprint number that the lock gave. */
        public long lastNumber;
        public final List<PassageModeConfig> passageModes = new ArrayList<>();
        public long clockOffset;
        public int autoLockSeconds;
        public boolean mute;
        public boolean remoteUnlock;
        public final Map<TTLockConfigType, Boolean> configs = new EnumMap<>(TTLockConfigType.class);
        public WiFi wifi;
        public String server;
        public final JSONArray log = new JSONArray();
        /** How many log records getOperationLog has handed out. */
        public int logRead;

        Lock(String address, String name) {
            this.address = address;
            this.name = name;
        }

        public String lockData() {
            return String.join("|", address, Long.toHexString(features), key, remoteUnlock ? "1" : "0");
        }

        public long time() {
            return System.currentTimeMillis() + clockOffset;
        }

        public ExtendedBluetoothDevice device() {
            return new ExtendedBluetoothDevice(name, address, rssi, settingMode, lockVersion, 0, 0);
        }
    }

    public static final class Gateway {
        public final String address;
        public final String name;
        public int rssi = -55;
        public int type = 2;
        public int number = 1;
        public boolean settingMode = true;
        public String modelNum = "G2";
        public String firmwareRevision = "1.0.0";
        public String hardwareRevision = "1.0";

        Gateway(String address, String name) {
            this.address = address;
            this.name = name;
        }

        public ExtendedBluetoothDevice device() {
            return new ExtendedBluetoothDevice(name, address, rssi, settingMode, null, type, number);
        }
    }
}
