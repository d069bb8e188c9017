/*
 * Checks the gateway module against one simulated gateway. Each test gets a fresh quiet Host,
 * which clears what is in range; the gateway is then added and a new module joined. Tests drive
 * the module as a page does and check two outputs: the replies recorded on the call's callback,
 * and the global events, whose action names the method that fired them. Connecting comes before
 * initGateway and the Wi-Fi scan. The failure tests turn Bluetooth off, deny a permission or
 * connect to an address no gateway answers.
 */
package cc.calledex.uni.ttlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;

import com.alibaba.fastjson.JSONObject;
import com.ttlock.bl.sdk.gateway.model.GatewayError;
import com.ttlock.bl.sdk.simulation.InRange;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TTGatewayServiceTest {
    /**
     * The gateway's address; setUp puts it in range and the tests pass it to the module.
     */
    private static final String MAC = "C8:4B:13:52:9A:02";

    private Host host;
    private InRange.Gateway gateway;
    private TTGatewayService module;

    @Before
    public void setUp() {
        // false keeps the test quiet, and a new Host clears what is in range, so each test sees
        // only this gateway and what it adds itself.
        host = new Host(false);
        gateway = InRange.gateway(MAC, "G2_529a02");
        module = host.join(new TTGatewayService());
    }

    /**
     * This is the most recent global event; tests check its action to learn which method fired it.
     */
    private JSONObject lastEvent() {
        return host.events.get(host.events.size() - 1);
    }

    /**
     * The reply data carries the address of the connected gateway.
     */
    private Host.Replies connect() {
        Host.Replies connect = host.replies("connectGateway");
        module.connectGateway(MAC, connect);
        return connect;
    }

    private Host.Replies initGateway() {
        Host.Replies init = host.replies("initGateway");
        // No wifiSSID or wifiPassword is sent here, unlike in Example, and initGateway still
        // succeeds without them.
        module.initGateway(new JSONObject().fluentPut("uid", 1001).fluentPut("password", "pw").fluentPut("address", MAC), init);
        return init;
    }

    @Test
    public void bluetoothAndService() {
        assertTrue(module.isBLEEnabled());
        // requestBleEnable fires an event and starts the system's enable request for a result from
        // the host Activity.
        module.requestBleEnable();
        assertEquals("requestBleEnable", lastEvent().getString("action"));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(host.activity).getNextStartedActivityForResult().intent.getAction());
        module.prepareBTService();
        assertEquals("prepareBTService", lastEvent().getString("action"));
        // prepareBTService puts a context in InRange.service, which is where the simulated devices
        // look for a ready service.
        assertNotNull(InRange.service);
    }

    @Test
    public void scanReportsGatewaysInRangeUntilStopped() {
        Host.Replies scan = host.replies("startScan");
        module.startScan(new JSONObject(), scan);
        // data() asserts that the last reply is a success; the one gateway in range is the one
        // reported.
        assertEquals(MAC, scan.data().getString("address"));
        assertEquals("startScan", lastEvent().getString("action"));
        module.stopScan();
        // A gateway added after stopScan is not reported. The callback keeps its one reply and is
        // not released, because scan replies keep it alive.
        InRange.gateway("C8:4B:13:52:9A:03", "G2_529a03");
        assertEquals(1, scan.all.size());
        assertFalse(scan.ended);
    }

    @Test
    public void connectAndDisconnect() {
        assertEquals(MAC, connect().data().getString("address"));
        assertEquals("connectGateway", lastEvent().getString("action"));
        module.disconnectGateway();
        assertEquals("disconnectGateway", lastEvent().getString("action"));
        // After the disconnect, initGateway fails with the NOT_CONNECTED code instead of reaching
        // the gateway.
        assertEquals(GatewayError.NOT_CONNECTED.getErrorCode(), initGateway().last().getIntValue("error"));
    }

    @Test
    public void initGatewayAnswersItsModelAndRevisions() {
        // The model is changed before connecting, so a match shows the reply is read from the
        // simulated gateway rather than being a fixed value.
        gateway.modelNum = "G3";
        connect();
        JSONObject info = initGateway().data();
        assertEquals("G3", info.getString("modelNum"));
        assertEquals(gateway.firmwareRevision, info.getString("firmwareRevision"));
        assertEquals("initGateway", lastEvent().getString("action"));
    }

    @Test
    public void scanWiFiByGateway() {
        InRange.wifi("home", -48);
        InRange.wifi("office", -71);
        connect();
        Host.Replies wifis = host.replies("scanWiFiByGateway");
        module.scanWiFiByGateway(MAC, wifis);
        // Networks come back in the order they were put in range, so office sits at index 1.
        assertEquals("office", wifis.last().getJSONArray("data").getJSONObject(1).getString("ssid"));
        assertEquals("scanWiFiByGateway", lastEvent().getString("action"));
    }

    @Test
    public void enterDfuReportsProgressThenSuccessUnderItsOwnAction() {
        Host.Replies dfu = host.replies("enterDfu");
        // The first reply carries progress at 50. The last reply is the success message and
        // releases the callback.
        module.enterDfu(new JSONObject().fluentPut("clientId", "c").fluentPut("accessToken", "t").fluentPut("gatewayId", 5)
                .fluentPut("gatewayMac", MAC), dfu);
        assertEquals(50, dfu.all.get(0).getJSONObject("data").getIntValue("percent"));
        assertEquals("升级成功", dfu.last().getString("data"));
        assertTrue(dfu.ended);
        // events[1] is the second progress event, at 100. Every event, including progress and
        // success, names enterDfu as its action.
        assertEquals(100, host.events.get(1).getIntValue("percent"));
        assertTrue(host.events.stream().allMatch(event -> "enterDfu".equals(event.getString("action"))));
    }

    @Test
    public void startScanWithBluetoothOffFails() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Host.Replies scan = host.replies("startScan");
        module.startScan(new JSONObject(), scan);
        // With Bluetooth off, the scan fails at once with error 1.
        assertEquals(1, scan.last().getIntValue("error"));
    }

    @Test
    public void startScanWithoutPermissionAsksForItAndDoesNotReply() {
        // Only BLUETOOTH_SCAN is denied, so the module asks the Activity for it and leaves the
        // callback without a reply.
        shadowOf(host.activity.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        Host.Replies scan = host.replies("startScan");
        module.startScan(new JSONObject(), scan);
        assertTrue(scan.all.isEmpty());
        assertEquals(Manifest.permission.BLUETOOTH_SCAN,
                shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
        // With no Activity to ask from, the call fails with error 500.
        module.mWXSDKInstance = new UniSDKInstance(host.activity.getApplication(), (name, data) -> { });
        Host.Replies again = host.replies("startScan");
        module.startScan(new JSONObject(), again);
        assertEquals(500, again.last().getIntValue("error"));
    }

    @Test
    public void connectToAGatewayNotInRangeFailsWithError2() {
        Host.Replies connect = host.replies("connectGateway");
        module.connectGateway("C8:4B:13:52:9A:FF", connect);
        // No gateway in range has this address, so the connect fails with error 2.
        assertEquals(2, connect.last().getIntValue("error"));
    }
}
