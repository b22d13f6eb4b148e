package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 商城后台替身的数据：商品目录（来自一个数据文件）和内存里的用户、会话、验证码等状态。
 */
public final class Shop {

    /** 商品目录：categories、products、adverts、news、coupons、xibiCards、version、logistics */
    public static JsonObject data;
    /** 用户，按手机号 */
    public static final Map<String, User> users = new ConcurrentHashMap<>();
    /** 会话，按会话 Cookie 的值 */
    public static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** 最后发出的短信验证码，按手机号；邮箱验证码，按邮箱 */
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    public static final Map<String, String> emailCodes = new ConcurrentHashMap<>();
    /** 商品评价 */
    public static final List<JsonObject> reviews = new ArrayList<>();
    static volatile String lastCaptcha;

    static final Random random = new SecureRandom();
    private static final AtomicInteger ids = new AtomicInteger(1000);

    private Shop() {
    }

    static void load(String file) throws Exception {
        try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        users.clear();
        sessions.clear();
        smsCodes.clear();
        emailCodes.clear();
        reviews.clear();
    }

    /** 新的编号（用户、购物车、订单等共用） */
    public static int nextId() {
        return ids.incrementAndGet();
    }

    /** length 位随机数字 */
    public static String digits(int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) code.append(random.nextInt(10));
        return code.toString();
    }

    /** 给手机号发一个新的短信验证码 */
    public static String sendSms(String mobile) {
        String code = digits(6);
        smsCodes.put(mobile, code);
        return code;
    }

    static Session newSession() {
        Session session = new Session();
        session.id = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(session.id, session);
        return session;
    }

    /** 按编号找商品，没有为 null */
    public static JsonObject product(int id) {
        for (JsonElement product : data.getAsJsonArray("products")) {
            if (product.getAsJsonObject().get("id").getAsInt() == id) return product.getAsJsonObject();
        }
        return null;
    }

    /** 按编号找列表里的记录（地址、银行卡、订单、购物车行等），没有为 null */
    public static JsonObject find(List<JsonObject> list, int id) {
        for (JsonObject item : list) {
            if (item.get("id").getAsInt() == id) return item;
        }
        return null;
    }

    /** 按编号找分类（任一级），没有为 null */
    public static JsonObject category(int id) {
        return findCategory(data.getAsJsonArray("categories"), id);
    }

    private static JsonObject findCategory(JsonArray categories, int id) {
        if (categories == null) return null;
        for (JsonElement element : categories) {
            JsonObject category = element.getAsJsonObject();
            if (category.get("id").getAsInt() == id) return category;
            JsonObject found = findCategory(category.getAsJsonArray("sub"), id);
            if (found != null) return found;
        }
        return null;
    }

    /** 一个登录会话：图形验证码与登录的用户 */
    public static class Session {
        public String id;
        public String captcha;
        public User user;
    }

    /** 一个用户和他的数据；列表里的记录就是应答里的 JSON 对象 */
    public static class User {
        public int id;
        public String mobile;
        public String pwd;
        public String payPwd;
        public String userName;
        public String photo;
        public String email;
        public String realName = "";
        public String idCard;
        public String birthDay = "1970-01-01T00:00:00";
        public String weddingDay = "1970-01-01T00:00:00";
        public double xibi;
        public double cash;
        public final List<JsonObject> carts = new ArrayList<>();
        public final List<JsonObject> orders = new ArrayList<>();
        public final List<JsonObject> addresses = new ArrayList<>();
        public final List<JsonObject> bankCards = new ArrayList<>();
        public final List<JsonObject> coupons = new ArrayList<>();
        public final List<JsonObject> footprints = new ArrayList<>();
        public final List<JsonObject> follows = new ArrayList<>();
        /** 分享出去的喜币：link, xibi */
        public final List<JsonObject> xibiShares = new ArrayList<>();
    }
}
