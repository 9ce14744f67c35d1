/*
 * Stand-in for every HTTP(S) host the app calls, for tests and runs (JDK only, one process):
 * - the app's own backend: info.example (consumer keys), chatservice.example (token verify, which also creates the
 *   chat account on the local prosody with prosodyctl, and update.php), api.example (location.php, nearby.php),
 *   chatapp.example (upload/getHash.php, upload/, u_files/) and support.example (FAQ page);
 * - the Twitter API (api.twitter.com OAuth 1.0a sign-in and the REST 1.1 calls the app makes) over a small
 *   in-memory model seeded from the data file: follows, blocks, tweets; follow calls change it, searches filter it;
 * - image hosts and pages: twitter.com and pbs.twimg.com profile images, pbs.twimg.com banners and media, the Google static map,
 *   YouTube thumbnails and m./www.youtube.com pages (plain generated one-colour images and small HTML pages).
 * Run: java stubs/server/StubServer.java <server.p12> <data.json> <filesDir> <prosodyConfigPath>
 * Listens on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS, PKCS12 keystore, password "changeit").
 */
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import javax.net.ssl.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;

/**
 * Answers every HTTP and HTTPS request itself, picking the handler by the Host header. All users,
 * tokens and follow changes live in memory under LOCK, so a restart forgets every sign-in and
 * follow change. It imitates Twitter's OAuth 1.0a and REST 1.1 calls but, unlike Twitter, never
 * checks an oauth_signature. A request passes when its consumer key matches the data file and, for
 * REST calls, when its oauth_token was issued here.
 */
public class StubServer {
    static final String CHAT_DOMAIN = "chatservice.example";
    static final Object LOCK = new Object();
    static final SecureRandom RANDOM = new SecureRandom();

    static String consumerKey, consumerSecret, prosodyConfig;
    static File filesDir, partDir;
    static final Map<Long, User> users = new LinkedHashMap<>();
    static final List<Map<String, Object>> videos = new ArrayList<>();
    static final Map<String, Pending> requestTokens = new HashMap<>();
    static final Map<String, Access> accessTokens = new HashMap<>();
    static final Map<String, String> storedBySha1 = new HashMap<>();

    static class User {
        long id;
        String name, screenName, linkColor;
        Map<String, Object> seed;   // the data file's entry: description, location, url, banner, created_at, ...
        Set<Long> follows = new LinkedHashSet<>(), blocks = new LinkedHashSet<>();
        List<Map<String, Object>> tweets = new ArrayList<>();
        String chatAccess = "1", banList = "0";
        double lat, lng;
    }

    static class Pending { String secret, callback, verifier; long userId; }

    static class Access { String secret; long userId; Access(String s, long u) { secret = s; userId = u; } }

    static class Reply {
        int code; String type; byte[] body; Map<String, String> headers = new LinkedHashMap<>();
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
        Reply header(String k, String v) { headers.put(k, v); return this; }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        filesDir = new File(args[2]);
        partDir = new File(filesDir, ".part");
        partDir.mkdirs();
        prosodyConfig = args[3];
        load(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        File[] stored = filesDir.listFiles();
        for (File f : stored == null ? new File[0] : stored)
            if (f.isFile()) storedBySha1.put(sha1(f), f.getName());

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) { ks.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[] { http, https }) {
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("StubServer listening on 127.0.0.1:80 and :443 with " + users.size() + " users");
    }

    @SuppressWarnings("unchecked")
    static void load(String text) {
        Map<String, Object> data = (Map<String, Object>) new Json(text).value();
        consumerKey = (String) data.get("consumer_key");
        consumerSecret = (String) data.get("consumer_secret");
        for (Object o : (List<Object>) data.get("users")) {
            Map<String, Object> m = (Map<String, Object>) o;
            User u = new User();
            u.id = ((Number) m.get("id")).longValue();
            u.name = (String) m.get("name");
            u.screenName = (String) m.get("screen_name");
            u.linkColor = (String) m.get("profile_link_color");
            u.seed = m;
            for (Object f : (List<Object>) m.get("follows")) u.follows.add(((Number) f).longValue());
            for (Object b : (List<Object>) m.get("blocks")) u.blocks.add(((Number) b).longValue());
            for (Object t : (List<Object>) m.get("tweets")) u.tweets.add((Map<String, Object>) t);
            u.tweets.sort((a, b) -> Long.compare(num(b.get("id")), num(a.get("id"))));
            users.put(u.id, u);
        }
        for (Object v : (List<Object>) data.get("videos")) videos.add((Map<String, Object>) v);
    }

    // ---------------------------------------------------------------- dispatch

