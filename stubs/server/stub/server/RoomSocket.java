// Stand-in for the app's backend (a game's server): the room WebSocket, one server for all rooms.
package stub.server;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import static stub.server.State.arr;
import static stub.server.State.o;

/**
 * Handshake cmd 1 / cmd 2, rounds (room state 22, cards 221, product 222, own bet 223), bets (cmd 6),
 * chat (cmd 4 → 11), gifts (cmd 5 → 12), likes (cmd 7 → 15), removal (cmd 9).
 * Joined connections are kept in {@code joined}, guarded like all state by the lock of {@link State}.
 */
final class RoomSocket extends WebSocketServer {
    static final class Conn {
        final int cid, roomId;
        Conn(int cid, int roomId) { this.cid = cid; this.roomId = roomId; }
    }

    private final Backend backend;
    private final State st;
    private final Map<WebSocket, Conn> joined = new LinkedHashMap<>();
    /**
     * Sends and closes run here, in order, never while the state lock is held: the socket library
     * holds a connection's lock while it calls back into code that takes the state lock.
     */
    private final ExecutorService outbox = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "stand-in-outbox");
        t.setDaemon(true);
        return t;
    });
    final CountDownLatch started = new CountDownLatch(1);
    volatile Exception failure;

    RoomSocket(Backend backend, State st, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.backend = backend;
        this.st = st;
        setReuseAddr(true);
        setConnectionLostTimeout(0);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        if (conn == null) {
            failure = e;
            started.countDown();
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        send(conn, "{\"cmd\":1}");
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (st) {
            Conn k = joined.remove(conn);
            State.Room r = k == null ? null : st.rooms.get(k.roomId);
            if (r != null) broadcast(r, el(22, stateJson(r)));
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        try {
            JSONObject m = new JSONObject(text);
            synchronized (st) {
                if (m.optInt("cmd") == 2) join(conn, m);
                else if (joined.containsKey(conn)) command(conn, joined.get(conn), m);
            }
        } catch (Exception e) {
            // not JSON: ignored
        }
    }

    private void join(WebSocket conn, JSONObject m) {
        State.Customer c = st.customer(m.optString("sessionId", null), m.optString("cid"));
        State.Room r = st.rooms.get(m.optInt("roomId"));
        if (c == null || r == null) {
            outbox.execute(conn::close);
            return;
        }
        for (Map.Entry<WebSocket, Conn> e : new ArrayList<>(joined.entrySet())) {
            if (e.getKey() != conn && e.getValue().cid == c.id) remove(e.getKey(), true);
        }
        joined.put(conn, new Conn(c.id, r.id));
        broadcast(r, el(22, stateJson(r)));
        send(conn, msg(el(222, productJson(r)), el(221, o("cards", new JSONArray(r.cards))), el(223, betJson(c, r)),
                el(15, o("count", r.likes))));
    }

    private void command(WebSocket conn, Conn k, JSONObject m) {
        State.Customer c = st.customers.get(k.cid);
        State.Room r = st.rooms.get(k.roomId);
        if (c == null || r == null) return;
        switch (m.optInt("cmd")) {
            case 4: {
                String text = m.optString("content").trim();
                if (!text.isEmpty()) broadcast(r, el(11, arr(o("customerid", c.id, "type", m.optInt("type"),
                        "name", c.nickname, "content", text, "time", seconds()))));
                break;
            }
            case 5: {
                State.Gift g = st.gifts.get(m.optInt("gift"));
                int n = m.optInt("num");
                int owned = g == null ? 0 : c.gifts.getOrDefault(g.id, 0);
                if (g == null || n < 1 || owned < n) {
                    send(conn, o("cmd", 5, "result", 0, "balance", c.gems).toString());
                    break;
                }
                c.gifts.put(g.id, owned - n);
                send(conn, o("cmd", 5, "result", 1, "balance", c.gems).toString());
                broadcast(r, el(12, arr(o("gift", g.id, "num", n, "fid", c.id, "tid", m.optInt("tid"),
                        "flag", (long) g.price * n >= 1000 ? 1 : 0, "result", 1, "fromName", c.nickname,
                        "toName", st.dealers.get(r.dealerId).name, "time", seconds()))));
                break;
            }
            case 6:
                bet(conn, c, r, m.optInt("color"), State.money(m.optString("bet")));
                break;
            case 7:
                r.likes += Math.max(1, m.optInt("num"));
                broadcast(r, el(15, o("count", r.likes)));
                break;
            default:
                break;
        }
    }

    private void bet(WebSocket conn, State.Customer c, State.Room r, int color, long bet) {
        State.Stake s = c.stakes.get(r.id);
        String refused = null;
        int result = 1;
        if (r.state != 1) {
            result = 0; refused = "Betting is closed for this round";
        } else if (color != 0 && color != 1) {
            result = 0; refused = "Choose red or black";
        } else if (s != null) {
            s.color = color;   // the riding stake plays on the colour chosen now
        } else if (bet < r.minBet || bet > r.maxBet) {
            result = 0; refused = String.format("Bets are %.2f to %.2f", r.minBet / 100.0, r.maxBet / 100.0);
        } else if (c.gems < bet) {
            result = 2; refused = "Your balance is too low for this bet";
        } else {
            c.gems -= bet;
            s = new State.Stake(); s.color = color; s.bet = bet;
            c.stakes.put(r.id, s);
            r.bets += bet;
        }
        send(conn, o("cmd", 6, "result", result, "balance", c.gems, "fee", "0",
                "message", refused == null ? "" : refused).toString());
        if (result == 1) sendTo(c.id, r, msg(el(223, betJson(c, r))));
    }

    // ---- rounds

    /** Called by the backend's timer about every 100 ms. */
    void tick() {
        synchronized (st) {
            long now = System.currentTimeMillis();
            long rm = Math.max(300, backend.roundMillis);
            long[] dur = {rm / 2, rm / 6, rm - rm / 2 - rm / 6};
            for (State.Room r : st.rooms.values()) {
                if (r.isLine == 0) continue;
                if (r.state == 0 || now - r.phaseStart >= dur[r.state - 1]) {
                    r.state = r.state == 0 || r.state == 3 ? 1 : r.state + 1;
                    r.phaseStart = now;
                    r.version++;
                    r.coolDown = coolDown(r, now, dur);
                    enter(r);
                } else {
                    int cd = coolDown(r, now, dur);
                    if (cd != r.coolDown) {
                        r.coolDown = cd;
                        broadcast(r, el(22, stateJson(r)));
                    }
                }
            }
        }
    }

    private static int coolDown(State.Room r, long now, long[] dur) {
        if (r.state == 2) return 0;
        return (int) Math.max(0, Math.ceil((r.phaseStart + dur[r.state - 1] - now) / 1000.0));
    }

    private void enter(State.Room r) {
        if (r.state == 1) {
            r.round++;
            r.bets = 0;
            broadcast(r, el(22, stateJson(r)), el(222, productJson(r)));
        } else if (r.state == 2) {
            broadcast(r, el(22, stateJson(r)));
        } else {
            int card = st.draw(r);
            r.cards.add(card);
            if (r.cards.size() > 10) r.cards.remove(0);
            broadcast(r, el(22, stateJson(r)), el(221, o("cards", new JSONArray(r.cards))));
            settle(r, State.colorOf(card));
        }
    }

    private void settle(State.Room r, int color) {
        Map<Integer, String> out = new HashMap<>();
        for (WebSocket w : members(r.id)) {
            int cid = joined.get(w).cid;
            State.Customer c = st.customers.get(cid);
            State.Stake s = c == null || out.containsKey(cid) ? null : c.stakes.get(r.id);
            if (s == null) continue;
            JSONObject event;
            if (s.color == color) {
                s.bet *= 2;
                s.win++;
                if (s.win % 3 == 0) c.wins3x++;
                c.longestStreak = Math.max(c.longestStreak, s.win);
                c.highestWin = Math.max(c.highestWin, s.bet);
                event = o("id", 11, "cid", cid, "bet", s.bet, "win", s.win);
            } else {
                c.stakes.remove(r.id);
                event = o("id", 12, "cid", cid, "bet", s.bet, "win", 0);
            }
            out.put(cid, msg(el(1, arr(event)), el(223, betJson(c, r))));
        }
        for (Map.Entry<Integer, String> e : out.entrySet()) sendTo(e.getKey(), r, e.getValue());
    }

    // ---- leaving: exit-room ends the membership quietly; a second connection of the same customer removes the first (cmd 9)

    void leave(int cid, int roomId) {
        for (Map.Entry<WebSocket, Conn> e : new ArrayList<>(joined.entrySet())) {
            if (e.getValue().cid == cid && e.getValue().roomId == roomId) remove(e.getKey(), false);
        }
    }

    /** The own-bet record (223) again, after cash-out or add-to-cart took the stake off the table. */
    void ownBet(State.Customer c, int roomId) {
        State.Room r = st.rooms.get(roomId);
        if (r != null) sendTo(c.id, r, msg(el(223, betJson(c, r))));
    }

    void closeAll() {
        joined.clear();
        for (WebSocket w : getConnections()) outbox.execute(w::close);
    }

    private void remove(WebSocket w, boolean removed) {
        Conn k = joined.remove(w);
        if (removed) send(w, "{\"cmd\":9}");
        outbox.execute(w::close);
        State.Room r = st.rooms.get(k.roomId);
        if (r != null) broadcast(r, el(22, stateJson(r)));
    }

    // ---- messages

    int online(int roomId) {
        List<Integer> seen = new ArrayList<>();
        for (WebSocket w : members(roomId)) {
            int cid = joined.get(w).cid;
            if (!seen.contains(cid)) seen.add(cid);
        }
        return seen.size();
    }

    private List<WebSocket> members(int roomId) {
        List<WebSocket> list = new ArrayList<>();
        for (Map.Entry<WebSocket, Conn> e : joined.entrySet()) {
            if (e.getValue().roomId == roomId && e.getKey().isOpen()) list.add(e.getKey());
        }
        return list;
    }

    private JSONObject stateJson(State.Room r) {
        String prompt;
        if (r.isLine == 0) prompt = "The dealer is offline";
        else if (r.state == 1) prompt = "Round " + r.round + ": place your bets";
        else if (r.state == 3) prompt = (State.colorOf(r.cards.get(r.cards.size() - 1)) == 0 ? "Red" : "Black") + " wins round " + r.round;
        else prompt = "";
        return o("result", 1, "roomId", r.id, "version", r.version, "state", r.isLine == 0 ? 6 : r.state,
                "prompt", prompt, "coolDown", Math.max(0, r.coolDown), "online", online(r.id), "running", r.isLine,
                "round", r.round, "bets", String.valueOf(r.bets), "fee", "0", "streaming", r.streaming,
                "hand_streaming", r.streaming1, "min_bet", r.minBet, "max_bet", r.maxBet);
    }

    /** The product version differs from every room-state version, so PokerActivity applies it. */
    private JSONObject productJson(State.Room r) {
        State.Product p = st.products.get(r.productId);
        return o("base_min_bet", r.minBet, "base_max_bet", r.maxBet, "version", 100000 + r.version,
                "current", arr(o("id", p.id, "name", p.name, "price", p.price, "original_price", p.original)));
    }

    private JSONObject betJson(State.Customer c, State.Room r) {
        State.Stake s = c.stakes.get(r.id);
        return o("cid", c.id, "time", System.currentTimeMillis() / 1000, "win", s == null ? 0 : s.win,
                "bet", s == null ? 0 : s.bet, "color", s == null ? 0 : s.color, "balance", c.gems, "version", r.version);
    }

    private static JSONObject el(int id, Object content) {
        return o("id", id, "content", content);
    }

    private static String msg(JSONObject... elements) {
        return o("cmd", 3, "result", 1, "cmds", arr((Object[]) elements)).toString();
    }

    private void broadcast(State.Room r, JSONObject... elements) {
        String text = msg(elements);
        for (WebSocket w : members(r.id)) send(w, text);
    }

    private void sendTo(int cid, State.Room r, String text) {
        for (WebSocket w : members(r.id)) if (joined.get(w).cid == cid) send(w, text);
    }

    /** A connection may be closing while a message is sent; that message is dropped. */
    private void send(WebSocket w, String text) {
        outbox.execute(() -> {
            try {
                w.send(text);
            } catch (RuntimeException e) {
                // closed meanwhile
            }
        });
    }

    @Override
    public void stop(int timeout) throws InterruptedException {
        super.stop(timeout);
        outbox.shutdown();
    }

    private static String seconds() {
        return String.format(java.util.Locale.ROOT, "%.3f", System.currentTimeMillis() / 1000.0);
    }
}
