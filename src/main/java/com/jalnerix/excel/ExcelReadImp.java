/*
 * Loads a spreadsheet workbook with Apache POI and turns its sheets into lists of row maps keyed
 * by caller-supplied column titles. One of the initExcel methods must run first, because every
 * reader uses the workBook field it fills. initExcelData takes its titles from each sheet's first
 * row, while the initSheet methods take them from the caller, check the header row against the
 * expected labels and store each sheet's rows in excelMap under the sheet name. Each row goes
 * through initRowData, which converts cells with initCellData, parses date columns, looks up enum
 * codes in the database and records problems in returnmsg.
 */
package com.jalnerix.excel;

import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.dao.DBHandleCreator;
import com.jalnerix.dao.DBHandleable;
import com.jalnerix.dao.QuerySqlable;
import com.jalnerix.excel.pojo.Excel;
import com.jalnerix.log.Ulog;
import com.jalnerix.msg.Return;
import com.jalnerix.msg.pojo.Message;
import com.jalnerix.util.date.DateUtil;
import com.jalnerix.util.string.StrUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelReadImp extends ExcelRead {

	/**
	 * Null until initExcel runs; every other method reads from it.
	 */
	private Workbook workBook = null;

	/**
	 * Keeps sheets in insertion order and accumulates across initSheet calls, so reading a second
	 * workbook keeps earlier entries unless their sheet names repeat.
	 */
	private Map<String, List<Map<String, Object>>> excelMap = new LinkedHashMap<String, List<Map<String, Object>>>();

	private boolean ignoreBlankRow = false;

	/**
	 * Hold the sheet and row of the latest read and are overwritten by each call.
	 */
	private Sheet sheet = null;
	private Row oneRow = null;
	/**
	 * Number of leading rows treated as header; with the default 1, data starts at row index 1.
	 */
	private int headNum = 1;
	/**
	 * Collects failure messages from a template mismatch, an empty result or an invalid date;
	 * callers check it after reading.
	 */
	private Return returnmsg = new Return();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalnerix.excel.ExcelRead#initExcel(java.lang.String)
	 */
	@Override
	public void initExcel(String filePath) {
		try {
			// The choice rests only on the file extension, so any other extension is opened as the
			// newer xlsx format.
			if (filePath.endsWith(".xls")) {
				POIFSFileSystem fs;
				fs = new POIFSFileSystem(new FileInputStream(filePath));
				workBook = new HSSFWorkbook(fs);
			} else {
				workBook = new XSSFWorkbook(filePath);
			}
		} catch (IOException e) {
			Ulog.error(e);
			throw new RuntimeException(e);
		}

	}

	@Override
	public void initExcel(InputStream in) {
		try {
			in = FileMagic.prepareToCheckMagic(in);
			if (FileMagic.valueOf(in) == FileMagic.OOXML) {// xlsx
				workBook = new XSSFWorkbook(in);
				return;
			}
			// Anything not recognised as OOXML is opened as the older binary format.
			POIFSFileSystem fs = new POIFSFileSystem(in);
			workBook = new HSSFWorkbook(fs);
		} catch (IOException e) {
			Ulog.error(e);
			throw new RuntimeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalnerix.excel.ExcelRead#initExcelData()
	 */
	@Override
	public Excel initExcelData() {
		List<String> list = new ArrayList<String>();

		Excel excel = Excel.getInstance();
		Sheet _sheet = null;
		Row fstRow = null;
		Iterator<Cell> cellIt = null;
		Cell aCell = null;

		for (int i = 0; i < workBook.getNumberOfSheets(); i++) {
			_sheet = workBook.getSheetAt(i);
			// Sheets holding only a header row, or nothing, are left out of the result.
			if (_sheet.getPhysicalNumberOfRows() > 1) {
				list.clear();
				com.jalnerix.excel.pojo.Sheet sheet = com.jalnerix.excel.pojo.Sheet.getInstance();
				sheet.setSheetName(_sheet.getSheetName());
				fstRow = workBook.getSheetAt(i).getRow(0);
				cellIt = fstRow.iterator();
				while (cellIt.hasNext()) {
					aCell = cellIt.next();

					if (null == aCell) {
						continue;
					}
					// Each trimmed header text serves as both field key and expected label, so the
					// header check in initSheetData compares the row against itself.
					String cellData = StrUtil.trimStr(initCellData(aCell));
					sheet.addHead(cellData, cellData);
					list.add(cellData);
				}
				// The String[] argument selects the map-building overload of initSheetData.
				sheet.setData(initSheetData(i, list.toArray(new String[] {}), list.toArray(new String[] {})));
				excel.addSheets(sheet);

			}
		}

		return excel;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalnerix.excel.ExcelRead#initSheet(java.lang.Object, java.lang.String[], java.lang.String[])
	 */
	@Override
	public Map<String, List<Map<String, Object>>> initSheet(Object object, String[] titles, String[] chTitle) {

		Ulog.debug("共[" + workBook.getNumberOfSheets() + "]个Sheet");
		for (int i = 0; i < workBook.getNumberOfSheets(); i++) {
			Ulog.debug("第[" + (i + 1) + "]个Sheet");
			excelMap.put(workBook.getSheetName(i), initSheetData(i, titles, chTitle));
		}
		return excelMap;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalnerix.excel.ExcelRead#initSheet(int, java.lang.String[], java.lang.String[])
	 */
	@Override
	public Map<String, List<Map<String, Object>>> initSheet(int sheetNum, String[] titles, String[] chTitle) {

		Ulog.debug("共[" + workBook.getNumberOfSheets() + "]个Sheet");
		// sheetNum is 1-based: a value of 1 reads the sheet at index 0.
		if ((sheetNum - 1) < workBook.getNumberOfSheets()) {
			Ulog.debug("第[" + sheetNum + "]个Sheet");
			excelMap.put(workBook.getSheetName(sheetNum - 1), initSheetData(sheetNum - 1, titles, chTitle));
		}
		return excelMap;
	}

	/**
	 * Builds one fresh instance of obj's runtime class per data row by reflection and keeps it
	 * when initRowData accepts the row; row skipping follows the same scheme as the map-building
	 * overload.
	 */
	private List<Object> initSheetData(int sheetNum, String[] titles, Object obj) {

		List<Object> list = new ArrayList<Object>();
		Object aObject = null;

		sheet = workBook.getSheetAt(sheetNum);
		if (sheet == null) {
			return list;
		}
		int rows = sheet.getPhysicalNumberOfRows();
		if (rows <= 0) {
			return list;
		}

		// i counts rows up to the physical row count, while j is the actual row index and runs
		// ahead of i when blank rows are skipped.
		for (int i = 0, j = 0; i < rows;) {

			// 跳过表头
			if (i < headNum) {
				i++;
				j++;
				continue;
			}

			Ulog.debug("第[" + (i + 1) + "]行");
			oneRow = sheet.getRow(i == j ? i : j);

			while (oneRow == null || StrUtil.isNull(oneRow.getCell(0))) {
				if ((ignoreBlankRow) && j <= rows) {
					j++;
					oneRow = sheet.getRow(j);
				} else {
					break;
				}
			}
			i++;
			j++;

			if (oneRow != null) {
				try {
					aObject = Class.forName(obj.getClass().getName()).newInstance();
					if (initRowData(oneRow, aObject, titles)) {
						list.add(aObject);
					}
				} catch (Exception e) {
					Ulog.error(e);
				}
			}

		}
		return list;
	}

	/**
	 * Returns one map per data row after checking that every header row matches chTitle position
	 * by position.
	 */
	private List<Map<String, Object>> initSheetData(int sheetNum, String[] titles, String[] chTitle) {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> aObject = null;

		sheet = workBook.getSheetAt(sheetNum);
		if (sheet == null) {
			return list;
		}
		int rows = sheet.getPhysicalNumberOfRows();
		if (rows <= 0) {
			return list;
		}

		// i counts rows against getPhysicalNumberOfRows, which leaves missing rows out, while j is
		// the row index read. Example with headNum 1 and existing rows 0, 1, 3, 4: rows is 4; i=1
		// reads row 1; i=2 finds row 2 missing and, with ignoreBlankRow, moves j on to row 3; i=3
		// then reads row 4.
		for (int i = 0, j = 0; i < rows;) {

			// 读取表头
			if (i < headNum) {
				oneRow = sheet.getRow(i);

				// Every header row is compared against the same chTitle; a mismatch stops reading
				// and returns the list as it stands.
				for (int y = 0; y < chTitle.length; y++) {
					String headText = new DataFormatter().formatCellValue(oneRow.getCell(y));// 空单元格为""，数字按显示的文本
					Ulog.debug("||" + chTitle[y] + "||" + oneRow.getCell(y) + "||" + chTitle[y].equals(headText));
					if (!chTitle[y].equals(headText)) {
						returnmsg.setFailMsg(new Message("导入模板不正确！"));
						return list;
					}
				}

				i++;
				j++;
				continue;
			}

			Ulog.debug("第[" + (i + 1) + "]行");
			oneRow = sheet.getRow(i == j ? i : j);

			// Without ignoreBlankRow the loop breaks at once, so a present row whose first cell is
			// blank is still read, while a missing row is passed over.
			while (oneRow == null || StrUtil.isNull(oneRow.getCell(0))) {
				if ((ignoreBlankRow) && j <= rows) {
					j++;
					oneRow = sheet.getRow(j);
				} else {
					break;
				}
			}
			i++;
			j++;

			if (oneRow != null) {
				try {
					aObject = new HashMap<String, Object>();
					// i has already been advanced, so rownum is the 0-based row plus 2; for the
					// first data row i becomes 2, rownum is 3 and error messages report row 2.
					if (initRowData(oneRow, aObject, titles, (i + 1))) {
						list.add(aObject);
					}
				} catch (Exception e) {
					Ulog.error(e);
				}
			}

		}

		// Also reached when every row was rejected, not just when the sheet has no data rows.
		if (list.size() == 0) {
			returnmsg.setFailMsg(new Message("请添加完数据再进行导入！"));
		}
		return list;
	}

	/**
	 * @param aRow
	 * @param aObject
	 * @param titles
	 * @return
	 */
	private boolean initRowData(Row aRow, Object aObject, String[] titles) {

		Cell cell = null;
		int cells = titles.length;
		Object obj = null;

		for (int i = 0; i < cells; i++) {
			Ulog.debug("第[" + (i + 1) + "]个单元格");
			cell = aRow.getCell(i);
			if (null != cell) {
				obj = initCellData(cell);
				if (ignoreBlankRow && (i == 0) && "".equals(obj)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Fills aObject with one entry per title, matching titles to cells by column index. It returns
	 * false only for a blank first cell when ignoreBlankRow is set; an invalid date sets a failure
	 * message but the row is still kept, without that key. Exceptions, such as a non-String value
	 * cast in an enum column, reach initSheetData, which logs them and drops the row.
	 */
	private boolean initRowData(Row aRow, Map<String, Object> aObject, String[] titles, int rownum) {

		Cell cell = null;
		int cells = titles.length;
		Object obj = null;

		for (int i = 0; i < cells; i++) {
			Ulog.debug("第[" + (i + 1) + "]个单元格");
			cell = aRow.getCell(i);
			if (null == cell) {
				aObject.put(titles[i], "");
			} else {
				obj = initCellData(cell);

				// A blank or error cell yields the literal "" from initCellData, which this
				// identity test catches, so the later equals test sees only an empty value held in
				// a different String instance.
				if (obj == "") {
					aObject.put(titles[i], obj);
				} else if (ignoreBlankRow && (i == 0) && "".equals(obj)) {
					return false;
				} else if (titles[i].endsWith("date")) {
					// 日期
					if (!DateUtil.isValidDate(obj.toString())) {
						returnmsg.setFailMsg(new Message("导入失败！第[" + (rownum - 1) + "]行第[" + (i + 1) + "]个单元格日期格式不合法！"));
					} else {
						aObject.put(titles[i], DateUtil.string2Date(StrUtil.trimStr(obj)));
					}
				} else if (titles[i].indexOf("#") != -1) {
					// 标题格式：字段名#枚举父编号
					String[] arr = titles[i].split("#");
					// A title such as "type#12" stores the code for the cell's enum name under
					// "type"; titles with more than one "#" are skipped.
					if (arr.length == 2) {

						// 根据枚举的名称获取枚举值
						String enumCode = getEnumCodeByName(arr[1], (String) obj);
						aObject.put(arr[0], enumCode);
					}
				} else {
					aObject.put(titles[i], obj);
				}
			}
		}
		return true;
	}

	/**
	 * 获取枚举值
	 * 
	 * @param enumParent
	 * @param enumName
	 * @return
	 */
	private String getEnumCodeByName(String enumParent, String enumName) {

		// Needs a user in the thread-local context. The lookup first matches the user's department
		// type and, failing that, repeats with "00"; the first code by enum_id wins, and "" is
		// returned when neither query finds one.
		String deptType = ThreadLocalContext.get().getUser().getDept_type(); // 部门类型
		QuerySqlable query = DBHandleCreator.getInstance().getQuerySql();
		String sql = "select t.enum_code as code from T_ENUM t where t.enum_parentid=? and t.enum_name=? and t.dept_type=? order by t.enum_id";
		query.setSql(sql);
		query.setPaginate(false);
		query.add(enumParent);
		query.add(enumName);
		query.add(deptType);
		DBHandleable dbHandle = DBHandleCreator.getInstance().getDBHandle();
		List<Map<String, Object>> result = dbHandle.queryList(query);
		if (result.size() > 0) {
			return (String) result.get(0).get("code");
		}

		// A fresh query object is taken and filled the same way, differing only in the third
		// parameter.
		query = DBHandleCreator.getInstance().getQuerySql();
		query.setSql(sql);
		query.setPaginate(false);
		query.add(enumParent);
		query.add(enumName);
		query.add("00");
		result = dbHandle.queryList(query);
		if (result.isEmpty()) {
			return "";
		} else {
			return (String) result.get(0).get("code");
		}
	}

	/**
	 * @param cell
	 * @return
	 */
	private Object initCellData(Cell cell) {

		Object value = "";
		String formula = "";
		switch (cell.getCellType()) {
		case Cell.CELL_TYPE_NUMERIC:
			double d = 0;
			// Plain numeric cells give a java.sql.Date or a String, while numeric formula results
			// below give a java.util.Date or a Double.
			if (HSSFDateUtil.isCellDateFormatted(cell)) {
				value = new Date(HSSFDateUtil.getJavaDate(cell.getNumericCellValue()).getTime());
				Ulog.debug("数据类型为Date,值为[" + value + "]");
			} else {
				d = cell.getNumericCellValue();
				// 12.0 becomes "12" and 12.5 stays "12.5"; values beyond the long range fail the
				// test, because the cast saturates, and keep the double form.
				if (d == (long) d) // 整数去掉后面的.0
					value = Long.toString((long) d);
				else
					value = Double.toString(d);
				Ulog.debug("数据类型为Double,值为[" + value + "]");
			}
			break;
		case Cell.CELL_TYPE_STRING:
			value = StrUtil.trimStr(cell.getRichStringCellValue());
			Ulog.debug("数据类型为String,值为[" + value + "]");
			break;
		case Cell.CELL_TYPE_FORMULA:
			formula = cell.getCellFormula();
			// Uses the cached result from the last calculation, so the formula is not evaluated
			// again here.
			switch (cell.getCachedFormulaResultType()) {
			case Cell.CELL_TYPE_NUMERIC:
				if (HSSFDateUtil.isCellDateFormatted(cell)) {
					value = HSSFDateUtil.getJavaDate(cell.getNumericCellValue());
					Ulog.debug("数据类型为公式,公式为[" + formula + "],取值为Date,值为[" + value + "]");
				} else {
					value = cell.getNumericCellValue();
					Ulog.debug("数据类型为公式,公式为[" + formula + "],取值为Double,值为[" + value + "]");
				}
				break;
			case Cell.CELL_TYPE_STRING:
				value = StrUtil.trimStr(cell.getRichStringCellValue());
				Ulog.debug("数据类型为公式,公式为[" + formula + "],取值为String,值为[" + value + "]");
				break;
			case Cell.CELL_TYPE_BOOLEAN:
				value = cell.getBooleanCellValue();
				Ulog.debug("数据类型为公式,公式为[" + formula + "],取值为Boolean,值为[" + value + "]");
				break;
			default:
				value = StrUtil.trimStr(cell.getRichStringCellValue());
				Ulog.debug("数据类型为公式,公式为[" + formula + "],转为取值为String,值为[" + value + "]");
				break;
			}
			break;
		case Cell.CELL_TYPE_BOOLEAN:
			value = cell.getBooleanCellValue();
			Ulog.debug("数据类型为Boolean,值为[" + value + "]");
			break;
		// Blank and error cells both map to "", which initRowData treats as an empty value.
		case Cell.CELL_TYPE_BLANK:
			value = "";
			Ulog.debug("单元格值为空");
			break;
		case Cell.CELL_TYPE_ERROR:
			value = "";
			Ulog.debug("单元格取值出现错误");
			break;
		default:
			value = StrUtil.trimStr(cell.getRichStringCellValue());
			Ulog.debug("默认按String类型处理,值为[" + value + "]");
		}
		return value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalnerix.excel.ExcelRead#getExcelData()
	 */
	@Override
	public Map<String, List<Map<String, Object>>> getExcelData() {
		return excelMap;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalnerix.excel.ExcelRead#getExcelData(java.lang.String)
	 */
	@Override
	public List<?> getExcelData(String sheetName) {
		// Returns null for a sheet name that no initSheet call has stored.
		return excelMap.get(sheetName);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalnerix.excel.ExcelRead#isIgnoreBlankRow()
	 */
	@Override
	public boolean isIgnoreBlankRow() {
		return ignoreBlankRow;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalnerix.excel.ExcelRead#setIgnoreBlankRow(boolean)
	 */
	@Override
	public void setIgnoreBlankRow(boolean ignoreBlankRow) {
		this.ignoreBlankRow = ignoreBlankRow;
	}

	@Override
	public int getHeadNum() {
		return headNum;
	}

	@Override
	public void setHeadNum(int headNum) {
		this.headNum = headNum;
	}

	@Override
	public Return getReturnmsg() {
		return returnmsg;
	}

	@Override
	public void setReturnmsg(Return returnmsg) {
		this.returnmsg = returnmsg;
	}
}