    static void handle(HttpExchange x) {
        Reply r;
        try {
            byte[] body = x.getRequestBody().readAllBytes();
            String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            String path = x.getRequestURI().getRawPath();
            Map<String, String> q = params(x.getRequestURI().getRawQuery());
            String ct = x.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
                q.putAll(params(new String(body, StandardCharsets.UTF_8)));
            r = route(x, host, path, q, body);
        } catch (Throwable t) {
            t.printStackTrace();
            r = text(500, "text/plain", "server error: " + t);
        }
        try {
            for (Map.Entry<String, String> h : r.headers.entrySet()) x.getResponseHeaders().set(h.getKey(), h.getValue());
            if (r.type != null) x.getResponseHeaders().set("Content-Type", r.type);
            boolean head = x.getRequestMethod().equals("HEAD");
            x.sendResponseHeaders(r.code, head || r.body.length == 0 ? -1 : r.body.length);
            if (!head) x.getResponseBody().write(r.body);
        } catch (IOException e) {
            System.out.println("write failed: " + e);
        } finally {
            x.close();
        }
        System.out.println(x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Host") + x.getRequestURI() + " -> " + r.code);
    }

    static Reply route(HttpExchange x, String host, String path, Map<String, String> q, byte[] body) throws Exception {
        switch (host) {
            case "info.example":
                if (path.equals("/twitter/info.php"))
                    return json(obj("result", obj("consumer_key", consumerKey, "consumer_secret", consumerSecret)));
                break;
            case "chatservice.example":
                if (path.equals("/twitter/") || path.equals("/twitter/index.php")) return verify(q);
                if (path.equals("/twitter/update.php")) return update(x, q);
                break;
            case "api.example":
                if (path.equals("/location.php")) return location(x, q, false);
                if (path.equals("/nearby.php")) return location(x, q, true);
                break;
            case "chatapp.example":
                if (path.equals("/upload/getHash.php")) return hashCheck(q);
                if (path.equals("/upload/") || path.equals("/upload/index.php")) return upload(x, q, body);
                if (path.startsWith("/u_files/")) return download(x, path.substring(9));
                break;
            case "support.example":
                if (path.startsWith("/FAQ")) return faq();
                break;
            case "api.twitter.com":
            case "twitter.com":
                if (path.startsWith("/oauth/")) return oauth(x, path.substring(7), q);
                if (path.startsWith("/1.1/")) return rest(x, path.substring(5), q);
                Matcher m = Pattern.compile("/([A-Za-z0-9_]+)/profile_image").matcher(path);
                if (m.matches()) return profileImage(m.group(1), q.get("size"));
                break;
            case "pbs.twimg.com":
                return pbs(path);
            case "maps.googleapis.com":
                if (path.equals("/maps/api/staticmap")) return staticMap(q);
                break;
            case "img.youtube.com":
                Matcher v = Pattern.compile("/vi/([A-Za-z0-9_-]+)/(\\w+)\\.jpg").matcher(path);
                if (v.matches()) return youtubeThumb(v.group(1), v.group(2));
                break;
            case "m.youtube.com":
            case "www.youtube.com":
            case "youtube.com":
                return youtube(path, q);
        }
        return text(404, "text/plain", "not found: " + host + path);
    }

    // ---------------------------------------------------------------- the app's backend

    static Reply verify(Map<String, String> q) throws Exception {
        synchronized (LOCK) {
            Access a = accessTokens.get(q.get("oauth_access_token"));
            if (a == null || !a.secret.equals(q.get("oauth_access_token_secret")))
                return json(obj("error", "invalid access token"));
            User u = users.get(a.userId);
            String failure = registerChatAccount("0" + u.id, a.secret);
            if (failure != null) return json(obj("error", "chat account: " + failure));
            return json(obj("result", obj("id", "0" + u.id, "chat_access", u.chatAccess, "load_twitter_ban_list", u.banList,
                    "name", u.name, "screen_name", u.screenName, "description", u.seed.get("description"),
                    "location", u.seed.get("location"), "url", u.seed.get("url"), "profile_link_color", u.linkColor,
                    "profile_banner_url", u.seed.get("profile_banner_url"),
                    "followers_count", followers(u).size(), "friends_count", u.follows.size())));
        }
    }

    /** Creates the account, or sets its password when it exists; null on success, else the tool's output. */
    static String registerChatAccount(String user, String password) throws Exception {
        Process p = new ProcessBuilder("prosodyctl", "--config", prosodyConfig, "register", user, CHAT_DOMAIN, password)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        int rc = p.waitFor();
        System.out.println("prosodyctl register " + user + ": rc=" + rc + " " + out);
        return rc == 0 ? null : (out.isEmpty() ? "prosodyctl exit " + rc : out);
    }

    /** The caller of a backend call, from the headers HttpHelper adds; null when unknown. */
    static User caller(HttpExchange x) {
        Access a = accessTokens.get(x.getRequestHeaders().getFirst("oauth_access_token"));
        if (a == null || !a.secret.equals(x.getRequestHeaders().getFirst("oauth_access_token_secret"))) return null;
        return users.get(a.userId);
    }

    static Reply update(HttpExchange x, Map<String, String> q) {
        synchronized (LOCK) {
            User u = caller(x);
            if (u == null) return json(obj("error", "invalid access token"));
            if (q.containsKey("chat_access")) u.chatAccess = q.get("chat_access");
            if (q.containsKey("load_twitter_ban_list")) u.banList = q.get("load_twitter_ban_list");
            return json(obj("result", "OK"));
        }
    }

    /** location.php stores the caller's position; nearby.php stores it too and lists the others, nearest first. */
    static Reply location(HttpExchange x, Map<String, String> q, boolean nearby) {
        synchronized (LOCK) {
            User me = caller(x);
            if (me == null) return json(obj("error", "invalid access token"));
            double lat, lng;
            try {
                lat = Double.parseDouble(q.get("lat"));
                lng = Double.parseDouble(q.get("lng"));
            } catch (RuntimeException e) {
                return json(obj("error", "bad lat/lng"));
            }
            me.lat = lat;
            me.lng = lng;
            if (!nearby) return json(obj("result", "OK"));
            List<Object[]> found = new ArrayList<>();
            if (lat != 0 || lng != 0)
                for (User u : users.values())
                    if (u != me && (u.lat != 0 || u.lng != 0)) found.add(new Object[] { miles(lat, lng, u.lat, u.lng), u });
            found.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
            int start = Math.max(0, (int) num(q.getOrDefault("start", "0")));
            List<Object> page = new ArrayList<>();
            for (int i = start; i < found.size() && i < start + 20; i++) {
                User u = (User) found.get(i)[1];
                // "%.2f" never gives the bare "0" that the app reads as a hidden entry
                page.add(obj("distance", String.format(Locale.US, "%.2f", (Double) found.get(i)[0]),
                        "screen_name", u.screenName, "id", "0" + u.id, "name", u.name));
            }
            return json(obj("result", page));
        }
    }

    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static boolean safeName(String name) {
        return name != null && name.matches("[A-Za-z0-9_][A-Za-z0-9._-]*") && !name.contains("..");
    }

    static Reply hashCheck(Map<String, String> q) throws Exception {
        synchronized (storedBySha1) {
            String name = q.get("f_n");
            if (name != null) {
                if (!safeName(name)) return json(obj("error", "bad name"));
                if (new File(filesDir, name).isFile()) return json(obj("result", name));
                return json(obj("f_s", "" + new File(partDir, name).length()));
            }
            String hash = q.get("hash"), ext = q.getOrDefault("ext", "");
            if (hash == null || !hash.matches("[0-9a-fA-F]{40}") || !ext.matches("[A-Za-z0-9]*"))
                return json(obj("error", "bad hash or ext"));
            String known = storedBySha1.get(hash.toLowerCase());
            if (known != null && String.valueOf(new File(filesDir, known).length()).equals(q.get("size")))
                return json(obj("result", known));
            String fresh;
            do {
                fresh = hash.toLowerCase() + "_" + Long.toHexString(RANDOM.nextInt() & 0xffffffL) + (ext.isEmpty() ? "" : "." + ext);
            } while (new File(filesDir, fresh).exists() || new File(partDir, fresh).exists());
            return json(obj("file", fresh));
        }
    }

    /** Appends the multipart "file" part to the stored partial file; complete at size s. */
    static Reply upload(HttpExchange x, Map<String, String> q, byte[] body) throws Exception {
        String name = q.get("p");
        long size;
        try { size = Long.parseLong(q.get("s")); } catch (RuntimeException e) { return json(obj("error", "bad size")); }
        if (!safeName(name)) return json(obj("error", "bad name"));
        byte[] part = multipartFile(x.getRequestHeaders().getFirst("Content-Type"), body);
        if (part == null) return json(obj("error", "no file part"));
        synchronized (storedBySha1) {
            File done = new File(filesDir, name), partial = new File(partDir, name);
            if (done.isFile()) return done.length() == size ? json(obj("result", "OK")) : json(obj("error", "size mismatch"));
            if (partial.length() + part.length > size) return json(obj("error", "more bytes than the declared size"));
            try (OutputStream out = new FileOutputStream(partial, true)) { out.write(part); }
            if (partial.length() == size) {
                Files.move(partial.toPath(), done.toPath());
                storedBySha1.put(sha1(done), name);
            }
            return json(obj("result", "OK"));
        }
    }

    static byte[] multipartFile(String contentType, byte[] body) {
        Matcher m = contentType == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (m == null || !m.find()) return null;
        String text = new String(body, StandardCharsets.ISO_8859_1);   // one char per byte
        String delim = "--" + m.group(1);
        for (int at = text.indexOf(delim); at >= 0; ) {
            int next = text.indexOf("\r\n" + delim, at + delim.length());
            if (next < 0) break;
            int headEnd = text.indexOf("\r\n\r\n", at);
            if (headEnd > 0 && headEnd < next && Pattern.compile("(?i)content-disposition:[^\r\n]*name=\"file\"")
                    .matcher(text.substring(at, headEnd)).find())
                return Arrays.copyOfRange(body, headEnd + 4, next);
            at = next + 2;
        }
        return null;
    }

    static Reply download(HttpExchange x, String rawName) throws Exception {
        String name = URLDecoder.decode(rawName, "UTF-8");
        File f = new File(filesDir, name);
        if (!safeName(name) || !f.isFile()) return text(404, "text/plain", "no such file");
        byte[] all = Files.readAllBytes(f.toPath());
        String type = URLConnection.guessContentTypeFromName(name);
        type = type == null ? "application/octet-stream" : type;
        String range = x.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches()) return new Reply(200, type, all).header("Accept-Ranges", "bytes");
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? all.length - 1 : Math.min(Long.parseLong(m.group(2)), all.length - 1);
        if (from >= all.length || from > to)
            return new Reply(416, "text/plain", new byte[0]).header("Content-Range", "bytes */" + all.length);
        return new Reply(206, type, Arrays.copyOfRange(all, (int) from, (int) to + 1))
                .header("Content-Range", "bytes " + from + "-" + to + "/" + all.length).header("Accept-Ranges", "bytes");
    }

