/*
 * Stand-in for the app's server (http://<host>/ysnote/...) and for the store's details page,
 * on 127.0.0.1. Not part of the app: a test starts it, or by hand:
 *   java -cp target/test-classes server.AppServer [port] [storeVersion] [notice...]
 * Point the app at it with -Dysnote.server=<getUrl()> and -Dysnote.store=<getStoreUrl()>.
 *
 * Protocol (form parameters in a POST body or the query string; plain-text answers, trimmed):
 *   /ysnote/feedback.php     title, contents, name, contact   -> "success" (kept) or "fail"
 *   /ysnote/gcm.php          regId, register=1|0              -> "success" (id added/removed)
 *   /ysnote/savecount.php    deviceId, add=1|0                -> the device's count (after adding)
 *   /ysnote/noticeindex.php                                  -> index of the latest notice (0: none)
 *   /ysnote/notice.php       lang                             -> HTML page of the notices
 *   /store/apps/details      id                               -> HTML page whose
 *                                     itemprop="softwareVersion" element holds the store version
 * A missing deviceId or regId is answered 400.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppServer implements HttpHandler {

    public final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final Set<String> registrations = Collections.synchronizedSet(new LinkedHashSet<String>());
    public final Map<String, Integer> saveCounts = Collections.synchronizedMap(new HashMap<String, Integer>());
    public final List<String> notices = Collections.synchronizedList(new ArrayList<String>());
    /** When set, feedback is answered "fail" and not kept. */
    public volatile boolean failFeedback;
    /** The version the store page shows. */
    public volatile String storeVersion;

    private HttpServer mServer;

    public AppServer(String storeVersion) {
        this.storeVersion = storeVersion;
    }

    public AppServer start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this);
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/ysnote";
    }

    public String getStoreUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/store/apps/details?id=";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        form.putAll(parse(read(exchange.getRequestBody())));
        String path = exchange.getRequestURI().getPath();
        String answer;
        String type = "text/plain";
        if (path.equals("/ysnote/feedback.php")) {
            if (failFeedback) {
                answer = "fail";
            } else {
                feedback.add(form);
                answer = "success";
            }
        } else if (path.equals("/ysnote/gcm.php") && !form.getOrDefault("regId", "").isEmpty()) {
            if ("1".equals(form.get("register")))
                registrations.add(form.get("regId"));
            else
                registrations.remove(form.get("regId"));
            answer = "success";
        } else if (path.equals("/ysnote/savecount.php") && !form.getOrDefault("deviceId", "").isEmpty()) {
            synchronized (saveCounts) {
                int count = saveCounts.getOrDefault(form.get("deviceId"), 0) + ("1".equals(form.get("add")) ? 1 : 0);
                saveCounts.put(form.get("deviceId"), count);
                answer = String.valueOf(count);
            }
        } else if (path.equals("/ysnote/noticeindex.php")) {
            answer = String.valueOf(notices.size());
        } else if (path.equals("/ysnote/notice.php")) {
            type = "text/html";
            StringBuilder html = new StringBuilder("<html lang=\"" + form.get("lang") + "\"><body>");
            synchronized (notices) {
                for (int i = notices.size() - 1; i >= 0; i--)
                    html.append("<p>").append(i + 1).append(". ").append(notices.get(i)).append("</p>");
            }
            answer = html.append("</body></html>").toString();
        } else if (path.equals("/store/apps/details")) {
            type = "text/html";
            answer = "<html><body><div itemprop=\"softwareVersion\"> "
                    + storeVersion + " </div></body></html>";
        } else {
            exchange.sendResponseHeaders(path.startsWith("/ysnote/") ? 400 : 404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<String, String>();
        if (form == null || form.isEmpty())
            return values;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 1 ? args[1] : "1.0")
                .start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 2; i < args.length; i++)
            server.notices.add(args[i]);
        System.out.println("-Dysnote.server=" + server.getUrl() + " -Dysnote.store=" + server.getStoreUrl());
    }
}
