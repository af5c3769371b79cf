package com.jalnerix.spring.view;

import com.jalnerix.excel.pojo.Excel;
import com.jalnerix.excel.pojo.Sheet;
import com.jalnerix.msg.Return;
import com.jalnerix.msg.ReturnMsg;
import com.jalnerix.util.string.StrUtil;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * A download service as an app built on this supplies it (named in downloadService as
 * "testExcelService.export"): an Excel named by the request's name, one sheet per requested sheet,
 * heads code/amount, the amount column not locked.
 */
@Component("testExcelService")
public class TestExcelService {

	@SuppressWarnings("unchecked")
	public ReturnMsg export(Map<String, Object> map) {
		Excel excel = Excel.getInstance();
		excel.setExcelName(StrUtil.trimStr(map.get("name")));
		for (Map<String, Object> aSheet : (List<Map<String, Object>>) map.get("sheets")) {
			Sheet sheet = Sheet.getInstance();
			sheet.setSheetName(StrUtil.trimStr(aSheet.get("name")));
			sheet.addHead("code", "编号");
			sheet.addHead("amount", "金额");
			sheet.addNotLockArea("amount");
			sheet.setData((List<Map<String, Object>>) aSheet.get("rows"));
			excel.addSheets(sheet);
		}
		Return msg = new Return();
		msg.getDataTable().put("excel", excel);
		return msg.msg();
	}
}