    static Reply faq() {
        return html("Frequently asked questions",
                "<h3>How do I sign in?</h3><p>Tap the sign-in button and allow access with your Twitter account.</p>"
                + "<h3>Who can message me?</h3><p>Anyone with the app, unless you block them. Blocked Twitter users"
                + " can be imported on the profile setup screen.</p>"
                + "<h3>How does Nearby work?</h3><p>It lists people who shared their location, nearest first."
                + " Turn location sharing off in the settings to hide yourself.</p>"
                + "<h3>Are my photos and videos stored?</h3><p>Media you send is uploaded so the other side can"
                + " download it; an interrupted upload or download resumes where it stopped.</p>");
    }

    // ---------------------------------------------------------------- Twitter: OAuth

    static Map<String, String> oauthHeader(HttpExchange x) {
        Map<String, String> m = new HashMap<>();
        String h = x.getRequestHeaders().getFirst("Authorization");
        if (h != null && h.startsWith("OAuth ")) {
            Matcher mt = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(h);
            while (mt.find()) m.put(mt.group(1), decode(mt.group(2)));
        }
        return m;
    }

    static Reply oauth(HttpExchange x, String step, Map<String, String> q) {
        Map<String, String> h = oauthHeader(x);
        synchronized (LOCK) {
            if (step.equals("request_token")) {
                if (!consumerKey.equals(h.get("oauth_consumer_key"))) return twitterError(401, 32, "Could not authenticate you.");
                Pending p = new Pending();
                p.secret = token(32);
                p.callback = h.getOrDefault("oauth_callback", q.getOrDefault("oauth_callback", "oob"));
                String rt = token(27);
                requestTokens.put(rt, p);
                return text(200, "text/html; charset=utf-8",
                        "oauth_token=" + rt + "&oauth_token_secret=" + p.secret + "&oauth_callback_confirmed=true");
            }
            if (step.equals("authenticate") || step.equals("authorize")) {
                String rt = q.get("oauth_token");
                Pending p = requestTokens.get(rt);
                if (p == null) return html(403, "Sign in", "<p>This page is no longer valid: the request token is unknown.</p>");
                User u = byScreenName(q.get("screen_name"));
                if (u == null) {
                    // Twitter makes the visitor log in with the account's password. This page
                    // instead lists every seeded user as a link, and picking one authorizes the
                    // request token for that user with no password.
                    StringBuilder b = new StringBuilder("<p>Authorize the app to use your account? Sign in as:</p><ul>");
                    for (User each : users.values())
                        b.append("<li><a href=\"/oauth/").append(step).append("?oauth_token=").append(enc(rt))
                                .append("&amp;screen_name=").append(enc(each.screenName)).append("\">")
                                .append(esc(each.name)).append(" (@").append(esc(each.screenName)).append(")</a></li>");
                    return html(200, "Sign in with Twitter", b.append("</ul>").toString());
                }
                p.userId = u.id;
                p.verifier = token(32);
                if (p.callback.equals("oob"))
                    return html(200, "PIN", "<p>Enter this PIN in the app: <code>" + p.verifier + "</code></p>");
                String to = p.callback + (p.callback.contains("?") ? "&" : "?") + "oauth_token=" + enc(rt) + "&oauth_verifier=" + p.verifier;
                return new Reply(302, "text/html", new byte[0]).header("Location", to);
            }
            if (step.equals("access_token")) {
                if (!consumerKey.equals(h.get("oauth_consumer_key"))) return twitterError(401, 32, "Could not authenticate you.");
                String rt = h.get("oauth_token");
                Pending p = requestTokens.get(rt);
                String verifier = h.getOrDefault("oauth_verifier", q.get("oauth_verifier"));
                if (p == null || p.verifier == null || !p.verifier.equals(verifier))
                    return text(401, "text/plain", "Invalid request token or verifier.");
                requestTokens.remove(rt);
                User u = users.get(p.userId);
                String at = u.id + "-" + token(40), as = token(45);
                accessTokens.put(at, new Access(as, u.id));
                return text(200, "text/html; charset=utf-8", "oauth_token=" + at + "&oauth_token_secret=" + as
                        + "&user_id=" + u.id + "&screen_name=" + u.screenName);
            }
        }
        return twitterError(404, 34, "Sorry, that page does not exist.");
    }

