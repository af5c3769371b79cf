/*
 * Sends requests through MockMvc so that they pass the filter chain, mostly to
 * /requestProbeContext.do, whose reply reports in defmap what the filters put on the thread
 * context. It covers where the user, organ, menu and request type come from, and how a session
 * user overrides a pk_uuid parameter. It also covers CORS preflight and allowed origins, the
 * parsing of paging, order and queryTerms, and the reset of the context once the request ends.
 * Rows saved here carry memo, so cleanUp can delete them.
 */
package com.jalnerix.web.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.jalnerix.WebTestBase;
import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.context.pojo.ContextObj;
import com.jalnerix.context.pojo.User;
import com.jalnerix.util.uuid.UniqueSeq;

import java.util.Map;

import javax.servlet.ServletException;

import org.junit.After;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The four filters every *.do request passes: user, request type, CORS, paging and query terms.
 */
public class FiltersTest extends WebTestBase {

	private final String memo = "filters-" + UniqueSeq.shortUUID();

	@After
	public void cleanUp() {
		jdbc.update("DELETE FROM sys_startup_run WHERE class_memo = ?", memo);
	}

	/**
	 * Reads the defmap part of the reply, where the probe reports the context it saw.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> seen(MockHttpServletRequestBuilder request) throws Exception {
		return (Map<String, Object>) reply(request).get("defmap");
	}

	@Test
	public void timeConsumingSetsUserOrganRequestTypeAndMenu() throws Exception {
		// Parameters alone set every field.
		Map<String, Object> seen = seen(post("/requestProbeContext.do").param("pk_uuid", "u-param")
				.param("organ_id", "o-param").param("funcName", "menu-1").param("rqstType", "MOBILE"));
		assertEquals("u-param", seen.get("user"));
		assertEquals("o-param", seen.get("organ"));
		assertEquals("menu-1", seen.get("menu"));
		assertEquals("MOBILE", seen.get("rqstType"));

		// With no pk_uuid, the user falls back to login_user. Organ and request type can also come
		// from headers.
		seen = seen(post("/requestProbeContext.do").header("organ_id", "o-header").header("rqstType", "AJAX"));
		assertEquals("login_user", seen.get("user"));
		assertEquals("o-header", seen.get("organ"));
		assertEquals("AJAX", seen.get("rqstType"));

		// A JSON body with no rqstType counts as AJAX.
		seen = seen(post("/requestProbeContext.do").contentType(MediaType.APPLICATION_JSON).content("{}"));
		assertEquals("AJAX", seen.get("rqstType"));

		// the session's user saves the row, and gets the menu
		User user = new User();
		// The saved row's crt_user must show this session user's id, not the pk_uuid parameter.
		user.setId("u-" + memo.substring(0, 20));
		reply(post("/sysStartconfigAdd.do").sessionAttr("UserAuthority", user).param("pk_uuid", "ignored")
				.param("rqstType", "AJAX").param("funcName", "menu-2").param("class_name", "x")
				.param("class_memo", memo).param("display_order", "1"));
		assertEquals(user.getId(),
				jdbc.queryForObject("SELECT crt_user FROM sys_startup_run WHERE class_memo = ?", String.class, memo));
		// funcName is written onto the session's User object itself, so the local reference sees
		// it.
		assertEquals("menu-2", user.getMenuID());
	}

	@Test
	public void authorityAnswersPreflightAndAllowsTheOrigin() throws Exception {
		// A preflight is answered by the filter: status 200, an empty body, and no add runs, as
		// the zero count shows.
		MockHttpServletResponse res = mvc.perform(options("/sysStartconfigAdd.do").header("Origin", "http://a.test")
				.header("Access-Control-Request-Method", "POST").param("rqstType", "AJAX").param("class_name", "x")
				.param("class_memo", memo).param("display_order", "1")).andReturn().getResponse();
		assertEquals(200, res.getStatus());
		assertEquals("http://a.test", res.getHeader("Access-Control-Allow-Origin"));
		assertTrue(res.getHeader("Access-Control-Allow-Headers").contains("Content-Type"));
		assertEquals("", res.getContentAsString());
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM sys_startup_run WHERE class_memo = ?",
				Integer.class, memo));

		// An origin named in the settings is echoed back on an ordinary request too.
		res = mvc.perform(post("/requestProbeContext.do").header("Origin", "http://b.test")).andReturn().getResponse();
		assertEquals("http://b.test", res.getHeader("Access-Control-Allow-Origin"));

		// an origin that the settings do not name gets no CORS headers
		res = mvc.perform(post("/requestProbeContext.do").header("Origin", "http://c.test")).andReturn().getResponse();
		assertNull(res.getHeader("Access-Control-Allow-Origin"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void threadContextTakesPagingAndQueryTermsAndIsClearedAfterwards() throws Exception {
		Map<String, Object> reply = reply(post("/requestProbeContext.do").param("pk_uuid", "u-1")
				.param("rqstType", "AJAX").param("row4Page", "3").param("nowPage", "2").param("order", "class_name desc")
				.param("queryTerms[startdate]", "2024-01-02").param("queryTerms[enddate]", "soon")
				.param("queryTerms[name]", "abc"));
		Map<String, Object> seen = (Map<String, Object>) reply.get("defmap");
		// Paging values arrive as numbers. The context's page size is read as rows4Page, while the
		// parameter is row4Page.
		assertEquals(3, seen.get("rows4Page"));
		assertEquals(2, seen.get("nowPage"));
		assertEquals("class_name desc", seen.get("order"));
		// A date-only startdate is widened to a full timestamp. enddate text that is no date is
		// kept as it is.
		assertEquals(Map.of("startdate", "2024-01-02 00:00:00", "enddate", "soon", "name", "abc"),
				reply.get("queryTerms"));

		// nothing of the request stays on the thread
		ContextObj ctx = ThreadLocalContext.get();
		// Read after the request, on the same thread: the context is back to its defaults, with
		// page 1 and 10 rows for paging.
		assertNull(ctx.getUser().getId());
		assertEquals("", ctx.getRqstType());
		assertNull(ctx.getQueryTerms());
		assertEquals(1, (int) ctx.getPageCount().getNowPage());
		assertEquals(10, (int) ctx.getPageCount().getRows4Page());

		// a paging parameter that is no number fails the request instead of answering an empty success
		assertThrows(ServletException.class, () -> mvc.perform(post("/requestProbeContext.do").param("row4Page", "x")));
	}
}
