package host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talrivel.GameActivity;
import com.xd.sdk.enginebridge.EngineBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.plugins.RxJavaPlugins;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host: plays the game engine's part under Robolectric. It starts the game's activity,
 * reads the script named by -Dscript and, line by line, makes the call and prints what comes back.
 * Lines (tokens split on blanks, "double quotes" keep blanks):
 *   call CLASS METHOD ARGS...     a static call into the code (or a call on the instance the
 *                                 class's static getInstance() gives)
 *   then METHOD ARGS...           a call on the object the last call returned
 *   bridge SERVICE METHOD JSON    an engine-bridge command; each callback result is printed
 *   wait MS                       let (real) time pass, then deliver the alarms that fell due
 *   foreground true|false         the OS reports the game's process in front or not
 *   broadcast RECEIVER ACTION K=V...  the OS hands an intent to a receiver (V: text, number, or
 *                                 a long as 12L)
 *   notifications                 prints the notifications on show
 *   launch                        starts the activities the code asked to start
 *   click ID / type ID TEXT       on the view with that id name (or else showing that text) on
 *                                 the top dialog or screen; a click goes to the view that takes it
 *   text ID                       prints the text of that view
 *   shot FILE.png                 saves a picture of the top dialog or screen
 *   render                        plays the renderer for the top web screen: fetches the URL it
 *                                 loaded (offering each redirect to the screen), tells the screen
 *                                 the page started (printing what it injects), hands each
 *                                 XDWebInterface.postMessage('...') call written in the page to
 *                                 the screen's JS bridge object, and tells it the page finished
 *   follow ID                     the top web screen follows its page's link ID, then render
 *   scan ID                       the player's phone scans the QR code in image view ID and opens it
 *   log                           prints the SDK's log lines written since the last log
 *   back                          the player presses back on the top screen
 * Arguments: @activity / @context stand for the live Activity / Context, null for null, @callback
 * for a callback of the parameter's interface that prints each call; a JSONObject parameter takes
 * the token as JSON, a {...} token for an interface gives a provider whose JSONObject methods
 * answer that JSON, and a {...} or [...] token for another non-String type is read as its JSON
 * (Gson). ${server} stands for the servers' stand-in (http://127.0.0.1:PORT), ${last} for what
 * the last call returned.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {
    /** Rx work scheduled and not yet run (the code's requests run as Rx work). */
    private static final AtomicInteger pending = new AtomicInteger();

    static {
        RxJavaPlugins.setScheduleHandler(task -> {
            pending.incrementAndGet();
            lastWork = System.nanoTime();
            AtomicBoolean ran = new AtomicBoolean();
            return () -> {
                try {
                    task.run();
                } finally {
                    if (!ran.getAndSet(true)) pending.decrementAndGet(); // a periodic task counts once
                    lastWork = System.nanoTime();
                }
            };
        });
    }

    private Activity top;
    /**
     * The activities under the top one; when the top one finishes, it is destroyed, as the OS does,
     * and the one below comes back.
     */
    private final Deque<Activity> below = new ArrayDeque<>();
    /** What the last call returned: `then` calls on it, ${last} stands for it in later lines. */
    private Object last;
    private int logsShown;

    @Test
    public void run() throws Exception {
        top = start(GameActivity.class, null);
        String server = StandInServer.get().baseUrl();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim().replace("${server}", server).replace("${last}", last == null ? "" : show(last));
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                System.out.println(command(line));
            } catch (Throwable e) {
                System.out.println("error: " + (e instanceof InvocationTargetException ? e.getCause() : e));
            }
            settle();
            while (top.isFinishing() && !below.isEmpty()) {
                screens.remove(top).pause().stop().destroy();
                top = below.pop();
            }
        }
    }

    /** When Rx work was last scheduled or ended. */
    private static volatile long lastWork;

    /**
     * Runs the main thread's work until the code's background work has ended, or has stood still
     * for a second (a timer that was cancelled never runs), 10 s at most.
     */
    private static void settle() throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        do {
            ShadowLooper.idleMainLooper();
            boolean still = pending.get() == 0 || System.nanoTime() - lastWork > 1_000_000_000L;
            if (still && shadowOf(Looper.getMainLooper()).isIdle()) return;
            Thread.sleep(10);
        } while (System.nanoTime() < end);
    }

    private String command(String line) throws Exception {
        String[] word = line.split("\\s+", 2);
        String rest = word.length > 1 ? word[1] : "";
        List<String> args = new ArrayList<>();
        Matcher token = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(rest);
        while (token.find()) args.add(token.group(1) != null ? token.group(1) : token.group(2));
        switch (word[0]) {
            case "call": return call(Class.forName(args.get(0)), null, args.get(1), args.subList(2, args.size()));
            case "then": return call(last.getClass(), last, args.get(0), args.subList(1, args.size()));
            case "bridge": return bridge(rest);
            case "wait": return pass(Long.parseLong(args.get(0)));
            case "foreground": return foreground(Boolean.parseBoolean(args.get(0)));
            case "broadcast": return broadcast(args);
            case "notifications": return notifications();
            case "launch": return launch();
            case "click": clickable(find(args.get(0))).performClick(); return "clicked " + args.get(0);
            case "type": ((EditText) find(args.get(0))).setText(args.get(1)); return "typed into " + args.get(0);
            case "text": return args.get(0) + ": " + ((TextView) find(args.get(0))).getText();
            case "shot": return shot(args.get(0));
            case "render": return render();
            case "follow": return follow(args.get(0));
            case "scan": return scan(args.get(0));
            case "log": return log();
            case "back": top.onBackPressed(); return "back on " + top.getClass().getSimpleName();
            default: return "error: unknown command " + word[0];
        }
    }

    // The engine's calls

    private String call(Class<?> c, Object target, String methodName, List<String> args) throws Exception {
        for (Method m : c.getMethods()) {
            if (!m.getName().equals(methodName) || m.getParameterCount() != args.size()) continue;
            Object on = Modifier.isStatic(m.getModifiers()) ? null : target != null ? target : singleton(c);
            if (on == null && !Modifier.isStatic(m.getModifiers())) continue;
            Object[] values = new Object[args.size()];
            for (int i = 0; i < values.length; i++) values[i] = value(m.getParameterTypes()[i], args.get(i));
            Object result = m.invoke(on, values);
            if (m.getReturnType() == void.class) return "ok";
            last = result;
            return "-> " + show(result);
        }
        return "error: no " + (target == null ? "static " : "") + "method " + methodName + " with " + args.size() + " arguments in " + c.getName();
    }

    /** The instance a class's static getInstance() gives, or null. */
    private static Object singleton(Class<?> c) throws Exception {
        for (Method m : c.getMethods()) {
            if (m.getName().equals("getInstance") && m.getParameterCount() == 0 && Modifier.isStatic(m.getModifiers())) return m.invoke(null);
        }
        return null;
    }

    private Object value(Class<?> type, String token) throws Exception {
        if (token.equals("@activity")) return top;
        if (token.equals("@context")) return top.getApplicationContext();
        if (token.equals("null")) return null;
        if (token.equals("@callback") && type.isInterface()) return printingCallback(type);
        if (type == JSONObject.class) return new JSONObject(token);
        if (token.startsWith("{") && type.isInterface() && type != Map.class) return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, m, a) -> m.getReturnType() == JSONObject.class ? new JSONObject(token) : null);
        if ((token.startsWith("{") || token.startsWith("[")) && type != String.class) return new Gson().fromJson(token, type);
        if (type == int.class || type == Integer.class) return Integer.parseInt(token);
        if (type == long.class || type == Long.class) return Long.parseLong(token);
        if (type == float.class || type == Float.class) return Float.parseFloat(token);
        if (type == double.class || type == Double.class) return Double.parseDouble(token);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(token);
        if (type == byte.class || type == Byte.class) return Byte.parseByte(token);
        return token;
    }

    private static String show(Object o) {
        if (o instanceof Object[]) return Arrays.deepToString((Object[]) o);
        if (o instanceof float[]) return Arrays.toString((float[]) o);
        if (o instanceof long[]) return Arrays.toString((long[]) o);
        if (o instanceof int[]) return Arrays.toString((int[]) o);
        return String.valueOf(o);
    }

    private static Object printingCallback(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
            if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? 0 : "callback";
            System.out.println("callback " + type.getSimpleName() + "." + m.getName() + " " + Arrays.deepToString(a));
            return null;
        });
    }

    private String bridge(String rest) {
        String[] part = rest.split("\\s+", 3);
        EngineBridge.call(top, part[0], part[1], part.length > 2 ? part[2] : "{}", result -> System.out.println("callback " + result));
        return "called " + part[0] + "." + part[1];
    }

    // The OS

    private String pass(long ms) throws Exception {
        Thread.sleep(ms); // the code reads the wall clock
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) top.getSystemService(Context.ALARM_SERVICE));
        int delivered = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            if (alarm.getTriggerAtMs() > System.currentTimeMillis()) continue;
            alarms.fireAlarm(alarm);
            delivered++;
        }
        ShadowLooper.idleMainLooper();
        return "alarms delivered " + delivered;
    }

    private String foreground(boolean front) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.processName = top.getPackageName();
        p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) top.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
        return front ? "in front" : "in the background";
    }

    private String broadcast(List<String> args) throws Exception {
        Intent intent = new Intent(args.get(1));
        for (String kv : args.subList(2, args.size())) {
            String[] p = kv.split("=", 2);
            if (p[1].matches("-?\\d+L")) intent.putExtra(p[0], Long.parseLong(p[1].substring(0, p[1].length() - 1)));
            else if (p[1].matches("-?\\d+")) intent.putExtra(p[0], Integer.parseInt(p[1]));
            else intent.putExtra(p[0], p[1]);
        }
        ((BroadcastReceiver) Class.forName(args.get(0)).getConstructor().newInstance()).onReceive(top.getApplicationContext(), intent);
        return "delivered " + intent;
    }

    private String notifications() {
        StringBuilder out = new StringBuilder();
        for (Notification n : shadowOf((NotificationManager) top.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            Intent tap = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
            int smallIcon = n.getSmallIcon() == null ? 0 : n.getSmallIcon().getResId();
            out.append(String.format("notification title=%s text=%s smallIcon=%s largeIcon=%s tap=%s%n",
                    n.extras.getCharSequence(Notification.EXTRA_TITLE), n.extras.getCharSequence(Notification.EXTRA_TEXT),
                    smallIcon == 0 ? "none" : top.getResources().getResourceEntryName(smallIcon),
                    n.getLargeIcon() == null ? null : n.getLargeIcon().getType(),
                    tap == null ? null : tap.getComponent()));
        }
        return out.length() == 0 ? "no notifications" : out.toString().trim();
    }

    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    private Activity start(Class<? extends Activity> c, Intent intent) {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(c, intent).setup();
        screens.put(screen.get(), screen);
        return screen.get();
    }

    private String launch() throws Exception {
        StringBuilder out = new StringBuilder();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            out.append("started ").append(intent).append(intent.getData() == null ? "" : " " + intent.getDataString()).append('\n');
            if (intent.getComponent() == null) continue;
            Class<?> c = Class.forName(intent.getComponent().getClassName());
            if (Activity.class.isAssignableFrom(c)) {
                below.push(top);
                top = start(c.asSubclass(Activity.class), intent);
            }
        }
        return out.length() == 0 ? "nothing to start" : out.toString().trim();
    }

    private String log() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("XDSDK");
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : logs.subList(Math.min(logsShown, logs.size()), logs.size())) out.append("log ").append(item.msg).append('\n');
        logsShown = logs.size();
        return out.length() == 0 ? "no new log lines" : out.toString().trim();
    }

    // The screen and the player

    /** The top showing dialog's window, or else the top screen's. */
    private View root() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i).getWindow().getDecorView();
        }
        return top.getWindow().getDecorView();
    }

    /** The first view in v's tree (v first, then its children in order) that matches, or null. */
    private static View find(View v, Predicate<View> match) {
        if (match.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view on the top dialog or screen with that id name, or else showing that text. */
    private View find(String idName) {
        View v = find(root(), x -> idName.equals(idName(x)));
        if (v == null) v = find(root(), x -> x instanceof TextView && idName.equals(((TextView) x).getText().toString()));
        if (v == null) throw new IllegalArgumentException("no view " + idName + " on the top screen");
        return v;
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null; // ids made at run time have no name
        }
    }

    /** The view itself, or the nearest one around it that takes taps (a row around its text). */
    private static View clickable(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.hasOnClickListeners()) return p;
        }
        return v;
    }

    private String shot(String file) throws Exception {
        View v = root();
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 1080, 1920);
        }
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "saved " + file;
    }

    private String scan(String idName) throws Exception {
        Bitmap b = ((BitmapDrawable) ((ImageView) find(idName)).getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String url = new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        return "phone opened " + url + "\n" + read(new URL(url).openStream());
    }

    // The renderer of the web screens

    private String render() throws Exception {
        WebView web = (WebView) find(root(), v -> v instanceof WebView);
        if (web == null) return "error: no web view on the top screen";
        String url = shadowOf(web).getLastLoadedUrl();
        StringBuilder out = new StringBuilder("page " + url);
        HttpURLConnection c;
        while (true) {
            // a redirect is a navigation the screen's WebViewClient may take over
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            String location = c.getResponseCode() / 100 == 3 ? c.getHeaderField("Location") : null;
            if (location == null) break;
            out.append("\npage goes to ").append(location);
            if (screenTakes(web, location)) return out.append("\nscreen takes it").append(top.isFinishing() ? ", screen closed" : "").toString();
            url = location;
        }
        String page = read(c.getInputStream());
        // the page starts: what the screen injects then runs before the page's own script
        String before = shadowOf(web).getLastEvaluatedJavascript();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        String injected = shadowOf(web).getLastEvaluatedJavascript();
        if (injected != null && !injected.equals(before)) out.append("\nscreen injects ").append(injected.replaceAll("\\s*\n\\s*", " "));
        Object bridge = shadowOf(web).getJavascriptInterface("XDWebInterface");
        Matcher m = Pattern.compile("XDWebInterface\\.postMessage\\('([^']*)'\\)").matcher(page);
        before = shadowOf(web).getLastEvaluatedJavascript();
        while (m.find()) {
            out.append("\npage calls ").append(m.group(1));
            bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, m.group(1));
            ShadowLooper.idleMainLooper();
            String js = shadowOf(web).getLastEvaluatedJavascript();
            if (js != null && !js.equals(before)) out.append("\n  screen answers ").append(js);
            before = js;
        }
        if (!top.isFinishing()) shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return out.append(top.isFinishing() ? "\nscreen closed" : "").toString();
    }

    private String follow(String linkId) throws Exception {
        WebView web = (WebView) find(root(), v -> v instanceof WebView);
        if (web == null) return "error: no web view on the top screen";
        URL page = new URL(shadowOf(web).getLastLoadedUrl());
        Matcher m = Pattern.compile("<a id=\"" + linkId + "\" href=\"([^\"]*)\"").matcher(read(page.openStream()));
        if (!m.find()) return "error: no link " + linkId + " on " + page;
        String url = page.toURI().resolve(m.group(1)).toString();
        if (screenTakes(web, url)) return "link goes to " + url + "\nscreen takes it";
        web.loadUrl(url);
        return render();
    }

    /** Offers the navigation to url to the screen's WebViewClient; true when the screen takes it. */
    private static boolean screenTakes(WebView web, String url) {
        WebResourceRequest navigation = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, navigation)) return false;
        ShadowLooper.idleMainLooper();
        return true;
    }

    private static String read(InputStream in) throws IOException {
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
