package kd.bos.entity.cache;

/**
 * 宿主平台替身：按应用隔离的缓存。
 */
public interface IAppCache {

    <T> T get(String key, Class<T> type);

    void put(String key, Object value);

    void remove(String key);
}
