/*
 * Keeps cache data in process memory as a Spring bean that is registered only when the redis
 * cacheManager property selects it. Plain values and hashes share one static map, with a hash
 * stored as an ordinary Map value. Lists live in a second static map as bounded blocking queues.
 * Timed expiry runs on one shared daemon Timer whose tasks remove a key only if it still holds the
 * value seen when the task was made, so a fresh put outlives the old deadline.
 */
package com.jalnerix.cache.map;

import com.jalnerix.cache.Cache;
import com.jalnerix.util.string.StrUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.BeanNotOfRequiredTypeException;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Component("mapCache")
@ConditionalOnProperty(name = "spring.redis.cacheManager", havingValue = "mapCache")
public class MapCache implements Cache {

    /**
     * Static, so every instance of this class sees the same entries; ConcurrentHashMap allows
     * reads and writes from request threads and the timer thread at once.
     */
    private final static Map<String, Object> cacheMap = new ConcurrentHashMap<>();

    /**
     * Kept apart from cacheMap, so the plain and hash methods never see list keys and the list
     * methods never see cache keys.
     */
    private final static Map<String, BlockingQueue<Object>> queueMap = new ConcurrentHashMap<>();

    /**
     * 到期删除键的定时器（一个后台线程）
     */
    private final static Timer timer = new Timer("mapCache-expire", true);

    @Override
    public void put(String key, Object value) {
        cacheMap.put(key, value);
    }

