/*
 * Implements the cache on Redis when spring.redis.cacheManager is redisCache. Most operations go
 * through the injected object template. A StringRedisTemplate built on the same connection factory
 * serves the plain-string methods. Non-positive timeouts delete the key or skip waiting instead of
 * being sent to Redis. Blocking pops are split into short BLPOP/BRPOP rounds sized from the
 * connection's command timeout. Typed reads convert numbers that came back as a different Number
 * class.
 */
package com.jalnerix.cache.redis;

import com.jalnerix.cache.Cache;
import com.jalnerix.util.string.StrUtil;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.BeanNotOfRequiredTypeException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.NumberUtils;

/**
 * Redis缓存实现
 * <p>
 * 使用RedisConfig中的jedisTemplate：key为字符串，值以带类型信息的JSON存储。
 * putSimple/getSimple 则以普通字符串存取，不经过JSON序列化。
 */
@Component("redisCache")
@ConditionalOnProperty(name = "spring.redis.cacheManager", havingValue = "redisCache")
public class RedisCache implements Cache {

    /**
     * 阻塞取值时每次向Redis发出的最长等待时间(秒)
     */
    private static final long MAX_BLOCK_SECONDS = 30;

    /**
     * 一直等待
     */
    private static final long WAIT_FOREVER = -1;

    /**
     * Used by every operation except putSimple and getSimple.
     */
    private final RedisTemplate<String, Object> redisTemplate;

    /**
     * Writes values as raw strings on the same connections as redisTemplate, so values written
     * through one template are stored in a different form from those written through the other.
     */
    private final StringRedisTemplate stringTemplate;

    /**
     * 阻塞取值时单次等待的秒数，须小于连接的命令超时时间，否则客户端会先于Redis超时
     */
    private final long blockSeconds;

    /**
     * The template must have a connection factory, because getRequiredConnectionFactory throws
     * otherwise. The blocking round length is computed once here and never recalculated.
     */
    @Autowired
    public RedisCache(@Qualifier("jedisTemplate") RedisTemplate<String, Object> redisTemplate) {
        this.redisTemplate = redisTemplate;
        RedisConnectionFactory factory = redisTemplate.getRequiredConnectionFactory();
        this.stringTemplate = new StringRedisTemplate(factory);
        this.blockSeconds = blockSeconds(factory);
    }

    @Override
    public void put(String key, Object value) {
        // Stores without expiry; a plain SET also clears any TTL the key had before.
        redisTemplate.opsForValue().set(key, value);
    }

    @Override
    public void put(String key, Object value, int timeout) {
        if (timeout <= 0) {
            // 与MapCache一致：过期时间不大于0时立即失效
            redisTemplate.delete(key);
            return;
        }
        redisTemplate.opsForValue().set(key, value, timeout, TimeUnit.SECONDS);
    }

