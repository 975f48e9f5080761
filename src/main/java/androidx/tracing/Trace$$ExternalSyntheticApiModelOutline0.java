/*
 * Static helpers that each wrap one Android framework call: they build framework objects, read an
 * activity's back-gesture dispatcher, or set a single field on window layout params or editor
 * info. The helpers keep no state and add no checks. Each wrapped API exists only on newer
 * platform releases, so callers must check the device's API level first.
 */
package androidx.tracing;

import android.app.Notification;
import android.media.session.MediaSessionManager;
import android.os.LocaleList;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.window.OnBackInvokedDispatcher;

import com.taptap.sdk.login.impl.ui.activity.TapTapLoginActivity;

import dalvik.system.DelegateLastClassLoader;

import java.util.Locale;
import java.util.Map;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static Notification.DecoratedMediaCustomViewStyle m() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }

    public static MediaSessionManager.RemoteUserInfo m(String packageName, int pid, int uid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    public static LocaleList m(Locale[] locales) {
        return new LocaleList(locales);
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo m(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static OnBackInvokedDispatcher m(TapTapLoginActivity activity) {
        return activity.getOnBackInvokedDispatcher();
    }

    /**
     * The returned loader looks up classes in its own dex path before asking the parent, which
     * reverses the usual parent-first order.
     */
    public static DelegateLastClassLoader m(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    public static void m_2() {
    }

    /**
     * The cutout mode is written straight into the params and applies only once they are set on a
     * window.
     */
    public static void m(WindowManager.LayoutParams layoutParams, int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }

    /**
     * This sets the MIME types the editor accepts for rich content insertion.
     */
    public static void m(EditorInfo editorInfo, String[] contentMimeTypes) {
        editorInfo.contentMimeTypes = contentMimeTypes;
    }

    public static void m$1() {
    }
}
