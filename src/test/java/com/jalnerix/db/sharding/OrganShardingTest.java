/*
 * Runs its own Spring context with sharding set to ORGAN and an extra pool, organdb, on the
 * test_organ database, then checks which database each organ's reads and writes reach. The static
 * setup runs before that context exists: over plain JDBC it writes the mappings and one marker row
 * per database, and it saves SpringContext's current context. The static teardown deletes every
 * row under the run prefix and restores that context. Tests either post requests with an organ_id
 * header and count marker rows, or switch the thread's database handle directly through
 * ShardingUtil.
 */
package com.jalnerix.db.sharding;

import static org.junit.Assert.assertEquals;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.dao.DBHandleCreator;
import com.jalnerix.db.util.ShardingUtil;
import com.jalnerix.repository.AbsModelRepository;
import com.jalnerix.spring.SpringContext;
import com.jalnerix.sys.model.Sys_Startup_Run;
import com.jalnerix.util.json.JsonUtil;
import com.jalnerix.web.BaseService;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * Organ sharding: db_sharding maps an organ (or an organ and a url) to a pool of other-datasource,
 * here "organdb" on the database test_organ of the same server.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(properties = { "spring.datasource.sharding=ORGAN",
		"spring.datasource.other-datasource.organdb.url=jdbc:mysql://127.0.0.1:3306/test_organ?useUnicode=true&characterEncoding=utf8",
		"spring.datasource.other-datasource.organdb.username=root",
		"spring.datasource.other-datasource.organdb.initial-size=1",
		"spring.datasource.other-datasource.organdb.min-idle=1",
		"spring.datasource.other-datasource.organdb.max-active=5",
		"spring.datasource.other-datasource.organdb.max-wait=10000",
		"spring.datasource.other-datasource.organdb.time-between-eviction-runs-millis=60000",
		"spring.datasource.other-datasource.organdb.min-evictable-idle-time-millis=300000",
		"spring.datasource.other-datasource.organdb.max-pool-prepared-statement-per-connection-size=20" })
@AutoConfigureMockMvc
public class OrganShardingTest {

	// A random eight-character prefix per run; every key written here starts with it, so the
	// teardown can delete by LIKE and rows from other runs are not matched.
	private static final String RUN = "o" + UUID.randomUUID().toString().substring(0, 8);
	/** mapped to organdb */
	private static final String ORGAN = RUN + "a";
	/** mapped to the default pool, and with the url /doSysStartQuery.do to organdb */
	private static final String ORGAN_URL = RUN + "b";
	/** not mapped */
	private static final String NO_ORGAN = RUN + "c";
	/** sys_startup_run rows (by class_name) in test_organ and in test */
	private static final String IN_ORGAN = RUN + "-organ";
	private static final String IN_DEFAULT = RUN + "-default";

	/** The context that SpringContext held before this one started (other tests' shared context). */
	private static ApplicationContext previous;

	@Autowired
	private MockMvc mvc;

	@Autowired
	@Qualifier("defaultJdbcTemplate")
	private JdbcTemplate jdbc;

	@Autowired
	private AbsModelRepository repo;

