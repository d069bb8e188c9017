/*
 * Bridges a uni-app JavaScript page to the TTLock Bluetooth SDK. Most exposed methods read fields
 * from a JSON params object, call the matching TTLockClient or LockDfuClient operation with an
 * anonymous callback, and turn the SDK result into a JSON reply through onReturn,
 * onReturnAndKeepAlive or onFailure. Success replies have the shape {error: 0, data}, and failures
 * have {error, message}. The only state shared between calls is deviceMap: startScan fills it and
 * initLock reads it, so a lock can only be initialised after a scan in this module instance has
 * reported its address. prepareBTService and stopBTService also announce themselves through a
 * global "lock" event sent by echo.
 */
package cc.calledex.uni.ttlock;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cc.calledex.uni.ttlock.utils.AppUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.api.LockDfuClient;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.AddFingerprintCallback;
import com.ttlock.bl.sdk.callback.AddICCardCallback;
import com.ttlock.bl.sdk.callback.ClearAllFingerprintCallback;
import com.ttlock.bl.sdk.callback.ClearAllICCardCallback;
import com.ttlock.bl.sdk.callback.ClearPassageModeCallback;
import com.ttlock.bl.sdk.callback.ConfigServerCallback;
import com.ttlock.bl.sdk.callback.ConfigWifiCallback;
import com.ttlock.bl.sdk.callback.ConnectLockCallback;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.callback.CreateCustomPasscodeCallback;
import com.ttlock.bl.sdk.callback.DeleteFingerprintCallback;
import com.ttlock.bl.sdk.callback.DeleteICCardCallback;
import com.ttlock.bl.sdk.callback.DeletePassageModeCallback;
import com.ttlock.bl.sdk.callback.DeletePasscodeCallback;
import com.ttlock.bl.sdk.callback.DfuCallback;
import com.ttlock.bl.sdk.callback.GetAllValidFingerprintCallback;
import com.ttlock.bl.sdk.callback.GetAllValidICCardCallback;
import com.ttlock.bl.sdk.callback.GetAllValidPasscodeCallback;
import com.ttlock.bl.sdk.callback.GetBatteryLevelCallback;
import com.ttlock.bl.sdk.callback.GetLockMuteModeStateCallback;
import com.ttlock.bl.sdk.callback.GetLockTimeCallback;
import com.ttlock.bl.sdk.callback.GetOperationLogCallback;
import com.ttlock.bl.sdk.callback.GetPassageModeCallback;
import com.ttlock.bl.sdk.callback.GetRemoteUnlockStateCallback;
import com.ttlock.bl.sdk.callback.GetWifiInfoCallback;
import com.ttlock.bl.sdk.callback.InitLockCallback;
import com.ttlock.bl.sdk.callback.ModifyAdminPasscodeCallback;
import com.ttlock.bl.sdk.callback.ModifyFingerprintPeriodCallback;
import com.ttlock.bl.sdk.callback.ModifyPasscodeCallback;
import com.ttlock.bl.sdk.callback.ResetKeyCallback;
import com.ttlock.bl.sdk.callback.ResetLockCallback;
import com.ttlock.bl.sdk.callback.ResetPasscodeCallback;
import com.ttlock.bl.sdk.callback.ScanLockCallback;
import com.ttlock.bl.sdk.callback.ScanWifiCallback;
import com.ttlock.bl.sdk.callback.SetAutoLockingPeriodCallback;
import com.ttlock.bl.sdk.callback.SetLockConfigCallback;
import com.ttlock.bl.sdk.callback.SetLockMuteModeCallback;
import com.ttlock.bl.sdk.callback.SetLockTimeCallback;
import com.ttlock.bl.sdk.callback.SetPassageModeCallback;
import com.ttlock.bl.sdk.callback.SetRemoteUnlockSwitchCallback;
import com.ttlock.bl.sdk.entity.ControlLockResult;
import com.ttlock.bl.sdk.entity.LockError;
import com.ttlock.bl.sdk.entity.PassageModeConfig;
import com.ttlock.bl.sdk.entity.TTLockConfigType;
import com.ttlock.bl.sdk.entity.WifiLockInfo;
import com.ttlock.bl.sdk.gateway.model.WiFi;
import com.ttlock.bl.sdk.util.FeatureValueUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TTLockService extends UniModule {

    /**
     * Log tag used by every Log call in this module.
     */
    public static final String TAG = "TTLockService";

    /**
     * Maps a Bluetooth address string to the device object the SDK reported for it. startScan
     * clears it before each scan and writes one entry per report, so a later report of the same
     * address replaces the earlier one. initLock needs the device object rather than an address,
     * so it can only initialise locks found since the last clear.
     */
    private Map<String, ExtendedBluetoothDevice> deviceMap = new HashMap<>();

    /**
     * Sends a global event to JavaScript. A null params is replaced by an empty JSONObject, so
     * listeners always receive an object.
     */
    public void echo(String eventName, JSONObject params) {
        if (params == null ) {
            params = new JSONObject();
        }
        mUniSDKInstance.fireGlobalEventCallback(eventName, params);
    }
    /**
     * Same as the two-argument echo, but first writes the action name into params under "action".
     * This changes the caller's JSONObject and overwrites any "action" key it already held. For
     * example, echo("lock", "stopBTService", null) delivers {action: "stopBTService"} on the
     * "lock" event.
     */
    public void echo(String eventName, String action, JSONObject params) {
        if (params == null ) {
            params = new JSONObject();
        }
        params.put("action", action);
        mUniSDKInstance.fireGlobalEventCallback(eventName, params);
    }
    /**
     * Starts the SDK's Bluetooth service using the page context. The "lock" event fires as soon as
     * the SDK call returns and is not tied to any completion signal from the service.
     */
    @UniJSMethod
    public void prepareBTService() {
        TTLockClient.getDefault().prepareBTService(mWXSDKInstance.getContext());
        echo("lock", "prepareBTService", null);
    }
    /**
     * Stops the SDK Bluetooth service and then emits {action: "stopBTService"} on the "lock"
     * event, in the same way as prepareBTService.
     */
    @UniJSMethod
    public void stopBTService(){
        TTLockClient.getDefault().stopBTService();
        echo("lock", "stopBTService", null);
    }

    /**
     * Marked uiThread = false so that uni-app runs it synchronously and hands the boolean straight
     * back to JavaScript, with no callback.
     */
    @UniJSMethod(uiThread = false)
    public boolean isBLEEnabled(){
        return TTLockClient.getDefault().isBLEEnabled(mWXSDKInstance.getContext());
    }

    /**
     * 搜索锁
     */
    @UniJSMethod
    public void startScan(JSONObject params, final UniJSCallback callback) {
        // Scans for nearby locks. If Bluetooth is off or a runtime permission has not been
        // granted, no scan starts. Otherwise each lock found is reported on the same JavaScript
        // callback, which is kept alive for that purpose.
        Log.i(TAG, "开始搜索");

        Context ctx = mWXSDKInstance.getContext();
        // When Bluetooth is off, the caller gets error 1 and the user is asked to turn Bluetooth
        // on, but no scan begins, so JavaScript must call startScan again afterwards. The cast
        // requires the page context to be an Activity, and this branch sits outside the try block.
        if(!TTLockClient.getDefault().isBLEEnabled(ctx)) {
            onFailure(callback, 1, "未开启蓝牙");
            // 如果蓝牙没有开启，请求打开蓝牙
            TTLockClient.getDefault().requestBleEnable((Activity) ctx);
        }else{
            try {
                // Android 12 and later need BLUETOOTH_SCAN and BLUETOOTH_CONNECT at runtime, while
                // older versions need ACCESS_FINE_LOCATION. Each check that fails requests one
                // permission and returns without calling the callback, so JavaScript gets no reply
                // for that attempt. On Android 12 with both permissions ungranted, two startScan
                // calls are needed before scanning begins. All requests use request code 1.
                if (AppUtil.isAndroid12OrOver()) {
                    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        Log.i(TAG, "没有权限2");
                        ActivityCompat.requestPermissions(
                                (Activity) ctx, // 传递 Activity 实例
                                new String[]{Manifest.permission.BLUETOOTH_SCAN},
                                1                    // 使用合适的请求码
                        );
                        return;
                    }
                    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        Log.i(TAG, "没有权限1");
                        ActivityCompat.requestPermissions(
                                (Activity) ctx, // 传递 Activity 实例
                                new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                                1                    // 使用合适的请求码
                        );
                        return;
                    }
                }else if(ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "没有权限3");
                    ActivityCompat.requestPermissions(
                            (Activity) ctx, // 传递 Activity 实例
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            1                    // 使用合适的请求码
                    );
                    return;
                }
                // Clears the results of any earlier scan before this one starts, so initLock only
                // finds devices reported from here on.
                deviceMap.clear();
                TTLockClient.getDefault().startScanLock(new ScanLockCallback() {
                    @Override
                    public void onScanLockSuccess(ExtendedBluetoothDevice device) {
                        // Stores the device under its address so that a later initLock call with
                        // the same address can retrieve the SDK object.
                        deviceMap.put(device.getAddress(), device);
                        // Each device reaches JavaScript as {name, address, settingMode,
                        // lockVersion}, wrapped in the usual success envelope. JavaScript is
                        // expected to send the address back to initLock.
                        JSONObject data = new JSONObject();
                        data.put("name", device.getName());
                        data.put("address", device.getAddress());
                        data.put("settingMode",device.isSettingMode());
                        data.put("lockVersion",device.getLockVersionJson());
                        // Keep-alive lets this single callback receive every later device report.
                        // An onFail or exception reply uses invoke instead, which ends the stream.
                        onReturnAndKeepAlive(callback, data);
                    }

                    @Override
                    public void onFail(LockError error) {
                        // Scan failures use getErrorMsg for the message. The IC card, passcode,
                        // fingerprint and passage-mode methods further down use getDescription
                        // instead.
                        onFailure(callback, error.getIntErrorCode(), error.getErrorMsg());
                    }
                });
            }catch (Exception e){
                // A cast or SDK exception ends up here and is reported as error 500.
                e.printStackTrace();
                onFailure(callback, 500, e.getMessage());
                Log.e(TAG, Objects.toString(e.getMessage()));
            }
        }
    }

    /**
     * Runs synchronously and has no callback. deviceMap is left as it is, so initLock still works
     * after the scan stops.
     */
    @UniJSMethod(uiThread = false)
    public void stopScan() {
        TTLockClient.getDefault().stopScanLock();
    }
    /**
     * 初始化
     */
    @UniJSMethod
    public void initLock(JSONObject params, final UniJSCallback callback) {
        // Reads "address" from params and looks it up in deviceMap. If the address was not
        // reported by the latest scan, the caller gets error 1 and the SDK is not called.
        Log.i(TAG, "初始化锁：" + params.toJSONString());
        String address = params.getString("address");
        ExtendedBluetoothDevice device = deviceMap.get(address);
        if(device == null){
            onFailure(callback, 1, "未找到设备");
        }else{
            //添加相关参数
            device.setRemoteControlDevice(true);
            // Exceptions thrown while the SDK call starts are reported as error 500 with the
            // exception message, which may be null.
            try {
                TTLockClient.getDefault().initLock(device, new InitLockCallback() {
                    @Override
                    public void onInitLockSuccess(String lockData) {
                        Log.i(TAG, "初始化成功");
                        // The success data is itself an object that carries its own error field.
                        // JavaScript therefore receives {error: 0, data: {error: 0, lockData:
                        // "..."}}, and lockData is the string that most other methods here
                        // require.
                        JSONObject result = new JSONObject();
                        result.put("error", 0);
                        result.put("lockData", lockData);
                        onReturn(callback, result);
                    }

                    @Override
                    public void onFail(LockError error) {
                        onFailure(callback, error.getIntErrorCode(), error.getErrorMsg());
                    }
                });
            }catch(Exception e){
                Log.e(TAG, Objects.toString(e.getMessage()));
                e.printStackTrace();
                onFailure(callback, 500, e.getMessage());
            }
        }
    }

    @UniJSMethod
    public void controlLock(JSONObject params, final UniJSCallback callback) {
        // Only action and lockMac are logged, not lockData. The integer action is passed to the
        // SDK unchanged, and its meaning is decided by the SDK.
        Log.i(TAG, "action=" + params.getInteger("action") + ", lockMac=" + params.getString("lockMac"));
        TTLockClient.getDefault().controlLock(params.getInteger("action"), params.getString("lockData"), params.getString("lockMac"), new ControlLockCallback() {
            @Override
            public void onControlLockSuccess(ControlLockResult controlLockResult) {
                Log.i(TAG, JSON.toJSONString(controlLockResult));
                // Copies four fields of the SDK result into plain JSON, so the reply has the form
                // {lockTime, action, battery, uniqueid}.
                JSONObject result = new JSONObject();
                result.put("lockTime", controlLockResult.getLockTime());
                result.put("action", controlLockResult.getControlAction());
                result.put("battery", controlLockResult.getBattery());
                result.put("uniqueid", controlLockResult.getUniqueid());
                onReturn(callback, result);
            }

            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getErrorMsg());
            }
        });
    }

    /**
     * Wraps data as {error: 0, data} and calls invoke, which makes this the final reply for that
     * callback. A null callback makes this method do nothing.
     */
    private void onReturn(UniJSCallback callback, Object data) {
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("error", 0);
            ret.put("data", data);
            callback.invoke(ret);
        }
    }

    /**
     * Uses the same envelope as onReturn but calls invokeAndKeepAlive, so the JavaScript callback
     * can go on receiving messages. It is used for scan results, WiFi lists, IC card and
     * fingerprint enrolment steps, and firmware-update status and progress.
     */
    private void onReturnAndKeepAlive(UniJSCallback callback, Object data) {
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("error", 0);
            ret.put("data", data);
            callback.invokeAndKeepAlive(ret);
        }
    }

    /**
     * Shorthand for a failure reply with error code 1.
     */
    private void onFailure(UniJSCallback callback, String msg) {
        onFailure(callback, 1, msg);
    }
    /**
     * Failure envelope {error, message} with no data key, sent with invoke. It therefore also ends
     * any stream started with onReturnAndKeepAlive. Codes produced in this class are 1 for local
     * checks, 500 for exceptions caught here, 2 for an aborted firmware update, and otherwise the
     * SDK's own integer code.
     */
    private void onFailure(UniJSCallback callback, Integer error, String msg) {
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("error", error);
            ret.put("message", msg);
            callback.invoke(ret);
        }
    }

    /**
     * 重置锁
     */
    @UniJSMethod
    public void resetLock(JSONObject param, final UniJSCallback callback) {
        // The success reply carries only a fixed text string as data, with no data from the lock
        // itself.
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        TTLockClient.getDefault().resetLock(lockData, lockMac, new ResetLockCallback() {
            @Override
            public void onResetLockSuccess() {
                // 锁重置成功
                onReturn(callback,"重置成功");
            }

            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getErrorMsg());
            }
        });
    }
    /**
     * 获取WIFI信息
     */
    @UniJSMethod
    public void getWifiInfo(JSONObject param, final UniJSCallback callback) {
        String lockData = param.getString("lockData");
        TTLockClient.getDefault().getWifiInfo(lockData, new GetWifiInfoCallback() {
            @Override
            public void onGetWiFiInfoSuccess(WifiLockInfo wifiLockInfo) {
                // The reply data is {mac, rssi}, taken from the SDK's WifiLockInfo.
                onReturn(callback,new JSONObject().fluentPut("mac", wifiLockInfo.getWifiMac()).fluentPut("rssi", wifiLockInfo.getWifiRssi()));
            }

            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getErrorMsg());
            }
        });
    }
    /**
     * 扫描WIFI
     */
    @UniJSMethod
    public void scanWifi(JSONObject param, final UniJSCallback callback) {
        // Asks the lock to scan for WiFi networks. Each onScanWifi report is sent as a keep-alive
        // message holding an array of {rssi, ssid}, so JavaScript may receive several lists. The
        // count argument is not forwarded.
        String lockData = param.getString("lockData");
        TTLockClient.getDefault().scanWifi(lockData, new ScanWifiCallback() {
            @Override
            public void onScanWifi(List<WiFi> wiFis, int count) {
                List<JSONObject> wifis = new ArrayList<>();
                for(WiFi wifi : wiFis){
                    wifis.add(new JSONObject().fluentPut("rssi", wifi.getRssi()).fluentPut("ssid", wifi.getSsid()));
                }
                onReturnAndKeepAlive(callback, wifis);
            }

            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getErrorMsg());
            }
        });
    }
    /**
     * 配置WIFI
     */
    @UniJSMethod
    public void configWifi(JSONObject param, final UniJSCallback callback) {
        // Uses the upper-case key "SSID", and logs only the SSID, not the password.
        Log.i(TAG, "设置WIFI：" + param.getString("SSID"));
        TTLockClient.getDefault().configWifi(param.getString("SSID"), param.getString("password"), param.getString("lockData"), new ConfigWifiCallback() {
            @Override
            public void onConfigWifiSuccess() {
                onReturn(callback,"WIFI连接成功");
            }

            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getErrorMsg());
            }
        });
    }
    /**
     * 为WIFI锁配置服务器
     */
    @UniJSMethod
    public void configServer(JSONObject param, final UniJSCallback callback) {
        // The port is read with getInteger and passed to the SDK together with host and lockData.
        TTLockClient.getDefault().configServer(param.getString("host"), param.getInteger("port"), param.getString("lockData"), new ConfigServerCallback() {
            @Override
            public void onConfigServerSuccess() {
                onReturn(callback,"配置成功");
            }

            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getErrorMsg());
            }
        });
    }
    /**
     * 获取电池电量
     */
    @UniJSMethod
    public void getBatteryLevel(JSONObject param, final UniJSCallback callback) {
        // The success data is the bare battery integer rather than an object.
        TTLockClient.getDefault().getBatteryLevel(param.getString("lockData"), param.getString("lockMac"), new GetBatteryLevelCallback() {

            @Override
            public void onGetBatteryLevelSuccess(int electricQuantity) {
                onReturn(callback, electricQuantity);
            }

            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getErrorMsg());
            }
        });
    }

    /**
     * 连接锁
     */
    @UniJSMethod
    public void connectLock(JSONObject param, final UniJSCallback callback) {
        // Only lockData is passed here, with no lockMac. The success data is an object {error: 0,
        // message}, nested inside the outer envelope.
        String lockData = param.getString("lockData");
        TTLockClient.getDefault().connectLock(lockData, new ConnectLockCallback() {

            @Override
            public void onConnectSuccess() {
                onReturn(callback, new JSONObject().fluentPut("error", 0).fluentPut("message", "连接成功"));
            }

            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getErrorMsg());
            }
        });
    }

    /**
     * 获取远程开锁开关状态
     */
    @UniJSMethod
    public void getRemoteUnlockSwitchState(JSONObject param, final UniJSCallback callback) {
        // The data is a bare boolean. Failures are also written to the error log before the reply
        // is sent.
        TTLockClient.getDefault().getRemoteUnlockSwitchState(param.getString("lockData"), param.getString("lockMac"), new GetRemoteUnlockStateCallback() {

            @Override
            public void onGetRemoteUnlockSwitchStateSuccess(boolean isOn) {
                onReturn(callback, isOn);
            }

            @Override
            public void onFail(LockError error) {
                Log.e(TAG, error.getErrorMsg());
                onFailure(callback, error.getIntErrorCode(), error.getErrorMsg());
            }
        });
    }

    /**
     * 设置远程开锁开关状态
     */
    @UniJSMethod
    public void setRemoteUnlockSwitchState(JSONObject param, final UniJSCallback callback) {
        Log.i(TAG, "设置远程开锁：enable=" + param.getBoolean("enable") + ", lockMac=" + param.getString("lockMac"));
        // The SDK returns a new lockData string after the switch changes, and it is passed back as
        // data.
        TTLockClient.getDefault().setRemoteUnlockSwitchState(param.getBoolean("enable"), param.getString("lockData"), param.getString("lockMac"), new SetRemoteUnlockSwitchCallback() {

            @Override
            public void onSetRemoteUnlockSwitchSuccess(String lockData) {
                onReturn(callback, lockData);
            }

            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getErrorMsg());
            }
        });
    }

    /**
     * 清空所有IC卡
     */
    @UniJSMethod
    public void clearAllICCard(JSONObject param, final UniJSCallback callback) {
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        // The IC card, passcode, fingerprint and passage-mode methods from here on reply to
        // failures with getDescription rather than getErrorMsg.
        TTLockClient.getDefault().clearAllICCard(lockData, lockMac, new ClearAllICCardCallback() {
            @Override
            public void onClearAllICCardSuccess() {
                onReturn(callback,"清空成功");
            }
            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }

    /**
     * 删除IC卡
     */
    @UniJSMethod
    public void deleteICCard(JSONObject param, final UniJSCallback callback) {
        String cardNum = param.getString("cardNum");
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        // The card number is read from "cardNum" as a string and passed to the SDK unchanged.
        TTLockClient.getDefault().deleteICCard(cardNum, lockData, lockMac, new DeleteICCardCallback() {
            @Override
            public void onDeleteICCardSuccess() {
                onReturn(callback,"删除成功");
            }
            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }

    /**
     * 获取所有的IC卡
     */
    @UniJSMethod
    public void getAllValidICCards(JSONObject param, final UniJSCallback callback) {
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        TTLockClient.getDefault().getAllValidICCards(lockData, lockMac, new GetAllValidICCardCallback() {
            @Override
            public void onGetAllValidICCardSuccess(String cardNumbers) {
                // The SDK hands back the card list as JSON text. fastjson's parseArray turns it
                // into an array, so JavaScript receives structured data rather than a string.
                onReturn(callback, JSON.parseArray(cardNumbers));
            }
            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }


    /**
     * 添加IC卡
     */
    @UniJSMethod
    public void addICCard(JSONObject param, final UniJSCallback callback) {
        // getLong returns a boxed Long, and it is unboxed into a primitive here. startDate and
        // endDate must therefore be present in params, or a NullPointerException is thrown before
        // the SDK is called.
        long startDate = param.getLong("startDate");
        long endDate = param.getLong("endDate");
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        TTLockClient.getDefault().addICCard(startDate, endDate, lockData, lockMac, new AddICCardCallback() {

            //进入添加模式
            @Override
            public void onEnterAddMode() {
                // Both the prompt to present a card and the new card number go out with
                // keep-alive. The first message's data is the text "开始刷卡" and the second's is a
                // long number, so JavaScript tells them apart by type. The callback only closes
                // when a failure arrives.
                onReturnAndKeepAlive(callback, "开始刷卡");
            }

            @Override
            public void onAddICCardSuccess(long cardNum) {
                onReturnAndKeepAlive(callback, cardNum);
            }

            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }

    /**
     * 修改门锁管理员秘钥
     */
    @UniJSMethod
    public void modifyAdminPasscode(JSONObject param, final UniJSCallback callback) {
        // The new admin passcode is read from the key "password". The success data is the passcode
        // string the SDK reports back.
        String adminPasscode = param.getString("password");
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        TTLockClient.getDefault().modifyAdminPasscode(adminPasscode, lockData, lockMac, new ModifyAdminPasscodeCallback() {
            @Override
            public void onModifyAdminPasscodeSuccess(String adminPasscode) {
                onReturn(callback,adminPasscode);
            }
            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }

    /**
     * 获取键盘密码
     */
    @UniJSMethod
    public void getAllValidPasscodes(JSONObject param, final UniJSCallback callback) {
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        TTLockClient.getDefault().getAllValidPasscodes(lockData, lockMac, new GetAllValidPasscodeCallback() {
            @Override
            public void onGetAllValidPasscodeSuccess(String passcodeInfo) {
                // Unlike the IC card and fingerprint lists, the passcode list is passed on as the
                // raw string from the SDK, without parsing.
                onReturn(callback,passcodeInfo);
            }
            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }


    /**
     * 同步键盘密码
     */
    @UniJSMethod
    public void resetPasscode(JSONObject param, final UniJSCallback callback) {
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        // The SDK returns a new lockData string after the reset, and it is sent back as data.
        TTLockClient.getDefault().resetPasscode(lockData, lockMac, new ResetPasscodeCallback() {
            @Override
            public void onResetPasscodeSuccess(String lockData) {
                onReturn(callback,lockData);
            }
            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }

    /**
     * 删除普通键盘密码
     */
    @UniJSMethod
    public void deletePasscode(JSONObject param, final UniJSCallback callback) {
        // Deletes one passcode, given as a string, and replies with a fixed text string on
        // success.
        String passcode = param.getString("passcode");
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        TTLockClient.getDefault().deletePasscode(passcode, lockData, lockMac, new DeletePasscodeCallback() {
            @Override
            public void onDeletePasscodeSuccess() {
                onReturn(callback,"删除成功");
            }
            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }

    /**
     * 修改普通键盘密码
     */
    @UniJSMethod
    public void modifyPasscode(JSONObject param, final UniJSCallback callback) {
        // Reads the keys "originalCode" and "newCode". As in addICCard, startDate and endDate are
        // unboxed into primitives, so they must be present.
        String originalPasscode = param.getString("originalCode");
        String newPasscode = param.getString("newCode");
        long startDate = param.getLong("startDate");
        long endDate = param.getLong("endDate");
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        TTLockClient.getDefault().modifyPasscode(originalPasscode, newPasscode, startDate, endDate, lockData, lockMac, new ModifyPasscodeCallback() {
            @Override
            public void onModifyPasscodeSuccess() {
                onReturn(callback,"修改成功");
            }
            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }

    /**
     * 创建普通的键盘密码
     */
    @UniJSMethod
    public void createCustomPasscode(JSONObject param, final UniJSCallback callback) {
        // The passcode string and its validity dates go to the SDK. The SDK returns a new lockData
        // string, which is forwarded as data.
        String passcode = param.getString("passcode");
        long startDate = param.getLong("startDate");
        long endDate = param.getLong("endDate");
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        TTLockClient.getDefault().createCustomPasscode(passcode, startDate, endDate, lockData, lockMac, new CreateCustomPasscodeCallback() {
            @Override
            public void onCreateCustomPasscodeSuccess(String lockData) {
                onReturn(callback,lockData);
            }
            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }

    /**
     * 获取开门记录
     */
    @UniJSMethod
    public void getOperationLog(JSONObject param, final UniJSCallback callback) {
        // getInteger is unboxed into an int, so "logType" must be present. The log comes back as
        // the SDK's string, unparsed.
        int logType = param.getInteger("logType");
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        TTLockClient.getDefault().getOperationLog(logType, lockData, lockMac, new GetOperationLogCallback() {
            @Override
            public void onGetLogSuccess(String log) {
                onReturn(callback,log);
            }
            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }

    /**
     * 获取门锁时间
     */
    @UniJSMethod
    public void getLockTime(JSONObject param, final UniJSCallback callback) {
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        // The lock's clock value goes back as a bare long.
        TTLockClient.getDefault().getLockTime(lockData, lockMac, new GetLockTimeCallback() {
            @Override
            public void onGetLockTimeSuccess(long timestamp) {
                onReturn(callback,timestamp);
            }
            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }
    /**
     * 设置门锁时间
     */
    @UniJSMethod
    public void setLockTime(JSONObject param, final UniJSCallback callback) {
        // "timestamp" is unboxed into a long, so it must be present.
        long timestamp = param.getLong("timestamp");
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        TTLockClient.getDefault().setLockTime(timestamp, lockData, lockMac, new SetLockTimeCallback() {
            @Override
            public void onSetTimeSuccess() {
                onReturn(callback,"设置成功");
            }
            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }

    /**
     * 设置门锁自动加锁周期
     */
    @UniJSMethod
    public void setAutomaticLockingPeriod(JSONObject param, final UniJSCallback callback) {
        // "seconds" is unboxed into an int, so it must be present, and it is forwarded to the SDK
        // without any range check here.
        int seconds = param.getInteger("seconds");
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        TTLockClient.getDefault().setAutomaticLockingPeriod(seconds, lockData, lockMac, new SetAutoLockingPeriodCallback() {
            @Override
            public void onSetAutoLockingPeriodSuccess() {
                onReturn(callback,"设置成功");
            }
            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }

    /**
     * 获取静音模式
     */
    @UniJSMethod
    public void getMuteModeState(JSONObject param, final UniJSCallback callback) {
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        // The mute state is returned as a bare boolean.
        TTLockClient.getDefault().getMuteModeState(lockData, lockMac, new GetLockMuteModeStateCallback() {
            @Override
            public void onGetMuteModeStateSuccess(boolean isOn) {
                onReturn(callback,isOn);
            }
            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }
    /**
     * 设置静音模式
     */
    @UniJSMethod
    public void setMuteMode(JSONObject param, final UniJSCallback callback) {
        // "enable" is unboxed into a boolean, so it must be present. The reply echoes the state
        // the SDK reports, not the value that was requested.
        boolean enable = param.getBoolean("enable");
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        TTLockClient.getDefault().setMuteMode(enable, lockData, lockMac, new SetLockMuteModeCallback() {
            @Override
            public void onSetMuteModeSuccess(boolean isOn) {
                onReturn(callback,isOn);
            }
            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }

    /**
     * 重置电子钥匙
     */
    @UniJSMethod
    public void resetEkey(JSONObject param, final UniJSCallback callback) {
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        // Resetting electronic keys gives back a new lockData string, which is returned as data.
        TTLockClient.getDefault().resetEkey(lockData, lockMac, new ResetKeyCallback() {
            @Override
            public void onResetKeySuccess(String lockData) {
                onReturn(callback,lockData);
            }
            @Override
            public void onFail(LockError error) {
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }

    /**
     * 添加指纹
     */
    @UniJSMethod
    public void addFingerprint(JSONObject param, final UniJSCallback callback) {
        long fingerprintValidityStart = param.getLong("startDate");
        long fingerprintValidityEnd = param.getLong("endDate");
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        // Enrolment produces several keep-alive messages, each tagged with "action":
        // onEnterAddMode with the total number of presses, onCollectFingerprint with the current
        // press count, and onAddFingerpintFinished with the new fingerprint number. For example,
        // if the SDK reports a total of 4, the first data is {action: "onEnterAddMode", value: 4}.
        // Only onFail closes the callback.
        TTLockClient.getDefault().addFingerprint(fingerprintValidityStart, fingerprintValidityEnd, lockData, lockMac, new AddFingerprintCallback() {
            @Override
            public void onEnterAddMode(int totalCount) {
                // 进入录入模式，返回需要录入的总次数
                onReturnAndKeepAlive(callback, new JSONObject().fluentPut("action", "onEnterAddMode").fluentPut("value", totalCount));
            }
            @Override
            public void onCollectFingerprint(int currentCount) {
                onReturnAndKeepAlive(callback, new JSONObject().fluentPut("action", "onCollectFingerprint").fluentPut("value", currentCount));
            }

            @Override
            public void onAddFingerpintFinished(long fingerprintNumber) {
                // 录入完成，返回指纹号
                onReturnAndKeepAlive(callback, new JSONObject().fluentPut("action", "onAddFingerpintFinished").fluentPut("value", fingerprintNumber));
            }


            @Override
            public void onFail(LockError error) {
                // 返回失败信息
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }

    /**
     * 查询所有指纹
     */
    @UniJSMethod
    public void getAllValidFingerprints(JSONObject param, final UniJSCallback callback) {
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        TTLockClient.getDefault().getAllValidFingerprints(lockData, lockMac, new GetAllValidFingerprintCallback() {
            @Override
            public void onGetAllFingerprintsSuccess(String fingerprintList) {
                // As with IC cards, the fingerprint list text is parsed into an array before it is
                // returned.
                onReturn(callback, JSON.parseArray(fingerprintList));
            }
            @Override
            public void onFail(LockError error) {
                // 返回失败信息
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }

    /**
     * 删除指纹
     */
    @UniJSMethod
    public void deleteFingerprint(JSONObject param, final UniJSCallback callback) {
        // The fingerprint number is read from "fingerprintNum" and passed to the SDK as a string.
        String fingerprintNumber = param.getString("fingerprintNum");
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        TTLockClient.getDefault().deleteFingerprint(fingerprintNumber, lockData, lockMac, new DeleteFingerprintCallback() {
            @Override
            public void onDeleteFingerprintSuccess() {
                onReturn(callback, "删除成功");
            }
            @Override
            public void onFail(LockError error) {
                // 返回失败信息
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }

    /**
     * 清空所有指纹
     */
    @UniJSMethod
    public void clearAllFingerprints(JSONObject param, final UniJSCallback callback) {
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        // Removes every fingerprint on the lock and replies with a fixed text string on success.
        TTLockClient.getDefault().clearAllFingerprints(lockData, lockMac, new ClearAllFingerprintCallback() {
            @Override
            public void onClearAllFingerprintSuccess() {
                onReturn(callback, "清空成功");
            }
            @Override
            public void onFail(LockError error) {
                // 返回失败信息
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }

    /**
     * 修改指纹有效期
     */
    @UniJSMethod
    public void modifyFingerprintValidityPeriod(JSONObject param, final UniJSCallback callback) {
        // Changes the validity window of one fingerprint. Both dates are unboxed and must be
        // present, and "fingerprintNum" is passed on as a string.
        long startDate = param.getLong("startDate");
        long endDate = param.getLong("endDate");
        String fingerprintNumber = param.getString("fingerprintNum");
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        TTLockClient.getDefault().modifyFingerprintValidityPeriod(startDate, endDate, fingerprintNumber, lockData, lockMac, new ModifyFingerprintPeriodCallback() {
            @Override
            public void onModifyPeriodSuccess() {
                onReturn(callback, "修改成功");
            }
            @Override
            public void onFail(LockError error) {
                // 返回失败信息
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }

    /**
     * 获取常开模式
     */
    @UniJSMethod
    public void getPassageMode(JSONObject param, final UniJSCallback callback) {
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        TTLockClient.getDefault().getPassageMode(lockData, lockMac, new GetPassageModeCallback() {
            @Override
            public void onGetPassageModeSuccess(String passageModeList) {
                // The passage-mode list comes back as the SDK's raw string, unparsed.
                onReturn(callback, passageModeList);
            }
            @Override
            public void onFail(LockError error) {
                // 返回失败信息
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }

    /**
     * 设置常开模式
     */
    @UniJSMethod
    public void setPassageMode(JSONObject params, final UniJSCallback callback) {
        // fastjson maps the nested "data" object onto PassageModeConfig by its bean property
        // names, so the JavaScript keys must match that class. lockData and lockMac are read from
        // the top level of params, not from "data".
        PassageModeConfig config = JSON.toJavaObject(params.getJSONObject("data"), PassageModeConfig.class);
        TTLockClient.getDefault().setPassageMode(config, params.getString("lockData"), params.getString("lockMac"), new SetPassageModeCallback() {
            @Override
            public void onSetPassageModeSuccess() {
                onReturn(callback, "设置成功");
            }
            @Override
            public void onFail(LockError error) {
                // 返回失败信息
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }

    /**
     * 删除常开模式
     */
    @UniJSMethod
    public void deletePassageMode(JSONObject params, final UniJSCallback callback) {
        // Builds the config the same way as setPassageMode, from the nested "data" object, and
        // deletes the matching passage-mode entry.
        PassageModeConfig config = JSON.toJavaObject(params.getJSONObject("data"), PassageModeConfig.class);
        TTLockClient.getDefault().deletePassageMode(config, params.getString("lockData"), params.getString("lockMac"), new DeletePassageModeCallback() {
            @Override
            public void onDeletePassageModeSuccess() {
                onReturn(callback, "删除成功");
            }
            @Override
            public void onFail(LockError error) {
                // 返回失败信息
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }

    /**
     * 清空常开模式
     */
    @UniJSMethod
    public void clearPassageMode(JSONObject param, final UniJSCallback callback) {
        String lockData = param.getString("lockData");
        String lockMac = param.getString("lockMac");
        // Removes all passage-mode entries, using only lockData and lockMac.
        TTLockClient.getDefault().clearPassageMode(lockData, lockMac, new ClearPassageModeCallback() {
            @Override
            public void onClearPassageModeSuccess() {
                onReturn(callback, "清空成功");
            }
            @Override
            public void onFail(LockError error) {
                // 返回失败信息
                onFailure(callback, error.getIntErrorCode(), error.getDescription());
            }
        });
    }


    /**
     * Runs synchronously and returns the boolean directly to JavaScript. The answer comes only
     * from the lockData argument passed to FeatureValueUtil, and no lock operation is started
     * here.
     */
    @UniJSMethod(uiThread = false)
    public boolean isSupportStaticIp(JSONObject param) {
        String lockData = param.getString("lockData");
        // 58: 静态IP功能位
        return FeatureValueUtil.isSupportFeature(lockData, 58);
    }


    /**
     * 设置锁配置
     */
    @UniJSMethod(uiThread = true)
    public void setLockConfig(JSONObject param) {
        // valueOf only accepts the exact name of a TTLockConfigType constant. Any other string, or
        // an absent "type", throws before the SDK is called.
        TTLockConfigType type = TTLockConfigType.valueOf(param.getString("type"));
        TTLockClient.getDefault().setLockConfig(type, param.getBoolean("switchOn"), param.getString("lockData"), new SetLockConfigCallback(){
            @Override
            public void onFail(LockError error) {

            }

            @Override
            public void onSetLockConfigSuccess(TTLockConfigType lockConfigType) {

            }
        });

    }

    /**
     * 更新设备固件
     */
    @UniJSMethod
    public void enterDfu(JSONObject params, final UniJSCallback callback) {
        // Starts a firmware update for one lock. The SDK needs clientId, accessToken, lockId,
        // lockData and the lock MAC, all read from params.
        String clientId = params.getString("clientId");
        String accessToken = params.getString("accessToken");
        //锁Id
        Integer lockId = params.getInteger("lockId");
        //锁的mac地址
        String mac = params.getString("lockMac");
        String lockData = params.getString("lockData");
        // Status and progress are streamed with keep-alive until success, abort or error closes
        // the callback. Status data is a bare int and progress data is an object, so JavaScript
        // can tell them apart by type.
        LockDfuClient.getDefault().startDfu(mWXSDKInstance.getContext(), clientId, accessToken, lockId, lockData, mac, new DfuCallback() {
            @Override
            public void onDfuSuccess(String mac) {
                onReturn(callback, mac);
            }

            @Override
            public void onStatusChanged(int status) {
                onReturnAndKeepAlive(callback, status);
            }

            @Override
            public void onDfuAborted(String message) {
                // Error code 2 is set here to mark an abort, which keeps it distinct from 1 and
                // 500 used elsewhere in this class.
                onFailure(callback, 2, message);
            }

            @Override
            public void onProgressChanged(String address, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
                // Each progress report becomes {address, percent, speed, avgSpeed, currentPart,
                // partsTotal}. For example, the second of three parts at 40 percent gives
                // currentPart 2, partsTotal 3 and percent 40.
                JSONObject result = new JSONObject();
                result.put("address", address);
                result.put("percent", percent);
                result.put("speed", speed);
                result.put("avgSpeed", avgSpeed);
                result.put("currentPart", currentPart);
                result.put("partsTotal", partsTotal);
                onReturnAndKeepAlive(callback, result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // SDK errors pass through with the SDK's own code and message.
                onFailure(callback, errorCode, errorMessage);
            }
        });
    }

}
