/*
 * One shared instance keeps each entry as a value paired with its expiry in milliseconds. Expired
 * entries are dropped only when get meets them, and put without a timeout never expires. Temp
 * files become Base64 cache entries whose key ends the returned path.
 */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 宿主平台替身：缓存工厂。分布式缓存在内存中，带过期时间。
 */
public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

    private final DistributeSessionlessCache sessionlessCache = new DistributeSessionlessCache() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(String key) {
            Object[] entry = entries.get(key);
            if (entry != null && (long) entry[1] < System.currentTimeMillis()) {
                entries.remove(key, entry);
                entry = null;
            }
            return entry == null ? null : (T) entry[0];
        }

        @Override
        public void put(String key, String value) {
            entries.put(key, new Object[]{value, Long.MAX_VALUE});
        }

        @Override
        public void put(String key, String value, int timeoutSeconds) {
            put(key, value, timeoutSeconds, TimeUnit.SECONDS);
        }

        @Override
        public void put(String key, String value, int timeout, TimeUnit unit) {
            entries.put(key, new Object[]{value, System.currentTimeMillis() + unit.toMillis(timeout)});
        }

        @Override
        public void remove(String key) {
            entries.remove(key);
        }
    };

    // 临时文件以 Base64 存在分布式缓存中，键即下载地址中的 id
    private final TempFileCache tempFileCache = new TempFileCache() {
        @Override
        public String saveAsUrl(String name, java.io.InputStream in, int timeoutSeconds) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            String id = "tempfile-" + java.util.UUID.randomUUID();
            sessionlessCache.put(id, java.util.Base64.getEncoder().encodeToString(bytes.toByteArray()), timeoutSeconds);
            return "tempfile/download.do?id=" + id;
        }
    };

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache() {
        return sessionlessCache;
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }
}
