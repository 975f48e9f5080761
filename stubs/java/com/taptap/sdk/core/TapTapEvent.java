// Stand-in for the event-tracking entry of the maker's SDK (com.taptap.sdk.core, not served by
// any public repository). It keeps the device, user and common properties it is given - initialize
// sets only names not yet set, update sets them, add adds numbers to them - holds the registered
// dynamic properties provider, and records each call, so later calls see earlier ones and record()
// shows the effect of each.
package com.taptap.sdk.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class TapTapEvent {
    /** Gives the properties that are added to each event at the time it is sent. */
    public interface TapEventDynamicProperties {
        JSONObject getDynamicProperties();
    }

    private static final JSONObject device = new JSONObject();
    private static final JSONObject user = new JSONObject();
    private static final JSONObject common = new JSONObject();
    private static TapEventDynamicProperties dynamic;
    private static final List<String> calls = new ArrayList<>();

    private TapTapEvent() {
    }

    public static synchronized void deviceInitialize(JSONObject properties) {
        merge("deviceInitialize", device, properties, Mode.INITIALIZE);
    }

    public static synchronized void deviceUpdate(JSONObject properties) {
        merge("deviceUpdate", device, properties, Mode.UPDATE);
    }

    public static synchronized void deviceAdd(JSONObject properties) {
        merge("deviceAdd", device, properties, Mode.ADD);
    }

    public static synchronized void userInitialize(JSONObject properties) {
        merge("userInitialize", user, properties, Mode.INITIALIZE);
    }

    public static synchronized void userUpdate(JSONObject properties) {
        merge("userUpdate", user, properties, Mode.UPDATE);
    }

    public static synchronized void userAdd(JSONObject properties) {
        merge("userAdd", user, properties, Mode.ADD);
    }

    public static synchronized void addCommon(String name, Object value) {
        calls.add("addCommon " + name + "=" + value);
        put(common, name, value);
    }

    public static synchronized void addCommon(JSONObject properties) {
        merge("addCommon", common, properties, Mode.UPDATE);
    }

    public static synchronized void clearCommonProperties(String... names) {
        calls.add("clearCommonProperties " + Arrays.toString(names));
        for (String name : names) common.remove(name);
    }

    public static synchronized void clearAllCommonProperties() {
        calls.add("clearAllCommonProperties");
        List<String> names = new ArrayList<>();
        for (Iterator<String> it = common.keys(); it.hasNext(); ) names.add(it.next());
        for (String name : names) common.remove(name);
    }

    public static synchronized void registerDynamicProperties(TapEventDynamicProperties properties) {
        calls.add("registerDynamicProperties " + (properties == null ? "null" : "provider"));
        dynamic = properties;
    }

    /**
     * The calls so far and the state they left: device and user properties, and the properties an
     * event sent now would carry (the common ones, then the dynamic provider's).
     */
    public static synchronized String record() {
        JSONObject event = new JSONObject();
        copy(common, event);
        if (dynamic != null) copy(dynamic.getDynamicProperties(), event);
        return "calls=" + calls + " device=" + device + " user=" + user + " event=" + event;
    }

    private enum Mode { INITIALIZE, UPDATE, ADD }

    private static void merge(String call, JSONObject target, JSONObject properties, Mode mode) {
        calls.add(call + " " + properties);
        if (properties == null) return;
        for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
            String name = it.next();
            Object value = properties.opt(name);
            if (mode == Mode.INITIALIZE && target.has(name)) continue;
            if (mode == Mode.ADD) {
                if (!(value instanceof Number)) continue;
                Object old = target.opt(name);
                double sum = ((Number) value).doubleValue() + (old instanceof Number ? ((Number) old).doubleValue() : 0);
                value = sum == Math.rint(sum) ? (Object) (long) sum : (Object) sum;
            }
            put(target, name, value);
        }
    }

    private static void copy(JSONObject from, JSONObject to) {
        if (from == null) return;
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String name = it.next();
            put(to, name, from.opt(name));
        }
    }

    private static void put(JSONObject target, String name, Object value) {
        try {
            target.put(name, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            calls.add("refused " + name + ": " + e.getMessage());
        }
    }
}
