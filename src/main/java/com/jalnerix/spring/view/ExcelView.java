/*
 * Spring MVC view that writes the model's "excel" entry into the supplied workbook and sends it as
 * a file download. buildExcelDocument copies each sheet's head, unlocked-column list, merge flag
 * and data rows into the ExcelWrite helper. It calls writeExcel only once, after all of that has
 * been set.
 */
package com.jalnerix.spring.view;

import com.jalnerix.excel.ExcelWrite;
import com.jalnerix.excel.pojo.Excel;
import com.jalnerix.excel.pojo.Sheet;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.web.servlet.view.document.AbstractXlsView;

public class ExcelView extends AbstractXlsView{
	
	ExcelWrite excelWrite = ExcelWrite.getInstance();
	@Override
	protected void buildExcelDocument(Map<String, Object> data, Workbook workbook, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		excelWrite.setWorkbook(workbook);
		Excel excel = (Excel) data.get("excel");
		response.setContentType("APPLICATION/OCTET-STREAM");
		// The name is URL-encoded as UTF-8 so that non-ASCII file names survive in the header.
		response.setHeader("Content-Disposition",
				"attachment; filename=" + URLEncoder.encode(excel.getExcelName(), "UTF-8"));

		// LinkedHashMaps keep sheets in their given order; two sheets with the same name share one
		// key, and the later one replaces the earlier.
		Map<String, List<LinkedHashMap<String, String>>> sheetHead = new LinkedHashMap<>();
		Map<String, List<Map<String, Object>>> excelData = new LinkedHashMap<>();
		for (Sheet sheet:excel.getSheets()) {
			sheetHead.put(sheet.getSheetName(), sheet.getHead());
			if(!sheet.getNotLockArrer().isEmpty()) {
				excelWrite.addNotLockArea(sheet.getSheetName(), sheet.getNotLockArrer());//设置无需要锁定的列名称
			}
			excelWrite.setMergeCell(sheet.isMergeCell());//是否需要合并
			// A sheet with no rows still gets a head entry but no data entry.
			if(!sheet.getData().isEmpty()) {
				excelData.put(sheet.getSheetName(), sheet.getData());
			}
			  
		}
		excelWrite.setSheetHead(sheetHead);
		excelWrite.setExcelData(excelData); //加入数据
		// Must run last, after both the heads and the data have been handed to excelWrite.
		excelWrite.writeExcel();//写入工作簿
	}

}
