/*
 * Registers account routes that share state through the Shop maps and the session found for each
 * request. GetCodeImage stores its digits in the session, and captchaMatches compares the
 * request's code with them ignoring case, so every route calling it fails unless a captcha was
 * fetched in the same session. SMS codes are read from Shop.smsCodes by mobile; smsMatches deletes
 * a code once it matches, so one code passes one check, while a mismatch keeps it. Login puts the
 * user in the session, and Logout clears only that user reference, leaving the captcha.
 * ChangeMobile checks the pay password, then the code, then claims the new mobile with putIfAbsent
 * before dropping the old key, so a taken number fails without touching Shop.users. UpdateData
 * stores 2000-01-02 as 2000-01-02T00:00:00 and leaves null, empty or already-timed values as they
 * are.
 */
package shopserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.login;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.route;

/**
 * 商城后台替身的账户接口：图形验证码、注册短信、注册、登录、用户信息、退出，
 * 找回登录密码、重置和核对支付密码、头像、生日纪念日、绑定邮箱、更换手机号、用户名、实名认证。
 */
public final class AccountApi {

    /** 新用户的默认头像 */
    static final String DEFAULT_PHOTO = "http://www.demoshop.example/content/template/main/images/getAvatar.do.jpg";

    /** 上传的头像，按地址的路径 */
    static final Map<String, byte[]> photos = new ConcurrentHashMap<>();

    private AccountApi() {
    }

