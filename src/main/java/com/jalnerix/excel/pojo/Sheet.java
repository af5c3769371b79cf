package com.jalnerix.excel.pojo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sheet类，对应Excel中Sheet页,匹配页头、数据、标题
 * 
 *
 */
public abstract class Sheet {

	/**
	 * 获得实例化对象
	 * @return
	 */
	public static Sheet getInstance(){
		return new SheetImp();
	}
	
	/**
	 * 获得Sheet页是否可以合并单元格
	 * @return
	 */
	public abstract boolean isMergeCell();

	/**
	 * 设置Sheet页是否可以合并单元格
	 * @param mergeCell
	 */
	public abstract void setMergeCell(boolean mergeCell);
	
	/**
	 * 添加不设置为锁定的某一区域
	 * @param area 区域
	 */
	public abstract void addNotLockArea(String area);
	
	/**
	 * 获得不设置锁定的区域集合
	 * @return 区域集合
	 */
	public abstract List<String> getNotLockArrer();
	
	/**
	 * 获得Sheet页标题行集合
	 * @return
	 */
	public abstract List<LinkedHashMap<String,String>> getHead();
	
	/**
	 * 向Sheet页标题第一行增添标题,fieldName是字段名字，title是标题名
	 * @param fieldName
	 * @param title
	 */
	public abstract void addHead(String fieldName,String title);
	
	/**
	 * 向Sheet页的第几行增添标题
	 * @param headNo 第headNo行head（从0开始）
	 * @param fieldName 字段名字
	 * @param title 名字
	 */
	public abstract void addHead(int headNo,String fieldName,String title);
	
	/**
	 * 获得Sheet页数据行集合
	 * @return
	 */
	public abstract List<Map<String,Object>> getData();

	/**
	 * 设置Sheet页数据行集合
	 * @param data
	 */
	public abstract void setData(List<Map<String,Object>> data);

	/**
	 * 设置数据行
	 * @param docs 数据行
	 */
	public abstract void addData(Map<String, Object> docs);
	
	/**
	 * 获得Sheet页名称
	 * @return Sheet页名称
	 */
	public abstract String getSheetName();
	
	/**
	 * 设置Sheet页名称
	 * @param sheetName Sheet页名称
	 */
	public abstract void setSheetName(String sheetName);
	
}
