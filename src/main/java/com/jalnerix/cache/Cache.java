package com.jalnerix.cache;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 缓存操作接口
 * <p>
 * 由配置项 spring.redis.cacheManager 选择实现：mapCache(本地Map) 或 redisCache(Redis)。
 * 所有超时时间的单位均为秒。
 */
public interface Cache {

    /**
     * 存入缓存
     *
     * @param key   缓存key
     * @param value 缓存值
     */
    void put(String key, Object value);

    /**
     * 存入缓存，并设置过期时间
     *
     * @param key     缓存key
     * @param value   缓存值
     * @param timeout 过期时间(秒)
     */
    void put(String key, Object value, int timeout);

    /**
     * 获取缓存
     *
     * @param key 缓存key
     * @return 缓存值，不存在时为null
     */
    Object get(String key);

    /**
     * 按指定类型获取缓存
     *
     * @param key          缓存key
     * @param requiredType 要求的类型
     * @return 缓存值，不存在时为null
     */
    <T> T get(String key, Class<T> requiredType);

    /**
     * 删除缓存
     *
     * @param key 缓存key
     */
    void remove(String key);

    /**
     * 查找包含指定内容的key
     *
     * @param pattern key中包含的内容，其中的*会被忽略；为空时返回全部key
     * @return 匹配的key集合
     */
    Set<String> keys(String pattern);

    /**
     * 批量存入缓存
     *
     * @param data key与值的集合
     */
    void put(Map<String, ?> data);

    /**
     * 存入整个hash，替换该key原有的内容
     *
     * @param key   缓存key
     * @param value hash内容
     */
    void putHash(String key, Map<?, ?> value);

    /**
     * 存入hash中的一项
     *
     * @param key     缓存key
     * @param hashKey hash项的key
     * @param value   hash项的值
     */
    void putHash(String key, String hashKey, Object value);

    /**
     * 获取整个hash
     *
     * @param key 缓存key
     * @return hash内容
     */
    Map<?, Object> getHash(String key);

    /**
     * 获取hash中的一项
     *
     * @param key     缓存key
     * @param hashKey hash项的key
     * @return hash项的值，不存在时为null
     */
    Object getHash(String key, String hashKey);

    /**
     * 按指定类型获取hash中的一项
     *
     * @param key          缓存key
     * @param hashKey      hash项的key
     * @param requiredType 要求的类型
     * @return hash项的值，不存在时为null
     */
    <T> T getHash(String key, String hashKey, Class<T> requiredType);

    /**
     * 删除整个hash
     *
     * @param key 缓存key
     */
    void removeHash(String key);

    /**
     * 获取hash的项数
     *
     * @param key 缓存key
     * @return hash的项数
     */
    Long hashSize(String key);

    /**
     * 删除hash中的若干项
     *
     * @param key      缓存key
     * @param hashKeys 要删除的hash项的key
     */
    void removeHash(String key, Object... hashKeys);

    /**
     * 向有序集合添加元素
     *
     * @param key   缓存key
     * @param value 元素
     * @return 是否为新添加的元素
     */
    boolean zAdd(String key, Object value);

    /**
     * 向有序集合添加带分数的元素
     *
     * @param key   缓存key
     * @param value 元素
     * @param score 分数
     * @return 是否为新添加的元素
     */
    boolean zAdd(String key, Object value, double score);

    /**
     * 按排名区间获取有序集合的元素(分数从小到大，含两端，负数表示倒数)
     *
     * @param key   缓存key
     * @param start 开始排名
     * @param end   结束排名
     * @return 元素集合
     */
    Set<Object> zGetByRank(String key, long start, long end);

    /**
     * 按分数区间获取有序集合的元素(含两端)
     *
     * @param key 缓存key
     * @param min 最小分数
     * @param max 最大分数
     * @return 元素集合
     */
    Set<Object> zGetByScore(String key, double min, double max);

