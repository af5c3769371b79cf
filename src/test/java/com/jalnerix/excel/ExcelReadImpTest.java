/*
 * Checks ExcelRead against workbooks built on the fly with POI in a temporary folder. The first
 * test reads whole workbooks, from a path or from a stream, into sheets of head maps and data
 * maps. The second test maps columns to fields by their expected titles through initSheet,
 * converting dates, and enum names via T_ENUM rows inserted for the test. It also checks the
 * messages left in getReturnmsg for wrong templates and bad dates, and it restores the thread
 * user's dept_type in finally.
 */
package com.jalnerix.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnerix.WebTestBase;
import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.excel.pojo.Excel;
import com.jalnerix.util.date.DateUtil;
import com.jalnerix.util.uuid.UniqueSeq;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reading .xls and .xlsx uploads into sheets of maps.
 */
public class ExcelReadImpTest extends WebTestBase {

	private static final String[] TITLES = { "名称", "开始日期", "类型" };

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void readsXlsAndXlsxWithTheFirstRowAsHeads() throws Exception {
		// Each format is read twice, once by file path and once from an open stream, so both
		// initExcel overloads are covered.
		for (String name : new String[] { "goods.xls", "goods.xlsx", "stream.xls", "stream.xlsx" }) {
			ExcelRead read = ExcelRead.getInstance();
			// Numbers are written as doubles, so the expected text shows they come back without a
			// trailing .0 or an exponent: 2 reads as 2 and 12345678901 as 12345678901.
			String file = write(name, new Object[][] { { "name", "qty" }, { "pen", 2 }, { "ink", 3.5 }, { "cap", -1.5 }, { "box", 12345678901L } });
			if (name.startsWith("stream")) {
				try (InputStream in = new FileInputStream(file)) {
					read.initExcel(in);
				}
			} else {
				read.initExcel(file);
			}
			Excel excel = read.initExcelData();
			// the second sheet holds a head row only and is left out
			assertEquals(name, 1, excel.getSheets().size());
			com.jalnerix.excel.pojo.Sheet sheet = excel.getSheets().get(0);
			assertEquals("goods", sheet.getSheetName());
			assertEquals(List.of("name", "qty"), List.copyOf(sheet.getHead().get(0).keySet()));
			assertEquals(List.of(Map.of("name", "pen", "qty", "2"), Map.of("name", "ink", "qty", "3.5"),
					Map.of("name", "cap", "qty", "-1.5"), Map.of("name", "box", "qty", "12345678901")), sheet.getData());
		}
	}

