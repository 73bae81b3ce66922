// Stand-in for the publisher's servers (api.magazine-viewer.example, api.viewer-service.example, api.publisher.example), served from stubs/server/data.
package net.lanlemex.viewer.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * One HTTP server for all the app's hosts. The app reaches it unchanged through the JVM proxy
 * settings (http.proxyHost/http.proxyPort); it routes on the host and path of the absolute URL in
 * the request line. Issues, series, parameters, banner and users come from the data folder.
 * Its https side is {@link Tls}, at the end.
 */
public final class StubServer {
    public static final String LIST_HOST = "api.magazine-viewer.example";
    public static final String SERVICE_HOST = "api.viewer-service.example";
    public static final String PUBLISHER_HOST = "api.publisher.example";
    public static final String EVENTS_URL = "http://" + SERVICE_HOST + "/api/v2/banner/events";

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String ISSUE_FILE = "issue.properties";
    private static final long ZIP_ENTRY_TIME = 1704067200000L; // fixed, so an archive is the same bytes on every request
    private static final Pattern LIST = Pattern.compile("/api/v2/(?:channels/(\\d+)/)?(?:users/([^/]+)/)?magazines");
    private static final Pattern COUPONS = Pattern.compile("/api/v2/channels/(\\d+)/coupons/([^/]+)/([^/]+)/magazines");
    private static final Pattern BANNER_INFO = Pattern.compile("/api/v2/channels/(\\d+)/banner");
    private static final Pattern PREVIEW = Pattern.compile("/api/v2/preview/([^/]+)/(\\d+)/(\\d+)");
    private static final Pattern ARCHIVE = Pattern.compile("/archives/([^/]+)\\.zip");
    private static final Pattern BANNER_ZIP = Pattern.compile("/banners/([^/]+)\\.zip");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private static StubServer instance;

