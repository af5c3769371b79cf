/*
 * Posts JSON to /downloadExcel.do and reads the reply as an HSSF workbook. The body names the
 * download service, the file name and the sheets with their rows. download checks the attachment
 * header and parses the bytes, and assertRow checks one data row's values and lock state. The
 * tests cover two full sheets, a row with a missing value and an unknown field, and a bean method
 * the endpoint refuses to call.
 */
package com.jalnerix.spring.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.jalnerix.WebTestBase;
import com.jalnerix.util.json.JsonUtil;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * /downloadExcel.do: the Excel of the named download service as an .xls attachment, its sheets
 * holding the heads and rows, locked but for the columns named not locked.
 */
public class ExcelViewTest extends WebTestBase {

	private HSSFWorkbook download(String name, Object sheets) throws Exception {
		Map<String, Object> body = Map.of("downloadService", "testExcelService.export", "name", name, "sheets", sheets);
		MockHttpServletResponse response = mvc.perform(post("/downloadExcel.do").contentType(MediaType.APPLICATION_JSON)
				.content(JsonUtil.toJson(body))).andReturn().getResponse();
		// The file name is URL-encoded, so a non-ASCII name such as the one used below survives
		// the header.
		assertEquals("attachment; filename=" + URLEncoder.encode(name, "UTF-8"), response.getHeader("Content-Disposition"));
		return new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray()));
	}

	private static void assertRow(Row row, Object code, Object amount) {
		Cell codeCell = row.getCell(0);
		Cell amountCell = row.getCell(1);
		assertEquals(code, codeCell.getStringCellValue());
		// A Double is compared with the numeric cell value and anything else with the cell's text,
		// so a blank amount reads as the empty string.
		assertEquals(amount, amount instanceof Double ? (Object) amountCell.getNumericCellValue() : amountCell.getStringCellValue());
		// Code cells are locked and amount cells are not.
		assertTrue(codeCell.getCellStyle().getLocked());
		assertFalse(amountCell.getCellStyle().getLocked());
	}

	@Test
	public void writesSheetsWithHeadsRowsAndLocks() throws Exception {
		List<Object> sheets = List.of(
				Map.of("name", "汇总", "rows", List.of(Map.of("code", "A1", "amount", 1.5), Map.of("code", "A2", "amount", 2.0))),
				Map.of("name", "明细", "rows", List.of(Map.of("code", "B1", "amount", 3.25), Map.of("code", "B2", "amount", 4.0))));
		HSSFWorkbook book = download("月报.xls", sheets);
		assertEquals(2, book.getNumberOfSheets());
		String[][] codes = { { "A1", "A2" }, { "B1", "B2" } };
		double[][] amounts = { { 1.5, 2.0 }, { 3.25, 4.0 } };
		String[] names = { "汇总", "明细" };
		for (int s = 0; s < 2; s++) {
			HSSFSheet sheet = book.getSheetAt(s);
			assertEquals(names[s], sheet.getSheetName());
			// Lock flags only take effect on a protected sheet.
			assertTrue(sheet.getProtect());
			assertEquals("编号", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals("金额", sheet.getRow(0).getCell(1).getStringCellValue());
			// Head cells stay locked even in the unlocked amount column.
			assertTrue(sheet.getRow(0).getCell(1).getCellStyle().getLocked());
			for (int r = 0; r < 2; r++) {
				assertRow(sheet.getRow(r + 1), codes[s][r], amounts[s][r]);
			}
			// Index 2 means a head row plus two data rows, nothing more.
			assertEquals(2, sheet.getLastRowNum());
		}
	}

	@Test
	public void leavesMissingValueBlankAndIgnoresUnknownField() throws Exception {
		// No amount, and a field the sheet has no column for.
		Map<String, Object> gap = new HashMap<>(Map.of("code", "C1", "other", "x"));
		HSSFWorkbook book = download("gap.xls", List.of(Map.of("name", "S", "rows", List.of(gap))));
		Row row = book.getSheet("S").getRow(1);
		assertRow(row, "C1", "");
		// One past the last cell index, so 2 means the unknown field was written nowhere.
		assertEquals(2, row.getLastCellNum());
	}

	@Test
	public void callsNoBeanMethodThatAnswersNoReturnMsg() throws Exception {
		String id = "t20x" + System.nanoTime();
		jdbc.update("INSERT INTO sys_startup_run (serno, startup_no, class_name) VALUES (?, ?, 'x')", id, id);
		try {
			Map<String, Object> body = Map.of("downloadService", "sysStartTsskImp.delSysStartConfig", "checkbox", List.of(Map.of("startup_no", id)));
			Map<String, Object> reply = JsonUtil.json2Map(mvc.perform(post("/downloadExcel.do").contentType(MediaType.APPLICATION_JSON)
					.content(JsonUtil.toJson(body))).andReturn().getResponse().getContentAsString());
			// The endpoint answers fail, and the row the body names is still there, so the method
			// never ran.
			assertEquals("fail", reply.get("flag"));
			assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM sys_startup_run WHERE serno = ?", Integer.class, id));
		} finally {
			jdbc.update("DELETE FROM sys_startup_run WHERE serno = ?", id);
		}
	}
}
