package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * 商城后台的替身：代替 www.shop.example、shop.example、api.shop.example、m.shop.example、
 * www.mall.example、www.store.example、www.demoshop.example 后面的 JSON 接口服务器（stubs/hosts 把它们指向本机）。
 * 测试和启动命令在进程内启动它：http 在 80 端口，https 在 443 端口（绑定在 www.shop.example 解析到的地址上，即 stubs/hosts 里的 127.0.0.1；自签名证书 stubs/server/shop.jks）。
 * 路由按路径（/api/&lt;Name&gt;API/&lt;Action&gt;，大小写与代码里写的一样）；每个接口区域一个类，在 start() 里登记自己的路由。
 * 应答是 {"code":"1","msg":...,"data":...}，"1" 为成功；状态在内存里（Shop），商品目录来自 stubs/server/shop.json。
 */
public final class ShopServer {

    /** 一个接口：返回的对象按 JSON 写回，byte[] 按路径的类型写回（.html 网页、.apk 安装包，其余为 PNG 图片），null 为 404 */
    public interface Api {
        Object handle(Req req) throws Exception;
    }

    private static final Map<String, Api> routes = new HashMap<>();
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer http;
    private static HttpsServer https;

    private ShopServer() {
    }

    /** 启动服务（同一进程只启动一次），路径相对于项目根目录 */
    public static synchronized void start() throws Exception {
        if (http != null) return;
        Shop.load("stubs/server/shop.json");
        // 各接口区域登记自己的路由
        AccountApi.register();
        StartApi.register();
        CouponApi.register();
        XibiApi.register();
        OrderApi.register();
        LogisticsApi.register();
        AddressApi.register();
        BankApi.register();
        WithdrawApi.register();
        CartApi.register();
        CheckoutApi.register();
        ProductApi.register();
        FootprintApi.register();
        CollectionApi.register();
        CommentApi.register();

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.shop.example"), 80), 0);
        http.createContext("/", ShopServer::serve);
        http.start();

        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream("stubs/server/shop.jks")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        // 用 JDK 自带的 TLS 实现，与测试里是否装了 Conscrypt 无关
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        // JDK 的 TLS 第一次建连接时按首位提供者取椭圆曲线参数；Robolectric 把 Conscrypt 放在首位，它不认其中的 F2m 曲线。
        // 所以先把首位的其他提供者挪开，建一次 SSLEngine 完成初始化，再放回去
        Provider first = Security.getProviders()[0];
        if (!first.getName().equals("SUN")) Security.removeProvider(first.getName());
        try {
            ssl.createSSLEngine();
        } finally {
            if (!first.getName().equals("SUN")) Security.insertProviderAt(first, 1);
        }
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("www.shop.example"), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ShopServer::serve);
        https.start();
    }

    /** 要登录的接口：拿到已登录的用户 */
    public interface UserApi {
        Object handle(Req req, Shop.User user) throws Exception;
    }

    /** 登记路由；以 "/" 结尾的路径匹配其下所有路径 */
    public static void route(String path, Api api) {
        routes.put(path, api);
    }

    /** 要登录的接口，未登录时答“请先登录” */
    public static Api login(UserApi api) {
        return req -> {
            Shop.User user = req.user();
            return user == null ? fail("请先登录") : api.handle(req, user);
        };
    }

    /** 最后发出的图形验证码 */
    public static String lastCaptcha() {
        return Shop.lastCaptcha;
    }

    /** 最后发给该手机号的短信验证码 */
    public static String smsCode(String mobile) {
        return Shop.smsCodes.get(mobile);
    }

    /** 最后发给该邮箱的邮箱验证码 */
    public static String emailCode(String email) {
        return Shop.emailCodes.get(email);
    }

    /** 成功的应答 */
    public static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", "1");
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }

    /** 失败的应答 */
    public static Map<String, Object> fail(String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", "0");
        reply.put("msg", msg);
        return reply;
    }

    private static void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Api api = routes.get(path);
            if (api == null) api = routes.get(path.substring(0, path.lastIndexOf('/') + 1));
            Object reply = api == null ? null : api.handle(new Req(exchange));
            if (reply == null) {
                send(exchange, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof byte[]) {
                String type = path.endsWith(".html") ? "text/html; charset=utf-8"
                        : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
                send(exchange, 200, type, (byte[]) reply);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
