package shopserver;

import java.util.LinkedHashMap;
import java.util.Map;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.route;

/**
 * 商城后台替身的账户接口：图形验证码、注册短信、注册、登录、用户信息、退出。
 */
final class AccountApi {

    /** 新用户的默认头像 */
    static final String DEFAULT_PHOTO = "http://www.demoshop.example/content/template/main/images/getAvatar.do.jpg";

    private AccountApi() {
    }

    static void register() {
        // 图形验证码：length 位数字，记在应答 Cookie 的会话里
        route("/api/ImageAPI/GetCodeImage", req -> {
            Shop.Session session = req.openSession();
            session.captcha = Shop.digits(req.intParam("length", 4));
            Shop.lastCaptcha = session.captcha;
            return Png.captcha(session.captcha);
        });
        route("/content/template/main/images/getAvatar.do.jpg", req -> Png.solid(0xb0b0b0, 100, 100));

        // 注册短信：先核对会话的图形验证码
        route("/api/SMSAPI/SendRegCode", req -> {
            if (!captchaMatches(req)) return fail("图形验证码错误");
            Shop.sendSms(req.param("mobile"));
            return ok("发送成功", null);
        });

        route("/api/UserAPI/CheckMobile", req -> Shop.users.containsKey(req.param("mobile"))
                ? fail("手机号已被注册") : ok("手机号可用", null));

        route("/api/UserAPI/Register", req -> {
            String mobile = req.param("mobile");
            String code = Shop.smsCodes.get(mobile);
            if (code == null || !code.equals(req.param("code"))) return fail("短信验证码错误");
            if (Shop.users.containsKey(mobile)) return fail("手机号已被注册");
            Shop.User user = new Shop.User();
            user.id = Shop.nextId();
            user.mobile = mobile;
            user.pwd = req.param("pwd");
            user.userName = mobile;
            user.photo = DEFAULT_PHOTO;
            Shop.users.put(mobile, user);
            Shop.smsCodes.remove(mobile);
            return ok("注册成功", null);
        });

        route("/api/UserAPI/Login", req -> {
            if (!captchaMatches(req)) return fail("验证码错误");
            Shop.User user = Shop.users.get(req.param("mobile"));
            if (user == null) return fail("该手机号还没有注册");
            if (!user.pwd.equals(req.param("pwd"))) return fail("密码错误");
            req.openSession().user = user;
            return ok("登录成功", null);
        });

        route("/api/UserAPI/GetUserInfo", req -> {
            Shop.User user = req.user();
            if (user == null) return fail("请先登录");
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("userName", user.userName);
            info.put("photo", user.photo);
            info.put("mobile", user.mobile);
            info.put("realName", user.realName);
            info.put("birthDay", user.birthDay);
            info.put("weddingDay", user.weddingDay);
            info.put("xibi", user.xibi);
            info.put("cash", user.cash);
            info.put("collectionCount", user.follows.size());
            info.put("footprintCount", user.footprints.size());
            return ok("", info);
        });

        route("/api/UserAPI/Logout", req -> {
            Shop.Session session = req.session();
            if (session == null || session.user == null) return fail("您还没有登录");
            session.user = null;
            return ok("退出成功", null);
        });
    }

    /** 请求的 code 与会话里的图形验证码相同（不分大小写） */
    static boolean captchaMatches(Req req) {
        Shop.Session session = req.session();
        return session != null && session.captcha != null && session.captcha.equalsIgnoreCase(req.param("code"));
    }
}
