/*
 * Stand-in for the app's backend, which cannot be had: a plain HTTP server on loopback (the JDK's
 * com.sun.net.httpserver) that answers every MainService call (invoke.do, app/user/getElectricPileList.do,
 * app/rental/getRentalCarList.do) from in-memory state seeded by stubs/api-server/seed.json. It also
 * stands in for the SMS gateway (codes are printed and kept for tests) and for the web host of the base
 * URL: agreement and help pages, promo pages, placeholder images and the update APK.
 *
 * Use: new ApiServer(seedPath).start() returns "http://127.0.0.1:PORT/"; stop() ends it. Standalone:
 * main [seed.json]. System properties read when the server is created: apiserver.port (main only,
 * default 0 = free port), apiserver.version and apiserver.forceupdate (the update offered by APPVERSION).
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ApiServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern IMAGE = Pattern.compile("/img/([a-z]+)/(\\d+)\\.png");
    private static final Pattern PROMO = Pattern.compile("/api/mob/promo/(\\d+)\\.html");
    private static final Pattern APK = Pattern.compile("/apk/evpop-(\\d+)\\.apk");

    private final Backend backend;
    private final int port;
    private HttpServer http;
    private ExecutorService pool;
    private String baseUrl;

    /** A server on a free loopback port, seeded from the given file. */
    public ApiServer(Path seed) throws IOException {
        this(seed, 0);
    }

    public ApiServer(Path seed, int port) throws IOException {
        Seed data;
        try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            data = GSON.fromJson(r, Seed.class);
        }
        backend = new Backend(data);
        this.port = port;
        String version = System.getProperty("apiserver.version");
        String force = System.getProperty("apiserver.forceupdate");
        if (version != null || force != null) {
            backend.setAppVersion(version != null ? Integer.parseInt(version.trim()) : data.appVersion.version,
                    force != null ? Integer.parseInt(force.trim()) : data.appVersion.forceupdate);
        }
    }

    /**
     * Binds 127.0.0.1 and returns the base URL, "http://127.0.0.1:PORT/". Started again after
     * stop, it binds the port it had, so the app finds it where it was.
     */
    public synchronized String start() throws IOException {
        if (http != null) return baseUrl;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                baseUrl != null ? URI.create(baseUrl).getPort() : port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        baseUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
        backend.setBase(baseUrl);
        return baseUrl;
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        pool.shutdownNow();
        http = null;
        pool = null;
    }

    /** The base URL once started, else null. */
    public synchronized String baseUrl() {
        return baseUrl;
    }

    /** The last SMS code issued for a mobile (the stand-in SMS gateway), or null. */
    public String lastSmsCode(String mobile) {
        return backend.lastSmsCode(mobile);
    }

    /** The update APPVERSION offers: versionCode, and forceupdate 1 (forced) or 2 (optional). */
    public void setAppVersion(int version, int forceupdate) {
        backend.setAppVersion(version, forceupdate);
    }

    /** The clock for order times, fares, code expiry, review and refund delays. */
    public void setClock(Clock clock) {
        backend.setClock(clock);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean api = path.endsWith(".do");
        try {
            Map<String, String> query = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), query);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (body.length > 0 && type != null && type.startsWith("application/x-www-form-urlencoded"))
                parseForm(new String(body, StandardCharsets.UTF_8), query);
            if (api) {
                Map<String, Object> reply;
                if (path.endsWith("/invoke.do")) reply = backend.invoke(query);
                else if (path.endsWith("/getElectricPileList.do")) reply = backend.chargerPiles(query);
                else if (path.endsWith("/getRentalCarList.do")) reply = backend.rentalCars(query);
                else reply = Backend.envelope(false, "接口不存在", null);
                json(ex, reply);
                return;
            }
            serveFile(ex, path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (api) json(ex, Backend.envelope(false, "服务器错误：" + e, null));
            else send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        Matcher m;
        if (path.equals("/api/mob/protocol.html")) {
            html(ex, "用户协议", "<h2>EVPOP 用户服务协议</h2>"
                    + "<p>欢迎使用EVPOP分时租车服务。注册或登录即表示您同意本协议。</p>"
                    + "<p>一、用车前须完成实名认证并缴纳保证金。</p>"
                    + "<p>二、预约车辆后须在规定时间内取车 超时订单自动取消。</p>"
                    + "<p>三、费用按用车时长计算 每单另收保险费 还车后须及时支付。</p>"
                    + "<p>四、保证金在无未完成订单时可申请退还。</p>");
        } else if (path.equals("/api/mob/help.html")) {
            html(ex, "帮助中心", "<h2>帮助中心</h2>"
                    + "<p><b>如何用车？</b> 在地图上选择网点和车辆 点击确认用车。</p>"
                    + "<p><b>如何取车？</b> 到达车辆后在订单页点击开锁。</p>"
                    + "<p><b>如何还车？</b> 将车停入还车区域 在订单页点击还车并支付。</p>"
                    + "<p><b>客服电话</b> 4000000000</p>");
        } else if ((m = PROMO.matcher(path)).matches()) {
            String title = backend.adTitle(Long.parseLong(m.group(1)));
            if (title == null) notFound(ex);
            else html(ex, title, "<h2>" + title + "</h2><p>活动详情请以页面说明为准。</p>");
        } else if ((m = IMAGE.matcher(path)).matches()) {
            // The number in the path is not read, so every image of one kind is the same solid
            // PNG, unlike an image host, which serves the picture stored under each path.
            send(ex, 200, "image/png", placeholderPng(m.group(1)));
        } else if ((m = APK.matcher(path)).matches()) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=evpop.apk");
            send(ex, 200, "application/vnd.android.package-archive", apk(m.group(1)));
        } else {
            notFound(ex);
        }
    }

    private static void json(HttpExchange ex, Map<String, Object> reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + title
                + "</title></head><body>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    // ------------------------------------------------------------------ generated files

    /** A solid-colour PNG: cars blue, ads orange, avatars grey. */
    static byte[] placeholderPng(String kind) {
        int w, h, rgb;
        switch (kind) {
            case "car": w = 320; h = 200; rgb = 0x2E86DE; break;
            case "ad": w = 720; h = 360; rgb = 0xF39C12; break;
            case "header": w = 96; h = 96; rgb = 0x95A5A6; break;
            default: w = 64; h = 64; rgb = 0x27AE60; break;
        }
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(Deflater.BEST_COMPRESSION))) {
                byte[] row = new byte[1 + 3 * w];
                for (int x = 0; x < w; x++) {
                    row[1 + 3 * x] = (byte) (rgb >> 16);
                    row[2 + 3 * x] = (byte) (rgb >> 8);
                    row[3 + 3 * x] = (byte) rgb;
                }
                for (int y = 0; y < h; y++) z.write(row);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                    .put((byte) 0).put((byte) 0).put((byte) 0);
            chunk(png, "IHDR", ihdr.array());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A small zip in APK form; enough for the download and install steps to have a file. */
    static byte[] apk(String version) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                zip.write(("Manifest-Version: 1.0\r\nCreated-By: api-server stand-in\r\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("assets/version.txt"));
                zip.write(("versionCode=" + version + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ standalone

    /** Args: [seed.json] (default stubs/api-server/seed.json). Prints the base URL, runs until killed. */
    public static void main(String[] args) throws IOException, InterruptedException {
        Path seed = Paths.get(args.length > 0 ? args[0] : "stubs/api-server/seed.json");
        ApiServer server = new ApiServer(seed, Integer.getInteger("apiserver.port", 0));
        String url = server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[api-server] listening on " + url + " (seed " + seed.toAbsolutePath() + ", app version "
                + server.backend.appVersion() + ")");
        Thread.currentThread().join();
    }
}
