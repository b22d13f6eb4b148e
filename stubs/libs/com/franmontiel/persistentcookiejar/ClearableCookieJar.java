package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

/**
 * Stand-in for PersistentCookieJar's ClearableCookieJar: a CookieJar that can be emptied.
 */
public interface ClearableCookieJar extends CookieJar {
    /**
     * 清除会话 Cookie，只留下持久化的
     */
    void clearSession();

    /**
     * 清除全部 Cookie
     */
    void clear();
}