    // ---------------------------------------------------------------- Twitter: REST 1.1

    static Reply rest(HttpExchange x, String api, Map<String, String> q) {
        Map<String, String> h = oauthHeader(x);
        synchronized (LOCK) {
            // Twitter also verifies the request signature made with the consumer and token
            // secrets. Here the token secret is never compared, so any request carrying an issued
            // token and the right consumer key is accepted.
            if (!consumerKey.equals(h.get("oauth_consumer_key"))) return twitterError(401, 32, "Could not authenticate you.");
            Access a = accessTokens.get(h.get("oauth_token"));
            if (a == null) return twitterError(401, 89, "Invalid or expired token.");
            User me = users.get(a.userId);
            boolean post = x.getRequestMethod().equals("POST");
            switch (api) {
                case "users/show.json": {
                    User u = target(q, null);
                    return u == null ? twitterError(404, 50, "User not found.") : json(userJson(u, me));
                }
                case "users/search.json": {
                    String needle = q.getOrDefault("q", "").toLowerCase();
                    int perPage = (int) Math.min(20, Math.max(1, num(q.getOrDefault("per_page", "20"))));
                    int page = (int) Math.max(1, num(q.getOrDefault("page", "1")));
                    List<Object> out = new ArrayList<>();
                    int seen = 0;
                    for (User u : users.values())
                        if (!needle.isEmpty() && (u.name.toLowerCase().contains(needle) || u.screenName.toLowerCase().contains(needle))
                                && seen++ >= (page - 1) * perPage && out.size() < perPage) out.add(userJson(u, me));
                    return json(out);
                }
                case "followers/list.json":
                case "friends/list.json": {
                    User u = target(q, me);
                    if (u == null) return twitterError(404, 50, "User not found.");
                    return json(cursored(api.startsWith("followers") ? followers(u) : ids(u.follows), q, me));
                }
                case "blocks/list.json":
                    return json(cursored(ids(me.blocks), q, me));
                case "friendships/create.json":
                case "friendships/destroy.json": {
                    if (!post) return twitterError(405, 34, "POST required.");
                    User u = target(q, null);
                    if (u == null) return twitterError(404, 50, "User not found.");
                    if (api.contains("create")) {
                        // Following yourself is silently ignored and answered with your own user,
                        // where Twitter answers with an error.
                        if (u != me) me.follows.add(u.id);
                    } else {
                        me.follows.remove(u.id);
                    }
                    return json(userJson(u, me));
                }
                case "statuses/user_timeline.json": {
                    User u = target(q, me);
                    if (u == null) return twitterError(404, 34, "Sorry, that page does not exist.");
                    int count = (int) Math.min(200, Math.max(1, num(q.getOrDefault("count", "20"))));
                    int page = (int) Math.max(1, num(q.getOrDefault("page", "1")));
                    List<Object> out = new ArrayList<>();
                    for (int i = (page - 1) * count; i < u.tweets.size() && i < page * count; i++)
                        out.add(statusJson(u, u.tweets.get(i), me));
                    return json(out);
                }
                case "search/tweets.json":
                    return json(search(q, me));
            }
        }
        return twitterError(404, 34, "Sorry, that page does not exist.");
    }

