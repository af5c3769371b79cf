/*
 * Tests the pages and AJAX handlers that keep database connections in db_database. They cover
 * opening the query and add pages, filtered and paged queries that add enum names, adding only
 * when the connection opens, deleting checked rows, modify, and a save rolled back on failure.
 * Rows are seeded straight through JDBC, requests go through MockMvc, and replies are JSON maps
 * carrying flag, msg, data, recordsTotal or defmap. Every value a test writes starts with a
 * per-instance id, and cleanUp removes the rows, the sys_enum entries and two Redis hash fields by
 * it.
 */
package com.jalnerix.db.module.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.jalnerix.WebTestBase;
import com.jalnerix.util.uuid.UniqueSeq;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Maintenance of the database connections (db_database) from its pages.
 */
public class DatabaseconfigControllerTest extends WebTestBase {

	/**
	 * URL points at the local database the tests use. BAD_URL uses port 1, where the connection
	 * check fails.
	 */
	private static final String URL = "jdbc:mysql://127.0.0.1:3306/test";
	private static final String BAD_URL = "jdbc:mysql://127.0.0.1:1/test";

	/**
	 * A 16-character prefix unique to this test instance. LIKE id + "%" finds all of its rows.
	 */
	private final String id = UniqueSeq.shortUUID().substring(0, 16);

	@Autowired
	@Qualifier("jedisTemplate")
	private RedisTemplate<String, Object> redis;

	@After
	public void cleanUp() {
		// Matching on database_name as well catches rows added through the handler, whose
		// database_no is generated and does not carry the id.
		jdbc.update("DELETE FROM db_database WHERE database_no LIKE ? OR database_name LIKE ?", id + "%", id + "%");
		jdbc.update("DELETE FROM sys_enum WHERE enum_code LIKE ?", id + "%");
		// Removes this test's enum codes from the Redis hashes named after their enum types.
		redis.opsForHash().delete("RepEnum_database_type", id + "t1");
		redis.opsForHash().delete("RepEnum_connect_type", id + "c1");
	}

	private void insert(String no, String type, String connect, String user, String driver) {
		// Every seeded row gets the name no + "-name", an empty password and the reachable URL.
		jdbc.update("INSERT INTO db_database (serno, database_no, database_name, database_type, connect_type, db_user,"
				+ " db_pwd, driver_class, url) VALUES (?, ?, ?, ?, ?, ?, '', ?, ?)", UniqueSeq.shortUUID(), no,
				no + "-name", type, connect, user, driver, URL);
	}

