package server;

/*
 * Replaces the servers the app talks to, none of which can be reached here: the campus API
 * (token, term settings, personal information, timetable, Wi-Fi account, free classrooms), the GPA
 * and library service, the news server, the study-mode service, the study-room booking service and
 * the campus Wi-Fi portal. One HTTP server on 127.0.0.1 answers all of them
 * by path; the app's zswd.server setting sends its requests here. It works from /server/campus.json;
 * what requests change (tokens, loans, bookings, study minutes, Wi-Fi status, portal logins) lives in
 * the instance's memory only.
 *
 * Run: java -cp <classes>:<android-all jar> server.CampusServer [port]   (default 8765)
 */

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class CampusServer {

    /** A part of the server: answers the paths it owns, null for any other. */
    interface Service {
        Res handle(Req r) throws Exception;
    }

    final JSONObject data;
    final Map<String, JSONObject> students = new LinkedHashMap<>();
    final TokenService tokens;
    private final List<Service> services = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool;

    private CampusServer(int port) throws Exception {
        try (InputStream in = CampusServer.class.getResourceAsStream("/server/campus.json")) {
            if (in == null) throw new IOException("/server/campus.json is not on the class path");
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The file's dates are written as of its "as_of" day; they move with the real date (the term
        // by whole weeks), so the teaching week and the loans' due dates stand as written.
        long shift = ChronoUnit.DAYS.between(LocalDate.parse(data.getString("as_of")), LocalDate.now());
        JSONObject term = data.getJSONObject("term");
        term.put("term_begin_date", LocalDate.parse(term.getString("term_begin_date")).plusDays(Math.floorDiv(shift, 7) * 7).toString());
        JSONArray list = data.getJSONArray("students");
        for (int i = 0; i < list.length(); i++) {
            students.put(list.getJSONObject(i).getString("sid"), list.getJSONObject(i));
            shiftDates(list.getJSONObject(i).getJSONArray("loans"), "should_return_date", shift);
            shiftDates(list.getJSONObject(i).getJSONArray("history"), "return_date", shift);
        }
        tokens = new TokenService(this);
        services.add(new WifiPortal(this));
        services.add(tokens);
        services.add(new CampusApi(this));
        services.add(new NewsService(this));
        services.add(new StudyServices(this));
        services.add(this::staticFile);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::exchange);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "campus-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A random token of the given number of bytes, in hex. */
    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static void shiftDates(JSONArray items, String key, long days) throws Exception {
        DateTimeFormatter day = DateTimeFormatter.BASIC_ISO_DATE;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            item.put(key, LocalDate.parse(item.getString(key), day).plusDays(days).format(day));
        }
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static CampusServer start(int port) {
        try {
            return new CampusServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        CampusServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(s.url());
    }

    private void exchange(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = new Req(ex);
            synchronized (this) {
                res = route(r);
            }
        } catch (Halt h) {
            res = h.res;
        } catch (Exception e) {
            res = Res.json(500, detail("server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        if (res.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
        }
        ex.close();
    }

    private Res route(Req r) throws Exception {
        for (Service s : services) {
            Res res = s.handle(r);
            if (res != null) return res;
        }
        return Res.json(404, detail("Not found."));
    }

    /** GET /static/NAME.png: a small solid picture (the news images) drawn here. */
    private Res staticFile(Req r) throws IOException {
        if (!r.path.startsWith("/static/") || !r.path.endsWith(".png")) return null;
        int[] colours = {0x3F51B5, 0x009688, 0xFF7043, 0x8E24AA, 0x43A047};
        int c = colours[Math.floorMod(r.path.hashCode(), colours.length)];
        return new Res(200, png(120, 80, c), "image/png");
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        out.writeInt(body.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeInt((int) crc.getValue());
    }

    // ---- shared helpers ----

    static LocalDate today() {
        return LocalDate.now();
    }

    static String detail(String text) {
        return "{\"detail\":" + JSONObject.quote(text) + "}";
    }

    static Halt halt(int code, String text) {
        return new Halt(Res.json(code, detail(text)));
    }

    /** The calls TOTPUtils signs must carry its three headers, well formed. */
    static void requireSignature(Req r) {
        String sign = r.header("x-zswd-signature");
        String time = r.header("x-zswd-timestamp");
        String nonce = r.header("x-zswd-nonce");
        if (sign == null || time == null || nonce == null || !sign.matches("[0-9a-f]{40}")
                || !time.matches("\\d+") || !nonce.matches("\\d+")) {
            throw halt(403, "signature missing or malformed");
        }
    }

    /** The student whose token the request carries; 401 otherwise. */
    JSONObject student(Req r) throws Exception {
        return students.get(tokens.session(r).sid);
    }

    static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** One request, read completely before any handler runs. */
    static final class Req {
        final String method;
        final String path;
        final String host;
        final String remote;
        final Map<String, String> query;
        final Map<String, String> form;
        private final Headers headers;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            String p = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            query = parse(uri.getRawQuery());
            form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            headers = ex.getRequestHeaders();
            String h = headers.getFirst("Host");
            host = h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
            remote = ex.getRemoteAddress().getAddress().getHostAddress();
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        /** A form field, else the query parameter of that name. */
        String param(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        String base() {
            return "http://" + host;
        }

        private static Map<String, String> parse(String s) {
            Map<String, String> m = new HashMap<>();
            if (s == null || s.isEmpty()) return m;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                m.putIfAbsent(decode(k), decode(v));
            }
            return m;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s; // the portal login sends its values unencoded
            }
        }
    }

    /** One reply. */
    static final class Res {
        final int code;
        final byte[] body;
        final String type;

        Res(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }

        static Res json(int code, String json) {
            return new Res(code, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        static Res html(int code, String html, String charset) {
            return new Res(code, html.getBytes(Charset.forName(charset)), "text/html; charset=" + charset);
        }
    }

    /** Ends a request early with the reply it holds. */
    static final class Halt extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Res res;

        Halt(Res res) {
            super(null, null, false, false);
            this.res = res;
        }
    }
}