    static User byScreenName(String sn) {
        for (User u : users.values()) if (u.screenName.equalsIgnoreCase(String.valueOf(sn))) return u;
        return null;
    }

    /** The user named by user_id or screen_name, or fallback when neither is given. */
    static User target(Map<String, String> q, User fallback) {
        if (q.containsKey("user_id")) {
            try { return users.get(Long.parseLong(q.get("user_id"))); } catch (NumberFormatException e) { return null; }
        }
        if (q.containsKey("screen_name")) return byScreenName(q.get("screen_name"));
        return fallback;
    }

    static List<User> followers(User u) {
        List<User> out = new ArrayList<>();
        for (User each : users.values()) if (each.follows.contains(u.id)) out.add(each);
        return out;
    }

    static List<User> ids(Collection<Long> ids) {
        List<User> out = new ArrayList<>();
        for (Long id : ids) if (users.containsKey(id)) out.add(users.get(id));
        return out;
    }

    /** A cursored user list; the cursor is the offset of the page's first user (-1 or absent: the first page). */
    static Map<String, Object> cursored(List<User> list, Map<String, String> q, User me) {
        // Twitter's cursors are opaque values, but here they are plain offsets, and next_cursor is
        // 0 once the list is exhausted. For example, with 45 users and count 20, cursor -1 gives
        // users 0-19 and next 20, while cursor 40 gives users 40-44 and next 0.
        int from = (int) Math.max(0, num(q.getOrDefault("cursor", "-1")));
        int count = (int) Math.min(200, Math.max(1, num(q.getOrDefault("count", "20"))));
        List<Object> page = new ArrayList<>();
        for (int i = from; i < list.size() && i < from + count; i++) page.add(userJson(list.get(i), me));
        long next = from + count < list.size() ? from + count : 0, previous = from > 0 ? -Math.max(1, from - count) : 0;
        return obj("users", page, "next_cursor", next, "next_cursor_str", "" + next,
                "previous_cursor", previous, "previous_cursor_str", "" + previous);
    }

