/*
 * Checks the lock module against one simulated lock, reached through the stubbed lock client.
 * setUp gives each test a quiet Host, which clears what is in range, then adds the lock, joins a
 * new module and prepares the Bluetooth service, so a scan can start at once. Most tests first run
 * init, which scans and initialises the lock and keeps the lockData it hands back. call then sends
 * that lockData and the lock's address together with each method's own keys. Assertions read the
 * replies, the module's events or the simulated lock's fields directly. The last tests cover
 * failures: Bluetooth off, a denied permission, an address no scan reported, and stale lockData.
 */
package cc.calledex.uni.ttlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ttlock.bl.sdk.entity.LockError;
import com.ttlock.bl.sdk.entity.TTLockConfigType;
import com.ttlock.bl.sdk.simulation.InRange;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BiConsumer;

@RunWith(RobolectricTestRunner.class)
public class TTLockServiceTest {
    private static final String MAC = "E1:5A:2C:7B:30:11";

    private Host host;
    private InRange.Lock lock;
    private TTLockService module;
    private String lockData;

    @Before
    public void setUp() {
        host = new Host(false);
        lock = InRange.lock(MAC, "S202_7b3011");
        module = host.join(new TTLockService());
        // Without this, the stubbed scan and every lock lookup fail with SERVICE_NOT_READY. It
        // also fires the first event, which btServiceMustBePreparedForTheLockToBeReached reads as
        // events.get(0).
        module.prepareBTService();
    }

    /** Scans and initialises the lock through the module, as a page does before anything else. */
    private void init() {
        // The scan must come first: initLock of an address no scan reported fails with error 1, as
        // initLockOfAnAddressNoScanReportedFails checks.
        module.startScan(new JSONObject(), host.replies("startScan"));
        Host.Replies init = host.replies("initLock");
        module.initLock(new JSONObject().fluentPut("address", MAC), init);
        // Stored in the field that call reads, so every later call in the test uses this lockData
        // until the test replaces it.
        lockData = init.data().getString("lockData");
    }

    /** Calls a module method with the lock's lockData and lockMac and the given key-value pairs. */
    private Host.Replies call(BiConsumer<JSONObject, UniJSCallback> method, Object... pairs) {
        // lockData is read when call runs, so a test that reassigns the field changes what the
        // following calls send.
        JSONObject params = new JSONObject().fluentPut("lockData", lockData).fluentPut("lockMac", MAC);
        // pairs alternate key and value, with each key a String; an odd count throws
        // ArrayIndexOutOfBoundsException at pairs[i + 1]. For example, call(module::controlLock,
        // "action", 3) sends lockData, lockMac and action 3.
        for (int i = 0; i < pairs.length; i += 2) {
            params.put((String) pairs[i], pairs[i + 1]);
        }
        // The method name is left empty, so a failing data() reports " failed: " followed by the
        // reply.
        Host.Replies replies = host.replies("");
        method.accept(params, replies);
        return replies;
    }

    private JSONArray list(BiConsumer<JSONObject, UniJSCallback> method) {
        Object data = call(method).last().get("data");
        // data is parsed when it is a String and cast otherwise, so the helper gives a JSONArray
        // whichever form the module passes on; the stubbed client hands its lists over as JSON
        // strings.
        return data instanceof String ? JSON.parseArray((String) data) : (JSONArray) data;
    }

    @Test
    public void btServiceMustBePreparedForTheLockToBeReached() {
        assertTrue(module.isBLEEnabled());
        // events[0] is the prepareBTService fired in setUp; stopBTService adds the second event.
        assertEquals("prepareBTService", host.events.get(0).getString("action"));
        module.stopBTService();
        assertEquals("stopBTService", host.events.get(1).getString("action"));
        Host.Replies scan = host.replies("startScan");
        module.startScan(new JSONObject(), scan);
        // stopBTService cleared the service, so the scan fails at once with SERVICE_NOT_READY and,
        // unlike a running scan, its callback is released.
        assertEquals(LockError.SERVICE_NOT_READY.getIntErrorCode(), scan.last().getIntValue("error"));
        assertTrue(scan.ended);
    }

    @Test
    public void scanReportsLocksInRangeUntilStopped() {
        Host.Replies scan = host.replies("startScan");
        module.startScan(new JSONObject(), scan);
        assertEquals(MAC, scan.data().getString("address"));
        // A lock just put in range is in setting mode, so the scan reports it as ready to
        // initialise.
        assertTrue(scan.data().getBooleanValue("settingMode"));
        // A lock added while the scan runs is reported on the same callback and gives the second
        // reply.
        InRange.lock("E1:5A:2C:7B:30:12", "S202_7b3012");
        assertEquals(2, scan.all.size());
        module.stopScan();
        // After stopScan a new lock is not reported. The callback stays open, because scan replies
        // keep it alive.
        InRange.lock("E1:5A:2C:7B:30:13", "S202_7b3013");
        assertEquals(2, scan.all.size());
        assertFalse(scan.ended);
    }

