package host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.talrivel.GameActivity;
import com.xd.sdk.enginebridge.EngineBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host: plays the game engine's part under Robolectric. It starts the game's activity,
 * reads the script named by -Dscript and, line by line, makes the call and prints what comes back.
 * Lines (tokens split on blanks, "double quotes" keep blanks, @activity / @context stand for the
 * live Activity / Context, null for null):
 *   call CLASS METHOD ARGS...     a static call into the code (or a call on the instance the
 *                                 class's static getInstance() gives)
 *   then METHOD ARGS...           a call on the object the last call returned
 *   bridge SERVICE METHOD JSON    an engine-bridge command; each callback result is printed
 *   log                           prints the SDK's log lines written since the last log
 *   render                        plays the renderer for the top web screen: fetches the URL it
 *                                 loaded, tells the screen the page started (printing what it
 *                                 injects), hands each XDWebInterface.postMessage('...') call
 *                                 written in the page to the screen's JS bridge object, and tells
 *                                 it the page finished
 *   wait MS                       let (real) time pass, then deliver the alarms that fell due
 *   back                          the player presses back on the top screen
 *   foreground true|false         the OS reports the game's process in front or not
 *   broadcast RECEIVER ACTION K=V...  the OS hands an intent to a receiver
 *   notifications                 prints the notifications on show
 *   launch                        starts the activities the code asked to start
 *   click ID / type ID TEXT       on the view with that id name (or else showing that text) on
 *                                 the top dialog or screen; a click goes to the view that takes it
 *   text ID                       prints the text of the view with that id name
 *   shot FILE.png                 saves a picture of the top dialog or screen
 *   scan ID                       the player's phone scans the QR code in image view ID and opens it
 *   follow ID                     the top web screen follows its page's link ID, then render
 * ${server} stands for the servers' stand-in (http://127.0.0.1:PORT), ${last} for what the
 * last call returned; @callback for a callback of
 * the parameter's interface that prints each call; a {...} or [...] token for a parameter of
 * another type is read as its JSON (Gson); a JSONObject parameter takes the token as JSON, and a
 * {...} token for an interface gives a provider whose JSONObject methods answer that JSON.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {
    private Activity top;
    /** What the last call returned: `then` calls on it, ${last} stands for it in later lines. */
    private Object last;
    /** The activities under the top one; when the top one finishes, the one below comes back. */
    private final java.util.Deque<Activity> below = new java.util.ArrayDeque<>();

    @Test
    public void run() throws Exception {
        top = Robolectric.buildActivity(GameActivity.class).setup().get();
        String server = StandInServer.get().baseUrl();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim().replace("${server}", server).replace("${last}", last == null ? "" : show(last));
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                System.out.println(run(line));
            } catch (Throwable e) {
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                System.out.println("error: " + cause);
            }
            settle();
            while (top.isFinishing() && !below.isEmpty()) top = below.pop();
        }
    }

    /** Rx work scheduled and not yet run (the code's requests run as Rx work). */
    private static final java.util.concurrent.atomic.AtomicInteger pending = new java.util.concurrent.atomic.AtomicInteger();

    static {
        io.reactivex.plugins.RxJavaPlugins.setScheduleHandler(task -> {
            pending.incrementAndGet();
            java.util.concurrent.atomic.AtomicBoolean ran = new java.util.concurrent.atomic.AtomicBoolean();
            return () -> {
                try {
                    task.run();
                } finally {
                    if (!ran.getAndSet(true)) pending.decrementAndGet(); // a periodic task counts once
                }
            };
        });
    }

    /** Runs the main thread's work until the code's background work has ended (10 s at most). */
    private static void settle() throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        do {
            ShadowLooper.idleMainLooper();
            if (pending.get() == 0 && shadowOf(android.os.Looper.getMainLooper()).isIdle()) return;
            Thread.sleep(10);
        } while (System.nanoTime() < end);
    }

    private String run(String line) throws Exception {
        String[] word = line.split("\\s+", 2);
        String rest = word.length > 1 ? word[1] : "";
        List<String> args = tokens(rest);
        switch (word[0]) {
            case "call": return call(Class.forName(args.get(0)), null, args.get(1), args.subList(2, args.size()));
            case "then": return call(last.getClass(), last, args.get(0), args.subList(1, args.size()));
            case "bridge": return bridge(rest);
            case "wait": return waitFor(Long.parseLong(args.get(0)));
            case "foreground": return foreground(Boolean.parseBoolean(args.get(0)));
            case "broadcast": return broadcast(args);
            case "notifications": return notifications();
            case "launch": return launch();
            case "click": clickable(find(args.get(0))).performClick(); return "clicked " + args.get(0);
            case "text": return args.get(0) + ": " + ((android.widget.TextView) find(args.get(0))).getText();
            case "type": ((EditText) find(args.get(0))).setText(args.get(1)); return "typed into " + args.get(0);
            case "shot": return shot(args.get(0));
            case "render": return render();
            case "log": return log();
            case "scan": return scan(args.get(0));
            case "follow": return follow(args.get(0));
            case "back": top.onBackPressed(); return "back on " + top.getClass().getSimpleName();
            default: return "error: unknown command " + word[0];
        }
    }

    private static List<String> tokens(String s) {
        List<String> out = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(s);
        while (m.find()) out.add(m.group(1) != null ? m.group(1) : m.group(2));
        return out;
    }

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
        if (type == org.json.JSONObject.class) return new org.json.JSONObject(token);
        if (token.startsWith("{") && type.isInterface()) return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, m, a) -> m.getReturnType() == org.json.JSONObject.class ? new org.json.JSONObject(token) : null);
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

    private int logsShown;

    private String log() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("XDSDK");
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : logs.subList(Math.min(logsShown, logs.size()), logs.size())) out.append("log ").append(item.msg).append('\n');
        logsShown = logs.size();
        return out.length() == 0 ? "no new log lines" : out.toString().trim();
    }

    private Object printingCallback(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
            if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? 0 : "callback";
            System.out.println("callback " + type.getSimpleName() + "." + m.getName() + " " + Arrays.deepToString(a));
            return null;
        });
    }

    private String bridge(String rest) {
        String[] part = rest.split("\\s+", 3);
        EngineBridge.call(top, part[0], part[1], part.length > 2 ? part[2] : "{}",
                result -> System.out.println("callback " + result));
        return "called " + part[0] + "." + part[1];
    }

    private String render() throws Exception {
        WebView web = findWebView(root());
        if (web == null) return "error: no web view on the top screen";
        String url = shadowOf(web).getLastLoadedUrl();
        StringBuilder out = new StringBuilder("page " + url);
        String page;
        java.net.HttpURLConnection c;
        while (true) {
            // a redirect is a navigation the screen's WebViewClient may take over
            c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            String location = c.getResponseCode() / 100 == 3 ? c.getHeaderField("Location") : null;
            if (location == null) break;
            out.append("\npage goes to ").append(location);
            if (shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, navigation(location))) {
                ShadowLooper.idleMainLooper();
                return out.append("\nscreen takes it").append(top.isFinishing() ? ", screen closed" : "").toString();
            }
            url = location;
        }
        try (java.io.InputStream in = c.getInputStream()) {
            page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        // the page starts: what the screen injects then runs before the page's own script
        String before = shadowOf(web).getLastEvaluatedJavascript();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        String injected = shadowOf(web).getLastEvaluatedJavascript();
        if (injected != null && !injected.equals(before)) out.append("\nscreen injects ").append(injected.replaceAll("\\s*\n\\s*", " "));
        Object bridge = shadowOf(web).getJavascriptInterface("XDWebInterface");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("XDWebInterface\\.postMessage\\('([^']*)'\\)").matcher(page);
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

    private String scan(String idName) throws Exception {
        Bitmap b = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) find(idName)).getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String url = new com.google.zxing.qrcode.QRCodeReader().decode(
                new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                        new com.google.zxing.RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))),
                Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return "phone opened " + url + "\n" + new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private String follow(String linkId) throws Exception {
        WebView web = findWebView(root());
        if (web == null) return "error: no web view on the top screen";
        java.net.URL page = new java.net.URL(shadowOf(web).getLastLoadedUrl());
        String html;
        try (java.io.InputStream in = page.openStream()) {
            html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<a id=\"" + linkId + "\" href=\"([^\"]*)\"").matcher(html);
        if (!m.find()) return "error: no link " + linkId + " on " + page;
        String url = page.toURI().resolve(m.group(1)).toString();
        if (shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, navigation(url))) {
            ShadowLooper.idleMainLooper();
            return "link goes to " + url + "\nscreen takes it";
        }
        web.loadUrl(url);
        return render();
    }

    private static android.webkit.WebResourceRequest navigation(String url) {
        return new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    private WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private String waitFor(long ms) throws Exception {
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
        NotificationManager nm = (NotificationManager) top.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            Intent tap = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
            out.append(String.format("notification title=%s text=%s smallIcon=%s largeIcon=%s tap=%s%n",
                    n.extras.getCharSequence(Notification.EXTRA_TITLE), n.extras.getCharSequence(Notification.EXTRA_TEXT),
                    name(n.getSmallIcon() == null ? 0 : n.getSmallIcon().getResId()),
                    n.getLargeIcon() == null ? null : n.getLargeIcon().getType(),
                    tap == null ? null : tap.getComponent()));
        }
        return out.length() == 0 ? "no notifications" : out.toString().trim();
    }

    private String name(int id) {
        return id == 0 ? "none" : top.getResources().getResourceEntryName(id);
    }

    private String launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder out = new StringBuilder();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            out.append("started ").append(intent).append(intent.getData() == null ? "" : " " + intent.getDataString()).append('\n');
            if (intent.getComponent() == null) continue;
            Class<?> c = Class.forName(intent.getComponent().getClassName());
            if (Activity.class.isAssignableFrom(c)) {
                below.push(top);
                top = Robolectric.buildActivity(c.asSubclass(Activity.class), intent).setup().get();
            }
        }
        return out.length() == 0 ? "nothing to start" : out.toString().trim();
    }

    private View root() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i).getWindow().getDecorView();
        }
        return top.getWindow().getDecorView();
    }

    /** The view itself, or the nearest one around it that takes taps (a row around its text). */
    private static View clickable(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.hasOnClickListeners()) return p;
        }
        return v;
    }

    /** By id name, or else by the text it shows. */
    private View find(String idName) {
        View v = find(root(), idName);
        if (v == null) v = findText(root(), idName);
        if (v == null) throw new IllegalArgumentException("no view " + idName + " on the top screen");
        return v;
    }

    private View findText(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View find(View v, String idName) {
        if (v.getId() != View.NO_ID) {
            try {
                if (v.getResources().getResourceEntryName(v.getId()).equals(idName)) return v;
            } catch (RuntimeException ignored) {
                // ids made at run time have no name
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), idName);
                if (found != null) return found;
            }
        }
        return null;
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
}
