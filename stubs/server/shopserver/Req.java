package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 商城后台替身的一次请求：查询串、表单、multipart 与 JSON 请求体都已读出，登录会话取自 Cookie。
 */
public class Req {

    /** 会话 Cookie 的名字 */
    public static final String COOKIE = "SessionId";

    public final String host;
    public final String path;
    /** 查询串、表单和 multipart 的文本字段 */
    public final Map<String, String> params = new HashMap<>();
    /** multipart 的文件字段 */
    public final Map<String, byte[]> files = new HashMap<>();
    /** application/json 请求体，其他为 null */
    public JsonElement json;
    private final HttpExchange exchange;
    private final Map<String, String> cookies = new HashMap<>();

    Req(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        host = hostHeader == null ? "" : hostHeader.replaceAll(":\\d+$", "");
        path = exchange.getRequestURI().getPath();
        readForm(exchange.getRequestURI().getRawQuery());
        String cookieHeader = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookieHeader != null) {
            for (String pair : cookieHeader.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) return;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            readForm(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("application/json")) {
            json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/")) {
            readMultipart(body, "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        }
    }

    public String param(String name) {
        return params.get(name);
    }

    /** 数字参数，缺省时取 def */
    public int intParam(String name, int def) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? def : Integer.parseInt(value);
    }

    /** 请求 Cookie 对应的会话，没有则为 null */
    public Shop.Session session() {
        String id = cookies.get(COOKIE);
        return id == null ? null : Shop.sessions.get(id);
    }

    /** 已登录的用户，未登录为 null */
    public Shop.User user() {
        Shop.Session session = session();
        return session == null ? null : session.user;
    }

    /** 沿用请求的会话，没有就新开一个；应答里都写回会话 Cookie（shop.example 下的域名对整个 shop.example 有效） */
    public Shop.Session openSession() {
        Shop.Session session = session();
        if (session == null) session = Shop.newSession();
        String domain = host.endsWith("shop.example") ? "; Domain=shop.example" : "";
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session.id + domain + "; Path=/");
        return session;
    }

    private void readForm(String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private void readMultipart(byte[] body, String boundary) {
        // 按 ISO-8859-1 逐字节对应地切分，文本字段再按 UTF-8 解码
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                files.put(name, bytes);
            } else {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
