package com.nortano.ysysshop;

import com.google.gson.Gson;
import com.nortano.ysysshop.bean.CommonResultBean;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * 登录：经应用的 OkHttpUtils 客户端登录后，会话 Cookie 也带到 api.shop.example 的用户信息请求上
 */
public class LoginSessionTest extends ShopTestBase {

    @Test
    public void loginSessionReachesApiHost() throws Exception {
        String mobile = newUser();
        String before = reply(OkHttpUtils.get().url("http://api.shop.example/api/UserAPI/GetUserInfo").build());
        assertEquals("0", new Gson().fromJson(before, CommonResultBean.class).getCode());

        login(mobile);
        CommonResultBean info = new Gson().fromJson(
                reply(OkHttpUtils.get().url("http://api.shop.example/api/UserAPI/GetUserInfo").build()), CommonResultBean.class);
        assertEquals("1", info.getCode());
        assertEquals(mobile, info.getData().getMobile());
    }
}
