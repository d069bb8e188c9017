// Stand-in for the lock SDK (not served here): the callback of one lock call, as the modules use it.
package com.ttlock.bl.sdk.callback;

import java.util.List;
import com.ttlock.bl.sdk.gateway.model.WiFi;

public interface ScanWifiCallback extends LockCallback {
    void onScanWifi(List<WiFi> wiFis, int count);
}
