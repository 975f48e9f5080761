/*
 * Drives XDPerfBridge through its static entry points and checks the log file written into the
 * folder given to StatsHelper_Init, one line per call with the call's name as the second word.
 * Tests wait for a call by polling the log, or take the lines appended during a fixed window to
 * show that a post did or did not happen. Each test calls initialize first. dropInstance stops the
 * bridge's posting and clears its static instance, so the next test builds a new one.
 */
package com.pellavo.androidstatshelper;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives XDPerfBridge as the engine does and reads what the native library's stand-in wrote. All
 * tests that load the library share this one sandbox configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class XDPerfBridgeTest {
    /**
     * ForceQualify takes Base64 text; this encodes the one value the tests expect it to accept.
     */
    private static final String FRONTEND = Base64.encodeToString("frontend".getBytes(), Base64.DEFAULT);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application context;
    private File log;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /** The bridge is one per process: the instance a test made stops posting and is dropped. */
    @After
    public void dropInstance() throws Exception {
        // Null when the test never got as far as creating the bridge.
        XDPerfBridge instance = XDPerfBridge.getInstance();
        if (instance == null) return;
        set(instance, "isVerify", false);
        set(instance, "isTracking", false);
        set(null, "INSTANCE", null);
        Thread.sleep(100); // lets a post in progress finish
    }

    /**
     * Writes a private field by reflection; a null target sets a static field, as with INSTANCE
     * and nativeConnected.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = XDPerfBridge.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Initialize, then StatsHelper_Init into a new folder, and waits for its report's last line. */
    private void initialize() throws Exception {
        XDPerfBridge.Initialize(context);
        File dir = folder.newFolder();
        log = new File(dir, "xdperf.log");
        XDPerfBridge.StatsHelper_Init("uid-1", "key-1", "project-1", "", dir.getPath());
        waitFor("ReportProcessorName");
    }

    private List<String> lines() throws Exception {
        // Before the first line the file may not exist; an empty list then keeps the polling loops
        // going.
        return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<>();
    }

    private String waitFor(String call) throws Exception {
        // Polls up to 50 times at 100 ms, about five seconds. The spaces around the name keep a
        // call from matching inside a longer one, e.g. Init inside another name.
        for (int i = 0; i < 50; i++) {
            for (String line : lines()) if (line.contains(" " + call + " ")) return line;
            Thread.sleep(100);
        }
        throw new AssertionError("no " + call + " in " + lines());
    }

    /** The lines written during the next ms milliseconds. */
    private List<String> linesDuring(long ms) throws Exception {
        // Counts the lines before sleeping, so the sublist holds only lines appended during the
        // sleep; this relies on the log only growing.
        int from = lines().size();
        Thread.sleep(ms);
        List<String> all = lines();
        return all.subList(from, all.size());
    }

    private static boolean has(List<String> lines, String call) {
        // Compares the whole second word, unlike waitFor's substring search, so only that exact
        // call counts.
        for (String line : lines) if (line.split(" ")[1].equals(call)) return true;
        return false;
    }

    @Test
    public void statsHelperInitIsRefusedAndReportsTheDevice() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 bytes is 4 GiB, which the device report shows as memoryTotal=4096.00, that is,
        // in MiB.
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        initialize();
        String init = waitFor("Init");
        // The Init line ends with its return value, false here, and the device reports still
        // follow it.
        assertTrue(init, init.contains("packageName=" + context.getPackageName()) && init.endsWith("-> false"));
        assertTrue(waitFor("ReportDeviceInfo").endsWith("versionCode=1"));
        assertTrue(waitFor("ReportDeviceMemory").contains("memoryTotal=4096.00"));
        assertTrue(waitFor("ReportGuid").matches(".* v1-[0-9a-f]{32}"));
        waitFor("ReportNetworkType");
        waitFor("ReportCpuInfo");
        // Without ForceQualify, no PSS post appears within 0.7 s.
        assertFalse(has(linesDuring(700), "PostPss"));
    }

    @Test
    public void forceQualifyAcceptsOnlyItsValue() throws Exception {
        initialize();
        // Any other Base64 value, here "backend", does not start posting.
        XDPerfBridge.ForceQualify(Base64.encodeToString("backend".getBytes(), Base64.DEFAULT));
        assertFalse(has(linesDuring(700), "PostPss"));
        XDPerfBridge.ForceQualify(FRONTEND);
        waitFor("PostPss");
    }

    @Test
    public void withoutTheLibraryNothingIsPosted() throws Exception {
        initialize();
        set(null, "nativeConnected", false);
        try {
            XDPerfBridge.ForceQualify(FRONTEND);
            assertFalse(has(linesDuring(700), "PostPss"));
        } finally {
            set(null, "nativeConnected", true);
        }
    }

    @Test
    public void featureEnableStopsADisabledStat() throws Exception {
        initialize();
        XDPerfBridge.ForceQualify(FRONTEND);
        waitFor("PostPss");
        // The third mask has every bit set except the PSS feature's bit; with PSS at ordinal 0 it
        // is ~1, clearing bit 0 only. The other masks are -1, which sets every bit, so battery
        // posts go on.
        XDPerfBridge.StatsHelper_FeatureEnable(-1, -1, ~(1L << Enum_FeatureMemory.PSS.ordinal()), -1, -1, -1, -1);
        // Lets a post already under way finish before the window opens.
        Thread.sleep(100);
        List<String> after = linesDuring(1000);
        assertFalse(has(after, "PostPss"));
        assertTrue(has(after, "PostBatteryStatus"));
    }

    @Test
    public void beginSamplesUntilEnd() throws Exception {
        initialize();
        // A Begin before ForceQualify is not logged, so the first Begin line found must carry the
        // later tag, level-1.
        XDPerfBridge.StatsHelper_Begin("ignored");
        XDPerfBridge.ForceQualify(FRONTEND);
        XDPerfBridge.StatsHelper_Begin("level-1");
        assertTrue(waitFor("Begin").endsWith("tag=level-1"));
        // Begin is followed by a session id of 32 hex digits.
        assertTrue(waitFor("ReportUuid").matches(".* [0-9a-f]{32}"));
        List<String> session = linesDuring(1000);
        for (String call : new String[]{"PostSecondStats", "PostUss", "PostRss", "PostCPUUsage", "PostNetworkStats"}) {
            assertTrue(call, has(session, call));
        }
        XDPerfBridge.StatsHelper_End();
        waitFor("End");
        // Lets any post started before End finish, so the window that follows sees only what runs
        // after End.
        Thread.sleep(100);
        List<String> after = linesDuring(700);
        assertFalse(has(after, "PostUss") || has(after, "PostSecondStats"));
    }

    @Test
    public void addGCCountShowsInTheNextPost() throws Exception {
        initialize();
        XDPerfBridge.ForceQualify(FRONTEND);
        XDPerfBridge.StatsHelper_Begin("level-1");
        waitFor("PostNetworkStats"); // the last post before the count is reset
        // Waits past that post so the three counts land in a later one.
        Thread.sleep(50);
        for (int i = 0; i < 3; i++) XDPerfBridge.getInstance().AddGCCount();
        Thread.sleep(1000);
        int total = 0;
        // Adds up the third word of every PostGCCollectCount line, so the three AddGCCount calls
        // must total 3 whether they arrive in one post or several.
        for (String line : lines()) if (line.contains(" PostGCCollectCount ")) total += Integer.parseInt(line.split(" ")[2]);
        assertEquals(3, total);
    }
}
