package com.jalnerix.cache;

/**
 * 缓存管理类
 * <p>
 * 由RedisConfig创建为bean，创建时设置静态方法所使用的Cache实现。
 */
public class CacheManager {

    private static Cache cache;

    public CacheManager(Cache cache) {
        CacheManager.cache = cache;
    }

    /**
     * 获取缓存
     *
     * @param key 缓存key
     * @return 缓存值，不存在时为null
     */
    public static Object get(String key) {
        return getCache().get(key);
    }

    /**
     * 存入缓存，并设置过期时间
     *
     * @param key     缓存key
     * @param value   缓存值
     * @param timeout 过期时间(秒)
     */
    public static void put(String key, Object value, int timeout) {
        getCache().put(key, value, timeout);
    }

    /**
     * 获取hash中的一项
     *
     * @param key     缓存key
     * @param hashKey hash项的key
     * @return hash项的值，不存在时为null
     */
    public static Object getHash(String key, String hashKey) {
        return getCache().getHash(key, hashKey);
    }

    /**
     * 存入hash中的一项
     *
     * @param key     缓存key
     * @param hashKey hash项的key
     * @param value   hash项的值
     */
    public static void putHash(String key, String hashKey, Object value) {
        getCache().putHash(key, hashKey, value);
    }

    private static Cache getCache() {
        if (cache == null) {
            throw new IllegalStateException("缓存未初始化，请检查配置项 spring.redis.cacheManager");
        }
        return cache;
    }
}
