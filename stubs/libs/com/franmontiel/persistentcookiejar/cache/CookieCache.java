package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * Stand-in for PersistentCookieJar's CookieCache: the cookies kept in memory.
 */
public interface CookieCache extends Iterable<Cookie> {
    /**
     * 加入 Cookie，替换同名同域同路径的旧 Cookie
     */
    void addAll(Collection<Cookie> cookies);

    void clear();
}
