/*
 * Runs hand-written SQL through DBHandleable: inserts, a batch insert, an update and queries via
 * BaseService's handle, then paged queries and a calc query. Statements come from DBHandleCreator
 * as UpdateSqlable or QuerySqlable, with positional parameters added in order. Paged queries read
 * the order and page size from the thread context's PageCount, while the calc query carries its
 * own order. setUp clears the context's handle and paging so each test starts without them.
 */
package com.jalnerix.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.jalnerix.WebTestBase;
import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.context.pojo.PageCount;
import com.jalnerix.repository.Test_Repo;
import com.jalnerix.web.BaseService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The SQL handle (DBHandleable) that services reach through BaseService.dbHandle() or DBHandleCreator.
 */
public class DBHandleTest extends WebTestBase {

	private static final String RUN = "h" + UUID.randomUUID().toString().substring(0, 8);

	private DBHandleCreator creator;

	@Before
	public void setUp() {
		jdbc.execute(Test_Repo.DDL);
		creator = DBHandleCreator.getInstance();
		// Drops any handle an earlier test left in this thread's context.
		ThreadLocalContext.get().setDbHandleable(null);
		ThreadLocalContext.get().setPageCount(new PageCount());
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM test_repo WHERE tag = ?", RUN);
	}

	private static List<Object> qty(List<Map<String, Object>> rows) {
		return rows.stream().map(r -> r.get("qty")).collect(Collectors.toList());
	}

	@Test
	public void updatesAndQueriesThroughTheServiceHandle() {
		DBHandleable handle = new BaseService().dbHandle();
		UpdateSqlable insert = creator.getUpdateSql();
		insert.setSql("INSERT INTO test_repo (serno, tag, name, qty) VALUES (?, ?, ?, ?)");
		insert.add(RUN + "1");
		insert.add(RUN);
		insert.add("apple");
		insert.add(1);
		// update returns the number of rows changed.
		assertEquals(1, handle.update(insert));
		insert.setSql("INSERT INTO test_repo (serno, tag, name, qty) VALUES (?, ?, ?, ?)");
		// The batch reports 3, one for each parameter array given.
		assertEquals(3, handle.updateBatch(insert, Arrays.asList(new Object[] { RUN + "2", RUN, "banana", 5 },
				new Object[] { RUN + "3", RUN, "cherry", 10 }, new Object[] { RUN + "4", RUN, "date", 7 })));
		UpdateSqlable update = creator.getUpdateSql();
		update.setSql("UPDATE test_repo SET name = ? WHERE serno = ?");
		update.add("apricot");
		update.add(RUN + "1");
		assertEquals(1, handle.update(update));

		assertEquals("apricot", handle.query(creator.getQuerySql("SELECT name FROM test_repo WHERE tag = ? AND qty = ?", RUN, 1)).get("name"));
		// When no row matches, query gives an empty map and not null.
		assertEquals(0, handle.query(creator.getQuerySql("SELECT name FROM test_repo WHERE tag = ? AND qty = ?", RUN, 2)).size());
		// a named pool reads the same database
		assertEquals("apricot", creator.getDBHandle("dataSource")
				.query(creator.getQuerySql("SELECT name FROM test_repo WHERE serno = ?", RUN + "1")).get("name"));
	}

	@Test
	public void pagesInThePageOrderOrCalculatesOverAllRows() {
		jdbc.update("INSERT INTO test_repo (serno, tag, qty) VALUES (?, ?, 1), (?, ?, 5), (?, ?, 10), (?, ?, 7)",
				RUN + "1", RUN, RUN + "2", RUN, RUN + "3", RUN, RUN + "4", RUN);
		DBHandleable handle = creator.getDBHandle();
		PageCount page = ThreadLocalContext.get().getPageCount();
		page.setRows4Page(3);
		page.setNowPage(1);
		page.setOrderBy("qty desc");
		// Page 1 of 3 rows in the PageCount's order, qty desc, gives 10, 7, 5, and allRows is set
		// to the full count of 4.
		assertEquals(Arrays.asList(10, 7, 5), qty(handle.queryList(creator.getQuerySql("SELECT qty FROM test_repo WHERE tag = ?", RUN))));
		assertEquals(Integer.valueOf(4), page.getAllRows());

		// An order clause holding a semicolon and a second statement is refused with a
		// RuntimeException before the query runs.
		page.setOrderBy("qty; DELETE FROM test_repo");
		assertThrows(RuntimeException.class, () -> handle.queryList(creator.getQuerySql("SELECT qty FROM test_repo WHERE tag = ?", RUN)));

		// The calc query takes its own order and ignores the page size still set to 3, so all 4
		// rows come back in ascending order.
		QuerySqlable calc = creator.getQuerySql4Calc();
		calc.setSql("SELECT qty FROM test_repo WHERE tag = ?");
		calc.add(RUN);
		calc.setOrderBy("qty");
		assertEquals(Arrays.asList(1, 5, 7, 10), qty(handle.queryList(calc)));
	}
}
