package backend;

// Stand-in for the newsroom's HTTP backend (not served): a small in-memory server for the paths
// that com.belbevik.camera.server.Server names, replying {"code":..,"value":..} as the app reads it.

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

public class BackendServer {
    static final ObjectMapper M = new ObjectMapper();
    static final String PW_HINT = "用户名或密码错误";

    private final Map<String, TreeMap<Integer, Map<String, Object>>> db = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();   // cookie -> userid
    private final Map<String, String> smsCodes = new HashMap<>();    // phone -> code
    private final Random random = new Random();
    private String bizcode = "";
    private HttpServer server;
    private boolean verbose;   // main logs each request; tests keep quiet

    public BackendServer() throws IOException {
        loadSeed();
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(Integer.getInteger("backend.port", 8090));
        s.verbose = true;
        System.out.println("backend listening on " + s.baseUrl());
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------------------------------------------------------- store

    private TreeMap<Integer, Map<String, Object>> t(String name) {
        return db.computeIfAbsent(name, k -> new TreeMap<>());
    }

    private Map<String, Object> get(String table, int id) {
        return id == 0 ? null : t(table).get(id);
    }

    private int insert(String table, Map<String, Object> row) {
        TreeMap<Integer, Map<String, Object>> tab = t(table);
        int id = tab.isEmpty() ? 1 : tab.lastKey() + 1;
        row.put("id", id);
        tab.put(id, row);
        return id;
    }

    @SuppressWarnings("unchecked")
    private void loadSeed() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        if (in == null) throw new IOException("seed.json not found");
        Map<String, Object> seed = M.readValue(in, new TypeReference<Map<String, Object>>() {});
        in.close();
        bizcode = str(seed.get("bizcode"));
        String[][] tables = {{"departments", "department"}, {"clueColumns", "clueColumn"}, {"columns", "column"},
                {"programs", "program"}, {"clues", "clue"}, {"top", "top"}, {"users", "user"}};
        for (String[] tb : tables) {
            for (Object o : (List<Object>) seed.getOrDefault(tb[0], new ArrayList<>())) {
                Map<String, Object> row = new LinkedHashMap<>((Map<String, Object>) o);
                int id = num(row.getOrDefault("id", row.getOrDefault("userid", row.get("programId"))));
                row.put("id", id);
                row.putIfAbsent("add_time", now());
                t(tb[1]).put(id, row);
            }
        }
        for (Map<String, Object> u : t("user").values()) {
            u.putIfAbsent("avatar", "");
            u.put("active", str(u.get("password")).isEmpty() ? 0 : 1);
            u.put("updated", now());
        }
    }

    // ---------------------------------------------------------------- http

