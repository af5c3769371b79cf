/*
 * Abstract API for reading an Excel workbook, loaded from a path or a stream, into per-sheet lists
 * of row maps keyed by sheet name. Settings for header rows and blank-row skipping shape the
 * reading, and results are reported through a Return holder.
 */
package com.jalnerix.excel;

import com.jalnerix.excel.pojo.Excel;
import com.jalnerix.msg.Return;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 读取Excel
 */
public abstract class ExcelRead {

	public abstract void initExcel(String excelPath);

	public abstract void initExcel(InputStream is);

	public abstract Excel initExcelData();

	public abstract Map<String, List<Map<String, Object>>> initSheet(Object sheed,
			String[] cellName, String[] colName);

	public abstract Map<String, List<Map<String, Object>>> initSheet(int sheetIndex,
			String[] cellName, String[] colName);

	/**
	 * 获取所有的sheet
	 * 
	 */
	public abstract Map<String, List<Map<String, Object>>> getExcelData();
	
	/**
	 * 获取某一个sheet页
	 * @param sheetName
	 * @return
	 */
	public abstract List<?> getExcelData(String sheetName);
	
	public abstract boolean isIgnoreBlankRow();

	public abstract void setIgnoreBlankRow(boolean ignoreBlankRow);

	public abstract int getHeadNum();

	public abstract void setHeadNum(int headNum) ;
	
	public abstract Return getReturnmsg();

	public abstract void setReturnmsg(Return returnmsg);
	
	/**
	 * 创建ExcelRead的实例
	 */
	public static ExcelRead getInstance(){
		// Each call creates a new ExcelReadImp, so settings such as headNum are never shared
		// between callers.
		return new ExcelReadImp();
	}
}
