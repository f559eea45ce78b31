/*
 * STAND-IN SERVER (not part of the app). One small HTTP server that stands in for every web service
 * the app calls. The app reaches it as an HTTP proxy (-Dhttp.proxyHost/-Dhttp.proxyPort), so requests
 * arrive with absolute URIs (http://apps.voa.example/...). It routes on host + path (+ protocol=),
 * keeps real state in memory (users, VIP, credits, comments, follows, word books, records, messages,
 * avatars, feedback, read counts) and serves the article data set in stubs/server/data.
 * Every answer is computed from that state and the request. Formats: stubs/server/ENDPOINTS.md.
 * Nobody is VIP and nobody pays; only makeVip(username), for tests, makes a user VIP.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Runs a small HTTP server on the loopback address and answers every request from static in-memory
 * state that load builds from the data folder and reset rebuilds. startOn loads the data, binds
 * the socket and starts an accept thread that gives each connection to a pooled thread. connection
 * reads the request line, the headers and a body sized by Content-Length or chunked encoding. It
 * keeps reading requests on the same socket until an empty line, end of input or a Connection:
 * close header. serve takes the host from an absolute URI or the Host header, fills parameters
 * from the query, form or multipart body, and calls route under the class lock, which dispatches
 * on host plus path to handlers that set the status, type and bytes through send, json, xml or
 * file. Any IOException or RuntimeException in parsing or a handler becomes a 500 answer carrying
 * the exception text.
 */
public final class StandInServer {
    static final String AVATAR = "http://api.app.example/v2/avatar?uid=";
    static final String STATIC = "http://static.voa.example/";
    static final String VOICE = "http://comments.example/voa/voice/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static ServerSocket server;
    private static int port;

    // ---- data set (read-only) and state ----
    static class Sen { String para, idx, en, cn; double start, end; }
    static class W { String word, def; int index; }
    static class Ex { String type, q, answer; int index; List<String> opts = new ArrayList<>(); }
    static class Art { int id, category, readcount; String title, title_cn, desc, times, hot; List<Sen> sentences; List<W> words; List<Ex> exams; Ex bbc; }
    static class Dict { String word, pron, def, examples; }
    static class User {
        int uid, credits; String username, password, mobile = "", email = "", gender = "1", doing = "", x = "", y = "";
        long vipUntil; byte[] avatar; Set<Integer> follows = new LinkedHashSet<>(); LinkedHashMap<String, Long> words = new LinkedHashMap<>();
        boolean vip() { return vipUntil > System.currentTimeMillis(); }
    }
    static class Cmt { int id, voaid, uid, type, score; String name, text, date, paraId, idIndex; byte[] file; }
    static class Msg { int id, from, to; String text; long dateline; boolean read; }
    static class Seed { List<User> users; List<int[]> follows; List<Cmt> comments, news_comments; List<Msg> messages; Map<String, String> ad; List<Map<String, String>> list_ads; }

    static List<Art> articles;                    // newest (largest id) first
    static Map<Integer, Art> byId;
    static Map<String, Dict> dict;
    static byte[] audio, pic;
    static Map<Integer, User> users;
    static List<Cmt> comments, newsComments;
    static List<Msg> msgs;
    static Map<Integer, Integer> reads;
    static List<Map<String, String>> testRecords, studyRecords, feedback;
    static Set<String> shares;
    static Map<String, String> ad;
    static List<Map<String, String>> listAds;
    static int nextUid, nextId;

    // ---- public API ----
    /** Starts the server once (127.0.0.1, ephemeral port) and returns its port. */
    public static synchronized int start() {
        if (server == null) startOn(0, true);
        return port;
    }

    /** The only way a user becomes VIP (for tests): VIP for one year from now. */
    public static synchronized void makeVip(String username) {
        User u = byName(username);
        if (u == null) throw new IllegalArgumentException("no such user: " + username);
        u.vipUntil = System.currentTimeMillis() + 365L * 24 * 3600 * 1000;
    }

    /** Reloads the data set and forgets every change (for tests that need a clean state). */
    public static synchronized void reset() { load(); }

    public static void main(String[] args) {
        startOn(args.length > 0 ? Integer.parseInt(args[0]) : 18080, false);
        System.out.println("stand-in server on 127.0.0.1:" + port + " (use it as the HTTP proxy)");
    }

