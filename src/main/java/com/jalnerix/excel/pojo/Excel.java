package com.jalnerix.excel.pojo;

import java.util.List;

/**
 * Excel类，对应Excel文件
 * 
 *
 */
public abstract class Excel {

	/**
	 * 获得实例化对象
	 * @return
	 */
	public static  Excel getInstance(){
		return new ExcelImp();
	}
	
	/**
	 * 获得Excel名称
	 * @return
	 */
	public abstract String getExcelName();

	/**
	 * 设置Excel名称
	 * @param excelName Excel名称
	 */
	public abstract void setExcelName(String excelName);
	
	/**
	 * 获得Excel包含的sheet页集合
	 * @return
	 */
	public abstract List<Sheet> getSheets();

	/**
	 * 设置Excel的sheet页集合
	 * @param sheets sheet页集合
	 */
	public abstract void setSheets(List<Sheet> sheets);
	
	/**
	 * 在Excel中添加sheet页
	 * @param sheet
	 */
	public abstract void addSheets(Sheet sheet);
	
}