    @Test
    public void scanInitAndUnlock() {
        init();
        // lockData begins with the lock's address, which the stubbed client splits off at the
        // first "|" to find the lock.
        assertTrue(lockData.startsWith(MAC));
        lock.battery = 73;
        Host.Replies unlock = call(module::controlLock, "action", 3);
        assertEquals(3, unlock.data().getIntValue("action"));
        assertEquals(73, unlock.data().getIntValue("battery"));
        // uniqueid is this unlock's record id. It is 1 because the lock's log was empty, and the
        // stub numbers each record as log size plus one.
        assertEquals(1, unlock.data().getIntValue("uniqueid"));
        assertTrue(unlock.data().getLongValue("lockTime") > 0);
    }

    @Test
    public void connectLock() {
        init();
        assertEquals("连接成功", call(module::connectLock).data().getString("message"));
    }

    @Test
    public void getBatteryLevel() {
        init();
        lock.battery = 64;
        assertEquals(64, call(module::getBatteryLevel).last().getIntValue("data"));
    }

    @Test
    public void resetLockMakesLockDataStaleAndTheLockInitialisableAgain() {
        init();
        // resetLock clears the lock's key and returns the lock to setting mode. The old lockData
        // is then refused with NO_PERMISSION, while a fresh init succeeds.
        assertEquals("重置成功", call(module::resetLock).last().getString("data"));
        assertEquals(LockError.NO_PERMISSION.getIntErrorCode(), call(module::getBatteryLevel).last().getIntValue("error"));
        init();
        assertEquals(0, call(module::getBatteryLevel).last().getIntValue("error"));
    }

    @Test
    public void resetEkeyHandsOutNewLockData() {
        init();
        String newLockData = call(module::resetEkey).last().getString("data");
        // resetEkey draws a new key, so the lockData changes. The old lockData is refused with
        // NO_PERMISSION until the field holds the new one.
        assertNotEquals(lockData, newLockData);
        assertEquals(LockError.NO_PERMISSION.getIntErrorCode(), call(module::connectLock).last().getIntValue("error"));
        lockData = newLockData;
        assertEquals(0, call(module::connectLock).last().getIntValue("error"));
    }

    @Test
    public void passcodes() {
        init();
        // createCustomPasscode answers with lockData. The key has not changed, so this equals the
        // lockData from init.
        assertEquals(lockData, call(module::createCustomPasscode, "passcode", "123456", "startDate", 1L, "endDate", 2L).last().getString("data"));
        assertEquals("123456", list(module::getAllValidPasscodes).getJSONObject(0).getString("passcode"));
        // modifyPasscode replaces the entry under the original code with one under the new code
        // and the new period, so the list still holds one passcode.
        call(module::modifyPasscode, "originalCode", "123456", "newCode", "654321", "startDate", 3L, "endDate", 4L);
        JSONObject modified = list(module::getAllValidPasscodes).getJSONObject(0);
        assertEquals("654321", modified.getString("passcode"));
        assertEquals(4L, modified.getLongValue("endDate"));
        assertEquals("删除成功", call(module::deletePasscode, "passcode", "654321").last().getString("data"));
        assertTrue(list(module::getAllValidPasscodes).isEmpty());
        // A second passcode is added so that resetPasscode has something to clear.
        call(module::createCustomPasscode, "passcode", "111111", "startDate", 1L, "endDate", 2L);
        assertEquals(lockData, call(module::resetPasscode).last().getString("data"));
        assertTrue(list(module::getAllValidPasscodes).isEmpty());
    }

    @Test
    public void modifyAdminPasscode() {
        init();
        assertEquals("8642", call(module::modifyAdminPasscode, "password", "8642").last().getString("data"));
        // The admin passcode is checked on the simulated lock itself, since no module call reads
        // it back.
        assertEquals("8642", lock.adminPasscode);
    }

