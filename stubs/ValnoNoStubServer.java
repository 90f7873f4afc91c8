/*
 * STAND-IN, not the real servers: one small local HTTP server that plays the three outside
 * servers the app talks to, so that its jobs run on this machine.
 *   POST /api/email-listener/manual-verify  the UPI gateway: marks a pending order paid
 *   POST /webhook                           a custom JSON webhook: checks the secret, prints the event
 *   POST /api/send-message                  the WAPI WhatsApp server: checks the key, prints the message
 * Run: java stubs/ValnoNoStubServer.java [--port 5000] [--token T] [--orders ID:AMOUNT,...]
 *                                        [--webhook-secret S] [--wapi-key K]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ValnoNoStubServer {

    static String token = "";
    static String webhookSecret = "";
    static String wapiKey = "";
    /** Pending orders, id to amount; a paid one is removed. */
    static final Map<String, Double> pendingOrders = new LinkedHashMap<>();
    static final Set<String> usedUtrs = new HashSet<>();

    public static void main(String[] args) throws IOException {
        int port = 5000;
        for (int i = 0; i + 1 < args.length; i += 2) {
            String value = args[i + 1];
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(value);
                case "--token" -> token = value;
                case "--webhook-secret" -> webhookSecret = value;
                case "--wapi-key" -> wapiKey = value;
                case "--orders" -> {
                    for (String order : value.split(",")) {
                        String[] parts = order.split(":");
                        pendingOrders.put(parts[0], Double.parseDouble(parts[1]));
                    }
                }
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/email-listener/manual-verify", ex -> handle(ex, ValnoNoStubServer::gateway));
        server.createContext("/webhook", ex -> handle(ex, ValnoNoStubServer::webhook));
        server.createContext("/api/send-message", ex -> handle(ex, ValnoNoStubServer::wapi));
        server.start();
        System.out.println("Stand-in listening on http://127.0.0.1:" + port + " pending orders " + pendingOrders);
    }

    interface Handler {
        Object[] answer(HttpExchange ex, Map<String, Object> body);
    }

    static synchronized void handle(HttpExchange ex, Handler handler) throws IOException {
        Object[] answer;
        if (!"POST".equals(ex.getRequestMethod())) {
            answer = new Object[] {405, "only POST"};
        } else {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> body;
            try {
                body = parseObject(text);
                answer = handler.answer(ex, body);
            } catch (IllegalArgumentException e) {
                answer = new Object[] {400, "bad JSON: " + e.getMessage()};
            }
        }
        int code = (Integer) answer[0];
        String json = "{\"status\":\"" + (code < 300 ? "success" : "error") + "\",\"message\":\"" + escape((String) answer[1]) + "\"}";
        System.out.println(ex.getRequestURI().getPath() + " -> " + code + " " + answer[1]);
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
    }

    static Object[] gateway(HttpExchange ex, Map<String, Object> body) {
        String userToken = String.valueOf(body.getOrDefault("user_token", ""));
        if (!token.isEmpty() && !token.equals(bearer(ex)) && !token.equals(userToken)) {
            return new Object[] {401, "invalid merchant token"};
        }
        String utr = String.valueOf(body.getOrDefault("utr", ""));
        if (usedUtrs.contains(utr)) {
            return new Object[] {409, "UTR " + utr + " already used"};
        }
        double amount = body.get("amount") instanceof Number n ? n.doubleValue() : -1;
        String orderId = (String) body.get("order_id");
        String match = null;
        for (Map.Entry<String, Double> order : pendingOrders.entrySet()) {
            boolean fits = orderId != null ? order.getKey().equals(orderId) : Math.abs(order.getValue() - amount) < 0.005;
            if (fits) {
                match = order.getKey();
                break;
            }
        }
        if (match == null) {
            return new Object[] {404, "no pending order for " + (orderId != null ? "order " + orderId : "Rs. " + amount)};
        }
        pendingOrders.remove(match);
        usedUtrs.add(utr);
        return new Object[] {200, "order " + match + " PAID by " + body.get("sender") + " via " + body.get("app_name") + " (UTR " + utr + ")"};
    }

    static Object[] webhook(HttpExchange ex, Map<String, Object> body) {
        if (!webhookSecret.isEmpty()) {
            String header = ex.getRequestHeaders().getFirst("X-ValnoNo-Secret");
            if (!webhookSecret.equals(header) && !webhookSecret.equals(bearer(ex))) {
                return new Object[] {401, "invalid webhook secret"};
            }
        }
        return new Object[] {200, "event " + body.get("event") + " received: " + body};
    }

    static Object[] wapi(HttpExchange ex, Map<String, Object> body) {
        if (!wapiKey.equals(bearer(ex))) {
            return new Object[] {401, "invalid API key"};
        }
        Object number = body.get("number");
        Object message = body.get("message");
        if (number == null || message == null || number.toString().isBlank() || message.toString().isBlank()) {
            return new Object[] {400, "number and message are required"};
        }
        System.out.println("WhatsApp to " + number + ":\n" + message);
        return new Object[] {200, "message queued to " + number};
    }

    // --- A reader for the flat JSON objects that the app sends: strings, numbers, booleans, null ---

    static Map<String, Object> parseObject(String text) {
        int[] pos = {skip(text, 0)};
        expect(text, pos, '{');
        Map<String, Object> map = new HashMap<>();
        if (peek(text, pos) == '}') {
            pos[0]++;
            return map;
        }
        while (true) {
            String key = readString(text, pos);
            expect(text, pos, ':');
            map.put(key, readValue(text, pos));
            char c = peek(text, pos);
            pos[0]++;
            if (c == '}') return map;
            if (c != ',') throw new IllegalArgumentException("expected , or } at " + (pos[0] - 1));
        }
    }

    static int skip(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    static char peek(String s, int[] pos) {
        pos[0] = skip(s, pos[0]);
        if (pos[0] >= s.length()) throw new IllegalArgumentException("unexpected end");
        return s.charAt(pos[0]);
    }

    static void expect(String s, int[] pos, char c) {
        if (peek(s, pos) != c) throw new IllegalArgumentException("expected " + c + " at " + pos[0]);
        pos[0]++;
    }

    static Object readValue(String s, int[] pos) {
        char c = peek(s, pos);
        if (c == '"') return readString(s, pos);
        for (String word : new String[] {"true", "false", "null"}) {
            if (s.startsWith(word, pos[0])) {
                pos[0] += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = pos[0];
        while (pos[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos[0])) >= 0) pos[0]++;
        try {
            return Double.parseDouble(s.substring(start, pos[0]));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad value at " + start);
        }
    }

    static String readString(String s, int[] pos) {
        expect(s, pos, '"');
        StringBuilder out = new StringBuilder();
        while (true) {
            if (pos[0] >= s.length()) throw new IllegalArgumentException("unterminated string");
            char c = s.charAt(pos[0]++);
            if (c == '"') return out.toString();
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = s.charAt(pos[0]++);
            switch (e) {
                case 'n' -> out.append('\n');
                case 't' -> out.append('\t');
                case 'r' -> out.append('\r');
                case 'b' -> out.append('\b');
                case 'f' -> out.append('\f');
                case 'u' -> {
                    out.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
                    pos[0] += 4;
                }
                default -> out.append(e);
            }
        }
    }

    static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }
}