    private final HttpServer server;
    private final Path data;
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, String> parameters = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Set<String> unlisted = ConcurrentHashMap.newKeySet();
    private final Map<String, List<String>> posts = new ConcurrentHashMap<>();
    private final List<JsonObject> bannerEvents = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private record Reply(int status, String type, byte[] body, Map<String, String> headers) {
        Reply(int status, String type, byte[] body) {
            this(status, type, body, Map.of());
        }

        static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(JsonElement json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An issue folder under data/magazines: its record (issue.properties) and its description XML. */
    private record Issue(String name, Path dir, Properties props, String document) {
        String documentValue(String element) {
            Matcher m = Pattern.compile("<" + element + ">\\s*([^<]*?)\\s*</" + element + ">").matcher(document);
            return m.find() ? m.group(1) : null;
        }

        List<String> list(String key) {
            String value = props.getProperty(key, "").trim();
            return value.isEmpty() ? List.of() : Arrays.stream(value.split(",")).map(String::trim).toList();
        }
    }

    private StubServer(Path data) throws IOException {
        this.data = data;
        loadStore();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts the server once (data: system property stubs.server.data, else stubs/server/data) and points the JVM's http proxy at it. */
    public static synchronized int start() {
        String configured = System.getProperty("stubs.server.data");
        return start(configured != null ? Paths.get(configured) : findDataDir());
    }

    public static synchronized int start(Path dataDir) {
        if (instance == null) {
            try {
                StubServer created = new StubServer(dataDir.toAbsolutePath());
                created.tls = created.new Tls();
                // started from a daemon thread, so that the server's dispatcher thread is a daemon too
                Thread starter = new Thread(created.server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                instance = created;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        instance.tls.use();
        return port();
    }

    public static synchronized void stop() {
        if (instance != null) {
            if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
                System.clearProperty("https.proxyHost");
                System.clearProperty("https.proxyPort");
            }
            instance.server.stop(0);
            instance.tls.stop();
            instance = null;
        }
    }

    public static int port() {
        return running().server.getAddress().getPort();
    }

    /** Forgets what was recorded and run-time changes: users and parameters are read again from the data folder. */
    public static void reset() {
        StubServer s = running();
        s.posts.clear();
        s.bannerEvents.clear();
        s.requests.clear();
        s.unlisted.clear();
        s.replies.clear();
        s.loadStore();
    }

    /** Sets a server parameter sent in the list's "parameters"; a null value removes it. */
    public static void setParameter(String name, String value) {
        if (value == null) {
            running().parameters.remove(name);
        } else {
            running().parameters.put(name, value);
        }
    }

    /** Leaves an issue (its archive name, without .zip) out of the lists, or puts it back. */
    public static void setListed(String archiveName, boolean listed) {
        if (listed) {
            running().unlisted.remove(archiveName);
        } else {
            running().unlisted.add(archiveName);
        }
    }

    /** The bodies POSTed to a URL ("http://host/path", "https://host/path" or "host/path"), oldest first. */
    public static List<String> posts(String url) {
        List<String> bodies = running().posts.get(url.replaceFirst("^https?://", ""));
        return bodies == null ? List.of() : List.copyOf(bodies);
    }

    /** The banner events POSTed to the events URL, one JSON object per event, oldest first. */
    public static List<JsonObject> bannerEvents() {
        return List.copyOf(running().bannerEvents);
    }

    /** Every request seen, as "METHOD http://host/path?query" (https:// when it came over TLS), oldest first. */
    public static List<String> requests() {
        return List.copyOf(running().requests);
    }

    /** Decodes an application/x-www-form-urlencoded body. */
    public static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                fields.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return fields;
    }

    private static StubServer running() {
        StubServer s = instance;
        if (s == null) {
            throw new IllegalStateException("stub server not started");
        }
        return s;
    }

    private static Path findDataDir() {
        for (Path dir = Paths.get(System.getProperty("user.dir")).toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path candidate = dir.resolve("stubs/server/data");
            if (Files.isDirectory(candidate)) {
                return candidate;
            }
        }
        throw new IllegalStateException("stubs/server/data not found from " + System.getProperty("user.dir"));
    }

    private void loadStore() {
        Properties store = readProperties(data.resolve("users.properties"));
        users.clear();
        store.stringPropertyNames().forEach(user -> users.put(user, store.getProperty(user)));
        parameters.clear();
        for (JsonElement p : readJson(data.resolve("parameters.json")).getAsJsonArray()) {
            parameters.put(p.getAsJsonObject().get("name").getAsString(), p.getAsJsonObject().get("value").getAsString());
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String hostHeader = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
            String host = uri.getHost() != null ? uri.getHost() : hostHeader.replaceFirst(":\\d+$", "");
            String path = uri.getRawPath();
            String method = exchange.getRequestMethod();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(method + (exchange instanceof HttpsExchange ? " https://" : " http://") + host + path + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : ""));
            if (method.equals("POST")) {
                posts.computeIfAbsent(host + path, k -> new CopyOnWriteArrayList<>()).add(body);
            }
            Reply reply;
            try {
                reply = route(method, host, path, body, exchange.getRequestHeaders().getFirst("Range"));
            } catch (RuntimeException e) {
                reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            reply.headers().forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
            if (reply.type() != null) {
                exchange.getResponseHeaders().set("Content-Type", reply.type());
            }
            boolean noBody = method.equals("HEAD") || reply.body().length == 0;
            exchange.sendResponseHeaders(reply.status(), noBody ? -1 : reply.body().length);
            if (!noBody) {
                exchange.getResponseBody().write(reply.body());
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(String method, String host, String path, String body, String range) {
        Matcher m;
        if (path.equals("/api/v2/ping") && (host.equals(LIST_HOST) || host.equals(SERVICE_HOST))) {
            return new Reply(200, null, new byte[0]);
        }
        if (host.equals(LIST_HOST)) {
            if ((m = LIST.matcher(path)).matches()) {
                return Reply.json(list(m.group(1), m.group(2) == null ? null : decode(m.group(2))));
            }
            if ((m = COUPONS.matcher(path)).matches()) {
                return coupons(m.group(1), decode(m.group(2)), decode(m.group(3)));
            }
            if (BANNER_INFO.matcher(path).matches()) {
                return bannerInfo();
            }
            if ((m = PREVIEW.matcher(path)).matches()) {
                return preview(decode(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            }
            if ((m = ARCHIVE.matcher(path)).matches()) {
                Issue issue = issue(decode(m.group(1)));
                return issue == null ? Reply.notFound() : ranged(zip(issue.dir()), range);
            }
            if ((m = BANNER_ZIP.matcher(path)).matches()) {
                return decode(m.group(1)).equals(bannerId()) ? ranged(zip(data.resolve("banner")), range) : Reply.notFound();
            }
        }
        if (method.equals("POST")) {
            if (replies.containsKey(host + path)) {
                return Reply.text(replies.get(host + path));
            }
            switch (host + path) {
                case SERVICE_HOST + "/editorscripts/magazinelistiosbyuser.php":
                    return login(form(body));
                case PUBLISHER_HOST + "/editorscripts/registerscript.php":
                    return register(form(body));
                case PUBLISHER_HOST + "/editorscripts/passwordrestorescript.php":
                    return Reply.text(users.containsKey(form(body).getOrDefault("username", "")) ? "1" : "-32");
                case SERVICE_HOST + "/api/v2/client/feedback":
                case SERVICE_HOST + "/editorscripts/subscription.php":
                    return Reply.text("1");
                case SERVICE_HOST + "/api/v2/banner/events":
                    return events(body);
                default:
                    break;
            }
        }
        return Reply.notFound();
    }

    // ---- issue list ----

    private JsonObject list(String channel, String user) {
        JsonArray map = new JsonArray();
        for (Issue issue : issues()) {
            boolean inChannel = channel == null || issue.list("channels").isEmpty() || issue.list("channels").contains(channel);
            boolean forUser = user == null || issue.list("users").contains(user);
            if (inChannel && forUser && !unlisted.contains(issue.name())) {
                map.add(journal(issue, user));
            }
        }
        JsonArray params = new JsonArray();
        synchronized (parameters) {
            parameters.forEach((name, value) -> {
                JsonObject p = new JsonObject();
                p.addProperty("name", name);
                p.addProperty("value", value);
                params.add(p);
            });
        }
        JsonObject result = new JsonObject();
        result.add("map", map);
        result.add("parameters", params);
        result.add("Series", readJson(data.resolve("series.json")));
        result.add("Subscriptions", readJson(data.resolve("subscriptions.json")));
        return result;
    }

    private Reply coupons(String channel, String user, String password) {
        if (!users.containsKey(user)) {
            return Reply.text("-34");
        }
        if (!users.get(user).equals(password)) {
            return Reply.text("-30");
        }
        JsonObject result = list(channel, null);
        result.getAsJsonArray("map").forEach(j -> j.getAsJsonObject().addProperty("user_name", user));
        return Reply.json(result);
    }

    private JsonObject journal(Issue issue, String user) {
        Properties p = issue.props();
        JsonObject j = new JsonObject();
        j.addProperty("url", "http://" + LIST_HOST + "/archives/" + issue.name() + ".zip");
        j.addProperty("name", p.getProperty("name", issue.name()));
        j.addProperty("caption", p.getProperty("caption", issue.documentValue("DocumentName")));
        j.addProperty("format_version", issue.documentValue("FormatVersion"));
        j.addProperty("published", Boolean.parseBoolean(p.getProperty("published", "true")));
        j.addProperty("fakeJournal", false);
        j.addProperty("series", Long.parseLong(p.getProperty("series", "-1")));
        j.addProperty("filesize", zip(issue.dir()).length);
        if (user != null) {
            j.addProperty("user_name", user);
        }
        j.addProperty("description", p.getProperty("description", ""));
        String published = date(p.getProperty("published_date"), issue);
        j.addProperty("published_date", published);
        j.addProperty("submitted_date", date(p.getProperty("submitted_date", published), issue));
        j.addProperty("approved_date", date(p.getProperty("approved_date", published), issue));
        j.addProperty("preview_image_url", "http://" + LIST_HOST + "/api/v2/preview/" + issue.name() + "/200/281");
        if (p.getProperty("sku") != null) {
            JsonObject store = new JsonObject();
            store.addProperty("name", "google");
            store.addProperty("identifier", p.getProperty("sku"));
            JsonArray storeList = new JsonArray();
            storeList.add(store);
            JsonObject stores = new JsonObject();
            stores.add("Store", storeList);
            j.add("Stores", stores);
            j.addProperty("price", p.getProperty("price"));
        }
        return j;
    }

    private static String date(String value, Issue issue) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setLenient(false);
        try {
            return format.format(format.parse(String.valueOf(value)));
        } catch (ParseException e) {
            throw new IllegalStateException(issue.name() + ": date not " + DATE_FORMAT + ": " + value);
        }
    }

    private List<Issue> issues() {
        File[] dirs = data.resolve("magazines").toFile().listFiles(f -> new File(f, "document.xml").isFile());
        List<Issue> result = new ArrayList<>();
        for (File dir : dirs == null ? new File[0] : dirs) {
            result.add(new Issue(dir.getName(), dir.toPath(), readProperties(dir.toPath().resolve(ISSUE_FILE)),
                    read(dir.toPath().resolve("document.xml"))));
        }
        result.sort((a, b) -> b.props().getProperty("published_date", "").compareTo(a.props().getProperty("published_date", "")));
        return result;
    }

    private Issue issue(String name) {
        return issues().stream().filter(i -> i.name().equals(name)).findFirst().orElse(null);
    }

    // ---- archives and preview ----

    /** The folder as a zip, its files at the zip's root (directory entries before their files; issue.properties left out). */
    private static byte[] zip(Path dir) {
        try (var walk = Files.walk(dir)) {
            List<Path> paths = walk.filter(p -> !p.equals(dir) && !p.getFileName().toString().equals(ISSUE_FILE))
                    .sorted().collect(Collectors.toList());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (Path p : paths) {
                    String entryName = dir.relativize(p).toString().replace(File.separatorChar, '/');
                    ZipEntry entry = new ZipEntry(Files.isDirectory(p) ? entryName + "/" : entryName);
                    entry.setTime(ZIP_ENTRY_TIME);
                    zip.putNextEntry(entry);
                    if (!Files.isDirectory(p)) {
                        zip.write(Files.readAllBytes(p));
                    }
                    zip.closeEntry();
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("cannot zip " + dir, e);
        }
    }

    /** The whole body, or with "Range: bytes=N-[M]" the part asked for (206). */
    private static Reply ranged(byte[] body, String range) {
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            return new Reply(200, "application/zip", body, Map.of("Accept-Ranges", "bytes"));
        }
        int start = Integer.parseInt(m.group(1));
        int end = m.group(2).isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(m.group(2)), body.length - 1);
        if (start > end) {
            return new Reply(416, null, new byte[0], Map.of("Content-Range", "bytes */" + body.length));
        }
        return new Reply(206, "application/zip", Arrays.copyOfRange(body, start, end + 1),
                Map.of("Content-Range", "bytes " + start + "-" + end + "/" + body.length, "Accept-Ranges", "bytes"));
    }

    /** The issue's cover (the first page's Background) scaled to width x height, as PNG. */
    private Reply preview(String name, int width, int height) {
        Issue issue = issue(name);
        String cover = issue == null ? null : issue.documentValue("Background");
        if (cover == null || width < 1 || height < 1 || width > 4096 || height > 4096) {
            return Reply.notFound();
        }
        try {
            BufferedImage source = ImageIO.read(issue.dir().resolve(cover).toFile());
            BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = scaled.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(source, 0, 0, width, height, null);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(scaled, "png", png);
            return new Reply(200, "image/png", png.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read cover " + cover + " of " + name, e);
        }
    }

    // ---- banner ----

    private String bannerId() {
        return readJson(data.resolve("banner/banner.json")).getAsJsonObject().getAsJsonObject("root").get("guid").getAsString();
    }

    private Reply bannerInfo() {
        if (!Files.isRegularFile(data.resolve("banner/banner.json"))) {
            return Reply.notFound();
        }
        JsonObject info = new JsonObject();
        info.addProperty("banner_id", bannerId());
        info.addProperty("banner_url", "http://" + LIST_HOST + "/banners/" + bannerId() + ".zip");
        info.addProperty("events_url", EVENTS_URL);
        return Reply.json(info);
    }

    private Reply events(String body) {
        JsonElement posted = JsonParser.parseString(body);
        for (JsonElement event : posted.isJsonArray() ? posted.getAsJsonArray() : List.of(posted)) {
            bannerEvents.add(event.getAsJsonObject());
        }
        return Reply.text("1");
    }

    // ---- users ----

    /** First line the code; on success a second line with the user's list URL (Request.login keeps the line starting with http). */
    private Reply login(Map<String, String> fields) {
        String user = fields.getOrDefault("username", "");
        String password = fields.getOrDefault("password", "");
        if (user.isEmpty() || password.isEmpty()) {
            return Reply.text("-4");
        }
        if (!users.containsKey(user)) {
            return Reply.text("-1");
        }
        if (!users.get(user).equals(password)) {
            return Reply.text("-2");
        }
        return Reply.text("1\nhttp://" + LIST_HOST + "/api/v2/users/" + URLEncoder.encode(user, StandardCharsets.UTF_8) + "/magazines\n");
    }

    private Reply register(Map<String, String> fields) {
        String user = fields.getOrDefault("username", "");
        String password = fields.getOrDefault("password", "");
        if (!EMAIL.matcher(user).matches()) {
            return Reply.text("-34");
        }
        if (password.isEmpty()) {
            return Reply.text("-2");
        }
        if (users.putIfAbsent(user, password) != null) {
            return Reply.text("-1");
        }
        return Reply.text("1");
    }

    // ---- files ----

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    private static JsonElement readJson(Path file) {
        return JsonParser.parseString(read(file));
    }

    private static Properties readProperties(Path file) {
        Properties props = new Properties();
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                props.load(reader);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
        return props;
    }

    // ---- replies set by a test ----

    private final Map<String, String> replies = new ConcurrentHashMap<>();

    /** Answers POSTs to "host/path" with this text in place of the server's own reply, until reset. */
    public static void setReply(String hostPath, String text) {
        running().replies.put(hostPath, text);
    }

    // ---- https ----

    private Tls tls;

    /**
     * The https side of the stand-in: a CONNECT tunnel on its own port (the JVM's https.proxyHost/https.proxyPort)
     * that pipes each connection into an HttpsServer sharing {@link #handle}, which routes on the Host header
     * there. Its certificate is made at start by the JDK's keytool for the app's hosts, and HttpsURLConnection
     * is made to trust it.
     */
    private final class Tls {
        private final HttpsServer https;
        private final ServerSocket tunnel;
        private final SSLContext context;

        Tls() throws IOException, InterruptedException {
            Path store = Files.createTempDirectory("stub-tls").resolve("stub.p12");
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", "stubpass",
                    "-alias", "stub", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=" + LIST_HOST,
                    "-ext", "SAN=dns:" + LIST_HOST + ",dns:" + SERVICE_HOST + ",dns:" + PUBLISHER_HOST).redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool: " + output);
            }
            try (InputStream in = Files.newInputStream(store)) {
                KeyStore keys = KeyStore.getInstance("PKCS12");
                keys.load(in, "stubpass".toCharArray());
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, "stubpass".toCharArray());
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagers.init(keys);
                context = SSLContext.getInstance("TLS");
                context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            } catch (java.security.GeneralSecurityException e) {
                throw new IOException(e);
            }
            Files.delete(store);
            Files.delete(store.getParent());
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            https.createContext("/", StubServer.this::handle);
            https.setExecutor(server.getExecutor());
            tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            // started from a daemon thread, so that the server's dispatcher thread is a daemon too
            Thread starter = new Thread(() -> {
                https.start();
                server.getExecutor().execute(this::accept);
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
        }

        /** Points the JVM's https proxy at the tunnel and makes HttpsURLConnection trust the certificate. */
        void use() {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        }

        void stop() {
            https.stop(0);
            try {
                tunnel.close();
            } catch (IOException ignored) {
                // already closed
            }
        }

        private void accept() {
            while (!tunnel.isClosed()) {
                try {
                    Socket client = tunnel.accept();
                    server.getExecutor().execute(() -> connect(client));
                } catch (IOException e) {
                    return;
                }
            }
        }

        /** Answers the CONNECT request, then pipes the bytes both ways between the app and the HttpsServer. */
        private void connect(Socket client) {
            try {
                InputStream in = client.getInputStream();
                for (int last = 0, c = 0; last != 0x0d0a0d0a; last = last << 8 | c) {
                    if ((c = in.read()) < 0) {
                        throw new IOException("tunnel closed before its CONNECT request ended");
                    }
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket target = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
                server.getExecutor().execute(() -> pipe(target, client));
                pipe(client, target);
            } catch (IOException e) {
                close(client);
            }
        }

        private void pipe(Socket from, Socket to) {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException ignored) {
                // one side closed: the tunnel ends
            }
            close(from);
            close(to);
        }

        private void close(Socket socket) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