	@Test
	public void initSheetChecksHeadsAndReadsDatesAndEnumsSkippingBlankRows() throws Exception {
		String parent = "xls" + UniqueSeq.shortUUID().substring(0, 12);
		// Keeps nanoTime within int range, below a billion in size, so the three ids id to id+2
		// fit and are unlikely to clash with existing rows.
		int id = (int) (System.nanoTime() % 1000000000);
		String sql = "INSERT INTO T_ENUM (enum_id, enum_code, enum_name, dept_type, enum_parentid) VALUES (?, ?, ?, ?, ?)";
		// Two rows share the name 甲 and differ only by dept_type, so the code picked for pen shows
		// which type wins; 乙 exists only under 00.
		jdbc.update(sql, id, "A07", "甲", "07", parent);
		jdbc.update(sql, id + 1, "A00", "甲", "00", parent);
		jdbc.update(sql, id + 2, "B00", "乙", "00", parent);
		String deptType = ThreadLocalContext.get().getUser().getDept_type();
		ThreadLocalContext.get().getUser().setDept_type("07");
		try {
			String[] fields = { "name", "start_date", "kind#" + parent };
			Date feb1 = DateUtil.string2Date("2024-02-01");
			// The null row leaves row index 2 empty, and setIgnoreBlankRow skips it; pen's date is
			// text and ink's is a real date cell, yet both must come back as Date.
			String file = write("in.xlsx", new Object[][] { TITLES, { "pen", "2024-01-31", "甲" }, null,
					{ "ink", feb1, "乙" } });
			ExcelRead read = ExcelRead.getInstance();
			read.setIgnoreBlankRow(true);
			read.initExcel(file);
			List<Map<String, Object>> rows = read.initSheet(1, fields, TITLES).get("goods");
			assertTrue(read.getReturnmsg().isSuccessflag());
			// the user's department type first, then the common type 00
			assertEquals(List.of(Map.of("name", "pen", "start_date", DateUtil.string2Date("2024-01-31"), "kind", "A07"),
					Map.of("name", "ink", "start_date", feb1, "kind", "B00")), rows);

			read = ExcelRead.getInstance();
			read.initExcel(file);
			// Only the second title differs from the expected ones, and that is enough for an
			// empty row list and the template message.
			assertEquals(List.of(), read.initSheet(1, fields, new String[] { "名称", "结束日期", "类型" }).get("goods"));
			assertEquals("导入模板不正确！", read.getReturnmsg().getMsgList().get(0).getMsgCode());

			// a numeric head is read as its text, a missing one as empty
			String numbered = write("num.xls", new Object[][] { { "名称", 2024 }, { "pen", 1 } });
			read = ExcelRead.getInstance();
			read.initExcel(numbered);
			// The numeric head cell 2024 matches the title text 2024, and the numeric value 1 is
			// read as the string 1.
			assertEquals(List.of(Map.of("name", "pen", "year", "1")),
					read.initSheet(1, new String[] { "name", "year" }, new String[] { "名称", "2024" }).get("goods"));
			read = ExcelRead.getInstance();
			read.initExcel(numbered);
			// Three titles are expected but the sheet has only two heads; the missing one reads as
			// empty, so the template check fails.
			read.initSheet(1, new String[] { "name", "year", "kind" }, new String[] { "名称", "2024", "类型" });
			assertEquals("导入模板不正确！", read.getReturnmsg().getMsgList().get(0).getMsgCode());

			read = ExcelRead.getInstance();
			read.initExcel(write("bad.xls", new Object[][] { TITLES, { "pen", "2024-01-31", "甲" },
					{ "ink", "2024-13-45", "乙" } }));
			read.initSheet(1, fields, TITLES);
			// The bad date sits in the third sheet row and the second cell, counting from 1, which
			// the message reports as [3] and [2].
			assertEquals("导入失败！第[3]行第[2]个单元格日期格式不合法！", read.getReturnmsg().getMsgList().get(0).getMsgCode());
		} finally {
			ThreadLocalContext.get().getUser().setDept_type(deptType);
			jdbc.update("DELETE FROM T_ENUM WHERE enum_parentid = ?", parent);
		}
	}

	/** Writes sheet "goods" (a null row stays blank) and a head-only sheet "empty". */
	private String write(String name, Object[][] rows) throws Exception {
		Workbook book = name.endsWith(".xls") ? new HSSFWorkbook() : new XSSFWorkbook();
		CellStyle dateStyle = book.createCellStyle();
		// Without this style a Date cell would hold only its serial number, and the reader could
		// not tell it from a plain number.
		dateStyle.setDataFormat(book.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
		Sheet sheet = book.createSheet("goods");
		for (int r = 0; r < rows.length; r++) {
			// Skipping leaves a gap in the row numbers, because later rows are still created at
			// their own index r.
			if (rows[r] == null) {
				continue;
			}
			Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				Cell cell = row.createCell(c);
				Object value = rows[r][c];
				if (value instanceof Number) {
					// POI keeps numeric cell values as doubles, so any Number is widened here.
					cell.setCellValue(((Number) value).doubleValue());
				} else if (value instanceof Date) {
					cell.setCellValue((Date) value);
					cell.setCellStyle(dateStyle);
				} else {
					cell.setCellValue((String) value);
				}
			}
		}
		book.createSheet("empty").createRow(0).createCell(0).setCellValue("name");
		File file = new File(dir.getRoot(), name);
		try (OutputStream out = new FileOutputStream(file)) {
			book.write(out);
		}
		return file.getPath();
	}
}