	// Opens a fresh DriverManager connection to the test database on each call, because the static
	// setup and teardown run outside the Spring context and cannot use its pools; the statements
	// run in the given order on that one connection.
	private static void sql(String... statements) throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "");
				Statement statement = connection.createStatement()) {
			for (String sql : statements) {
				statement.execute(sql);
			}
		}
	}

	@BeforeClass
	public static void createOrganDatabaseAndMapping() throws Exception {
		// Read through reflection in the static setup, before this class's context is built, so
		// the teardown can hand the earlier context back.
		Field context = SpringContext.class.getDeclaredField("context");
		context.setAccessible(true);
		previous = (ApplicationContext) context.get(null);
		// The mapping rows: s1 sends ORGAN to organdb, s2 sends ORGAN_URL to the default
		// dataSource, and s3, whose up_shard is s2, sends that organ's /doSysStartQuery.do
		// requests to organdb. The two marker rows give each database one class_name that the
		// other lacks.
		sql("CREATE DATABASE IF NOT EXISTS test_organ",
				"CREATE TABLE IF NOT EXISTS test_organ.sys_startup_run LIKE test.sys_startup_run",
				"INSERT INTO test_organ.sys_startup_run (serno, class_name) VALUES ('" + RUN + "1', '" + IN_ORGAN + "')",
				"INSERT INTO test.sys_startup_run (serno, class_name) VALUES ('" + RUN + "0', '" + IN_DEFAULT + "')",
				"INSERT INTO db_database (serno, database_no, database_name) VALUES ('" + RUN + "d1', 'organdb', 'organ'),"
						+ " ('" + RUN + "d0', 'dataSource', 'default')",
				"INSERT INTO db_sharding (serno, shard_no, shard_code, up_shard, database_no, crt_date) VALUES"
						+ " ('" + RUN + "s1', '" + RUN + "s1', '" + ORGAN + "', NULL, 'organdb', '2000-01-02'),"
						+ " ('" + RUN + "s2', '" + RUN + "s2', '" + ORGAN_URL + "', NULL, 'dataSource', '2000-01-02'),"
						+ " ('" + RUN + "s3', '" + RUN + "s3', '/doSysStartQuery.do', '" + RUN + "s2', 'organdb', '2000-01-02')");
		// more mappings than a page of rows, read before these
		for (int i = 0; i < 10; i++) {
			// Each filler row maps its own code to dataSource and carries the run prefix in serno,
			// so the teardown's LIKE delete removes it too.
			sql("INSERT INTO db_sharding (serno, shard_code, database_no, crt_date) VALUES ('" + RUN + "f" + i + "', '" + RUN + "f" + i
					+ "', 'dataSource', '2000-01-01')");
		}
	}

	@AfterClass
	public static void dropMappingAndRestoreContext() throws Exception {
		sql("DELETE FROM db_sharding WHERE serno LIKE '" + RUN + "%'", "DELETE FROM db_database WHERE serno LIKE '" + RUN + "%'",
				"DELETE FROM test.sys_startup_run WHERE class_name LIKE '" + RUN + "%'",
				"DELETE FROM test_organ.sys_startup_run WHERE class_name LIKE '" + RUN + "%'");
		// The context is restored only when one existed before; with none there is nothing to hand
		// back.
		if (previous != null) {
			new SpringContext().setApplicationContext(previous);
		}
	}

	/** The number of rows that a query request of the organ finds by class_name. */
	private int found(String organ, String className) throws Exception {
		// Asserting the success flag first keeps a failed request from passing as zero rows found.
		Map<String, Object> reply = request(organ, "/doSysStartQuery.do", Map.of("rqstType", "AJAX", "class_name", className));
		assertEquals("success", reply.get("flag"));
		return ((List<?>) reply.get("data")).size();
	}

	private void add(String organ, String className) throws Exception {
		request(organ, "/sysStartconfigAdd.do", Map.of("rqstType", "AJAX", "class_name", className, "class_memo", "sharding",
				"display_order", 1));
	}

	private Map<String, Object> request(String organ, String path, Map<String, Object> body) throws Exception {
		return JsonUtil.json2Map(mvc.perform(MockMvcRequestBuilders.post(path).header("organ_id", organ)
				.contentType(MediaType.APPLICATION_JSON).content(JsonUtil.toJson(body))).andReturn().getResponse().getContentAsString());
	}

	// Uses the default pool with schema-qualified table names, so it counts rows in either
	// database whatever the organ mapping.
	private int count(String table, String className) {
		return jdbc.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE class_name = ?", Integer.class, className);
	}

	@Test
	public void anOrganReadsAndWritesItsDatabaseAndAnUnmappedOrganTheDefault() throws Exception {
		// ORGAN sees only the test_organ marker, and NO_ORGAN, which has no mapping, sees only the
		// default one.
		assertEquals(1, found(ORGAN, IN_ORGAN));
		assertEquals(0, found(ORGAN, IN_DEFAULT));
		assertEquals(1, found(NO_ORGAN, IN_DEFAULT));
		assertEquals(0, found(NO_ORGAN, IN_ORGAN));

		// Writes follow the same routing: the add by ORGAN lands only in test_organ, and the add
		// by NO_ORGAN only in test.
		add(ORGAN, RUN + "-w1");
		assertEquals(1, count("test_organ.sys_startup_run", RUN + "-w1"));
		assertEquals(0, count("test.sys_startup_run", RUN + "-w1"));
		add(NO_ORGAN, RUN + "-w2");
		assertEquals(0, count("test_organ.sys_startup_run", RUN + "-w2"));
		assertEquals(1, count("test.sys_startup_run", RUN + "-w2"));
	}

	@Test
	public void anOrganAndUrlMappingOverridesTheOrgansOwn() throws Exception {
		// The query URL matches s3 under s2, so ORGAN_URL reads organdb even though its own
		// mapping is the default pool.
		assertEquals(1, found(ORGAN_URL, IN_ORGAN));
		assertEquals(0, found(ORGAN_URL, IN_DEFAULT));
		// The add URL has no child mapping under s2, so the write falls back to s2 and lands in
		// the default database.
		add(ORGAN_URL, RUN + "-w3");
		assertEquals(1, count("test.sys_startup_run", RUN + "-w3"));
		assertEquals(0, count("test_organ.sys_startup_run", RUN + "-w3"));
	}

	@Test
	public void aServiceSwitchesToTheOrgansDatabaseAndBack() {
		Sys_Startup_Run organRow = new Sys_Startup_Run();
		String sql = "SELECT class_name FROM sys_startup_run WHERE class_name = ?";
		try {
			// Switches the current thread's handle to organdb; both the BaseService handle and the
			// repository follow it, so the marker is found both ways.
			ShardingUtil.initShardingDBHandle(ORGAN);
			assertEquals(IN_ORGAN, new BaseService().dbHandle().query(DBHandleCreator.getInstance().getQuerySql(sql, IN_ORGAN)).get("class_name"));
			organRow.where().addEq(Sys_Startup_Run.Field.class_name, IN_ORGAN);
			assertEquals(1, repo.findAll(organRow, false).size());

			ShardingUtil.defaultDataBase();
			// After defaultDataBase the same query yields an empty row map, and the repository
			// then finds only the default marker.
			assertEquals(0, new BaseService().dbHandle().query(DBHandleCreator.getInstance().getQuerySql(sql, IN_ORGAN)).size());
			organRow.where().addEq(Sys_Startup_Run.Field.class_name, IN_ORGAN);
			assertEquals(0, repo.findAll(organRow, false).size());
			organRow.where().addEq(Sys_Startup_Run.Field.class_name, IN_DEFAULT);
			assertEquals(1, repo.findAll(organRow, false).size());
		} finally {
			// Clears the thread-local state so the organdb switch cannot leak into later tests on
			// this thread.
			ThreadLocalContext.remove();
		}
	}
}
