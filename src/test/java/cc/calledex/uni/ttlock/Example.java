/*
 * Runs one whole page session against simulated devices. It puts a lock, a gateway and two Wi-Fi
 * networks in range and joins both modules to one host. The lock half scans, initialises the lock,
 * unlocks it and manages passcodes with the lockData that initialisation hands back. The gateway
 * half scans, connects and sets the gateway up on a network. Each step takes the address or
 * lockData from an earlier reply, so the calls depend on this order.
 */
package cc.calledex.uni.ttlock;

import com.alibaba.fastjson.JSONObject;
import com.ttlock.bl.sdk.simulation.InRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A short session as a page would make it, with one lock, one gateway and two Wi-Fi networks in
 * range. Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /** The controlLock action that the page sends to unlock. */
    private static final int UNLOCK = 3;

    @Test
    public void session() {
        Host host = new Host(true);
        InRange.lock("E1:5A:2C:7B:30:11", "S202_7b3011").battery = 87;
        InRange.gateway("C8:4B:13:52:9A:02", "G2_529a02");
        InRange.wifi("home", -48);
        InRange.wifi("office", -71);
        TTLockService lock = host.join(new TTLockService());
        TTGatewayService gateway = host.join(new TTGatewayService());

        // This comes before the scan, because with no prepared service the lock client fails the
        // scan with SERVICE_NOT_READY.
        lock.prepareBTService();
        Host.Replies scan = host.replies("startScan");
        lock.startScan(new JSONObject(), scan);
        lock.stopScan();
        String lockMac = scan.data().getString("address");
        Host.Replies init = host.replies("initLock");
        lock.initLock(new JSONObject().fluentPut("address", lockMac), init);
        String lockData = init.data().getString("lockData");
        lock.controlLock(new JSONObject().fluentPut("action", UNLOCK).fluentPut("lockData", lockData)
                .fluentPut("lockMac", lockMac), host.replies("controlLock"));
        long now = System.currentTimeMillis();
        // The passcode runs from now for one day: 86_400_000 ms is 24 × 60 × 60 × 1000.
        lock.createCustomPasscode(new JSONObject().fluentPut("passcode", "246810").fluentPut("startDate", now)
                .fluentPut("endDate", now + 86_400_000L).fluentPut("lockData", lockData).fluentPut("lockMac", lockMac),
                host.replies("createCustomPasscode"));
        lock.getAllValidPasscodes(new JSONObject().fluentPut("lockData", lockData).fluentPut("lockMac", lockMac),
                host.replies("getAllValidPasscodes"));

        Host.Replies gatewayScan = host.replies("startScan");
        gateway.startScan(new JSONObject(), gatewayScan);
        gateway.stopScan();
        String gatewayMac = gatewayScan.data().getString("address");
        // initGateway needs a connected gateway; after a disconnect it fails with NOT_CONNECTED,
        // as TTGatewayServiceTest checks.
        gateway.connectGateway(gatewayMac, host.replies("connectGateway"));
        gateway.initGateway(new JSONObject().fluentPut("uid", 1001).fluentPut("password", "gw-pass")
                .fluentPut("wifiSSID", "home").fluentPut("wifiPassword", "home-pass").fluentPut("address", gatewayMac),
                host.replies("initGateway"));
    }
}
