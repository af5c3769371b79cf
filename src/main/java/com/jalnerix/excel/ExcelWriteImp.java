/*
 * Builds an Excel workbook from per-sheet header rows and data rows, creating an HSSF workbook if
 * none was set. writeExcel creates the shared date and unlocked styles, then writes each sheet
 * named in the header map or the data map. writeSheet fixes the column order, writes the header
 * rows (merging equal titles if asked), then writes the data through setCellValue. Finally it
 * protects the sheet, so only columns registered with addNotLockArea stay editable. The styles are
 * created again on each writeExcel call.
 */
package com.jalnerix.excel;

import com.jalnerix.util.string.StrUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * 将表头和数据写入Excel工作簿，写完后锁定Sheet页，addNotLockArea指定的列的数据单元格不锁定
 */
public class ExcelWriteImp extends ExcelWrite {

	private Workbook workbook = null;

	private Map<String, List<Map<String, Object>>> excelData = new LinkedHashMap<String, List<Map<String, Object>>>();

	private Map<String, List<LinkedHashMap<String, String>>> sheetHead = new LinkedHashMap<String, List<LinkedHashMap<String, String>>>();

	private Map<String, List<String>> notLockArea = new HashMap<String, List<String>>();

	private boolean mergeCell = false;

	// 日期、不锁定、不锁定的日期单元格样式
	private CellStyle dateStyle;
	private CellStyle unlockStyle;
	private CellStyle unlockDateStyle;

	@Override
	public void writeExcel() {
		if (workbook == null) {
			workbook = new HSSFWorkbook();
		}
		// The three styles are made once per call and shared by every cell, because a workbook
		// holds only a limited number of cell styles.
		short dateFormat = workbook.createDataFormat().getFormat("yyyy-mm-dd");
		dateStyle = workbook.createCellStyle();
		dateStyle.setDataFormat(dateFormat);
		unlockStyle = workbook.createCellStyle();
		unlockStyle.setLocked(false);
		unlockDateStyle = workbook.createCellStyle();
		unlockDateStyle.setDataFormat(dateFormat);
		unlockDateStyle.setLocked(false);

		// Sheets named in the header map come first, then sheets found only in the data map; a
		// name in both is written once.
		Set<String> sheetNames = new LinkedHashSet<String>(sheetHead.keySet());
		sheetNames.addAll(excelData.keySet());
		for (String sheetName : sheetNames) {
			writeSheet(sheetName);
		}
	}

	@Override
	public void writeExcel(Map<String, List<Map<String, Object>>> excelData) {
		setExcelData(excelData);
		writeExcel();
	}

	@Override
	public Workbook writeExcel4Jsp(Map<String, List<Map<String, Object>>> excelData) {
		writeExcel(excelData);
		return workbook;
	}

	/**
	 * 写入一个Sheet页：表头、合并表头、数据，最后锁定Sheet页
	 */
	private void writeSheet(String sheetName) {
		// A sheet with no headers, no data or no unlocked columns gets an empty list instead of
		// null.
		List<LinkedHashMap<String, String>> heads = sheetHead.getOrDefault(sheetName, Collections.emptyList());
		List<Map<String, Object>> data = excelData.getOrDefault(sheetName, Collections.emptyList());
		List<String> notLock = notLockArea.getOrDefault(sheetName, Collections.emptyList());

		// 列顺序：最后一行表头的字段；没有表头时取第一行数据的字段
		List<String> fields = new ArrayList<String>();
		// Headers [{a:Name, b:Age}] give columns a, b. Data keys that are missing from the last
		// header row are not written.
		if (!heads.isEmpty()) {
			fields.addAll(heads.get(heads.size() - 1).keySet());
		} else if (!data.isEmpty()) {
			fields.addAll(data.get(0).keySet());
		}

		Sheet sheet = workbook.createSheet(sheetName);
		int rowNum = 0;
		for (LinkedHashMap<String, String> head : heads) {
			Row row = sheet.createRow(rowNum);
			for (int i = 0; i < fields.size(); i++) {
				row.createCell(i).setCellValue(StrUtil.trimStr(head.get(fields.get(i))));
			}
			if (mergeCell) {
				mergeHead(sheet, rowNum, head, fields);
			}
			rowNum++;
		}

		for (Map<String, Object> aRow : data) {
			Row row = sheet.createRow(rowNum++);
			for (int i = 0; i < fields.size(); i++) {
				// Columns listed in notLock get an unlocked style; all other cells keep the
				// default locked style.
				setCellValue(row.createCell(i), aRow.get(fields.get(i)), !notLock.contains(fields.get(i)));
			}
		}
		// Protection is applied after every cell is written, and it is what makes the locked flag
		// take effect.
		sheet.protectSheet("");
	}

	/**
	 * 合并同一表头行中相邻且标题相同的单元格
	 */
	private void mergeHead(Sheet sheet, int rowNum, Map<String, String> head, List<String> fields) {
		// Scans runs of equal trimmed titles; i goes up to fields.size() so the last run is
		// closed. Titles [X, X, Y] merge columns 0 to 1 and leave Y alone, and runs of blank
		// titles are never merged.
		int first = 0;
		for (int i = 1; i <= fields.size(); i++) {
			String title = StrUtil.trimStr(head.get(fields.get(first)));
			if (i < fields.size() && title.equals(StrUtil.trimStr(head.get(fields.get(i))))) {
				continue;
			}
			if (i - 1 > first && !"".equals(title)) {
				sheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, first, i - 1));
			}
			first = i;
		}
	}

	/**
	 * 按值的类型写入单元格：数字、日期按原类型，其余为文本，null为空
	 */
	private void setCellValue(Cell cell, Object value, boolean locked) {
		// Dates get the yyyy-mm-dd style, locked or unlocked, and numbers are stored as double. A
		// null value leaves the cell blank but still applies the unlocked style when required.
		if (value instanceof Date) {
			cell.setCellValue((Date) value);
			cell.setCellStyle(locked ? dateStyle : unlockDateStyle);
			return;
		}
		if (value instanceof Number) {
			cell.setCellValue(((Number) value).doubleValue());
		} else if (value != null) {
			cell.setCellValue(StrUtil.trimStr(value));
		}
		if (!locked) {
			cell.setCellStyle(unlockStyle);
		}
	}

	@Override
	public void setMergeCell(boolean mergeCell) {
		this.mergeCell = mergeCell;
	}

	@Override
	public void setSheetHead(Map<String, List<LinkedHashMap<String, String>>> sheetHead) {
		this.sheetHead = sheetHead;
	}

	@Override
	public void addNotLockArea(String sheetName, List<String> cells) {
		for (String cell : cells) {
			addNotLockArea(sheetName, cell);
		}
	}

	@Override
	public void addNotLockArea(String sheetName, String cell) {
		// Repeated calls append to the list, so a column may appear twice; contains() treats that
		// the same as once.
		notLockArea.computeIfAbsent(sheetName, k -> new ArrayList<String>()).add(cell);
	}

	@Override
	public Map<String, List<Map<String, Object>>> getExcelData() {
		return excelData;
	}

	@Override
	public void setExcelData(Map<String, List<Map<String, Object>>> excelData) {
		this.excelData = excelData;
	}

	@Override
	public Workbook getWorkbook() {
		return workbook;
	}

	@Override
	public void setWorkbook(Workbook workbook) {
		this.workbook = workbook;
	}
}