    private static synchronized void startOn(int p, boolean daemon) {
        try {
            load();
            server = new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
            port = server.getLocalPort();
            ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; });
            Thread accept = new Thread(() -> {
                while (true) {
                    try { Socket c = server.accept(); pool.execute(() -> connection(c)); } catch (IOException e) { return; }
                }
            }, "standin-accept");
            accept.setDaemon(daemon);
            accept.start();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    private static void load() {
        File dir = new File(System.getProperty("standin.data", "stubs/server/data"));
        try {
            Map<String, Object> a = read(new File(dir, "articles.json"), new TypeToken<Map<String, Object>>() {});
            articles = GSON.fromJson(GSON.toJson(a.get("articles")), new TypeToken<List<Art>>() {}.getType());
            articles.sort((x, y) -> y.id - x.id);
            byId = new HashMap<>();
            reads = new HashMap<>();
            for (Art t : articles) { byId.put(t.id, t); reads.put(t.id, t.readcount); }
            List<Dict> d = read(new File(dir, "dict.json"), new TypeToken<List<Dict>>() {});
            dict = new HashMap<>();
            for (Dict e : d) dict.put(e.word.toLowerCase(), e);
            Seed s = read(new File(dir, "users.json"), new TypeToken<Seed>() {});
            users = new LinkedHashMap<>();
            for (User u : s.users) users.put(u.uid, u);
            for (int[] f : s.follows) users.get(f[0]).follows.add(f[1]);
            nextUid = 2001; nextId = 1;
            comments = new ArrayList<>(); newsComments = new ArrayList<>();
            for (Cmt c : s.comments) addComment(comments, c);
            for (Cmt c : s.news_comments) addComment(newsComments, c);
            msgs = new ArrayList<>();
            for (Msg m : s.messages) { m.id = nextId++; msgs.add(m); }
            ad = s.ad;
            listAds = s.list_ads;
            audio = Files.readAllBytes(new File(dir, "audio.mp3").toPath());
            pic = Files.readAllBytes(new File(dir, "pic.png").toPath());
            testRecords = new ArrayList<>(); studyRecords = new ArrayList<>(); feedback = new ArrayList<>();
            shares = new HashSet<>();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data not found in " + dir.getAbsolutePath(), e);
        }
    }