    @Override
    public void put(String key, Object value, int timeout) {
        // The timeout is in seconds and is turned into milliseconds, for example 30 becomes 30000
        // ms. Scheduling happens before the put, and the task runs later on the timer thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                cacheMap.remove(key, value);// 到期前已重新放入的值不删除
            }
        }, timeout * 1000);
        cacheMap.put(key, value);
    }

    @Override
    public Object get(String key) {
        return cacheMap.get(key);
    }

    @Override
    public <T> T get(String key, Class<T> requiredType) {
        Object bean = get(key);
        if (bean == null) {
            return null;
        }
        // A null requiredType skips the check. Otherwise a value whose class cannot be assigned to
        // the type raises Spring's type exception instead of failing later at the cast.
        if (requiredType != null && !requiredType.isAssignableFrom(bean.getClass())) {
            throw new BeanNotOfRequiredTypeException(key, requiredType, bean.getClass());
        }
        return (T) bean;
    }

    @Override
    public void remove(String key) {
        cacheMap.remove(key);
    }

    @Override
    public Set<String> keys(String pattern) {
        // Each "*" is removed and the rest is matched as a substring, not as a glob. For example
        // "user:*" becomes "user:" and matches both "user:1" and "xuser:2".
        if (pattern.indexOf("*") > -1) {
            pattern = pattern.replace("*", "");
        }
        if (StrUtil.isNull(pattern)) {
            // This returns the live key set of cacheMap rather than a copy, so later puts and
            // removes show through it.
            return cacheMap.keySet();
        } else {
            Set<String> keyList = new HashSet<>();
            for (String key : cacheMap.keySet()) {
                if (key.indexOf(pattern) >= 0) {
                    keyList.add(key);
                }
            }
            return keyList;
        }
    }

    @Override
    public void put(Map<String, ?> data) {
        cacheMap.putAll(data);
    }

    @Override
    public void putHash(String key, Map<?, ?> value) {
        cacheMap.put(key, value);
    }

    @Override
    public void putHash(String key, String hashKey, Object value) {
        // initHash gives a new map when the key is missing, so the put below is what stores it
        // under the key.
        Map<String, Object> map = initHash(key);
        map.put(hashKey, value);
        cacheMap.put(key, map);
    }

    @Override
    public Map<?, Object> getHash(String key) {
        return (Map<?, Object>) cacheMap.get(key);
    }

    @Override
    public Object getHash(String key, String hashKey) {
        Map<String, Object> map = initHash(key);
        return map.get(hashKey);
    }

    @Override
    public <T> T getHash(String key, String hashKey, Class<T> requiredType) {
        Map<String, Object> map = initHash(key);
        return (T) map.get(hashKey);
    }

    @Override
    public void removeHash(String key) {
        cacheMap.remove(key);
    }

    @Override
    public Long hashSize(String key) {
        return (long) initHash(key).size();
    }

    @Override
    public void removeHash(String key, Object... hashKeys) {
        Map<String, Object> map = initHash(key);
        for (Object aKey : hashKeys) {
            map.remove(aKey);
        }
    }

    /**
     * Returns the stored map when the key holds a Map. For a missing key or a non-Map value it
     * returns a new empty map that is not stored, so reads on it come back empty or null.
     */
    private Map<String, Object> initHash(String key) {
        Map<String, Object> map = null;
        if (cacheMap.containsKey(key) && cacheMap.get(key) instanceof Map) {
            //noinspection unchecked
            map = (Map<String, Object>) cacheMap.get(key);
        }
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    @Override
    public boolean zAdd(String key, Object value) {
        return false;
    }

    @Override
    public boolean zAdd(String key, Object value, double score) {
        return false;
    }

    @Override
    public Set<Object> zGetByRank(String key, long start, long end) {
        return null;
    }

    @Override
    public Set<Object> zGetByScore(String key, double min, double max) {
        return null;
    }

    @Override
    public Long zRemove(String key, Object... values) {
        return null;
    }

    @Override
    public Long zRemoveByRank(String key, long start, long end) {
        return null;
    }

    @Override
    public Long zRemoveByScore(String key, double min, double max) {
        return null;
    }

    /**
     * Double-checked creation: the synchronized block makes sure that only one queue is created
     * for a key, even when two threads push at the same time.
     */
    @Override
    public Long leftPush(String key, Object value) {
        if (queueMap.get(key) == null) {
            synchronized (queueMap) {
                if (queueMap.get(key) == null) {
                    // Holds at most 200 elements, and the true argument makes it a fair queue.
                    queueMap.put(key, new ArrayBlockingQueue<>(200, true));
                }
            }
        }
        BlockingQueue<Object> queue = queueMap.get(key);
        // offer adds at the tail and does not block. It returns false when the queue already holds
        // 200 elements, and the method then reports -1.
        if (queue.offer(value)) {
            return (long) queue.size();
        }
        return -1l;
    }

    @Override
    public Long rightPush(String key, Object value) {
        throw new RuntimeException("未实现方法");
    }

    @Override
    public Object leftPop(String key) {
        throw new RuntimeException("未实现方法");
    }

    @Override
    public Object blockLeftPop(String key) {
        throw new RuntimeException("未实现方法");
    }

    @Override
    public Object blockLeftPop(String key, long timeout) {
        throw new RuntimeException("未实现方法");
    }

    @Override
    public Object rightPop(String key) {
        // Polls from the head, so values come out in the order leftPush added them. For example,
        // pushing a and then b makes the first pop return a.
        BlockingQueue<Object> queue = queueMap.get(key);
        if (queue == null) {
            return null;
        }
        return queue.poll();
    }

    @Override
    public Object blockRightPop(String key) {
        BlockingQueue<Object> queue = queueMap.get(key);
        if (queue == null) {
            return null;
        }
        try {
            // Blocks until an element arrives. On interrupt the flag is set again and null is
            // returned.
            return queue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        return null;
    }

    @Override
    public Object blockRightPop(String key, long timeout) {
        BlockingQueue<Object> queue = queueMap.get(key);
        if (queue == null) {
            return null;
        }
        try {
            // The timeout is in seconds. poll returns null if nothing arrives in time.
            return queue.poll(timeout, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        return null;
    }

    @Override
    public Long listSize(String key) {
        BlockingQueue<Object> queue = queueMap.get(key);
        if (queue == null) {
            // -1 marks a key that has never had a queue created, as distinct from an empty queue
            // of size 0.
            return -1l;
        }
        return (long) queue.size();
    }

    @Override
    public boolean expire(String key, long timeout) {
        TimerTask timerTask = null;
        // The value is read before the key check, so the task compares against the value present
        // now.
        Object value = cacheMap.get(key);
        // A key found in cacheMap gets a conditional removal. Any other key is treated as a list
        // key, and its whole queue is dropped when the timer fires.
        if (cacheMap.containsKey(key)) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    cacheMap.remove(key, value);// 到期前已重新放入的值不删除
                }
            };
        } else {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    queueMap.remove(key);
                }
            };
        }
        timer.schedule(timerTask, timeout * 1000);
        return true;
    }

    @Override
    public List<Object> range(String key, long start, long end) {
        return null;
    }

    @Override
    public void listRemove(String key, long count, Object value) {

    }

    @Override
    public synchronized long incr(String key, long delta) {
        if (cacheMap.containsKey(key)) {
            long value = Long.parseLong(cacheMap.get(key).toString());
            value += delta;
            cacheMap.put(key, value);
            return value;
        }
        cacheMap.put(key, delta);
        return delta;
    }

    @Override
    public synchronized long decr(String key, long delta) {
        // A missing key starts from zero. For example, decr by 2 on an absent key stores and
        // returns -2.
        if (cacheMap.containsKey(key)) {
            long value = Long.parseLong(cacheMap.get(key).toString());
            value -= delta;
            cacheMap.put(key, value);
            return value;
        }
        cacheMap.put(key, 0 - delta);
        return 0 - delta;
    }

    @Override
    public void putSimple(String key, String value) {
        put(key, value);
    }

    @Override
    public void putSimple(String key, String value, int timeout) {
        put(key, value, timeout);
    }

    @Override
    public Object getSimple(String key) {
        return get(key);
    }
}
