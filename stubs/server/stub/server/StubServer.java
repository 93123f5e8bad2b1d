/*
 * Stand-in for the app's backend, which cannot be had here.
 *
 * A small working replacement built from the requests the app's code makes (see the project's
 * notes on the API): it answers every call from its own data file (stubs/server/data.json) and
 * the state it keeps (votes, meetings, task users, their tasks and uploads), never from fixed
 * replies. It runs on the JDK's com.sun.net.httpserver and is reached as the JVM's HTTP proxy, so
 * request lines carry full URLs (GET http://host/path HTTP/1.1); it routes on the path alone,
 * case-insensitively, whatever the host.
 *
 * Start: new StubServer("stubs/server/data.json").start() (port 0 = a free port), then port(),
 * stop(). From a shell: java stub.server.StubServer [port] [data file].
 */
package stub.server;

import com.milelio.gongqing.des.DES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Answers the app's HTTP calls from the JSON data file and the state held in memory, routing on
 * the lower-cased path. Document and image paths get bytes generated by Blobs, Task/uploadimg
 * takes a multipart body, and every other path goes through api, which decodes the POST body
 * (DES-decrypted on four paths) and picks one handler per call. Handlers that read or change state
 * run inside synchronized(this), sharing the maps with the synchronized test accessors. The
 * constructor must succeed before start, and port works only after start. Nothing is written back
 * to the data file, so votes, logins, passwords and uploads last only as long as this object.
 */
public final class StubServer {

    /** The data file, relative to the working directory (the repository root for Maven). */
    public static final String DEFAULT_DATA = "stubs/server/data.json";

    /** Result codes: 1000 success; the others are the ones the app's parsers name. */
    static final int OK = 1000, NO_VOTE = 1201, MEET_NONE = 1251, MEET_CLOSED = 1252, MEET_PWD = 1253,
            NO_USER = 1261, BAD_PWD = 1262, OLD_PWD = 1263, PWD_DIFFER = 1264, NO_OPTIONAL = 1266;
    /** The stand-in's own codes, which the app treats as plain failures. */
    static final int BAD_DATA = 1001, NOT_ENCRYPTED = 1002, VOTE_UNKNOWN = 1202, VOTE_OVER = 1203,
            ITEM_UNKNOWN = 1204, EMPTY_PWD = 1265, TASK_UNKNOWN = 1267, NOT_ACCEPTED = 1268, NO_UPLOAD = 1269,
            CONTENT_UNKNOWN = 1301;

    /** Paths whose body is DES-encrypted {"time":..,"internal":{..}}. */
    private static final Set<String> DES_PATHS = new HashSet<>(
            Arrays.asList("task/login", "conference/login", "vote/voting", "task/resetpwd"));
    private static final String[] OPTIONAL = {"tqq", "weibo", "renren", "tieba", "tianya"};
    private static final String[] REQUIRED = {"username", "unit", "position", "telphone", "qq", "weixin"};

    private final JSONObject data;
    private final Map<String, JSONObject> lists = new HashMap<>();
    private final Map<Integer, JSONObject> items = new HashMap<>();
    private final Map<String, JSONObject> files = new HashMap<>(); // path -> {ext, size}
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, JSONObject> tasks = new HashMap<>();
    private final Map<String, JSONObject> meetings = new HashMap<>();
    private final Map<Integer, JSONObject> votes = new HashMap<>();
    private final Map<String, List<byte[]>> uploads = new HashMap<>(); // "user/task" -> files
    private final Set<String> loggedIn = new HashSet<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final long started = System.currentTimeMillis() / 1000;
    private int activeVote;
    private String latestVersion, updateUrl;
    private HttpServer http;
    private ExecutorService pool;

    public StubServer() throws IOException {
        this(DEFAULT_DATA);
    }

