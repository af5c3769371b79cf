/*
 * Sends requests through RestTemplateUtils to the program itself, using the load-balanced name,
 * and queries two seeded sys_startup_run rows. An interceptor added to the shared RestTemplate
 * records each resolved URI together with its mainThread and X-Auth-Token headers. A list appender
 * on the Ulog logger captures what gets logged. The finally block removes both and clears the
 * session id, because the RestTemplate, the logger and the thread context all outlive this test.
 */
package com.jalnerix.util.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.jalnerix.MapCacheServerTestBase;
import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.log.Ulog;
import com.jalnerix.util.json.JsonUtil;
import com.jalnerix.util.uuid.UniqueSeq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.client.RestTemplate;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * RestTemplateUtils through the load-balanced RestTemplate to the discovery name "backend", which
 * the settings point at this program on its real port.
 */
public class RestTemplateUtilsTest extends MapCacheServerTestBase {

	@Autowired
	@Qualifier("defaultJdbcTemplate")
	private JdbcTemplate jdbc;

	@Autowired
	private RestTemplate restTemplate;

	@Test
	public void postsJsonAndGetsThroughTheDiscoveryName() {
		// A unique class_name keeps the seeded rows apart from any others.
		String name = "rest" + UniqueSeq.shortUUID().substring(0, 12);
		for (int i = 1; i <= 2; i++) {
			jdbc.update("INSERT INTO sys_startup_run (serno, startup_no, class_name, display_order) VALUES (?, ?, ?, ?)",
					name + i, name + i, name, i);
		}
		List<String> sent = new ArrayList<>();
		// Sees each request after the service name has been replaced by a host and port.
		ClientHttpRequestInterceptor spy = (request, body, execution) -> {
			sent.add(request.getURI() + " " + request.getHeaders().getFirst("mainThread") + " "
					+ request.getHeaders().getFirst("X-Auth-Token"));
			return execution.execute(request, body);
		};
		restTemplate.getInterceptors().add(spy);
		ListAppender<ILoggingEvent> log = new ListAppender<>();
		log.start();
		Logger ulog = (Logger) LoggerFactory.getLogger(Ulog.class);
		ulog.addAppender(log);
		ThreadLocalContext.get().setThreadUUID("main-1");
		// The session id is expected as the X-Auth-Token header, yet it must never appear in the
		// log.
		ThreadLocalContext.get().getUser().setSessionId("secret-token");
		try {
			Map<String, Object> reply = JsonUtil
					.json2Map(RestTemplateUtils.postJson("http://backend/doSysStartQuery.do", Map.of("class_name", name)));
			assertEquals("success", reply.get("flag"));
			assertEquals(List.of(name + 1, name + 2), ((List<Map<String, Object>>) reply.get("data")).stream()
					.map(row -> row.get("startup_no")).sorted().toList());
			String page = RestTemplateUtils.get("http://backend/goStartSysTask.do", Map.of("X-Test", "1"));
			assertTrue(page.contains("启动任务配置"));
			// An unknown service name fails before any request goes out, so the spy records only
			// two requests.
			assertThrows(IllegalStateException.class, () -> RestTemplateUtils.get("http://nobackend/goStartSysTask.do"));
		} finally {
			restTemplate.getInterceptors().remove(spy);
			ulog.detachAppender(log);
			ThreadLocalContext.get().getUser().setSessionId(null);
			jdbc.update("DELETE FROM sys_startup_run WHERE class_name = ?", name);
		}
		assertEquals(List.of("http://localhost:18089/doSysStartQuery.do main-1 secret-token",
				"http://localhost:18089/goStartSysTask.do main-1 secret-token"), sent);
		List<String> headerLines = log.list.stream().map(ILoggingEvent::getFormattedMessage)
				.filter(line -> line.startsWith("请求头信息")).toList();
		// Only events logged while the appender was attached count, and those cover the three
		// calls in the try block.
		assertEquals(3, headerLines.size());
		assertTrue(headerLines.get(0), headerLines.get(0).contains("main-1"));
		assertFalse(log.list.stream().anyMatch(e -> e.getFormattedMessage().contains("secret-token")));

		// a reply without a body is empty text
		assertEquals("", RestTemplateUtils.get("http://backend/requestProbeEmpty.do"));
		// A POST with an empty reply also gives empty text.
		assertEquals("", RestTemplateUtils.postJson("http://backend/requestProbeEmpty.do", Map.of()));
	}
}
