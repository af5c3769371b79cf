/*
 * Exercises WebTestBase's helpers on an app-owned table. backup comes first, then initDb loads an
 * XML file or a generated xls sheet, dataSetEquals and tableEquals compare, and rollback must
 * restore the row that was kept before backup. The second test calls a controller method directly
 * with initRequest and initResponse, reads its Return through wrapperReturn, and covers
 * AssertUtil's map and list checks. The xls is written beside this class, and both it and the xml
 * of the same name are removed in finally.
 */
package com.jalnerix.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.jalnerix.WebTestBase;
import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.db.module.controller.SysStartTaskController;
import com.jalnerix.msg.Return;
import com.jalnerix.test.util.AssertUtil;
import com.jalnerix.util.uuid.UniqueSeq;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.dbunit.dataset.ITable;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The test helper as an app's test uses it: data files next to the test class, an app's own table
 * (t_helper_demo), and a controller called with mock requests.
 */
public class TestHelperTest extends WebTestBase {

	@Autowired
	private SysStartTaskController controller;

	@Test
	public void initsComparesAndRollsBackAnAppsTable() throws Exception {
		// Data files are looked up by name next to the test class, so the generated sheet is
		// written into this source folder.
		String dir = System.getProperty("user.dir") + "/src/test/java/com/jalnerix/test/";
		File xls = new File(dir + "TestHelperTest_xls.xls");
		File xml = new File(dir + "TestHelperTest_xls.xml");
		try (HSSFWorkbook book = new HSSFWorkbook(); OutputStream out = new FileOutputStream(xls)) {
			Sheet sheet = book.createSheet("t_helper_demo");
			// The first row holds the column names. Every value is written as a text cell, qty
			// included.
			Object[][] rows = { { "name", "qty" }, { "cup", 4 }, { "mug", 5 } };
			for (int r = 0; r < rows.length; r++) {
				sheet.createRow(r).createCell(0).setCellValue((String) rows[r][0]);
				sheet.getRow(r).createCell(1).setCellValue(String.valueOf(rows[r][1]));
			}
			book.write(out);
		}
		// Start from one known row so that rollback can be checked against it.
		jdbc.update("DELETE FROM t_helper_demo");
		jdbc.update("INSERT INTO t_helper_demo (serno, name, qty) VALUES ('kept', 'kept', 9)");
		// Must come before initDb, which replaces the table's rows, as the whole-table comparison
		// that follows shows.
		backup("t_helper_demo");
		try {
			initDb("TestHelperTest.xml");
			dataSetEquals(getDataSet("TestHelperTest.xml"), queryData("t_helper_demo"));
			// A query that picks no loaded rows must fail the comparison, so a match is not
			// reached trivially.
			assertThrows(AssertionError.class, () -> dataSetEquals(getDataSet("TestHelperTest.xml"),
					queryData("select * from t_helper_demo where qty = 2")));

			initDb("TestHelperTest_xls.xls");
			// Ordering by qty makes row 0 cup and row 1 mug.
			ITable loaded = queryData("select * from t_helper_demo order by qty").getTable("t_helper_demo");
			tableEquals(getDataSet("TestHelperTest_xls.xml").getTable("t_helper_demo"), loaded);
			// crt_user comes out as testHelper, although the sheet has no such column.
			assertEquals(List.of("cup", "mug", "testHelper"),
					List.of(loaded.getValue(0, "name"), loaded.getValue(1, "name"), loaded.getValue(1, "crt_user")));
		} finally {
			// Runs even when an assertion fails, so the table goes back to what backup saved.
			rollback();
			xls.delete();
			xml.delete();
		}
		// Only the kept row remains, with its original qty.
		assertEquals(List.of(Map.of("serno", "kept", "qty", 9)), jdbc.queryForList("SELECT serno, qty FROM t_helper_demo"));
		jdbc.update("DELETE FROM t_helper_demo");
	}

	@Test
	public void wrapsRepliesOfAControllerCalledWithMockRequests() throws Exception {
		String name = "helper" + UniqueSeq.shortUUID().substring(0, 12);
		try {
			Map<String, Object> form = Map.of("class_name", name, "class_memo", "demo", "display_order", 3);
			// Calls the method directly rather than through MockMvc. Here the Return is taken from
			// the returned value.
			Return added = wrapperReturn(controller.sysStartconfigAdd(initRequest(form), initResponse()));
			assertTrue(added.isSuccessflag());

			MockHttpServletResponse response = initResponse();
			// This query writes its reply into the response and returns null, so wrapperReturn
			// reads it from the response instead.
			assertNull(controller.doSysStartQuery(initRequest("{\"class_name\":\"" + name + "\"}"), response));
			List<Map<String, Object>> rows = wrapperReturn(response).getDataList();
			assertEquals(1, rows.size());
			Map<String, Object> row = new HashMap<>(rows.get(0));
			// Columns such as serno and the dates vary, so only the three form fields are
			// compared.
			row.keySet().retainAll(Set.of("class_name", "class_memo", "display_order"));
			AssertUtil.assertMap(Map.of("class_name", name, "class_memo", "demo", "display_order", 3), row);
			assertThrows(AssertionError.class, () -> AssertUtil
					.assertMap(Map.of("class_name", name, "class_memo", "demo", "display_order", 4), row));
			// each actual element answers one expected element only
			assertThrows(AssertionError.class, () -> AssertUtil.assertList(List.of("a", "a"), List.of("a", "b")));
		} finally {
			// Clears the request type left on this thread's context, so later tests on the same
			// thread start without it.
			ThreadLocalContext.get().setRqstType("");
			jdbc.update("DELETE FROM sys_startup_run WHERE class_name = ?", name);
		}
	}
}
