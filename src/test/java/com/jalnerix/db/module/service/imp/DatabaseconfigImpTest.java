package com.jalnerix.db.module.service.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalnerix.WebTestBase;
import com.jalnerix.db.model.Db_Database;
import com.jalnerix.db.module.service.IDatabaseconfigService;
import com.jalnerix.msg.exception.BusinessException;
import com.jalnerix.util.uuid.UniqueSeq;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A service method of spring.transaction.expression that fails after saving rolls its save back.
 */
public class DatabaseconfigImpTest extends WebTestBase {

	@Autowired
	private IDatabaseconfigService service;

	@Test
	public void failedCallRollsItsSaveBack() {
		String no = UniqueSeq.shortUUID();
		try {
			try {
				service.testRollback(database(no, "回滚"));
				fail();
			} catch (BusinessException e) {
				assertEquals("测试失败回滚", e.getMessage());
			}
			assertEquals(0, count(no));
			service.testRollback(database(no, "保留"));
			assertEquals(1, count(no));
		} finally {
			jdbc.update("DELETE FROM db_database WHERE database_no = ?", no);
		}
	}

	private Db_Database database(String no, String name) {
		Db_Database db = new Db_Database();
		db.setDatabaseNo(no);
		db.setDatabaseName(name);
		return db;
	}

	private int count(String no) {
		return jdbc.queryForObject("SELECT COUNT(*) FROM db_database WHERE database_no = ?", Integer.class, no);
	}
}
