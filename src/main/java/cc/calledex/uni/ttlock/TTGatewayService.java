/*
 * Bridges the TTLock gateway Bluetooth SDK to a uni-app JavaScript layer: each @UniJSMethod
 * forwards its arguments to GatewayClient or GatewayDfuClient and turns the SDK callbacks into
 * JSON. Most outcomes are reported twice, once to the caller's UniJSCallback through onReturn,
 * onReturnAndKeepAlive or onFailure, and once as a global "gateway" event through echo, whose
 * payload names the method in "action". Success replies are {error:0, data}, and failure replies
 * are {error, message} with a nonzero error. The only mutable state is deviceMap, which startScan
 * clears and then refills.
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

import com.alibaba.fastjson.JSONObject;
import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.gateway.api.GatewayClient;
import com.ttlock.bl.sdk.gateway.api.GatewayDfuClient;
import com.ttlock.bl.sdk.gateway.callback.ConnectCallback;
import com.ttlock.bl.sdk.gateway.callback.DfuCallback;
import com.ttlock.bl.sdk.gateway.callback.InitGatewayCallback;
import com.ttlock.bl.sdk.gateway.callback.ScanGatewayCallback;
import com.ttlock.bl.sdk.gateway.callback.ScanWiFiByGatewayCallback;
import com.ttlock.bl.sdk.gateway.model.ConfigureGatewayInfo;
import com.ttlock.bl.sdk.gateway.model.DeviceInfo;
import com.ttlock.bl.sdk.gateway.model.GatewayError;
import com.ttlock.bl.sdk.gateway.model.WiFi;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reaches the SDK through the shared instances returned by getDefault on each call, so no client
 * objects are held here.
 */
public class TTGatewayService extends UniModule {

    /**
     * Keyed by Bluetooth address, so a second sighting of the same gateway replaces its earlier
     * entry instead of adding a duplicate.
     */
    private Map<String,ExtendedBluetoothDevice> deviceMap = new HashMap<>();
    public static final String TAG = "TTGatewayService";
    // 定义一个return 调用此方法会给控制台的全局事件推送消息
    public void echo(String eventName,JSONObject data) {
        // A null payload becomes an empty object. Unlike the action overload, this one adds no
        // "action" or "error" key.
        if(data==null){
            data = new JSONObject();
        }
        mUniSDKInstance.fireGlobalEventCallback(eventName, data);
    }

    public void echo(String eventName,String action,String message) {
        // Delegates with error 0, so echo("gateway","prepareBTService","") fires {message:"",
        // error:0, action:"prepareBTService"}.
        echo(eventName,action, 0, message);
    }

    public void echo(String eventName,String action,Integer error,String message) {
        JSONObject object = new JSONObject();
        object.put("message",message);
        object.put("error",error);
        echo(eventName,action,object);
    }

    /**
     * Mutates the object passed in, so a scan or progress object already handed to a callback also
     * gains these keys.
     */
    public void echo(String eventName,String action,JSONObject data) {
        if(data==null){
            data = new JSONObject();
        }
        data.put("action",action);
        // Fills error only when absent, so a code set by the Integer overload (e.g. 2 from a DFU
        // abort) survives, while plain data payloads get 0.
        if(!data.containsKey("error")){
            data.put("error",0);
        }
        mUniSDKInstance.fireGlobalEventCallback(eventName, data);

    }

