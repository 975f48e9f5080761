// Stand-in for the maker's sign-in SDK's entry (the maker's SDK is not served). startTapLogin opens
// the sign-in for the permissions asked; the player's answer comes through approve (a token for
// those permissions), cancel or fail - the example host plays the player and calls one of them.
package com.taptap.sdk;

import android.app.Activity;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;

public class TapLoginHelper {
    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    /** How long a token lasts. */
    private static final long TOKEN_LIFETIME_MS = 30L * 24 * 3600 * 1000;

    private static TapLoginResultCallback callback;
    private static String[] pending;

    public static void registerLoginCallback(TapLoginResultCallback cb) {
        callback = cb;
    }

    public static void unregisterLoginCallback() {
        callback = null;
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        pending = permissions;
        if (LoginManager.getInstance().isPreApproved() && AccessToken.getCurrentAccessToken() != null) {
            approve(AccessToken.getCurrentAccessToken().kid);
        }
    }

    /** The player signs in as the account {@code player} and grants what was asked. */
    public static String approve(String player) {
        if (pending == null) return "no sign-in open";
        AccessToken token = new AccessToken(player, UUID.randomUUID().toString(),
                new LinkedHashSet<>(Arrays.asList(pending)), System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        pending = null;
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) callback.onLoginSuccess(token);
        return "signed in as " + player + " for " + token.scopeSet;
    }

    public static String cancel() {
        if (pending == null) return "no sign-in open";
        pending = null;
        if (callback != null) callback.onLoginCancel();
        return "sign-in cancelled";
    }

    public static String fail(String reason) {
        if (pending == null) return "no sign-in open";
        pending = null;
        if (callback != null) callback.onLoginError(new AccountGlobalError("access_denied", reason));
        return "sign-in failed: " + reason;
    }

    public static void logout() {
        AccessToken.setCurrentAccessToken(null);
    }
}