    static Map<String, Object> search(Map<String, String> q, User me) {
        String query = q.getOrDefault("q", "");
        User from = null;
        boolean images = false, unknownFrom = false;
        List<String> words = new ArrayList<>();
        for (String t : query.trim().split("\\s+")) {
            if (t.startsWith("from:")) { from = byScreenName(t.substring(5)); unknownFrom = from == null; }
            else if (t.equals("filter:images")) images = true;
            else if (!t.isEmpty()) words.add(t.toLowerCase());
        }
        int count = (int) Math.min(100, Math.max(1, num(q.getOrDefault("count", "15"))));
        List<Object[]> hits = new ArrayList<>();
        if (!unknownFrom)
            for (User u : from == null ? users.values() : List.of(from))
                for (Map<String, Object> t : u.tweets) {
                    boolean ok = !images || t.get("photo") != null;
                    // Words match as lowercase substrings of the text, so "cat" also hits
                    // "concatenate", while Twitter's search matches whole words.
                    for (String w : words) ok &= ((String) t.get("text")).toLowerCase().contains(w);
                    if (ok) hits.add(new Object[] { u, t });
                }
        hits.sort((a, b) -> Long.compare(num(((Map<?, ?>) b[1]).get("id")), num(((Map<?, ?>) a[1]).get("id"))));
        List<Object> statuses = new ArrayList<>();
        long maxId = 0;
        for (int i = 0; i < hits.size() && i < count; i++) {
            Map<String, Object> t = (Map<String, Object>) hits.get(i)[1];
            statuses.add(statusJson((User) hits.get(i)[0], t, me));
            maxId = Math.max(maxId, num(t.get("id")));
        }
        return obj("statuses", statuses, "search_metadata", obj("completed_in", 0.001, "max_id", maxId, "max_id_str", "" + maxId,
                "query", enc(query), "refresh_url", "?since_id=" + maxId + "&q=" + enc(query) + "&include_entities=1",
                "count", count, "since_id", 0, "since_id_str", "0"));
    }

    static Map<String, Object> userJson(User u, User me) {
        // Twitter's own form, whose size suffix twitter4j swaps for the other sizes
        String image = "https://pbs.twimg.com/profile_images/" + u.id + "/avatar_normal.png";
        return obj("id", u.id, "id_str", "" + u.id, "name", u.name, "screen_name", u.screenName, "location", u.seed.get("location"),
                "description", u.seed.get("description"), "url", "".equals(u.seed.get("url")) ? null : u.seed.get("url"), "protected", false, "verified", false,
                "followers_count", followers(u).size(), "friends_count", u.follows.size(), "listed_count", 0,
                "favourites_count", u.seed.get("favourites_count"), "statuses_count", u.tweets.size(), "created_at", u.seed.get("created_at"),
                "utc_offset", null, "time_zone", null, "geo_enabled", false, "lang", "en",
                "profile_image_url", image, "profile_image_url_https", image, "profile_banner_url", u.seed.get("profile_banner_url"),
                "profile_link_color", u.linkColor, "profile_background_color", "C0DEED",
                "profile_background_image_url", null, "profile_background_image_url_https", null,
                "profile_background_tile", false, "profile_sidebar_border_color", "C0DEED",
                "profile_sidebar_fill_color", "DDEEF6", "profile_text_color", "333333",
                "profile_use_background_image", true, "default_profile", false, "default_profile_image", false,
                "following", me != null && me.follows.contains(u.id), "follow_request_sent", false, "notifications", false);
    }