    @Override
    public Object get(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    @Override
    public <T> T get(String key, Class<T> requiredType) {
        // A missing key stays null. A number stored as one Number class and asked for as another
        // is converted rather than rejected; see castValue.
        return castValue(key, get(key), requiredType);
    }

    @Override
    public void remove(String key) {
        redisTemplate.delete(key);
    }

    @Override
    public Set<String> keys(String pattern) {
        // 与MapCache一致：忽略*，按“包含”匹配，其余通配符按普通字符处理
        String content = StrUtil.trimStr(pattern).replace("*", "");
        // Example: pattern "a?b*" gives content "a?b" and match "*a\?b*", so "?" is matched
        // literally. An empty content leaves just "*", which matches every key.
        StringBuilder match = new StringBuilder("*");
        for (char c : content.toCharArray()) {
            if (c == '?' || c == '[' || c == ']' || c == '\\') {
                match.append('\\');
            }
            match.append(c);
        }
        // With no content the single "*" already matches everything, so nothing more is appended.
        if (content.length() > 0) {
            match.append('*');
        }
        return redisTemplate.keys(match.toString());
    }

    @Override
    public void put(Map<String, ?> data) {
        // Returns early, so an empty map never reaches MSET.
        if (data == null || data.isEmpty()) {
            return;
        }
        redisTemplate.opsForValue().multiSet(data);
    }

    @Override
    public void putHash(String key, Map<?, ?> value) {
        // 替换原有的hash；hash项的key按字符串存储
        Map<String, Object> hash = new HashMap<>();
        if (value != null) {
            for (Map.Entry<?, ?> entry : value.entrySet()) {
                // String.valueOf turns a null key into the text "null". Two keys with the same
                // string form collapse into one field, and the later one in iteration order wins.
                hash.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        // The old hash is deleted first so that fields absent from value disappear. With a null or
        // empty value the key is simply left removed.
        redisTemplate.delete(key);
        if (!hash.isEmpty()) {
            redisTemplate.opsForHash().putAll(key, hash);
        }
    }

    @Override
    public void putHash(String key, String hashKey, Object value) {
        redisTemplate.opsForHash().put(key, hashKey, value);
    }

    @Override
    public Map<?, Object> getHash(String key) {
        // A missing key yields an empty map.
        return redisTemplate.opsForHash().entries(key);
    }

    @Override
    public Object getHash(String key, String hashKey) {
        return redisTemplate.opsForHash().get(key, hashKey);
    }

    @Override
    public <T> T getHash(String key, String hashKey, Class<T> requiredType) {
        return castValue(key, getHash(key, hashKey), requiredType);
    }

    @Override
    public void removeHash(String key) {
        redisTemplate.delete(key);
    }

    @Override
    public Long hashSize(String key) {
        // A missing key yields 0.
        return redisTemplate.opsForHash().size(key);
    }

    @Override
    public void removeHash(String key, Object... hashKeys) {
        // HDEL needs at least one field, so an empty call returns without contacting Redis.
        if (hashKeys == null || hashKeys.length == 0) {
            return;
        }
        redisTemplate.opsForHash().delete(key, hashKeys);
    }

    /**
     * Because the default score is the current time, zGetByRank(key, 0, -1) lists members oldest
     * first.
     */
    @Override
    public boolean zAdd(String key, Object value) {
        // 未指定分数时以当前时间(毫秒)为分数，即按添加时间排序
        return zAdd(key, value, System.currentTimeMillis());
    }

    @Override
    public boolean zAdd(String key, Object value, double score) {
        // A null reply is mapped to false. False also means the member already existed and only
        // its score changed.
        return Boolean.TRUE.equals(redisTemplate.opsForZSet().add(key, value, score));
    }

    @Override
    public Set<Object> zGetByRank(String key, long start, long end) {
        // Ranks are zero-based; start 0 with end -1 returns the whole set in ascending score
        // order.
        return redisTemplate.opsForZSet().range(key, start, end);
    }

    @Override
    public Set<Object> zGetByScore(String key, double min, double max) {
        return redisTemplate.opsForZSet().rangeByScore(key, min, max);
    }

    @Override
    public Long zRemove(String key, Object... values) {
        if (values == null || values.length == 0) {
            // ZREM needs at least one member, so no members means 0 without a call.
            return 0L;
        }
        return redisTemplate.opsForZSet().remove(key, values);
    }

    @Override
    public Long zRemoveByRank(String key, long start, long end) {
        return redisTemplate.opsForZSet().removeRange(key, start, end);
    }

    @Override
    public Long zRemoveByScore(String key, double min, double max) {
        return redisTemplate.opsForZSet().removeRangeByScore(key, min, max);
    }

    @Override
    public Long leftPush(String key, Object value) {
        return redisTemplate.opsForList().leftPush(key, value);
    }

    @Override
    public Long rightPush(String key, Object value) {
        return redisTemplate.opsForList().rightPush(key, value);
    }

    @Override
    public Object leftPop(String key) {
        return redisTemplate.opsForList().leftPop(key);
    }

    @Override
    public Object blockLeftPop(String key) {
        // With WAIT_FOREVER, blockPop keeps looping until a value arrives or the thread is
        // interrupted.
        return blockPop(key, true, WAIT_FOREVER);
    }

    @Override
    public Object blockLeftPop(String key, long timeout) {
        if (timeout <= 0) {
            // 与MapCache一致：等待时间不大于0时不等待
            return leftPop(key);
        }
        return blockPop(key, true, timeout);
    }

    @Override
    public Object rightPop(String key) {
        return redisTemplate.opsForList().rightPop(key);
    }

    @Override
    public Object blockRightPop(String key) {
        return blockPop(key, false, WAIT_FOREVER);
    }

    @Override
    public Object blockRightPop(String key, long timeout) {
        // As in blockLeftPop, a non-positive timeout means a single non-blocking RPOP.
        if (timeout <= 0) {
            return rightPop(key);
        }
        return blockPop(key, false, timeout);
    }

    @Override
    public Long listSize(String key) {
        return redisTemplate.opsForList().size(key);
    }

    @Override
    public boolean expire(String key, long timeout) {
        // Returns false when the key does not exist or the reply is null.
        return Boolean.TRUE.equals(redisTemplate.expire(key, timeout, TimeUnit.SECONDS));
    }

    @Override
    public List<Object> range(String key, long start, long end) {
        return redisTemplate.opsForList().range(key, start, end);
    }

    @Override
    public void listRemove(String key, long count, Object value) {
        redisTemplate.opsForList().remove(key, count, value);
    }

    @Override
    public long incr(String key, long delta) {
        // INCRBY作用于原始存储值，只能用于纯数字的值(incr/decr、putSimple或put数字存入的值)
        Long value = redisTemplate.opsForValue().increment(key, delta);
        // A null reply is reported as 0.
        return value == null ? 0 : value;
    }

    @Override
    public long decr(String key, long delta) {
        Long value = redisTemplate.opsForValue().decrement(key, delta);
        return value == null ? 0 : value;
    }

    @Override
    public void putSimple(String key, String value) {
        // The value is kept as raw string bytes, so a numeric string written here can later be
        // changed by incr or decr.
        stringTemplate.opsForValue().set(key, value);
    }

    @Override
    public void putSimple(String key, String value, int timeout) {
        // A non-positive timeout deletes the key, in the same way as put with a timeout.
        if (timeout <= 0) {
            stringTemplate.delete(key);
            return;
        }
        stringTemplate.opsForValue().set(key, value, timeout, TimeUnit.SECONDS);
    }

    @Override
    public Object getSimple(String key) {
        return stringTemplate.opsForValue().get(key);
    }

    /**
     * 阻塞取值：分段向Redis发出BLPOP/BRPOP，每段不超过blockSeconds，直到取到值、超时或线程被中断
     *
     * @param key     缓存key
     * @param left    是否从左侧取
     * @param timeout 最长等待时间(秒)，WAIT_FOREVER表示一直等待
     * @return 元素，超时或被中断时为null
     */
    private Object blockPop(String key, boolean left, long timeout) {
        // The deadline is used only when timeout is not WAIT_FOREVER; for -1 it is a past time
        // that is never read.
        long deadline = System.currentTimeMillis() + timeout * 1000;
        // The interrupt flag is checked before each round, so an interrupted thread returns null
        // after at most one round.
        while (!Thread.currentThread().isInterrupted()) {
            long wait = blockSeconds;
            if (timeout != WAIT_FOREVER) {
                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0) {
                    return null;
                }
                // Remaining milliseconds are rounded up so that a round never asks for 0 seconds,
                // which Redis treats as waiting forever. Example: timeout 45 with blockSeconds 15
                // gives rounds of 15, 15 and 15; 1200 ms left gives a 2-second round.
                wait = Math.min(wait, (remaining + 999) / 1000);
            }
            Object value = left ? redisTemplate.opsForList().leftPop(key, wait, TimeUnit.SECONDS)
                : redisTemplate.opsForList().rightPop(key, wait, TimeUnit.SECONDS);
            // A null reply means the round timed out, so the loop checks the interrupt flag and
            // the deadline again.
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * 单次阻塞等待的秒数：取连接命令超时时间的一半，且不超过MAX_BLOCK_SECONDS
     */
    private static long blockSeconds(RedisConnectionFactory factory) {
        // Only a Lettuce factory is read for a command timeout; any other factory uses the full
        // MAX_BLOCK_SECONDS.
        if (factory instanceof LettuceConnectionFactory) {
            Duration commandTimeout = ((LettuceConnectionFactory) factory).getClientConfiguration().getCommandTimeout();
            // Example: a 60 s command timeout gives min(30, 30) = 30, and 10 s gives 5. Anything
            // under 2 s divides to 0 and is raised to 1.
            return Math.max(1, Math.min(MAX_BLOCK_SECONDS, commandTimeout.getSeconds() / 2));
        }
        return MAX_BLOCK_SECONDS;
    }

    /**
     * 按要求的类型返回缓存值。JSON反序列化后数字的类型可能与存入时不同(如Long读出为Integer)，此时按要求的数字类型转换
     */
    @SuppressWarnings("unchecked")
    private <T> T castValue(String key, Object value, Class<T> requiredType) {
        // A null requiredType skips the check, and the value is returned unchecked.
        if (value == null || requiredType == null || requiredType.isInstance(value)) {
            return (T) value;
        }
        // Example: an Integer 5 asked for as Long becomes Long 5. Spring's conversion throws when
        // the value does not fit the target type.
        if (value instanceof Number && Number.class.isAssignableFrom(requiredType)) {
            return (T) NumberUtils.convertNumberToTargetClass((Number) value, (Class<? extends Number>) requiredType);
        }
        // Any other mismatch, such as a String asked for as Integer, throws with the key given as
        // the bean name.
        throw new BeanNotOfRequiredTypeException(key, requiredType, value.getClass());
    }
}
