/*
 * Stand-in for the announcement pages' server. It keeps the announcements published for each
 * client id and server code (publish, the operators' side) and serves the two pages the SDK opens:
 *   GET /r/xdsdk-ann-rd-CLIENT.html?serverCode=..   (no UI) closes itself with {"hasRedDot":..}:
 *       whether the client's announcements for that server code hold unread ones;
 *   GET /r/xdsdk-ann-CLIENT-LANG.html?serverCode=.. shows them (they count as read from then on);
 *       each one's link reports the player's action, close code 1 with {"id","url"}, and the
 *       close button code 0. The host, playing the renderer, runs the page's calls in order, so
 *       the player takes the first action on the page.
 * A client id nothing was published for is answered by both pages as their own error: they close
 * themselves with {"reason":..}.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AnnouncementArea implements StandInServer.Area {
    private static final class Item {
        final int id;
        final String title;
        final String url;
        boolean read;

        Item(int id, String title, String url) {
            this.id = id;
            this.title = title;
            this.url = url;
        }
    }

    /** client id, then server code ("" for none), then its announcements. */
    private static final Map<String, Map<String, List<Item>>> items = new LinkedHashMap<>();
    private static int lastId;

    /** Publishes an announcement for a client id and server code; answers its id. */
    public static synchronized int publish(String clientId, String serverCode, String title, String url) {
        Item item = new Item(++lastId, title, url);
        items.computeIfAbsent(clientId, k -> new LinkedHashMap<>())
                .computeIfAbsent(serverCode == null ? "" : serverCode, k -> new ArrayList<>()).add(item);
        return item.id;
    }

    @Override
    public void register(StandInServer server) {
        server.handle("/r/xdsdk-ann-", request -> {
            String name = request.path.substring("/r/xdsdk-ann-".length()).replaceFirst("\\.html$", "");
            boolean redDot = name.startsWith("rd-");
            String clientId = redDot ? name.substring(3) : name.substring(0, Math.max(0, name.lastIndexOf('-')));
            String serverCode = request.query.getOrDefault("serverCode", "");
            synchronized (AnnouncementArea.class) {
                Map<String, List<Item>> client = items.get(clientId);
                if (client == null) return page("", close(0, reason("unknown client id: " + clientId)));
                List<Item> list = client.getOrDefault(serverCode, new ArrayList<>());
                if (redDot) {
                    boolean unread = list.stream().anyMatch(i -> !i.read);
                    return page("", close(0, "{\"hasRedDot\":" + unread + "}"));
                }
                StringBuilder body = new StringBuilder();
                StringBuilder script = new StringBuilder();
                for (Item item : list) {
                    item.read = true;
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("id", item.id);
                    data.put("url", item.url);
                    body.append("<p><a href=\"#\" onclick=\"open").append(item.id).append("()\">")
                            .append(item.title).append("</a></p>\n");
                    script.append("function open").append(item.id).append("() { ")
                            .append(close(1, StandInServer.GSON.toJson(data))).append(" }\n");
                }
                body.append("<button onclick=\"closePage()\">Close</button>\n");
                script.append("function closePage() { ").append(close(0, "{}")).append(" }\n");
                return page(body.toString(), script.toString());
            }
        });
    }

    private static String reason(String reason) {
        return "{\"reason\":" + StandInServer.GSON.toJson(reason) + "}";
    }

    private static String close(int code, String data) {
        return "XDWebInterface.postMessage('{\"name\":\"close\",\"data\":{\"code\":" + code + ",\"data\":" + data + "}}');";
    }

    private static StandInServer.Response page(String body, String script) {
        return StandInServer.Response.html("<html><body>\n" + body + "<script>\n" + script + "</script></body></html>");
    }
}
