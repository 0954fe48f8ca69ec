// Stand-in for OkGo 3's cache mode (com.lzy.net:okgo, not served); the replacement caches nothing.
package com.lzy.okgo.cache;

public enum CacheMode {
  NO_CACHE
}
