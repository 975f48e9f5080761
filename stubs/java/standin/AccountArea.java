/*
 * Stand-in for the account server and the Steam and Apple sign-in pages. Users and tokens are kept
 * in memory. A user is known by its identity: "taptap:KID", "steam:NAME", "apple:NAME",
 * "email:ADDRESS" or "phone:NUMBER". Endpoints:
 *   POST /api/login/v1/union        {type, token, secret|code}: a TapTap token (its key id), or a
 *                                   Steam or Apple token these pages issued -> a MAC token
 *   POST /api/login/v1/code/send    {channel, address}: a six-digit code into that mailbox
 *   POST /api/login/v1/code/login   {channel, address, code} -> a MAC token; a wrong code is 40002
 *   GET  /api/account/v1/info       the token's user; 401 for an unknown or expired token; 40311
 *                                   once for an account in its deletion cooling-off period (asking
 *                                   again with the same token keeps the account)
 *   POST /api/login/v1/token/refresh a new token when the old one ends within a day
 *   POST /api/account/v1/web-session-code {scope} -> {code}
 *   GET  /steam?state&callback_url  signs in the Steam player, back to callback_url with a token
 *   GET  /apple/auth/authorize?redirect_uri  signs in the Apple player, back with code and id_token
 * The example host plays the player and the operator through the static methods: lastCode (the
 * player's mailbox), signInAs (who signs in on the Steam or Apple page), startDeletion (put an
 * account in its cooling-off period) and expireTokens (its tokens are issued already expired).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class AccountArea implements StandInServer.Area {
    private static final long DAY = 24L * 3600 * 1000;
    private static final int TAP_TAP = 1, APPLE = 4, STEAM = 7;

    static final class User {
        final String id;
        final String name;
        long coolingOffUntil;
        boolean tokensExpired;

        User(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class Session {
        final User user;
        final String macKey;
        final long expiresAt;
        boolean warned;

        Session(User user, String macKey, long expiresAt) {
            this.user = user;
            this.macKey = macKey;
            this.expiresAt = expiresAt;
        }
    }

    static final Map<String, User> users = new ConcurrentHashMap<>();
    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Map<String, String> thirdPartyTokens = new ConcurrentHashMap<>();
    private static final Map<String, String> players = new ConcurrentHashMap<>(Map.of("steam", "steam_player", "apple", "apple_player"));
    private static final SecureRandom random = new SecureRandom();

    public static String lastCode(String address) {
        return codes.get(address);
    }

    public static String signInAs(String kind, String player) {
        players.put(kind, player);
        return kind + " page signs in " + player;
    }

    public static String startDeletion(String identity) {
        User user = user(identity);
        user.coolingOffUntil = System.currentTimeMillis() + 15 * DAY;
        return identity + " (user " + user.id + ") is to be deleted on " + date(user.coolingOffUntil);
    }

    public static String expireTokens(String identity) {
        user(identity).tokensExpired = true;
        return "tokens of " + identity + " are issued expired";
    }

    @Override
    public void register(StandInServer server) {
        server.handle("/api/login/v1/union", r -> {
            Object identity = identity(r.json(Map.class));
            if (identity instanceof StandInServer.Response) return (StandInServer.Response) identity;
            return StandInServer.Response.json(200, issue(user((String) identity)));
        });
        server.handle("/api/login/v1/code/send", r -> {
            Map<?, ?> body = r.json(Map.class);
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put((String) body.get("address"), code);
            return StandInServer.Response.json(200, "{}");
        });
        server.handle("/api/login/v1/code/login", r -> {
            Map<?, ?> body = r.json(Map.class);
            String address = (String) body.get("address");
            String code = codes.get(address);
            if (code == null || !code.equals(body.get("code"))) return StandInServer.Response.error(400, 40002, "the code is wrong");
            codes.remove(address);
            return StandInServer.Response.json(200, issue(user(body.get("channel") + ":" + address)));
        });
        server.handle("/api/account/v1/info", r -> {
            Session s = session(r);
            if (s == null) return StandInServer.Response.error(401, 40100, "token invalid or expired");
            if (s.user.coolingOffUntil > System.currentTimeMillis()) {
                if (!s.warned) {
                    s.warned = true;
                    return StandInServer.Response.error(403, 40311, "This account is to be deleted on "
                            + date(s.user.coolingOffUntil) + ". Log in to keep it.");
                }
                s.user.coolingOffUntil = 0;
            }
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("id", s.user.id);
            user.put("name", s.user.name);
            return StandInServer.Response.json(200, user);
        });
        server.handle("/api/login/v1/token/refresh", r -> {
            Session s = session(r);
            if (s == null) return StandInServer.Response.error(401, 40100, "token invalid or expired");
            Map<String, Object> result = new HashMap<>();
            boolean renew = s.expiresAt - System.currentTimeMillis() < DAY;
            result.put("isUpdated", renew);
            if (renew) {
                sessions.values().remove(s);
                result.put("token", issue(s.user));
            }
            return StandInServer.Response.json(200, result);
        });
        server.handle("/api/account/v1/web-session-code", r -> {
            if (session(r) == null) return StandInServer.Response.error(401, 40100, "token invalid or expired");
            return StandInServer.Response.json(200, Map.of("code", UUID.randomUUID().toString()));
        });
        server.handle("/steam", r -> {
            String token = UUID.randomUUID().toString();
            thirdPartyTokens.put("steam:" + token, "steam:" + players.get("steam"));
            return StandInServer.Response.redirect(r.query.get("callback_url") + "?token=" + token
                    + "&state=" + r.query.get("state") + "&grantType=openid");
        });
        server.handle("/apple/auth/authorize", r -> {
            String token = UUID.randomUUID().toString();
            thirdPartyTokens.put("apple:" + token, "apple:" + players.get("apple"));
            return StandInServer.Response.redirect(r.query.get("redirect_uri") + "?code="
                    + UUID.randomUUID().toString().substring(0, 8) + "&id_token=" + token);
        });
    }

    /**
     * Who the third party's token in {type, token} stands for, or the error to answer; a Steam or
     * Apple token is good once.
     */
    static Object identity(Map<?, ?> body) {
        String token = (String) body.get("token");
        int type = body.get("type") instanceof Number ? ((Number) body.get("type")).intValue() : -1;
        if (token == null || token.isEmpty()) return StandInServer.Response.error(400, 40001, "token is empty");
        if (type != TAP_TAP && type != STEAM && type != APPLE) return StandInServer.Response.error(400, 40000, "unsupported login type " + type);
        String identity = type == TAP_TAP ? "taptap:" + token : thirdPartyTokens.remove((type == STEAM ? "steam:" : "apple:") + token);
        return identity != null ? identity : StandInServer.Response.error(401, 40101, "third-party token not accepted");
    }

    private static synchronized User user(String identity) {
        return users.computeIfAbsent(identity, k -> new User(String.valueOf(100000 + users.size() + 1), k.substring(k.indexOf(':') + 1)));
    }

    private static Map<String, String> issue(User user) {
        String kid = UUID.randomUUID().toString();
        String macKey = UUID.randomUUID().toString();
        sessions.put(kid, new Session(user, macKey, user.tokensExpired ? 0 : System.currentTimeMillis() + 30 * DAY));
        Map<String, String> token = new LinkedHashMap<>();
        token.put("kid", kid);
        token.put("macKey", macKey);
        token.put("tokenType", "mac");
        token.put("macAlgorithm", "hmac-sha-256");
        return token;
    }

    /** The session whose MAC signature the request carries, if it is still valid. */
    static Session session(StandInServer.Request r) throws Exception {
        String auth = r.header("Authorization");
        if (auth == null) return null;
        Map<String, String> p = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
        while (m.find()) p.put(m.group(1), m.group(2));
        Session s = p.get("id") == null ? null : sessions.get(p.get("id"));
        if (s == null || s.expiresAt <= System.currentTimeMillis()) return null;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(s.macKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(
                (p.get("ts") + "\n" + p.get("nonce") + "\n" + r.method + "\n" + r.path + "\n").getBytes(StandardCharsets.UTF_8)));
        return expected.equals(p.get("mac")) ? s : null;
    }

    private static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }
}