    static Map<String, Object> statusJson(User u, Map<String, Object> t, User me) {
        long id = num(t.get("id"));
        String text = (String) t.get("text");
        List<Object> media = new ArrayList<>();
        if (t.get("photo") != null) {
            String link = "https://t.co/" + t.get("photo").toString().substring(0, 10);
            int start = text.length() + 1;
            text = text + " " + link;
            String image = "pbs.twimg.com/media/" + t.get("photo") + ".jpg";
            media.add(obj("id", id + 1, "id_str", "" + (id + 1), "indices", List.of(start, text.length()),
                    "media_url", "http://" + image, "media_url_https", "https://" + image, "url", link,
                    "display_url", "pic.twitter.com/" + t.get("photo").toString().substring(0, 10),
                    "expanded_url", "https://twitter.com/" + u.screenName + "/status/" + id + "/photo/1", "type", "photo",
                    "sizes", obj("thumb", size(150, 150, "crop"), "small", size(340, 226, "fit"),
                            "medium", size(600, 400, "fit"), "large", size(1024, 683, "fit"))));
        }
        Map<String, Object> entities = obj("hashtags", List.of(), "symbols", List.of(), "user_mentions", List.of(), "urls", List.of());
        if (!media.isEmpty()) entities.put("media", media);
        Map<String, Object> s = obj("created_at", t.get("created_at"), "id", id, "id_str", "" + id, "text", text,
                "truncated", false, "entities", entities, "source", "<a href=\"https://twitter.com\">Twitter Web Client</a>",
                "user", userJson(u, me), "retweet_count", num(t.getOrDefault("retweet_count", 0)),
                "favorite_count", num(t.getOrDefault("favorite_count", 0)), "favorited", false, "retweeted", false, "lang", "en");
        if (!media.isEmpty()) s.put("extended_entities", obj("media", media));
        return s;
    }

    static Map<String, Object> size(int w, int h, String resize) { return obj("w", w, "h", h, "resize", resize); }

    static Reply twitterError(int code, int errorCode, String message) {
        Reply r = json(obj("errors", List.of(obj("code", errorCode, "message", message))));
        r.code = code;
        return r;
    }

    // ---------------------------------------------------------------- images and pages

    static Reply profileImage(String sn, String size) throws IOException {
        User u;
        synchronized (LOCK) { u = byScreenName(sn); }
        if (u == null) return text(404, "text/plain", "no such user");
        // Twitter's original size is the uploaded image's own size; here it is always 400x400. Any
        // unknown size name falls back to normal, 48x48.
        int[] wh = dims("mini=24x24 normal=48x48 bigger=73x73 200x200=200x200 400x400=400x400 original=400x400", size, "normal");
        return image(wh[0], wh[1], Integer.parseInt(u.linkColor, 16), "png");
    }

    static Reply pbs(String path) throws IOException {
        Matcher p = Pattern.compile("/profile_images/(\\d+)/avatar(?:_(\\w+))?\\.png").matcher(path);
        if (p.matches()) {
            User u;
            synchronized (LOCK) { u = users.get(Long.parseLong(p.group(1))); }
            return u == null ? text(404, "text/plain", "no such user") : profileImage(u.screenName, p.group(2) == null ? "original" : p.group(2));
        }
        Matcher b = Pattern.compile("/profile_banners/(\\d+)/\\w+(?:/(\\w+))?").matcher(path);
        if (b.matches()) {
            User u;
            synchronized (LOCK) { u = users.get(Long.parseLong(b.group(1))); }
            if (u == null) return text(404, "text/plain", "no such banner");
            int[] wh = dims("mobile=320x160 web=520x260 mobile_retina=640x320 web_retina=1040x520 ipad=626x313"
                    + " ipad_retina=1252x626 600x200=600x200 1500x500=1500x500", b.group(2), "1500x500");
            // the banner is a darker shade of the user's link colour
            int c = Integer.parseInt(u.linkColor, 16);
            return image(wh[0], wh[1], ((c >> 17 & 0x7f) << 16) | ((c >> 9 & 0x7f) << 8) | (c >> 1 & 0x7f), "jpg");
        }
        Matcher m = Pattern.compile("/media/([A-Za-z0-9_-]+)\\.(jpg|png)(?::(\\w+))?").matcher(path);
        if (!m.matches()) return text(404, "text/plain", "not found");
        int[] wh = dims("thumb=150x150 small=340x226 medium=600x400 large=1024x683 orig=1024x683", m.group(3), "medium");
        return image(wh[0], wh[1], colourOf(m.group(1)), m.group(2));
    }

    static Reply staticMap(Map<String, String> q) throws IOException {
        Matcher m = Pattern.compile("(\\d+)x(\\d+)").matcher(q.getOrDefault("size", ""));
        if (!m.matches()) return text(400, "text/plain", "size must be <width>x<height>");
        int w = Math.max(1, Math.min(1280, Integer.parseInt(m.group(1)))), h = Math.max(1, Math.min(1280, Integer.parseInt(m.group(2))));
        return image(w, h, 0xE5E3DF, "png");
    }

    static Reply youtubeThumb(String id, String kind) throws IOException {
        int[] wh = dims("default=120x90 mqdefault=320x180 hqdefault=480x360 sddefault=640x480 maxresdefault=1280x720", kind, "mqdefault");
        return image(wh[0], wh[1], colourOf(id), "jpg");
    }

