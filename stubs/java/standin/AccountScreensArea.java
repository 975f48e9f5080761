/*
 * Stand-in for the account site's pages and binding (on the account server's users, AccountArea):
 *   GET  /personal-info            the dashboard's page; it shows the role it is given
 *   GET  /user-center, /account-deletion  pages that ask the SDK's bridge for the access token
 *   GET  /support/PATH             the customer-service page at PATH, showing what it is given
 *   POST /api/account/v1/bind      {type, token, ...}: binds the account a third party's token
 *                                  stands for to the caller's user; 40901 when it belongs to
 *                                  another user
 * The pages' scripts call XDWebInterface.postMessage, which the example host hands to the screen.
 */
package standin;

import java.util.Map;

final class AccountScreensArea implements StandInServer.Area {

    @Override
    public void register(StandInServer server) {
        server.handle("/personal-info", r -> page("Personal info", r, ""));
        server.handle("/user-center", r -> page("User center", r, TOKEN_CALL));
        server.handle("/account-deletion", r -> page("Account deletion", r, TOKEN_CALL));
        server.handle("/support/", r -> page("Customer service " + r.path.substring("/support".length()), r, ""));
        server.handle("/api/account/v1/bind", r -> {
            AccountArea.Session s = AccountArea.session(r);
            if (s == null) return StandInServer.Response.error(401, 40100, "token invalid or expired");
            Object identity = AccountArea.identity(r.json(Map.class));
            if (identity instanceof StandInServer.Response) return (StandInServer.Response) identity;
            AccountArea.User owner = AccountArea.users.putIfAbsent((String) identity, s.user);
            if (owner != null && owner != s.user) {
                return StandInServer.Response.error(409, 40901, identity + " belongs to another account");
            }
            return StandInServer.Response.json(200, Map.of("userId", s.user.id, "bound", identity));
        });
    }

    private static final String TOKEN_CALL =
            "XDWebInterface.postMessage('{\"name\":\"getAccessToken\",\"data\":{},\"callbackId\":\"1\"}');";

    private static StandInServer.Response page(String title, StandInServer.Request r, String script) {
        return StandInServer.Response.html("<html><body><h1>" + title + "</h1><p>" + r.query
                + "</p><script>\n" + script + "\n</script></body></html>");
    }
}
