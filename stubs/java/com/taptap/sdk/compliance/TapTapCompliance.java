// Stand-in for the maker's anti-addiction (compliance) SDK (the maker's SDK is not served). It
// keeps the players' verified ages (the example host plays the real-name check through
// setPlayerAge), answers startup with a result code, and checks a purchase against the spending
// limits for minors (amounts in fen).
package com.taptap.sdk.compliance;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class TapTapCompliance {
    public static final int LOGIN_SUCCESS = 0;
    public static final int EXITED = 1;
    public static final int SWITCH_ACCOUNT = 2;
    public static final int PERIOD_RESTRICT = 3;
    public static final int DURATION_LIMIT = 4;
    public static final int AGE_LIMIT = 5;
    public static final int INVALID_CLIENT_OR_NETWORK_ERROR = 6;
    public static final int REAL_NAME_STOP = 7;

    /** The youngest age the game is rated for. */
    private static final int MINIMUM_AGE = 8;

    public interface ComplianceCallback {
        void onComplianceResult(int code, Map<String, Object> extras);
    }

    public interface PaymentLimitCallback {
        void onResult(boolean allowed, String reason);
    }

    private static final Map<String, Integer> ages = new HashMap<>();
    private static ComplianceCallback callback;
    private static String currentUser;

    public static void registerComplianceCallback(ComplianceCallback cb) {
        callback = cb;
    }

    public static void setPlayerAge(String userId, int age) {
        ages.put(userId, age);
    }

    public static void startup(Activity activity, String userId) {
        Integer age = ages.get(userId);
        Map<String, Object> extras = new HashMap<>();
        extras.put("user_id", userId);
        if (age == null) {
            send(REAL_NAME_STOP, extras);
        } else if (age < MINIMUM_AGE) {
            extras.put("age", age);
            send(AGE_LIMIT, extras);
        } else {
            currentUser = userId;
            extras.put("age", age);
            send(LOGIN_SUCCESS, extras);
        }
    }

    /** The game ends the player's session (its logout): nothing is reported back. */
    public static void exit() {
        currentUser = null;
    }

    public static void checkPaymentLimit(Activity activity, long amount, PaymentLimitCallback cb) {
        Integer age = currentUser == null ? null : ages.get(currentUser);
        if (age == null) {
            cb.onResult(false, "no verified player");
        } else if (age >= 18) {
            cb.onResult(true, "");
        } else if (age < 8) {
            cb.onResult(false, "players under 8 cannot pay");
        } else {
            long single = age < 16 ? 5000 : 10000;
            cb.onResult(amount <= single, amount <= single ? "" : "over the single payment limit of " + single);
        }
    }

    private static void send(int code, Map<String, Object> extras) {
        if (callback != null) callback.onComplianceResult(code, extras);
    }
}