    static Reply youtube(String path, Map<String, String> q) {
        if (path.equals("/watch")) {
            for (Map<String, Object> v : videos)
                if (v.get("id").equals(q.get("v")))
                    return html(200, esc((String) v.get("title")) + " - YouTube", "<img src=\"http://img.youtube.com/vi/"
                            + v.get("id") + "/mqdefault.jpg\" width=\"320\" height=\"180\"><p>" + esc((String) v.get("title"))
                            + "</p><p><a href=\"https://m.youtube.com/\">More videos</a></p>");
            return html(404, "YouTube", "<p>This video is unavailable.</p>");
        }
        if (!path.equals("/")) return html(404, "YouTube", "<p>This page is not available.</p>");
        StringBuilder b = new StringBuilder("<ul>");
        for (Map<String, Object> v : videos)
            b.append("<li><a href=\"https://m.youtube.com/watch?v=").append(v.get("id")).append("\"><img src=\"http://img.youtube.com/vi/")
                    .append(v.get("id")).append("/default.jpg\"> ").append(esc((String) v.get("title"))).append("</a></li>");
        return html(200, "YouTube", b.append("</ul>").toString());
    }

    /** Width and height for a size name from a table of "name=WxH" entries; unknown or absent names take fallback. */
    static int[] dims(String table, String name, String fallback) {
        Matcher m = Pattern.compile("(?:^| )" + Pattern.quote(name == null ? fallback : name) + "=(\\d+)x(\\d+)").matcher(table);
        if (!m.find()) return dims(table, fallback, fallback);
        return new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) };
    }

    static int colourOf(String key) {
        return java.awt.Color.HSBtoRGB((key.hashCode() & 0xffff) / 65536f, 0.55f, 0.8f) & 0xffffff;
    }

    static Reply image(int w, int h, int rgb, String format) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[w];
        Arrays.fill(row, rgb);
        for (int y = 0; y < h; y++) img.setRGB(0, y, w, 1, row, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String f = format.equals("png") ? "png" : "jpg";
        ImageIO.write(img, f, out);
        return new Reply(200, f.equals("png") ? "image/png" : "image/jpeg", out.toByteArray());
    }

    // ---------------------------------------------------------------- small helpers

    static Reply json(Object o) { return text(200, "application/json; charset=utf-8", Json.write(o)); }

    static Reply text(int code, String type, String s) { return new Reply(code, type, s.getBytes(StandardCharsets.UTF_8)); }

    static Reply html(String title, String content) { return html(200, title, content); }

    static Reply html(int code, String title, String content) {
        return text(code, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\""
                + " content=\"width=device-width\"><title>" + title + "</title></head><body><h2>" + title + "</h2>"
                + content + "</body></html>");
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try { return Long.parseLong(String.valueOf(o).trim()); } catch (NumberFormatException e) { return 0; }
    }

    static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        return m;
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    static String enc(String s) {
        try { return URLEncoder.encode(s, "UTF-8").replace("+", "%20"); } catch (Exception e) { return s; }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String token(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return b.toString();
    }

    static String sha1(File f) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        try (InputStream in = new FileInputStream(f)) {
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
        }
        StringBuilder b = new StringBuilder();
        for (byte x : md.digest()) b.append(String.format("%02x", x));
        return b.toString();
    }

    /** A tiny JSON reader (objects keep key order; integers become Long) and writer. */
    static class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == (c == '{' ? '}' : ']')) { i++; return c == '{' ? m : l; }
                while (true) {
                    if (c == '{') {
                        ws();
                        String k = string();
                        ws();
                        expect(':');
                        m.put(k, value());
                    } else {
                        l.add(value());
                    }
                    ws();
                    char end = s.charAt(i++);
                    if (end == (c == '{' ? '}' : ']')) return c == '{' ? m : l;
                    if (end != ',') throw new IllegalArgumentException("bad JSON at " + (i - 1));
                }
            }
            if (c == '"') return string();
            for (String word : new String[] { "true", "false", "null" })
                if (s.startsWith(word, i)) { i += word.length(); return word.equals("null") ? null : Boolean.valueOf(word); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + start);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        void expect(char c) { if (s.charAt(i++) != c) throw new IllegalArgumentException("expected " + c + " at " + (i - 1)); }

        String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                int k = "bfnrt".indexOf(e);
                if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else b.append(k >= 0 ? "\b\f\n\r\t".charAt(k) : e);
            }
            return b.toString();
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(b, o);
            return b.toString();
        }

        static void write(StringBuilder b, Object o) {
            if (o instanceof String) {
                b.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else if (o instanceof Map || o instanceof Collection) {
                boolean map = o instanceof Map;
                b.append(map ? '{' : '[');
                for (Object e : map ? ((Map<?, ?>) o).entrySet() : (Collection<?>) o) {
                    if (b.charAt(b.length() - 1) != (map ? '{' : '[')) b.append(',');
                    if (map) {
                        write(b, ((Map.Entry<?, ?>) e).getKey().toString());
                        b.append(':');
                        e = ((Map.Entry<?, ?>) e).getValue();
                    }
                    write(b, e);
                }
                b.append(map ? '}' : ']');
            } else {
                b.append(o);   // numbers, booleans, null
            }
        }
    }
}
