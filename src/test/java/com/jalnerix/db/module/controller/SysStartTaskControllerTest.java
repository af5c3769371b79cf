/*
 * Tests the pages and AJAX handlers for startup tasks in sys_startup_run. They cover the add page
 * with a fresh 32-character startup_no, queries by number, class name and memo, add, deletion of
 * checked rows, and modify, including one that fails on an unparsable display_order. Rows are
 * seeded through JDBC with a per-instance id prefix, and requests are sent as AJAX forms through
 * MockMvc.
 */
package com.jalnerix.db.module.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.jalnerix.WebTestBase;
import com.jalnerix.util.json.JsonUtil;
import com.jalnerix.util.uuid.UniqueSeq;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Maintenance of the startup tasks (sys_startup_run) from its pages.
 */
public class SysStartTaskControllerTest extends WebTestBase {

	private final String id = UniqueSeq.shortUUID().substring(0, 16);

	@After
	public void cleanUp() {
		// Rows added through the handler get a generated startup_no, so cleanup also finds them by
		// their memo, which starts with the id.
		jdbc.update("DELETE FROM sys_startup_run WHERE startup_no LIKE ? OR class_memo LIKE ?", id + "%", id + "%");
	}

	/** A task id+no named id+no+"-class" with the memo id+no+"-memo". */
	private void insert(String no) {
		jdbc.update("INSERT INTO sys_startup_run (serno, startup_no, class_name, class_memo, display_order)"
				+ " VALUES (?, ?, ?, ?, 1)", UniqueSeq.shortUUID(), id + no, id + no + "-class", id + no + "-memo");
	}

	private MockHttpServletRequestBuilder form(String path, String... params) {
		// rqstType=AJAX gets a JSON reply. The other arguments are taken as name, value pairs.
		MockHttpServletRequestBuilder request = post(path).param("rqstType", "AJAX");
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return request;
	}

	@SuppressWarnings("unchecked")
	private List<Object> query(String... params) throws Exception {
		// Sorted so that the checks do not depend on the reply's row order.
		return ((List<Map<String, Object>>) reply(form("/doSysStartQuery.do", params)).get("data")).stream()
				.map(row -> row.get("startup_no")).sorted().toList();
	}

	private Map<String, Object> row(String no) {
		return jdbc.queryForMap("SELECT class_name, class_memo, display_order FROM sys_startup_run WHERE startup_no = ?",
				no);
	}

	@Test
	public void opensTheAddPageWithANewStartupNo() throws Exception {
		String page = mvc.perform(get("/goSysStartConfigAdd.do")).andReturn().getResponse().getContentAsString();
		// (?s) lets .* run across line breaks. The number shown must be 32 word characters.
		assertTrue(page, page.matches("(?s).*<p>startup_no: \\w{32}</p>.*"));
	}

	@Test
	public void queryFiltersByNoNameAndMemo() throws Exception {
		insert("a");
		insert("b");
		assertEquals(List.of(id + "a", id + "b"), query("class_memo", id));
		// "b-mem" is part of id + "b-memo", so the memo is matched by part. The bare id matching
		// no class name (below) shows class_name is matched in full.
		assertEquals(List.of(id + "b"), query("class_memo", "b-mem"));
		assertEquals(List.of(id + "a"), query("class_name", id + "a-class"));
		assertEquals(List.of(), query("class_name", id));
		assertEquals(List.of(id + "b"), query("startup_no", id + "b"));
	}

	@Test
	public void addSavesATaskWithANewStartupNo() throws Exception {
		Map<String, Object> reply = reply(form("/sysStartconfigAdd.do", "startup_no", id + "given", "class_name", "x",
				"class_memo", id + "-added", "display_order", "5"));
		assertEquals("success", reply.get("flag"));
		Map<String, Object> saved = jdbc.queryForMap(
				"SELECT startup_no, display_order FROM sys_startup_run WHERE class_memo = ?", id + "-added");
		// The startup_no sent with the form is replaced by a generated one.
		assertNotEquals(id + "given", saved.get("startup_no"));
		// The form text "5" is stored as the integer 5.
		assertEquals(5, saved.get("display_order"));

		// An empty display_order is stored as NULL and does not fail.
		reply = reply(form("/sysStartconfigAdd.do", "class_name", "x", "class_memo", id + "-empty", "display_order", ""));
		assertEquals("success", reply.get("flag"));
		assertNull(jdbc.queryForObject("SELECT display_order FROM sys_startup_run WHERE class_memo = ?", Integer.class,
				id + "-empty"));
	}

	@Test
	public void deletesTheCheckedTasks() throws Exception {
		insert("a");
		insert("b");
		insert("c");
		// Checked tasks arrive as checkbox[i][startup_no]. Only a and b are removed, so c remains.
		Map<String, Object> reply = reply(form("/doSysStartConfigDel.do", "checkbox[0][startup_no]", id + "a",
				"checkbox[1][startup_no]", id + "b"));
		assertEquals("success", reply.get("flag"));
		assertEquals(List.of(id + "c"), query("class_memo", id));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void modifyShowsTheTaskAndUpdatesIt() throws Exception {
		insert("a");
		insert("b");
		Map<String, Object> shown = (Map<String, Object>) reply(form("/goModifySysConfig.do", "startup_no", id + "a"))
				.get("defmap");
		assertEquals(id + "a-memo", shown.get("class_memo"));

		Map<String, Object> reply = reply(form("/sysStartconfigModify.do", "startup_no", id + "a", "class_name", "y",
				"class_memo", id + "a-changed", "display_order", "7"));
		assertEquals(List.of(Map.of("", "修改成功!")), reply.get("msg"));
		// The update rewrites class_name, memo and display_order of row a only, with "7" stored as
		// the integer 7.
		assertEquals(Map.of("class_name", "y", "class_memo", id + "a-changed", "display_order", 7), row(id + "a"));
		assertEquals(id + "b-class", row(id + "b").get("class_name"));

		// a display_order that is no number: a fail reply (its class name is recorded in sys_error_code)
		String nfe = NumberFormatException.class.getName();
		// Counted before the request, so the finally block deletes only an entry this request
		// added and leaves one that already existed.
		boolean known = jdbc.queryForObject("SELECT COUNT(*) FROM sys_error_code WHERE error_no = ?", Integer.class,
				nfe) > 0;
		try {
			MockHttpServletResponse res = mvc.perform(form("/sysStartconfigModify.do", "startup_no", id + "a",
					"class_name", "z", "display_order", "seven")).andReturn().getResponse();
			// The failure is reported in the JSON body with flag "fail", while the HTTP status
			// stays 200.
			assertEquals(200, res.getStatus());
			assertEquals("fail", JsonUtil.json2Map(res.getContentAsString()).get("flag"));
		} finally {
			if (!known) {
				jdbc.update("DELETE FROM sys_error_code WHERE error_no = ?", nfe);
			}
		}
		// The failed modify left the row unchanged, still "y" and not "z".
		assertEquals("y", row(id + "a").get("class_name"));
	}
}