	private String name(String no) {
		return jdbc.queryForObject("SELECT database_name FROM db_database WHERE database_no = ?", String.class, no);
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> data(Map<String, Object> reply) {
		return (List<Map<String, Object>>) reply.get("data");
	}

	private MockHttpServletRequestBuilder form(String path, String... params) {
		// rqstType=AJAX makes the handlers answer with JSON. The remaining arguments are read as
		// name, value pairs.
		MockHttpServletRequestBuilder request = post(path).param("rqstType", "AJAX");
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return request;
	}

	private List<Object> query(String... params) throws Exception {
		// Returns the database_no of each row in the reply, in the reply's order.
		return data(reply(form("/dodataBaseQuery.do", params))).stream().map(row -> row.get("database_no")).toList();
	}

	@Test
	public void opensQueryAndAddPages() throws Exception {
		String page = mvc.perform(get("/dataconfigQuery.do")).andReturn().getResponse().getContentAsString();
		// Passing the page as the message shows its content when the check fails.
		assertTrue(page, page.contains("<h1>数据库连接配置</h1>"));
		page = mvc.perform(get("/godataConfigAdd.do")).andReturn().getResponse().getContentAsString();
		assertTrue(page, page.contains("url: connect_type:database_type://ip:port/database_name"));
		assertTrue(page, page.contains("driver_class: com.mysql.jdbc.Driver"));
	}

	@Test
	public void queryFiltersNamesTheEnumsAndPages() throws Exception {
		// Only codes t1 and c1 get enum names. Row b's t2 and c2 have none, so its name comes back
		// as "" (checked below).
		jdbc.update("INSERT INTO sys_enum (serno, up_enum, enum_code, enum_name) VALUES (?, 'database_type', ?, '类型一'),"
				+ " (?, 'connect_type', ?, '直连')", UniqueSeq.shortUUID(), id + "t1", UniqueSeq.shortUUID(), id + "c1");
		insert(id + "a", id + "t1", id + "c1", id + "u1", id + "d1");
		insert(id + "b", id + "t2", id + "c2", id + "u2", id + "d2");

		// Filtering database_name by the bare id matches both rows, so the name is matched by
		// part. recordsTotal counts 2.
		Map<String, Object> reply = reply(form("/dodataBaseQuery.do", "database_name", id, "order", "database_no asc"));
		List<Map<String, Object>> rows = data(reply);
		assertEquals(2, reply.get("recordsTotal"));
		// Sorted so that the checks do not depend on the order the reply uses.
		rows.sort((a, b) -> a.get("database_no").toString().compareTo(b.get("database_no").toString()));
		assertEquals("类型一", rows.get(0).get("database_type_name"));
		assertEquals("直连", rows.get(0).get("connect_type_name"));
		assertEquals("", rows.get(1).get("database_type_name"));

		assertEquals(List.of(id + "a"), query("database_no", id + "a"));
		assertEquals(List.of(id + "b"), query("database_type", id + "t2"));
		assertEquals(List.of(id + "a"), query("connect_type", id + "c1"));
		assertEquals(List.of(id + "b"), query("db_user", id + "u2"));
		assertEquals(List.of(id + "a"), query("driver_class", id + "d1"));
		// db_user filtered by the bare id matches nothing, although both users start with it, so
		// db_user must match in full.
		assertEquals(List.of(), query("db_user", id));

		// One row per page, page 2: one row comes back while recordsTotal still counts 2.
		reply = reply(form("/dodataBaseQuery.do", "database_name", id, "row4Page", "1", "nowPage", "2"));
		assertEquals(1, data(reply).size());
		assertEquals(2, reply.get("recordsTotal"));
	}

	@Test
	public void addSavesOnlyAReachableDatabase() throws Exception {
		// A database_no is sent, but the handler ignores it and stores a new 32-character number.
		Map<String, Object> reply = reply(post("/dataconfigAdd.do").param("database_no", id + "given")
				.param("database_name", id + "ok").param("url", URL).param("db_user", "root").param("db_pwd", ""));
		assertEquals("success", reply.get("flag"));
		// msg is a list of maps, each with an empty key and the message text.
		assertEquals(List.of(Map.of("", "连接成功")), reply.get("msg"));
		String no = jdbc.queryForObject("SELECT database_no FROM db_database WHERE database_name = ?", String.class,
				id + "ok");
		assertNotEquals(id + "given", no);
		assertEquals(32, no.length());

		// With the unreachable URL the reply fails with the invalid-connection message, and no row
		// is written.
		reply = reply(post("/dataconfigAdd.do").param("database_name", id + "bad").param("url", BAD_URL)
				.param("db_user", "root").param("db_pwd", ""));
		assertEquals("fail", reply.get("flag"));
		assertEquals(List.of(Map.of("", "配置连接无效,请输入正确的连接信息")), reply.get("msg"));
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM db_database WHERE database_name = ?",
				Integer.class, id + "bad"));
	}

	@Test
	public void deletesTheCheckedRows() throws Exception {
		for (String no : List.of("a", "b", "c")) {
			insert(id + no, "", "", "", "");
		}
		// Checked rows arrive as checkbox[i][database_no]. Rows a and b are named, so c must
		// survive.
		Map<String, Object> reply = reply(form("/dodataConfigDel.do", "checkbox[0][database_no]", id + "a",
				"checkbox[1][database_no]", id + "b"));
		assertEquals("success", reply.get("flag"));
		assertEquals(List.of(id + "c"), jdbc.queryForList(
				"SELECT database_no FROM db_database WHERE database_no LIKE ?", String.class, id + "%"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void modifyShowsTheRowAndSavesItWhenTheConnectionWorks() throws Exception {
		insert(id + "a", "", "", "root", "");
		insert(id + "b", "", "", "root", "");
		// The modify page's AJAX reply carries the chosen row under defmap.
		Map<String, Object> row = (Map<String, Object>) reply(form("/goModifydataconfig.do", "database_no", id + "a"))
				.get("defmap");
		assertEquals(id + "a-name", row.get("database_name"));
		assertEquals(URL, row.get("url"));

		Map<String, Object> reply = reply(form("/goModifySavedataconfig.do", "database_no", id + "a",
				"database_name", id + "renamed", "url", URL, "db_user", "root", "db_pwd", ""));
		assertEquals("success", reply.get("flag"));
		assertEquals(id + "renamed", name(id + "a"));
		// Only the row with the given database_no is renamed. Row b keeps its name.
		assertEquals(id + "b-name", name(id + "b"));

		// A failing connection check refuses the save, so the name stays as it was renamed before.
		reply = reply(form("/goModifySavedataconfig.do", "database_no", id + "a", "database_name", id + "again",
				"url", BAD_URL, "db_user", "root", "db_pwd", ""));
		assertEquals(List.of(Map.of("", "配置连接无效,请输入正确的连接信息")), reply.get("msg"));
		assertEquals(id + "renamed", name(id + "a"));
	}

	@Test
	public void rollbackTestRollsAFailedSaveBack() throws Exception {
		// With this database_name the save fails and its insert is rolled back, leaving no row.
		// With the other name below it succeeds and the row stays.
		Map<String, Object> reply = reply(form("/doRollbackTest.do", "database_no", id + "r", "database_name", "回滚"));
		assertEquals("fail", reply.get("flag"));
		assertEquals(List.of(Map.of("", "测试失败回滚")), reply.get("msg"));
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM db_database WHERE database_no = ?",
				Integer.class, id + "r"));
		assertEquals("success", reply(form("/doRollbackTest.do", "database_no", id + "r", "database_name", "保留"))
				.get("flag"));
		assertEquals("保留", name(id + "r"));
	}
}
