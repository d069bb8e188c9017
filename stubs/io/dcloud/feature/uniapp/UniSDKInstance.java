// Stand-in for the uni-app host (not served here): the page instance that a module runs in.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;
import java.util.function.BiConsumer;

public class UniSDKInstance {
    private final Context context;
    private final BiConsumer<String, Map<String, Object>> globalEvents;

    /** globalEvents is how the host listens to the global events that modules fire. */
    public UniSDKInstance(Context context, BiConsumer<String, Map<String, Object>> globalEvents) {
        this.context = context;
        this.globalEvents = globalEvents;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> data) {
        globalEvents.accept(eventName, data);
    }
}
