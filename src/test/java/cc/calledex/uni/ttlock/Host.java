package cc.calledex.uni.ttlock;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ttlock.bl.sdk.simulation.InRange;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the uni-app host's part for the example and the tests: an Activity with an instance on it,
 * modules joined to that instance, and callbacks and a listener that record what a page gets. It
 * also does the user's part: Bluetooth on and the permissions granted. No device is in range yet.
 */
class Host {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /** The global events, each with its name under "event". */
    final List<JSONObject> events = new ArrayList<>();
    final UniSDKInstance instance;
    private final boolean print;

    Host(boolean print) {
        this.print = print;
        // InRange holds static state, so it is cleared for each Host. Otherwise devices from an
        // earlier test would still be in range.
        InRange.clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Both the Android 12 permissions and location are granted, so a scan passes on either
        // side of the AppUtil version check.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        // Events are recorded in arrival order, and the tests read them by index or take the last
        // one.
        instance = new UniSDKInstance(activity, (name, data) -> {
            // The true argument keeps insertion order, so "event" stays the first key when
            // printed.
            JSONObject event = new JSONObject(true).fluentPut("event", name);
            event.putAll(data);
            events.add(event);
            show("event " + name, data);
        });
    }

    <T extends UniModule> T join(T module) {
        // Both fields are set, so a module finds the instance whichever of the two it reads.
        module.mUniSDKInstance = instance;
        module.mWXSDKInstance = instance;
        return module;
    }

    Replies replies(String method) {
        return new Replies(method);
    }

    private void show(String what, Object data) {
        if (print) {
            System.out.println(what + ": " + JSON.toJSONString(data));
        }
    }

    /** The page's callback for one call: every reply it gets, and whether it was released. */
    class Replies implements UniJSCallback {
        final List<JSONObject> all = new ArrayList<>();
        boolean ended;
        private final String method;

        Replies(String method) {
            this.method = method;
        }

        @Override
        public void invoke(Object data) {
            invokeAndKeepAlive(data);
            // ended is set after the reply is recorded, so a final reply also appears in all.
            ended = true;
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // Every reply is taken to be a JSONObject, and any other type throws
            // ClassCastException.
            all.add((JSONObject) data);
            show("reply " + method, data);
        }

        JSONObject last() {
            // Throws IndexOutOfBoundsException when no reply has come yet.
            return all.get(all.size() - 1);
        }

        /** The data of the last reply, which must be a success. */
        JSONObject data() {
            // getIntValue gives 0 when "error" is absent, so a reply without it counts as a
            // success.
            if (last().getIntValue("error") != 0) {
                throw new AssertionError(method + " failed: " + last());
            }
            return last().getJSONObject("data");
        }
    }
}
