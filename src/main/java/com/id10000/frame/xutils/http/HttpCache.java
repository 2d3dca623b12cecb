package com.id10000.frame.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET 请求结果的内存缓存，按地址保存，过期后丢弃
 */
class HttpCache {

    private static final int MAX_ENTRIES = 100;

    private static final LinkedHashMap<String, Object[]> cache = new LinkedHashMap<String, Object[]>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    static synchronized String get(String url) {
        Object[] entry = cache.get(url);
        if (entry == null) {
            return null;
        }
        if ((Long) entry[1] < System.currentTimeMillis()) {
            cache.remove(url);
            return null;
        }
        return (String) entry[0];
    }

    static synchronized void put(String url, String result, long expiry) {
        cache.put(url, new Object[]{result, System.currentTimeMillis() + expiry});
    }
}
