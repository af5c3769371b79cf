/*
 * Exercises the Redis-backed Cache bean of the default settings, both through CacheManager's
 * statics and directly. It covers values with timeouts, hashes, counters, key patterns, sorted
 * sets, lists and blocking pops. Every key starts with a per-instance prefix, and the @After hook
 * deletes all keys that match it, so a test never sees keys that another test left behind. Values
 * come back typed as the serializer returns them: for example, a Long stored in a hash reads back
 * as an Integer unless a type is asked for.
 */
package com.jalnerix.cache.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.jalnerix.WebTestBase;
import com.jalnerix.cache.Cache;
import com.jalnerix.cache.CacheManager;
import com.jalnerix.util.uuid.UniqueSeq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.BeanNotOfRequiredTypeException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * The cache of the default settings (redisCache) over the local Redis.
 */
public class RedisCacheTest extends WebTestBase {

	@Autowired
	private Cache cache;

	@Autowired
	@Qualifier("jedisTemplate")
	private RedisTemplate<String, Object> redis;

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own prefix.
	 */
	private final String p = "rc-" + UniqueSeq.shortUUID() + ":";

	@After
	public void clean() {
		// The pattern prefix + "*" matches every key the test wrote, whatever comes after the
		// colon.
		redis.delete(redis.keys(p + "*"));
	}

	@Test
	public void cacheManagerKeepsValuesAndHashesInRedis() throws Exception {
		assertTrue(cache instanceof RedisCache);
		Map<String, Object> map = new HashMap<>(Map.of("n", 2));
		CacheManager.put(p + "a", "one", 60);
		CacheManager.put(p + "b", map, 1);
		CacheManager.putHash(p + "h", "x", "1");
		CacheManager.putHash(p + "h", "y", new ArrayList<>(List.of(1, 2)));
		assertEquals("one", CacheManager.get(p + "a"));
		assertEquals(map, CacheManager.get(p + "b"));
		assertEquals("1", CacheManager.getHash(p + "h", "x"));
		assertEquals(List.of(1, 2), CacheManager.getHash(p + "h", "y"));
		// getExpire gives the seconds left. A 60 s timeout read just after it is set must lie
		// between 51 and 60, and the lower bound leaves room for a slow run.
		long ttl = redis.getExpire(p + "a");
		assertTrue(ttl > 50 && ttl <= 60);
		assertEquals(Long.valueOf(2), redis.opsForHash().size(p + "h"));
		assertNull(CacheManager.get(p + "none"));
		assertNull(CacheManager.getHash(p + "h", "z"));
		// Waits past the 1 second timeout of "b".
		Thread.sleep(1300);
		assertNull(CacheManager.get(p + "b"));
	}

	@Test
	public void valueHashCounterAndExpiryOperations() {
		cache.put(p + "n", 5L);
		assertEquals(Long.valueOf(5), cache.get(p + "n", Long.class));
		// The counter works on the stored number: 5 + 2 = 7, then 7 - 3 = 4.
		assertEquals(7, cache.incr(p + "n", 2));
		assertEquals(4, cache.decr(p + "n", 3));
		cache.put(Map.of(p + "m1", "x", p + "m2", "y"));
		assertEquals(Set.of(p + "m1", p + "m2"), cache.keys(p + "m*"));
		cache.remove(p + "m1");
		assertNull(cache.get(p + "m1"));
		// Reading the String "y" as an Integer fails with Spring's BeanNotOfRequiredTypeException
		// and not with a ClassCastException.
		assertThrows(BeanNotOfRequiredTypeException.class, () -> cache.get(p + "m2", Integer.class));
		cache.putSimple(p + "s", "plain");
		assertEquals("plain", cache.getSimple(p + "s"));
		// expire returns true for an existing key. A 100 s timeout read right away is above 90.
		assertTrue(cache.expire(p + "s", 100));
		assertTrue(redis.getExpire(p + "s") > 90);

		// The Integer hash keys 1 and 2 come back as the strings "1" and "2", which is why the
		// field is later removed as "1".
		cache.putHash(p + "h", Map.of(1, "a", 2, "b"));
		assertEquals(Map.of("1", "a", "2", "b"), cache.getHash(p + "h"));
		cache.removeHash(p + "h", "1");
		assertEquals(Long.valueOf(1), cache.hashSize(p + "h"));
		cache.putHash(p + "h", Map.of("3", 3L));
		// 3L read without a type comes back as Integer 3. The next line asks for Long explicitly.
		assertEquals(Map.of("3", 3), cache.getHash(p + "h"));
		assertEquals(Long.valueOf(3), cache.getHash(p + "h", "3", Long.class));
	}

	@Test
	public void sortedSetOperations() {
		String key = p + "z";
		// zAdd returns true for a new member and false when it only changes a score. Here "a"
		// moves from 2 to 3.
		assertTrue(cache.zAdd(key, "a", 2));
		assertTrue(cache.zAdd(key, "b", 1));
		assertFalse(cache.zAdd(key, "a", 3));
		// With no score given, "c" ranks after "a" (score 3), so the rank order is b(1), a(3), c.
		assertTrue(cache.zAdd(key, "c"));
		assertEquals(List.of("b", "a", "c"), new ArrayList<>(cache.zGetByRank(key, 0, -1)));
		// The score range is inclusive at both ends: b at 1 and a at 3 both fall in 0..3.
		assertEquals(Set.of("b", "a"), cache.zGetByScore(key, 0, 3));
		// This removes b (score 1). Rank 0 is then a, and after that zRemove with no members
		// removes nothing (0). Removing "c" and the absent "x" counts 1.
		assertEquals(Long.valueOf(1), cache.zRemoveByScore(key, 0, 1));
		assertEquals(Long.valueOf(1), cache.zRemoveByRank(key, 0, 0));
		assertEquals(Long.valueOf(0), cache.zRemove(key));
		assertEquals(Long.valueOf(1), cache.zRemove(key, "c", "x"));
	}

	@Test
	public void listAndBlockingPopOperations() {
		String key = p + "l";
		cache.rightPush(key, "a");
		cache.rightPush(key, "b");
		// leftPush returns the new length: c, a, b makes 3.
		assertEquals(Long.valueOf(3), cache.leftPush(key, "c"));
		cache.rightPush(key, "a");
		assertEquals(List.of("c", "a", "b", "a"), cache.range(key, 0, -1));
		// A count of 0 removes every "a", which leaves c, b.
		cache.listRemove(key, 0, "a");
		assertEquals(Long.valueOf(2), cache.listSize(key));
		assertEquals("c", cache.leftPop(key));
		// The list still holds "b", so the pop without a timeout returns at once.
		assertEquals("b", cache.blockRightPop(key));
		assertNull(cache.rightPop(key));
		// With a timeout of 0 on an empty list, the pop returns null here and does not wait.
		assertNull(cache.blockLeftPop(key, 0));
		long start = System.currentTimeMillis();
		// The timeout is in seconds. A 1 second wait on the empty list returns null after at least
		// 900 ms, which allows for clock slack.
		assertNull(cache.blockRightPop(key, 1));
		assertTrue(System.currentTimeMillis() - start >= 900);

		// Another thread pushes after 300 ms. The blocking pop with its 10 s limit wakes when the
		// value arrives.
		CompletableFuture.runAsync(() -> cache.rightPush(key, "late"),
				CompletableFuture.delayedExecutor(300, TimeUnit.MILLISECONDS));
		assertEquals("late", cache.blockLeftPop(key, 10));
	}

}
