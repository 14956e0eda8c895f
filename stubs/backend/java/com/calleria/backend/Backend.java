// Stands in for the app's own server (the customer app's REST API and its Socket.IO server), which
// can't be had: the replacement answers every call the app makes in the shape the app reads, from
// the in-memory Store. REST on com.sun.net.httpserver, Socket.IO on netty-socketio, both on
// 127.0.0.1 only.
//
// Run:   java com.calleria.backend.Backend [httpPort [socketPort]]     (defaults 3000 3001)
// Tests: Backend b = Backend.start(0, 0); ... b.httpPort(), b.socketPort(), b.baseUrl(),
//        b.socketUrl(), b.store(), b.setBilling(...); b.stop();
package com.calleria.backend;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.netty.channel.ChannelFuture;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Every HTTP call goes through exchange. It splits the path into its non-empty segments, reads the
 * whole body and, while holding the Store's monitor, lets route pick a handler by method, first
 * segment and segment count. A handler either returns a Reply or throws a Refusal; exchange writes
 * either one as JSON or raw bytes, and turns any other RuntimeException into a 500. Routes that
 * need a signed-in customer resolve the caller through auth from the bearer token. The Socket.IO
 * side has one listener, "init", which puts a connection into a per-user room; findDriver is the
 * one handler that sends an event into such a room.
 */
public class Backend {

    /**
     * Billing: decides whether a payment goes through. The server declines every payment unless
     * test code sets a Billing that approves ({@link #setBilling}).
     */
    public interface Billing {
        /**
         * checkout calls this only after it has found the card among the caller's saved cards and
         * checked that the amount is above zero. Returning false makes checkout answer 402.
         */
        boolean charge(Store.Customer customer, Store.Card card, double amount);
    }

    /**
     * This is the starting hook, and setBilling falls back to it on null. It refuses every charge,
     * so checkout answers 402 until another Billing is installed.
     */
    public static final Billing DECLINE_ALL = new Billing() {
        @Override
        public boolean charge(Store.Customer customer, Store.Card card, double amount) {
            return false;
        }
    };

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * This holds all server state. exchange runs every HTTP handler while holding this object's
     * monitor, so handlers never overlap one another.
     */
    private final Store store = new Store();
    /**
     * The field is volatile because setBilling may run on a test thread while HTTP handler threads
     * read it in checkout.
     */
    private volatile Billing billing = DECLINE_ALL;
    private HttpServer http;
    private SocketIOServer socket;
    /**
     * These are the ports actually bound, written by startHttp and startSocket. When 0 was
     * requested, they hold the free port the system chose.
     */
    private int httpPort;
    private int socketPort;

    private Backend() {
    }

    /** Starts both servers on 127.0.0.1; a port of 0 takes a free one (see httpPort/socketPort). */
    public static Backend start(int httpPort, int socketPort) throws IOException {
        Backend backend = new Backend();
        backend.startSocket(socketPort);
        // The socket server is already running at this point. If the HTTP bind fails, for example
        // on a taken port, the socket server is stopped before the error is rethrown, so no
        // listener stays open.
        try {
            backend.startHttp(httpPort);
        } catch (IOException | RuntimeException e) {
            backend.socket.stop();
            throw e;
        }
        return backend;
    }

    public void stop() {
        // A delay of 0 closes the HTTP server at once, without waiting for exchanges still in
        // progress.
        http.stop(0);
        socket.stop();
    }

    public int httpPort() {
        return httpPort;
    }

    public int socketPort() {
        return socketPort;
    }

    /** The REST address as the app's RequestURL.BASE_URL takes it (ends with "/"). */
    public String baseUrl() {
        return "http://127.0.0.1:" + httpPort + "/";
    }

    /** The Socket.IO address as the app's RequestURL.SOCKET_URL takes it. */
    public String socketUrl() {
        return "http://127.0.0.1:" + socketPort;
    }

    public Store store() {
        return store;
    }

    public void setBilling(Billing billing) {
        // Passing null restores DECLINE_ALL, so checkout never sees a null hook.
        this.billing = billing == null ? DECLINE_ALL : billing;
    }

