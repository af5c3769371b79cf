/*
 * Holds an Excel name and its list of sheets. setSheets turns null into an empty list, so
 * addSheets never appends to a null list.
 */
package com.jalnerix.excel.pojo;

import java.util.ArrayList;
import java.util.List;

public class ExcelImp extends Excel {

	private String excelName = "";
	private List<Sheet> sheets = new ArrayList<Sheet>();

	@Override
	public String getExcelName() {
		return excelName;
	}

	@Override
	public void setExcelName(String excelName) {
		this.excelName = excelName;
	}

	@Override
	public List<Sheet> getSheets() {
		return sheets;
	}

	@Override
	public void setSheets(List<Sheet> sheets) {
		this.sheets = sheets == null ? new ArrayList<Sheet>() : sheets;
	}

	@Override
	public void addSheets(Sheet sheet) {
		this.sheets.add(sheet);
	}

}
