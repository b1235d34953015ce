// Stand-in for the app's backend (a game's server): HTTP endpoints on 127.0.0.1 plus the room WebSocket.
package stub.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import static stub.server.State.arr;
import static stub.server.State.money;
import static stub.server.State.num;
import static stub.server.State.o;

/**
 * Start with {@link #start(int, int)}, stop with {@link #stop()}. Tests may change {@link #socketsAvailable},
 * {@link #clientBuild} and {@link #roundMillis}, and call {@link #reset()}, {@link #stack} (the dealer's next cards)
 * and {@link #dropSockets()}.
 */
public final class Backend {
    /** false: /socket/websocket-availables answers [] (the app shows "server maintenance"). */
    public volatile boolean socketsAvailable = true;
    /** config_client_build; 64 is the app's versionCode (no update). */
    public volatile int clientBuild = 64;
    /** Length of one room round: half betting (state 1), a sixth closed (state 2), the rest result (state 3). */
    public volatile long roundMillis = 12000;

    public final int httpPort, wsPort;
    /** http://127.0.0.1:httpPort, the config's app and cfg prefix. */
    public final String base;

    private final State st;
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    private HttpServer http;
    private RoomSocket ws;
    private ExecutorService pool;
    private ScheduledExecutorService timer;

    private Backend(int httpPort, int wsPort) {
        this.httpPort = httpPort;
        this.wsPort = wsPort;
        this.base = "http://127.0.0.1:" + httpPort;
        this.st = new State(base);
    }

