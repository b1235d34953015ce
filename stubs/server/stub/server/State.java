// Stand-in for the app's backend (a game's server): the in-memory data it keeps.
package stub.server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** All data; every access holds the lock of this object. Money is in cents. */
final class State {
    static final long START_BALANCE = 100000;
    static final long NEW_PLAYER_BONUS = 1000;
    static final long STREAK_CART_SECONDS = 1800;

    static final class Customer {
        int id; String nickname; long gems = START_BALANCE; String session = UUID.randomUUID().toString();
        int tutorials = 1, trainingRoom = 1; String portrait = "", email = ""; byte[] picture;
        final Set<Integer> follows = new LinkedHashSet<>();
        final Map<Integer, Integer> gifts = new HashMap<>();
        final Map<Integer, Stake> stakes = new HashMap<>();
        final List<CartLine> cart = new ArrayList<>();
        final List<Address> addresses = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        final List<Reload> reloads = new ArrayList<>();
        int wins3x, longestStreak, purchases; long highestWin;
    }
    /** A bet riding in a room: doubled on each win, lost on a loss, paid out by cash-out. */
    static final class Stake { int color; long bet; int win; }
    static final class CartLine {
        int id, productId, num, cartType; long price, discount, original, expiresAt; String color, size;
    }
    static final class Address {
        int id, customerId, postcode, isDefault; long phone;
        String cnee, street, location, full, city, email, state, created;
    }
    static final class Order {
        int id, addressId; long amount; String date, status = "Unpaid"; final List<CartLine> lines = new ArrayList<>();
    }
    static final class Reload { String time, orderId, type; long money; int status; long at; }
    static final class Dealer { int id; String name, resume, favorite, created; }
    static final class Product {
        int id, quantity; String name, description, color, size; long price, original;
    }
    static final class Gift { int id, price; String cn, tw, en; }
    static final class News { int id; String time, title; }
    static final class Room {
        int id, dealerId, productId, isLine, condition; long minBet = 100, maxBet = 10000;
        String streaming, streaming1;
        // round engine
        int state, version, round, coolDown = -1, likes; long phaseStart, bets;
        final List<Integer> cards = new ArrayList<>(); final List<Integer> deck = new ArrayList<>(); Random rnd;
    }

    final String base;
    int nextCustomer, nextCart, nextAddress, nextOrder;
    final Map<Integer, Customer> customers = new HashMap<>();
    final Map<String, Customer> byToken = new HashMap<>();
    final Map<String, Customer> bySession = new HashMap<>();
    final Map<Integer, Dealer> dealers = new LinkedHashMap<>();
    final Map<Integer, Room> rooms = new LinkedHashMap<>();
    final Map<Integer, Product> products = new LinkedHashMap<>();
    final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    final List<News> news = new ArrayList<>();

    State(String base) {
        this.base = base;
        seed();
    }

    void seed() {
        customers.clear(); byToken.clear(); bySession.clear(); dealers.clear(); rooms.clear();
        products.clear(); gifts.clear(); news.clear();
        nextCustomer = 1001; nextCart = 1; nextAddress = 1; nextOrder = 100001;
        String[][] d = {{"Alice", "Deals red and black every evening."}, {"Bella", "Loves shoes and lucky streaks."},
                {"Chloe", "Gadgets, games and good cards."}, {"Dana", "Back on Saturday."}};
        for (int i = 0; i < d.length; i++) {
            Dealer x = new Dealer(); x.id = i + 1; x.name = d[i][0]; x.resume = d[i][1];
            x.favorite = "Red"; x.created = "2018-01-0" + (i + 1) + " 10:00:00";
            dealers.put(x.id, x);
        }
        Object[][] p = {{"Canvas Sneakers", "Light sneakers for every day.", "red,blue,white", "38,39,40,41", 5990, 7990},
                {"Leather Handbag", "A small bag with a long strap.", "brown,black", "", 12900, 15900},
                {"Wireless Earbuds", "Eight hours of music per charge.", "white,black", "", 8900, 9900},
                {"Silk Scarf", "Printed silk, 90 x 90 cm.", "red,green", "", 3500, 4900},
                {"Hoodie", "Warm cotton hoodie.", "gray,navy", "S,M,L,XL", 4500, 5900}};
        for (int i = 0; i < p.length; i++) {
            Product x = new Product(); x.id = i + 1; x.name = (String) p[i][0]; x.description = (String) p[i][1];
            x.color = (String) p[i][2]; x.size = (String) p[i][3]; x.price = (Integer) p[i][4];
            x.original = (Integer) p[i][5]; x.quantity = 5;
            products.put(x.id, x);
        }
        for (int i = 1; i <= 4; i++) {
            Room r = new Room(); r.id = i; r.dealerId = i; r.productId = i; r.isLine = i < 4 ? 1 : 0;
            r.condition = i <= 2 ? 1 : 0; r.streaming = "room_" + i; r.streaming1 = "room_" + i + "_hand";
            r.rnd = new Random(i);
            r.version = r.isLine == 0 ? 1 : 0;
            rooms.put(r.id, r);
        }
        Object[][] g = {{"玫瑰", "玫瑰", "Rose", 100}, {"爱心", "愛心", "Heart", 200}, {"蛋糕", "蛋糕", "Cake", 500},
                {"香槟", "香檳", "Champagne", 1000}, {"跑车", "跑車", "Sports car", 2000}, {"城堡", "城堡", "Castle", 5000}};
        for (int i = 0; i < g.length; i++) {
            Gift x = new Gift(); x.id = i + 1; x.cn = (String) g[i][0]; x.tw = (String) g[i][1];
            x.en = (String) g[i][2]; x.price = (Integer) g[i][3];
            gifts.put(x.id, x);
        }
        String[] n = {"Welcome to the live rooms", "Win three in a row, take the product home", "New dealers this week"};
        for (int i = 0; i < n.length; i++) {
            News x = new News(); x.id = i + 1; x.title = n[i]; x.time = "2024-05-0" + (i + 1);
            news.add(x);
        }
    }