    /**
     * 从有序集合删除元素
     *
     * @param key    缓存key
     * @param values 要删除的元素
     * @return 删除的个数
     */
    Long zRemove(String key, Object... values);

    /**
     * 按排名区间删除有序集合的元素
     *
     * @param key   缓存key
     * @param start 开始排名
     * @param end   结束排名
     * @return 删除的个数
     */
    Long zRemoveByRank(String key, long start, long end);

    /**
     * 按分数区间删除有序集合的元素
     *
     * @param key 缓存key
     * @param min 最小分数
     * @param max 最大分数
     * @return 删除的个数
     */
    Long zRemoveByScore(String key, double min, double max);

    /**
     * 从列表左侧放入元素
     *
     * @param key   缓存key
     * @param value 元素
     * @return 放入后列表的长度
     */
    Long leftPush(String key, Object value);

    /**
     * 从列表右侧放入元素
     *
     * @param key   缓存key
     * @param value 元素
     * @return 放入后列表的长度
     */
    Long rightPush(String key, Object value);

    /**
     * 从列表左侧取出元素
     *
     * @param key 缓存key
     * @return 元素，列表为空时为null
     */
    Object leftPop(String key);

    /**
     * 从列表左侧取出元素，列表为空时一直等待
     *
     * @param key 缓存key
     * @return 元素，等待被中断时为null
     */
    Object blockLeftPop(String key);

    /**
     * 从列表左侧取出元素，列表为空时最多等待timeout秒
     *
     * @param key     缓存key
     * @param timeout 最长等待时间(秒)
     * @return 元素，超时时为null
     */
    Object blockLeftPop(String key, long timeout);

    /**
     * 从列表右侧取出元素
     *
     * @param key 缓存key
     * @return 元素，列表为空时为null
     */
    Object rightPop(String key);

    /**
     * 从列表右侧取出元素，列表为空时一直等待
     *
     * @param key 缓存key
     * @return 元素，等待被中断时为null
     */
    Object blockRightPop(String key);

    /**
     * 从列表右侧取出元素，列表为空时最多等待timeout秒
     *
     * @param key     缓存key
     * @param timeout 最长等待时间(秒)
     * @return 元素，超时时为null
     */
    Object blockRightPop(String key, long timeout);

    /**
     * 获取列表长度
     *
     * @param key 缓存key
     * @return 列表长度
     */
    Long listSize(String key);

    /**
     * 设置过期时间
     *
     * @param key     缓存key
     * @param timeout 过期时间(秒)
     * @return 是否设置成功
     */
    boolean expire(String key, long timeout);

    /**
     * 按下标区间获取列表元素(含两端，负数表示倒数)
     *
     * @param key   缓存key
     * @param start 开始下标
     * @param end   结束下标
     * @return 元素列表
     */
    List<Object> range(String key, long start, long end);

    /**
     * 从列表删除与value相等的元素
     *
     * @param key   缓存key
     * @param count 删除个数：大于0从左侧开始，小于0从右侧开始，等于0全部删除
     * @param value 要删除的元素
     */
    void listRemove(String key, long count, Object value);

    /**
     * 递增，key不存在时从0开始
     *
     * @param key   缓存key
     * @param delta 增量
     * @return 递增后的值
     */
    long incr(String key, long delta);

    /**
     * 递减，key不存在时从0开始
     *
     * @param key   缓存key
     * @param delta 减量
     * @return 递减后的值
     */
    long decr(String key, long delta);

    /**
     * 以普通字符串存入缓存
     *
     * @param key   缓存key
     * @param value 字符串值
     */
    void putSimple(String key, String value);

    /**
     * 以普通字符串存入缓存，并设置过期时间
     *
     * @param key     缓存key
     * @param value   字符串值
     * @param timeout 过期时间(秒)
     */
    void putSimple(String key, String value, int timeout);

    /**
     * 获取以普通字符串存入的缓存
     *
     * @param key 缓存key
     * @return 缓存值，不存在时为null
     */
    Object getSimple(String key);
}
