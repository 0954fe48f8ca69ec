// Stand-in for OkGo 3's CookieJarImpl (com.lzy.net:okgo, not served): an okhttp3 CookieJar over
// the cookie store.
package com.lzy.okgo.cookie;

import com.lzy.okgo.cookie.store.SPCookieStore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieJarImpl implements CookieJar {
  private final SPCookieStore cookieStore;

  public CookieJarImpl(SPCookieStore cookieStore) {
    this.cookieStore = cookieStore;
  }

  @Override
  public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
    cookieStore.save(url, cookies);
  }

  @Override
  public List<Cookie> loadForRequest(HttpUrl url) {
    return cookieStore.load(url);
  }
}
