/*
 * Defines the spreadsheet export contract: writing data maps into workbooks, with optional cell
 * merging, per-sheet column heads and ranges left unlocked for entry while the rest is locked.
 * Callers get an implementation through getInstance and can fetch or replace the data and workbook
 * through the accessors.
 */
package com.jalnerix.excel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * 导出Excel表格时，设定单元格锁定，并将需要前台填写的区域单元格设为非锁定的
 */
public abstract class ExcelWrite {

	/**
	 * Each call returns a new ExcelWriteImp, so settings are not shared between callers.
	 */
	public static ExcelWrite getInstance() {
		return new ExcelWriteImp();
	}

	public abstract void writeExcel();

	/**
	 * 将数据写入到Excel中，并锁定
	 * 
	 * @param excelData
	 */
	public abstract void writeExcel(Map<String, List<Map<String, Object>>> excelData);

	public abstract Workbook writeExcel4Jsp(Map<String, List<Map<String, Object>>> excelData);

	/**
	 * 合并单元格
	 * 
	 * @param mergeCell true合并,false不合并
	 */
	public abstract void setMergeCell(boolean mergeCell);

	/**
	 * @param sheetHead 例：<Sheet, LinkedHashMap<ColumnName, fieldName>>
	 */
	public abstract void setSheetHead(Map<String, List<LinkedHashMap<String, String>>> sheetHead);

	/**
	 * 增加未锁定的区域
	 * 
	 * @param sheetName
	 * @param cells
	 */
	public abstract void addNotLockArea(String sheetName, List<String> cells);

	/**
	 * 增加未锁定的区域
	 * 
	 * @param sheetName
	 * @param cell
	 */
	public abstract void addNotLockArea(String sheetName, String cell);

	public abstract Map<String, List<Map<String, Object>>> getExcelData();

	public abstract void setExcelData(Map<String, List<Map<String, Object>>> excelData);

	public abstract Workbook getWorkbook();

	public abstract void setWorkbook(Workbook workbook);
}