    public StubServer(String dataPath) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8));
            // index changes the parsed JSON in place, filling title, name, image and the other
            // defaults, so the look-up maps and later replies share those same objects and any
            // edit shows up in both.
            index();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad data file " + dataPath + ": " + e, e);
        }
    }

    /** Builds the look-up tables and fills the defaults the data file leaves out. */
    private void index() throws Exception {
        JSONObject ls = data.getJSONObject("lists");
        for (Iterator<String> it = ls.keys(); it.hasNext(); ) {
            String api = it.next();
            JSONObject list = ls.getJSONObject(api);
            lists.put(key(api), list);
            JSONArray arr = list.getJSONArray("items");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                int id = item.getInt("id");
                String title = item.optString("title", item.optString("name"));
                item.put("title", title);
                item.put("name", item.optString("name", title));
                item.put("summary", item.optString("summary"));
                item.put("image", item.optString("image", list.optString("imgbase") + id + ".png"));
                item.put("icon", item.optString("icon", item.getString("image")));
                item.put("url", item.optString("url"));
                item.put("publish_unit", item.optString("publish_unit", list.optString("unit")));
                item.put("publish_date", item.optString("publish_date", list.optString("date")));
                item.put("link", item.optString("link", list.optString("link")));
                item.put("content", item.optString("content",
                        "<h3>" + title + "</h3><p>" + item.getString("summary") + "</p>"));
                item.put("content2", item.optString("content2", item.getString("content")));
                items.put(id, item);
                if (item.has("size")) {
                    addFile(item.getString("url"), item.optString("ext"), item.getInt("size"));
                }
            }
        }
        JSONArray arr = data.getJSONArray("menus");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject m = arr.getJSONObject(i);
            m.put("icon", m.optString("icon", data.optString("menuIconBase") + m.getInt("id") + ".png"));
        }
        for (JSONObject u : each(data.getJSONArray("users"))) {
            users.put(u.getString("id"), u);
        }
        for (JSONObject t : each(data.getJSONArray("tasks"))) {
            tasks.put(t.getString("id"), t);
        }
        for (JSONObject m : each(data.getJSONArray("meetings"))) {
            meetings.put(m.getString("id"), m);
            for (JSONObject f : each(m.getJSONArray("material"))) {
                addFile(f.getString("path"), f.getString("ext"), f.getInt("filesize"));
            }
        }
        for (JSONObject v : each(data.getJSONArray("votes"))) {
            votes.put(v.getInt("id"), v);
            // Vote end times are absolute seconds counted from construction, not from start or the
            // first request. For example, left_seconds 600 with started 1000 gives ends 1600, and
            // a getvote at second 1250 reports 350.
            v.put("ends", started + v.getLong("left_seconds"));
        }
        activeVote = data.optInt("activeVote", 0);
        JSONObject ver = data.getJSONObject("version");
        latestVersion = ver.getString("latest");
        updateUrl = ver.getString("url");
    }

    private void addFile(String url, String ext, int size) throws Exception {
        files.put(key(URI.create(url).getPath()), new JSONObject().put("ext", ext).put("size", size));
    }

    // ---------------------------------------------------------------- life cycle and test access

    /** Starts on a free port. */
    public StubServer start() throws IOException {
        return start(0);
    }

    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Daemon threads let the JVM exit without stop. The cached pool can run several requests
        // at once, which is why state access is guarded by this.
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    /** "METHOD path" of every request so far, path lower-cased without the leading slash. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Files uploaded so far for a user's task. */
    public synchronized int uploadCount(String userId, String taskId) {
        List<byte[]> l = uploads.get(userId + "/" + taskId);
        return l == null ? 0 : l.size();
    }

    /** "open", "closed" or "notstarted"; null for an unknown meeting. */
    public synchronized String meetingState(String meetingId) {
        JSONObject m = meetings.get(meetingId);
        return m == null ? null : m.optString("state");
    }

    public synchronized void setMeetingState(String meetingId, String state) throws Exception {
        meetings.get(meetingId).put("state", state);
    }

    public synchronized int voteCount(int voteId, int itemId) {
        JSONObject item = voteItem(votes.get(voteId), itemId);
        return item == null ? -1 : item.optInt("num");
    }

    /** The vote vote/getvote answers with (1 picture vote, 2 text vote in the data); 0 = none. */
    public synchronized void setActiveVote(int voteId) {
        activeVote = voteId;
    }

    /** Ends a vote now: left_seconds 0, and vote/voting refuses it. */
    public synchronized void endVote(int voteId) throws Exception {
        votes.get(voteId).put("ends", System.currentTimeMillis() / 1000);
    }

    /** Empties a list api (path as the app sends it), so its pages come back without items. */
    public synchronized void clearList(String api) throws Exception {
        lists.get(key(api)).put("items", new JSONArray());
    }

    public synchronized void setLatestVersion(String version, String url) {
        latestVersion = version;
        updateUrl = url;
    }

    /** A copy of a task user's stored record (password included); null when unknown. */
    public synchronized JSONObject user(String userId) throws Exception {
        JSONObject u = users.get(userId);
        return u == null ? null : new JSONObject(u.toString());
    }

    /** A user's task entry {id, task_id, is_accept, is_complete} as a copy; null when unknown. */
    public synchronized JSONObject userTask(String userId, String taskId) throws Exception {
        JSONObject ut = userTaskOf(users.get(userId), taskId);
        return ut == null ? null : new JSONObject(ut.toString());
    }

    public synchronized boolean isLoggedIn(String userId) {
        return loggedIn.contains(userId);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = new StubServer(args.length > 1 ? args[1] : DEFAULT_DATA).start(port);
        System.out.println("Stand-in backend on 127.0.0.1:" + s.port()
                + "; use it as the HTTP proxy (http.proxyHost/http.proxyPort). Ctrl-C stops it.");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = key(ex.getRequestURI().getPath());
            byte[] body = readAll(ex.getRequestBody());
            // The request is logged before routing, so 404s, 500s and refused uploads also appear
            // in requests().
            requests.add(method + " " + path);
            // uploadimg is matched before the file and image branches and reads its JSON from the
            // query string, so it never passes through body() or the DES check.
            if (path.equals("task/uploadimg")) {
                JSONObject reply;
                synchronized (this) {
                    reply = upload(ex.getRequestURI().getQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
                }
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (files.containsKey(path)) {
                JSONObject f = files.get(path);
                ranged(ex, Blobs.file(f.getString("ext"), f.getInt("size"), path), mime(f.getString("ext")));
            } else if (path.matches(".*\\.(png|jpe?g|gif|bmp)")) {
                boolean banner = path.contains("banner") || path.contains("slide");
                boolean icon = path.startsWith("menu/") || path.contains("/menu/");
                ranged(ex, Blobs.png(banner ? 480 : icon ? 64 : 160, banner ? 200 : icon ? 64 : 120, path), "image/png");
            } else {
                JSONObject reply;
                synchronized (this) {
                    reply = api(path, body);
                }
                if (reply == null) {
                    send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** 200 with the whole body, or 206 for "Range: bytes=N-" / "bytes=N-M". */
    private void ranged(HttpExchange ex, byte[] bytes, String type) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.trim().startsWith("bytes=")) {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            send(ex, 200, type, bytes);
            return;
        }
        String[] se = range.trim().substring(6).split("-", -1);
        long total = bytes.length;
        // The suffix form "bytes=-N" serves the last N bytes. For example, a total of 1000 with
        // "bytes=-100" gives start 900 and end 999.
        long start = se[0].isEmpty() ? Math.max(0, total - Long.parseLong(se[1])) : Long.parseLong(se[0]);
        long end = se[0].isEmpty() || se.length < 2 || se[1].isEmpty() ? total - 1 : Math.min(total - 1, Long.parseLong(se[1]));
        if (start >= total || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + total);
        send(ex, 206, type, Arrays.copyOfRange(bytes, (int) start, (int) end + 1));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String mime(String ext) {
        switch (ext) {
            case "pdf": return "application/pdf";
            case "doc": return "application/msword";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "zip": return "application/zip";
            default: return "application/octet-stream";
        }
    }

    /** Path as routed: no leading or trailing slash, lower case. */
    private static String key(String path) {
        String p = path == null ? "" : path.trim();
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p.toLowerCase();
    }

    /**
     * The JSON a POST carries: the raw text after "data=", url-decoded unless it starts with "{";
     * on the DES paths it must be Base64 of DES/ECB/PKCS5 (key DES.KEY), and its "internal" is
     * returned. An empty body is {}.
     */
    static JSONObject body(byte[] raw, boolean des) throws Exception {
        String s = new String(raw, StandardCharsets.UTF_8).trim();
        if (s.startsWith("data=")) {
            s = s.substring(5);
        }
        if (s.isEmpty()) {
            return new JSONObject();
        }
        if (!s.startsWith("{")) {
            s = URLDecoder.decode(s, "UTF-8").trim();
        }
        // Plain JSON on a DES path raises SecurityException, which api turns into NOT_ENCRYPTED
        // (1002) rather than BAD_DATA.
        if (s.startsWith("{")) {
            if (des) {
                throw new SecurityException("not encrypted");
            }
            return new JSONObject(s);
        }
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(DES.KEY.getBytes(StandardCharsets.UTF_8))));
        JSONObject outer = new JSONObject(new String(c.doFinal(Base64.getMimeDecoder().decode(s)), StandardCharsets.UTF_8));
        return outer.has("internal") ? outer.getJSONObject("internal") : outer;
    }

    // ---------------------------------------------------------------- the API

    private JSONObject api(String path, byte[] raw) throws Exception {
        JSONObject in;
        try {
            in = body(raw, DES_PATHS.contains(path));
        } catch (SecurityException e) {
            return result(NOT_ENCRYPTED);
        } catch (Exception e) {
            return result(BAD_DATA);
        }
        switch (path) {
            case "index/getmenus": return menus();
            case "index/getcolumn": return columns(in.optInt("menu_id"));
            case "version/update": return version(in.optString("version"));
            case "conference/helptxt": return ok(new JSONObject().put("content", data.getJSONObject("help").optString("conference")));
            case "task/helptxt": return ok(new JSONObject().put("content", data.getJSONObject("help").optString("task")));
            case "conference/login": return meetingLogin(in.optString("conference_id").trim(), in.optString("pwd"));
            case "vote/getvote": return getVote();
            case "vote/voting": return voting(in);
            case "vote/getvoteitem": return voteItemText(in.optInt("vote_id"), in.optInt("item_id"));
            case "task/login": return login(in.optString("name").trim(), in.optString("password"));
            case "task/getuser": return userReply(in.optString("userid"));
            case "task/edituser": return editUser(in);
            case "task/resetpwd": return resetPwd(in);
            case "task/getlist": return taskList(in);
            case "task/getdetail": return taskDetail(in, false);
            case "task/accept": return taskDetail(in, true);
            case "task/done": return taskDone(in.optString("userid"), in.optString("taskid"));
            case "task/logout": loggedIn.remove(in.optString("userid")); return result(OK);
            default:
        }
        if (lists.containsKey(path)) {
            return page(lists.get(path), in);
        }
        if (path.endsWith("/getcontent") || path.endsWith("/getindexcontent")) {
            return content(in.optInt("id"));
        }
        return null;
    }

    private static JSONObject result(int code) throws Exception {
        return new JSONObject().put("result", code);
    }

    private static JSONObject ok(Object data) throws Exception {
        return result(OK).put("data", data);
    }

    private static List<JSONObject> each(JSONArray arr) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            l.add(arr.getJSONObject(i));
        }
        return l;
    }

    /** index/getmenus: childs goes out as JSON text of [{id, type, api, name}], "" when none. */
    private JSONObject menus() throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject m : each(data.getJSONArray("menus"))) {
            JSONArray childs = m.optJSONArray("childs");
            boolean has = childs != null && childs.length() > 0;
            out.put(new JSONObject().put("id", m.getInt("id")).put("icon", m.getString("icon"))
                    .put("type", m.optString("type")).put("name", m.getString("name"))
                    .put("childs", has ? childs.toString() : "").put("api", m.optString("api"))
                    .put("haschild", has ? 1 : 0));
        }
        return ok(out);
    }

    /** index/getcolumn: a menu's columns; a menu without childs is its own single column. */
    private JSONObject columns(int menuId) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject m : each(data.getJSONArray("menus"))) {
            if (m.getInt("id") != menuId) continue;
            List<JSONObject> childs = each(m.optJSONArray("childs"));
            if (childs.isEmpty()) childs = Collections.singletonList(m);
            for (JSONObject c : childs) {
                out.put(new JSONObject().put("id", c.getInt("id")).put("type", c.optString("type"))
                        .put("name", c.optString("name")).put("api", c.optString("api")));
            }
        }
        return ok(out);
    }

    private JSONObject version(String sent) throws Exception {
        // compareVersions splits on non-digits, so sending "1.9" against a latest of "1.10"
        // compares 9 with 10. The result is update 1, and the url is added.
        boolean older = compareVersions(sent, latestVersion) < 0;
        JSONObject d = new JSONObject().put("update", older ? 1 : 0).put("version", latestVersion);
        if (older) d.put("url", updateUrl);
        return ok(d);
    }

    /** Compares dotted versions number by number ("1.10" > "1.9"); missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("[^0-9]+"), y = b.trim().split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    /** A list api: page/perpage give curpage, totalnum, totalpage and that page of the list. */
    private JSONObject page(JSONObject list, JSONObject in) throws Exception {
        JSONArray all = list.getJSONArray("items");
        int per = in.optInt("perpage", 10);
        if (per <= 0) per = 10;
        int page = Math.max(1, in.optInt("page", 1));
        int total = all.length();
        JSONArray out = new JSONArray();
        // With 25 items and perpage 10, page 2 covers indices 10 to 19 and totalpage is 3. A page
        // past the end gives an empty list but keeps the requested curpage.
        for (int i = (page - 1) * per; i < Math.min(total, page * per); i++) {
            JSONObject item = new JSONObject(all.getJSONObject(i).toString());
            item.remove("content");
            item.remove("content2");
            out.put(item);
        }
        JSONObject d = new JSONObject().put("curpage", page).put("totalnum", total)
                .put("totalpage", (total + per - 1) / per).put("list", out);
        if (list.has("images")) d.put("images", list.getJSONArray("images"));
        return ok(d);
    }

    /** Every x/getcontent and news/getindexcontent: the item with that id, from any list. */
    private JSONObject content(int id) throws Exception {
        JSONObject it = items.get(id);
        if (it == null) return result(CONTENT_UNKNOWN).put("data", new JSONObject());
        JSONObject d = new JSONObject().put("id", id);
        for (String k : new String[] {"title", "publish_unit", "publish_date", "content", "content2", "link", "summary", "url"}) {
            d.put(k, it.optString(k));
        }
        return ok(d);
    }

    // ---------------------------------------------------------------- meetings

    private JSONObject meetingLogin(String id, String pwd) throws Exception {
        JSONObject m = meetings.get(id);
        // A meeting that has not started answers the same 1251 as an unknown id. State is checked
        // before the password, so a closed meeting reports 1252 even when the password is wrong.
        if (m == null || "notstarted".equals(m.optString("state"))) return result(MEET_NONE);
        if ("closed".equals(m.optString("state"))) return result(MEET_CLOSED);
        if (!m.getString("pwd").equals(pwd)) return result(MEET_PWD);
        JSONObject d = new JSONObject();
        for (String k : new String[] {"name", "call_date", "call_address", "attention", "arrange", "attendee", "address_location"}) {
            d.put(k, m.optString(k));
        }
        JSONArray material = m.optJSONArray("material");
        d.put("material", material == null || material.length() == 0 ? "" : material.toString());
        return ok(d);
    }

    // ---------------------------------------------------------------- votes

    private static JSONObject voteItem(JSONObject vote, int itemId) {
        if (vote == null) return null;
        JSONArray arr = vote.optJSONArray("items");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            if (arr.optJSONObject(i).optInt("id") == itemId) return arr.optJSONObject(i);
        }
        return null;
    }

    private long leftSeconds(JSONObject vote) {
        return Math.max(0, vote.optLong("ends") - System.currentTimeMillis() / 1000);
    }

    /** vote/getvote: the active vote; description and items go out as JSON text. */
    private JSONObject getVote() throws Exception {
        JSONObject v = votes.get(activeVote);
        if (v == null) return result(NO_VOTE);
        JSONArray its = new JSONArray();
        for (JSONObject it : each(v.getJSONArray("items"))) {
            its.put(new JSONObject().put("id", it.getInt("id")).put("name", it.getString("name"))
                    .put("photo", it.optString("photo")).put("num", it.optInt("num")));
        }
        JSONObject d = new JSONObject().put("id", v.getInt("id")).put("title", v.getString("title"))
                .put("type", v.getInt("type")).put("banner", v.optString("banner"))
                .put("left_seconds", leftSeconds(v)).put("votetimes", v.getInt("votetimes"))
                .put("has_img", v.optInt("has_img")).put("img_width", v.optInt("img_width", 160))
                .put("img_height", v.optInt("img_height", 120))
                .put("description", v.getJSONObject("description").toString()).put("items", its.toString());
        return ok(d);
    }

    /** vote/voting: item_id is one id or an array of ids; answers every item's count. */
    private JSONObject voting(JSONObject in) throws Exception {
        JSONObject v = votes.get(in.optInt("vote_id"));
        if (v == null) return result(VOTE_UNKNOWN).put("data", new JSONArray());
        if (leftSeconds(v) <= 0) return result(VOTE_OVER).put("data", new JSONArray());
        JSONArray ids = in.optJSONArray("item_id");
        if (ids == null) {
            Object one = in.opt("item_id");
            ids = new JSONArray();
            // item_id may arrive as an array, as a string holding a JSON array, or as a single
            // value; each form becomes one JSONArray of ids.
            if (one instanceof String && ((String) one).trim().startsWith("[")) {
                ids = new JSONArray((String) one);
            } else if (one != null) {
                ids.put(one);
            }
        }
        List<JSONObject> chosen = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject it = voteItem(v, ids.optInt(i, -1));
            // An unknown or repeated id, an empty choice, or more ids than votetimes fails the
            // whole vote. Counts are bumped only after every check passes, so a refused vote
            // leaves all numbers unchanged.
            if (it == null || chosen.contains(it)) return result(ITEM_UNKNOWN).put("data", new JSONArray());
            chosen.add(it);
        }
        if (chosen.isEmpty() || chosen.size() > v.getInt("votetimes")) {
            return result(ITEM_UNKNOWN).put("data", new JSONArray());
        }
        for (JSONObject it : chosen) it.put("num", it.optInt("num") + 1);
        JSONArray counts = new JSONArray();
        for (JSONObject it : each(v.getJSONArray("items"))) {
            counts.put(new JSONObject().put("id", it.getInt("id")).put("num", it.optInt("num")));
        }
        return ok(counts);
    }

    /** vote/getvoteitem: an item's title and HTML; item 0 gives the vote's description. */
    private JSONObject voteItemText(int voteId, int itemId) throws Exception {
        JSONObject v = votes.get(voteId == 0 ? activeVote : voteId);
        if (v != null && itemId == 0) {
            StringBuilder sb = new StringBuilder();
            JSONObject des = v.getJSONObject("description");
            for (String k : new String[] {"title", "des"}) {
                JSONArray lines = des.optJSONArray(k);
                for (int i = 0; lines != null && i < lines.length(); i++) sb.append("<p>").append(lines.optString(i)).append("</p>");
            }
            return ok(new JSONObject().put("title", v.getString("title")).put("content", sb.toString()));
        }
        JSONObject it = voteItem(v, itemId);
        if (it == null) return result(ITEM_UNKNOWN).put("data", new JSONObject().put("title", "").put("content", ""));
        return ok(new JSONObject().put("title", it.getString("name")).put("content", it.optString("content")));
    }

    // ---------------------------------------------------------------- task users

    /** The profile counts as filled when the six fields the app requires and one account are set. */
    private static boolean filled(JSONObject u) {
        for (String k : REQUIRED) if (u.optString(k).isEmpty()) return false;
        for (String k : OPTIONAL) if (!u.optString(k).isEmpty()) return true;
        return false;
    }

    /** User U: every field as a string, flag "0" until the profile is filled; no password. */
    private static JSONObject userData(JSONObject u) throws Exception {
        JSONObject d = new JSONObject();
        for (String k : new String[] {"id", "name", "username", "unit", "position", "telphone", "qq", "weixin", "tqq",
                "weibo", "renren", "tieba", "tianya", "add_time", "is_first", "city_name", "is_city", "city",
                "is_district", "is_university"}) {
            d.put(k, u.optString(k));
        }
        return d.put("flag", filled(u) ? "1" : "0");
    }

    private JSONObject userReply(String userId) throws Exception {
        JSONObject u = users.get(userId);
        return u == null ? result(NO_USER) : ok(userData(u));
    }

    private JSONObject login(String name, String password) throws Exception {
        for (JSONObject u : users.values()) {
            if (u.getString("name").equals(name)) {
                if (!u.getString("password").equals(password)) return result(BAD_PWD);
                loggedIn.add(u.getString("id"));
                return ok(userData(u));
            }
        }
        return result(NO_USER);
    }

    private JSONObject editUser(JSONObject in) throws Exception {
        JSONObject u = users.get(in.optString("userid"));
        if (u == null) return result(NO_USER);
        boolean any = false;
        // At least one of the five account fields must be non-blank. After that, every required
        // and optional field is overwritten, so a field left out of the request becomes empty.
        for (String k : OPTIONAL) any |= !in.optString(k).trim().isEmpty();
        if (!any) return result(NO_OPTIONAL);
        for (String k : REQUIRED) u.put(k, in.optString(k).trim());
        for (String k : OPTIONAL) u.put(k, in.optString(k).trim());
        // is_first is cleared only once filled holds; nothing here sets it back to "1".
        if (filled(u)) u.put("is_first", "0");
        return ok(userData(u));
    }

    private JSONObject resetPwd(JSONObject in) throws Exception {
        JSONObject u = users.get(in.optString("userid"));
        if (u == null) return result(NO_USER);
        // The checks run in the order old password, match, empty. So a correct old password with
        // "" for both new fields gives EMPTY_PWD (1265).
        if (!u.getString("password").equals(in.optString("oldpwd"))) return result(OLD_PWD);
        if (!in.optString("newpwd").equals(in.optString("repwd"))) return result(PWD_DIFFER);
        if (in.optString("newpwd").isEmpty()) return result(EMPTY_PWD);
        u.put("password", in.optString("newpwd"));
        return ok(userData(u));
    }

    // ---------------------------------------------------------------- tasks

    private static JSONObject userTaskOf(JSONObject user, String taskId) {
        if (user == null) return null;
        JSONArray arr = user.optJSONArray("tasks");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            if (arr.optJSONObject(i).optString("task_id").equals(taskId)) return arr.optJSONObject(i);
        }
        return null;
    }

    private JSONObject taskList(JSONObject in) throws Exception {
        JSONObject u = users.get(in.optString("userid"));
        if (u == null) return result(NO_USER);
        List<JSONObject> mine = each(u.optJSONArray("tasks"));
        int per = in.optInt("perpage", 10);
        if (per <= 0) per = 10;
        int page = Math.max(1, in.optInt("page", 1));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * per; i < Math.min(mine.size(), page * per); i++) {
            JSONObject ut = mine.get(i);
            JSONObject t = tasks.get(ut.getString("task_id"));
            out.put(new JSONObject().put("id", ut.getString("id")).put("user_id", u.getString("id"))
                    .put("task_id", ut.getString("task_id")).put("memo", t == null ? "" : t.optString("memo"))
                    .put("is_complete", ut.optString("is_complete", "0")).put("is_accept", ut.optString("is_accept", "0"))
                    .put("add_time", t == null ? "" : t.optString("add_time")));
        }
        return ok(new JSONObject().put("curpage", page).put("totalnum", mine.size())
                .put("totalpage", (mine.size() + per - 1) / per).put("tasklist", out));
    }

    /** Task/getdetail, and Task/accept, which first marks the task accepted. */
    private JSONObject taskDetail(JSONObject in, boolean accept) throws Exception {
        JSONObject u = users.get(in.optString("userid"));
        if (u == null) return result(NO_USER);
        String taskId = in.optString("taskid");
        JSONObject ut = userTaskOf(u, taskId);
        JSONObject t = tasks.get(taskId);
        if (ut == null || t == null) return result(TASK_UNKNOWN);
        if (accept) ut.put("is_accept", "1");
        return ok(new JSONObject().put("id", taskId).put("memo", t.optString("memo")).put("content", t.optString("content"))
                .put("add_time", t.optString("add_time")).put("is_accept", ut.optString("is_accept", "0")));
    }

    /** Task/uploadimg?data={"userid":..,"taskid":..}: keeps every file part of the multipart body. */
    private JSONObject upload(String query, String contentType, byte[] body) throws Exception {
        JSONObject in;
        try {
            String q = query == null ? "" : query;
            in = new JSONObject(q.startsWith("data=") ? q.substring(5) : q);
        } catch (Exception e) {
            return result(BAD_DATA);
        }
        String userId = in.optString("userid"), taskId = in.optString("taskid");
        JSONObject u = users.get(userId);
        if (u == null) return result(NO_USER);
        JSONObject ut = userTaskOf(u, taskId);
        if (ut == null) return result(TASK_UNKNOWN);
        // An upload needs the task accepted through Task/accept first. Parts without a file name
        // or with no bytes are skipped, and if none remain the reply is NO_UPLOAD.
        if (!"1".equals(ut.optString("is_accept"))) return result(NOT_ACCEPTED);
        int n = 0;
        for (Blobs.Part p : Blobs.multipart(contentType, body)) {
            if (p.fileName != null && p.data.length > 0) {
                uploads.computeIfAbsent(userId + "/" + taskId, k -> new ArrayList<>()).add(p.data);
                n++;
            }
        }
        if (n == 0) return result(NO_UPLOAD);
        return ok(new JSONObject().put("count", uploadCount(userId, taskId)));
    }

    /** Task/done: needs the task accepted and at least one uploaded file. */
    private JSONObject taskDone(String userId, String taskId) throws Exception {
        JSONObject u = users.get(userId);
        if (u == null) return result(NO_USER);
        JSONObject ut = userTaskOf(u, taskId);
        if (ut == null) return result(TASK_UNKNOWN);
        if (!"1".equals(ut.optString("is_accept"))) return result(NOT_ACCEPTED);
        if (uploadCount(userId, taskId) == 0) return result(NO_UPLOAD);
        ut.put("is_complete", "1");
        return result(OK);
    }
}