    @Test
    public void icCards() {
        init();
        Host.Replies add = call(module::addICCard, "startDate", 1L, "endDate", 2L);
        // The first reply comes when the lock enters add mode. The card number follows on the same
        // callback, which stays open after success.
        assertEquals("开始刷卡", add.all.get(0).getString("data"));
        long cardNum = add.last().getLongValue("data");
        assertFalse(add.ended);
        assertEquals(cardNum, list(module::getAllValidICCards).getJSONObject(0).getLongValue("cardNumber"));
        // The card number goes over as a String, the key the lock stores cards under.
        call(module::deleteICCard, "cardNum", String.valueOf(cardNum));
        assertTrue(list(module::getAllValidICCards).isEmpty());
        call(module::addICCard, "startDate", 1L, "endDate", 2L);
        assertEquals("清空成功", call(module::clearAllICCard).last().getString("data"));
        assertTrue(list(module::getAllValidICCards).isEmpty());
    }

    @Test
    public void fingerprints() {
        init();
        // Replies come in order: entering add mode, one reply per press, and the finished number
        // last. Only the first, second and last replies are checked.
        List<JSONObject> stages = call(module::addFingerprint, "startDate", 1L, "endDate", 2L).all;
        assertEquals("onEnterAddMode", stages.get(0).getJSONObject("data").getString("action"));
        assertEquals("onCollectFingerprint", stages.get(1).getJSONObject("data").getString("action"));
        JSONObject finished = stages.get(stages.size() - 1).getJSONObject("data");
        assertEquals("onAddFingerpintFinished", finished.getString("action"));
        String number = finished.getString("value");
        // fingerprintNum is the number string taken from the finished reply.
        call(module::modifyFingerprintValidityPeriod, "fingerprintNum", number, "startDate", 5L, "endDate", 6L);
        JSONObject listed = list(module::getAllValidFingerprints).getJSONObject(0);
        assertEquals(number, listed.getString("fingerprintNumber"));
        assertEquals(6L, listed.getLongValue("endDate"));
        assertEquals("删除成功", call(module::deleteFingerprint, "fingerprintNum", number).last().getString("data"));
        assertTrue(list(module::getAllValidFingerprints).isEmpty());
        call(module::addFingerprint, "startDate", 1L, "endDate", 2L);
        call(module::clearAllFingerprints);
        assertTrue(list(module::getAllValidFingerprints).isEmpty());
    }

    @Test
    public void passageModes() {
        init();
        // The same values are passed to deletePassageMode below, which matches the whole mode
        // rather than one field.
        JSONObject mode = new JSONObject().fluentPut("modeType", 1).fluentPut("repeatWeekOrDays", "[1,2,3]")
                .fluentPut("startDate", 480).fluentPut("endDate", 1080);
        call(module::setPassageMode, "data", mode);
        assertEquals(1080, list(module::getPassageMode).getJSONObject(0).getIntValue("endDate"));
        assertEquals("删除成功", call(module::deletePassageMode, "data", mode).last().getString("data"));
        assertTrue(list(module::getPassageMode).isEmpty());
        call(module::setPassageMode, "data", mode);
        call(module::clearPassageMode);
        assertTrue(list(module::getPassageMode).isEmpty());
    }

    @Test
    public void lockTime() {
        init();
        // The stub keeps only an offset from the system clock, so the value read back has moved on
        // by the time that passed; the one-minute margin allows for this.
        long time = 1_700_000_000_000L;
        assertEquals("设置成功", call(module::setLockTime, "timestamp", time).last().getString("data"));
        long read = call(module::getLockTime).last().getLongValue("data");
        assertTrue(read >= time && read < time + 60_000);
    }

    @Test
    public void setAutomaticLockingPeriod() {
        init();
        assertEquals("设置成功", call(module::setAutomaticLockingPeriod, "seconds", 15).last().getString("data"));
        assertEquals(15, lock.autoLockSeconds);
    }

    @Test
    public void muteMode() {
        init();
        assertTrue(call(module::setMuteMode, "enable", true).last().getBooleanValue("data"));
        assertTrue(call(module::getMuteModeState).last().getBooleanValue("data"));
    }

    @Test
    public void remoteUnlockSwitch() {
        init();
        // The switch is carried in lockData, so setting it hands back lockData that differs from
        // init's.
        assertNotEquals(lockData, call(module::setRemoteUnlockSwitchState, "enable", true).last().getString("data"));
        assertTrue(call(module::getRemoteUnlockSwitchState).last().getBooleanValue("data"));
    }

    @Test
    public void operationLogGivesUnreadOrAllRecords() {
        init();
        // Two operations give two log records, whose recordType takes the action: 3, then 6.
        call(module::controlLock, "action", 3);
        call(module::controlLock, "action", 6);
        // logType 1 asks for unread records. Both come back in order, so index 1 is the second
        // operation.
        JSONArray unread = JSON.parseArray(call(module::getOperationLog, "logType", 1).last().getString("data"));
        assertEquals(6, unread.getJSONObject(1).getIntValue("recordType"));
        // Reading marks the records as read, so a second unread request returns an empty list,
        // while logType 2 still returns both.
        assertTrue(JSON.parseArray(call(module::getOperationLog, "logType", 1).last().getString("data")).isEmpty());
        assertEquals(2, JSON.parseArray(call(module::getOperationLog, "logType", 2).last().getString("data")).size());
    }

