/*
 * Stand-in for the game's payment server: the product list, orders (kept in memory), their
 * status, the channel pre-check, the pay certificate check, the players' repay orders and the
 * web-pay page. A scan order gets a pay URL and a trade number; the web-pay page opens an order
 * for the player's game order. No payment reaches this stand-in, so it marks no order paid: the
 * phone that opens a pay URL is told the order is not paid, and the web-pay page's Pay is
 * declined. An operator's refund (refundOrder) leaves a player a repay order, listed until an
 * order for it is paid.
 */
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PaymentArea implements StandInServer.Area {
    /** Order status as the server reports it: paid 0, created 1, failed 3, cancelled 4. */
    static final int PAID = 0, CREATED = 1;

    private static final Map<String, Map<String, Object>> PRODUCTS = new LinkedHashMap<>();
    static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> REPAY = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    static {
        product("com.talrivel.gems60", "60 Gems", "6.00", "A pouch of 60 gems");
        product("com.talrivel.gems300", "300 Gems", "30.00", "A chest of 300 gems");
        product("com.talrivel.gems6480", "6480 Gems", "648.00", "A vault of 6480 gems");
    }

    static final class Order {
        String tradeNo, userId, gameOrderId, productId, subChannelCode;
        int status = CREATED;
    }

    private static void product(String id, String name, String price, String description) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("productId", id);
        p.put("productSkuName", name);
        p.put("salePrice", price);
        p.put("currency", "CNY");
        p.put("description", description);
        PRODUCTS.put(id, p);
    }

    /** The payment team asks players to see this page before they pay for the product (null: none). */
    public static void setPreCheckUrl(String productId, String url) {
        PRODUCTS.get(productId).put("preCheckUrl", url);
    }

    /** An operator records a refunded order of a player for a product: the player owes it again. Returns its trade number. */
    public static String refundOrder(String userId, String productId) {
        String tradeNo = "R" + (100000 + NEXT.getAndIncrement());
        Map<String, Object> repay = new LinkedHashMap<>();
        repay.put("xdOrderId", tradeNo);
        repay.put("xdGoodsId", productId);
        repay.put("quantity", 1);
        repay.put("userId", userId);
        REPAY.put(tradeNo, repay);
        return tradeNo;
    }

    private static Order order(String prefix, String userId, String gameOrderId, String productId) {
        Order o = new Order();
        o.tradeNo = prefix + (100000 + NEXT.getAndIncrement());
        o.userId = userId;
        o.gameOrderId = gameOrderId;
        o.productId = productId;
        ORDERS.put(o.tradeNo, o);
        return o;
    }

    private static boolean paidFor(String gameOrderId) {
        for (Order o : ORDERS.values()) {
            if (o.status == PAID && gameOrderId.equals(o.gameOrderId)) return true;
        }
        return false;
    }

    @Override
    public void register(StandInServer server) {
        server.handle("/payment/product/", request -> {
            List<Object> found = new ArrayList<>();
            for (String id : request.query.getOrDefault("skus", "").split(",")) {
                if (PRODUCTS.containsKey(id)) found.add(PRODUCTS.get(id));
            }
            return StandInServer.Response.json(200, found);
        });
        server.handle("/trade/v1/client/createOrder", request -> {
            @SuppressWarnings("unchecked") Map<String, Object> body = request.json(Map.class);
            String productId = String.valueOf(body.get("productId"));
            if (!PRODUCTS.containsKey(productId)) return StandInServer.Response.error(400, 60001, "unknown product " + productId);
            Order o = order("T", String.valueOf(body.get("userId")), String.valueOf(body.get("gameOrderId")), productId);
            o.subChannelCode = (String) body.get("subChannelCode");
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("tradeNo", o.tradeNo);
            result.put("expireSeconds", 300);
            if (o.subChannelCode != null) {
                result.put("payUrl", server.baseUrl() + "/pay/scan/" + o.tradeNo);
            } else {
                Map<String, String> payInfo = new LinkedHashMap<>();
                payInfo.put("orderStr", "out_trade_no=" + o.tradeNo + "&total_amount=" + PRODUCTS.get(productId).get("salePrice"));
                payInfo.put("prepayid", o.tradeNo);
                result.put("payInfo", payInfo);
            }
            return StandInServer.Response.json(200, result);
        });
        server.handle("/order/v1/web/", request -> {
            String[] part = request.path.split("/");
            Order o = ORDERS.get(part[part.length - 1]);
            if (o == null) return StandInServer.Response.error(404, 60001, "no such order");
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("tradeNo", o.tradeNo);
            status.put("status", o.status);
            return StandInServer.Response.json(200, status);
        });
        server.handle("/pay/scan/", request -> {
            Order o = ORDERS.get(request.path.substring("/pay/scan/".length()));
            if (o == null) return StandInServer.Response.error(404, 60001, "no such order");
            return StandInServer.Response.html("<html><body>order " + o.tradeNo + (o.status == PAID ? " paid" : " not paid")
                    + "</body></html>");
        });
        server.handle("/payment/v1/channel/preCheck", request -> {
            @SuppressWarnings("unchecked") Map<String, Object> body = request.json(Map.class);
            Object page = PRODUCTS.getOrDefault(String.valueOf(body.get("productId")), Map.of()).get("preCheckUrl");
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("url", page);
            return StandInServer.Response.json(200, result);
        });
        server.handle("/callback/v1/client/pay/notify", request -> {
            @SuppressWarnings("unchecked") Map<String, Object> body = request.json(Map.class);
            Order o = ORDERS.get(String.valueOf(body.get("tradeNo")));
            return StandInServer.Response.json(200, Map.of("isSuccess", o != null && o.status == PAID));
        });
        server.handle("/order/v1/user/repayOrders", request -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> r : REPAY.values()) {
                if (r.get("userId").equals(request.query.get("userId")) && !paidFor((String) r.get("xdOrderId"))) list.add(r);
            }
            return StandInServer.Response.json(200, Map.of("list", list));
        });
        server.handle("/web-pay", request -> {
            Map<String, String> q = request.query;
            String redirect = q.getOrDefault("redirect_uri", "");
            if (request.path.equals("/web-pay/confirm")) {
                Order o = ORDERS.get(q.getOrDefault("tradeNo", ""));
                if (o != null && o.status == PAID) return StandInServer.Response.redirect(redirect + "?state=success&tradeNo=" + o.tradeNo);
                return StandInServer.Response.redirect(redirect + "?state=error&msg=payment%20declined");
            }
            Map<String, Object> p = PRODUCTS.get(q.get("productId"));
            if (p == null) return StandInServer.Response.html("<html><body><p>unknown product</p>"
                    + "<a id=\"cancel\" href=\"" + redirect + "?state=error&msg=unknown%20product\">Back</a></body></html>");
            // the page opens one order for the player's game order, seen again on a reload
            Order o = null;
            for (Order x : ORDERS.values()) {
                if (x.tradeNo.startsWith("W") && x.status == CREATED && Objects.equals(x.gameOrderId, q.get("gameOrderId"))
                        && Objects.equals(x.userId, q.get("userId"))) o = x;
            }
            if (o == null) o = order("W", q.get("userId"), q.get("gameOrderId"), q.get("productId"));
            String confirm = "/web-pay/confirm?tradeNo=" + o.tradeNo + "&redirect_uri=" + URLEncoder.encode(redirect, StandardCharsets.UTF_8);
            return StandInServer.Response.html("<html><body><h1>" + p.get("productSkuName") + "</h1><p>" + p.get("currency")
                    + " " + p.get("salePrice") + ", order " + o.tradeNo + "</p><a id=\"pay\" href=\"" + confirm + "\">Pay</a> "
                    + "<a id=\"cancel\" href=\"" + redirect + "?state=cancel\">Cancel</a></body></html>");
        });
    }
}
