/*
 * Stand-in for the ad and analytics services the SDK reports to (the attribution SDK and the
 * event analytics): it records each call it receives, in order, for the host and tests to read.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TrackingServices {
    private static final List<String> RECORDS = Collections.synchronizedList(new ArrayList<>());

    private TrackingServices() {
    }

    public static void record(String service, String call, Object data) {
        RECORDS.add(service + "." + call + " " + data);
    }

    public static List<String> records() {
        synchronized (RECORDS) {
            return new ArrayList<>(RECORDS);
        }
    }
}