    @Test
    public void wifiLock() {
        InRange.wifi("home", -48);
        InRange.wifi("office", -71);
        init();
        // The lock sees the networks in the order they were put in range, so office is at index 1.
        JSONArray seen = call(module::scanWifi).last().getJSONArray("data");
        assertEquals("office", seen.getJSONObject(1).getString("ssid"));
        assertEquals("WIFI连接成功", call(module::configWifi, "SSID", "office", "password", "pw").last().getString("data"));
        // getWifiInfo reports the rssi of the joined network, which is -71 for office.
        assertEquals(-71, call(module::getWifiInfo).data().getIntValue("rssi"));
        assertEquals("配置成功", call(module::configServer, "host", "lock.example", "port", 4999).last().getString("data"));
        assertEquals("lock.example:4999", lock.server);
    }

    @Test
    public void isSupportStaticIp() {
        // Bit 58 of the lock's features is set before init. isSupportStaticIp is given only
        // lockData and answers directly rather than through a callback.
        lock.features = 1L << 58;
        init();
        assertTrue(module.isSupportStaticIp(new JSONObject().fluentPut("lockData", lockData)));
    }

    @Test
    public void setLockConfig() {
        init();
        // The type is sent by its enum name and the call takes no callback, so the result is read
        // from the lock's configs.
        module.setLockConfig(new JSONObject().fluentPut("type", "TAMPER_ALERT").fluentPut("switchOn", true).fluentPut("lockData", lockData));
        assertTrue(lock.configs.get(TTLockConfigType.TAMPER_ALERT));
    }

    @Test
    public void enterDfuReportsStatusAndProgressThenSuccess() {
        init();
        // Replies come in order: status 1 while upgrading, then progress at 50 and 100, then
        // success with the lock's address, which releases the callback.
        Host.Replies dfu = call(module::enterDfu, "clientId", "client", "accessToken", "token", "lockId", 7);
        assertEquals(1, dfu.all.get(0).getIntValue("data"));
        assertEquals(100, dfu.all.get(2).getJSONObject("data").getIntValue("percent"));
        assertEquals(MAC, dfu.last().getString("data"));
        assertTrue(dfu.ended);
    }

    @Test
    public void startScanWithBluetoothOffFailsAndAsksToEnableIt() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Host.Replies scan = host.replies("startScan");
        module.startScan(new JSONObject(), scan);
        // With Bluetooth off the scan fails with error 1, and this module also starts the system
        // request to turn Bluetooth on.
        assertEquals(1, scan.last().getIntValue("error"));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(host.activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void startScanWithoutPermissionAsksForItAndDoesNotReply() {
        // Only BLUETOOTH_CONNECT is denied, so the module asks for it and sends no reply.
        shadowOf(host.activity.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Host.Replies scan = host.replies("startScan");
        module.startScan(new JSONObject(), scan);
        assertTrue(scan.all.isEmpty());
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT,
                shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void initLockOfAnAddressNoScanReportedFails() {
        Host.Replies init = host.replies("initLock");
        // The address is in range, but no scan has run in this test, so the module has no device
        // for it.
        module.initLock(new JSONObject().fluentPut("address", MAC), init);
        assertEquals(1, init.last().getIntValue("error"));
        assertEquals("未找到设备", init.last().getString("message"));
    }

    @Test
    public void failuresFromTheLockEndKeptAliveCallbacksWithItsCode() {
        init();
        // Replacing the key makes the lockData stale, so the lock lookup fails with NO_PERMISSION
        // before any work starts.
        lockData = lockData.replace(lock.key, "stale");
        Host.Replies add = call(module::addICCard, "startDate", 1L, "endDate", 2L);
        // The failure releases even the callback that addICCard would otherwise keep open, and it
        // carries the error's code and description.
        assertEquals(LockError.NO_PERMISSION.getIntErrorCode(), add.last().getIntValue("error"));
        assertEquals(LockError.NO_PERMISSION.getDescription(), add.last().getString("message"));
        assertTrue(add.ended);
        // enterDfu fails the same way and ends its callback with the error code.
        Host.Replies dfu = call(module::enterDfu, "lockId", 7);
        assertEquals(LockError.NO_PERMISSION.getIntErrorCode(), dfu.last().getIntValue("error"));
        assertTrue(dfu.ended);
    }
}
