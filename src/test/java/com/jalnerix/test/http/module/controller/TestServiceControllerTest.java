/*
 * Checks only that GET /goTestService.do renders the service test page, which it recognises by the
 * page's heading.
 */
package com.jalnerix.test.http.module.controller;

import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.jalnerix.WebTestBase;

import org.junit.Test;

public class TestServiceControllerTest extends WebTestBase {

	@Test
	public void opensThePage() throws Exception {
		String page = mvc.perform(get("/goTestService.do")).andReturn().getResponse().getContentAsString();
		assertTrue(page, page.contains("<h1>服务测试</h1>"));
	}
}