    static class Req {
        String path;
        Map<String, String> p = new HashMap<>();
        List<Map<String, Object>> files = new ArrayList<>();
        Integer uid;
        String session;
        String base;
        String setCookie;
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            Req r = new Req();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = host != null ? "http://" + host + "/" : baseUrl();
            r.path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            parseQuery(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) {
                parseMultipart(body, ct, r);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), r.p);
            }
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (r.path.startsWith("files/")) {
                Map<String, Object> f = get("file", num(r.path.split("/")[1]));
                if (f == null) {
                    status = 404;
                    out = new byte[0];
                } else {
                    out = (byte[]) f.get("data");
                    type = "application/octet-stream";
                }
            } else if (r.path.equals("top/page") || r.path.equals("clue/page") || r.path.equals("essay/page")) { // the page a detail's "content" points at
                Map<String, Object> row = get(r.path.split("/")[0], num(r.p.get("id")));
                out = (row == null ? "" : "<html><body><h3>" + row.get("title") + "</h3><p>" + row.get("content") + "</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                Object value;
                int code = 1;
                synchronized (this) {
                    r.session = sessionOf(cookie);
                    r.uid = sessions.get(r.session);
                    Object[] res = route(r);
                    code = (Integer) res[0];
                    value = res[1];
                }
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("code", code);
                reply.put("value", value);
                out = M.writeValueAsBytes(reply);
                if (verbose) System.out.println(ex.getRequestMethod() + " /" + r.path + " " + r.p + " -> " + new String(out, StandardCharsets.UTF_8));
            }
            if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", "SESSID=" + r.setCookie + "; Path=/");
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = ("{\"code\":0,\"value\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String sessionOf(String cookie) {
        if (cookie == null) return "";
        for (String c : cookie.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("SESSID")) return kv[1];
        }
        return "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    private static void parseQuery(String q, Map<String, String> p) throws IOException {
        if (q == null) return;
        if (q.chars().anyMatch(ch -> ch > 0x7f) && q.chars().allMatch(ch -> ch <= 0xff)) {
            q = new String(q.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8); // unencoded UTF-8 in a URL
        }
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            String[] a = kv.split("=", 2);
            p.put(URLDecoder.decode(a[0], "UTF-8"), a.length > 1 ? URLDecoder.decode(a[1], "UTF-8") : "");
        }
    }

    /** Parses multipart/form-data: text parts become params, file parts are written to the upload folder. */
    private void parseMultipart(byte[] body, String ct, Req r) throws IOException {
        String boundary = ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                String fname = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                fname = fname.substring(Math.max(fname.lastIndexOf('/'), fname.lastIndexOf('\\')) + 1);
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("field", name);
                f.put("oname", fname);
                f.put("size", data.length);
                f.put("data", data);
                r.files.add(f);
            } else {
                r.p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- helpers

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static int num(Object o) {
        try {
            return o == null ? 0 : (int) Double.parseDouble(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double dbl(Object o) {
        try {
            return Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long lng(Object o) {
        try {
            long v = o == null ? 0 : (long) Double.parseDouble(String.valueOf(o).trim());
            return v > 100000000000L ? v / 1000 : v;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Object[] ok(Object v) {
        return new Object[]{1, v};
    }

    static Object[] fail(String msg) {
        return new Object[]{0, msg};
    }

    static List<Integer> ids(String csv) {
        List<Integer> l = new ArrayList<>();
        for (String s : str(csv).split(",")) if (num(s) > 0 && !l.contains(num(s))) l.add(num(s));
        return l;
    }

    static String day(long sec) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(sec * 1000));
    }

    static long dayStart(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Newest first; lastid > 0 keeps rows with smaller ids; number (default 10) rows at most. */
    static List<Map<String, Object>> page(Collection<Map<String, Object>> rows, Map<String, String> p) {
        List<Map<String, Object>> l = new ArrayList<>(rows);
        l.sort((a, b) -> num(b.get("id")) - num(a.get("id")));
        int lastid = num(p.get("lastid")), number = p.containsKey("number") ? num(p.get("number")) : 10;
        if (p.containsKey("page")) {
            int from = Math.max(0, num(p.get("page")) - 1) * number;
            return l.subList(Math.min(from, l.size()), Math.min(from + number, l.size()));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : l) {
            if (lastid > 0 && num(m.get("id")) >= lastid) continue;
            if (out.size() >= number) break;
            out.add(m);
        }
        return out;
    }

    private List<Map<String, Object>> live(String table) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> m : t(table).values()) if (num(m.get("isdel")) == 0) l.add(m);
        return l;
    }

    /** The row, or null when there is none or it is deleted. */
    private Map<String, Object> liveRow(String table, int id) {
        Map<String, Object> m = get(table, id);
        return m == null || num(m.get("isdel")) == 1 ? null : m;
    }

    /** The progress posts (articles) of a task ("task") or a news item ("burst"). */
    private List<Map<String, Object>> articlesOf(String kind, int owner) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> a : live("article")) if (a.get("kind").equals(kind) && num(a.get("taskid")) == owner) l.add(a);
        return l;
    }

    private int countSince(String table, Object since) {
        int n = 0;
        for (Map<String, Object> m : t(table).values()) if (lng(m.get("add_time")) > lng(since)) n++;
        return n;
    }

    private int pendingCount(int me, boolean leader) {
        int n = 0;
        for (Map<String, Object> tk : live("task")) if (awaiting(tk, me, leader)) n++;
        return n;
    }

    private List<Integer> members(Object department) {
        List<Integer> l = new ArrayList<>();
        for (Map<String, Object> u : t("user").values()) if (num(u.get("department")) == num(department)) l.add(num(u.get("id")));
        return l;
    }

    // ---------------------------------------------------------------- views (JSON shapes the beans read)

    private Map<String, Object> contact(int uid) {
        Map<String, Object> u = get("user", uid);
        if (u == null) return null;
        Map<String, Object> d = get("department", num(u.get("department")));
        return o("userid", uid, "username", u.get("username"), "realname", u.get("realname"), "avatar", u.get("avatar"),
                "position", u.get("position"), "department", u.get("department"), "departmentName", d == null ? "" : d.get("name"),
                "phone", u.getOrDefault("mobile", u.get("username")), "telephone", u.get("telephone"), "address", u.get("address"),
                "lat", u.getOrDefault("lat", 0), "lng", u.getOrDefault("lng", 0), "lbstime", u.getOrDefault("lbstime", 0),
                "lbs_address", u.getOrDefault("lbs_address", ""), "isbusy", u.getOrDefault("isbusy", 0),
                "isleader", u.get("isleader"));
    }

    private List<Map<String, Object>> contacts(Collection<Integer> uids) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (int id : uids) {
            Map<String, Object> c = contact(id);
            if (c != null) l.add(c);
        }
        return l;
    }

    private Map<String, Object> loginUser(int uid) {
        Map<String, Object> u = get("user", uid);
        Map<String, Object> c = contact(uid);
        String hash = str(u.get("hash"));
        if (hash.isEmpty()) {
            hash = UUID.randomUUID().toString().replace("-", "");
            u.put("hash", hash);
        }
        c.put("hash", hash);
        return c;
    }

    private Object[] session(Req r, int uid) {
        String s = UUID.randomUUID().toString();
        sessions.put(s, uid);
        r.setCookie = s;
        return ok(loginUser(uid));
    }

    /** The row an earlier upload with the same non-empty tag made (a retried request), or null. */
    private Map<String, Object> byTag(String table, String tag) {
        if (str(tag).isEmpty()) return null;
        for (Map<String, Object> old : t(table).values()) if (tag.equals(old.get("tag"))) return old;
        return null;
    }

    private Map<String, Object> findUser(String username) {
        for (Map<String, Object> u : t("user").values()) if (str(u.get("username")).equals(username)) return u;
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<Integer> partnersOf(Map<String, Object> task) {
        return (List<Integer>) task.computeIfAbsent("partners", k -> new ArrayList<Integer>());
    }

    private boolean mine(Map<String, Object> task, int uid) {
        return num(task.get("add_user")) == uid || partnersOf(task).contains(uid);
    }

    /** A task awaiting review that this user sees: leaders see all, others their own. */
    private boolean awaiting(Map<String, Object> task, int uid, boolean leader) {
        return num(task.get("status")) == 1 && (leader || mine(task, uid));
    }

    private List<Map<String, Object>> commentRows(String kind, int owner) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : live("comment")) if (c.get("kind").equals(kind) && num(c.get("owner")) == owner) l.add(c);
        return l;
    }

    private List<Map<String, Object>> comments(String kind, int owner) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : commentRows(kind, owner)) l.add(commentJson(c));
        return l;
    }

    private int addComment(String kind, int owner, Map<String, String> p, int me) {
        return insert("comment", o("kind", kind, "owner", owner, "message", p.get("message"), "atuid", str(p.get("atuid")),
                "add_user", me, "add_time", now(), "isdel", 0));
    }

    private Map<String, Object> commentJson(Map<String, Object> c) {
        Map<String, Object> from = contact(num(c.get("add_user")));
        List<Map<String, Object>> atUsers = contacts(ids(str(c.get("atuid"))));
        String toName = "";
        for (Map<String, Object> a : atUsers) toName += (toName.isEmpty() ? "" : ",") + a.get("realname");
        return o("id", c.get("id"), "articleid", c.get("owner"), "message", c.get("message"), "add_user", from,
                "avatar", from == null ? "" : from.get("avatar"), "username", from == null ? "" : from.get("realname"),
                "at_user", str(c.get("atuid")), "atUsers", atUsers, "toRealname", toName,
                "add_time", c.get("add_time"), "isdel", 0);
    }

    private Map<String, Object> taskJson(Map<String, Object> t, boolean detail) {
        List<Map<String, Object>> partners = new ArrayList<>(), executors = new ArrayList<>();
        for (int uid : partnersOf(t)) {
            Map<String, Object> c = contact(uid);
            if (c == null) continue;
            executors.add(c);
            partners.add(o("uid", uid, "userid", uid, "realname", c.get("realname"), "avatar", c.get("avatar"),
                    "position", c.get("position"), "status", num(t.get("isfinish")) > 0 ? 2 : 1));
        }
        long start = lng(t.get("start")), end = lng(t.get("end"));
        SimpleDateFormat f = new SimpleDateFormat(num(t.get("allday")) == 1 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm");
        int articles = articlesOf("task", num(t.get("id"))).size();
        Map<String, Object> creater = contact(num(t.get("add_user")));
        Map<String, Object> m = o("id", t.get("id"), "issystem", t.get("type"), "title", t.get("title"), "brief", t.get("brief"),
                "istop", t.get("istop"), "isfinish", t.get("isfinish"), "isdel", t.get("isdel"), "status", t.get("status"),
                "dateline", new String[]{f.format(new Date(start * 1000)), f.format(new Date(end * 1000))},
                "start", start, "end", end, "tmpstart", day(start), "tmpend", day(end), "allday", t.get("allday"), "add_time", t.get("add_time"),
                "add_user", t.get("add_user"), "add_username", creater == null ? "" : creater.get("realname"),
                "creater", creater, "count", "" + articles, "partner", partners, "executor", executors,
                "receiver", str(t.get("receiver")), "contactname", t.get("contactname"), "contactphone", t.get("contactphone"),
                "contactaddress", t.get("contactaddress"), "source", num(t.get("source")), "clueid", num(t.get("clueid")),
                "folder", num(t.get("folder")), "notice", num(t.get("notice")), "reason", str(t.get("reason")),
                "remoteUpdateTime", t.get("updated"));
        if (detail) m.put("comments", comments("task", num(t.get("id"))));
        return m;
    }

    private Map<String, Object> fileJson(Map<String, Object> f, String base) {
        String url = base + "files/" + f.get("id") + "/" + enc(str(f.get("oname")));
        return o("fileid", f.get("id"), "oname", f.get("oname"), "path", url, "url", url, "thumb", url, "thumbUrl", url,
                "type", f.get("datatype"), "filetype", kind(str(f.get("oname"))), "size", f.get("size"));
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            return s;
        }
    }

    static String kind(String name) {
        String n = name.toLowerCase();
        if (n.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)$")) return "picture";
        if (n.matches(".*\\.(mp4|3gp|mov|avi|mkv)$")) return "video";
        if (n.matches(".*\\.(amr|mp3|aac|m4a|wav|ogg)$")) return "audio";
        return "file";
    }

    /** Pictures, videos and audios of a row holding "mediaids". */
    private Map<String, Object> media(Map<String, Object> row, String base) {
        List<Object> pics = new ArrayList<>(), vids = new ArrayList<>(), auds = new ArrayList<>();
        for (int fid : ids(str(row.get("mediaids")))) {
            Map<String, Object> f = get("file", fid);
            if (f == null) continue;
            Map<String, Object> j = fileJson(f, base);
            String k = kind(str(f.get("oname")));
            if (k.equals("video")) vids.add(j);
            else if (k.equals("audio")) {
                j.put("voice", j.get("url"));
                j.put("time", 0);
                auds.add(j);
            } else pics.add(j);
        }
        return o("pictures", pics, "videos", vids, "audios", auds);
    }

    private Map<String, Object> articleJson(Map<String, Object> a, String base) {
        Map<String, Object> user = contact(num(a.get("add_user")));
        Map<String, Object> task = get("task", num(a.get("taskid")));
        Map<String, Object> m = o("id", a.get("id"), "rid", a.get("id"), "taskId", a.get("taskid"), "type", a.get("datatype"),
                "progressType", a.get("kind").equals("burst") ? 3 : 5, "message", a.get("message"),
                "title", task == null ? str(a.get("title")) : task.get("title"), "place", a.get("place"),
                "name", a.get("name"), "phone", a.get("phone"), "address", a.get("address"),
                "add_time", a.get("add_time"), "add_user", a.get("add_user"), "addUser", user, "department", user == null ? 0 : user.get("department"),
                "realname", user == null ? "" : user.get("realname"), "avatar", user == null ? "" : user.get("avatar"),
                "authorize", num(a.get("authorize")), "typevalue", str(a.get("typevalue")), "isdel", 0,
                "sourceType", 0, "source", "", "auditor", o("userid", 0, "realname", ""), "linktitle", "", "linkpic", "",
                "uploadStatus", 2, "comments", comments("article", num(a.get("id"))));
        m.putAll(media(a, base));
        return m;
    }

    private Map<String, Object> noticeJson(Map<String, Object> n, int me) {
        @SuppressWarnings("unchecked") List<Integer> rec = (List<Integer>) n.get("receivers");
        @SuppressWarnings("unchecked") List<Integer> conf = (List<Integer>) n.get("confirmed");
        List<Integer> unconf = new ArrayList<>(rec);
        unconf.removeAll(conf);
        List<Map<String, Object>> cm = comments("1", num(n.get("id")));
        return o("notice_id", n.get("id"), "id", n.get("id"), "type", n.get("type"), "title", n.get("title"),
                "content", n.get("content"), "start", lng(n.get("start")), "address", n.get("address"),
                "addtime", n.get("add_time"), "distribute", contact(num(n.get("add_user"))), "receiver", contacts(rec),
                "count", conf.size(), "total", rec.size(), "isConfirm", conf.contains(me) ? 1 : 0,
                "isread", conf.contains(me) ? 1 : 0, "comments", cm, "commentCount", cm.size(),
                "confirmUsers", contacts(conf), "unConfirmUsers", contacts(unconf));
    }

    private Map<String, Object> burstJson(Map<String, Object> b, String base, boolean detail) {
        int progress = articlesOf("burst", num(b.get("id"))).size();
        Map<String, Object> user = contact(num(b.get("add_user")));
        Map<String, Object> m = o("id", b.get("id"), "newsId", b.get("id"), "title", b.get("title"), "content", b.get("content"),
                "address", b.get("address"), "addtime", b.get("add_time"), "dataType", num(b.get("datatype")), "type", 0,
                "adduser", user, "add_user", b.get("add_user"), "picture", media(b, base).get("pictures"),
                "commentCount", commentRows("2", num(b.get("id"))).size(), "havePorgress", progress > 0 ? 1 : 0,
                "tip", 0, "isdel", 0, "uploadStatus", 2);
        if (detail) {
            List<Integer> around = new ArrayList<>();
            for (Map<String, Object> u : t("user").values()) if (num(u.get("id")) != num(b.get("add_user"))) around.add(num(u.get("id")));
            m.put("userAround", contacts(around));
            m.put("comments", comments("2", num(b.get("id"))));
        }
        return m;
    }

    private Map<String, Object> essayJson(Map<String, Object> e, String base) {
        Map<String, Object> user = contact(num(e.get("add_user")));
        Map<String, Object> rel = null;
        if (num(e.get("relatedId")) > 0) rel = o("id", e.get("relatedId"), "filetype", e.get("relatedType"), "title", e.get("relatedTitle"));
        List<String> names = new ArrayList<>();
        for (int c : ids(str(e.get("columns")))) if (get("column", c) != null) names.add(str(get("column", c).get("name")));
        List<Map<String, Object>> cm = comments("8", num(e.get("id")));
        return o("id", e.get("id"), "title", e.get("title"), "content", e.get("content"), "addtime", e.get("add_time"),
                "addUser", user == null ? "" : user.get("realname"), "status", e.get("status"), "uploadstatus", 2,
                "programId", num(e.get("programid")), "programName", String.join(",", names), "publish", str(e.get("publish")),
                "relation", rel, "commentCount", cm.size(), "comments", cm, "source", 0, "type", num(e.get("status")) == 3 ? 2 : 1,
                "programType", 0, "tip", 0, "link_url", base + "essay/detail?id=" + e.get("id"), "video_url", "",
                "linkcontent", "", "thumb", "", "picture", new ArrayList<>());
    }

    private Map<String, Object> clueJson(Map<String, Object> c) {
        return o("id", c.get("id"), "type", c.get("type"), "title", c.get("title"), "content", c.get("content"),
                "pic", str(c.get("pic")), "status", num(c.get("status")), "add_time", c.get("add_time"), "source", c.get("source"),
                "address", c.get("address"), "contact", c.get("contact"), "mobile", c.get("mobile"),
                "userInfo", o("realname", c.get("contact"), "mobile", c.get("mobile")), "users", new ArrayList<>());
    }

    private Map<String, Object> headJson(Map<String, Object> h) {
        Map<String, Object> ex = contact(num(h.get("executor")));
        return o("newsRid", h.get("id"), "id", h.get("id"), "type", h.get("type"), "title", h.get("title"),
                "content", h.get("content"), "addtime", h.get("add_time"), "executor", ex,
                "count", commentRows("7", num(h.get("id"))).size(), "path", ex == null ? "" : ex.get("avatar"));
    }

    private List<Map<String, Object>> whereNodes(Collection<Integer> uids, int depth, String pid) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : contacts(uids)) {
            Map<String, Object> n = new LinkedHashMap<>(c);
            n.putAll(o("id", "u" + c.get("userid"), "pid", pid, "depth", depth, "name", c.get("realname"), "city", "",
                    "children", new ArrayList<>()));
            l.add(n);
        }
        return l;
    }

    private void message(int to, int actionType, int sourceId, String title) {
        insert("msg", o("to", to, "action_type", actionType, "source_id", sourceId, "title", title, "add_time", now(), "isread", 0, "isdel", 0));
    }

    private int saveFile(Map<String, Object> f, String datatype, int uid) {
        return insert("file", o("oname", f.get("oname"), "size", f.get("size"), "datatype", num(datatype), "userid", uid,
                "add_time", now(), "data", f.get("data")));
    }

    // ---------------------------------------------------------------- routes

    private Object[] route(Req r) throws IOException {
        Map<String, String> p = r.p;
        switch (r.path) {
            case "auth/login": {
                Map<String, Object> u = findUser(p.get("username"));
                if (u == null || num(u.get("active")) == 0 || !str(u.get("password")).equals(p.get("password"))) return fail(PW_HINT);
                return session(r, num(u.get("id")));
            }
            case "auth/hash": {
                for (Map<String, Object> u : t("user").values()) {
                    if (!str(p.get("hash")).isEmpty() && str(u.get("hash")).equals(p.get("hash"))) return session(r, num(u.get("id")));
                }
                return fail("登录已过期");
            }
            case "auth/logout":
                sessions.remove(r.session);
                return ok(1);
            case "auth/sendActiveSms": {
                String phone = str(p.get("phone"));
                if (!phone.matches("1\\d{10}")) return fail("手机号码不正确");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("SMS to " + phone + ": verification code " + code);
                return findUser(phone) != null ? new Object[]{2, "验证码已发送"} : ok("验证码已发送");
            }
            case "pub/checkPhoneCode":
                return codeOk(p) ? ok("验证通过") : fail("验证码错误");
            case "auth/register": {
                if (!codeOk(p)) return fail("验证码错误");
                Map<String, Object> u = findUser(p.get("phone"));
                if (u != null && num(u.get("active")) == 1) return fail("该手机号已注册");
                if (u == null) {
                    u = o("username", p.get("phone"), "realname", p.get("phone"), "department", 2, "isleader", 0, "position", "记者",
                            "telephone", "", "address", "", "avatar", "");
                    u.put("userid", insert("user", u));
                }
                u.put("password", p.get("password"));
                u.put("active", 1);
                u.put("updated", now());
                smsCodes.remove(p.get("phone"));
                return session(r, num(u.get("id")));
            }
            case "auth/activeAccount":
            case "auth/resetPassword": {
                if (!codeOk(p)) return fail("验证码错误");
                Map<String, Object> u = findUser(p.get("phone"));
                if (u == null) return fail("该手机号不在通讯录中");
                boolean activate = r.path.endsWith("activeAccount");
                if (activate && num(u.get("active")) == 1) return fail("该账号已激活，请直接登录");
                if (!str(p.get("realname")).isEmpty() && !str(p.get("realname")).equals(u.get("realname"))) return fail("姓名与手机号不符");
                u.put("password", p.get("password"));
                u.put("active", 1);
                smsCodes.remove(p.get("phone"));
                return session(r, num(u.get("id")));
            }
            case "pub/bizcode":
                return bizcode.equals(p.get("code")) ? ok(r.base) : fail("校验码错误");
            case "pub/checkVersion":
                return ok(o("version", p.get("version"), "url", ""));
            case "pub/feedback":
                if (!str(p.get("code")).isEmpty() && !bizcode.equals(p.get("code"))) return fail("校验码错误");
                insert("feedback", o("content", p.get("content"), "code", p.get("code"), "version", p.get("version"),
                        "platform", p.get("platform"), "userid", r.uid, "add_time", now()));
                return ok("感谢您的反馈");
            case "weather":
                return ok(weather());
            default:
        }
        if (r.uid == null || get("user", r.uid) == null) return fail("请先登录");
        int me = r.uid;
        Map<String, Object> meRow = get("user", me);
        boolean leader = num(meRow.get("isleader")) == 1;
        String base = r.base;
        switch (r.path) {
            case "auth/checkPwd":
                return ok(str(meRow.get("password")).equals(p.get("password")) ? me : 0);
            case "user/editPwd":
                if (str(p.get("password")).isEmpty() || !str(p.get("password")).equals(p.get("repassword"))) return fail("两次密码不一致");
                meRow.put("password", p.get("password"));
                return ok(me);
            case "pub/setPushData":
                meRow.put("registration_id", p.get("registration_id"));
                return ok(1);
            case "pub/chatToken":
                return ok(o("token", "chat-" + me + "-" + Integer.toHexString(str(meRow.get("hash")).hashCode())));
            case "lbs/set":
                meRow.put("lat", dbl(p.get("lat")));
                meRow.put("lng", dbl(p.get("lng")));
                meRow.put("lbstime", now());
                return ok(1);

            // ---- home
            case "home": {
                int unread = 0;
                String latest = "";
                for (Map<String, Object> m : live("msg")) {
                    if (num(m.get("to")) == me && num(m.get("isread")) == 0) {
                        unread++;
                        latest = str(m.get("title"));
                    }
                }
                int newClues = countSince("clue", p.get("cluelasttime")), newTop = countSince("top", p.get("toplasttime"));
                int pending = pendingCount(me, leader);
                int status = unread > 0 ? 1 : pending > 0 ? 2 : 4;
                if (status == 2) latest = "有 " + pending + " 个选题待审核";
                if (status == 4) {
                    List<Map<String, Object>> ns = noticesFor(me);
                    latest = ns.isEmpty() ? "暂无公告" : str(ns.get(0).get("title"));
                }
                return ok(o("status", status, "notices", latest, "msgNum", unread, "topicNum", pending, "clueNum", newClues,
                        "topNum", newTop, "weather", weather(), "userInfo", contact(me)));
            }
            case "home/leader": {
                long d0 = dayStart(p.getOrDefault("date", day(now())));
                List<Object> ns = new ArrayList<>(), ts = new ArrayList<>();
                // today's tasks: reminders (status 4) and the others, each row as the app reads a task
                for (Map<String, Object> tk : live("task")) {
                    if (lng(tk.get("add_time")) >= d0 && lng(tk.get("add_time")) < d0 + 86400) (num(tk.get("status")) == 4 ? ns : ts).add(taskJson(tk, false));
                }
                return ok(o("noticeList", ns, "topicList", ts, "noticeNum", ns.size(), "topicNum", ts.size()));
            }

            // ---- users, departments, groups
            case "user": {
                long since = lng(p.get("loctime"));
                List<Integer> all = new ArrayList<>(), upd = new ArrayList<>();
                for (Map<String, Object> u : t("user").values()) {
                    all.add(num(u.get("id")));
                    if (since > 0 && lng(u.get("updated")) > since) upd.add(num(u.get("id")));
                }
                return ok(o("userlist", contacts(all), "updates", contacts(upd), "timestamp", "" + now()));
            }
            case "user/info":
                return ok(contact(p.containsKey("userid") ? num(p.get("userid")) : me));
            case "user/edit":
                if (p.containsKey("phone")) meRow.put("telephone", p.get("phone"));
                if (p.containsKey("mobile")) meRow.put("mobile", p.get("mobile"));
                meRow.put("updated", now());
                return ok(me);
            case "user/search":
            case "user/searchplace": {
                List<Integer> found = new ArrayList<>();
                String k = str(p.get("keyword"));
                for (Map<String, Object> u : t("user").values()) {
                    if (str(u.get("realname")).contains(k) || str(u.get("username")).contains(k)) found.add(num(u.get("id")));
                }
                return ok(r.path.equals("user/search") ? contacts(found) : whereNodes(found, 1, "0"));
            }
            case "user/place": {
                // a flat list linked by pid: top departments (depth 1), sub-departments (2), people (3)
                List<Object> flat = new ArrayList<>();
                for (Map<String, Object> d : t("department").values()) {
                    flat.add(o("id", "d" + d.get("id"), "pid", "d" + d.get("pid"), "depth", num(d.get("pid")) == 0 ? 1 : 2, "name", d.get("name"),
                            "city", "", "departmentName", d.get("name")));
                    flat.addAll(whereNodes(members(d.get("id")), 3, "d" + d.get("id")));
                }
                return ok(num(p.get("page")) > 1 ? new ArrayList<>() : flat);
            }
            case "clue/around":
            case "user/around": {
                List<Integer> near = new ArrayList<>();
                for (Map<String, Object> u : t("user").values()) {
                    if (num(u.get("id")) != me && (dbl(u.get("lat")) != 0 || r.path.startsWith("clue"))) near.add(num(u.get("id")));
                }
                return ok(r.path.startsWith("clue") ? whereNodes(near, 1, "0") : contacts(near));
            }
            case "user/common":
                return ok(contacts(recentPartners(me)));
            case "user/partner": {
                Map<String, Object> tk = get("task", num(p.get("taskid")));
                return tk == null ? fail("选题不存在") : ok(o("list", taskJson(tk, false).get("partner")));
            }
            case "user/getDepartmentUsers": {
                int dep = num(p.get("department"));
                if (dep == 10001) return ok(contacts(recentPartners(me)));
                if (dep == 10000) {
                    List<Object> gs = new ArrayList<>();
                    for (Map<String, Object> g : live("group")) {
                        if (num(g.get("add_user")) == me || ids(str(g.get("receiver"))).contains(me)) {
                            List<Integer> members = ids(str(g.get("receiver")));
                            if (!members.contains(num(g.get("add_user")))) members.add(0, num(g.get("add_user")));
                            gs.add(o("groupid", g.get("id"), "title", g.get("title"), "users", contacts(members), "add_user", g.get("add_user")));
                        }
                    }
                    return ok(gs);
                }
                Map<String, Object> d = get("department", dep == 0 ? 1 : dep);
                if (d == null) return fail("部门不存在");
                List<Object> subs = new ArrayList<>();
                for (Map<String, Object> s : t("department").values()) if (num(s.get("pid")) == num(d.get("id"))) subs.add(o("id", s.get("id"), "name", s.get("name")));
                List<Map<String, Object>> ul = contacts(members(d.get("id")));
                int start = num(p.get("start"));
                return ok(o("id", d.get("id"), "name", d.get("name"), "department", subs, "users", ul.subList(Math.min(start, ul.size()), ul.size())));
            }
            case "user/createGroup":
                return ok(insert("group", o("title", p.get("title"), "receiver", p.get("receiver"), "add_user", me, "isdel", 0)));
            case "user/editGroup": {
                Map<String, Object> g = get("group", num(p.get("groupid")));
                if (g == null) return fail("群组不存在");
                g.put("title", p.get("title"));
                g.put("receiver", p.get("receiver"));
                return ok(g.get("id"));
            }
            case "user/delGroup": {
                Map<String, Object> g = get("group", num(p.get("groupid")));
                if (g == null) return fail("群组不存在");
                g.put("isdel", 1);
                return ok(g.get("id"));
            }

            // ---- uploads
            case "upload/avatar": {
                if (r.files.isEmpty()) return fail("没有文件");
                int fid = saveFile(r.files.get(0), "4", me);
                String url = str(fileJson(get("file", fid), base).get("url"));
                meRow.put("avatar", url);
                meRow.put("updated", now());
                return ok(url);
            }
            case "upload/article": {
                if (r.files.isEmpty()) return fail("没有文件");
                return ok(fileJson(get("file", saveFile(r.files.get(0), p.get("datatype"), me)), base));
            }
            case "upload/myfolder": {
                if (r.files.isEmpty()) return fail("没有文件");
                Map<String, Object> folder = null;
                for (Map<String, Object> f : live("folder")) if (num(f.get("add_user")) == me && str(f.get("title")).equals(p.get("foldername"))) folder = f;
                if (folder == null) {
                    folder = o("title", p.getOrDefault("foldername", "我的文件夹"), "add_user", me, "mediaids", "", "isdel", 0, "add_time", now());
                    insert("folder", folder);
                }
                String mids = "";
                Map<String, Object> first = null;
                for (Map<String, Object> f : r.files) {
                    int fid = saveFile(f, p.get("datatype"), me);
                    mids += fid + ",";
                    if (first == null) first = fileJson(get("file", fid), base);
                }
                folder.put("mediaids", str(folder.get("mediaids")) + mids);
                insert("article", o("kind", "folder", "taskid", 0, "folderid", folder.get("id"), "datatype", num(p.get("datatype")),
                        "message", p.get("message"), "mediaids", mids, "add_user", me, "add_time", now(), "isdel", 0));
                first.put("folderid", folder.get("id"));
                return ok(first);
            }

            // ---- tasks
            case "task": {
                int type = num(p.get("type"));
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> tk : live("task")) {
                    if (type == 1 && !mine(tk, me)) continue;
                    if (type == 2 && !awaiting(tk, me, leader)) continue;
                    l.add(tk);
                }
                return ok(tasks(page(l, p)));
            }
            case "task/leader": {
                int type = num(p.get("type"));
                long today = dayStart(day(now()));
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> tk : live("task")) {
                    long s = lng(tk.get("start"));
                    if (type == 0 && !(s >= today && s < today + 86400 || lng(tk.get("add_time")) >= today)) continue;
                    if (type == 1 && s >= today) continue;
                    if (type == 2 && num(tk.get("status")) != 1) continue;
                    if (type == 3 && num(tk.get("add_user")) != me) continue;
                    l.add(tk);
                }
                return ok(tasks(page(l, p)));
            }
            case "task/wait":
                return ok(pendingCount(me, leader));
            case "task/month":
            case "task/day": {
                String prefix = str(p.get("date"));
                prefix = prefix.substring(0, Math.min(prefix.length(), r.path.endsWith("month") ? 7 : 10));
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> tk : live("task")) if (mine(tk, me) && day(lng(tk.get("start"))).startsWith(prefix)) l.add(tk);
                l.sort(Comparator.comparingLong(a -> lng(a.get("start"))));
                return ok(tasks(l));
            }
            case "task/calendar": {
                String month = str(p.get("date"));
                month = month.substring(0, Math.min(7, month.length()));
                TreeMap<String, Integer> perDay = new TreeMap<>();
                for (Map<String, Object> tk : live("task")) {
                    String d = day(lng(tk.get("start")));
                    if (mine(tk, me) && d.startsWith(month)) perDay.merge(d, 1, Integer::sum);
                }
                List<Object> l = new ArrayList<>();
                for (Map.Entry<String, Integer> e : perDay.entrySet()) l.add(o("dateline", dayStart(e.getKey()), "tasks", e.getValue(), "userid", me));
                return ok(l);
            }
            case "task/num": {
                int total = 0, finish = 0, fresh = 0;
                for (Map<String, Object> tk : departmentTasks(meRow)) {
                    total++;
                    if (num(tk.get("isfinish")) > 0) finish++;
                    if (lng(tk.get("add_time")) > now() - 7 * 86400) fresh++;
                }
                return ok(o("total", total, "finish", finish, "newtask", fresh));
            }
            case "task/byDepartment": {
                String type = str(p.get("type")), k = str(p.get("keyword")), tl = str(p.get("timeline"));
                long since = tl.equals("day") ? dayStart(day(now())) : tl.equals("week") ? now() - 7 * 86400
                        : tl.equals("month") ? now() - 31 * 86400L : tl.equals("year") ? now() - 366 * 86400L : 0;
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> tk : departmentTasks(meRow)) {
                    if (type.startsWith("finish") && num(tk.get("isfinish")) == 0) continue;
                    if (type.equals("recent") && lng(tk.get("add_time")) < now() - 7 * 86400) continue;
                    if (!str(tk.get("title")).contains(k) || lng(tk.get("add_time")) < since) continue;
                    l.add(tk);
                }
                return ok(tasks(page(l, p)));
            }
            case "task/info": {
                Map<String, Object> tk = liveRow("task", num(p.get("id")));
                return tk == null ? fail("选题不存在") : ok(taskJson(tk, true));
            }
            case "task/add":
            case "task/edit": {
                Map<String, Object> tk;
                if (r.path.equals("task/add")) {
                    Map<String, Object> old = byTag("task", p.get("tag"));
                    if (old != null) return ok(old.get("id"));
                    if (str(p.get("title")).isEmpty()) return fail("标题不能为空");
                    tk = o("tag", p.get("tag"), "add_user", me, "add_time", now(), "istop", 0, "isfinish", 0, "isdel", 0);
                    int type = num(p.get("type"));
                    tk.put("status", type == 1 && !leader ? 1 : 2);
                    insert("task", tk);
                } else {
                    tk = get("task", num(p.get("taskid")));
                    if (tk == null) return fail("选题不存在");
                }
                for (String k : new String[]{"type", "title", "brief", "allday", "start", "end", "contactname", "contactphone", "contactaddress", "source", "clueid"}) {
                    if (!p.containsKey(k)) continue;
                    boolean text = k.equals("title") || k.equals("brief") || k.startsWith("contact");
                    tk.put(k, text ? p.get(k) : k.equals("start") || k.equals("end") ? (Object) lng(p.get(k)) : (Object) num(p.get(k)));
                }
                if (p.containsKey("receiver")) setPartners(tk, p.get("receiver"));
                tk.put("updated", now());
                if (num(tk.get("status")) == 1) {
                    for (Map<String, Object> u : t("user").values()) if (num(u.get("isleader")) == 1) message(num(u.get("id")), 11, num(tk.get("id")), "待审核选题：" + tk.get("title"));
                }
                return ok(tk.get("id"));
            }
            case "task/editPartner": {
                Map<String, Object> tk = get("task", num(p.get("taskid")));
                if (tk == null) return fail("选题不存在");
                setPartners(tk, p.get("partner"));
                return ok(tk.get("id"));
            }
            case "task/pass":
            case "task/reject": {
                Map<String, Object> tk = get("task", num(p.get("id")));
                if (tk == null) return fail("选题不存在");
                if (!leader) return fail("没有审核权限");
                boolean pass = r.path.endsWith("pass");
                tk.put("status", pass ? 2 : 4);
                tk.put("reason", pass ? "" : p.get("reason"));
                tk.put("auditor", me);
                message(num(tk.get("add_user")), 11, num(tk.get("id")), (pass ? "选题已通过：" : "选题被驳回：") + tk.get("title"));
                return ok(tk.get("id"));
            }
            case "task/answer":
            case "comment/add": {
                boolean task = r.path.equals("task/answer");
                int owner = num(task ? p.getOrDefault("id", p.get("taskid")) : p.get("ownerid"));
                String kind = task ? "task" : commentKind(str(p.get("type")));
                addComment(kind, owner, p, me);
                for (int at : ids(str(p.get("atuid")))) message(at, kind.equals("task") || kind.equals("article") ? 11 : num(kind), owner, meRow.get("realname") + " 提到了你");
                return ok(commentRows(kind, owner).size());
            }
            case "comment/detail":
                return ok(comments(commentKind(str(p.get("type"))), num(p.get("ownerid"))));
            case "task/setTop": {
                Map<String, Object> tk = get("task", num(p.get("taskid")));
                if (tk == null) return fail("选题不存在");
                tk.put("istop", num(tk.get("istop")) == 1 ? 0 : 1);
                return ok(num(tk.get("istop")) == 1 ? "置顶成功" : "取消置顶");
            }
            case "task/finish":
            case "task/del": {
                Map<String, Object> tk = get("task", num(p.get("taskid")));
                if (tk == null) return fail("选题不存在");
                if (r.path.endsWith("finish")) {
                    tk.put("isfinish", 1);
                    tk.put("status", 3);
                } else tk.put("isdel", 1);
                return ok(tk.get("id"));
            }
            case "task/copy":
            case "task/move": {
                Map<String, Object> tk = get("task", num(p.get("id")));
                if (tk == null) return fail("选题不存在");
                long from = r.path.endsWith("move") ? dayStart(str(p.get("fromdate"))) : dayStart(day(lng(tk.get("start"))));
                long shift = dayStart(str(p.get("todate"))) - from;
                if (r.path.endsWith("copy")) {
                    Map<String, Object> c = new LinkedHashMap<>(tk);
                    c.put("partners", new ArrayList<>(partnersOf(tk)));
                    c.put("tag", "");
                    c.put("add_user", me);
                    c.put("add_time", now());
                    c.put("isfinish", 0);
                    tk = c;
                    insert("task", tk);
                }
                tk.put("start", lng(tk.get("start")) + shift);
                tk.put("end", lng(tk.get("end")) + shift);
                return ok(tk.get("id"));
            }
            case "task/addData":
            case "task/addDataOld":
            case "task/editdata":
            case "burst/addData":
            case "article/add": {
                String kind = r.path.startsWith("burst") ? "burst" : "task";
                Map<String, Object> old = byTag("article", p.get("tag"));
                if (old != null) return ok(o("articleid", old.get("id")));
                Map<String, Object> a = r.path.equals("task/editdata") ? get("article", num(p.get("id"))) : null;
                if (a == null) {
                    int owner = num(p.getOrDefault("taskid", p.get("articleid")));
                    if (owner > 0 && get(kind, owner) == null) return fail("内容不存在");
                    a = o("kind", kind, "taskid", owner, "tag", str(p.get("tag")), "add_user", me, "add_time", now(), "isdel", 0, "mediaids", "");
                    insert("article", a);
                }
                a.put("datatype", num(p.get("datatype")));
                a.put("message", p.getOrDefault("message", p.get("brief")));
                for (String k : new String[]{"name", "phone", "address", "place"}) if (p.containsKey(k)) a.put(k, p.get(k));
                String mids = str(p.get("mediaids"));
                for (Map<String, Object> f : r.files) mids += "," + saveFile(f, "4", me);
                if (!mids.isEmpty()) a.put("mediaids", mids);
                if (kind.equals("task") && get("task", num(a.get("taskid"))) != null) {
                    Map<String, Object> tk = get("task", num(a.get("taskid")));
                    tk.put("updated", now());
                    List<Integer> to = new ArrayList<>(partnersOf(tk));
                    to.add(num(tk.get("add_user")));
                    for (int u : to) if (u != me) message(u, 11, num(tk.get("id")), "选题有新进展：" + tk.get("title"));
                }
                return ok(o("articleid", a.get("id")));
            }
            case "task/progress":
            case "burst/progress":
            case "article": {
                boolean burst = r.path.startsWith("burst");
                int owner = num(p.getOrDefault("articleid", p.get("id")));
                int type = num(p.get("type"));
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> a : articlesOf(burst ? "burst" : "task", owner)) {
                    if (type == 1 && num(a.get("authorize")) == 0 && num(a.get("add_user")) != me) continue;
                    if (type == 2 && num(a.get("add_user")) != me) continue;
                    l.add(a);
                }
                List<Object> out = new ArrayList<>();
                p.putIfAbsent("number", "" + l.size()); // a task's manuscripts come whole: the app pages them locally
                for (Map<String, Object> a : page(l, p)) out.add(articleJson(a, base));
                if (!burst) return ok(out);
                long last = 0;
                for (Map<String, Object> a : l) last = Math.max(last, lng(a.get("add_time")));
                return ok(o("data", out, "lasttime", last));
            }
            case "article/info": {
                Map<String, Object> a = liveRow("article", num(p.get("id")));
                return a == null ? fail("稿件不存在") : ok(articleJson(a, base));
            }
            case "article/byDepartment":
            case "article/back": {
                boolean back = r.path.endsWith("back");
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> a : live("article")) {
                    Map<String, Object> au = get("user", num(a.get("add_user")));
                    if (back ? num(a.get("add_user")) == me : au != null && au.get("department").equals(meRow.get("department"))) l.add(a);
                }
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> a : page(l, p)) out.add(articleJson(a, base));
                return ok(back ? o("data", out) : out);
            }
            case "article/addComment": {
                Map<String, Object> a = get("article", num(p.get("articleid")));
                if (a == null) return fail("稿件不存在");
                return ok(commentJson(get("comment", addComment("article", num(a.get("id")), p, me))));
            }
            case "article/edit": {
                Map<String, Object> a = get("article", num(p.get("articleid")));
                if (a == null) return fail("稿件不存在");
                a.put("authorize", num(p.get("authorize")));
                a.put("typevalue", str(p.get("typevalue")));
                return ok("修改成功");
            }
            case "article/del":
            case "burst/delData": {
                Map<String, Object> a = get("article", num(p.getOrDefault("id", p.get("articleid"))));
                if (a == null || num(a.get("add_user")) != me && !leader) return fail("删除失败");
                a.put("isdel", 1);
                return ok(a.get("id"));
            }
            case "article/getIcon": {
                String path = "";
                for (Map<String, Object> a : live("article")) {
                    if (lng(a.get("add_time")) > lng(p.get("lasttime")) && num(a.get("add_user")) != me) path = str(contact(num(a.get("add_user"))).get("avatar"));
                }
                return ok(path);
            }
            case "task/folder": {
                List<Object> folders = new ArrayList<>(), topics = new ArrayList<>();
                for (Map<String, Object> f : live("folder")) {
                    if (num(f.get("add_user")) == me) folders.add(o("id", f.get("id"), "title", f.get("title"), "folder", 1, "add_time", f.get("add_time"),
                            "add_user", me, "count", "" + ids(str(f.get("mediaids"))).size(), "isfinish", 0));
                }
                for (Map<String, Object> tk : live("task")) if (mine(tk, me) && num(tk.get("isfinish")) == 0) topics.add(taskJson(tk, false));
                return ok(o("folder", folders, "topic", topics));
            }
            case "task/choose":
            case "essay/relate": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> tk : live("task")) if (mine(tk, me)) l.add(o("id", tk.get("id"), "relatedId", tk.get("id"), "filetype", 1, "title", tk.get("title"), "addtime", tk.get("add_time")));
                for (Map<String, Object> b : live("burst")) l.add(o("id", b.get("id"), "relatedId", b.get("id"), "filetype", 2, "title", b.get("title"), "addtime", b.get("add_time")));
                l.sort((a, b) -> Long.compare(lng(b.get("addtime")), lng(a.get("addtime"))));
                int lastid = num(p.get("lastid")), number = p.containsKey("number") ? num(p.get("number")) : 10;
                int from = 0;
                for (int i = 0; i < l.size(); i++) if (num(l.get(i).get("id")) == lastid) from = i + 1;
                return ok(l.subList(Math.min(from, l.size()), Math.min(from + number, l.size())));
            }
            case "task/notices": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> n : noticesFor(me)) out.add(noticeJson(n, me));
                return ok(out);
            }

            // ---- notices
            case "notices": {
                int type = num(p.get("type"));
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> n : live("notice")) {
                    @SuppressWarnings("unchecked") List<Integer> rec = (List<Integer>) n.get("receivers");
                    if (type == 1 ? num(n.get("add_user")) == me : rec.contains(me)) rows.add(n);
                }
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> n : page(rows, p)) out.add(noticeJson(n, me));
                return ok(out);
            }
            case "notices/add": {
                List<Integer> rec = ids(p.get("receiver"));
                if (rec.isEmpty()) return fail("请选择通知人");
                int id = insert("notice", o("type", num(p.get("type")), "title", p.get("title"), "content", str(p.get("content")),
                        "start", lng(p.get("start")), "address", str(p.get("address")), "receivers", rec, "confirmed", new ArrayList<Integer>(),
                        "add_user", me, "add_time", now(), "isdel", 0));
                for (int u : rec) message(u, num(p.get("type")) == 1 ? 5 : 1, id, "新公告：" + p.get("title"));
                return ok(id);
            }
            case "notices/detail":
            case "notices/confirm": {
                Map<String, Object> n = liveRow("notice", num(p.get("id")));
                if (n == null) return fail("公告不存在");
                @SuppressWarnings("unchecked") List<Integer> conf = (List<Integer>) n.get("confirmed");
                @SuppressWarnings("unchecked") List<Integer> rec = (List<Integer>) n.get("receivers");
                if (num(p.get("read")) == 1 && rec.contains(me) && !conf.contains(me)) conf.add(me);
                return r.path.endsWith("confirm") ? ok(true) : ok(noticeJson(n, me));
            }
            case "notices/del": {
                Map<String, Object> n = get("notice", num(p.get("id")));
                if (n == null || num(n.get("add_user")) != me) return fail("删除失败");
                n.put("isdel", 1);
                return ok(n.get("id"));
            }

            // ---- messages
            case "msg/getNotification": {
                List<Object> l = new ArrayList<>();
                List<Map<String, Object>> rows = live("msg");
                Collections.reverse(rows);
                for (Map<String, Object> m : rows) {
                    if (num(m.get("to")) == me) l.add(o("msgId", m.get("id"), "action_type", m.get("action_type"), "source_id", m.get("source_id"),
                            "title", m.get("title"), "content", m.get("title"), "addtime", m.get("add_time"), "isread", m.get("isread")));
                }
                return ok(l);
            }
            case "msg/markRead": {
                Map<String, Object> m = get("msg", num(p.get("id")));
                if (m == null || num(m.get("to")) != me) return fail("消息不存在");
                m.put("isread", 1);
                return ok(m.get("id"));
            }
            case "msg/del": {
                boolean any = false;
                for (int id : ids(p.get("id"))) {
                    Map<String, Object> m = get("msg", id);
                    if (m != null && num(m.get("to")) == me) {
                        m.put("isdel", 1);
                        any = true;
                    }
                }
                return ok(any);
            }

            // ---- clues
            case "clue/nav":
                return ok(new ArrayList<>(t("clueColumn").values()));
            case "program":
                return ok(new ArrayList<>(t("column").values()));
            case "clue/count":
                return ok(countSince("clue", p.get("lasttime")));
            case "clue": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> c : t("clue").values()) if (num(p.get("type")) == 0 || num(c.get("type")) == num(p.get("type"))) l.add(c);
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> c : page(l, p)) out.add(clueJson(c));
                return ok(out);
            }
            case "clue/detail": {
                Map<String, Object> c = get("clue", num(p.get("id")));
                if (c == null) return fail("线索不存在");
                Map<String, Object> m = clueJson(c);
                m.put("content", base + "clue/page?id=" + c.get("id"));
                return ok(m);
            }

            // ---- breaking news
            case "burst": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> b : page(live("burst"), p)) out.add(burstJson(b, base, false));
                return ok(out);
            }
            case "burst/add": {
                Map<String, Object> old = byTag("burst", p.get("tag"));
                if (old != null) return ok(old.get("id"));
                if (str(p.get("title")).isEmpty()) return fail("标题不能为空");
                int id = insert("burst", o("tag", str(p.get("tag")), "title", p.get("title"), "content", str(p.get("content")),
                        "address", str(p.get("address")), "datatype", num(p.get("datatype")), "mediaids", str(p.get("mediaids")),
                        "add_user", me, "add_time", now(), "isdel", 0));
                for (Map<String, Object> u : t("user").values()) if (num(u.get("id")) != me) message(num(u.get("id")), 2, id, "突发：" + p.get("title"));
                return ok(id);
            }
            case "burst/detail": {
                Map<String, Object> b = liveRow("burst", num(p.get("id")));
                return b == null ? fail("热点不存在") : ok(burstJson(b, base, true));
            }
            case "burst/del": {
                Map<String, Object> b = get("burst", num(p.get("burstid")));
                if (b == null || num(b.get("add_user")) != me && !leader) return fail("删除失败");
                b.put("isdel", 1);
                return ok(b.get("id"));
            }
            case "burst/tip": {
                int n = 0;
                for (Map<String, Object> a : articlesOf("burst", num(p.get("burstid")))) if (lng(a.get("add_time")) > lng(p.get("lasttime"))) n++;
                return ok(n);
            }

            // ---- headlines
            case "top": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> h : t("top").values()) if (!p.containsKey("type") || num(h.get("type")) == num(p.get("type"))) l.add(h);
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> h : page(l, p)) out.add(headJson(h));
                return ok(out);
            }
            case "top/detail": {
                Map<String, Object> h = get("top", num(p.get("id")));
                if (h == null) return fail("头条不存在");
                Map<String, Object> m = headJson(h);
                m.put("content", base + "top/page?id=" + h.get("id"));
                return ok(m);
            }

            // ---- essays (text drafts)
            case "essay/program":
                return ok(new ArrayList<>(t("program").values()));
            case "essay/getlist":
            case "essay/search": {
                boolean search = r.path.endsWith("search");
                int type = num(p.get("type")), prog = num(p.get("programid"));
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> e : live("essay")) {
                    boolean own = num(e.get("add_user")) == me, published = num(e.get("status")) == 3;
                    if (search ? !(own || published) || !(str(e.get("title")) + e.get("content")).contains(str(p.get("keyword")))
                            : type == 1 ? !own || published : !published || prog > 0 && !ids(str(e.get("columns"))).contains(prog)) continue;
                    l.add(e);
                }
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> e : page(l, p)) out.add(essayJson(e, base));
                return ok(out);
            }
            case "essay/add":
                if (str(p.get("title")).isEmpty()) return fail("标题不能为空");
                return ok(insert("essay", o("title", p.get("title"), "content", str(p.get("content")), "status", 0, "publish", "",
                        "add_user", me, "add_time", now(), "isdel", 0)));
            case "essay/edit": {
                Map<String, Object> e = get("essay", num(p.get("id")));
                if (e == null || num(e.get("add_user")) != me) return fail("文稿不存在");
                e.put("title", p.get("title"));
                e.put("content", str(p.get("content")));
                return ok(e.get("id"));
            }
            case "essay/del": {
                Map<String, Object> e = get("essay", num(p.get("id")));
                if (e == null || num(e.get("add_user")) != me) return fail("删除失败");
                e.put("isdel", 1);
                return ok(e.get("id"));
            }
            case "essay/detail": {
                Map<String, Object> e = liveRow("essay", num(p.get("id")));
                if (e == null) return fail("文稿不存在");
                Map<String, Object> m = essayJson(e, base);
                m.put("content", base + "essay/page?id=" + e.get("id"));
                return ok(m);
            }
            case "essay/publish": {
                Map<String, Object> task = null;
                for (Map<String, Object> tk : live("task")) if (mine(tk, me)) task = tk;
                return ok(o("task", task == null ? o() : o("id", task.get("id"), "filetype", 1, "title", task.get("title"), "addtime", task.get("add_time")),
                        "publish", new ArrayList<>(t("column").values())));
            }
            case "essay/quickPublish": {
                Map<String, Object> e = liveRow("essay", num(p.get("articleid")));
                if (e == null) return fail("发布失败");
                // one code per chosen column: 2 television (a column of 电视) or 1 network (新媒体), both waiting
                List<String> codes = new ArrayList<>();
                for (int c : ids(p.get("publish")))
                    for (Map<String, Object> prog : t("program").values())
                        for (Object col : (List<?>) prog.get("program"))
                            if (num(((Map<?, ?>) col).get("id")) == c) codes.add(prog.get("name").equals("电视") ? "2" : "1");
                if (codes.isEmpty()) return fail("请选择栏目");
                e.put("status", 3);
                e.put("columns", p.get("publish"));
                e.put("publish", String.join(",", codes));
                int relId = num(p.getOrDefault("taskid", p.get("burstid")));
                Map<String, Object> rel = get(p.containsKey("taskid") ? "task" : "burst", relId);
                if (rel != null) {
                    e.put("relatedId", relId);
                    e.put("relatedType", num(p.get("type")));
                    e.put("relatedTitle", rel.get("title"));
                }
                return ok(e.get("publish"));
            }
            default:
                return fail("未知接口: " + r.path);
        }
    }

    /** 4 = a task, 3/5 = a progress post (article), others (1 notice, 2 news, 7 headline, 8 text) by their own id. */
    private static String commentKind(String type) {
        return type.equals("4") ? "task" : type.equals("3") || type.equals("5") ? "article" : type;
    }

    private boolean codeOk(Map<String, String> p) {
        String c = smsCodes.get(str(p.get("phone")));
        return c != null && c.equals(p.get("code"));
    }

    private static Map<String, Object> weather() {
        return o("temperature", 21, "weather", "多云", "pm", 80, "city", "济南");
    }

    private List<Object> tasks(List<Map<String, Object>> rows) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> tk : rows) l.add(taskJson(tk, false));
        return l;
    }

    private void setPartners(Map<String, Object> tk, String csv) {
        List<Integer> old = new ArrayList<>(partnersOf(tk));
        List<Integer> now = new ArrayList<>();
        for (int id : ids(csv)) if (get("user", id) != null) now.add(id);
        tk.put("partners", now);
        tk.put("receiver", csv == null ? "" : csv);
        for (int u : now) if (!old.contains(u)) message(u, 11, num(tk.get("id")), "您有新的选题：" + tk.get("title"));
    }

    private List<Map<String, Object>> departmentTasks(Map<String, Object> meRow) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> tk : live("task")) {
            Map<String, Object> au = get("user", num(tk.get("add_user")));
            if (num(meRow.get("department")) == 1 || au != null && au.get("department").equals(meRow.get("department"))) l.add(tk);
        }
        return l;
    }

    /** Colleagues the user shared tasks with, most recent first; everyone else when there are none yet. */
    private List<Integer> recentPartners(int me) {
        List<Integer> l = new ArrayList<>();
        List<Map<String, Object>> rows = live("task");
        Collections.reverse(rows);
        for (Map<String, Object> tk : rows) {
            if (!mine(tk, me)) continue;
            List<Integer> people = new ArrayList<>(partnersOf(tk));
            people.add(num(tk.get("add_user")));
            for (int u : people) if (u != me && !l.contains(u)) l.add(u);
        }
        if (l.isEmpty()) for (int u : t("user").keySet()) if (u != me) l.add(u);
        return l;
    }

    private List<Map<String, Object>> noticesFor(int me) {
        List<Map<String, Object>> l = new ArrayList<>();
        List<Map<String, Object>> rows = live("notice");
        Collections.reverse(rows);
        for (Map<String, Object> n : rows) {
            @SuppressWarnings("unchecked") List<Integer> rec = (List<Integer>) n.get("receivers");
            if (rec.contains(me)) l.add(n);
        }
        return l;
    }
}
