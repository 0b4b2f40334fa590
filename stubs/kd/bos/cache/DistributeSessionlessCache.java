/*
 * CacheFactory implements this in memory.
 */
package kd.bos.cache;

import java.util.concurrent.TimeUnit;

/**
 * 宿主平台替身：分布式（无会话）缓存。
 */
public interface DistributeSessionlessCache {

    <T> T get(String key);

    void put(String key, String value);

    void put(String key, String value, int timeoutSeconds);

    void put(String key, String value, int timeout, TimeUnit unit);

    void remove(String key);
}