    private static <T> T read(File f, TypeToken<T> t) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) { return GSON.fromJson(r, t.getType()); }
    }

    static Cmt addComment(List<Cmt> list, Cmt c) {
        c.id = nextId++;
        User u = users.get(c.uid);
        if (c.name == null || c.name.isEmpty()) c.name = u != null ? u.username : "guest";
        if (c.date == null) c.date = now();
        list.add(c);
        return c;
    }

    // ---- HTTP plumbing: a minimal HTTP/1.1 server. Not com.sun.net.httpserver, because that one
    // rejects request lines with raw UTF-8 (the app sends search keys unencoded: "key=太阳能%20"). ----
    static final class Req {
        String host, path, method; Map<String, String> h = new HashMap<>(), p = new HashMap<>(); Map<String, byte[]> files = new LinkedHashMap<>();
        int code = 404; String type = "text/plain"; byte[] out = new byte[0]; Map<String, String> outH = new LinkedHashMap<>();
        String s(String k) { String v = p.get(k); return v == null ? "" : v; }
        int i(String k) { try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return 0; } }
        int i(String k, int def) { int v = i(k); return v > 0 ? v : def; }
    }

    private static void connection(Socket s) {
        try (s) {
            s.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            for (String line; (line = line(in)) != null && !line.isEmpty(); ) {
                Req r = new Req();
                String[] rl = line.split(" ");
                r.method = rl[0];
                for (String hl; (hl = line(in)) != null && !hl.isEmpty(); ) {
                    int c = hl.indexOf(':');
                    if (c > 0) r.h.put(hl.substring(0, c).trim().toLowerCase(), hl.substring(c + 1).trim());
                }
                serve(r, rl.length > 1 ? rl[1] : "/", body(in, r.h));
                StringBuilder hd = new StringBuilder("HTTP/1.1 " + r.code + (r.code < 300 ? " OK" : " Error") + "\r\n");
                r.outH.put("Content-Type", r.type);
                r.outH.put("Content-Length", String.valueOf(r.out.length));
                r.outH.forEach((k, v) -> hd.append(k).append(": ").append(v).append("\r\n"));
                out.write(hd.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
                if (!r.method.equals("HEAD")) out.write(r.out);
                out.flush();
                if ("close".equalsIgnoreCase(r.h.get("connection"))) return;
            }
        } catch (IOException ignored) {
            // client went away
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static byte[] body(InputStream in, Map<String, String> h) throws IOException {
        if (h.containsKey("content-length")) return in.readNBytes(num(h.get("content-length")));
        if (!"chunked".equalsIgnoreCase(h.get("transfer-encoding"))) return new byte[0];
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int n; (n = Integer.parseInt(String.valueOf(line(in)).split(";")[0].trim(), 16)) > 0; line(in)) b.write(in.readNBytes(n));
        for (String t; (t = line(in)) != null && !t.isEmpty(); ) { /* trailers */ }
        return b.toByteArray();
    }

    private static void serve(Req r, String target, byte[] body) {
        try {
            if (target.startsWith("http://")) {
                int sl = target.indexOf('/', 7);
                r.host = sl < 0 ? target.substring(7) : target.substring(7, sl);
                target = sl < 0 ? "/" : target.substring(sl);
            } else r.host = String.valueOf(r.h.get("host"));
            r.host = r.host.replaceAll(":\\d+$", "").toLowerCase();
            int q = target.indexOf('?');
            r.path = q < 0 ? target : target.substring(0, q);
            params(q < 0 ? null : target.substring(q + 1), r.p);
            String ct = String.valueOf(r.h.get("content-type"));
            if (ct.startsWith("multipart/")) multipart(body, ct, r);
            else if (ct.startsWith("application/x-www-form-urlencoded")) params(new String(body, StandardCharsets.UTF_8), r.p);
            else if (body.length > 0) r.files.put("file", body);
            synchronized (StandInServer.class) { route(r); }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            r.outH.clear();
            send(r, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void params(String q, Map<String, String> into) {
        if (q == null) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            into.putIfAbsent(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
        }
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    static String enc(String s) {
        try { return URLEncoder.encode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    /** Splits a multipart/form-data body: text parts into params, file parts (those with a filename) into files. */
    private static void multipart(byte[] body, String ct, Req r) {
        int b = ct.indexOf("boundary=");
        if (b < 0) return;
        String boundary = ct.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1); // 1 byte = 1 char keeps the bytes
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = attr(head, "name"), file = attr(head, "filename");
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (file != null) r.files.put(name == null ? "file" : name, bytes);
            else if (name != null) r.p.putIfAbsent(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static String attr(String head, String a) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static void send(Req r, int code, String type, byte[] b) {
        r.code = code; r.type = type; r.out = b;
    }

    static void json(Req r, Object o) throws IOException {
        send(r, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static void xml(Req r, String inner) throws IOException {
        send(r, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + inner + "</response>").getBytes(StandardCharsets.UTF_8));
    }

    /** Static file with Range support (downloads may resume). */
    static void file(Req r, byte[] b, String type) throws IOException {
        String range = r.h.get("range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] se = range.substring(6).split("-");
            int from = Integer.parseInt(se[0]), to = se.length > 1 ? Math.min(Integer.parseInt(se[1]), b.length - 1) : b.length - 1;
            if (from >= b.length) { r.outH.put("Content-Range", "bytes */" + b.length); send(r, 416, type, new byte[0]); return; }
            r.outH.put("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
            send(r, 206, type, Arrays.copyOfRange(b, from, to + 1));
            return;
        }
        r.outH.put("Accept-Ranges", "bytes");
        send(r, 200, type, b);
    }

    static void notFound(Req r) throws IOException {
        send(r, 404, "text/plain", ("not found: " + r.host + r.path).getBytes(StandardCharsets.UTF_8));
    }

    /** Builds an ordered JSON object from key, value pairs. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static String x(String tag, Object v) {
        String s = String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + tag + ">" + s + "</" + tag + ">";
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static <T> List<T> page(List<T> l, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + size));
    }

    static int pages(int n, int size) { return Math.max(1, (n + size - 1) / size); }

    static User byName(String name) {
        for (User u : users.values()) if (u.username.equals(name)) return u;
        return null;
    }

    // ---- routing ----
    private static void route(Req r) throws IOException {
        String hp = r.host + r.path;
        switch (hp) {
            case "apps.voa.example/voa/titleApi.jsp" -> titles(r);
            case "apps.voa.example/voa/searchApi.jsp" -> search(r);
            case "apps.voa.example/voa/updateReadCount.jsp" -> readCounts(r);
            case "apps.voa.example/voa/textApi.jsp" -> detail(r);
            case "apps.service.example/zaldenix/textExamApi.jsp" -> exam(r);
            case "apps.service.example/minutes/bbcwordsApi.jsp" -> bbcWords(r);
            case "apps.learning-portal.example/minutes/questionApi.jsp" -> bbcQuestion(r);
            case "daxue.service.example/ecollege/updateTestRecordNew.jsp" -> testRecord(r);
            case "daxue.service.example/ecollege/updateStudyRecordNew.jsp" -> studyRecord(r);
            case "comments.example/voa/UnicomApi", "voa.service.example/voa/UnicomApi" -> Social.voaComments(r);
            case "apps.newsportal.example/appApi/UnicomApi" -> Social.newsComments(r);
            case "api.voa.example/v2/api" -> Accounts.api(r);
            case "api.newsportal.example/v2/api.zaldenix" -> Social.friends(r);
            case "api.app.example/v2/avatar" -> Accounts.avatar(r);
            case "app.service.example/pay/apiGetVip.jsp", "app.service.example/pay/checkAmount.jsp", "app.service.example/pay/order.jsp" -> Accounts.pay(r);
            case "dict.voa.example/dictApi.jsp" -> dictionary(r);
            case "cms.newsportal.example/cmsApi/getNewsList.jsp" -> headlines(r);
            case "cms.newsportal.example/cmsApi/getText.jsp" -> headlineText(r);
            case "app.adserver.example/dev/getAdEntry.jsp" -> json(r, m("result", "1", "startDate", ad.get("startDate"), "adPicUrl", ad.get("adPicUrl"), "linkUrl", ad.get("linkUrl")));
            case "app.adserver.example/dev/getListAd.jsp", "ad.weike.example/api/nativeAd.jsp" ->
                    json(r, r.s("appId").equals("201") ? m("result", "1", "data", listAds) : m("result", "0", "data", List.of()));
            default -> staticFiles(r);
        }
    }

    private static void staticFiles(Req r) throws IOException {
        String p = r.path;
        if (r.host.equals("static.voa.example") && p.matches("/(audio|vipaudio)/\\d+\\.mp3")) {
            if (byId.containsKey(firstNum(p))) { file(r, audio, "audio/mpeg"); return; }
        } else if (r.host.equals("static.voa.example") && p.matches("/video/\\d+\\.mp4")) {
            if (byId.containsKey(firstNum(p))) { file(r, audio, "video/mp4"); return; }
        } else if (r.host.equals("static.voa.example") && p.matches("/pic/\\d+\\.(png|jpg)")) {
            file(r, pic, "image/png"); return;
        } else if (r.host.equals("static.voa.example") && p.startsWith("/dict/") && p.endsWith(".mp3")) {
            if (dict.containsKey(dec(p.substring(6, p.length() - 4)).toLowerCase())) { file(r, audio, "audio/mpeg"); return; }
        } else if (r.host.equals("comments.example") && p.matches("/voa/voice/\\d+\\.amr")) {
            int id = firstNum(p);
            for (Cmt c : comments) if (c.id == id && c.file != null) { file(r, c.file, "audio/amr"); return; }
        } else if (r.host.equals("app.adserver.example") && p.startsWith("/dev/") && p.matches(".*\\.(png|jpg)")) {
            file(r, pic, "image/png"); return;
        } else if (r.host.equals("cetaudio.example") && p.endsWith(".mp3")) {
            file(r, audio, "audio/mpeg"); return;
        } else if (r.host.matches("(app|m)\\.langstudy\\.example|m\\.site\\.example|app\\.example|portal\\.example")) {
            String who = r.p.containsKey("username") ? " for " + r.s("username") : r.p.containsKey("uid") ? " for user " + r.s("uid") : "";
            String html = "<html><head><title>" + r.host + "</title></head><body><h1>" + r.host + r.path + "</h1><p>Stand-in page" + who.replace("<", "&lt;") + ".</p></body></html>";
            send(r, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        notFound(r);
    }

    // ---- articles ----
    static Map<String, Object> voaItem(Art a) {
        return m("VoaId", String.valueOf(a.id), "Title", a.title, "Title_cn", a.title_cn, "DescCn", a.desc, "Category", a.category,
                "Sound", STATIC + "audio/" + a.id + ".mp3", "Url", STATIC + "video/" + a.id + ".mp4", "Pic", STATIC + "pic/" + a.id + ".png",
                "CreatTime", a.times, "ReadCount", reads.get(a.id), "HotFlg", a.hot);
    }

    private static void titles(Req r) throws IOException {
        int maxid = r.i("maxid"), cat = r.i("parentID"), size = r.i("pageNum", 20);
        List<Art> l = articles.stream().filter(a -> (cat <= 0 || a.category == cat) && (maxid <= 0 || a.id < maxid)).collect(Collectors.toList());
        List<Art> pg = page(l, r.i("pages", 1), size);
        if (pg.isEmpty()) { json(r, m("result", "2", "message", "no more data")); return; }
        json(r, m("total", String.valueOf(l.size()), "data", pg.stream().map(StandInServer::voaItem).collect(Collectors.toList())));
    }

    static int count(String text, String w) {
        int n = 0;
        for (int i = text.indexOf(w); i >= 0; i = text.indexOf(w, i + w.length())) n++;
        return n;
    }

    private static void search(Req r) throws IOException {
        String[] words = r.s("key").trim().toLowerCase().split("\\s+");
        int cat = r.i("parentID");
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Art a : articles) {
            if (words[0].isEmpty() || (cat > 0 && a.category != cat)) continue;
            String title = (a.title + " " + a.title_cn).toLowerCase();
            String text = (a.desc + " " + a.sentences.stream().map(s -> s.en + " " + s.cn).collect(Collectors.joining(" "))).toLowerCase();
            int tf = 0, xf = 0;
            boolean all = true;
            for (String w : words) {
                int t = count(title, w), x = count(text, w);
                if (t + x == 0) all = false;
                tf += t; xf += x;
            }
            if (!all) continue;
            Map<String, Object> o = m("titleFind", tf, "textFind", xf);
            o.putAll(voaItem(a));
            hits.add(o);
        }
        json(r, m("total", String.valueOf(hits.size()), "data", page(hits, r.i("pages", 1), r.i("pageNum", 10))));
    }

    private static void readCounts(Req r) throws IOException {
        String[] ids = r.s("voaids").split(","), n = r.s("counts").split(",");
        if (ids.length != n.length) { json(r, m("ResultCode", "703", "total", 0)); return; }
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            int id = num(ids[i]);
            if (!reads.containsKey(id)) continue;
            reads.merge(id, Math.max(0, num(n[i])), Integer::sum);
            data.add(m("VoaId", id, "ReadCount", reads.get(id)));
        }
        json(r, m("ResultCode", "701", "total", data.size(), "data", data));
    }

    static int firstNum(String s) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+").matcher(s);
        return m.find() ? num(m.group()) : 0;
    }

    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    static List<Object> sentences(Art a, String idKey) {
        List<Object> l = new ArrayList<>();
        for (Sen s : a.sentences)
            l.add(m(idKey, a.id, "ParaId", s.para, "IdIndex", s.idx, "Sentence", s.en, "Sentence_cn", s.cn, "Timing", s.start, "EndTiming", s.end, "ImgPath", "", "ImgWords", ""));
        return l;
    }

    private static void detail(Req r) throws IOException {
        Art a = byId.get(r.i("voaid"));
        if (a == null) json(r, m("result", "0", "total", "0", "data", List.of()));
        else json(r, m("result", "1", "total", String.valueOf(a.sentences.size()), "data", sentences(a, "VoaId")));
    }

    private static void exam(Req r) throws IOException {
        Art a = byId.get(r.i("voaid"));
        List<Object> ex = new ArrayList<>(), ws = new ArrayList<>();
        if (a != null) {
            for (Ex e : a.exams) {
                Map<String, Object> o = m("TestType", e.type, "IndexId", String.valueOf(e.index), "Question", e.q);
                for (int i = 0; i < e.opts.size(); i++) o.put("Answer" + (i + 1), e.opts.get(i));
                o.put("Answer", e.answer);
                ex.add(o);
            }
            for (W w : a.words) ws.add(m("words", w.word, "def", w.def, "IndexId", w.index));
        }
        json(r, m("voaexam", ex, "voawords", ws));
    }

    private static void bbcWords(Req r) throws IOException {
        Art a = byId.get(r.i("bbcid"));
        if (a == null) { json(r, m("result", "0", "message", "no data")); return; }
        json(r, m("total", String.valueOf(a.words.size()), "data",
                a.words.stream().map(w -> m("BbcId", String.valueOf(a.id), "IndexId", w.index, "Words", w.word, "Def", w.def)).collect(Collectors.toList())));
    }

    private static void bbcQuestion(Req r) throws IOException {
        Art a = byId.get(r.i("bbcid"));
        if (a == null || a.bbc == null) { json(r, m("result", "0", "message", "no data")); return; }
        Ex b = a.bbc;
        json(r, m("total", 1, "data", List.of(m("Question", b.q, "Answer1", b.opts.get(0), "Answer2", b.opts.get(1), "Answer3", b.opts.get(2),
                "Answer", b.answer, "IndexId", 1, "BbcId", a.id))));
    }

    @SuppressWarnings("unchecked")
    private static void testRecord(Req r) throws IOException {
        List<Map<String, Object>> list;
        try {
            Map<String, Object> o = GSON.fromJson(r.s("jsonStr"), new TypeToken<Map<String, Object>>() {}.getType());
            list = (List<Map<String, Object>>) o.get("datalist");
            if (list == null) throw new IllegalArgumentException();
        } catch (RuntimeException e) {
            json(r, m("result", "0", "message", "bad jsonStr", "jiFen", 0));
            return;
        }
        int credit = 0;
        for (Map<String, Object> rec : list) {
            Map<String, String> s = new LinkedHashMap<>();
            rec.forEach((k, v) -> s.put(k, v instanceof Double && (Double) v % 1 == 0 ? String.valueOf(((Double) v).intValue()) : String.valueOf(v)));
            if (!s.containsKey("uid")) s.put("uid", r.s("uid"));
            testRecords.add(s);
            User u = users.get(num(s.get("uid")));
            if (u != null && "1".equals(s.get("AnswerResut"))) { u.credits++; credit++; }
        }
        json(r, m("result", "1", "message", "ok", "jiFen", credit));
    }

    private static void studyRecord(Req r) throws IOException {
        studyRecords.add(new LinkedHashMap<>(r.p));
        User u = users.get(r.i("uid"));
        int credit = u != null && r.s("EndFlg").equals("1") ? 1 : 0;
        if (u != null) u.credits += credit;
        json(r, m("result", "1", "message", "ok", "jifen", credit));
    }

    private static void dictionary(Req r) throws IOException {
        String q = r.s("q").trim();
        Dict d = dict.get(q.toLowerCase());
        if (d == null) { json(r, m("result", "0", "key", q, "message", "not found")); return; }
        json(r, m("result", "1", "key", d.word, "audio", STATIC + "dict/" + enc(d.word) + ".mp3", "pron", d.pron, "def", d.def, "examples", d.examples));
    }

    // ---- discover headlines (same data set) ----
    private static void headlines(Req r) throws IOException {
        int cat = r.p.containsKey("categoryId") ? r.i("categoryId") : 0;
        List<Art> l = articles.stream().filter(a -> cat <= 0 || cat == 119 || a.category == cat).collect(Collectors.toList());
        List<Object> data = page(l, r.i("pageNum", 1), r.i("pageCounts", 10)).stream().map(a -> (Object) m("NewsId", a.id, "Title", a.title,
                "TitleCn", a.title_cn, "DescCn", a.desc, "Category", a.category, "Pic", STATIC + "pic/" + a.id + ".png", "Sound", STATIC + "audio/" + a.id + ".mp3",
                "CreatTime", a.times, "ReadCount", reads.get(a.id), "Source", "VOA")).collect(Collectors.toList());
        json(r, m("result", l.isEmpty() ? "0" : "1", "total", String.valueOf(l.size()), "data", data));
    }

    private static void headlineText(Req r) throws IOException {
        Art a = byId.get(r.i("NewsId"));
        if (a == null) json(r, m("result", "0", "total", "0", "data", List.of()));
        else json(r, m("result", "1", "total", String.valueOf(a.sentences.size()), "data", sentences(a, "NewsId")));
    }

    static <T> List<T> where(Collection<T> c, Predicate<T> p) { return c.stream().filter(p).collect(Collectors.toList()); }
}
