/*
 * Drives controllers that extend BaseController through MockMvc, using sys_startup_run rows marked
 * with a per-test memo that cleanUp deletes. It checks that form parameters and a JSON body give
 * the same paging, and that a date-only field is stored with a zero time. It also checks that a
 * parameter holding a script tag is refused. Finally, a page mapping either renders a view with
 * its reply as JSON in the model or, for the AJAX and MOBILE request types, answers that JSON
 * alone.
 */
package com.jalnerix.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.jalnerix.WebTestBase;
import com.jalnerix.util.json.JsonUtil;
import com.jalnerix.util.uuid.UniqueSeq;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.web.servlet.ModelAndView;

/**
 * How BaseController reads a request (form parameters or a JSON body) and answers it (JSON or page).
 */
public class BaseControllerTest extends WebTestBase {

	private final String memo = "base-" + UniqueSeq.shortUUID();

	@After
	public void cleanUp() {
		jdbc.update("DELETE FROM sys_startup_run WHERE class_memo = ?", memo);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void readsFormParametersAndJsonBodyWithPagingAndDates() throws Exception {
		// The date-only crt_date must be stored with a zero time, which the count query below
		// checks.
		ajax("/sysStartconfigAdd.do", Map.of("class_name", "a", "class_memo", memo, "display_order", 1,
				"crt_date", "2024-01-02"));
		ajax("/sysStartconfigAdd.do", Map.of("class_name", "b", "class_memo", memo, "display_order", 2));
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM sys_startup_run WHERE class_memo = ?"
				+ " AND class_name = 'a' AND crt_date = '2024-01-02 00:00:00'", Integer.class, memo));

		// Sent as form parameters with a page size of 1 and no nowPage, so the first page comes
		// back.
		Map<String, Object> page1 = reply(post("/doSysStartQuery.do").param("rqstType", "AJAX")
				.param("class_memo", memo).param("row4Page", "1"));
		// Sent as a JSON body with the same filter and page size, asking for the second page.
		Map<String, Object> page2 = ajax("/doSysStartQuery.do",
				Map.of("class_memo", memo, "row4Page", 1, "nowPage", 2));
		for (Map<String, Object> page : List.of(page1, page2)) {
			assertEquals(1, ((List<?>) page.get("data")).size());
			// recordsTotal counts every matching row, not just those on the page.
			assertEquals(2, page.get("recordsTotal"));
		}
		// The two pages hold different rows, which shows that nowPage was applied.
		assertNotEquals(((List<Map<String, Object>>) page1.get("data")).get(0).get("class_name"),
				((List<Map<String, Object>>) page2.get("data")).get(0).get("class_name"));
	}

	@Test
	public void refusesScriptInAParameter() throws Exception {
		Map<String, Object> reply = reply(post("/doSysStartQuery.do").param("rqstType", "AJAX")
				.param("class_memo", "<Script>alert(1)</Script>"));
		assertEquals("fail", reply.get("flag"));
		assertEquals(List.of(Map.of("", "参数中包含非法字符！")), reply.get("msg"));
		// a word that only holds the letters is plain text
		assertEquals("success", reply(post("/doSysStartQuery.do").param("rqstType", "AJAX")
				.param("class_memo", "description")).get("flag"));
	}

	@Test
	public void answersAPageWithItsJsonOrTheJsonAlone() throws Exception {
		// The memo matches no startup_no, yet the reply is still a success.
		ModelAndView page = mvc.perform(get("/goModifySysConfig.do").param("startup_no", memo)).andReturn()
				.getModelAndView();
		assertEquals("newtouch/db/module/SysstarttaskModity", page.getViewName());
		Map<String, Object> json = JsonUtil.json2Map((String) page.getModel().get("json"));
		assertEquals("success", json.get("flag"));
		assertEquals(List.of(Map.of("", "成功")), json.get("msg"));

		// With a JSON request type, the same mapping must answer the same messages directly.
		for (String type : List.of("AJAX", "MOBILE")) {
			Map<String, Object> reply = reply(get("/goModifySysConfig.do").param("startup_no", memo)
					.param("rqstType", type));
			assertEquals(json.get("msg"), reply.get("msg"));
		}
	}
}
