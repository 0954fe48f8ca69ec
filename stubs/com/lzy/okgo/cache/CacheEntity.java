// Stand-in for OkGo 3's CacheEntity constant (com.lzy.net:okgo, not served).
package com.lzy.okgo.cache;

public class CacheEntity {
  public static final long CACHE_NEVER_EXPIRE = -1;
}
