package com.obvanor.sns.server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.rong.imlib.RongIMClient;
import io.rong.message.InformationNotificationMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in of the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that keeps
 * its state in memory. This is the core: HTTP, form and multipart parsing, JSON replies, sessions
 * and the file store. The areas (AccountApi, SmsApi, SocialApi, ChatApi, BottleApi, PhizApi, SceneApi,
 * HomeApi, UserInfoApi, DynamicApi, CouponApi, ForumApi) register their endpoints under /showMeServer; stored files
 * are served back from the root, where the image host points. The content the app only reads comes from data.json
 * beside these files.
 */
public class BackendServer {

    static final String API = "/showMeServer";
    private static final String EXPIRED = "555555";

    /** An endpoint answers a reply map (sent as JSON), raw bytes, or a page's HTML text. */
    interface Endpoint {
        Object handle(Req req) throws Exception;
    }

    /** One file part of a multipart request. */
    record Upload(String fileName, byte[] data) {
    }

    /** A request: every form field or text part, the file part of each name, all file parts in order, and the STOKEN header. */
    static final class Req {
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();
        final List<Upload> uploads = new ArrayList<>();
        String stoken;

        /** The trimmed field, "" when absent. */
        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        int num(String name, int def) {
            try {
                return Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** Thrown by an endpoint that needs a logged-in session when the request has none. */
    static final class Expired extends RuntimeException {
    }

    final AccountApi accounts;
    final SmsApi sms;
    final SceneApi scenes;
    final UserInfoApi userInfo;
    final SocialApi social;
    final BottleApi bottles;
    final DynamicApi dynamics;
    final ForumApi forum;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, CountDownLatch> holds = new ConcurrentHashMap<>();
    private final Map<String, Boolean> waiting = new ConcurrentHashMap<>();

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        sms = new SmsApi(this);
        accounts = new AccountApi(this);
        social = new SocialApi(this);
        new ChatApi(this, social);
        bottles = new BottleApi(this);
        scenes = new SceneApi(this);
        new PhizApi(this);
        new HomeApi(this);
        userInfo = new UserInfoApi(this);
        dynamics = new DynamicApi(this);
        new CouponApi(this);
        forum = new ForumApi(this);
    }

    /** Starts on a free port of 127.0.0.1. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http.start();
        return server;
    }

    /** "http://127.0.0.1:PORT" */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last code made for that phone and operation (REGISTER, FORGETPWD, CHANGEPHONE), or null. */
    public String smsCode(String mobile, String operType) {
        synchronized (this) {
            return sms.code(mobile, operType);
        }
    }

    /** The reports sent so far (4140), as sent: reportType, reportContentId, reportedUserId, reportUserId, reportReason. */
    public List<Map<String, String>> reports() {
        synchronized (this) {
            return new ArrayList<>(social.reports);
        }
    }

    /** Holds the replies of that route (as "/phiz/getPhizList.do") after they are made, until {@link #release}. */
    public void hold(String path) {
        holds.put(API + path, new CountDownLatch(1));
    }

    /** Whether a reply of that held route is made and waits. */
    public boolean holding(String path) {
        return waiting.containsKey(API + path);
    }

    /** Sends the held replies of that route, and those after them at once. */
    public void release(String path) {
        CountDownLatch latch = holds.remove(API + path);
        if (latch != null) {
            latch.countDown();
        }
    }

    /** The list under that key in data.json. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> data(String key) {
        try (InputStream in = BackendServer.class.getResourceAsStream("/data.json")) {
            return (List<Map<String, Object>>) (List<?>) JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray(key);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void on(String path, Endpoint endpoint) {
        routes.put(API + path, endpoint);
    }

    // ---------------------------------------------------------------- sessions

    String openSession(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(token, userId);
        return token;
    }

    void closeSession(String token) {
        sessions.remove(token);
    }

    /** The user id of the request's session; Expired when it has none. */
    String userId(Req req) {
        String id = req.stoken == null ? null : sessions.get(req.stoken);
        if (id == null) {
            throw new Expired();
        }
        return id;
    }

    // ---------------------------------------------------------------- file store

    /** Keeps the bytes and answers the path they are served under, e.g. "/upload/head/3.jpg". */
    String store(String path, byte[] data) {
        files.put(path, data);
        return path;
    }

    // ---------------------------------------------------------------- replies

    static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("STATUS", "0");
        reply.put("MSG", msg);
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    static Map<String, Object> fail(String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("STATUS", "1");
        reply.put("MSG", msg);
        return reply;
    }

    /** One page of the list as currentPage and pageSize ask (PageStart 1, PageSize 10), with the paging keys. */
    static Map<String, Object> page(String msg, List<?> all, Req req) {
        int size = Math.max(1, req.num("pageSize", 10));
        int page = Math.max(1, req.num("currentPage", 1));
        int from = Math.min(all.size(), (page - 1) * size);
        Map<String, Object> reply = ok(msg, new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        reply.put("page", page);
        reply.put("psize", size);
        reply.put("total", all.size());
        reply.put("tpage", (all.size() + size - 1) / size);
        return reply;
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    /** A system notice to that user through the IM stand-in; its extra the JSON of the map (msgType and what that type reads). */
    static void notice(String userId, String text, Map<String, Object> extra) {
        InformationNotificationMessage notice = InformationNotificationMessage.obtain(text);
        notice.setExtra(JSON.toJSONString(extra));
        RongIMClient.push(userId, notice);
    }

    /** JSON text; every non-ASCII char is escaped, so the app reads it whatever its default charset. */
    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof Collection<?> c) {
            sb.append('[');
            String sep = "";
            for (Object o : c) {
                sb.append(sep);
                write(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char ch : v.toString().toCharArray()) {
                if (ch == '"' || ch == '\\') {
                    sb.append('\\').append(ch);
                } else if (ch < 0x20 || ch > 0x7e) {
                    sb.append(String.format("\\u%04x", (int) ch));
                } else {
                    sb.append(ch);
                }
            }
            sb.append('"');
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Endpoint endpoint = routes.get(path);
            if (endpoint == null) {
                byte[] data;
                synchronized (this) {
                    data = files.get(path);
                }
                send(ex, data == null ? 404 : 200, contentType(path), data == null ? new byte[0] : data);
                return;
            }
            Req req = parse(ex);
            Object reply;
            synchronized (this) {
                try {
                    reply = endpoint.handle(req);
                } catch (Expired e) {
                    reply = map("STATUS", EXPIRED, "MSG", "登录已失效，请重新登录");
                }
            }
            CountDownLatch hold = holds.get(path);
            if (hold != null) {
                waiting.put(path, true);
                hold.await();
                waiting.remove(path);
            }
            if (reply instanceof byte[] bytes) {
                send(ex, 200, "application/zip", bytes);
            } else if (reply instanceof String html) {
                send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=UTF-8", json(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        } else if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.stoken = ex.getRequestHeaders().getFirst("STOKEN");
        fields(req, ex.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(req, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else {
            fields(req, new String(body, StandardCharsets.ISO_8859_1));
        }
        return req;
    }

    private static void fields(Req req, String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            req.params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(Req req, byte[] body, String boundary) {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, mark, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (name != null && fileName != null) {
                req.files.put(name, new Upload(fileName, content));
                req.uploads.add(req.files.get(name));
            } else if (name != null) {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + name.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
