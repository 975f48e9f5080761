/*
 * Stand-in for the agreement server and the area lookup. GET /area answers the area the player is
 * in; GET /api/agreement/v2/config answers that area's agreement (KR: the options to tick, any
 * other: a plain one, region "DF") at the current version; POST /api/agreement/v2/confirm keeps
 * each confirmation it is sent and answers it. The host and the tests play the network: where the
 * player is, the version the server has, the server being down (503).
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AgreementArea implements StandInServer.Area {
    private static volatile String country = "US";
    private static volatile String version = "1.0.0";
    private static volatile boolean down;
    private static final List<Map<String, Object>> CONFIRMS = Collections.synchronizedList(new ArrayList<>());

    public static void setCountry(String country) {
        AgreementArea.country = country;
    }

    public static void setVersion(String version) {
        AgreementArea.version = version;
    }

    public static void setDown(boolean down) {
        AgreementArea.down = down;
    }

    /** The confirmations received, in order. */
    public static List<Map<String, Object>> confirms() {
        synchronized (CONFIRMS) {
            return new ArrayList<>(CONFIRMS);
        }
    }

    @Override
    public void register(StandInServer server) {
        server.handle("/area", request -> down ? unavailable()
                : StandInServer.Response.json(200, Collections.singletonMap("countryCode", country)));
        server.handle("/api/agreement/v2/config", request -> down ? unavailable()
                : StandInServer.Response.json(200, map("code", 0, "msg", "ok", "data", config(country))));
        server.handle("/api/agreement/v2/confirm", request -> {
            if (down) return unavailable();
            @SuppressWarnings("unchecked")
            Map<String, Object> param = request.json(Map.class);
            if (param == null || param.get("account") == null || param.get("version") == null) {
                return StandInServer.Response.error(400, 400, "account and version are required");
            }
            CONFIRMS.add(param);
            return StandInServer.Response.json(200,
                    map("account", param.get("account"), "region", param.get("region"), "version", param.get("version")));
        });
    }

    private static StandInServer.Response unavailable() {
        return StandInServer.Response.error(503, 503, "service unavailable");
    }

    private static Map<String, Object> config(String country) {
        boolean kr = "KR".equals(country);
        String title = kr ? "KR Terms and Consents" : "Terms of Service";
        String summary = kr ? null : "Please read our <a href=\"https://protocol.sdkvendor.example/terms.html\">Terms of Service</a>"
                + " and <a href=\"https://protocol.sdkvendor.example/privacy.html\">Privacy Policy</a> (server, " + version + ").";
        Map<String, Object> c = map("agreementVersion", version, "agreementRegion", kr ? "KR" : "DF",
                "titleFirst", title, "summaryFirst", summary, "promptFirst", "Tap Accept to agree.",
                "title", "Updated " + title, "summary", summary, "prompt", "Tap Accept to agree to the update.",
                "agree", kr ? "Start" : "Accept", "disagree", "Decline");
        if (kr) {
            c.put("agreeAll", "Agree to all");
            c.put("options", Arrays.asList(option(true, "(Required) Terms of Service", "agreement"),
                    option(true, "(Required) Privacy Policy", "privacy"), option(true, "(Required) I am 14 or older", "age"),
                    option(false, "(Optional) Daytime notifications", "dayPush"),
                    option(false, "(Optional) Night-time notifications", "nightPush")));
        }
        return c;
    }

    private static Map<String, Object> option(boolean required, String title, String name) {
        return map("required", required, "title", title, "name", name);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