    public static void register() {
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

        route("/api/UserAPI/GetUserInfo", login((req, user) -> {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("userName", user.userName);
            info.put("photo", user.photo);
            info.put("mobile", user.mobile);
            info.put("email", user.email);
            info.put("realName", user.realName);
            info.put("birthDay", user.birthDay);
            info.put("weddingDay", user.weddingDay);
            info.put("xibi", user.xibi);
            info.put("cash", user.cash);
            info.put("collectionCount", user.follows.size());
            info.put("footprintCount", user.footprints.size());
            return ok("", info);
        }));

        route("/api/UserAPI/Logout", req -> {
            Shop.Session session = req.session();
            if (session == null || session.user == null) return fail("您还没有登录");
            session.user = null;
            return ok("退出成功", null);
        });

        // 找回登录密码：短信按手机号核对，不需要登录
        route("/api/SMSAPI/SendGetPwdCode", req -> {
            if (!captchaMatches(req)) return fail("图形验证码错误");
            if (!Shop.users.containsKey(req.param("mobile"))) return fail("该手机号还没有注册");
            Shop.sendSms(req.param("mobile"));
            return ok("短信验证码已发送", null);
        });

        route("/api/UserAPI/ResetPwd", req -> {
            Shop.User user = Shop.users.get(req.param("mobile"));
            if (user == null) return fail("该手机号还没有注册");
            if (!smsMatches(user.mobile, req.param("code"))) return fail("短信验证码错误");
            user.pwd = req.param("pwd");
            return ok("修改密码成功", null);
        });

        // 支付密码：短信发到登录用户的手机上
        route("/api/SMSAPI/SendResetPayPwdCode", login((req, user) -> {
            Shop.sendSms(user.mobile);
            return ok("发送成功", null);
        }));

        route("/api/UserAPI/ResetPaypwd", login((req, user) -> {
            if (!smsMatches(user.mobile, req.param("code"))) return fail("短信验证码错误");
            user.payPwd = req.param("pwd");
            return ok("支付密码设置成功", null);
        }));

        route("/api/UserAPI/CheckPayPwd", login((req, user) -> {
            if (user.payPwd == null) return fail("请先设置支付密码");
            return user.payPwd.equals(req.param("pwd")) ? ok("支付密码正确", null) : fail("支付密码错误");
        }));

        // 头像：multipart 的 file 字段，应答的 msg 是新头像的地址
        route("/api/UserAPI/UpdatePhoto", login((req, user) -> {
            byte[] file = req.files.get("file");
            if (file == null || file.length == 0) return fail("请选择头像");
            String path = "/upload/head/" + user.id + "_" + Shop.nextId() + ".jpg";
            photos.put(path, file);
            user.photo = "http://www.shop.example" + path;
            return ok(user.photo, null);
        }));
        route("/upload/head/", req -> photos.get(req.path));

        // 生日和纪念日："yyyy-MM-dd" 存为 "yyyy-MM-ddT00:00:00"，空值照存
        route("/api/UserAPI/UpdateData", login((req, user) -> {
            user.birthDay = dateTime(req.param("birthday"));
            user.weddingDay = dateTime(req.param("weddingday"));
            return ok("修改成功", null);
        }));

        // 绑定邮箱：先核对会话的图形验证码再发邮箱验证码；邮箱验证码按邮箱核对，再核对支付密码
        route("/api/EmailAPI/SendEmailBindCode", login((req, user) -> {
            if (!captchaMatches(req)) return fail("图形验证码错误");
            Shop.emailCodes.put(req.param("email"), Shop.digits(6));
            return ok("邮箱验证码已发送", null);
        }));

        route("/api/UserAPI/ChangeEmail", login((req, user) -> {
            String code = Shop.emailCodes.get(req.param("email"));
            if (code == null || !code.equals(req.param("code"))) return fail("邮箱验证码错误");
            if (!payPwdMatches(user, req)) return fail("支付密码错误");
            user.email = req.param("email");
            Shop.emailCodes.remove(user.email);
            return ok("绑定成功", null);
        }));

        // 更换手机号：先核对会话的图形验证码，新手机号收短信，用户按新手机号登录
        route("/api/SMSAPI/SendMobileBindCode", login((req, user) -> {
            if (!captchaMatches(req)) return fail("图形验证码错误");
            if (Shop.users.containsKey(req.param("mobile"))) return fail("该手机号已被注册");
            Shop.sendSms(req.param("mobile"));
            return ok("短信验证码已发送", null);
        }));

        route("/api/UserAPI/ChangeMobile", login((req, user) -> {
            String mobile = req.param("mobile");
            if (!payPwdMatches(user, req)) return fail("支付密码错误");
            if (!smsMatches(mobile, req.param("code"))) return fail("短信验证码错误");
            if (Shop.users.putIfAbsent(mobile, user) != null) return fail("该手机号已被注册");
            Shop.users.remove(user.mobile);
            user.mobile = mobile;
            return ok("手机号更换成功", null);
        }));

        // 用户名不能与别人的重复
        route("/api/UserAPI/CheckName", req -> nameTaken(req.param("name"), req.user())
                ? fail("用户名已存在") : ok("用户名可用", null));

        route("/api/UserAPI/BindName", login((req, user) -> {
            if (nameTaken(req.param("name"), user)) return fail("用户名已存在");
            user.userName = req.param("name");
            return ok("绑定成功", null);
        }));

        route("/api/UserAPI/SetIdentity", login((req, user) -> {
            user.realName = req.param("realName");
            user.idCard = req.param("idCard");
            return ok("实名认证成功", null);
        }));
    }

    /** 短信验证码与最后发给该手机号的相同，用过即作废 */
    static boolean smsMatches(String mobile, String code) {
        String sent = mobile == null ? null : Shop.smsCodes.get(mobile);
        if (sent == null || !sent.equals(code)) return false;
        Shop.smsCodes.remove(mobile);
        return true;
    }

    /** 请求的 paypwd 是用户设置过的支付密码 */
    static boolean payPwdMatches(Shop.User user, Req req) {
        return user.payPwd != null && user.payPwd.equals(req.param("paypwd"));
    }

    /** 别的用户已在用这个用户名 */
    static boolean nameTaken(String name, Shop.User self) {
        for (Shop.User user : Shop.users.values()) {
            if (user != self && user.userName.equals(name)) return true;
        }
        return false;
    }

    /** 只有日期的补上时间 */
    static String dateTime(String date) {
        return date == null || date.isEmpty() || date.contains("T") ? date : date + "T00:00:00";
    }

    /** 请求的 code 与会话里的图形验证码相同（不分大小写） */
    static boolean captchaMatches(Req req) {
        Shop.Session session = req.session();
        return session != null && session.captcha != null && session.captcha.equalsIgnoreCase(req.param("code"));
    }
}