    // 为方便调用，封装回调
    private void onReturn(UniJSCallback callback,Object data){
        // Without a callback from JS nothing is sent. invoke is one-shot, so later results on the
        // same callback are not delivered.
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("error", 0);
            ret.put("data", data);
            callback.invoke(ret);
        }
    }

    /**
     * invokeAndKeepAlive leaves the JS callback usable, so it can fire once per scanned gateway,
     * WiFi batch or DFU progress step.
     */
    private void onReturnAndKeepAlive(UniJSCallback callback, Object data){
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("error", 0);
            ret.put("data", data);
            callback.invokeAndKeepAlive(ret);
        }
    }

    private void onFailure(UniJSCallback callback,String message){
        // The error code defaults to 1.
        onFailure(callback,1,message);
    }

    private void onFailure(UniJSCallback callback,Integer error, String message){
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("error", error);
            ret.put("message", message);
            callback.invoke(ret);
        }
    }

    @UniJSMethod(uiThread = false)
    public boolean isBLEEnabled() {
        // Runs off the UI thread and returns the boolean directly to JS instead of through a
        // callback.
        return GatewayClient.getDefault().isBLEEnabled(mWXSDKInstance.getContext());
    }

    @UniJSMethod(uiThread = false)
    public void requestBleEnable() {
        // Needs the module's context to be an Activity. The event fires right after the request is
        // shown, not after the user answers.
        GatewayClient.getDefault().requestBleEnable((Activity)mWXSDKInstance.getContext());
        echo("gateway","requestBleEnable","");
    }

    @UniJSMethod
    public void prepareBTService(){
        GatewayClient.getDefault().prepareBTService(mWXSDKInstance.getContext());
        echo("gateway","prepareBTService","");
    }

    @UniJSMethod
    public void startScan(JSONObject options,UniJSCallback callback){
        Log.i(TAG,"搜索网关");
        Context context = mWXSDKInstance.getContext();
        // With Bluetooth off, the callback gets error 1 and no scan starts.
        if(!TTLockClient.getDefault().isBLEEnabled(context)) {
            onFailure(callback,"未开启蓝牙");
            echo("gateway","startScan","未开启蓝牙");
            return;
        }
        try {
            // Only the first missing permission is requested per call, with request code 1, and
            // the method returns without scanning or invoking the callback. On Android 12+ with
            // neither permission granted, two refused calls are needed before a third can scan.
            if(AppUtil.isAndroid12OrOver()){
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG,"没有权限2");
                    echo("gateway","startScan","没有权限");
                    ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.BLUETOOTH_SCAN}, 1);
                    return;
                }
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG,"没有权限1");
                    echo("gateway","startScan","没有权限");
                    ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1);
                    return;
                }
            }else{
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG,"没有权限3");
                    echo("gateway","startScan","没有权限");
                    ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    return;
                }
            }

            // Cleared before each scan so the map reflects only the current scan.
            deviceMap.clear();

            GatewayClient.getDefault().startScanGateway(new ScanGatewayCallback() {
                @Override
                public void onScanGatewaySuccess(ExtendedBluetoothDevice device) {
                    deviceMap.put(device.getAddress(),device);

                    JSONObject data = new JSONObject();

                    data.put("name",device.getName());
                    data.put("address",device.getAddress());
                    data.put("settingMode",device.isSettingMode());
                    data.put("gatewayType",device.getGatewayType());
                    data.put("number",device.getNumber());
                    data.put("rssi",device.getRssi());

                    // Kept alive so every discovered gateway reaches the same JS callback.
                    onReturnAndKeepAlive(callback,data);

                    echo("gateway","startScan",data);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    Log.e(TAG,"发生错误"+errorCode);
                    // The SDK's scan error code becomes the error field, and this one-shot invoke
                    // ends the callback.
                    onFailure(callback,errorCode,"发生错误");

                    echo("gateway","startScan","发生错误");
                }
            });

        } catch (Exception ex) {
            // A cast or SDK exception is reported as error 500.
            Log.e(TAG,String.valueOf(ex.getMessage()));
            ex.printStackTrace();
            onFailure(callback,500,ex.getMessage());
        }
    }

    @UniJSMethod
    public void stopScan(){
        Log.i(TAG,"停止搜索");
        // Neither fires an event nor invokes a callback.
        GatewayClient.getDefault().stopScanGateway();
    }

    @UniJSMethod
    public void disconnectGateway(){
        GatewayClient.getDefault().disconnectGateway();
        echo("gateway","disconnectGateway","disconnectGateway");
    }

    @UniJSMethod
    public void connectGateway(String address,UniJSCallback callback){
        Log.i(TAG,"正在连接网关");
        Log.i(TAG,address);
        // On success the callback gets the device fields once. A disconnect is reported as error 2
        // with the message "断开连接" on the callback and the event.
        GatewayClient.getDefault().connectGateway(address, new ConnectCallback() {
            @Override
            public void onConnectSuccess(ExtendedBluetoothDevice bluetoothDevice) {
                Log.i(TAG,"连接成功");

                JSONObject data = new JSONObject();

                data.put("name",bluetoothDevice.getName());
                data.put("address",bluetoothDevice.getAddress());
                data.put("gatewayType",bluetoothDevice.getGatewayType());
                data.put("rssi",bluetoothDevice.getRssi());
                data.put("number",bluetoothDevice.getNumber());

                onReturn(callback,data);

                echo("gateway","connectGateway",data);
            }

            @Override
            public void onDisconnected() {
                Log.i(TAG,"断开连接");
                onFailure(callback,2,"断开连接");

                echo("gateway","connectGateway","断开连接");
            }
        });
    }

    @UniJSMethod
    public void initGateway(JSONObject data,UniJSCallback callback){

        Log.i(TAG,"正在初始化网关:"+data.toJSONString());

        echo("gateway","initGateway","正在初始化网关");

        ConfigureGatewayInfo configureGatewayInfo = new ConfigureGatewayInfo();
        // Reads the JS keys uid, password and address. WiFi credentials are copied only when
        // wifiSSID is present and non-empty.
        configureGatewayInfo.uid =  data.getInteger("uid");
        configureGatewayInfo.userPwd = data.getString("password");
        if(data.containsKey("wifiSSID")){
            // {wifiSSID:""} leaves ssid and wifiPwd unset on the configuration.
            if(data.getString("wifiSSID").length()>0){
                configureGatewayInfo.ssid = data.getString("wifiSSID");
                configureGatewayInfo.wifiPwd = data.getString("wifiPassword");
            }
        }
        // The "address" value is passed as plugName.
        configureGatewayInfo.plugName = data.getString("address");

        GatewayClient.getDefault().initGateway(configureGatewayInfo, new InitGatewayCallback() {
            @Override
            public void onInitGatewaySuccess(DeviceInfo deviceInfo) {
                Log.d(TAG,"gateway init success");

                JSONObject response = new JSONObject();

                response.fluentPut("modelNum",deviceInfo.getModelNum());
                response.fluentPut("firmwareRevision",deviceInfo.getFirmwareRevision());
                response.fluentPut("hardwareRevision",deviceInfo.getHardwareRevision());

                // The event and the callback carry the same object.
                echo("gateway","initGateway",response);
                onReturn(callback,response);
            }

            @Override
            public void onFail(GatewayError gatewayError) {
                Log.e(TAG,gatewayError.getDescription());

                // The callback carries the SDK's error code, but the event below goes through the
                // message overload, so its error is 0.
                onFailure(callback,gatewayError.getErrorCode(),gatewayError.getDescription());
                echo("gateway","initGateway",gatewayError.getDescription());
            }

        });
    }

    @UniJSMethod
    public void scanWiFiByGateway(String gatewayMac,UniJSCallback callback){

        echo("gateway","scanWiFiByGateway","正在搜索WIFI");

        // Each network is echoed as a separate event as it is converted, then the whole list goes
        // to the kept-alive callback. onScanWiFiByGatewaySuccess only fires an event.
        GatewayClient.getDefault().scanWiFiByGateway(gatewayMac, new ScanWiFiByGatewayCallback() {
            @Override
            public void onScanWiFiByGateway(List<WiFi> wifiList) {
                //返回无线列表
                List<JSONObject> wifiMapList = new ArrayList<>();
                // An empty list still sends an empty array to the callback and fires no
                // per-network events.
                for(WiFi wiFi : wifiList){
                    JSONObject wifiMap = new JSONObject().fluentPut("rssi",wiFi.getRssi()).fluentPut("ssid",wiFi.getSsid());
                    wifiMapList.add(wifiMap);
                    echo("gateway","scanWiFiByGateway",wifiMap);
                }

                onReturnAndKeepAlive(callback,wifiMapList);
            }

            @Override
            public void onScanWiFiByGatewaySuccess() {
                echo("gateway","scanWiFiByGateway","搜索成功");
            }

            @Override
            public void onFail(GatewayError gatewayError) {
                onFailure(callback,gatewayError.getErrorCode(),gatewayError.getDescription());
                // Unlike initGateway's failure event, this one carries the SDK error code.
                echo("gateway","scanWiFiByGateway",gatewayError.getErrorCode(),gatewayError.getDescription());
            }
        });
    }


    @UniJSMethod
    public void enterDfu(JSONObject param, UniJSCallback callback) {
        // Reads clientId, accessToken, gatewayId and gatewayMac from the parameter object. The
        // gatewayMac value is passed as startDfu's fifth argument.
        String clientId = param.getString("clientId");
        String accessToken = param.getString("accessToken");
        Integer gatewayId = param.getInteger("gatewayId");
        String gatewayModel = param.getString("gatewayMac");

        GatewayDfuClient.getDefault().startDfu(mWXSDKInstance.getContext(), clientId, accessToken, gatewayId, gatewayModel, new DfuCallback() {
            @Override
            public void onDfuSuccess(String address) {
                onReturn(callback,"升级成功");
                echo("gateway","enterDfu","升级成功");
            }

            @Override
            public void onDfuAborted(String address) {
                // The callback's message is the device address, while the event carries error 2
                // with a fixed text.
                onFailure(callback,2,address);
                echo("gateway","enterDfu",2,"升级失败");
            }

            @Override
            public void onProgressChanged(String address, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
                JSONObject data = new JSONObject();

                data.put("address",address);
                data.put("percent",percent);
                data.put("speed",speed);
                data.put("avgSpeed",avgSpeed);
                data.put("currentPart",currentPart);
                data.put("partsTotal",partsTotal);

                // Progress keeps the callback alive, e.g. {percent:40, currentPart:1,
                // partsTotal:2}. A final success, abort or error invoke then ends it.
                onReturnAndKeepAlive(callback,data);
                echo("gateway","enterDfu",data);
            }

            @Override
            public void onError() {
                // A generic failure without SDK detail, reported as error 1 on both channels.
                onFailure(callback,1,"发生错误");
                echo("gateway","enterDfu",1,"发生错误");
            }
        });
    }

}
