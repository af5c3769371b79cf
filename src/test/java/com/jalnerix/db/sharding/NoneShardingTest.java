/*
 * Checks that with sharding left at NONE, a request from an organ that db_sharding maps to organdb
 * is still answered from the default database. One random key serves as the mapping code, the row
 * serno, the class_name and the organ_id, so the single row found must be the one inserted into
 * the default sys_startup_run.
 */
package com.jalnerix.db.sharding;

import static org.junit.Assert.assertEquals;

import com.jalnerix.WebTestBase;
import com.jalnerix.util.json.JsonUtil;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * With spring.datasource.sharding NONE (the default), a mapped organ's request stays on the default pool.
 */
public class NoneShardingTest extends WebTestBase {

	@Test
	public void aMappedOrgansRequestReadsTheDefaultDatabase() throws Exception {
		String run = "n" + UUID.randomUUID().toString().substring(0, 8);
		// Only the default table gets a marker row, so finding exactly one row shows the mapping
		// was ignored; the finally block removes both rows even when the assertion fails.
		jdbc.update("INSERT INTO db_sharding (serno, shard_no, shard_code, database_no) VALUES (?, ?, ?, 'organdb')", run, run, run);
		jdbc.update("INSERT INTO sys_startup_run (serno, class_name) VALUES (?, ?)", run, run);
		try {
			Map<String, Object> reply = reply(MockMvcRequestBuilders.post("/doSysStartQuery.do").header("organ_id", run)
					.contentType(MediaType.APPLICATION_JSON).content(JsonUtil.toJson(Map.of("rqstType", "AJAX", "class_name", run))));
			assertEquals(1, ((List<?>) reply.get("data")).size());
		} finally {
			jdbc.update("DELETE FROM db_sharding WHERE serno = ?", run);
			jdbc.update("DELETE FROM sys_startup_run WHERE serno = ?", run);
		}
	}
}
