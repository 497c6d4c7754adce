/*
 * Stands in for the app's content server (its maker's web server, which cannot be had here). It answers the
 * requests the app makes on AppConst.URL_SEVER + "/public_html/android_ads/...": the template lists, the
 * template zips with their icons and example files, the online music list and tracks, the "more apps" list
 * and icons, and the download and like counters. Every answer is computed from a data folder (see
 * stubs/server-data and the README) and from in-memory counters.
 */
package com.video.newslideshow.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {
    static final String ROOT = "/public_html/android_ads/";

    private final HttpServer server;
    private final ExecutorService pool;
    private final File templates, music, apps;
    // download and like counts per template, seeded from the template's list file on first use
    private final Map<String, Integer> downloads = new HashMap<>(), likes = new HashMap<>();

    private ContentServer(int port, File dataDir) throws IOException {
        templates = new File(dataDir, "templates");
        music = new File(dataDir, "music");
        apps = new File(dataDir, "apps");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // a thread per exchange: a client may hold one response unread while it makes the next request
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 (port 0: a free port) serving dataDir. */
    public static ContentServer start(int port, File dataDir) throws IOException {
        ContentServer s = new ContentServer(port, dataDir);
        s.server.start();
        return s;
    }

    /** The value for AppConst.URL_SEVER, e.g. "http://127.0.0.1:8080". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Arguments: port (default 8080) and data folder (default stubs/server-data). */
    public static void main(String[] args) throws IOException {
        ContentServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/server-data"));
        System.out.println("Content server stand-in at " + s.baseUrl() + " (-Dnewslideshow.server=" + s.baseUrl() + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String p = path.startsWith(ROOT) ? path.substring(ROOT.length()) : "";
            String[] part = p.split("/");
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String method = ex.getRequestMethod();
            if (p.equals("theme_lib_ani.php") && method.equals("POST")) {
                String rows = templateRows(params.get("kind_load"));
                json(ex, "{\"success\":1,\"table_magic_slideshow\":" + rows + ",\"table_glitch_slideshow\":" + rows + "}");
            } else if (p.equals("data_music_online.php") && method.equals("GET")) {
                json(ex, "{\"success\":1,\"data_music_online\":" + musicRows() + "}");
            } else if (p.equals("get_all_ads.php") && method.equals("GET")) {
                json(ex, "{\"success\":1,\"table_ads\":" + appRows() + "}");
            } else if ((p.equals("update_download_magic_slideshow.php") || p.equals("update_download_biugo.php")) && method.equals("POST")) {
                json(ex, "{\"success\":" + count(downloads, params.get("link"), 1) + "}");
            } else if (p.equals("update_like_add_glitch.php") && method.equals("POST")) {
                json(ex, "{\"success\":" + count(likes, params.get("link"), 1) + "}");
            } else if (p.equals("update_like_sub_glitch.php") && method.equals("POST")) {
                json(ex, "{\"success\":" + count(likes, params.get("link"), -1) + "}");
            } else if (!method.equals("GET")) {
                send(ex, 404, "text/plain", new byte[0]);
            } else if (part.length == 3 && p.startsWith("theme_lib_ani/icon/") && template(part[2].replaceFirst("\\.png$", "")) != null) {
                file(ex, child(templates, part[2]));
            } else if (part.length == 3 && p.startsWith("theme_lib_ani/zip/") && part[2].endsWith(".zip")
                    && template(part[2].substring(0, part[2].length() - 4)) != null) {
                send(ex, 200, "application/zip", zip(template(part[2].substring(0, part[2].length() - 4))));
            } else if (part.length == 4 && p.startsWith("theme_lib_ani/example/") && template(part[2]) != null
                    && (part[3].equals("video.mp4") || part[3].equals("infor.txt"))) {
                file(ex, child(template(part[2]), part[3]));
            } else if (part.length == 2 && part[0].equals("data_music_online") && !part[1].endsWith(".txt")) {
                file(ex, child(music, part[1]));
            } else if (part.length == 3 && p.startsWith("image/icon/")) {
                file(ex, child(new File(apps, "icon"), part[2]));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The rows of both template tables; kind_load 2 orders by downloads, 3 by likes, else newest first. */
    private String templateRows(String kind) throws IOException {
        List<String> names = new ArrayList<>();
        for (String n : list(templates)) {
            if (template(n) != null) names.add(n);
        }
        Map<String, Properties> meta = new HashMap<>();
        for (String n : names) meta.put(n, props(new File(templates, n + ".txt")));
        Comparator<String> newest = Comparator.comparing((String n) -> meta.get(n).getProperty("date", "")).reversed();
        String newestName = names.stream().min(newest).orElse("");
        String hotName = names.stream().max(Comparator.comparingInt(n -> get(downloads, n))).orElse("");
        List<String> order = new ArrayList<>(names);
        if ("2".equals(kind)) order.sort(Comparator.comparingInt((String n) -> -get(downloads, n)).thenComparing(newest));
        else if ("3".equals(kind)) order.sort(Comparator.comparingInt((String n) -> -get(likes, n)).thenComparing(newest));
        else order.sort(newest);
        StringBuilder sb = new StringBuilder("[");
        for (String n : order) {
            Properties m = meta.get(n);
            sb.append(sb.length() > 1 ? "," : "").append(obj(
                    "id", String.valueOf(names.indexOf(n) + 1),
                    "icon", n + ".png",
                    "link", n,
                    "lock", m.getProperty("lock", "1"),
                    "youtube", "",
                    "style", props(new File(template(n), "infor.txt")).getProperty("editor", ""),
                    "text_name", m.getProperty("text_name", n),
                    "download_count", String.valueOf(get(downloads, n)),
                    "size_mb", String.format(Locale.US, "%.2f", size(template(n)) / 1048576.0),
                    "like_photo", String.valueOf(get(likes, n)),
                    "music", m.getProperty("music", ""),
                    "new_or_hot", n.equals(newestName) ? "new" : n.equals(hotName) ? "hot" : ""));
        }
        return sb.append("]").toString();
    }

    /** The tracks of the music folder: each audio file with its name.txt (name, author, duration). */
    private String musicRows() throws IOException {
        StringBuilder sb = new StringBuilder("[");
        int id = 0;
        for (String f : list(music)) {
            File info = new File(music, f.replaceFirst("\\.[^.]*$", "") + ".txt");
            if (f.endsWith(".txt") || !info.isFile()) continue;
            Properties m = props(info);
            sb.append(sb.length() > 1 ? "," : "").append(obj("id", String.valueOf(++id), "name", m.getProperty("name", f),
                    "link", f, "author", m.getProperty("author", ""), "duration", m.getProperty("duration", ""), "icon", ""));
        }
        return sb.append("]").toString();
    }

    /** The "more apps": one <pid>.txt (name, link = package, image = icon file) each, in pid order. */
    private String appRows() throws IOException {
        List<String> files = new ArrayList<>();
        for (String f : list(apps)) {
            if (f.endsWith(".txt")) files.add(f);
        }
        files.sort(Comparator.comparingInt(f -> Integer.parseInt(f.substring(0, f.length() - 4))));
        StringBuilder sb = new StringBuilder("[");
        for (String f : files) {
            Properties m = props(new File(apps, f));
            sb.append(sb.length() > 1 ? "," : "").append(obj("pid", f.substring(0, f.length() - 4), "name", m.getProperty("name", ""),
                    "image", m.getProperty("image", ""), "link", m.getProperty("link", "")));
        }
        return sb.append("]").toString();
    }

    /** Adds delta to the template's count (never below 0); 1 when the template exists, else 0. */
    private int count(Map<String, Integer> counts, String link, int delta) {
        if (link == null || template(link) == null) return 0;
        synchronized (counts) {
            counts.put(link, Math.max(0, get(counts, link) + delta));
        }
        return 1;
    }

    private int get(Map<String, Integer> counts, String name) {
        synchronized (counts) {
            Integer n = counts.get(name);
            if (n == null) {
                try {
                    String key = counts == downloads ? "download_count" : "like_photo";
                    n = Integer.parseInt(props(new File(templates, name + ".txt")).getProperty(key, "0").trim());
                } catch (IOException | NumberFormatException e) {
                    n = 0;
                }
                counts.put(name, n);
            }
            return n;
        }
    }

    /** The template folder called name, when it is in the data folder with its list file name.txt. */
    private File template(String name) {
        File dir = child(templates, name);
        return dir != null && dir.isDirectory() && child(templates, name + ".txt") != null ? dir : null;
    }

    /** dir's entry called name, or null (only names the folder lists: no path leaves it). */
    private static File child(File dir, String name) {
        return Arrays.asList(list(dir)).contains(name) ? new File(dir, name) : null;
    }

    private static String[] list(File dir) {
        String[] names = dir.list();
        if (names == null) return new String[0];
        Arrays.sort(names);
        return names;
    }

    private static Properties props(File f) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static long size(File f) {
        long n = f.isFile() ? f.length() : 0;
        for (String c : f.isDirectory() ? list(f) : new String[0]) n += size(new File(f, c));
        return n;
    }

    /** The template folder as a zip holding that one folder. */
    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, dir, dir.getName() + "/");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        zip.putNextEntry(new ZipEntry(prefix));
        zip.closeEntry();
        for (String c : list(dir)) {
            File f = new File(dir, c);
            if (f.isDirectory()) {
                addToZip(zip, f, prefix + c + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + c));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    /** A JSON object of string values from key, value pairs (non-ASCII escaped, so any reader's charset works). */
    private static String obj(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i > 0 ? "," : "").append(quote(kv[i])).append(':').append(quote(kv[i + 1]));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange ex, File f) throws IOException {
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String n = f.getName();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".mp4") ? "video/mp4"
                : n.endsWith(".m4a") ? "audio/mp4" : n.endsWith(".txt") ? "text/plain" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
