package com.jalnerix;

import com.jalnerix.cache.Cache;
import com.jalnerix.cache.CacheManager;
import com.jalnerix.spring.SpringContext;
import com.jalnerix.util.request.RestTemplateUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.client.RestTemplate;

/**
 * The one extra context: the map cache instead of Redis, and a real server on a fixed port, which
 * the settings' discovery name "backend" points at. The program keeps its context, cache and
 * RestTemplate in statics, so they point at this context during these tests and are handed back
 * afterwards (both contexts stay cached for the rest of the run).
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = WebEnvironment.DEFINED_PORT,
		properties = { "server.port=18089", "spring.redis.cacheManager=mapCache" })
public abstract class MapCacheServerTestBase {

	private static final Object[][] STATICS = { { SpringContext.class, "context" }, { CacheManager.class, "cache" },
			{ RestTemplateUtils.class, "restTemplate" } };

	private static final Object[] kept = new Object[STATICS.length];

	@Autowired
	protected ApplicationContext context;

	@BeforeClass
	public static void keepStatics() {
		for (int i = 0; i < STATICS.length; i++) {
			kept[i] = ReflectionTestUtils.getField((Class<?>) STATICS[i][0], (String) STATICS[i][1]);
		}
	}

	@Before
	public void pointStaticsHere() {
		Object[] here = { context, context.getBean(Cache.class), context.getBean("restTemplate", RestTemplate.class) };
		for (int i = 0; i < STATICS.length; i++) {
			ReflectionTestUtils.setField((Class<?>) STATICS[i][0], (String) STATICS[i][1], here[i]);
		}
	}

	@AfterClass
	public static void handStaticsBack() {
		for (int i = 0; i < STATICS.length; i++) {
			ReflectionTestUtils.setField((Class<?>) STATICS[i][0], (String) STATICS[i][1], kept[i]);
		}
	}
}