    // ---- lookups and creation

    Customer login(String key, String nickname) {
        Customer c = byToken.get(key);
        if (c == null) {
            c = new Customer(); c.id = nextCustomer++; c.nickname = nickname + c.id;
            customers.put(c.id, c); byToken.put(key, c); bySession.put(c.session, c);
        }
        return c;
    }

    /** By session first, then by the given id (cid, or id for the upload). */
    Customer customer(String session, String id) {
        Customer c = session == null ? null : bySession.get(session);
        return c != null ? c : customers.get(num(id));
    }

    int followers(int dealerId) {
        int n = 0;
        for (Customer c : customers.values()) if (c.follows.contains(dealerId)) n++;
        return n;
    }

    int draw(Room r) {
        if (r.deck.isEmpty()) {
            for (int s = 1; s <= 4; s++) for (int v = 1; v <= 13; v++) r.deck.add(s * 100 + v);
            Collections.shuffle(r.deck, r.rnd);
        }
        return r.deck.remove(r.deck.size() - 1);
    }

    /** Suits 1 and 3 are red (getCardFont gives them font type 2), suits 2 and 4 black. */
    static int colorOf(int card) {
        int suit = (card % 1000) / 100;
        return suit == 1 || suit == 3 ? 0 : 1;
    }

    // ---- JSON shapes

    String img(String path) { return base + "/images/" + path; }

    JSONObject customerJson(Customer c) {
        if (c == null) return o("result", 0, "id", 0, "nickname", "", "gems", 0, "session_id", "", "portrait", "");
        return o("result", 1, "id", c.id, "nickname", c.nickname, "coin", 0, "auctions", 0, "won", 0, "gems", c.gems,
                "session_id", c.session, "training_room", c.trainingRoom, "tutorials", c.tutorials,
                "portrait", c.portrait, "email", c.email, "is_new_player", c.tutorials,
                "bonus", c.tutorials == 1 ? NEW_PLAYER_BONUS : 0);
    }

    JSONObject dealerJson(Dealer d) {
        return o("id", d.id, "name", d.name, "resume", d.resume, "favorite", d.favorite,
                "follow", followers(d.id), "creation_time", d.created);
    }

    JSONObject roomJson(Room r, Customer c, int watching) {
        Dealer d = dealers.get(r.dealerId);
        return o("id", r.id, "dealer_id", r.dealerId, "streaming", r.streaming, "streaming1", r.streaming1,
                "start_time", "2024-05-01 18:00:00", "end_time", "2024-05-01 23:00:00", "is_line", r.isLine,
                "activitys_id", "", "r_image", img("rooms/" + r.id + ".png"), "room_id", r.id, "watching", watching,
                "room_type", 2, "is_follow", c != null && c.follows.contains(r.dealerId) ? 1 : 0,
                "dealer_name", d.name, "condition", r.condition, "dealer_portrait", img("dealers/" + d.id + "/portrait.png"));
    }

    JSONObject productJson(Product p) {
        return o("id", p.id, "en_name", p.name, "en_description", p.description, "image", img("products/" + p.id + ".png"),
                "imageArr", arr(img("products/details/" + p.id + "/1.png"), img("products/details/" + p.id + "/2.png")),
                "color", p.color, "size", p.size, "price", p.price, "original_price", p.original, "quantity", p.quantity);
    }

    JSONObject cartJson(CartLine l, long now) {
        Product p = products.get(l.productId);
        return o("id", l.id, "product_id", l.productId, "name", p.name, "price", l.price, "discount", l.discount,
                "amount", l.num, "num", l.num, "result_time", l.cartType == 3 ? 0 : Math.max(0, (l.expiresAt - now) / 1000),
                "color", l.color, "size", l.size, "cart_type", l.cartType, "original_price", l.original);
    }

    JSONObject addressJson(Address a) {
        return o("id", a.id, "cnee", a.cnee, "street", a.street, "location", a.location, "full_address", a.full,
                "cell_phone_number", a.phone, "postcode", a.postcode, "customer_id", a.customerId,
                "is_default", a.isDefault, "creation_time", a.created, "city", a.city, "email", a.email, "state", a.state);
    }

    // ---- helpers

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return j;
    }

    static JSONArray arr(Object... items) {
        JSONArray a = new JSONArray();
        for (Object x : items) a.put(x);
        return a;
    }

    static int num(String s) {
        return (int) money(s);
    }

    /** Whole number from text such as "150.0" or "12"; 0 when missing or not a number. */
    static long money(String s) {
        return Math.round(number(s));
    }

    static double number(String s) {
        try {
            double d = s == null ? 0 : Double.parseDouble(s.trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? 0 : d;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
