package cc.calledex.uni.ttlock.utils;

import android.os.Build;

public class AppUtil {

    /**
     * Android 12 (API 31) and later ask for BLUETOOTH_SCAN and BLUETOOTH_CONNECT instead of
     * location before a BLE scan.
     */
    public static boolean isAndroid12OrOver() {
        // S is API 31, so API 31 itself counts as 12 or over.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }
}
