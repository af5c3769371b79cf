/*
 * Feeds rows into sys_startup_run and fires the startup event, then waits on TestStartupListener's
 * latch, which its callback counts down, to see the bean really ran. It also checks through
 * MockMvc that the startup task page and its query answer.
 */
package com.jalnerix.spring.startup.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnerix.WebTestBase;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The program starts, serves its pages and JSON, and runs the startup tasks of sys_startup_run.
 */
public class SpringStartupEventTest extends WebTestBase {

	@Autowired
	private SpringStartupEvent startupEvent;

	@Autowired
	private ApplicationContext context;

	@Test
	public void runsEachConfiguredListenerInItsOwnThread() throws Exception {
		// ten tasks with no bean come first, so the listener's row lies past the first page
		for (int i = 0; i <= 10; i++) {
			// Rows whose class_name names no bean must not stop the run before it reaches the real
			// listener.
			jdbc.update("INSERT INTO sys_startup_run (serno, startup_no, class_name, class_memo, display_order)"
					+ " VALUES (?, ?, ?, 'test', ?)", "startup-test" + i, "startup-test" + i,
					i == 10 ? "testStartupListener" : "noSuchBean" + i, -100 + i);
		}
		try {
			startupEvent.onApplicationEvent(new ContextRefreshedEvent(context));
			// The latch is static and opens once; ten seconds allow for the listener's own thread.
			assertTrue(TestStartupListener.ran.await(10, TimeUnit.SECONDS));
		} finally {
			jdbc.update("DELETE FROM sys_startup_run WHERE serno LIKE 'startup-test%'");
		}
	}

	@Test
	public void servesPageAndJson() throws Exception {
		String page = mvc.perform(MockMvcRequestBuilders.get("/goStartSysTask.do")).andReturn().getResponse()
				.getContentAsString();
		assertTrue(page, page.contains("启动任务配置"));
		// A query for a startup number with no rows still answers success.
		Map<String, Object> reply = ajax("/doSysStartQuery.do", Map.of("rqstType", "AJAX", "startup_no", "none"));
		assertEquals("success", reply.get("flag"));
	}
}