    public static void main(String[] args) throws Exception {
        // Ports are parsed with Integer.parseInt, so a non-numeric argument ends main with
        // NumberFormatException. A value of 0 asks for any free port.
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 3000;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 3001;
        final Backend backend = start(httpPort, socketPort);
        // main waits on this latch. The shutdown hook, run on Ctrl-C or normal JVM exit, stops
        // both servers and then releases it.
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            backend.stop();
            stopped.countDown();
        }));
        System.out.println("Backend replacement: REST " + backend.baseUrl() + ", Socket.IO " + backend.socketUrl()
                + " (drivers: " + backend.store.drivers().size() + "; Ctrl-C stops)");
        stopped.await();
    }

    // ---------------------------------------------------------------- Socket.IO

    private void startSocket(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        SocketConfig socketConfig = new SocketConfig();
        // SO_REUSEADDR lets a restarted server bind the same port while the old connection still
        // lingers in TIME_WAIT.
        socketConfig.setReuseAddress(true);
        config.setSocketConfig(socketConfig);
        socket = new SocketIOServer(config);
        // "init" {id, role}: the connection joins the room of that user, where their events go
        socket.addEventListener("init", Map.class, new DataListener<Map>() {
            @Override
            public void onData(SocketIOClient client, Map data, AckRequest ack) {
                Object id = data.get("id");
                Object role = data.get("role");
                // The room name is role and id joined by a colon: role "customer" and id "42" give
                // "customer:42", the room findDriver sends to. A missing key gives "null" in the
                // name.
                client.joinRoom(role + ":" + id);
                // The ack is sent only when the client asked for one with its emit.
                if (ack.isAckRequested()) {
                    ack.sendAckData(map("success", true, "message", "Initialized"));
                }
            }
        });
        // syncUninterruptibly blocks until the bind has finished, so socketPort is known by the
        // time start returns. A failed bind is rethrown with its cause.
        io.netty.util.concurrent.Future<Void> started = socket.startAsync().syncUninterruptibly();
        if (!started.isSuccess()) {
            throw new IllegalStateException("Socket.IO server didn't start on port " + port, started.cause());
        }
        // For port 0, the real port is read from the bound channel's local address. If the future
        // is not a ChannelFuture, the requested port is kept as it is.
        socketPort = started instanceof ChannelFuture
                ? ((InetSocketAddress) ((ChannelFuture) started).channel().localAddress()).getPort()
                : port;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void startHttp(int port) throws IOException {
        // A backlog of 0 lets the system choose the length of the connection queue.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // A single context on "/" receives every path; all dispatching happens in route.
        http.createContext("/", this::exchange);
        http.start();
        // This reads back the bound port, which differs from the argument when 0 was given.
        httpPort = http.getAddress().getPort();
    }

    /** An answer: a status and a JSON body, or raw bytes. */
    private static final class Reply {
        final int status;
        final Object json;
        /**
         * When raw is set, exchange sends these bytes with rawType as the Content-Type and ignores
         * json.
         */
        final byte[] raw;
        final String rawType;

        Reply(int status, Object json) {
            this(status, json, null, null);
        }

        Reply(int status, Object json, byte[] raw, String rawType) {
            this.status = status;
            this.json = json;
            this.raw = raw;
            this.rawType = rawType;
        }
    }

    /** Ends a call early with an error reply. */
    private static final class Refusal extends RuntimeException {
        final Reply reply;

        Refusal(int status, Object json) {
            // The four-argument super call turns off suppression and stack-trace capture, so
            // throwing a Refusal is cheap. It serves as control flow and carries its finished
            // Reply.
            super(null, null, false, false);
            reply = new Reply(status, json);
        }
    }

    private static Reply ok(Object json) {
        return new Reply(200, json);
    }

    private static Refusal refuse(int status, String message) {
        // Every refusal made here has the body {"success": false, "message": ...}.
        return new Refusal(status, map("success", false, "message", message));
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            // Empty segments are dropped, so "/customers//login/" and "/customers/login" route the
            // same way.
            List<String> parts = new ArrayList<>();
            for (String p : path.split("/")) {
                if (!p.isEmpty()) {
                    parts.add(p);
                }
            }
            // The body is read in full before routing, whatever the method.
            byte[] body = ex.getRequestBody().readAllBytes();
            // Holding the store's monitor serialises all handlers, so a handler's reads and writes
            // of Store objects are not interleaved with another request's.
            synchronized (store) {
                reply = route(ex, ex.getRequestMethod(), parts, body);
            }
        } catch (Refusal r) {
            // Refusal is itself a RuntimeException, so its catch must come before the general one.
            // Otherwise every refusal would turn into a 500.
            reply = r.reply;
        } catch (RuntimeException e) {
            // Other runtime failures become a 500 carrying the exception's text. An example is a
            // parcels entry that is not an object, where getAsJsonObject throws.
            reply = new Reply(500, map("success", false, "message", "Server error: " + e));
        }
        byte[] out;
        if (reply.raw != null) {
            out = reply.raw;
            ex.getResponseHeaders().set("Content-Type", reply.rawType);
        } else {
            out = GSON.toJson(reply.json).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        // HttpExchange would treat a length of 0 as chunked. out is never empty here: JSON is at
        // least {}, and empty uploads are refused before they are stored.
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * The switch key is the method plus the first segment. PUT /customers/42/fcm-token gives "PUT
     * customers" with n 3 and calls fcmToken("42", body). A case whose patterns don't fit breaks
     * out to the 404 at the end.
     */
    private Reply route(HttpExchange ex, String method, List<String> p, byte[] body) {
        String first = p.isEmpty() ? "" : p.get(0);
        int n = p.size();
        switch (method + " " + first) {
            case "POST customers":
                if (n == 2 && p.get(1).equals("check-phone")) return checkPhone(json(body));
                if (n == 2 && p.get(1).equals("login")) return login(json(body));
                if (n == 2 && p.get(1).equals("social-login")) return socialLogin(json(body));
                if (n == 2 && p.get(1).equals("signup")) return signUp(json(body));
                // Java evaluates arguments left to right, so auth runs before json. A missing
                // token therefore gives 401 even when the body is also bad.
                if (n == 2 && p.get(1).equals("verify-password")) return verifyPassword(auth(ex), json(body));
                if (n == 2 && p.get(1).equals("favourite-addresses")) return addFavourite(auth(ex), json(body));
                break;
            case "PUT customers":
                // This route takes the customer id from the path and reads no token.
                if (n == 3 && p.get(2).equals("fcm-token")) return fcmToken(p.get(1), json(body));
                if (n == 2 && p.get(1).equals("password")) return updatePassword(json(body));
                if (n == 2 && p.get(1).equals("email")) return updateEmail(auth(ex), json(body));
                if (n == 2 && p.get(1).equals("phone")) return updatePhone(auth(ex), json(body));
                if (n == 2 && p.get(1).equals("address")) return updateAddress(auth(ex), json(body));
                if (n == 2 && p.get(1).equals("language")) return changeLanguage(auth(ex), json(body));
                if (n == 2 && p.get(1).equals("picture")) return updatePicture(auth(ex), json(body));
                break;
            case "DELETE customers":
                if (n == 3 && p.get(1).equals("favourite-addresses")) return removeFavourite(auth(ex), p.get(2));
                break;
            case "POST queries":
                // Support queries need no token; name, email and phone are optional, while title
                // and message are required.
                if (n == 1) return postQuery(json(body));
                break;
            case "GET cards":
                if (n == 1) return cards(auth(ex));
                break;
            case "POST cards":
                if (n == 1) return addCard(auth(ex), json(body));
                break;
            case "DELETE cards":
                if (n == 2) return deleteCard(auth(ex), p.get(1));
                break;
            case "POST payments":
                if (n == 2 && p.get(1).equals("checkout")) return checkout(auth(ex), json(body));
                break;
            case "GET shipments":
                if (n == 1) return shipments(auth(ex));
                break;
            case "POST shipments":
                if (n == 1) return addOrder(auth(ex), json(body));
                // The shipment id comes from the path, and this route reads no token.
                if (n == 3 && p.get(2).equals("find-driver")) return findDriver(p.get(1));
                break;
            case "GET drivers":
                if (n == 2) return driver(auth(ex), p.get(1));
                break;
            case "POST uploads":
                // upload gets the exchange itself because it needs the Content-Type header.
                if (n == 1) return upload(ex, body);
                break;
            case "GET uploads":
                if (n == 2) return servedUpload(p.get(1));
                break;
            default:
                break;
        }
        throw refuse(404, "Not found: " + method + " /" + String.join("/", p));
    }

    /** The customer whose token the Authorization header carries ("Bearer <token>"). */
    private Store.Customer auth(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        // Only the exact, case-sensitive prefix "Bearer " is accepted, and the rest is trimmed.
        // Any other header counts as no token, which gives the message "No token provided".
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
        Store.Customer customer = store.customerByToken(token);
        if (customer == null) {
            throw refuse(401, token == null ? "No token provided" : "Invalid token");
        }
        return customer;
    }

    private static JsonObject json(byte[] body) {
        try {
            // A body that is empty, malformed or not a JSON object, such as an array, ends in the
            // 400 below.
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (JsonParseException ignored) {
            // refused below
        }
        throw refuse(400, "The body must be a JSON object");
    }

    /**
     * Returns null for a missing key, a JSON null or a null object. A number or boolean comes back
     * as text (12.5 as "12.5"), and an array or object is refused with 400.
     */
    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonPrimitive()) {
            throw refuse(400, key + " must be a value");
        }
        return e.getAsString();
    }

    private static String required(JsonObject o, String key) {
        String value = str(o, key);
        // The value is trimmed, so "  " counts as missing and " abc " is stored as "abc".
        if (value == null || value.trim().isEmpty()) {
            throw refuse(400, key + " is required");
        }
        return value.trim();
    }

    private static double number(JsonObject o, String key) {
        String value = required(o, key);
        try {
            // Both 48.1 and "48.1" are accepted, because required first yields the text. An absent
            // key is refused as required rather than as not a number.
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw refuse(400, key + " must be a number");
        }
    }

    /** A JSON object from key, value pairs (nulls left out). */
    static Map<String, Object> map(Object... kv) {
        // kv must hold key, value pairs, so its length must be even. The LinkedHashMap keeps the
        // keys in the order given, and that order appears in the JSON.
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            // A pair with a null value is skipped, so map("a", null, "b", 1) gives {"b": 1}.
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    // ---------------------------------------------------------------- shapes the app reads

    private static Map<String, Object> address(Store.Address a) {
        return a == null ? null : map("address", a.address, "lat", a.lat, "lng", a.lng);
    }

    /** The customer as login ("user") and address calls ("customer") answer it; unset addresses are left out. */
    private static Map<String, Object> customerJson(Store.Customer c) {
        List<Object> favourites = new ArrayList<>();
        for (Store.FavouriteAddress f : c.favouriteAddresses) {
            favourites.add(map("_id", f.id, "address", f.address, "lat", f.lat, "lng", f.lng));
        }
        return map("_id", c.id, "firstName", c.firstName, "lastName", c.lastName, "email", c.email,
                "phone", c.phone, "password", c.passwordHash, "picture", c.picture, "role", c.role,
                "blocked", c.blocked, "userToken", c.fcmToken, "language", c.language,
                "homeAddress", address(c.homeAddress), "officeAddress", address(c.officeAddress),
                "billingAddress", address(c.billingAddress), "favouriteAddresses", favourites,
                "createdAt", c.createdAt);
    }

    private Map<String, Object> loginReply(Store.Customer c, String message) {
        // The token comes from store.issueToken at each login or sign-up. user_token is true only
        // when a non-empty FCM token is already stored.
        return map("success", true, "message", message, "token", store.issueToken(c),
                "user_token", c.fcmToken != null && !c.fcmToken.isEmpty(), "user", customerJson(c));
    }

    private String pictureUrl(Store.Driver d) {
        // An empty picture name gives "" instead of a URL. Any other name becomes a URL that GET
        // /uploads/<name> serves.
        return d.picture.isEmpty() ? "" : baseUrl() + "uploads/" + d.picture;
    }

    private Map<String, Object> driverJson(Store.Driver d) {
        return map("_id", d.id, "firstName", d.firstName, "lastName", d.lastName, "phone", d.phone,
                "picture", pictureUrl(d));
    }

    private static Map<String, Object> vehicleJson(Store.Vehicle v) {
        return map("_id", v.id, "model", v.model, "color", v.color, "plate", v.plate);
    }

    /** Null for no address, so that the key is left out. */
    private static Map<String, Object> place(Store.Address a) {
        return a == null ? null : map("formatted_address", a.address, "coordinates", map("lat", a.lat, "lng", a.lng));
    }

    /** A shipment as MyDeliveriesActivity reads it. */
    private Map<String, Object> shipmentJson(Store.Shipment s) {
        List<Object> parcels = new ArrayList<>();
        for (Store.Parcel p : s.parcels) {
            parcels.add(map("parcel_type", p.type, "amount", p.amount));
        }
        Store.Customer c = store.customer(s.customerId);
        // When the customer is no longer in the store, the shipment still names them by _id alone.
        Map<String, Object> customer = c == null ? map("_id", s.customerId)
                : map("_id", c.id, "firstName", c.firstName, "lastName", c.lastName, "phone", c.phone, "email", c.email);
        return map("_id", s.id, "shipment_code", s.code, "shipment_type", s.type, "parcels", parcels,
                "location", map("start", place(s.start), "end", place(s.end),
                        "distance", map("value", String.valueOf(s.distance))),
                "receiver", map("name", s.receiverName, "phone", s.receiverPhone),
                "customerId", customer, "status", s.status, "driverId", s.driverId,
                "pickup_date", s.pickupDate, "pickup_time", s.pickupTime, "total_price", s.totalPrice,
                "paymentIntentId", s.paymentIntentId,
                "customerRating", s.customerRating == null ? null : map("rating", s.customerRating),
                "createdAt", s.createdAt);
    }

    private static Map<String, Object> cardJson(Store.Card card) {
        // Cards are answered as payment_method objects, with brand and last4 under "card".
        return map("id", card.id, "object", "payment_method", "card", map("brand", card.brand, "last4", card.last4));
    }

    // ---------------------------------------------------------------- sign-in and account

    private Reply checkPhone(JsonObject b) {
        String role = store.roleOfPhone(required(b, "phone"));
        if (role == null) {
            // An unknown phone is not an error: the answer is 200 with success true and found
            // false.
            return ok(map("success", true, "message", "Phone number not found", "found", false));
        }
        return ok(map("success", true, "message", "Phone number found", "found", true, "role", role));
    }

    private Reply login(JsonObject b) {
        Store.Customer c = store.customerByPhone(required(b, "phone"));
        if (c == null) {
            throw refuse(404, "Customer not found");
        }
        // The checks run in this order: a missing customer gives 404, then a wrong password gives
        // 401, then a blocked profile gives 403. A blocked customer who types a wrong password
        // therefore sees 401.
        if (!c.passwordIs(str(b, "password"))) {
            throw refuse(401, "incorrect password");
        }
        if (c.blocked) {
            throw refuse(403, "Your profile is currently blocked");
        }
        return ok(loginReply(c, "Logged In"));
    }

    private Reply socialLogin(JsonObject b) {
        // This sign-in matches by email alone and reads no password.
        Store.Customer c = store.customerByEmail(required(b, "email"));
        if (c == null) {
            throw refuse(404, "Email not found");
        }
        if (c.blocked) {
            throw refuse(403, "Your profile is currently blocked");
        }
        return ok(loginReply(c, "Logged In"));
    }

    private Reply signUp(JsonObject b) {
        String firstName = required(b, "firstName");
        String lastName = required(b, "lastName");
        String email = required(b, "email");
        String password = required(b, "password");
        String phone = required(b, "phone");
        // Phone uniqueness is checked through roleOfPhone, whereas email uniqueness is checked
        // only among customers.
        if (store.roleOfPhone(phone) != null) {
            throw refuse(409, "Phone number already exists");
        }
        if (store.customerByEmail(email) != null) {
            throw refuse(409, "Email already exists");
        }
        Store.Customer c = store.addCustomer(phone, password, firstName, lastName, email);
        // A sign-up answers 201 with the same body as a login, so the new customer is signed in at
        // once.
        return new Reply(201, loginReply(c, "Signed Up"));
    }

    private Reply fcmToken(String customerId, JsonObject b) {
        Store.Customer c = store.customer(customerId);
        if (c == null) {
            throw refuse(404, "Customer not found");
        }
        // The stored FCM token is replaced outright; from then on loginReply reports user_token
        // true.
        c.fcmToken = required(b, "userToken");
        return ok(map("success", true, "message", "Token saved"));
    }

    private Reply verifyPassword(Store.Customer c, JsonObject b) {
        if (!c.passwordIs(str(b, "password"))) {
            // A wrong password here gives 400, whereas login answers 401 for the same case.
            throw refuse(400, "incorrect password");
        }
        return ok(map("success", true, "message", "Password verified"));
    }

    private Reply updatePassword(JsonObject b) {
        String phone = required(b, "phone");
        String password = required(b, "password");
        Store.Customer c = store.customerByPhone(phone);
        if (c == null) {
            // This refusal carries "error": true in addition to success false, a key that refuse()
            // does not add.
            throw new Refusal(404, map("success", false, "error", true, "message", "Customer not found"));
        }
        c.setPassword(password);
        return ok(map("success", true, "error", false, "message", "Password updated"));
    }

    private Reply updateEmail(Store.Customer c, JsonObject b) {
        String email = required(b, "email");
        Store.Customer owner = store.customerByEmail(email);
        // A customer may resubmit their own email; only another owner counts as a conflict.
        if (owner != null && owner != c) {
            // The conflict is answered with status 200, success false and found true, not with an
            // error status.
            return ok(map("success", false, "found", true, "message", "Email already exists"));
        }
        c.email = email;
        return ok(map("success", true, "found", false, "message", "Email updated", "user", customerJson(c)));
    }

    private Reply updatePhone(Store.Customer c, JsonObject b) {
        String phone = required(b, "phone");
        // Keeping one's own number passes; any other number already in use by any role gives 409.
        if (!phone.equals(c.phone) && store.roleOfPhone(phone) != null) {
            throw refuse(409, "Phone number already exists");
        }
        c.phone = phone;
        return ok(map("success", true, "message", "Phone number updated", "user", customerJson(c)));
    }

    private Reply changeLanguage(Store.Customer c, JsonObject b) {
        c.language = required(b, "language");
        return ok(map("success", true, "message", "Language updated", "language", c.language));
    }

    private Reply updatePicture(Store.Customer c, JsonObject b) {
        c.picture = required(b, "picture");
        return ok(map("success", true, "message", "Picture updated", "user", customerJson(c)));
    }

    // ---------------------------------------------------------------- addresses

    private Reply updateAddress(Store.Customer c, JsonObject b) {
        boolean any = false;
        for (String key : new String[]{"homeAddress", "officeAddress", "billingAddress"}) {
            // A key that is absent or not an object is skipped. Addresses are assigned as the loop
            // goes, so a refusal on a later key leaves earlier ones already changed.
            if (b.has(key) && b.get(key).isJsonObject()) {
                JsonObject a = b.getAsJsonObject(key);
                Store.Address address = new Store.Address(required(a, "address"), number(a, "lat"), number(a, "lng"));
                if (key.equals("homeAddress")) c.homeAddress = address;
                if (key.equals("officeAddress")) c.officeAddress = address;
                if (key.equals("billingAddress")) c.billingAddress = address;
                any = true;
            }
        }
        if (!any) {
            throw refuse(400, "homeAddress, officeAddress or billingAddress is required");
        }
        return ok(map("success", true, "message", "Address updated", "customer", customerJson(c)));
    }

    private Reply addFavourite(Store.Customer c, JsonObject b) {
        c.favouriteAddresses.add(new Store.FavouriteAddress(required(b, "address"), number(b, "lat"), number(b, "lng")));
        return ok(map("success", true, "message", "Favourite address added", "customer", customerJson(c)));
    }

    private Reply removeFavourite(Store.Customer c, String id) {
        // removeIf drops every favourite with that id, and 404 is returned only when none matched.
        if (!c.favouriteAddresses.removeIf(f -> f.id.equals(id))) {
            throw refuse(404, "Favourite address not found");
        }
        return ok(map("success", true, "message", "Favourite address removed", "customer", customerJson(c)));
    }

    // ---------------------------------------------------------------- support, uploads

    private Reply postQuery(JsonObject b) {
        Store.Query q = new Store.Query();
        q.name = str(b, "name");
        q.email = str(b, "email");
        q.phone = str(b, "phone");
        q.title = required(b, "title");
        q.message = required(b, "message");
        store.addQuery(q);
        return new Reply(201, map("success", true, "message", "Query submitted"));
    }

    private Reply upload(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        // Matching is by prefix, so "image/png; charset=binary" passes. The type is stored reduced
        // to "image/png" or "image/jpeg".
        if (type == null || !(type.startsWith("image/png") || type.startsWith("image/jpeg"))) {
            throw refuse(415, "Send a PNG or JPEG image");
        }
        if (body.length == 0) {
            throw refuse(400, "The image is empty");
        }
        String name = store.addUpload(body, type.startsWith("image/png") ? "image/png" : "image/jpeg");
        return ok(map("success", true, "message", "uploaded", "url", baseUrl() + "uploads/" + name));
    }

    private Reply servedUpload(String name) {
        Store.Upload upload = store.upload(name);
        if (upload == null) {
            throw refuse(404, "No such file");
        }
        // A raw reply skips JSON encoding and sends the stored bytes with their stored content
        // type.
        return new Reply(200, null, upload.data, upload.contentType);
    }

    // ---------------------------------------------------------------- cards and payment

    private Reply cards(Store.Customer c) {
        List<Object> data = new ArrayList<>();
        for (Store.Card card : store.cards(c)) {
            data.add(cardJson(card));
        }
        // The cards are wrapped as {"object": "list", "data": [...]} under "cards".
        return ok(map("success", true, "message", "Cards", "cards", map("object", "list", "data", data)));
    }

    /**
     * Saves the card a card token stands for. A token names its card as tok_<brand>_<last4>_...
     * (as the Stripe stand-in makes them); for any other token brand and digits are unknown.
     */
    private Reply addCard(Store.Customer c, JsonObject b) {
        String token = required(b, "token");
        String[] parts = token.split("_");
        String brand = "Card";
        String last4 = "????";
        // "tok_visa_4242_x" splits into tok, visa, 4242, x and gives brand "Visa" and last4
        // "4242". "tok_visa" has too few parts and keeps "Card" and "????".
        if (parts.length >= 3 && parts[0].equals("tok") && !parts[1].isEmpty() && parts[2].matches("\\d{4}")) {
            brand = Character.toUpperCase(parts[1].charAt(0)) + parts[1].substring(1);
            last4 = parts[2];
        }
        Store.Card card = store.addCard(c, brand, last4);
        return new Reply(201, map("success", true, "message", "Card added", "card", cardJson(card)));
    }

    private Reply deleteCard(Store.Customer c, String id) {
        for (Store.Card card : store.cards(c)) {
            if (card.id.equals(id)) {
                store.removeCard(card);
                return ok(map("success", true, "message", "Card deleted"));
            }
        }
        throw refuse(404, "Card not found");
    }

    /** Charges a saved card; declined unless the Billing hook approves. */
    private Reply checkout(Store.Customer c, JsonObject b) {
        // cardToken carries the id of a card saved through addCard, not a card token. If ids
        // repeat, the loop keeps the last match.
        String cardId = required(b, "cardToken");
        double amount = number(b, "amount");
        Store.Card card = null;
        for (Store.Card saved : store.cards(c)) {
            if (saved.id.equals(cardId)) {
                card = saved;
            }
        }
        // A missing card, an amount of 0 or less, and a refused charge all give 402. The && chain
        // asks billing only when the card exists and the amount is positive.
        if (card == null || amount <= 0 || !billing.charge(c, card, amount)) {
            throw refuse(402, "Payment declined");
        }
        Store.Payment payment = store.addPayment(c, card, amount);
        // The currency in the answer is always "eur"; the amount is echoed as given.
        return ok(map("success", true, "message", "Payment status", "result",
                map("id", payment.id, "client_secret", payment.clientSecret, "amount", amount,
                        "currency", "eur", "status", "succeeded")));
    }

    // ---------------------------------------------------------------- shipments and drivers

    private Reply shipments(Store.Customer c) {
        List<Store.Shipment> list = store.shipments(c);
        // Shipments are answered in the reverse of the order store.shipments gives them.
        Collections.reverse(list);
        List<Object> result = new ArrayList<>();
        for (Store.Shipment s : list) {
            result.add(shipmentJson(s));
        }
        return ok(map("success", true, "message", "Shipments", "shipments", result));
    }

    private static Store.Address location(JsonObject order, String key) {
        if (!order.has(key) || !order.get(key).isJsonObject()) {
            throw refuse(400, key + " is required");
        }
        JsonObject l = order.getAsJsonObject(key);
        return new Store.Address(required(l, "address"), number(l, "lat"), number(l, "lng"));
    }

    /** An order as the app's Order serialises it; an urgent one must name a payment of this customer. */
    private Reply addOrder(Store.Customer c, JsonObject o) {
        Store.Shipment s = new Store.Shipment();
        s.type = required(o, "shipment_type");
        if (!s.type.equals("urgent") && !s.type.equals("future")) {
            throw refuse(400, "shipment_type must be urgent or future");
        }
        s.customerId = c.id;
        if (o.has("parcels") && o.get("parcels").isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray("parcels")) {
                JsonObject p = e.getAsJsonObject();
                // Sizes are lowercased, and quantities are cut to an int, so 2.7 becomes 2.
                s.parcels.add(new Store.Parcel(required(p, "size").toLowerCase(), (int) number(p, "quantity")));
            }
        }
        if (s.parcels.isEmpty()) {
            throw refuse(400, "parcels are required");
        }
        s.start = location(o, "startLocation");
        s.end = location(o, "endLocation");
        // distance is optional and defaults to 0; when present, it must be a number.
        s.distance = o.has("distance") ? number(o, "distance") : 0;
        JsonObject receiver = o.has("receiver") && o.get("receiver").isJsonObject() ? o.getAsJsonObject("receiver") : null;
        // A missing or non-object receiver leaves receiver null; str accepts null, so this reports
        // "name is required" with 400.
        s.receiverName = required(receiver, "name");
        s.receiverPhone = required(receiver, "phone");
        String pickupDate = str(o, "pickupDate");
        String pickupTime = str(o, "pickupTime");
        // An empty pickup date or time falls back to createdAt. The date is its first ten
        // characters and the time characters 11 to 15, which expects createdAt to start with a
        // date, a separator and HH:mm.
        s.pickupDate = pickupDate == null || pickupDate.isEmpty() ? s.createdAt.substring(0, 10) : pickupDate;
        s.pickupTime = pickupTime == null || pickupTime.isEmpty() ? s.createdAt.substring(11, 16) : pickupTime;
        s.totalPrice = number(o, "totalPrice");
        if (s.type.equals("urgent")) {
            // A missing paymentIntentId is looked up as the empty string.
            Store.Payment payment = store.payment(str(o, "paymentIntentId") == null ? "" : str(o, "paymentIntentId"));
            // The payment must exist and belong to the caller; future shipments skip this check.
            if (payment == null || !payment.customerId.equals(c.id)) {
                throw refuse(402, "Payment required");
            }
            s.paymentIntentId = payment.id;
        }
        store.addShipment(s);
        return new Reply(201, map("success", true, "message", "Shipment created", "shipment", shipmentJson(s)));
    }

    /**
     * Assigns the first free driver to the shipment, marks it accepted and tells the customer's
     * socket ("customer-accepted-order"); with no free driver the shipment is unavailable and the
     * answer says success false.
     */
    private Reply findDriver(String shipmentId) {
        Store.Shipment s = store.shipment(shipmentId);
        if (s == null) {
            throw refuse(404, "Shipment not found");
        }
        Store.Driver driver = s.driverId == null ? null : store.driver(s.driverId);
        if (driver == null) {
            // Without a driver, only a "posted" shipment may search. An "unavailable" shipment
            // therefore gets 409 on a second attempt.
            if (!s.status.equals("posted")) {
                throw refuse(409, "Shipment is " + s.status);
            }
            driver = store.freeDriver();
            if (driver == null) {
                s.status = "unavailable";
                return ok(map("success", false, "message", "No driver available"));
            }
            // The driver is marked busy and linked to the shipment before the event is built, so
            // the event already shows status "accepted" and the driverId.
            driver.busy = true;
            s.driverId = driver.id;
            s.status = "accepted";
            Map<String, Object> event = map("shipment", shipmentJson(s), "driver", driverJson(driver),
                    "vehicle", vehicleJson(driver.vehicle));
            // The room name matches the one "init" builds for role "customer", so only that
            // customer's connections receive the event.
            socket.getRoomOperations("customer:" + s.customerId).sendEvent("customer-accepted-order", event);
        }
        // A shipment that already has a driver skips the search: it gets the same driver again,
        // and no new socket event is sent.
        return ok(map("success", true, "message", "Driver found", "shipment", shipmentJson(s),
                "driver", driverJson(driver), "vehicle", vehicleJson(driver.vehicle)));
    }

    private Reply driver(Store.Customer caller, String id) {
        Store.Driver d = store.driver(id);
        if (d == null) {
            throw refuse(404, "Driver not found");
        }
        // Driver and vehicle are answered in the same shapes findDriver uses.
        return ok(map("success", true, "message", "Driver", "driver", driverJson(d), "vehicle", vehicleJson(d.vehicle)));
    }
}