    public static Backend start(int httpPort, int wsPort) throws Exception {
        Backend b = new Backend(httpPort, wsPort);
        ThreadFactory daemons = r -> {
            Thread t = new Thread(r, "stand-in-backend");
            t.setDaemon(true);
            return t;
        };
        // Threads inherit the daemon flag, so the servers are started from a daemon thread.
        Exception[] failed = new Exception[1];
        Thread starter = daemons.newThread(() -> {
            try {
                b.pool = Executors.newCachedThreadPool(daemons);
                b.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
                b.http.createContext("/", b::handle);
                b.http.setExecutor(b.pool);
                b.http.start();
                b.ws = new RoomSocket(b, b.st, wsPort);
                Thread wsThread = daemons.newThread(b.ws);
                wsThread.start();
                b.ws.started.await(10, TimeUnit.SECONDS);
                if (b.ws.failure != null) throw b.ws.failure;
                b.timer = Executors.newSingleThreadScheduledExecutor(daemons);
                b.timer.scheduleAtFixedRate(() -> {
                    try {
                        b.ws.tick();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }, 0, 100, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        starter.start();
        starter.join();
        if (failed[0] != null) {
            b.stop();
            throw failed[0];
        }
        return b;
    }

    public synchronized void stop() {
        if (timer != null) timer.shutdownNow();
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        if (ws != null) {
            try {
                ws.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        timer = null; http = null; pool = null; ws = null;
    }

    /** Back to the first state: seeded data only, default settings, room sockets closed. */
    public void reset() {
        synchronized (st) {
            st.seed();
            if (ws != null) ws.closeAll();
        }
        socketsAvailable = true;
        clientBuild = 64;
        roundMillis = 12000;
    }

    /** Puts the given cards (suit·100 + value) on top of a room's deck, to be dealt next in this order. */
    public void stack(int roomId, int... cards) {
        synchronized (st) {
            State.Room r = st.rooms.get(roomId);
            for (int i = cards.length - 1; i >= 0; i--) r.deck.add(cards[i]);
        }
    }

    /** Closes every room connection, as a network drop would; rooms and customers stay. */
    public void dropSockets() {
        synchronized (st) {
            ws.closeAll();
        }
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(18080, 18081);
        System.out.println("Backend stand-in: " + b.base + "/app/config, ws://127.0.0.1:" + b.wsPort);
        new CountDownLatch(1).await();
    }

    // ---- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            if (path.startsWith("/images/")) {
                image(ex, path);
                return;
            }
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> files = new HashMap<>();
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p, files);
            } else {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            Object reply;
            synchronized (st) {
                reply = route(path, p, files);
            }
            send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
                    String.valueOf(reply == null ? o("result", 0) : reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"result\":0}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                p.put(k, v);
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, blank, start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            String name = attr(headers, "name"), file = attr(headers, "filename");
            if (name != null && file != null) files.put(name, data);
            else if (name != null) p.put(name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Uploaded profile pictures as stored; every other image a small solid PNG, its colour from the path. */
    private void image(HttpExchange ex, String path) throws IOException {
        Matcher m = Pattern.compile("/images/customers/profiles/(\\d+)\\.png").matcher(path);
        byte[] bytes = null;
        if (m.matches()) {
            synchronized (st) {
                State.Customer c = st.customers.get(Integer.parseInt(m.group(1)));
                if (c != null) bytes = c.picture;
            }
        }
        if (bytes == null) bytes = pngs.computeIfAbsent(path, Backend::png);
        send(ex, 200, "image/png", bytes);
    }

    private static byte[] png(String path) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- endpoints (under the lock of st)

    private Object route(String path, Map<String, String> p, Map<String, byte[]> files) throws Exception {
        State.Customer c = st.customer(p.get("sessionid"), p.get("cid"));
        long now = System.currentTimeMillis();
        switch (path) {
            case "/app/config": {
                String v = String.join(".", String.format("%03d", clientBuild).split(""));
                return o("config_id", 1, "config_name", "stand-in", "config_run_mode", 0, "config_cfg_prefix", base,
                        "config_app_prefix", base, "config_resource_prefix", base + "/images",
                        "config_app_download", base + "/download/live.alice.red.apk", "config_client_version", v,
                        "config_client_build", clientBuild, "config_server_version", "1.0.0", "config_chat", 1,
                        "config_gift", 1, "config_currency", 1, "config_payments", "1|2", "config_logins", "1|2",
                        "config_modules", "1|2");
            }
            case "/socket/websocket-availables":
                return socketsAvailable ? arr(o("address", "127.0.0.1", "port", wsPort)) : new JSONArray();
            case "/json/dealers": {
                JSONArray a = new JSONArray();
                for (State.Dealer d : st.dealers.values()) a.put(st.dealerJson(d));
                return a;
            }
            case "/customer/login-guest":
                return login("guest:", p.get("accesstoken"), "Guest");
            case "/customer/login-wechat":
                return isEmpty(p.get("code")) ? st.customerJson(null) : login("wechat:", p.get("accesstoken"), "WeChat");
            case "/customer/login-facebook":
                return login("facebook:", p.get("accesstoken"), "Facebook");
            case "/customer/login-session":
                return st.customerJson(st.bySession.get(p.get("sessionid")));
        }
        if (c == null && !path.equals("/customer/upload-profile-picture")) {
            return path.equals("/customer/get-shipping-address") ? o("info", new JSONArray()) : o("result", 0, "status", 0);
        }
        switch (path) {
            case "/wallet/get-balance":
                return o("result", 1, "balance", c.gems);
            case "/customer/payment":
            case "/customer/recharge":
                return o("result", 0, "balance", c.gems);    // top-ups are never paid
            case "/customer/set-email": {
                String email = p.getOrDefault("email", "").trim();
                if (email.isEmpty()) return o("status", "fail");
                c.email = email;
                return o("status", "success");
            }
            case "/customer/set-nickname": {
                String name = p.getOrDefault("nickname", "").strip();    // blank in any script, e.g. U+3000
                if (name.isEmpty()) return o("result", 0);
                c.nickname = name;
                return o("result", 1);
            }
            case "/customer/upload-profile-picture": {
                State.Customer who = c != null ? c : st.customers.get(num(p.get("id")));
                byte[] img = files.get("img");
                if (who == null || img == null || img.length == 0) return o("result", 0);
                who.picture = img;
                who.portrait = st.img("customers/profiles/" + who.id + ".png");
                return o("result", 1, "portrait", who.portrait);
            }
            case "/customer/finish-novice-guide":
                if (c.tutorials == 1) {
                    c.gems += Math.max(0, money(p.get("bonus")));
                    c.tutorials = 0;
                }
                return o("result", 1, "balance", c.gems);
            case "/dealer/dealer-detail": {
                State.Dealer d = st.dealers.get(num(p.get("dealer_id")));
                if (d == null) return o("result", 0, "count", o("follows_dealer_numbers", 0, "follows_customer_numbers", 0));
                JSONArray images = new JSONArray();
                for (int i = 1; i <= 3; i++) images.put(st.img("dealers/" + d.id + "/on%20stage%20" + i + ".png"));
                return o("result", 1, "images", images,
                        "count", o("follows_dealer_numbers", st.followers(d.id), "follows_customer_numbers", 0));
            }
            case "/lobby/get-room-list": {
                JSONArray a = new JSONArray();
                int type = p.containsKey("room_type") ? num(p.get("room_type")) : 2;
                for (State.Room r : st.rooms.values()) if (type == 2) a.put(st.roomJson(r, c, ws.online(r.id)));
                return o("result", 1, "info", a);
            }
            case "/customer/get-follow": {
                JSONArray a = new JSONArray();
                for (int id : c.follows) {
                    State.Dealer d = st.dealers.get(id);
                    State.Room r = roomOf(id);
                    a.put(o("is_line", r == null ? 0 : r.isLine, "dealer_id", d.id,
                            "head_image", st.img("dealers/" + d.id + "/portrait.png"),
                            "image", st.img("rooms/" + (r == null ? 0 : r.id) + ".png"), "resume", d.resume,
                            "account", d.name.toLowerCase(), "nickname", d.name, "is_exist", 1,
                            "room_id", r == null ? 0 : r.id, "room_type", 2, "activitys_id", "",
                            "streaming", r == null ? "" : r.streaming, "streaming1", r == null ? "" : r.streaming1,
                            "watching", r == null ? 0 : ws.online(r.id)));
                }
                return o("result", 1, "info", a);
            }
            case "/customer/follow-dealer": {
                int id = num(p.get("dealerid"));
                if (!st.dealers.containsKey(id)) return o("result", 0);
                c.follows.add(id);
                return o("result", 1);
            }
            case "/customer/cancel-follow-dealer":
                return o("result", c.follows.remove(num(p.get("dealerid"))) ? 1 : 0);
            case "/customer/get-statics":
                return o("result", 1, "info", o("pokerrb_wins3x", c.wins3x, "pokerrb_winningstreak", c.longestStreak,
                        "pokerrb_purchases", c.purchases, "pokerrb_highestwinning", c.highestWin / 100.0));
            case "/customer/get-orders": {
                JSONArray a = new JSONArray();
                for (State.Order order : c.orders) {
                    State.Address ad = address(c, order.addressId);
                    for (State.CartLine l : order.lines) {
                        a.put(o("status", order.status, "order", order.id, "date", order.date, "item_qty", l.num,
                                "product_id", l.productId, "size", l.size, "en_name", st.products.get(l.productId).name,
                                "color", l.color, "image", st.img("products/" + l.productId + ".png"), "tracking", "",
                                "name", ad == null ? "" : ad.cnee,
                                "address", ad == null ? "" : ad.street + " " + ad.city + " " + ad.full + " " + ad.postcode));
                    }
                }
                return o("result", 1, "info", a);
            }
            case "/customer/get-shipping-address": {
                JSONArray a = new JSONArray();
                for (State.Address ad : c.addresses) if (ad.isDefault == 1) a.put(st.addressJson(ad));    // default first
                for (State.Address ad : c.addresses) if (ad.isDefault != 1) a.put(st.addressJson(ad));
                return o("info", a);
            }
            case "/customer/add-shipping-address":
            case "/customer/edit-shipping-address": {
                State.Address ad;
                if (path.endsWith("add-shipping-address")) {
                    if (isEmpty(p.get("cnee"))) return o("result", 0);
                    ad = new State.Address();
                    ad.id = st.nextAddress++; ad.customerId = c.id; ad.created = State.now();
                    c.addresses.add(ad);
                } else {
                    ad = address(c, num(p.get("id")));
                    if (ad == null) return o("result", 0);
                }
                ad.cnee = p.getOrDefault("cnee", ""); ad.street = p.getOrDefault("street", "");
                ad.full = p.getOrDefault("fulladdress", ""); ad.location = p.getOrDefault("location", "");
                ad.city = p.getOrDefault("city", ""); ad.state = p.getOrDefault("state", "");
                ad.email = p.getOrDefault("email", ""); ad.postcode = num(p.get("postcode"));
                ad.phone = digits(p.get("phone")); ad.isDefault = num(p.get("is_default")) == 1 ? 1 : 0;
                if (ad.isDefault == 1) for (State.Address other : c.addresses) if (other != ad) other.isDefault = 0;
                return o("result", 1);
            }
            case "/customer/del-shipping-address":
                return o("result", c.addresses.remove(address(c, num(p.get("id")))) ? 1 : 0);
            case "/products/mall-product":
            case "/products/get-products": {
                JSONArray a = new JSONArray();
                for (State.Product pr : st.products.values()) a.put(st.productJson(pr));
                return o("result", 1, "info", a);
            }
            case "/products/get-product": {
                State.Product pr = st.products.get(num(p.get("id")));
                return pr == null ? o("result", 0) : o("result", 1, "info", st.productJson(pr));
            }
            case "/cart/add-shop-cart": {
                State.Product pr = st.products.get(num(p.get("product_id")));
                int amount = num(p.get("amount"));
                if (pr == null) return o("result", 2, "message", "This product is no longer available");
                if (amount < 1 || amount > pr.quantity)
                    return o("result", 0, "message", "You can buy 1 to " + pr.quantity + " at a time");
                long cost = pr.price * amount;
                if (c.gems < cost) return o("result", 3, "message", "Your balance is too low, please reload");
                c.gems -= cost;
                // paid from the wallet: the whole line is discounted, nothing is left to pay at checkout
                addLine(c, pr, amount, cost, cost, 3, p.get("color"), p.get("size"), 0);
                return o("result", 1, "message", "Added to your cart");
            }
            case "/cart/get-shop-cart": {
                c.cart.removeIf(l -> l.cartType != 3 && l.expiresAt <= now);
                JSONArray a = new JSONArray();
                for (State.CartLine l : c.cart) a.put(st.cartJson(l, now));
                return o("result", 1, "info", a);
            }
            case "/cart/del-shop-cart": {
                List<State.CartLine> lines = lines(c, p.get("cart_id"));
                c.cart.removeAll(lines);
                return o("result", lines.isEmpty() ? 0 : 1);
            }
            case "/cart/edit-shop-cart": {
                List<State.CartLine> lines = lines(c, p.get("id"));
                if (lines.isEmpty()) return o("result", 0);
                lines.get(0).color = p.getOrDefault("color", "");
                lines.get(0).size = p.getOrDefault("size", "");
                return o("result", 1);
            }
            case "/gift/get-gifts": {
                JSONArray a = new JSONArray();
                for (State.Gift g : st.gifts.values()) {
                    a.put(o("id", g.id, "name_cn", g.cn, "name_tw", g.tw, "name_en", g.en,
                            "image", st.img("gifts/" + g.id + ".png"), "price", g.price, "count", c.gifts.getOrDefault(g.id, 0)));
                }
                return o("result", 1, "info", a);
            }
            case "/gift/buy-gift": {
                State.Gift g = st.gifts.get(num(p.get("gift_id")));
                int n = num(p.get("num"));
                if (g == null || n < 1) return o("result", 0, "message", "Unknown gift", "balance", c.gems);
                long cost = (long) g.price * n;
                if (c.gems < cost) return o("result", 2, "message", "Your balance is too low, please reload", "balance", c.gems);
                c.gems -= cost;
                c.gifts.merge(g.id, n, Integer::sum);
                return o("result", 1, "message", n + " x " + g.en + " bought", "balance", c.gems);
            }
            case "/news/get-news": {
                JSONArray a = new JSONArray();
                for (State.News n : st.news) {
                    a.put(o("id", n.id, "time", n.time, "img_fir", st.img("news/" + n.id + "/1.png"),
                            "img_sec", st.img("news/" + n.id + "/2.png"), "title", n.title));
                }
                return o("result", 1, "info", a);
            }
            case "/wallet/get-reload-history": {
                JSONArray a = new JSONArray();
                for (int i = c.reloads.size() - 1; i >= 0; i--) {
                    State.Reload r = c.reloads.get(i);
                    a.put(o("time", r.time, "order_id", r.orderId, "money", r.money, "payment_type", r.type, "status", r.status));
                }
                return o("result", 1, "info", a);
            }
            case "/wallet/get-pay-gap-day": {
                int day = c.reloads.isEmpty() ? 0
                        : (int) ((now - c.reloads.get(c.reloads.size() - 1).at) / 86400000L);
                return o("result", 1, "day", day);
            }
            case "/wallet/prepay-weixin": {
                long cents = Math.round(State.number(p.get("num")) * 100);
                if (cents <= 0) return o("status", 0);
                State.Reload r = new State.Reload();
                r.orderId = String.valueOf(st.nextOrder++); r.money = cents; r.type = "WeChat Pay";
                r.time = State.now(); r.at = now;
                c.reloads.add(r);
                String nonce = UUID.randomUUID().toString().replace("-", ""), prepay = "wx" + r.orderId;
                long ts = now / 1000;
                String sign = md5("appid=stand-in&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1000000001&prepayid="
                        + prepay + "&timestamp=" + ts + "&key=stand-in");
                return o("status", 1, "data", o("appid", "stand-in", "noncestr", nonce, "partnerid", "1000000001",
                        "prepayid", prepay, "timestamp", ts, "sign", sign, "orderid", r.orderId));
            }
            case "/wallet/get-order":
                for (State.Reload r : c.reloads) if (r.orderId.equals(p.get("orderid"))) return o("status", r.status);
                return o("status", 0);
            case "/order/register-paypal": {
                List<State.CartLine> lines = lines(c, p.get("cart_id"));
                State.Address ad = address(c, num(p.get("shippingaddressid")));
                if (lines.isEmpty() || ad == null) return o("status", 0);
                State.Order order = new State.Order();
                order.id = st.nextOrder++; order.addressId = ad.id; order.date = State.now();
                for (State.CartLine l : lines) {
                    order.lines.add(l);
                    order.amount += Math.max(0, l.price - l.discount);
                }
                c.orders.add(order);
                if (order.amount == 0) {    // nothing left to pay: the order is placed at once
                    order.status = "Paid";
                    c.cart.removeAll(lines);
                    return o("status", 2, "orderid", String.valueOf(order.id));
                }
                return o("status", 1, "orderid", String.valueOf(order.id), "amount", order.amount, "currency", "USD");
            }
            case "/order/get-order": {
                for (State.Order order : c.orders) {
                    if (String.valueOf(order.id).equals(p.get("orderid"))) return o("result", order.status.equals("Paid") ? 1 : 0);
                }
                return o("result", 0);
            }
            case "/pokerrb/enter-room": {
                State.Room r = st.rooms.get(num(p.get("roomid")));
                return o("result", r == null ? 0 : 1);
            }
            case "/pokerrb/exit-room":
                c.trainingRoom = 0;
                ws.leave(c.id, num(p.get("roomid")));
                return o("result", 1);
            case "/pokerrb/cash-out": {
                State.Stake s = c.stakes.remove(num(p.get("roomid")));
                if (s == null) return o("result", 0, "balance", c.gems);
                c.gems += s.bet;
                ws.ownBet(c, num(p.get("roomid")));
                return o("result", 1, "balance", c.gems);
            }
            case "/pokerrb/add-to-cart": {
                State.Room r = st.rooms.get(num(p.get("roomid")));
                State.Stake s = r == null ? null : c.stakes.get(r.id);
                if (s == null || s.win < 3) return o("result", 0, "message", "Win three rounds in a row to buy this product");
                if (num(p.get("product_id")) != r.productId) return o("result", 0, "message", "This product is no longer offered");
                State.Product pr = st.products.get(r.productId);
                long discount = Math.min(s.bet, pr.price);
                c.stakes.remove(r.id);
                c.trainingRoom = 0;
                c.gems += s.bet - discount;
                c.purchases++;
                String[] colors = pr.color.split(","), sizes = pr.size.split(",");
                addLine(c, pr, 1, pr.price, discount, 1, colors[0], sizes[0], now + State.STREAK_CART_SECONDS * 1000);
                ws.ownBet(c, r.id);
                return o("result", 1, "message", "Added to your cart");
            }
            default:
                return null;
        }
    }

    private JSONObject login(String kind, String token, String nickname) {
        if (isEmpty(token)) return st.customerJson(null);
        return st.customerJson(st.login(kind + token, nickname));
    }

    private State.Room roomOf(int dealerId) {
        for (State.Room r : st.rooms.values()) if (r.dealerId == dealerId) return r;
        return null;
    }

    private static State.Address address(State.Customer c, int id) {
        for (State.Address a : c.addresses) if (a.id == id) return a;
        return null;
    }

    /** The customer's cart lines named in a list such as "12,15,". */
    private static List<State.CartLine> lines(State.Customer c, String ids) {
        List<State.CartLine> out = new ArrayList<>();
        for (String id : (ids == null ? "" : ids).split(",")) {
            for (State.CartLine l : c.cart) if (!id.trim().isEmpty() && l.id == num(id) && !out.contains(l)) out.add(l);
        }
        return out;
    }

    private void addLine(State.Customer c, State.Product pr, int amount, long price, long discount, int type,
                         String color, String size, long expiresAt) {
        State.CartLine l = new State.CartLine();
        l.id = st.nextCart++; l.productId = pr.id; l.num = amount; l.price = price; l.discount = discount;
        l.original = pr.original * amount; l.cartType = type; l.expiresAt = expiresAt;
        l.color = color == null ? "" : color; l.size = size == null ? "" : size;
        c.cart.add(l);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static long digits(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
