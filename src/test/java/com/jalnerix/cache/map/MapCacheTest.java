/*
 * Checks that with the map cache configured, the Cache bean is a MapCache and CacheManager's
 * static calls keep values and hashes in the process and not in Redis. It also checks that each
 * put keeps its own timeout in seconds and that absent keys give null, or zero for a hash size.
 * Every key starts with a random per-run prefix, and the finally block removes the keys that have
 * not already expired.
 */
package com.jalnerix.cache.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnerix.MapCacheServerTestBase;
import com.jalnerix.cache.Cache;
import com.jalnerix.cache.CacheManager;
import com.jalnerix.util.uuid.UniqueSeq;

import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * CacheManager over the in-process map (spring.redis.cacheManager=mapCache).
 */
public class MapCacheTest extends MapCacheServerTestBase {

	@Autowired
	private Cache cache;

	@Autowired
	@Qualifier("jedisTemplate")
	private RedisTemplate<String, Object> redis;

	@Test
	public void cacheManagerKeepsValuesAndHashesInTheMap() throws Exception {
		assertTrue(cache instanceof MapCache);
		// A fresh prefix keeps this run's keys apart from any others in the shared cache, so
		// cleanup removes only its own.
		String p = "mc-" + UniqueSeq.shortUUID() + ":";
		try {
			CacheManager.put(p + "a", "one", 60);
			// A 1 second timeout, which has run out by the time of the 1300 ms sleep below, while
			// "a" (60 s) is still there.
			CacheManager.put(p + "b", 2, 1);
			// put again before the first timeout: the new value keeps its own
			CacheManager.put(p + "c", "old", 1);
			CacheManager.put(p + "c", "new", 60);
			CacheManager.putHash(p + "h", "x", "1");
			CacheManager.putHash(p + "h", "y", 2);
			assertEquals("one", CacheManager.get(p + "a"));
			assertEquals(2, CacheManager.get(p + "b"));
			assertEquals("1", CacheManager.getHash(p + "h", "x"));
			assertEquals(Map.of("x", "1", "y", 2), cache.getHash(p + "h"));
			// The key is missing from Redis although the cache returns it, so the value lives only
			// in the map.
			assertFalse(redis.hasKey(p + "a"));
			assertNull(CacheManager.get(p + "none"));
			assertNull(CacheManager.getHash(p + "none", "x"));
			assertEquals(0L, (long) cache.hashSize(p + "none"));
			// 1300 ms is past the 1 second timeouts of "b" and of the first "c", with 300 ms to
			// spare.
			Thread.sleep(1300);
			assertNull(CacheManager.get(p + "b"));
			assertEquals("one", CacheManager.get(p + "a"));
			assertEquals("new", CacheManager.get(p + "c"));
		} finally {
			// "b" is not removed here because the test has already seen it expire.
			cache.remove(p + "a");
			cache.remove(p + "c");
			cache.removeHash(p + "h");
		}
	}
}
