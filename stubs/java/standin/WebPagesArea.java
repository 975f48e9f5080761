/*
 * Stand-in for the SDK's own web pages: GET /web/NAME.html answers the page kept under NAME. A
 * page's script calls the SDK's JS bridge as
 * XDWebInterface.postMessage('{"name":..,"data":..,"callbackId":..}'); the example host, playing
 * the renderer, hands each such call to the screen. The page "token" asks for the access token
 * and then closes itself with result code 0.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class WebPagesArea implements StandInServer.Area {
    private final Map<String, String> pages = new ConcurrentHashMap<>();

    WebPagesArea() {
        pages.put("token", "<html><body><script>\n"
                + "XDWebInterface.postMessage('{\"name\":\"getAccessToken\",\"data\":{},\"callbackId\":\"1\"}');\n"
                + "XDWebInterface.postMessage('{\"name\":\"close\",\"data\":{\"code\":0,\"data\":{\"page\":\"token\"}},\"callbackId\":\"2\"}');\n"
                + "</script></body></html>");
    }

    @Override
    public void register(StandInServer server) {
        server.handle("/web/", request -> {
            String name = request.path.substring("/web/".length()).replaceFirst("\\.html$", "");
            String page = pages.get(name);
            return page == null ? StandInServer.Response.error(404, 404, "no page " + name) : StandInServer.Response.html(page);
        });
    }
}
